package com.obbenor.security.kcapi;

import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.util.frame.log.LogService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Checks the system passphrase against the system keys: it is right when it opens them. While no
 * system key exists yet, any passphrase is taken: the first keys are made under it.
 */
public class ValidateSystemPassphrase {

	/**
	 * Sets the passphrase to check (the root passphrase of PrivateKeyInfo).
	 */
	public static void setRootPassphrase(byte[] passphrase) {
		PrivateKeyInfo.setRootPassphrase(passphrase);
	}

	/**
	 * True when the passphrase set opens a system key, or when there is none yet.
	 */
	public static boolean validateSystemPassphrase() {
		if (!PrivateKeyInfo.rootPassphraseIsSet())
			return false;
		try {
			String oid = null;
			Connection conn = JDBCService.getConnection();
			try {
				PreparedStatement ps = conn.prepareStatement("SELECT OBJECT_ID FROM CERTS_AND_PRI_KEY ORDER BY CREATE_DATE");
				try {
					ResultSet rs = ps.executeQuery();
					if (rs.next())
						oid = rs.getString(1);
				} finally {
					ps.close();
				}
			} finally {
				JDBCService.freeConnection(conn);
			}
			if (oid == null)
				return true;
			PrivateKeyInfo pki = PrivateKeyInfo.getInstance(oid);
			return pki != null && pki.getPrivateKey() != null;
		} catch (Exception e) {
			LogService.logException("[ValidateSystemPassphrase] the system keys cannot be read", e);
			return false;
		}
	}

	/**
	 * As validateSystemPassphrase(), for the installer of that version.
	 */
	public static boolean validateSystemPassphrase(String ssVersion) {
		return validateSystemPassphrase();
	}
}
