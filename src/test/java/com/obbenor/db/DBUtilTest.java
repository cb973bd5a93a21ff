/*
 * Writes a temporary sandbox.cfg that names the installed property directory, the mysqlPool pool
 * and the MySQL vendor, then expects DBUtil, built from that file's path, to return 0 from
 * testConnection.
 */
package com.obbenor.db;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

/**
 * DBUtil.testConnection reaches the database of the installation's pool.
 */
public class DBUtilTest {

	@Test
	public void connectsThroughThePool() throws Exception {
		File dir = Files.createTempDirectory("dbutil").toFile();
		Properties p = new Properties();
		p.setProperty("PROP_DIR", new File("target/install/properties").getAbsolutePath());
		p.setProperty("DB_POOL", "mysqlPool");
		p.setProperty("DB_VENDOR", "MySQL");
		File cfg = new File(dir, "sandbox.cfg");
		try (FileOutputStream out = new FileOutputStream(cfg)) {
			// store writes the text form that Properties.load reads, and the stream is closed
			// before DBUtil opens the file.
			p.store(out, null);
		}
		assertEquals(0, new DBUtil(cfg.getPath()).testConnection());
	}
}
