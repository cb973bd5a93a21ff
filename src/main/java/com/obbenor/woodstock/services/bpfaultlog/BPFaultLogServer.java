package com.obbenor.woodstock.services.bpfaultlog;

import com.obbenor.woodstock.services.AdapterException;
import com.obbenor.woodstock.services.IAdapterRMI;
import com.obbenor.woodstock.workflow.Document;

import java.rmi.RemoteException;

/**
 * The fault-log adapter that BPFaultLogImpl hands its entries to (BPFaultLogServerImpl), reached
 * over RMI under its lookup name like every adapter.
 */
public interface BPFaultLogServer extends IAdapterRMI {

	void log(String level, String msg, Document doc) throws AdapterException, RemoteException;

	void log(String level, String msg, Document doc, long maxLogSize) throws AdapterException, RemoteException;

	void log(String level, String msg, Document doc, long maxLogSize, boolean includeBody) throws AdapterException, RemoteException;
}
