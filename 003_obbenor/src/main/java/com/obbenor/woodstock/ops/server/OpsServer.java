package com.obbenor.woodstock.ops.server;

import EDU.oswego.cs.dl.util.concurrent.Executor;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;
import com.obbenor.security.kcapi.PrivateKeyInfo;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.log.LogService;
import java.net.Socket;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class OpsServer implements Runnable {
  // Operation command keywords
  public static final String CMD_GETTRANSPORTSESSIONBPS = "GETTRANSPORTSESSIONBPS";
  
  public static final String CMD_GETCLIENTSESSIONBPS = "GETCLIENTSESSIONBPS";
  
  public static final String CMD_MARKNODEAVAILABLE = "MARKNODEAVAILABLE";
  
  public static final String CMD_MARKNODEUNAVAILABLE = "MARKNODEUNAVAILABLE";
  
  public static final String CMD_LISTINMEMLOCKS = "LISTINMEMLOCKS";
  
  public static final String CMD_SETJDBCTRACKING = "SETJDBCTRACKING";
  
  public static final String CMD_DISABLEJDBCTRACKING = "DISABLEJDBCTRACKING";
  
  public static final String CMD_ENABLEJDBCTRACKING = "ENABLEJDBCTRACKING";
  
  public static final String CMD_SETTUNINGPARAMS = "SETTUNINGPARAMS";
  
  public static final String CMD_GETTUNINGPARAMS = "GETTUNINGPARAMS";
  
  public static final String CMD_DELETEACTIVITYDATA = "DELETEACTIVITYDATA";
  
  public static final String CMD_LISTLIVEINFO = "LISTLIVEINFO";

  public static final String CMD_LISTWFLIVEINFO = "LISTWFLIVEINFO";
  
  public static final String CMD_GETJDBCTRACKINGINFO = "GETJDBCTRACKINGINFO";
  
  public static final String CMD_GETQUEUECONFIGURATION = "GETQUEUECONFIGURATION";
  
  public static final String CMD_GETCACHECONFIGURATION = "GETCACHECONFIGURATION";
  
  public static final String CMD_GETEXECSTATISTICS = "GETEXECSTATISTICS";
  
  public static final String CMD_GETALLQUEUEDEPTHS = "GETALLQUEUEDEPTHS";
  
  public static final String CMD_GETWAITSTATISTICS = "GETWAITSTATISTICS";
  
  public static final String CMD_GETCUMULATIVECACHESTATS = "GETCUMULATIVECACHESTATS";
  
  public static final String CMD_GETCACHEHISTOGRAM = "GETCACHEHISTOGRAM";
  
  public static final String CMD_GETQUEUEDEPTH = "GETQUEUEDEPTH";
  
  public static final String CMD_BROWSEQUEUE = "BROWSEQUEUE";
  
  public static final String CMD_LISTQUEUEINFO = "LISTQUEUEINFO";
  
  public static final String CMD_EXT = "ext";
  
  public static final String CMD_GETPERMNODEPROPERTIES = "GETPERMNODEPROPERTIES";
  
  public static final String CMD_SETPERMNODEPROPERTIES = "SETPERMNODEPROPERTIES";
  
  public static final String CMD_SETPERMLOGPROPERTIES = "SETPERMLOGPROPERTIES";
  
  public static final String CMD_ADAPTERPROPERTIES = "ADAPTERPROPERTIES";
  
  public static final String CMD_GETSERVICEINFO = "GETSERVICEINFO";
  
  public static final String CMD_GETSDIINFO = "GETSDIINFO";
  
  public static final String CMD_ADAPTERSTATUS = "ADAPTERSTATUS";
  
  public static final String CMD_GETADAPTERADVSTATE = "GETADAPTERADVSTATE";
  
  public static final String CMD_ISREADY = "ISREADY";
  
  public static final String CMD_CACHESTATISTICS = "CACHESTATISTICS";
  
  public static final String CMD_POOLSTATISTICS = "POOLSTATISTICS";
  
  public static final String CMD_SYSTEMSTATUS = "SYSTEMSTATUS";
  
  public static final String CMD_CONSOLIDATEDSTATUS = "CONSOLIDATEDSTATUS";
  
  public static final String CMD_STOPADAPTER = "STOPADAPTER";
  
  public static final String CMD_STARTADAPTER = "STARTADAPTER";
  
  public static final String CMD_SERVERSTATUS = "SERVERSTATUS";
  
  public static final String CMD_RESTARTNICE = "RESTARTNICE";
  
  public static final String CMD_RESTART = "RESTART";
  
  public static final String CMD_SHUTDOWN = "SHUTDOWN";
  
  public static final String CMD_STOPSERVER = "STOPSERVER";
  
  public static final String CMD_STARTSERVER = "STARTSERVER";
  
  public static final String CMD_LISTADAPTERS = "LISTADAPTERS";
  
  public static final String CMD_CHECKJNDI = "CHECKJNDI";
  
  public static final String CMD_LISTSERVERS = "LISTSERVERS";
  
  public static final String CMD_STOPTHREAD = "STOPTHREAD";
  
  public static final String CMD_GETTHREADDATA = "GETTHREADDATA";
  
  public static final String CMD_GETWFTHREAD = "GETWFTHREAD";
  
  public static final String CMD_LISTTHREADS = "LISTTHREADS";
  
  public static final String CMD_GETLOGGERFILENAME = "GETLOGGERFILENAME";
  
  public static final String CMD_SETOPSLOGLEVEL = "SETOPSLOGLEVEL";
  
  public static final String CMD_SETLOGGERLEVEL = "SETLOGGERLEVEL";
  
  public static final String CMD_GETOPSLOGLEVEL = "GETOPSLOGLEVEL";
  
  public static final String CMD_GETLOGGERLEVEL = "GETLOGGERLEVEL";
  
  public static final String CMD_GETLOGDATA = "GETLOGDATA";
  
  public static final String CMD_GETLOGGERDATA = "GETLOGGERDATA";
  
  public static final String CMD_LISTLOGGERS = "LISTLOGGERS";
  
  public static final String CMD_REFRESHSDI = "REFRESHSDI";
  
  public static final String CMD_ADDUPDATESERVER = "ADDUPDATESERVER";
  
  public static final String CMD_RESETDEFAULTSCHEDENV = "RESETDEFAULTSCHEDENV";
  
  public static final String CMD_STARTSCHEDULES = "STARTSCHEDULES";
  
  public static final String CMD_LMREFRESH = "LMREFRESH";
  
  public static final String CMD_REFRESHSERVER = "REFRESHSERVER";
  
  public static final String CMD_GETCONNECTIONSIZE = "GETCONNECTIONSIZE";
  
  public static final String CMD_GETBINDINGS = "GETBINDINGS";
  
  public static final String CMD_GETGISJVMSTATS = "GETGISJVMSTATS";
  
  public static final String CMD_DUMPCACHE = "DUMPCACHE";
  
  public static final String CMD_REMOVECACHE = "REMOVECACHE";
  
  public static final String CMD_REFRESHCACHE = "REFRESHCACHE";
  
  public static final String CMD_LOCKNOTIFYALL = "LOCKNOTIFYALL";
  
  public static final String CMD_CLEARCACHE = "CLEARCACHE";
  
  public static final String CMD_UNSETINACTIVEWF = "UNSETINACTIVEWF";
  
  public static final String CMD_RESTARTWFS = "RESTARTWFS";
  
  public static final String CMD_SETINACTIVEWF = "SETINACTIVEWF";
  
  public static final String CMD_EXPEDITEWF = "EXPEDITEWF";
  
  public static final String CMD_REFRESHINACTIVEWFS = "REFRESHINACTIVEWFS";
  
  public static final String CMD_MEMORY = "MEMORY";
  
  public static final String CMD_LISTLOGS = "LISTLOGS";
  
  public static final String CMD_DELETELOG = "DELETELOG";
  
  public static final String CMD_LOG = "LOG";
  
  public static final String CMD_REGISTER = "REGISTER";

  public static final String CMD_GETSYSTEMMODE = "GETSYSTEMMODE";

  public static final String CMD_GETSYSTEMTIME = "GETSYSTEMTIME";

  public static final String CMD_GETQUEUEWATCHERINFO = "GETQUEUEWATCHERINFO";

  public static final String CMD_STOPRESOURCEMONITOR = "STOPRESOURCEMONITOR";

  public static final String CMD_STARTSCHEDULESONFAILOVER = "STARTSCHEDULESONFAILOVER";
  
  public static final String CMD_LISTACTIVEADAPTERS = "LISTACTIVEADAPTERS";
  
  public static final String CMD_STOPALLADAPTERS = "STOPALLADAPTERS";
  
  public static final String CMD_PREPARESTOPALLADAPTERS = "PREPARESTOPALLADAPTERS";
  
  public static final String CMD_STOPSCHEDULER = "STOPSCHEDULER";
  
  public static final String CMD_STOPJVM = "STOPJVM";
  
  public static final String CMD_GETSOFTSTOPSTATUS = "GETSOFTSTOPSTATUS";
  
  public static final String CMD_GETEXECUTEBPSONQUEUESTATUS = "GETEXECUTEBPSONQUEUESTATUS";
  
  public static final String CMD_EXECUTEBPSONQUEUE = "EXECUTEBPSONQUEUE";
  
  public static final String CMD_GETDRAINQUEUESTATUS = "GETDRAINQUEUESTATUS";
  
  public static final String CMD_DRAINQUEUE = "DRAINQUEUE";
  
  public static final String CMD_UNBLOCKQUEUE = "UNBLOCKQUEUE";
  
  public static final String CMD_BLOCKQUEUE = "BLOCKQUEUE";
  
  public static final String CMD_UPDATESERVER = "UPDATESERVER";
  
  public static final String CMD_GETSERVERINFO = "GETSERVERINFO";
  
  public static final String CMD_FIRENORMALEVENT = "FIRENORMALEVENT";
  
  public static final String CMD_FIREABNORMALEVENT = "FIREABNORMALEVENT";
  
  public static final String CMD_RELEASELOCK = "RELEASELOCK";
  
  public static final String CMD_PING = "PING";
  
  public static final String CMD_REQUESTPERIMETERDUMP = "REQUESTPERIMETERDUMP";
  
  public static final String CMD_SETPERIMETERCLIENTSTATUS = "SETPERIMETERCLIENTSTATUS";
  
  public static final String CMD_LISTPERIMETERCLIENTS = "LISTPERIMETERCLIENTS";
  
  public static final String CMD_REFRESHNAMESPACES = "REFRESHNAMESPACES";
  
  public static final String CMD_POSTTESTREFRESHPOOL = "POSTTESTREFRESHPOOL";
  
  public static final String CMD_PRETESTREFRESHPOOL = "PRETESTREFRESHPOOL";
  
  public static final String CMD_REFRESHPOOL = "REFRESHPOOL";
  
  public static final String CMD_LISTNICE = "LISTNICE";
  
  public static final String CMD_LISTNODESTATUSWITHSHUTDOWN = "LISTNODESTATUSWITHSHUTDOWN";

  public static final String CMD_LISTNODEROLES = "LISTNODEROLES";

  public static final String CMD_LISTNODESTATUS = "LISTNODESTATUS";
  
  public static final String CMD_REFRESHPOOLMAX = "REFRESHPOOLMAX";
  
  public static final String CMD_REFRESHJDBC = "REFRESHJDBC";
  
  public static final String CMD_UPDATECLUSTER = "UPDATECLUSTER";
  
  public static final String CMD_LIST = "LIST";
  
  public static final String CMD_UPTIME = "UPTIME";
  
  public static final String CMD_HARDSTOP = "HARDSTOP";
  
  public static final String CMD_STOPOPS = "STOPOPS";
  
  public static final String CMD_MESSAGE = "MESSAGE";
  
  public static final String CMD_GETOPSLOGGERDATA = "GETOPSLOGGERDATA";
  
  public static final String CMD_STOP = "STOP";
  
  public static final String CMD_TRUNCATEMYSQL = "TRUNCATEMYSQL";
  
  public static final String CMD_START = "START";
  
  /**
   * A few keywords are lower or mixed case, unlike the rest. Each string is the constant's value
   * as written, so changing its case changes what every user of the constant gets.
   */
  public static final String CMD_SETROOTPASS = "setrootpass";
  
  public static final String CMD_SENDROOTPASS = "SENDROOTPASS";
  
  public static final String CMD_ISUP = "isup";
  
  public static final String CMD_GETSYMKEY = "getsymkey";
  
  public static final String CMD_PREREGISTER = "PREREGISTER";
  
  public static final String CMD_GET_ACTIVE_UI_START = "GetActiveUISessionStart";
  
  public static final String CMD_GET_USER_GRP_LIST = "GetUserGroupList";

  public static final String PARM_ADAPTER_INFO = "adapterInfo";
  
  public static final String PARM_CONTROLLER_INFO = "controllerInfo";
  
  public static final String PARM_HOST_INFO = "hostInfo";
  
  public static final String PARM_RPH = "rph";
  
  public static final String PARM_IV = "iv";
  
  public static final String PARM_SECKEY = "seckey";
  
  public static final String PARM_SIG = "sig";
  
  public static final String PARM_FAILED_NODE_NAME = "failedNodeName";
  
  public static final String PARM_FAILOVER_NODE_NAME = "failoverNodeName";
  
  public static final String PARM_TIMEOUT_FOR_ADAPTERS = "timeoutForAdapters";
  
  public static final String PARM_TIMEOUT_FOR_QUEUES = "timeoutForQueues";
  
  public static final String PARM_BP_DRAIN_POLICY = "bpDrainPolicy";
  
  public static final String PARM_BP_COMPLETION_POLICY = "bpCompletionPolicy";
  
  public static final String PARM_SERVICE_VERSION = "service_version";
  
  public static final String PARM_MAX_LOCKS = "max_locks";
  
  public static final String PARM_EVENTID = "eventid";
  
  public static final String PARM_TUNINGPARAMSXML = "tuningparamsxml";
  
  public static final String PARM_THREAD_INFO = "threadInfo";
  
  public static final String PARM_LOG_INFO = "logInfo";
  
  public static final String PARM_DEFAULT_INFO = "defaultInfo";
  
  public static final String PARM_PERIMETERSTATUS = "perimeterstatus";
  
  public static final String PARM_PERIMETERHOST = "perimeterhost";
  
  public static final String PARM_PERIMETERCLIENT = "perimeterclient";
  
  public static final String PARM_PERMNODEXML = "permnodexml";
  
  public static final String PARM_PERMLOGLOCATION = "permloglocation";
  
  public static final String PARM_PERMLOGINTERVAL = "permloginterval";
  
  public static final String PARM_PERMLOGLEVEL = "permloglevel";
  
  public static final String PARM_PERMLOGNAME = "permlogname";
  
  public static final String PARM_MESSAGE = "message";
  
  public static final String PARM_DESCRIPTION = "description";
  
  public static final String PARM_TIMESTAMP = "timestamp";
  
  public static final String PARM_WF_ID = "wf_id";
  
  public static final String PARM_LEVEL = "level";
  
  public static final String PARM_REMOVE_KEY = "remove_key";
  
  public static final String PARM_CACHE_KEY = "cache_key";
  
  public static final String PARM_ENCODED_CACHE_KEY = "encoded_cache_key";
  
  public static final String PARM_CACHE_NAME = "cache_name";
  
  public static final String PARM_CLEARONSTART = "clearonstart";
  
  public static final String PARM_NODE_NAME = "node_name";
  
  public static final String PARM_ENCODED_NODE_NAME = "encoded_node_name";
  
  public static final String PARM_POOLNAME = "poolname";
  
  public static final String PARM_LOGGER_LEVEL = "logger_level";
  
  public static final String PARM_LOGGER_NAME = "logger_name";
  
  public static final String PARM_LOG_FILE = "log_file";
  
  public static final String PARM_ENCODED_ORG_KEY = "encoded_org_key";
  
  public static final String PARM_ORG_KEY = "org_key";
  
  public static final String PARM_ENCODED_ID = "encoded_id";
  
  public static final String PARM_ID = "id";
  
  public static final String PARM_ACTION = "action";
  
  public static final String PARM_TYPE = "type";
  
  public static final String PARM_NAME = "name";
  
  public static final String PARM_ADAPTER_NODE_NAME = "adapterNodeName";
  
  public static final String ALL_LOCAL_NODES = "allLocalNodes";
  
  public static final String ALL_NODES = "all";
  
  public static final String PARM_COMPLETESHUTDOWN = "completeshutdown";
  
  public static final String PARM_USER_NAME = "userName";
  
  public static final String PARM_DLSSO_TOKEN = "dlssoToken";

  /**
   * Instance fields like this one hold per-object state, while the static fields below are shared
   * by every OpsServer in the JVM.
   */
  private Socket newsock = null;
    
  static long startupTime = -1L;
    
  static boolean disableMCast = false;
  private static final int OPSSRV_HASH = 0;
  private static final int OPSOBJ_HASH = 1;
  private static final int APPSRV_NODES = 2;
  private static final String UP = "up";
  private static final String ERROR = "error";
  private static boolean signCmds = true;
  private static byte[] OPSkey = null;
  private static PrivateKeyInfo pk = null;
  private static Properties opsProps = null;
  private static Hashtable opssrv = new Hashtable();
  private static Hashtable opsobj = new Hashtable();
  private static Vector started = new Vector();
  private static Hashtable opsext = new Hashtable();
  private static Hashtable opsextmount = new Hashtable();
  private static Hashtable appServerStartRequests = new Hashtable();
  private static Hashtable appServerURLs = new Hashtable();
  private static Hashtable appServerStarted = new Hashtable();
  private static AppServerMonitor appServerMonitor = null;
  private static String myurl = null;
  private static String restartWF = null;
  private static Certificate signedCert = null;
  private static String passPhrase;
  /**
   * Starts as an empty string, not null, so reading it before setPrimaryNode is called gives "".
   */
  private static String primaryNode = "";
  private static boolean clustered = false;
  /**
   * Left unassigned, so it is false until something sets it.
   */
  private static boolean multipleNodes;
  private static boolean useJGroups = true;

  private static String bindAddress = null;
  private static boolean checkDeveloperLater = true;

  private static int heartbeat = 60;

  private static int nodeStatusCheckInterval = 5;

  private static OpsNodeHeartbeatThread heartBeatThread = null;

  private static boolean opsToken = false;

  private static String lockNotifyNode = null;

  private static int mysqlLogsToKeep = 3;

  private static int opsServerTimeout = 0;

  public static String trueVendor = "noapp";

  /**
   * These public static fields can be reassigned by any class, and the change is seen by all
   * OpsServer instances.
   */
  public static String serverName = "dummy";

  private String uri = null;

  private String request = null;

  private boolean rmiController = false;

  private boolean useTimeout = false;

    
  /**
   * Public and non-final, so other classes can set these flags directly. They start false.
   */
  public static boolean shuttingDown = false;

  public static boolean safeMode = false;

  private static Executor opsWorkers = null;

  /**
   * Public and non-final, so both the property key and the default limit below can be changed at
   * run time by other classes.
   */
  public static String MAX_REQUEST_PARAMETERS_PROP = "maxRequestParameters";
  
  public static int maxRequestParameters = 10000;
  
  private static boolean exit_flag = false;

  private static final String FORBIDDEN_KEY = "ERR_Forbidden";

  /**
   * Read once when the class is loaded, so changes to this property afterwards are not seen
   * through this field.
   */
  public static String updateAllNodesInfo = Manager.getProperty("updateAllNodesInfo");
    
  /**
   * rmiController is kept per instance; the no-argument constructor leaves it false.
   */
  public OpsServer(boolean rmiController) {
    this.rmiController = rmiController;
  }
    
  public OpsServer() {
  }
    
  /**
   * Stores the name in static state, so the value is shared by every instance and the last call
   * wins.
   */
  public static void setPrimaryNode(String nodeName) {
    OpsServer.primaryNode = nodeName;
  }
    
  /**
   * Reports the static multipleNodes flag, which is false unless it has been set.
   */
  public static boolean isMultipleNodes() {
    return multipleNodes;
  }

  /**
   * Renders the table as XML-like text with the angle brackets already escaped, so a browser shows
   * the tags as text instead of parsing them. Keys and values are appended as they are, and every
   * value must be a String or the cast throws ClassCastException. Entries follow Hashtable
   * enumeration order, not insertion order. Example: parent "a" with {k=v} gives "&lt;a&gt;\n
   * &lt;k&gt;v&lt;/k&gt;\n&lt;/a&gt;\n". An empty table gives just the opening and closing parent
   * lines.
   */
  public String hashToXMLforHTML(String parent, Hashtable hash) {
    Enumeration keys = hash.keys();
    StringBuffer out = new StringBuffer();
    out.append("&lt;");
    out.append(parent);
    out.append("&gt;\n");
    while (keys.hasMoreElements()) {
      String key = (String) keys.nextElement();
      String value = (String) hash.get(key);
      out.append("   &lt;");
      out.append(key);
      out.append("&gt;");
      out.append(value);
      out.append("&lt;/");
      out.append(key);
      out.append("&gt;\n");
    }
    out.append("&lt;/");
    out.append(parent);
    out.append("&gt;\n");
    return out.toString();
  }

  /**
   * Builds the shared worker pool once; later calls return early because opsWorkers is no longer
   * null. A missing or empty property keeps the default, and a value that is not an integer is
   * logged and also keeps the default.
   */
  private static void initWorkers() throws Exception {
    int minSize = 1;
    int maxSize = 1000;
    
    if (opsWorkers == null) {
      String propVal = Manager.getProperty("OpsServer.WorkerPool.MinPoolSize");
      if (propVal != null && propVal.length() > 0) {
        try {
          minSize = Integer.parseInt(propVal);
        } catch (NumberFormatException nfe) {
          // minSize still holds the default here, since parseInt threw before assigning, so the
          // logged value is the one that will be used.
          LogService.logException("Failed to parse OpsServer.WorkerPool.MinPoolSize property, using defefault of :" + minSize, nfe);
        }
      }
      
      propVal = Manager.getProperty("OpsServer.WorkerPool.MaxPoolSize");
      if (propVal != null && propVal.length() > 0) {
        try {
          maxSize = Integer.parseInt(propVal);
        } catch (NumberFormatException nfe) {
          LogService.logException("Failed to parse OpsServer.WorkerPool.MaxPoolSize property, using defefault of :" + maxSize, nfe);
        }
      }
      
      // PooledExecutor is given only its maximum here, and the minimum is set on the next line;
      // the cast is needed because the field is typed as the plain Executor interface. Both values
      // are applied as parsed, so with no properties set the pool runs from 1 to 1000 threads.
      opsWorkers = new PooledExecutor(maxSize);
      ((PooledExecutor)opsWorkers).setMinimumPoolSize(minSize);
    }
  }

}
