/*
 * Configures a service instance through the admin web app's wizard by posting each page as a form.
 * It then checks the stored instance in SERVICE_INSTANCE and its settings in SERVICE_INST_PARMS.
 * One AdminWebApp is shared by both tests: start removes any instance left by an earlier run, and
 * stop shuts the app down. The second test swaps the static service definitions for a copy whose
 * first group names PageHandler. It then asks for a sub-wizard with two controller paths and puts
 * the definitions back in finally.
 */
package com.obbenor.woodstock.adminui.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import com.obbenor.woodstock.ui.BaseUIGlobals;
import com.obbenor.woodstock.ui.IServiceHandler;
import com.obbenor.woodstock.ui.ServiceDefinition;
import com.obbenor.woodstock.ui.ServiceEditor;
import com.obbenor.woodstock.ui.Wizard;
import com.obbenor.woodstock.ui.servlet.AdminWebApp;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Service configuration in the admin web app on 127.0.0.1: GetService starts the
 * wizard (the service types of SERVICE_DEF as a new database has them), UpdateGlobalService
 * takes its pages (type, name, settings laid out by
 * properties/servicedefs/BPFaultLogService.xml) and stores the instance.
 */
public class ServiceConfigWebAppTest {

	private static final String NAME = "ConfigTestFaultLog";

	private static AdminWebApp app;

	@BeforeClass
	public static void start() throws Exception {
		app = new AdminWebApp();
		// Parameters are deleted first because the subquery finds them through their instance's
		// SERVICE_ID, which could no longer be looked up once the instance row is gone.
		sql("DELETE FROM SERVICE_INST_PARMS WHERE SERVICE_ID IN (SELECT SERVICE_ID FROM SERVICE_INSTANCE WHERE SERVICE_NAME = ?)", NAME);
		sql("DELETE FROM SERVICE_INSTANCE WHERE SERVICE_NAME = ?", NAME);
	}

	@AfterClass
	public static void stop() throws Exception {
		app.stop();
	}

	/**
	 * Executes one update with a single string parameter and returns the connection to JDBCService
	 * even when the statement fails.
	 */
	private static void sql(String q, String arg) throws Exception {
		Connection con = JDBCService.getConnection();
		try (PreparedStatement ps = con.prepareStatement(q)) {
			ps.setString(1, arg);
			ps.executeUpdate();
		} finally {
			JDBCService.freeConnection(con);
		}
	}

	/**
	 * Joins the first two columns of each row as name=value followed by a semicolon. For example,
	 * rows (DEF_NAME BPFaultLogService, DESCRIPTION configured) give
	 * "BPFaultLogService=configured;". No rows give an empty string.
	 */
	private static String query(String q, String arg) throws Exception {
		Connection con = JDBCService.getConnection();
		try (PreparedStatement ps = con.prepareStatement(q)) {
			ps.setString(1, arg);
			ResultSet rs = ps.executeQuery();
			StringBuilder b = new StringBuilder();
			while (rs.next())
				b.append(rs.getString(1)).append('=').append(rs.getString(2)).append(';');
			return b.toString();
		} finally {
			JDBCService.freeConnection(con);
		}
	}

	private static String post(String path, String form) throws Exception {
		return app.post(path, form);
	}

	@Test
	public void aNewServiceIsConfiguredAndStored() throws Exception {
		// Each step posts the fields of the page just shown and checks a field of the next one:
		// the type list, then the name page, then the settings page.
		assertTrue(post("GetService", "WizardAction=new").contains("<option value='BPFaultLogService'"));
		assertTrue(post("UpdateGlobalService?activity=Next&pageno=0", "servicename=BPFaultLogService").contains("name='siteservicename'"));
		String settings = post("UpdateGlobalService?activity=Next&pageno=1", "siteservicename=" + NAME + "&siteservicedesc=configured");
		assertTrue(settings.contains("name='logType'"));
		// These three settings come back from SERVICE_INST_PARMS as the name=value string checked
		// below.
		post("UpdateGlobalService?activity=Next&pageno=2", "log-level=WARN&logType=rolling&maxLogSize=1000");
		post("UpdateGlobalService?activity=Finish&pageno=3", "");
		assertEquals("BPFaultLogService=configured;", query("SELECT DEF_NAME, DESCRIPTION FROM SERVICE_INSTANCE WHERE SERVICE_NAME = ?", NAME));
		// ORDER BY P.NAME fixes the order of the expected string: log-level sorts before logType
		// because '-' comes before 'T', and maxLogSize comes last.
		assertEquals("log-level=WARN;logType=rolling;maxLogSize=1000;", query("SELECT P.NAME, P.VALUE FROM SERVICE_INST_PARMS P "
				+ "JOIN SERVICE_INSTANCE I ON I.SERVICE_ID = P.SERVICE_ID WHERE I.SERVICE_NAME = ? ORDER BY P.NAME", NAME));
	}

	/** The handler a group of the definition names in the sub-wizard case: it reads nothing. */
	public static class PageHandler implements IServiceHandler {
		/**
		 * Does nothing with the editor or the request, so naming this handler changes nothing but
		 * the presence of a special handler in the definition.
		 */
		public void init(ServiceEditor editor, HttpServletRequest request, HttpServletResponse response) {
		}

		public String processVars(Wizard wiz, int action, HttpServletRequest request, HttpServletResponse response) {
			return null;
		}

		public int getWizAction() {
			return Wizard.NONE;
		}

		public String getSummaryInfoHtml() {
			return "";
		}
	}

	@Test
	public void aSubWizardGoesOnlyToAServletOfTheWebApp() throws Exception {
		// serviceDefinitions is a static field, so the original is kept here and put back in
		// finally for any later request to the shared app.
		ServiceDefinition defs = BaseUIGlobals.serviceDefinitions;
		File dir = Files.createTempDirectory("servicedefs").toFile();
		String def = new String(Files.readAllBytes(new File("runtime/properties/servicedefs/BPFaultLogService.xml").toPath()), "UTF-8");
		// indexOf gives the position of "<group>", and adding 6 lands on its closing '>'. The
		// attribute is therefore inserted inside the tag: "<group>" becomes "<group
		// specialHandler='...'>".
		int g = def.indexOf("<group>") + 6;
		Files.write(new File(dir, "BPFaultLogService.xml").toPath(),
				(def.substring(0, g) + " specialHandler='" + PageHandler.class.getName() + "'" + def.substring(g)).getBytes("UTF-8"));
		BaseUIGlobals.serviceDefinitions = new ServiceDefinition(dir);
		try {
			post("GetService", "WizardAction=new");
			post("UpdateGlobalService?activity=Next&pageno=0", "servicename=BPFaultLogService");
			// A controller path inside WEB-INF must not come back as content: the reply may not
			// hold the web.xml root element. The second request names a servlet of the app and
			// gets the home page, recognised by its sql tool link.
			assertTrue(!post("UpdateGlobalService?activity=SubPage&pageno=1", "setUpSubWizard=true&contoller=/WEB-INF/web.xml").contains("<web-app"));
			assertTrue(post("UpdateGlobalService?activity=SubPage&pageno=1", "setUpSubWizard=true&contoller=/Page&next=page.home").contains("./Page?next=page.sqltool"));
		} finally {
			BaseUIGlobals.serviceDefinitions = defs;
		}
	}
}
