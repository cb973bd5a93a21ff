package com.obbenor.woodstock.msgbuslistener.sievent;

import com.obbenor.woodstock.workflow.Document;
import com.obbenor.woodstock.workflow.DocumentNotFoundException;
import com.obbenor.woodstock.workflow.WorkFlowContext;
import com.obbenor.woodstock.workflow.WorkFlowException;

import java.sql.SQLException;
import java.util.HashMap;

/**
 * Implementations are created by DocumentEventFactory through Class.newInstance, so each one needs
 * a no-argument constructor the factory can reach.
 */
public interface DocumentEvent {

	/**
	 * Each impl may fire event differently, a number of contexts objs are passed
	 * in as parameters.
	 */
	void fireMsg(WorkFlowContext workflowContext, HashMap<String, String> data,
			String errorFromService, StringBuffer errorInf)
			throws WorkFlowException;

	
	/**
	 * @return a collection of initial data, header info, or any extra data
	 */
	HashMap<String, String> getDefaultDataMap(WorkFlowContext wfContext, Document msg, StringBuilder sbStatusRpt);

	
	/**
	 * create/populate msg in this key and use it to look up the correct
	 * message/content visibility from w/f extended data
	 */
	String getDocVisWFEventKey();

	
	/**
	 * @param docid
	 *            find the original document
	 * @throws DocumentNotFoundException
	 */
	HashMap<String, String> findOrigMapWithDocID(WorkFlowContext docContext, String docid, boolean status)
			throws SQLException, DocumentNotFoundException;

	/*
	 * Returns the domain ID for the given ID.
	 */
	String getDomainId(String Id);
}
