/*
 * Stores two versions of one business process definition under a fresh name, the first as default,
 * then exports that name as BPDEF in XML form. The assertions check the report line, that only
 * version 1 appears, and that its graph data and its settings travel with it. `store` is the only
 * helper, and the test calls it twice in a fixed order so that version numbers 1 and 2 follow.
 */
package com.obbenor.woodstock.profile.ie.resource.bpdef;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obbenor.woodstock.profile.ie.Export;
import com.obbenor.woodstock.ui.BPFile;
import com.obbenor.woodstock.workflow.WorkFlowDef;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;

/**
 * A stored process definition exported as BPDEF; without all versions only its default
 * version goes out, with what the process editor stored beside the BPML.
 */
public class BPDefExportTest {

	/**
	 * Template for the stored BPML: the first %s is the process name, the second is the value
	 * assigned to "greeting", which marks each version.
	 */
	private static final String BPML = "<process name=\"%s\"><sequence name=\"main\">"
			+ "<assign to=\"greeting\">%s</assign></sequence></process>";

	/**
	 * Builds one version: the BPML, plus a BPFile holding the same BPML as its language file and
	 * "<graph>greeting</graph>" as its GPL file. The BPFile is closed before it is attached, and
	 * `isDefault` drives both the expedite flag and the last argument to storeWFD.
	 */
	private static void store(String name, String greeting, boolean isDefault) throws Exception {
		WorkFlowDef wfd = new WorkFlowDef();
		wfd.setName(name);
		wfd.setXML(String.format(BPML, name, greeting));
		BPFile gbm = BPFile.newFile("UTF-8");
		gbm.writeLangFile(wfd.getXML());
		gbm.writeGPLFile("<graph>" + greeting + "</graph>");
		gbm.close();
		wfd.setGBMData(gbm);
		wfd.setEncoding("UTF-8");
		wfd.setExpedite(isDefault);
		wfd.storeWFD(-1, -1, null, false, false, "true", false, false, isDefault);
	}

	@Test
	public void singleVersionExportTakesTheDefaultVersion() throws Exception {
		// nanoTime gives a name no earlier run has used, so the two calls below make versions 1
		// and 2.
		String name = "bpexport" + System.nanoTime();
		store(name, "one", true);
		store(name, "two", false);

		Export e = new Export();
		e.setExportFormat(Export.OUTPUT_FORMAT_TYPE_XML);
		e.setSelectedListForResource("BPDEF", new ArrayList(Arrays.asList(new String[] { name })));
		String xml = new String(e.generateXML(), "UTF-8");
		String report = e.getCommandLineReport();
		assertTrue(report, report.contains("INFO: Business Process '" + name + "' export: Successfully exported."));

		// Version 1 is the one stored with greeting "one" and isDefault true, so it must be the
		// one that carries defaultVersion="true".
		assertTrue(xml, xml.contains("<BPDEF name=\"" + name + "\" version=\"1\" versionType=\"OBJECT_VERSION\" defaultVersion=\"true\">"));
		assertFalse(xml, xml.contains("version=\"2\""));
		// The GPL data goes out Base64-encoded, so "one" inside the encoded graph shows that the
		// default version's editor data was exported, not the newer version's.
		assertTrue(xml, xml.contains(Base64.getEncoder().encodeToString("<graph>one</graph>".getBytes("UTF-8"))));
		// Comes from setExpedite(true) on version 1; version 2 had false.
		assertTrue(xml, xml.contains("<ConfExpedite>true</ConfExpedite>"));
		assertTrue(xml, xml.contains("<ConfEncoding>UTF-8</ConfEncoding>"));
	}
}
