package com.obbenor.woodstock.workflow.queue;

import com.obbenor.woodstock.workflow.WFGlobals;
import com.obbenor.woodstock.workflow.WorkFlowContext;
import com.obbenor.woodstock.workflow.engine.WEHelper;

/**
 * Takes the processes of a blocked queue: with persist, each is stored as a waiting step, so it
 * can be continued by its step id once the engine runs again.
 */
public class BlockedQueueExecutor {

	private BlockedQueueExecutor() {
	}

	public static void execute(wfTransporter t, boolean persist) {
		if (!persist) {
			return;
		}
		try {
			WorkFlowContext wfc = t.getContext();
			wfc.newWfcId();
			wfc.setBasicStatusWaiting();
			WEHelper.store(wfc);
			WFGlobals.shutdownout.logInfo("BlockedQueueExecutor stored " + t + " as step " + wfc.getWorkFlowContextId());
		} catch (Exception e) {
			WFGlobals.shutdownout.logException("BlockedQueueExecutor cannot store " + t, e);
		}
	}
}
