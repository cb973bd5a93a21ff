package com.obbenor.woodstock.test.performance;

import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * here we count the number of steps in the workflow
 * the ending stamp should be the exactly maximum time stamp in all steps belonging to the workflow
 * the beginning stamp should be the exactly minimum time stamp among all steps belonging to the workflow
 * the difference is the time consumed one the machine used to run the test
 * 
 * the throughput = # of steps / elapsed time 
 * 
 */

public class WFMaxTime {  

	/**
	 * Earliest start and latest end over every child workflow that WORKFLOW_LINKAGE ties to the
	 * given parent id.
	 */
	private static String minMaxTime=
	"SELECT MIN(START_TIME), MAX(END_TIME) FROM WORKFLOW_CONTEXT, WORKFLOW_LINKAGE "+
	"WHERE WORKFLOW_CONTEXT.WORKFLOW_ID = WORKFLOW_LINKAGE.C_WF_ID AND "+
	"WORKFLOW_LINKAGE.P_WF_ID = ?";

	private static String wfCount=
	"SELECT COUNT(DISTINCT WORKFLOW_ID) FROM WORKFLOW_CONTEXT, WORKFLOW_LINKAGE "+
	"WHERE WORKFLOW_CONTEXT.WORKFLOW_ID = WORKFLOW_LINKAGE.C_WF_ID AND "+
	"WORKFLOW_LINKAGE.P_WF_ID = ?";

	public double getMaxTime(long wf_id){
		String dbPool = Manager.getProperty("dbNoTransPool");
		Connection conn=null;
		PreparedStatement stmt = null;
		ResultSet rs=null;
		double throughput=0;
		try {
			conn = JDBCService.getConnection(dbPool);
			stmt = conn.prepareStatement(minMaxTime);
			stmt.setLong(1,wf_id);
			rs =  stmt.executeQuery();
			long ms=0;
			// The MIN/MAX aggregate returns a single row, so ms ends up as that row's span.
			while(rs.next()){
				Date startTime= rs.getTimestamp(1);
				Date endTime= rs.getTimestamp(2);
				if(startTime != null && endTime != null){
					ms=getMillSeconds(startTime, endTime);
				}
			}
			rs.close();
			rs=null;
			stmt.close();
			stmt=null;
			stmt=conn.prepareStatement(wfCount);
			stmt.setLong(1,wf_id);
			rs=stmt.executeQuery();


			double stepsCount=0;
			while(rs.next()){
				stepsCount=rs.getInt(1);
				// With a zero span the loop just ends, and the method falls through to return 0.
				if(ms==0) continue; // to prevent divided by 0 error
				// stepsCount is a double, so the division keeps fractions; this gives steps per
				// hour. Example: 120 steps in 60000 ms gives 120/60000*1000*3600 = 7200.
				throughput =stepsCount/ms*1000*3600;
				return throughput;
			}
		} catch (SQLException e) {
			throw new IllegalStateException("Database query failed for workflow " + wf_id, e);
		} finally {
			try {
				if(rs != null){
					rs.close();
				}
				if(stmt != null){
					stmt.close();
				}
				if(conn != null){
					conn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}		
		// Reached only when the span was zero or no count row came back; both cases return 0.
		return throughput;
	}

	/**
	 * Elapsed milliseconds; negative if endDate is earlier than startDate.
	 */
	public long getMillSeconds(Date startDate, Date endDate){	    
		return (endDate.getTime() - startDate.getTime());
	}
	
	public static void exit(int val){
		System.exit(val);
	}

	public static void main(String[] args) {
		if(args.length>0){
			String wfID = args[0];
			try{
				long wfid = Long.parseLong(wfID);
				double throughput = new WFMaxTime().getMaxTime(wfid);
				System.out.println(throughput);
				System.exit(0);
			} catch (NumberFormatException e){
				System.out.print("Wrong type of parameter passed");
				printUsage();
				exit(1);
			}
		} else {
			printUsage();
			exit(1);
		}
	}

	public static void printUsage(){
		System.out.println("******ERROR Command not Valid" );
		System.out.println("getMaxTime.sh Workflow_id         e.g. getMaxTime.sh 100");
		System.out.println("******");
	}

}
