/*
 * Prepares a workflow database for purging from the command line: it reads the table names
 * configured under the purge_all vendor tag, checks the flags, validates the passphrase, then
 * lists and/or truncates those tables and exits with a status code. The constructor loads and
 * sorts the shared table list, detects DB2 from the dbNoTransPool pool and reads whether the
 * workflow id counter is reset. doCommand drives listing, the typed confirmation in
 * truncateDataTables, truncation of each table through truncateDataTable, and the counter reset.
 * initPurgeAll separately walks ARCHIVE_INFO in WF_ID windows while the ShowProgress thread prints
 * running totals.
 */
package com.obbenor.woodstock.workflow;

import com.obbenor.woodstock.translator.externalinterfaces.IJDBCProps;
import com.obbenor.woodstock.util.CommonUtil;
import com.obbenor.woodstock.util.FlatUtil;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jdbc.Conn;
import com.obbenor.woodstock.util.frame.jdbc.JDBCProps;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

public class PurgeAll {

	public static final String LINE_FEED      = System.getProperty("line.separator");
	public static final String PURGEALL_VENDOR_TAG   = "purge_all";
	
	private boolean isTruncateTables;
	private boolean isListTables;
	private boolean isDB2;
	
	ShowProgress showprogress = new ShowProgress();
	Thread showProgressThread;
	static int BP_SIZE = 1000;
	static int totalRecordsUpdated = 0;

	private boolean resetPurgeFlag;
	
	/**
	 * Static, so each constructor call appends the configured names to the same list.
	 */
	private static ArrayList<String> purgeAll_tables = new ArrayList<String>();
	
	/**
	 * Exit codes passed to Runtime.exit; usage uses PURGE_BAD_ARGS, main uses
	 * PURGE_PASSPHRASE_FAILURE, and doCommand returns the rest.
	 */
	private static final int PURGE_SUCCESS = 0;
	private static final int PURGE_BAD_ARGS = -1;
	private static final int PURGE_PASSPHRASE_FAILURE = 1;
    private static final int PURGE_TRUNCATION_ERRORS = 2;
    private static final int PURGE_NO_TABLES_TRUNCATED = 3;
	private static final int PURGE_ERROR = 4;
    
	/**
	 * Result of truncateDataTables; doCommand maps each value to one exit code.
	 */
	public enum TruncationStatus {
		AllSuccessful, SomeFailed, AllFailed, UserCanceled, UnknownFailure
	};

	public PurgeAll() 
	{
		// Only the property names are used as table names; their values are ignored, and empty
		// names are skipped.
		Properties purgeAll_properties = Manager.getProperties(PURGEALL_VENDOR_TAG);
		if (purgeAll_properties != null)
		{
			Enumeration propNames = purgeAll_properties.propertyNames();
			while (propNames.hasMoreElements()) {
				String table_name  = (String)propNames.nextElement();
				if (table_name != null && table_name.length() > 0 )
					purgeAll_tables.add(table_name.trim());
			}
		}
		
		try{
			// The sorted result replaces the list; if sorting throws, the unsorted list is kept
			// and only the exception text is printed.
			purgeAll_tables = FlatUtil.sortTablesASCII(purgeAll_tables);
		}catch(Exception e){System.out.println(e.toString());}

		isTruncateTables = false;
		isListTables     = false;
		resetPurgeFlag = true;

		showProgressThread = new Thread(showprogress);

		String dbPool = Manager.getProperty("dbNoTransPool");
		JDBCProps poolProps = JDBCService.getProps(dbPool);			
		// isDB2 decides both the TRUNCATE syntax and the extra DB2 hints printed on failure or
		// when nothing was truncated.
		int dbVendor = poolProps.getDbVendor();
		// DB2 vendor codes
		isDB2 =((dbVendor==IJDBCProps.DB2)||(dbVendor==IJDBCProps.DB2ISERIES)||(dbVendor==IJDBCProps.DB2ZOS));
		
		// The reset stays on unless the property is exactly "false" in any letter case; a missing
		// property keeps it on.
		String resetPurgeAll = Manager.getProperty("workflows", "purgeAllRestWFID");
		if("false".equalsIgnoreCase(resetPurgeAll)){
			resetPurgeFlag =  false;
		}
	}
	
    
	/**
	 * Accepts only -t and -l, each at most once and in any order; any other token, a repeat or no
	 * arguments at all ends the process through usage, so the loop never runs past the array.
	 */
	private void checkargs(String args[]) {
        
        char ch;
		int i;
		boolean done = false;
        
        if (args.length < 1) {
            usage();
        }
        i = 0;
        while (! done) {
            if ( args[i].length() != 2 ) {
                usage();
            }
            ch = args[i].charAt(0);
            if (ch != '-') {
                usage();
            }
            ch = args[i].charAt(1);
            switch (ch) {
                case 't':
                    if (isTruncateTables)
	                    usage();
	                else
						isTruncateTables = true;
					
					i++;
					if ( i >= args.length ) {
						done = true;
					}
					break;
                case 'l':
                    if (isListTables)
	                    usage();
	                else
	                {
						isListTables = true;
	                }
					i++;
					if ( i >= args.length ) {
						done = true;
					}
					break;
				default:
  					usage();
                    break;
            }
        }		
	}

	/**
	 * Prints help and exits with PURGE_BAD_ARGS, so callers never continue after it.
	 */
	private void usage() {
        System.err.println("Usage: PurgeAll [-t -l]");
		System.err.println("\tt - Truncate eligible database tables, this will free space in your database tables");
		System.err.println("\t  - This will also purge every workflow in the database");
		System.err.println("\t  - Please manually remove documents in <install>/documents folder if you storage is FS."); 
		System.err.println("\tl - List the names of the database tables that are going to be truncated  ");
		Runtime.getRuntime().exit(PURGE_BAD_ARGS);
	}    		
	
	/**
	 * Deletes ARCHIVE_INFO rows of groups 1, 3 and 4 and marks group 2 rows archived, one WF_ID
	 * window at a time, so no single statement covers the whole table.
	 */
	public void initPurgeAll(){
		Connection conn = null;
		PreparedStatement pstmt = null, pstmt1 = null, pstmt2 = null;
		ResultSet result = null, resultWFID = null;

		final String deleteFromArchiveInfoSql = "DELETE FROM ARCHIVE_INFO WHERE GROUP_ID IN (1,3,4) AND WF_ID BETWEEN ? AND ?";
		final String getMinAndMaxSql = "SELECT MIN(WF_ID), MAX(WF_ID) FROM ARCHIVE_INFO";
		final String updateArchiveInfoSql = "UPDATE ARCHIVE_INFO SET ARCHIVE_DATE = ?, ARCHIVE_FLAG = 1 WHERE GROUP_ID = 2 AND WF_ID BETWEEN ? AND ?";
		
		try{
			long minWfId = 0; long maxWfId = 0; long startWfId = 0; long endWfId = 0;
	
			conn  = Conn.getConnection("local_dbPool");
			// With autocommit on, each window's delete and update commit on their own, so a
			// failure midway leaves earlier windows applied.
			if(!conn.getAutoCommit())
				conn.setAutoCommit(true);
	
			System.out.println(new Date() + ": Preparing workflows for purge process started");
			System.out.println("BP Size "+ BP_SIZE);
					
			pstmt = conn.prepareStatement(getMinAndMaxSql);
			result = pstmt.executeQuery();
			// On an empty table MIN and MAX are SQL NULL and getLong returns 0, so one pass runs
			// over the window from 0 to 1000.
			result.next();
			minWfId = result.getLong(1);
			maxWfId = result.getLong(2);
			System.out.println("Min WFID: "+ minWfId + " Max WFID: "+ maxWfId);
			
			showprogress.setLooping(true);
			// The progress thread reads the counters that the loop below increments after each
			// statement.
			showProgressThread.start();
			
			pstmt1 = conn.prepareStatement(updateArchiveInfoSql);
			pstmt2 = conn.prepareStatement(deleteFromArchiveInfoSql);
			startWfId = minWfId; endWfId = startWfId + BP_SIZE;
			
			boolean done = false;
			while(!done){				
				JDBCService.clearParameters(conn, pstmt2);
				pstmt2.setLong(1, startWfId);
				pstmt2.setLong(2, endWfId);
				int rtn = JDBCService.executeUpdate(conn, pstmt2);
				showprogress.incrementTotalRecordsDeleted(rtn);
				
				// Each window gets its own timestamp, so ARCHIVE_DATE differs slightly between
				// windows.
				Timestamp ts = new Timestamp(System.currentTimeMillis());				
				JDBCService.clearParameters(conn, pstmt1);
				pstmt1.setTimestamp(1, ts);
				pstmt1.setLong(2, startWfId);
				pstmt1.setLong(3, endWfId);
				rtn = JDBCService.executeUpdate(conn, pstmt1);
				showprogress.incrementTotalRecordsUpdated(rtn);
				
				// Windows never overlap. With min 1 and max 2500 they are [1, 1001], [1002, 2002]
				// and [2003, 2500]. After that window the end has reached the maximum, and the
				// loop stops.
				if(endWfId >= maxWfId)
					done = true;
				if((endWfId + 1) < maxWfId)
					startWfId = endWfId+1;
				else 
					startWfId = maxWfId;
				if(startWfId + BP_SIZE < maxWfId)
					endWfId = startWfId + BP_SIZE;
				else
					endWfId = maxWfId;		
			}
						
			// Stops the spinner; the finally block repeats this so it also ends after an
			// SQLException.
			showprogress.setLooping(false);
			showProgressThread.stop();
			System.out.println("\n" + new Date() + ": Preparing workflows for purge process finished ");
			System.out.println("Please run purge from UI to purge all the bp's that were modified by this tool ");
		}catch(SQLException sqe){
		System.out.println("" +sqe.toString());
		}finally{
			try{
				showprogress.setLooping(false);
				showProgressThread.stop();
				if (result != null) result.close();
				if (resultWFID != null) resultWFID.close();				
				if (pstmt != null)  pstmt.close();	
				if (pstmt1 != null)  pstmt1.close();
				if (pstmt2 != null) pstmt2.close();
			} catch (SQLException sqe) {
				System.out.println("" +sqe.toString());
			}finally{
				if (conn != null) Conn.freeConnection(conn, "local_dbPool");
			}
		}
		
	}
	
	/**
	 * Asks on the console before truncating; only "yes" in any letter case proceeds, and any other
	 * answer or end of input returns UserCanceled without touching a table.
	 */
	public TruncationStatus truncateDataTables(Connection conn) {
		InputStreamReader isr = null;
        BufferedReader br = null;
        String answer = null;
        boolean hasSomeTruncationErrors = false;
        int truncatedTableCount = 0;
        TruncationStatus status = TruncationStatus.UnknownFailure;

        try {
            isr = new InputStreamReader(System.in);
            // Closing this reader in the finally block also closes System.in, so later console
            // reads in the same process see end of stream.
            br = new BufferedReader(isr);
   		
            System.out.println("\nYou just elected to truncate your database, this option will result in loss of data,");
            System.out.println("and you won't be able to recover it after this, please be sure your database is backed up before proceeding.  ");
            System.out.print("Are you really sure?(Yes/No)--> ");
            answer = br.readLine();

            if ((answer != null) && (answer.equalsIgnoreCase("yes"))) {
                // Each table is tried even after a failure; truncateDataTable reports failure by
                // returning false rather than throwing.
                if (purgeAll_tables != null && purgeAll_tables.size() > 0) {
                    for (int i =0; i < purgeAll_tables.size(); i++) {
                        String table_name  = purgeAll_tables.get(i);
                        boolean tableTruncationStatus = truncateDataTable(table_name.trim(), conn);
                        if (tableTruncationStatus)
                            truncatedTableCount++;
                        else
                            hasSomeTruncationErrors = true;

                    }
                }

                // An empty table list records no errors, so the result is AllSuccessful with a
                // count of zero.
                if (! hasSomeTruncationErrors) {
                    status = TruncationStatus.AllSuccessful;
                }
                else {
                    if (truncatedTableCount != 0) 
                        status = TruncationStatus.SomeFailed;
                    else
                        status = TruncationStatus.AllFailed;
                }
                
                // The hint prints whenever the count is zero on DB2, including when no tables are
                // configured.
                if (isDB2 && truncatedTableCount == 0) {
                	System.out.println("\n\nNo tables were truncated!");
                	System.out.println("In order to successfully truncate tables when running DB2, you need to be using ");
                	System.out.println("a version of DB2 that supports the SQL truncate command.  Please verify that ");
                	System.out.println("your version of DB2 supports truncate.\n\n");
                }                	
            }
            else {
                status = TruncationStatus.UserCanceled;
            }
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
            status = TruncationStatus.UnknownFailure;
        }
        finally {
            try {
                if(br != null) br.close();
                if(isr != null) isr.close();
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        return status;
	}

	/**
	 * Names are numbered from 1 and right-aligned by padding: with 12 tables maxSpaces is 1, so
	 * entries 1 to 9 get one space and entries 10 to 12 none.
	 */
	public void listTruncateTables() {
		System.out.println("  Truncate Table List " );
		System.out.println("_______________________\n" );
		int maxSpaces = (int) Math.log10(purgeAll_tables.size());
		if (purgeAll_tables != null && purgeAll_tables.size() > 0) {
			for (int i =0;i< purgeAll_tables.size(); i++) {
				String table_name  = purgeAll_tables.get(i);
				if (table_name != null && table_name.length() > 0 ) {
					System.out.print(i+1 + ".  ");
					int spaces = maxSpaces - (int) Math.log10(i+1);
					for (int j = 0; j < spaces; j++)
						System.out.print(' ');
					System.out.println(table_name.trim().toUpperCase());
				} 
			}
		}				
	}

	/**
	 * Returns true only when TRUNCATE runs without an SQLException. The statement runs on the
	 * conn argument. "finished" is printed either way.
	 */
	public boolean truncateDataTable(String tableName, Connection conn){
		PreparedStatement pstmt = null;
		ResultSet result = null;
		String sql = null;
		boolean truncated = false;
        
		try{
			// The name is upper-cased and placed straight into the statement text, so it must be
			// written in the properties as a valid table identifier.
			sql = "TRUNCATE TABLE "+ tableName.toUpperCase();
            if (isDB2) {  // DB2 truncate syntax takes IMMEDIATE
                sql = sql + " IMMEDIATE"; 
            }
			System.out.println("\n" + new Date() + ": Truncating table " + tableName.toUpperCase() + " started");
			pstmt = conn.prepareStatement(sql);
			JDBCService.executeUpdate(conn, pstmt);
            truncated = true;

		}catch(SQLException sqe){
            String msg = "";
            if (isDB2) 
                msg = "  (This error could be the result of truncate not being supported, check your DB2 version for truncate support.)";
			System.out.println("" +sqe.toString() + msg);
		}finally{
			try{
				System.out.println("\n" + new Date() + ": Truncating table " + tableName.toUpperCase() + " finished");
				if (result != null) result.close();
				if (pstmt != null) pstmt.close();
			} catch (SQLException sqe) {
				System.out.println("" +sqe.toString());
			}
		}
        
        return truncated;
	}

    /**
     * Listing runs before truncation when both flags are set; with neither flag set nothing
     * happens and 0 is returned.
     */
    public int doCommand() {
        int status = 0;

        if (isListTables)
            listTruncateTables();

        if (isTruncateTables) {
            Connection conn = null;
            PreparedStatement pstmt1 = null;
            
            try{
                conn  = Conn.getConnection("local_dbPool");
                // Autocommit keeps each TRUNCATE and the counter update in its own transaction.
                if(!conn.getAutoCommit())
                    conn.setAutoCommit(true);
    
                TruncationStatus result = truncateDataTables(conn);
                
                switch (result) {
                case AllSuccessful:  
                    status = PURGE_SUCCESS;
                    break;
                case SomeFailed:     
                    status = PURGE_TRUNCATION_ERRORS; 
                    break;
                case AllFailed:      
                    status = PURGE_NO_TABLES_TRUNCATED; 
                    break;
                case UserCanceled:   
                    status = PURGE_SUCCESS;  // note that we're not really in error if the user opts to not purge
                    break;
                case UnknownFailure: 
                    status = PURGE_ERROR;
                    break;
                }
    
                // This runs only when at least one table was truncated, so MAX_VALUE becomes 1
                // then unless purgeAllRestWFID is "false". An SQLException here
                // sets PURGE_ERROR even after a successful truncation.
                if(resetPurgeFlag && (result == TruncationStatus.AllSuccessful || result == TruncationStatus.SomeFailed)){
					pstmt1 = conn.prepareStatement("UPDATE WF_UNIQUEID SET MAX_VALUE = 1");                
					JDBCService.executeUpdate(conn, pstmt1);
                }
            }
            catch(SQLException sqe){
                System.out.println("" +sqe.toString());
                status = PURGE_ERROR;
            }finally{
                try{
                    if(pstmt1 != null) pstmt1.close();
                }catch (SQLException sqe) {
                    System.out.println("" +sqe.toString());
                }finally{
                    if (conn != null) Conn.freeConnection(conn, "local_dbPool");
                }
            }
        }
        return status;
    }
    
	/**
	 * The constructor runs first so that checkargs can set the flags on it; the passphrase is
	 * checked only after the arguments pass, and the exit status is whatever doCommand returned.
	 */
	public static void main(String[] args) {
		int status = 0;
		PurgeAll purgeAll = new PurgeAll();
		purgeAll.checkargs(args);
        CommonUtil.ensurePassphraseSet(false);
        if (CommonUtil.testPassphrase()) {
            System.out.println("Passphrase passed validation.  Running...");
            status = purgeAll.doCommand();
        }
        else {
            System.out.println("Passphrase failed validation.  Exiting...");
            Runtime.getRuntime().exit(PURGE_PASSPHRASE_FAILURE);
        }
        Runtime.getRuntime().exit(status);
	}
		
	/**
	 * Console spinner that reprints the update and delete totals every 50 ms until
	 * setLooping(false) is called; the totals are changed by the thread running initPurgeAll.
	 */
	public class ShowProgress implements Runnable{
		private String msg = new String("");
		private int totalRecordsUpdated = 0;
		private int totalRecordsDeleted = 0;
		private boolean looping = true;
				
		public void setMsg(String message){
			msg = message;
		}
		public void setTotalRecordsUpdated(int count){
			totalRecordsUpdated = count;
		}
		public void incrementTotalRecordsUpdated(int count){
			totalRecordsUpdated = totalRecordsUpdated + count;
		}
		public int getTotalRecordsUpdated(){
			return totalRecordsUpdated;
		}
		public void setTotalRecordsDeleted(int count){
			totalRecordsDeleted = count;
		}
		public void incrementTotalRecordsDeleted(int count){
			totalRecordsDeleted = totalRecordsDeleted + count;
		}
		public int getTotalRecordsDeleted(){
			return totalRecordsDeleted;
		}
		public void setLooping(boolean isLooping){
			looping = isLooping;
		}
		public String getMsg(){
			return msg;
		}
		public void run(){
			// The message is printed once before the loop, and only when it is not empty.
			if(msg != null && !msg.equals(""))
				System.out.println(msg);
			
			while(looping){
				try{
					System.out.print("\r--    Rows Updated: " + 
										totalRecordsUpdated + " Rows Deleted: " + totalRecordsDeleted	);
					Thread.sleep(50);
					System.out.print("\r\\     Rows Updated: " + 
										totalRecordsUpdated + " Rows Deleted: " + totalRecordsDeleted	);
					Thread.sleep(50);
					System.out.print("\r|     Rows Updated: " + 
										totalRecordsUpdated + " Rows Deleted: " + totalRecordsDeleted	);
					Thread.sleep(50);
					System.out.print("\r/     Rows Updated: " + 
										totalRecordsUpdated + " Rows Deleted: " + totalRecordsDeleted	);
					Thread.sleep(50);
				} catch (Throwable t) {
					System.out.println("");
				}
			}
		}
	}

}
