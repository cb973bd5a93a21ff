package com.obbenor.woodstock.workflow;

/**
 * Status events of the documents of a process, written to the workflow log.
 */
public class WFEvent {

	public static void fireDocStatusEvent(Document doc, int status) {
		WFGlobals.out.logInfo("[WFEvent] document " + doc.getDocumentId() + " status " + status);
	}
}
