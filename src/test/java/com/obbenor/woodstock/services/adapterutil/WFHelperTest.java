/*
 * Stores a one-step process that calls OpsCommandService, then starts it through WFHelper and
 * checks the finished state. The test reads the process state back through the cookie that start
 * returns.
 */
package com.obbenor.woodstock.services.adapterutil;

import static org.junit.Assert.assertEquals;

import com.obbenor.woodstock.workflow.InitialWorkFlowContext;
import com.obbenor.woodstock.workflow.WorkFlowContextCookie;
import com.obbenor.woodstock.workflow.WorkFlowDef;
import com.obbenor.woodstock.workflow.WorkFlowMonitor;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * WFHelper runs a process in a JVM of its own, outside the node.
 */
public class WFHelperTest {

	@Test
	public void runsAProcessWithAnOpsCommandStepOutsideTheNode() throws Exception {
		WorkFlowDef wfd = new WorkFlowDef();
		// One operation: the output message assigns GETSYSTEMTIME to opsCommand, and the input
		// message takes the reply.
		wfd.setXML("<process name='HOpsOutside'><sequence><operation><participant name='OpsCommandService'/>"
				+ "<output message='o'><assign to='opsCommand'>GETSYSTEMTIME</assign></output><input message='i'/></operation></sequence></process>");
		// The print stream writes to memory, so storage messages are discarded.
		wfd.storeWFD(0, 0, new PrintStream(new ByteArrayOutputStream()), true, false, false, false, false);
		InitialWorkFlowContext iwfc = new InitialWorkFlowContext();
		iwfc.setWorkFlowName("HOpsOutside");
		iwfc.setUserToken("admin");
		WFHelper wfh = new WFHelper();
		WorkFlowContextCookie wfcc = wfh.start(iwfc, true);
		// getState takes the cookie from start, and the process must already be complete when the
		// test reads it.
		assertEquals(WorkFlowMonitor.STATE_COMPLETE, wfh.getState(wfcc));
	}
}
