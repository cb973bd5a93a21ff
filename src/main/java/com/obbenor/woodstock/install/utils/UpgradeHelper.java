package com.obbenor.woodstock.install.utils;

import com.obbenor.db.DBUtil;
import com.obbenor.woodstock.install.module_loader.ServiceInstallException;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Finds the product version installed in the database, once per run: from the SI_VERSION table,
 * or, in a schema older than that table, from the version the configuration records
 * (MAJOR_VERSION.MINOR_VERSION.SP_VERSION.PATCH_VERSION).
 */
public class UpgradeHelper {

	private static String currentSIVersion = null;
	private static boolean isOldSchema = false;

	private final Properties siEnvProps;

	public UpgradeHelper(Properties siEnvProps) {
		this.siEnvProps = siEnvProps;
	}

	/** The installed version found by getCurrentVersionInfo, null before it ran. */
	public static String getCurrentSIVersion() {
		return currentSIVersion;
	}

	/** True when the database has no SI_VERSION table. */
	public static boolean getIsOldSchema() {
		return isOldSchema;
	}

	/**
	 * Reads the installed version through the database of PROP_DIR/sandbox.cfg.
	 */
	public void getCurrentVersionInfo() throws ServiceInstallException {
		Connection conn = null;
		try {
			conn = new DBUtil(siEnvProps.getProperty("PROP_DIR") + File.separator + "sandbox.cfg").returnConnection();
			if (hasVersionTable(conn)) {
				PreparedStatement stmt = conn.prepareStatement(
						"select LIC_PROD_VER from SI_VERSION where PRODUCT_LABEL like 'SI' or PRODUCT_LABEL like 'GIS'");
				try {
					ResultSet rs = stmt.executeQuery();
					if (!rs.next())
						throw new ServiceInstallException("No version record found in the database.");
					currentSIVersion = rs.getString(1);
				} finally {
					stmt.close();
				}
				isOldSchema = false;
			} else {
				isOldSchema = true;
				currentSIVersion = siEnvProps.getProperty("MAJOR_VERSION") + "." + siEnvProps.getProperty("MINOR_VERSION")
						+ "." + siEnvProps.getProperty("SP_VERSION") + "." + siEnvProps.getProperty("PATCH_VERSION");
			}
		} catch (ServiceInstallException e) {
			throw e;
		} catch (Exception e) {
			throw new ServiceInstallException("UpgradeHelper: failed to read the installed version: " + e.getMessage(), e);
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
			}
		}
	}

	private static boolean hasVersionTable(Connection conn) throws SQLException {
		PreparedStatement stmt = conn.prepareStatement("select count(*) from SI_VERSION");
		try {
			stmt.executeQuery().close();
			return true;
		} catch (SQLException e) {
			return false;
		} finally {
			stmt.close();
		}
	}
}
