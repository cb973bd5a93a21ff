package com.obbenor.woodstock.event.listeners.rule;

import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.workflow.InitialWorkFlowContext;
import com.obbenor.woodstock.workflow.WorkFlowContextCookie;

/**
 * A rule action of type "bp": starts the business process that the rule names, with the XML of
 * the matched event as its primary document (AFCRuleMatchHandler loads this class by name).
 */
public class RuleMatchHandler {

	private final String event;

	public RuleMatchHandler(String event) {
		this.event = event;
	}

	/**
	 * Starts bpName in this node's engine and returns at once.
	 */
	public WorkFlowContextCookie launchBP(String bpName) throws Exception {
		InitialWorkFlowContext iwfc = new InitialWorkFlowContext();
		iwfc.setWorkFlowName(bpName);
		iwfc.setUserToken("admin");
		iwfc.setDocumentBody(event.getBytes("UTF-8"));
		WorkFlowContextCookie cookie = iwfc.start();
		LogService.logDebug("RuleMatchHandler.launchBP started " + bpName);
		return cookie;
	}
}
