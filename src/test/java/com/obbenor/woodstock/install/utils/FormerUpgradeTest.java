/*
 * Reads the product version from SI_VERSION, then builds FormerUpgrade with upgrade versions
 * around it and checks oldUpgrade against each: true for the same version and a later major, false
 * for an earlier minor.
 */
package com.obbenor.woodstock.install.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.Test;

/**
 * FormerUpgrade compares the version installed in the database with the configured upgrade
 * version.
 */
public class FormerUpgradeTest {

	private static Properties cfg(int major, int minor) {
		Properties p = new Properties();
		// PROP_DIR points at the built install under target, resolved against the working folder.
		p.setProperty("PROP_DIR", new File("target/install/properties").getAbsolutePath());
		p.setProperty("UPGRADE_MAJOR_VERSION", String.valueOf(major));
		p.setProperty("UPGRADE_MINOR_VERSION", String.valueOf(minor));
		return p;
	}

	@Test
	public void upgradesOnlyFromAnOlderOrEqualVersion() throws Exception {
		String version;
		Connection conn = JDBCService.getConnection();
		try {
			// INSERT IGNORE skips the row instead of failing when it would duplicate a key, so an
			// existing version is read as it stands.
			conn.createStatement().executeUpdate("INSERT IGNORE INTO SI_VERSION (PRODUCT_LABEL, LIC_PROD_VER) VALUES ('SI','6.0')");
			ResultSet rs = conn.createStatement().executeQuery("SELECT LIC_PROD_VER FROM SI_VERSION WHERE PRODUCT_LABEL='SI'");
			rs.next();
			version = rs.getString(1);
		} finally {
			JDBCService.freeConnection(conn);
		}
		// The version splits on '.', '-' or '_'; 6.0 gives major 6 and minor 0, so upgrade
		// versions 6.0, 7.0 and 6.-1 are tried.
		String[] t = version.split("[.\\-_]");
		int major = Integer.parseInt(t[0]);
		int minor = Integer.parseInt(t[1]);
		assertTrue(new FormerUpgrade(cfg(major, minor)).oldUpgrade());
		assertTrue(new FormerUpgrade(cfg(major + 1, 0)).oldUpgrade());
		assertFalse(new FormerUpgrade(cfg(major, minor - 1)).oldUpgrade());
		assertFalse(new FormerUpgrade(cfg(major, minor)).isOldSIVersionSchema());
	}
}
