/*
 * Runs four GPurge processes and gives each ARCHIVE_INFO rows for groups 1 and 2, with a flag and
 * a date a minute past or an hour ahead. It then starts QueueController.main on a daemon thread
 * and polls until the two due processes have no rows and the file document is gone. The processes
 * that are not yet due or not archived must keep every row they had, and the later one's document
 * must still load. A second test uses reflection to set the watched property file list and checks
 * that the inner monitor splits it into its three names.
 */
package com.obbenor.woodstock.services.archive.purge.hpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.workflow.Document;
import com.obbenor.woodstock.workflow.InitialWorkFlowContext;
import com.obbenor.woodstock.workflow.WorkFlowContext;
import com.obbenor.woodstock.workflow.WorkFlowDef;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

import org.junit.Test;

/**
 * The bulk purge deletes the rows and document files of the processes whose ARCHIVE_INFO
 * rows are archived and due, and leaves the others.
 */
public class QueueControllerTest {

	/**
	 * The storage type is passed straight through; only the run with type 1 is later read as a
	 * file by file().
	 */
	private static WorkFlowContext run(int storageType) throws Exception {
		InitialWorkFlowContext iwfc = new InitialWorkFlowContext();
		iwfc.setWorkFlowName("GPurge");
		iwfc.setUserToken("admin");
		iwfc.setDocumentStorageType(storageType);
		iwfc.setDocumentBody("<purge/>".getBytes("UTF-8"));
		return iwfc.run();
	}

	/**
	 * Binds the id as a string, then group, flag and minute offset, in that order; sql must have
	 * exactly these four placeholders.
	 */
	private static int update(String sql, long id, int group, int flag, int minutes) throws Exception {
		Connection conn = JDBCService.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			ps.setString(1, String.valueOf(id));
			ps.setInt(2, group);
			ps.setInt(3, flag);
			ps.setInt(4, minutes);
			int n = ps.executeUpdate();
			ps.close();
			return n;
		} finally {
			JDBCService.freeConnection(conn);
		}
	}

	private static void mark(long id, int flag, int minutes) throws Exception {
		// ARCHIVE_DATE is NOW() plus the given minutes: -1 makes the row due a minute ago, and 60
		// makes it due an hour from now.
		String sql = "INSERT INTO ARCHIVE_INFO (WF_ID, GROUP_ID, ARCHIVE_FLAG, ARCHIVE_DATE) VALUES (?, ?, ?, DATE_ADD(NOW(), INTERVAL ? MINUTE))";
		update(sql, id, 1, flag, minutes);
		update(sql, id, 2, flag, minutes);
	}

	/** Rows of the process in WORKFLOW_CONTEXT, DOCUMENT, TRANS_DATA and ARCHIVE_INFO. */
	private static int rows(long id) throws Exception {
		Connection conn = JDBCService.getConnection();
		try {
			// One query adds the four counts, and the loop binds the same id to all four
			// placeholders; 0 means nothing of the process is left.
			PreparedStatement ps = conn.prepareStatement("SELECT (SELECT COUNT(*) FROM WORKFLOW_CONTEXT WHERE WORKFLOW_ID = ?)"
					+ " + (SELECT COUNT(*) FROM DOCUMENT WHERE WORKFLOW_ID = ?) + (SELECT COUNT(*) FROM TRANS_DATA WHERE WF_ID = ?)"
					+ " + (SELECT COUNT(*) FROM ARCHIVE_INFO WHERE WF_ID = ?)");
			for (int i = 1; i <= 4; i++) {
				ps.setLong(i, id);
			}
			ResultSet rs = ps.executeQuery();
			rs.next();
			int n = rs.getInt(1);
			ps.close();
			return n;
		} finally {
			JDBCService.freeConnection(conn);
		}
	}

	private static File file(WorkFlowContext wfc) throws Exception {
		Connection conn = JDBCService.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement("SELECT BODY FROM DOCUMENT WHERE DOC_ID = ?");
			ps.setString(1, wfc.getPrimaryDocument().getDocumentId());
			ResultSet rs = ps.executeQuery();
			rs.next();
			// For this document, the BODY blob is read as a map whose "filename" entry is the path
			// of the file holding the body.
			HashMap info = (HashMap) JDBCService.getBlobObject(conn, rs, 1, com.obbenor.woodstock.util.frame.jdbc.JDBCBlobTable.TRANSACTIONAL_DATA);
			ps.close();
			return new File((String) info.get("filename"));
		} finally {
			JDBCService.freeConnection(conn);
		}
	}

	@Test
	public void purgesArchivedDueProcessesWithTheirFilesOnly() throws Exception {
		WorkFlowDef wfd = new WorkFlowDef();
		wfd.setXML("<process name='GPurge'><sequence><assign to='a'>1</assign></sequence></process>");
		wfd.storeWFD(0, 0, new PrintStream(new ByteArrayOutputStream()), true, false, false, false, false);
		WorkFlowContext due = run(1);
		WorkFlowContext dueInDb = run(4);
		WorkFlowContext later = run(4);
		WorkFlowContext notArchived = run(4);
		File f = file(due);
		assertTrue(f.exists());
		// Flags 1 and 2 are both expected to purge once due; flag 0, the last process, is expected
		// to be left alone.
		mark(due.getWorkFlowId(), 1, -1);
		mark(dueInDb.getWorkFlowId(), 2, -1);
		mark(later.getWorkFlowId(), 1, 60);
		mark(notArchived.getWorkFlowId(), 0, -1);
		// Row counts are taken before the purge, so the closing assertions check that nothing of
		// these two processes changed.
		int laterRows = rows(later.getWorkFlowId());
		int notArchivedRows = rows(notArchived.getWorkFlowId());

		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					QueueController.main(new String[] { "-clearlocks", "-nolockwait" });
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		t.setDaemon(true);
		t.start();
		// Polls every 500 ms, for at most 60 rounds (about 30 s), until both due processes have no
		// rows left and the file is gone.
		for (int i = 0; i < 60 && (rows(due.getWorkFlowId()) + rows(dueInDb.getWorkFlowId()) > 0 || f.exists()); i++) {
			Thread.sleep(500);
		}
		assertEquals(0, rows(due.getWorkFlowId()));
		assertEquals(0, rows(dueInDb.getWorkFlowId()));
		assertFalse(f.exists());
		assertEquals(laterRows, rows(later.getWorkFlowId()));
		assertEquals(notArchivedRows, rows(notArchived.getWorkFlowId()));
		try {
			// The document of the process that is not yet due must still load; any exception fails
			// the test with its cause.
			new Document(later.getPrimaryDocument().getDocumentId());
		} catch (Exception e) {
			throw new AssertionError("the document of a process not yet due is kept", e);
		}
	}

	@Test
	public void watchesEveryListedPropertyFile() throws Exception {
		// Swaps the private static list of property files through reflection and restores the old
		// value in finally, so other code sees the original setting.
		java.lang.reflect.Field files = QueueController.class.getDeclaredField("propertyFilesToWatch");
		files.setAccessible(true);
		Object was = files.get(null);
		files.set(null, "jdbc.properties,archivethread.properties,noapp.properties");
		try {
			Class monitor = Class.forName(QueueController.class.getName() + "$PropertyChangeMonitor");
			// PropertyChangeMonitor is an inner class, so the first constructor parameter is the
			// enclosing instance and the second is its declared QueueController argument; qc fills
			// both.
			java.lang.reflect.Constructor c = monitor.getDeclaredConstructor(QueueController.class, QueueController.class);
			c.setAccessible(true);
			QueueController qc = new QueueController();
			String[] list = (String[]) monitor.getMethod("propertyFileList").invoke(c.newInstance(qc, qc));
			// Arrays.toString places ", " between elements, so this string means three names with
			// no spaces of their own.
			assertEquals("[jdbc.properties, archivethread.properties, noapp.properties]", java.util.Arrays.toString(list));
		} finally {
			files.set(null, was);
		}
	}
}
