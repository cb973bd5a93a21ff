/*
 * Builds a status report of workflows suspected to be hung and flags them for recovery through the
 * context's RECOVER entry. A run may stop early: when a cluster node fails its check, when offline
 * processing applies, or when the lock cannot be touched. Otherwise it gathers ids for the
 * requested states from WorkFlowMonitor and removes its own id. trimList then drops ids found live
 * in a thread or in rmi. The result is intersected with the previous run's map under LIST_KEY, and
 * ids still waiting in the JMS queue are removed. processData and trimList share the workflowId,
 * statusMsg and showReport fields, and state carries between runs through context entries.
 */
package com.obbenor.woodstock.workflow.services;

import com.obbenor.woodstock.ops.OpsNodeInfo;
import com.obbenor.woodstock.ops.noapp.NoAppOps;
import com.obbenor.woodstock.ops.server.OpsServer;
import com.obbenor.woodstock.services.IService;
import com.obbenor.woodstock.util.CommonUtil;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.util.frame.lock.LockManager;
import com.obbenor.woodstock.workflow.BPRecoveryProperties;
import com.obbenor.woodstock.workflow.BaseWFCConstants;
import com.obbenor.woodstock.workflow.ControllerWorkFlow;
import com.obbenor.woodstock.workflow.SystemWorkFlowContext;
import com.obbenor.woodstock.workflow.WFGlobals;
import com.obbenor.woodstock.workflow.WorkFlowContext;
import com.obbenor.woodstock.workflow.WorkFlowException;
import com.obbenor.woodstock.workflow.WorkFlowMonitor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import javax.naming.NamingException;

/**
 * Produce a report of WF(s) which are in an ACTIVE (hung) state. The ASYNC_LIST_KEY entry of the context holds the list of
 * WF(s) found in the async state.
 * 
 */
public class WFReportService implements IService {

    /**
     * Context key for the map of suspected hung ids, each mapped to itself. processData treats its
     * absence as a first run, and each later run intersects the new ids with it.
     */
    public static final transient String LIST_KEY = "WFE_STATUS_LIST_KEY";

    /**
     * Context key for the ids seen in state 11 across runs. processData puts the current ids
     * first, followed by earlier ids not already among them.
     */
    public static final transient String ASYNC_LIST_KEY = "ASYNC_LIST_KEY";

    /**
     * Holds the running workflow's own id as a String, so it can be matched against and removed
     * from the id lists built here.
     */
    private String workflowId = null;

    /**
     * Extra text for the detailed report, added to by processData and trimList. Each addition
     * places the new text in front of the earlier text, and it is printed only when showReport is
     * true.
     */
    private String statusMsg = "";

    /**
     * Set to true from the showReport parm or property in processData. Nothing here sets it back
     * to false.
     */
    private boolean showReport = false;

    /**
     * Looks at the list of currently active workflows. Those that don't seem to exist in the current active thread lists
     * are reported as hung and flagged for recovery.
     */
    public WorkFlowContext processData(WorkFlowContext wfc) throws WorkFlowException {
        // Collects the final Status_Report text, which is written only on the successful path
        // through the try block.
        StringBuffer buf = new StringBuffer();

        this.workflowId = String.valueOf(wfc.getWorkFlowId());
        // Each return below, and the finally block, calls unregisterThread, so the registration
        // made here is paired on every exit.
        wfc.harnessRegister();
        // check to see if the all operational cluster nodes are pingable before
        // continuing on
        // ---- determining what the state of the override boolean is on the fly
        // for an individual workflow
        String disableNodeCheckParm = null;
        disableNodeCheckParm = wfc.getParm("DISABLE_NODE_CHECK");
        boolean disable = false;
        // Because && binds tighter than ||, an explicit parm value decides, and the property is
        // consulted only when the parm is absent. For example, parm "false" with the property true
        // still runs the node check.
        if (disableNodeCheckParm != null && disableNodeCheckParm.equalsIgnoreCase("true") || disableNodeCheckParm == null && BPRecoveryProperties.getdisableNodeCheck()) {
            disable = true;
        }
        // put together a Set of the Node Names and Node Info that is active in
        // the cluster
        if (!disable) {
            boolean nodeFailure = false;
            long nodeHeartBeat = 0;
            String serverName;
            // Maps each node name to its OpsNodeInfo. Every node in the map is checked, and one
            // failure is enough to stop the run.
            HashMap nodeInfoMap = OpsServer.getAllNodesInfo();

            if (nodeInfoMap != null) {
                Set keys = nodeInfoMap.keySet();
                OpsNodeInfo nodeInfo;
                Iterator it = keys.iterator();
                while (it.hasNext()) {
                    serverName = (String) it.next();
                    nodeInfo = (OpsNodeInfo) nodeInfoMap.get(serverName);
                    if (nodeInfo != null) {
                        nodeHeartBeat = nodeInfo.heartbeatTimestamp;
                    }
                    // compare node heartbeat with current time minus the
                    // NodeCheckIn minutes retrieved from BPRecoveryProperties
                    Calendar cal = Calendar.getInstance();
                    // Builds the cutoff time. With a NodeCheckIn of 5, cal becomes now minus 5
                    // minutes, and a heartbeat at or after that instant counts as recent. The cast
                    // to int truncates any fraction.
                    int offset = (int) (BPRecoveryProperties.getNodeCheckIn() * -1);
                    cal.add(Calendar.MINUTE, offset);
                    long calLong = cal.getTimeInMillis();

                    // Opens a new connection per node to look up that node's OPS_URL. The
                    // connection is returned in the finally block even when the query fails.
                    NoAppOps noapp = new NoAppOps();
                    String pingChk = null;
                    String url = null;
                    Connection con = null;
                    PreparedStatement psmt = null;
                    ResultSet rs = null;
                    try {
                        con = JDBCService.getConnection();
                        psmt = con.prepareStatement("SELECT OPS_URL FROM OPS_NODE_INFO WHERE NODE_NAME=?");
                        psmt.setString(1, serverName);
                        rs = psmt.executeQuery();
                        if (rs.next()) {
                            url = rs.getString(1);
                        }
                    } catch (SQLException sqle) {
                        // A SQL error is only printed. url then stays null, so the node is counted
                        // as failed at the else branch below.
                        sqle.printStackTrace();
                    } finally {
                        try {
                            if (rs != null) {
                                rs.close();
                                rs = null;
                            }
                            if (psmt != null) {
                                psmt.close();
                                psmt = null;
                            }
                        } catch (SQLException se) {
                            se.printStackTrace();
                        }
                        JDBCService.freeConnection(con);
                    }
                    // conduct ping and compare to heartbeat timestamp
                    if (url != null) {
                        pingChk = noapp.ping(serverName, url);
                        // A node counts as failed here only when its heartbeat is inside the
                        // window and ping returns null. For example, a heartbeat 10 minutes old
                        // with a 5 minute window is not failed by the ping result.
                        if (nodeHeartBeat >= calLong && pingChk == null) {
                            nodeFailure = true;
                        }
                    } else {
                        // A node with no OPS_NODE_INFO row, or whose lookup threw, has no URL and
                        // is treated as down.
                        nodeFailure = true;
                    }
                }
            }
            // Stops the whole run with FAILURE before any lock is touched or any context list is
            // read or changed.
            if (nodeFailure) {
                wfc.setWFStatusRpt("Status_Report", "One or more nodes are down or unresponsive.  Discontinuing recovery until all nodes are brought up. Check node status under Operations > System > Cluster > Node Status.");
                wfc.setBasicStatus(BaseWFCConstants.BASIC_STATUS_FAILURE);
                wfc.setAdvancedStatus("One or more nodes are down or unresponsive.  Discontinuing recovery until all nodes are brought up. Check node status under Operations > System > Cluster > Node Status.");
                wfc.unregisterThread();
                return wfc;
            }
        }
        Boolean tmpb = (Boolean) wfc.getWFContent("OFFLINE");
        boolean offline = false;
        if (tmpb != null && tmpb) {
            offline = true;
        }
        // The property sets offline outright here, so the result at this point follows
        // BPRecoveryProperties. Only the OFFLINE parm below can still switch it on.
        if (!BPRecoveryProperties.processingFromOffLine()) {
            offline = false;
        } else {
            offline = true;
        }

        if (!offline) {
            String tmpP = wfc.getParm("OFFLINE");
            if (tmpP != null) {
                if (tmpP.trim().toLowerCase().equals("true")) {
                    offline = true;
                }
            }
        }

        String showReportParm = wfc.getParm("showReport");
        // Uses the same precedence as the node check: an explicit parm decides, and the property
        // applies only when the parm is absent.
        if (showReportParm != null && showReportParm.equalsIgnoreCase("true") || showReportParm == null && BPRecoveryProperties.showReport()) {
            this.showReport = true;
        }

        // Offline processing returns SUCCESS without touching LIST_KEY, RECOVER or the lock.
        if (offline) {
            wfc.setWFStatusRpt("Status_Report", "taking list from offline");
            wfc.setBasicStatus(BaseWFCConstants.BASIC_STATUS_SUCCESS);
            wfc.setAdvancedStatus("process from offline");
            wfc.unregisterThread();
            return wfc;
        }

        String sState = wfc.getParm("STATE");
        String stateTok = null;
        // The lock is touched only when both lockKey and lockDuration are present in the context.
        String lockKeyStr = (String) wfc.getWFContent("lockKey");
        String lockDurationStr = (String) wfc.getWFContent("lockDuration");
        long time = -1;
        int state = -1;
        WorkFlowMonitor wfm = new WorkFlowMonitor();
        ArrayList list = new ArrayList();
        ArrayList jmsQ = null;
        String sDebug = wfc.getParm("DEBUG");
        boolean fDebug = false;
        HashMap dbSet = null;
        ArrayList firstList = null;

        if (sDebug != null) {
            fDebug = Boolean.valueOf(sDebug).booleanValue();
        }

        if (lockKeyStr != null && lockDurationStr != null) {
            try {
                // A non-numeric duration ends the run with FAILURE and "Parameter ERROR".
                time = Long.parseLong(lockDurationStr);
            } catch (NumberFormatException e) {
                String msg = "Parameter ERROR";
                wfc.setBasicStatus(BaseWFCConstants.BASIC_STATUS_FAILURE);
                wfc.setWFStatusRpt("Status_Report", msg);
                wfc.setAdvancedStatus(msg);
                wfc.unregisterThread();
                if (WFGlobals.out.debug || fDebug)
                    WFGlobals.out.log("WORKFLOW", "SERVICES", "DEB_LockService13", new Object[] { (msg + "") });
                return wfc;
            }

            // When the touch fails, the run gives up with FAILURE. The status report is set, but
            // no advanced status is set on this path.
            if (!LockManager.touch(lockKeyStr, time)) {
                if (WFGlobals.out.debug || fDebug)
                    WFGlobals.out.log("WORKFLOW", "SERVICES", "DEB_WFReportService2");
                wfc.setWFStatusRpt("Status_Report", "lock failed giving up");
                wfc.setBasicStatus(BaseWFCConstants.BASIC_STATUS_FAILURE);
                wfc.unregisterThread();
                return wfc;
            } else {
                if (WFGlobals.out.debug || fDebug)
                    WFGlobals.out.log("WORKFLOW", "SERVICES", "DEB_WFReportService11");
            }
        }

        // A missing or empty STATE parm defaults to ACTIVE.
        if (sState == null || sState.equals("")) {
            sState = "ACTIVE";
        }

        ArrayList stateList = new ArrayList();

        // dbSet is always null at this point, so a new map is made. It maps a state name to that
        // state's ids and drives the per-state sections of the report.
        if (dbSet == null) {
            dbSet = new HashMap();
        }

        boolean shutDownL = false;

        boolean firstMap = false;
        int mState = 0;
        try {
            ArrayList tmpList = null;

            // STATE holds whitespace-separated state names, for example "ACTIVE HALTED". Each name
            // is converted with WFUtil.state2Int.
            StringTokenizer st = new StringTokenizer(sState);
            while (st.hasMoreTokens()) {
                stateTok = st.nextToken();
                state = WFUtil.state2Int(stateTok);
                // only check for shut-down processes if the appropriate
                // property is turned on
                if (state == ControllerWorkFlow.SYSTEM_SHUTDOWN && BPRecoveryProperties.isSystemShutdownReportEnabled()) {
                    tmpList = wfm.getSystemShutdownList();
                    if (tmpList != null && tmpList.size() > 0) {
                        dbSet.put(stateTok, tmpList);
                        wfc.setWFContent("SHUTDOWN_LIST", tmpList);
                        if (list == null) {
                            list = tmpList;
                        } else {
                            list.addAll(tmpList);
                        }
                    }
                    shutDownL = true;
                }
                // Only these numeric states are matched against the monitor's results below. Any
                // other token contributes only through the shutdown branch above.
                if (state == 0 || state == 5 || state == 10 || state == 8 || state == 11) {
                    stateList.add(WFUtil.getState(state, false));
                }

                mState++;
            }
            if (WFGlobals.out.debug || fDebug) {
                WFGlobals.out.log("WORKFLOW", "SERVICES", "DEB_WFReportService3", new Object[] { (stateTok + "") });
                WFGlobals.out.log("WORKFLOW", "SERVICES", "DEB_WFReportService4", new Object[] { (state + "") });
            }
            // shutDownL stays true only when STATE is a single token that is the shutdown state
            // and the property is on. That case is treated as a shutdown-only run.
            if (mState > 1 && shutDownL) {
                shutDownL = false;
            }
            if (WFGlobals.out.debug || fDebug) {
                WFGlobals.out.log("WORKFLOW", "SERVICES", "DEB_WFReportService14", new Object[] { (shutDownL + "") });
            }
            // Null here means no earlier run stored a map, so this run is treated as the first.
            HashMap oldMap = (HashMap) wfc.getWFContent(LIST_KEY);
            if (oldMap == null) {
                firstMap = true;
            }
            // The monitor query is skipped only on a later run that is shutdown-only.
            if (firstMap || !shutDownL) { // avoid old list for shutdown
                                          // processes
                if (WorkFlowMonitor.newStateAndStatus) {
                    tmpList = wfm.getAllIdsWithStateNew(null, -1);
                } else {
                    tmpList = wfm.getAllIdsWithStateOriginal(null);
                }

                if (tmpList != null && tmpList.size() > 0) {
                    if (WFGlobals.out.debug || fDebug) {
                        WFGlobals.out.log("WORKFLOW", "SERVICES", "DEB_WFReportService15", new Object[] { (tmpList.size() + "") });
                    }
                    StringBuffer sp = new StringBuffer();
                    sp.append(CommonUtil.LINE_SEP);
                    Hashtable tMap;
                    for (int i = 0; i < tmpList.size(); i++) {
                        // Each entry is a Hashtable holding an Integer under "STATE" and an
                        // ArrayList of ids under "IDS".
                        tMap = (Hashtable) tmpList.get(i);
                        String stateL = WFUtil.getState(((Integer) tMap.get("STATE")).intValue(), false);
                        // Ids in state 11 are merged into ASYNC_LIST_KEY whether or not that state
                        // was requested. The stored list loses the overlapping ids in place. For
                        // example, stored [a,b] with current [b,c] becomes [b,c,a].
                        if (WFUtil.state2Int(stateL) == 11) { // get the existing
                                                              // list, so we can
                                                              // add to it
                            ArrayList ASyncWfIds = new ArrayList((ArrayList) tMap.get("IDS"));
                            ArrayList tmpArrayList = (ArrayList) wfc.getWFContent(ASYNC_LIST_KEY);
                            if (tmpArrayList != null) {
                                tmpArrayList.removeAll(ASyncWfIds);
                                ASyncWfIds.addAll(tmpArrayList);
                            } else {
                                if (WFGlobals.out.debug || fDebug)
                                    WFGlobals.out.log("WFReportService Tried to get previous ASYNCWFID list and it was null, this is expected on first run but not after.");
                            }
                            wfc.setWFContent(ASYNC_LIST_KEY, ASyncWfIds); // context
                                                                          // holds
                                                                          // the
                                                                          // current
                                                                          // and
                                                                          // earlier
                                                                          // ids
                        }
                        ArrayList tmpL = null; // reset before every use
                        // Only states named in STATE are written to the text and added to list, so
                        // entries for other states are skipped.
                        if (stateList.contains(stateL)) {
                            sp.append(CommonUtil.LINE_SEP);
                            sp.append("IDS with State:");
                            sp.append(stateL);
                            sp.append(CommonUtil.LINE_SEP);
                            tmpL = (ArrayList) tMap.get("IDS");
                            sp.append(CommonUtil.LINE_SEP);
                            if (tmpL != null && tmpL.size() > 0) {
                                sp.append(WFUtil.formatPrint(tmpL));
                                dbSet.put(stateL, tmpL);
                                // tmpL is the monitor's own list and is modified in place. The
                                // running workflow's id is removed from it before it is merged
                                // into list.
                                if (list == null) {
                                    list = tmpL;
                                } else {
                                    // remove current WF
                                    if (tmpL.contains(this.workflowId)) {
                                        tmpL.remove(this.workflowId);
                                        tmpL.trimToSize();
                                    }
                                    list.addAll(tmpL);
                                }
                            }
                        }
                    }
                    // The new per-state text goes in front of any earlier statusMsg.
                    sp.append(this.statusMsg);
                    sp.append(CommonUtil.LINE_SEP);
                    this.statusMsg = sp.toString();
                }
            }
            if (WFGlobals.out.debug || fDebug) {
                WFGlobals.out.log("WORKFLOW", "SERVICES", "DEB_WFReportService5", new Object[] { (stateTok + ""), (tmpList + "") });
            }

            if (sDebug != null) {
                fDebug = Boolean.valueOf(sDebug).booleanValue();
            }
            // FIRST_LIST is saved once per context. It copies the combined list before the own id
            // is removed and before trimming, and the detailed report prints it.
            firstList = (ArrayList) SystemWorkFlowContext.get(wfc, "FIRST_LIST");
            if (firstList == null) { // save
                firstList = new ArrayList(list);
                SystemWorkFlowContext.set(wfc, "FIRST_LIST", firstList);
            }
            if (list != null && list.size() > 0) {
                // Removes one occurrence of this workflow's own id from the combined list.
                if (list.contains(this.workflowId)) {
                    int indx = list.indexOf(this.workflowId);
                    list.remove(indx);
                    list.trimToSize();
                }
                if (WFGlobals.out.debug || fDebug) {
                    WFGlobals.out.log("WORKFLOW", "SERVICES", "DEB_WFReportService16", new Object[] { (list + "") });
                }
                // Shutdown-only runs skip trimming, so shutdown ids are not checked against the
                // live thread and rmi sets.
                if (!shutDownL) {
                    list = trimList(list, fDebug, this.showReport);
                }
            }

            // determine the differences between last WF lists and this WF list
            // 1. Take the WFStatusList from the WorkFlowContext (map1)
            // 2. Get the list containing current ids in an ACTIVE state (list)
            // 3. Get each item in the list (obj) and check to see if the item
            // also exists in the map (has been there for 2 or more cycles)
            // 4a. If is in the map (map1.containsKey(obj)) create map2 and add
            // the obj to it.
            // 4b. Else do nothing with map2.
            // 5. Repeat steps 1-4 for each item in the list. Replace old map
            // with map2.
            HashMap newMap = null;

            Date date = new Date(System.currentTimeMillis());

            if (oldMap == null) {
                // First run: every id in list becomes a key mapped to itself.
                newMap = makeMap(list, new HashMap(64)); // a WFID list ends up in
                                                         // map, as the key, and as
                                                         // the value.

                if (WFGlobals.out.debug || fDebug) {
                    WFGlobals.out.log("WORKFLOW", "SERVICES", "DEB_WFReportService_map", new Object[] { (newMap + "") });
                }
            } else {
                // Later run: only ids present in both the previous map and the current list
                // survive, so an id stays suspected only when it is seen on consecutive runs. For
                // example, old {a,b} with list [b,c] gives {b}.
                newMap = diffMap(oldMap, list, false); // keeps only the ids found
                                                       // in both oldMap and the
                                                       // current list
                if (WFGlobals.out.debug || fDebug) {
                    WFGlobals.out.log("WORKFLOW", "SERVICES", "DEB_WFReportService_map1", new Object[] { (state + "") });
                    WFGlobals.out.log("WORKFLOW", "SERVICES", "DEB_WFReportService_map2", new Object[] { (oldMap + "") });
                    WFGlobals.out.log("WORKFLOW", "SERVICES", "DEB_WFReportService_map3", new Object[] { (list + "") });
                    WFGlobals.out.log("WORKFLOW", "SERVICES", "DEB_WFReportService_map4", new Object[] { (newMap + "") });
                }
            }

            if (firstMap || !shutDownL || this.showReport) {
                // The JMS queue is read on a first run, on any non-shutdown run, or when
                // showReport is on, even if it is then used only for the report text.
                jmsQ = MQBrowserUtil.getWFFromJMSQ(fDebug);
                if (WFGlobals.out.debug || fDebug) {
                    WFGlobals.out.log("WORKFLOW", "SERVICES", "DEB_WFReportService_map5", new Object[] { (jmsQ + "") });
                }
                if (this.showReport) {
                    StringBuffer bb = new StringBuffer();
                    bb.append(CommonUtil.LINE_SEP);
                    bb.append("WFs  in queue:");
                    bb.append(CommonUtil.LINE_SEP);
                    bb.append(WFUtil.formatPrint(jmsQ));
                    bb.append(CommonUtil.LINE_SEP);
                    bb.append(this.statusMsg);
                    bb.append(CommonUtil.LINE_SEP);
                    this.statusMsg = bb.toString();
                }
                if ((firstMap || !shutDownL) && jmsQ != null && jmsQ.size() > 0) {
                    // Removes the queued ids. For example, newMap {b,d} with jmsQ [d] becomes {b}.
                    newMap = diffMap(newMap, jmsQ, true); // drop ids still
                                                          // waiting in the JMS
                                                          // queue
                    if (WFGlobals.out.debug || fDebug) {
                        WFGlobals.out.log("WORKFLOW", "SERVICES", "DEB_WFReportService6");
                    }
                }
            }

            // if we have a list flag it for recovery
            if (firstMap) {
                // A first run sets RECOVER from its list. Later runs clear RECOVER below and set it
                // again only when the narrowed map still holds ids.
                if (newMap != null && newMap.size() > 0) {
                    // On a first run with an empty map, LIST_KEY is not stored, so the next run is
                    // again treated as a first run.
                    wfc.setWFContent("RECOVER", "TRUE");
                    wfc.setWFContent(LIST_KEY, newMap);
                }
            } else { // do not run recover unless we do find suspected hung
                     // processes
                SystemWorkFlowContext.remove(wfc, "RECOVER");
                if (newMap == null) { // force list to always be a map
                    newMap = new HashMap();
                }
                if (newMap.size() > 0) {
                    wfc.setWFContent("RECOVER", "TRUE");
                }
                // Stored even when empty, so the next run takes the diffMap path instead of the
                // first-run path.
                wfc.setWFContent(LIST_KEY, newMap);
            }
            if (WFGlobals.out.debug || fDebug) {
                WFGlobals.out.log("In WFReportService " + LIST_KEY + " (newMap) = " + newMap);
            }

            String termInvalidWFD = wfc.getParm("termInvalidWFD");
            // termInvalidWFD, from the property or the parm, sets RECOVER regardless of whether
            // the map is empty.
            if (BPRecoveryProperties.termWFWithInvalidWFD() || (termInvalidWFD != null && termInvalidWFD.toLowerCase().equals("true"))) {
                wfc.setWFContent("RECOVER", "TRUE");
            }

            buf.append("WFReportService from ");
            buf.append(date.toString());
            buf.append(CommonUtil.LINE_SEP);
            buf.append("The following Business Processes are thought to be active(hung)");
            buf.append(CommonUtil.LINE_SEP);
            // The hung section is printed on a first run or when the previous map was non-empty.
            // For each state it prints the ids still in list after own-id removal and trimming,
            // not the contents of newMap.
            if ((oldMap != null && !oldMap.isEmpty()) || firstMap) {
                buf.append("WFs = ");
                buf.append(CommonUtil.LINE_SEP);
                if (dbSet != null && dbSet.size() > 0) {
                    String key = null;
                    for (Iterator it = dbSet.keySet().iterator(); it.hasNext();) {
                        key = (String) it.next();
                        // Shutdown ids are skipped here because they get their own section below.
                        if (key != null && key.equals("SYSTEM_SHUTDOWN")) {
                            continue;
                        }
                        ArrayList listS = null;
                        ArrayList tmpF = (ArrayList) dbSet.get(key);
                        // When list is empty or null, nothing is printed for any state.
                        if (tmpF != null && tmpF.size() > 0 && list != null && list.size() > 0) {
                            for (int m = 0; m < tmpF.size(); m++) {
                                if (list.contains(tmpF.get(m))) {
                                    if (listS == null) {
                                        listS = new ArrayList();
                                    }
                                    listS.add(tmpF.get(m));
                                }
                            }
                            buf.append(WFUtil.formatPrint(listS));
                            buf.append(CommonUtil.LINE_SEP);
                            if (WFGlobals.out.debug || fDebug) {
                                WFGlobals.out.log("WORKFLOW", "SERVICES", "DEB_WFReportService17", new Object[] { (listS + "") });
                            }
                            listS = null;
                        }
                    }
                }
            } else {
                buf.append("No Business Process found.");
                buf.append(CommonUtil.LINE_SEP);
            }

            buf.append(CommonUtil.LINE_SEP);
            buf.append(CommonUtil.LINE_SEP);
            buf.append("The following Business Processes are thought to be HALTED from shutdown.");
            buf.append(CommonUtil.LINE_SEP);
            // Falls back to the SHUTDOWN_LIST saved in the context by an earlier run when this run
            // did not fetch shutdown ids.
            ArrayList shutL = (ArrayList) dbSet.get("SYSTEM_SHUTDOWN");
            if (shutL == null) {
                shutL = (ArrayList) wfc.getWFContent("SHUTDOWN_LIST");
            }
            if (shutL == null || shutL.size() == 0) {
                buf.append("No Business Process found.");
                buf.append(CommonUtil.LINE_SEP);
            } else {
                buf.append(CommonUtil.LINE_SEP);
                buf.append("WFs = ");
                buf.append(CommonUtil.LINE_SEP);
                buf.append(WFUtil.formatPrint(shutL));
                buf.append(CommonUtil.LINE_SEP);
            }

            buf.append(CommonUtil.LINE_SEP);
            if (this.showReport) {
                buf.append(CommonUtil.LINE_SEP);
                buf.append("SHOW Report");
                buf.append(CommonUtil.LINE_SEP);
                buf.append(this.statusMsg);
                // Reads FIRST_LIST again from the system context when the local copy is empty.
                if (firstList == null || firstList.size() == 0) {// pick up
                                                                 // "FIRST_LIST"
                                                                 // from
                                                                 // SystemWorkFlowContext
                    firstList = (ArrayList) SystemWorkFlowContext.get(wfc, "FIRST_LIST");
                }
                if (firstList != null && firstList.size() > 0) {
                    buf.append(CommonUtil.LINE_SEP);
                    buf.append(CommonUtil.LINE_SEP);
                    buf.append("First List from  DB: ");
                    buf.append(CommonUtil.LINE_SEP);
                    buf.append(WFUtil.formatPrint(firstList));
                    buf.append(CommonUtil.LINE_SEP);
                }
            } else {
                buf.append(CommonUtil.LINE_SEP);
                buf.append("Detailed business process reporting is disabled.");
                buf.append(CommonUtil.LINE_SEP);
                buf.append("Enable detailed reporting via the boolean business process parameter, 'showReport'.");
            }

            wfc.setWFStatusRpt("Status_Report", buf.toString());
            // SUCCESS here means only that the report was built; whether recovery is needed is
            // carried by the RECOVER entry.
            wfc.setBasicStatus(BaseWFCConstants.BASIC_STATUS_SUCCESS);

        } catch (NamingException ne) {
            // A NamingException raised anywhere in the try block is reported as a queue lookup
            // failure, and no report text is built.
            wfc.setBasicStatus(BaseWFCConstants.BASIC_STATUS_FAILURE);
            wfc.setAdvancedStatus("Nameing ERROR");
            wfc.setWFStatusRpt("Status_Report", "NamingException while looking up Queue." + ne.toString());
            WFGlobals.out.logException("WORKFLOW", "SERVICES", "ERR_NamingException1", ne);
        } finally {
            // Runs after success as well as after a NamingException.
            wfc.unregisterThread(); // just in case we error out
        }
        return wfc;
    }

    /**
     * Returns a copy of mapIn with each list element added as a key mapped to itself, skipping
     * keys already present. When list is null or empty, mapIn itself is returned, not a copy, and
     * it may be null. For example, mapIn {a} with list [a,b] gives {a,b}.
     */
    private HashMap makeMap(ArrayList list, HashMap mapIn)
    {
        Object o = null;
        HashMap map = null;

        if (list != null && list.size() > 0) {
            if (mapIn == null) {
                mapIn = new HashMap();
            }
            map = new HashMap(mapIn);

            for (Iterator it = list.iterator(); it.hasNext();) { // add ids not
                                                                 // already in
                                                                 // the map
                o = it.next();
                if (mapIn.containsKey(o)) {
                    continue;
                }
                map.put(o, o);
            }
        } else {
            map = mapIn;
        }

        return map;
    }

    /**
     * Has two modes. When jms is false, the result is a new map holding each list element that is
     * a key of m1, which is an intersection. When jms is true, the result is a copy of m1 minus
     * every key found in list. With an empty or null list, the starting map is returned unchanged:
     * empty when jms is false, and the copy of m1 when jms is true.
     */
    private HashMap diffMap(HashMap m1, ArrayList list, boolean jms)
    {
        HashMap map = null;
        if (jms) {
            map = new HashMap(m1);
        } else {
            map = new HashMap();
        }
        Object o = null;

        if (list != null && m1 != null) {
            // An empty list is only logged, and the starting map is returned as is.
            if (list.size() == 0) {
                if (WFGlobals.out.debug) {
                    WFGlobals.out.logDebug("WORKFLOW", "SERVICES", "DEB_WFReportService7");
                }
            } else {
                if (WFGlobals.out.debug) {
                    WFGlobals.out.logDebug("WORKFLOW", "SERVICES", "DEB_WFReportService8", new Object[] { (list + "") });
                }

                for (Iterator it = list.iterator(); it.hasNext();) {
                    o = it.next();
                    if (m1.containsKey(o)) {
                        if (!jms) {
                            map.put(o, o);
                        } else {
                            map.remove(o);
                        }
                    }
                }
            }
        } else {
            // nothing we can do here m1 and list will not be set
            return map;
        }
        return map;
    }

    /*
     * GENERAL NOTES (1) MQBrowserUtil.getLiveSet(debug, "getwfthread") - the set of WFIDs running in a thread. (2)
     * MQBrowserUtil.getLiveSet(debug, "listwfliveinfo") - the set of WFIDs reported as running in rmi. (3) "l" - the list
     * of WFIDs to trim. Anything found in either set is removed from the returned list.
     */
    private ArrayList trimList(ArrayList l, boolean debug, boolean showReport)
    {
        String wfId = null;
        ArrayList list = null;

        if (l != null && l.size() != 0) {
            list = new ArrayList();
        } else if (!showReport) {
            return list;
        }

        HashSet activeWFThreads = MQBrowserUtil.getLiveSet(debug, "getwfthread");
        HashSet activeDatas = MQBrowserUtil.getLiveSet(debug, "listwfliveinfo");

        if (WFGlobals.out.debug || debug) {
            WFGlobals.out.log("WORKFLOW", "SERVICES", "DEB_WFReportService9", new Object[] { (activeWFThreads + "") });
            WFGlobals.out.log("WORKFLOW", "SERVICES", "DEB_WFReportService10", new Object[] { (activeDatas + "") });
        }

        if (activeWFThreads == null && activeDatas == null) {

            return null;
        }

        HashSet tmpS = null;
        HashSet tmpT = null;
        if (activeWFThreads == null) {
            tmpT = new HashSet();
        } else {
            tmpT = new HashSet(activeWFThreads);
        }

        // Removes from activeDatas, the set returned by getLiveSet, every id also running in a
        // thread. The rmi section then lists only ids not already in the thread section. Iterating
        // over the copy tmpS allows removing from the original.
        if (activeDatas != null && activeDatas.size() > 0) {
            tmpS = new HashSet(activeDatas);
            String tmp;
            Iterator itt = tmpS.iterator();
            while (itt.hasNext()) {
                tmp = (String) itt.next();
                if (tmpT.contains(tmp)) {
                    activeDatas.remove(tmp);
                }
            }
            // An emptied rmi set becomes null before it is printed and merged.
            if (activeDatas.isEmpty()) {
                activeDatas = null;
            }
        }

        if (WFGlobals.out.debug || debug) {
            WFGlobals.out.log("WORKFLOW", "SERVICES", "INFO_WFReportService_trimList", new Object[] { (activeWFThreads + "") });
            WFGlobals.out.log("WORKFLOW", "SERVICES", "INFO_WFReportService_trimList1", new Object[] { (l + "") });
        }

        Iterator it;
        StringBuffer sb = new StringBuffer();
        sb.append(CommonUtil.LINE_SEP);
        sb.append("WFs running in threads:");
        sb.append(WFUtil.formatPrint(tmpT));
        sb.append(CommonUtil.LINE_SEP);
        sb.append("WFs running in rmi:");
        sb.append(CommonUtil.LINE_SEP);
        sb.append(WFUtil.formatPrint(activeDatas));
        sb.append(CommonUtil.LINE_SEP);
        // tmpA is the union of both live sets, and any id in it is treated as not hung.
        HashSet tmpA = new HashSet();
        if (tmpT != null) {
            tmpA.addAll(tmpT);
        }
        if (activeDatas != null) {
            tmpA.addAll(activeDatas);
        }

        // keep only the ids not found running in a thread or in rmi
        if (l != null && l.size() > 0) {
            for (it = l.iterator(); it.hasNext();) {
                wfId = (String) it.next();
                // Null ids are dropped along with the live ones.
                if (wfId != null && tmpA.contains(wfId) == false) {
                    list.add(wfId);
                }
            }
        }
        // sb already holds the header text, so this always adds the live-set text in front of
        // statusMsg.
        if (sb.length() > 0) {
            sb.append(this.statusMsg);
            sb.append(CommonUtil.LINE_SEP);
            this.statusMsg = sb.toString();
        }
        return list;
    }
}
