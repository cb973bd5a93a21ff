/*
 * Carries out the engine's remote operations by running processes through WEHelper in the caller's
 * thread; only initDispatch starts a thread of its own. Resume and restart read stored contexts
 * from the database. The continue forms read a stored step, set its status and choose the next
 * step from that step's transitions. The token node and the node map are static, shared by every
 * instance, and filled by setTokenNode and setup.
 */
package com.obbenor.woodstock.workflow.engine;

import com.obbenor.woodstock.interfaces.bpm.IWorkFlowContext;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.workflow.BaseWFCConstants;
import com.obbenor.woodstock.workflow.InitialWorkFlowContext;
import com.obbenor.woodstock.workflow.SystemWorkFlowContext;
import com.obbenor.woodstock.workflow.WFGlobals;
import com.obbenor.woodstock.workflow.WorkFlow;
import com.obbenor.woodstock.workflow.WorkFlowContext;
import com.obbenor.woodstock.workflow.WorkFlowContextCookie;
import com.obbenor.woodstock.workflow.WorkFlowMonitor;
import com.obbenor.woodstock.workflow.WorkFlowNotFoundException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * The embedded engine behind WorkFlowEngineRMI: every form runs the process through WEHelper.
 * A process started from a running step is recorded in that step's system content
 * (WFE_WFC_LIST, or WFE_WFC_ERROR when it failed to start) and as a child of its process
 * (WORKFLOW_LINKAGE).
 */
public class WorkFlowEngineRMIImpl implements ASIWorkFlowEngineRMI {

	/** The node that holds the cluster token, as the ops server's heartbeat last told it. */
	private static volatile String tokenNode = null;

	/** The cluster's nodes by name, as the ops server's heartbeat hands them over. */
	private static final java.util.Map nodes = new java.util.concurrent.ConcurrentHashMap();

	public void setTokenNode(String nodeName) {
		// Logs only when the token node changes to a non-null name; null is stored without a log
		// line.
		if (nodeName != null && !nodeName.equals(tokenNode)) {
			WFGlobals.out.log("[WorkFlowEngineRMIImpl] token node is " + nodeName);
		}
		tokenNode = nodeName;
	}

	public void setup(com.obbenor.woodstock.ops.OpsNodeInfo nodeInfo) {
		// Node info without a name is ignored, and newer info for a name replaces the older.
		if (nodeInfo != null && nodeInfo.nodeName != null) {
			nodes.put(nodeInfo.nodeName, nodeInfo);
		}
	}

	public WorkFlowContextCookie dispatch(InitialWorkFlowContext iwfc) throws Exception {
		WorkFlowContext wfc = new WEHelper().iwfcRun(iwfc);
		return cookie(wfc);
	}

	public WorkFlowContext dispatch(WorkFlowContext orig_wfc, InitialWorkFlowContext iwfc, String msgToChildWFCId) throws Exception {
		WEHelper helper = new WEHelper();
		// Unlike iwfcRun, no step 0 is stored for the child before it runs.
		WorkFlowContext child = helper.newProcess(iwfc);
		// The parent id is set after newProcess, so it replaces any parent named in the initial
		// context.
		child.setParentWFId(orig_wfc.getWorkFlowId());
		// The link is written before the child runs, so a child that fails still shows as a child
		// of this process.
		WorkFlow.addChild(orig_wfc.getWorkFlowId(), child.getWorkFlowId());
		try {
			// The child runs in this thread, so the parent step waits until the child ends or
			// waits. A failure lists the child under WFE_WFC_ERROR and rethrows to the caller.
			helper.runSteps(child);
			list(orig_wfc, "WFE_WFC_LIST").add(new DeferredWorkFlowDetail(child));
		} catch (Exception e) {
			list(orig_wfc, "WFE_WFC_ERROR").add(child);
			throw e;
		}
		return orig_wfc;
	}

	public IWorkFlowContext dispatch(IWorkFlowContext wfc) throws Exception {
		// The context must be a WorkFlowContext or the cast fails. It runs from its stored next
		// step with its current context id.
		return new WEHelper().runSteps((WorkFlowContext) wfc);
	}

	/**
	 * Starts the process in a thread of its own and returns at once.
	 */
	public WorkFlowContextCookie initDispatch(InitialWorkFlowContext iwfc) throws Exception {
		final WEHelper helper = new WEHelper();
		// newProcess runs in the caller's thread, so an unknown definition fails this call.
		// Failures while running are only logged, and the cookie carries no context.
		final WorkFlowContext wfc = helper.newProcess(iwfc);
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					helper.runSteps(wfc);
				} catch (Exception e) {
					WFGlobals.out.logException("[WorkFlowEngineRMIImpl] process " + wfc.getWorkFlowId(), e);
				}
			}
		}, "EmbeddedEngine-" + wfc.getWorkFlowId());
		t.start();
		return new WorkFlowContextCookie(wfc.getWorkFlowDefinitionID(), wfc.getWorkFlowId(), wfc.getWorkFlowContextId(), null);
	}

	/**
	 * Stores the first context of the process with the status given, without running it.
	 */
	public WorkFlowContext delayDispatch(InitialWorkFlowContext iwfc, int status) throws Exception {
		WorkFlowContext wfc = new WEHelper().newProcess(iwfc);
		wfc.setBasicStatus(status);
		WEHelper.store(wfc);
		return wfc;
	}

	/**
	 * Runs a process started in the same thread as its caller.
	 */
	public WorkFlowContextCookie syncQueuedDispatch(InitialWorkFlowContext iwfc) throws Exception {
		return dispatch(iwfc);
	}

	/**
	 * Continues the stored step named by the initial context with the status it gives.
	 */
	public WorkFlowContextCookie continueDispatch(InitialWorkFlowContext iwfc, Integer mergeType) throws Exception {
		return cookie(continueStored(iwfc));
	}

	public WorkFlowContext continueDispatch(WorkFlowContext orig_wfc, InitialWorkFlowContext iwfc, Integer mergeType) throws Exception {
		WorkFlowContext wfc = continueStored(iwfc);
		// The continued process is listed on the calling step but not linked to its process as a
		// child.
		list(orig_wfc, "WFE_WFC_LIST").add(new DeferredWorkFlowDetail(wfc));
		return orig_wfc;
	}

	/**
	 * Runs the process on from the context (again from its current step when restartService).
	 */
	public WorkFlowContextCookie continueSequence(WorkFlowContext wfcToContinue, boolean restartService) throws Exception {
		if (restartService) {
			// Pointing the next step at the current one makes runSteps run that step again.
			wfcToContinue.setNextActivityInfoId(wfcToContinue.getActivityInfoId());
		}
		// Gives the context a new id before running, as runSteps does after each step it stores.
		wfcToContinue.newWfcId();
		return cookie(new WEHelper().runSteps(wfcToContinue));
	}

	public int resumeWorkFlowInstance(long workflowId) throws Exception {
		// A halted process reruns its failed step, and a manually or automatically interrupted one
		// goes on to its next step. Any other state returns -1 without reading anything.
		int state = new WorkFlowMonitor().getState(String.valueOf(workflowId), null);
		boolean rerunStep;
		if (state == WorkFlowMonitor.STATE_HALTED) {
			rerunStep = true;
		} else if (state == WorkFlowMonitor.STATE_INTERRUPTED_MAN || state == WorkFlowMonitor.STATE_INTERRUPTED_AUTO) {
			rerunStep = false;
		} else {
			return -1;
		}
		WorkFlowContext wfc = new WorkFlowContext();
		// Continues from the last stored context of the process.
		wfc.read(new WorkFlow(workflowId).getLastWFCId());
		continueSequence(wfc, rerunStep);
		return 0;
	}

	public WorkFlowContextCookie restartWorkflowInstance(long workflowId) throws Exception {
		WorkFlowContext wfc = new WorkFlowContext();
		Connection conn = JDBCService.getConnection();
		try {
			String first;
			PreparedStatement ps = conn.prepareStatement(JDBCService.getNamedSQL(conn, "wf_first_wfc"));
			try {
				ps.setLong(1, workflowId);
				ResultSet rs = ps.executeQuery();
				try {
					// Only the first column of the first row is used; no row means the process is
					// not found.
					first = rs.next() ? rs.getString(1) : null;
				} finally {
					rs.close();
				}
			} finally {
				ps.close();
			}
			if (first == null) {
				throw new WorkFlowNotFoundException("No process " + workflowId);
			}
			wfc.read(first);
		} finally {
			JDBCService.freeConnection(conn);
		}
		// The run becomes a new process with its own id, and the stored process is left as it was.
		wfc.setWorkFlowId(WEHelper.nextWorkFlowId());
		wfc.resetStepId();
		wfc.newWfcId();
		wfc.setStartTime(System.currentTimeMillis());
		wfc.setNextActivityInfoId(wfc.getWorkFlowDefinition().getStartIndex());
		// As in iwfcRun, the start is stored as step 0, then gets a new context id for the first
		// step that runs.
		WEHelper.store(wfc);
		wfc.newWfcId();
		return cookie(new WEHelper().runSteps(wfc));
	}

	private WorkFlowContext continueStored(InitialWorkFlowContext iwfc) throws Exception {
		WorkFlowContext wfc = new WorkFlowContext();
		wfc.read(iwfc.getContinueWfcId());
		// A success or warning status picks its own transition. Any other status given, waiting
		// included, takes the transition for 1, and "" passes no decision value.
		wfc.setBasicStatus(iwfc.getContinueStatus());
		if (iwfc.getContinueAdvancedStatus() != null) {
			wfc.setAdvancedStatus(iwfc.getContinueAdvancedStatus());
		}
		int next = wfc.getWorkFlowDefinition().getActivity(wfc.getActivityInfoId())
				.getNextByStatus(iwfc.getContinueStatus() == BaseWFCConstants.BASIC_STATUS_SUCCESS || iwfc.getContinueStatus() == BaseWFCConstants.BASIC_STATUS_WARNING ? iwfc.getContinueStatus() : 1, "");
		wfc.setNextActivityInfoId(next);
		wfc.newWfcId();
		return new WEHelper().runSteps(wfc);
	}

	private static WorkFlowContextCookie cookie(WorkFlowContext wfc) {
		return new WorkFlowContextCookie(wfc.getWorkFlowDefinitionID(), wfc.getWorkFlowId(), wfc.getWorkFlowContextId(), wfc);
	}

	private static ArrayList list(WorkFlowContext wfc, String key) {
		// The list is created and stored on first use, so later adds under the same key go to the
		// same list; for example, two child dispatches leave two entries in WFE_WFC_LIST.
		ArrayList al = (ArrayList) SystemWorkFlowContext.get(wfc, key);
		if (al == null) {
			al = new ArrayList();
			SystemWorkFlowContext.set(wfc, key, al);
		}
		return al;
	}
}
