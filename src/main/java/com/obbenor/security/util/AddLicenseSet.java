/*
 * Reads a licence set file, passes its bytes to LM.verifiedFeatures, then replaces the LICENSE_SET
 * row named after the file with those bytes in one transaction. Any failure is printed and logged
 * and gives result 1, and main hands the result to System.exit.
 */
package com.obbenor.security.util;

import com.obbenor.security.lc.LM;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * Installs a licence set file: it is stored in LICENSE_SET only when its signature verifies (see
 * {@link LM}).
 */
public class AddLicenseSet {
	private static final String SQL_DELETE = "DELETE FROM LICENSE_SET WHERE LICENSE_NAME = ?";
	private static final String SQL_INSERT = "INSERT INTO LICENSE_SET (LICENSE_NAME, LICENSE_XML, INSTALLED) VALUES (?, ?, CURRENT_TIMESTAMP)";

	/**
	 * @param args args[0] the licence set file
	 * @return 0 when installed, 1 otherwise
	 */
	public static int callable(String[] args) {
		if (args == null || args.length < 1) {
			System.out.println("Usage: AddLicenseSet <licence file>");
			return 1;
		}
		File f = new File(args[0]);
		try {
			if (!f.isFile()) {
				System.out.println("Licence file not found: " + f);
				return 1;
			}
			byte[] bSet = Files.readAllBytes(f.toPath());
			// An exception here ends the install before a connection is taken, so nothing is
			// written.
			LM.verifiedFeatures(bSet);
			Connection conn = JDBCService.getConnection();
			try {
				// Delete and insert commit together, so a failed insert leaves the earlier row of
				// that name in place.
				conn.setAutoCommit(false);
				PreparedStatement ps = conn.prepareStatement(SQL_DELETE);
				ps.setString(1, f.getName());
				ps.executeUpdate();
				ps.close();
				ps = conn.prepareStatement(SQL_INSERT);
				ps.setString(1, f.getName());
				ps.setBytes(2, bSet);
				ps.executeUpdate();
				ps.close();
				conn.commit();
			} catch (Exception e) {
				conn.rollback();
				throw e;
			} finally {
				// Auto-commit is restored before the connection goes back to JDBCService, on
				// success and on failure alike.
				conn.setAutoCommit(true);
				JDBCService.freeConnection(conn);
			}
			System.out.println("Licence set " + f.getName() + " installed");
			return 0;
		} catch (Exception e) {
			System.out.println("Licence set " + f + " not installed: " + e.getMessage());
			SCGlobals.out.logException("AddLicenseSet " + f, e);
			return 1;
		}
	}

	public static void main(String[] args) {
		System.exit(callable(args));
	}
}
