/*
 * Runs two Ant tasks from a generated build file and checks what each does. One task prints a
 * property to standard output; the other, SaneSQLExec, runs a SQL script whose table the test then
 * sums. A second test gives the entity deployer a copied set-up whose database password carries an
 * OBSCURED: prefix. It passes if processEntities completes without throwing.
 */
package com.obbenor.woodstock.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Properties;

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
		// The connection supplies the database URL for the build file and drops and reads the test
		// table.
		Connection conn = JDBCService.getConnection();
		File build = new File(dir, "build.xml");
		// The taskdefs register both task classes. The target sets greeting, prints it with the
		// debug task, then runs t.sql through the sanesql task.
		Files.write(build.toPath(), ("<project default='run'>"
				+ "<taskdef name='debug' classname='com.ibm.sterling.ant.Debug'/>"
				+ "<taskdef name='sanesql' classname='com.obbenor.woodstock.install.SaneSQLExec'/>"
				+ "<target name='run'><property name='greeting' value='hi'/><debug property='greeting'/>"
				+ "<sanesql driver='com.mysql.jdbc.Driver' url='" + conn.getMetaData().getURL()
				+ "' userid='woodstock' password='woodstock' src='" + new File(dir, "t.sql").getAbsolutePath()
				+ "'/></target></project>").getBytes());
		// Standard output is swapped for a buffer to capture the debug task's print. The finally
		// block restores it even when the build fails.
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			conn.createStatement().executeUpdate("DROP TABLE IF EXISTS ANT_TASK_TEST");
			System.setOut(new PrintStream(out, true));
			Project p = new Project();
			// init sets up the project, configureProject parses build.xml into it, and
			// executeTarget runs the run target.
			p.init();
			ProjectHelper.configureProject(p, build);
			p.executeTarget("run");
			System.setOut(old);
			assertTrue(out.toString(), out.toString().contains("greeting=hi"));
			ResultSet rs = conn.createStatement().executeQuery("SELECT SUM(N) FROM ANT_TASK_TEST");
			rs.next();
			// The script's single insert leaves a sum of 3.
			assertEquals(3, rs.getInt(1));
		} finally {
			System.setOut(old);
			conn.createStatement().executeUpdate("DROP TABLE IF EXISTS ANT_TASK_TEST");
			JDBCService.freeConnection(conn);
		}
	}

	/** The entity deployer (as InstallSIDB runs it) connects with a password written OBSCURED:. */
	@Test
	public void theEntityDeployerReadsAnObscuredPassword() throws Exception {
		// The vendorFile system property points into the installed folder, which also holds
		// entityDeployer.xml and jdbc.properties.
		File installed = new File(System.getProperty("vendorFile")).getParentFile();
		File dir = Files.createTempDirectory("j1deploy").toFile();
		new File(dir, "sql").mkdirs();
		Files.copy(new File(installed, "entityDeployer.xml").toPath(), new File(dir, "entityDeployer.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
		Properties jdbc = new Properties();
		try (java.io.FileInputStream in = new java.io.FileInputStream(new File(installed, "jdbc.properties"))) {
			jdbc.load(in);
		}
		// Only the password is replaced, with a value written after the OBSCURED: prefix; the
		// other pool settings come from the installed file.
		jdbc.setProperty("mysqlPool.password", "OBSCURED:d29vZHN0b2Nr");
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(new File(dir, "jdbc.properties"))) {
			jdbc.store(out, null);
		}
		Properties cfg = new Properties();
		cfg.setProperty("PROP_DIR", dir.getPath());
		cfg.setProperty("INSTALL_DIR", dir.getPath());
		cfg.setProperty("DB_POOL", "mysqlPool");
		// The deployer runs with this config, a repository path and the sa_dbverify argument. The
		// test passes if it connects and finishes without an exception.
		EntityWrapper.getInstance().processEntities(cfg, new File(dir, "repository").getPath(), "sa_dbverify");
	}
}
