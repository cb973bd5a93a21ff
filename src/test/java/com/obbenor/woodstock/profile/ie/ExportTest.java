/*
 * Stores XSLT templates through TemplateDeploymentTool, under names made unique with
 * System.nanoTime. It then exports them with Export in three formats, and with ExportConfiguration
 * by tag, reading the results as XML text or as jar entries. The last test runs Export.main under
 * a security manager that turns System.exit into an exception, so the exit status can be read.
 */
package com.obbenor.woodstock.profile.ie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbenor.refactor.db.TemplateDeploymentTool;
import com.obbenor.refactor.export.ResourceTAGObject;
import com.obbenor.woodstock.services.ie.ExportConfiguration;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;

import org.junit.Test;

/**
 * A stored XSLT template exported to XML, web archive and install bundle; a selected
 * template that does not exist is reported.
 */
public class ExportTest {

	/**
	 * Every export selects the named template together with no-such-xslt. Each format therefore
	 * checks both the error for the missing template and the success line for the stored one.
	 */
	private static byte[] export(int format, String name) throws Exception {
		Export e = new Export();
		e.setExportFormat(format);
		e.setSelectedListForResource("XSLT", new ArrayList(Arrays.asList(new String[] { name, "no-such-xslt" })));
		byte[] out = e.generateXML();
		assertTrue(e.isErrorReportAvailable());
		String report = e.getCommandLineReport();
		assertTrue(report, report.contains("ERROR: XSLT Template 'no-such-xslt'"));
		assertTrue(report, report.contains("INFO: XSLT Template '" + name + "' export: Successfully exported."));
		return out;
	}

	/**
	 * Walks the jar entries in order and returns the first one with that name as UTF-8 text, or
	 * null if none matches. JarInputStream reads the manifest itself, so it never comes back as an
	 * entry here.
	 */
	private static String entry(byte[] jar, String name) throws Exception {
		JarInputStream in = new JarInputStream(new ByteArrayInputStream(jar));
		for (ZipEntry e; (e = in.getNextEntry()) != null;) {
			if (e.getName().equals(name)) {
				return new String(in.readAllBytes(), "UTF-8");
			}
		}
		return null;
	}

	@Test
	public void templateExportsToXmlWarAndInstallBundle() throws Exception {
		String name = "exportxslt" + System.nanoTime();
		String xsl = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'/>";
		File f = File.createTempFile("export-", ".xsl");
		f.deleteOnExit();
		Files.write(f.toPath(), xsl.getBytes("UTF-8"));
		// A return of 0 is taken to mean the template was stored under the name.
		assertEquals(0, TemplateDeploymentTool.work(new String[] { "-name", name, "-type", "4", "-file", f.getPath() }));

		String xml = new String(export(Export.OUTPUT_FORMAT_TYPE_XML, name), "UTF-8");
		assertTrue(xml, xml.contains("<XSLT name=\"" + name + "\" version=\"1\" versionType=\"OBJECT_VERSION\" defaultVersion=\"true\">"));
		// The XML export carries the template body base64-encoded.
		assertTrue(xml, xml.contains(java.util.Base64.getEncoder().encodeToString(xsl.getBytes("UTF-8"))));
		// Parsing throws unless the export is well-formed XML.
		javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));

		byte[] war = export(Export.OUTPUT_FORMAT_TYPE_WAR, name);
		// In the web archive the body is stored unchanged under xslt/<name>, and
		// WEB-INF/export.xml lists it with its path.
		assertEquals(xsl, entry(war, "xslt/" + name));
		assertTrue(entry(war, "WEB-INF/export.xml").contains("<FILE name=\"" + name + "\" path=\"xslt\"/>"));

		byte[] bundle = export(Export.OUTPUT_FORMAT_TYPE_INSTALL_BUNDLE, name);
		// The install bundle is a jar whose manifest gives install as its Bundle-Type, with
		// export.xml at its root.
		assertEquals("install", new JarInputStream(new ByteArrayInputStream(bundle)).getManifest().getMainAttributes().getValue("Bundle-Type"));
		assertTrue(entry(bundle, "export.xml").contains("<XSLT name=\"" + name + "\""));
	}

	@Test
	public void allVersionsWarHoldsTheDefaultVersionAtTheWebPath() throws Exception {
		String name = "twoVersions" + System.nanoTime();
		File f = File.createTempFile("k2-", ".xsl");
		f.deleteOnExit();
		// Storing twice under one name gives two versions, <v1/> and then <v2/>.
		for (String v : new String[] { "<v1/>", "<v2/>" }) {
			Files.write(f.toPath(), v.getBytes("UTF-8"));
			assertEquals(0, TemplateDeploymentTool.work(new String[] { "-name", name, "-type", "4", "-file", f.getPath() }));
		}
		Export e = new Export();
		e.setExportFormat(Export.OUTPUT_FORMAT_TYPE_WAR);
		e.setExportAllVersions(true);
		e.setSelectedListForResource("XSLT", new ArrayList(Arrays.asList(new String[] { name })));
		byte[] war = e.generateXML();
		// With all versions exported, the file at the web path is <v2/>, the second body stored,
		// while export.xml still has a version 1 entry.
		assertEquals("<v2/>", entry(war, "xslt/" + name));
		assertTrue(entry(war, "WEB-INF/export.xml").contains("version=\"1\""));
	}

	@Test
	public void exportJobSelectsByResourceTag() throws Exception {
		String name = "exporttagged" + System.nanoTime();
		File f = File.createTempFile("export-", ".xsl");
		f.deleteOnExit();
		Files.write(f.toPath(), "<x/>".getBytes("UTF-8"));
		assertEquals(0, TemplateDeploymentTool.work(new String[] { "-name", name, "-type", "4", "-file", f.getPath() }));
		String tagName = "exporttag" + System.nanoTime();
		// A new tag is created and put on the template, so the job below can find the template by
		// tag alone.
		ResourceTAGObject tag = new ResourceTAGObject(tagName);
		tag.create();
		tag.tagResource(name, 2);

		ExportConfiguration job = new ExportConfiguration();
		// The job's configuration names only the tag and no resource list.
		job.load(new ByteArrayInputStream(("<ExportConfiguration><ExportType>Standard</ExportType>"
				+ "<Tags><Tag>" + tagName + "</Tag></Tags></ExportConfiguration>").getBytes("UTF-8")));
		// The job is passed to its own execute, and finishExport with null then completes the
		// export before getExportedXML is read.
		job.execute(job);
		job.finishExport(null);
		String xml = job.getExportedXML();
		assertTrue(xml, xml.contains("tag=\"" + tagName + "\""));
		assertTrue(xml, xml.contains("<XSLT name=\"" + name + "\""));
	}

	@Test
	public void skipFlagWithoutMbxmetaExitsWithOne() throws Exception {
		File sel = File.createTempFile("sel-", ".properties");
		sel.deleteOnExit();
		// A selection file naming one XSLT, run with -skipUsrGrpFromMBXMETA true.
		Files.write(sel.toPath(), "XSLT[1]=x\n".getBytes("UTF-8"));
		String exit = null;
		// The manager allows every permission but throws on exit with the status in the message.
		// Export.main therefore hands control back to the test instead of ending the JVM.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(java.security.Permission p) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			Export.main(new String[] { "-input", sel.getPath(), "-skipUsrGrpFromMBXMETA", "true" });
		} catch (SecurityException exited) {
			exit = exited.getMessage();
		} finally {
			// Removed in finally, so later code in this JVM can exit normally.
			System.setSecurityManager(null);
		}
		// A null here would mean main returned without calling exit.
		assertEquals("exit 1", exit);
	}
}
