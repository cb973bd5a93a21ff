/*
 * Drains a shared static queue of purge candidates and deletes each candidate's rows through
 * batched prepared DELETE statements on one pooled connection per pass. Class loading reads the
 * table lists from the "archivethread" properties and builds one delete statement per table from
 * named SQL templates. It also loads two document lookups used to find document-on-disk files. On
 * each pass, run hands the queue to taskLooper, and taskLooper prepares the statements and calls
 * task once for every candidate; group 2 candidates first go through writeDataOnDiskInfo. After
 * every batchSize candidates, commitBatch executes and commits the batches. The queue, workflow id
 * list, flags and SQL maps are static and shared by every instance; the connection and statements
 * belong to one instance.
 */
package com.obbenor.woodstock.services.archive.purge.hpp;

import com.obbenor.woodstock.test.performance.PerformanceLogger;
import com.obbenor.woodstock.util.BaseUtil;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jdbc.JDBCBlobTable;
import com.obbenor.woodstock.util.frame.jdbc.JDBCConnectionException;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.util.frame.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

/** Smaller 'units of work' for threads
 *
 *
 */
public class ConsumerTask implements Runnable {

	// Constants
	private static final int NON_WF_TABLE = 1;
	/**
	 * Table type codes. buildQuery picks its SQL template by these numbers, and
	 * flattenedTableTypes stores them as strings, which task compares against "2", "3" and "4".
	 */
	private static final int NON_WF_DMI_TABLE = 2;
	private static final int DMI_SESSION_TABLE = 3;
	private static final int DMI_TABLE_DATAFLOW = 4;
	private static final int ARCHIVE_INFO = 5; 
	private static final int OTHER = 6;
	
	/**
	 * commitBatch sleeps 250, 250 and then 500 ms on its three retries, because the delay is
	 * recomputed as retryCount * 250 after each sleep.
	 */
	private static final int RETRY_DELAY_INCREMENT = 250; // milliseconds added to the delay on every retry
	
	
	/**
	 * initDocTableList reads entries 0, 1, 3, 4 and 5 from this array and adds the third document
	 * table name as a literal.
	 */
	private static final String[] DOCUMENT_REFERENCE_TABLES = {"DOCUMENT",
        "DOCUMENT_EXTENSION", "DOUCMENT_CLONE", "CORRELATION_SET", "TRANS_DATA", "DATA_TABLE"};

	/**
	 * Placeholders inside named SQL templates. buildQuery replaces only the table and column
	 * tokens.
	 */
	protected static final String ROW_CHUNK_TOKEN = "@ROW_CHUNK@";
	protected static final String ORACLE_DATE_TOKEN = "@ORACLE_DATE@";
	protected static final String TABLE_NAME_TOKEN = "@TABLE_NAME@";
	protected static final String COLUMN_NAME_TOKEN = "@COLUMN_NAME@";
	
	/**
	 * The document table, the blob column that holds the file information, and the key under which
	 * that blob's map stores the file name.
	 */
	protected static final String DOC_TBL_NAME  = "DOCUMENT";
	protected static final String DOC_STORAGE_FLAG = "STORAGE_TYPE";
	protected static final String DOC_DATA_GUID = "BODY";
	protected static final String DOC_INFO_FNAME = "filename";
	protected static final String DOC_DOC_ID = "DOC_ID";
	
	protected static final String ARCHIVE_FLAG = "FLAG";


	/**
	 * Also serves as a marker: getConnection and freeConnection compare dbPool to this constant by
	 * reference and swap in the Manager "dbPool" property on a match.
	 */
	protected static final String DEFAULT_DB_POOL = "dbPool"; 
	// Class Members
	private static BlockingQueue<PurgeCandidate> queue = null;

	/**
	 * Filled from the archivethread properties. fullTableList joins the three lists in workflow,
	 * session, dataflow order, and commitBatch executes the tables in that order.
	 */
	private static ArrayList<String> wfTables;
	private static ArrayList<String> dmiSessionTables;
	private static ArrayList<String> dmiDataFlowTables;
	private static ArrayList<String> fullTableList;
	/**
	 * The document tables. task uses this list to remove them for group 1 and to keep only them
	 * for group 2.
	 */
	private static ArrayList<String> docTableList;
	
	private static Logger log;
	
	/**
	 * The static block sets this, and the constructor checks it so init runs only once.
	 */
	private static boolean initialized = false;
	/**
	 * Number of candidates added to the batches before commitBatch runs. handleSQLException also
	 * uses it to cap how many chained exceptions are logged.
	 */
	private static int batchSize = 100;
	/**
	 * Passed to AsyncDodFileDelete when init creates the deferred delete worker.
	 */
	private static int numDeleteThreads = 20;
	/**
	 * Every constructor call resets this to false, and equals(PurgeCandidate) matches only while
	 * it is true.
	 */
	private static boolean taskMode = false;
	private static boolean batchMode = false;
	/**
	 * When true, commitBatch commits after each table's batch and not only once at the end.
	 */
	private static boolean shortTransactions = true;
	private static boolean debugMode = false;
	private static String doc_dir = null;
	/**
	 * Table name to delete SQL, plus a fixed ARCHIVE_INFO entry; initPreparedStatements prepares
	 * one statement per entry.
	 */
	private static HashMap<String, String> flattenedQueries = new HashMap<String, String>();
	/**
	 * The two document lookups, keyed by their named SQL names.
	 */
	private static HashMap<String, String> flattenedDodQueries = new HashMap<String, String>();
	/**
	 * Table name to the key column named in its delete SQL. Tables missing from this map fall back
	 * to a default column for each list.
	 */
	private static HashMap<String, String> flattenedColumnNames = new HashMap<String, String>();
	/**
	 * Table name to its type code as a string; task filters tables by these values.
	 */
	private static HashMap<String, String> flattenedTableTypes = new HashMap<String, String>();
	private static Connection sconn = null;
	/**
	 * Shared monitor that makes threads take turns writing the document list or queueing file
	 * deletes.
	 */
	private static Integer synchWriteToDisk = new Integer(1);
	/**
	 * Shared by every instance. run and taskLooper drain it until it is empty.
	 */
	private static LinkedBlockingQueue<PurgeCandidate> purgeQueue = null;
	/**
	 * Ids of the workflows in the current purge run. writeDataOnDiskInfo keeps a file when a
	 * workflow outside this list still uses the document.
	 */
	private static ArrayList<String> wfIDlist = null;
	private static Properties tableListProps = null;
	private static Properties jdbcProps = null;
	/**
	 * Used only as a monitor object in the constructor's synchronized block.
	 */
	private static Semaphore lock = new Semaphore(1);
	protected static String dbPool = DEFAULT_DB_POOL;
	/**
	 * Borrowed at the start of each taskLooper pass and returned in its finally block. Prepared
	 * statements are bound to it.
	 */
	private Connection conn = null;
	private PrintWriter dod_out = null;
	/**
	 * The default list file name gets a yyyyMMdd suffix fixed at class load. refreshDoDFileName
	 * later replaces it with a millisecond-resolution suffix.
	 */
	private static SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
	private static String dateSuffix = formatter.format(new Date(System.currentTimeMillis()));
	protected static String mDoDFileName  = "./purge_dod_list.txt."+dateSuffix;

	
	/**
	 * An instance getter that reads the static flag, so every instance sees the same value.
	 */
	public boolean ismGenerateDocOnDiskListFlag() {
		return mGenerateDocOnDiskListFlag;
	}





	public static void setmGenerateDocOnDiskListFlag(
			boolean mGenerateDocOnDiskListFlag) {
		ConsumerTask.mGenerateDocOnDiskListFlag = mGenerateDocOnDiskListFlag;
	}

	private static boolean mGenerateDocOnDiskListFlag = false;
	/**
	 * When true, matching document files are queued on deleteThread for deletion. When false, they
	 * are added to the document-on-disk list logger.
	 */
	private static boolean mPurgeDocOnDiskFlag = false;
	private static AsyncDodFileDelete deleteThread = null;
	/**
	 * The canonical form of doc_dir. writeDataOnDiskInfo accepts a file name that starts with
	 * either this form or the raw form.
	 */
	private static String fullDoDPath = "";

	static {
		// The logger and both property sets must exist before init, because getTableList,
		// getDocumentsDir and the error paths use them.
		Manager.doStaticInit();
		LogService.initialize();
		log = LogService.getLogger("hppurgelogger");
		tableListProps = Manager.getPropertiesFromDisk("archivethread", true);
		jdbcProps = Manager.getProperties("jdbcService");
		init();
		initialized = true;
		// A blank or missing purge_dbPool setting falls back to DEFAULT_DB_POOL, which
		// getConnection later resolves through Manager.
		dbPool = ConsumerTask.getPurgePool();
		
		if (dbPool == null || dbPool.trim().equals("")) {
			dbPool = DEFAULT_DB_POOL;
		}
	}

	/**
	 * Reads the shared static flag that picks between deleting files and listing them.
	 */
	public boolean isPurgeDocOnDiskFlag() {
		return mPurgeDocOnDiskFlag;
	}





	public static void setPurgeDocOnDiskFlag(boolean purgeDocOnDiskFlag) {
		ConsumerTask.mPurgeDocOnDiskFlag = purgeDocOnDiskFlag;
	}





	public static String getmDoDFileName() {
		return mDoDFileName;
	}
	
	
	/**
	 * Only this field changes. refreshDoDFileName overwrites it later with a computed name.
	 */
	public static void setDoDFileName(String doDFileName) {
		mDoDFileName = doDFileName;
	}
	

	/**
	 * The document tables that task uses to split group 1 candidates (all tables but these) from
	 * group 2 candidates (only these).
	 */
	private static void initDocTableList(){
		
		docTableList = new ArrayList<String>();
		docTableList.add(DOCUMENT_REFERENCE_TABLES[0] ); 
		docTableList.add(DOCUMENT_REFERENCE_TABLES[1] );
		docTableList.add("DOCUMENT_CLONE");
		docTableList.add(DOCUMENT_REFERENCE_TABLES[3] );
		docTableList.add(DOCUMENT_REFERENCE_TABLES[4] );
		docTableList.add(DOCUMENT_REFERENCE_TABLES[5] );
	}

	/**
	 * Builds all shared SQL state. initFlattenedTables reads the three lists again itself before
	 * building fullTableList.
	 */
	private static void init() {
		
		wfTables = getTableList("PURGE_TABLE_LIST");
		dmiSessionTables = getTableList("PURGE_DMI_SESSION");
		dmiDataFlowTables = getTableList("PURGE_DMI_DATAFLOW");
		initDocTableList();
		initFlattenedTables();
		initFlattenedDodQueries();

		doc_dir = getDocumentsDir();
		fullDoDPath = getCanonicalPath(doc_dir);
		deleteThread = new AsyncDodFileDelete(numDeleteThreads);
	}
	
	/**
	 * Prepares one statement per flattenedQueries entry on this instance's current connection, so
	 * conn must already be set. cleanupPreparedStatements empties the map at the end of each pass,
	 * so every pass prepares again.
	 */
	private void initPreparedStatements() throws SQLException{
		if (log.debug)
			log.logDebug("[ConsumerTask] - initializing Prepared Statements using connection: " + conn);
		int count=0;
		
		for (String tableName : flattenedQueries.keySet()){
			flattenedPreparedStatement.put(tableName, conn.prepareStatement(flattenedQueries.get(tableName)));
			count += 1;
		}
		if (log.debug)
			log.logDebug("[ConsumerTask] - init completed.  " + count + " statements prepared");
	}
	
	/**
	 * Runs after each candidate. The delete statements keep their batches because commitBatch
	 * still has to execute them; the document statements also drop theirs. A failure is logged and
	 * rethrown, which ends taskLooper's pass.
	 */
	private void clearPreparedStatementParms() throws SQLException{
		
		PreparedStatement p = null;
		for (Iterator<String> tableName = flattenedPreparedStatement.keySet().iterator(); tableName.hasNext();){
			try{
				p = flattenedPreparedStatement.get(tableName.next());
				if (p != null){
				 p.clearWarnings();
				 p.clearParameters();
				}
				// batches are cleared after commit
			}
			catch (SQLException e){
				log.log("Exception Caught trying to clear prepared statement");
				this.handleSQLException(e); // and rethrow
				throw e;
			}
			
			
		}
		
		
		for (Iterator<String> queryName = flattenedDodPreparedStatement.keySet().iterator(); queryName.hasNext();){
			try{
				p = flattenedDodPreparedStatement.get(queryName.next());
				if (p != null){
				 p.clearWarnings();
				 p.clearParameters();
				 p.clearBatch();
				}
			}
			catch (SQLException e){
				log.log("Exception Caught trying to clear prepared statement");
				this.handleSQLException(e); // and rethrow
				throw e;
			}
			
			
		}			
	}
	
	/**
	 * Clears, closes and removes every statement so the map is empty for the next pass. A failure
	 * on one entry is logged, that entry stays in the map, and the loop goes on with the rest.
	 */
	private void cleanupPreparedStatements(){
		
		PreparedStatement p = null;
		for (Iterator<String> tableName = flattenedPreparedStatement.keySet().iterator(); tableName.hasNext();){
			try{
				p = flattenedPreparedStatement.get(tableName.next());
				if (p != null){
				 p.clearWarnings();
				 p.clearParameters();
				 p.clearBatch();
				 p.close();
				}
				// Removing through the iterator avoids a ConcurrentModificationException while
				// walking the key set.
				tableName.remove();
			}
			catch (SQLException e){
				log.log("Exception Caught trying to close prepared statement");
			}
			
			
		}
		
		
		for (Iterator<String> queryName = flattenedDodPreparedStatement.keySet().iterator(); queryName.hasNext();){
			try{
				p = flattenedDodPreparedStatement.get(queryName.next());
				if (p != null){
				 p.clearWarnings();
				 p.clearParameters();
				 p.clearBatch();
				 p.close();
				}
				queryName.remove();
			}
			catch (SQLException e){
				log.log("Exception Caught trying to close prepared statement");
			}				
		}
		
	}

	/**
	 * Borrows a default-pool connection only to look up the two named document queries, and frees
	 * it in finally. If the connection fails, the map stays without these entries.
	 */
	private static void initFlattenedDodQueries() {
		
		Connection conn = null;
		try{
			
			conn = JDBCService.getConnection();
			String genericSelect = JDBCService.getNamedSQL(conn, "purge_genericDocumentSelect");
			String genericSelect2 = JDBCService.getNamedSQL(conn, "purge_genericDocumentSelect2");
			flattenedDodQueries.put("purge_genericDocumentSelect", genericSelect);
			flattenedDodQueries.put("purge_genericDocumentSelect2", genericSelect2);
		}
		catch (JDBCConnectionException e){
			log.logException("Exception caught trying to flatten Docs on Disk Queries", e);
		}	
		finally {
			if (conn != null)
				JDBCService.freeConnection(conn);
		}
		
	}
	
	/**
	 * Prepares both document lookups on this instance's connection. An SQLException is logged and
	 * not thrown, so the pass continues.
	 */
	private void initDodPreparedStatements() {
		try{
			PreparedStatement st = null;
			st = conn.prepareStatement(flattenedDodQueries.get("purge_genericDocumentSelect"));
			flattenedDodPreparedStatement.put("purge_genericDocumentSelect", st); 
				
			st = conn.prepareStatement(flattenedDodQueries.get("purge_genericDocumentSelect2"));
			flattenedDodPreparedStatement.put("purge_genericDocumentSelect2", st); 
		}
		catch (SQLException e){
			log.logException("Exception caught trying to prepare statments for Docs on Disk Queries", e);
		}		
	}
	
	/**
	 * Example: DATA_TABLE listed under PURGE_TABLE_LIST gets column WF_ID and type "6", so its SQL
	 * is the purge_deleteFromSysTable template with both tokens replaced. An unmapped table in the
	 * same list would use WORKFLOW_ID.
	 */
	private static void initFlattenedTables() {
		
		String[] WF_ID_Tables = new String[]{"ARCHIVE_INFO", "DATA_TABLE", "TRANS_DATA", "CORRELATION_SET", 
				"EDI_COMPLIANCE_RPT", "EDIINTDOC", "EDI_DOCUMENT_STATE", "MSGMDNDUP", "DOCUMENT_EXTENSION", "MSGMDNCORRELATION"};
		String[] WF_INSTANCE_ID_Tables = new String[]{"WORKFLOW_DATA"};
		String[] SESSION_ARCHIVE_ID_Tables = new String[]{"ACT_SESSION", "ACT_AUTHENTICATE", "ACT_AUTHORIZE", "ACT_XFER", "ACT_NON_XFER"};
		String[] DATA_FLOW_ID_Tables = new String[]{"DATA_FLOW", "DMI_ROUTE", "DMI_ROUTE_FACT"};
		
		for (int i = 0; i < WF_ID_Tables.length; i++){
			flattenedColumnNames.put(WF_ID_Tables[i], "WF_ID");
		}

		for (int i = 0; i < WF_INSTANCE_ID_Tables.length; i++){
			flattenedColumnNames.put(WF_INSTANCE_ID_Tables[i], "WF_INSTANCE_ID");
		}		

		for (int i = 0; i < SESSION_ARCHIVE_ID_Tables.length; i++){
			flattenedColumnNames.put(SESSION_ARCHIVE_ID_Tables[i], "SESSION_ARCHIVE_ID");
		}

		for (int i = 0; i < DATA_FLOW_ID_Tables.length; i++){
			flattenedColumnNames.put(DATA_FLOW_ID_Tables[i], "DATA_FLOW_ID");
		}
		
				wfTables = getTableList("PURGE_TABLE_LIST");
				dmiSessionTables = getTableList("PURGE_DMI_SESSION");
				dmiDataFlowTables = getTableList("PURGE_DMI_DATAFLOW");
				
				
				// The order of this list fixes the order of execution in commitBatch: workflow
				// tables first, then session tables, then dataflow tables.
				fullTableList = new ArrayList<String>();
				fullTableList.addAll(wfTables);
				fullTableList.addAll(dmiSessionTables);
				fullTableList.addAll(dmiDataFlowTables);
				String sql ="";
				
				// Tables listed under PURGE_TABLE_LIST are stored as OTHER and bound to the
				// candidate id in task.
				for (int i = 0; i < wfTables.size(); i++){
					
					flattenedTableTypes.put(wfTables.get(i), String.valueOf(OTHER));	
					String columnName = flattenedColumnNames.get(wfTables.get(i));
					if (columnName == null || columnName.trim().equals("")){
						columnName = "WORKFLOW_ID";
					}
					sql = buildQuery(wfTables.get(i), columnName, OTHER);
					flattenedQueries.put(wfTables.get(i),sql);
				}
				
				// Session and dataflow tables share one template in buildQuery and are told apart
				// only by their type code.
				for (int i = 0; i < dmiSessionTables.size(); i++){
					flattenedTableTypes.put(dmiSessionTables.get(i), String.valueOf(DMI_SESSION_TABLE));	
					String columnName = flattenedColumnNames.get(dmiSessionTables.get(i));
					if (columnName == null || columnName.trim().equals("")){
						columnName = "SESSION_ARCHIVE_ID";
					}
					sql = buildQuery(dmiSessionTables.get(i), columnName, DMI_SESSION_TABLE);
					flattenedQueries.put(dmiSessionTables.get(i),sql);
				}
				
				for (int i = 0; i < dmiDataFlowTables.size(); i++){
					flattenedTableTypes.put(dmiDataFlowTables.get(i), String.valueOf(DMI_TABLE_DATAFLOW));	
					String columnName = flattenedColumnNames.get(dmiDataFlowTables.get(i));
					if (columnName == null || columnName.trim().equals("")){
						columnName = "DATA_FLOW_ID";
					}
					sql = buildQuery(dmiDataFlowTables.get(i), columnName, DMI_TABLE_DATAFLOW);
					flattenedQueries.put(dmiDataFlowTables.get(i),sql);
				}
		// Put after the loops, so it replaces any ARCHIVE_INFO query built from a list. It takes
		// two parameters, the workflow id and the group id, which task binds last for each
		// candidate.
		flattenedQueries.put("ARCHIVE_INFO","DELETE FROM ARCHIVE_INFO WHERE WF_ID = ? and GROUP_ID = ?"); 
	}
	
	/**
	 * Sets the static mode flags for every instance. The static block already sets initialized, so
	 * init runs here only if the flag is false; the second check inside the lock keeps two threads
	 * from both running it.
	 */
	public ConsumerTask(){
		taskMode = false;
		batchMode = true;
		if (!initialized){
			synchronized (lock){
				if (!initialized){
					init();
					initialized = true;
				}
			}
		}
	}
	
	public PurgeCandidate getTaskModePurgeCandidate() {
		return taskModePurgeCandidate;
	}

	private PurgeCandidate taskModePurgeCandidate = null;
	
	public void setTaskModePurgeCandidate(PurgeCandidate taskModePurgeCandidate) {
		this.taskModePurgeCandidate = taskModePurgeCandidate;
	}

	/**
	 * Checked by run before each poll, so a pass already inside taskLooper finishes draining
	 * before the thread stops.
	 */
	private boolean keepRunning = true;
	
	/**
	 * Per instance because each prepared statement belongs to this instance's connection. The keys
	 * are table names, or the named query names for the document map.
	 */
	private HashMap<String, PreparedStatement> flattenedPreparedStatement = new HashMap<String, PreparedStatement>();
	private HashMap<String, PreparedStatement> flattenedDodPreparedStatement = new HashMap<String, PreparedStatement>();
	
	/**
	 * Number of candidates in the batch being committed. commitBatch uses it for the logged delete
	 * rate.
	 */
	private int batchCount = 0;
	
	private Timestamp currentTime;

	/**
	 * Lists or deletes the files on disk for a group 2 candidate's documents before task deletes
	 * their rows. It requires initDodPreparedStatements to have run on conn and, when clone checks
	 * happen, wfIDlist to be set. Example: with wfIDlist [100, 101] and candidate 100, a document
	 * that workflow 101 also uses is still handled, because 101 is purged too. If workflow 205
	 * uses it, the file is kept. Any exception is logged and rethrown, so taskLooper skips task
	 * for this candidate and ends the pass.
	 */
	protected void writeDataOnDiskInfo(PurgeCandidate pcand) throws Exception {
		
		PerformanceLogger.startLogging("Purge.writeDataOnDiskInfo");
		
		PreparedStatement pstmt1 = null;
		PreparedStatement pstmt2 = null;
		ResultSet rs1 = null;
		ResultSet rs2 = null;
		
		HashMap m = null;
		String fname = null;
		
		String wfIDusingClonedDocument = null;
		DocOnDiskDeleteLogger dodListLogger = DocOnDiskDeleteLogger.getDocOnDiskDeleteLogger();
		dodListLogger.setDebug(log.debug);
		boolean ok = true;
		int numDodFiles = 0;
		try {
					
			pstmt1 = flattenedDodPreparedStatement.get("purge_genericDocumentSelect");
			// The candidate id must parse as a long. A NumberFormatException reaches the catch
			// below and is rethrown.
			pstmt1.setLong(1,Long.parseLong(pcand.getId())); 
			if (log.debug)
				log.logDebug("[ConsumerTask] writeDataOnDiskInfo" + " - " + "purge_genericDocumentSelect" + " pstmt1 SQL = '" + flattenedDodQueries.get("purge_genericDocumentSelect") + "' for wf id " +  pcand.getId());
			if (log.debug)
				log.logDebug("[ConsumerTask] writeDataOnDiskInfo" + " - " + "purge_genericDocumentSelect2" + " pstmt2 SQL = '" + flattenedDodQueries.get("purge_genericDocumentSelect2") + "' for wf id " +  pcand.getId());
			pstmt2 = flattenedDodPreparedStatement.get("purge_genericDocumentSelect2");
			PerformanceLogger.startLogging("Purge.writeDataOnDiskInfo.genericDocumentSelect");
			rs1 = JDBCService.executeQuery(conn, pstmt1);
			PerformanceLogger.stopLogging("Purge.writeDataOnDiskInfo.genericDocumentSelect");
			
			boolean cloneExists = false;
			PerformanceLogger.startLogging("Purge.writeDataOnDiskInfo.walkingDocumentSelectResults");
			while(rs1.next()){
				boolean deleteFile =  true; 
				// Each document row is judged on its own, so the flag from the previous row must
				// not carry over.
				cloneExists = false; // always reset before proceeding.
				if (rs1.getString(3) != null || rs1.getString(4) != null)
				{ // we have some documents to check for clones
					pstmt2.clearParameters();
					if (rs1.getString(3) != null && log.debug){log.logDebug("[ConsumerTask] writeDataOnDiskInfo" + " - " + "purge_genericDocumentSelect2" + " WorkflowIDString3 = " + rs1.getString(3));}
					if (rs1.getString(4) != null && log.debug){log.logDebug("[ConsumerTask] writeDataOnDiskInfo" + " - " + "purge_genericDocumentSelect2" + " WorkflowIDString4 = " + rs1.getString(4));}
					if (log.debug){log.logDebug("[ConsumerTask] writeDataOnDiskInfo" + " - " + "purge_genericDocumentSelect2" + " WorkflowID= " + pcand.getId());}
					if (log.debug){log.logDebug("[ConsumerTask] writeDataOnDiskInfo" + " - " + "purge_genericDocumentSelect2" + " StringInput = " + (rs1.getString(3) != null ? rs1.getString(3) : rs1.getString(4)));}
					// Column 3 is preferred and column 4 is used only when column 3 is null. The
					// second parameter is this candidate's workflow id.
					pstmt2.setString(1, rs1.getString(3) != null ? rs1.getString(3) : rs1.getString(4));
					pstmt2.setLong(2, Long.parseLong(pcand.getId()));
					
					rs2 = JDBCService.executeQuery(conn, pstmt2);

					while(rs2.next()){
						wfIDusingClonedDocument = rs2.getString(1);
						// The returned workflow id is compared as a string against the purge run's
						// id list.
						if (!wfIDlist.contains(wfIDusingClonedDocument)) {
							cloneExists = true; // This is a cloned document, that is not a part of this WF for this purge run
							if (log.debug){log.logDebug("[ConsumerTask] writeDataOnDiskInfo" + " - Clone found. Workflow:" + wfIDusingClonedDocument + " Uses document:" + (rs1.getString(3) != null ? rs1.getString(3) : rs1.getString(4)));} 
						}
					}
					// Closed once per row because rs2 is reassigned for the next document. The
					// finally block closes the last one again.
					rs2.close();
					if (log.debug){log.logDebug("[ConsumerTask] Clones: "+cloneExists);}
				}
   
				if(cloneExists) {
					
					deleteFile = false;
				}
				
				// a file still referenced by a workflow outside this purge run is not deleted
				if (deleteFile)
				{
					if (log.debug){log.logDebug("[ConsumerTask] Entering deleteFile for WFID:" + pcand.getId() + " and DOCID:" + rs1.getString("DOC_ID"));} 
					
					// The document's blob column is read as a map; its "filename" entry holds the
					// path on disk.
					m = (HashMap)JDBCService.getBlobObject(conn, rs1, DOC_DATA_GUID, JDBCBlobTable.TRANSACTIONAL_DATA);

					if (m != null){
						fname = (String)m.get(DOC_INFO_FNAME);
						if (log.debug){log.logDebug("[ConsumerTask] DeleteFileInfo: FileName is " + fname + " doc_dir is " + doc_dir + " for WFID:" + pcand.getId());} 
						if (fname != null){
							synchronized (synchWriteToDisk){
								if (doc_dir != null) {
									
									// Example: with doc_dir "./docs" resolving to "/opt/app/docs",
									// the name "/opt/app/docs/a.dat" matches through the canonical
									// form. Files outside the document directory are skipped.
									if (fname.startsWith(fullDoDPath) || fname.startsWith(doc_dir)) {
										

										if (mPurgeDocOnDiskFlag) {
											if (log.debug){log.logDebug("[ConsumerTask] Deleting file " + fname);} 
											deleteThread.deferredDeleteFile(fname);
										}
										else {
											if (log.debug){log.logDebug("[ConsumerTask] dodListLogger add");} 
											// Names that read "null" in any letter case are left
											// out of the list.
											if (fname.trim() != "" && !fname.trim().toLowerCase().equals("null"))
												dodListLogger.addToDocOnDiskDeleteList(fname);
										}
									}
									else {
										if (log.debug)
											log.logDebug("[ConsumerTask] FileName did not match doc_dir name");
									}
								}
							}
						}
						else {
							String doc_id = rs1.getString("DOC_ID");
							
							log.logError("[ConsumerTask] Unable to get Document On Disk file name from Database for DOC_ID = " + doc_id);
						}
					}
					else {
						
						String doc_id = rs1.getString("DOC_ID");
						log.logError("[ConsumerTask] Unable to get Document On Disk file name from Database for DOC_ID = " + doc_id);
					}
					// Counts every row that reached the file step, including rows whose file name
					// could not be read.
					numDodFiles++;
				}
			}
			PerformanceLogger.stopLogging("Purge.writeDataOnDiskInfo.walkingDocumentSelectResults");

		}
		catch (Exception e)
		{
			// Rethrowing lets taskLooper's handler end the pass; the finally block still closes
			// both result sets.
			ok = false;
			log.logException("[ConsumerTask] PURGE ERROR While generating Document On Disk List", e);
			throw e;
		} finally {
			if (rs1 != null)
				try{
					
					rs1.close();
				}
				catch (SQLException sqle){
					log.logException("PURGE ERROR While Closing ResultSet for generating Document on Disk List", sqle);
				}
			if (rs2 != null)
				try{
					rs2.close();
				}
				catch (SQLException sqle){
					log.logException("PURGE ERROR While Closing ResultSet for generating Document on Disk List", sqle);
				}
		}

		PerformanceLogger.stopLogging("Purge.writeDataOnDiskInfo");
		
	}



	/**
	 * @param fileDir
	 * @return the canonical path, or fileDir if it cannot be resolved
	 */
	private static String getCanonicalPath(String fileDir) {
		// A null directory yields an empty path. writeDataOnDiskInfo compares file name prefixes
		// only when doc_dir is non-null. If canonical resolution fails, the input string is
		// returned unchanged.
		String returnPath = "";
		if (fileDir == null) {
			return returnPath;
		}
		try{File f = new File(fileDir);
		returnPath = f.getCanonicalPath();
		}
		catch (IOException ioe){
			log.logException("[ConsumerTask] getCanonicalPath error while getting path", ioe);
			returnPath = fileDir;
		}
		if (log.debug){log.logDebug("[ConsumerTask] getCanonicalPath returning " + returnPath);} 
		return returnPath;
	}


	/**
	 * Overloads rather than overrides Object.equals, so collections that call equals(Object) do
	 * not use it. It matches only in task mode, against the stored task-mode candidate.
	 */
	public boolean equals(PurgeCandidate pc){
		if (taskMode == true){
			if (taskModePurgeCandidate.equals(pc))
			{
				return true;
			}
			return false;
		}
		else return false;
		
	}
	private String lastQuery = "";
	/**
	 * Lists the candidates of the current batch. handleSQLException logs it when a commit fails,
	 * and toString returns it.
	 */
	private StringBuffer reportData = new StringBuffer();
	
	
	/** Build the delete query for a table
	 * 
	 * @param table
	 * @param columnName
	 * @param tableType
	 * @return
	 */
	private static String buildQuery(String table, String columnName, int tableType){
		
		
		// Borrows a default-pool connection for each call to look up the named template. Example:
		// ACT_SESSION with SESSION_ARCHIVE_ID and type 3 becomes purge_purgeGenericWfDMI with
		// @TABLE_NAME@ set to ACT_SESSION and @COLUMN_NAME@ set to SESSION_ARCHIVE_ID. On any
		// exception, the error is logged and sql is returned as far as it had been built.
		String sql = "";
		Connection sconn = null;
		try{
			sconn = JDBCService.getConnection();
			
			switch (tableType){
			case NON_WF_TABLE:
				sql = JDBCService.getNamedSQL(sconn, "purge_purgeGeneric");
				sql = BaseUtil.replaceString(sql, TABLE_NAME_TOKEN, table);
				sql = BaseUtil.replaceString(sql, COLUMN_NAME_TOKEN, columnName);
				break;
			case NON_WF_DMI_TABLE:
				sql = JDBCService.getNamedSQL(sconn, "purge_purgeGenericDMI");
				sql = BaseUtil.replaceString(sql, TABLE_NAME_TOKEN, table);
				sql = BaseUtil.replaceString(sql, COLUMN_NAME_TOKEN, columnName);
				break;
			case DMI_SESSION_TABLE:
				sql = JDBCService.getNamedSQL(sconn, "purge_purgeGenericWfDMI");
				sql = BaseUtil.replaceString(sql, TABLE_NAME_TOKEN, table);
				sql = BaseUtil.replaceString(sql, COLUMN_NAME_TOKEN, columnName);
				break;
			case DMI_TABLE_DATAFLOW:
				sql = JDBCService.getNamedSQL(sconn, "purge_purgeGenericWfDMI");
				sql = BaseUtil.replaceString(sql, TABLE_NAME_TOKEN, table);
				sql = BaseUtil.replaceString(sql, COLUMN_NAME_TOKEN, columnName);
				break;
			case ARCHIVE_INFO:
				sql = JDBCService.getNamedSQL(sconn, "purge_deleteFromSysTable");								
				sql = BaseUtil.replaceString(sql, TABLE_NAME_TOKEN, table);
				sql = BaseUtil.replaceString(sql, COLUMN_NAME_TOKEN, columnName);
				// Only ARCHIVE_INFO-type queries get a second named fragment appended after a
				// space.
				String sqlSuffix = JDBCService.getNamedSQL(sconn, "purge_purgeSuffixDelete");
				sql = sql + " " + sqlSuffix;
				break;
			case OTHER:
				sql = JDBCService.getNamedSQL(sconn, "purge_deleteFromSysTable");
				sql = BaseUtil.replaceString(sql, TABLE_NAME_TOKEN, table);
				sql = BaseUtil.replaceString(sql, COLUMN_NAME_TOKEN, columnName);
				break;
			default: sql = ""; // return blank, the tables and/or config need checking.
				break;
			}
			JDBCService.freeConnection(sconn);
		}
		catch (Exception e) {
			JDBCService.freeConnection(sconn);
			log.logError("An error occurred building the query: " + e); // error
			log.logException(e); // dump the entire stack.
		}
		return sql;
		
	}


	/**
	 * @param current the currentTime to set
	 */
	protected void setCurrentTime(Timestamp current) {
		this.currentTime = current;
	}



	/**
	 * @return the currentTime
	 */
	protected Timestamp getCurrentTime() {
		return currentTime;
	}
	
	/**
	 * Returns the purge_dbPool property from the archivethread properties, or null when the
	 * properties or the key are missing.
	 */
	protected static String getPurgePool(){
		Set keySet;
		String retVal = null;
		if (tableListProps != null) {
			keySet = tableListProps.keySet();
			//  Make sure what we need are in the keyset.
			if (keySet.contains("purge_dbPool")){
				// set the return value.
				retVal = tableListProps.getProperty("purge_dbPool");
			}
		}
		return retVal;
	}

	/**
	 * Returns document_dir from the jdbcService properties, or null. A null result turns off the
	 * file-name prefix check in writeDataOnDiskInfo.
	 */
	protected static String getDocumentsDir(){
		Set keySet;
		String retVal = null;
		if (jdbcProps != null) {
			keySet = jdbcProps.keySet();
			//  Make sure what we need are in the keyset.
			if (keySet.contains("document_dir")){
				// set the return value.
				retVal = jdbcProps.getProperty("document_dir");
			}
		}
		return retVal;
	}
	
	/**
	 * Collects table names from the key itself and from any key beginning with the name and a dot,
	 * splitting each value on '|'. Example: PURGE_TABLE_LIST=A|B and PURGE_TABLE_LIST.2=C give A,
	 * B and C in the properties' enumeration order, with duplicates kept. Missing properties give
	 * an empty list.
	 */
	private static ArrayList getTableList(String propertyName){
		String tableString = null;
		ArrayList<String> al = new ArrayList<String>();
		Enumeration<String> keys = null;
		String key = null;
		if (tableListProps != null) {
			keys = (Enumeration<String>)tableListProps.propertyNames();
			while (keys.hasMoreElements()){
				key = keys.nextElement();
				if (key.equals(propertyName) || key.startsWith(propertyName+".")) {
					tableString = (String)tableListProps.get(key);
				}
				// Allow for multiple list entries with a common prefix
				if (tableString != null){
					try{
						StringTokenizer strtok = new StringTokenizer(tableString, "|", false);
						while (strtok.hasMoreTokens()){
							al.add(strtok.nextToken());  // split the table names on the '|' pipe.
						}
					}
					catch (Exception e) {
						log.logException("Error occurred getting Purge Table List: ", e);
					}
				}
				// Reset for each key, so a later key that does not match does not add the previous
				// value again.
				tableString = null;

			}
		}
		else {
			if (log.debug){
				log.logDebug("Purge table lookup failed");
			}
		}
		return al;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// Polls every 500 ms while the shared queue is empty. Any Throwable is logged and the loop
		// continues, so one failed pass does not stop the thread.
		while (isKeepRunning()){
			try{
				if (purgeQueue != null && purgeQueue.size() > 0){
					taskLooper();
				}
				else{
					try {Thread.sleep(500);} catch (InterruptedException e) {}
				}
			}
			catch (Throwable t){
				log.logError("The following error occurred: \n" + t.getMessage() + "\n" + t.getCause());
				log.logError("Attempting to recover");
				log.logException("Exception occurred", t);
			}
		}
		
	}	

	/**
	 * Must be set before the threads start; until then, run only sleeps.
	 */
	protected static void setPurgeQueue(LinkedBlockingQueue<PurgeCandidate> purgeQueue) {
		ConsumerTask.purgeQueue = purgeQueue;
	}
	
	protected static LinkedBlockingQueue<PurgeCandidate> getPurgeQueue(){
		return purgeQueue;
	}
	
	/**
	 * Must be set before any group 2 candidate is processed, because writeDataOnDiskInfo reads it
	 * during clone checks.
	 */
	protected static void setWFIDlist(ArrayList<String> wfIDlist){
		ConsumerTask.wfIDlist = wfIDlist;
	}
	
	protected static ArrayList<String> getWFIDlist(){
		return wfIDlist;
	}

	/**
	 * @param batchSize the batchSize to set
	 */
	public static void setBatchSize(int batchSize) {
		// Static, so the new size applies to every consumer thread.
		ConsumerTask.batchSize = batchSize;
	}



	/**
	 * @return the batchSize
	 */
	public static int getBatchSize() {
		return batchSize;
	}

	
	/**
	 * One pass: borrow a connection with auto-commit off, prepare the statements, then take
	 * candidates until the shared queue is empty. Example: with batchSize 100 and 250 candidates
	 * taken by this thread, commits happen after 100, after 200, and for the last 50 after the
	 * loop. If a commit throws, the pass ends, and the candidates still in the queue wait for the
	 * next pass. The finally block always closes the statements and returns the connection.
	 */
	private void taskLooper(){
		try{
			if (conn == null)
				conn = getConnection();
			conn.setAutoCommit(false);
			initPreparedStatements();
			initDodPreparedStatements();
			reportData = new StringBuffer();
				reportData.append("Batch Info for Thread: "+Thread.currentThread().getName() + "\n");
				reportData.append("Current Batch: \n");
			PurgeCandidate pc = null;
			int count = 0;
			Set<String> commitTableList = new HashSet<String>(); // Hashset should be a decent 'write' collection.
			Set<String> commitTableList2 = new HashSet<String>();			
			while (purgeQueue.size() > 0){
				try{

					// Another thread can empty the queue between the size check and this call,
					// which throws NoSuchElementException.
					pc = purgeQueue.remove();
				
					// Group 2 candidates have their document files handled before their rows are
					// queued for deletion.
					if (pc.getGroupId() == 2){
						if (log.debug){log.logDebug("Group ID 2 calling writeDataOnDiskInfo for pc " + pc.toString());}
						writeDataOnDiskInfo(pc);
						task(pc, commitTableList2);
					}
					else {
						task(pc, commitTableList);
					}
					reportData.append("WF_ID: "+pc.getId()+" Group ID: " + pc.getGroupId() + "]\n");
					count++;
					if (count >= batchSize){
						batchCount = count;
						// The two table sets are merged before each commit, so commitBatch covers
						// the tables touched by every group in the batch.
						commitTableList.addAll(commitTableList2);
						commitBatch(commitTableList);
						count = 0;
						commitTableList = new HashSet<String>(); // Hashset should be a decent 'write' collection.
						commitTableList2 = new HashSet<String>();						
					}
				}
				catch (NoSuchElementException e){
					log.log("No such element... another thread may have grabbed the last candidate");
					break; //stop grabbing from the prematurely emptied queue
				}
				// Runs only after a successful take. The NoSuchElementException branch breaks out
				// first.
				this.clearPreparedStatementParms();
			}
			
			if (log.debug){log.logDebug(this.toString());};
			
			// Commits the final partial batch left when the queue ran out before reaching
			// batchSize.
			if (count > 0){
				batchCount = count;
				commitTableList.addAll(commitTableList2);
				commitBatch(commitTableList);
			}
		} 
		catch (SQLException e){
			log.logError("Exception occurred during batch processing ...\n");
			log.logException(e);
			e.printStackTrace();
		}
		catch (Throwable t){
			log.logError("The following error occurred: \n" + t.getMessage() + "\n" + t.getCause());
			log.logError("Attempting to recover");
			log.logException(t);
		}
		finally{
			this.cleanupPreparedStatements();
			freeConnection(conn);
			conn = null;
		}
		
		
	}
	
	private void commitBatch(Set<String> tableList) throws SQLException {
	
		commitBatch(tableList, false);
	}
	
	/**
	 * Sums the per-statement counts returned by executeBatch, for example [3, 0, 5] gives 8. A
	 * Statement.EXECUTE_FAILED entry throws instead.
	 */
	private int aggregateCount(int[] count) throws BatchUpdateException 
	{
		int aggregate = 0;
		for (int i = 0; i < count.length; i++)
		{
			if (count[i] == Statement.EXECUTE_FAILED)
				throw new BatchUpdateException("There was an error executing a statement in the batch", count);
			else
				aggregate += count[i];
		}
		return aggregate;
	}
	/**
	 * Executes the batched deletes for the tables in tableList in fullTableList order, then the
	 * ARCHIVE_INFO batch, and then commits. Each table gets retries, but retryCount is shared by
	 * every table in one call, so the whole call allows three retries in total. Passing a null
	 * list with noList true uses every prepared table.
	 */
	private void commitBatch(Set<String> tableList, boolean noList) throws SQLException {
		long _start=0, _end=0;
		boolean retry = false;
		int retryCount = 0;
		int retryDelay = RETRY_DELAY_INCREMENT;
		HashMap<String, Integer> deletedRowsTrack = new HashMap<String, Integer>();
		_start = System.currentTimeMillis();
		if (log.debug){log.logDebug("committing batch");}
		// A null list without noList only logs, and only in debug mode.
		if (log.debug && (tableList == null && !noList))
			log.logDebug("nothing to commit");
		else if (tableList == null && noList)
			tableList = flattenedPreparedStatement.keySet();
		
		PreparedStatement pstmt;
		try {
			String tableName = null;
			for (int i = 0; i < fullTableList.size(); i++)	{
				tableName = fullTableList.get(i);
				if (tableList.contains(tableName)){
					if (log.debug)
						log.logDebug("[ConsumerTask] Thread: " + Thread.currentThread().getName() + " Current Table: " + tableName);
					pstmt = flattenedPreparedStatement.get(tableName);
					do
					{
						try 
						{
							if (pstmt != null){
								if (log.debug)
									log.logDebug("[ConsumerTask] - TableName: " + tableName +" Query: " + flattenedQueries.get(tableName));
	
								// With short transactions, each table's deletes are committed as
								// soon as its batch succeeds, so a later failure does not undo
								// earlier tables.
								int[] deleteCount = pstmt.executeBatch();
								if (isShortTransactions()){
									conn.commit();
								}
								deletedRowsTrack.put(tableName, new Integer(aggregateCount(deleteCount)));
							}
							retry = false; // default
						}
						catch (NullPointerException npe){ // nothing to delete, no big deal
							log.logError("Nothing to delete in: " + pstmt);
							log.logException("CommitBatch Exception", npe);
						}		
						catch (SQLException sqle){
							log.logError("SQL Exception Caught in Thread: " + Thread.currentThread().getName() + " retrying(" + retryCount + ") on table: " + tableName);
							handleSQLException(sqle);
							// A fourth failure rethrows, which ends the batch; taskLooper catches
							// it.
							if (retryCount >= 3)
							{
								retry = false; // give up on this batch
								throw sqle;
							}
							else
							{ // Hopefully the DB will recover.
								retry = true; 
								retryCount++;
								try{Thread.sleep(retryDelay);}catch (InterruptedException e){}
								retryDelay = retryCount * RETRY_DELAY_INCREMENT;
							}
						}
					} while (retry);
				}
				
			}
				// ARCHIVE_INFO goes last, after all data tables, and this commit always happens
				// even when short transactions are off.
				pstmt = flattenedPreparedStatement.get("ARCHIVE_INFO");
				pstmt.executeBatch();
				conn.commit();
			
			_end = System.currentTimeMillis();
			if (log.debug){log.logDebug("batch commit completed.  Batch Size: " + batchCount + " Time: " + (_end - _start)+ " msecs.");}
		
			long timeElapsed = (_end - _start);
			// Candidates per second, for example 100 candidates in 400 ms gives 250.0.
			double deleteRate = ( (double) (batchCount) / (double) timeElapsed) * 1000.0;
			log.log("Delete rate [" + Thread.currentThread().getName() + "]: " + (deleteRate) + " Purge Candidates/sec");	
			if (log.debug)
				parseDeleteCount(deletedRowsTrack);
		}
		catch (SQLException sqle){
			handleSQLException(sqle);
			throw sqle;
		}
	}
	
	/**
	 * Logs the exception, the current batch report, and each entry of the chained exceptions that
	 * SQLException iterates. The chain is cut after batchSize + 1 entries, for example 101 when
	 * batchSize is 100.
	 */
	private void handleSQLException(SQLException sqle){
		if (sqle == null)
			return;
		log.logError("SQLException:::A SQL exception occurred committing batch: \nSQLException:::" + sqle.toString());
		log.logException(sqle);
		log.logError("SQLException:::Exception while committing this batch: \n" + reportData + "\n\n");
		int count = 0;
		for (Throwable t:sqle){
			log.logError("SQLException Batch Loop ID " + count + "::: There was a problem with: " + t.getMessage() + "\n");
			count++;
			if (count > getBatchSize())
				break; // escape the loop.
		}
		
	}
	
	
	/**
	 * Logs the row count for each table collected by commitBatch. Only debug mode calls it.
	 */
	private void parseDeleteCount(HashMap<String, Integer> deletedRowsTrack){
		int i=0;
		log.log("Deleted: ");
		Set<String> deleteCount=deletedRowsTrack.keySet();
		for (String tableName : deleteCount){
			log.log(tableName + " : " + deletedRowsTrack.get(tableName) + " rows ");
			
		}
	}
	
	/**
	 * Adds one candidate's deletes to the statement batches, choosing tables by group id. Groups
	 * below 3 keep the workflow tables, minus the document tables for group 1 or only the document
	 * tables for group 2. Group 3 keeps session tables, group 4 keeps dataflow tables, and other
	 * ids keep every table. Example: id "12345" in group 3 binds 12345 into each session table's
	 * statement, and binds (12345, 3) into ARCHIVE_INFO.
	 */
	private void task(PurgeCandidate pc, Set<String> batchTableList){
		
		PreparedStatement pstmt;
		PreparedStatement pstmt1;
		
		
		if (pc != null){
			try{
				// A copy, so removing tables does not alter the shared statement map.
				Set<String> flatPrepTables = new HashSet<String>(flattenedPreparedStatement.keySet());
				if (pc.getGroupId() < 3){
					for (String tableName : flattenedTableTypes.keySet()){
						String tableType = flattenedTableTypes.get(tableName);
							if (tableType.equals("3") || 
								tableType.equals("4") ||
							    tableType.equals("2"))	// if it's a dmi table or a bulk table remove from list.
								flatPrepTables.remove(tableName);					
					}
					
					if (pc.getGroupId() == 1)
					{
						for (String tableName: flattenedTableTypes.keySet())
							if (docTableList.contains(tableName))
								flatPrepTables.remove(tableName);
					}
					else if (pc.getGroupId() == 2)
					{ // remove non-doc tables
						for (String tableName: flattenedTableTypes.keySet())
							if (!docTableList.contains(tableName))
								flatPrepTables.remove(tableName);
					}
					
				}
				if (pc.getGroupId() == 3){
					for (String tableName : flattenedTableTypes.keySet()){
						String tableType = flattenedTableTypes.get(tableName);
							if (!(tableType.equals("3")))	// if it's not a dmi table remove from list.
								flatPrepTables.remove(tableName);					
					}
				}
				if (pc.getGroupId() == 4){
					for (String tableName : flattenedTableTypes.keySet()){
						String tableType = flattenedTableTypes.get(tableName);
							if (!(tableType.equals("4")))	// if it's not a dmi DataFLOW table remove from list.
								flatPrepTables.remove(tableName);					
					}
				}
				
				if (pc.getGroupId() < 3){
					for (String tableName : flattenedTableTypes.keySet()){
						String tableType = flattenedTableTypes.get(tableName);
							if (tableType.equals("3") || 
								tableType.equals("4") ||
							    tableType.equals("2"))	// if it's a dmi table or a bulk table remove from list.
								flatPrepTables.remove(tableName);					
					}
					
					if (pc.getGroupId() == 1)
					{
						for (String tableName: flattenedTableTypes.keySet()){
							if (docTableList.contains(tableName))
								flatPrepTables.remove(tableName);
						}
					}
					else if (pc.getGroupId() == 2)
					{ // remove non-doc tables
						for (String tableName: flattenedTableTypes.keySet()){
							if (!docTableList.contains(tableName))
								flatPrepTables.remove(tableName);
						}
					}
					
				}
				for (String tableName:flatPrepTables){
					
					// ARCHIVE_INFO is left out here because it takes two parameters and is bound
					// separately below.
					if (tableName.equals("ARCHIVE_INFO")){}
					else{
						// only tables touched in this batch are committed later
						if (!batchTableList.contains(tableName)){
							batchTableList.add(tableName);
						}
						pstmt = flattenedPreparedStatement.get(tableName);
							String tableType = flattenedTableTypes.get(tableName);
							// Types "1" and "2" are bound to the candidate's timestamp. All others
							// are bound to the candidate id, parsed as a long.
							if (tableType != null && (tableType.equals("1") || tableType.equals("2"))){
								pstmt.setTimestamp(1, pc.getDateTimeStamp());
							}
							else{ // dmi_session or dmi_table_dataflow or OTHER
								pstmt.setLong(1,Long.parseLong(pc.getId()));
							}
						pstmt.addBatch();
					}
				}
				//ARCHIVE_INFO          
				pstmt1 = flattenedPreparedStatement.get("ARCHIVE_INFO");
				pstmt1.setLong(1, Long.parseLong(pc.getId()));
				pstmt1.setInt(2, pc.getGroupId());
				pstmt1.addBatch();
			}
			catch (JDBCConnectionException e){
				log.logException("A Connection Exception occured. Please review open connections, and connection pool settings", e);
			}
			catch (Throwable t){
				log.logException("SQL Exception has been caught trying to delete. Failed Purge Candidiate: " + pc, t);
				log.logError("Last Query: " + lastQuery);
				try{
					// The rollback undoes all uncommitted work on this connection. Statements
					// already added to the batches stay there until the next commit or cleanup.
					conn.rollback();
				}
				catch (SQLException e1){
					log.logException("Exception Caught trying to roll back ...", e1);
				}
				
			}

		
		}

	}
	
	/**
	 * The first call with the default pool name swaps in the Manager "dbPool" property, and the
	 * connection comes from that pool. A failure is logged and rethrown to taskLooper.
	 */
	private Connection getConnection() throws SQLException{
		Connection con = null;
		if (log.debug){log.logDebug("[ConsumerTask]: request a connection");}
		if (dbPool == DEFAULT_DB_POOL) // set me once if it's the default!
			dbPool = Manager.getProperty("dbPool");
		try{
			con = JDBCService.getConnection(dbPool);
		}
		catch (SQLException sqle){
			log.logError("Exception caught freeing connection: \n" + sqle);
			log.log("Please review your connections, make sure you have a valid pool: " + dbPool);
			throw sqle;
		}
		
		return con;
	}	
	
	/**
	 * Returns the connection to the same pool getConnection used. Failures are logged and not
	 * rethrown, so taskLooper's finally block still completes.
	 */
	private void freeConnection(Connection conn){
		if (log.debug){log.logDebug("[ConsumerTask]: free a connection");}
		if (dbPool == DEFAULT_DB_POOL) // set me once if it's the default!
			dbPool = Manager.getProperty("dbPool");	
		try{
			JDBCService.freeConnection(dbPool, conn);
		}
		catch (Exception e){
			log.logError("Exception caught freeing connection: \n" + e);
		}
	}



	/**
	 * @param debugMode the debugMode to set
	 */
	public static void setDebugMode(boolean debugMode) {
		// Also sets the shared logger's debug flag, which turns on every debug branch in this
		// class.
		ConsumerTask.debugMode = debugMode;
		log.debug = debugMode;
	}



	/**
	 * @return the debugMode
	 */
	public static boolean isDebugMode() {
		return debugMode;
	}

	/**
	 * Returns the text report of the current batch, which taskLooper logs in debug mode.
	 */
	public String toString(){
		 return reportData.toString();
	}

	/**
	 * run and taskLooper drain purgeQueue, not this queue.
	 */
	public static void setQueue(BlockingQueue<PurgeCandidate> queue) {
		ConsumerTask.queue = queue;
	}

	public static BlockingQueue<PurgeCandidate> getQueue() {
		return queue;
	}

	/**
	 * Takes effect only between passes of run; a pass inside taskLooper runs until the queue is
	 * empty.
	 */
	public void setKeepRunning(boolean keepRunning) {
		this.keepRunning = keepRunning;
	}

	public boolean isKeepRunning() {
		return keepRunning;
	}
	
	public boolean isShortTransactions() {
		return shortTransactions;
	}

	public static void setShortTransactions(boolean shortTransactions) {
		ConsumerTask.shortTransactions = shortTransactions;
	}


	/**
	 * Builds a new list file name from PURGE_DOCDISK_LIST_FILENAME, or from the default name, plus
	 * a suffix in yyyyMMdd-HHmmssSSS form. Calls made within the same millisecond produce the same
	 * name.
	 */
	public static void refreshDoDFileName()  {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd-HHmmssSSS");
		String dateSuffix = formatter.format(new Date(System.currentTimeMillis()));
		String mDoDFileNameStr = null;

		if (tableListProps != null) {
			mDoDFileNameStr = tableListProps.getProperty("PURGE_DOCDISK_LIST_FILENAME");
		}

		if (mDoDFileNameStr != null) {
			mDoDFileName  = mDoDFileNameStr + "." +dateSuffix;
		}
		else {
			mDoDFileName = "./purge_dod_list.txt."+dateSuffix;
		}
	}
}
