/*
 * Builds an event, turns it into XML and back, and feeds a rule made of action elements to
 * AFCRuleMatchHandler through a SAX parser. matchesProcessed then counts the actions handled. A
 * one-shot SMTP server thread on a free local port records the mail sent by the email action.
 * Counting rows in WORKFLOW_CONTEXT shows whether the bp action started a run. The first test
 * stores the HRuleBP definition itself and compares run counts before and after.
 */
package com.obbenor.woodstock.event.listeners.rule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbenor.woodstock.event.Event;
import com.obbenor.woodstock.event.ExceptionLevel;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.workflow.WorkFlowDef;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;

/**
 * An event travels as XML; the actions of a matched rule start a process with the event as
 * its document and mail the event through the SMTP server of si_config.
 */
public class RuleActionTest {

	/** One SMTP conversation on 127.0.0.1, kept as text. */
	private static class Smtp extends Thread {
		final ServerSocket ss;
		final StringBuffer got = new StringBuffer();

		Smtp() throws Exception {
			ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
			System.setProperty("mail.smtp.port", String.valueOf(ss.getLocalPort()));
			start();
		}

		/**
		 * Serves one connection with minimal SMTP replies. It sends 220 on connect, 354 after
		 * DATA, 250 after the lone "." that ends the body, 221 on QUIT, and 250 to any other
		 * command. Every line received, body included, is appended to got. An exception is
		 * appended too, so a failed conversation shows up in the assertion message.
		 */
		public void run() {
			try {
				Socket s = ss.accept();
				BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
				PrintWriter w = new PrintWriter(s.getOutputStream(), true);
				w.print("220 localhost\r\n");
				w.flush();
				boolean data = false;
				for (String l; (l = r.readLine()) != null;) {
					got.append(l).append('\n');
					if (data) {
						// Inside the body, data stays true until a line that is exactly ".". That
						// line ends the message and gets the 250 reply.
						data = !l.equals(".");
						if (!data)
							w.print("250 OK\r\n");
					} else if (l.startsWith("DATA")) {
						data = true;
						w.print("354 go on\r\n");
					} else if (l.startsWith("QUIT")) {
						w.print("221 bye\r\n");
						w.flush();
						break;
					} else {
						w.print("250 OK\r\n");
					}
					w.flush();
				}
				s.close();
				ss.close();
			} catch (Exception e) {
				got.append(e);
			}
		}
	}

	/**
	 * Every event here has the id Workflow.DeadlineEvent.Passed.3 and level ABNORMAL. The map only
	 * supplies extra attributes such as mailTo and subject.
	 */
	private static Event event(Map attrs) throws Exception {
		return Event.createEvent(false, "Workflow", "DeadlineEvent", "Passed", 3, ExceptionLevel.ABNORMAL, attrs);
	}

	/**
	 * Counts distinct runs of a definition rather than context rows, so several rows of one run
	 * count once.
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

	/**
	 * The handler gets the event XML up front. Wrapping the actions in a <rule> root gives the
	 * parser a well-formed document, and parsing it hands each action element to the handler.
	 */
	private static AFCRuleMatchHandler fire(String xml, String actions) throws Exception {
		AFCRuleMatchHandler h = new AFCRuleMatchHandler(xml);
		// A plain (not namespace-aware) parser, as SAXParserFactory gives by default.
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(("<rule>" + actions + "</rule>").getBytes("UTF-8")), h);
		return h;
	}

	@Test
	public void aRuleStartsAProcessAndMailsTheEvent() throws Exception {
		WorkFlowDef wfd = new WorkFlowDef();
		wfd.setXML("<process name='HRuleBP'><sequence><assign to='seen'>yes</assign></sequence></process>");
		wfd.storeWFD(0, 0, new PrintStream(new ByteArrayOutputStream()), true, false, false, false, false);
		int before = runs("HRuleBP");

		Map attrs = new HashMap();
		attrs.put("mailTo", "ops@localhost");
		attrs.put("subject", "Deadline passed");
		String xml = event(attrs).toXMLString();
		Event back = Event.createEvent(xml);
		assertEquals("Workflow.DeadlineEvent.Passed.3", back.getId());
		assertEquals(ExceptionLevel.ABNORMAL, back.getExceptionLevel());

		Smtp smtp = new Smtp();
		AFCRuleMatchHandler h = fire(xml, "<action>bp:HRuleBP</action><action>java:" + EmailEventRunnable.class.getName() + "</action>");
		assertEquals(2, h.matchesProcessed());
		// join waits up to 20 seconds for the conversation to end with QUIT, after which got holds
		// every line received.
		smtp.join(20000);
		String mail = smtp.got.toString();
		assertTrue(mail, mail.contains("RCPT TO:<ops@localhost>"));
		assertTrue(mail, mail.contains("Subject: Deadline passed"));
		assertTrue(mail, mail.contains("Event: Workflow.DeadlineEvent.Passed.3\nLevel: ABNORMAL"));
		// The process run can appear after the mail has gone. The count is polled every 200 ms for
		// up to 100 tries, about 20 seconds, before the final check.
		for (int i = 0; i < 100 && runs("HRuleBP") == before; i++)
			Thread.sleep(200);
		assertEquals(before + 1, runs("HRuleBP"));
	}

	@Test
	public void withoutAddressesTheAdministratorIsSenderAndRecipient() throws Exception {
		Smtp smtp = new Smtp();
		// none:x is an action of another kind, and it is still counted among the two processed.
		AFCRuleMatchHandler h = fire(event(new HashMap()).toXMLString(), "<action>java:" + EmailEventRunnable.class.getName() + "</action><action>none:x</action>");
		assertEquals(2, h.matchesProcessed());
		smtp.join(20000);
		String mail = smtp.got.toString();
		assertTrue(mail, mail.contains("MAIL FROM:<admin@localhost>"));
		assertTrue(mail, mail.contains("RCPT TO:<admin@localhost>"));
	}
}
