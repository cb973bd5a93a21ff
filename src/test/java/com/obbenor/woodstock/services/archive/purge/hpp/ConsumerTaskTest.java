/*
 * Runs five short processes, queues purge candidates for them, and starts one ConsumerTask on a
 * daemon thread with a batch size of 4. It then polls the database until the queue is empty and
 * the last process's context rows are gone, stops the task, and checks which tables lost each
 * process's rows. The purge queue, id list and batch size are static settings on ConsumerTask, so
 * they must be set before the task is created and run.
 */
package com.obbenor.woodstock.services.archive.purge.hpp;

import static org.junit.Assert.assertEquals;

import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.workflow.InitialWorkFlowContext;
import com.obbenor.woodstock.workflow.WorkFlowDef;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;

/**
 * A purge task takes a process candidate (group 1) to the process tables only and a document
 * candidate (group 2) to the document tables only, and commits the candidates in batches,
 * the last one short.
 */
public class ConsumerTaskTest {

	/**
	 * Runs GConsumer as admin with a small document and returns the new process's workflow id.
	 */
	private static long run() throws Exception {
		InitialWorkFlowContext iwfc = new InitialWorkFlowContext();
		iwfc.setWorkFlowName("GConsumer");
		iwfc.setUserToken("admin");
		iwfc.setDocumentBody("<c/>".getBytes("UTF-8"));
		return iwfc.run().getWorkFlowId();
	}

	/**
	 * Counts the rows where column equals id. Table and column are joined into the SQL text, and
	 * every call here passes fixed names.
	 */
	private static int count(String table, String column, long id) throws Exception {
		Connection conn = JDBCService.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement("SELECT COUNT(*) FROM " + table + " WHERE " + column + " = ?");
			ps.setLong(1, id);
			ResultSet rs = ps.executeQuery();
			rs.next();
			int n = rs.getInt(1);
			ps.close();
			return n;
		} finally {
			JDBCService.freeConnection(conn);
		}
	}

	@Test
	public void routesEachGroupToItsTablesAndCommitsEveryBatch() throws Exception {
		WorkFlowDef wfd = new WorkFlowDef();
		wfd.setXML("<process name='GConsumer'><sequence><assign to='a'>1</assign></sequence></process>");
		// The print stream writes to memory, so storage messages are discarded.
		wfd.storeWFD(0, 0, new PrintStream(new ByteArrayOutputStream()), true, false, false, false, false);
		long[] ids = new long[5];
		LinkedBlockingQueue<PurgeCandidate> queue = new LinkedBlockingQueue<PurgeCandidate>();
		Timestamp now = new Timestamp(System.currentTimeMillis());
		for (int i = 0; i < ids.length; i++) {
			ids[i] = run();
			// ids[0] gets a group 2 candidate; ids[1] to ids[4] get group 1.
			queue.add(new PurgeCandidate(String.valueOf(ids[i]), now, i == 0 ? 2 : 1));
		}
		// The sixth candidate, group 2 for ids[1], so with a batch size of 4 the first batch holds
		// candidates 1 to 4 and the second holds candidates 5 and 6.
		queue.add(new PurgeCandidate(String.valueOf(ids[1]), now, 2));
		ConsumerTask.setPurgeQueue(queue);
		ConsumerTask.setWFIDlist(new ArrayList<String>());
		ConsumerTask.setBatchSize(4);
		ConsumerTask task = new ConsumerTask();
		Thread t = new Thread(task);
		// Daemon, so a task that never stops cannot keep the JVM alive after the test.
		t.setDaemon(true);
		t.start();
		// Polls every 250 ms, for at most 40 rounds (about 10 s), until the queue is drained and
		// ids[4], the last group 1 candidate, has no context rows left.
		for (int i = 0; i < 40 && (queue.size() > 0 || count("WORKFLOW_CONTEXT", "WORKFLOW_ID", ids[4]) > 0); i++) {
			Thread.sleep(250);
		}
		task.setKeepRunning(false);
		t.join(5000);

		// group 2 only: the documents go, the steps stay
		assertEquals(0, count("DOCUMENT", "WORKFLOW_ID", ids[0]));
		// Group 2 purges DOCUMENT only, so both of this process's WORKFLOW_CONTEXT rows remain.
		assertEquals(2, count("WORKFLOW_CONTEXT", "WORKFLOW_ID", ids[0]));
		// groups 1 and 2 (second batch): nothing left
		assertEquals(0, count("DOCUMENT", "WORKFLOW_ID", ids[1]));
		assertEquals(0, count("WORKFLOW_CONTEXT", "WORKFLOW_ID", ids[1]));
		assertEquals(0, count("TRANS_DATA", "WF_ID", ids[1]));
		// group 1 only: the steps go, the documents stay
		for (int i = 2; i < ids.length; i++) {
			assertEquals(0, count("WORKFLOW_CONTEXT", "WORKFLOW_ID", ids[i]));
			assertEquals(1, count("DOCUMENT", "WORKFLOW_ID", ids[i]));
		}
	}
}
