/*
 * Sorts the ids of interrupted business processes, handed in through the workflow context, into
 * recovery lists by the recovery level stored for each in the database. processData checks the
 * state-filter switch, optionally refreshes a lock, drops ids named in the shutdown list, then
 * queries recovery levels in batches and routes each row into a list. isRecoverable sends queued
 * or asynchronously queued processes through a grace-time check, which files them under the
 * configured transition list once enough hours have passed. The non-empty lists and a text status
 * report are written back into the context. The asyncIDs field carries the async id list from
 * processData to isRecoverable, so it must be loaded before any row is routed.
 */
package com.obbenor.woodstock.workflow.services;

import com.obbenor.woodstock.services.IService;
import com.obbenor.woodstock.util.CommonUtil;
import com.obbenor.woodstock.util.frame.jdbc.Conn;
import com.obbenor.woodstock.util.frame.jdbc.JDBCConnectionException;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.util.frame.lock.LockManager;
import com.obbenor.woodstock.workflow.BPRecoveryProperties;
import com.obbenor.woodstock.workflow.BaseWFCConstants;
import com.obbenor.woodstock.workflow.WFGlobals;
import com.obbenor.woodstock.workflow.WorkFlowContext;
import com.obbenor.woodstock.workflow.WorkFlowException;
import com.obbenor.woodstock.workflow.WorkFlowMonitor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Sorts interrupted Business Processes into recovery lists according to their recovery level.
 * 
 */
public class WFStateFilterService implements IService {
    /**
     * Keys under which processData stores its id lists in the workflow context; SHUTDOWN_LIST is
     * instead read from the context as the set of ids to leave out.
     */
    public static final transient String AUTORESUME_LIST = "AUTORESUME_LIST";
    public static final transient String AUTORESUMEWITHERROR_LIST = "AUTORESUMEWITHERROR_LIST";
    public static final transient String AUTORESTART_LIST = "AUTORESTART_LIST";
    public static final transient String TERMINATE_LIST = "TERMINATE_LIST";
    public static final transient String MANUAL_LIST = "MANUAL_LIST";
    public static final transient String SHUTDOWN_LIST = "SHUTDOWN_LIST";
    public static final transient String INVALIDWFD_LIST = "INVALIDWFD_LIST";
    public static final transient String RESUMESOFTSTOP_LIST = "SOFTSTOP_LIST";
    
    /** 
     * AUTO_MARK  the status mark to flag the Business Processes should
     * only by resume automatically after the System/Server restart
     */
    public static final transient String AUTO_MARK = "INTERRUPTED_AUTO";
    
    /** 
     * AUTOWITHERROR_MARK  the status mark to flag the Business Processes should
     * be resumed automatically with error after the System/Server restart
     */
    public static final transient String AUTOWITHERROR_MARK = "INTERRUPTEDWITHERROR_AUTO";
    
    /** 
     * MAN_MARK  the status mark to flag the Business Processes should
     * only by restart/resume manually after the System/Server restart
     */
    public static final transient String MAN_MARK = "INTERRUPTED_MAN";
    
    /** 
     * TERMINATE_MARK  the status mark to flag the Business Processes should
     * terminate after the System/Server restart
     */
    public static final transient String TERMINATE_MARK = "TERMINATE";
    
    /**
     * ArrayList of ASYNC Queued wfIds
     */
    private ArrayList<String> asyncIDs;

    public static final transient String SOFTSTOP_AUTORESUME_LIST = "SOFTSTOP_AUTORESUME_LIST";
    public static final transient String SOFTSTOP_AUTORESUMEWITHERROR_LIST = "SOFTSTOP_AUTORESUMEWITHERROR_LIST";
    public static final transient String SOFTSTOP_AUTORESTART_LIST = "SOFTSTOP_AUTORESTART_LIST";
    public static final transient String SOFTSTOP_TERMINATE_LIST = "SOFTSTOP_TERMINATE_LIST";
    public static final transient String SOFTSTOP_MANUAL_LIST = "SOFTSTOP_MANUAL_LIST";

	 /* 
	  * (non-Javadoc)
	  * @see com.obbenor.woodstock.services.IService#processData(com.obbenor.woodstock.workflow.WorkFlowContext)
	  */
	  public WorkFlowContext processData(WorkFlowContext wfc) throws WorkFlowException {
	    // Registers the thread with the harness; every return path below, including the final
	    // finally block, calls unregisterThread to pair with it.
	    wfc.harnessRegister();    
	    // Initialize ..
	    wfc.setBasicStatus(BaseWFCConstants.BASIC_STATUS_SUCCESS);
	    
	    if (WFGlobals.out.debug)
	      WFGlobals.out.logDebug("WORKFLOW", "SERVICES",
          "DEB_WFStateFilterService");
	  
	    HashMap wfIdMap = null;
	    // When the state filter is off, no database lookup happens. Every key of the status map
	    // lands in MANUAL_LIST, even when the map is empty, and the method returns with success
	    // status.
	    boolean enabled = BPRecoveryProperties.isStateFilterEnabled();
	    // The status map's keys are workflow ids as strings, and its values are compared against
	    // the shutdown list further down. asyncIDs is refreshed on each call because isRecoverable
	    // reads it while rows are routed.
	    wfIdMap =(HashMap) wfc.getWFContent("WFE_STATUS_LIST_KEY");
	    asyncIDs = (ArrayList<String>)wfc.getWFContent("ASYNC_LIST_KEY");
	    
	    //Just Prepare the ManualList and Jump over everything else
	    if (!enabled) {     
	        if (wfIdMap != null) {
	            List<String> list = new ArrayList<String> (wfIdMap.keySet());
	            wfc.setWFContent(MANUAL_LIST, list);
	        }
	        wfc.setWFStatusRpt("Status_Report", "BPStateFilterService disabled");
	        wfc.unregisterThread();
	        return wfc;
	    }
	    
	    boolean error = false; 
	    StringBuffer statusReportBuffer = new StringBuffer(1000);
	    
	    // Check if some other service has a lock on the bp process
	    // check if interrupted bp, is again re-lock
	  
	    String lockKeyStr = (String) wfc.getWFContent("lockKey");
	    // The lock is refreshed only when both lockKey and lockDuration are present; otherwise the
	    // service goes on without any lock check.
	    String lockDurationStr = (String) wfc.getWFContent("lockDuration");
	    long time = -1;
	    
	    if (lockKeyStr != null && lockDurationStr != null) {
	    	try {
          // A duration that is not a whole number, such as "10s", ends the call with failure
          // status and a parameter error report before any lock is touched.
          time = Long.parseLong(lockDurationStr);	    		
	    	} catch (NumberFormatException e) {
          // failed to parse duration
          String msg = "Parameter ERROR";
          wfc.setBasicStatus(BaseWFCConstants.BASIC_STATUS_FAILURE);
          wfc.setWFStatusRpt("Status_Report", msg); 
          wfc.setAdvancedStatus(msg);
          wfc.unregisterThread();
          if (WFGlobals.out.debug)
            WFGlobals.out.logDebug("WORKFLOW", "SERVICES", "DEB_LockService15", new Object[] { "" + msg });
            return wfc;
				}
	    	// touch is used instead of lock because lock is not reentrant
        if (!LockManager.touch(lockKeyStr, time)) {
          if (WFGlobals.out.debug)
            WFGlobals.out.logDebug(
              "WORKFLOW",
              "SERVICES",
              "DEB_WFStateFilterService22");
          // If the lock cannot be refreshed, the service gives up with failure status and leaves
          // every recovery list unset.
          wfc.setWFStatusRpt("Status_Report", "lock failed giving up");	
          wfc.setBasicStatus(BaseWFCConstants.BASIC_STATUS_FAILURE);
          wfc.unregisterThread();
          return wfc;                  
        }
        if (WFGlobals.out.debug)
          WFGlobals.out.logDebug(
            "WORKFLOW",
            "SERVICES",
            "DEB_WFStateFilterService13");	
        
	    } 
      // The report starts with the current time and grows through every later step, including
      // error notes, until it is stored at the end.
      statusReportBuffer.append("WFStateFilterService at ");
      long now = System.currentTimeMillis();
      Date date = new Date(now);
      statusReportBuffer.append(date.toString());
      statusReportBuffer.append("\n");
      // Placeholder only; each row read below overwrites it with that row's recovery level.
      int recoveryLevel = -2;

	    Set wfIdSet = null;
	    List<String> autoResumeList = null;
	    List<String> autoResumeWithErrorList = null;
	    List<String> autoRestartList = null;
	    List<String> manualList = null;
	    List<String> terminateList = null;
	    List<String> unknownList = null;
	    String nextWFId = null;
	    new WorkFlowMonitor();
	    
	    Connection conn = null;
	    PreparedStatement pstmt = null;
	    ResultSet rs = null;
	    String recoveryLevelCol = "RECOVERY_LEVEL";
	    
	    try {
	      // A null or empty status map skips all querying and only writes the "nothing found" note
	      // to the report, so no list is stored in the context then.
	      if (wfIdMap != null && wfIdMap.size() > 0) {
            statusReportBuffer.append("The following Business Processes are the candidates of  recover:");
            statusReportBuffer.append(CommonUtil.LINE_SEP);
	        //prepare the list
	    	autoResumeList =  new ArrayList<String>();
	    	autoRestartList = new ArrayList<String>();
	    	autoResumeWithErrorList = new ArrayList<String>();
	    	manualList = new ArrayList<String>();
	    	terminateList = new ArrayList<String>();
	    	unknownList = new ArrayList<String>();

	        //delete the shutdown list from the wfIdMap
	    	ArrayList shutdownList = (ArrayList) wfc.getWFContent(SHUTDOWN_LIST);
	    	// Entries whose value is a string found in the shutdown list are dropped, while
	    	// entries with a null or non-string value are always kept. The filtered copy replaces
	    	// wfIdMap, so the batches below never see the removed ids.
	    	if (shutdownList != null && shutdownList.size() > 0)
	    	{
	    		HashMap tmpMap = new HashMap(); 
	      		Iterator itT = wfIdMap.keySet().iterator();
	      		while (itT.hasNext()) {
	      			String key = (String) itT.next();
	      			Object obj = wfIdMap.get(key);
	      			if (obj != null && obj instanceof String) {
	      				if (!shutdownList.contains((String)obj)) 	tmpMap.put(key, obj);
	      			} else {
	      				tmpMap.put(key, obj);
	      			}
	      		} 
	      		wfIdMap = new HashMap(tmpMap);
	    	}
	        //process the map list
			wfIdSet = wfIdMap.keySet();
			// Both loops share this one iterator, so each pass of the outer loop picks up where
			// the previous batch stopped.
			Iterator it = wfIdSet.iterator();    
			while (it.hasNext()) {
			    StringBuffer _ids = new StringBuffer();
				int groupCnt = 0;
				int INLIST_SIZE = 250;
				_ids.append(" IN ( ");
				// Because the test is groupCnt <= INLIST_SIZE, a batch holds up to 251 ids: with
				// 300 ids, the first query lists 251 and the second the remaining 49. The comma
				// check uses the same bound, so the last id of a batch gets no trailing comma,
				// e.g. " IN ( 7,8,9)".
				while (it.hasNext() && groupCnt <= INLIST_SIZE) {					
					_ids.append((String) it.next());
					groupCnt++;
					if (it.hasNext()  && groupCnt <= INLIST_SIZE) {  //no trailing comma
						_ids.append(",");
					}
				}
				_ids.append(")");
				String sqltxt = null;
	          try{
	            // queued transition state for ASYNC
	            String transitionState = BPRecoveryProperties.ASYNC_QUEUED_TRANSITION_STATE;
	            
	            // a connection is acquired and released for each batch of ids
	            conn = Conn.getConnection();              
	            // The named statement must end so that the appended IN list completes its
	            // condition. Its rows must carry WORKFLOW_ID, RECOVERY_LEVEL, ADV_STATUS,
	            // START_TIME and BASIC_STATUS, all of which are read below.
	            sqltxt = JDBCService.getNamedSQL(conn, "wfd_loadRecoveryLevel");
	            sqltxt += _ids.toString();

	            pstmt = conn.prepareStatement(sqltxt);
	                  
	            rs = pstmt.executeQuery();     
	          		
	          	// stays manualList if no known transitionState is defined
	          	List<String> transitionList = manualList;
	          	// The configured transition state is matched without regard to case, so
	          	// "auto_restart" picks the auto-restart list. This list is where queued processes
	          	// go once their grace time is over; it is not where recoverable rows of the
	          	// current level go.
	          	if (transitionState.equalsIgnoreCase("AUTO_RESUME")){
        	        transitionList = autoResumeList;
	          	} else if (transitionState.equalsIgnoreCase("AUTO_RESTART")){
	          		transitionList = autoRestartList;
	          	} else if (transitionState.equalsIgnoreCase("MANUAL")){
	          		transitionList = manualList;
	          	} else if (transitionState.equalsIgnoreCase("TERMINATE")){
	          		transitionList = terminateList;
	          	}

	          	while (rs.next()){
	          		long _id = rs.getLong("WORKFLOW_ID");
	          		recoveryLevel = rs.getInt(recoveryLevelCol);
	          		String advancedStatus = rs.getString("ADV_STATUS");
	                long start_time = rs.getTimestamp("START_TIME").getTime();
	                int basic_status = rs.getInt("BASIC_STATUS");
	          		nextWFId = Long.toString( _id);

	          		// Levels 1, 2, 3 and 5 put the id in their own list only when isRecoverable
	          		// returns true. When it returns false, the id may already have been added to
	          		// the transition list, or to the manual list for level 5, or to no list if it
	          		// is still inside its grace time. Level 4 goes to terminate without that
	          		// check, and any other level is collected as unknown.
	          		switch (recoveryLevel){
	          			case 1: 
	          				if (isRecoverable(_id,advancedStatus, start_time, transitionList, basic_status))
	          					autoResumeList.add(nextWFId);
                          break; 
	          			case 2: 
	          				if (isRecoverable(_id,advancedStatus, start_time, transitionList, basic_status))
	          					autoRestartList.add(nextWFId);
	          				break; 
	          			case 3: 
	          				if (isRecoverable(_id,advancedStatus, start_time, transitionList, basic_status))
	          					manualList.add(nextWFId);
	          				break; 
	          			case 5: 
	          				if (isRecoverable(_id,advancedStatus, start_time, manualList, basic_status))
	          					autoResumeWithErrorList.add(nextWFId);
                          break; 
	          			case 4:
                          terminateList.add(nextWFId);
	          				break; 
	          			
	          			default: 
	          				unknownList.add(nextWFId);
	          				break; 
	          		}  //switch
	          	} // while

	          } catch (SQLException sqe) {
	            // A failed batch is reported with its id list and flagged as an error. With
	            // continueOnError off, the outer loop stops and later batches are never queried;
	            // with it on, the next batch is tried.
	            WFGlobals.out.logError("WORKFLOW", "SERVICES",
                "WFStateFilterService23", new Object[]{sqltxt});
                
              WFGlobals.out.logException("WORKFLOW",
                  "SERVICES", "WFStateFilterService24", sqe);
	            
	            statusReportBuffer.append(CommonUtil.LINE_SEP);
              statusReportBuffer.append("Error getting recover level for wfs :");
	            statusReportBuffer.append(CommonUtil.LINE_SEP);
              statusReportBuffer.append(_ids.toString());
	            statusReportBuffer.append(CommonUtil.LINE_SEP);
	            error = true;
                if (!BPRecoveryProperties.getContinueOnError()){
                 	break;
                 }
	          } finally {
	              // the connection is closed for each batch of ids
	              if (rs != null) {
	                try {rs.close();} catch (SQLException sqle) {
	                  WFGlobals.out.logException("WORKFLOW",
	                      "SERVICES", "WFStateFilterService25", sqle);}
	                }
	                if (pstmt != null) {
	                  try {pstmt.close();} catch (SQLException sqle) {
	                    WFGlobals.out.logException("WORKFLOW",
	                        "SERVICES", "WFStateFilterService26", sqle);}
	                }
	                Conn.freeConnection(conn);
	            }
	        } //outer loops
			// Only non-empty lists are stored, so a consumer finds no entry, rather than an empty
			// list, for a category with no ids.
			if (!autoResumeList.isEmpty()) {
				wfc.setWFContent(AUTORESUME_LIST, autoResumeList);
                statusReportBuffer.append(CommonUtil.LINE_SEP);				
                statusReportBuffer.append("Auto-Resume Business Processes list:");				
                statusReportBuffer.append(CommonUtil.LINE_SEP);
                statusReportBuffer.append(WFUtil.formatPrint(autoResumeList));
                statusReportBuffer.append(CommonUtil.LINE_SEP);
		        if (WFGlobals.out.debug)
		            WFGlobals.out.logDebug("WORKFLOW", "SERVICES", "DEB_autoResumeList_toString", new Object[]{""+autoResumeList.toString()});
			}

 			if (!autoResumeWithErrorList.isEmpty()) {
 				wfc.setWFContent(AUTORESUMEWITHERROR_LIST, autoResumeWithErrorList);
 				statusReportBuffer.append(CommonUtil.LINE_SEP);				
 				statusReportBuffer.append("Auto-Resume With Error Business Processes list:");				
 				statusReportBuffer.append(CommonUtil.LINE_SEP);
 				statusReportBuffer.append(WFUtil.formatPrint(autoResumeWithErrorList));
 				statusReportBuffer.append(CommonUtil.LINE_SEP);
 		        if (WFGlobals.out.debug)
 		            WFGlobals.out.logDebug("WORKFLOW", "SERVICES", "DEB_autoResumeList_toString", new Object[]{""+autoResumeWithErrorList.toString()});
 			}
			
 			if (!autoRestartList.isEmpty()) {
 				wfc.setWFContent(AUTORESTART_LIST, autoRestartList);
                statusReportBuffer.append(CommonUtil.LINE_SEP);				
                statusReportBuffer.append("Auto-Restart Business Processes list:");				
                statusReportBuffer.append(CommonUtil.LINE_SEP);
                statusReportBuffer.append(WFUtil.formatPrint(autoRestartList));
                statusReportBuffer.append(CommonUtil.LINE_SEP);
		        if (WFGlobals.out.debug)
		            WFGlobals.out.logDebug("WORKFLOW", "SERVICES", "DEB_autoRestartList_toString", new Object[]{""+autoRestartList.toString()});
			}

 			if (!manualList.isEmpty()) {
 				wfc.setWFContent(MANUAL_LIST, manualList);
                statusReportBuffer.append(CommonUtil.LINE_SEP);				
                statusReportBuffer.append("Manual-Restart/Resume Business Processes list:");				
                statusReportBuffer.append(CommonUtil.LINE_SEP);
                statusReportBuffer.append(WFUtil.formatPrint(manualList));
                statusReportBuffer.append(CommonUtil.LINE_SEP);
		        if (WFGlobals.out.debug)
		            WFGlobals.out.logDebug("WORKFLOW", "SERVICES", "DEB_WFStateFilterService1", new Object[]{""+manualList.toString()});
			}

 			if (!terminateList.isEmpty()) {
                statusReportBuffer.append(CommonUtil.LINE_SEP);				
				wfc.setWFContent(TERMINATE_LIST, terminateList);
			    statusReportBuffer.append(CommonUtil.LINE_SEP);
                statusReportBuffer.append("Terminate Business Processes list:");				
                statusReportBuffer.append(CommonUtil.LINE_SEP);
                statusReportBuffer.append(WFUtil.formatPrint(terminateList));
                statusReportBuffer.append(CommonUtil.LINE_SEP);
		        if (WFGlobals.out.debug)
		            WFGlobals.out.logDebug("WORKFLOW", "SERVICES", "DEB_terminateList_toString1", new Object[]{""+terminateList.toString()});
			}

 			// Ids with an unknown level appear only in the status report; they are never stored in
 			// the workflow context.
 			if (!unknownList.isEmpty()) {
                statusReportBuffer.append(CommonUtil.LINE_SEP);				
                statusReportBuffer.append("Unknown recovery level Business Processes list:");				
                statusReportBuffer.append(CommonUtil.LINE_SEP);
                statusReportBuffer.append(WFUtil.formatPrint(unknownList));
                statusReportBuffer.append(CommonUtil.LINE_SEP);
		        if (WFGlobals.out.debug)
		            WFGlobals.out.logDebug("WORKFLOW", "SERVICES", "DEB_unknownList_toString", new Object[]{""+unknownList.toString()});
			}
	      }
          else {
            statusReportBuffer.append(CommonUtil.LINE_SEP);
            statusReportBuffer.append("No Business Processes found to resume, restart, terminate or inspect (manual).");            
            statusReportBuffer.append(CommonUtil.LINE_SEP);
            if (WFGlobals.out.debug)
          	  WFGlobals.out.logDebug("WORKFLOW", "SERVICES", "DEB_WFStateFilterService3");
          }
	    } finally {
	      // The flag is set by any failed batch, and continueOnError decides the outcome. If it is
	      // off, the call becomes a failure. If it is on, the success status stays and only an
	      // advanced status noting the error is set.
	      if (error) {
	        if (!BPRecoveryProperties.getContinueOnError()){
              wfc.setAdvancedStatus("Error occured stop recover");
              wfc.setBasicStatus(BaseWFCConstants.BASIC_STATUS_FAILURE);
              statusReportBuffer.append(CommonUtil.LINE_SEP);
              statusReportBuffer.append("There is SQL ERROR retrieving recover level, check wf log for details, stop recover bp since continueOnError set to false in bprecovery.properties");
              statusReportBuffer.append(CommonUtil.LINE_SEP);
	        } else {
              statusReportBuffer.append(CommonUtil.LINE_SEP);
              statusReportBuffer.append("There is SQL ERROR retrieving recover level, check wf log for details, continue recover bp since continueOnError set to true in bprecovery.properties");
	          statusReportBuffer.append(CommonUtil.LINE_SEP);
              wfc.setAdvancedStatus("Error occured continue recover");
	        }
	      }
	      
	      // This runs in the finally block, so the accumulated report is stored and the thread
	      // unregistered even when the query loop throws.
	      wfc.setWFStatusRpt("Status_Report", statusReportBuffer.toString()); 
	      wfc.unregisterThread();
        }
    return wfc;
  }
  
  /** 
   * Helper method, to handle a non-Recoverable Async Element
   * @param wfId - to act on
   * @param start_time - of process
   * @param someList - where to put this id in
   */
  private void handleNonRecoverableWithGraceTime(long wfId,long start_time,List<String> someList){
    // grace time is configured in hours
    long hours = BPRecoveryProperties.ASYNC_QUEUED_GRACE_TIME;
    if (WFGlobals.out.debug)
        WFGlobals.out.logDebug("BPRecovery:::WFID - "+wfId+"- has a start time of -"
            +start_time+"- and there is a grace time of -"
            +hours+"-");
  
    // The id is filed only once the grace time has passed; before that, it lands in no list at all
    // during this run.
    if (isGraceTimeOver(start_time,hours)){
        // now it should be added to the List:
    	someList.add(Long.toString(wfId));
      }
	    	
  }

  /** 
   * Helper method, to decide if the Grace Time is over yet
   * @param start_time - start time of the process in ms
   * @param timeToWait - grace time in hours
   * @return true/false
   */
  private boolean isGraceTimeOver(long start_time, long timeToWait){
    // getting the hours value to milliseconds
    long graceTimeMS = timeToWait * 3600000;  // 1000 * 60 * 60
    // getting the current time in ms
    long currentTime = System.currentTimeMillis(); 
    //getting the diff between the ms and the started time ms;
    long timePassedMS = currentTime - start_time;
    // if the timePassed is greater than the grace time it would be set to done
    if (WFGlobals.out.debug)
        WFGlobals.out.logDebug("BPRecovery:::gracetime:"+graceTimeMS
            +"---currentTime:"+currentTime
            +"---timePassed:"+timePassedMS);
    // Reaching the grace time exactly counts as over. Example: a grace time of 2 hours gives
    // 7,200,000 ms. A process started 3 hours ago has 10,800,000 ms passed, so this returns true,
    // while one started 90 minutes ago (5,400,000 ms) returns false. A grace time of 0 returns
    // true for any start time not in the future.
    if (timePassedMS >= graceTimeMS){
      return true;
    }else{
        return false;
      }
  }
  
  /** 
   * Helper method, to decide process handling should be done now
   * @param wfId - to act on
   * @param advancedStatus of process
   * @param start_time when process started
   * @param someList - where to put this id in
   * @param basic_status - the basic status of the workflow.
   * @return true/false
   */
  private boolean isRecoverable(long wfId,
                                String advancedStatus,
                                long start_time,
                                List<String> someList,
                                int basic_status) 
    throws JDBCConnectionException {
    // basic status 11 is JMS queued
    if ((basic_status == 11) ||
       (asyncIDs != null && asyncIDs.contains(Long.toString(wfId)))){
    // Queued processes are never reported as recoverable. Returning false keeps the caller from
    // adding the id to its level list, while the grace-time helper may add it to someList instead.
    // Example: a level 1 row with basic status 11, transition state AUTO_RESTART, started 5 hours
    // ago with a 2-hour grace time, ends in the auto-restart list, not the auto-resume list.
    if (WFGlobals.out.debug)
     WFGlobals.out.logDebug("BPRecovery:::isRecoverable: found workflow "
                          +wfId+" that is either JMS_QUEUED OR was an original ASYNCQUEUED process...eligible for GraceTime Check");
      // handle the ASYNCed wfs
      handleNonRecoverableWithGraceTime(wfId,start_time,someList);
    return false;
    }else{
      // otherwise return it as recoverable
      return true;
    }
  }
}
