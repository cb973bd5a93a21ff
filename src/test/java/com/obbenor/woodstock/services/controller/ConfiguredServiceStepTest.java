/*
 * Saves an ExecCtrlService instance with priority 7 under a name made unique by nanoTime, and
 * stores a process whose only participant is that name. It then runs the process and expects
 * success with JMS priority 7. The process itself assigns no priority, so that value can only come
 * from the instance's parameters.
 */
package com.obbenor.woodstock.services.controller;

import static org.junit.Assert.assertEquals;

import com.obbenor.woodstock.services.SII;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.workflow.InitialWorkFlowContext;
import com.obbenor.woodstock.workflow.WorkFlowContext;
import com.obbenor.woodstock.workflow.WorkFlowDef;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;

import org.junit.Test;

/**
 * A step names a configured service instance (SERVICE_INSTANCE): it runs the class of the
 * instance's definition with the instance's parameters.
 */
public class ConfiguredServiceStepTest {

	@Test
	public void aStepCallsAConfiguredInstance() throws Exception {
		// A fresh name on each run means every run saves a new instance and stores a new process
		// rather than reusing earlier ones.
		String name = "InstExecCtrl" + System.nanoTime();
		SII sii = new SII();
		sii.setServiceNameOnly(name);
		sii.setDefName("ExecCtrlService");
		sii.setProperty("priority", "7");
		Connection conn = JDBCService.getConnection();
		try {
			// The connection is freed in finally even when save throws.
			sii.save(conn);
		} finally {
			JDBCService.freeConnection(conn);
		}
		WorkFlowDef wfd = new WorkFlowDef();
		wfd.setXML("<process name='" + name + "'><sequence><operation><participant name='" + name
				+ "'/><output message='o'/><input message='i'/></operation></sequence></process>");
		wfd.storeWFD(0, 0, new PrintStream(new ByteArrayOutputStream()), true, false, false, false, false);
		InitialWorkFlowContext iwfc = new InitialWorkFlowContext();
		iwfc.setWorkFlowName(name);
		iwfc.setUserToken("admin");
		iwfc.setDocumentBody("x".getBytes("UTF-8"));
		WorkFlowContext wfc = iwfc.run();
		assertEquals(0, wfc.getBasicStatus());
		assertEquals(7, wfc.getJMSPriority());
	}
}
