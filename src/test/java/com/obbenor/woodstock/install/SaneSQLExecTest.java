package com.obbenor.woodstock.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Test;

/**
 * The two install Ant tasks in a small build file: Debug prints a property, SaneSQLExec runs a
 * script on the database.
 */
public class SaneSQLExecTest {

	@Test
	public void buildFileRunsBothTasks() throws Exception {
		File dir = Files.createTempDirectory("anttask").toFile();
		Files.write(new File(dir, "t.sql").toPath(),
				"CREATE TABLE IF NOT EXISTS ANT_TASK_TEST (N INT);\nINSERT INTO ANT_TASK_TEST VALUES (3);\n".getBytes());
		Connection conn = JDBCService.getConnection();
		File build = new File(dir, "build.xml");
		Files.write(build.toPath(), ("<project default='run'>"
				+ "<taskdef name='debug' classname='com.ibm.sterling.ant.Debug'/>"
				+ "<taskdef name='sanesql' classname='com.obbenor.woodstock.install.SaneSQLExec'/>"
				+ "<target name='run'><property name='greeting' value='hi'/><debug property='greeting'/>"
				+ "<sanesql driver='com.mysql.jdbc.Driver' url='" + conn.getMetaData().getURL()
				+ "' userid='woodstock' password='woodstock' src='" + new File(dir, "t.sql").getAbsolutePath()
				+ "'/></target></project>").getBytes());
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			conn.createStatement().executeUpdate("DROP TABLE IF EXISTS ANT_TASK_TEST");
			System.setOut(new PrintStream(out, true));
			Project p = new Project();
			p.init();
			ProjectHelper.configureProject(p, build);
			p.executeTarget("run");
			System.setOut(old);
			assertTrue(out.toString(), out.toString().contains("greeting=hi"));
			ResultSet rs = conn.createStatement().executeQuery("SELECT SUM(N) FROM ANT_TASK_TEST");
			rs.next();
			assertEquals(3, rs.getInt(1));
		} finally {
			System.setOut(old);
			conn.createStatement().executeUpdate("DROP TABLE IF EXISTS ANT_TASK_TEST");
			JDBCService.freeConnection(conn);
		}
	}
}
