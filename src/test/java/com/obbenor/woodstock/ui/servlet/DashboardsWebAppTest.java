package com.obbenor.woodstock.ui.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The dashboards in the admin web app on 127.0.0.1: the queue and database dashboard
 * pages show what their beans build without charts (ui displayGraphics=false), and a chart from
 * QDashBoard or DBDashBoard is refused by the chart library's licence check, so no image is sent.
 */
public class DashboardsWebAppTest {

	private static AdminWebApp app;

	@BeforeClass
	public static void start() throws Exception {
		app = new AdminWebApp();
	}

	@AfterClass
	public static void stop() throws Exception {
		app.stop();
	}

	@Test
	public void theQueueDashboardShowsTablesAndItsChartIsRefused() throws Exception {
		String page = app.post("SystemOps", "next=page.qdashboard&appServer=node1");
		assertTrue(page.contains("<h1>QDash Board node1</h1>"));
		assertTrue(page.contains("Cache Memory Usage: </span>"));
		HttpURLConnection chart = app.request("QDashBoard?imgType=qDepth&appServer=node1", null);
		assertEquals(200, chart.getResponseCode());
		assertEquals(0, chart.getInputStream().readAllBytes().length);
	}

	@Test
	public void theDatabaseDashboardShowsItsFiguresAndItsChartIsRefused() throws Exception {
		String page = app.post("SystemOps", "next=page.dbdashboard");
		assertTrue(page.contains("<h1>DBDash Board</h1>"));
		assertTrue(page.contains("Num Inserts: </span>10"));
		HttpURLConnection chart = app.request("DBDashBoard?imgType=dbUsage", null);
		assertEquals(200, chart.getResponseCode());
		assertEquals(0, chart.getInputStream().readAllBytes().length);
	}
}
