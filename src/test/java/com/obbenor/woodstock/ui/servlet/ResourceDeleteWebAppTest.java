package com.obbenor.woodstock.ui.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbenor.woodstock.ui.BPFile;
import com.obbenor.woodstock.workflow.WorkFlowDef;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Deleting a process definition (issue F, F11) through InvokeResDelete in the admin web app on
 * 127.0.0.1: objType WFD is deleted by adminui.BPDEditor (a definition named with thisVersion goes
 * with every version).
 */
public class ResourceDeleteWebAppTest {

	private static Server server;
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		CookieHandler.setDefault(new CookieManager());
		server = new Server();
		ServerConnector c = new ServerConnector(server);
		c.setHost("127.0.0.1");
		server.addConnector(c);
		WebAppContext w = new WebAppContext("src/main/webapp/admin", "/admin");
		w.getServletHandler().setAllowDuplicateMappings(true);
		server.setHandler(w);
		server.start();
		base = "http://127.0.0.1:" + c.getLocalPort() + "/admin/";
		post("Login", "userid=admin&password=password");
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static String post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		return new String((c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(),
				StandardCharsets.UTF_8);
	}

	@Test
	public void aProcessDefinitionIsDeleted() throws Exception {
		String name = "F11del" + System.nanoTime();
		WorkFlowDef wfd = new WorkFlowDef();
		wfd.setName(name);
		wfd.setXML("<process name=\"" + name + "\"><sequence name=\"main\"><assign to=\"x\">1</assign></sequence></process>");
		BPFile gbm = BPFile.newFile("UTF-8");
		gbm.writeLangFile(wfd.getXML());
		gbm.close();
		wfd.setGBMData(gbm);
		wfd.setEncoding("UTF-8");
		wfd.storeWFD(-1, -1, null, false, false, "true", false, false, true);
		int id = WorkFlowDef.getIDForName(name);
		assertTrue(id > 0);
		String page = post("InvokeResDelete", "objType=WFD&fromLoc=list&bad=page.home&thisVersion=1&deleteId=" + id);
		assertTrue(page, page.contains("Deleted."));
		assertEquals(-1, WorkFlowDef.getIDForName(name));
	}
}
