/*
 * Holds the shared keys, tag names and status values used in document event data maps, plus a
 * static initializer that tries to load extra settings. Some tags are final constants; others are
 * public non-final statics that start from those constants, or from null, and can be reassigned at
 * run time. When the class is first used, the initializer looks up an optional class by its name,
 * calls its static no-argument loadProperties method through reflection, and logs any failure
 * instead of rethrowing it, so the constants stay usable either way.
 */
package com.obbenor.woodstock.msgbuslistener.sievent;

import com.obbenor.woodstock.util.frame.log.LogService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public class DocumentEventConstants {

	// SI document event ID.
	public static final String eventId = "SIDocumentEvent";

	public static final String SCOPE = "MSGBUS";

	// EDI document Subsystem ID, contain standard document.
	public static final String SUBSYSTEM_EDI = "EDIDocEvent";

	public final static String EDI_STANDARD = "X12";

	/**
	 * Integer status levels 1, 2 and 3 for normal, abnormal and exception outcomes.
	 */
	public static final int normal = 1;
	public static final int abNormal = 2;
	public static final int exception = 3;

	public final static String NODE_TAG = "REQUEST_DOCID";

	public final static String INIT_TAG = "INIT_DOC";

	public final static String INIT_ID_TAG = "INIT_DOCID";

	public final static String NODE_ID = "node1";

	public final static String CLUSTER_ID = "SI Cluster 1";

	// tags for the event data map
	public final static String WORKFLOW_ID = "WorkflowID";

	public final static String EVENT_TIME = "EventTime";

	public final static String DOCUMENT_ID = "DocumentID";

	public final static String DATA_LEVEL = "TransactionSetIDCode";

	public final static String DOC_NAME = "DocumentName";

	public final static String CONTENT_TYPE = "ContentType";

	public final static String DOMAIN_ID = "DomainId";

	public final static String SEQUENCE_ID = "SequenceId";

	public final static String PAYLOAD_ID = "PayloadId";

	public final static String SENDER_ID = "SenderID";

	public final static String EDI_GROUP_SENDER = "GroupSenderID";

	public final static String RECEIVER_ID = "ReceiverID";

	public final static String EDI_GROUP_RECEIVER = "GroupReceiverID";

	public final static String END_POINT = "END_POINT";

	public final static String NODEID = "NODE_ID";

	public final static String CLUSTERID = "CLUSTER_ID";

	public final static String DOC_STATUS = "DOC_STATUS";

	public final static String DOC_STATE = "DOC_STATE";

	/**
	 * These tags start equal to the final constants above but are public and non-final, so code
	 * anywhere can replace them; reading the final constant instead would miss such a change.
	 */
	public static String senderTag = SENDER_ID;// "SenderID";

	public static String receiverTag = RECEIVER_ID;// "ReceiverID";

	public static String nodeTag = NODE_TAG;// "REQUEST_DOCID";

	public static String initTag = INIT_TAG;// "INIT_DOC";

	public static String stateTag = DOC_STATE;// "DOC_STATE";

	public static String statusTag = DOC_STATUS;// "DOC_STATUS";

	public static String initIDTag = INIT_ID_TAG;

	/**
	 * nodeId, clusterId and endPoint stay null until some code assigns them.
	 */
	public static String nodeId = null;

	public static String clusterId = null;

	public static String endPoint = null;

	public static String levelTag = DATA_LEVEL;// "TransactionSetIDCode";

	public static String sender = "Sender";

	public static String receiver = "Receiver";

	public static String processing_status = "ProcessingStatus";

	public final static String ERROR_SERVICE = "ERROR_SERVICE";
	
	public final static String SUCCESS = "SUCCESS";
	
	public final static String ERROR = "ERROR";
	
	public final static String FAILED = "failed";
	
	public final static String IN_PROGRESS = "inprogress";
	
	public final static String COMPLETE_WITH_ERROR = "completeWithError";
	
	public final static String COMPLETE_WITH_SUCCESS = "completeWithSuccess";

	private static Locale locale = null;

	static {
		// Runs once, when the class is first initialized.
		String className = "com.ibm.b2b.sievent.util.EventConstants";
		try {
			Class clazz = Class.forName(className);
			Method m = clazz.getDeclaredMethod("loadProperties");
			// The receiver is null, so loadProperties must be static for this call to work.
			m.invoke(null,new Object[]{});
		} catch (ClassNotFoundException e) {
			// An absent class is treated as an ordinary setup and logged only at debug level; the
			// other failures are logged with their stack, and none stops class initialization.
			LogService.logDebug("Failed to find class " + className );
		} catch (SecurityException e) {
			LogService.logException("Error while trying to load the class " + className,e);
		} catch (NoSuchMethodException e) {
			LogService.logException("Error while trying to load the class " + className,e);
		} catch (IllegalArgumentException e) {
			LogService.logException("Error while trying to load the class " + className,e);
		} catch (IllegalAccessException e) {
			LogService.logException("Error while trying to load the class " + className,e);
		} catch (InvocationTargetException e) {
			// InvocationTargetException wraps whatever loadProperties itself threw.
			LogService.logException("Error while trying to load the class " + className,e);
		}
	}
}
