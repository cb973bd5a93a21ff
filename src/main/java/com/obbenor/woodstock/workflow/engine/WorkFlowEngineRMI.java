package com.obbenor.woodstock.workflow.engine;

import com.obbenor.woodstock.interfaces.bpm.IWorkFlowContext;
import com.obbenor.woodstock.workflow.InitialWorkFlowContext;
import com.obbenor.woodstock.workflow.WorkFlowContext;
import com.obbenor.woodstock.workflow.WorkFlowContextCookie;

import java.rmi.Remote;

/**
 * The engine as other JVMs reach it (bound as "WorkFlowEngineRMI"): the ways a process is
 * started, continued or put aside.
 */
public interface WorkFlowEngineRMI extends Remote {

	/** Starts the process of the initial context and runs it. */
	WorkFlowContextCookie dispatch(InitialWorkFlowContext iwfc) throws Exception;

	/** Starts a child process from the running step orig_wfc and returns orig_wfc. */
	WorkFlowContext dispatch(WorkFlowContext orig_wfc, InitialWorkFlowContext iwfc, String msgToChildWFCId) throws Exception;

	/** Runs a stored process on from its context. */
	IWorkFlowContext dispatch(IWorkFlowContext wfc) throws Exception;

	/**
	 * Runs a halted process on from its failed step, or an interrupted one from its next step.
	 *
	 * @return 0 when it ran, -1 when the process is in no state to resume
	 */
	int resumeWorkFlowInstance(long workflowId) throws Exception;

	/** Runs the process again from its first step as a new process. */
	WorkFlowContextCookie restartWorkflowInstance(long workflowId) throws Exception;
}
