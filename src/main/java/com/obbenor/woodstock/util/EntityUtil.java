package com.obbenor.woodstock.util;

import com.obbenor.woodstock.profile.ProfileException;
import com.obbenor.woodstock.profile.ProfileFinderException;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Looks up entities (the senders and receivers of code lists), rows of table ENTITY: an object
 * ID and a unique name.
 */
public class EntityUtil {

	/**
	 * The name of the entity with this object ID.
	 *
	 * @throws ProfileFinderException when there is none
	 */
	public static String findByObjectID(String objectID) throws ProfileException {
		return find("SELECT ENTITY_NAME FROM ENTITY WHERE OBJECT_ID = ?", objectID);
	}

	/**
	 * The object ID of the entity with this name.
	 *
	 * @throws ProfileFinderException when there is none
	 */
	public static String findObjectIDByEntityName(String name) throws ProfileException {
		return find("SELECT OBJECT_ID FROM ENTITY WHERE ENTITY_NAME = ?", name);
	}

	private static String find(String sql, String value) throws ProfileException {
		Connection c = null;
		try {
			c = JDBCService.getConnection();
			String found;
			try (PreparedStatement st = c.prepareStatement(sql)) {
				st.setString(1, value);
				ResultSet rs = st.executeQuery();
				found = rs.next() ? rs.getString(1) : null;
				rs.close();
			}
			if (found == null)
				throw new ProfileFinderException("no entity '" + value + "'");
			return found;
		} catch (SQLException e) {
			throw new ProfileException("entity '" + value + "' could not be read", e);
		} finally {
			if (c != null)
				JDBCService.freeConnection(c);
		}
	}
}
