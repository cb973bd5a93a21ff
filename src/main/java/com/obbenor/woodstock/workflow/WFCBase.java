/*
 * Holds the per-step state of one workflow run: identifiers, status codes, persistence and event
 * levels, the process-data and service message XML documents, status reports, service locks,
 * deferred work and the inline invoke stack. Most members are accessors over fields, while the
 * systemContent map carries shared flags such as step trace, watch deadlines, preferred node,
 * execution cycle and persistence markers. Status report text lives either in the in-memory
 * statusRpt table or is streamed into a database blob keyed by a GUID, with a writer and a
 * no-transaction pooled connection kept open between calls until closeStatusRptStream or
 * clearWFStatusRpt. Component-executor calls are delegated to an executor created lazily from a
 * configurable class name. Tunable defaults are read once from configuration when the class loads.
 */
package com.obbenor.woodstock.workflow;

import com.obbenor.security.acl.UsernamePasswordCredential;
import com.obbenor.woodstock.security.UserToken;
import com.obbenor.woodstock.services.IAdapterRMI;
import com.obbenor.woodstock.services.controller.ActivityData;
import com.obbenor.woodstock.translator.externalinterfaces.IJDBCProps;
import com.obbenor.woodstock.util.BaseUtil;
import com.obbenor.woodstock.util.NameValue;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jdbc.Conn;
import com.obbenor.woodstock.util.frame.jdbc.JDBCBlobTable;
import com.obbenor.woodstock.util.frame.jdbc.JDBCInputStreamWrapper;
import com.obbenor.woodstock.util.frame.jdbc.JDBCOutputStreamWrapper;
import com.obbenor.woodstock.util.frame.jdbc.JDBCProps;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.util.frame.lock.LockManager;
import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.util.xml.XMLUtil;
import com.obbenor.woodstock.workflow.activity.ActivityInfo;
import com.obbenor.woodstock.workflow.engine.IComponentExecutor;
import com.obbenor.woodstock.workflow.engine.IComponentExecutorFactory;
import com.obbenor.woodstock.workflow.interfaces.IWFDataReader;

import java.io.IOException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.DocumentTypeImpl;
import org.w3c.dom.Element;

/**
 * Fields marked transient, such as the DOM documents, the trace file, the executor and the open
 * report stream, are skipped by default Java serialization, while ids, status codes, flags and the
 * statusRpt table are written.
 */
public class  WFCBase extends BaseWFCConstants implements IWFDataReader, Serializable
{
   /**
    * Chooses the root tag names of the service message documents and whether the service's reply
    * goes into process data or into a separate document; while it is null, process data is used.
    */
   public transient ActivityInfo activityInfo=null;
   static transient java.util.Properties workflowProperties=null;
   static transient java.lang.String queueMinimum=null;
   static transient java.lang.String serverName=null;
   static transient java.lang.String cluster=null;
   static transient java.lang.String persistenceLevel=null;
   static transient java.lang.String useCurrProc=null;
   static transient java.lang.String ssOverrideKey=null;
   static transient boolean dom = false;
   static final long serialVersionUID = 1L;
   /**
    * Set to -1 here and replaced in the static block below when the maxNodesForDOMToXML property
    * parses as an int.
    */
   static int maxNodesForDOMToXML = -1;
   static boolean defaultSerialOn = false;
   
   
   transient   String currentNodeName=null;

   static  String vendor=null;
   static  String clustered=null;
   static final transient int  MAX_READ_RETRIES = 10;
   /**
    * The static block below overwrites this at class load, before any instance exists, so each
    * instance's maxExecStatusSteps starts from the configured value.
    */
   static int  defaultMaxExecStatusSteps = 100;
   

                  /**
                   * Created lazily by the setters; holds plain String entries plus, for a streamed
                   * report, the blob GUID as a String and its byte size as a Long.
                   */
                  java.util.Hashtable statusRpt=null;
                  boolean isActivityInfoNull = false;
   int 	  		  wfd_id=0;
   transient 	  WorkFlowDef workFlowDefinition;

   	transient HashMap transientData = null;
   	
   	static final transient int RESET_VALUE = 0;
    // variable for XPath setting
    transient HashMap xPathCache; 

    static final     transient String myClassName = "WorkFlowContext";
    static final     transient String QUEUE_MINIMUM = "includeQueueWaitTimeMinimum";
    
    private     String	compExecClass = "com.obbenor.woodstock.workflow.engine.GenericComponentExecutor";
	protected  transient String trackWorkFlow=null;
   /**
    * Replaced with a new list on each update rather than modified in place, so a reader that
    * grabbed the old reference keeps iterating an unchanging list.
    */
   protected transient ArrayList execStatus = new ArrayList();
   transient IComponentExecutor compExecutor = null;
   
   /**
    * In async mode, caps how many steps updateExecutionStatus keeps; 0 stops recording and a
    * negative value removes the cap.
    */
   protected int  maxExecStatusSteps = defaultMaxExecStatusSteps;
    
	int		continueBStatus = 0;
	int		continueWStatus = 0;
	boolean		errorAdd = true;


int basicStatus                  =BASIC_STATUS_WFE_NOT_SET;  // success, Failure, Warning
private String	nodeStep = null;
/**
 * Starts as a single space and setOrgKey keeps it non-null by mapping null back to a space.
 */
String 	orgKey=" ";

/**
 * The open writer and its connection for the streamed status report; they are opened together and
 * released together by closeStatusRptStream.
 */
private transient java.sql.Connection  statusRptOutputStreamConn=null;
private transient JDBCOutputStreamWrapper statusRptOutputStreamWrapper=null;
/**
 * Keys under which statusRpt stores the streamed report's blob GUID and its running byte count.
 */
public static final transient String STREAMED_STATUS_RPT_KEY="streamed_status_report";
public static final transient String STREAMED_STATUS_RPT_SIZE_KEY="streamed_status_report_size";

/*
 * @return String return the orgKey
 */
public String getOrgKey() {
	return orgKey;
}

/*
 * @param String set the orgKey
 */
public void setOrgKey(String orgKEY) {
	
	// A null key is stored as a single space, so getOrgKey never returns null.
	if(orgKEY==null)
	   this.orgKey = " ";
	else
     this.orgKey = orgKEY;
}



	public boolean errorAdd() {
		return errorAdd;
	}

	public void setErrorAdd(boolean error) {
		this.errorAdd = error;
	}

public void  setNodeStep(String node)
{
	this.nodeStep=node;	
}
public String getNodeStep(){
	return nodeStep;	
}
public void  resetNodeStep()
{
	nodeStep=null;	
}
   /**
    * All three despite-error flags are cleared together by setBasicStatusError and
    * resetBasicStatus, but not by the success, warning or waiting setters.
    */
   boolean   					 commitDespiteError = false;
   boolean   					 commitAndBootstrapDespiteError = false;
   boolean                       continueDespiteError = false;
   int 		 jmsPriority = -1;
   int    	     wfe_basic_status =0;
   int    	     parent_WFD_id = 0;
   int     		 parent_WFD_version = -1;
   int    	   	 step_id = 0;
   int    		 activityInfo_id;
   int    		 nextActivityInfo_id;
   /**
    * Stays -1 until set; it is passed as the owning id when the streamed report writer is opened.
    */
   long    		 workflow_id=-1;
   int     		 wfd_version=-1;
   long 		 enterQ=-1;
   long 		 exitQ=-1;
   long          deadline = 0;
   long          firstNotify = 0,secondNotify = 0;
transient   boolean       		 yieldFlag = false;
transient   String        		 MandatoryNode = null;;
   boolean              	 memoryOnlyWfcId = false;
transient   HashMap           WFCCheckPoint = null;
   String        		 BPMandatoryNode = null;
   String    		     branch_id;
   String    		     wfc_id;
   String    		     orig_wfc_id="";
   long				     parent_wfid = -1;
   String    		     prev_wfc_id="";
   String    		     doc_id;
   String    		     wfd_name;
   String    			 service_name;
   int    			     service_parm_version;
   long					 lifeSpanMinutes = -1;
   String                advStatus; 
   int                   archive_flag = -1;
   String                archive_date = "";
   /**
    * -1 means not yet resolved; getArchiveTime fills it from the workflow definition's life span
    * on first use.
    */
   long                  archiveTime = -1;
   boolean 				 trackingOn=false;
   private boolean execStatusOn = false;
   /**
    * Records each lock this context acquired so releaseServiceLocks can unlock them all by
    * resource name.
    */
   ArrayList       		 serviceLockList=null;
   /**
    * Documents whose unpersisted data still has to be deleted; entries that fail to delete stay
    * here for the next attempt.
    */
   ArrayList	 	 deferredDeleteUnpersistedDocuments = null;
   ArrayList             deferredEventList = null;
   
   long    startTime,endTime;
   java.util.Hashtable   wfe_status_rpt;
   boolean jmsPersist = true;
   boolean 	exitExecution = false;

WFTraceFile tf = null;
	public final static transient boolean DEBUG=false;
	static transient boolean debug=false;


int	persistence_level		=1;
/**
 * -1 means no runtime override is active; setRunTimeOverPLevel sets it and setPersistLevel clears
 * it.
 */
int runTimeOverridePLevel = -1;

/**
 * -2 marks the inline parent persistence level as unresolved; getWFDPersistenceLevel and
 * setWFDPersistenceLevel replace it once.
 */
int	inline_parent_persistence_level		=-2;

/**
 * The value 2 is treated as unresolved by getEventLevel, which then tries the workflow definition.
 */
int  event_level			=2;

int	sdiPersistenceLevel=1;

int servicePersistenceOverride = -1;

boolean     asyncMode = true;
   boolean bpTrans = false;
   boolean bpTransCommitOnError = true;

   boolean onfault=false;
   String queueName = null;
	String wfdPreferNode = null;
	String wfdMandatoryNode = null;
	int    storage  = 4;
	boolean docTracking = false;
	int recoverLevel = 3;
	int softRecoverLevel = 103;
	String userToken = null;
	String rootWFID = null;
	UserToken userTokenObj = null;
	String fullPersistWfc = "";
	String prevFullPersistWfc = "";

	public void setFullPersistWfc(String wfc_id_f)
	{
		fullPersistWfc = wfc_id_f;
	}
	public String getFullPersistWfc()
	{
		// An empty string is turned into null and stored, so callers only have to test for null.
		if((fullPersistWfc!=null) && (fullPersistWfc.equals("")))
			fullPersistWfc = null;

		return fullPersistWfc;
	}
	boolean realTimeRecover = true;
	
	
   public void setRealTimeRecover(boolean recover)
   {
	   this.realTimeRecover = recover;
   }
   public boolean getRealTimeRecover()
   {
	   return realTimeRecover;
   }
   
	/***
	 * THIS IS THE WORKFLOWS FOUR MAIN DATA STRUCTURES
	 */
	transient       org.w3c.dom.Document process_data = null;
	/**
	 * The documents are transient while these flags are not, so the flags and the document fields
	 * can disagree after the object is serialized and read back.
	 */
	boolean isProcessDataNull=true;
	public          java.util.Hashtable process_data_hash = null;
	/**
	 * Used as a stack of Hashtables: pushInvokeInfo adds at the end and popInvokeInfo removes from
	 * the end.
	 */
	ArrayList 		 	inline_invoke_stack = null;
	transient       org.w3c.dom.Document message_to_svc = null;
	boolean isMessageToSvcNull=true;
	transient       org.w3c.dom.Document message_from_svc = null;
	boolean isMessageFromSvcNull=true;
	
	/**
	 * Shared by many accessors below; the constructor creates it, and most setters recreate it if
	 * it has become null, while getters log an error and fall back to a default.
	 */
	protected HashMap systemContent = null;

	/**
	 * Measured in kilobytes: getStreamedStatusRpt multiplies it by 1024, so the default 2048 means
	 * reports up to 2,097,152 bytes are read into one fixed array.
	 */
	public static int wfStatusDownloadThreshold = 2048;
	
	public boolean isPDNull()
   {
        if(WFGlobals.out.debug)
           	WFGlobals.out.logDebug("WORKFLOW", "WORKFLOW", 
           	    "DEB_isProcessDataNull", new Object[] { ""+isProcessDataNull, ""+this });

        return isProcessDataNull;
	}
   public String getUserToken() {
	   return userToken;
   }
   
   public void setUserToken(String userToken) {
	  this.userToken = userToken;
   }
   
   public UserToken getUserTokenObject() {
	   // Resolved once and cached: the string userToken is validated as a credential with no
	   // password, using "unknown" when no token string is set.
	   if (userTokenObj == null) {
		   String userId = userToken;
		   if (userId == null) {
			   userId = "unknown";
		   }
		   userTokenObj = UserToken.validateCredential(new UsernamePasswordCredential(userId, null));
	   }
	   return userTokenObj;
   }
   
   public void setUserTokenObject(UserToken _userToken) {
	   // Only the first non-null token is kept; later calls are ignored once a token object
	   // exists, including one built lazily by getUserTokenObject.
	   if (userTokenObj == null) {
		   userTokenObj = _userToken;
	   }
   }
    
    /*
     * make the message to service and the message from service
     */
    public void makeMessages()
    {
        // Both documents are replaced with fresh empty roots, discarding any earlier content.
        makeMessageToService();
        makeMessageFromService();
    }
    
    protected void makeProcessData()
    {
        new DocumentTypeImpl(null,"Process Data");
    	// Replaces both the hash and the document, so any earlier process data is dropped rather
    	// than merged.
    	process_data_hash = new java.util.Hashtable<String,Object>();
        process_data = new DocumentImpl();

     	Element root = process_data.createElement("ProcessData");
    	process_data.appendChild(root);
    	isProcessDataNull=false;
    }
    
    protected void makeMessageFromService()
    {
        message_from_svc = new DocumentImpl();
        String tag = "MessageFromService";
        // With an activity set, its configured tag is used as the root name instead of the
        // default.
        if(activityInfo != null)
        	tag = activityInfo.getMessageFromServiceTag();
        
    	Element root = message_from_svc.createElement(tag);
    	message_from_svc.appendChild(root);
    	isMessageFromSvcNull=false;
    }
    
    public void setMessageToService(org.w3c.dom.Document doc)
    {
    	message_to_svc = doc;
    }
    
    public org.w3c.dom.Document getMessageToService()
    {
        return message_to_svc;
    }
    protected void makeMessageToService()
    {
        message_to_svc = new DocumentImpl();
        
        String tag = "MessageToService";
        if(activityInfo != null)
        	tag = activityInfo.getMessageToServiceTag();
    	Element root = message_to_svc.createElement(tag);
    	message_to_svc.appendChild(root);
    	isMessageToSvcNull=false;
    }
    
    public Element getMessageFromService()
    {
        // mode 2: the service writes straight into process data
        if( (activityInfo != null) && (activityInfo.getMessageFromServiceMode() != ActivityInfo.MODE_PROCESS_DATA)) {
            if( message_from_svc == null)
                makeMessageFromService();

            return message_from_svc.getDocumentElement();
        }else
        {
            if( process_data == null)
                makeProcessData();

            return process_data.getDocumentElement();
        }
    }
    
    public org.w3c.dom.Document getMessageFromServiceDoc()
    {
        // The block below only logs and does not change which document is returned.
        if(debug)
        {
            if(process_data != null)
            {
            	if(WFGlobals.out.debug)
            	    WFGlobals.out.logDebug("WORKFLOW", "WORKFLOW", 
            	        "DEB_XMLUtil_documentToString_process_data", 
            	        new Object[] { ""+XMLUtil.documentToString(process_data, false) });
            }
            else
        	    if(WFGlobals.out.debug)
        	        WFGlobals.out.logDebug("WORKFLOW", "WORKFLOW", "DEB_getMessageFromServiceDoc");
            if (message_from_svc != null) {
        	   if(WFGlobals.out.debug)
        	     WFGlobals.out.logDebug("WORKFLOW", "WORKFLOW",  "DEB_XMLUtil_documentToString_message_from_svc", 
        	         new Object[] { ""+XMLUtil.documentToString(message_from_svc, false) });
        	   } else
        	     if(WFGlobals.out.debug)
        	         WFGlobals.out.logDebug("WORKFLOW", "WORKFLOW", "DEB_getMessageFromServiceDoc1");
        	
            if( activityInfo != null) {
            	if(WFGlobals.out.debug)
            	    WFGlobals.out.logDebug("WORKFLOW", "WORKFLOW", 
            	        "DEB_WorkFlowContext_getMessageFromServiceDoc", new Object[] { ""+activityInfo });

                if(WFGlobals.out.debug)
                    WFGlobals.out.logDebug("WORKFLOW", "WORKFLOW", 
                        "DEB_WorkFlowContext_getMessageFromServiceDoc1" , new Object[] { ""+activityInfo.getMessageFromServiceMode() });

            }
        }
        // Same choice as getMessageFromService but returns the whole document: no activity or
        // process-data mode gives process_data, any other mode gives message_from_svc, each
        // created on demand.
        if( activityInfo != null)
        {
            if(activityInfo.getMessageFromServiceMode() == ActivityInfo.MODE_PROCESS_DATA)
            {
                if( process_data == null)
                	makeProcessData();
                return process_data;
            }else  {
                if( message_from_svc == null)
                    makeMessageFromService();

                return message_from_svc;
            }
        }else   {
                if( process_data == null)
                	makeProcessData();

                return process_data;
        }
    }
    
    public void setMessageFromServiceDoc(org.w3c.dom.Document doc)
    {
        // activityInfo must be set before calling, as it is dereferenced without a check; the
        // document replaces either process data or the separate reply according to the mode.
        if(activityInfo.getMessageFromServiceMode() == ActivityInfo.MODE_PROCESS_DATA)
          process_data = doc;
        else
          message_from_svc = doc;
    }
	public WFCBase()
	{	
		
		// Each context gets a fresh GUID, and the branch id starts equal to it.
		wfc_id = BaseUtil.createGUID();
		branch_id = wfc_id;
		advStatus = "";
		// debug is static, so every construction resets it for all instances from the current log
		// level.
		debug = WFGlobals.out.logOn(LogService.LOG_DEBUG);
		systemContent = new HashMap();
	serviceLockList = new ArrayList ();
	xPathCache = new HashMap();	
	// Process data exists from construction, so isPDNull returns false unless the flag is changed
	// later.
	makeProcessData();
	}
	/**
	 * 	
	 * @return if Trace is on/off
	 */
	public boolean isStepTrace() 
	{
		
		if(systemContent != null)
		{
			// A missing flag reads as false; a null systemContent logs an error and also gives
			// false.
			Boolean flag = (Boolean)systemContent.get("stepTrace");
        	if( flag != null)
            	return flag.booleanValue();
            else
            	return false;
		}
		WFGlobals.out.logError("WORKFLOW", "WORKFLOW", "ERR_WorkFlowContext_isStepTrace");
       return false;
	}
	public void setStepTrace(boolean v)
	{
		if(systemContent == null)
			systemContent = new HashMap ();
        systemContent.put("stepTrace", new Boolean(v));
        // The trace file helper is only created when tracing is switched on and none exists yet;
        // switching off leaves it in place.
        if((v) && (tf == null))
	    	tf = new WFTraceFile();
	}
	public boolean isTestTrace() 
	{
		if(systemContent != null)
		{
			Boolean flag = (Boolean)systemContent.get("testTrace");
        	if( flag != null)
            	return flag.booleanValue();
            else
            	return false;
		}
		WFGlobals.out.logError("WORKFLOW", "WORKFLOW", "ERR_WorkFlowContext_isTestTrace");
       return false;
	}
	public void setTestTrace(boolean v)
	{
		if(systemContent == null)
			systemContent = new HashMap ();
        systemContent.put("testTrace", new Boolean(v));
        if((v) && (tf == null))
	    	tf = new WFTraceFile();
	}
	public String getTraceFileName()
	{
		String name = null;
		if(systemContent != null)
		{
       		 name = (String)systemContent.get("traceFileName");
       }else
       {
       		WFGlobals.out.logError("WORKFLOW", "WORKFLOW", "ERR_WorkFlowContext_getTraceFileName");
    	}
        return name;
	}
	public void setTraceFileName(String v)
	{
	   // Unlike the trace flag setters, this creates the trace file unconditionally so the file
	   // name can be passed to it.
	   if(tf == null)
	    	tf = new WFTraceFile();
		if(systemContent == null)
			systemContent = new HashMap ();
        systemContent.put("traceFileName", v);
        tf.setFilename(v);
	}

	public java.util.Map getStatusReport(){
		return statusRpt;
	}
	/**
	 * Returns null when the key or the table is null, but an empty string for a key absent from an
	 * existing table.
	 */
	public Object getWFStatusRpt(String key){
		if (key == null)
			return null;
		if (statusRpt == null)
			return null;
		if(statusRpt.get(key) == null)
		   return new String("");
		else
		return statusRpt.get(key);
	}

	public void setWFStatusRpt(String key, String o)
	{
		if (key == null)
			return;
		// Passing a null value removes the key instead of storing null, which a Hashtable would
		// reject.
		if (statusRpt == null)
			statusRpt = new java.util.Hashtable();
		if (o == null)
			statusRpt.remove(key);
		else
			statusRpt.put(key, o);
	}
	public void setWFStatusRpt(String key, Object o)
	{
		// Only String values reach the table; anything else, including a null held in an Object
		// variable, is logged as an error and dropped.
		if( o instanceof String )
			setWFStatusRpt(key,(String)o);
		else
			LogService.out.logError("setWFStatusRpt -- Only String supported");
	}
		
	public void removeWFStatusRpt(String key) {
		if (key == null)
			return;
		if (statusRpt == null)
			return;
		statusRpt.remove(key);
	}


	public void clearWFStatusRpt() {
		if(statusRpt == null) return;
		// The stream is closed before the table is cleared, which also removes the GUID and size
		// entries, so the next streamed write starts a new blob with size 0.
		closeStatusRptStream();
		statusRpt.clear();
	}
	
	public static String getStreamedStatusRpt(Connection streame_conn,String guid,long size) throws Exception
	{
		JDBCInputStreamWrapper inputStream =null;
		Connection streameConn=null;
		try {
			// A caller-supplied connection is used as is and left open; otherwise one is taken
			// from the pool and freed in the finally block.
			if(streame_conn != null)
				streameConn = streame_conn;
			else
				streameConn = Conn.getConnection();
			
			// A size of 0 returns at once without opening the blob; the pooled connection, if one
			// was taken, is still freed in finally.
			if(size == 0)
				return "";
			
			inputStream = new JDBCInputStreamWrapper(streameConn,
					guid,JDBCBlobTable.TRANSACTIONAL_DATA);
         

			// small reports are read in one go, larger ones in chunks
			if(size <= wfStatusDownloadThreshold * 1024)
			{
				// Example: with the default threshold, a 2500-byte report takes this path; the
				// loop copies 1024, 1024 and then at most 452 bytes, so extra bytes past the
				// recorded size are cut off.
				byte[] blob = new byte[(int)size];
				byte[] part = new byte[1024];
				int off = 0;
				while (off < blob.length) {
					// A read of 0 or less ends the loop early, and only the bytes actually filled,
					// counted by off, are turned into text.
					int n = inputStream.read(part);
					if (n <= 0)
						break;
					int len = Math.min(n, blob.length - off);
					System.arraycopy(part, 0, blob, off, len);
					off += len;
				}
				// Bytes are decoded with the platform's default charset, matching the getBytes
				// calls used when the report was written.
				return new String(blob, 0, off);
			}
			
			java.io.ByteArrayOutputStream bout = new java.io.ByteArrayOutputStream();
			
			byte[] chunk = new byte[1024];
			// Above the threshold the recorded size is not used; chunks are collected until the
			// stream reports no more data.
			for (int readBytes = inputStream.read(chunk); readBytes > 0; readBytes = inputStream.read(chunk)) {
			      bout.write(chunk, 0, readBytes);
			}

			return bout.toString();
		}
		catch(Exception ex)
		{
			WFGlobals.out.logException("Exception in WFCBase.getStreamedStatusRpt",ex);
			// The failure is logged and rethrown after the finally block has closed the stream and
			// freed any borrowed connection.
			throw ex;
		}
		finally
		{
			try {
				if(inputStream != null)
				 inputStream.close();
			} catch(Exception ex)
			{
				WFGlobals.out.logException("Exception in WFCBase.getStreamedStatusRpt",ex);
			}

			try {
				// Only a connection this method borrowed is returned to the pool; a caller's
				// connection stays open.
				if(streame_conn==null)
				  Conn.freeConnection(streameConn);
			} catch(Exception ex)
			{
				WFGlobals.out.logException("Exception in WFCBase.getStreamedStatusRpt",ex);
			}

		}
	}
	
	public String getWFStreamedStatusRpt() throws Exception
	{
		if (statusRpt == null)
			return null;

		String streamedStatusRpt = null;
		
		// Returns null only when there is no table; with a table but no streamed GUID it also
		// returns null, since the variable stays unset.
		String streamedStatusRptGuid = (String)statusRpt.get(STREAMED_STATUS_RPT_KEY);
		if( streamedStatusRptGuid != null)
		{
			// The size entry is expected whenever the GUID entry exists, as setWFStreamedStatusRpt
			// writes both together.
			Long streamed_size  = (java.lang.Long)statusRpt.get(STREAMED_STATUS_RPT_SIZE_KEY);
		    long streamedStatusRptSize = streamed_size.longValue();
			// The writer is closed and dropped before the blob is read, and reopened afterwards on
			// the same GUID.
			if(statusRptOutputStreamWrapper != null)
			{
			  statusRptOutputStreamWrapper.close();
			  statusRptOutputStreamWrapper = null;
			}

		    // Reading reuses the stream's own connection when it is still held; otherwise
		    // getStreamedStatusRpt borrows and frees one.
		    if(statusRptOutputStreamConn != null)
			    streamedStatusRpt = getStreamedStatusRpt(statusRptOutputStreamConn,streamedStatusRptGuid,streamedStatusRptSize);
		    else
			    streamedStatusRpt = getStreamedStatusRpt(null,streamedStatusRptGuid,streamedStatusRptSize);

		    // A null or blank result is returned as an empty string.
		    if( (streamedStatusRpt == null) || (streamedStatusRpt.trim().length() <= 0))
			    streamedStatusRpt = "";
		    
		    // A connection from the no-transaction pool is needed before reopening, because
		    // openStatusRptStream writes through statusRptOutputStreamConn.
		    if( statusRptOutputStreamConn == null)
		    	statusRptOutputStreamConn = Conn.getConnection("dbNoTransPool");
		    
		    // reopen the stream so further output is appended
		    openStatusRptStream(streamedStatusRptGuid);
		    
		}
		
	    return streamedStatusRpt;
	}
	
	public void setWFStreamedStatusRpt(String msg) 
	{
		// Null or empty messages do nothing, so no GUID or blob is created for them.
		if(msg == null || msg.length() == 0)
			return;
		
		if (statusRpt == null)
			statusRpt = new java.util.Hashtable();
		
		String guid = (String)statusRpt.get(STREAMED_STATUS_RPT_KEY);
		Long size  = (java.lang.Long)statusRpt.get(STREAMED_STATUS_RPT_SIZE_KEY);
		// The first write creates the blob GUID with a size of 0 and records both in statusRpt.
		if( guid == null )
		{
			guid = BaseUtil.createGUID();
			size = new java.lang.Long(0);
			
			statusRpt.put(STREAMED_STATUS_RPT_KEY, guid);
			statusRpt.put(STREAMED_STATUS_RPT_SIZE_KEY, size);
			
		}
		
		try {
		
			// The writer is opened lazily on the first write after creation, after a read, or
			// after the stream was closed.
			if(statusRptOutputStreamWrapper == null)
		    {
				statusRptOutputStreamConn = Conn.getConnection("dbNoTransPool");
				openStatusRptStream(guid);
				
				// Marks in systemContent that a streamed report is open.
				systemContent.put("PERSIST_STREAM_STATUS_RPT", "true");
		    }
		    statusRptOutputStreamWrapper.write(msg.getBytes());
		    // Adds the byte length of this message; for example a stored size of 10 and a
		    // three-byte message give 13, the count getStreamedStatusRpt later reads back.
		    long newsize = size + msg.getBytes().length;
			statusRpt.put(STREAMED_STATUS_RPT_SIZE_KEY, new java.lang.Long(newsize));
		} 
		catch(Exception ex)
		{
			// Failures are logged and swallowed; if the write throws, the size entry is left
			// unchanged.
			WFGlobals.out.logException("Execption in WFCBase:setWFStreamedStatusRpt",ex);
		}
	}
	
	/**
	 * Opens the report writer on statusRptOutputStreamConn; if that fails the connection is freed.
	 */
	private void openStatusRptStream(String guid) throws Exception
	{
		try {
			// Opens the writer on the blob identified by the GUID, tagged with this workflow's id.
			statusRptOutputStreamWrapper = new JDBCOutputStreamWrapper(
				statusRptOutputStreamConn, guid,
				getWorkFlowId(),false,JDBCBlobTable.TRANSACTIONAL_DATA,"WORKFLOW_CONTEXT");
		} catch(Exception e) {
			// On failure the field is cleared before freeing, so closeStatusRptStream cannot free
			// the same connection twice; the exception is then rethrown.
			Connection c = statusRptOutputStreamConn;
			statusRptOutputStreamConn = null;
			Conn.freeConnection(c,"dbNoTransPool");
			throw e;
		}
	}

	public void closeStatusRptStream()
	{
		try {
			// The connection is only freed when a writer was open; errors are logged and not
			// rethrown.
			if(statusRptOutputStreamWrapper != null)
			{
				statusRptOutputStreamWrapper.close();
				statusRptOutputStreamWrapper = null;
				if(statusRptOutputStreamConn != null)
				{
				  Conn.freeConnection(statusRptOutputStreamConn,"dbNoTransPool");
				  statusRptOutputStreamConn = null;
				}
			}
		} catch(Exception ex)
		{
			WFGlobals.out.logException("Exception in closeStatusRptStream",ex);
		}
	}
	public HashMap getSystemContent()
	{
		return systemContent;
	}

	public void setWorkFlowDefinitionId(int wfdID, boolean noDb) {
		// Only a call with noDb set changes the id; otherwise the call is ignored.
		if(noDb)
		    this.wfd_id = wfdID;
	}

	
	public final int getWorkFlowDefinitionID(){
		return wfd_id;
	}

	public final void setBasicStatusSuccess() {
		setBasicStatus(BASIC_STATUS_SUCCESS);
	}

	public final void setBasicStatusWarning() {
		setBasicStatus(BASIC_STATUS_WARNING);
	}

	public final void setBasicStatusError() {
		// Besides setting failure, all despite-error flags are reset so a fresh error is not
		// committed or continued past by a stale setting.
		setBasicStatus(BASIC_STATUS_FAILURE);
		commitDespiteError = false;
		commitAndBootstrapDespiteError = false;
		continueDespiteError = false;
	}

	public final void setBasicStatusWaiting() {
		setBasicStatus(BASIC_STATUS_WAITING);
	}
	public final void setBasicStatusWFESystemError() {
		setBasicStatus(BASIC_STATUS_WFESYSTEMERROR);
	}
	public final void setBasicStatusServiceConfigError() {
		setBasicStatus(BASIC_STATUS_SERVICECONFIGERROR);
	}

	public final void setBasicStatus(int s) {
		basicStatus = s;
	}

	public final void resetBasicStatus() {
		// Returns to the not-set status and clears the despite-error flags, like
		// setBasicStatusError but without marking failure.
		setBasicStatus(BASIC_STATUS_WFE_NOT_SET);
		commitDespiteError = false;
		commitAndBootstrapDespiteError = false;
		continueDespiteError = false;
	}

	public final int getBasicStatus() {
		return basicStatus;
	}

	public final void setContinueDespiteError(boolean value) {
		this.continueDespiteError = value;
	}

	public final boolean getContinueDespiteError() {
		return continueDespiteError;
	}

	public final void setCommitDespiteError(boolean value) {
		this.commitDespiteError = value;
	}
	 public void setJMSPriority(int level)
 	{
		 jmsPriority = level;
 	}

 	public int getJMSPriority()
 	{
		 return jmsPriority;
 	}
	
	public final void setCommitAndBootstrapDespiteError(boolean value) {
		this.commitAndBootstrapDespiteError = value;
	}
	
	public final boolean getCommitDespiteError() {
		return commitDespiteError;
	}

	public final boolean getCommitAndBootstrapDespiteError() {
		return commitAndBootstrapDespiteError;
	}

	public final String getWorkFlowContextId() {
		return wfc_id;
	}

	public void setWorkFlowContextId(String wfc_id) {
		this.wfc_id = wfc_id;
	}
	public void setParentWFId(long parent_wfid) {
		this.parent_wfid = parent_wfid;
	}

	public long getParentWFId() {
		return parent_wfid;
	}

	public final String getOrigWorkFlowContextId() {
		return orig_wfc_id;
	}

	public void setOrigWorkFlowContextId(String orig_wfc_id) {
		this.orig_wfc_id = orig_wfc_id;
	}

	public final String getPrevWorkFlowContextId() {
		return prev_wfc_id;
	}

	public void setPrevWorkFlowContextId(String prev_wfc_id) {
		this.prev_wfc_id = prev_wfc_id;
	}
	public int getParentWFDId() {
		return parent_WFD_id;
	}
	public void setParentWFDId(int parent_WFD_id) {
		this.parent_WFD_id = parent_WFD_id;
	}
	public int getParentWFDVersion() {
		return parent_WFD_version;
	}
	public void setParentWFDVersion(int parent_WFD_version) {
		this.parent_WFD_version = parent_WFD_version;
	}
	public void setBranchId(String branch_id) {
		this.branch_id = branch_id;
	}

	public String getBranchId() {
		return branch_id;
	}
    public void incrementStepId() {
      step_id++; 
    }
    public void setStepId(int id)
    {
		step_id = id;
    }
    public int getStepId()
    {
		return step_id;
    }
    public void resetStepId()
    {
		step_id = 0;
    }

    public final void setActivityInfoId(int id){
      activityInfo_id = id;
    }
   
    public final int getActivityInfoId()
    {
		return activityInfo_id;
    }
    public final int getNextActivityInfoId()
    {
		return nextActivityInfo_id;
    }
    public final void setNextActivityInfoId(int a_id)
    {
		nextActivityInfo_id = a_id;
    }
    public final String getEnterQ()
    {
		// java.sql.Date.toString gives only the yyyy-mm-dd date in the local time zone, so the
		// time of day is lost; the unset value -1 shows as a date around the epoch.
		return new Date(enterQ).toString();
    }
    public void setEnterQ(long enterQ) {
    	this.enterQ = enterQ;    	
    }
    public final String getExitQ()
    {
		return new Date(exitQ).toString();
    }
    
    public void setExitQ(long exitQ) {
    	this.exitQ = exitQ;
    }
    public final String  getServiceName(){
		return service_name;
    }
    public final void setServiceName(String serv_name){
		service_name = serv_name;
    }
    public final int getServiceParmVersion(){
		return service_parm_version;
    }
   public final void setServiceParmVersion(int s_version){
		service_parm_version = s_version;
   }
    public final void setWFDVersion(int wfd_ver){
		wfd_version = wfd_ver;
    }
   public final int getWFDVersion(){
		   return wfd_version;
   }
      
   public final void setStartTime(long ms) {
		startTime = ms;
   }

   public final long getStartTime(){
		return startTime;
   }
   public final void setEndTime(long ms) {
		endTime = ms;
   }
   public final long getEndTime(){
		return endTime;
   }
   public final String getAdvancedStatus() {
	   	// A null advanced status is reported as an empty string.
	   	if(advStatus != null)
	   		return advStatus;
	   	else
	   		return "";   
   }

   public final void setAdvancedStatus(String advStatus) {
		this.advStatus = advStatus;
   }
   public void setArchiveFlag(int aflag){
		archive_flag = aflag;
	}
	public void setArchiveDate(String archiveDate){
		archive_date = archiveDate;
	}
	public long getArchiveTime(){
		// Cached after the first lookup; with no workflow definition it stays -1 and is looked up
		// again on the next call.
		if(archiveTime != -1)
			return archiveTime;
		if (workFlowDefinition != null) {
			archiveTime = workFlowDefinition.getLifeSpan();
		}
		return archiveTime;
	}
	
	public void setRootWFID(String rootId)
	{
		rootWFID = rootId;
	}
	public String getRootWFID()
	{
		return rootWFID;
	}
    public void   setWorkFlowId(long wf_id){
		workflow_id = wf_id;
    }
   public long getWorkFlowId(){
		   return workflow_id;
   }
    public long getWorkflowLifeSpan(){
		   return lifeSpanMinutes;
    }
    HashMap userLifeSpans = new HashMap(20);
    public long getUserLifeSpan(String key){
		long l = 0;
		// Keys with no recorded life span give 0.
		WFLifeSpan wfLifeSpan = (WFLifeSpan)userLifeSpans.get(key);
		if(wfLifeSpan != null)
		  l = wfLifeSpan.lifeSpan;
		return l;
    }
     public HashMap getAllUserLifeSpans()
    {
		return userLifeSpans;
    }
   public void setWFEBasicStatus(int wfeBasicStatus){
		wfe_basic_status = wfeBasicStatus;
   }
  public int getWFEBasicStatus(){
	 return wfe_basic_status;
  }
  public void clearWFEBasicStatus(){
	 wfe_basic_status = 0;
  } 

  public boolean setServiceLock(String lockResource, String locker)
  {
	// Defaults: the lock is held for 120000 ms and the wait for it is 100000 ms, without clearing
	// on startup.
	return setServiceLock(lockResource,locker,120000L,100000L,false);
  }

  public boolean setServiceLock(String lockResource, String locker, long lockTime, long wait_timeout)
  {
	  return setServiceLock(lockResource,locker,lockTime,wait_timeout,false);
  }
 
  public boolean setServiceLock(String lockResource, String locker, long lockTime, long wait_timeout,boolean clearOnStartup)
  {
	boolean isLocked = false;	
	try {
		NameValue nv = new NameValue(lockResource,locker);
		// Only a successful lock is recorded in serviceLockList; a refusal or an exception returns
		// false.
		if(LockManager.lock(lockResource,locker,clearOnStartup, lockTime, wait_timeout))
		{
			isLocked = true;
			serviceLockList.add(nv);
			if(WFGlobals.out.debug)
     	        WFGlobals.out.logDebug("WORKFLOW", "WORKFLOW", 
     	                "DEB_WorkFlowContext", new Object[] { ""+lockResource });

		}else {
			if(WFGlobals.out.debug)
         	    WFGlobals.out.logDebug("WORKFLOW", "WORKFLOW", "DEB_WorkFlowContext1", new Object[] { ""+lockResource });

		}
	}  catch(Exception e) {
		// Exceptions from locking are logged and reported as not locked, not rethrown.
		WFGlobals.out.logException("WORKFLOW", "WORKFLOW", "ERR_WorkFlowContext", e);
	}
	return isLocked;
  }

  public ArrayList deferredDeleteUnpersistedDocument()
  {
	  ArrayList deleteDocID = null;
	  ArrayList failedList = null;
	 // Each document is deleted in list order; ids of those deleted are collected and returned, or
	 // null when none were.
	 if((deferredDeleteUnpersistedDocuments != null) && (deferredDeleteUnpersistedDocuments.size() >0))
	 {
		 Document tmp = null;
		 for(int i=0;i < deferredDeleteUnpersistedDocuments.size();i++)
		 {
			 tmp = (Document)deferredDeleteUnpersistedDocuments.get(i);
			 if(tmp != null)
			 {
				 try {
					 if(deleteDocID == null)
						 deleteDocID = new ArrayList();
					 // If deleteUnpersisted or getDocumentId throws, tmp is still set, so the
					 // document goes to the retry list.
					 tmp.deleteUnpersisted();
					 deleteDocID.add(tmp.getDocumentId());
					 tmp = null;
				 } catch(Exception e)
				 {
					 if(failedList == null)
					   failedList = new ArrayList();
					 if(tmp != null)
					   failedList.add(tmp);
						WFGlobals.out.logException("WORKFLOW", "WORKFLOW", "ERR_delete", new Object[] { ""+tmp }, e);
				 }
			 }
		 }
	 }
	 // Failed documents become the new deferred list for a later call; when all succeed the list
	 // is set to null.
	 if((failedList != null) && (failedList.size() > 0))
	 {
        deferredDeleteUnpersistedDocuments = new ArrayList(failedList);
	 	WFGlobals.out.logError("WORKFLOW", "WORKFLOW",  "ERR_delete",new Object[] { ""+failedList });

	 }else
		deferredDeleteUnpersistedDocuments = null;
	 return deleteDocID;
  }
   public ArrayList getDeferredDeleteUnpersistedDocument()
   {
	   return deferredDeleteUnpersistedDocuments;
   }
   public void setDeferredDeleteUnpersistedDocument(Document doc)
     throws IOException, SQLException
  {
	  // The vendor of the configured dbPool decides the timing: MySQL defers the delete to
	  // deferredDeleteUnpersistedDocument, other vendors delete at once.
	  Properties p = Manager.getProperties();
	  String dbPool = (String)p.get("dbPool");
	  JDBCProps prop = JDBCService.getProps(dbPool);
	  // for database vendor 4 the delete is deferred, otherwise done at once
	  if(prop.getDbVendor() == IJDBCProps.MYSQL)
	  {
		  if(deferredDeleteUnpersistedDocuments == null)
			   deferredDeleteUnpersistedDocuments = new ArrayList();
			 deferredDeleteUnpersistedDocuments.add(doc);
	  }else{
		  doc.deleteUnpersisted();
	  }
  }
	
   public void addDeferredEvent(com.obbenor.woodstock.event.Event event)
   {
	   // The event list is created on first use; events are kept in the order added.
	   if(deferredEventList == null)
           deferredEventList = new ArrayList();
	   if(WFGlobals.out.debug)
	        WFGlobals.out.logDebug("adding event : "+event);
	   deferredEventList.add(event);
   }
   public void setDeferredEvents(java.util.ArrayList events)
   {
	   deferredEventList = events;
   }
   public java.util.ArrayList getDeferredEvents()
   {
	   return deferredEventList;
   }
   
  public boolean setServiceLock(String lockResource, String locker, long wait_timeout)
  {
	  // Uses the standard 120000 ms lock time with a caller-chosen wait.
	  return setServiceLock(lockResource,locker,120000L,wait_timeout);
  }

  public void releaseServiceLocks()
  {
	NameValue nv;
	String lockResource;
	// Unlocks by resource name only, one unlock per recorded entry, then empties the list so a
	// second call does nothing.
	int size = serviceLockList.size();
	for(int i=0;i<size;i++)
	{
		nv = (NameValue)serviceLockList.get(i);
		lockResource = nv.name;
		if(WFGlobals.out.debug)
     	       WFGlobals.out.logDebug("WORKFLOW", "WORKFLOW", "DEB_WorkFlowContext2", new Object[] { ""+lockResource });

		LockManager.unlock(lockResource);
	}
	serviceLockList.clear();
  }
  
  public Map getWfeStatusReport(){
	  return wfe_status_rpt;
  }

  public Object getWFEngineStatusRpt(String key){
	// Returns null both when the table does not exist and when the key is absent.
	if(wfe_status_rpt == null)
		return null;
	return wfe_status_rpt.get(key);
  }

  public void setWFEngineStatusRpt(String key,Object o){
	if(wfe_status_rpt == null)
	   wfe_status_rpt = new java.util.Hashtable();
		wfe_status_rpt.put(key,o);
  }

public void removeWFEngineStatusRpt(String key) {
		if(wfe_status_rpt == null) return;
		wfe_status_rpt.remove(key);
  }

 public void clearWFEngineStatusRpt() {
	 if(wfe_status_rpt == null) return;
	 wfe_status_rpt.clear();
  }

  public boolean getAsyncMode() {
		return asyncMode;
  }

  public void setAsyncMode(boolean mode) {
	asyncMode = mode;
  }
  
  public boolean getBPTransCommitOnError() {
		return bpTransCommitOnError;
  }

  public void setBPTransCommitOnError(boolean trans) {
	bpTransCommitOnError = trans;
 }
  
  
  public boolean getBPTrans() {
		return bpTrans;
  }

  public void setBPTrans(boolean trans) {
	bpTrans = trans;
 }
  public int getRunTimeOverridePLevel()
  {
	return runTimeOverridePLevel;
  }

  public void setRunTimeOverPLevel()
  {
	// Only when the effective level is 1 does it become 3, with the override recorded; inside an
	// inline invoke the effective level comes from getWFDPersistenceLevel, though the stored
	// persistence_level is what changes.
	if(getPersistLevel() == 1)
	{
		persistence_level = 3;
		runTimeOverridePLevel = persistence_level;
	}
  }

 
  public int getPersistLevel() {
		// Inside an inline invocation the inline parent's level wins over this context's own
		// level.
		if(containsInvokeInfo()) 
        {
           return getWFDPersistenceLevel();
        }else 
			return persistence_level;
	
	  }
  
  public void setPersistLevel(int level) {
	  // Setting a level explicitly cancels any runtime override.
	  if(runTimeOverridePLevel != -1)
    	  runTimeOverridePLevel = -1;
	  this.persistence_level = level;
  }
  
  public int getEventLevel() {
	// While the value is 2 it is looked up from the workflow definition on every call; any other
	// value is returned directly.
	if(event_level == 2)
	{
		if(workFlowDefinition != null)
		   event_level = workFlowDefinition.getEventLevel();
		else
		   event_level = 2;
    }
	return event_level;
  }
  
  public void setEventLevel(int level) {
	  this.event_level = level;
  }
  
  public void setTrackingOn(boolean tracking)
  {
	  this.trackingOn = tracking;
  }

  public String getWFDMandatoryNode() 
  {
	  // A locally set node overrides the definition's; the definition value is read on each call
	  // and not cached.
	  if (wfdMandatoryNode == null) {
		  if (workFlowDefinition != null) {
			  return workFlowDefinition.getMandatoryNode();
		  }else {
			  return null;
		  }
	  }
	  return wfdMandatoryNode;
  }
  public String getWFDPreferredNode() 
  {
	  if (wfdPreferNode == null) {
		  if (workFlowDefinition != null) {
			  return workFlowDefinition.getPreferredNode();
		  }else {
			  return null;
		  }
	  }
	  return wfdPreferNode;
  }
  public int getWFDWeight() 
  {
	  // 0 when no workflow definition is attached.
	  if (workFlowDefinition != null) {
		  return workFlowDefinition.getWeight();
	  }else {
		  return 0;
	  }
  }
  public int getServicePersistenceOverride()
  {
	  return servicePersistenceOverride;
  }
  public void setServicePersistenceOverride(int level)
  {
		servicePersistenceOverride = level;
  }
  
  
  transient String cached_service_name = null;
  transient java.util.Properties cached_service_props = null;


    /**
     * Labels used by toString; each begins with a newline so every field lands on its own line.
     */
    protected static final String SC_WORKFLOW_ID          ="\nWorkFlow Id:         ";
    protected static final String SC_PARENT_WFD_ID        ="\nParent WFD Id:       ";
    protected static final String SC_PARENT_WF_ID		  ="\nParent WF Id:        ";
    protected static final String SC_WORKFLOW_NAME        ="\nWorkFlow Name:       ";
    protected static final String SC_WFC_ID               ="\nWorkFlowContext Id:  ";
    protected static final String SC_BRANCH_ID            ="\nBranch Id:           ";
    protected static final String SC_DOC_ID               ="\nPrimary Doc Id:      ";
    protected static final String SC_STEP_ID              ="\nStep Id:             ";
    protected static final String SC_SERVICE_NAME         ="\nService Name:        ";
    protected static final String SC_WFD_ID               ="\nWFD ID:              ";
    protected static final String SC_WFD_VERSION          ="\nWFD Version:         ";
    protected static final String SC_PARENT_WFD_VERSION   ="\nParent WFD Version:  ";
    protected static final String SC_ORIG_WFC_ID          ="\nOriginal WFC Id:     ";
    protected static final String SC_PREV_WFC_ID          ="\nPrevious WFC Id:     ";
    protected static final String SC_ACTIVITYINFO_ID      ="\nActivityInfo Id:     ";
    protected static final String SC_NEXTACTIVITYINFO_ID  ="\nnextActivityInfo Id: ";
    protected static final String SC_BASICSTATUS          ="\nBasic Status:        ";
    protected static final String SC_COMMITDESPITEERROR   ="\nCommit Despite Error:";
    protected static final String SC_COMMITANDBOOTSTRAPDESPITEERROR   ="\nCommit And Bootstrap Despite Error:";
    protected static final String SC_JMSPRIORITY   ="\nJMS Priority:        ";
    protected static final String SC_ADVSTATUS            ="\nAdvanced Status:     ";
    protected static final String SC_WFE_BASIC_STATUS     ="\nWFE Basic Status:    ";
    protected static final String SC_ENTERQ               ="\nTime entered Q:      ";
    protected static final String SC_EXITQ                ="\nTime exit Q:         ";
    protected static final String SC_YIELDFLAG            ="\nyieldFlag:           ";
    protected static final String SC_MANDATORYNODE        ="\nMandatoryNode:       ";
    protected static final String SC_SYSTEMCONTENT        ="\nsystemcontent:       ";
    protected static final String SC_DEADLINE             ="\ndeadline:            ";
    protected static final String SC_INLINE_INVOKE_STACK  ="\ninline_invoke_stack:    ";
    protected static final String SC_EXITEXECUTION        ="\nexitExecution:    ";
    protected static final String SC_CONTINUEBSTATUS      ="\ncontinueBStatus:    ";
    protected static final String SC_CONTINUEWSTATUS      ="\ncontinueFStatus:    ";
    protected static final String SC_TRACKINGON			  ="\ntrackingOn:    ";
	protected static final String SC_ASYNCMODE			  ="\nasyncMode:    ";
	protected static final String SC_BPTRANS		      ="\nbpTrans:      ";
	protected static final String SC_BPTRANS_COMMITONERROR		      ="\nbpTransCommitOnError:      ";
	protected static final String SC_PERSISTENCE_LEVEL			  ="\npersistence_level :      ";
	protected static final String SC_ERRORADD			  ="\nerrorAdd :      ";
	protected static final String SC_COMPEXECCLASS			      ="\nIComponentExecutor classe:    ";

    protected static final String SC_WFD_NAME						= "\nWorkFlow Name:       ";
    protected static final String SC_DASHES_40                    = "____________________________________________________\n";

    // read the tunable defaults from the configuration
    static
    {
		// Missing or unparsable values fall back to -1, meaning no configured node limit.
		String str = Manager.getProperty("maxNodesForDOMToXML");
		if(str != null)
		{
			try {
				maxNodesForDOMToXML = Integer.parseInt(str);
			} catch(Exception e) {
				maxNodesForDOMToXML = -1;
			}
		}
		else
			maxNodesForDOMToXML = -1;

		str = Manager.getProperty("defaultMaxExecStatusSteps");
		if(str != null)
		{
			try {
				// A bad number falls back to 100, the same as a missing property.
				defaultMaxExecStatusSteps = Integer.parseInt(str);
			} catch(Exception e) {
				defaultMaxExecStatusSteps = 100;
			}
		}
		else
			defaultMaxExecStatusSteps = 100;

		str = Manager.getProperty("defaultSerializationOn");
		// Only the exact text true, after trimming, enables default serialization.
		if((str != null) && (str.trim().equals("true")))
			defaultSerialOn = true;
		else
			defaultSerialOn = false;

		// A bad value is logged and replaced by 2048 kilobytes.
		String threshold = Manager.getProperty("wfStatusDownloadThreshold");
		if(threshold == null)
			wfStatusDownloadThreshold = 2048;
		else
		{
			try {
				wfStatusDownloadThreshold = Integer.parseInt(threshold.trim());
			} catch(Exception ex) {
				WFGlobals.out.logError("Error wfStatusDownloadThreshold=" + wfStatusDownloadThreshold);
				wfStatusDownloadThreshold = 2048;
			}
		}
    }
    
	public boolean getExitExecution() {
		return exitExecution;
    }

	public void setExitExecution(boolean exitExcution){
		this.exitExecution = exitExcution;
	}
	public boolean getJMSPersistFlag()
	{
		return jmsPersist;
	}
	public void setJMSPersistFlag(boolean flag)
	{
		jmsPersist = flag;
	}
	public void addWatchDeadlines(long TimeStamp)
	{
           if(systemContent == null)
                   systemContent = new HashMap ();
           // Deadlines are kept in a TreeSet, so they stay in ascending order and a repeated time
           // stamp is stored once.
           Object WatchPoints = systemContent.get("WATCH_DEADLINES_KEY");
           if(WatchPoints == null)
           {
                   systemContent.put("WATCH_DEADLINES_KEY", new TreeSet());
                   WatchPoints = systemContent.get("WATCH_DEADLINES_KEY");
           }
           if(WatchPoints != null)
           {
                ((SortedSet) WatchPoints).add(new Long(TimeStamp));
                   systemContent.put("WATCH_DEADLINES_KEY",WatchPoints);
           }
	}
	public long[] getWatchDeadlines()
	{
           long[] ReturnValue = null;
           if(systemContent != null)
           {
                SortedSet TempSet = (SortedSet) systemContent.get("WATCH_DEADLINES_KEY");
                if(TempSet != null && TempSet.size() > 0)
                {
                   // Example: adding 300, 100 and 300 gives the array [100, 300]; an empty or
                   // missing set gives null.
                   ReturnValue = new long[TempSet.size()];
                   Iterator myIterator = TempSet.iterator();
                   for(int i = 0; i < ReturnValue.length; i++)
                   {
                   	   Object Temp = myIterator.next();
                      ReturnValue[i] = ((Temp != null) ? ((Long) Temp).longValue() : 0);
                   }
                }
                else
                   ReturnValue = null;
           }
           else
           {
                   WFGlobals.out.logError("WORKFLOW", "WORKFLOW", "ERR_WorkFlowContext_isStepTrace1");
                   ReturnValue = null;
           }
           return ReturnValue;
	}
	public void removeWatchDeadline()
	{
           if(systemContent != null)
           {
                SortedSet TempSet = (SortedSet) systemContent.get("WATCH_DEADLINES_KEY");
                if(TempSet != null && TempSet.size() > 0)
                {
                   // Removes the earliest deadline only; with the set above the result is [300].
                   TempSet.remove(TempSet.first());
                }
           }
	}
	public void setPreferredNode(String NodeName)
	{
           if(systemContent == null)
                   systemContent = new HashMap ();
           systemContent.put("PREFERRED_NODE_KEY",NodeName);
	}
	public String getPreferredNode()
	{
           if(systemContent != null)
           {
                return (String) systemContent.get("PREFERRED_NODE_KEY");
           }
           else
                   WFGlobals.out.logError("WORKFLOW", "WORKFLOW", "ERR_WorkFlowContext_isStepTrace2");
           return null;
	}
	public void resetPreferredNode()
	{
           if(systemContent != null)
              systemContent.remove("PREFERRED_NODE_KEY");
	}

	public void setWakeupTime(long TimeStamp)
	{
    	if(systemContent == null)
           systemContent = new HashMap ();
        // Stored as a Long in systemContent; getWakeupTime reads 0 when unset.
        systemContent.put("WAKEUP_TIME_KEY",new Long(TimeStamp));
	}
	
	public long getWakeupTime()
	{
           if(systemContent != null)
           {
        	   Long ReturnValue = (Long)systemContent.get("WAKEUP_TIME_KEY");
        	   if(ReturnValue != null)
                       return ReturnValue.longValue();
        	   else
        		   return 0;
           }
           else
           {
                   WFGlobals.out.logError("WORKFLOW", "WORKFLOW", "ERR_WorkFlowContext_isStepTrace3");
           }
           return 0;
	}
	public void setSoftRecoveryLevel(int softRecoveLevel)
	{
		this.softRecoverLevel = softRecoveLevel;
	}
	public int getSoftRecoveryLevel()
	{
		return softRecoverLevel;
	}
	public int getRecoveryLevel()
	{
		return recoverLevel;
	}
	public int getStorage()
	{
		return storage;
	}
	public boolean getDocTracking()
	{
		return docTracking;		
	} 
	public void setDeadline(long TimeStamp)
	{
	    this.deadline = TimeStamp;
	}
	public long getDeadline()
	{
           return deadline;
	}
    public void setFirstNotify(long time)
	{
    	firstNotify = time;
	}
    public long getFirstNotify()
	{
		return firstNotify;
	}
    public void setSecondNotify(long time)
	{
    	secondNotify = time;
	}
    public long getSecondNotify()
	{
		return secondNotify;
	}
    public void setMandatoryNode(String NodeName)
	{
		// A mandatory node also becomes the preferred node and makes the context yield.
		MandatoryNode = NodeName;
	    setPreferredNode(NodeName);
	    Yield();
	}
    public String getMandatoryNode()
	{
        return MandatoryNode;
	}

    public void setBPMandatoryNode(String NodeName)
	{
		// Sets the ordinary mandatory node as well, so getMandatoryNode reports it too.
		MandatoryNode = NodeName;
		BPMandatoryNode = NodeName;
	    setPreferredNode(NodeName);
	    Yield();
	}
    public String getBPMandatoryNode()
	{
        return BPMandatoryNode ;
	}
    public String getExecutionRole(){
    	if(workFlowDefinition != null)
    		return workFlowDefinition.getExecutionRole();
    	else
    		return null;
    }
    public boolean isMemoryOnlyWfcId()
	{
		return memoryOnlyWfcId;
	}
    public void setMemoryOnlyWfcId(boolean memoryOnly)
	{
    	memoryOnlyWfcId = memoryOnly;
	}
    public void Yield()
	{
           yieldFlag = true;
	}
    public boolean isYielding()
	{
        return yieldFlag;
	}
    public void doneYielding()
	{
		yieldFlag = false;
	}
    public void setExecutionCycle(int ExecutionCycle)
	{
    	if(systemContent == null)
           systemContent = new HashMap ();
        systemContent.put("EXECUTION_CYCLE_KEY",new Integer(ExecutionCycle));
	}
    public int getExecutionCycle()
	{
        if(systemContent != null)
        {
        	// Unset reads as 0.
        	Integer ReturnObj = (Integer)systemContent.get("EXECUTION_CYCLE_KEY");
        	if(ReturnObj == null)
        		return 0;

        	int ReturnValue = ReturnObj.intValue();
        	if(ReturnValue != 0)
        		return ReturnValue;
        	else
        		return 0;
        }
        else
        {
        	WFGlobals.out.logError("WORKFLOW", "WORKFLOW", "ERR_WorkFlowContext_isStepTrace4");
        }
        return 0;
	}
    
    public void setQueueName(String qName)
    {
    	this.queueName = qName;
    }
    public String getQueueName()
    {
    	return queueName;
    }
    public void setContractID(String ContractID)
	{
    	if(systemContent == null)
           systemContent = new HashMap ();
        systemContent.put("CONTRACT_ID_KEY",ContractID);
	}
    public String getContractID()
	{
        if(systemContent != null)
        {
        	String ReturnValue =
                    (String) systemContent.get("CONTRACT_ID_KEY");
        	if(ReturnValue != null)
        		return ReturnValue;
        	else
        		return null;
        }
        else
        {
        	WFGlobals.out.logError("WORKFLOW", "WORKFLOW", "ERR_WorkFlowContext_isStepTrace6");
        }
        return null;
	}
    
	public String toString() {
            // Dumps identifiers, statuses and flags as labelled lines; trackWorkFlowInWFC appends
            // this text to the tracking log.
            StringBuffer sb = new StringBuffer();
            sb.append(SC_WORKFLOW_ID).append(workflow_id);
            sb.append(SC_PARENT_WFD_ID).append(parent_WFD_id);
            sb.append(SC_PARENT_WF_ID).append(parent_wfid);
            sb.append(SC_WORKFLOW_NAME).append(wfd_name);
            sb.append(SC_WFC_ID).append(wfc_id);
            sb.append(SC_BRANCH_ID).append(branch_id);
            sb.append(SC_DOC_ID).append(doc_id);
            sb.append(SC_STEP_ID).append(step_id);
            sb.append(SC_SERVICE_NAME) .append(service_name);
            sb.append(SC_WFD_ID).append(wfd_id);
            sb.append(SC_WFD_VERSION).append(wfd_version);
            sb.append(SC_PARENT_WFD_VERSION).append(parent_WFD_version);
            sb.append(SC_ORIG_WFC_ID).append(orig_wfc_id);
            sb.append(SC_PREV_WFC_ID).append(prev_wfc_id);
            sb.append(SC_ACTIVITYINFO_ID).append(activityInfo_id);
            sb.append(SC_NEXTACTIVITYINFO_ID).append(nextActivityInfo_id);
            sb.append(SC_BASICSTATUS).append(basicStatus);
            sb.append(SC_COMMITDESPITEERROR).append(commitDespiteError);
            sb.append(SC_COMMITANDBOOTSTRAPDESPITEERROR).append(commitAndBootstrapDespiteError);
            sb.append(SC_JMSPRIORITY).append(jmsPriority);
            sb.append(SC_ADVSTATUS).append(advStatus);
            sb.append(SC_WFE_BASIC_STATUS).append(wfe_basic_status);
            sb.append(SC_ENTERQ).append(enterQ);
            sb.append(SC_EXITQ).append(exitQ);
            sb.append(SC_YIELDFLAG).append(yieldFlag);
            sb.append(SC_MANDATORYNODE).append(MandatoryNode);
            sb.append(SC_SYSTEMCONTENT).append(systemContent);
            sb.append(SC_DEADLINE).append(deadline);
            sb.append(SC_INLINE_INVOKE_STACK).append(inline_invoke_stack);
            sb.append(SC_EXITEXECUTION).append(exitExecution);
            sb.append(SC_CONTINUEBSTATUS).append(continueBStatus);
            sb.append(SC_CONTINUEWSTATUS).append(continueWStatus);
			sb.append(SC_TRACKINGON).append(trackingOn);
			sb.append(SC_ASYNCMODE).append(asyncMode);
			sb.append(SC_BPTRANS).append(bpTrans);
			sb.append(SC_BPTRANS_COMMITONERROR).append(bpTransCommitOnError);
			sb.append(SC_PERSISTENCE_LEVEL).append(persistence_level);
			sb.append(SC_ERRORADD).append(errorAdd);
			sb.append("\nfullPersist :      "+fullPersistWfc);
			sb.append("\nrealtimeRecover :      "+realTimeRecover);
			sb.append("\nwfLifeSpan :      "+lifeSpanMinutes);
			sb.append("\nwfdstorage :      "+storage);
		    sb.append("recoverLevel :").append(recoverLevel);
			sb.append(SC_COMPEXECCLASS).append(compExecClass);

            return sb.toString();
	}
    
    /**
    * This method appends the executed step to the execution status list.
    * In async mode, when the max number of steps has been reached, the FIRST
    * one is dropped so the list doesn't grow unbounded.
    *
    */
	public void updateExecutionStatus() {

    	// nothing is recorded when status is off, or in async mode with no steps allowed
    	if (!isExecStatusOn() || (maxExecStatusSteps == 0 && getAsyncMode()) ) {
    		return;
    	}
    	
    	// The step snapshot is built outside the lock, from this context's current fields.
    	WFCExecutionStatusStep step = new WFCExecutionStatusStep();
	    step.setWorkflowId(this.workflow_id);
	    step.setWfdName(this.wfd_name);
	    step.setWfcId(this.wfc_id);
	    step.setStepId(this.step_id);
	    step.setServiceName(this.service_name);
	    step.setBasicStatus(this.basicStatus);
	    step.setAdvStatus(this.advStatus);
	    step.setWfeBasicStatus(this.wfe_basic_status);
	    step.setEnterQ(this.enterQ);
	    step.setExitQ(this.exitQ);
	    
	    // The list is copied, extended and swapped in under the lock so concurrent updates are not
	    // lost and readers never see a list being changed.
	    synchronized (this) {
	    	ArrayList newExecStatus;
	    	if (execStatus == null)
	    		newExecStatus = new ArrayList();
	    	else
	    		newExecStatus = new ArrayList(execStatus);
	    	newExecStatus.add(step);
	    	// The cap applies only in async mode: with a cap of 100, a 101st step removes the
	    	// oldest; in sync mode the list grows without limit.
	    	if (getAsyncMode()) {
	    		if (maxExecStatusSteps > 0) {
	    		  if (newExecStatus.size() > maxExecStatusSteps) {
	    			  newExecStatus.remove(0);
	    		  }
	    		}
	    	}
	    	execStatus = newExecStatus;
	    }
    } 
	
	/**
	 * When tracking is on, appends the current context dump to the
	 * tracking text.
	 */
	public void trackWorkFlowInWFC()
	{
		// Does nothing unless tracking is on; each call appends a full dump, separated from the
		// previous one by a newline.
		if (!trackingOn) return;
		
		StringBuffer sb = null;
		if(trackWorkFlow != null)
		{
			sb = new StringBuffer(trackWorkFlow);
			sb.append("\n");
		}
		else
			sb = new StringBuffer();
		
		sb.append(toString());
		
		trackWorkFlow = sb.toString();	
	}
	
    public Object getWFContent(String key)
	{
		return null;
	}

	public String newWfcId() {
		
		// The outgoing id is saved as the previous id before the new GUID replaces it.
		setPrevWorkFlowContextId(getWorkFlowContextId());
		wfc_id = BaseUtil.createGUID();
		// Flags the new id as existing only in memory.
		memoryOnlyWfcId = true;
		return wfc_id;
	}
	
	/**
	 * Read once at class load; defaults to 120000 ms when the property is absent.
	 */
	private static long edi_timeout=Manager.getLongProperty("workflows", "edi_lock_manager_timeout", 120000L);
	  
	  public boolean setServiceLockEDISpecial(String lockResource, String locker)
	  {
		return setServiceLockEDISpecial(lockResource,locker,100000L);
	  }

	  public boolean setServiceLockEDISpecial(String lockResource, String locker, long wait_timeout)
	  {
		  return setServiceLockEDISpecial(lockResource,locker,wait_timeout,false);
	  }
	 
	  public boolean setServiceLockEDISpecial(String lockResource, String locker, long wait_timeout,boolean clearOnStartup)
	  {
		boolean isLocked = false;	
		try {
			NameValue nv = new NameValue(lockResource,locker);
			// Uses the configured EDI lock time instead of a caller value; successful locks join
			// the same list released by releaseServiceLocks.
			if(LockManager.lockEDISpecial(lockResource,locker,edi_timeout, wait_timeout,false,clearOnStartup))
			{
				isLocked = true;
				serviceLockList.add(nv);
				if(WFGlobals.out.debug)
	     	        WFGlobals.out.logDebug("WORKFLOW", "WORKFLOW", 
	     	                "DEB_WorkFlowContext4", new Object[] { ""+lockResource });

			}else {
				if(WFGlobals.out.debug)
	         	    WFGlobals.out.logDebug("WORKFLOW", "WORKFLOW", "DEB_WorkFlowContext11", new Object[] { ""+lockResource });

			}
		}  catch(Exception e) {
			LogService.logException("WORKFLOW", "WORKFLOW", "ERR_WorkFlowContext1", e);
		}
		return isLocked;
	  }

   public  Hashtable popInvokeInfo()
   {
       // An empty or missing stack logs a warning and returns null instead of throwing.
       if((inline_invoke_stack == null) || (inline_invoke_stack.isEmpty()))   {
			WFGlobals.out.logWarn("WORKFLOW", "WORKFLOW", "WARN_WorkFlowContext_popInvokeInfo", new Object[] { "" + getWorkFlowId() });		       
			return null;
		}

       if(debug)
    	   WFGlobals.out.logDebug("WORKFLOW", "WORKFLOW", 
    	       "DEB_WorkFlowContext_popInvokeInfo", new Object[] { "" + getWorkFlowId() });

       // Removes and returns the most recently pushed entry.
       return (Hashtable) inline_invoke_stack.remove(inline_invoke_stack.size()-1);
   }

   public void removeInlineInvoke()
   {
	   inline_invoke_stack = null;
   }

   public  void pushInvokeInfo(Hashtable inline_invoke_info)
   {
       if(inline_invoke_stack == null) {
           // The stack is created on the first push.
           inline_invoke_stack = new ArrayList ();
       }
       inline_invoke_stack.add(inline_invoke_info);
 
	     if(debug)
	    	 WFGlobals.out.logDebug("WORKFLOW", "WORKFLOW", 
	    	     "DEB_WorkFlowContext_pushInvokeInfo", new Object[] { "" + getWorkFlowId() });
   }

   public boolean containsInvokeInfo()
   {
	 if(WFGlobals.out.debug)
	    	WFGlobals.out.logDebug("WORKFLOW", "WORKFLOW", 
	    	    "DEB_inline_invoke_stack2", new Object[] { "" + inline_invoke_stack });

      // True only for a stack with at least one entry; getPersistLevel uses this to switch to the
      // inline parent level.
      return inline_invoke_stack != null && inline_invoke_stack.size() > 0;
   }

   /*
    * peekInlineInvokeInfo returns the information from the last seen 
    * invoke context. Will return null if there is no information about
    * this key.
    * @param key is a key in an invocation context
    * @return the object stored at key for the invoke context.
    */
   public  Object peekInlineInvokeInfo(String key)
   {
       // Looks at the top entry, the one pushInvokeInfo added last; for a stack of three this is
       // index 2.
       return peekInlineInvokeInfo(key,inline_invoke_stack.size()-1,true);
   }

  /*
   * peekInlineInvokeInfo returns the information from the  
   * invoke context at a certain index into the stack . Will return null
   * if there is no information about this key.
   * @param key is a key in an invocation context
   * @param index is the index into the invoke_context stack
   * @return the object stored at key for the invoke context or null if
   * there is none
   */
   public Object peekInlineInvokeInfo(String key, int index, boolean throwsIndexException)
  {
	  if((inline_invoke_stack == null) || (key == null))
		  return null;

	  // With throwsIndexException false an index past the end returns null; with true, the list's
	  // get throws IndexOutOfBoundsException.
	  if((index >= inline_invoke_stack.size()) && (!throwsIndexException))
		  return null;

	  // A null entry in the stack gives null instead of a lookup.
	  Hashtable info = (Hashtable) inline_invoke_stack.get(index);
	  if(info == null) return null;

	  return info.get(key);
  }
	public Object peekParentWFDInvokeInfo(String key)
	{
	    // The parent definition's values come from a map stored under TOP_PWFD in systemContent;
	    // null is returned when the key or map is missing or no invoke info exists.
	    HashMap topWFD =  (HashMap) systemContent.get("TOP_PWFD");
	    if (key == null || topWFD == null) return null;

	    if(!containsInvokeInfo() || topWFD == null) {
	    	return null;
	    }
	    return topWFD.get(key);
	}
    public  void setInlinePersist(int plevel)
	{
		 inline_parent_persistence_level = plevel;
	}

	public   int getWFDPersistenceLevel() {
	    if(WFGlobals.out.debug) {
	       if(workFlowDefinition != null)
	    	   WFGlobals.out.log("WORKFLOW", "WORKFLOW", "INFO_workFlowDefinition_getPersistenceLevel", new Object[] { ""+workFlowDefinition.getPersistenceLevel() });
	    }


		if(containsInvokeInfo())  
		{
		  // Resolved once per context: the parent map's inline_parent_p_level wins, then the
		  // workflow definition; outside an inline invoke the stored value, -2 until set, is
		  // returned.
		  if(inline_parent_persistence_level == -2) {
				Integer plevel = (Integer) peekParentWFDInvokeInfo("inline_parent_p_level");
				if(plevel != null)	{	
					inline_parent_persistence_level = plevel.intValue();
				}else 	if(workFlowDefinition != null)
				{
				  inline_parent_persistence_level = workFlowDefinition.getPersistenceLevel();
				} 
				 if(WFGlobals.out.debug)
					WFGlobals.out.logDebug("WORKFLOW", "WORKFLOW", 
					    "DEB_inline_parent_persistence_level", new Object[] { ""+inline_parent_persistence_level });
		  }
		}		
		return inline_parent_persistence_level;
	}

	public  void setWFDPersistenceLevel(int wfdplevel) 
    {	
		if(containsInvokeInfo())  
		{
			// Only acts while inside an inline invoke and before the level is resolved; afterwards
			// calls just log.
			if( inline_parent_persistence_level == -2) 
		    {
				Integer plevel = (Integer) peekParentWFDInvokeInfo("inline_parent_p_level");
				if(plevel != null) {
					inline_parent_persistence_level = plevel.intValue();
				} else {
					// With no level from the parent map, the given level is used and also pushed
					// onto the invoke stack in a new entry under inline_parent_p_level.
					inline_parent_persistence_level = wfdplevel;
					//push the persistence level into the stack of invocation context
					java.util.Hashtable p_invoke_info = new java.util.Hashtable();
					p_invoke_info.put("inline_parent_p_level", new Integer(wfdplevel));
				    pushInvokeInfo(p_invoke_info);
				
				}
				if(WFGlobals.out.debug)
		    	   WFGlobals.out.logDebug("WORKFLOW", "WORKFLOW", 
		    	       "DEB_inline_parent_persistence_level1", new Object[] { ""+wfdplevel });
			} else	if(WFGlobals.out.debug)
			    	WFGlobals.out.logDebug("WORKFLOW", "WORKFLOW", "DEB_WFCBase_setWFDPersistenceLevel", new Object[] { ""+wfdplevel,""+inline_parent_persistence_level });
		}
	}

	public void setContinueBStatus(int bStatus)
	{
		this.continueBStatus = bStatus;
	}
	public int getContinueBStatus()
	{
		return   continueBStatus;
	}
	public void setContinueWStatus(int wStatus)
	{
		this.continueWStatus = wStatus;
	}
	public  int getContinueWStatus()
	{
		return   continueWStatus;
	}
	
	/**
	 * Calls the Component Executer to get 
	 * the Adapter. 
	 * @param name is SII Name name
	 * @return Component Interface Associated with the SII Name.
	 */
	public IAdapterRMI getAdapter(String name,WorkFlowContext wfc)
	{
		// All adapter and activity calls below forward to the executor returned by
		// getCompExecutor, so the first call may create it.
		return getCompExecutor().getAdapter(name,wfc);
	}
	
	public IAdapterRMI getAdapterByLookupName(String name)
	{
		return getCompExecutor().getAdapterByLookupName(name);
	}
	
	/** 
	 * Call the component Executer method to get 
	 * the ActivityData Object of the thread.
	 * @return ActivityData Object in the thread
	 */
	public ActivityData getActivityData()
	{
		return getCompExecutor().getActivityData();
	}
	
	/**
	 * Tell the component Executer to unregister
	 * the current thread.
	 */
	public void unregisterThread()
	{
		 getCompExecutor().unregisterThread();
	}
	
	/**
	 * Tell the componentExecuter to register
	 * the Harness  
	 */
	public void harnessRegister()
	{
		getCompExecutor().harnessRegister(
				String.valueOf(getWorkFlowId()), getServiceName());
	}
	
	/**
	 * Registers a new Activity Data
	 */
	public ActivityData registerActivity(String siiName, String activity, 
			String contextData, String progressData)
	{
		return getCompExecutor().registerActivity(siiName, activity, contextData, progressData, null);
	}
	
	public ActivityData registerActivity(String siiName, String activity, 
			String contextData, String progressData, String wf_id)
	{
		return getCompExecutor().registerActivity(siiName, activity, contextData, progressData, wf_id);
	}
	
	/** Unregister the given ActivityData from the component executer activity table
     */
	public boolean unregisterActivity( ActivityData ad )
	{
		return getCompExecutor().unregisterActivity(ad);
	}
	public boolean unregisterActivity( String key )
	{
		return getCompExecutor().unregisterActivity(key);
	}
	
	/**
	 * Updates the ActivityData that exists in the Component
	 * Executer
	 */
	public boolean updateActivity( ActivityData ad )
	{
		return getCompExecutor().updateActivity(ad);
	}
	
    /** Registers the newAd ActivityData with the component executer
     */
	public String registerActivity( ActivityData newAd )
	{
		return getCompExecutor().registerActivity(newAd);
	}
	
    /** Returns the ComponentExecutor class name to use for this process step
     */
    public String getCompExecClass() 
    {
        return compExecClass;
    }

    /** Sets the ComponentExecutor Class name to use for this process step
     * @param name Name of ComponentExecutor class to use
     */
    public void setCompExecClass( String name )
    {
        compExecClass = name;
    }

	/** Get the ComponentExecutor that this WorkFlowContext will use,
	 * creating it from the configured class name on first use.
	 */
    public IComponentExecutor getCompExecutor()
    {
        // Created on first use from compExecClass; the executor is transient while the class name
        // is not, so after deserialization it is recreated from the saved name.
        if ( compExecutor != null ) return compExecutor;
        compExecutor = IComponentExecutorFactory.getInstance(compExecClass);
        return compExecutor;
    }

	/** Set the ComponentExecutor class name and create a new executor of that class
	 *
	 * @param compClassName Name of ComponentExecutor class to use
	 */
	public IComponentExecutor getCompExecutor( String compClassName )
	{
        compExecClass = compClassName;
		// Replaces both the class name and the executor unconditionally, discarding any earlier
		// executor.
		compExecutor=IComponentExecutorFactory.getInstance(compExecClass);
		return compExecutor;
	}

	public String getTrackWorkFlow()
	{
		return trackWorkFlow;
	}

	public void setTrackWorkFlow(String temp)
	{
		trackWorkFlow = temp;
	}

	public Object getTransientData(String name)
	{
		// Returns null while no transient data map exists.
		if(transientData != null)
			return transientData.get(name);
		else
			return null;
	}

	public int checkModePersist(int p_level, int pIn_level) {
		// Starts from the incoming level; the result is always -1, 1 or 3, since any value other
		// than -1 is recomputed from the status at the end.
		int oPLevel = pIn_level;
		trackWorkFlowInWFC();

		// Records a tracking dump, then forces -1 when the executor declines persistence; the
		// p_level 10 branch below can still replace that -1.
		if (getCompExecutor().doPersist() == false)
			oPLevel = -1;

		// A p_level of 9 gives -1 unless the p_level 10 branch applies, which it cannot here.
		if (p_level == 9) {
			oPLevel = -1;
		}

		if (p_level == 10) {
			// For p_level 10 the HAS_PERSISTED marker in systemContent picks between the two
			// branches below.
			String hasPersisted = (String) systemContent.get("HAS_PERSISTED");
			if ((hasPersisted != null) && (hasPersisted.equals("true"))) {
				// Already persisted and no next activity (-1): success gives 3, any other status
				// gives 1.
				if (getNextActivityInfoId() == -1) {
					if (getBasicStatus() == BASIC_STATUS_SUCCESS)
						oPLevel = 3;
					else
						oPLevel = 1;
				} else if ((getBasicStatus() == BASIC_STATUS_SUCCESS)
						&& (getBasicStatus() < 100)) {
					if (getBasicStatus() == BASIC_STATUS_SUCCESS)
						oPLevel = -1;
				} else if (getNextActivityInfoId() != getActivityInfoId()) {
					oPLevel = -1;
				}
			} else {
				// Not yet persisted: a successful step that has a next activity skips persistence.
				if ((getNextActivityInfoId() != -1)
						&& (getBasicStatus() == BASIC_STATUS_SUCCESS))
					oPLevel = -1;

				// Moving to another activity with a non-success status sets HAS_PERSISTED and
				// skips persistence this time, so the next call takes the branch above.
				if ((getNextActivityInfoId() != getActivityInfoId())
						&& (((getBasicStatus() != BASIC_STATUS_SUCCESS)) || (getBasicStatus() >= 100))) {
					systemContent.put("HAS_PERSISTED", "true");
					oPLevel = -1;
				}
			}
		}

		// Any level still chosen is recomputed from the status; getServiceName must not be null on
		// this path.
		if (oPLevel != -1) {
			if (WFGlobals.out.debug)
				WFGlobals.out.logDebug("Change p level from " + oPLevel);

			// The ERRORWFC_LIST entry is removed from systemContent whenever a level other than -1
			// is returned.
			systemContent.remove("ERRORWFC_LIST");
			// A non-success status gives 3 for a service whose name contains System_Service and 1
			// for others; otherwise waiting or status 10 gives 1 and anything else gives 3.
			if (getBasicStatus() != BASIC_STATUS_SUCCESS) {
				if (getServiceName().indexOf("System_Service") > -1)
					oPLevel = 3;
				else
					oPLevel = 1;
			} else if ((getBasicStatus() == BASIC_STATUS_WAITING)
					|| (getBasicStatus() == 10))
				oPLevel = 1;
			else
				oPLevel = 3;

			if (WFGlobals.out.debug)
				WFGlobals.out.logDebug("Change p level to " + oPLevel);
		}

		return oPLevel;
	}

	/**
	 * This ExecutionStatus is formatted as a string
	 */
	public String getExecutionStatus() {
        StringBuffer sb = new StringBuffer();
        // The field is read once into a local, so a concurrent updateExecutionStatus swapping in a
        // new list does not affect this loop.
        ArrayList statusSteps = execStatus;
        if (statusSteps != null) {
            Iterator itSteps = statusSteps.listIterator();
            WFCExecutionStatusStep step;
            while (itSteps.hasNext()) {
                step = (WFCExecutionStatusStep) itSteps.next();
                if (step != null)
                	step.appendToBuffer(sb);
            }
        }
        return sb.toString();
	}
	 /**
	 * Get ArrayList of execution list
	 */
	public ArrayList getExecutionStatusSteps() 
	{
		// An empty new list is returned when nothing was recorded, so callers need no null check.
		if (execStatus != null)
		   return execStatus;
		else
		   return new ArrayList();
	}
	
	/**
	 * Set the maximum Execution Status steps to maintain
	 * @param maxSteps
	 */
	public void setMaxExecutionStatusSteps(int maxSteps) {
		// Takes effect on the next updateExecutionStatus; an existing list longer than the new cap
		// only loses its oldest step one per update.
		maxExecStatusSteps = maxSteps;
	}

	/**
	 * Set status on
	 * @param pValue
	 */
	public void setExecStatusOn(boolean pValue) {
		execStatusOn = pValue;
	}
	
	/**
	 * Get value for execStatusOn
	 */
	public boolean isExecStatusOn() {
		return execStatusOn;
	}
	
	public boolean getOnfault(){
		return onfault;
	}
	
	/**
	 * Not supported; always throws.
	 */
	public synchronized void incrementSessionTokenCount() throws Exception {
		throw new Exception("No supported");
	}
	
	/**
	 * Not supported; always throws.
	 */
	public synchronized void decrementSessionTokenCount() throws Exception {
		throw new Exception("No supported");
	}
	
}
