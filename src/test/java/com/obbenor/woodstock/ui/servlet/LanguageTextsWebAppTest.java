package com.obbenor.woodstock.ui.servlet;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The admin pages show the texts of the language keys they use: an alert before a message, the
 * country names of the self-signed certificate form.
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
		} finally {
			app.stop();
		}
	}
}
