package com.obbenor.woodstock.util.adapter;

import com.obbenor.security.opsutilities.DBPasswords;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A password stored for a security context and identity (table SECURITY_CONTEXT), encrypted
 * under the system passphrase.
 */
public class SecurityContext {

	private String password;

	/**
	 * Reads the password of the context and identity.
	 *
	 * @throws SQLException when none is stored or it does not open under the system passphrase
	 */
	public void load(String context, String identity) throws SQLException {
		Connection conn = JDBCService.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement("SELECT PASSWORD FROM SECURITY_CONTEXT WHERE CONTEXT_NAME = ? AND IDENTITY = ?");
			try {
				ps.setString(1, context);
				ps.setString(2, identity);
				ResultSet rs = ps.executeQuery();
				if (!rs.next()) {
					throw new SQLException("No password stored for security context " + context + " and ID " + identity);
				}
				password = DBPasswords.decrypt(rs.getString(1));
				if (password == null) {
					throw new SQLException("The password of security context " + context + " and ID " + identity + " does not open");
				}
			} finally {
				ps.close();
			}
		} finally {
			JDBCService.freeConnection(conn);
		}
	}

	/** The password loaded. */
	public String revealPassword() {
		return password;
	}
}
