package com.obbenor.woodstock.ui.servlet;

import static org.junit.Assert.assertTrue;

import com.obbenor.woodstock.util.frame.Manager;
import org.junit.Test;

/**
 * The admin pages show the texts of the language keys they use: an alert before a message, the
 * country names of the self-signed certificate form, the queue dashboard with charts, the error
 * naming a service that does not exist.
 */
public class LanguageTextsWebAppTest {

	@Test
	public void pagesShowTextsNotKeys() throws Exception {
		AdminWebApp app = new AdminWebApp();
		try {
			String none = app.post("Page?next=page.siteservices&bad=page.searchservices&pos=0&num=15&sname=zz-none", null);
			assertTrue(none, none.contains("<b class=\"msg\">Note:</b> "));
			String form = app.post("GetDigiCert?type=create&cert=selfsign", null);
			assertTrue(form, form.contains("<option value='AF'>Afghanistan") && !form.contains("Country."));
			Manager.setProperty("ui", "displayGraphics", "true");
			String q = app.post("SystemOps", "next=page.qdashboard&appServer=node1");
			assertTrue(q, q.contains("alt=\"Queue Depth\"") && !q.contains("Label."));
			String service = app.post("GetService?WizardAction=edit&service=zz-none", null);
			assertTrue(service, service.contains("There is no service zz-none."));
		} finally {
			app.stop();
		}
	}
}
