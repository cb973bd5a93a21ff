package com.obbenor.woodstock.services;

import com.obbenor.woodstock.workflow.WorkFlowContext;
import com.obbenor.woodstock.workflow.WorkFlowException;

/**
 * A service that a process step runs: it reads its parameters and documents from the context,
 * does its work, sets the step's status and returns the context.
 */
public interface IService {

	WorkFlowContext processData(WorkFlowContext wfc) throws java.rmi.RemoteException, WorkFlowException;
}
