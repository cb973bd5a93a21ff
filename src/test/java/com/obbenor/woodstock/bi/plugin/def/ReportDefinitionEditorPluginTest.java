package com.obbenor.woodstock.bi.plugin.def;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obbenor.woodstock.bi.plugin.reportskin.ReportFormatEditorPlugin;

import org.junit.Test;
import org.osgi.framework.BundleException;

/**
 * The editor plug-in activators are started by the workbench; with no licence for their modules the
 * licence check refuses the start before anything of the plug-in runs.
 */
public class ReportDefinitionEditorPluginTest {

	@Test
	public void bothEditorsRefuseToStartWithoutALicence() throws Exception {
		ReportDefinitionEditorPlugin def = new ReportDefinitionEditorPlugin();
		assertSame(def, ReportDefinitionEditorPlugin.getDefault());
		try {
			def.start(null);
			fail("started without a licence");
		} catch (BundleException e) {
			assertTrue(e.getMessage().contains("ReportDefinitionEditor"));
		}
		ReportFormatEditorPlugin skin = new ReportFormatEditorPlugin();
		try {
			skin.start(null);
			fail("started without a licence");
		} catch (BundleException e) {
			assertTrue(e.getMessage().contains("ReportFormatEditor"));
		}
	}
}
