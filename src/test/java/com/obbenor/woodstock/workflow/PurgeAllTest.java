/*
 * Tests PurgeAll, which lists the tables of its purge set and truncates them. Listing is checked
 * for order and for tables it must leave out. Truncation of the whole set is skipped unless the
 * answer read from standard input is yes. A single table is truncated on the connection the caller
 * passes in.
 */
package com.obbenor.woodstock.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

/**
 * PurgeAll lists the tables of the purge_all set and truncates them only on "yes", on the
 * connection it is given.
 */
public class PurgeAllTest {

	@Test
	public void listsTheConfiguredTablesInOrder() {
		PrintStream was = System.out;
		ByteArrayOutputStream said = new ByteArrayOutputStream();
		// The table list goes to standard output, so it is captured here and restored in finally.
		System.setOut(new PrintStream(said, true));
		try {
			new PurgeAll().listTruncateTables();
		} finally {
			System.setOut(was);
		}
		String out = said.toString();
		assertTrue(out, out.contains("WORKFLOW_CONTEXT"));
		// ARCHIVE_INFO must be listed ahead of WORKFLOW_CONTEXT, and the definition table WFD and
		// DATA_TABLE must not be listed at all.
		assertTrue(out, out.indexOf("ARCHIVE_INFO") < out.indexOf("WORKFLOW_CONTEXT"));
		assertTrue(out, !out.contains("WFD\n") && !out.contains(" DATA_TABLE"));
	}

	@Test
	public void anAnswerOtherThanYesTruncatesNothing() throws Exception {
		InputStream was = System.in;
		// Standard input is replaced so that the confirmation prompt reads no.
		System.setIn(new ByteArrayInputStream("no\n".getBytes()));
		try {
			// A null connection is passed because a cancelled run must return UserCanceled before
			// any connection is used.
			assertEquals(PurgeAll.TruncationStatus.UserCanceled, new PurgeAll().truncateDataTables(null));
		} finally {
			System.setIn(was);
		}
	}

	@Test
	public void truncatesOnTheGivenConnection() throws Exception {
		Connection conn = JDBCService.getConnection();
		try {
			Statement st = conn.createStatement();
			// A temporary table is visible only on the connection that created it, so an empty
			// count afterwards shows the truncate ran on the connection passed in; the name is
			// passed in lower case.
			st.executeUpdate("CREATE TEMPORARY TABLE G_PURGE_SCRATCH (ID INT)");
			st.executeUpdate("INSERT INTO G_PURGE_SCRATCH VALUES (1), (2)");
			assertTrue(new PurgeAll().truncateDataTable("g_purge_scratch", conn));
			ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM G_PURGE_SCRATCH");
			rs.next();
			assertEquals(0, rs.getInt(1));
			st.executeUpdate("DROP TEMPORARY TABLE G_PURGE_SCRATCH");
			st.close();
		} finally {
			JDBCService.freeConnection(conn);
		}
	}
}
