/*
 * Wraps one JMS connection and one transacted session for a workflow worker. It builds the
 * connection factory from "iwfcqueue" properties through JNDI, an ActiveMQ or IBM MQ factory, or a
 * reflectively loaded instantiator. Callers call connectWorkerSession first, then createProducer
 * or createConsumer on that session, then send. enlistWorker registers an XAJMSResourceWrapper
 * with a transaction, and commit or rollback later arrives through onCommit or onRollback. close
 * sets a closed flag under the instance lock; onException also calls close, send refuses to run
 * once the flag is set, and closing mid-transaction makes prepareShouldFail return true.
 */
package com.obbenor.woodstock.workflow.jmsqueue;

import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.workflow.WFGlobals;

import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.Transaction;

public class WFJMSWorker implements ExceptionListener {
	/**
	 * Shared by every worker: built once by the first JNDI factory lookup and reused by
	 * getDestination, so a JNDI queue lookup needs getConnectionFactory to have run first.
	 */
	private static InitialContext initCtx = null;
	
	
	private static boolean testsEnabled = false;
	/**
	 * Static cache of the JNDI-looked-up queue; the first lookup wins for all instances, and later
	 * changes to queue.lookup are not seen.
	 */
	private static Destination q = null;
	private Connection qc = null;
	
	
	protected Session session = null;
	protected MessageProducer producer = null;

	private boolean listenStarted = false;
	private boolean inTransaction = false;
	/**
	 * Set by close while enlisted and cleared by enlistWorker; reported through prepareShouldFail.
	 */
	private boolean failPrepare = false;
	private boolean closed = false;

	/**
	 * send records this only when debug logging is on, so it stays null otherwise.
	 */
	protected String pendingMsgId = null;

	protected boolean isInTran() {
		return inTransaction;
	}
	
	public WFJMSWorker(){
		
	}
	public static boolean areTestsEnabled() {
		return testsEnabled;
	}

	public static void setTestsEnabled(boolean testsEnabledVal) {
		testsEnabled = testsEnabledVal;
	}

	public static boolean debug = false;
	
	/**
	 * Synchronized so concurrent callers cannot both build initCtx. useJNDI=true wins over
	 * jms.vendor, then "activemq" or "ibmmq" (case-insensitive), else the instantiator class. The
	 * testsEnabled and debug flags are only ever set to true here, never reset.
	 */
	private static synchronized ConnectionFactory getConnectionFactory() throws Exception {
		ConnectionFactory factory = null;
		JMSFactory jmsObj = null;
		String testEnabledStr = Manager.getProperty("iwfcqueue", "testsEnabled");
		if (testEnabledStr != null && testEnabledStr.equalsIgnoreCase("true"))
			{
			testsEnabled = true;
			if (WFGlobals.out.debug) {
				WFGlobals.out.logDebug("WFJMSWorker TESTS ARE ENABLED!!!!");
			} 
		}
		
		String deb = Manager.getProperty("iwfcqueue", "debug");
		if (deb != null && deb.equalsIgnoreCase("true")) {
			debug = true;
		}
		
		String useJNDIStr = Manager.getProperty("iwfcqueue", "useJNDI");
		if (useJNDIStr != null && useJNDIStr.equalsIgnoreCase("true")) {
			if (initCtx == null) 
				{
				Hashtable env = new Hashtable();
				env.put(Context.INITIAL_CONTEXT_FACTORY, Manager.getProperty("iwfcqueue", "java.naming.factory.initial"));
				env.put(Context.PROVIDER_URL,Manager.getProperty("iwfcqueue", "protocol_config"));
				Class cl = Class.forName(Manager.getProperty("iwfcqueue", "java.naming.factory.initial"));
				// Points this thread's context class loader at the naming factory's loader before
				// building the context; the change persists for the calling thread.
				Thread.currentThread().setContextClassLoader(cl.getClassLoader());
				initCtx = new InitialContext(env);
			}
			
			factory = (ConnectionFactory)initCtx.lookup(Manager.getProperty("iwfcqueue", "connectionFactory.lookup"));
		}
		else if("activemq".equalsIgnoreCase(Manager.getProperty("iwfcqueue", "jms.vendor"))) {
			jmsObj = new JMSActivemqFactoryImpl();
			factory=jmsObj.getJMSFactory();
			
			if(debug) {
				System.out.println("ActiveMQ Factory : "+factory);
			}
		} else if("ibmmq".equalsIgnoreCase(Manager.getProperty("iwfcqueue", "jms.vendor"))) {
			jmsObj=new JMSWmqFactoryImpl();
			factory=jmsObj.getJMSFactory();
			if(debug) {
				System.out.println("IBMMQ Factory : "+factory);
			}
		}
		else
		{
			// The named class must implement JMSFactory and have a public no-argument constructor;
			// getJMSFactory is then called on it by reflection.
			Class loadJmsFactory = Class.forName(Manager.getProperty("iwfcqueue", "jms.connectionFactoryInstantiator"));
			JMSFactory obj = (JMSFactory) loadJmsFactory.newInstance();
			Method m = loadJmsFactory.getMethod ("getJMSFactory"); 
			factory = (ConnectionFactory) m.invoke(obj);
			if (debug) {
				System.out.println("Provided value of jms.connectionFactoryInstantiator: "+Manager.getProperty("iwfcqueue", "jms.connectionFactoryInstantiator"));
				System.out.println("JMS Vendor Factory : "+factory);
			}
		}
		return factory;
	}

	public static Connection createConnection() throws JMSException, Exception  {
		Connection con = null;
		ConnectionFactory cf = getConnectionFactory();
		String conUsr = Manager.getProperty("iwfcqueue", "jms.username");
		String conPsw = Manager.getProperty("iwfcqueue", "jms.password");
		if(debug) { System.out.println("JMS Vendor username : "+Manager.getProperty("iwfcqueue", "jms.username"));}
		// Both credentials must be non-blank and must not equal the literal strings compared here
		// (case-insensitively); otherwise no connection is attempted and IllegalArgumentException
		// is thrown.
		if (conUsr != null && conUsr.trim().length() > 0 && !"&JMS_USERNAME;".equalsIgnoreCase(conUsr) 
				&& conPsw != null && conPsw.trim().length() > 0 && !"&JMS_PASSWORD;".equalsIgnoreCase(conPsw) ) {
			if (WFGlobals.out.debug) {
				WFGlobals.out.logDebug("WFJMSWorker: createConnection with usr/psw");
			}
			con = cf.createConnection(conUsr,conPsw);
		} else {
			if (WFGlobals.out.debug) {
				WFGlobals.out.logDebug("WFJMSWorker: cannot createConnection without auth info");
			}
			throw new IllegalArgumentException("connection to the External MQ cannot be established due to the missing configurations");
		}
		return con;
	}

	protected Session connectWorkerSession() throws JMSException, Exception {
		// A null qc means first use or a prior close; otherwise the connection is kept and only
		// the old session is closed before a new one replaces it.
		if (qc == null) {
			qc = createConnection();
			qc.setExceptionListener(this);
		} else {
			if (WFGlobals.out.debug) {
				WFGlobals.out.logDebug("WFJMSWorker: Using existing connection.");
			}
			if (session != null) {
				session.close();
			}
		}
		// A transacted session: sends and receives take effect only on commit or rollback, and the
		// acknowledge mode is ignored for such sessions.
		session = qc.createSession(true, Session.AUTO_ACKNOWLEDGE);
		// Clears a previous close so the reconnected worker accepts sends again.
		synchronized(this) {
			closed = false;
		}
		if (WFGlobals.out.debug) {
			WFGlobals.out.logDebug("WFJMSWorker: Created transacted session.");
		}
		return session;
	}
	/**
	 * A null qName uses jms.queueName, or "IWFC.QUEUE" if unset. With JNDI it returns the cached
	 * lookup, so the name goes unused. A non-null qName always becomes session.createQueue,
	 * bypassing JNDI.
	 */
	public static Destination getDestination(Session session ,String qName) throws NamingException,JMSException {
		String queueName =qName;
		if(qName == null) {
		    if(debug) { System.out.println("Setting Queue for MQ: "+Manager.getProperty("iwfcqueue", "jms.queueName")); }			
			queueName = Manager.getProperty("iwfcqueue", "jms.queueName");
			if(queueName == null) {
				queueName = "IWFC.QUEUE";
				if (WFGlobals.out.debug) {
					WFGlobals.out.logDebug("use defualt jsm queuename "+queueName);
				}		
			}
			if (WFGlobals.out.debug) {
				WFGlobals.out.logDebug("Creating destination for producer in q "+qName);
			}
			String queueLookup = Manager.getProperty("iwfcqueue", "queue.lookup");
			String useJNDIStr = Manager.getProperty("iwfcqueue", "useJNDI");
			Destination retQ = null;
			if (useJNDIStr != null && useJNDIStr.equalsIgnoreCase("true")) {
				if (q == null) {
					q = (Destination)initCtx.lookup(queueLookup);
				}
				retQ = q;
			}  else {
				retQ = session.createQueue(queueName);
			}
			return retQ;
		}
		return session.createQueue(qName);
	}
   

	protected synchronized boolean isClosed() {
		return closed;
	}
	/**
	 * Returns false when already closed, so a second call, such as onException after an explicit
	 * close, does nothing. Fields are cleared under the lock so send sees the closed state, while
	 * the blocking stop and close run outside it on the captured connection.
	 */
	protected boolean close() {
		Connection conn = qc;
		synchronized(this) {
			if (closed) {
				return false;
			}
			closed = true;
			session = null;
			producer = null;
			qc = null;
		}
		
		if (conn != null) {
			// Only a connection started by createConsumer is stopped before closing.
			if (listenStarted) {
				try {
					conn.stop();
					if (WFGlobals.out.debug) {
						WFGlobals.out.logDebug("WFJMSWorker: Stopped listening for messages on the queues.");
					}
				} catch (JMSException e) {
					WFGlobals.out.logException("Failed to stop listening before close.", e);
				}
				listenStarted = false;
			}

			if (WFGlobals.out.debug && pendingMsgId != null) {
				WFGlobals.out.logDebug("WFJMSWorker: Closing connection/session with pending message: " + pendingMsgId);
				pendingMsgId = null;
			}

			try {
				conn.close();
				if (WFGlobals.out.debug) {
					WFGlobals.out.logDebug("WFJMSWorker: Closed the connection.");
				}
			} catch (JMSException e) {
				WFGlobals.out.logException("Failed to close.", e);
			}
		}
		
		// Uncommitted work in the session is lost, so an enlisted worker must fail the prepare
		// phase.
		if (inTransaction) {
			failPrepare = true;
		}
		
		return true;
	}

	/**
	 * Shares the lock with close, so the producer cannot be cleared partway through a send.
	 * createProducer must have been called since the last connectWorkerSession.
	 */
	protected synchronized void send(Message msg) throws JMSException, Exception {
		if (WFGlobals.out.debug) {
			WFGlobals.out.logDebug("WFJMSWorker: Sending message.");
		}
		if (!closed) {
			producer.send(msg);
			if (WFGlobals.out.debug) {
				pendingMsgId = msg.getJMSMessageID();
				WFGlobals.out.logDebug("WFJMSWorker: Sent message: " + pendingMsgId);
			}
		} else {
			throw new Exception("Attempted to send message with closed worker. (worker may have closed due to lost connection)");
		}
	}

	/**
	 * Needs a session from connectWorkerSession. Starting the connection begins delivery to the
	 * listener, and listenStarted tells close to stop it first.
	 */
	protected void createConsumer(MessageListener ml, String qName) throws JMSException, Exception {
		MessageConsumer mc = null;
		mc = session.createConsumer(getDestination(session,qName));
		mc.setMessageListener(ml);
		if (WFGlobals.out.debug) {
			WFGlobals.out.logDebug("WFJMSWorker: Consumer created");
		} 
		qc.start();
		listenStarted = true;
	}
	protected void createProducer() throws JMSException, Exception {
		createProducer(null);
	}

	/**
	 * Closes any earlier producer before replacing it; a null name targets the configured queue,
	 * as in getDestination.
	 */
	protected void createProducer(String queueName) throws JMSException, Exception {
		if (producer != null) {
			producer.close();
		}
		producer = session.createProducer(getDestination(session,queueName));
		if (WFGlobals.out.debug) {
			WFGlobals.out.logDebug("WFJMSWorker: Producer created with queue "+queueName);
		}
	}


	/**
	 * Resetting failPrepare keeps a close from a previous transaction from failing this one.
	 */
	protected void enlistWorker(Transaction tran) throws Exception {
		tran.enlistResource(new XAJMSResourceWrapper(this));
		inTransaction = true;
		failPrepare = false;
		if (WFGlobals.out.debug) {
			WFGlobals.out.logDebug("WFJMSWorker: Session has been enlisted in transaction.");
		}
	}

	/**
	 * Logs the error code and any linked exception, then closes the worker. qc becomes null, so
	 * the next connectWorkerSession opens a fresh connection.
	 */
	public void onException(JMSException e) {
		StringBuffer sb = new StringBuffer("JMS Exception detected on remote Channel.");
		if (e.getErrorCode() != null) {
			sb.append(" (error code: ");
			sb.append(e.getErrorCode());
			sb.append(") :");
		}
		WFGlobals.out.logException(sb.toString(), e);
		if (e.getLinkedException() != null) {
			WFGlobals.out.logException("JMS Exception linked to: ", e.getLinkedException());
		}
		try {
			close();
		} catch (Exception e1) {
			WFGlobals.out.logException("Problem refreshing connection.", e1);
		}
	}

	public boolean prepareShouldFail() {
		return failPrepare;
	}

	/**
	 * Commits the session so sent messages are delivered. Clearing inTransaction means a later
	 * close will not set failPrepare.
	 */
	public void onCommit() throws Exception {
		session.commit();
		if (WFGlobals.out.debug && pendingMsgId != null) {
			WFGlobals.out.logDebug("WFJMSWorker: Committed session with pending message: " + pendingMsgId);
			pendingMsgId = null;
		}
		inTransaction = false;
	}

	/**
	 * Discards every message sent and received since the last commit, then leaves the transaction.
	 */
	public void onRollback() throws Exception {
		session.rollback();
		if (WFGlobals.out.debug && pendingMsgId != null) {
			WFGlobals.out.logDebug("WFJMSWorker: Rolled back session with pending message: " + pendingMsgId);
			pendingMsgId = null;
		}
		inTransaction = false;
	}
}
