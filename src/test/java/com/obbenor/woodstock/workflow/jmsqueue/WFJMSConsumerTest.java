/*
 * Starts an in-memory ActiveMQ broker and runs a WFJMSConsumer on its own thread. It then puts a
 * plain text message and a serialized InitialWorkFlowContext on queue WF_IWFC_QUEUE. The number of
 * HQueued processes in the database is read before and polled after, so the test passes only when
 * exactly one new process of that name appears.
 */
package com.obbenor.woodstock.workflow.jmsqueue;

import static org.junit.Assert.assertEquals;

import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.workflow.InitialWorkFlowContext;
import com.obbenor.woodstock.workflow.WorkFlowDef;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.Test;

/**
 * A serialized start request put on the queue of property set iwfcqueue (a broker on
 * 127.0.0.1:61616) starts its process; a message that is no start request is dropped.
 */
public class WFJMSConsumerTest {

	/**
	 * Counts the processes of definition bp in WORKFLOW_CONTEXT; DISTINCT makes a process with
	 * several rows count once. The connection goes back to JDBCService in finally even when the
	 * query throws.
	 */
	private static int runs(String bp) throws Exception {
		Connection c = JDBCService.getConnection();
		try {
			PreparedStatement ps = c.prepareStatement("SELECT COUNT(DISTINCT WORKFLOW_ID) FROM WORKFLOW_CONTEXT WHERE WFD_NAME = ?");
			ps.setString(1, bp);
			ResultSet rs = ps.executeQuery();
			rs.next();
			int n = rs.getInt(1);
			ps.close();
			return n;
		} finally {
			JDBCService.freeConnection(c);
		}
	}

	@Test
	public void aStartRequestOnTheQueueRunsItsProcess() throws Exception {
		WorkFlowDef wfd = new WorkFlowDef();
		wfd.setXML("<process name='HQueued'><sequence><assign to='seen'>yes</assign></sequence></process>");
		wfd.storeWFD(0, 0, new PrintStream(new ByteArrayOutputStream()), true, false, false, false, false);
		// Read before the broker starts because HQueued runs from earlier test runs may already be
		// stored; only the change is checked.
		int before = runs("HQueued");

		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector("tcp://127.0.0.1:61616");
		broker.start();
		javax.jms.Connection c = null;
		try {
			new Thread(new WFJMSConsumer()).start();
			c = new ActiveMQConnectionFactory("tcp://127.0.0.1:61616").createConnection();
			Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
			javax.jms.MessageProducer p = s.createProducer(s.createQueue("WF_IWFC_QUEUE"));
			// Sent ahead of the start request, so the consumer has to get past it and still take
			// the next message; a rise of exactly one also shows this message started nothing.
			p.send(s.createTextMessage("not a start request"));
			InitialWorkFlowContext iwfc = new InitialWorkFlowContext();
			iwfc.setWorkFlowName("HQueued");
			iwfc.setUserToken("admin");
			iwfc.setDocumentBody("<order id='9'/>".getBytes("UTF-8"));
			ObjectMessage m = s.createObjectMessage(iwfc);
			m.setStringProperty("ASYNC_START", "true");
			p.send(m);
			// Polls at most 150 times, 200 ms apart (about 30 s), and stops as soon as the count
			// moves.
			for (int i = 0; i < 150 && runs("HQueued") == before; i++)
				Thread.sleep(200);
			assertEquals(before + 1, runs("HQueued"));
		} finally {
			// c is still null when the broker started but no client connection was made; the
			// client is closed before the broker stops.
			if (c != null)
				c.close();
			broker.stop();
		}
	}
}
