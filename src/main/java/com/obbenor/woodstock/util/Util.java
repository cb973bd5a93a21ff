package com.obbenor.woodstock.util;

import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jdbc.Conn;
import com.obbenor.woodstock.util.frame.log.LogService;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Static helpers of the servers and the admin pages, over those of CommonUtil: log files, folders,
 * sorting and the nodes of the cluster.
 */
public class Util extends CommonUtil {

	/**
	 * The text of a log file in the log folder. A relative name is taken in the folder; a file
	 * outside it is refused.
	 *
	 * @param maxLines the last lines only, or the whole file when not above 0
	 * @return the text, or a message saying why there is none
	 */
	public static String getLogFile(String logFile, String logDirectory, int maxLines) {
		if (logFile == null || logDirectory == null) {
			return "Data not available";
		}
		try {
			File dir = new File(logDirectory).getCanonicalFile();
			File f = new File(logFile);
			if (!f.isAbsolute()) {
				f = new File(dir, logFile);
			}
			f = f.getCanonicalFile();
			if (!f.getPath().startsWith(dir.getPath() + File.separator)) {
				return "Not a file of the log directory: " + logFile;
			}
			if (!f.isFile()) {
				return "Log file not found: " + logFile;
			}
			List<String> lines = Files.readAllLines(f.toPath(), Charset.defaultCharset());
			if (maxLines > 0 && lines.size() > maxLines) {
				lines = lines.subList(lines.size() - maxLines, lines.size());
			}
			StringBuffer sb = new StringBuffer();
			for (String line : lines) {
				sb.append(line).append(LINE_SEP);
			}
			return sb.toString();
		} catch (IOException ioe) {
			return "Cannot read log file " + logFile + ": " + ioe.getMessage();
		}
	}

	/**
	 * The text without any occurrence of remove, e.g. ("\"a b\"", "\"") gives "a b". A null or
	 * empty remove leaves it as it is.
	 */
	public static String collapseString(String s, String remove) {
		if (s == null || remove == null || remove.length() == 0) {
			return s;
		}
		return s.replace(remove, "");
	}

	/**
	 * Sorts the strings in place; a null array is left alone.
	 *
	 * @param descending from the last to the first instead of from the first
	 */
	public static void bubblesort(String[] values, boolean descending) {
		if (values == null) {
			return;
		}
		Arrays.sort(values, descending ? Collections.reverseOrder() : null);
	}

	/**
	 * As ensureDirectoryPath, for a folder that exists: null when it does not exist or the path is
	 * not usable.
	 */
	public static String ensureCorrectDirectoryPath(String path) {
		if (path == null || !new File(path).isDirectory()) {
			return null;
		}
		try {
			return ensureDirectoryPath(path);
		} catch (IOException ioe) {
			return null;
		}
	}

	/**
	 * The names of the nodes of the cluster (the rows of OPS_NODE_INFO), in the order of their
	 * names; empty when the table cannot be read.
	 *
	 * @param includeThisNode also this node, the one named by the property servername
	 * @param activeOnly only nodes whose status is not INACTIVE, STOPPED or ERROR
	 */
	public static String[] getAllClusterNodes(boolean includeThisNode, boolean activeOnly) {
		List<String> names = new ArrayList<String>();
		String thisNode = Manager.getProperty("servername");
		String sql = "SELECT NODE_NAME, NODE_STATUS FROM OPS_NODE_INFO ORDER BY NODE_NAME";
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = Conn.getConnection();
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while (rs.next()) {
				String name = rs.getString(1);
				String status = rs.getString(2);
				if (!includeThisNode && name.equals(thisNode)) {
					continue;
				}
				if (activeOnly && ("INACTIVE".equals(status) || "STOPPED".equals(status) || "ERROR".equals(status))) {
					continue;
				}
				names.add(name);
			}
		} catch (SQLException sqle) {
			LogService.out.logException("Util.getAllClusterNodes", sqle);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (ps != null)
					ps.close();
			} catch (SQLException sqle) {
				noop();
			}
			if (conn != null)
				Conn.freeConnection(conn);
		}
		return names.toArray(new String[names.size()]);
	}
}
