/*
 * Seeds one SI_VERSION row and one OPS_NODE_INFO node, then runs DumpDbInfo and DumpPMRInfo in
 * turn with System.out redirected to a buffer. Each dump prints through doit and is closed by
 * disconnect. The captured text must show the MySQL product name, the configuration and usage
 * sections, the seeded node and the Java version.
 */
package com.obbenor.db;

import static org.junit.Assert.assertTrue;

import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;

import org.junit.Test;

/**
 * Both dumps show the product version rows; DumpDbInfo also the database and the nodes.
 */
public class DumpDbInfoTest {

	@Test
	public void dumpsShowDatabaseVersionAndNodes() throws Exception {
		Connection conn = JDBCService.getConnection();
		try {
			// INSERT IGNORE skips a row whose key is already present, so rerunning against the
			// same database does not fail here.
			conn.createStatement().executeUpdate("INSERT IGNORE INTO SI_VERSION VALUES ('SI','dump-build','6.0',NOW(),'test')");
			conn.createStatement().executeUpdate("INSERT IGNORE INTO OPS_NODE_INFO (NODE_NAME, OPS_URL, NODE_STATUS, CREATE_TIMESTAMP) VALUES ('dumpnode','http://127.0.0.1:1',1,NOW())");
		} finally {
			JDBCService.freeConnection(conn);
		}
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			DumpDbInfo db = new DumpDbInfo();
			db.doit();
			db.disconnect();
			DumpPMRInfo pmr = new DumpPMRInfo();
			pmr.doit();
			pmr.disconnect();
		} finally {
			System.setOut(old);
		}
		String s = out.toString();
		assertTrue(s, s.contains("Product Name:         MySQL"));
		assertTrue(s, s.contains("<DatabaseConfiguration>"));
		assertTrue(s, s.contains("<DBUsage>"));
		assertTrue(s, s.contains("<Name>dumpnode</Name>"));
		// Different first and last positions mean the build-number label was printed at least
		// twice.
		assertTrue(s, s.indexOf("SI Build Number: ") != s.lastIndexOf("SI Build Number: "));
		assertTrue(s, s.contains("Java version: "));
	}
}
