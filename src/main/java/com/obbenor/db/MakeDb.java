package com.obbenor.db;

import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

/**
 * Runs the SQL scripts (*.sql, in name order) of a directory against the database.
 */
public class MakeDb {

	public MakeDb() {
	}

	/**
	 * Runs the scripts of dbScriptDir on a connection of the default pool; a missing directory
	 * holds no scripts.
	 */
	public void install(String dbScriptDir) throws Exception {
		File dir = new File(dbScriptDir);
		if (!dir.isDirectory())
			return;
		Connection conn = JDBCService.getConnection();
		try {
			runScripts(conn, dir);
		} finally {
			JDBCService.freeConnection(conn);
		}
	}

	/**
	 * Runs every *.sql file of dir in name order; statements end with ';' at the end of a line,
	 * lines starting with "--" are comments. Returns the number of statements run.
	 */
	public static int runScripts(Connection conn, File dir) throws IOException, SQLException {
		File[] files = dir.listFiles((d, name) -> name.endsWith(".sql"));
		if (files == null)
			return 0;
		Arrays.sort(files);
		int count = 0;
		for (File file : files) {
			StringBuilder sql = new StringBuilder();
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				String trimmed = line.trim();
				if (trimmed.startsWith("--") || (sql.length() == 0 && trimmed.isEmpty()))
					continue;
				sql.append(line).append('\n');
				if (trimmed.endsWith(";")) {
					execute(conn, sql.substring(0, sql.lastIndexOf(";")), file);
					sql.setLength(0);
					count++;
				}
			}
			if (sql.toString().trim().length() > 0) {
				execute(conn, sql.toString(), file);
				count++;
			}
		}
		return count;
	}

	private static void execute(Connection conn, String sql, File file) throws SQLException {
		Statement s = conn.createStatement();
		try {
			s.execute(sql);
		} catch (SQLException e) {
			throw new SQLException(file.getName() + ": " + e.getMessage(), e.getSQLState(), e.getErrorCode(), e);
		} finally {
			s.close();
		}
	}
}
