package com.obbenor.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Control of the MySQL (MariaDB) server the ops server's TRUNCATEMYSQL command asks for: the
 * server's transaction (binary) logs.
 */
public class ControlMySQL {

	/**
	 * Deletes the server's binary logs but the newest keep; what was done, as text.
	 */
	public static String truncateTransactionLog(Connection conn, Integer keep) throws SQLException {
		ArrayList<String> logs = new ArrayList<String>();
		try (Statement st = conn.createStatement()) {
			try (ResultSet rs = st.executeQuery("SHOW BINARY LOGS")) {
				while (rs.next())
					logs.add(rs.getString(1));
			} catch (SQLException e) {
				return "No binary logs to truncate: " + e.getMessage();
			}
			if (logs.size() <= keep.intValue())
				return "Kept all " + logs.size() + " binary logs";
			String first = logs.get(logs.size() - keep.intValue());
			try (java.sql.PreparedStatement ps = conn.prepareStatement("PURGE BINARY LOGS TO ?")) {
				ps.setString(1, first);
				ps.execute();
			}
			return "Deleted " + (logs.size() - keep.intValue()) + " binary logs before " + first;
		}
	}
}
