/*
 * Writes a sandbox.cfg for a temporary installation and runs InstallSIDB.setupDB against the
 * shared test database. A rerun creates the table from sql/ and loads the package data. A full
 * install over an existing schema returns 1, and a wrong password returns 10. The test table is
 * dropped before and after, so each run starts from the same state.
 */
package com.obbenor.woodstock.install;

import static org.junit.Assert.assertEquals;

import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.Test;

/**
 * The database set-up runs the installation's table scripts through the entity deployer and
 * loads a package's data; a wrong password is reported before anything runs.
 */
public class InstallSIDBTest {

	/**
	 * The properties folder of the test installation, resolved from the working directory; setupDB
	 * reads jdbc.properties from PROP_DIR.
	 */
	private static final String PROPS = new File("target/install/properties").getAbsolutePath();

	/**
	 * Writes a sandbox.cfg with the install folder, the properties folder, the pool name, the
	 * database vendor and UPGRADE false, and returns the file.
	 */
	private static File sandbox(File dir, String propDir) throws Exception {
		Properties p = new Properties();
		p.setProperty("INSTALL_DIR", dir.getAbsolutePath());
		p.setProperty("PROP_DIR", propDir);
		p.setProperty("DB_POOL", "mysqlPool");
		p.setProperty("DB_VENDOR", "MySQL");
		p.setProperty("UPGRADE", "false");
		File cfg = new File(dir, "sandbox.cfg");
		try (FileOutputStream out = new FileOutputStream(cfg)) {
			p.store(out, null);
		}
		return cfg;
	}

	@Test
	public void createsTablesAndLoadsPackageData() throws Exception {
		File dir = Files.createTempDirectory("installdb").toFile();
		new File(dir, "sql").mkdirs();
		// Table scripts go under sql/, and a package's data scripts under
		// installed_data/platform_afc/dbdata. The data script's "--" comment line is skipped and
		// its insert runs.
		Files.write(new File(dir, "sql/t.sql").toPath(), "CREATE TABLE IF NOT EXISTS INSTALL_DB_TEST (N INT);\n".getBytes());
		File data = new File(dir, "installed_data/platform_afc/dbdata");
		data.mkdirs();
		Files.write(new File(data, "rows.sql").toPath(), "-- a row\nINSERT INTO INSTALL_DB_TEST VALUES (7);\n".getBytes());
		// a rerun on the same installation: the first-run checks are skipped
		new File(dir, "b2bidbdeployinprogress.txt").createNewFile();
		// The connection only prepares and checks the database; setupDB opens its own through the
		// pool named in sandbox.cfg.
		Connection conn = JDBCService.getConnection();
		try {
			conn.createStatement().executeUpdate("DROP TABLE IF EXISTS INSTALL_DB_TEST");
			// 0 means success, and a sum of 7 shows the data insert ran exactly once.
			assertEquals(0, new InstallSIDB().setupDB(sandbox(dir, PROPS).getPath(), null));
			ResultSet rs = conn.createStatement().executeQuery("SELECT SUM(N) FROM INSTALL_DB_TEST");
			rs.next();
			assertEquals(7, rs.getInt(1));
		} finally {
			conn.createStatement().executeUpdate("DROP TABLE IF EXISTS INSTALL_DB_TEST");
			JDBCService.freeConnection(conn);
		}
	}

	@Test
	public void reportsWrongPasswordAndExistingSchema() throws Exception {
		File dir = Files.createTempDirectory("installdb").toFile();
		// the schema of the shared database exists already: a full install is refused with 1
		assertEquals(1, new InstallSIDB().setupDB(sandbox(dir, PROPS).getPath(), null));
		// A jdbc.properties file in the temporary folder, used as PROP_DIR below, gives the pool
		// the right driver and user but the wrong password.
		Properties jdbc = new Properties();
		jdbc.setProperty("mysqlPool.driver", "com.mysql.jdbc.Driver");
		jdbc.setProperty("mysqlPool.url", "jdbc:mysql://127.0.0.1:3306/woodstock");
		jdbc.setProperty("mysqlPool.user", "woodstock");
		jdbc.setProperty("mysqlPool.password", "wrong");
		try (FileOutputStream out = new FileOutputStream(new File(dir, "jdbc.properties"))) {
			jdbc.store(out, null);
		}
		// The failed login is reported with code 10 before any script runs.
		assertEquals(10, new InstallSIDB().setupDB(sandbox(dir, dir.getAbsolutePath()).getPath(), null));
	}
}
