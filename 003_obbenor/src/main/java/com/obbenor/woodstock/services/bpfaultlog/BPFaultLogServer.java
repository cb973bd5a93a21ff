package com.obbenor.woodstock.services.bpfaultlog;

import com.obbenor.woodstock.services.AdapterException;
import com.obbenor.woodstock.workflow.Document;

/**
 * The fault-log adapter that BPFaultLogImpl hands its entries to (BPFaultLogServerImpl).
 */
public interface BPFaultLogServer {

	void log(String level, String msg, Document doc) throws AdapterException;

	void log(String level, String msg, Document doc, long maxLogSize) throws AdapterException;

	void log(String level, String msg, Document doc, long maxLogSize, boolean includeBody) throws AdapterException;
}
