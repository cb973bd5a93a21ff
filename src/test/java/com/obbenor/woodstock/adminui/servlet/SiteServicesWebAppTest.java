/*
 * Seeds one service instance in the database, then reads the admin app's service list and info
 * pages and checks how per-session state behaves around them. start makes sure a BPFaultLogService
 * definition row exists and replaces any earlier ListedTestFaultLog instance; stop deletes that
 * instance and shuts down the shared app. The last two tests handle the session cookie through the
 * JVM's default CookieHandler: one switches handlers to get a second session, and the other reads
 * JSESSIONID from it.
 */
package com.obbenor.woodstock.adminui.servlet;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import com.obbenor.woodstock.ui.SessionData;
import com.obbenor.woodstock.ui.SessionDataContainer;
import com.obbenor.woodstock.ui.servlet.AdminWebApp;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.sql.Connection;
import java.sql.PreparedStatement;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The service list in the admin web app on 127.0.0.1: SiteServicesList searches the
 * service instances by name and shows one instance's settings.
 */
public class SiteServicesWebAppTest {

	private static final String NAME = "ListedTestFaultLog";

	private static AdminWebApp app;

	@BeforeClass
	public static void start() throws Exception {
		app = new AdminWebApp();
		// INSERT IGNORE leaves an existing definition row as it is, so the seed does not fail on a
		// database that already has one.
		sql("INSERT IGNORE INTO SERVICE_DEF (DEF_NAME, CLASS_NAME) VALUES (?, 'com.obbenor.woodstock.services.bpfaultlog.BPFaultLogImpl')",
				"BPFaultLogService");
		sql("DELETE FROM SERVICE_INSTANCE WHERE SERVICE_NAME = ?", NAME);
		sql("INSERT INTO SERVICE_INSTANCE (SERVICE_NAME, DISPLAY_NAME, DEF_NAME, DESCRIPTION) VALUES (?, ?, 'BPFaultLogService', 'listed')",
				NAME, NAME);
	}

	@AfterClass
	public static void stop() throws Exception {
		sql("DELETE FROM SERVICE_INSTANCE WHERE SERVICE_NAME = ?", NAME);
		app.stop();
	}

	/**
	 * Binds each string argument to its placeholder in order, the first to position 1, and runs
	 * one update.
	 */
	private static void sql(String q, String... args) throws Exception {
		Connection con = JDBCService.getConnection();
		try (PreparedStatement ps = con.prepareStatement(q)) {
			for (int i = 0; i < args.length; i++)
				ps.setString(i + 1, args[i]);
			ps.executeUpdate();
		} finally {
			JDBCService.freeConnection(con);
		}
	}

	private static String post(String path, String form) throws Exception {
		return app.post(path, form);
	}

	@Test
	public void aServiceIsListedAndItsSettingsShown() throws Exception {
		// The search text ListedTest is part of NAME, so the seeded instance must appear as a
		// selectable link in the list.
		String list = post("Page", "next=page.siteservices&bad=page.searchservices&pos=0&num=15&sname=ListedTest");
		assertTrue(list.contains("class='selectResource'>" + NAME + "</a>") && list.contains("<script src=\"./css/admin.js\"></script>"));
		String info = post("Page", "next=page.siteserviceinfo&service=" + NAME);
		assertTrue(info.contains("<title>" + NAME + "</title>"));
		assertTrue(info.contains("<td class='grayStripe'>listed</td>"));
	}

	@Test
	public void theNodeChosenInOneSessionStaysWithIt() throws Exception {
		// reload=true together with aserver=ALL selects ALL as the node for the current session.
		post("Page", "next=page.siteservices&pos=0&num=15&sname=ListedTest&reload=true&aserver=ALL");
		CookieHandler mine = CookieHandler.getDefault();
		// A fresh CookieManager holds no session cookie, so the login and listing below run in a
		// second session. The first session's cookie stays in the saved handler, which finally
		// restores.
		CookieHandler.setDefault(new CookieManager());
		try {
			post("Login", "userid=admin&password=password");
			post("Page", "next=page.siteservices&pos=0&num=15&sname=ListedTest");
		} finally {
			CookieHandler.setDefault(mine);
		}
		// Back in the first session, ALL is still selected, so the second session's login and
		// listing did not change it.
		assertTrue(post("Page", "next=page.siteservices&pos=0&num=15&cluster=true").contains("<option value='ALL' selected>"));
	}

	@Test
	public void theListDataOfASessionGoesWhenTheSessionEnds() throws Exception {
		post("Page", "next=page.siteservices&pos=0&num=15&sname=ListedTest");
		String id = null;
		// The cookie value is cut at its last dot, so "abc123.node1" becomes "abc123". That is the
		// form of the id the test looks up in SessionDataContainer.
		for (HttpCookie c : ((CookieManager) CookieHandler.getDefault()).getCookieStore().getCookies())
			if (c.getName().equals("JSESSIONID"))
				id = c.getValue().replaceFirst("\\.[^.]*$", "");
		SessionData data = SessionDataContainer.instance().getSessData(id);
		// After a login on the same cookies, the container must no longer return the same
		// SessionData for that id.
		post("Login", "userid=admin&password=password");
		assertNotSame(data, SessionDataContainer.instance().getSessData(id));
	}
}
