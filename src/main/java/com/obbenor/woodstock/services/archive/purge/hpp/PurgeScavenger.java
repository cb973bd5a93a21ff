package com.obbenor.woodstock.services.archive.purge.hpp;

import com.obbenor.woodstock.util.BaseUtil;
import com.obbenor.woodstock.util.Util;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.util.frame.log.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * This class is used to gather the items to be purged and insert them into the
 * BlockingQueue. Any class implementing a BlockingQueue can be passed in for
 * the queue that items to be purged are inserted into.
 */
public class PurgeScavenger implements java.lang.Runnable {

	/*
	 * Static members
	 */
	protected static final String ROW_CHUNK_TOKEN = "@ROW_CHUNK@";
	protected static final String ORACLE_DATE_TOKEN = "@ORACLE_DATE@";
	protected static final String TABLE_NAME_TOKEN = "@TABLE_NAME@";
	protected static final String COLUMN_NAME_TOKEN = "@COLUMN_NAME@";

	protected static final String DOC_TBL_NAME = "DOCUMENT";

	protected static final String DOC_STORAGE_FLAG = "STORAGE_TYPE";
	protected static final String DOC_DATA_GUID = "BODY";
	protected static final String DOC_INFO_FNAME = "filename";

	protected static final String DOC_DOC_ID = "DOC_ID";
	protected static final String ARCHIVE_FLAG = "FLAG";

	/**
	 * The BlockingQueue class to back our Queue Items in.
	 */
	protected BlockingQueue<PurgeCandidate> queue;
	protected ArrayList<String> wfIDlist; 
	/**
	 * "true" means autocommit is turned on. "false" means autocommit is turned
	 * off
	 */
	private static boolean default_commit = true;
	/**
	 * This is for logging
	 */
	private static Logger log;
	/**
	 * The db pool
	 */
	private static String dbPool = null;
	/**
	 * The VI database vendor
	 */
	private static int dbVendor = -1;

	/*
	 * Instance variables
	 */
	protected int sleepTime = 60000;
	/**
	 * This value is used as the row limit of each scavenge query.
	 */
	protected int queueSize = 2000;

	private volatile boolean debugMode = false;
	private boolean useQueueSize = true;
	private QueueController qc = null;

	/**
	 * Static initialization of logging and the database settings.
	 */
	static {
		// Manager must be initialised before any property is read. Both the vendor and the pool
		// name come from the same "dbNoTransPool" property.
		Manager.doStaticInit();

		LogService.initialize();
		log = LogService.getLogger("hppurgelogger");
		dbVendor = JDBCService.getProps(Manager.getProperty("dbNoTransPool")).getDbVendor();
		dbPool = Manager.getProperty("dbNoTransPool");
	}

	/**
	 * A way to start this guy off in a thread.
	 */
	public void run() {
		int lastQueueSize = 0;
		int currentQueueSize = 0;
		
		// The loop never exits on its own. Each cleanup method handles its own SQLException, so a
		// database error only skips that step. Only an SQLException from gatherPurgeIDs' closing
		// code reaches the catch below.
		while (true) {
			try {
				log.log("[PurgeScavenger.run] - Current Queue Size: "
						+ queue.size());
				/**
				 * This method cleans up bad records from the ARCHIVE_INFO table.
				 */
				archiveInfoPreCleanup();
				correlationSetCleanup();
				transactRegisterCleanup();
				adminAuditCleanup();
				gatherPurgeIDs();
				gatherPurgeIDsDMISession();
				gatherPurgeIDsDMIDataFlow();
				currentQueueSize = queue.size();
				// The count is logged only when the queue grew since the last cycle. For example,
				// a last size of 0 and a current size of 150 logs 150; a queue that shrank logs
				// nothing, but its size is still remembered.
				if ((currentQueueSize > 0)
						&& (currentQueueSize - lastQueueSize > 0)) {
					log.log("[PurgeScavenger.run] - Gathered: "
							+ (currentQueueSize - lastQueueSize) + " IDs");
					lastQueueSize = currentQueueSize;
				}
				else
				{
					lastQueueSize = currentQueueSize;
				}

			} catch (SQLException e) {
				log.logError("An Exception occured while gathering purge IDs");
				// The stack trace is handled by the logger
				log.logException(e);
			}
			try {
				// An interrupt only cuts the sleep short; the thread keeps running.
				Thread.sleep(sleepTime);
			}
			// If the sleep is interrupted go on and try again.
			catch (InterruptedException e) {
				Util.noop();
			}
		}
	}

	/**
	 * This is a sample main class for you
	 * 
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		Manager.doStaticInit();

		LinkedBlockingQueue<PurgeCandidate> queue = new LinkedBlockingQueue<PurgeCandidate>();
		// With this constructor, qc and wfIDlist stay null.
		PurgeScavenger psc = new PurgeScavenger(queue);

		Thread t = new Thread(psc);
		t.start();

	}

	/**
	 * contructor to set the queue in the scavenger The passed queue will be
	 * where all the puring IDs go.
	 * 
	 * @param queue  A blocking queue.
	 * @param qc  The QueueController.
	 * @param wfIDlist  The list the gathered group 2 workflow IDs are added to.
	 */
	public PurgeScavenger(BlockingQueue<PurgeCandidate> queue, QueueController qc, ArrayList<String> wfIDlist) {
		// wfIDlist is shared with the caller and is cleared at the start of every gather round.
		this.queue = queue;
		this.qc = qc;
		this.wfIDlist = wfIDlist;
	}

	/**
	 * contructor to set the queue in the scavenger The passed queue will be
	 * where all the puring IDs go.
	 * 
	 * @param queue  A blocking queue.
	 * @param qc  The QueueController.
	 */
	public PurgeScavenger(BlockingQueue<PurgeCandidate> queue, QueueController qc) {
		this.queue = queue;
		this.qc = qc;
	}

	/**
	 * contructor to set the queue in the scavenger The passed queue will be
	 * where all the puring IDs go.
	 * 
	 * @param queue  A blocking queue.
	 */
	public PurgeScavenger(BlockingQueue<PurgeCandidate> queue) {
		// This leaves wfIDlist null, so group 2 IDs are not recorded and getWFIDList returns null.
		this.queue = queue;
	}

	/**
	 * Set the amount of time this thread should snooze inbetween cycles.
	 * Default sleep time is 60 seconds. Time should be put in milliseconds.
	 * 
	 * <p>
	 * The sleeptime will be used to determine when this object should go back
	 * to the database to gather more records to add to the queue.
	 * </p>
	 * 
	 * @param sleepTime  The time you would like the thread to go to sleep for in-between retrievals.
	 */
	public void setScavengerSleepTime(int sleepTime) {
		// The value is in milliseconds and is read once per cycle of run().
		this.sleepTime = sleepTime;
	}

	/**
	 * Get the size of the dbqueue we are using
	 * 
	 * @return Size of the dbqueue
	 */
	public int getQueueSize() {
		return queueSize;
	}

	/**
	 * Set the size of the dbqueue we are using. This will be used to restrict
	 * the size of our select.
	 * 
	 * @param queueSize
	 *            Size of the dbqueue
	 */
	public void setQueueSize(int queueSize) {
		this.queueSize = queueSize;
	}
	
	/**
	 * This returns the live list, not a copy; its contents are replaced every gather round.
	 */
	public ArrayList<String> getWFIDList(){
		return wfIDlist;
	}
	/**
	 * This method gets the current oracle date in the driver format. We need
	 * this to do the comparison on the ARCHIVE_DATE.
	 * 
	 * @param ts
	 *            The current timestamp from the database.
	 * @return A formated string for the date in the database.
	 */
	public String setOracleDate(Timestamp ts) {
		String x = ts.toString();
		// Timestamp.toString() always ends in a fraction such as ".0", so cutting at the last dot
		// leaves "yyyy-mm-dd hh:mm:ss", which matches the TO_DATE mask; a null timestamp throws
		// here.
		String t = x.substring(0, x.lastIndexOf("."));
		return " TO_DATE('"+t+"', 'YYYY-MM-DD HH24:MI:SS') ";
	}

	/**
	 * This method is the basic method that will call the gatherPurgeIDs(boolean
	 * DMI, int groupValue) method.
	 */
	private void gatherPurgeIDs() throws SQLException {
		// A group value of 0 is bound only if the non-DMI parameter list names GROUP_ID.
		gatherPurgeIDs(false, 0);
	}

	/**
	 * This method uses the purge_selectDatetime and the purge_scavenge query to
	 * gather all the PurgeCandidate IDs from business and DMI workflows.
	 * <p>
	 * Config parms stored in the DB are read and '@ROW_CHUNK@' '@ORACLE_DATE@'
	 * are replace where needed and a PreparedStatement is built. The current
	 * DATE and the queueSize are passed in as query paramters
	 * <ol>
	 * <li>The queue is checked for the size. If the size is > 0 we sleep 5
	 * seconds and check again. This will allow the queue to drain and prevent
	 * duplications from occuring.</li>
	 * <li>
	 * clear the WFID list</li>
	 * <li>
	 * Build the PreparedStatement and run the query</li>
	 * <li>
	 * Loop the ResultSet and add to the queue. Count the inserted items.</li>
	 * </ol>
	 * </p>
	 * 
	 * @param DMI
	 *            Set to true if you are adding the DMI purge IDs.
	 * 
	 * @param groupValue
	 *            The GROUP_ID query parameter. Unused if you don't have a DMI flow
	 * @throws SQLException
	 */
	private void gatherPurgeIDs(boolean DMI, int groupValue) throws SQLException {
		ResultSet candidateList = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		// Create some vars for the dates and int for working with
		Timestamp currentTime = null;
		int itemsInserted = 0;

		if (log.debug) {
			log.logDebug("[PurgeScavenger.gatherPurgeIDs] Current queue has: "
					+ queue.size() + " items. " + "DMI flag=" + DMI
					+ " groupValue=" + groupValue);
		}

		// Each gather round blocks until consumers have emptied the queue, so the same
		// ARCHIVE_INFO rows are not queued twice. If nothing drains the queue, this loops forever,
		// and interrupts do not break it.
		while (queue.size() > 0) {
			// Wait for the queue to empty before adding new items
			try {
				if (log.debug) {
					log
							.logDebug("[PurgeScavenger.gatherPurgeIDs] Current queue has: "
									+ queue.size()
									+ " items. Waiting 5 seconds to drain.");
				}
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				Util.noop();
			}
		}
		// Clear the list before gathering a new round.
		if (wfIDlist != null) {
			wfIDlist.clear();
		}
		try {
			conn = getConnection();
			// Pick up the current datetime so we are going to figure who to get
			// in this pass.
			// For oracle this currently returns a date.
			String selectDateTime = JDBCService.getNamedSQL(conn,
					"purge_selectDateTime");
			if (log.debug) {
				log.logDebug("[PurgeScavenger.gatherPurgeIDs] - dbVendor: "
						+ dbVendor);
				log
						.logDebug("[PurgeScavenger.gatherPurgeIDs] - purge_selectDateTime "
								+ selectDateTime);
			}
			// The cutoff is taken from the database clock, not the JVM, so ARCHIVE_DATE is
			// compared with the time the database sees. Only the first column of the first row is
			// read.
			PreparedStatement psDateTime = conn.prepareStatement(selectDateTime);
			try {
				ResultSet rsTime = JDBCService.executeQuery(conn, psDateTime);
				try {
					rsTime.next();
					currentTime = rsTime.getTimestamp(1);
				} finally {
					rsTime.close();
				}
			} finally {
				psDateTime.close();
			}

			// Okay lets get the purge_scavenge query string out of the database
			// and grab a staatement to populate.
			String sql = "";
			if (DMI) {
				sql = JDBCService.getNamedSQL(conn, "purge_scavengeDMI");
			} else {
				sql = JDBCService.getNamedSQL(conn, "purge_scavenge");
			}
			// This parm stream will be the list of parms for this query.
			String parms = "";
			if (DMI) {
				parms = JDBCService.getNamedSQL(conn, "purge_scavengeParmsDMI");
			} else {
				parms = JDBCService.getNamedSQL(conn, "purge_scavengeParms");
			}
			if (log.debug) {
				log
						.logDebug("[PurgeScavenger.gatherPurgeIDs] - scavenge Parameters: "
								+ parms);
			}
			// Get the rowChunk and if used set it equal to the INSTANCE value
			// set with queueSize
			String rowLimit = JDBCService.getNamedSQL(conn,
					"purge_scavengeRowLimit");
			// useQueueSize is never changed from true, so queueSize always replaces the configured
			// limit; with the default 2000, rowLimit becomes "2000".
			if (useQueueSize) {
				rowLimit = "" + queueSize;
			}
			if (log.debug) {
				log
						.logDebug("[PurgeScavenger.gatherPurgeIDs] - purge_scavengeRowLimit: "
								+ rowLimit);
			}
			// The parameter list names one bind value per '?' in query order, separated by '|'.
			// For "DATE|ROW", slot 1 gets currentTime and slot 2 gets rowLimit; any other name
			// still uses up a slot but binds nothing.
			StringTokenizer toks = new StringTokenizer(parms, "|", false);
			// replace @ROW_CHUNK@ with the internal value
			sql = BaseUtil.replaceString(sql, ROW_CHUNK_TOKEN, rowLimit);
			// replace @ORACLE_DATE@ with the current time
			sql = BaseUtil.replaceString(sql, ORACLE_DATE_TOKEN, setOracleDate(currentTime));
			if (log.debug) {
				log.logDebug("[PurgeScavenger.gatherPurgeIDs] - purge_scavengeQuery: "+sql);
			}
			// Create the PreparedStatement we will run
			pstmt = conn.prepareStatement(sql);

			int place = 1;
			while (toks.hasMoreTokens()) {
				String tok = toks.nextToken();
				if (tok.equals("DATE")) {
					pstmt.setTimestamp(place, currentTime);
				}
				else if (tok.equals("ROW")) {
					// A non-numeric row limit throws NumberFormatException, which ends this round
					// through the outer catch.
					pstmt.setLong(place, Long.parseLong(rowLimit));
				}
				else if (tok.equals("GROUP_ID")) {
					pstmt.setInt(place, groupValue);
				}

				// Increment place
				place++;
			}

			// Now excute the query.
			candidateList = JDBCService.executeQuery(conn, pstmt);
			if (log.debug) {
				log.logDebug("[PurgeScavenger.gatherPurgeIDs] - Start queueItem add.");
			}
			// This loop is going to do the dirty of looping the query results
			// and add items to the queue
			while (candidateList.next()) {
				// catch the sql errors here. If they happen each row
				// individually.
				PurgeCandidate queueItem = null;
				try {
					// Grab the items from the query.
					String wfid = candidateList.getString("WF_ID");
					Timestamp archiveDate = candidateList
							.getTimestamp("ARCHIVE_DATE");
					int groupid = Integer.parseInt(candidateList.getString("GROUP_ID"));
					// Lets get ready to add an item to the queue. We need a
					// PurgeCandidate object to work.
					if (Long.parseLong(wfid) <= 0) {
						log
								.logError("A row returned from ARCHIVE_INFO <= 0 and is problematic: "
										+ "WF_ID: "
										+ wfid
										+ " ARCHIVE_DATE: "
										+ archiveDate.toString()
										+ " GROUP_ID: " + groupid);
						continue;

					}
					queueItem = new PurgeCandidate(wfid, archiveDate, groupid);

					// offer() returns false when a bounded queue is full. The candidate is then
					// dropped, not counted and not recorded in wfIDlist; it can be gathered again
					// in a later round.
					if (queue.offer(queueItem)) {
						// Keep the IDs of group 2 workflows in the WFID list
						if(groupid == 2 && wfIDlist != null) {
							wfIDlist.add(wfid); 
						}
						
						if (log.debug) {
							log
									.logDebug("[PurgeScavenger.gatherPurgeIDs] -  "
											+ queueItem
											+ " added to the queue success");
						}
						itemsInserted++;
					}
				} catch (SQLException sqle) {
					log
							.logError("A row returned from ARCHIVE_INFO is problematic: "
									+ "WF_ID: "
									+ candidateList.getString("WF_ID"));
					log.logError(sqle.getMessage());
					log.logException(sqle.getMessage(), sqle);
				}
			}
			if (log.debug) {
				log.logDebug("[PurgeScavenger.gatherPurgeIDs] - "
						+ itemsInserted + " items of DMI flag=" + DMI
						+ " GroupValue=" + groupValue
						+ " were added to the queue this round.");
			}
		}
		catch(NumberFormatException e){
    		// This catches parse failures of the row limit, WF_ID or GROUP_ID. The round is given
    		// up, and the finally block still releases resources.
    		log.logException("An error occurred while parsing candidate list: ",e);
    	}
    	catch (SQLException e)
		{
    		log.logException("An error occurred while parsing candidate list: ",e);
		}
		// Make sure all the stuff is closed out
		finally {
			if (candidateList != null) {
				candidateList.close();
			}
			if (conn != null) {
				try {
					freeConnection(conn);
				} catch (SQLException e) {
					log.logException(
							"An error occurred while freeing the connection ",
							e);
				}
			}
			if (pstmt != null) {
				pstmt.close();
			}
		}
	}

	/**
	 * This method will cause all workflows with a group_id of '3' to be gathered for purging
	 * @throws SQLException
	 */
	private void gatherPurgeIDsDMISession() throws SQLException {
		// Each of the three gathers waits for the queue to drain first, so within one cycle they
		// run one after another, not overlapping.
		gatherPurgeIDs(true, 3);
	}

	/**
	 * This method will cause all workflows with a group_id of '4' to be gathered for purging
	 * @throws SQLException
	 */
	private void gatherPurgeIDsDMIDataFlow() throws SQLException {
		gatherPurgeIDs(true, 4);
	}

	/**
	 * Get a non transactional db connection
	 * 
	 * @return conn  The connection object.
	 */
	private Connection getConnection() throws SQLException {
		Connection con = null;

		if (log.debug) {
			log.logDebug("[PurgeScavenger]: request a connection");
		}

		con = JDBCService.getConnection(dbPool);
		// The earlier autocommit setting is kept in a shared static. Autocommit is forced on so
		// each DELETE commits by itself without an explicit commit.
		default_commit = con.getAutoCommit();
		con.setAutoCommit(true);

		return con;

	}

	/**
	 * Free a connection
	 * 
	 * @param conn  The connection object to free.
	 */
	private void freeConnection(Connection conn) throws SQLException {

		if (log.debug) {
			log.logDebug("[ConsumerTask]: free a connection");
		}

		JDBCService.freeConnection(dbPool, conn);
	}

	/**
	 * @return boolean DebugMode
	 */
	public boolean isDebugMode() {
		return debugMode;
	}

	/**
	 * @param debugMode  set debugmode on or off
	 */
	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	/**
	 * Remove bad records (WF_ID = -1) from ARCHIVE_INFO.
	 */
	private void archiveInfoPreCleanup() {

		Connection conn = null;

		PreparedStatement pstmt = null;

		String deleteSQL = null;

		try {

			conn = getConnection();

			// Only groups 1 and 2 are cleaned here; DMI groups 3 and 4 are left alone.
			deleteSQL = "DELETE FROM ARCHIVE_INFO WHERE WF_ID = -1 AND GROUP_ID IN (1,2)";
			pstmt = conn.prepareStatement(deleteSQL);

			log.logDebug("PurgeScavenger.archiveInfoPreCleanup.archiveInfoDelete - Start Delete");
			int count = JDBCService.executeUpdate(conn, pstmt);
			log.logDebug("PurgeScavenger.archiveInfoPreCleanup.archiveInfoDelete - Finish Delete");
			if (count > 0) {
				log.logError("Deleted " + count + " rows from ARCHIVE_INFO with WF_ID = -1.");
			}

		} catch (SQLException sqle) {
			LogService.out.logException(sqle);
		} finally {
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (SQLException sqle) {
					LogService.out.logException(sqle);
				}
			}
			if (conn != null) {
				try {
					freeConnection(conn);
				} catch (SQLException sqle) {
					LogService.out.logException(sqle);
				}
			}
		}
	}

	private void correlationSetCleanup() {

		Connection conn = null;
		PreparedStatement pstmt = null;
		String cleanupSql = null;

		try {
			conn = getConnection();
			cleanupSql = JDBCService.getNamedSQL(conn, "purge_correlationSetCleanup");
			pstmt = conn.prepareStatement(cleanupSql);

			log.logDebug("PurgeScavenger.correlationSetCleanup - Start Delete");
			int count = JDBCService.executeUpdate(conn, pstmt);
			log.logDebug("PurgeScavenger.correlationSetCleanup - Start Delete");

			if (count > 0) {
				log.logInfo("Deleted " + count + " rows from CORRELATION_SET");
			}

		} catch (SQLException sqle) {
			LogService.out.logException("Error in cleanup CORRELATION_SET", sqle);
		} finally {
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (SQLException sqle) {
					LogService.out.logException(sqle);
				}
			}
			if (conn != null) {
				try {
					freeConnection(conn);
				} catch (SQLException sqle) {
					LogService.out.logException(sqle);
				}
			}
		}
	}

	private void transactRegisterCleanup() {

		Connection conn = null;

		PreparedStatement pstmt = null;

		String deleteSQL = null;


		// This cutoff uses the JVM clock, unlike gatherPurgeIDs, which uses the database time. The
		// formatted string is only for logging; the Timestamp itself is what gets bound.
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        DateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
        String dateFormatted = dateFormat.format(timestamp);

		try {

			conn = getConnection();

			// Only rows with flag 1 or 2 and an archive date before now are removed.
			deleteSQL = "DELETE FROM TRANSACT_REGISTER WHERE ARCHIVE_DATE < ? AND (ARCHIVE_FLAG = 1 OR ARCHIVE_FLAG = 2)";
			pstmt = conn.prepareStatement(deleteSQL);

			log.logDebug("PurgeScavenger.transactRegisterCleanup - Start Delete for ARCHIVE_DATE < " + dateFormatted);
			pstmt.setTimestamp(1, timestamp);
			int count = JDBCService.executeUpdate(conn, pstmt);
			log.logDebug("PurgeScavenger.transactRegisterCleanup - Finish Delete");
			if (count > 0) {
				log.log("Deleted " + count + " rows from TRANSACT_REGISTER WHERE ARCHIVE_DATE < " + dateFormatted);
			}
		} catch (SQLException sqle) {
			LogService.out.logException(sqle);
		} finally {
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (SQLException sqle) {
					LogService.out.logException(sqle);
				}
			}
			if (conn != null) {
				try {
					freeConnection(conn);
				} catch (SQLException sqle) {
					LogService.out.logException(sqle);
				}
			}
		}
	}

	private void adminAuditCleanup() {

		Connection conn = null;

		PreparedStatement pstmt = null;

		String deleteSQL = null;

		// This uses the same JVM-clock cutoff as transactRegisterCleanup. Every ADMIN_AUDIT row
		// archived before now is removed.
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		DateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
		String dateFormatted = dateFormat.format(timestamp);

		try {

			conn = getConnection();

			deleteSQL = "DELETE FROM ADMIN_AUDIT WHERE ARCHIVE_DATE < ?";
			pstmt = conn.prepareStatement(deleteSQL);

			log.logDebug("PurgeScavenger.AdminAuditCleanup - Start Delete for ARCHIVE_DATE < " + dateFormatted);
			pstmt.setTimestamp(1, timestamp);
			int count = JDBCService.executeUpdate(conn, pstmt);
			log.logDebug("PurgeScavenger.AdminAuditCleanup - Finish Delete");
			if (count > 0) {
				log.log("Deleted " + count + " rows from ADMIN_AUDIT ARCHIVE_DATE < " + dateFormatted);
			}
		} catch (SQLException sqle) {
			LogService.out.logException(sqle);
		} finally {
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (SQLException sqle) {
					LogService.out.logException(sqle);
				}
			}
			if (conn != null) {
				try {
					freeConnection(conn);
				} catch (SQLException sqle) {
					LogService.out.logException(sqle);
				}
			}
		}
	}
	
	
}
