/*
 * Runs one SQL statement on the UI's database pool and keeps its whole outcome in the bean: column
 * labels and every row as strings, an update count, or an error message. getResults later renders
 * a window of num rows starting at pos from those stored rows. init clears the result, setPos and
 * setNum move the window, and execSQL refills it. Because langbean is transient, it is null after
 * deserialization, and labels then fall back to their keys.
 */
package com.obbenor.woodstock.adminui.jspbean;

import com.obbenor.woodstock.ui.BaseUIGlobals;
import com.obbenor.woodstock.ui.jspbean.LangBean;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * The SQL tool of the admin web app: runs a statement on the UI's pool and keeps its result,
 * shown a page (num rows from pos) at a time.
 */
public class SQLBean implements java.io.Serializable {

	/** The last statement run (run again when the user pages through its rows). */
	public String sqlQuery = "";

	/**
	 * When null, label() returns the key itself instead of the translated text.
	 */
	private transient LangBean langbean;
	/**
	 * This is the zero-based index of the first row shown; num is the page size, 15 by default.
	 */
	private int pos = 0;
	private int num = 15;
	private String[] columns;
	private List<String[]> rows = new ArrayList<String[]>();
	/**
	 * -1 means no update count; getResults shows the count only when it is 0 or more.
	 */
	private int updateCount = -1;
	private String error;
	private String ranBy = "";
	private String ranAt = "";

	/**
	 * Clears the result but keeps sqlQuery, ranBy, ranAt and the page size num.
	 */
	public void init(LangBean langbean) {
		this.langbean = langbean;
		pos = 0;
		columns = null;
		rows.clear();
		updateCount = -1;
		error = null;
	}

	/**
	 * A negative value clamps to 0, e.g. "-5" gives 0; a null or non-numeric value makes parseInt
	 * throw NumberFormatException, which also gives 0.
	 */
	public void setPos(String pos) {
		try {
			this.pos = Math.max(0, Integer.parseInt(pos));
		} catch (NumberFormatException e) {
			this.pos = 0;
		}
	}

	/**
	 * "0" becomes 1 so a page always holds at least one row; unparsable input resets to 15.
	 */
	public void setNum(String num) {
		try {
			this.num = Math.max(1, Integer.parseInt(num));
		} catch (NumberFormatException e) {
			this.num = 15;
		}
	}

	/**
	 * Runs the statement on the UI pool as the named user and keeps its rows (or its update
	 * count, or the database's error).
	 */
	public void execSQL(String query, String name, HttpServletRequest request, String timestamp) {
		// A blank or null query still clears the last result but returns before logging or
		// connecting.
		sqlQuery = query == null ? "" : query.trim();
		ranBy = name;
		ranAt = timestamp;
		columns = null;
		rows.clear();
		updateCount = -1;
		error = null;
		if (sqlQuery.length() == 0)
			return;
		// The statement is logged with the user, time and client address before it runs.
		BaseUIGlobals.out.log("[SQLBean] " + name + " at " + timestamp + " from "
				+ (request == null ? "" : request.getRemoteAddr()) + ": " + sqlQuery);
		Connection conn = null;
		try {
			conn = JDBCService.getConnection(BaseUIGlobals.dbPool);
			try (Statement st = conn.createStatement()) {
				// execute returns true when the first result is a result set and false when it is
				// an update count.
				if (st.execute(sqlQuery)) {
					try (ResultSet rs = st.getResultSet()) {
						ResultSetMetaData md = rs.getMetaData();
						// JDBC columns are numbered from 1, the arrays from 0: label i+1 goes to
						// columns[i].
						int n = md.getColumnCount();
						columns = new String[n];
						for (int i = 0; i < n; i++)
							columns[i] = md.getColumnLabel(i + 1);
						// Every row is read into memory at once; nothing here limits the count.
						while (rs.next()) {
							String[] r = new String[n];
							for (int i = 0; i < n; i++)
								r[i] = rs.getString(i + 1);
							rows.add(r);
						}
					}
				} else {
					updateCount = st.getUpdateCount();
				}
			}
		} catch (Exception e) {
			// This catch also covers a failed getConnection; error holds only the exception's
			// message.
			error = e.getMessage();
			BaseUIGlobals.out.logDebug("[SQLBean] " + e);
		} finally {
			// The connection goes back to the pool on success or failure, but only if one was
			// obtained.
			if (conn != null)
				JDBCService.freeConnection(BaseUIGlobals.dbPool, conn);
		}
	}

	private String label(String key) {
		return langbean == null ? key : langbean.getValue(key);
	}

	/** The result as an HTML table of the current page of rows, with links to the other pages. */
	public String getResults() {
		StringBuffer s = new StringBuffer();
		s.append("<p>").append(BaseUIGlobals.processHTMLDisplayValue(sqlQuery)).append("</p>");
		s.append("<p>").append(BaseUIGlobals.processHTMLDisplayValue(ranBy)).append(' ')
				.append(BaseUIGlobals.processHTMLDisplayValue(ranAt)).append("</p>");
		if (error != null) {
			s.append("<p class='error'>").append(BaseUIGlobals.processHTMLDisplayValue(error)).append("</p>");
			return s.toString();
		}
		// Null columns means no result set: an update count of 0 or more is shown, otherwise only
		// the header is.
		if (columns == null) {
			if (updateCount >= 0)
				s.append("<p>").append(label("Label.RowsUpdated")).append(": ").append(updateCount).append("</p>");
			return s.toString();
		}
		s.append("<table class='sqlresults'><tr>");
		for (String c : columns)
			s.append("<td class='whiteTblHdr'>").append(BaseUIGlobals.processHTMLDisplayValue(c)).append("</td>");
		s.append("</tr>");
		// Example: 40 rows, pos 30, num 15 gives end 40, so rows 31 to 40 are shown.
		int end = Math.min(rows.size(), pos + num);
		for (int i = pos; i < end; i++) {
			s.append("<tr>");
			for (String v : rows.get(i))
				s.append("<td>").append(v == null ? "NULL" : BaseUIGlobals.processHTMLDisplayValue(v)).append("</td>");
			s.append("</tr>");
		}
		// The range is one-based for display; with no rows and pos 0 it reads "0-0 / 0".
		s.append("</table><p>").append(pos + (end > pos ? 1 : 0)).append('-').append(end).append(" / ")
				.append(rows.size());
		// With 40 rows, pos 30 and num 15, the back link goes to pos 15; from pos 10 it clamps to
		// 0.
		if (pos > 0)
			s.append(" <a href='./SQLManager?next=page.sqlresults&amp;pos=").append(Math.max(0, pos - num))
					.append("&amp;num=").append(num).append("'>&lt;</a>");
		// The next link starts at end and appears only while rows remain past it.
		if (end < rows.size())
			s.append(" <a href='./SQLManager?next=page.sqlresults&amp;pos=").append(end)
					.append("&amp;num=").append(num).append("'>&gt;</a>");
		s.append("</p>");
		return s.toString();
	}
}
