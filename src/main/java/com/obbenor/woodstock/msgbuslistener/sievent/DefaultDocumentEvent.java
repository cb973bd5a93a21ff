/*
 * A fallback DocumentEvent that does nothing: fireMsg ignores its inputs and leaves the status
 * report as it is, and each lookup returns a new empty map or an empty string rather than null.
 * DocumentEventFactory hands out this class when no implementation is registered.
 */
package com.obbenor.woodstock.msgbuslistener.sievent;

import com.obbenor.woodstock.workflow.Document;
import com.obbenor.woodstock.workflow.DocumentNotFoundException;
import com.obbenor.woodstock.workflow.WorkFlowContext;
import com.obbenor.woodstock.workflow.WorkFlowException;

import java.sql.SQLException;
import java.util.HashMap;

class DefaultDocumentEvent implements DocumentEvent {

	@Override
	public void fireMsg(WorkFlowContext wfc,
			HashMap<String, String> eventData, String errorFromSrv,
			StringBuffer statusReport) throws WorkFlowException {
	}

	@Override
    public HashMap<String, String> getDefaultDataMap(WorkFlowContext wfc,
			Document doc, StringBuilder sbStatusRpt) {
		return new HashMap<String, String>();
	}

	@Override
    public String getDocVisWFEventKey() {
		return new String();
	}

	@Override
    public HashMap<String, String> findOrigMapWithDocID(WorkFlowContext wfc,
			String docId, boolean pdoc) throws SQLException,
			DocumentNotFoundException {
		return new HashMap<String, String>();
	}

	@Override
    public String getDomainId(String Id) {
		return new String();
	}
}
