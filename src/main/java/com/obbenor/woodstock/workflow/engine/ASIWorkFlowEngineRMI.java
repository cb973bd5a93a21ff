package com.obbenor.woodstock.workflow.engine;

import com.obbenor.woodstock.ops.OpsNodeInfo;
import java.rmi.RemoteException;

/**
 * The engine of a clustered node as its ops server's heartbeat reaches it (bound as
 * "WorkFlowEngineRMI"): which node holds the cluster token, and the state of the other nodes when
 * multicast is off.
 */
public interface ASIWorkFlowEngineRMI extends WorkFlowEngineRMI {

	/** Tells the engine that the named node holds the cluster token. */
	void setTokenNode(String nodeName) throws RemoteException;

	/** Hands the engine the current information of one node. */
	void setup(OpsNodeInfo nodeInfo) throws RemoteException;
}
