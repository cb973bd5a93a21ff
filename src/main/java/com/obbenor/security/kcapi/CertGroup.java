package com.obbenor.security.kcapi;

import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The named groups a CA certificate belongs to, rows (CERT_ID, GROUP_NAME) of table CERT_GROUP.
 * Groups added in an editor are kept apart (the new group list) until save() stores them in place
 * of the stored ones.
 */
public class CertGroup {

	private String certID;
	private List<String> groupList = new ArrayList<String>();
	private List<String> newGroupList;

	/**
	 * Loads the groups of certificate certID (none for a certificate not stored yet).
	 */
	public CertGroup(String certID) throws SQLException {
		this.certID = certID;
		load();
	}

	private void load() throws SQLException {
		groupList = new ArrayList<String>();
		if (certID == null)
			return;
		Connection conn = JDBCService.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement("SELECT GROUP_NAME FROM CERT_GROUP WHERE CERT_ID = ? ORDER BY GROUP_NAME");
			try {
				ps.setString(1, certID);
				ResultSet rs = ps.executeQuery();
				while (rs.next())
					groupList.add(rs.getString(1));
			} finally {
				ps.close();
			}
		} finally {
			JDBCService.freeConnection(conn);
		}
	}

	public String getCertID() {
		return certID;
	}

	public void setCertID(String certID) {
		this.certID = certID;
	}

	/** The stored groups. */
	public List<String> getGroupList() {
		return groupList;
	}

	/** The groups given in the editor, null when none were given. */
	public List<String> getNewGroupList() {
		return newGroupList;
	}

	/** Gives the groups the certificate is to belong to (each once). */
	public void addGroups(List<String> groups) {
		newGroupList = new ArrayList<String>();
		for (String g : groups)
			if (!newGroupList.contains(g))
				newGroupList.add(g);
	}

	/** Drops the groups given in the editor and reloads the stored ones. */
	public void reset() throws SQLException {
		newGroupList = null;
		load();
	}

	/** Stores the groups given in the editor in place of the stored ones. */
	public void save() throws SQLException {
		if (newGroupList == null)
			return;
		deleteGroups();
		Connection conn = JDBCService.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement("INSERT INTO CERT_GROUP (CERT_ID, GROUP_NAME) VALUES (?, ?)");
			try {
				for (String g : newGroupList) {
					ps.setString(1, certID);
					ps.setString(2, g);
					ps.executeUpdate();
				}
			} finally {
				ps.close();
			}
		} finally {
			JDBCService.freeConnection(conn);
		}
		groupList = new ArrayList<String>(newGroupList);
		newGroupList = null;
	}

	/** Removes the certificate from all its groups. */
	public void deleteGroups() throws SQLException {
		Connection conn = JDBCService.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement("DELETE FROM CERT_GROUP WHERE CERT_ID = ?");
			try {
				ps.setString(1, certID);
				ps.executeUpdate();
			} finally {
				ps.close();
			}
		} finally {
			JDBCService.freeConnection(conn);
		}
		groupList = new ArrayList<String>();
	}

	/** Every group name in use, once each, in order. */
	public static List<String> getUniqueGroups() throws SQLException {
		List<String> groups = new ArrayList<String>();
		Connection conn = JDBCService.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement("SELECT DISTINCT GROUP_NAME FROM CERT_GROUP ORDER BY GROUP_NAME");
			try {
				ResultSet rs = ps.executeQuery();
				while (rs.next())
					groups.add(rs.getString(1));
			} finally {
				ps.close();
			}
		} finally {
			JDBCService.freeConnection(conn);
		}
		return groups;
	}
}
