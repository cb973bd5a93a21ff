package com.obbenor.woodstock.install.module_loader;

import com.obbenor.woodstock.util.frame.jdbc.Conn;

import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * The checksums of the resources stored in the database: the SHA-256 (hex) of each template's
 * data in TEMPLATE.CHECKSUM, the form refactor.db.TemplateObject stores. The installer creates
 * them for an instance and fixes them after an upgrade. Each method answers 0 when done and 1
 * when the database could not be read or written.
 */
public class InitDBChecksum {

	/** Set by the installer to skip the checksum steps. */
	private static boolean ignoreChecksum = false;

	public static void setIgnoreChecksum(boolean ignore) {
		ignoreChecksum = ignore;
	}

	/**
	 * Creates the checksums of the instance whose sandbox.cfg is given: those missing.
	 */
	public static int createDBChecksum(String sicfgFile, boolean refreshService) {
		return createDBChecksum(sicfgFile, refreshService, false, false, false);
	}

	/**
	 * Creates the checksums of the instance: none in no-database mode (noDB), every one anew when
	 * the database was initialised again (reinitDB), else those missing.
	 */
	public static int createDBChecksum(String sicfgFile, boolean refreshService, boolean noDB, boolean reinitDB,
			boolean noChecksumVersion) {
		if (noDB) {
			return 0;
		}
		return reinitDB ? fixDBChecksum(!noChecksumVersion) : fixMissingDBChecksum(true, noChecksumVersion);
	}

	/**
	 * Computes the checksum of every template again.
	 */
	public static int fixDBChecksum(boolean checkCSVersion) {
		return update("SELECT TEMPLATE_NAME, TEMPLATE_TYPE, VERSION, DATA FROM TEMPLATE", false);
	}

	/**
	 * Computes the checksums that are missing; with checkExists, a database without the TEMPLATE
	 * table has none to add.
	 */
	public static int fixMissingDBChecksum(boolean checkExists, boolean noCSVersionColumn) {
		return update("SELECT TEMPLATE_NAME, TEMPLATE_TYPE, VERSION, DATA FROM TEMPLATE WHERE CHECKSUM IS NULL", checkExists);
	}

	private static int update(String select, boolean checkExists) {
		if (ignoreChecksum) {
			return 0;
		}
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = Conn.getConnection();
			if (checkExists && !tableExists(conn, "TEMPLATE")) {
				return 0;
			}
			ArrayList rows = new ArrayList();
			ps = conn.prepareStatement(select);
			rs = ps.executeQuery();
			while (rs.next()) {
				byte[] data = rs.getBytes(4);
				rows.add(new Object[] { rs.getString(1), Integer.valueOf(rs.getInt(2)), Integer.valueOf(rs.getInt(3)),
						data == null ? null : sha256(data) });
			}
			rs.close();
			ps.close();
			ps = conn.prepareStatement("UPDATE TEMPLATE SET CHECKSUM = ? WHERE TEMPLATE_NAME = ? AND TEMPLATE_TYPE = ? AND VERSION = ?");
			for (int i = 0; i < rows.size(); i++) {
				Object[] r = (Object[]) rows.get(i);
				ps.setString(1, (String) r[3]);
				ps.setString(2, (String) r[0]);
				ps.setInt(3, ((Integer) r[1]).intValue());
				ps.setInt(4, ((Integer) r[2]).intValue());
				ps.executeUpdate();
			}
			ps.close();
			return 0;
		} catch (Exception e) {
			e.printStackTrace(System.out);
			return 1;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ignored) {
			}
			try {
				if (ps != null) {
					ps.close();
				}
			} catch (Exception ignored) {
			}
			if (conn != null) {
				Conn.freeConnection(conn);
			}
		}
	}

	private static boolean tableExists(Connection conn, String table) throws Exception {
		DatabaseMetaData md = conn.getMetaData();
		String[] names = { table, table.toLowerCase() };
		for (int i = 0; i < names.length; i++) {
			ResultSet rs = md.getTables(conn.getCatalog(), null, names[i], null);
			boolean found = rs.next();
			rs.close();
			if (found) {
				return true;
			}
		}
		return false;
	}

	private static String sha256(byte[] data) throws Exception {
		StringBuffer sb = new StringBuffer();
		byte[] d = MessageDigest.getInstance("SHA-256").digest(data);
		for (int i = 0; i < d.length; i++) {
			sb.append(String.format("%02x", d[i]));
		}
		return sb.toString();
	}
}
