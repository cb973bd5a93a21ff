/*
 * Runs a definition whose single step is WFStateFilterService, with no report step before it to
 * supply hung processes. It checks that the step succeeds and leaves MANUAL_LIST unset.
 */
package com.obbenor.woodstock.workflow.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obbenor.woodstock.workflow.InitialWorkFlowContext;
import com.obbenor.woodstock.workflow.WorkFlowContext;
import com.obbenor.woodstock.workflow.WorkFlowDef;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * WFStateFilterService, called by a process step, sorts the processes that a report found
 * hung by the recovery level of their definitions.
 */
public class WFStateFilterServiceTest {

	private static WorkFlowContext run(String name, String steps) throws Exception {
		WorkFlowDef wfd = new WorkFlowDef();
		wfd.setXML("<process name='" + name + "'><sequence>" + steps + "</sequence></process>");
		wfd.storeWFD(0, 0, new PrintStream(new ByteArrayOutputStream()), true, false, false, false, false);
		InitialWorkFlowContext iwfc = new InitialWorkFlowContext();
		iwfc.setWorkFlowName(name);
		iwfc.setUserToken("admin");
		iwfc.setDocumentBody("x".getBytes("UTF-8"));
		return iwfc.run();
	}

	private static String step(String service) {
		// The input message copies the service's results into the process data, so MANUAL_LIST
		// would be readable there if the step had set it.
		return "<operation><participant name='" + service + "'/><output message='o'/><input message='i'><assign to='.' from='*'/></input></operation>";
	}

	@Test
	public void aProcessStepReportsThatNothingIsHung() throws Exception {
		WorkFlowContext wfc = run("HStateFilterStep", step("WFStateFilterService"));
		assertEquals(0, wfc.getBasicStatus());
		assertNull(wfc.getWFContent(WFStateFilterService.MANUAL_LIST));
	}
}
