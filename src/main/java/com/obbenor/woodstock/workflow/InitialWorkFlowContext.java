/*
 * Builds the starting state for a business-process run: definition id and name, initiator, a
 * content map, named documents, transport messages and the data used when a waiting workflow is
 * continued. It then hands itself to the workflow engine. run goes through WEHelper.iwfcRun. The
 * start methods dispatch either in-process or through an RMI lookup, retrying up to MAX_RETRY
 * times. continueWorkFlow and continueSequence first check through WorkFlowMonitor that the target
 * context has no pending status. Settings read from properties when the class loads are shared by
 * every instance. Documents live in documentMap, with documentSetOrder keeping their key order and
 * primaryDocumentKey naming the one the single-document setters change.
 */
package com.obbenor.woodstock.workflow;

import com.obbenor.woodstock.interfaces.bpm.IInitialWorkFlowContext;
import com.obbenor.woodstock.interfaces.bpm.IWorkFlowContext;
import com.obbenor.woodstock.jta.EngineTransactionManager;
import com.obbenor.woodstock.security.PermissionException;
import com.obbenor.woodstock.test.performance.PerformanceLogInfo;
import com.obbenor.woodstock.test.performance.PerformanceLogger;
import com.obbenor.woodstock.ui.ASIUIGlobals;
import com.obbenor.woodstock.util.CommonUtil;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jndi.JNDIService;
import com.obbenor.woodstock.util.frame.lock.LockManager;
import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.util.frame.log.Logger;
import com.obbenor.woodstock.workflow.engine.DeferredWorkFlowDetail;
import com.obbenor.woodstock.workflow.engine.WEHelper;
import com.obbenor.woodstock.workflow.engine.WorkFlowEngineRMI;
import com.obbenor.woodstock.workflow.engine.WorkFlowEngineRMIImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.Set;

/**
 * Whole instances are sent to the engine and written to disk with Java serialization, so any field
 * added here must hold a serializable value or writeWFCtoDisk fails with an IOException that it
 * only logs.
 */
public class InitialWorkFlowContext implements IInitialWorkFlowContext
{
	/**
	 * Fixed so that files written by writeWFCtoDisk can still be read after compatible changes to
	 * the class.
	 */
	static final long serialVersionUID = 7543498061478852797L;              
	/**
	 * Merge modes for continueWorkFlow. The no-mode overloads pass 0, and the chosen value goes to
	 * the engine boxed as an Integer.
	 */
	public final static transient int CONTINUE_DEFAULT_MERGE_CONTENT_ONLY = 0;
	public final static transient int CONTINUE_MERGE_CONTENT_AND_DOCS = 1;
	public final static transient int CONTINUE_OVERLAY_CONTENT_AND_DOCS = 2;
	public final static transient int CONTINUE_MESSAGE_MODE = 3;
	public final static transient int CONTINUE_NOTIFY_ONLY = 4;

	/**
	 * Taken from the platform at class load and used only to separate the lines of toString.
	 */
	private static final transient String LINE_SEP = System.getProperty("line.separator");
	
	private String fullProcessName = null;

	
	
	/**
	 * 0 means unset. start() refuses to run when this is 0 or less and wfd_name is also null.
	 */
	private int wfd_id = 0;

	
	/**
	 * -1 marks a version that was never set.
	 */
	private int wfd_version = -1;
	
	
	/**
	 * Holds the name with any leading "bpml:" removed. run() requires it to be non-null.
	 */
	private String wfd_name = null;

	
	/**
	 * Rewritten by run, start and the continue methods when missing, and used as the file-name
	 * prefix in writeWFCtoDisk.
	 */
	private String initiator_name;
	
	private String myClassName;
	
	private String initiator;		

										
	/**
	 * Context id of the workflow to continue. The continue methods use it both as the lock
	 * resource and as the key for the status lookup.
	 */
	private String continue_wfc_id;

	
	private int continue_status;	
	
	
	private String continue_adv_status;		
	
	
	private int continue_WFE_status;
	
	 
	/**
	 * Stays null until the first setContinueStatusRpt call.
	 */
	protected Hashtable continue_statusRpt = null;
	 
	
	private String wfc_id;			 
	
	
	private String orig_wfc_id;			
	
	
	/**
	 * -1 means no parent. start() uses it as the key for its test-mode switches.
	 */
	private long parent_wfid = -1;

	 
	private WorkFlowMessage workflow_message;
		

	
	private boolean stepTrace = false;		

	
	private boolean ignoreWorkFlowIdFileName = false;		

				
	private boolean testTrace = false;		
	
	
	private String traceDir = null;		
	
	
	private String traceFileName = null;


	
	/**
	 * Becomes true on any setMergeWFC call, even one that passes null, so it shows that the setter
	 * was called rather than that a context is held.
	 */
	private boolean bMergedWFCSet=false;
	
	
	/**
	 * Set to true by every setter that changes or creates the primary document.
	 */
	protected boolean documentPersistFlag = false; 

	private boolean continueDespiteError = false;			

	
	private WorkFlowContext mergedWfc = null;
	
	/**
	 * Static: it is loaded from the checkWFDPermission property, and setPermissionCheck changes it
	 * for every instance in the JVM.
	 */
	private static boolean permissionCheck=false;
	
	
	private boolean sequenced = false;
	
	private boolean batchBootstrap = false;
	
	private boolean sortContent = false;

	private String parent_wfd_name = null;

	private Logger logger = null;

	
	private String mandatoryNode = null;
	
	
	/**
	 * Default name is "message_to_child" until setMessageToChildName changes it.
	 */
	private String messageToChildName = "message_to_child";

	
	private WFCTransportMessage message_to_parent;
	
			
	private WFCTransportMessage message_to_child;
	
	
	/**
	 * Maps a destination key, optionally suffixed with "=append", to a Vector of
	 * WFCTransportMessage; see addMessages.
	 */
	private Hashtable messages = null;

	
	/**
	 * Number of attempts the start methods make. The static block replaces it with IWFC_RETRY when
	 * that property is a positive integer.
	 */
	public static int MAX_RETRY = 10;
	
	
	/**
	 * True only when the IWFC_DEBUG property is exactly "true" after trimming. It turns on disk
	 * dumps of failed starts.
	 */
	private static boolean iwfc_debug = false;
	
				
	/**
	 * Static settings read once at class load: server name, error-dump directory and log
	 * directory.
	 */
	private static String node = null;
	private static String path = null;
	private static String logDirectory=null;
	
	private int queueName=-1;
	private boolean trackingOn = false;
	/**
	 * Created lazily by setTransientData; later calls with the same name overwrite the earlier
	 * value.
	 */
	public HashMap transientData = null; 

	public static int SUSPEND_TRANSACTION = 0;
	public static int RESUME_TRANSACTION = 1;
	public static int SUSPEND_RESUME = 2;

	private boolean userTran = false;
	private boolean execStatusOn = true;
	private boolean asyncQueued = false;
	/**
	 * Queue description that asyncStart requires; it throws if this was never set.
	 */
	private String noneBPQueueInfo = null;
	
	public void setAsyncQueued(boolean queued)
	{
		asyncQueued = queued;
	}
	
	public boolean getAsyncQueued()
	{
		return asyncQueued;
	}
	
	public int getQueueName()
	{
		return queueName;
	}
	
	public void setProcessName(String full)
	{
		fullProcessName = full;
	}
	
	public void setQueueName(int qName)
	{
		queueName = qName;
	}
	
	public void setLogger(Logger id) 
	{
		logger = id;
	}

	public void setTransientData(String name, Object value)
	{
		if (transientData == null)
			transientData = new HashMap();

		transientData.put(name, value);
	}
	
	public void setTrackingOn(boolean flag)
	{
		trackingOn = flag;
	}
	
	public boolean isTrackingOn()
	{
		return trackingOn;
	}
	
	public boolean isSequenced()
	{
		return sequenced;
	}
	
	public void setSequenced(boolean sequenced)
	{
		this.sequenced = sequenced;
	}
	
	
	/**
	 * Creates the map on first use, so it never returns null and callers may add to the returned
	 * table directly.
	 */
	public Hashtable getMessages()
	{
		if (messages == null)
			messages = new Hashtable();

		return messages;
	}
	
	
	public void addMessages(WFCTransportMessage msg)
	{
		// A null destination becomes "ROOT", so this stores under the key "ROOT=append".
		addMessages(null, msg, true);
	}

	
	public void addMessages(WFCTransportMessage msg, boolean append)
	{
		addMessages(null, msg, append);
	}

	
	/**
	 * The key is the destination, with "ROOT" standing in for null, plus "=append" when append is
	 * true. For example, (null, m, false) stores under "ROOT" and (null, m, true) under
	 * "ROOT=append". In append mode an existing Vector under that key gets the message added.
	 * Otherwise a fresh Vector replaces any earlier list, so only the newest message is kept.
	 */
	public void addMessages(String destination, WFCTransportMessage msg, boolean append)
	{
		if (messages == null)
			messages = new Hashtable();

		if (destination == null)
			destination = "ROOT";

		if (append)
			destination = destination + "=append";

		java.util.Vector msgs = null;
		// On the first message the key cannot exist yet, so a new Vector is made without checking
		// for one.
		if (messages.size() == 0)
		{
			msgs = new java.util.Vector();
			if (WFGlobals.out.debug)
			{
				WFGlobals.out.logDebug("adding first msg " + msg + " with key=" + destination);
			}
		}
		else
		{
			if (WFGlobals.out.debug)
				WFGlobals.out.logDebug("existing msg " + messages);

			if (!append)
			{
				if (messages.containsKey(destination) && WFGlobals.out.debug)
					WFGlobals.out.logDebug("There are dup key to add msg");

				msgs = new java.util.Vector();
			}
			else if (messages.containsKey(destination))										
			{
											msgs = (java.util.Vector) messages.get(destination);			
			}
			else
			{
				msgs = new java.util.Vector();
			}


			if (WFGlobals.out.debug)
			{
				WFGlobals.out.logDebug("adding with " + destination + " to msgs " + msgs);
			}
		}

		msgs.add(msg);
		// In append mode this puts back the same Vector it just added to; in the other cases it
		// installs the new one.
		messages.put(destination, msgs);
		if (WFGlobals.out.debug)
			WFGlobals.out.logDebug("Added msgs "+ msgs);
	}

	
	public WFCTransportMessage getMessageToParent() {
		return this.message_to_parent;
	}

	
	public void setMessageToParent(WFCTransportMessage newMessage_to_parent) {
		this.message_to_parent = newMessage_to_parent;
	}

	
    public WFCTransportMessage getMessageToChild() {
		return this.message_to_child;
	}

	
    public void setMessageToChild(WFCTransportMessage v) {
		this.message_to_child = v;
	}

	
    protected boolean queue_workflows_on_error = true;

	


    protected LinkedHashMap content = null;
	
	protected HashMap systemContent = null;

	
	/**
	 * Only the document structures are made here. content, systemContent and messages stay null
	 * until something is first added to them.
	 */
	public InitialWorkFlowContext()
	{
		myClassName = getClass().getName();			

						
		documentMap = new HashMap();
		documentSetOrder = new ArrayList();
		primaryDocumentKey = null;
	} 

	

	public void setMergeWFC(WorkFlowContext mergedWfc)
	{
		bMergedWFCSet=true;
		this.mergedWfc=mergedWfc;
	}
	

	public WorkFlowContext getMergeWFC()
	{
		return mergedWfc;
	}

	public boolean getMergedWFCSet()
	{
		return bMergedWFCSet;
	}
	protected String userToken=null;
	public String getUserToken()
	{
		return userToken;
	}
	public void setUserToken(String token)
	{
		userToken= token;
	}

	protected String callerToken=null;
	public String getCallerToken()
	{
		return callerToken;
	}
	/**
	 * The static server name is appended. Caller "abc" on node "n1" gives "abc_n1"; if servername
	 * was unset, it gives "abc_null".
	 */
	public void setCallerToken(String caller)
	{
		callerToken=caller+"_"+node;
	}

	/**
	 * Starts as STORE_ON_FAIL (1); RETURN_ON_FAIL is 2.
	 */
	protected int securityFailureAction = STORE_ON_FAIL;
	public static final transient int STORE_ON_FAIL = 1;
	public static final transient int RETURN_ON_FAIL = 2;

	
	public int getSecurityFailureAction()
	{
		return securityFailureAction;
	}

	
	public void setSecurityFailureAction(int action)
	{
		securityFailureAction = action;
	}

	
	public String getMessageToChildName() {
		return this.messageToChildName;
	}

	
	public void setMessageToChildName(String v) {
		this.messageToChildName = v;
	}
					
	
	
	/**
	 * Runs once per class load, so later changes to the properties do not reach these statics. For
	 * IWFC_RETRY, "5" gives 5, "0" or "-3" fall back to 10, and a non-number is logged while the
	 * earlier value stays. IWFC_DEBUG and checkWFDPermission are enabled only by the exact,
	 * case-sensitive text "true" after trimming.
	 */
	static
	{
		Properties p = Manager.getProperties("workflows");
		
		node = Manager.getProperty("servername");
		path = p.getProperty("errorIWFCDir");	
		logDirectory = Manager.getProperty("log_directory");
		String tmp1 = Manager.getProperty("IWFC_RETRY");
		if (tmp1 != null && !tmp1.trim().equals("")){
			try
			{
				MAX_RETRY = Integer.parseInt(tmp1);
				if (MAX_RETRY <= 0) MAX_RETRY = 10;
			}
			catch (Exception e)
			{
				WFGlobals.out.logDebug("WORKFLOW","WORKFLOW","DEB_IWFC_RETRY");
			}			
		}
		
		String tmp2 = Manager.getProperty("IWFC_DEBUG");
		if (tmp2 != null && tmp2.trim().equals("true")){
			iwfc_debug = true;
		}
		
		tmp2 = p.getProperty("checkWFDPermission");
		if (tmp2 != null && tmp2.trim().equals("true"))
				permissionCheck=true;

						
	}
	
	/**
	 * If errorIWFCDir is not configured, an error is logged and the dump goes to the log directory
	 * instead.
	 */
	public void writeWFCtoDisk()
	{
		if (path == null)
		{
			WFGlobals.out.logError("WORKFLOW","WORKFLOW","ERR_workflows_properties");
			writeWFCtoDisk(logDirectory);
		}
		else
			writeWFCtoDisk(path);
	}
	
	/**
	 * Synchronized so that two dumps of one instance cannot interleave their temporary content
	 * changes. When BOOTSTRAP_STATUS_NODE is present, the current time is stored as
	 * BOOTSTRAP_STATUS_FILE_START before serializing, so the saved copy carries the time that
	 * addBootStrapStatusRpt later measures from. The finally block removes it again, so the live
	 * object is left as it was.
	 */
	public synchronized void writeWFCtoDisk(String dir)
	{
		File file=null;
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		
		if (hasContentElement("BOOTSTRAP_STATUS_NODE"))
		{
			addContentElement("BOOTSTRAP_STATUS_FILE_START", time2str());
		}
		
		try{
			file = new File(dir);
			// mkdirs creates any missing parent directories too.
			if(!file.exists()){
				file.mkdirs();
			}
			// The name is initiator_name + "_WFC_ERROR_" + the current milliseconds. If a file by
			// that name already exists, the loop keeps building names until the clock has moved
			// on, so two dumps in the same millisecond get different files.
			String fname = CommonUtil.ensureFilePath(dir, initiator_name+"_WFC_ERROR_"+time2str());
			//to make sure no duplicate names
			while(new File(fname).exists()){
				fname = CommonUtil.ensureFilePath(dir, initiator_name+"_WFC_ERROR_"+time2str());
			}
			if(WFGlobals.out.debug)
				WFGlobals.out.logDebug("WORKFLOW","WORKFLOW","DEB_InitialWorkFlowContext", new Object[]{""+fname});
			fos = new FileOutputStream(fname);
			oos = new ObjectOutputStream(fos);

			oos.writeObject(this);
		}
		catch(IOException ie){
			WFGlobals.out.logException("WORKFLOW","WORKFLOW","ERR_InitialWorkFlowContext_Can", ie);
		}
		finally{
			if (hasContentElement("BOOTSTRAP_STATUS_FILE_START"))
			{
				removeContentElement("BOOTSTRAP_STATUS_FILE_START");
			}
			try
			{
				try
				{
					if (oos != null)
					{
						// Closing is nested so that the file stream is still closed if closing the
						// object stream throws; any close failure is logged, not rethrown.
						oos.reset();
						oos.close();
					}
				}
				finally
				{
					if (fos != null)
						fos.close();
				}
			}
			catch (IOException ioe)
			{
				WFGlobals.out.logException("WORKFLOW","WORKFLOW","ERR_Exception2", ioe);
			}
		}
			
	}

	/**
	 * Milliseconds since the epoch in decimal. Bootstrap timestamps in the content map use this
	 * form, and addBootStrapStatusRpt reads them back with Long.parseLong.
	 */
	private String time2str(){
		return String.valueOf(System.currentTimeMillis());
	}
	
	

	
	public String getTraceDir()
	{
		return this.traceDir;
	}

	
	public void setTraceDir(String v)
	{
		this.traceDir = v;
	}

	
	public String getTraceFileName()
	{
		return this.traceFileName;
	}

	
	public void setTraceFileName(String v)
	{
		this.traceFileName = v;
	}

	
	
		

	
	
	public boolean isStepTrace()
	{
		return this.stepTrace;
	}
	
	
	
	public void setStepTrace(boolean v)
	{
		this.stepTrace = v;
	}
	
	
	
	
	public boolean isIgnoreWorkFlowIdFileName()
	{
		return this.ignoreWorkFlowIdFileName;
	}
	
	public void setIgnoreWorkFlowIdFileName(boolean v)
	{
		this.ignoreWorkFlowIdFileName = v;
	}
	
	public boolean isTestTrace()
	{
		return this.testTrace;
	}

	
	public void setTestTrace(boolean v)
	{
		this.testTrace = v;
	}

	
	public void setOrigWFCID(String orig_wfc_id) 
	{
			this.orig_wfc_id = orig_wfc_id;
	}
	
	public String getOrigWFCID()
	{
		return this.orig_wfc_id;
	}

	public void setPermissionCheck(boolean checkP)
	{
		this.permissionCheck=checkP;
	}
	
	
	public boolean getPermissionCheck()
	{
		return permissionCheck;
	}
	
	public void setParentWFId(long p_wfid)
	{
		this.parent_wfid = p_wfid;
	}	
		

	
	public long getParentWFId()
	{
		return this.parent_wfid;
	}
	
	public void setParentWFDName(String pName)
	{
		this.parent_wfd_name = pName;
	}	

	public String getParentWFDName()
	{
		return this.parent_wfd_name;
	}
		

	
	public boolean getContinueDespiteError()
	{
		return continueDespiteError;
	}

	
	public void setContinueDespiteError(boolean value)
	{
		continueDespiteError = value;
	}

	

	
	public String getWorkflowContextId()
	{
		return wfc_id;
	}	


	
	public String getInitiatorName() 
	{
		return initiator_name;
	}	
	 

	
	public void setWorkFlowDefId(int workflowDefId) 
	{
		wfd_id = workflowDefId;
	}

	
	public int getWorkFlowDefId()
	{
		return wfd_id;
	}


	
	public void setWorkFlowDefVersion(int workflowDefVersion)
	{
		wfd_version = workflowDefVersion;
	}

	
	public int getWorkFlowDefVersion() 
	{
		return wfd_version;
	}	
	
	
	/**
	 * workflowName must be non-null. "bpml:Orders" sets wfd_name to "Orders", while
	 * fullProcessName keeps "bpml:Orders".
	 */
	public void setWorkFlowName(String workflowName)
	{
		if(workflowName.startsWith("bpml:"))
			wfd_name = workflowName.substring(5);
		else
			wfd_name = workflowName;
		
		setProcessName(workflowName);
	}


	public String getWorkFlowName()
	{
		return (wfd_name);
	}
	
	
	
	/**
	 * Like the other primary-document setters below, this creates a default Document under the key
	 * "PrimaryDocument" when no primary document exists yet, then sets one attribute on it.
	 */
	public void setDocumentName(String docName) 
	{		
		
		Document tmpDoc = getPrimaryDocument();
		
		if (tmpDoc == null) {
			tmpDoc = new Document();	
			this.putPrimaryDocument(tmpDoc);
		}
		tmpDoc.setBodyName(docName); 
		
		// not sure if the doc is modified here
		documentPersistFlag = true;
	}
	
	
	
	public void setDocumentSubject(String docSubject) 
	{
		Document tmpDoc = getPrimaryDocument();
		
		if (tmpDoc == null) {
			tmpDoc = new Document();	
			this.putPrimaryDocument(tmpDoc);
		}
		
		tmpDoc.setSubject(docSubject);
		// not sure if the doc is modified here
		documentPersistFlag = true;
	}
	
	
	
	
	public void setDocumentContentType(String docContentType) 
	{
		Document tmpDoc = getPrimaryDocument();
		
		if (tmpDoc == null) {
			tmpDoc = new Document();
			this.putPrimaryDocument(tmpDoc); 
		}
		
		tmpDoc.setContentType(docContentType);
		// not sure if the doc is modified here
		documentPersistFlag = true;
	}
	
	
	
	
	public void setDocumentContentSubType(String docContentSubType) 
	{
		Document tmpDoc = getPrimaryDocument();
		
		if (tmpDoc == null) {
			tmpDoc = new Document();
			this.putPrimaryDocument(tmpDoc);  
		}
		tmpDoc.setContentSubType(docContentSubType);
		// not sure if the doc is modified here
		documentPersistFlag = true;
	}
	
	/**
	 * Sets the character encoding for the document body. Note the the method
	 *  along with #setDocumentBody(byte[]) allows for a body of just character
	 *  data to be set.
	 */
	public void setDocumentCharEncoding (String docCharEncoding)
	{
		Document tmpDoc = getPrimaryDocument();
		
		if (tmpDoc == null)
		{
			tmpDoc = new Document();
			this.putPrimaryDocument(tmpDoc);  
		}
		tmpDoc.setCharEncoding (docCharEncoding);
		// not sure if the doc is modified here
		documentPersistFlag = true;
	} // setDocumentCharEncoding

	public void setInitiatorName(String name) 
	{
			initiator_name = name;
	}

	
	
	
	public void setDocumentBody(byte[] docBody) 
	{
		Document tmpDoc = getPrimaryDocument();
		
		if (tmpDoc == null) {
			tmpDoc = new Document();
			this.putPrimaryDocument(tmpDoc);  
		}
		
		tmpDoc.setBody(docBody);

		documentPersistFlag = true;		
	}
				
	/**
	 * Must come before any other primary-document setter. Those create a default-constructed
	 * Document, and once a primary document exists this method logs an error and throws a
	 * SQLException instead of replacing it.
	 */
	public void setDocumentStorageType(int storageType) 
		throws SQLException
	{
	// Check to see if any document(s) have been set in the InitialWorkflowContext
	// If one or mare have been set then we will throw an exception since no
	// other document can be added at this point.
		
		Document tmpDoc = getPrimaryDocument();
		
		if (tmpDoc != null) {	
			WFGlobals.out.logError("WORKFLOW","WORKFLOW","ERR_IWFC_setDocumentStorageType");
			throw new SQLException(WFGlobals.out.getlogMessageStr("WORKFLOW","WORKFLOW","ERR_InitialWorkFlowContext_SQLException1_str1"));			
		}
		
		tmpDoc = new Document(storageType);  
		this.putPrimaryDocument(tmpDoc); 
		documentPersistFlag = true;		
	} 
	
	
	public void removeDocument()
	{
		 // Also clears primaryDocumentKey, so the next primary-document setter creates a new
		 // Document.
		 removePrimaryDocument();	
	}
		

	
	public void setInitiator(String initiator)
	{
		this.initiator = initiator;
	}


	
	public String getInitiator()
	{
		return this.initiator;
	}


	
	public void setContinueWfcId(String continueWfcId)
	{
		continue_wfc_id = continueWfcId;
	}

	
	public void setContinueStatus(int continueStatus)
	{
		continue_status = continueStatus;
	}

	
	public void setContinueAdvancedStatus(String continueAdvStatus)
	{
		continue_adv_status = continueAdvStatus;
	}


	
	public void setContinueWFEStatus(int continueWFEStatus)
	{
		continue_WFE_status= continueWFEStatus;
	}

	
	public void setContinueStatusRpt(String key, Object rpt)
	{
		// Created on first use. Putting an existing key replaces its report.
		if (continue_statusRpt == null)
				continue_statusRpt = new Hashtable();
		continue_statusRpt.put(key, rpt);
	}

	
	public  void setContinueWorkFlowMessage(WorkFlowMessage wfMsg)
	{
		workflow_message = wfMsg;
	}	


	
	public String getContinueWfcId()
	{
		return continue_wfc_id;
	}


	
	public int getContinueStatus()
	{
		return continue_status;
	}


	
	public String getContinueAdvancedStatus()
	{
		return continue_adv_status;
	}

	
	public int getContinueWFEStatus()
	{
		return continue_WFE_status;
	}


	
	public Hashtable getContinueStatusRpt()
	{
		return continue_statusRpt;
	}

	
	public WorkFlowMessage getContinueWorkFlowMessage()
	{
		return workflow_message;
	}
	
	
	/**
	 * Does anything only when BOOTSTRAP_STATUS_NODE is in the content, which start() sets on
	 * non-ASI nodes. It prepends a timing report to the context's "Status_Report" entry. For
	 * example, JMS start "1000" and end "1250" report 250. A missing JMS end uses the current
	 * time, and the file-retry time is always measured up to now.
	 */
	public void addBootStrapStatusRpt(WorkFlowContext wfc)
	{
		String method = myClassName + ".getBootStrapStatusRpt()";
		
		if (hasContentElement("BOOTSTRAP_STATUS_NODE"))
		{
			StringBuffer rptBuf = new StringBuffer();
			rptBuf.append("Bootstrap Initiating Node: ");
			rptBuf.append(getContentElement("BOOTSTRAP_STATUS_NODE"));
			
			if (hasContentElement("BOOTSTRAP_STATUS_JMS_START"))
			{
				rptBuf.append("\nBootstrap JMS Queue Time(miliseconds): ");
				
				try
				{
					// The stored values must be Strings of digits. A wrong type or bad number is
					// caught here, logged, and reported as "Could not determine." rather than
					// failing the status update.
					long startTime = Long.parseLong((String)getContentElement("BOOTSTRAP_STATUS_JMS_START"));
					long endTime = 0;
					if (hasContentElement("BOOTSTRAP_STATUS_JMS_END"))
						endTime = Long.parseLong((String)getContentElement("BOOTSTRAP_STATUS_JMS_END"));
					else
						endTime = System.currentTimeMillis();
					
					rptBuf.append((endTime - startTime));
				}
				catch (Exception e)
				{
					_logException(method, e);
					rptBuf.append("Could not determine."); 
				}
			}
			
			if (hasContentElement("BOOTSTRAP_STATUS_FILE_START"))
			{
				rptBuf.append("\nBootstrap File Retry Time(miliseconds): ");
				
				try
				{
					long startTime = Long.parseLong((String)getContentElement("BOOTSTRAP_STATUS_FILE_START"));
					long endTime = System.currentTimeMillis();
					
					rptBuf.append((endTime - startTime));
				}
				catch (Exception e)
				{
					_logException(method, e);
					rptBuf.append("Could not determine."); 
				}
			}
			
			// Any earlier non-blank report is kept after the new lines, and then the whole text
			// replaces the entry.
			Object existingStatusObj = wfc.getWFStatusRpt("Status_Report");
			
			if (existingStatusObj != null)
			{
				String existingStatus = existingStatusObj.toString();

				if (existingStatus != null && existingStatus.trim().length() > 0)
				{
					rptBuf.append("\n");
					rptBuf.append(existingStatus);
				}
			}
				
			wfc.setWFStatusRpt("Status_Report", rptBuf.toString());
		}
	}
	
	
	/**
	 * Returns false rather than failing when no content has been added yet.
	 */
	public boolean hasContentElement(String key)
	{
		boolean retval = false;
		if(content != null)
			retval =  content.containsKey(key);	
		return retval;
	}
	
	
	
	public Object getContentElement(String key)
	{
		if(content == null) return null;
		return content.get(key);
	}
		
	/**
	 * adds name, value pair of the original String Content object.  If a name,
	 * value pair with the same name exists, will over-write it
	 */
	
	public void addSystemContentElement(String key, Object o)
	{
		// The pair goes into both the ordinary content map and systemContent under the same key,
		// so removeSystemContentElement must be used to take it out of both.
		addContentElement(key, o);
		addSystemContentOnly(key, o);
	}
	
	public void addSystemContentOnly(String key, Object o)
	{
		if (systemContent == null)
			systemContent = new HashMap();
			
		systemContent.put(key, o);
	}
	
	
	public void removeSystemContentElement(String key)
	{
		removeSystemContentOnly(key);
		removeContentElement(key);
	}
	
	public void removeSystemContentOnly(String key)
	{
		if (systemContent == null)
			return;
			
		systemContent.remove(key);
	}
	
	public Object getSystemContentElement(String key)
	{
		if(systemContent == null) return null;
		
		return systemContent.get(key);
	}
	
	/**
	 * With append, repeated values for one key collect into an ArrayList. Adding "a", then "b",
	 * then "c" under "k" leaves "a", then [a, b], then [a, b, c]. If the existing value is already
	 * an ArrayList, even one the caller stored, the new item goes into that list. Without append,
	 * the value simply replaces the old one.
	 */
	public void addContentElement(String key, Object o, boolean append)
	{
		if (!append)
		{
			addContentElement(key, o);
		}
		else
		{
			if (content == null)
				content = new LinkedHashMap();
	
			if(WFGlobals.out.debug)
				WFGlobals.out.logDebug("WORKFLOW","WORKFLOW","DEB_hashtable", new Object[]{""+key,
																						  ""+content,
																						  ""+wfd_name});
			if (content.containsKey(key))
			{
				Object obj = content.get(key);
	
				if (obj instanceof java.util.ArrayList)
				{
					((java.util.ArrayList) obj).add(o);
					content.put(key, obj);
				}
				else
				{
					java.util.ArrayList list = new java.util.ArrayList();
					list.add(obj);
					list.add(o);
					content.put(key, list);
				}
			}
			else
			{
				content.put(key, o);
			}
		}
	}


	
	/**
	 * A LinkedHashMap keeps keys in first-insertion order; putting an existing key again changes
	 * its value but not its position.
	 */
	public void addContentElement(String key, Object o)
	{
		if (content == null)
			content = new LinkedHashMap();
			
		content.put(key,o);
	
	}


	
	/**
	 * Returns null, not an empty Vector, when no content exists. Keys come back in insertion order
	 * unless setSortContent(true) was called, in which case they are sorted in natural String
	 * order.
	 */
	public java.util.Vector getContentKeys()
	{
		java.util.Vector keys = null;
		if(content != null){
				keys = new java.util.Vector(content.keySet());
				if(sortContent)
					Collections.sort(keys);
		}
			return keys;
	}

	public void setSortContent(boolean b){
		sortContent = b;
	}
	

	
	public void removeContentElement(String key) 
	{
		if (content == null)
			return;
		content.remove(key);
	}

	
	
	public void setQueueWorkFlowDataOnError(boolean value)
	{
		queue_workflows_on_error = value;
	}


	public boolean getQueueWorkFlowDataOnError()
	{
		return queue_workflows_on_error;
	}

	
	public boolean getUserTran()
	{
		return userTran;
	}

	public void setUserTran(boolean useTran)
	{
		userTran = useTran;
	}

	
	/**
	 * While set, run() skips its check for a transaction left on the thread, so a batch may keep
	 * one open across several runs.
	 */
	public void prepareBatchBootstrap()
	{
		batchBootstrap = true;
	}

	
	public void endBatchBootstrap()
	{
		batchBootstrap = false;
	}

	
	public boolean getBatchBootstrap()
	{
		return batchBootstrap;
	}

	
	/**
	 * Requires a workflow name. It rewrites initiator_name (blank or null becomes "IWFC_RUN", and
	 * "abc" with parent "P" becomes "IWFC_RUN_abc_P"), installs any logger, and runs through
	 * WEHelper. Performance start and stop entries are matched by this object's hashCode as the
	 * timer key, and the stop entry is written in finally even on failure.
	 */
	public WorkFlowContext run() throws Exception {

		WorkFlowContext wfc = null;
		String threadName = Thread.currentThread().getName();

		if(wfd_name == null) {
			throw new  InitialWorkFlowContextException(WFGlobals.out.getlogMessageStr("WORKFLOW","WORKFLOW","ERR_InitialWorkFlowContext_IWFCException2_str2"));
		}  

		if (initiator_name == null ||  initiator_name.trim().equals(""))
			initiator_name  = "IWFC_RUN";
		else
			initiator_name = "IWFC_RUN_"+initiator_name;

		if ((getParentWFDName()!=null)&&(!getParentWFDName().equals("")))
			initiator_name = initiator_name+"_"+getParentWFDName();
        
		PerformanceLogInfo loginfo = null;
		if (PerformanceLogger.isEnabled)
        {
            loginfo = new PerformanceLogInfo();        
            loginfo.setWFDefId(wfd_id);
            loginfo.setWFDName(wfd_name);
            loginfo.setStartTime(System.currentTimeMillis());
		    loginfo.setStepId(0);
            loginfo.setTimerKey(hashCode()); 
            PerformanceLogger.startLogging("IWFC_RUN",null,3,loginfo);
        }
		try
		{
			// The logger becomes the global default for WFGlobals and LogService, so it stays in
			// effect for other code after this call.
			if(logger != null){
				WFGlobals.setLogger(logger);
				LogService.setDefaultLogger(logger);
			}
			wfc = new WEHelper().iwfcRun(this);
			EngineTransactionManager engineTxManager  = EngineTransactionManager.getInstance();

			// Only logs, and does not throw, when the engine transaction is still attached to the
			// thread after the run.
			if (!batchBootstrap && engineTxManager.threadHasTransaction())
				WFGlobals.out.logError("thread still has transaction "+this.getWorkFlowName());

			// Puts back the thread name captured on entry; this happens only when iwfcRun returns
			// normally.
			Thread.currentThread().setName(threadName);
		}
		catch (Exception ee)
		{
			WFGlobals.out.logError("WORKFLOW","WORKFLOW","ERR_ee_getMessage", new Object[]{""+wfd_name, ""+ ee.getMessage()});
			throw ee;
		}
		finally {
			if (PerformanceLogger.isEnabled)
			{
				loginfo = new PerformanceLogInfo();
				loginfo.setWFDefId(wfd_id);
				loginfo.setWFDName(wfd_name);
				loginfo.setTimerKey(hashCode());
				loginfo.setEndTime(System.currentTimeMillis());
				PerformanceLogger.stopLogging("IWFC_RUN",null,3,loginfo);
			}			
		}
		
		return wfc;
	}

	
	
	public WorkFlowContext start(WorkFlowContext orig_wfc) throws InitialWorkFlowContextException {
		return start(orig_wfc,null);
	}

	
	/**
	 * Runs the engine-type check on orig_wfc first, then needs a definition name or a positive id.
	 * Each attempt dispatches in-process under the "noapp" vendor and otherwise through the RMI
	 * engine found by JNDI. It returns the updated context from the first successful attempt.
	 * Every failure is finally wrapped in InitialWorkFlowContextException.
	 */
	public WorkFlowContext start(WorkFlowContext orig_wfc, String msgToChildWFCId) throws InitialWorkFlowContextException{
		WorkFlowContextCookie wfcCookie = null;		
		String method = myClassName + ".start()";			

		try
		{
			orig_wfc.getCompExecutor().checkEngineType(orig_wfc);
		}
		catch(WorkFlowException e)
		{
			throw new InitialWorkFlowContextException(WFGlobals.out.getlogMessage("WORKFLOW","WORKFLOW","ERR_InitialWorkFlowContext_IWFCException3", new Object[]{""+e.getMessage()}));
		}

		if(wfd_name == null && wfd_id <= 0) {
			throw new  InitialWorkFlowContextException(WFGlobals.out.getlogMessage("WORKFLOW","WORKFLOW","ERR_InitialWorkFlowContext_IWFCException4", new Object[]{""+method}));
		}  

		if (initiator_name == null)
			initiator_name = "INITIATING_CONTEXT";

		long workflowId = -1;
		PerformanceLogInfo loginfo = null;
		if (PerformanceLogger.isEnabled)
		{
			loginfo = new PerformanceLogInfo();        
			loginfo.setWFDefId(wfd_id);
			loginfo.setWFDName(wfd_name);
			loginfo.setStartTime(System.currentTimeMillis());
            loginfo.setTimerKey(hashCode()); 
			loginfo.setStepId(0);
			PerformanceLogger.startLogging("IWFC_START_WFC",null,3,loginfo);
		}
		try
		{
			int retry = 0;
			while(retry < MAX_RETRY)
			{
				try 
				{
					if (Manager.getVendor().equals("noapp"))
					{
						orig_wfc = new com.obbenor.woodstock.workflow.engine.WorkFlowEngineRMIImpl().dispatch(orig_wfc,this, msgToChildWFCId);
					}
					else
					{
						com.obbenor.woodstock.workflow.engine.WorkFlowEngineRMI wfe = (com.obbenor.woodstock.workflow.engine.WorkFlowEngineRMI)JNDIService.lookupRMI("WorkFlowEngineRMI");
						try
						{
							orig_wfc = wfe.dispatch(orig_wfc,this, msgToChildWFCId);
						}
						catch (java.rmi.ConnectException e)
						{
							// Dropping the cached JNDI entry makes the next retry look the engine
							// up again instead of reusing the broken reference.
							JNDIService.clearJNDICache("WorkFlowEngineRMI", "default");
							throw e;
						}
					}
					wfcCookie = getDeferredWFCCookie(orig_wfc);
					if (wfcCookie != null) workflowId = wfcCookie.getWorkFlowId();
				
					return orig_wfc;					
				}            
				catch (Exception ee) 
				{
					// A PermissionException jumps straight to the last attempt, so it is thrown at
					// once with no retry. With MAX_RETRY 10, other errors are retried on attempts
					// 0 to 8 and rethrown on attempt 9.
					if (ee instanceof PermissionException)
						retry = MAX_RETRY-1;			
					WFGlobals.out.logError("WORKFLOW","WORKFLOW","ERR_iwfc_start_wfc", new Object[]{""+retry});
					if (retry == MAX_RETRY-1)
					{		
						WFGlobals.out.logException("WORKFLOW","WORKFLOW","ERR_InitialWorkFlowContext_start1",ee);
						throw ee;
					}
					// When the test switch for this workflow id and its dispatch flag are both on,
					// the switch is turned off and the error is thrown at once without further
					// retries.
					if(TestProperties.getTestOn(orig_wfc.getWorkFlowId()) && TestProperties.getWedispatchwfc(orig_wfc.getWorkFlowId())){
						TestProperties.setTestOn(orig_wfc.getWorkFlowId(), false);
						throw ee;
					}
				} 
				retry++;
			}
		}
		catch (Exception e) {
			_logException(method,e); 
			// Permission failures are never dumped. Other failures are written under
			// log_directory/iwfc_debug only when IWFC_DEBUG is on.
			if (!(e instanceof PermissionException))
			{
				if (iwfc_debug == true)
					writeWFCtoDisk(logDirectory+"/iwfc_debug");
			}
			throw new  InitialWorkFlowContextException(e, WFGlobals.out.getlogMessage("WORKFLOW","WORKFLOW","ERR_InitialWorkFlowContext_IWFCException5", new Object[]{""+CommonUtil.toString(e)}));
		} 
		finally {
			if (PerformanceLogger.isEnabled)
			{
				loginfo = new PerformanceLogInfo();        
				loginfo.setWFDefId(wfd_id);
				loginfo.setWFDName(wfd_name);
				loginfo.setEndTime(System.currentTimeMillis()); 
				loginfo.setTimerKey(hashCode());
				PerformanceLogger.stopLogging("IWFC_START_WFC",null,3,loginfo);
			}
		}
		return orig_wfc;
	}

	public String getNoneBPQueueInfo()
	{
		return noneBPQueueInfo;
	}
	
	public void setNoneBPQueueInfo(String queueInfo)
	{
		noneBPQueueInfo = queueInfo;
	}
	
	
	/**
	 * Sends this object to the engine's initDispatch and returns the resulting cookie. Every
	 * failure, including an unset queue, is rethrown as a new exception whose message holds only
	 * the original's text.
	 */
	public WorkFlowContextCookie asyncStart()
	throws InitialWorkFlowContextException
	{
		 
		try
		{
			if (this.noneBPQueueInfo == null)
				throw new InitialWorkFlowContextException("Queue name where iwfc to send to is not set ");
			
			if (WFGlobals.out.debug)
				WFGlobals.out.logDebug("sending iwfc " + this + "  to jms q" + getNoneBPQueueInfo());
            
			
			WorkFlowEngineRMIImpl wfe = new WorkFlowEngineRMIImpl();
			
			return wfe.initDispatch(this);
		}
		catch(Exception e)
		{
			throw new InitialWorkFlowContextException("starting bp in queue " + noneBPQueueInfo +" failed" + e.toString());
		}         
	}
	public WorkFlowContext saveBPState() throws InitialWorkFlowContextException
	{
		// Uses status 11 when the caller gives none.
		return saveBPState(11);
	}	
	/**
	 * Passes this object and the status to the engine's delayDispatch and returns the saved
	 * context. A failure is logged with the workflow name and rethrown with the status in its
	 * message.
	 */
	public WorkFlowContext saveBPState(int status) throws InitialWorkFlowContextException

	{
		WorkFlowContext wfc = null;
		try
		{
			if (WFGlobals.out.debug)
				WFGlobals.out.logDebug("call engine to savebpstate with  " + this);
			
			WorkFlowEngineRMIImpl wfe = new WorkFlowEngineRMIImpl();
			wfc = wfe.delayDispatch(this, status);			
			if (WFGlobals.out.debug)
				WFGlobals.out.logDebug("save wfc to db " + wfc);
		}
		catch(Exception e)
		{
			WFGlobals.out.logException("saveBPState caught error for wf name ="+ getWorkFlowName(), e);
			throw new InitialWorkFlowContextException("Save BP IN state " + status + " failed with \n" + e.toString());
		}

		
		return wfc;
	}

	/**
	 * Loads the stored context with that id before dispatching it.
	 */
	public static IWorkFlowContext startAsyncBP(String wfc_id)
	throws Exception
	{
		WorkFlowContext wfc = new WorkFlowContext();
		wfc.read(wfc_id);
		
		return startAsyncBP(wfc);
	}
	
	/**
	 * Only an ASI node under the "noapp" vendor dispatches in-process; every other case goes
	 * through the RMI engine found by JNDI. There is no retry here: a connection failure clears
	 * the cached lookup and is rethrown.
	 */
	public static IWorkFlowContext startAsyncBP(IWorkFlowContext wfc)
	throws Exception
	{		
		if (ASIUIGlobals.isASINode())
		{
			if ("noapp".equals(Manager.getVendor()))
			{
				if (WFGlobals.out.debug)
                    WFGlobals.out.logDebug("sending wfc to bp queue in asi node " + wfc);

				WorkFlowEngineRMIImpl wfe = new WorkFlowEngineRMIImpl();
				return wfe.dispatch(wfc);
			}
			else
			{
				if (WFGlobals.out.debug)
					WFGlobals.out.logDebug("sending wfc to bp queue in none  asi node " + wfc);

				WorkFlowEngineRMI wfe = (WorkFlowEngineRMI)JNDIService.lookupRMI("WorkFlowEngineRMI");
				try
				{
					return wfe.dispatch(wfc);
				}
				catch (java.rmi.ConnectException e)
				{
					JNDIService.clearJNDICache("WorkFlowEngineRMI", "default");
					if (WFGlobals.out.debug)
						WFGlobals.out.logDebug("Failed to start async bp id: " + wfc.getWorkFlowId() + " with context id: " + wfc.getWorkFlowContextId(), e);
					throw e;
				}
			}
		}
		else
		{
			if (WFGlobals.out.debug)
				WFGlobals.out.logDebug("sending wfc to bp queue from other jvm " + wfc);			
			
			WorkFlowEngineRMI wfe = (WorkFlowEngineRMI)JNDIService.lookupRMI("WorkFlowEngineRMI");
			try
			{
				return wfe.dispatch(wfc);
			}
			catch (java.rmi.ConnectException e)
			{
				JNDIService.clearJNDICache("WorkFlowEngineRMI", "default");
				if (WFGlobals.out.debug)
					WFGlobals.out.logDebug("Failed to start async bp id: " + wfc.getWorkFlowId() + " with context id: " + wfc.getWorkFlowContextId(), e);
				throw e;
			}
		}
	}
	
	/**
	 * Goes through the documents in their key order and asks each to delete its unpersisted data.
	 * A failure on one document is logged and the loop moves on to the rest.
	 */
	public void deleteAsyncStartData()
	{
		Document doc = null;
		Document newDoc = null;
		Object obj = null;

		if (documentSetOrder != null) 
		{
			int size = documentSetOrder.size();
			
			if (size > 0)
			{
				for (int i = 0; i < size; i++)
				{
					String key = (String)documentSetOrder.get(i);
					obj = getDocument(key);
					if (obj != null && obj instanceof Document)
					{
						doc = (Document)obj;
							
						try 
						{					
							doc.deleteUnpersisted(null, true);

							if (WFGlobals.out.debug)
								WFGlobals.out.logDebug("deleted doc blob for "+ doc +" in " + this);
                                
						}
						catch(java.sql.SQLException sqle) 
						{
							WFGlobals.out.logException("Deleting doc "+ doc +" in " + this + " failed ",sqle);
						} 
						catch (java.io.IOException ioe) 
						{
							WFGlobals.out.logException("Deleting doc "+ doc +" in " + this + " failed ",ioe);
						}
					}
				}
			}	
		}
		else
		{
			if (WFGlobals.out.debug)
				WFGlobals.out.logDebug("There is nothing needs to be delete regrading doc blob for "+ this);
                                
		}
	}
	
	/**
	 * Starts a new workflow and returns its cookie. On a non-ASI node it records the server name
	 * as BOOTSTRAP_STATUS_NODE and allows dispatch unless the thread has an engine transaction and
	 * userTran is also on. When bootstrap starts are not allowed and dispatch stayed false, which
	 * is always the case on an ASI node, it throws before trying.
	 */
	public WorkFlowContextCookie start() throws InitialWorkFlowContextException {

		WorkFlowContextCookie wfcCookie = null;
		String method = myClassName + ".start()";
		boolean dispatch= false;

		if ( ! ASIUIGlobals.isASINode())
		{
			addContentElement("BOOTSTRAP_STATUS_NODE", node);
			EngineTransactionManager engineTxManager  = EngineTransactionManager.getInstance();
			if ( ! engineTxManager.threadHasTransaction()) dispatch = true;
			if ( !getUserTran()) dispatch = true;
		}

		if( !WEHelper.isBootstrapBPAllowed() && !dispatch){
		
			WFGlobals.out.logError("WORKFLOW","WORKFLOW","starting wf "+getWorkFlowName()+" is not allowed in iwfc.start.");
				throw new  InitialWorkFlowContextException(WFGlobals.out.getlogMessageStr("WORKFLOW","WORKFLOW","ERR_InitialWorkFlowContext_IWFCException6_str2"));
		}
		if(wfd_name == null && wfd_id <= 0) {
				throw new  InitialWorkFlowContextException(WFGlobals.out.getlogMessage("WORKFLOW","WORKFLOW","ERR_InitialWorkFlowContext_IWFCException7", new Object[]{""+method}));
		}
		if (initiator_name == null)
			initiator_name = "INITIATING_CONTEXT";
        
		long workflowId = -1;
		
        try
		{
            int retry = 0;
			while(retry < MAX_RETRY)
			{
                try {

					if (Manager.getVendor().equals("noapp"))
					{
						if (ASIUIGlobals.isASINode())
						{
							// Only the text "true", in any case, makes the ASI node dispatch on
							// the calling thread. Any other value, or none, runs the dispatch on a
							// new thread that is joined at once, so the call still waits for the
							// result.
							String tmp1 = (String)getContentElement("NO_SEND_ON_ADAPTER_DISPATCH");
							if(tmp1 != null && tmp1.toLowerCase().equals("true"))
							{
								WorkFlowEngineRMI wfe = new WorkFlowEngineRMIImpl();
								wfcCookie = wfe.dispatch(this);
							}	
							else
							{
								Dispatcher disp = new Dispatcher(this);
								Thread t = new Thread(disp);
								t.setName("txThread:"+"IWFCDISPATCH"+ "-asiJVM");
								t.start();
								t.join();
								
								Exception de = disp.getException(); 

								// An error raised on the dispatcher thread is rethrown here so
								// that the retry loop below handles it like a direct failure.
								if (de != null)
								{
									WFGlobals.out.logException("WORKFLOW","WORKFLOW","ERR_InitialWorkFlowContext_start2",de);
									throw de;
								}
								
								wfcCookie = (WorkFlowContextCookie) disp.getReturn(); 
							}
						}
						else
						{
							if (dispatch)
							{
								// this is from adapter node since items to be modified, need
							// to create new documents for all copies

								String name = WEHelper.getThreadInfo(false);
								if (name == null)
									name = Thread.currentThread().getName();

								// Only on the engine thread names "WFE.0.Thread" or
								// "EmbeddedEngine". Each unmodified Document is replaced under its
								// key by a new Document built from it, so the started workflow
								// works on its own documents.
								if ((name.equals("WFE.0.Thread")||name.equals("EmbeddedEngine"))&&documentSetOrder!=null)
								{
											Document doc = null;
											Document newDoc = null;
											Object obj = null;
											int size = documentSetOrder.size();

											if (size > 0)
											{
												for (int i = 0; i < size; i++)
												{
													String key = (String)documentSetOrder.get(i);
													obj = getDocument(key);
													if (obj != null && obj instanceof Document)
													{
														doc = (Document)obj;

														if (!doc.isModified())
														{
														newDoc = new Document(doc);
														putDocument(key, newDoc);

                                                        if(WFGlobals.out.debug)
                                                        {
    														WFGlobals.out.logDebug("create new  doc:" + newDoc + " from  " + doc + " for bootstrap from adapter jvm from run()");
                                                        }
														}
													}
												}
											}
										}

								Dispatcher disp = new Dispatcher(this);
								Thread t = new Thread(disp);
								t.setName("txThread:"+"IWFCDISPATCH"+ "-adapterJVM");
								t.start();
								t.join();
								
								Exception de = disp.getException(); 
								
								if (de != null)
								{
									WFGlobals.out.logException("WORKFLOW","WORKFLOW","ERR_InitialWorkFlowContext_start2",de);
									throw de;
								}
								
								wfcCookie = (WorkFlowContextCookie) disp.getReturn();
							}					
							else
							{
								com.obbenor.woodstock.workflow.engine.WorkFlowEngineRMIImpl wfe = new com.obbenor.woodstock.workflow.engine.WorkFlowEngineRMIImpl();
								wfcCookie = wfe.dispatch(this);										
							}
						}
					}
					else
					{
						com.obbenor.woodstock.workflow.engine.WorkFlowEngineRMI wfe = (com.obbenor.woodstock.workflow.engine.WorkFlowEngineRMI)JNDIService.lookupRMI("WorkFlowEngineRMI");
						try
						{
							wfcCookie = wfe.dispatch(this);
						}
						catch (java.rmi.ConnectException e)
						{
							JNDIService.clearJNDICache("WorkFlowEngineRMI", "default");
							throw e;
						}
					}
					if (wfcCookie != null) workflowId = wfcCookie.getWorkFlowId();
					return wfcCookie; 					
				}            
				catch (Exception ee) 
				{
					// Same retry rule as start(WorkFlowContext, String): a PermissionException
					// goes straight to the final attempt, and the final attempt rethrows.
					if (ee instanceof PermissionException)
						retry = MAX_RETRY-1;
					WFGlobals.out.logError("WORKFLOW","WORKFLOW","ERR_iwfc_start1", new Object[]{""+retry}); 
					if (retry == MAX_RETRY-1)
					{
						WFGlobals.out.logException("WORKFLOW","WORKFLOW","ERR_InitialWorkFlowContext_start3",ee);
						throw ee;
					}
					// This test switch is keyed by the parent workflow id, and the rethrown error
					// carries the attempt number.
					if(TestProperties.getTestOn(getParentWFId()) && TestProperties.getWedispatch(getParentWFId())){
						TestProperties.setTestOn(getParentWFId(),false);
						throw new Exception(ee.getMessage()+" iwfc.start() retry at "+retry); 
					} 
				} 
				retry++;
			}
		}
		catch(Exception e )
		{
			_logException(method,e);
			try
			{
				// On a non-ASI node where NO_SEND_ON_ADAPTER_DISPATCH is present with any value, a
				// failed start falls back to a queued dispatch. Its cookie is returned instead of
				// an error, and only a failure of that fallback is thrown.
				if(!ASIUIGlobals.isASINode() && getContentElement("NO_SEND_ON_ADAPTER_DISPATCH")!=null)
				{
					return (new WorkFlowEngineRMIImpl()).syncQueuedDispatch(this);
				}
			}
			catch(Exception  asyncQueuede)
			{
				_logException(method,asyncQueuede);
				throw new  InitialWorkFlowContextException(asyncQueuede, WFGlobals.out.getlogMessage("WORKFLOW","WORKFLOW","ERR_InitialWorkFlowContext_IWFCException8",new Object[]{""+CommonUtil.toString(asyncQueuede)}));
			}
			if (!(e instanceof PermissionException))
			{
				if (iwfc_debug == true)
					writeWFCtoDisk(logDirectory+"/iwfc_debug");
			}
			throw new  InitialWorkFlowContextException(e, WFGlobals.out.getlogMessage("WORKFLOW","WORKFLOW","ERR_InitialWorkFlowContext_IWFCException8",new Object[]{""+CommonUtil.toString(e)}));
		} 
		return wfcCookie;
	}
    private void _logException(String method,Exception  e)
    {
         WFGlobals.out.logException("WORKFLOW","WORKFLOW","ERR_Exception3",
            new Object[]{""+method},e);
    }
    
	
	public WorkFlowContextCookie continueWorkFlow() throws InitialWorkFlowContextException {
		// Uses merge mode CONTINUE_DEFAULT_MERGE_CONTENT_ONLY (0).
		return continueWorkFlow(CONTINUE_DEFAULT_MERGE_CONTENT_ONLY);
	}

	
	/**
	 * On an ASI node, continue_wfc_id is locked first. A failed lock call is repeated with no
	 * limit, so this blocks while another holder keeps the lock. If the monitor finds a pending
	 * status for that context, a fatal exception is thrown. The lock is freed as soon as the check
	 * fails; otherwise it is held through continueDispatch and freed in its finally.
	 */
	public WorkFlowContextCookie continueWorkFlow(int mergeType) throws InitialWorkFlowContextException {

		WorkFlowContextCookie wfcCookie = null;
		String method = myClassName + ".continueWorkFlow()";

		if(initiator_name == null) 
			initiator_name = "INITIATING_CONTEXT";


		String lockResource = continue_wfc_id;
		String locker = "IWFC.continue";
		boolean bLock = false;
		if (ASIUIGlobals.isASINode())
		{
			bLock = LockManager.lock(lockResource,locker,120000,100000);				
			if (!bLock)
			{
				if (WFGlobals.out.debug)
					WFGlobals.out.logDebug("WORKFLOW","WORKFLOW","DEB_InitialWorkFlowContext_continueWorkFlow");
				while (!bLock)
				{					
					bLock = LockManager.lock(lockResource,locker,120000,100000);	
				}        
			} 
			else if (WFGlobals.out.debug)
				WFGlobals.out.logDebug("WORKFLOW","WORKFLOW","DEB_InitialWorkFlowContext1", new Object[]{""+lockResource});
		}

		
		
		WorkFlowMonitor wfm = new WorkFlowMonitor();
		boolean releaseLock = false;
		HashMap statusMap = null;
		try
		{
			statusMap = wfm.getNextContextStatus(getContinueWfcId(),null);
			if (statusMap!=null)
			{		
				WFGlobals.out.logError("WORKFLOW","WORKFLOW","ERR_String_statusMap_get_BASIC_STATUS", new Object[]{""+method,""+(String)statusMap.get("BASIC_STATUS"),""+(String)statusMap.get("ADV_STATUS")+" wfc :"+getContinueWfcId()});
				throw new InitialWorkFlowContextFatalException(WFGlobals.out.getlogMessageStr("WORKFLOW","WORKFLOW","ERR_InitialWorkFlowContext_IWFCException9_str3"));
			}
		}
        catch (java.sql.SQLException sqle)
        {
          _logException(method, sqle);
		  releaseLock = true;
          throw new InitialWorkFlowContextException(sqle, WFGlobals.out.getlogMessage("WORKFLOW","WORKFLOW","ERR_InitialWorkFlowContext_IWFCException10", new Object[]{""+CommonUtil.toString(sqle)}));
        } 	
		catch (InitialWorkFlowContextFatalException ie)
		{
			releaseLock = true;
			throw ie;
		}
		catch (Exception e)
		{
			_logException(method, e);
			releaseLock = true;
			throw new  InitialWorkFlowContextException(e, WFGlobals.out.getlogMessage("WORKFLOW","WORKFLOW","ERR_InitialWorkFlowContext_IWFCException11", new Object[]{""+CommonUtil.toString(e)}));}	
		finally
		{
			if (releaseLock && ASIUIGlobals.isASINode() && bLock)
			{
				if (!LockManager.unlock(lockResource))					
				WFGlobals.out.logError("WORKFLOW","WORKFLOW","ERR_InitialWorkFlowContext_continueWorkFlow", new Object[]{""+lockResource});				
            }
		}

		try
		{
			WorkFlowEngineRMIImpl pwfe = new WorkFlowEngineRMIImpl();
			wfcCookie = pwfe.continueDispatch(this, new Integer(mergeType));
        }
		catch (InitialWorkFlowContextFatalException iwfce)
		{
			throw iwfce;
		}
        catch (Exception e)
		{
			_logException(method, e);
			throw new  InitialWorkFlowContextException(e, WFGlobals.out.getlogMessage("WORKFLOW","WORKFLOW","ERR_InitialWorkFlowContext_IWFCException12", new Object[]{""+CommonUtil.toString(e)}));
		}                                                                        

        finally{								                                                               
			
			if (ASIUIGlobals.isASINode() && bLock)
			{	
				if (!LockManager.unlock(lockResource))						
				WFGlobals.out.logError("WORKFLOW","WORKFLOW","ERR_InitialWorkFlowContext_continueWorkFlow2", new Object[]{""+lockResource});					
            }
		}

		return wfcCookie;
	}

	
	public WorkFlowContext continueWorkFlow(WorkFlowContext orig_wfc) throws InitialWorkFlowContextException {
		return continueWorkFlow(orig_wfc, CONTINUE_DEFAULT_MERGE_CONTENT_ONLY);
	}

	
	/**
	 * Unlike continueWorkFlow(int), this locks continue_wfc_id on every node type, again retrying
	 * with no limit. When the status check fails, its finally frees the lock and stops the
	 * performance timer. On success both are left for the dispatch's finally, so each ends exactly
	 * once. It returns the context produced by continueDispatch.
	 */
	public WorkFlowContext continueWorkFlow(WorkFlowContext orig_wfc, int mergeType) throws InitialWorkFlowContextException {

		WorkFlowContextCookie wfcCookie = null;
		String method = myClassName + ".continueWorkFlow()";
        
		try
		{
			orig_wfc.getCompExecutor().checkEngineType(orig_wfc);
		}
		catch(WorkFlowException e)
		{
			throw new InitialWorkFlowContextException(WFGlobals.out.getlogMessage("WORKFLOW","WORKFLOW","ERR_InitialWorkFlowContext_IWFCException13", new Object[]{""+e.getMessage()}));
		}


		if(initiator_name == null) 
			initiator_name = "INITIATING_CONTEXT";
        
		PerformanceLogInfo loginfo = null;
		if (PerformanceLogger.isEnabled)
        {
            loginfo = new PerformanceLogInfo();        
            loginfo.setWFDefId(wfd_id);
            loginfo.setWFDName(wfd_name);
            loginfo.setWFId(orig_wfc.getWorkFlowId());
            loginfo.setStartTime(System.currentTimeMillis());
            loginfo.setTimerKey(hashCode()); 
            PerformanceLogger.startLogging("CONTIUE_OWFC",null,3,loginfo);
        }
		
		String locker = "IWFC.continue(wfc)";
		String lockResource = continue_wfc_id;
		boolean bLock = LockManager.lock(lockResource,locker,120000,100000);				
		if (!bLock)
		{
			if (WFGlobals.out.debug)
				WFGlobals.out.logDebug("WORKFLOW","WORKFLOW","DEB_InitialWorkFlowContext_continueWorkFlow1");
			while (!bLock)
			{					
				bLock = LockManager.lock(lockResource,locker,120000,100000);	
			}        
		} 
		else if (WFGlobals.out.debug)
			WFGlobals.out.logDebug("WORKFLOW","WORKFLOW","DEB_InitialWorkFlowContext11", new Object[]{""+lockResource});
		
		WorkFlowMonitor wfm = new WorkFlowMonitor();
		boolean releaseLock = false;
		HashMap statusMap = null;
		try
		{
			statusMap = wfm.getNextContextStatus(getContinueWfcId(),null);
			if (statusMap!=null)
			{		 
				WFGlobals.out.logError("WORKFLOW","WORKFLOW","ERR_String_statusMap_get_BASIC_STATUS2", new Object[]{""+method,""+(String)statusMap.get("BASIC_STATUS"),""+(String)statusMap.get("ADV_STATUS")}); 
				throw new InitialWorkFlowContextException(WFGlobals.out.getlogMessageStr("WORKFLOW","WORKFLOW","ERR_InitialWorkFlowContext_IWFCException14_str2") + " (WF ID: " + orig_wfc.getWorkFlowId () + ", Name: " + orig_wfc.getWFDName() + ")");
			}
			
		}
        catch (java.sql.SQLException sqle)
        {
          _logException(method, sqle);
		  releaseLock = true;
          throw new InitialWorkFlowContextException(sqle);
        } 	
		catch (Exception e)
		{
			_logException(method, e);
			releaseLock = true;
			throw new  InitialWorkFlowContextException(e);
		}	
		finally
		{						
			if (releaseLock)
			{
				if(bLock)
				{
					if (!LockManager.unlock(lockResource))									
					WFGlobals.out.logError("WORKFLOW","WORKFLOW","ERR_InitialWorkFlowContext_continueWorkFlow1", new Object[]{""+lockResource});
				}
				if (PerformanceLogger.isEnabled)
				{
					loginfo = new PerformanceLogInfo();        
					loginfo.setWFDefId(wfd_id);
					loginfo.setWFDName(wfd_name);
					loginfo.setEndTime(System.currentTimeMillis());  
                    loginfo.setTimerKey(hashCode()); 
					PerformanceLogger.stopLogging("CONTIUE_OWFC",null,3,loginfo);
				}
			}
		}

		try
{
			WorkFlowEngineRMIImpl pwfe = new WorkFlowEngineRMIImpl();
			orig_wfc = pwfe.continueDispatch(orig_wfc, this, new Integer(mergeType));
			wfcCookie = getDeferredWFCCookie(orig_wfc);
		}
		catch (Exception e)
		{
			_logException(method, e);
			throw new  InitialWorkFlowContextException(e, WFGlobals.out.getlogMessage("WORKFLOW","WORKFLOW","ERR_InitialWorkFlowContext_IWFCException15",new Object[]{""+CommonUtil.toString(e)}));
		} 
               finally{                   
			if (bLock)
				{
				if (!LockManager.unlock(lockResource))								
					WFGlobals.out.logError("WORKFLOW","WORKFLOW","ERR_InitialWorkFlowContext_continueWorkFlow11", new Object[]{""+lockResource});              
				}
			
			if (PerformanceLogger.isEnabled)
			{
				loginfo = new PerformanceLogInfo();        
				loginfo.setWFDefId(wfd_id);
				loginfo.setWFDName(wfd_name);
				loginfo.setEndTime(System.currentTimeMillis());  
                loginfo.setTimerKey(hashCode()); 
				PerformanceLogger.stopLogging("CONTIUE_OWFC",null,3,loginfo);
			}
			}	
		
		return orig_wfc;

	}

	
	/**
	 * Takes no lock. It checks that the context to continue has no pending status and then asks
	 * the engine to continue the sequence. Each kind of engine failure is wrapped with its own
	 * message key, and the timer is stopped either by the status check's finally or by the
	 * dispatch's finally.
	 */
	public WorkFlowContextCookie continueSequence(WorkFlowContext wfcToContinue, boolean restartService)  throws InitialWorkFlowContextException {
		
		try						
		{
			wfcToContinue.getCompExecutor().checkEngineType(wfcToContinue);
		}
		catch(WorkFlowException e)
		{
			throw new InitialWorkFlowContextException(WFGlobals.out.getlogMessage("WORKFLOW","WORKFLOW","ERR_InitialWorkFlowContext_IWFCException16",new Object[]{""+e.getMessage()}));
		}


		WorkFlowContextCookie wfcCookie = null;		
		String method = myClassName + ".continueSequence()";

		PerformanceLogInfo loginfo = null;
		if (PerformanceLogger.isEnabled)
        {
            loginfo = new PerformanceLogInfo();        
            loginfo.setWFDefId(wfd_id);
            loginfo.setWFDName(wfd_name);
            loginfo.setStartTime(System.currentTimeMillis());
            loginfo.setTimerKey(hashCode()); 
            PerformanceLogger.startLogging("CONTIUE_SEQ",null,3,loginfo);
        }

		WorkFlowMonitor wfm = new WorkFlowMonitor();
		boolean releaseLock = false;
		HashMap statusMap = null;
		try
		{
			statusMap = wfm.getNextContextStatus(getContinueWfcId(),null);
			if (statusMap!=null)
			{		 
				WFGlobals.out.logError("WORKFLOW","WORKFLOW","ERR_String_statusMap_get_BASIC_STATUS1", new Object[]{""+method,""+(String)statusMap.get("BASIC_STATUS"),""+(String)statusMap.get("ADV_STATUS")}); 
				throw new InitialWorkFlowContextException(WFGlobals.out.getlogMessageStr("WORKFLOW","WORKFLOW","ERR_InitialWorkFlowContext_IWFCException17_str3"));
			}
			
		}
        catch (java.sql.SQLException sqle)
        {
          _logException(method, sqle);
		  releaseLock = true;
          throw new InitialWorkFlowContextException(sqle, WFGlobals.out.getlogMessage("WORKFLOW","WORKFLOW","ERR_InitialWorkFlowContext_IWFCException18", new Object[]{""+CommonUtil.toString(sqle)}));
        } 	
		catch (Exception e)
		{
			_logException(method, e); 
			releaseLock = true;
			throw new InitialWorkFlowContextException(e, WFGlobals.out.getlogMessage("WORKFLOW","WORKFLOW","ERR_InitialWorkFlowContext_IWFCException19", new Object[]{""+CommonUtil.toString(e)}));
		}
		finally
		{
			if (releaseLock && PerformanceLogger.isEnabled)
			{
				loginfo = new PerformanceLogInfo();        
				loginfo.setWFDefId(wfd_id);
				loginfo.setWFDName(wfd_name);
				loginfo.setEndTime(System.currentTimeMillis()); 
				loginfo.setTimerKey(hashCode());   
				PerformanceLogger.stopLogging("CONTIUE_SEQ",null,3,loginfo);
			}
		}

		try{
			WorkFlowEngineRMIImpl pwfe = new WorkFlowEngineRMIImpl();
			wfcCookie = pwfe.continueSequence(wfcToContinue, restartService);
			} catch (java.sql.SQLException sqle){
					_logException(method, sqle);
					throw new InitialWorkFlowContextException(sqle, WFGlobals.out.getlogMessage("WORKFLOW","WORKFLOW","ERR_InitialWorkFlowContext_IWFCException20", new Object[]{""+CommonUtil.toString(sqle)}));
			} catch (InvalidWorkFlowDefException iwfde) {
					_logException(method, iwfde);
					throw new InitialWorkFlowContextException(iwfde, WFGlobals.out.getlogMessage("WORKFLOW","WORKFLOW","ERR_InitialWorkFlowContext_IWFCException21", new Object[]{""+CommonUtil.toString(iwfde)}));
			} catch (IllegalArgumentException ne) { 
					_logException(method, ne);
					throw new InitialWorkFlowContextException(ne, WFGlobals.out.getlogMessage("WORKFLOW","WORKFLOW","ERR_InitialWorkFlowContext_IWFCException22", new Object[]{""+CommonUtil.toString(ne)})); 
			} catch (PermissionException pe) { 
					_logException(method, pe);
					throw new InitialWorkFlowContextException(pe, WFGlobals.out.getlogMessage("WORKFLOW","WORKFLOW","ERR_InitialWorkFlowContext_IWFCException23", new Object[]{""+CommonUtil.toString(pe)}));
			} catch (Exception e) { 
				_logException(method, e);
				throw new InitialWorkFlowContextException(e, WFGlobals.out.getlogMessage("WORKFLOW","WORKFLOW","ERR_InitialWorkFlowContext_IWFCException24", new Object[]{""+CommonUtil.toString(e)}));
			}
		
		finally
		{
			if (PerformanceLogger.isEnabled)
			{
				loginfo = new PerformanceLogInfo();        
				loginfo.setWFDefId(wfd_id);
				loginfo.setWFDName(wfd_name);
				loginfo.setEndTime(System.currentTimeMillis()); 
				loginfo.setTimerKey(hashCode());   
				PerformanceLogger.stopLogging("CONTIUE_SEQ",null,3,loginfo);
			}
		}
		return wfcCookie;
	}

                            
	
	/**
	 * Holds key-to-Document pairs. documentSetOrder holds the same keys once each, in the order
	 * they were first put.
	 */
	protected HashMap documentMap;	
	
	protected ArrayList documentSetOrder;	
	
	protected String primaryDocumentKey;
								


	
	public void putDocument(Document doc)  {
		putPrimaryDocument(doc);
	}

	
	
			
	/**
	 * A null key is ignored and gives null. Otherwise it returns the Document that was replaced,
	 * if any, and a key that is put again keeps its original place in the order.
	 */
	public Document putDocument(String key, Document doc) {
		
				
		Document tmpDoc = null;
				
		if (key != null) {
			tmpDoc = (Document)documentMap.put(key,doc);
			if((documentSetOrder != null) && (!documentSetOrder.contains(key))){
				documentSetOrder.add(key);				
			}
		}	
		
				
		return tmpDoc;
	}
								
	
	
		
	/**
	 * With a null key nothing is stored and the primary key stays as it was.
	 */
	public Document putPrimaryDocument(String key, Document doc) {
			
		Document docTmp = null;			
		
		if (key != null) {
			docTmp = putDocument(key, doc);	
			setPrimaryDocumentKey(key); 
		}
		return docTmp;
	}

	
	
			
	public Document putPrimaryDocument(Document doc)  {
		// The fixed key means that a later putDocument("PrimaryDocument", d) also replaces the
		// primary document.
		return putPrimaryDocument("PrimaryDocument",doc);
	}
								
	
	

	
	public void setPrimaryDocumentKey(String key) {
		primaryDocumentKey = key;
	}
								

	
	public String getPrimaryDocumentkey() 
	{		
		return primaryDocumentKey;
	}
								
	
	
	/**
	 * With no primary key set this looks up null, and since putDocument never stores a null key
	 * the result is null.
	 */
	public Document getPrimaryDocument() 
	{		
		return getDocument(primaryDocumentKey);
	}
								
	
	
	public Document getDocument(String key)	 
	{					
		return (Document)documentMap.get(key);										   
	}
								
	
	
			
	/**
	 * Removes the key from both the map and the order list so they stay in step; a null key gives
	 * null and changes nothing.
	 */
	public Document removeDocument(String key) 	  
	{					
		Document tmpDoc = null;
		int index = -1;
			
		if (key != null) {
			if (documentSetOrder != null) {
				index = documentSetOrder.indexOf(key);
				tmpDoc = (Document)documentMap.remove(key);	
			
				if (index != -1) {
					documentSetOrder.remove(index);
				}
			}
		}
		return tmpDoc;		
	}
								
	
	
		
	public Document removePrimaryDocument() 	  
	{					
		
		// The primary key is cleared even when no Document was stored under it.
		Document tmpDoc = removeDocument(primaryDocumentKey);			
		primaryDocumentKey = null;
		return tmpDoc;
	}
								
	
	
			
	public Set documentKeySet() 	 {					
		// A HashMap key set is a live view in no set order; use documentOrderList for insertion
		// order.
		return documentMap.keySet();										
	}							

	
	
	public ArrayList documentOrderList()	 {	
		
		// Returns the internal list itself, so changing it changes the order the other methods
		// use.
		return documentSetOrder;										   
	}
								
	
	
	/**
	 * Lists identifiers, flags, tokens and continue data, plus content through the map's own
	 * toString. Documents appear only through primaryDocumentKey.
	 */
	public String toString ()
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append("InitialWorkFlowContext object(");
		sb.append (hashCode ());
		sb.append (")");
		sb.append (LINE_SEP);
		sb.append ("Initiator Name:           ");
		sb.append (initiator_name);
		sb.append (LINE_SEP);
		sb.append ("WFC ID:                   ");
		sb.append (wfc_id);
		sb.append (LINE_SEP);
		sb.append ("Original WFC ID:          ");
		sb.append (orig_wfc_id);
		sb.append (LINE_SEP);
		sb.append ("wfd_name:                 ");
		sb.append (wfd_name);
		sb.append (LINE_SEP);
		sb.append ("wfd_id:                   ");
		sb.append (wfd_id);
		sb.append (LINE_SEP);
		sb.append ("wfd_version:              ");
		sb.append (wfd_version);
		sb.append (LINE_SEP);
		
		sb.append ("documentPersistFlag:      ");
		sb.append (documentPersistFlag);
		sb.append (LINE_SEP);
		sb.append ("primaryDocumentKey:       ");
		sb.append (primaryDocumentKey);
		sb.append (LINE_SEP);
		sb.append ("Queue Workflows on Error: ");
		sb.append (queue_workflows_on_error);
		sb.append (LINE_SEP);
		sb.append ("stepTrace:                ");
		sb.append (stepTrace);
		sb.append (LINE_SEP);
		sb.append ("ignoreWorkFlowIdFileName: ");
		sb.append (ignoreWorkFlowIdFileName);
		sb.append (LINE_SEP);
		sb.append ("testTrace:                ");
		sb.append (testTrace);
		sb.append (LINE_SEP);
		sb.append ("traceDir:                 ");
		sb.append (traceDir);
		sb.append (LINE_SEP);
		sb.append ("traceFileName:                 ");
		sb.append (traceFileName);
		sb.append (LINE_SEP);
		sb.append ("bMergedWFCSet:            ");
		sb.append (bMergedWFCSet);
		sb.append (LINE_SEP);
		sb.append ("messageToChildName:       ");
		sb.append (messageToChildName);
		sb.append (LINE_SEP);
		sb.append ("meesage_to_parent:        ");
		sb.append (message_to_parent);
		sb.append (LINE_SEP);
		sb.append ("meesage_to_child:         ");
		sb.append (message_to_child);
		sb.append (LINE_SEP);
		sb.append ("uesrToken:                ");
		sb.append (userToken);
		sb.append (LINE_SEP);
		sb.append ("callerToken:                ");
		sb.append (callerToken);
		sb.append (LINE_SEP);
		sb.append ("Continue Status:          ");
		sb.append (continue_status);
		sb.append (LINE_SEP);
		sb.append ("Continue Advanced Status: ");
		sb.append (continue_adv_status);
		sb.append (LINE_SEP);
		sb.append ("Continue WFC ID:          ");
		sb.append (continue_wfc_id);
		if (continue_statusRpt != null) {
			sb.append (LINE_SEP);
			sb.append ("Continue Status Rpt:      ");
			sb.append (continue_statusRpt.toString ());
		}	
		sb.append (LINE_SEP);
		sb.append ("Content Hashtable: ");
		if (content != null)	
			sb.append (content.toString ());
		else
			sb.append ("<No Content>");			
			
		return sb.toString ();
	}


	
	
	public String getDocumentName()
	{
		Document tmpDoc = getPrimaryDocument();
		if (tmpDoc != null)
			return tmpDoc.getBodyName();
		else
			return null;
	}


	public byte[] getDocumentBody()	throws SQLException 
	{
		Document tmpDoc = getPrimaryDocument();
		if (tmpDoc != null)
			return tmpDoc.getBody();
		else
			return null;
	}
	
	
	/**
	 * Fills one context through the primary-document setters and a second with five documents
	 * under keys "0" to "4". When debug logging is on, it logs them first in insertion order and
	 * then in the HashMap key-set order.
	 */
	public static void main(String[] args){

	
	
						
	
	InitialWorkFlowContext iwfc = new InitialWorkFlowContext(); 
	Document doc;
	String docBody= "Unit Test Document Body";
	final int MAX_DOCS = 5;
	
	if(WFGlobals.out.debug)
		WFGlobals.out.logDebug("WORKFLOW","WORKFLOW","DEB_n_InitialWorkflowContext");
	
	iwfc.setInitiatorName("IWFC Unit Test");

	iwfc.setDocumentName("Unit Test Doc");

	iwfc.setDocumentSubject("Subject: Unit test");
	
	iwfc.setDocumentContentType("Content Type: docContentType");

	iwfc.setDocumentContentSubType("Content Sub-Type: docContentSubType");

	iwfc.setDocumentBody(docBody.getBytes());


	Document tmpDoc = iwfc.getPrimaryDocument();
	
		

	
	if(WFGlobals.out.debug)
	{
		WFGlobals.out.logDebug("WORKFLOW","WORKFLOW","DEB_iwfc_toString", new Object[]{""+iwfc.toString()});
		WFGlobals.out.logDebug("WORKFLOW","WORKFLOW","DEB_nSingle");
		WFGlobals.out.logDebug("WORKFLOW","WORKFLOW","DEB_tmpDoc_toString", new Object[]{""+tmpDoc.toString()});
	}
	
	InitialWorkFlowContext iwfc2 = new InitialWorkFlowContext();

	iwfc2.setInitiatorName("IWFC Multi-Doc Unit Test");

	
	if(WFGlobals.out.debug)
		WFGlobals.out.logDebug("WORKFLOW","WORKFLOW","DEB_InitialWorkflowContext");
	
	
	
	for(int i = 0; i<MAX_DOCS; i++)
	{
		
				
		doc = new Document();
		
		docBody= "Unit Test Document"+Integer.toString(i);
 		
		doc.setBody(docBody.getBytes());
		
		doc.setBodyName("Unit Test Doc"+Integer.toString(i));
		
		doc.setContentType("Content Type: docContentType");
		
		doc.setContentSubType("Content Sub-Type: docContentSubType");
		
		doc.setDocumentName("Unit Test Doc"+Integer.toString(i));
		
		doc.setSubject("Subject: Unit test"+Integer.toString(i));
		
		iwfc2.putDocument(Integer.toString(i),doc);
					
	
	}


	Set docKeySet = iwfc2.documentKeySet();
	java.util.ArrayList docMapKeys = iwfc2.documentOrderList();

	Iterator idocMapKeys = docMapKeys.iterator();


	
	Iterator idocKeySet = docKeySet.iterator();
	

	
	
	if(WFGlobals.out.debug)
	{
		WFGlobals.out.logDebug("WORKFLOW","WORKFLOW","DEB_iwfc_toString1", new Object[]{""+iwfc2.toString()});
		WFGlobals.out.logDebug("WORKFLOW","WORKFLOW","DEB_documentMap");
	}
	
	while(idocMapKeys.hasNext())
	{
			
			tmpDoc = iwfc2.getDocument((String)idocMapKeys.next());

			
			if(WFGlobals.out.debug)
			{
				WFGlobals.out.logDebug("WORKFLOW","WORKFLOW","DEB");
				WFGlobals.out.logDebug("WORKFLOW","WORKFLOW","DEB_tmpDoc_toString1", new Object[]{""+tmpDoc.toString()});
			}
	
	}
	
	
	
	if(WFGlobals.out.debug)
		WFGlobals.out.logDebug("WORKFLOW","WORKFLOW","DEB_documentOrderSet");
			
	
	while(idocKeySet.hasNext())
	{
		if(WFGlobals.out.debug)
			WFGlobals.out.logDebug("WORKFLOW","WORKFLOW","DEB5");
		
		
		tmpDoc = iwfc2.getDocument((String)idocKeySet.next());
		if(WFGlobals.out.debug)
			WFGlobals.out.logDebug("WORKFLOW","WORKFLOW","DEB_tmpDoc_toString2", new Object[]{""+tmpDoc.toString()});
	}
	


    CommonUtil.exitForJVMBug(); 
	
} 

	/**
	 * Reads the engine's WFE_WFC_LIST from the context. If that list is missing or empty, it falls
	 * back to WFE_WFC_ERROR, whose entries are contexts rather than DeferredWorkFlowDetail. It
	 * takes the last entry and builds a cookie from its definition id, workflow id and context id.
	 * It returns null when neither list has entries.
	 */
	public WorkFlowContextCookie getDeferredWFCCookie(WorkFlowContext orig_wfc)
{
	ArrayList al = (ArrayList)SystemWorkFlowContext.get(orig_wfc, "WFE_WFC_LIST");

	WorkFlowContext wfc = null;
	DeferredWorkFlowDetail deferredWF = null;
	boolean  error = false;

	if (al == null || al.size() == 0)
	{
		al = (ArrayList)SystemWorkFlowContext.get(orig_wfc, "WFE_WFC_ERROR");
		error = true;
	}

	if (al != null)
	{
		if (al.size()>0)
		{
			if (!error)
			{
				deferredWF = (DeferredWorkFlowDetail)al.get(al.size()-1);
				wfc = deferredWF.getWFC();
			}
			else
				wfc = (WorkFlowContext)al.get(al.size()-1);

			if (WFGlobals.out.debug)
			   WFGlobals.out.logDebug("WORKFLOW","WORKFLOW","DEB_InitialWorkFlowContext_getDeferredWFCCookie_wfc", new Object[]{""+wfc.toString()});

			return new WorkFlowContextCookie(wfc.getWorkFlowDefinitionID(), wfc.getWorkFlowId(),
																			  wfc.getWorkFlowContextId(), null);
		}
		else
			return null;
	}
	else
		return null;
}

	/**
	 * Gives one cookie per WFE_WFC_LIST entry, in list order. It does not fall back to the error
	 * list, and it returns null rather than an empty list when there are no entries.
	 */
	public java.util.ArrayList getAllDeferredWFCCookies(WorkFlowContext orig_wfc)
{
	ArrayList al = (ArrayList)SystemWorkFlowContext.get(orig_wfc, "WFE_WFC_LIST");

	WorkFlowContext wfc = null;
	DeferredWorkFlowDetail deferredWF = null;
	java.util.ArrayList alCookies = new java.util.ArrayList();
	WorkFlowContextCookie cookie=null;

	if (al != null)
	{
		if (al.size()>0)
		{
			for (int i=0; i<al.size(); i++)
			{
				deferredWF = (DeferredWorkFlowDetail)al.get(i);
				wfc = deferredWF.getWFC();

				if (WFGlobals.out.debug)
				   WFGlobals.out.logDebug("WORKFLOW","WORKFLOW","DEB_InitialWorkFlowContext_getAllDeferredWFCCookies_wfc", new Object[]{""+wfc.toString()});

				cookie =  new WorkFlowContextCookie(wfc.getWorkFlowDefinitionID(), wfc.getWorkFlowId(),
																			  wfc.getWorkFlowContextId(), null);
				alCookies.add(cookie);
			}

			return alCookies;
		}
		else
			return null;
	}
	else
		return null;
}
	
	public void setBPMandatoryNode(String node)
	{
		this.mandatoryNode= node;
	}
	public java.lang.String getBPMandatoryNode()
	{
		return this.mandatoryNode;
	} 

	
    public void setExecStatusOn(boolean pValue)
	{
		execStatusOn = pValue;
	}    

	
	public boolean isExecStatusOn()
	{
		return execStatusOn;
	}

	
	/**
	 * Stored as the content entry "transport-instance-id", so it travels with the rest of the
	 * content.
	 */
	public void setTransportInstanceId(String adapterLookupName)
	{
		addContentElement("transport-instance-id", adapterLookupName);
	}
}
