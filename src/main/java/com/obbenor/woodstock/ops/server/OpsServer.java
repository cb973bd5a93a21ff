/*
 * Serves operator commands over plain HTTP and routes them to per-node Ops objects. main reads the
 * properties into the static tables opssrv, opsobj and opsext, starts extensions and helper
 * threads, binds the server socket, writes its URL to a file and accepts connections until a
 * shutdown request arrives. For each connection a new OpsServer reads the request line in
 * isShutDown; run then parses the query, checks the signature and dispatches on the path. Commands
 * without a node name fan out through issueParallelCommand, which runs one Ops method per node in
 * CommandThreads and joins them, while command sends a signed request to another ops server.
 */
package com.obbenor.woodstock.ops.server;

import EDU.oswego.cs.dl.util.concurrent.Executor;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;
import com.obbenor.refactor.util.URLDecoder;
import com.obbenor.security.control.SCIKeyReference;
import com.obbenor.security.kcapi.PrivateKeyInfo;
import com.obbenor.security.nist.SCICertificateFactory;
import com.obbenor.security.opsutilities.OpsSymmetric;
import com.obbenor.security.opsutilities.WPasswords;
import com.obbenor.security.provider.SCIRSA;
import com.obbenor.security.util.SecurityUtil;
import com.obbenor.woodstock.install.utils.CommonUtils;
import com.obbenor.woodstock.install.utils.OSSetup;
import com.obbenor.woodstock.ops.AppServerOps;
import com.obbenor.woodstock.ops.Ops;
import com.obbenor.woodstock.ops.OpsExtension;
import com.obbenor.woodstock.ops.OpsNodeInfo;
import com.obbenor.woodstock.ui.UserGroupList;
import com.obbenor.woodstock.ui.UserNodeActiveSessionStarts;
import com.obbenor.woodstock.util.CommonUtil;
import com.obbenor.woodstock.util.Util;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.ReflectionProperties;
import com.obbenor.woodstock.util.frame.jdbc.Conn;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.util.frame.jndi.JNDIService;
import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.util.frame.log.Logger;
import com.obbenor.woodstock.util.frame.log.LoggerData;
import com.obbenor.woodstock.util.thread.ThreadDump;
import com.obbenor.woodstock.workflow.WorkFlowAdapterSession;
import com.obbenor.woodstock.workflow.queue.ActiveAdapterStatus;
import com.obbenor.woodstock.workflow.queue.BPExecuteStatus;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Class over HTTP controlling access to the AppServers
 *
 * Keeps node bookkeeping in static tables shared by every caller. opssrv maps a node name to its
 * Properties (always holding "url"), opsobj maps a node name to its Ops object, and opsProps must
 * be loaded before any method here runs.
 */
public class OpsServer implements Runnable {
  // Operation command keywords
  public static final String CMD_GETTRANSPORTSESSIONBPS = "GETTRANSPORTSESSIONBPS";
  
  /**
   * run matches request paths against string literals with the same text, ignoring case, rather
   * than against these constants, so editing a value here changes only what code referring to the
   * constant sees.
   */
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
  
  /**
   * Unlike the other keywords, run tests this one with a case-sensitive startsWith, so any path
   * beginning with ext, such as extension/x, goes to the extension branch while EXT/x does not.
   */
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
  
  /**
   * isShutDown skips debug logging for paths starting with /isup? in any case, and run serves
   * ISUP, getsymkey and setrootpass without a signature.
   */
  public static final String CMD_ISUP = "isup";
  
  /**
   * Handled only while signCmds is true; otherwise the request gets 403 whatever id it carries.
   */
  public static final String CMD_GETSYMKEY = "getsymkey";
  
  /**
   * run skips the node-name lookup for PREREGISTER, since the node it names is only set up by that
   * command.
   */
  public static final String CMD_PREREGISTER = "PREREGISTER";
  
  public static final String CMD_GET_ACTIVE_UI_START = "GetActiveUISessionStart";
  
  public static final String CMD_GET_USER_GRP_LIST = "GetUserGroupList";

  /**
   * CONSOLIDATEDSTATUS reads this key and the host and controller keys straight from urlparms,
   * where the lookup is case-sensitive, unlike the ignore-case matching used for the parsed
   * parameters.
   */
  public static final String PARM_ADAPTER_INFO = "adapterInfo";
  
  public static final String PARM_CONTROLLER_INFO = "controllerInfo";
  
  public static final String PARM_HOST_INFO = "hostInfo";
  
  /**
   * setrootpass reads rph and iv from urlparms, so only these exact lowercase key names are found.
   */
  public static final String PARM_RPH = "rph";
  
  public static final String PARM_IV = "iv";
  
  public static final String PARM_SECKEY = "seckey";
  
  /**
   * command adds sig and seckey to every outgoing request, and run leaves any token beginning with
   * sig= or seckey= out of the query text that the signature must cover.
   */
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
  
  /**
   * Both node_name and encoded_node_name fill the same value in run; whichever appears later in
   * the query wins.
   */
  public static final String PARM_NODE_NAME = "node_name";
  
  public static final String PARM_ENCODED_NODE_NAME = "encoded_node_name";
  
  public static final String PARM_POOLNAME = "poolname";
  
  public static final String PARM_LOGGER_LEVEL = "logger_level";
  
  public static final String PARM_LOGGER_NAME = "logger_name";
  
  public static final String PARM_LOG_FILE = "log_file";
  
  public static final String PARM_ENCODED_ORG_KEY = "encoded_org_key";
  
  public static final String PARM_ORG_KEY = "org_key";
  
  public static final String PARM_ENCODED_ID = "encoded_id";
  
  /**
   * id and encoded_id share one value the same way, and so do org_key with encoded_org_key and
   * cache_key with encoded_cache_key.
   */
  public static final String PARM_ID = "id";
  
  public static final String PARM_ACTION = "action";
  
  public static final String PARM_TYPE = "type";
  
  public static final String PARM_NAME = "name";
  
  public static final String PARM_ADAPTER_NODE_NAME = "adapterNodeName";
  
  /**
   * SHUTDOWN with this name stops every node on this ops server but not the other servers, and it
   * is the name a whole-cluster shutdown sends to each other ops server.
   */
  public static final String ALL_LOCAL_NODES = "allLocalNodes";
  
  /**
   * SHUTDOWN with name=all, in any case, or with no name at all, also notifies the other ops
   * servers when clustered.
   */
  public static final String ALL_NODES = "all";
  
  /**
   * STOPADAPTER uses the complete shutdown call only when this parameter is exactly true; TRUE or
   * yes fall back to stopAdapter.
   */
  public static final String PARM_COMPLETESHUTDOWN = "completeshutdown";
  
  /**
   * userName and dlssoToken are read from urlparms, so their case must match exactly.
   */
  public static final String PARM_USER_NAME = "userName";
  
  public static final String PARM_DLSSO_TOKEN = "dlssoToken";

  // Client socket of the request being handled
  /**
   * Instance fields like this one hold per-object state, while the static fields below are shared
   * by every OpsServer in the JVM.
   */
  private Socket newsock = null;
    
  /**
   * Set to the current time in milliseconds at the start of main; it stays -1 in a JVM where main
   * has not run.
   */
  static long startupTime = -1L;
    
  // Disable MCast
  static boolean disableMCast = false;
  /**
   * These three values mirror the whichOpsHash argument of issueParallelCommand: 0 takes node
   * names from opssrv, 1 from opsobj, and any other value, such as 2, from getAppServerNodes.
   * Callers in run pass the numbers directly.
   */
  private static final int OPSSRV_HASH = 0;
  private static final int OPSOBJ_HASH = 1;
  private static final int APPSRV_NODES = 2;
  /**
   * The same texts that doIsUp builds its replies from: up, or error: followed by a status code or
   * node status.
   */
  private static final String UP = "up";
  private static final String ERROR = "error";
  // set to false when the dontsign property is present
  private static boolean signCmds = true;
  /**
   * Symmetric key from the latest getsymkey request. It is shared by all instances, so a second
   * getsymkey replaces the key that a pending setrootpass needs to decrypt its passphrase.
   */
  private static byte[] OPSkey = null;
  /**
   * Private key info named OpsKey, loaded on first use by verifySignature and loaded again by
   * every SENDROOTPASS request.
   */
  private static PrivateKeyInfo pk = null;
  // All the properties for OpsServer
  /**
   * Must be loaded before setupOpsForNode runs; while it is null that method fails inside its
   * try block and returns null.
   */
  private static Properties opsProps = null;
  // Key=An identifier for the server, Value=Properties loaded from its
  // properties file
  /**
   * Maps each node name to the Properties loaded from that node's own properties file.
   */
  private static Hashtable opssrv = new Hashtable();
  // Key=An identifier for the server, Value=instance of an implementer of Ops
  /**
   * Maps each node name to its Ops object; methods that find no entry for a node either report
   * it inactive or fail inside their try blocks.
   */
  private static Hashtable opsobj = new Hashtable();
  /**
   * Node names that START has begun. START refuses a name already here unless multipleNodes is
   * set, which removes the name first; removeServerMonitorInfo drops it again on STOP, HARDSTOP,
   * RESTART, RESTARTNICE and shutdown.
   */
  private static Vector started = new Vector();
  // Key=Logical name for extension, Value=Properties (e.g. classname,
  // mountpoint)
  private static Hashtable opsext = new Hashtable();
  /**
   * Maps an extension mount point to its OpsExtension. main registers each extension under its
   * mountpoint setting or, without one, its logical name, and an ext/<mount>/<rest> request is
   * passed to that extension.
   */
  private static Hashtable opsextmount = new Hashtable();
  /**
   * Node name to the request line that started it, recorded only for AppServerOps nodes and shared
   * with the AppServerMonitor created in main.
   */
  private static Hashtable appServerStartRequests = new Hashtable();
  /**
   * Node name to the request line of its latest isup check. RESTART and RESTARTNICE save the
   * entry, clear it, and let waitForRestart put it back once the node answers up.
   */
  private static Hashtable appServerURLs = new Hashtable();
  /**
   * Node name to the request line of the first isup check that found it up; later successful
   * checks leave the entry alone.
   */
  private static Hashtable appServerStarted = new Hashtable();
  /**
   * Created in main once the socket is bound and handed the three tables above. It is started in
   * main when a passphrase is already known, or later by setrootpass.
   */
  private static AppServerMonitor appServerMonitor = null;
  // OpsURL.
  private static String myurl = null;
  /**
   * Argument for resumeSystem in RESTARTWFS; while it is null that command replies that there is
   * nothing to restart.
   */
  private static String restartWF = null;
  /**
   * Certificate decoded by the latest generateSymKey; its public key encrypts OPSkey for the
   * caller.
   */
  private static Certificate signedCert = null;
  /**
   * Security passphrase from the security properties or the supplemental file read in main, or the
   * one decrypted by a successful setrootpass. SENDROOTPASS hands it to the node through
   * setRootPassPhrase.
   */
  private static String passPhrase;
  // Primary server of cluster.
  /**
   * Starts as an empty string, not null, so reading it before setPrimaryNode is called gives "".
   * Starts as "" rather than null, so node info is loaded unless this is set to null.
   * Most calls are routed through the Ops object registered under this name, whatever node they
   * concern.
   */
  private static String primaryNode = "";
  // Is this a clustered installation
  private static boolean clustered = false;
  // Is this a multiple nodes installation
  /**
   * Left unassigned, so it is false until something sets it.
   */
  private static boolean multipleNodes;
  /**
   * Not reassigned in this class. With clustered also true, REFRESHJDBC, REFRESHPOOLMAX and
   * CLEARCACHE are sent only to the primary node's Ops object instead of to the named node or
   * every node.
   */
  private static boolean useJGroups = true;

  // Optional binding address
  private static String bindAddress = null;
  // True when no security passphrase was available at startup
  private static boolean checkDeveloperLater = true;

  /**
   * From the heartbeat property, default 60, and passed to OpsNodeHeartbeatThread when
   * startHeartBeatThread creates it.
   */
  private static int heartbeat = 60;

  /**
   * From the nodeStatusCheckInterval property, default 5, also passed to the heartbeat thread.
   */
  private static int nodeStatusCheckInterval = 5;

  /**
   * Created once by startHeartBeatThread; getNextActiveLockNode reads its node status table, so
   * LOCKNOTIFYALL needs this thread to have been started.
   */
  private static OpsNodeHeartbeatThread heartBeatThread = null;

  /**
   * Whether this node takes the ops token: true when the opsToken property holds anything but
   * false. REGISTER passes it to Ops.register, and setToken can change it later.
   */
  private static boolean opsToken = false;

  /**
   * Starting point for getNextActiveLockNode; that method sets it to primaryNode the first time it
   * finds it null.
   */
  private static String lockNotifyNode = null;

  /**
   * Number of transaction logs TRUNCATEMYSQL asks to keep; the mysqlLogsToKeep property overrides
   * the default of 3, and an unparsable value falls back to 3.
   */
  private static int mysqlLogsToKeep = 3;

  /**
   * main sets it to 1000 times the OpsServer.commandTimeout property, so 30 gives 30000. A
   * positive value makes every accepted connection run through the timed wrapper in run.
   */
  private static int opsServerTimeout = 0; // in milliseconds

  /**
   * Both assignments in main set noapp, so a clustered install gets the pre-registration thread
   * and serves PREREGISTER, both of which test for this value.
   */
  public static String trueVendor = "noapp";

  /**
   * These public static fields can be reassigned by any class, and the change is seen by all
   * OpsServer instances.
   */
  public static String serverName = "dummy"; // This is the configured name for the server node.

  // condition vars used to determine what command the OpsServer has been sent
  private String uri = null;

  /**
   * The HTTP request line read by isShutDown, such as GET /PING?name=node1 HTTP/1.0. It is stored
   * in the monitor tables, logged on timeout, and copied to the instance that the wrapper in run
   * creates.
   */
  private String request = null;

  /**
   * When true, run does not handle the request itself but hands it to a new instance, optionally
   * under the command timeout.
   */
  private boolean rmiController = false;

  /**
   * Set by isShutDown: false for SHUTDOWN, STOPOPS and STOP, true for other commands. Only the
   * rmiController wrapper reads it, so those commands are never cut off by opsServerTimeout.
   */
  private boolean useTimeout = false;

    
  /**
   * Public and non-final, so other classes can set these flags directly. They start false.
   */
  public static boolean shuttingDown = false;

  /** system is in safe mode **/
  public static boolean safeMode = false;

  /**
   * Thread pool that runs every connection that is not a shutdown; built by initWorkers just
   * before the accept loop.
   */
  private static Executor opsWorkers = null;

  /**
   * Public and non-final, so both the property key and the default limit below can be changed at
   * run time by other classes.
   * Name of the property that sets maxRequestParameters.
   */
  public static String MAX_REQUEST_PARAMETERS_PROP = "maxRequestParameters";
  
  /**
   * Default value for maxRequestParameters
   * Maximum number of parameters accepted in one request
   */
  public static int maxRequestParameters = 10000;
  
  // Set once a shutdown request ends the accept loop
  private static boolean exit_flag = false;

  /**
   * Holds the same message key that run logs with each 403 reply.
   */
  private static final String FORBIDDEN_KEY = "ERR_Forbidden";

  /**
   * Read once when the class is loaded, so changes to this property afterwards are not seen
   * through this field.
   * Read once when the class loads; only the value "true", in any case, turns on the HTTP check
   * for liberty nodes.
   */
  public static String updateAllNodesInfo = Manager.getProperty("updateAllNodesInfo");
    
  /**
   * rmiController is kept per instance; the no-argument constructor leaves it false.
   */
  public OpsServer(boolean rmiController) {
    // main passes true when a command timeout is configured; the flag decides whether run wraps
    // the request.
    this.rmiController = rmiController;
  }
    
  /**
   * Leaves rmiController false, the same as passing false.
   */
  public OpsServer() {
  }
    
  /**
   * Stores the name in static state, so the value is shared by every instance and the last call
   * wins.
   */
  public static void setPrimaryNode(String nodeName) {
    // A null name makes START derive a primary for container nodes from their name, and also stops
    // issueParallelCommand from loading node info.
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
      // A key that is not a String also fails this cast with ClassCastException.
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
    
    // The null check makes repeat calls return without building a second pool; main calls this
    // once before its accept loop.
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

    /**
     * Expects the port as args[0] and, as args[1], the path of a file that receives this server's
     * URL. Steps run in a fixed order: properties, node and extension tables, socket, helper
     * threads, URL file, passphrase and monitor, and finally the accept loop, which returns only
     * after a shutdown request.
     */
    public static void main(String[] args) throws IOException {
        // Starts ThreadDump's monitor on opsthreadDumpTrigger.txt in the INSTALL_DIR directory,
        // passing 60000 as its interval argument.
        ThreadDump.startMonitor(Manager.getProperty("si_config", "INSTALL_DIR", true) + File.separator
                + "opsthreadDumpTrigger.txt", 60000L);
        // Any value of dontsign, even an empty one, turns signing off, since only the presence of
        // the property is tested.
        if (Manager.getProperty("dontsign") != null) {
            signCmds = false;
        }
        String port = null;
        String file = null;
        OpsServer.startupTime = System.currentTimeMillis();

        // Makes opslogger the default logger before the first log call below.
        LogService.setDefaultLogger("opslogger");
        // With fewer than two arguments the usage lines are logged and, off Windows, the JVM exits
        // with status 1. On Windows main carries on with port and file null, and the first parse
        // of the port inside the try below throws, which is logged and ends main.
        if (args.length < 2) {
            LogService.log("OPS", "SERVER", "INFO_OpsServer");
            LogService.log("OPS", "SERVER", "INFO_listen");
            LogService.log("OPS", "SERVER", "INFO_connection");

            if (!OSSetup.DetermineOS().equals("windows"))
                CommonUtil.exitForJVMBug(1);
        }
        else {
            port = args[0];
            file = args[1];
        }

        if (LogService.out.debug) {
            LogService.logDebug("OPS", "SERVER", "DEB_Manager_getVendor", new Object[] { "" + Manager.getVendor() });
        }

        // Every later step reads opsProps, so it is loaded here, before the settings below and
        // before any request is served.
        opsProps = Manager.getProperties();

        // maxRequestParameters is parsed outside any try block, so a non-numeric value throws out
        // of main before the server starts.
        String maxRequestParametersProp = opsProps.getProperty(MAX_REQUEST_PARAMETERS_PROP);
        if (maxRequestParametersProp != null) {
            maxRequestParameters = Integer.parseInt(maxRequestParametersProp);
        }

        LogService.log("OPS", "SERVER", "INFO_Properties", new Object[] { "" + opsProps });
        // The key enumeration is taken now but walked only after the single-value settings below
        // are read.
        Enumeration e = opsProps.keys();
        String primary = opsProps.getProperty("primaryServer");
        boolean primaryServer = true;
        // A missing primaryServer property counts as primary; any value other than true after
        // trimming makes this a backup, which changes how Ops classes are loaded in the loop
        // below.
        if ((primary == null) || (primary.trim().equals("true"))) {
            // It is a primary server. Continue
            primaryServer = true;
        }
        else {
            primaryServer = false;
        }
        // The key is OpsServer.commandTimeout, in seconds. An empty value leaves the timeout at 0,
        // and a non-number only prints its stack trace and also leaves 0.
        String opsServerTimeout = opsProps.getProperty(OpsServer.class.getSimpleName() + ".commandTimeout");
        if ((opsServerTimeout != null) && !opsServerTimeout.equals("")) {
            try {
                OpsServer.opsServerTimeout = 1000 * Integer.parseInt(opsServerTimeout);
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }
        String cls = opsProps.getProperty("cluster");
        // Only a missing value or false, after trimming, means not clustered, so cluster=no still
        // turns clustering on.
        if ((cls == null) || (cls.trim().equals("false"))) {
            OpsServer.clustered = false;
        }
        else {
            OpsServer.clustered = true;
            String parms = opsProps.getProperty("disableMCast");
            // disableMCast is read only for clustered installs.
            if ((parms != null) && (parms.trim().equals("true"))) {
                OpsServer.disableMCast = true;
            }
        }
        // check if the multipleNodes flag is set
        cls = opsProps.getProperty("multipleNodes");
        // multipleNodes follows the same rule: missing or false means off, any other value means
        // on.
        if ((cls == null) || (cls.trim().equals("false"))) {
            OpsServer.multipleNodes = false;
        }
        else {
            OpsServer.multipleNodes = true;
        }

        // check if the heatbeat interval is set
        String ht = opsProps.getProperty("heartbeat");
        // heartbeat and nodeStatusCheckInterval are parsed with new Integer outside a try block,
        // so a non-numeric value throws out of main.
        if (ht != null) OpsServer.heartbeat = new Integer(ht);
        else OpsServer.heartbeat = 60;

        String nodeStatChkInt = opsProps.getProperty("nodeStatusCheckInterval");
        if (nodeStatChkInt != null) OpsServer.nodeStatusCheckInterval = new Integer(nodeStatChkInt);
        else OpsServer.nodeStatusCheckInterval = 5;

        // check if the ops related to token flag is set
        String tk = opsProps.getProperty("opsToken");
        // opsToken is cleared first and set only when the property has a value other than false.
        OpsServer.opsToken = false;
        if ((tk == null) || (tk.trim().equals("false"))) {
            OpsServer.opsToken = false;
        }
        else {
            OpsServer.opsToken = true;
        }
        // An unparsable mysqlLogsToKeep resets to 3 rather than stopping startup.
        String nlk = opsProps.getProperty("mysqlLogsToKeep");
        if (nlk != null) {
            try {
                OpsServer.mysqlLogsToKeep = Integer.parseInt(nlk);
            } catch (NumberFormatException nfe) {
                OpsServer.mysqlLogsToKeep = 3;
            }
        }

        System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] OPS token = " + OpsServer.opsToken);
        String nodeURL = null;
        // Each key of the form <node>.<setting> is applied to that node: serverName, properties,
        // classname and servertype are recognised, ignoring case, and other settings are skipped.
        // Keys starting with ext go to the extension table instead. For example
        // node1.classname=a.B puts a new a.B into opsobj under node1.
        while (e.hasMoreElements()) {
            String name = (String) e.nextElement();
            String value = (String) opsProps.get(name);
            // indexOf('.') > 0 rejects keys that start with a dot, and keys with no dot that do
            // not start with ext are ignored.
            if ((name.indexOf('.') > 0) && !name.startsWith("ext")) {
                String prop = name.substring(name.indexOf('.') + 1);
                name = name.substring(0, name.indexOf('.'));
                if (prop.equalsIgnoreCase("serverName")) {
                    // Only a serverName value starting with node replaces the dummy default; other
                    // values are ignored.
                    if (value.startsWith("node")) OpsServer.serverName = value;
                }
                if (prop.equalsIgnoreCase("properties")) {
                    try {
                        // The value is the path of the node's own properties file; its contents go
                        // into opssrv under the node name.
                        Properties q = Manager.loadProperties(value);
                        if (value.indexOf("noapp") > -1) {
                            OpsServer.trueVendor = "noapp";
                        }
                        // nodeURL takes the url of nodes whose name starts with node; with several
                        // such nodes the last in enumeration order wins. It is given to the
                        // pre-registration thread.
                        if (name.startsWith("node")) nodeURL = q.getProperty("url");
                        LogService.log("OPS", "SERVER", "INFO_Properties1", new Object[] { "" + q });
                        if (q != null) OpsServer.opssrv.put(name, q);
                    } catch (Exception ex) {
                        LogService.logException("OPS", "SERVER", "ERR_OpsServer2", ex);
                    }
                }
                else if (prop.equalsIgnoreCase("classname")) {
                    try {
                        // The class is loaded and created by reflection; if that fails the error
                        // is logged and the node has no Ops object.
                        Ops o = (Ops) Class.forName(value).newInstance();
                        OpsServer.opsobj.put(name, o);
                        System.out.println("main opsobj.put name=" + name);
                        boolean notReadyYet = false;
                        // On a backup server the loop calls backupServerCheck until it returns
                        // true, so startup is held here until then.
                        if (!primaryServer) {
                            while (!notReadyYet) {
                                notReadyYet = o.backupServerCheck(name);
                            }
                        }
                    } catch (Exception ex) {
                        LogService.logException("OPS", "SERVER", "ERR_OpsServer21", ex);
                    }
                }
                else if (prop.equalsIgnoreCase("servertype")) {
                    System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] Ops server servertype ");
                    // The node whose servertype is exactly APPSERVER becomes primaryNode; if
                    // several are, the last one enumerated wins.
                    if (value.equals("APPSERVER")) OpsServer.primaryNode = name;
                }
            }
            else if (name.startsWith("ext")) {
                // An extension key needs two dots after ext, as in ext.myExt.classname, which
                // gives name myExt and setting classname. Any key beginning with ext, such as
                // extra.a.b, takes this branch, and one without the second dot makes substring
                // throw out of main.
                name = name.substring(name.indexOf('.') + 1);
                String prop = name.substring(name.indexOf('.') + 1);
                name = name.substring(0, name.indexOf('.'));

                Properties q = (Properties) OpsServer.opsext.get(name);
                if (q == null) {
                    q = new Properties();
                    OpsServer.opsext.put(name, q);
                }
                // Settings are gathered per extension before any extension is created.
                q.put(prop, value);
            }
        }
        // The systemMode system property, not opsProps, selects safe mode, compared ignoring case.
        String pValue = System.getProperty("systemMode");
        if (pValue != null && pValue.equalsIgnoreCase("safe"))
        {
            OpsServer.safeMode = true;
            System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] Server started in safeMode.");
            // A clustered node refuses safe mode while validStartSafemode finds another live node,
            // and ends the JVM through CommonUtil.
            if (OpsServer.clustered && !OpsServer.validStartSafemode())
            {
                System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] " +
                        "Node cannot be started in safeMode. There maybe other node up running. ");
                System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] Please check and restart again!");
                CommonUtil.exitForJVMBug();
            }
        }

        if (LogService.out.debug) {
            LogService.logDebug("OPS", "SERVER", "DEB_opsext_opsext", new Object[] { "" + OpsServer.opsext });
        }
        // Each extension with a classname is created and started on its own thread named
        // Ops.startExtension.<name>, then mounted. Mounting does not wait for start to finish, and
        // extensions without a classname or whose class fails to load are not mounted.
        e = OpsServer.opsext.keys();
        Properties p = null;
        String v = null;
        OpsExtension oe = null;
        while (e.hasMoreElements()) {
            String name = (String) e.nextElement();
            p = (Properties) OpsServer.opsext.get(name);
            v = p.getProperty("classname");
            oe = null;
            if (v != null) {
                Class cl = null;
                try {
                    cl = Class.forName(v);
                    oe = (OpsExtension) cl.newInstance();
                } catch (Exception ex1) {
                    ex1.printStackTrace();
                }
                if (oe != null) {
                    try {
                        ExtThreadStart ets = new ExtThreadStart(oe);
                        Thread t = new Thread(ets, "Ops.startExtension." + name);
                        t.start();
                    } catch (Exception ex2) {
                        ex2.printStackTrace();
                    }
                    v = p.getProperty("mountpoint");
                    if (v == null) v = name;
                    OpsServer.opsextmount.put(v, oe);
                }
            }
        }

        LogService.log("OPS", "SERVER", "INFO_opsextmount_opsextmount", new Object[] { "" + OpsServer.opsextmount });
        LogService.log("OPS", "SERVER", "INFO_restartWF_restartWF", new Object[] { "" + OpsServer.restartWF });

        try {
            // With no bindAddress the socket listens on all interfaces and the advertised address
            // is the local host's; with one, the socket is bound to that address only.
            Properties props = Manager.getProperties();
            String configuredBindAddress = props.getProperty("bindAddress");
            OpsServer.bindAddress = configuredBindAddress;
            ServerSocket sock = null;
            if (OpsServer.bindAddress == null) {
                OpsServer.bindAddress = InetAddress.getLocalHost().getHostAddress();
                sock = new ServerSocket(new Integer(port).intValue());
                LogService.log("OPS", "SERVER", "INFO_bindAddress", new Object[] { "" + OpsServer.bindAddress });
            }
            else {
                sock = new ServerSocket(new Integer(port).intValue(), -1, InetAddress.getByName(OpsServer.bindAddress));
                LogService.log("OPS", "SERVER", "INFO_bindAddress1", new Object[] { "" + OpsServer.bindAddress });
            }
            String info = "http://" + OpsServer.bindAddress + ":" + sock.getLocalPort();
            OpsServer.myurl = info;
            OpsPreRegStarter oprs = null;
            // The pre-registration thread runs only for a clustered install without multipleNodes
            // whose trueVendor is noapp.
            if (OpsServer.clustered
                    && trueVendor.equals("noapp")
                    && !multipleNodes) {
                oprs = new OpsPreRegStarter(OpsServer.serverName, OpsServer.myurl, nodeURL, opsToken);
                Thread t2 = new Thread(oprs);
                t2.start();
            }
            else {
                System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] Clustered:" + OpsServer.clustered + " trueVendor:" + OpsServer.trueVendor);
            }
            // Every Ops object receives the full opssrv table; the static Ops.opsUrl is set to the
            // same URL on each pass.
            e = OpsServer.opsobj.elements();
            while (e.hasMoreElements()) {
                Ops o = (Ops) e.nextElement();
                o.setProperties(OpsServer.opssrv);
                Ops.opsUrl = info;
            }

            // start the post-startup thread here
            LogService.log("OPS", "SERVER", "INFO_PostStartup");
            try {
                // PostStartupThread is handed the opsobj table and runs on its own thread; a
                // failure to start it is only printed.
                PostStartupThread pst = new PostStartupThread(OpsServer.opsobj);
                Thread t = new Thread(pst, "Ops.PostStartupThread");
                t.start();
            } catch (Exception postStartupException) {
                postStartupException.printStackTrace();
            }

            LogService.log("OPS", "SERVER", "INFO_info", new Object[] { "" + info });
            try {
                // The URL file gets one line, the URL plus a newline; off Windows, a failure to
                // write it ends the JVM with status 1.
                DataOutputStream fos = new DataOutputStream(new FileOutputStream(file));
                info += "\n";
                fos.writeBytes(info);
                fos.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
                if (!OSSetup.DetermineOS().equals("windows"))
                    CommonUtil.exitForJVMBug(1);
            }
            // The monitor is created here with the shared tables and the socket's address and
            // port, but started only once a passphrase is known.
            appServerMonitor = new AppServerMonitor(OpsServer.serverName, appServerStartRequests, appServerURLs, appServerStarted, started, sock.getInetAddress(), sock.getLocalPort());

            // Load the security passphrase, on Windows from the supplemental
            // passphrase file if one is configured
            Properties tmp = Manager.getProperties("security");
            // The passphrase is taken from the security properties first.
            passPhrase = tmp.getProperty("passphrase");
            String supplementalPassphraseFile = null;
            boolean gotPassphraseFromProp = false;
            boolean gotEncryptedPassphrase = false;
            boolean useSupplementalPassphrase = false;
            String useSupplementalPassphraseString = null;
            useSupplementalPassphraseString = (String) tmp.get("useSupplementalPassphrase");
            // useSupplementalPassphrase counts as set for true or yes, ignoring case.
            if ((useSupplementalPassphraseString != null) && (useSupplementalPassphraseString.equalsIgnoreCase("true")
                    || useSupplementalPassphraseString.equalsIgnoreCase("yes"))) {
                useSupplementalPassphrase = true;
            }
            if (LogService.out.debug) {
                LogService.logDebug("OpsServer.main useSupplementalPassphrase is " + useSupplementalPassphrase);
            }
            // The supplemental file is tried only on Windows, with no passphrase yet, the flag set
            // and a non-empty supplementalPassphraseFile. Inside it a plain passphrase is used as
            // is; otherwise enc_pass is decrypted with WPasswords and also handed to SecurityUtil.
            if ((passPhrase == null) && OSSetup.DetermineOS().equals("windows") && useSupplementalPassphrase
                    && (tmp.get("supplementalPassphraseFile") != null)
                    && !tmp.get("supplementalPassphraseFile").toString().isEmpty() && (tmp != null)) {
                supplementalPassphraseFile = (String) tmp.get("supplementalPassphraseFile");
                if (supplementalPassphraseFile != null) {
                    String[] temp = { supplementalPassphraseFile };
                    Properties suppProps = Manager.readPropFromDisk(temp);
                    String supplemental_enc_passPhrase = null;
                    passPhrase = suppProps.getProperty("passphrase");
                    if (passPhrase != null) {
                        gotPassphraseFromProp = true;
                    }
                    if (!gotPassphraseFromProp) {
                        supplemental_enc_passPhrase = (String) suppProps.get("enc_pass");
                    }
                    if (supplemental_enc_passPhrase != null) {
                        passPhrase = WPasswords.decrypt(supplemental_enc_passPhrase);
                        if (passPhrase != null) {
                            gotEncryptedPassphrase = true;
                            SecurityUtil.setPassphrase(passPhrase.getBytes("US-ASCII"));
                            if (LogService.out.debug) {
                                LogService.logDebug("OpsServer.main Found security passphrase in supplementalPassphrase file for Windows service start up.");
                            }
                        }
                    }
                }
                else {
                    System.out.println("OpsServer.main supplementalPassphraseFile IS NULL");
                }
            }
            // Only reports that the supplemental passphrase was requested without a file location.
            if (!gotPassphraseFromProp && !gotEncryptedPassphrase && OSSetup.DetermineOS().equals("windows")
                    && useSupplementalPassphrase && ((tmp.get("supplementalPassphraseFile") == null)
                    || tmp.get("supplementalPassphraseFile").toString().isEmpty())) {
                System.out.println("OpsServer.main useSupplementalPassphrase is " + useSupplementalPassphrase
                        + "  but supplementalPassphraseFile property location is null or empty");
            }
            // Any non-empty passphrase lets the monitor start now; otherwise checkDeveloperLater
            // stays true and the monitor waits for a setrootpass request.
            if ((passPhrase != null) && !passPhrase.equals("")) {
                OpsServer.checkDeveloperLater = false;
            }
            else {
                OpsServer.checkDeveloperLater = true;
            }
            if (!OpsServer.checkDeveloperLater) {
                OpsServer.appServerMonitor.setPassPhrase(passPhrase);
                // The monitor runs as a daemon so it does not keep the JVM alive after main
                // returns.
                OpsServer.appServerMonitor.setDaemon(true);
                OpsServer.appServerMonitor.start();
                System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] staring appserver monitor in main ");
            }
            OpsServer thr = null;
            // The pool must exist before the first accepted connection is handed to it.
            initWorkers();
            Thread shutDownThread = null;

            // Each accepted socket gets a new OpsServer, with rmiController true when a command
            // timeout is set. isShutDown reads the request line first; a shutdown request runs on
            // its own thread and ends the loop, other requests go to the pool, and a socket whose
            // request line could not be read has already been closed and is dropped.
            while (!exit_flag) {
                try {
                    Socket newsock = sock.accept();
                    if (OpsServer.opsServerTimeout > 0) thr = new OpsServer(true);
                    else thr = new OpsServer(false);
                    thr.newsock = newsock;
                    // exit_flag is overwritten for each connection, so only a shutdown request can
                    // end the loop.
                    exit_flag = thr.isShutDown(); // if the isShutDown thread reports true, let the while loop go to false.

                    if (exit_flag && thr.newsock != null) {
                        System.out.println("OpsServer shutdown initiated at " + new Date().toString());
                        shutDownThread = new Thread(thr);
                        shutDownThread.start();
                    }
                    else {
                        if (thr.newsock != null) {
                            opsWorkers.execute(thr);
                        }
                    }
                } catch (IOException ioe) {
                    // On an accept failure the listening socket is closed and a new one is opened
                    // on the same port and address; if that also fails the exception leaves the
                    // loop through the outer catch.
                    LogService.logException("OPS", "SERVER", "ERR_OpsServer3", ioe);
                    try {
                        if (sock != null) {
                            sock.close();
                        }
                    } catch (IOException ioe2) {
                        CommonUtil.noop();
                    }
                    // configuredBindAddress, the raw property, picks the form, because bindAddress
                    // was filled with the local address when none was configured.
                    if (configuredBindAddress == null) {
                        sock = new ServerSocket(new Integer(port).intValue());
                    }
                    else {
                        sock = new ServerSocket(new Integer(port).intValue(), -1, InetAddress.getByName(OpsServer.bindAddress));
                    }

                }
            }
            // wait for shutdownThread to complete then we can exit
            if (shutDownThread != null) {
                // Waits for the shutdown request to finish, including its reply, before main goes
                // on.
                shutDownThread.join();
            }
            System.out.println("OpsServer shutdown completed at " + new Date().toString());
        } catch (Exception ex) {
            LogService.logException("OPS", "SERVER", "ERR_error", new Object[] { "" + port }, ex);
            ex.printStackTrace();
        }

        // Off Windows the JVM is ended with status 0 once main is done; on Windows main simply
        // returns.
        if (!OSSetup.DetermineOS().equals("windows"))
            CommonUtil.exitForJVMBug(0);
    }

    /**
     * Null until main has bound the socket.
     */
    public static String getOpsURL() {
        return myurl;
    }

    public static boolean isDisableMCast() {
        return disableMCast;
    }

    /**
     * Reads only the request line and decides whether this connection ends the accept loop: true
     * for SHUTDOWN, unless a multi-node request names a node or stillTakeOpsCommandDuringShutdown
     * is true, and true for STOPOPS. For example GET /SHUTDOWN?name=all HTTP/1.0 gives uri
     * /SHUTDOWN?name=all and command SHUTDOWN.
     */
    private boolean isShutDown() {
        boolean shutdown = false;
        try {
            // A client that sends nothing for 30000 ms makes readLine throw, which closes the
            // socket and clears newsock.
            newsock.setSoTimeout(30000);
            InputStream in = newsock.getInputStream();
            // we don't really care any of the other lines of request,
            // which have some header info.
            BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF8"));
            // A closed stream gives a null line, which fails at indexOf and takes the same catch
            // path.
            request = br.readLine();
            // The URI is the text between the first and second spaces; a line with one space gives
            // spb -1, substring throws and the connection is dropped.
            int spa = request.indexOf(' ');
            int spb = request.indexOf(' ', spa + 1);
            uri = request.substring(spa + 1, spb);
            if ((uri != null) && uri.toLowerCase().startsWith("/isup?")) {
                // Don't bother logging that request.
            }
            else {
                if (LogService.out.debug) {
                    LogService.logDebug("OPS", "SERVER", "INFO_uri", new Object[] { "" + uri });
                }
            }

            int q = uri.indexOf('?');
            String ops_command = uri;
            if (q != -1) {
                // The command is the path before ?, without one leading slash, compared ignoring
                // case.
                ops_command = uri.substring(0, q);
            }
            if ((ops_command.length() > 0) && (ops_command.charAt(0) == '/')) ops_command = ops_command.substring(1);
            if (ops_command.equalsIgnoreCase("SHUTDOWN")) {
                // In a multi-node install a shutdown naming a node, detected by name= anywhere in
                // the URI, is handled like an ordinary command so only that node goes down;
                // useTimeout keeps its default false.
                if (isMultipleNodes() && (uri.indexOf("name=") > -1)) { // add support for multiple nodes shutdown
                    shuttingDown = false;
                    System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] multinodes and specific node shutdown");
                    return false;
                }
                useTimeout = false;
                // Read on every shutdown request. When true the request goes to the pool and the
                // loop keeps accepting, although shuttingDown is set.
                String stillTakeOpsCommandDuringShutdown = Manager.getProperty("stillTakeOpsCommandDuringShutdown");
                if (stillTakeOpsCommandDuringShutdown != null && stillTakeOpsCommandDuringShutdown.equalsIgnoreCase("true")) {
                    shuttingDown = true;
                    return false;
                }
                else {
                    System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] command is Shutdown ");
                    shuttingDown = true;
                    shutdown = true;
                    return shutdown;
                }
            }
            else if (ops_command.equalsIgnoreCase("STOPOPS")) {
                // STOPOPS always ends the loop; useTimeout keeps its default false.
                shuttingDown = true;
                return true;
            }
            else if (ops_command.equalsIgnoreCase("STOP")) {
                useTimeout = false;
            }
            else {
                useTimeout = true;
            }
            return shutdown;
        } catch (Exception e) {
            // Any failure is logged, the socket closed and newsock set to null; main then drops
            // the connection without a reply.
            LogService.logException("OPS", "SERVER", "ERR_isShutDown", e);
            try {
                if (newsock != null) {
                    newsock.close();
                }
            } catch (IOException ioe2) {
                CommonUtil.noop();
            } finally {
                newsock = null;
            }
        }
        return shutdown;
    }

	/**
	 * Handles one connection: either as a timed wrapper around another instance, or by parsing the
	 * query, checking the signature, running the command and writing a plain-text HTTP/1.0 reply
	 * before closing the socket.
	 */
	@Override
	public void run() {
		// The wrapper copies the socket, URI and request line to a new instance whose
		// rmiController is false, so that instance does the real work.
		if (rmiController) {
			try {
				OpsServer ops = new OpsServer(false);
				ops.newsock = newsock;
				ops.uri     = uri;
				ops.request = request;
				// SHUTDOWN, STOP and STOPOPS run inline with no limit.
				if (!useTimeout) {
					ops.run();	
				}
				else {
			        Thread thread = new Thread(ops);
			        thread.start();
			        // join waits at most opsServerTimeout ms. A thread still alive after that is
			        // interrupted; the interrupt only asks it to stop, and no reply is written
			        // here.
			        thread.join(opsServerTimeout);
			        if (thread.isAlive()) {
			        	LogService.logWarn("OPS", "SERVER", "WARN_OpsServer", new Object[] { "" + request });
			        	System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] WARNING: The OpsServer command timeout has been exceeded for the request: " + request);
			            thread.interrupt();
			        }					
				}
			}
            catch (InterruptedException ie) {
            	ie.printStackTrace();
            }
			catch (Exception e) {
				e.printStackTrace(); 
			}
		}
		else {
		    // Parses the query into the named variables below and into urlparms.
		    try {
		    	int     q = uri.indexOf('?');
		        String  file = uri, args = null;
		        String  id = null;
		        String  name = null;
		        String  log_file = null;
		        String logger_name = null;
		        String logger_level = null;
		        String poolName = null;
		    	String  cache_name = null;
		    	String  cache_key = null;
		    	String  remove_key = null;
			    String  level = null;
			    String  wf_id = null;
			    String  timestamp = null;
			    String  node_name = null;
			    String  clearonstart = null;
			    String  org_key = null;
			    String  description = null;
			    String  message = null;
			    String  defaultInfo = null;
			    String  logInfo = null;
			    String  threadInfo = null;
			    String  eventid = null;
			    String  permLogName  = null;
			    String  permLogLevel = null;
			    String  permLogInterval = null;
			    String  permLogLocation = null;
			    String  perimeterClient = null;
			    String  perimeterHost = null;
			    String  perimeterStatus = null;
			    String  permNodeXML = null;
			    boolean shutdown = false;
					    
			    String  tuningParamsXML	     = null;
				String  maxLocksVal			 = null;
				String  bpCompletionPolicy   = null;
				String  bpDrainPolicy        = null;
				String  timeoutForQueues     = null;
				String  timeoutForAdapters   = null;
				String  failoverNodeName   = null;
				String  failedNodeName   = null;
				String  adapterNodeName   = null;
				String completeshutdown = null;
			    
			    // urlparms keeps every decoded key with its case as sent; a repeated key keeps its
			    // last value.
			    Properties urlparms = new Properties();
			    String type = null;
			    String action = null;
			    
		        if (q != -1) {
		            file = uri.substring(0, q);
		            args = uri.substring(q + 1);
		            // The raw query is split on & before decoding, so an encoded & stays inside
		            // its value.
		            StringTokenizer st = new StringTokenizer(args, "&");
		            int numTokens = 0;
		            while (st.hasMoreTokens()){
		            	numTokens++;
		            	// Counting happens before each token is read; with the default limit of
		            	// 10000 the 10001st token throws, and the outer catch sends a 500 reply.
		            	if (numTokens > maxRequestParameters){
		            		throw new IllegalStateException("The maximum number of request parameters has been exceeded");  
		            	}
		            	
		                // Each token is decoded as a whole before it is split at its first =, so
		                // an = that decoding produces counts as the separator if it comes first.
		                String  tok = URLDecoder.decode(st.nextToken());
		                int     eq = tok.indexOf('=');
		                String  key = tok, val = "";

		                // A token with no = becomes a key with an empty value; name= also gives an
		                // empty value, not null.
		                if (eq != -1) {
		                    key = tok.substring(0, eq);
		                    if (eq < tok.length())
		                        val = tok.substring(eq + 1);
		                }

		                urlparms.setProperty(key, val);

		                // Keys are matched ignoring case; keys not listed here are only kept in
		                // urlparms.
		                if (key.equalsIgnoreCase("name")) {
		                    name = val;
		                }
		                else if (key.equalsIgnoreCase("type")) {
		                	type = val;
		                }
		                else if (key.equalsIgnoreCase("action")) {
		                	action = val;
		                }
		                else if (key.equalsIgnoreCase("id")) {
		                    id = val;
		                }
		                else if (key.equalsIgnoreCase("encoded_id")) {
		                    // The value is base64 text decoded into a buffer as long as the input,
		                    // which is enough because decoding shrinks it; only the first length
		                    // bytes are read as UTF-8.
		                    if (val != null) {
		                    	byte[] base64Bytes = val.getBytes("US-ASCII");
			    				byte[] bytes       = new byte[base64Bytes.length];
			    				int    length      = CommonUtil.base64DecodeLine(base64Bytes, bytes, base64Bytes.length);
			    				id = new String(bytes, 0, length, "UTF-8");
		                    }
		                    else {
		                    	id = val;
		                    }
		                }
		                else if (key.equalsIgnoreCase("org_key")) {
		                    org_key = val;
		                }
		                else if (key.equalsIgnoreCase("encoded_org_key")) {
		                    // Same base64 decoding as encoded_id, feeding org_key.
		                    if (val != null) {
		                    	byte[] base64Bytes = val.getBytes("US-ASCII");
		        				byte[] bytes       = new byte[base64Bytes.length];
		        				int    length      = CommonUtil.base64DecodeLine(base64Bytes, bytes, base64Bytes.length);
		        				org_key = new String(bytes, 0, length, "UTF-8");
		        			}
		                    else {
		                    	org_key = val;
		                    }
		                }
		                else if (key.equalsIgnoreCase("log_file")) {
		                    log_file = val;
		                }
		                else if (key.equalsIgnoreCase("logger_name")) {
		                    logger_name = val;
		                }
		                else if (key.equalsIgnoreCase("logger_level")) {
		                    logger_level = val;
		                }
		                else if (key.equalsIgnoreCase("poolname")) {
		                    poolName = val;
		                }
		                else if (key.equalsIgnoreCase("encoded_node_name")) {
		                    // Same decoding, feeding node_name; a plain node_name later in the
		                    // query overwrites it.
		                    if (val != null) {
		                    	byte[] base64Bytes = val.getBytes("US-ASCII");
			    				byte[] bytes       = new byte[base64Bytes.length];
			    				int    length      = CommonUtil.base64DecodeLine(base64Bytes, bytes, base64Bytes.length);
			    				node_name = new String(bytes, 0, length, "UTF-8");
		                    }
		                    else {
		                    	node_name = val;
		                    }
		                }
		                else if (key.equalsIgnoreCase("node_name")) {
		                    node_name = val;
		                }
		                else if (key.equalsIgnoreCase("clearonstart")) {
		                    clearonstart = val;
		                }
		                else if (key.equalsIgnoreCase("cache_name")) {
		                    cache_name = val;
		                }
		                else if (key.equalsIgnoreCase("encoded_cache_key")) {
		                    // Same decoding, feeding cache_key.
		                    if (val != null) {
		                    	byte[] base64Bytes = val.getBytes("US-ASCII");
			    				byte[] bytes       = new byte[base64Bytes.length];
			    				int    length      = CommonUtil.base64DecodeLine(base64Bytes, bytes, base64Bytes.length);
			    				cache_key = new String(bytes, 0, length, "UTF-8");
		                    }
		                    else {
		                    	cache_key = val;
		                    }
		                }
		                else if (key.equalsIgnoreCase("cache_key")) {
		                    cache_key = val;
		                }
		                else if (key.equalsIgnoreCase("remove_key")) {
		                	remove_key = val;
		                }
		                else if (key.equalsIgnoreCase("level")) {
		                    level = val;
		                }
		                else if (key.equalsIgnoreCase("wf_id")) {
		                    wf_id = val;
		                }
		                else if (key.equalsIgnoreCase("timestamp")) {
		                    timestamp = val;
		                }
		                else if (key.equalsIgnoreCase("description")) {
		                    description = val;
		                }
		                else if (key.equalsIgnoreCase("message")) {
		                    message = val;
		                }
		                else if (key.equalsIgnoreCase("permlogname")) {
		                    permLogName = val;
		                }
		                else if (key.equalsIgnoreCase("permloglevel")) {
		                    permLogLevel = val;
		                }
		                else if (key.equalsIgnoreCase("permloginterval")) {
		                    permLogInterval = val;
		                }
		                else if (key.equalsIgnoreCase("permloglocation")) {
		                    permLogLocation = val;
		                }		                
		                else if (key.equalsIgnoreCase("permnodexml")) {
		                    permNodeXML = val;
		                }
		                else if (key.equalsIgnoreCase("perimeterclient")) {
		                    perimeterClient = val;
		                }
		                else if (key.equalsIgnoreCase("perimeterhost")) {
		                    perimeterHost = val;
		                }
		                else if (key.equalsIgnoreCase("perimeterstatus")) {
		                    perimeterStatus = val;
		                }
		                else if (key.equalsIgnoreCase("defaultInfo")) {
		                    // defaultInfo, logInfo and threadInfo are trimmed before
		                    // CONSOLIDATEDSTATUS uses or passes them on.
		                    defaultInfo = val;
		                    if (defaultInfo != null)
		                    	defaultInfo = defaultInfo.trim();
		                }
		                else if (key.equalsIgnoreCase("logInfo")) {
		                    logInfo = val;
		                    if (logInfo != null)
		                    	logInfo = logInfo.trim();
		                }
		                else if (key.equalsIgnoreCase("threadInfo")) {
		                    threadInfo = val;
		                    if (threadInfo != null)
		                    	threadInfo = threadInfo.trim();
		                }
		                
		                else if (key.equalsIgnoreCase("tuningparamsxml")) {
		                    tuningParamsXML = val;
		                }
		                else if (key.equalsIgnoreCase("eventid")) {
		                    eventid = val;
		                }
		                else if (key.equalsIgnoreCase("max_locks")) {
		                    maxLocksVal = val;
		                }
						else if(key.equalsIgnoreCase("bpCompletionPolicy")){
							bpCompletionPolicy = val;
						}
						else if(key.equalsIgnoreCase("bpDrainPolicy")){
							bpDrainPolicy = val;
						}
						else if(key.equalsIgnoreCase("timeoutForQueues")){
							timeoutForQueues = val;
						}
						else if(key.equalsIgnoreCase("timeoutForAdapters")){
							timeoutForAdapters = val;
						}
						else if(key.equalsIgnoreCase("failoverNodeName")){
							failoverNodeName = val;
						}
						else if(key.equalsIgnoreCase("failedNodeName")){
							failedNodeName = val;
						}
						else if(key.equalsIgnoreCase("adapterNodeName")){
							adapterNodeName = val;
						}
						else if(key.equalsIgnoreCase("completeshutdown")) {
							completeshutdown = val;
						}
		            }
		        }

		        // Parameter values are logged only at debug level, and only those that were sent.
		        if (LogService.logOn(Logger.LOG_DEBUG)) {
				    if (name != null)
				    	LogService.log("OPS", "SERVER", "INFO_Name", new Object[] { "" + name });
				    
				    if (id != null)
				    	LogService.log("OPS", "SERVER", "INFO_ID", new Object[] { "" + id });
				    
				    if (org_key != null)
				    	LogService.log("OPS", "SERVER", "INFO_org_key", new Object[] { "" + org_key });
				    
				    if (log_file != null)
				    	LogService.log("OPS", "SERVER", "INFO_log_file", new Object[] { "" + log_file });
				    
				    if (logger_name != null)
				    	LogService.log("OPS", "SERVER", "INFO_logger_name", new Object[] { "" + logger_name });
				    
				    if (logger_level != null)
				    	LogService.log("OPS", "SERVER", "INFO_logger_level", new Object[] { "" + logger_level });
				    
				    if (cache_name != null)
				    	LogService.log("OPS", "SERVER", "INFO_cache_name", new Object[] { "" + cache_name });
				    
				    if (cache_key != null)
				    	LogService.log("OPS", "SERVER", "INFO_cache_key", new Object[] { "" + cache_key });
		            
				    if (remove_key != null)
				    	LogService.log("OPS", "SERVER", "INFO_remove_key", new Object[] { "" + remove_key });
				    
				    if (level != null)
				    	LogService.log("OPS", "SERVER", "INFO_level", new Object[] { "" + level });
				    
				    if (node_name != null)
				    	LogService.log("OPS", "SERVER", "INFO_nodename", new Object[] { "" + node_name } );
	
				    if (clearonstart != null)
				    	LogService.log("OPS", "SERVER", "INFO_clearonstart", new Object[] { "" + clearonstart } );
	
				    if (wf_id != null)
				    	LogService.log("OPS", "SERVER", "INFO_WF_ID", new Object[] { "" + wf_id } );
				    
				    if (timestamp != null)
				    	LogService.log("OPS", "SERVER", "INFO_Timestamp", new Object[] { "" + timestamp });
	
				    if (description != null)
				    	LogService.log("OPS", "SERVER", "INFO_Description", new Object[] { "" + description });
				    
				    if (eventid != null)
				    	LogService.log("OPS", "SERVER", "INFO_Eventid", new Object[] { "" + eventid } );
				    if ( maxLocksVal != null)
				    	LogService.log("OPS",  "SERVER", "INFO_max_locks", new Object[] { maxLocksVal } );
				    
				}

				StringBuffer output = new StringBuffer();

		        // Only one leading slash is removed, so //PING becomes /PING and matches no
		        // command.
		        if (file.length() > 0 && file.charAt(0) == '/')
		            file = file.substring(1);

		        Ops    ops = null;
		        // CentralOps.name, default CentralOperations, names this ops server itself; it has
		        // no Ops entry, so naming it raises no error, and LOG with this name reads the
		        // local log.
		        String opsname = opsProps.getProperty("CentralOps.name");

		        if (opsname == null)
		            opsname = "CentralOperations";

		        // PREREGISTER skips the lookup because its node is set up only by that command.
		        if (!file.equalsIgnoreCase("PREREGISTER")) {
			        if (name != null) {
				    	ops = (Ops)opsobj.get(name);
	
				        // An unknown node name adds an error line to the reply but does not stop
				        // the request; the command then runs with the primary node's Ops object.
				        if ((ops == null) && !(name.equals(opsname))) {
				        	String filterLogMsgStr = name;
				        	// CR and LF are removed so the logged name stays on one log line.
				        	filterLogMsgStr = filterLogMsgStr.replace("\r","");
		                    filterLogMsgStr = filterLogMsgStr.replace("\n","");
				        	LogService.logError("OPS", "SERVER", "ERR_name", new Object[] { "" + filterLogMsgStr });
	                          // SHUTDOWN with all or allLocalNodes is expected to find no Ops
	                          // object under that name, so no error line is added.
	                          if(file.equalsIgnoreCase("SHUTDOWN") && ("allLocalNodes".equalsIgnoreCase(name) || "all".equalsIgnoreCase(name))) {
	                            ;//do nothing so we don't give error message
	                          }
	                          else {
	                            output.append("'" + URLEncoder.encode(name) + "' is an invalid node. Please make sure this node exists. \n");
	                          }
				            if (LogService.out.debug) {
                                LogService.logDebug("name '" + name + "' not found. " + "file=" + file + "\n");
                                LogService.logDebug("opsobj= '" + opsobj + "' opsname=" + opsname + "\n");
                            }
				        }
			        }
		        }

		        // With no name, or an unknown one, the primary node's Ops object is used; if none
		        // is registered ops stays null, and commands that call it fail into the 500 reply.
		        if (ops == null && primaryNode != null) {
		        	ops = (Ops)opsobj.get(primaryNode);
		        }

		        int statusCode = HttpURLConnection.HTTP_OK;

		        // Every non-empty path except getsymkey, isup and setrootpass, in any case, must
		        // carry sig and seckey. An empty path skips the check and gets an empty 200 reply.
		        if(signCmds && file.length() > 0 && !file.equalsIgnoreCase("getsymkey") && !file.equalsIgnoreCase("isup") && !file.equalsIgnoreCase("setrootpass")) {
		            String sig64 = urlparms.getProperty("sig"); //base64 stuff
		            String secKey = urlparms.getProperty("seckey");
		            // the query as sent, less sig and seckey: the signature covers it after seckey
		            StringBuffer query = new StringBuffer();
		            // The query is rebuilt from the raw tokens, before decoding, keeping their
		            // order. For example name=n1&sig=S&seckey=K gives ?name=n1, the same text that
		            // command signs after its seckey.
		            for (StringTokenizer qt = new StringTokenizer(args == null ? "" : args, "&"); qt.hasMoreTokens();) {
		                String tok = qt.nextToken();
		                if (!tok.startsWith("sig=") && !tok.startsWith("seckey="))
		                    query.append(query.length() == 0 ? "?" : "&").append(tok);
		            }

		            if (sig64 == null || secKey == null) {
		            	LogService.logError("OPS", "SERVER", "ERR_secKey", new Object[] { "" + sig64, "" + secKey });
		            	LogService.logError("OPS", "SERVER", "ERR_Forbidden", new Object[] { uri, newsock.getInetAddress().getHostAddress() });
		            	statusCode = HttpURLConnection.HTTP_FORBIDDEN;
		            }
		            else {
		                // The path is passed as the method name, which must match the part of
		                // seckey before its colon.
		                if(!this.verifySignature(secKey, sig64, file, query.toString())) {
		                	LogService.logError("OPS", "SERVER", "ERR_signature");
		                	LogService.logError("OPS", "SERVER", "ERR_Forbidden", new Object[] { uri, newsock.getInetAddress().getHostAddress() });
		                	statusCode = HttpURLConnection.HTTP_FORBIDDEN;
		                }
		            }
		        }

		        // From here the first matching branch runs; each branch appends its reply text to
		        // output.
		        if (statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
		        	// the request was rejected above; no command is run
		        }
		        else if (file.equalsIgnoreCase("START")) {
		        	// errorMsg only collects the started list for the console message when the
		        	// node is already started.
		        	StringBuffer errorMsg = new StringBuffer();

			        // Without a name START does nothing and replies with an empty body.
			        if (name != null) {
				        if (clustered) {
				        	// A failed license check only adds a LicenseError line; the node is
				        	// still started. getClusterLicense returns -1, which
				        	// checkClusterLicense treats as no limit.
				        	if (!checkClusterLicense())
				        		output.append("LicenseError: " +
				        				"Unable to start the node because License " +
				        				"error. Either no cluster license or " +
				        				"exceeded max number of nodes allowed for " +
				        				"cluster.\n");
				        	output.trimToSize();
				        }

				        if (multipleNodes) {
				        	// checkAdapterContainerLicense returns true, so no line is added here.
				        	if (!checkAdapterContainerLicense())
				        		output.append("LicenseError: " +
				        				"Unable to start adapter container because " +
				        				"License error. No adapter container " +
				        				"license.\n");

				        	errorMsg.append("-mnode Started vector =" + started.toString() + "\n");
				        	
				        	// In multi-node installs the name is removed first, so a repeated
				        	// START there is not refused.
				        	if (started.contains(name))
				        		started.removeElement(name);
				        }

				        errorMsg.append("Started vector =" + started.toString() + "\n");

			            // started is what stops the same node from being started twice.
			            if(!started.contains(name)) {
			                started.addElement(name);

			                // Only AppServerOps nodes get their request line recorded for the
			                // monitor.
			                if (ops instanceof AppServerOps)
			                	appServerStartRequests.put(name, request);

			                System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] Starting " + name);
			                
			                // In a single-node install the node being started becomes the primary
			                // node.
			                if (!multipleNodes)
			                	setPrimaryNode(name);
			                else {
			                	// With multiple nodes an ASI node becomes primary; for any other
			                	// node a primary is derived from the name only when primaryNode is
			                	// null, so node1AC2 gives node1. A name where AC is missing or
			                	// first is only reported, and without node info the primary is
			                	// left as it is.
			                	HashMap nodeInfoMap = getAllNodesInfo();
								if (nodeInfoMap != null) {
									OpsNodeInfo oni = (OpsNodeInfo) nodeInfoMap.get(name);
									if (oni != null && oni.isASI()) {
										System.out.println("Set primary node " + name);
										setPrimaryNode(name);
									}
									else {
										// derive the primary node from the container node name
										if (getPrimaryNode() == null) {
											int pIdx = name.indexOf("AC");
											if (pIdx > 0) {
												String pNode = name.substring(0, pIdx);
												System.out.println("Set primary node " + pNode);
												setPrimaryNode(pNode);
											}
											else {
												System.out.println("The node name is not in standard format: " + name);
											}
										}
									}
								}
			                }

			                // ops is the named node's Ops object, or the primary's when the name
			                // was unknown.
			                ops.start(name);
			            }
			            else {
			                // Repeat requests are reported in the reply as <name> already started!
			                System.out.println(name + " already started!\n");
			                System.out.println(errorMsg.toString());
			                output.append(name);
			                output.append(" already started!");
						}
				}
			}
		    else if (file.equalsIgnoreCase("TRUNCATEMYSQL")) {
		        // check for internal MySQL
			    String internal_mysql = Manager.getProperty("INTERNAL_MYSQL");
			    // An INTERNAL_MYSQL value without true, in any case, means a separate database,
			    // and nothing is truncated; a missing property goes ahead with the truncate.
			    if (internal_mysql != null
			    		&& !internal_mysql.toLowerCase().contains("true")) {
			    	LogService.logDebug("Standalone MySQL detected.  Not performing truncate");
        	 	}
        	 	else {
			   		Connection conn = null;
        	 		try {
        	 			conn = Conn.getConnection();

        	 			// MySQL is being used - initiate the truncate of logs
        	 			Class c = Class.forName("com.obbenor.db.ControlMySQL");
        	 			// The truncate class is found by reflection, so installs without it take
        	 			// the ClassNotFoundException branch. Its static method gets the connection
        	 			// and mysqlLogsToKeep, and the text of its result is the reply.
        	 			Method m = c.getMethod("truncateTransactionLog",
       	 									new Class [] {Connection.class, Integer.class});
  	 					// Other reflection failures, such as a missing method, are not caught here
  	 					// and produce the 500 reply.
  	 					Object retVal = m.invoke(null, new Object [] {conn, new Integer(mysqlLogsToKeep)});

  	 					output.append(retVal.toString());
        	 		}
        	 		catch (ClassNotFoundException cnfe) {
        	 			// MySQL classes are not available
        		   		LogService.logException("OPS", "SERVER", "Not Running MySQL", cnfe);
        	 		}
        	 		catch (SQLException sqle) {
        	 			// this is for the Conn.getConnection
        		   		LogService.logException("OPS", "SERVER", "ERR_NO_MSG_EXCEP", sqle);
        	 		}
        	 		finally {
        	 			// The pooled connection goes back in every case.
        	 			if (conn != null)
		        			Conn.freeConnection(conn);
        	 		}
        	 	}
			}
			else if (file.equalsIgnoreCase("STOP")) {
		        // STOP with no name does nothing.
		        if (name != null) {
		        	// Monitor entries for the node are cleared before it is stopped.
		        	removeServerMonitorInfo(name);

		        	// In a cluster the stop is forwarded as a signed SHUTDOWN?name=<name> to the
		        	// node's own ops server, found in OPS_NODE_INFO. Without node info nothing is
		        	// sent, and without a URL for the node command returns null, which is logged.
		        	if (clustered) {
		        		HashMap nodeInfoMap = null;
		    			String ourl = null;
		    			
		    			if (nodeInfoMap == null)
		    				nodeInfoMap = getAllNodesInfo();
		    			if (nodeInfoMap != null) {
			    			OpsNodeInfo nodeInfo = (OpsNodeInfo)nodeInfoMap.get(name);
			    			if (nodeInfo != null)
			    				ourl = nodeInfo.opsURL;
			    			String cmd = command(ourl, "SHUTDOWN?" + "name=" + name);
				    		LogService.log("OPS", "SERVER", "INFO_OpsServer1", new Object[] { "" + name, "" + cmd });
		    			}
		        	}
		        	else {
		            	// Outside a cluster the node is asked to shut down and then stopped, in
		            	// that order.
		            	ops.shutdown(name, false);
		            	ops.stop(name);
		        	}
		        }
			}
		    else if (file.equalsIgnoreCase("getsymkey")) {
		        // id must hold the caller's certificate in base64; the reply is a new key
		        // encrypted for that certificate. With signing turned off the request is refused.
		        if (id != null && id.length() > 0 && signCmds) {
		            if (LogService.out.debug) {
                        LogService.logDebug("OPS", "SERVER", "DEB_generating");
                    }

		            output.append(this.generateSymKey(id));
		        }
		        else { // they didn't have a symKeyMaterial, just return
                	LogService.logError("OPS", "SERVER", "ERR_Forbidden", new Object[] { uri, newsock.getInetAddress().getHostAddress() });
                	statusCode = HttpURLConnection.HTTP_FORBIDDEN;
		        }
		    }
		    else if (file.equalsIgnoreCase("setrootpass")) {
		        if (LogService.out.debug) {
                    LogService.logDebug("OPS", "SERVER", "DEB_setting");
                }

		        // iv and rph are read case-sensitively from urlparms.
		        String iv   = urlparms.getProperty("iv");
		        String rph  = urlparms.getProperty("rph");

		        // A passphrase that cannot be decrypted with the current OPSkey, or does not pass
		        // SecurityUtil's test, gives 403.
		        if (iv != null && rph != null && !this.getRootPassPhrase(iv,rph)) {
                	LogService.logError("OPS", "SERVER", "ERR_Forbidden", new Object[] { uri, newsock.getInetAddress().getHostAddress() });
                	statusCode = HttpURLConnection.HTTP_FORBIDDEN;
		        }
		        else if (iv != null && rph != null) {
		    	    // Outside a cluster the request waits, in 1000 ms steps with a dot printed
		    	    // after each, until PrivateKeyInfo reports the root passphrase set; there is
		    	    // no upper bound on the wait.
		    	    if (!clustered) {
		    	    	System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] WAITING FOR rootPassphrase to be set in ops.setrootPassphrase");
		    	    	while(!PrivateKeyInfo.rootPassphraseIsSetWait(1000L)) {
		    	    		System.out.println(".");
		    	    	}
		    	    	System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] rootPassphrase set in ops.setrootPassphrase");
		    	    }
		    	    System.out.println("h--aha");
		    	    // We need to get the passphrase before we start
		    	    // the appServerMonitor.

					if (!multipleNodes && appServerMonitor != null) {
						// A Thread can be started only once, so the monitor is started here only
						// if main has not already started it.
						if (!appServerMonitor.isAlive()) {
							appServerMonitor.setDaemon(true);
							appServerMonitor.start();
						}
						System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] starting AppServerMonitor in set passphare ");
					}
					else if (multipleNodes)
						System.out.println("MultipleNodes env, won't start appServer Monitor");
					else
						System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] ERROR  :  cannot start appServerMonitor");
		        }
		        else { // they didn't have a rootPassPhrase and Initializing Vector, just return
                	LogService.logError("OPS", "SERVER", "ERR_rph", new Object[] { "" + iv, "" + rph });
                	LogService.logError("OPS", "SERVER", "ERR_Forbidden", new Object[] { uri, newsock.getInetAddress().getHostAddress() });
                	statusCode = HttpURLConnection.HTTP_FORBIDDEN;
		        }
		    }
	        else if (file.equalsIgnoreCase("SENDROOTPASS")) {
		        if (LogService.out.debug) {
                    LogService.logDebug("OPS", "SERVER", "DEB_PASSPHRASE");
                }
				// The OpsKey info is reloaded on every SENDROOTPASS, replacing what
				// verifySignature cached.
				pk = PrivateKeyInfo.getInstanceByName(null, "OpsKey");

				boolean setPassPhrase = false;

				// Only on Windows with no passphrase yet is the supplemental lookup from main
				// repeated here.
				if ((passPhrase==null || passPhrase.isEmpty() || passPhrase.equalsIgnoreCase("")) && OSSetup.DetermineOS().equals("windows")) {

					Properties tmp = Manager.getProperties("security");
					passPhrase = tmp.getProperty("passphrase");
					String supplementalPassphraseFile = null;
					boolean gotPassphraseFromProp = false;
					boolean gotEncryptedPassphrase = false;
					boolean useSupplementalPassphrase = false;
					String useSupplementalPassphraseString = null;

					useSupplementalPassphraseString = (String) tmp
							.get("useSupplementalPassphrase");

					if (useSupplementalPassphraseString != null
							&& (useSupplementalPassphraseString.equalsIgnoreCase("true") || 
								useSupplementalPassphraseString.equalsIgnoreCase("yes"))) {
						useSupplementalPassphrase = true; 
					} else {
						useSupplementalPassphrase = false;
					}
					if (LogService.out.debug) {
						LogService.logDebug("OpsServer.run useSupplementalPassphrase is " + useSupplementalPassphrase);
					}
					/*
					 * if no passphrase specified in the security properties
					 * it may be specified in the supplemental passphrase file
					 * if "useSupplementalPassphrase" is set
					 */
					if (passPhrase == null
							&& OSSetup.DetermineOS().equals("windows")
							&& useSupplementalPassphrase
							&& tmp.get("supplementalPassphraseFile") != null 
									&& !tmp.get("supplementalPassphraseFile").toString().isEmpty()
									&& tmp != null) {

						supplementalPassphraseFile = (String) tmp
								.get("supplementalPassphraseFile");

						if (supplementalPassphraseFile != null) {
							String[] temp = { supplementalPassphraseFile };
							Properties suppProps = Manager
									.readPropFromDisk(temp);
							String supplemental_enc_passPhrase = null; // encrypted passphrase from the supplemental file

							passPhrase = suppProps.getProperty("passphrase");  
							if (passPhrase != null) {
								gotPassphraseFromProp = true; 
							}
							if (!gotPassphraseFromProp) {
								supplemental_enc_passPhrase = (String) suppProps.get("enc_pass");
							}	
							
							if (supplemental_enc_passPhrase != null) {
								passPhrase = WPasswords.decrypt(supplemental_enc_passPhrase);

								if (passPhrase != null) {
									gotEncryptedPassphrase = true; 
									SecurityUtil.setPassphrase(passPhrase.getBytes("US-ASCII"));	
									if (LogService.out.debug) {
										LogService.logDebug("OpsServer.run Found security passphrase in supplementalPassphrase file for Windows service start up.");
									}
								}
							}
						}
						else {
							System.out.println("OpsServer.run supplementalPassphraseFile IS NULL");
						}
					}
					
					if (!gotPassphraseFromProp 
							&& !gotEncryptedPassphrase
							&& OSSetup.DetermineOS().equals("windows")
							&& useSupplementalPassphrase  
							&& (tmp.get("supplementalPassphraseFile") == null  || tmp.get("supplementalPassphraseFile").toString().isEmpty())) 
							{								
							System.out.println("OpsServer.run useSupplementalPassphrase is "
											+ useSupplementalPassphrase
											+ "  but supplementalPassphraseFile property location is null or empty");
					}
				}
				// Repeats setRootPassPhrase until the node accepts it, with no pause or limit;
				// name may be null here.
				while (!setPassPhrase) {
					setPassPhrase = ops.setRootPassPhrase(name,OpsServer.passPhrase);
				}
                // The reply is done once the node has accepted.
                output.append("done");
                output.trimToSize();
	        }
		    else if (file.equalsIgnoreCase("MESSAGE")) {
		    	StringBuffer buf = new StringBuffer();
		    	// Without an id the reply is empty. id must parse as an int or the request fails
		    	// with 500.
		    	if (id != null) {
					Class[]  classes = { String.class,	 int.class,		   String.class };
					Object[] objects = {       null,      Integer.valueOf(id),	   message};
					// message(String, int, String) is called on every node listed by
					// getAppServerNodes, up or down, with each node's name at position 0. Each
					// reply element holds the node name and the response text, which for a failed
					// node is the exception's text.
					CommandResponse[] responses = issueParallelCommand("message", classes, objects, 0, 2);
					buf.append("<?xml version=\"1.0\" ?>\n");
					buf.append("<messageResponse>\n");
					if (responses != null) {
						for (int i = 0; i < responses.length; i++) {
							buf.append("  <node>\n");
							buf.append("    <name>");
							buf.append(responses[i].getServerName());
							buf.append("</name>\n");
	
							buf.append("    <message>");
							buf.append(responses[i].getResponse());
							buf.append("</message>\n");
							buf.append("  </node>\n");
							buf.trimToSize();
						}
					}
					buf.append("</messageResponse>\n");
		    	}
		    	output.append(buf.toString());
		    	output.trimToSize();
		    	buf.delete(0, buf.length());
		    	buf = null;
		    }
			else if (file.equalsIgnoreCase("STOPOPS")) {
			    output.append("ops shutting down");
			    output.trimToSize();
	            // STOPOPS was already seen by isShutDown, which ended the accept loop; here the
	            // flag only adds the going down line after the reply.
	            shutdown = true;
			}
			else if (file.equalsIgnoreCase("HARDSTOP")) {
			    if (name != null) {
			    	removeServerMonitorInfo(name);
	
			        // hardStop's result is the reply; monitor entries are dropped first.
			        output.append(ops.hardStop(name));
			        output.trimToSize();
			    }
			}
			else if (file.equalsIgnoreCase("UPTIME")) {
		        if (name != null) {
		            long uptime = ops.uptime(name);
		            output.append(uptime);
		            output.append("\n");
		            output.trimToSize();
		        }
			}
			else if (file.equalsIgnoreCase("LIST")) {
			    // Lists opssrv keys in Hashtable order, one per line.
			    Enumeration enum2 = opssrv.keys();

			    while (enum2.hasMoreElements() ) {
			        String server_name = (String)enum2.nextElement();
			        output.append(server_name);
			        output.append("\n");
			        output.trimToSize();
			    }
			}
			else if (file.equalsIgnoreCase("UPDATECLUSTER")) {
		        if (name != null) {
		            // action must be present: 1 marks the node OPS_AVAILABLE and 0 INACTIVE in
		            // OPS_NODE_INFO, other values change nothing, and a missing action fails with
		            // 500. The reply is empty.
		            if (action.equals("1")){
		            	updateOpsNodeStatus(name, OpsNodeInfo.getRunLevel("OPS_AVAILABLE"), "OPS_AVAILABLE");
		            }
		            else if (action.equals("0")){
		            	updateOpsNodeStatus(name, OpsNodeInfo.getRunLevel("INACTIVE"), "INACTIVE");
		            }
		        }
			}
			else if (file.equalsIgnoreCase("REFRESHJDBC")) {
				// In a cluster with useJGroups set, only the primary node is called, with its own
				// name.
				if (clustered && useJGroups) {
					if (primaryNode != null) {
				        ops = (Ops)opsobj.get(primaryNode);
						String str = ops.updateJDBC(primaryNode);
				        if (str != null) {
							output.append(str);
							output.append("\n");
							output.trimToSize();
				        }
					}
				}
				else if (name != null) {
			        String str = ops.updateJDBC(name);
			        if (str != null) {
						output.append(str);
						output.append("\n");
						output.trimToSize();
			        }
				}
		    	else {
		    		StringBuffer s = new StringBuffer();
		    		s.append("<?xml version=\"1.0\" ?>\n");
		    		s.append("<updateJDBCS>\n");
		    		Class[]  classes = {null};
		    		classes[0] = String.class;
		    		Object[] objects = {null};
		    		String[] serverTypes = { "APPSERVER" };
			        // Without a name the call fans out to the APPSERVER nodes of opsobj, local
			        // node included. The filter compares ignoring case, so the normalised
			        // AppServer spelling still matches.
			        CommandResponse[] responses = issueParallelCommand("updateJDBC", classes, objects, 0, 1, false, false, false, null, serverTypes, -1, true);
		    	    if(responses != null){
		    	    	for(int i = 0; i < responses.length;i++) {
		   	    			String serverName  = responses[i].getServerName();
		        			String info = (String) responses[i].getResponse();
		    				s.append("<updateJDBC servername=\"");
		    				s.append(serverName);
		    				s.append("\">\n");
		    				s.append(info);
		    				s.append("</updateJDBC>\n");
		    				s.trimToSize();
		    	    	}
		    	    }
		    		s.append("</updateJDBCS>\n");
		    		output.append(s.toString());
					output.append("\n");
					output.trimToSize();
					s = null;
		    	}
			}
			else if (file.equalsIgnoreCase("REFRESHPOOLMAX")) {
				if (clustered && useJGroups) {
					if (primaryNode != null) {
				        ops = (Ops)opsobj.get(primaryNode);
				        String str = ops.updateMaxPoolSize(primaryNode);
				        System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] change max in jgroup");
				        if (str != null) {
							output.append(str);
							output.append("\n");
						}
					}
				}
				else if (name != null) {
			        String str = ops.updateMaxPoolSize(name);
			        if (str != null) {
						output.append(str);
						output.append("\n");
			        }
				}
		    	else {
		    		StringBuffer s = new StringBuffer();
		    		s.append("<?xml version=\"1.0\" ?>\n");
		    		s.append("<updateMaxPoolSizes>\n");
		    		Class[]  classes = {null};
		    		classes[0] = String.class;
		    		Object[] objects = {null};
		    		String[] serverTypes = { "APPSERVER" };
			        // Same fan-out as REFRESHJDBC, wrapped in updateMaxPoolSize elements.
			        CommandResponse[] responses = issueParallelCommand("updateMaxPoolSize", classes, objects, 0, 1, false, false, false, null, serverTypes, -1, true);
		    	    if(responses != null){
		    	    	for(int i = 0; i < responses.length;i++) {
		    	    		String serverName  = responses[i].getServerName();
		        			String info = (String) responses[i].getResponse();
		    				s.append("<updateMaxPoolSize servername=\"");
		    				s.append(serverName);
		    				s.append("\">\n");
		    				s.append(info);
		    				s.append("</updateMaxPoolSize>\n");
		    				s.trimToSize();
		    	    	}
			    		s.append("</updateMaxPoolSizes>\n");
			    		output.append(s.toString());
						output.append("\n");
						output.trimToSize();
						s = null;
		    	    }
		    	}
			}
			else if (file.equalsIgnoreCase("LISTNODESTATUS")) {
				// The status of every app server node is gathered first; with type=ASI, in any
				// case, it is gathered again with non-ASI nodes left out. Each node appears with
				// true or false.
				Hashtable hash = getAppServerNodes();
				StringBuffer sb = new StringBuffer();
				if (type != null && type.equalsIgnoreCase("ASI")) {
					hash = getAppServerNodes(true);
				}
				if (hash != null) {
					Enumeration enum2 = hash.keys();
					sb.append("<?xml version=\"1.0\" ?>\n");
					sb.append("<NODES>");

				    while (enum2.hasMoreElements() ) {
				        String server_name = (String)enum2.nextElement();
				        sb.append("<NODE>");
				        sb.append("<name>");
				        sb.append(server_name);
				        sb.append("</name>");
				        sb.append("<status>");
				        Boolean bool = (Boolean)hash.get(server_name);
				        sb.append(bool.toString());
				        sb.append("</status>");
				        sb.append("</NODE>");
				        sb.trimToSize();
				    }
					sb.append("</NODES>");
					sb.trimToSize();
				}
			    output.append(sb + "\n");
			    output.trimToSize();
			    sb = null;
			}
			else if (file.equalsIgnoreCase("LISTNODEROLES")) {
				// Roles come from OPS_NODE_INFO; with none, the reply holds only a newline.
				ArrayList rList = getNodeRoles();
				StringBuffer sb = new StringBuffer();
	    	    if (rList.size() > 0) {
	    	    	sb.append("<?xml version=\"1.0\" ?>\n");
	    	    	sb.append("<ROLES>");
	    	    }
	    	    Iterator it = rList.iterator();
	    	    while (it.hasNext()) {
	    	    	String role = (String) it.next();
			      	sb.append("<role>");
			      	sb.append(role);
			      	sb.append("</role>");
			      	sb.trimToSize();
	    	    }
	    	    if (rList.size() > 0) {
	    	    	sb.append("</ROLES>");
	    	    }
			    output.append(sb);
			    output.append("\n");
			    output.trimToSize();
			    sb = null;
			}
			else if (file.equalsIgnoreCase("LISTNODESTATUSWITHSHUTDOWN")) {
				// Like LISTNODESTATUS but from getAppServerNodes2, which applies no ASI filter.
				Hashtable hash = getAppServerNodes2();
				StringBuffer sb = new StringBuffer();
				if (hash != null) {
					Enumeration enum2 = hash.keys();
					sb.append("<?xml version=\"1.0\" ?>\n");
					sb.append("<NODES>");

				    while (enum2.hasMoreElements() ) {
				        String server_name = (String)enum2.nextElement();
				        sb.append("<NODE>");
				        sb.append("<name>");
				        sb.append(server_name);
				        sb.append("</name>");
				        sb.append("<status>");
				        Boolean bool = (Boolean)hash.get(server_name);
				        sb.append(bool.toString());
				        sb.append("</status>");
				        sb.append("</NODE>");
				        sb.trimToSize();
				    }
					sb.append("</NODES>");
					sb.trimToSize();
				}
			    output.append(sb + "\n");
			    output.trimToSize();
			    sb = null;
			}
			else if (file.equalsIgnoreCase("LISTNICE")) {
			    Enumeration enum2 = opssrv.keys();
				
			    while (enum2.hasMoreElements() ) {
			        String server_name = (String)enum2.nextElement();
			        // Each node's displayname property replaces its name when set.
			        String disp_name = (String)opsProps.get(server_name+".displayname");
			        if (disp_name == null)
			        	disp_name = server_name;
			        output.append(disp_name);
			        output.append("\n");
			        output.trimToSize();
			    }
			}
			else if (file.equalsIgnoreCase("REFRESHPOOL")) {
			    if (name != null) {
			        // With a name only that node's pool is refreshed; without one every app server
			        // node is asked, and each non-null result is appended with no separator.
			        boolean refreshed = ops.refreshPool(name,poolName);
			        output.append(refreshed + "\n");
			        output.trimToSize();
			    }
			    else {		        
				    Class[]  classes = { String.class,	String.class };
				    Object[] objects = {       null,		poolName };
				    
			        CommandResponse[] responses = issueParallelCommand("refreshPool", classes, objects, 0, 2);
		    	    if(responses != null){
		    	    	for(int i = 0; i < responses.length;i++) {
			        		String info = (responses[i].getResponse() == null) ? null : (responses[i].getResponse()).toString();
			        		if(info!=null){
			        			output.append(info);
			        			output.trimToSize();
			        		}
		    	    	}
		    	    }
			    }	
			}
			else if (file.equalsIgnoreCase("PRETESTREFRESHPOOL")) {
			    if (name != null) {
			        boolean result = ops.preTestRefreshPool(name, poolName);
			        output.append(result + "\n");
			        output.trimToSize();
			    }
			    else {		        
				    Class[]  classes = { String.class,	String.class };
				    Object[] objects = {       null,		poolName };
				    
			        // Same fan-out as REFRESHPOOL.
			        CommandResponse[] responses = issueParallelCommand("preTestRefreshPool", classes, objects, 0, 2);
		    	    if(responses != null){
		    	    	for(int i = 0; i < responses.length;i++) {
			        		String info = (responses[i].getResponse()).toString();
			        		if(info!=null){
			        			output.append(info);
			        			output.trimToSize();
			        		}
		    	    	}
		    	    }
			    }	
			}
			else if (file.equalsIgnoreCase("POSTTESTREFRESHPOOL")) {
			    if (name != null) {
			        boolean refreshed = ops.postTestRefreshPool(name, poolName);
			        output.append(refreshed + "\n");
			        output.trimToSize();
			    }
			    else {		        
				    Class[]  classes = { String.class,	String.class };
				    Object[] objects = {       null,		poolName };
				    
			        // Same fan-out as REFRESHPOOL.
			        CommandResponse[] responses = issueParallelCommand("postTestRefreshPool", classes, objects, 0, 2);
		    	    if(responses != null){
		    	    	for(int i = 0; i < responses.length;i++) {
			        		String info = (responses[i].getResponse()).toString();
			        		if(info!=null){
			        			output.append(info);
			        			output.trimToSize();
			        		}
		    	    	}
		    	    }
			    }	
			}
			else if (file.equalsIgnoreCase("REFRESHNAMESPACES")) {
			    if (name != null) {
			        String s = ops.refreshNameSpaces(name);
			        if (s != null) {
			            output.append(s);
			        }
				}
			    else {
				    Class[] classes = new Class[1];
				    Object[] objects = new Object[1];

				    classes[0] = String.class;
				    objects[0] = null;
				    
				    // Without a name every opssrv node is asked; results are joined without
				    // separators.
				    CommandResponse[] responses = issueParallelCommand("refreshNameSpaces", classes, objects, 0, 0);
		    	    if(responses != null){
		    	    	for(int i = 0; i < responses.length;i++) {
			        		String info = (String) responses[i].getResponse();
			        		if(info!=null){
			        			output.append(info);
			        			output.trimToSize();
			        		}
		    	    	}
		    	    }
			    }
			}
			else if (file.equalsIgnoreCase("LISTPERIMETERCLIENTS")){
		        // The three perimeter commands are built by the run_ helpers further down.
		        output.append(run_LISTPERIMETERCLIENTS(ops,name,perimeterClient,perimeterHost));
			}
			else if (file.equalsIgnoreCase("SETPERIMETERCLIENTSTATUS")){
		        output.append(run_SETPERIMETERCLIENTSTATUS(ops,name,perimeterClient,perimeterHost, perimeterStatus));
			}
			else if (file.equalsIgnoreCase("REQUESTPERIMETERDUMP")){
			    output.append(run_REQUESTPERIMETERDUMP(ops,name,perimeterClient));
			}
			else if (file.equalsIgnoreCase("PING")) {
			    if (name != null) {
			        String str = ops.ping(name);
			        output.append("Ping: ");
			        output.append(str);
			        output.append("\n");
			        output.trimToSize();
			        if (LogService.out.debug) {
                        LogService.logDebug("OPS", "SERVER", "DEB_Ping", new Object[] { "" + str });
                    }
			    }
			}
			else if (file.equalsIgnoreCase("RELEASELOCK"))	{
		        // name picks the Ops object and node_name is the lock passed to releaseLock;
		        // clearonstart is passed only when non-empty. The reply reads Successfully
		        // released <lock> with CLEARONSTARTUP = <value>, or Could not release with the
		        // same tail.
		        if (name!=null && node_name!=null && node_name.length()>0) {
		            boolean ret = false;
		            if (ops != null) {
		                if(clearonstart!=null && clearonstart.length()>0)
		                    ret = ops.releaseLock(name, node_name, clearonstart);
		                else
		                    ret = ops.releaseLock(name, node_name);

		                if (ret) {
		                    output.append("Successfully released ");

		                    if (LogService.out.debug) {
                                LogService.logDebug("OPS", "SERVER", "DEB_Successfully", new Object[] { "" + name });
                            }
		                }
		                else {
		                    output.append("Could not release ");

		                    if (LogService.out.debug) {
                                LogService.logDebug("OPS", "SERVER", "DEB_release", new Object[] { "" + name });
                            }
		                }

		                output.append(node_name + " with CLEARONSTARTUP = " + clearonstart);
		                output.append("\n");
		            }
		        }
			}
			else if (file.equalsIgnoreCase("FIREABNORMALEVENT")) {
		        // All four values are required; the event goes through the named node's Ops object
		        // with primaryNode as its node name and id as the subsystem. The reply is empty.
		        if (name!=null &&  id!=null && eventid!=null && message!=null){
		            LogService.logDebug("OPS", "SERVER", "DEB_eventId_eventid", new Object[] { "" + name, "" + id, "" + eventid, "" + message });
		            ops.fireAbnormalEvent(primaryNode, id, eventid, message);
		        }
			}
			else if (file.equalsIgnoreCase("FIRENORMALEVENT")) {
		        // Here eventid is optional and may be passed as null.
		        if (name!=null &&  id!=null && message!=null){
		            LogService.logDebug("OPS", "SERVER", "DEB_eventId_eventid1", new Object[] { "" + name, "" + id, "" + eventid, "" + message });
		            ops.fireNormalEvent(primaryNode, id, eventid, message);
		        }
			}
			else if (file.equalsIgnoreCase("GETSERVERINFO")) {
		        if (name!=null) {
		            LogService.logDebug("OPS", "SERVER", "DEB_GETSERVERINFO", new Object[] { "" + name });
		            String rst = ops.getServerInfo(name);
		            output.append(rst);
		        }
		        else {
                    output.append("Required parms not specified");
                }
			}
			else if (file.equalsIgnoreCase("UPDATESERVER")) {
		        // The static updateServer contacts the node only if isNodeActive reports it
		        // active.
		        if (name!=null && id!=null) {
		            LogService.logDebug("OPS", "SERVER", "DEB_UPDATESERVER", new Object[] { "" + name, "" + id });
		            String result = updateServer(name,id);
		            output.append(result);
		        }
		        else {
					output.append("Required parameters not specified");
				}
			}
			else if (file.equalsIgnoreCase("BLOCKQUEUE")) {
		        if (name!=null && id!=null) {
		            LogService.logDebug("OPS", "SERVER", "DEB_BLOCKQUEUE", new Object[] { "" + name, "" + id });
		            // bpCompletionPolicy is optional and passed as sent.
		            String rst = ops.blockQueue(name,id,bpCompletionPolicy);
		            output.append(rst);
		            output.trimToSize();
		        }
		        else {
					output.append("Required parms not specified");
                }
			}
			else if (file.equalsIgnoreCase("UNBLOCKQUEUE")) {
		        if (name!=null && id!=null) {
		            LogService.logDebug("OPS", "SERVER", "DEB_UNBLOCKQUEUE", new Object[] { "" + name, "" + id });
		            String rst = ops.unblockQueue(name, id);
		            output.append(rst);
		        }
		        else {
                    output.append("Required parms not specified");
                }
			}
			else if (file.equalsIgnoreCase("DRAINQUEUE")) {
		        if (name!=null && id!=null) {
		            LogService.logDebug("OPS", "SERVER", "DEB_DRAINQUEUE", new Object[] { "" + name, "" + id });
		            String rst = ops.drainQueue(name,id,bpDrainPolicy);
		            output.append(rst);
		        }
		        else {
		            output.append("Required parms not specified");
		        }
			}
			else if (file.equalsIgnoreCase("GETDRAINQUEUESTATUS")) {
		        if (name!=null && id!=null) {
		            LogService.logDebug("OPS", "SERVER", "DEB_GETDRAINQUEUESTATUS", new Object[] { "" + name, "" + id });
		            String rst = ops.getDrainQueueStatus(name, id);
		            output.append(rst);
		        }
		        else {
		            output.append("Required parms not specified");
		        }
			}
			else if (file.equalsIgnoreCase("EXECUTEBPSONQUEUE")){
        		if (name!=null && id!=null) {
		            LogService.logDebug("OPS", "SERVER", "DEB_EXECUTEBPSQUEUE", new Object[] { "" + name, "" + id });
		            String rst = ops.executeBPsOnQueue(name,id,timeoutForQueues);
		            output.append(rst);
        		}
        		else {
        		    output.append("Required parms not specified");
        		}
			}
			else if (file.equalsIgnoreCase("GETEXECUTEBPSONQUEUESTATUS")) {
        		if (name!=null && id!=null) {
        		    LogService.logDebug("OPS", "SERVER", "DEB_GETEXECUTEBPSQUEUESTATUS", new Object[] { "" + name, "" + id });
        		    String rst = ops.getExecuteBPsOnQueueStatus(name,id);
        		    output.append(rst);
        		}
        		else {
        		    output.append("Required parms not specified");
        		}
			}
			else if (file.equalsIgnoreCase("STOPJVM")) {
				if (name != null) {
					// isNodeValid accepts a node listed in OPS_NODE_INFO or, when that table gives
					// nothing, only the primary node.
					if (!isNodeValid(name)) {
						output.append("Invalid node name");
					}
					else {
						// A node sharing this server's ops URL is stopped here: first stopJVM,
						// then stop with false through the node's own Ops object. Otherwise
						// STOPJVM is forwarded to the node's ops server.
						if (!isServerOnRemoteNode(name)) {
							ops.stopJVM(name);
							LogService.logDebug("OPS", "SERVER", "DEB_STOPJVM", new Object[] { "" + name });
							Ops thisOps = (Ops)opsobj.get(name);
				            if (thisOps != null) {
				                thisOps.stop(name, false);
				            }
						}
						else {
							// isServerOnRemoteNode returned true only with a node info map, and
							// isNodeValid then required the node's entry, so both lookups succeed
							// here.
							HashMap nodeInfoMap = getAllNodesInfo();
					        OpsNodeInfo nodeInfo = (OpsNodeInfo)nodeInfoMap.get(name);
					        String ourl = nodeInfo.opsURL;
					        command(ourl, "STOPJVM?name=" + name);
						}
						// Success is replied once the calls are made, without checking their
						// outcome.
						output.append("Success");
						output.trimToSize();
					}
				}
				else {
					output.append("Required parms not specified");
				}
			}

			else if (file.equalsIgnoreCase("STOPSCHEDULER")) {
		        if (name!=null) {
		            LogService.logDebug("OPS", "SERVER", "DEB_STOPSCHEDULER", new Object[] { "" + name });
		            String rst = ops.stopScheduler(name, failoverNodeName);
		            output.append(rst);
		            output.trimToSize();
		        }
		        else {
					output.append("Required parms not specified");
                }
			}
			else if (file.equalsIgnoreCase("GETSOFTSTOPSTATUS")) {
		        if (name!=null) {
		            LogService.logDebug("OPS", "SERVER", "DEB_GETSOFTSTOPSTATUS", new Object[] { "" + name });
		            String rst = ops.getSoftstopStatus(name);
		            output.append(rst);
		            output.trimToSize();
		        }
		        else {
					output.append("Required parms not specified");
                }
			}
			else if (file.equalsIgnoreCase("PREPARESTOPALLADAPTERS")) {
		        if (name!=null) {
		            LogService.logDebug("OPS", "SERVER", "DEB_PREPARESTOPALLADAPTERS", new Object[] { "" + name } );
		            String rst = ops.prepareStopAllAdapters(name);
		            output.append(rst);
		            output.trimToSize();
		        }
		        else {
					output.append("Required parms not specified");
                }
			}
			else if (file.equalsIgnoreCase("STOPALLADAPTERS")) {
		        if (name!=null) {
		            LogService.logDebug("OPS", "SERVER", "DEB_STOPALLADAPTERS", new Object[] { "" + name });
		            String rst = ops.stopAllAdapters(name, timeoutForAdapters);
		            output.append(rst);
		            output.trimToSize();
		        }
		        else {
					output.append("Required parms not specified");
                }
			}
			else if (file.equalsIgnoreCase("LISTACTIVEADAPTERS")) {
		        if (name!=null) {
		            LogService.logDebug("OPS", "SERVER", "DEB_LISTACTIVEADAPTERS", new Object[] { "" + name });
		            // Each string from the node is wrapped in ActiveAdapterStatus and the list
		            // written as XML; a null array gives an empty list.
		            String[] adps = ops.listActiveAdapters(name);
		            
		        	ArrayList adpList = new ArrayList();
		        	if(adps != null){
		        		for (int i = 0; i < adps.length; i++) {
			        		adpList.add(new ActiveAdapterStatus(adps[i]));
		        		}
		        	}

		            StringWriter sw = new StringWriter();
					ActiveAdapterStatus.toXMLStream(adpList, sw);
		            
					StringBuffer sb = new StringBuffer();
					sb.append(sw.toString());
					output.append(sb);
					output.append("\n");
					output.trimToSize();
					sb = null;
		        }
		        else {
		            output.append("Required parms not specified");
		        }
			}
			else if (file.equalsIgnoreCase("STARTSCHEDULESONFAILOVER")) {
		        if (name!=null && failedNodeName != null) {
		            LogService.logDebug("OPS", "SERVER", "DEB_STARTSCHEDULESONFAILOVER", new Object[] { "" + name, "" + failedNodeName });
		            String rst = ops.startSchedulesOnFailOver(name, failedNodeName);
		            output.append(rst);
		            output.trimToSize();
		        }
		        else {
		            output.append("Required parms not specified");
		        }
			}
			else if (file.equalsIgnoreCase("STOPRESOURCEMONITOR")) {
		        if (name!=null) {
		            LogService.logDebug("OPS", "SERVER", "DEB_STOPRESOURCEMONITOR", new Object[] { "" + name });
		            String rst = ops.stopResourceMonitor(name);
		            output.append(rst);
		            output.trimToSize();
		        }
		        else {
		            output.append("Required parms not specified");
		        }
			}
			else if (file.equalsIgnoreCase("GETQUEUEWATCHERINFO")) {
        		if (name!=null && id!=null) {
	        		LogService.logDebug("OPS", "SERVER", "DEB_GETQUEUEWATCHERINFO", new Object[] { "" + name, "" + id });
	        		String rst = ops.getQueueWatcherInfo(name,id);
	        		output.append(rst);
	        		output.trimToSize();
        		}
        		else {
        		    output.append("Required parms not specified");
        		}
			}
			else if (file.equalsIgnoreCase("GETSYSTEMTIME")) {
		        if (name != null) {
		            String str = ops.getSystemTime(name);
	    	        output.append("SystemTime: " + str + "\n");
 	                if (LogService.out.debug) {
                        LogService.logDebug("OPS", "SERVER", "DEB_GetSystemTime", new Object[] { "" + str });
                    }
		        }
		        else {
        			Class[]  classes = { String.class };
        			Object[] objects = {    null };

                    CommandResponse [] getTimeResponses;	
					// Without a name every opssrv node is asked. Each reply is milliseconds as
					// text, shown as a Timestamp; a non-numeric reply fails with 500, and a null
					// one is reported as No result.
					getTimeResponses = issueParallelCommand("getSystemTime", classes, objects, 0, 0);
					
		    	    if(getTimeResponses != null){
		    	    	for(int i = 0; i < getTimeResponses.length; i++) {
		    	    		String serverName = getTimeResponses[i].getServerName();
		                    String serverType = getTimeResponses[i].getServerType();
		    	    		String getTimeInfo = (String) getTimeResponses[i].getResponse();
			        		if(getTimeResponses[i].getResponse()!= null){
					            long nodeTime = Long.parseLong(getTimeInfo);
			        			output.append("Result for ");
				    			output.append(serverName);
				    			output.append(" is ");
				    			output.append(new Timestamp(nodeTime).toString());
				    			output.append("\n");
			        			output.trimToSize();
			        		} else {
			        			output.append("No result for ");
				    			output.append(serverName);
				    			output.append(" which is ");
				    			output.append(serverType);
			        			output.trimToSize();
			        		}
		    	    	}
		    	    }
		        }
			}
			else if (file.equalsIgnoreCase("GETSYSTEMMODE")){
				if (safeMode){
					output.append("safe");
				}else{
					output.append("normal");
				}
				
			}
			else if (file.equalsIgnoreCase("REGISTER")) {
                System.out.println("CMD_REGISTER name=" + name);
		        StringBuffer sb = new StringBuffer();
				
		        if(name != null) {
		            // In multi-node installs only ASI nodes register with opsToken; others
		            // register with false. The node info map must be available here.
		            if (multipleNodes) {
		            	HashMap nodeInfoMap = getAllNodesInfo();
			        	OpsNodeInfo oni = (OpsNodeInfo) nodeInfoMap.get(name);
					    
						if (oni != null && oni.isASI())
							sb.append(ops.register(name, opsToken));
						else
					    	sb.append(ops.register(name, false));
		            }
		            else
		                sb.append(ops.register(name, opsToken));
					
	        		// A clustered node outside safe mode also gets the heartbeat thread, created
	        		// only on the first call, and a NodeStarted event.
	        		if (clustered && !safeMode) {
	        			startHeartBeatThread(name, isASINode(name));
				        message = name + " just started!";
				        ops.fireNormalEvent(primaryNode, "ClusterEvent", "NodeStarted", message);
	        		}
				}
		        else {
			        sb.append("Unable to register the node. " +
			        		"Not valid node name");
		        }

				output.append(sb);
	        	output.append("\n");   
	        	output.trimToSize();
				sb.trimToSize();
				sb = null;
			}
			else if (file.equalsIgnoreCase("PREREGISTER")) {
	            System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] I am in preregister" + clustered + trueVendor + " name=" + name);
				if (name != null) {
					OpsPreRegStarter oprs = null;
					// Only a clustered noapp install preregisters; others get an empty reply.
					if (clustered && trueVendor.equals("noapp")) {
					    // setupOpsForNode copies the node's settings from the multi-node file and
					    // registers its Ops object; it returns the node's url, or null on failure.
					    String nodeURL = setupOpsForNode(name);

			            System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] nodeURL = " + nodeURL);
						
			            String jndi = opsProps.getProperty(name + ".jndi");
			            if (type != null && type.equalsIgnoreCase("Container")) {
			            	// type=Container, in any case, registers the node as CONTAINER.
			            	oprs = new OpsPreRegStarter(name,myurl, nodeURL, false, jndi, "CONTAINER");
			            }
			            else {
			            	oprs = new OpsPreRegStarter(name,myurl, nodeURL, false, jndi);
			            }

						Thread t2 = new Thread(oprs);
						t2.start(); 
						// The thread is joined, so the reply is sent only after preregistration
						// ends.
						t2.join();

						if (oprs.isJndiContextRefreshRequired()) {
							System.out.println("Calling JNDIService.refreshPropertiesAndJndiContext for name " + name);
							JNDIService.refreshPropertiesAndJndiContext(name);
						}
					}
				    else {
					    System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] Clustered:" + clustered + " trueVendor:" + trueVendor);
				    }
				}
			}
	        else if (file.equalsIgnoreCase("LOG")) {
	            if (name != null) {
	                String str = null;

	            	// With the central ops name the local log is read through getLog; otherwise
	            	// the node's Ops returns its default log or the named log_file.
	            	if (opsname.equals(name))
	            		str = getLog(log_file, opsProps);
	            	else if (log_file == null)
	    					str = ops.getLog(name);
	                else
	                    str = ops.getLog(name,log_file);

	                output.append(str);
	                output.append("\n");
	                output.trimToSize();
	            }
	        }
	        else if (file.equalsIgnoreCase("DELETELOG")) {
	            if (name != null && log_file != null) {
	                String str = ops.deleteLog(name,log_file);
	                output.append(str);
	                output.append("\n");
	                output.trimToSize();
	            }
	        }
	        else if (file.equalsIgnoreCase("LISTLOGS")) {
	            if (name != null) {
	                String[] str = ops.listLogs(name);

	                if (str != null) {
	                    for (int i = 0; i < str.length; i++) {
	                        output.append(str[i]);
	                        output.append("\n");
	                        output.trimToSize();
	                    }
	                }
	            }
	        }
			else if (file.equalsIgnoreCase("MEMORY")) {
				if (name != null) {
					// The reply is the first two values as a/b; a shorter or null array gives an
					// empty reply.
					long[] ary = ops.memoryStats(name);

					if (ary != null && ary.length > 1) {
						output.append(ary[0]);
						output.append("/");
						output.append(ary[1]);
						output.append("\n");
					}
				}
			}
			else if (file.equalsIgnoreCase("REFRESHINACTIVEWFS")) {
			    if (name == null) {
				    Class[] classes =  {null};
				    Object[] objects = {null};
					classes[0] = String.class;
					objects[0] = null;
					
				    // Without a name every opssrv node is asked and the texts are joined.
				    CommandResponse[] responses = issueParallelCommand("refreshInactiveWFs", classes, objects, 0, 0);
		    	    if(responses != null){
		    	    	for(int i = 0; i < responses.length;i++) {
			        		String info = (String) responses[i].getResponse();
			        		if(info!=null){
			        			output.append(info);
			        			output.trimToSize();
			    			}
		    	    	}
		    	    }
			        
                }
                else {
                    String s = ops.refreshInactiveWFs(name);

                    if (s != null) {
                        output.append(s);
                    }
                }
            }
		    else if (file.equalsIgnoreCase("EXPEDITEWF")) {
		        // timestamp and description must be present although only wf_id is sent;
		        // expediteWF gets each opssrv node's name and wf_id as an int.
		        if (wf_id != null && timestamp != null && description != null) {
                    try {
        			    Class[]  classes = {null,			int.class };
        			    Object[] objects = {null,  Integer.valueOf(wf_id) };
						classes[0] = String.class;
			        	objects[0] = null;			        	
        			    CommandResponse[] responses = issueParallelCommand("expediteWF", classes, objects, 0, 0);
			    	    if(responses != null){
			    	    	for(int i = 0; i < responses.length;i++) {
			    	    		String info = (String) responses[i].getResponse();
				        		if(info!=null){
				        			output.append(info);
				        			output.trimToSize();
				        		}
		    	    		}
			    	    }
                    }
                    catch (NumberFormatException nfe) {
                    	LogService.logException("OPS", "SERVER", "ERR_Exception11", nfe);
                        output.append("Bad parm specified");
                    }
                }
                else {
                    output.append("Required parms not specified");
                }
            }
		    else if (file.equalsIgnoreCase("SETINACTIVEWF")) {
		        if (wf_id != null && timestamp != null && description != null) {
                    try {
        			    Class[]  classes = {null,        int.class,           long.class,         int.class };
        			    // wf_id and description must parse as int and timestamp as long; for
        			    // example description=abc gives Bad parm specified.
        			    Object[] objects = {null, Integer.valueOf(wf_id), Long.valueOf(timestamp), Integer.valueOf(description) };
						classes[0] = String.class;
			        	objects[0] = null;
			        	
        			    CommandResponse[] responses = issueParallelCommand("setInactiveWF", classes, objects, 0, 0);
			    	    if(responses != null){
			    	    	for(int i = 0; i < responses.length;i++) {
			    	    		String info = (String) responses[i].getResponse();
				        		if(info!=null){
				        			output.append(info);
				        			output.trimToSize();
				        		}
		    	    		}
			    	    }
			    	    
                    }
                    catch (NumberFormatException nfe) {
                    	LogService.logException("OPS", "SERVER", "ERR_Exception12", nfe);
                        output.append("Bad parm specified");
                    }
                }
                else {
                    output.append("Required parms not specified");
                }
			}
		    else if (file.equalsIgnoreCase("RESTARTWFS")) {
		        // restart inactive WF's
		        try {
		            // Runs only when the b2b_foundation package is enabled and names a
		            // ResumeWorkFlow class; resumeSystem must return an Integer count. Any failure
		            // is printed and the reply stays empty.
		            if(ReflectionProperties.isPackageEnabled("b2b_foundation")) {
			            String className = ReflectionProperties.getClassName("ResumeWorkFlow.b2b_foundation");
			            if(className != null) {
				            Object rwf_object = Class.forName(className).newInstance();

			        		if (restartWF == null) {
			        			output.append("no WF's to restart\n");
			        		}
				            else {
				    			Method method = rwf_object.getClass().getMethod("resumeSystem", new Class[] {String.class});
				    			Object retVal = method.invoke(rwf_object, new Object [] {restartWF});

				    			int count = ((Integer) retVal).intValue();
				    			output.append("restarted " + count + " workflows\n");
				    			output.trimToSize();
							}
						}	
		            }
		        }
			    catch (Exception e) {
			    	e.printStackTrace();
			    }
			}
			else if (file.equalsIgnoreCase("UNSETINACTIVEWF")) {
			    if (wf_id != null) {
                    try {
        			    Class[]  classes = { null,   int.class };
        			    Object[] objects = { null, Integer.valueOf(wf_id) };
						classes[0] = String.class;
			        	objects[0] = null;
			        	
        			    // Without a wf_id an error text is replied; with one each opssrv node gets
        			    // it as an int.
        			    CommandResponse[] responses = issueParallelCommand("unSetInactiveWF", classes, objects, 0, 0);
			    	    if(responses != null){
			    	    	for(int i = 0; i < responses.length;i++) {
			    	    		String info = (String) responses[i].getResponse();
				        		if(info!=null){
				        			output.append(info);
				        			output.trimToSize();
				        		}
		    	    		}
			    	    }
			    	    
                    }
                    catch (NumberFormatException nfe) {
                    	LogService.logException("OPS", "SERVER", "ERR_Exception13", nfe);
                        output.append("Bad parm specified");
                    }
                }
                else {
                    output.append("Required parms not specified");
                }
			}
			else if (file.equalsIgnoreCase("CLEARCACHE")) {
				// In a cluster with useJGroups the primary node's Ops object is called with the
				// name as sent, which may be null.
				if (clustered && useJGroups) {
					if (primaryNode != null) {
				        ops = (Ops)opsobj.get(primaryNode);
				        String s = ops.clearCache(name,cache_name);
			            if (s != null) {
			                output.append(s);
			            }
					}
				}
				else if (name != null) {
			        String s = ops.clearCache(name,cache_name);
			        if (s != null)
			           	output.append(s);
				}
			    else {
				    Class[] classes = null;
					Object[] objects = null;
					classes = new Class[2];
					classes[0] = String.class;
					classes[1] = String.class;
					objects = new Object[2];
					objects[0] = null;
					objects[1] = cache_name;

				    // Without a name each opssrv node clears its cache_name cache; cache_name may
				    // be null.
				    CommandResponse[] responses = issueParallelCommand("clearCache", classes, objects, 0, 0);
			    	if(responses != null){
		    	    	for(int i = 0; i < responses.length;i++) {
			        		String info = (String) responses[i].getResponse();
			        		if(info!=null){
			        			output.append(info);
				            	output.trimToSize();
			        		}
		    	    	}
			    	}
				}	
			}
			else if (file.equalsIgnoreCase("LOCKNOTIFYALL")) {
		        // Picks the node that should be notified next; the heartbeat thread must be
		        // running. The reply is true or false, or empty when no node qualifies.
		        String nodeName = getNextActiveLockNode();
		        System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] LOCKNOTIFYALL nodename = " + nodeName);
		        if (nodeName != null) {		        	
		        	ops = (Ops)opsobj.get(nodeName);
		        	boolean bool = ops.lockNotifyAll(nodeName);
		            if (bool)
		            	output.append("true");
		            else
		            	output.append("false");
		        }
			}
			else if (file.equalsIgnoreCase("REFRESHCACHE")) {
		        // Without a name the primary node's cache is refreshed. The overload depends on
		        // which keys were sent: cache_name=a with remove_key=k and no cache_key calls
		        // refreshCache(node, a, null, k).
		        if (name == null) {
                    if (primaryNode != null) {
				        ops = (Ops)opsobj.get(primaryNode);
		                String s = null;

		                if (cache_key == null) {
		                	if (remove_key != null && remove_key.length()>0)
		                		s = ops.refreshCache(primaryNode,cache_name,null,remove_key);
		                	else
		                		s = ops.refreshCache(primaryNode,cache_name);
		                }
                        else {
    	                	if (remove_key != null && remove_key.length()>0)
    	                		s = ops.refreshCache(primaryNode,cache_name,cache_key,remove_key);
    	                	else
    	                		s = ops.refreshCache(primaryNode,cache_name,cache_key);
                        }

                        if (s != null)
                            output.append(s);
	                }
		        }
		        else {
                    String s = null;

                    if (cache_key == null) {
    	            	if (remove_key != null && remove_key.length()>0)
    	            		s = ops.refreshCache(name,cache_name,null,remove_key);
    	            	else
    	            		s = ops.refreshCache(name,cache_name);
    	            }
                    else {
    	            	if (remove_key != null && remove_key.length()>0)
    	            		s = ops.refreshCache(name,cache_name,cache_key,remove_key);
    	            	else
                            s = ops.refreshCache(name,cache_name,cache_key);
                    }

                    if (s != null)
                    	output.append(s);
		        }
			}
			else if (file.equalsIgnoreCase("REMOVECACHE")) {
			    String s = null;

		        // The overload is chosen on cache_key; with no name the primary node is used, and
		        // with no primary the reply is empty.
		        if (name != null) {
                    if (cache_key == null)
			            s = ops.removeCache(name,cache_name);
                    else
                        s = ops.removeCache(name,cache_name,cache_key);
		        }
		        else if (primaryNode != null) {
			        ops = (Ops)opsobj.get(primaryNode);

                    if (cache_key == null)
		                s = ops.removeCache(primaryNode,cache_name);
                    else
                        s = ops.removeCache(primaryNode,cache_name,cache_key);
		        }

		        if (s != null)
	                output.append(s);
			}
			else if (file.equalsIgnoreCase("DUMPCACHE")) {
			    String s = null;

		        // cache_name narrows the dump; without a name the primary node is dumped.
		        if (name != null) {
                    if (cache_name == null)
                        s = ops.dumpCache(name);
                    else
		                s = ops.dumpCache(name,cache_name);

                    if (LogService.out.debug) {
                        LogService.logDebug("OPS", "SERVER", "DEB_Cache", new Object[] { "" + s });
                    }
		        }
		        else {
                    if (primaryNode != null)
					    ops = (Ops)opsobj.get(primaryNode);

                    if (cache_name == null)
                        s = ops.dumpCache(primaryNode);
                    else
		                s = ops.dumpCache(primaryNode,cache_name);
		        }

		        if (s != null)
	                output.append(s);
			}
			else if (file.equalsIgnoreCase("GETGISJVMSTATS")) {
				if (name != null) {
					String s = null;
		    	    StringBuffer sb = new StringBuffer();
		    	    // The node's statistics text is wrapped in a stats document; in the fan-out
		    	    // below several nodes' texts sit side by side inside it.
		    	    sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
					sb.append(CommonUtil.LINE_SEP);
		    	    sb.append("<stats>");
		    	    sb.append(CommonUtil.LINE_SEP);
				    sb.trimToSize();

			    	s = ops.getGISJVMStats(name);

			    	if (s != null) {
		    	    	sb.append(s);
				    }

		    	    sb.append("</stats>");
		    	    sb.append(CommonUtil.LINE_SEP);
				    sb.trimToSize();

				    output.append(sb.toString());
				    output.trimToSize();

			    	if (LogService.out.debug) {
			    		LogService.logDebug("Product JVM Stats: " + sb.toString());
                    }
				    sb = null;
		        }
		        else {

		    	    Class[] classes = null;
		    		Object[] objects = null;
				    StringBuffer sb = new StringBuffer();
				    sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
					sb.append(CommonUtil.LINE_SEP);
				    sb.append("<stats>");
		    	    sb.append(CommonUtil.LINE_SEP);
				    classes = new Class[1];
				    classes[0] = String.class;
				    objects = new Object[1];
				    objects[0] = null;
				    CommandResponse[] responses = issueParallelCommand("getGISJVMStats", classes, objects, 0, 0);
		    	    if(responses != null){
		    	    	for(int i = 0; i < responses.length;i++) {
		    	    		String info = (String) responses[i].getResponse();
		    	    		if(info!=null){
			    			    sb.append(info);
				                sb.trimToSize();
		    	    		}
		    	    	}
		    	    }
				    sb.append("</stats>");
		    	    sb.append(CommonUtil.LINE_SEP);
				    sb.trimToSize();

				    output.append(sb.toString());
		        	output.trimToSize();
				    sb = null;
				}
			}
			else if (file.equalsIgnoreCase("GETCONNECTIONSIZE")) {
				if (name != null) {
					String s = null;

			    	s = ops.getConnectionSize(name);

		    	    output.append(s);

		    	    if (LogService.out.debug) {
		    	    	LogService.logDebug("Product JVM CONNECTION SIZE: " + s);
		    	    }
		        }
		        else {
		    	    Class[] classes = null;
		    		Object[] objects = null;

				    classes = new Class[1];
				    classes[0] = String.class;

				    objects = new Object[1];
				    objects[0] = null;

				    // Without a name each opssrv node is asked and the replies are joined.
				    CommandResponse[] responses = issueParallelCommand("getConnectionSize", classes, objects, 0, 0);
		    	    if(responses != null){
		    	    	for(int i = 0; i < responses.length;i++) {
		    	    		String info = (String) responses[i].getResponse();
		    	    		if(info!=null){
		    	    			output.append(info);
			        			output.trimToSize();
		    	    		}
				    	}
				    }
		        }
			}
			else if (file.equalsIgnoreCase("GETBINDINGS")) {
				String s = null;

		        // A named request passes the name twice; otherwise the primary node is asked with
		        // null.
		        if (name != null) {
                    s = ops.getBindings(name,name);
                }
		        else {
                    s = ops.getBindings(primaryNode,null);
                }

                output.append(s);
				
		        if (LogService.out.debug) {
                    if (name != null) {
                        LogService.logDebug("JNDI Tree for " + name + ": " + s);
                    }
                    else {
                        LogService.logDebug("JNDI Tree for default: " + s);
                    }
		        }
			}
			else if (file.equalsIgnoreCase("REFRESHSERVER")) {
		        // name and id call one node; id alone fans out to every opsobj node; no id gives
		        // an error text.
		        if (name != null  && id != null) {
		            output.append(ops.refreshServer(name,id));
		        }
				else {
					if (id == null) {
						output.append("must at least specify id\n");
                    }
					else {
				        Class[]  classes = { String.class,	String.class };
	        		    Object[] objects = {       null,     	     id };

	        		    CommandResponse[] responses = issueParallelCommand("refreshServer", classes, objects, 0, 1);
	        		    if (responses != null) {
	        		    	for (int i = 0; i < responses.length; i++) {
	        		    		String info = (String) responses[i].getResponse();
				        		if (info != null) {
				        			output.append(info);
				        			output.append("\n");
				        			output.trimToSize();
				        		}
	        		    	}
	        		    }
					}
				}
			}
			else if (file.equalsIgnoreCase("LMREFRESH")){
		        if (name != null){
            	    output.append(ops.lmRefresh(name));
	            }
		        else{
			    	Class[]  classes = { String.class};
					Object[] objects = {       null};

					// Without a name every opsobj node refreshes, one reply per line.
					CommandResponse[] responses = issueParallelCommand("lmRefresh", classes, objects, 0, 1); 
	    	    	if(responses != null){
	    	    		for(int i = 0; i < responses.length;i++) {
	    	    			String info = (String) responses[i].getResponse();
			        		if(info!=null){
			        			output.append(info);
			        			output.append("\n");
			        			output.trimToSize();
			        		}
	    	    		}
	    	    	}
            	}
			}
			else if (file.equalsIgnoreCase("STARTSCHEDULES")) {
				if (name == null){
	        		output.append("must at least specify name\n");
	            }
				else{
	        		output.append(ops.startSchedules(name));
	        	}
			}
			else if (file.equalsIgnoreCase("RESETDEFAULTSCHEDENV")) {
				// The reply is an error text without an id, otherwise DONE.
				if (id == null){
                   	output.append("must at least specify id\n");
                }
				else{
					Enumeration en = opsobj.keys();
					while (en.hasMoreElements()){
						String srv = (String) en.nextElement();
						ops = (Ops) opsobj.get(srv);
					}
					
					output.append("DONE\n");
					output.trimToSize();
				}
			}
			else if (file.equalsIgnoreCase("ADDUPDATESERVER")) {
		        if (name != null && id != null) {
					// org_key is passed only when non-empty, choosing the three-argument overload.
					if (org_key != null && org_key.length() > 0)
		            	output.append(ops.addUpdateServer(name,id,org_key));
					else
			            output.append(ops.addUpdateServer(name,id));
		        }
				else {
					if (id == null) {
						output.append("must at least specify id\n");
                    }
					else {
				        Class[]  classes = null;
				        Object[] objects = null;

                        if (org_key != null && org_key.length() > 0) {
                        	classes = new Class[3];
    					    classes[0] = String.class;
    					    classes[1] = String.class;
    					    classes[2] = String.class;

    					    objects = new Object[3];
    					    objects[0] = null;
    					    objects[1] = id;
    					    objects[2] = org_key;
                        }
                        else {
                        	classes = new Class[2];
    					    classes[0] = String.class;
    					    classes[1] = String.class;

    					    objects = new Object[2];
    					    objects[0] = null;
    					    objects[1] = id;
                        }

						// includeLocalNode is false here: in a cluster without multipleNodes the
						// primary node is left out when its node info shows it available.
						CommandResponse[] responses = issueParallelCommand("addUpdateServer", classes, objects, 0, 1, false);
	    	    	    if (responses != null) {
	    	    	    	for (int i = 0; i < responses.length; i++) {
	    	    	    		String info = (String) responses[i].getResponse();
					        	if (info != null) {
					        		output.append(info);
					        		output.append("\n");
					        		output.trimToSize();
					        	}
	    	    	    	}
	    	    	    }
					}
				}
			}
			else if (file.equalsIgnoreCase("REFRESHSDI")) {
				if (name != null && id != null) {
					output.append(ops.refreshSDI(name,id));
                }
				else {
					if (id == null) {
						output.append("must at least specify id\n");
                    }
					else{
				        Class[]  classes = { String.class,	String.class };
	        		    Object[] objects = {       null,           id };

	        		    // id alone fans out to every opsobj node, one reply per line.
	        		    CommandResponse[] responses = issueParallelCommand("refreshSDI", classes, objects, 0, 1);
	        		    if (responses != null) {
	        		    	for (int i = 0; i < responses.length; i++) {
	        		    		String info = (String) responses[i].getResponse();
				        		if (info != null) {
				        			output.append(info);
				        			output.append("\n");
				        			output.trimToSize();
				        		}
	        		    	}
	        		    }
					}
				}
			}
			else if (file.equalsIgnoreCase("LISTLOGGERS")) {
		        if (name != null) {
	                String[] str = ops.listLoggers(name);

			        if (str != null) {
		                for (int i = 0; i < str.length; i++) {
		                    output.append(str[i]);
		                    output.append("\n");
	                        output.trimToSize();
		                }
	                }
	            }
			}
			else if (file.equalsIgnoreCase("GETLOGGERDATA")) {
		        if (name != null) {
	                String str = ops.getLoggerData(name);

	                if (str != null) {
		                output.append(str);
	                	output.append("\n");
	                }
	            }
			}
			else if (file.equalsIgnoreCase("GETLOGDATA")) {
		        if (name != null) {
	                String str = ops.getLogData(name);

	                if (str != null) {
		                output.append(str);
	                	output.append("\n");
	                }
	            }
			}
			else if (file.equalsIgnoreCase("GETLOGGERLEVEL")) {
		        if (name != null && logger_name != null) {
	                String str = ops.getLoggerLevel(name,logger_name);

			        if (str != null) {
		                output.append(str);
		                output.append("\n");
	                }
	            }
			}
			else if (file.equalsIgnoreCase("GETOPSLOGLEVEL")) {
                // Reads the level of this ops server's own logging.
                String str = LogService.getLogLevel();

                if (str != null)
			           	output.append(str);
			}
			else if (file.equalsIgnoreCase("SETLOGGERLEVEL")) {
				if (name != null && logger_name != null) {
					// No reply text; logger_level may be null.
					ops.setLoggerLevel(name,logger_name,logger_level);
			    }
			}
			else if (file.equalsIgnoreCase("SETOPSLOGLEVEL")) {
					// Sets this server's own log level from logger_level, with no reply text.
					LogService.logLevel(logger_level);
			}
			else if (file.equalsIgnoreCase("GETLOGGERFILENAME")) {
		        if (name != null && logger_name != null) {
	                String str = ops.getLoggerFilename(name,logger_name);

			        if (str != null) {
		                output.append(str);
		                output.append("\n");
		                output.trimToSize();
	                }
	            }
			}
			else if (file.equalsIgnoreCase("LISTTHREADS")) {
		        if (name != null) {
	                String[] str = ops.listThreads(name);

			        if (str != null) {
		                for (int i = 0; i < str.length; i++) {
		                    output.append(str[i]);
		                    output.append("\n");
	                        output.trimToSize();
		                }
	                }
	            }
			}
			else if (file.equalsIgnoreCase("GETTHREADDATA")) {
		        if (name != null) {
			        String str = ops.getThreadData(name);

			        if (str != null) {
				        output.append(str);
				        output.append("\n");
	                    output.trimToSize();
			        }
                }
		    	else {
		    		StringBuffer s = new StringBuffer();
		    		s.append("<?xml version=\"1.0\" ?>\n");
		    		s.append("<THREADDATA_MESS>\n");
		    		Class[]  classes = {null};
		    		classes[0] = String.class;
		    		Object[] objects = {null};
		    		String[] serverTypes = { "APPSERVER" };
			        // Without a name each APPSERVER node's thread data is wrapped in a THREADDATA
			        // element carrying its servername.
			        CommandResponse[] responses = issueParallelCommand("getThreadData", classes, objects, 0, 1, false, false, false, null, serverTypes, -1, true);
		    	    if(responses != null){
		        		for(int i = 0; i < responses.length;i++) {
		   	    			String serverName  = responses[i].getServerName();
		        			String info = (String) responses[i].getResponse();
		    				s.append("<THREADDATA servername=\"");
		    				s.append(serverName);
		    				s.append("\">\n");
		    				s.append(info);
		    				s.append("</THREADDATA>\n");
		    				s.trimToSize();
		        		}
		    	    }
		    		s.append("</THREADDATA_MESS>\n");
		    		s.trimToSize();
		    		output.append(s.toString());
					output.append("\n");
					output.trimToSize();
					s = null;
		    	}
			}
			else if (file.equalsIgnoreCase("GETWFTHREAD")) {
		        if (name != null) {
			        String str = ops.getWFThread(name);

			        if (str != null) {
				    	output.append(str);
				    	output.append("\n");
	                }
	            }
		    	else {
		    		StringBuffer s = new StringBuffer();
		    		s.append("<?xml version=\"1.0\" ?>\n");
		    		s.append("<THREADDATA_MESS>\n");
		    		Class[]  classes = {null};
		    		classes[0] = String.class;
		    		Object[] objects = {null};
		    		String[] serverTypes = { "APPSERVER" };
			        // Same fan-out as GETTHREADDATA using getWFThread.
			        CommandResponse[] responses = issueParallelCommand("getWFThread", classes, objects, 0, 1, false, false, false, null, serverTypes, -1, true);
		    	    if(responses != null){
		    	    	for(int i = 0; i < responses.length;i++) {
		   	    			String serverName  = responses[i].getServerName();
		        			String info = (String) responses[i].getResponse();
		    				s.append("<THREADDATA servername=\"");
		    				s.append(serverName);
		    				s.append("\">\n");
		    				s.append(info);
		    				s.append("</THREADDATA>\n");
		    				s.trimToSize();
		    	    	}
		    	    }
		    		s.append("</THREADDATA_MESS>\n");
		    		output.append(s.toString());
					output.append("\n");
					output.trimToSize();
					s = null;
		    	}
			}
			else if (file.equalsIgnoreCase("STOPTHREAD")) {
			    if (name != null && level != null && id != null) {
		            output.append(ops.stopThread(name,id,level));
		            output.append("\n");
			    }
			    else {
		            output.append("<error>Must specify name, id and level</error>\n");
			    }
			}
			else if (file.equalsIgnoreCase("LISTSERVERS")) {
				StringBuffer sb = new StringBuffer();
				Enumeration enum2 = null;
				// Without a name the no-argument listServers is used; a null result gives the
				// error text, which mentions adapters.
				if (name != null)
					enum2 = ops.listServers(name);
				else
					enum2 = ops.listServers();
				if (enum2 != null) {
					while (enum2.hasMoreElements() ) {
						String server_name = (String)enum2.nextElement();
			        	sb.append(server_name);
			        	sb.append("\n");
			        	sb.trimToSize();
					}
				}
				else {
					sb.append("An error occured retrieving the list of adapters.");
				}
				sb.trimToSize();
				output.append(sb + "\n");
				output.trimToSize();
				sb = null;
			}
			else if (file.equalsIgnoreCase("CHECKJNDI")) {
		        if (name != null) {
			        // A null result from checkJNDI is reported as down.
			        String s = "down";
			        String checkJNDIStr = ops.checkJNDI(name);
			        if (checkJNDIStr != null) {
		                s = checkJNDIStr;
			        }
					output.append(s);
			        if (LogService.out.debug) {
                        LogService.logDebug("OPS", "SERVER", "DEB_CHECKJNDI", new Object[] { "" + s });
                    }
                }
			    else {
			        Class[] classes = null;
					Object[] objects = null;
					classes = new Class[1];
			        classes[0] = String.class;
					objects = new Object[1];
					objects[0] = null;
					// Without a name every opssrv node is asked; each reply ends with the platform
					// line separator.
					CommandResponse[] responses = issueParallelCommand("checkJNDI", classes, objects, 0, 0);
			    	if(responses != null){
		    	    	for(int i = 0; i < responses.length;i++) {
			        		String info = (String) responses[i].getResponse();
			        		if(info!=null){
			    			    output.append(info + CommonUtil.LINE_SEP);
				            	output.trimToSize();
			        		}
		    	    	}
			        }
			    }
			}
			else if (file.equalsIgnoreCase("ISUP")) {
		        if (name != null) {
		            String s = null;

		            // doIsUp records the request line for the node; isup is served without a
		            // signature, but a missing name gives 403.
		            s = doIsUp(name, true);

		            if (s != null) {
			            output.append(s);
		            }
                }
		        else {
                	LogService.logError("OPS", "SERVER", "ERR_Forbidden", new Object[] { uri, newsock.getInetAddress().getHostAddress() });
                	statusCode = HttpURLConnection.HTTP_FORBIDDEN;
		        }
			}
			else if (file.equalsIgnoreCase("LISTADAPTERS")) {
				StringBuffer sb = new StringBuffer();
				String[] adps = null;
				// Without a name both the name message and the error text are appended, since adps
				// stays null.
				if (name != null)
					adps = ops.listAdapters(name);
				else
					sb.append("You must specify a name!");
				if (adps != null) {
					for (int i = 0; i < adps.length; i++) {
			        	sb.append(adps[i]);
			        	sb.append("\n");
			        	sb.trimToSize();
					}
				}
				else {
					sb.append("An error occured retrieving the list of adapters.");
				}
				sb.trimToSize();
				output.append(sb);
				output.append("\n");
				output.trimToSize();
				sb = null;
			}
			else if (file.equalsIgnoreCase("STARTSERVER")) {
				StringBuffer sb = new StringBuffer();
				if (name != null && id != null)
					sb.append(ops.startupServer(name,id));
				else
					sb.append("You must specify a name and an id.");
				sb.trimToSize();
				output.append(sb);
				output.append("\n");
				output.trimToSize();
				sb = null;
			}
			else if (file.equalsIgnoreCase("STOPSERVER")) {
				StringBuffer sb = new StringBuffer();
				if (name != null && id != null)
					sb.append(ops.shutdownServer(name,id));
				else
					sb.append("You must specify a name and an id.");
				sb.trimToSize();
				output.append(sb);
				output.append("\n");
				output.trimToSize();
				sb = null;
			}
			else if (file.equalsIgnoreCase("SHUTDOWN")) {

				// with name = all, sends shutdown to local node and also to other nodes
				boolean wholeClusterShutdown = false;
				// No name or all, in any case, means the whole cluster; allLocalNodes means every
				// node on this server only.
				if(name == null || name.equalsIgnoreCase("all")) {
					wholeClusterShutdown = true;
				}
				System.out.println("SHUTDOWN: Starting shutdown name="+name);
				try {
					if (wholeClusterShutdown || name.equalsIgnoreCase("allLocalNodes")) {
						Enumeration en = opsobj.keys();
						String srv = null;
						ArrayList threadList = new ArrayList();
						// In a cluster, a whole-cluster shutdown first starts one
						// ShutdownCommandThread per other ops URL, each asking that server to stop
						// its allLocalNodes; the local loop below runs while they work.
						if (clustered && wholeClusterShutdown) {
							String[] otherUrls = opsURLsOfOtherNodes();
							for (int i=0; i< otherUrls.length; i++) {
								String shutdownURL = constructShutdownURL("allLocalNodes", timeoutForQueues, timeoutForAdapters, bpCompletionPolicy, bpDrainPolicy);
								System.out.println("SHUTDOWN: Notify remote nodes for shutting down url=" + otherUrls[i] + shutdownURL);
								ShutdownCommandThread cmdThread = new ShutdownCommandThread(otherUrls[i], shutdownURL);
								threadList.add(cmdThread);
								cmdThread.start(); // start cmd threads to other nodes
							}
						}
						while (en.hasMoreElements()) {
							ops = null;
							srv = (String)en.nextElement();
							// Nodes named mysql or gentran, and nodes on another ops server, are
							// skipped; each other node goes through shutdownServer, which waits
							// for the remote threads once the last local server is down.
							if (!(srv.equalsIgnoreCase("mysql") ||
									srv.equalsIgnoreCase("gentran")) && !isServerOnRemoteNode(srv)) {
								ops = (Ops)opsobj.get(srv);

								System.out.println("SHUTDOWN: Shutting down server " + srv);

								// wholeClusterShutdown is passed as false even for name=all.
								shutdownServer(srv, output, ops, opsProps.getProperty(srv+".servertype"),timeoutForQueues,timeoutForAdapters,bpCompletionPolicy,bpDrainPolicy,threadList,false);
							}
						}
					}
					else {
						// In a clustered multi-node install a single-node shutdown clears
						// shuttingDown again.
						if (clustered && isMultipleNodes()) {
							shuttingDown = false;
							shutdown = false;
						}
						
						// A node on another ops server is sent the shutdown over HTTP with the
						// same options; without node info nothing is sent.
						if (isServerOnRemoteNode(name)) {
							HashMap nodeInfoMap = null;
        					nodeInfoMap = getAllNodesInfo();
							String ourl = null;
							if (nodeInfoMap != null) {
								OpsNodeInfo nodeInfo = (OpsNodeInfo)nodeInfoMap.get(name);
								if (nodeInfo != null) {
									ourl = nodeInfo.opsURL;
									String shutdownURL = constructShutdownURL(name, timeoutForQueues, timeoutForAdapters, bpCompletionPolicy, bpDrainPolicy);
									System.out.println("SHUTDOWN: Notify remote node for shutting down url=" + ourl + shutdownURL);
									command(ourl, shutdownURL);
								}
							}
						}
						else {
							// this should only be executed on the local node
							ops = (Ops)opsobj.get(name);
							System.out.println("SHUTDOWN: Shutting down server " + name);
							// No thread list is passed, so shutdownServer waits for nothing.
							shutdownServer(name, output, ops, opsProps.getProperty(name+".servertype"),timeoutForQueues, timeoutForAdapters, bpCompletionPolicy,bpDrainPolicy,null,false);
						}
					}
				}
				catch (Exception e) {
					LogService.logException("OPS", "SERVER", "ERR_OpsServer7", e);
				}
			}
			else if (file.equalsIgnoreCase("RESTART")) {
			    if (name != null) {
			    	appServerStarted.get(name);
			    	// The saved isup entry is put back by waitForRestart after the node is up
			    	// again, since removeServerMonitorInfo clears it.
			    	Object appServerURLsObject = appServerURLs.get(name);
					removeServerMonitorInfo(name);
			        ops.stop(name);
                    boolean again = true;

					// Pings every 500 ms until the node stops answering, with no upper bound.
					while(again) {
						String ping = ops.ping(name);
						if (ping == null) again=false;
						try { Thread.sleep(500L); }
						catch (InterruptedException ie) {
			            	LogService.logException("OPS", "SERVER", "ERR_NO_MSG_EXCEP1", ie);
						}
					}

    		        ops.start(name);
    		        // waitForRestart then polls for up to 50 minutes.
    		        waitForRestart(name, appServerURLsObject);
				}
			}
			else if (file.equalsIgnoreCase("RESTARTNICE")) {
			    if (name != null) {
			    	appServerStarted.get(name);
			    	Object appServerURLsObject = appServerURLs.get(name);
					removeServerMonitorInfo(name);
					// RESTARTNICE asks for a shutdown before stopping and polls every 1000 ms
					// instead.
					ops.shutdown(name, false);
					ops.stop(name);
                    boolean again = true;

					while (again) {
						if (ops.ping(name) == null)
							again = false;
						try {
							Thread.sleep(1000L);
						}
						catch (InterruptedException ie) {
							LogService.logException("OPS", "SERVER", "ERR_NO_MSG_EXCEP2", ie);
						}
					}

    		        ops.start(name);
    		        waitForRestart(name, appServerURLsObject);
				}
			}
			else if (file.equalsIgnoreCase("SERVERSTATUS")) {
				StringBuffer sb = new StringBuffer();
				if (name != null && id != null)
					sb.append(ops.getServerStatus(name,id));
				else
					sb.append("You must specify a name and an id.");
				sb.trimToSize();
				output.append(sb);
				output.append("\n");
				output.trimToSize();
				sb = null;
			}
			else if (file.equalsIgnoreCase("STARTADAPTER")) {
				StringBuffer sb = new StringBuffer();
				if (name != null && id != null)
					sb.append(ops.startAdapter(name,id));
				else
					sb.append("You must specify a name and an id.");
				sb.trimToSize();
				output.append(sb);
				output.append("\n");
				output.trimToSize();
				sb = null;
			}
			else if (file.equalsIgnoreCase("STOPADAPTER")) {
				StringBuffer sb = new StringBuffer();
				// completeshutdown must be exactly true to use completeShutdownAdapter.
				if (completeshutdown != null && completeshutdown.equals("true")) {
					if (name != null && id != null) {
						sb.append(ops.completeShutdownAdapter(name, id));
					}
					else
						sb.append("You must specify a name and an id.");
				}
				else if (name != null && id != null) 
					sb.append(ops.stopAdapter(name,id));
				else
					sb.append("You must specify a name and an id.");
				sb.trimToSize();
				output.append(sb);
				output.append("\n");
				output.trimToSize();
				sb = null;
			}
			else if (file.equalsIgnoreCase("CONSOLIDATEDSTATUS")) {
				// Missing flags default to true.
				if (defaultInfo == null)
					defaultInfo = "true";
				if (logInfo == null)
					logInfo = "true";
				if (threadInfo == null)
					threadInfo = "true";
				
				StringBuffer additionalParms = new StringBuffer();
				String addlParmVal = null;
				// Extra flags are passed on as a query string built from urlparms, such as
				// hostInfo=1&adapterInfo=0, or null when none was sent.
				if ((addlParmVal = urlparms.getProperty("hostInfo")) != null)
					additionalParms.append("hostInfo").append("=").append(addlParmVal);
				if ((addlParmVal = urlparms.getProperty("controllerInfo")) != null) {
					additionalParms.append(additionalParms.length() > 0 ? "&" : "");
					additionalParms.append("controllerInfo").append("=").append(addlParmVal);
				}
				if ((addlParmVal = urlparms.getProperty("adapterInfo")) != null) {
					additionalParms.append(additionalParms.length() > 0 ? "&" : "");
					additionalParms.append("adapterInfo").append("=").append(addlParmVal);
				}
				String additionalParmsStr = additionalParms.length() > 0 ? additionalParms.toString() : null;
				additionalParms = null;
				
				CommandResponse[] responses = null;
				if (name == null) {
	                Class[] classes = { String.class,	String.class,	String.class,   String.class, String.class, String.class };
	        		Object[] objects = {       null,     	   null,    defaultInfo,         logInfo, threadInfo, additionalParmsStr };
	        		String[] serverTypes = { "APPSERVER" };
	        		
	        	    // Without a name every opsobj APPSERVER node is called with its name at
	        	    // position 0 and its server type at position 1, with per-server logging and a
	        	    // stop at a null name.
	        	    responses = issueParallelCommand("getConsolidatedStatus", classes, objects, 0, 1, true, true, false, null, serverTypes, 1);
				}else{
                    String servertype = opsProps.getProperty(name + ".servertype");
                    // A named node gets the same call directly, wrapped as a single response.
                    String[] sr = ops.getConsolidatedStatus(name, servertype, defaultInfo, logInfo, threadInfo, additionalParmsStr);
                    responses = new CommandResponse[1];
					responses[0] = new CommandResponse(name, servertype, sr);
				}				

    	    	StringBuffer sb = new StringBuffer();
				Properties p = null;
				sb.append("<?xml version=\"1.0\" ?>\n");
				sb.append("<SystemStatus>\n");

	    	    if (responses != null) {
	    	    	for(int i = 0; i < responses.length; i++) {
	      	    		String srv = responses[i].getServerName();
	                    String servertype = responses[i].getServerType();
	                    String disp = opsProps.getProperty(srv + ".displayname");
	                    // Each response must be a String array of at least three items, uptime,
	                    // status and an XML fragment; an exception response fails this cast with
	                    // 500.
	                    String[] data = (String[])responses[i].getResponse();
	                    if (LogService.out.debug)
                            LogService.logDebug("OPS", "SERVER", "DEB_SERVER", new Object[] { "" + srv });

                        if (srv == null) {
                            LogService.log("OPS", "SERVER", "INFO_Server");
                            break;
                        }

                        // The type is read again from opsProps: B2BSERVER nodes are skipped,
                        // APPSERVER or missing becomes the AppServer element, and other types keep
                        // their name.
                        servertype = opsProps.getProperty(srv + ".servertype");

                        if (servertype != null && !servertype.equalsIgnoreCase("APPSERVER")) {
                        	if (servertype.equalsIgnoreCase("B2BSERVER"))
                        		continue;
                        }
	                    else
	                        servertype = "AppServer";

	                    ops = (Ops)opsobj.get(srv);
	                    sb.append("     <uptime>").trimToSize();
	    	    	    sb.append(data[0]).trimToSize();
	    	    	    sb.append("     </uptime>\n").trimToSize();
                        sb.append("  <").trimToSize();
                        sb.append(servertype).trimToSize();
                        sb.append(">\n").trimToSize();

	                    sb.append("  <node>").trimToSize();
	                    sb.append(srv).trimToSize();
	                    sb.append("</node>\n").trimToSize();

	                    sb.append("     <name>").trimToSize();
	                    sb.append(srv).trimToSize();
	                    sb.append("</name>\n").trimToSize();

	                    disp = opsProps.getProperty(srv + ".displayname");

	                    if (disp != null) {
		                    sb.append("      <displayname>").trimToSize();
		                    sb.append(disp.trim()).trimToSize();
		                    sb.append("</displayname>\n").trimToSize();
	                    }
	                    else {
		                    sb.append("      <displayname>").trimToSize();
		                    sb.append(srv).trimToSize();
		                    sb.append("</displayname>\n").trimToSize();
	                    }
	    	    	    sb.trimToSize();
	    	    	    sb.append("     <status>").trimToSize();
	    	    	    sb.append(data[1]).trimToSize();
	    	    	    sb.append("</status>\n").trimToSize();

	    	    	    sb.append(data[2]).trimToSize();
				        sb.append("  </").trimToSize();
		                sb.append(servertype).trimToSize();
				        sb.append(">\n").trimToSize();
				        sb.trimToSize();

		    	    	// logInfo is never null here because of the defaults above, so the ops
		    	    	// server section is added when it is true; GENTRAN is left out.
		    	    	if (logInfo == null ||
		    	    			(logInfo != null && logInfo.equalsIgnoreCase("true"))) {
		    	    		if(!srv.equalsIgnoreCase("GENTRAN")) {
		    	    			sb.append("  <OpServer>\n").trimToSize();
		    	    			sb.append("  <node>").trimToSize();
		    	    			sb.append(srv).trimToSize();
		    	    			sb.append("</node>\n").trimToSize();
		    	    			sb.trimToSize();
		    	    			String ourl = null;
		    	    			// For the primary node the local URL and logger data are used;
		    	    			// other nodes' data is fetched with a signed GETOPSLOGGERDATA
		    	    			// request to their ops server, and a null reply appends the text
		    	    			// null.
		    	    			if (!srv.equals(primaryNode)) {
		    			    		HashMap nodeInfoMap = getAllNodesInfo();
		    			    		if (nodeInfoMap != null) {
		    			    			OpsNodeInfo nodeInfo = (OpsNodeInfo)nodeInfoMap.get(srv);
		    			    			if (nodeInfo != null)
		    			    				ourl = nodeInfo.opsURL;
		    			    		}
		    	    			}
		    	    			else
		    	    				ourl = getOpsURL();
		    	    			sb.append("     <url>").trimToSize();
		    	    			sb.append(ourl).trimToSize();
		    	    			sb.append("</url>\n").trimToSize();

		    	    			sb.append("     <name>").trimToSize();
		    	    			disp = opsProps.getProperty("CentralOps.name");
		    	    			if (disp != null)
		    	    				sb.append(disp);
		    	    			else
		    	    				sb.append("CentralOperations").trimToSize();
		    	    			sb.append("</name>\n").trimToSize();

		    	    			disp = opsProps.getProperty("CentralOps.displayname");
		    	    			if (disp != null)
		    	    				sb.append("      <displayname>" + disp.trim() + "</displayname>\n").trimToSize();
		    	    			else
		    	    				sb.append("      <displayname>Central Operations Server</displayname>\n").trimToSize();
		    	    			sb.append("      <loggerdata>\n").trimToSize();
		    	    			if (srv.equals(primaryNode))
		    	    				sb.append(getOpsLoggerData()).trimToSize();
		    	    			else
		    	    				sb.append(command(ourl, "GETOPSLOGGERDATA")).trimToSize();
		    	    			sb.append("      </loggerdata>\n").trimToSize();
		    	    			sb.append("  </OpServer>\n").trimToSize();
		    	    			sb.trimToSize();
		    	    		}
		    	    	}
	    	    	}
	    	    }
	    	    sb.append("</SystemStatus>\n");
				sb.trimToSize();
				output.append(sb);
				output.trimToSize();
				sb = null;
			}
			else if (file.equalsIgnoreCase("SYSTEMSTATUS")) {
	    	    StringBuffer sb = new StringBuffer();
	    	    	    	    
	    	    Class[]  pingClasses = { String.class };
	    	    Object[] pingObjects = {    null };

	    	    CommandResponse [] pingResponses;	
				// ping goes to every opsobj node; getOpsStatus goes to the same nodes with the
				// server type at position 1 and per-server logging, so the two arrays are built
				// separately and may differ.
				pingResponses = issueParallelCommand("ping", pingClasses, pingObjects, 0, 1);
				
	    	    Class[]  statusClasses = { String.class,	String.class};
	    	    Object[] statusObjects = {       null,           null};
	    	    CommandResponse [] statusResponses;
				statusResponses = issueParallelCommand("getOpsStatus", statusClasses, statusObjects, 0, 1, true, false, false, null, null, 1);

				sb.append("<?xml version=\"1.0\" ?>\n");
				sb.append("<SystemStatus>\n");

	    	    if(pingResponses != null){
	    	    	for(int i = 0; i < pingResponses.length; i++) {
	    	    		String serverName  = pingResponses[i].getServerName();
	                    String serverType = pingResponses[i].getServerType();
	                    String pingInfo = (String) pingResponses[i].getResponse();
	                    // The status is matched to the ping reply by node name, trying the same
	                    // index first.
	                    String statusInfo = (String) getCommandResponse(statusResponses, i, serverName);
                        // location and url come from the node's own properties when it has them.
                        Properties p = (Properties)opssrv.get(serverName);

                        sb.append("  <").trimToSize();
    	                // serverType is the normalised spelling from issueParallelCommand, such as
    	                // AppServer.
    	                sb.append(serverType).trimToSize();
    	                sb.append(">\n").trimToSize();

	                    sb.append("  <node>").trimToSize();
	                    sb.append(serverName).trimToSize();
	                    sb.append("</node>\n").trimToSize();

	                    sb.append("     <name>").trimToSize();
	                    sb.append(serverName).trimToSize();
	                    sb.append("</name>\n").trimToSize();

	                    String disp = opsProps.getProperty(serverName + ".displayname");

	                    if (disp != null) {
		                    sb.append("      <displayname>").trimToSize();
		                    sb.append(disp.trim()).trimToSize();
		                    sb.append("</displayname>\n").trimToSize();
	                    }
	                    else {
		                    sb.append("      <displayname>").trimToSize();
		                    sb.append(serverName).trimToSize();
		                    sb.append("</displayname>\n").trimToSize();
	                    }

                        if (p != null) {
		                    sb.append("      <location>").trimToSize();
                            sb.append(p.getProperty("directory")).trimToSize();
		                    sb.append("</location>\n").trimToSize();

		                    sb.append("      <url>").trimToSize();
                            sb.append(p.getProperty("url")).trimToSize();
		                    sb.append("</url>\n").trimToSize();
                        }
	    	    	    
	    	    	    sb.append("     <status>").trimToSize();
	    	    	    sb.append(pingInfo).trimToSize();
	    	    	    sb.append("</status>\n").trimToSize();
	    	    	    sb.append(statusInfo).trimToSize();
				        sb.append("  </").trimToSize();
	                    sb.append(serverType).trimToSize();
				        sb.append(">\n").trimToSize();

                        sb.append("  <OpServer>\n").trimToSize();

                        sb.append("  <node>").trimToSize();
	                    sb.append(serverName).trimToSize();
	                    sb.append("</node>\n").trimToSize();

	                    String ourl = null;

	                    if (!serverName.equals(primaryNode)) {
				    		HashMap nodeInfoMap = getAllNodesInfo();
				    		if (nodeInfoMap != null) {
				    			OpsNodeInfo nodeInfo = (OpsNodeInfo)nodeInfoMap.get(serverName);
				    			if (nodeInfo != null)
				    				ourl = nodeInfo.opsURL;
				    		}
	                    }
	                    else
	                    	ourl = getOpsURL();

	                    sb.append("     <url>").trimToSize();
	                    sb.append(ourl).trimToSize();
	                    sb.append("</url>").trimToSize();
	                    sb.append("     <name>").trimToSize();
                        disp = opsProps.getProperty("CentralOps.name");

                        if (disp != null)
	                    	sb.append(disp).trimToSize();
	                    else
	                    	sb.append("CentralOperations").trimToSize();

				        sb.append("</name>\n").trimToSize();
                        disp = opsProps.getProperty("CentralOps.displayname");

                        if (disp != null) {
		                    sb.append("      <displayname>").trimToSize();
			                sb.append(disp.trim());
		                    sb.append("</displayname>\n").trimToSize();
                        }
                        else {
		                    sb.append("      <displayname>Central Operations Server</displayname>\n").trimToSize();
                        }

    	    			sb.append("      <loggerdata>\n").trimToSize();
	                    if (serverName.equals(primaryNode))
			    			sb.append(getOpsLoggerData()).trimToSize();
	                    else
			    			sb.append(command(ourl, "GETOPSLOGGERDATA")).trimToSize();

		    			sb.append("      </loggerdata>\n").trimToSize();
                        sb.append("  </OpServer>\n").trimToSize();
	    	    	}
	    	    }
	    	    sb.append("</SystemStatus>\n").trimToSize();

				output.append(sb);
				output.trimToSize();
				sb = null;
			}
			else if (file.equalsIgnoreCase("GETOPSLOGGERDATA")) {
				// Other ops servers fetch this path for their logger data during
				// CONSOLIDATEDSTATUS and SYSTEMSTATUS.
				output.append(getOpsLoggerData());
			}
			else if (file.equalsIgnoreCase("POOLSTATISTICS")) {
			    StringBuffer sb = new StringBuffer(500);
			    sb.append("<POOLSTATISTICS>\n");

			    if (name != null) {
		    	    sb.append(ops.getPoolStatistics(name));
		    	    sb.append("\n");
			    }
			    else {
	    		    Class[]  classes = { String.class };
	    		    Object[] objects = {    null };
	    		    String[] serverTypes = { "APPSERVER" };
	    		    
	    		    // Without a name every opsobj APPSERVER node is asked with per-server logging;
	    		    // each node's text follows its servername element.
	    		    CommandResponse[] responses = issueParallelCommand("getPoolStatistics", classes, objects, 0, 1, true, false, false, null, serverTypes, -1);

		    	    if (responses != null) {
	    	    		for (int i = 0; i < responses.length; i++) {
	    	    			String data = (String)responses[i].getResponse();
	    	    			sb.append(" <servername>").trimToSize();
	    	    			sb.append(responses[i].getServerName()).trimToSize();
	    	    			sb.append("</servername>\n").trimToSize();
	    	    			sb.append(data).trimToSize();
	    	    		}
		    	    }
			    }
			    sb.append("</POOLSTATISTICS>\n").trimToSize();
			    output.append(sb.toString());
			    output.append("\n");
				output.trimToSize();
				sb = null;
			}
			else if (file.equalsIgnoreCase("CACHESTATISTICS")) {
			    StringBuffer sb = new StringBuffer(500);
			    sb.append("<CACHESTATISTICS>\n");

			    if (name != null) {
		    	    sb.append(ops.getCacheStatistics(name));
		    	    sb.append("\n");
			    }
			    else {
	    		    Class[]  classes = { String.class };
	    		    Object[] objects = {    null };
	    		    String[] serverTypes = { "APPSERVER" };
	    		    
	    		    // Same fan-out as POOLSTATISTICS.
	    		    CommandResponse[] responses = issueParallelCommand("getCacheStatistics", classes, objects, 0, 1, true, false, false, null, serverTypes, -1);

		    	    if (responses != null) {
	    	    		for (int i = 0; i < responses.length; i++) {
	    	    			String data = (String)responses[i].getResponse();
	    	    			sb.append(" <servername>").trimToSize();
	    	    			sb.append(responses[i].getServerName()).trimToSize();
	    	    			sb.append("</servername>\n").trimToSize();
	    	    			sb.append(data).trimToSize();
	    	    		}
		    	    }
			    }
			    sb.append("</CACHESTATISTICS>\n").trimToSize();
			    output.append(sb.toString()).trimToSize();
			    output.append("\n");
				output.trimToSize();
				sb = null;
			}
			else if (file.equalsIgnoreCase("ISREADY")) {
			    StringBuffer sb = new StringBuffer(100);
			    sb.append("<ISREADY>\n");

				if (name != null) {
		    	    sb.append(String.valueOf(ops.isReady(name)));
				    sb.append("\n");
				}
				else {
	    		    Class[]  classes = { String.class };
	    		    Object[] objects = {    null };
	    		    String[] serverTypes = { "APPSERVER" };

	    		    // Each response must be a Boolean, shown as true or false.
	    		    CommandResponse[] responses = issueParallelCommand("isReady", classes, objects, 0, 1, true, false, false, null, serverTypes, -1);

		    	    if (responses != null) {
	    	    		for (int i = 0; i < responses.length; i++) {
	    	    			Boolean b = (Boolean)responses[i].getResponse();
	    	    			sb.append(" <servername>").trimToSize();
	    	    			sb.append(responses[i].getServerName()).trimToSize();
	    	    			sb.append("</servername>\n").trimToSize();
	    	    			sb.append(String.valueOf(b)).trimToSize();
    				    }
		    	    }
				}
			    sb.append("</ISREADY>\n").trimToSize();
			    output.append(sb.toString()).trimToSize();
			    output.append("\n").trimToSize();
				sb = null;
			}
			else if (file.equalsIgnoreCase("GETADAPTERADVSTATE")) {
			    StringBuffer sb = new StringBuffer();
			    sb.append("<ADAPTERADVSTATE>\n").trimToSize();

			    if (name != null) {
	                // id may be absent and is passed as null.
	                sb.append(ops.getAdapterAdvStateMsg(name, id));
			    }
			    else {
		            sb.append("<ERROR>You must specify a name and an id.</ERROR>").trimToSize();
    			}

    			sb.append("\n</ADAPTERADVSTATE>\n").trimToSize();
	                output.append(sb);
    			output.append("\n").trimToSize();
				sb = null;
			}
			else if (file.equalsIgnoreCase("ADAPTERSTATUS")) {
			    StringBuffer sb = new StringBuffer();
			    sb.append("<ADAPTERSTATUS>\n").trimToSize();

	            if (name != null) {
					// In a cluster a node not OPS_AVAILABLE in OPS_NODE_INFO gets an error element
					// instead of a call.
					if(clustered && !isNodeActiveInDB(name)){
	                    sb.append("<ERROR>" + name +" not available.</ERROR>").trimToSize();
					}
					else if(id != null){
						sb.append(ops.getAdapterStatus(name,id));
					}
					else{
						sb.append(ops.getAdapterStatus(name));
					}
                }
                else {
		            sb.append("<ERROR>You must specify a name and an id.</ERROR>");
    			}

		        sb.append("</ADAPTERSTATUS>\n");
			    sb.trimToSize();
	            output.append(sb);
        		output.append("\n");
				sb = null;
			}
			else if (file.equalsIgnoreCase("GETSDIINFO")) {
			    StringBuffer sb = new StringBuffer();

	            // A name without an id gives an empty reply.
	            if (name != null && id != null) {
	                sb.append(ops.getSDIInfo(name, id));
                }
                else {
					if (name == null)
						sb.append("You must specify a name and an id.");
                }

                output.append(sb + "\n");
               }
			else if (file.equalsIgnoreCase("GETSERVICEINFO")) {
			    StringBuffer sb = new StringBuffer();

	            if (name != null && id != null) {
	                sb.append(ops.getServiceInfo(name, id));
                }
                else {
					if (name == null)
						sb.append("You must specify a name and an id.");
                }

			    sb.trimToSize();
                output.append(sb);
        		output.append("\n");
				sb = null;
               }
			else if (file.equalsIgnoreCase("ADAPTERPROPERTIES")) {
			    StringBuffer sb = new StringBuffer();

	            if (name != null && id != null) {
	                // The adapter properties become escaped XML whose outer element is the id.
	                sb.append(hashToXMLforHTML(id, ops.getAdapterProperties(name, id)));
                }
                else {
					if (name == null)
						sb.append("You must specify a name and an id.");
                }

			    sb.trimToSize();
                output.append(sb);
        		output.append("\n");
				sb = null;
               }
			else if (file.equalsIgnoreCase("SETPERMLOGPROPERTIES")) {
			    StringBuffer sb = new StringBuffer();

	            if (name != null) {
					if (permLogLevel == null && permLogInterval == null && permLogLocation == null) {
                        sb.append("You must specify a value for one of the log parameters.");
					}
	                else if (name.equalsIgnoreCase("centraloperations")) {
	                	Logger logger = null;

	                	if (permLogName != null) {
			                logger = LogService.getLogger(permLogName);
	                		
	                		if (permLogLevel != null) {
    			                LogService.setPermLogLevel(permLogName, permLogLevel);

    			                if (logger != null)
	            					logger.logLevel(permLogLevel);
	                		}

                            if (permLogInterval != null) {
		                        LogService.setPermInterval(permLogName, Integer.parseInt(permLogInterval));

		                        if (logger != null)
	            					logger.setMaxLogSize(Integer.parseInt(permLogInterval));
                            }

                            if (permLogLocation != null) {
		                        LogService.setPermLocation(permLogName, permLogLocation);

		                        if (logger != null)
	            					logger.open(permLogLocation);
                            }
	                	}
	                	else {
	                		logger = LogService.defaultLogger();

	                		if (permLogLevel != null) {
    			                LogService.setPermLogLevel(permLogLevel);

    			                if (logger != null)
	            					logger.logLevel(permLogLevel);
	                		}

                            if (permLogInterval != null) {
		                        LogService.setPermInterval(Integer.parseInt(permLogInterval));

		                        if (logger != null)
	            					logger.setMaxLogSize(Integer.parseInt(permLogInterval));
                            }

                            if (permLogLocation != null) {
		                        LogService.setPermLocation(permLogLocation);

		                        if (logger != null)
	            					logger.open(permLogLocation);
                            }
	                	}
	    				sb.append("OK");
				    }
                    else
						sb.append(ops.setPermLogProperties(name, permLogName, permLogLevel, permLogInterval, permLogLocation));
                }
                else
		            sb.append("You must specify a name.");

			    sb.trimToSize();
                output.append(sb);
        		output.append("\n");
				sb = null;
               }
			else if (file.equalsIgnoreCase("SETPERMNODEPROPERTIES")) {
			    StringBuffer sb = new StringBuffer();

	            if (name != null) {
	                sb.append(ops.setPermNodeProperties(name, permNodeXML));
                }
                else {
		            sb.append("You must specify a name.");
                }

                sb.trimToSize();
                output.append(sb);
        		output.append("\n");
				sb = null;
               }
			else if (file.equalsIgnoreCase("GETPERMNODEPROPERTIES")) {
			    StringBuffer sb = new StringBuffer();

	            if (name != null) {
	                sb.append(ops.getPermNodeProperties(name));
                }
                else {
		            sb.append("You must specify a name.");
                }

                sb.trimToSize();
                output.append(sb);
        		output.append("\n");
				sb = null;
               }
			else if (file.startsWith("ext")) {
				// The path must read ext/<mount>/<rest>: ext/foo/bar/baz passes bar/baz to the
				// extension mounted at foo. A path with no slash is answered with a message, and
				// ext/foo without a second slash makes substring throw, giving 500.
				if (file.indexOf('/')<0) {
					output.append("don't know how to handle ext/");
				}
				else {
					id = file.substring(file.indexOf('/')+1);
					String val = id.substring(id.indexOf('/')+1);
					id = id.substring(0, id.indexOf('/'));
			    	OpsExtension oe = (OpsExtension)opsextmount.get(id);

			    	if (oe == null) {
						output.append("don't know how to handle " + file);
			    	} else {
					    output.append(oe.handleRequest(val));
					}
				}
			} else if (file.equalsIgnoreCase("LISTQUEUEINFO")) {
				StringBuffer sb = new StringBuffer();
				
        	    try {
        			Class[]  classes = { String.class };
        			Object[] objects = {    null };

				    // Each opssrv node's queue info is wrapped in a QUEUEDATA element; a failure
				    // adds Bad parm specified ahead of the partly built document.
				    CommandResponse[] responses = issueParallelCommand("getQueueInfo", classes, objects, 0, 0);

	        	    sb.append("<?xml version=\"1.0\" ?>\n");
	        	    sb.append("<QUEUEDATA_MESS>\n");
				    if(responses != null){
				    	for(int i = 0; i < responses.length; i++) {
					    	String info = (String) responses[i].getResponse();
					    	if (info != null){
					    		sb.append("<QUEUEDATA>\n");
					    		sb.append(info);
					    		sb.append("</QUEUEDATA>\n");
					    	}
				    	}
	        	    }
        	    }
        	    catch (Exception e) {
        	    	LogService.logException("OPS", "SERVER", "ERR_Exception14", e);
        	        output.append("Bad parm specified");
        	    }

			    sb.append("</QUEUEDATA_MESS>\n");
			    sb.trimToSize();
                output.append(sb);
            	output.append("\n").trimToSize();
				sb = null;				
			} else if (file.equalsIgnoreCase("BROWSEQUEUE")) {
				StringBuffer sb = new StringBuffer();
				
        	    try {
        		    Class[]  classes = { String.class };
        		    Object[] objects = {    null };
        		    
			    	// Same as LISTQUEUEINFO with getQueueBrowse and QUEUEBROWSE elements.
			    	CommandResponse[] responses = issueParallelCommand("getQueueBrowse", classes, objects, 0, 0);

	        	    sb.append("<?xml version=\"1.0\" ?>\n");
	        	    sb.append("<QUEUEBROWSE_MESS>\n");
			    	if(responses != null){
			    	    for(int i = 0; i < responses.length; i++) {
					    	String info = (String) responses[i].getResponse();
					    	if (info != null){
					    		sb.append("<QUEUEBROWSE>\n");
					    		sb.append(info);
					    		sb.append("</QUEUEBROWSE>\n");
					    	}
			    	    }
	        	    }
        	    }
        	    catch (Exception e) {
        	    	LogService.logException("OPS", "SERVER", "ERR_Exception15", e);
        	        output.append("Bad parm specified");
        	    }
        
			    sb.append("</QUEUEBROWSE_MESS>\n");
			    sb.trimToSize();
                output.append(sb);
            	output.append("\n").trimToSize();
				sb = null;
			}
			else if (file.equalsIgnoreCase("GETQUEUEDEPTH")) {
				StringBuffer sb = new StringBuffer();
				
				try {
	        	    Class[] classes = { String.class };
	        	    Object[] objects = { null };
	        	    CommandResponse[] responses = null;
        	    	
	        	    // A named node's depth is wrapped like a fan-out response. Depths below 0 are
	        	    // left out, and a response that is not an Integer, such as an exception, fails
	        	    // the cast and gives Bad parm specified.
	        	    if (name != null) {
	        	    	int queueDepth = ops.getQueueDepth(name);
	        	    	responses = new CommandResponse[1];
						responses[0] = new CommandResponse(name, opsProps.getProperty(name + ".servertype"), queueDepth);
	        	    }
	        	    else
		        	    responses = issueParallelCommand("getQueueDepth", classes, objects, 0, 0);
	
	        	    sb.append("<?xml version=\"1.0\" ?>\n");
	        	    sb.append("<QUEUEDEPTH_MESS>\n");
	        	    if(responses != null){
	        	    	for(int i = 0; i < responses.length; i++) {
	        	    		String serverName = responses[i].getServerName();
					    	Integer info = (Integer) responses[i].getResponse();
					    	if(info != null && info.intValue() >= 0){
					    		sb.append("<QUEUEDEPTH server=\"").trimToSize();
					    		sb.append(serverName).trimToSize();
					    		sb.append("\">").trimToSize();
					    		sb.append(info).trimToSize();
					    		sb.append("</QUEUEDEPTH>\n").trimToSize();
					    	}
			    		}
	        	    }
	        	}
	        	catch (Exception e)	{
	        	    LogService.logException("OPS", "SERVER", "ERR_Exception16", e);
	        		output.append("Bad parm specified");
	        	}
	        
	    	    sb.append("</QUEUEDEPTH_MESS>\n").trimToSize();
                output.append(sb);
	    	    output.append("\n").trimToSize();
				sb = null;
			}
			else if (file.equalsIgnoreCase("GETCACHEHISTOGRAM")) {
				StringBuffer sb = new StringBuffer();

				try{
	        	    Class[] classes = { String.class };
	        	    Object[] objects = { null };
	        	    CommandResponse[] responses = null;
        	    	
	        	    if (name != null) {
	        	    	int[] histogramStats = ops.getCacheHistogram(name);
	        	    	responses = new CommandResponse[1];
						responses[0] = new CommandResponse(name, opsProps.getProperty(name + ".servertype"), histogramStats);
	        	    }
	        	    else
		        	   responses = issueParallelCommand("getCacheHistogram", classes, objects, 0, 0);
	
	        	    sb.append("<?xml version=\"1.0\" ?>\n");
	        	    sb.append("<CACHEHISTOGRAM_MESS>\n");
					if(responses != null){
						for(int i = 0; i < responses.length; i++) {
							int[] s = (int[]) responses[i].getResponse();
							if (s != null) {
								sb.append("<CACHEHISTOGRAM server=\"" + responses[i].getServerName() + "\">\n").trimToSize();

				    			// The histogram must have at least ten counts, shown against fixed
				    			// byte ranges from 0 up to Integer.MAX_VALUE; a shorter array
				    			// fails into Bad parm specified.
				    			sb.append("<SIZE id=\"" + 0 + "\" minsize=\"" + 0 + "\" maxsize=\"" + 2048 + "\">" + String.valueOf(s[0]) + "</SIZE>\n").trimToSize();
				    			sb.append("<SIZE id=\"" + 1 + "\" minsize=\"" + 2048 + "\" maxsize=\"" + 4096 + "\">" + String.valueOf(s[1]) + "</SIZE>\n").trimToSize();
				    			sb.append("<SIZE id=\"" + 2 + "\" minsize=\"" + 4096 + "\" maxsize=\"" + 8192 + "\">" + String.valueOf(s[2]) + "</SIZE>\n").trimToSize();
				    			sb.append("<SIZE id=\"" + 3 + "\" minsize=\"" + 8192 + "\" maxsize=\"" + 16384 + "\">" + String.valueOf(s[3]) + "</SIZE>\n").trimToSize();
				    			sb.append("<SIZE id=\"" + 4 + "\" minsize=\"" + 16384 + "\" maxsize=\"" + 32032 + "\">" + String.valueOf(s[4]) + "</SIZE>\n").trimToSize();
				    			sb.append("<SIZE id=\"" + 5 + "\" minsize=\"" + 32032 + "\" maxsize=\"" + 65535 + "\">" + String.valueOf(s[5]) + "</SIZE>\n").trimToSize();
				    			sb.append("<SIZE id=\"" + 6 + "\" minsize=\"" + 65535 + "\" maxsize=\"" + 131072 + "\">" + String.valueOf(s[6])  + "</SIZE>\n").trimToSize();
				    			sb.append("<SIZE id=\"" + 7 + "\" minsize=\"" + 131072 + "\" maxsize=\"" + 262144 + "\">" + String.valueOf(s[7])  + "</SIZE>\n").trimToSize();
				    			sb.append("<SIZE id=\"" + 8 + "\" minsize=\"" + 262144 + "\" maxsize=\"" + 524288 + "\">" + String.valueOf(s[8])  + "</SIZE>\n").trimToSize();
								sb.append("<SIZE id=\""	 + 9 + "\" minsize=\"" + 524288 + "\" maxsize=\"" + Integer.MAX_VALUE + "\">" + String.valueOf(s[9])  + "</SIZE>\n").trimToSize();
								sb.append("</CACHEHISTOGRAM>\n").trimToSize();
							}
						}
					}
				}
				catch (Exception e)	{
					LogService.logException("OPS", "SERVER", "ERR_Exception17", e);
					output.append("Bad parm specified");
				}
	
				sb.append("</CACHEHISTOGRAM_MESS>\n").trimToSize();
                output.append(sb + "\n").trimToSize();
				sb = null;
			}
			else if (file.equalsIgnoreCase("GETCUMULATIVECACHESTATS")) {
				StringBuffer sb = new StringBuffer();
				
				try{
	        	    Class[] classes = { String.class };
	        	    Object[] objects = { null };
	        	    CommandResponse[] responses = null;
        	    	
	        	    if (name != null) {
	        	    	long[] cacheStats = ops.getCumulativeCacheStats(name);
	        	    	responses = new CommandResponse[1];
						responses[0] = new CommandResponse(name, opsProps.getProperty(name + ".servertype"), cacheStats);
	        	    }
	        	    else
		        	   responses = issueParallelCommand("getCumulativeCacheStats", classes, objects, 0, 0);
	
	        	    sb.append("<?xml version=\"1.0\" ?>\n");
	        	    sb.append("<CUMULATIVECACHESTATS_MESS>\n");
	        	    
	        	    if(responses != null){
	        	    	for(int i = 0; i < responses.length; i++) {
	    	    			long[] s = (long[]) responses[i].getResponse();
		    				if (s != null) {
								sb.append("<CACHESTATS server=\"" + responses[i].getServerName() + "\">\n").trimToSize();
	
								// Twelve values are expected, shown under fixed element names in
								// index order.
								sb.append("<TOTAL_OPS id=\"" + 0 + "\">" + String.valueOf(s[0]) + "</TOTAL_OPS>\n").trimToSize();
	
								sb.append("<EXEC_IMMEDIATE id=\"" + 1 + "\">" + String.valueOf(s[1]) + "</EXEC_IMMEDIATE>\n").trimToSize();
								sb.append("<SOFT_REF_CACHE id=\"" + 2 + "\">" + String.valueOf(s[2]) + "</SOFT_REF_CACHE>\n").trimToSize();
								sb.append("<IN_MEMORY_CACHE id=\"" + 3 + "\">" + String.valueOf(s[3]) + "</IN_MEMORY_CACHE>\n").trimToSize();
								sb.append("<DISK_CACHE id=\"" + 4 + "\">" + String.valueOf(s[4]) + "</DISK_CACHE>\n").trimToSize();
	
								sb.append("<SOFT_REF_SIZE id=\"" + 5 + "\">" + String.valueOf(s[5]) + "</SOFT_REF_SIZE>\n").trimToSize();
								sb.append("<IN_MEM_AVAILABLE id=\"" + 6 + "\">" + String.valueOf(s[6]) + "</IN_MEM_AVAILABLE>\n").trimToSize();
								sb.append("<IN_MEM_USED id=\"" + 7 + "\">" + String.valueOf(s[7]) + "</IN_MEM_USED>\n").trimToSize();
								sb.append("<DISK_AVAILABLE id=\"" + 8 + "\">" + String.valueOf(s[8]) + "</DISK_AVAILABLE>\n").trimToSize();
								sb.append("<DISK_USED id=\"" + 9 + "\">" + String.valueOf(s[9]) + "</DISK_USED>\n").trimToSize();
								sb.append("<SOFT_REF_AVAILABLE id=\"" + 10 + "\">" + String.valueOf(s[10]) + "</SOFT_REF_AVAILABLE>\n").trimToSize();
								sb.append("<SOFT_REF_USED id=\"" + 11 + "\">" + String.valueOf(s[11]) + "</SOFT_REF_USED>\n").trimToSize();
	
								sb.append("</CACHESTATS>\n").trimToSize();
	    	    			}
	    	    		}
	        	    }
        		}
				catch (Exception e)	{
					LogService.logException("OPS", "SERVER", "ERR_Exception18", e);
					output.append("Bad parm specified");
				}
	
				sb.append("</CUMULATIVECACHESTATS_MESS>\n").trimToSize();
                output.append(sb + "\n").trimToSize();
				sb = null;
			}
			else if (file.equalsIgnoreCase("GETWAITSTATISTICS")) {
				StringBuffer sb = new StringBuffer();
				
				try{
					sb.append("<?xml version=\"1.0\" ?>\n");
					sb.append("<WAITSTATISTICS_MESS>\n");
	        	    Class[] classes = { String.class };
	        	    Object[] objects = { null };
	        	    CommandResponse[] responses = null;
        	    	
	        	    if (name != null) {
	        	    	long[] waitStats = ops.getWaitStatistics(name);
	        	    	responses = new CommandResponse[1];
						responses[0] = new CommandResponse(name, opsProps.getProperty(name + ".servertype"), waitStats);
	        	    }
	        	    else
		        	   responses = issueParallelCommand("getWaitStatistics", classes, objects, 0, 0);
	
	        	    if(responses != null){
	        	    	for(int i = 0; i < responses.length; i++) {
			    			long[] s = (long[]) responses[i].getResponse();
	    					if (s != null) {
	    						sb.append("<WAITSTATISTICS server=\"" + responses[i].getServerName() + "\">\n");
	    						// Each array entry becomes one WAIT_TIME element whose queue
	    						// attribute is its index.
	    						for ( int j = 0; j < s.length; j++)
	    							sb.append("<WAIT_TIME queue=\"" + String.valueOf(j) + "\">" + String.valueOf(s[j]) + "</WAIT_TIME>").trimToSize();
	    						sb.append("</WAITSTATISTICS>\n");
	    					}
	    				}
	        		}
				}
				catch (Exception e)	{
					LogService.logException("OPS", "SERVER", "ERR_Exception19", e);
					output.append("Bad parm specified");
				}
	
				sb.append("</WAITSTATISTICS_MESS>\n").trimToSize();
				output.append(sb + "\n");
				sb = null;
			}
			else if (file.equalsIgnoreCase("GETALLQUEUEDEPTHS")) {
				StringBuffer sb = new StringBuffer();
				try{
	        	    Class[] classes = { String.class };
	        	    Object[] objects = { null };
	        	    CommandResponse[] responses = null;
	        	    
	        	    if (name != null) {
	        	    	int[] allQueueDepths = ops.getAllQueueDepths(name);
	        	    	responses = new CommandResponse[1];
						responses[0] = new CommandResponse(name, opsProps.getProperty(name + ".servertype"), allQueueDepths);
	        	    }
	        	    else
		        	   responses =  issueParallelCommand("getAllQueueDepths", classes, objects, 0, 0);

	        	    sb.append("<?xml version=\"1.0\" ?>\n");
	        	    sb.append("<ALLQUEUEDEPTHS_MESS>\n");
	        	    if(responses != null){
	        	    	for(int i = 0; i < responses.length; i++) {
		    				int[] s = (int[]) responses[i].getResponse();
	    					if (s != null) {
	    						sb.append("<ALLQUEUEDEPTHS server=\"" + responses[i].getServerName() + "\">\n");
	    						// Each entry becomes one QUEUE_DEPTH element indexed the same way.
	    						for ( int j = 0; j < s.length; j++)
	    							sb.append("<QUEUE_DEPTH queue=\"" + String.valueOf(j) + "\">" + String.valueOf(s[j]) + "</QUEUE_DEPTH>").trimToSize();
	    						sb.append("</ALLQUEUEDEPTHS>\n").trimToSize();
	    					}
	    				}
	        	    }
				}
				catch (Exception e)	{
					LogService.logException("OPS", "SERVER", "ERR_Exception110", e);
					output.append("Bad parm specified");
				}
	
				sb.append("</ALLQUEUEDEPTHS_MESS>\n").trimToSize();
				output.append(sb + "\n").trimToSize();
				sb = null;
			}
			else if (file.equalsIgnoreCase("GETEXECSTATISTICS")) {
				StringBuffer sb = new StringBuffer();
								
				try{
	        	    Class[] classes = { String.class };
	        	    Object[] objects = { null };
	        	    CommandResponse[] responses = null;
        	    	
	        	    if (name != null) {
	        	    	long[] execStats = ops.getExecStatistics(name);
	        	    	responses = new CommandResponse[1];
						responses[0] = new CommandResponse(name, opsProps.getProperty(name + ".servertype"), execStats);
	        	    }
	        	    else
		        	   responses = issueParallelCommand("getExecStatistics", classes, objects, 0, 0);
	
	        	    sb.append("<?xml version=\"1.0\" ?>\n");
	        	    sb.append("<EXECSTATISTICS_MESS>\n");
	        	    
	        	    if(responses != null){
	        	    	for(int i = 0; i < responses.length; i++) {
			    			long[] s = (long[]) responses[i].getResponse();
	    					if (s != null) {
	    						sb.append("<EXECSTATISTICS server=\"" + responses[i].getServerName() + "\">\n").trimToSize();
	    						// Each entry becomes one EXEC_TIME element indexed the same way.
	    						for ( int j = 0; j < s.length; j++)
	    							sb.append("<EXEC_TIME queue=\"" + String.valueOf(j) + "\">" + String.valueOf(s[j]) + "</EXEC_TIME>\n").trimToSize();
	    						sb.append("</EXECSTATISTICS>\n").trimToSize();
	    					}
	    				}
	        	    }
                }
				catch (Exception e)	{
					LogService.logException("OPS", "SERVER", "ERR_Exception111", e);
					output.append("Bad parm specified");
				}
	
				sb.append("</EXECSTATISTICS_MESS>\n").trimToSize();
				output.append(sb + "\n").trimToSize();
				sb = null;
			}
			else if (file.equalsIgnoreCase("GETCACHECONFIGURATION")) {
				StringBuffer sb = new StringBuffer();
				
				try{
					Class[]  classes = {null};
					classes[0] = String.class;
					Object[] objects = {null};
					
			    	// Each opssrv node's text is wrapped in a CACHECONFIGURATION element naming
			    	// the server.
			    	CommandResponse[] responses = issueParallelCommand("getCacheConfiguration", classes, objects, 0, 0);

		    	    sb.append("<?xml version=\"1.0\" ?>\n");
		    	    sb.append("<CACHECONFIGURATION_MESS>\n");
			    	if(responses != null){
	        	    	for(int i = 0; i < responses.length; i++) {
	        	    		String serverName = responses[i].getServerName();
					    	String info = (String) responses[i].getResponse();
					    	if (info != null){
			        			sb.append("<CACHECONFIGURATION server=\"" + serverName + "\">\n").trimToSize();
			        			sb.append(info).trimToSize();
			        			sb.append("</CACHECONFIGURATION>\n").trimToSize();
					    	}
	        	    	}
	        	    }
				}
				catch (Exception e)	{
					LogService.logException("OPS", "SERVER", "ERR_Exception112", e);
					output.append("Bad parm specified");
				}
	
				sb.append("</CACHECONFIGURATION_MESS>\n").trimToSize();
				output.append(sb + "\n").trimToSize();
				sb = null;
			}
			else if (file.equalsIgnoreCase("GETQUEUECONFIGURATION")) {
				StringBuffer sb = new StringBuffer();
						
				try{
	        	    Class[]  classes = { String.class };
	        	    Object[] objects = { null };

		    	    CommandResponse[] responses = issueParallelCommand("getQueueConfiguration", classes, objects, 0, 0);
		    	    sb.append("<?xml version=\"1.0\" ?>\n");
		    	    sb.append("<QUEUECONFIGURATION_MESS>\n");
		    	    if(responses != null){
			    	    for(int i = 0; i < responses.length; i++) {
			    	    	String serverName = responses[i].getServerName();
					    	String info = (String) responses[i].getResponse();
					    	if (info != null){
					    		sb.append("<QUEUECONFIGURATION  server=\"").trimToSize();
					    		sb.append(serverName).trimToSize();
					    		sb.append("\">\n").trimToSize();
					    		sb.append(info).trimToSize();
					    		sb.append("</QUEUECONFIGURATION>\n").trimToSize();
					    	}
			    	    }
	        	    }
        	    }
				catch (Exception e)	{
					LogService.logException("OPS", "SERVER", "ERR_Exception113", e);
					output.append("Bad parm specified");
				}
	
				sb.append("</QUEUECONFIGURATION_MESS>\n").trimToSize();
				output.append(sb).trimToSize();
				sb = null;
				output.append("\n");
			}
			else if (file.equalsIgnoreCase("GETJDBCTRACKINGINFO")) {
				Manager.getProperties("jdbcService");

				if (name != null)
					output.append(ops.getJDBCTrackingInfo(name));
				else
					output.append("You must specify a name!");
			}
			else if (file.equalsIgnoreCase("LISTLIVEINFO")) {
				StringBuffer sb = new StringBuffer();
				
				try{
	        	    Class[]  classes = { String.class,	String.class };
	        	    Object[] objects = {       null,       wf_id };
	        	    String[] serverTypes = { "APPSERVER" };

	        	    // getThreadData(String, String) is called on each opssrv APPSERVER node with
	        	    // wf_id as the second argument; results sit side by side.
	        	    CommandResponse[] responses = issueParallelCommand("getThreadData", classes, objects, 0, 0, false, false, false, null, serverTypes, -1);
	        	    sb.append("<?xml version=\"1.0\" ?>\n").trimToSize();
	    			sb.append("<LIVEDATA_MESS>\n").trimToSize();
					sb.append("<THREADDATA_MESS>\n").trimToSize();
				    if(responses != null){
				    	for(int i = 0; i < responses.length; i++) {
	    	    			String info = (String) responses[i].getResponse();
	    	    			if (info != null)
	    	    				sb.append(info).trimToSize();	    	    			
				    	}	
				    }
				    sb.append("</THREADDATA_MESS>\n").trimToSize();
        	    }
				catch (Exception e)	{
					LogService.logException("OPS", "SERVER", "ERR_Exception114", e);
					output.append("Bad parm specified");
				}

    			sb.append("</LIVEDATA_MESS>\n").trimToSize();
				output.append(sb).trimToSize();
				sb = null;
				output.append("\n");
			}
			else if (file.equalsIgnoreCase("LISTWFLIVEINFO")) {
				StringBuffer sb = new StringBuffer();
				try{
	        	    Class[]  classes = { String.class,	String.class};
	        	    Object[] objects = {       null,        wf_id};
	        	    String[] serverTypes = { "APPSERVER" };

	        	    // Same as LISTLIVEINFO with getWFThread.
	        	    CommandResponse[] responses = issueParallelCommand("getWFThread", classes, objects, 0, 0, false, false, false, null, serverTypes, -1);

	        	    sb.append("<?xml version=\"1.0\" ?>\n");
	        	    sb.append("<LIVEDATA_MESS>\n");
    				sb.append("<THREADDATA_MESS>\n");

    				if(responses != null){
				    	for(int i = 0; i < responses.length; i++) {
	    	    			String info = (String) responses[i].getResponse();
	    	    			if (info != null)
	    	    				sb.append(info).trimToSize();	    	    			
				    	}	
				    }
    				sb.append("</THREADDATA_MESS>\n").trimToSize();
        	    }
				catch (Exception e)	{
					LogService.logException("OPS", "SERVER", "ERR_Exception114", e);
					output.append("Bad parm specified");
				}

    			sb.append("</LIVEDATA_MESS>\n").trimToSize();
				output.append(sb).trimToSize();
                output.append("\n").trimToSize();
				sb = null;
			}
			else if (file.equalsIgnoreCase("DELETEACTIVITYDATA"))
			{
				StringBuffer sb = new StringBuffer();
				try
				{
					sb.append("<?xml version=\"1.0\" ?>\n");
					sb.append("<DELETEACTIVITY_MESS>\n");
					if(id != null)
					{
						if (name != null)
						{
						    // A named node is looked up again in opsobj, so an unknown name fails
						    // and is caught as Bad parm specified.
						    ops = (Ops)opsobj.get(name);
					    	String s = ops.deleteActivityData(name, id);
					    	if (s != null)
							{
					    		sb.append("<status>\n");
						        sb.append(s);
					    		sb.append("</status>\n");
						    }
					    }
					    else
					    {
					    	Class[]  classes = { String.class,	String.class};
	        	    		Object[] objects = {       null, 	       id};
							// Without a name every opssrv node deletes the activity for id.
							CommandResponse[] responses = issueParallelCommand("deleteActivityData", classes, objects, 0, 0);
						    if(responses != null)
						    {
							    for (int i = 0; i < responses.length; i++)
							    {
								    String info = (String) responses[i].getResponse();
							    	if(info!=null){
							    		sb.append("<status>\n").trimToSize();
									    sb.append(info).trimToSize();
									    sb.append("</status>\n").trimToSize();
							    	}
                                }
                            }
					    }
					}
					else
					{
						System.out.println("DELETEACTIVITY: Missing parameter");
						System.out.println("DELETEACTIVITY: name = '" + name + "'");
						System.out.println("DELETEACTIVITY: id = '" + id + "'");
					    sb.append("<error>Missing Parameter</error>");
					}
					sb.append("</DELETEACTIVITY_MESS>\n").trimToSize();
					output.append(sb).trimToSize();
					output.append("\n");
					sb = null;
				}
				catch (Exception e)	{
					LogService.logException("OPS", "SERVER", "ERR_Exception115", e);
					output.append("Bad parm specified");
				}
			}
			else if (file.equalsIgnoreCase("GETTUNINGPARAMS"))
			{
				StringBuffer s = new StringBuffer();
				s.append("<?xml version=\"1.0\" ?>\n");
				s.append("<TUNINGPARAMS_MESS>\n");
				if (name != null)
				{
					// A named node's text goes straight into the reply, ahead of an empty
					// TUNINGPARAMS_MESS document that is still appended below.
					String str = ops.getTuningParams(name);

			        if (str != null) {
		                output.append(str);
						output.append("\n");
	                }
				}else{
				    Class[] classes = { String.class };
        			Object[] objects = {    null };

        			CommandResponse[] responses = issueParallelCommand("getTuningParams", classes, objects, 0, 1);
        			if (responses != null) {
		    			for (int i = 0; i < responses.length; i++) {
		    				String str = (String) responses[i].getResponse();
	        		        if (str != null) {
		    			        s.append(str).trimToSize();
	                        }
		    			}
					}
				}
				s.append("</TUNINGPARAMS_MESS>\n").trimToSize();
                output.append(s.toString()).trimToSize();
				output.append("\n");
				s = null;
			}
			else if (file.equalsIgnoreCase("SETTUNINGPARAMS"))
			{
				if (name != null)
				{
					output.append(ops.setTuningParams(name, tuningParamsXML));
				}
				else
				{
            		Class[]  classes = { String.class,	String.class };
            		Object[] objects = {       null,       tuningParamsXML };

        			// Each opsobj node gets the same tuningparamsxml.
        			CommandResponse[] responses = issueParallelCommand("setTuningParams", classes, objects, 0, 1);

        			if (responses != null)
        			{
		    		    for (int i = 0; i < responses.length; i++)
		    		    {
		    			    String info = (String) responses[i].getResponse();

                            if (info != null)
							{
		    			        output.append(info).trimToSize();
                                output.append("\n").trimToSize();
                            }
		    			}
					}
				}
			}
			else if (file.equalsIgnoreCase("ENABLEJDBCTRACKING")) {
				if (name != null) {
					output.append(ops.enableJDBCTracking(name));
				}
				else {
					Class[] classes = { String.class };
					Object[] objects = { null };

					CommandResponse[] responses = issueParallelCommand("enableJDBCTracking", classes, objects, 0, 1);
					if (responses != null) {
						// Only nodes with a non-null reply get a node element.
						output.append("<JDBCTracking>\n");
						for (int i = 0; i < responses.length; i++) {
							String info = (String) responses[i].getResponse();
							if (info != null) {
								output.append(" <node>\n").trimToSize();
								output.append("  <name>" + responses[i].getServerName() + "</name>\n").trimToSize();
								output.append("  <jdbcTracking>" + info + "</jdbcTracking>\n").trimToSize();
								output.append(" </node>\n").trimToSize();
							}
						}
						output.append("</JDBCTracking>\n").trimToSize();
					}
				}
			}
			else if (file.equalsIgnoreCase("DISABLEJDBCTRACKING")) {
				if (name != null) {
					output.append(ops.disableJDBCTracking(name));
				}
				else {
					Class[] classes = { String.class };
					Object[] objects = { null };

					CommandResponse[] responses = issueParallelCommand("disableJDBCTracking", classes, objects, 0, 1);

					if (responses != null) {
						output.append("<JDBCTracking>\n");
						for (int i = 0; i < responses.length; i++) {
							String info = (String) responses[i].getResponse();
							if (info != null) {
								output.append(" <node>\n").trimToSize();
								output.append("  <name>" + responses[i].getServerName() + "</name>\n").trimToSize();
								output.append("  <jdbcTracking>" + info + "</jdbcTracking>\n").trimToSize();
								output.append(" </node>\n").trimToSize();
							}
						}
						output.append("</JDBCTracking>\n").trimToSize();
					}
				}
			}
			else if (file.equalsIgnoreCase("SETJDBCTRACKING")) {
				if (name != null) {
					output.append(ops.setJDBCTracking(name, id));
				}
				else {
					Class[] classes = { String.class, String.class };
					// name is null on this branch; position 0 is replaced by each node's name.
					Object[] objects = { name, id };

					CommandResponse[] responses = issueParallelCommand("setJDBCTracking", classes, objects, 0, 1);
					if (responses != null) {
						output.append("<JDBCTracking>\n").trimToSize();
						for (int i = 0; i < responses.length; i++) {
							String info = (String) responses[i].getResponse();
							if (info != null) {
								output.append(" <node>\n").trimToSize();
								output.append("  <name>" + responses[i].getServerName() + "</name>\n").trimToSize();
								output.append("  <jdbcTracking>" + info + "</jdbcTracking>\n").trimToSize();
								output.append(" </node>\n").trimToSize();
							}
						}
						output.append("</JDBCTracking>\n").trimToSize();
					}
				}
			}
			else if(file.equalsIgnoreCase("LISTINMEMLOCKS")){
				Long maxLocks = null;
				if (maxLocksVal == null || maxLocksVal.trim().length() == 0){
					// max_locks defaults to the defaultMaxMemLocksListedPerNode property or 100
					// and must parse as a long, or the request fails with 500.
					maxLocksVal = opsProps.getProperty("defaultMaxMemLocksListedPerNode", "100");
				}
				maxLocks =  new Long(maxLocksVal.trim());
				
			       if (name != null)
		            {
					 // A named node is looked up again in opsobj.
					 ops = (Ops) opsobj.get(name); 
					output.append("<InMemoryLocks>\n"); // Starter Tag once 
					String s = ops.listInMemLocks(name, maxLocks);
			        if (s != null) {
		                output.append(s);
		            }
					
					 output.append("</InMemoryLocks>\n").trimToSize();
					}
		        else
		        {
				
				  Class[]  classes = { String.class,	Long.class};
					 Object[] objects = {name, maxLocks};
					
				 CommandResponse[] responses = issueParallelCommand("listInMemLocks",classes,objects,0,2);
				 output.append("<InMemoryLocks>\n"); // Starter Tag once 
				 if(responses!=null)
				 {
					for (int i=0; i < responses.length; i++)
		    		{
			        	
						 String info = (String) responses[i].getResponse();
						 if (info != null)
			        	 {
							// A reply starting with Error:, Internal Error: or Internal failure
							// aborts the whole request, discarding the locks already gathered, and
							// the client gets the 500 reply.
							if(info.startsWith("Error:") || info.startsWith("Internal Error:") || info.startsWith("Internal failure")){
								throw new Exception("Failed to retrieve Lock details from node:"+ responses[i].getServerName() +" recieved error: " + info);
							}
							else {
								output.append(info).trimToSize();
							}
			        	 }
				    }	
				 }
				 output.append("</InMemoryLocks>\n").trimToSize();
				}//For all nodes!
			}
			else if (file.equalsIgnoreCase("MARKNODEUNAVAILABLE")) {
		        if (name!=null) {
		            LogService.logDebug("OPS", "SERVER", "DEB_MARKNODEUNAVAILABLE", new Object[] { "" + name });
			        String rst = ops.markNodeUnavailable(name);
			        output.append(rst).trimToSize();
		        }
		        else {
                    output.append("Required parms not specified");
                }
			}
			else if (file.equalsIgnoreCase("MARKNODEAVAILABLE")) {
		        if (name!=null) {
		            LogService.logDebug("OPS", "SERVER", "DEB_MARKNODEAVAILABLE", new Object[] { "" + name });
			        String rst =ops.markNodeAvailable(name);
			        output.append(rst);
		        }
		        else {
		        	output.append("Required parms not specified").trimToSize();
        		}
			}
			else if (file.equalsIgnoreCase("GETCLIENTSESSIONBPS")){
				ArrayList<String> list = new ArrayList<String>();
				
				boolean needContinue = true;
				
		        // adapterNodeName is required. With a name only that node is asked and its raw
		        // reply is written before the merged XML; without one every app server node is
		        // asked.
		        if (name!=null) {
		        	if ( adapterNodeName != null)
		        	{
			            LogService.logDebug("OPS", "SERVER", "DEB_GETCLIENTSESSIONBPS", new Object[] { "" + name });
				        String rst = ops.getInClientSessionBPs(name, adapterNodeName);
				        list.add(rst);
				        output.append(rst);
		        	}
		        	else{
                        output.append("Required parms not specified");
		        		needContinue = false;
		        	}
		        }
		        else if(adapterNodeName != null){
        			Class[]  classes = { String.class,   String.class };
        			Object[] objects = {       null,   adapterNodeName };

        			CommandResponse[] responses = issueParallelCommand("getInClientSessionBPs", classes, objects, 0, 2);
	    	    	if(responses != null){
    					for(int i = 0; i < responses.length; i++) {
	    	    			String info = (String) responses[i].getResponse();
	    	    			if (info != null)
	    	    				list.add(info);
				    	}
                    }
		        }
		        else{
                    output.append("Required parms not specified");
		        	needContinue = false;
		        }
		        
		        if(needContinue){
			        ArrayList<BPExecuteStatus> statusList = new ArrayList<BPExecuteStatus>();
			        if(list.size() > 0)
			        	statusList = BPExecuteStatus.fromXMLStream(list);
			        
			        // get the client session list from the DB
			        ArrayList<BPExecuteStatus> listInDB = WorkFlowAdapterSession.getInClientSessionBPsInDatabase(adapterNodeName);
			        
			        // Node replies are merged with the sessions stored in the database for
			        // adapterNodeName before being written as one XML document.
			        WorkFlowAdapterSession.mergeTwoWFLists(statusList, listInDB);
			        
				    StringWriter sw = new StringWriter();
					BPExecuteStatus.toXMLStream(statusList, sw);
		            
					StringBuffer sb = new StringBuffer();
					sb.append(sw.toString()).trimToSize();
					output.append(sb).trimToSize();
			        	
		        }
			}
			else if (file.equalsIgnoreCase("GETTRANSPORTSESSIONBPS")) {
		        if (name!=null){
		        	if (id !=null && adapterNodeName != null) {
			            LogService.logDebug("OPS", "SERVER", "DEB_GETTRANSPORTSESSIONBPS", new Object[] { "" + name, "" + id });
				        String rst = ops.getTransportSessionBPs(name, id,adapterNodeName);
				        output.append(rst);
		        	}
		        	else{
                        output.append("Required parms not specified");
		        	}
		        }
		        else if(id != null && adapterNodeName !=null){
        			Class[]  classes = { String.class,	String.class ,String.class };
        			Object[] objects = {       null,            id ,adapterNodeName};

        			// Without a name, id and adapterNodeName go to every app server node, and the
        			// parsed replies are written back as one XML document.
        			CommandResponse[] responses = issueParallelCommand("getTransportSessionBPs", classes, objects, 0, 2);
	    	    	if(responses != null){
	    	    		ArrayList<String> list = new ArrayList<String>();
    					for(int i = 0; i < responses.length; i++) {
	    	    			String info = (String) responses[i].getResponse();
	    	    			if (info != null)
	    	    				list.add(info);
				    	}
				    	
    					// now ready to reorganize
    					ArrayList<BPExecuteStatus> statusList = BPExecuteStatus.fromXMLStream(list);
    					
					    StringWriter sw = new StringWriter();
					    BPExecuteStatus.toXMLStream(statusList, sw);
			            
						StringBuffer sb = new StringBuffer();
						sb.append(sw.toString());
						output.append(sb).trimToSize();
                    }
		        }
		        else {
                    output.append("Required parms not specified");
                }
		        
			}
			else if (file.equalsIgnoreCase("GetActiveUISessionStart")) {
				getActiveUIStarts(ops, output, name, urlparms.getProperty("userName"));
			}
			else if (file.equalsIgnoreCase("GetUserGroupList")) {
				getUserGroupList(ops, output, name, urlparms.getProperty("userName"), urlparms.getProperty("dlssoToken"));
			}
			else if (file.length() > 0) {
        		if (LogService.out.debug)
        			LogService.logDebug("OPS", "SERVER", "DEB_Unknown",new Object[] { "" + file });

        		// Unrecognised non-empty paths get 403; an empty path gets an empty 200 reply.
        		if (statusCode != HttpURLConnection.HTTP_FORBIDDEN) {
                	LogService.logError("OPS", "SERVER", "ERR_Forbidden", new Object[] { uri, newsock.getInetAddress().getHostAddress() });
                	statusCode = HttpURLConnection.HTTP_FORBIDDEN;
                }
			}
			
		    // The reply is written as UTF-8 through a PrintWriter.
		    OutputStream   outs = newsock.getOutputStream();
	        PrintWriter    out = new PrintWriter(new OutputStreamWriter(outs, "UTF8"));

	        // A 403 reply has only a status line and a Server header, with no body.
	        if (HttpURLConnection.HTTP_FORBIDDEN == statusCode) {
		        out.print("HTTP/1.0 " + statusCode+ "\r\n");
		        out.print("Server: OpsServer\r\n");
		        out.print("\r\n");
	        }
	        else {
		        if (output == null) {
		   		    out.print("Unrecognized response from OpsServer.  Check the log files.");
		        }
		        out.print("HTTP/1.0 " + statusCode +" Document follows\r\n");
		        out.print("Server: OpsServer\r\n");
		        out.print("Content-Type: text/plain\r\n");
		        // Content-Length is the character count of output.
		        out.print("Content-Length: " + output.length() + "\r\n");
		        out.print("\r\n");
	   		    out.print(output);
	        }

	        out.flush();

	        if (LogService.out.debug) {
               	LogService.logDebug("OPS", "SERVER", "DEB", new Object[] { "" + file } );
               	LogService.logDebug("OPS", "SERVER", "DEB_output_toString", new Object[] { "" + output.toString() });
               	LogService.logDebug("OPS", "SERVER", "DEB1" );
	        }

	        // Closing the writer, stream and socket ends the HTTP/1.0 exchange.
	        out.close();
	        outs.close();
		    newsock.close();
		    
            if (shutdown)
                System.out.println("[" + new Timestamp(
                        		System.currentTimeMillis()).toString() +
                        		"] OpsServer going down...");
		}
		catch (Exception e) {
			// Any failure, including a parse error or a missing Ops object, is answered with 500
			// and Internal failure; an InterruptedException adds a timeout line. If the socket
			// cannot be written the error is only printed.
			e.printStackTrace();
		    try {
			    OutputStream   outs = newsock.getOutputStream();
		        PrintWriter    out = new PrintWriter(new OutputStreamWriter(outs, "UTF8"));
		        String   output = "Internal failure\n";
		        if (e instanceof InterruptedException) {
		        	output += "The command timed out.\n";
		        }
		        out.print("HTTP/1.0 500 Internal Error\r\n");
		        out.print("Server: OpsServer\r\n");
		        out.print("Content-Type: text/plain\r\n");
		        out.print("Content-Length: " + output.length() + "\r\n");
		        out.print("\r\n");
		        out.print(output);
		        out.flush();
		        out.close();
		        outs.close();
			    newsock.close();
		    }
		    catch (Exception e2) {
		    	e2.printStackTrace();
		    }
		}
		}
	}

	/**
	 * SETPERIMETERCLIENTSTATUS
	 * Set the status of a perimeter client
	 * @param ops
	 * @param name
	 * @param perimeterClient
	 * @param perimeterHost
	 * @param perimeterStatus
	 * @return the result as XML, or an empty string when no name is given
	 */
	private String run_SETPERIMETERCLIENTSTATUS(Ops ops, String name, String perimeterClient, String perimeterHost, String perimeterStatus)
	{
		StringBuffer output = new StringBuffer();
		// Returns an empty string, not XML, when no node is named.
		if (name != null ) {
			// The reply is true or false inside a SETPERIMETERCLIENTSTATUS element.
			boolean success = ops.setPerimeterClientStatus(name, perimeterClient, perimeterHost, perimeterStatus);
			output.append("<SETPERIMETERCLIENTSTATUS>");
			output.append(success);
			output.append("</SETPERIMETERCLIENTSTATUS>\n");
		}
		return output.toString();	
	}
	
	/**
	 * REQUESTPERIMETERDUMP
	 * Request a perimeter dump
	 * @param ops
	 * @param name
	 * @param perimeterClient
	 */
	private String run_REQUESTPERIMETERDUMP(Ops ops, String name, String perimeterClient)
	{
		StringBuffer output = new StringBuffer();
	    if (name != null) {
	    	ops.requestPerimeterDump(name, perimeterClient);
	    	// The message does not depend on the outcome of the dump request.
	    	return "Perimeter Services dump requested.";
	    } else {
	    	// With no name the dump is not requested.
	    	return "Failed to request dump.";
	    }
	}
	
	/**
	 * LISTPERIMETERCLIENTS
	 * List the perimeter clients configured
	 * @param ops
	 * @param name
	 * @param perimeterClient
	 * @param perimeterHost
	 * @return the perimeter clients as XML
	 */
	private String run_LISTPERIMETERCLIENTS(Ops ops, String name, String perimeterClient, String perimeterHost) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InterruptedException
	{
		StringBuffer output = new StringBuffer();	
		output.append("<PERIMETER_SERVICES>\n");
		if (name != null) {
			// A named node's text goes inside PERIMETER_SERVICES; a null result leaves the element
			// empty.
			String info = ops.listPerimeterClients(name, perimeterClient, perimeterHost);
			if (info != null) {
				output.append(info);
			}
		} else {
			// With no node name, the request goes to every node in opssrv. Position 0 receives
			// each node's name, and the results are concatenated in response order.
			Class[] classes = new Class[3];
			classes[0] = String.class;
			classes[1] = String.class;
			classes[2] = String.class;
			Object[] objects = new Object[3];
			objects[0] = null;    //Server name
			objects[1] = perimeterClient;
			objects[2] = perimeterHost;
			CommandResponse[] responses = issueParallelCommand("listPerimeterClients", classes, objects, 0, 0);
			if (responses != null) {
				for (int i = 0; i < responses.length; i++) {
					String info = (String)responses[i].getResponse();
					if (info != null) {
						output.append(info).trimToSize();
					}
				}
			}
		}
		output.append("</PERIMETER_SERVICES>\n").trimToSize();
		
		return output.toString();	
	}
		
	private void getActiveUIStarts(Ops ops, StringBuffer output, String name, String userName) throws Exception 
	{
		// userName is required; the reply is the merged session starts as XML, or the failure
		// text.
		UserNodeActiveSessionStarts sessionStarts = null;
		if(userName != null && !userName.trim().isEmpty()){
			if (name != null) {
				LogService.logDebug("OPS", "SERVER", "DEB_GETACTIVEUISTARTS", new Object[]{name, userName});
				// A single node's XML is parsed into the same structure used for merging.
				String rst = ops.getActiveUISessionStart(name, userName);				
				sessionStarts = new UserNodeActiveSessionStarts();
				sessionStarts.addFromXML(rst);
			}else {
				Class[] classes = new Class[2];
				classes[0] = String.class;
				classes[1] = String.class;

				Object[] objects = new Object[2];
				objects[0] = null; //Server name
				objects[1] = userName;

				// With no node name, every app server node is asked, and all answers are merged
				// into one result.
				CommandResponse[] responses = issueParallelCommand("getActiveUISessionStart",
						classes, objects, 0, 2);

				if (responses != null) {
					// Each node's reply is added to one merged set.
					sessionStarts = new UserNodeActiveSessionStarts();
					for (int i = 0; i < responses.length; i++) {
						String rst = (String)responses[i].getResponse();
						sessionStarts.addFromXML(rst);
					}
				}
			}
		}else {
			// Only the failure text is appended; no XML follows it.
			output.append("Failed: Required parms not specified");
		}
		if(sessionStarts != null ) {
			output.append(UserNodeActiveSessionStarts.toXMLString(sessionStarts));	
		}
	}
	
	private void getUserGroupList(Ops ops, StringBuffer output, String name, String userName, String dlssoToken) throws Exception 
	{
		UserGroupList groupList = null;
		// All three values must be non-blank, and only the named node is asked; there is no
		// broadcast here.
		if(userName != null && !userName.trim().isEmpty() && dlssoToken != null && !dlssoToken.trim().isEmpty() && name != null && !name.trim().isEmpty()){
			LogService.logDebug("OPS", "SERVER", "DEB_GETUSERGROUPLIST", new Object[]{name, userName});
			String rst = ops.getUserGroupList(name, userName, dlssoToken);				
			groupList = new UserGroupList();
			groupList.addFromXML(rst);
		}else {
			output.append("Failed: Required parms not specified");
		}
		if(groupList != null ) {
			output.append(UserGroupList.toXMLString(groupList));	
		}
	}
	
	private CommandResponse[] issueParallelCommand(String methodName, Class[] parameterTypes, Object[] parameterValues, int opsNamePosition, int whichOpsHash) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InterruptedException
	{
		// Defaults: no extra logging, no null-name handling, no skip or type filter, and the local
		// primary node included.
		return issueParallelCommand(methodName, parameterTypes, parameterValues, opsNamePosition, whichOpsHash, false, false, false, null, null, -1, true);
	}
	
	/**
	 * Same defaults, with the caller choosing whether the local primary node may be called.
	 */
	private CommandResponse[] issueParallelCommand(String methodName, Class[] parameterTypes, Object[] parameterValues, int opsNamePosition, int whichOpsHash, boolean includeLocalNode) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InterruptedException
	{
		return issueParallelCommand(methodName, parameterTypes, parameterValues, opsNamePosition, whichOpsHash, false, false, false, null, null, -1, includeLocalNode);
	}
	
	/**
	 * Full form with the local node included.
	 */
	private CommandResponse[] issueParallelCommand(String methodName, Class[] parameterTypes, Object[] parameterValues, int opsNamePosition, int whichOpsHash, boolean addServerLogging, boolean breakOnNullServer, boolean skipNullServer, String[] skipServerNames, String[] serverTypes, int serverTypePosition) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InterruptedException
	{
		return issueParallelCommand(methodName, parameterTypes, parameterValues, opsNamePosition, whichOpsHash, addServerLogging, breakOnNullServer, skipNullServer, skipServerNames, serverTypes, serverTypePosition, true);
	}
	
	/**
	 * name must be a key in the node info map.
	 */
	private boolean isASINode(String name){
		// getAllNodesInfo must return a map here, since it is used without a null check.
		HashMap nodeInfoMap = getAllNodesInfo();
		OpsNodeInfo oni = (OpsNodeInfo)nodeInfoMap.get(name);
		return oni.isASI();
	}
	
	/**
	 * The method will issue a command in parallel to the selected nodes, one thread per node.
	 * @param methodName - the name of the method to call
	 * @param parameterTypes  - the parameter types/classes within the method
	 * @param parameterValues - the parameter values within the method
	 * @param opsNamePosition - the parameter position within the method for the ops name
	 * @param whichOpsHash - the nodes to use: 1 for opsobj, 0 for opssrv, anything else for the app server nodes
	 * @param addServerLogging - will add debug and info logging per server, if true
	 * @param breakOnNullServer - true if we should stop looping on a null server name
	 * @param skipNullServer - true if we should skip a null server name
	 * @param skipServerNames - server names to skip
	 * @param serverTypes - types of servers to include
	 * @param serverTypePosition - position of the server type in the args
	 * @param includeLocalNode - true to indicate that local node should be used for handling request.
	 * @return CommandResponse - an array containing the response objects
	 */
	private CommandResponse[] issueParallelCommand(String methodName, Class[] parameterTypes, Object[] parameterValues, int opsNamePosition, int whichOpsHash, boolean addServerLogging, boolean breakOnNullServer, boolean skipNullServer, String[] skipServerNames, String[] serverTypes, int serverTypePosition, boolean includeLocalNode) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InterruptedException
	{
		// Node names to send the command to
		Enumeration keys = null;
		// Each node gets its own copy of the parameters, filled with that node's name and server
		// type. Sharing one array across the started threads would let a later node overwrite an
		// earlier one's arguments.
		Object[] paramValues = null;
		// List of threads
		List threadList = new ArrayList();
		// whichOpsHash picks only the source of node names.
		if (whichOpsHash == 1) {
			keys = opsobj.keys();
		} else if (whichOpsHash == 0) {
			keys = opssrv.keys();
		} else {
			keys = getAppServerNodes().keys();
		}
		
		// Node info is loaded only when a primary node is set, and used below only when clustered.
		// Without it, every remaining node is called regardless of status.
		HashMap nodeInfoMap = null;
		if(OpsServer.primaryNode != null){
			nodeInfoMap = getAllNodesInfo();
		}
		if (keys != null) {
			nextNode:
			while (keys.hasMoreElements()) {
				// servertype is read from the node's servertype property before normalising.
				String opsname = (String) keys.nextElement();
				String servertype = opsProps.getProperty(opsname + ".servertype");
				// A null name is dropped here before the skip list and break checks see it, so
				// skipNullServer takes priority over breakOnNullServer.
				if ((opsname == null) && skipNullServer) {
					continue;
				}
				// Skip names match ignoring case.
				if ((skipServerNames != null) && (opsname != null)) {
					for (int i = 0; i < skipServerNames.length; i++) {
						if (skipServerNames[i].equalsIgnoreCase(opsname)) {
							continue nextNode;
						}
					}
				}
				// Server types are normalised so the filter and the CommandResponse carry one
				// spelling. Missing or APPSERVER becomes "AppServer", B2BSERVER becomes
				// "B2BServer", and other values are kept as stored.
				if ((servertype == null) || (servertype.equalsIgnoreCase("APPSERVER"))) {
					servertype = "AppServer";
				} else if (servertype.equalsIgnoreCase("B2BSERVER")) {
						servertype = "B2BServer";
				}
				if (addServerLogging) {
					if (LogService.out.debug){
						LogService.logDebug("OPS", "SERVER", "DEB_OpsServer1", new Object[]{""+methodName, ""+opsname});
					}

					if (opsname == null) {
						if (breakOnNullServer) {
							LogService.log("OPS", "SERVER", "INFO_OpsServer4", new Object[]{""+methodName});
							break;
						} else {
							LogService.log("OPS", "SERVER", "INFO_OpsServer5", new Object[]{""+methodName});
						}
					}
				}
				// A null name also stops the loop when breakOnNullServer is set without logging.
				if ((opsname == null) && breakOnNullServer) {
					break;
				}
				// servertype is never null after normalising, so the filter applies whenever
				// serverTypes is given; it compares ignoring case.
				if ((serverTypes != null) && (servertype != null)) {
					boolean match = false;
					for (int i = 0; i < serverTypes.length; i++) {
						if (servertype.equalsIgnoreCase(serverTypes[i])) {
							match = true;
						}
					}
					if (!match) {
						continue;
					}
				}
				// The Ops object always comes from opsobj, whichever map supplied the names. A
				// missing method makes getMethod throw out of the whole call.
				Ops ops = (Ops) opsobj.get(opsname);
				// getMethod finds public methods whose declared parameter types equal
				// parameterTypes exactly, so int.class and Integer.class differ; a node with no
				// Ops object fails here with NullPointerException, ending the whole call.
				Method method = ops.getClass().getMethod(methodName, parameterTypes);
				paramValues = new Object[parameterValues.length];
				for (int i = 0; i < parameterValues.length; i++) {
					paramValues[i] = parameterValues[i];
				}
				if (opsNamePosition >= 0) {
					// With opsNamePosition 0 and parameterValues {null, id}, node node1 gets
					// {node1, id}.
					paramValues[opsNamePosition] = opsname;
				}
				if(serverTypePosition >= 0){
					paramValues[serverTypePosition] = servertype;
				}
				
				OpsNodeInfo nodeInfo = null;
				
				if(OpsServer.clustered && nodeInfoMap != null){
					nodeInfo = (OpsNodeInfo)nodeInfoMap.get(opsname);
				}
				if(nodeInfo==null){
					if (LogService.out.debug){
						LogService.logDebug("OPS", "SERVER", "DEB_OpsServer21", new Object[]{""+methodName, ""+opsname});
					}
					// Nodes without node info are called whatever their state.
					CommandThread thread = new CommandThread(method, ops, paramValues, opsname, servertype);
					threadList.add(thread);
					
					thread.start();
				}else{
					// A node with known info is called only while OPS_AVAILABLE. Other nodes are
					// left out with no entry in the result.
					if(nodeInfo.getStatus() == OpsNodeInfo.getRunLevel("OPS_AVAILABLE")){
						/*
						 * In a single node setup the primary node is only called when the local node is included.
						 */
						if(OpsServer.multipleNodes || !opsname.equals(OpsServer.primaryNode) || includeLocalNode){
							if (LogService.out.debug){
								LogService.logDebug("OPS", "SERVER", "DEB_OpsServer2", new Object[]{""+methodName, ""+opsname});
							}
							CommandThread thread = new CommandThread(method, ops, paramValues, opsname, servertype);
							threadList.add(thread);
							thread.start();
						}else{
							System.out.println("["+ new Timestamp(System.currentTimeMillis()).toString() +"] Primary node and !includelocal. Not calling primary Node");
						}
					}
				}
			}
		}
		// All threads are started before any join, so the nodes run concurrently and the call
		// takes about as long as the slowest node.
		for (int i = 0; i < threadList.size(); i++) {
			CommandThread thread = (CommandThread) threadList.get(i);
			// join has no timeout, so one slow node holds the whole request; only the
			// rmiController wrapper puts a limit on it.
			thread.join();
		}
		// Responses follow thread start order, one per called node. Skipped nodes leave no entry,
		// so an index does not map to a fixed node.
		CommandResponse[] responses = new CommandResponse[threadList.size()];
		for (int i = 0; i < threadList.size(); i++) {
			CommandThread thread = (CommandThread) threadList.get(i);
			// A thread's response is what the method returned or the exception it threw.
			responses[i] = new CommandResponse(thread.getOpsname(), thread.getServerType(), thread.getResponse());
		}
		return responses;
	}

	/**
	 * Returns the response of serverName, or null if none matches. suggestedIndex is tried first
	 * and must not be negative. For example, passing the loop index of a same-ordered list finds
	 * most entries without a scan.
	 */
	private Object getCommandResponse(CommandResponse[] statusResponses, int suggestedIndex, String serverName)
	{
		// suggestedIndex saves us from looking at all the entries in most situations.
		Object returnObject = null;
		if (statusResponses != null) {
			boolean found = false;
			if (statusResponses.length > suggestedIndex) {
				String testServerName = statusResponses[suggestedIndex].getServerName();
				if ((testServerName != null) && (testServerName.equals(serverName))) {
					found = true;
					returnObject = statusResponses[suggestedIndex].getResponse();
				}
			}
			if (!found) {
				for (int i = 0; i < statusResponses.length; i++) {
					String testServerName = statusResponses[i].getServerName();
					if ((testServerName != null) && (testServerName.equals(serverName))) {
						returnObject = statusResponses[i].getResponse();
						break;
					}
				}
			}
		}
		return returnObject;
	}
	
	private String getOpsLoggerData() {
		
		// Builds an XML list of this server's loggers: name, file, display name, earlier output
		// files newest first, the sysout file with its size and time, level and interval.
		String list[] = LogService.loggers();
		StringBuffer sb = new StringBuffer();
		sb.append("<list>\n");
		
		Vector v;
		String logger_name;
		Logger logger;
		File f = null;
		for (int i=0; i<list.length; i++) {
			sb.append(" <entry>\n");
			logger_name = list[i];
			sb.append("  <name>");
			sb.append(logger_name);
			sb.append("</name>\n");
			logger = LogService.getLogger(logger_name);
			// A name without a logger gets only its name element.
			if (logger != null) {
				sb.append("  <filename>");
				sb.append(logger.getFilename());
				sb.append("</filename>\n");
				sb.append(" <displayname>");
				sb.append(logger.getDisplayName());
				sb.append("</displayname>\n");
				v = logger.getLoggerData();
				if (v != null) {
					int size = v.size();
					// list the logger data in reverse order
					for (int j=size-1; j>=0; j--) {
						LoggerData ld = (LoggerData)v.elementAt(j);
						if (ld != null) {
							sb.append("  <outfile size=\"");
							// filesize and filename are written as held in each LoggerData.
							sb.append(ld.filesize);
							sb.append("\">");
							sb.append(ld.filename);
							sb.append("</outfile>\n");
						}
					}
				}
				// The sysout file is listed only if it exists.
				String sysout = logger.getSysoutLog();
				if (sysout != null) {
					f = new File(sysout);
					if (f.exists()) {
						sb.append("  <outfile size=\"");
						sb.append(f.length());
						sb.append("\" date=\"");
						sb.append(logger.getSysoutLogTime());
						
						sb.append("\">");
						// Falls back to the configured path if the canonical path cannot be
						// resolved.
						try {
							sb.append(f.getCanonicalPath());
						} catch (IOException ioe) {
							sb.append(sysout);
						}
						sb.append("</outfile>\n");	
					}					
				}
				sb.append("  <level>");
				sb.append(logger.getLogLevel());
				sb.append("</level>\n");
				sb.append("  <interval>");
				sb.append(logger.getMaxLogSize());
				sb.append("</interval>\n");
	
				sb.append("</entry>\n");
			}

		}
		sb.append("</list>\n").trimToSize();
		return sb.toString();
	}	
	
	public String getLog(String log_file, Properties _opsProps)
	{
		if (LogService.out.debug){
				LogService.logDebug("OPS", "SERVER", "DEB_CentralOps_getLog", new Object[]{""+log_file});
		}
		String log_directory = _opsProps.getProperty("log_directory");
		// A missing file name defaults to opsServer.log in log_directory.
		if (log_file == null) {
			log_file = CommonUtils.AddDirSeparator(log_directory) + "opsServer.log";
		}
		if (log_file == null){
			return "Data not available";
		}
		// log_directory is required even when log_file is given.
		if (log_directory == null) {
			if (LogService.out.debug){
					LogService.logDebug("OPS", "SERVER", "DEB_log_directory4");
			}
			return "No log_directory set";
		}
		// Util.getLogFile reads the file with log_directory and -1 as its other arguments.
		return Util.getLogFile(log_file, log_directory, -1);
	}
	
	/**
	 * Creates a new symmetric key on every call, replacing OPSkey. It returns that key encrypted
	 * with the public key of the given base64 certificate, itself in base64, or "" on failure.
	 */
	private String generateSymKey(String clcert)
	{
			String ssReturn = null;
		byte[] buffer = null;
		try {
			// A certificate that is not valid base64 leaves buffer null, and the
			// ByteArrayInputStream below then throws outside any try, so the request gets 500.
			buffer = com.obbenor.woodstock.util.CommonUtil.base64Decode(clcert.getBytes("US-ASCII"));
		}
		catch (Exception e) { e.printStackTrace();	}
		
		ByteArrayInputStream bis = new ByteArrayInputStream(buffer);
		try {
			
		// Without a factory, signedCert and OPSkey are not replaced, and the previous values, if
		// any, are used below.
		SCICertificateFactory cf = SCICertificateFactory.getInstance("X.509");
		    if(cf!=null){
		      signedCert = cf.generateCertificate(bis);
		      OPSkey = OpsSymmetric.generateKey();
		    }
		    else
		    {
		    	LogService.logError("OPS", "SERVER", "ERR_OpsServer_generateSymKey");
		    }
		    
		    // OPSkey is encrypted with the certificate's RSA public key and returned in base64.
		    byte[] enckey =  SCIRSA.encrypt(OPSkey, new SCIKeyReference(null, signedCert.getPublicKey()));
		    byte[] output_buf = null;
		    output_buf = CommonUtil.base64Encode(enckey);
		    
		    
		    ssReturn = new String(output_buf, "US-ASCII");
		    
	
		}
		catch (Exception ex) {
			LogService.logException("OPS", "SERVER", "ERR_OpsServer_generateSymKey1", ex);
			ssReturn = "";
		}
		
		return ssReturn;
		
	}
	
	/**
	 * @return false when the passphrase cannot be decrypted or does not open the system key
	 *         OpsDrv (the passphrase set before then stays)
	 */
	private boolean getRootPassPhrase(String iv64, String rph64)
	{
		try {
			// Both values arrive in base64.
			byte[] iv = CommonUtil.base64Decode(iv64.getBytes("US-ASCII"));
			byte[] rph = CommonUtil.base64Decode(rph64.getBytes("US-ASCII"));
			// OPSkey must already hold the key from generateSymKey. A call made before it, or
			// after a newer key was generated, decrypts with the wrong key.
			byte [] root = OpsSymmetric.getDecrypted(OPSkey, iv,rph);
			// Only a passphrase that opens OpsDrv, as PassPhrase checked before sending it, is taken.
			byte[] previous = PrivateKeyInfo.getRootPassphrase();
			// The decrypted bytes are tried as the passphrase first.
			SecurityUtil.setPassphrase(new String(root,"US-ASCII").getBytes("US-ASCII"));
			if (!SecurityUtil.testPassphrase()) {
				SecurityUtil.setPassphrase(previous);
				LogService.logError("OPS", "SERVER", "ERR_getRootPassPhrase");
				return false;
			}
			passPhrase = new String(root,"US-ASCII");
			// The monitor and SecurityUtil receive the same passphrase.
			appServerMonitor.setPassPhrase(passPhrase);
			SecurityUtil.setPassphrase(passPhrase.getBytes("US-ASCII"));
			return true;
		}
		catch(Exception e)
		{
			LogService.logException("OPS", "SERVER", "ERR_getRootPassPhrase", e);
		}
		return false;
	}
	
	/**
	 * Accepts a call only if sig64 is a valid signature over secKey followed by query (the
	 * request's query, "?" and its parameters less sig and seckey, or "") by the key named
	 * "OpsKey", and secKey reads "method:timestamp" with a matching method and a timestamp no
	 * older than security_timeout seconds.
	 */
	protected boolean verifySignature(String secKey, String sig64, String method, String query)
	{			
		// now is taken before the signature work, so verification time does not count toward the
		// key's age.
		long now = System.currentTimeMillis();
		
		byte[] sig = null;
		try {
			// If sig64 is not valid base64 the error is printed and sig stays null for the verify
			// call.
			sig = com.obbenor.woodstock.util.CommonUtil.base64Decode(sig64.getBytes("US-ASCII"));
		}
		catch (Exception e) { e.printStackTrace();	}		
		
		boolean valid = false;	
		
		// The key is loaded once and kept in a static field for all later calls.
		if (pk == null)
			pk = PrivateKeyInfo.getInstanceByName(null, "OpsKey");
		
		try {
			// The signed text is secKey followed by the query, as US-ASCII bytes, checked against
			// the OpsKey key.
			valid = SCIRSA.verify((secKey + query).getBytes("US-ASCII"), sig, new SCIKeyReference(null, pk));
		}
		catch (Exception e)
		{
			LogService.logException("OPS", "SERVER", "ERR_OpsServer8", e);
			return false;
		}
		
		if (!valid)
		{
			LogService.logError("OPS", "SERVER", "ERR_OpsServer9", new Object[]{""+secKey});
			return false;
		}
				
		// The method name is checked only after the signature, so the text it is read from is the
		// signed text.
		int delimiterLocation = secKey.indexOf(":");
		
		// Rejects a missing colon and also an empty method name (colon at position 0).
		if (delimiterLocation <= 0)
		{
			LogService.logError("OPS", "SERVER", "ERR_OpsServer10", new Object[]{""+secKey});
			return false;
		}
		
		if (!method.equalsIgnoreCase(secKey.substring(0, delimiterLocation)))
		{
			LogService.logError("OPS", "SERVER", "ERR_OpsServer11", new Object[]{""+method, ""+secKey});
			return false;
		}
		
		long timestamp = -1;
		try {
			// The rest after the colon must be a long; SHUTDOWN:abc is rejected.
			timestamp = Long.parseLong(secKey.substring(delimiterLocation+1, secKey.length()));
		}
		catch (NumberFormatException nfe)
		{
			LogService.logError("OPS", "SERVER", "ERR_OpsServer12", new Object[]{""+method});
			return false;
		}
		
		String tmout = Manager.getProperty("security_timeout");
		
		// Without a security_timeout property every signed request is refused.
		if (tmout == null)
		{
			LogService.logError("OPS", "SERVER", "ERR_security_timeout");
			return false;		
		}
		
		long timeout = -1;
		try {
			timeout = Long.parseLong(tmout);
		}
		catch (NumberFormatException nfe)
		{
			// An unparsable timeout leaves -1, so the limit is -1000 ms and any key not stamped at
			// least one second ahead of now is refused.
			LogService.logError("OPS", "SERVER", "ERR_security_timeout1");
		}
						
		// The timestamp is in milliseconds and security_timeout in seconds. For example, a timeout
		// of 300 accepts a key up to 300000 ms old.
		if ((now - timestamp) > (timeout*1000) )
		{
			LogService.logError("OPS", "SERVER", "ERR_OpsServer13", new Object[]{""+method});
			return false;
		}
			
		// Timestamps ahead of now give a negative age and pass the check.
		return true;
	}

    /**
     * This checks for the node Availability with AS node and
     * Returns false if the node is not running or else true
     * @param name The name of the node to be checked
     * @return true if the node is active, false otherwise
     */
    public static boolean isNodeActive(String name) {
		// A null name is never active.
		if(name != null) { 

			// Node info decides how the node is checked.
			HashMap map = getAllNodesInfo();
			OpsNodeInfo oinfo = null;
			if(map != null){
				oinfo = (OpsNodeInfo)map.get(name);
			}
			// Do a ping, either (not clustered) behavior or existing cluster node that was started as ASI.
			if ((oinfo == null && !clustered) || (oinfo != null && oinfo.isASI())) {			
				Ops ops = (Ops)opsobj.get(name);
				// A name with no registered Ops object is logged and reported inactive.
				if(ops == null) {
					LogService.logError("OPS", "SERVER", "ERR_name1", new Object[]{"" +name});
					return false;
				}
				String status1 = ops.ping(name);
				if (LogService.out.debug) {
					LogService.logDebug("OPS", "SERVER", "DEB_Ping1", new Object[]{"" + status1});
				}
				// no ping result => node not available
				if (status1 == null) {
					return false;
				}
				return true;
			
			} else {
			
				// Liberty nodes are checked over HTTP instead of RMI stubs.
				if("true".equalsIgnoreCase(updateAllNodesInfo) && name.contains("libertyNode")){
					int port = oinfo.getBasePort();
					int lastIndex = oinfo.opsURL.lastIndexOf(':');
					String host = oinfo.opsURL.substring(0,lastIndex);
					String url = host+":"+port+"/B2BAPIs/svc/";	
					System.out.println("OpsNodeHeartbeatThread.doWork() "+"Checking liberty node status with URL:"+url);
					URL obj = null;
					HttpURLConnection con = null;
					int responseCode = 0;
					try{
						obj = new URL(url);
						// A GET is sent and only the status code is read.
						con = (HttpURLConnection) obj.openConnection();					
						con.setRequestMethod("GET");					
						responseCode = con.getResponseCode();
						System.out.println("Response Code of Liberty Node is: "+responseCode);
					}catch(Exception e){				
						System.out.println("OpsNodeHeartbeatThread.doWork() "+"Exception while checking liberty status:"+e);					
						return false;						
					}
					// Any status other than 200, redirects included, counts as the node being
					// down.
					if(responseCode == HttpURLConnection.HTTP_OK){						
						return true;
					}
					return false;
				}
				else{
					
					// A failed lookup or any lookup exception marks the node inactive without
					// trying any other check.
					boolean status1 = true;
					try {
						// The lookup name is OpsServer_ followed by the node name.
						OpsServerRMI osr = (OpsServerRMI) JNDIService.lookupRMI("OpsServer_"+name, name);
						if (osr == null) {
							status1 = false;
						}
					} catch (Exception ex) {
						status1 = false;
					}
					
					// the node counts as active only when its run level is OPS_AVAILABLE
					if (status1) {
						if (oinfo != null && oinfo.nodeStatus == OpsNodeInfo.getRunLevel("OPS_AVAILABLE")) {
							status1 = true;
						} else {
							status1 = false;
						}
					}
					return status1;
				}
			}
		}
		return false;
    }

    public static boolean register() {
        boolean status = false;
        String result = null;

        System.out.println("[" + (new java.sql.Timestamp(System.currentTimeMillis())).toString()+ "] Ops server register");
        
        // No try block: if the primary node has no Ops object the NullPointerException reaches the
        // caller.
        Ops ops = (Ops)opsobj.get(primaryNode);
        System.out.println("[" + (new java.sql.Timestamp(System.currentTimeMillis())).toString()+ "] Ops server register name =" + primaryNode);
        result = ops.register(primaryNode, opsToken);

        // Only the exact reply "success" counts as registered; a null reply is a failure.
        if (result != null && result.equals("success")) {
            status = true;
        }
        
        return status;
    }

    public static ArrayList getNodeRoles() {
		Connection conn = null;
	    java.sql.PreparedStatement psmt = null;
	    java.sql.ResultSet rs = null;
	    ArrayList rlist = new ArrayList();
		
	    try {
			// Uses the dbNoTransPool pool and returns the connection to it in finally.
			conn = Conn.getConnection("dbNoTransPool");
			psmt = conn.prepareStatement("SELECT DISTINCT ROLE FROM OPS_NODE_INFO");
	
			rs = psmt.executeQuery();
	
			if (rs != null) {
			    while (rs.next()) {
					// Null and empty roles are skipped, so the list holds only real role names.
					if((rs.getString(1) != null) && (!rs.getString(1).equals(""))){
					    rlist.add(rs.getString(1));
					}				    
			    }
			}
	    } catch (Exception e) {
			// Errors are printed and the roles read so far are returned; the list is never null.
			e.printStackTrace();
			System.out.println(" OpsServer exception in getNodeRoles()");
	    } finally {
			try {
			    if (psmt != null) psmt.close();
			    if (rs != null) rs.close();
			    if (conn != null) {
				Conn.freeConnection(conn, "dbNoTransPool");
			    }
			} catch (java.sql.SQLException e) {
			    e.printStackTrace();
			    System.out.println(" OpsServer exception in getNodeRoles() finally");
			}
	    }
	    
	    return rlist;
    }

    public static HashMap getAllNodesInfo() {
		Connection conn = null;
	    java.sql.PreparedStatement psmt = null;
	    java.sql.ResultSet rs = null;
	    HashMap map = null;
	    java.sql.Timestamp ts = null;
	    
	    // The eleven columns are read by position in the order of this SELECT.
	    String sql = "SELECT NODE_NAME, OPS_URL, NODE_URL, CREATE_TIMESTAMP," + 
			" HEARTBT_TIMESTAMP, TOKEN, NODE_STATUS, EXTENDED_STATUS, ROLE, NODE_TYPE, BASE_PORT FROM OPS_NODE_INFO";
	    
	    try {
			conn = Conn.getConnection("dbNoTransPool");
			psmt = conn.prepareStatement(sql);
			rs = psmt.executeQuery();
			
			while(rs.next()){
			    // The map is created only when the first row arrives, so an empty OPS_NODE_INFO
			    // table or a failure before the first row returns null, not an empty map.
			    if(map == null){
			    	map = new HashMap();
			    }
			    
			    OpsNodeInfo nodeInfo = new OpsNodeInfo();
			    nodeInfo.nodeName = rs.getString(1);
			    nodeInfo.opsURL = rs.getString(2);
			    nodeInfo.nodeURL = rs.getString(3);
			    
			    ts = rs.getTimestamp(4);
			    // A row with a null CREATE_TIMESTAMP throws here, and the catch returns only the
			    // rows read before it.
			    nodeInfo.createTimestamp = ts.getTime();
			    
			    ts = rs.getTimestamp(5);
			    // A null heartbeat leaves the field at its default value.
			    if(ts != null){
			    	nodeInfo.heartbeatTimestamp = ts.getTime();
			    }
			    
			    nodeInfo.token = rs.getInt(6);
			    nodeInfo.nodeStatus = rs.getInt(7);			    			    
			    nodeInfo.extendedStatus = rs.getString(8);
			    nodeInfo.nodeRole = rs.getString(9);
			    nodeInfo.nodeType = rs.getString(10);
			    nodeInfo.basePort = rs.getInt(11);
			    
			    // Rows are keyed by node name, so a repeated name keeps only the last row read.
			    map.put(nodeInfo.nodeName, nodeInfo);
			}
	    } catch(Exception e){
			// Errors are logged and the map built so far, possibly null, is returned.
			e.printStackTrace();
			LogService.logException("OPS", "SERVER", "ERR_OpsServerRMIImpl21", e);
	    } finally{
			try {
			    if (rs != null) rs.close();
			    if (psmt != null) psmt.close();
			    if (conn != null) {
			    	Conn.freeConnection(conn, "dbNoTransPool");
			    }
			} catch (java.sql.SQLException e) {
			    System.out.println(" OpsServer RMI exception in finally");
			}
	    }
	    
	    
	    return map;
    }
    
    public static HashMap getAllNodesInfo(String nodeName) {
	    Ops ops = null;
	    
	    HashMap nodeInfo = null;
	    try {
		// Returns null when no Ops object is registered for the name or the call throws.
		if (opsobj != null) {
		    ops = (Ops)opsobj.get(nodeName);
		    if (ops != null) {
			    // The node's own Ops object answers, not the database read of the no-argument
			    // form.
			    nodeInfo = ops.getAllNodesInfo(nodeName);
			}
		    
		}
		
	    } catch (Exception e) {
			e.printStackTrace();
			LogService.logException("OPS", "SERVER", "ERR_getAllNodeInfo", e);
	    }
	    
	    return nodeInfo;
    }

    public static boolean releaseLock(String lockname) {
        // Passes -1 for clearOnStartup, which goes to the Ops call as the string "-1".
        return releaseLock(lockname, -1);
    }

    public static boolean releaseLock(String lockname, int clearOnStartup) {
		boolean releaseLock = false;
		try {
		    Ops ops = (Ops)opsobj.get(primaryNode);
		    // The lock is released through the primary node's Ops object, with clearOnStartup as
		    // text.
		    releaseLock = ops.releaseLock(primaryNode, lockname, String.valueOf(clearOnStartup));
		} catch (Exception e) {
			e.printStackTrace();
			LogService.logException("OPS", "SERVER", "ERR_getAllNodeInfo1", e);
		}
		return releaseLock;
    }
    
    public static String updateServer(String _node, String servername) {
		System.out.println("[" + (new java.sql.Timestamp(System.currentTimeMillis())).toString()+ "] opsServer.updateServer name="+_node+ " role="+servername);

        String result = null;
        StringBuffer results = new StringBuffer();		
	    try {
	    	System.out.println("[" + (new java.sql.Timestamp(System.currentTimeMillis())).toString()+ "] opsServer.updateServer on servername="+_node+ " name="+_node+ " role="+servername);
	    	
	    	// Inactive nodes are not contacted, and the method then returns an empty string; a
	    	// null result from an active node is appended as the text "null".
	    	if (isNodeActive(_node)) {
				Ops ops = (Ops)opsobj.get(_node);
				result = ops.updateServer(_node, _node, servername);
				System.out.println("[" + (new java.sql.Timestamp(System.currentTimeMillis())).toString()+ "] opsServer.updateServer result ="+result);
				results.append(result);
		    }
	    	
	    	
		} catch (Exception e) {
			e.printStackTrace();
			LogService.logException("OPS", "SERVER", "ERR_OpsServer14", e);
		}		
	    return results.toString();		
    }

    
    public static String startSchedulesOnFailOver(String name) {
        String result = null;
        Ops ops = null;
        // When no other node holds the next lock, the schedules start on the primary node instead.
        String nodename = getNextActiveLockNode();

        if (nodename == null) {
            nodename = primaryNode;
        }

        try {
		
        	System.out.println("[" + (new java.sql.Timestamp(System.currentTimeMillis())).toString()+ "] opsServer.startSchedulesOnFailOver nodename="+nodename+ " name="+name+ " primaryNode="+primaryNode);		
        	
        	// If the chosen node has no Ops object the exception is logged and null is returned
        	// without trying the primary.
        	ops = (Ops)opsobj.get(nodename);
			result = ops.startSchedulesOnFailOver(nodename, name);
			
			if (result != null && result.equals("success")) {
	            return result;
	        } else {
	            // A result other than "success" from the chosen node is retried once on the
	            // primary node, and the primary's result is what gets returned.
	            try {
	                LogService.logError("OPS", "SERVER", "ERR_startSchedulesOnFailOver");
	                ops = (Ops)opsobj.get(primaryNode);
	                result = ops.startSchedulesOnFailOver(primaryNode, name);
	            } catch (Exception ex) {
	                LogService.logException("OPS", "SERVER", "ERR_startSchedulesOnFailOver1", ex);
	            }
	        }
		} catch (Exception e) {
			LogService.logException("OPS", "SERVER", "ERR_startSchedulesOnFailOver11", e);
		}	
        return result;
    }

    public static String startSchedulesOnFailOver(String name, String selectNode) {
        String result = null;
        String nodename = null;
        Ops ops = null;

        // A null selectNode sends the request to the primary node.
        if (selectNode == null) {
            nodename = primaryNode;
        } else {
            nodename = selectNode;
        }

        try {
		
        	System.out.println("[" + (new java.sql.Timestamp(System.currentTimeMillis())).toString()+ "] opsServer.startSchedulesOnFailOver nodename="+nodename+ " name="+name+ " primaryNode="+primaryNode);		
        	
        	ops = (Ops)opsobj.get(nodename);
			result = ops.startSchedulesOnFailOver(nodename, name);
		} catch (Exception e) {
			LogService.logException("OPS", "SERVER", "ERR_startSchedulesOnFailOver11", e);
			// Any exception is reported to the caller as "failure" rather than null.
			result = "failure";
		}	
        return result;
    }

    public static boolean fireAbnormalEvent(String subSystem, String eventId, String summary) {
	boolean isFired = false;
	try {
	    // Events go through the primary node's Ops object, which also names the node; false is
	    // returned on any failure.
	    Ops ops = (Ops)opsobj.get(primaryNode);
	    isFired = ops.fireAbnormalEvent(primaryNode, subSystem, eventId, summary);
	} catch (Exception e) {
		e.printStackTrace();
		LogService.logException("OPS", "SERVER", "ERR_fireAbnormalEvent", e);
	}
	return isFired;
    }

    public static boolean fireNormalEvent(String subSystem, String eventId, String summary) {
	boolean isFired = false;
	try {
	    Ops ops = (Ops)opsobj.get(primaryNode);
	    isFired = ops.fireNormalEvent(primaryNode, subSystem, eventId, summary);
	} catch (Exception e) {
		e.printStackTrace();
		LogService.logException("OPS", "SERVER", "ERR_fireNormalEvent", e);
	}
	return isFired;
    }
    
    public static boolean updateOpsNodeInfo(OpsNodeInfo opsInfo) {
        // Uses primaryNode as the node name.
        return updateOpsNodeInfo(primaryNode, opsInfo);
    }
    
    public static boolean updateOpsNodeInfo(String nodeName, OpsNodeInfo opsInfo) {
	boolean nodeInfo = false;
	
	try {
	    // The call goes to the primary node's Ops object with primaryNode as its name argument,
	    // whatever nodeName is passed; without a primary Ops object the result is false.
	    Ops ops = (Ops)opsobj.get(primaryNode);
	    if(ops != null){
	    	nodeInfo = ops.updateOpsNodeInfo(primaryNode, opsInfo);
	    } 
	} catch (Exception e) {
		e.printStackTrace();
		LogService.logException("OPS", "SERVER", "ERR_updateOpsNodeInfo", e);
	}
			
	return nodeInfo;
    }

    public static String getServerInfo(String srvname) {
        String xmlrep = "";
        Ops ops = null;
        try {
            // Asks the primary node's Ops object about srvname; on failure the initial empty
            // string is returned.
            ops = (Ops)opsobj.get(primaryNode);
            xmlrep = ops.getServerInfo(srvname);
        } catch (Exception e) {
        	e.printStackTrace();
			LogService.logException("OPS", "SERVER", "ERR_getServerInfo", e);
        }
        return xmlrep;
    }
    
    public static String getQueueWatcherInfo(String srvname, String queuename) {
        String xmlrep = "";
        Ops ops = null;
        try {
            ops = (Ops)opsobj.get(primaryNode);
            xmlrep = ops.getQueueWatcherInfo(srvname, queuename);
        } catch (Exception e) {
        	e.printStackTrace();
			LogService.logException("OPS", "SERVER", "ERR_getQueueWatcherInfo", e);
        }
        return xmlrep;
    }
    
    
    public static boolean lockAndAcquireToken(OpsNodeInfo opsInfo) {
    	boolean ret = false;
	    
		try {
		    Ops ops = (Ops)opsobj.get(primaryNode);
		    // Token acquisition goes through the primary node's Ops object; failures give false.
		    ret = ops.lockAndAcquireToken(primaryNode, opsInfo);
		} catch (Exception e) {
			e.printStackTrace();
			LogService.logException("OPS", "SERVER", "ERR_getAllNodeInfo2", e);
		}
		return ret;
    }
    
    // Loads the node's ops settings from the multinode properties and registers a new Ops object for it.
	public static String setupOpsForNode(String nodeName) {
		
		try{
			System.out.println("["+	(new java.sql.Timestamp(System.currentTimeMillis())).toString()+ "] I am in setupOpsForNode fro name="+nodeName);  			
			Properties prop=null;
			String propPath = opsProps.getProperty("prop_dir");								
			String clusterPropPath = opsProps.getProperty("multinodesProperties");				
			Properties p = null;
			// An explicit multinodesProperties path wins; otherwise the file is looked up under
			// prop_dir.
			if(clusterPropPath==null)
				p = Manager.loadProperties(propPath+File.separator+"multinodesCentralOps.properties");
			else
				p = Manager.loadProperties(clusterPropPath);								
			String temp = null;
			temp = p.getProperty(nodeName+".servername");
			// Properties rejects a null value, so a node missing any of these keys in the
			// multinode file throws here; the catch below then makes the method return null and no
			// Ops object is registered.
			opsProps.setProperty(nodeName+".servername",temp);
			temp = p.getProperty(nodeName+".displayname");
			opsProps.setProperty(nodeName+".displayname",temp);
			temp = p.getProperty(nodeName+".properties");
			opsProps.setProperty(nodeName+".properties",temp);
			temp = p.getProperty(nodeName+".classname");
			opsProps.setProperty(nodeName+".classname",temp);
			temp = p.getProperty(nodeName+".servertype");
			
			opsProps.setProperty(nodeName+".servertype",temp);
			
			temp = p.getProperty(nodeName+".jndi");
			opsProps.setProperty(nodeName+".jndi",temp);
	
			// The node's own properties file, named by the value just copied, is loaded into
			// opssrv.
			prop = Manager.loadProperties(opsProps.getProperty(nodeName+".properties"));
			opssrv.put(nodeName, prop);
			// Overwrites the servertype just copied from the multinode file, so every node set up
			// here is treated as an app server.
			opsProps.put(nodeName+".servertype","APPSERVER");
	
			Ops newOps = (Ops) Class.forName(opsProps.getProperty(nodeName+".classname")).newInstance();
			
			// The node is registered before setProperties, so the object holds the complete table
			// of per-node properties, its own entry included.
			opsobj.put(nodeName, newOps);
			
			System.out.println("setupOpsForNode opsobj.put name="+nodeName);				
			newOps.setProperties(opssrv);				
			
			// Every setup resets the shared ops URL.
			Ops.opsUrl = getOpsURL();
			System.out.println("["+	(new java.sql.Timestamp(System.currentTimeMillis())).toString()+ "] I am in setupOpsForNode returning");  						
			// The node's url setting is returned; any failure during setup returns null instead.
			return prop.getProperty("url");					
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
			
	}

	/**
	 * Every node gets an instance of the primary node's Ops class, not one named after itself.
	 */
	public static void setupOps(OpsNodeInfo nodeInfo) {
		System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] I am in setupOps for node=" + nodeInfo.nodeName);
		try {
			System.out.println("setupOps primaryNode=" + primaryNode + " node=" + nodeInfo.nodeName);
			// The class name comes from the primary node's classname property, or in multi-node
			// installs from the multi-node file when opsProps lacks it.
			String classname = opsProps.getProperty(primaryNode + ".classname");
			System.out.println("setupOps primaryNode=" + primaryNode + " node=" + nodeInfo.nodeName);
			// fall back to the multi node properties for the Ops class name
			if (classname == null && multipleNodes) {
				String propDir = opsProps.getProperty("prop_dir");
				String clusterPropPath = opsProps.getProperty("multinodesProperties");
				Properties prop = null;
				if (clusterPropPath == null) {
					prop = Manager.loadProperties(propDir + File.separator + "multinodesCentralOps.properties");
				} else {
					prop = Manager.loadProperties(clusterPropPath);
				}
				if (prop != null) {
					classname = prop.getProperty(primaryNode + ".classname");
				}
			}
			if (classname == null) {
				System.out.println("Error: " + primaryNode + ".classname is null");
			}
			System.out.println("setupOps classname=" + classname);
			opsProps.getProperty("prop_dir");
			String propFile = opsProps.getProperty(primaryNode + ".properties");
			System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] setupops " + propFile);
			String tStr = opsProps.getProperty("timetolerance");
			// Default is 60000 ms. A "timetolerance" of 30 gives 30000 ms.
			long tolerance = 60000L;
			if (tStr != null) {
				// tolerance is configured in seconds
				tolerance = Long.parseLong(tStr) * 1000L;
			}
			// Without multiple nodes or a per-node file, the node's properties hold only its url.
			Properties prop = new Properties();
			if (multipleNodes && opsProps.getProperty(nodeInfo.nodeName + ".properties") != null) {
				propFile = opsProps.getProperty(nodeInfo.nodeName + ".properties");
				System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] setupops multipleNodes " + propFile);
				prop = Manager.loadProperties(propFile);
			}
			prop.setProperty("url", nodeInfo.nodeURL);
			// This is stored before the Ops class is loaded. If classname is null, Class.forName
			// throws, and the node keeps its properties but gets no opsobj entry.
			// getAppServerNodes then never lists it.
			opssrv.put(nodeInfo.nodeName, prop);
			// getAppServerNodes lists only nodes marked APPSERVER.
			opsProps.put(nodeInfo.nodeName + ".servertype", "APPSERVER");
			Ops o3 = (Ops) Class.forName(classname).newInstance();
			opsobj.put(nodeInfo.nodeName, o3);
			System.out.println("setupOps opsobj.put nodeInfo.nodeName=" + nodeInfo.nodeName);
			// Hands over the shared table of all nodes, not just this node's properties.
			o3.setProperties(opssrv);
			Ops.opsUrl = getOpsURL();
			// check that the time on an active secondary ASI node matches the primary node
			if (nodeInfo.isASI() && !nodeInfo.nodeName.equals(primaryNode) && isNodeActive(nodeInfo.nodeName)) {
				// The node's clock is read as milliseconds text.
				String timeStr = o3.getSystemTime(nodeInfo.nodeName);
				if (timeStr == null) {
					// Asks for the node's time once more after 20 seconds before giving up.
					Thread.sleep(20000L);
					timeStr = o3.getSystemTime(nodeInfo.nodeName);
				}
				long currentTime = System.currentTimeMillis();
				LogService.log("OPS", "SERVER", "INFO_Timestamp_currentTime", new Object[] { "" + primaryNode, "" + new Timestamp(currentTime).toString() });
				// Both times were taken before this pause, so waiting for a node still below
				// OPS_AVAILABLE does not change the difference measured.
				if (nodeInfo.nodeStatus < OpsNodeInfo.getRunLevel("OPS_AVAILABLE")) {
					Thread.sleep(30000L);
				}
				if (timeStr != null) {
					long nodeTime = Long.parseLong(timeStr);
					LogService.log("OPS", "SERVER", "INFO_Timestamp_nodeTime", new Object[] { "" + nodeInfo.nodeName, "" + new Timestamp(nodeTime).toString() });
					// With the default tolerance of 60000 ms, clocks 75000 ms apart raise a
					// TimeNotSync event.
					if (Math.abs(currentTime - nodeTime) > tolerance) {
						LogService.logWarn("OPS", "SERVER", "WARN_primaryNode", new Object[] { "" + primaryNode, "" + nodeInfo.nodeName, "" + tolerance });
						fireAbnormalEvent("ClusterEvent", "TimeNotSync", "Time on " + nodeInfo.nodeName + " is not synchronized with " + primaryNode);
					}
				} else {
					LogService.logWarn("OPS", "SERVER", "WARN_nodeInfo_nodeName", new Object[] { "" + nodeInfo.nodeName });
					LogService.logWarn("OPS", "SERVER", "WARN_SYNCHRONIZE");
				}
			}
		} catch (Exception e) {
			System.out.println(" OpsServer setupOps : caught exception");
			e.printStackTrace();
		}
	}

	public static Hashtable getAppServerNodes() {
		// Without the ASI filter every app server node is listed.
		return getAppServerNodes(false);
	}

	/**
	 * Nodes with no node info entry are kept even when asiOnly is set. Outside a cluster each node
	 * is pinged, and a null reply counts as down. Each result is a Boolean keyed by node name.
	 */
	private static Hashtable getAppServerNodes(boolean asiOnly) {
		Enumeration keys = opsobj.keys();
		Hashtable hash = new Hashtable();
		HashMap nodeInfoMap = null;
		if (asiOnly) {
			nodeInfoMap = getAllNodesInfo();
		}
		while (keys.hasMoreElements()) {
			String server_name = (String) keys.nextElement();
			boolean addnode = true;
			// when only ASI nodes are wanted, skip nodes known not to be ASI
			if (nodeInfoMap != null) {
				OpsNodeInfo nodeInfo = (OpsNodeInfo) nodeInfoMap.get(server_name);
				if (nodeInfo != null && !nodeInfo.isASI()) {
					addnode = false;
				}
			}

			if (addnode) {
				String serverType = (String) opsProps.get(server_name + ".servertype");
				// Every opsobj node needs a servertype property, or equals throws out of this
				// method; only APPSERVER nodes are listed.
				if (serverType.equals("APPSERVER")) {
					Ops ops = (Ops) opsobj.get(server_name);
					boolean active = true;
					// Outside a cluster the node is pinged; in a cluster isNodeActive decides,
					// reading the node info again for each node.
					if (!clustered) {
						String str = ops.ping(server_name);
						if (str == null) {
							active = false;
						}
					} else {
						if (!isNodeActive(server_name)) {
							active = false;
						}
					}
					if (!active) {
						hash.put(server_name, new Boolean(false));
					} else {
						hash.put(server_name, new Boolean(true));
					}
				}
			}
		}
		return hash;
	}

	public static Hashtable getAppServerNodes2() {
		Enumeration keys = opsobj.keys();
		Hashtable hash = new Hashtable();
		HashMap nodeInfoMap = null;
		if (clustered) {
			nodeInfoMap = getAllNodesInfo();
		}
		while (keys.hasMoreElements()) {
			String server_name = (String) keys.nextElement();
			String serverType = (String) opsProps.get(server_name + ".servertype");
			// Same rule as getAppServerNodes: every node needs a servertype property, and only
			// APPSERVER nodes are listed, each with its status.
			if (serverType.equals("APPSERVER")) {

				boolean active = true;

				if (!clustered) {
					Ops ops = (Ops) opsobj.get(server_name);
					String str = ops.ping(server_name);
					if (str == null) {
						active = false;
					}
				} else {
					if (!isNodeActive(server_name)) {
						active = false;
					}
				}
				if (!active) {
					hash.put(server_name, new Boolean(false));
				} else {
					hash.put(server_name, new Boolean(true));
				}
			}
		}
		return hash;
	}

	public static boolean isTokenNode() {
		System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] OpsServer.isTokenNode opsToken=" + opsToken);
		return opsToken;
	}

	public static void setToken(boolean token) {
		opsToken = token;
		System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] OpsServer.setToken opsToken=" + opsToken);
	}

	public static String getPrimaryNode() {
		return primaryNode;
	}

	/**
	 * Always routed through the primary node's Ops object. Returns false on any failure, including
	 * a primary that was never set up.
	 */
	public static boolean clearJNDICache(String nodeName) {
		boolean result = false;
		try {
			// node name is the key for the hashtable.
			Ops ops = (Ops) opsobj.get(primaryNode);
			result = ops.clearJNDICache(primaryNode, nodeName);
		} catch (Exception e) {
			e.printStackTrace();
			LogService.logException("OPS", "SERVER", "ERR_clearJNDICache", e);
		}
		return result;

	}

	public static void clearOpsCache(String nodeName) {
		try {
			// Clears the cached JNDI entry OpsServer_<node> for the node.
			JNDIService.clearJNDICache("OpsServer_" + nodeName, nodeName);
			if (nodeName.equals(primaryNode)) {
				// The workflow engine entry is cleared only for the primary node.
				JNDIService.clearJNDICache("WorkFlowEngineRMI", nodeName);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			LogService.logException("OPS", "SERVER", "ERR_clearJNDICache", ex);
		}
	}

	/**
	 * Picks a node to notify after lockNotifyNode, which starts as the primary node. Candidates
	 * follow Hashtable key order, not name order. heartBeatThread must be set, and every name in
	 * the status table needs an entry in the node info map.
	 */
	public static String getNextActiveLockNode() {
		// Fails with NullPointerException if the heartbeat thread has not been started.
		Hashtable opsStatus = heartBeatThread.getOpsNodeStatus();
		HashMap nodeInfoMap = getAllNodesInfo();
		if (lockNotifyNode == null) {
			lockNotifyNode = primaryNode;
		}
		// With keys [A, B, C] and lockNotifyNode A, B is tried first, then C, then a scan from the
		// first key that skips the primary.
		Object[] array = opsStatus.keySet().toArray();
		OpsNodeInfo oni = null;
		for (int i = 0; i < array.length; i++) {
			String name = (String) array[i];
			if (name.equals(lockNotifyNode)) {
				// get next Active one except primary node
				int j = -1;
				// Wraps to the first key when lockNotifyNode is the last one.
				if (i == array.length - 1) {
					j = 0;
				} else {
					j = i + 1;
				}
				String newNode = (String) array[j];
				oni = (OpsNodeInfo) nodeInfoMap.get(newNode);
				// The first candidate must be non-primary, ASI, active and not have SHUTDOWN in
				// its extended status.
				if (!newNode.equals(primaryNode) && oni.isASI()) {
					Boolean bool = (Boolean) opsStatus.get(newNode);
					if (bool.booleanValue() && oni.getExtendedStatus().indexOf("SHUTDOWN") < 0) {
						return newNode;
					}
				}
				// Next try the next one
				if (j == array.length - 1) {
					j = 0;
				} else {
					j++;
				}
				newNode = (String) array[j];
				oni = (OpsNodeInfo) nodeInfoMap.get(newNode);
				Boolean bool = (Boolean) opsStatus.get(newNode);
				// This second candidate is accepted on active status and ASI alone.
				if (bool.booleanValue() && oni.isASI()) {
					return newNode;
				}
				// finally we have to loop through the node status list
				for (int k = 0; k < array.length; k++) {
					String temp = (String) array[k];
					if (temp.equals(primaryNode))
						continue;
					bool = (Boolean) opsStatus.get(temp);
					oni = (OpsNodeInfo) nodeInfoMap.get(temp);
					if (bool.booleanValue() && oni.isASI() && oni.getExtendedStatus().indexOf("SHUTDOWN") < 0) {
						return temp;
					}
				}
			}
		}
		// Reached when lockNotifyNode is not in the status table or no node qualifies.
		return null;
	}

	public static boolean setNodeStatus() {
		boolean result = false;
		try {
			Ops ops = (Ops) opsobj.get(primaryNode);
			// Status is gathered, pinging nodes when not clustered, even if the primary has no Ops
			// object.
			Hashtable status = getAppServerNodes();
			if (ops != null) {
				// The status table goes to the primary node's Ops object.
				result = ops.setNodeStatus(primaryNode, status);
			} else {
				LogService.logWarn("OPS", "SERVER", "WARN_primaryNode", new Object[] { "Not able to set Ops Node status for node:" + primaryNode });
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogService.logException("OPS", "SERVER", "ERR_clearJNDICache1", e);
		}
		return result;
	}

	public static ArrayList getDistinctScheduleNodes() {
		ArrayList list = null;
		try {
			// Asks the primary node for its distinct schedule nodes; null on failure or without a
			// primary Ops object.
			Ops ops = (Ops) opsobj.get(primaryNode);
			if (ops != null) {
				list = ops.getDistinctScheduleNodes(primaryNode);
			} else {
				LogService.logWarn("OPS", "SERVER", "WARN_primaryNode", new Object[] { "Not able to get Distinct Schedule Nodes for primaryNode:" + primaryNode });
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogService.logException("OPS", "SERVER", "ERR_getDistinctScheduleNodes", e);
		}
		return list;
	}

	/**
	 * Static and synchronized, so only one command runs at a time across the class. Returns null
	 * when url is null or on any failure; otherwise returns the response body with every line
	 * ending in a newline.
	 */
	public static final synchronized String command(String url, String command) {
		if (url == null) {
			System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] OPS URL is null ");
			return null;
		}

		try {
			String apsig = "";
			String cmd = command;
			// cmd is the path before ?, so SHUTDOWN?name=n1 gives SHUTDOWN; a ? at position 0 is
			// not treated as a query.
			if (command.indexOf('?') > 0) {
				cmd = cmd.substring(0, cmd.indexOf('?'));
			}
			// seckey is the command path, a colon and the current time in milliseconds; the signed
			// string is seckey followed by the query part ("?..."), if any.
			String secKey = cmd + ":" + String.valueOf(System.currentTimeMillis());
			byte[] sig = null;

			try {
				// For SHUTDOWN?name=n1 the signed text is SHUTDOWN:<millis>?name=n1, which is what
				// run rebuilds on the receiving side from the query without sig and seckey.
				sig = CommonUtil.createSignature(secKey + command.substring(cmd.length()));
			} catch (UnrecoverableKeyException e) {
				e.printStackTrace();
			}

			int lz = 0;

			// Without a signature nothing is sent; the exception is caught below and null
			// returned.
			if (sig == null) {
				throw new Exception("Could not create signature!");
			} else {
				lz = sig.length;
			}

			// size of the base64 output, rounded up to a multiple of 4
			lz += lz / 3;

			// Worked size: a 128-byte signature gives 128 + 42 = 170, raised to 172, which is
			// exactly the base64 length of 128 bytes.
			for (; lz % 4 != 0; lz++)
				;

			byte[] out = new byte[lz];

			CommonUtil.base64EncodeLine(sig, out, sig.length);

			String base64sig = new String(out);

			// The signature and seckey are URL-encoded with java.net.URLEncoder, since base64 text
			// can contain + and /.
			apsig = "?sig=" + URLEncoder.encode(base64sig);

			// Appends the signature with "&" when the command already has a query; otherwise "?"
			// starts the query.
			if (command.indexOf("?") > 0) {
				apsig = "&sig=" + URLEncoder.encode(base64sig);
			}

			apsig += "&seckey=" + URLEncoder.encode(secKey);

			System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] URL " + url + command);

			URL u = new URL(url + "/" + command + apsig);

			URLConnection uc = u.openConnection();

			System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] comand() open connection completed");

			// An error status from the other server makes getInputStream throw, which ends in the
			// catch and a null return.
			BufferedReader in = new BufferedReader(new InputStreamReader(uc.getInputStream(), "UTF8"));

			String input;

			StringBuffer sb = new StringBuffer();

			try {
				while ((input = in.readLine()) != null) {
					System.out.println(" comand() reading buffered reader");
					sb.append(input);
					sb.append("\n");
				}

				System.out.println(" comand() before close");
			} finally {
				in.close();
			}

			System.out.println(" Returing from comand() ");

			return sb.toString();
		} catch (Exception e) {

			System.out.println("Can't connect to OPS! Make sure OPS server completed startup process! " + url);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns "up", "error: " plus a status code or node status, or null when the node has no
	 * properties.
	 */
	private String doIsUp(String name, boolean setAppServerURL) {
		String returnVal = null;

		Properties p = (Properties) opssrv.get(name);

		if (LogService.out.debug) {
			LogService.logDebug("OPS", "SERVER", "DEB_ISUP", new Object[] { "" + name });
		}

		HashMap nodeInfoMap = getAllNodesInfo();
		OpsNodeInfo oni = null;
		if (nodeInfoMap != null) {
			oni = (OpsNodeInfo) nodeInfoMap.get(name);
		}
		// unknown nodes outside a cluster and ASI nodes are checked over http;
		// other nodes are judged by their status in the node info
		if (oni == null && !clustered || (oni != null && oni.isASI())) {

			if (p != null) {
				// use http protocol to make the call
				String surl = p.getProperty("url");
				surl = "http:" + surl.substring(surl.indexOf(':') + 1);

				if (LogService.out.debug) {
					LogService.logDebug("OPS", "SERVER", "DEB_ISUP1", new Object[] { "" + surl });
				}

				com.obbenor.woodstock.util.URL u = com.obbenor.woodstock.util.URL.fetch(surl);
				if (setAppServerURL) {
					appServerURLs.put(name, request); // remember the request for this node
				}
				// URL.fetch marks a failed fetch with error 1; its status code goes into the
				// reply.
				if (u.error == 1) {
					LogService.logError("OPS", "SERVER", "ERR_ISUP_FAIL", new Object[] { "" + name, "" + surl });
					if (LogService.out.debug) {
						LogService.logDebug("OPS", "SERVER", "DEB_not");
					}
					returnVal = "error: " + u.statusCode;
				} else {
					// Records only the first successful check of each node.
					if (appServerStarted.get(name) == null) {
						appServerStarted.put(name, request);
						System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] up");
						System.out.println(" up");
					}
					returnVal = "up";
				}
			}
		} else if (oni != null && oni.nodeStatus == OpsNodeInfo.getRunLevel("OPS_AVAILABLE")) {
			// Other nodes count as up only when their node status is OPS_AVAILABLE.
			returnVal = "up";
		} else {
			returnVal = "error: " + (oni != null ? "" + oni.nodeStatus : "unknown node:" + name);
		}
		return returnVal;
	}

	/**
	 * Periodically calls doIsUp until the node is up or the total wait time has passed.
	 * 
	 * @param name
	 * @param appServerURLsObject
	 */
	private void waitForRestart(String name, Object appServerURLsObject) {
		boolean doLoop = true;

		// At 5 seconds per sleep this allows up to 600 sleeps, so at most 601 checks. An interrupt
		// is logged and the loop continues.
		long totalWaitTime = 50 * 60 * 1000;// 50 minutes
		long sleepTime = 5000;
		long counter = 0;

		while (doLoop) {
			// doIsUp must give a non-null result, which for nodes checked over http needs
			// properties in opssrv; a null result fails the equals call.
			String result = doIsUp(name, false);
			if ((result.equals("up"))) {
				// store the saved request information
				// back into appServerURLs hashtable
				doLoop = false;
				appServerURLs.put(name, appServerURLsObject);
			} else {
				if (counter * sleepTime < totalWaitTime) {
					try {
						Thread.sleep(sleepTime);
					} catch (InterruptedException ie) {
						LogService.logException("OPS", "SERVER", "ERR_NO_MSG_EXCEP3", ie);
					}

					counter++;
				} else {
					// put out a message to the admin and then exit out of loop
					doLoop = false;
					LogService.log("OPS", "SERVER", "INFO_AppServerMonitor");
				}
			}
		}
	}

	/**
	 * Updates no row when the name is unknown. Failures are only printed, and the statement and
	 * pooled connection are always released.
	 */
	public void updateOpsNodeStatus(String name, int status, String extStatus) {
		Connection conn = null;
		PreparedStatement psmt = null;
		int ret = -1;
		try {
			conn = Conn.getConnection("dbNoTransPool");
			// Writes run level and extended status together for one node.
			psmt = conn.prepareStatement("UPDATE OPS_NODE_INFO SET NODE_STATUS=?, EXTENDED_STATUS=? WHERE NODE_NAME=?");
			psmt.setInt(1, status);
			psmt.setString(2, extStatus);
			psmt.setString(3, name);
			ret = psmt.executeUpdate();
		} catch (Exception e) {
			System.out.println("Error updating Ops node status!");
			e.printStackTrace();
		} finally {
			try {
				if (psmt != null) {
					psmt.close();
				}
				if (conn != null) {
					Conn.freeConnection(conn, "dbNoTransPool");
				}
			} catch (SQLException e) {
				System.out.println(" OpsServer exception in finally");
			}
		}
	}

	// not syncronized call
	private void updateOpsExetendedStatus(String msg, String name) {
		// Writes only EXTENDED_STATUS. shutdownServer's messages all start with SHUTDOWN, which
		// getNextActiveLockNode looks for to pass over nodes being shut down.
		Connection conn = null;
		PreparedStatement psmt = null;
		int ret = -1;
		try {
			conn = Conn.getConnection("dbNoTransPool");
			psmt = conn.prepareStatement("UPDATE "
					+ "OPS_NODE_INFO" + " SET " + "EXTENDED_STATUS" + "=?"
					+ "  WHERE " + "NODE_NAME" + "=?");
			psmt.setString(1, msg);
			psmt.setString(2, name);
			ret = psmt.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (psmt != null)
					psmt.close();
				if (conn != null)
					Conn.freeConnection(conn, "dbNoTransPool");
			} catch (SQLException e1) {
				System.out.println(" OpsServer exception in finally");
			}
		}
	}

	/**
	 * Releases the token held by the named node.
	 */
	public static void giveUpToken(String name) {
		Connection conn = null;
		PreparedStatement psmt = null;
		int ret = -1;
		try {
			conn = Conn.getConnection("dbNoTransPool");
			// Sets TOKEN to 0 for the named node only; an unknown name updates no row.
			psmt = conn.prepareStatement("UPDATE OPS_NODE_INFO SET TOKEN=0"
					+ " WHERE " + "NODE_NAME" + "=?");
			psmt.setString(1, name);
			ret = psmt.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (psmt != null)
					psmt.close();
				if (conn != null)
					Conn.freeConnection(conn, "dbNoTransPool");
			} catch (SQLException e1) {
				System.out.println(" OpsServer exception in finally");
			}
		}
	}

	public static void refreshServer(String id) {
		try {

			// A server without a ".servertype" property throws here. The catch then ends the loop,
			// so later servers are not refreshed.
			for (Enumeration keys = opsobj.keys(); keys.hasMoreElements();) {

				String server_name = (String) keys.nextElement();
				String serverType = (String) opsProps.get(server_name
						+ ".servertype");

				if (serverType.equals("APPSERVER")) {
					Ops ops = (Ops) opsobj.get(server_name);
					ops.refreshServer(server_name, id);
				}

			}
		} catch (Exception e) {
			System.out.println("["
					+ (new Timestamp(System.currentTimeMillis())).toString()
					+ "] " + "Refresh server got exception " + id);
		}
	}

	public static void refreshServer(String id, String name) {
		try {

			Ops ops = (Ops) opsobj.get(name);
			LogService.log("OPS", "SERVER", "INFO_shutdown",
					new Object[] { "" + id });

			// If shutdown throws, startup is skipped and the server stays down.
			ops.shutdownServer(name, id);
			LogService.log("OPS", "SERVER", "INFO_Refresh",
					new Object[] { "" + id });

			ops.startupServer(name, id);

			LogService.log("OPS", "SERVER", "INFO_Refresh1",
					new Object[] { "" + id });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts up the heart beat thread.
	 */
	public synchronized static void startHeartBeatThread(String name,
			boolean isASI) {
		// In multi-node installs every call resets the primary node, even after the thread exists.
		if (multipleNodes) {
			if (isASI) {
				setPrimaryNode(name);
			} else {
				// The node name must contain "AC", because a missing one makes indexOf return -1
				// and substring throw. The primary node is the part before it, so "node1AC2" gives
				// "node1".
				String pNode = name.substring(0, name.indexOf("AC"));
				System.out.println("Set primary node " + pNode);
				setPrimaryNode(pNode);
			}

		}
		// Only the first call creates and starts the heartbeat thread.
		if (heartBeatThread != null) {
			return;
		}
		System.out.println("["
				+ (new Timestamp(System.currentTimeMillis())).toString() + "] "
				+ "Starting heartbeat thread");
		// The thread gets the app server status table as it is at this moment.
		heartBeatThread = new OpsNodeHeartbeatThread(OpsServer.getAppServerNodes(),
				heartbeat, nodeStatusCheckInterval);
		Thread th = new Thread(heartBeatThread, "Ops.HeartBeatThread");
		th.start();
	}

	public static boolean checkClusterLicense() {
		boolean result = true;
		int numNodesAllowed = OpsServer.getClusterLicense();

		// -2 always refuses and -1 always allows, both without touching the database.
		if (numNodesAllowed == -2)
			return false;
		if (numNodesAllowed == -1)
			return true;

		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		Properties p = Manager.getProperties();

		// The pool name is the value of the dbNoTransPool property, not the literal name the other
		// queries use.
		String dbPool = (String) p.get("dbNoTransPool");
		try {
			int activeNodes = 0;
			conn = JDBCService.getConnection(dbPool);
			psmt = conn.prepareStatement("SELECT NODE_NAME FROM OPS_NODE_INFO");
			rs = psmt.executeQuery();
			while (rs.next()) {
				String name = rs.getString(1);
				// Each node in OPS_NODE_INFO is checked live with isNodeActive.
				if (OpsServer.isNodeActive(name))
					activeNodes++;
			}
			// Reaching the allowed count already fails. With 2 allowed and 2 active, the result is
			// false.
			if (activeNodes >= numNodesAllowed) {
				System.out.println("ERROR: Exceeded max number of nodes allowed. ");
				System.out.println("ERROR: Current active nodes is "
						+ activeNodes + ". License allows " + numNodesAllowed);
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogService.logException("OPS", "SERVER", "ERR_OpsServerRMIImpl21", e);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (psmt != null)
					psmt.close();
				if (conn != null)
					JDBCService.freeConnection(conn);
			} catch (SQLException e1) {
				e1.printStackTrace();
				System.out
						.println("["
								+ (new Timestamp(System.currentTimeMillis()))
										.toString() + "] "
								+ "OpsServer exception in checkClusterLicense finally");
			}
		}
		return result;
	}

	public static boolean checkAdapterContainerLicense() {
		// Returns true whatever the install.
		return true;
	}

	public static int getClusterLicense() {
		// -1 is the value that checkClusterLicense treats as no limit.
		int result = -1;
		return result;
	}

	public static boolean validStartSafemode() {
		boolean ret = true;
		if (!clustered)
			return ret;
		HashMap nodeInfoMap = OpsServer.getAllNodesInfo();
		// When no node info is available, starting in safemode is allowed.
		if (nodeInfoMap == null)
			return true;
		Set keys = nodeInfoMap.keySet();
		Iterator it = keys.iterator();
		while (it.hasNext()) {
			String serverName = (String) it.next();

			// The primary node never blocks safemode. The name match ignores case.
			if (serverName.equalsIgnoreCase(primaryNode))
				continue; // skip the primary node
			OpsNodeInfo nodeInfo = (OpsNodeInfo) nodeInfoMap.get(serverName);
			int status = nodeInfo.getStatus();
			// Starting, available and safemode nodes block safemode, and so does any status above
			// 300. Each one blocks only if it is also reported active.
			if ((status == OpsNodeInfo.getRunLevel("OPS_STARTING"))
					|| (status == OpsNodeInfo.getRunLevel("OPS_AVAILABLE"))
					|| (status == OpsNodeInfo.getRunLevel("OPS_SAFEMODE"))
					|| (status > 300)) {
				// A node in a blocking state stops safe mode only if isNodeActive confirms it; the
				// first such node ends the scan.
				if (OpsServer.isNodeActive(serverName)) {
					ret = false;
					break;
				}
			}
		}
		return ret;
	}

	private static void removeServerMonitorInfo(String name) {
		// All four tracking collections are cleared together so they stay consistent for the name.
		started.removeElement(name);
		appServerURLs.remove(name);
		appServerStartRequests.remove(name);
		appServerStarted.remove(name);
	}

	private static String constructShutdownURL(String serverName,
			String timeoutForQueues, String timeoutForAdapters,
			String bpCompletionPolicy, String bpDrainPolicy) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("SHUTDOWN");

		// A null server name targets every local node. Empty or null options are left out, and
		// values are not encoded. For example, ("n1", "30", null, "", "x") gives
		// "SHUTDOWN?name=n1&timeoutForQueues=30&bpDrainPolicy=x".
		buffer.append("?").append("name").append("=");
		if (serverName != null) {
			buffer.append(serverName);
		} else {
			buffer.append("allLocalNodes");
		}

		if (timeoutForQueues != null && timeoutForQueues.length() > 0) {
			buffer.append("&").append("timeoutForQueues").append("=");
			buffer.append(timeoutForQueues);
		}

		if (timeoutForAdapters != null && timeoutForAdapters.length() > 0) {
			buffer.append("&").append("timeoutForAdapters").append("=");
			buffer.append(timeoutForAdapters);
		}

		if (bpCompletionPolicy != null && bpCompletionPolicy.length() > 0) {
			buffer.append("&").append("bpCompletionPolicy").append("=");
			buffer.append(bpCompletionPolicy);
		}

		if (bpDrainPolicy != null && bpDrainPolicy.length() > 0) {
			buffer.append("&").append("bpDrainPolicy").append("=");
			buffer.append(bpDrainPolicy);
		}

		return buffer.toString();
	}

	/**
	 * Check if serverName is the only active node running on the same OPS url
	 */
	private static boolean isLastLiveServerOnNode(String serverName) {
		System.out.println("Calling isLastLiveServerOnNode serverName=" + serverName);
		boolean lastOne = true;
		HashMap nodeInfoMap = null;

		nodeInfoMap = OpsServer.getAllNodesInfo();

		// Without node info this server is taken to be the last one.
		if (nodeInfoMap == null)
			return true;

		Collection c = nodeInfoMap.values();
		Iterator itr = c.iterator();
		while (itr.hasNext()) {
			OpsNodeInfo node = (OpsNodeInfo) itr.next();
			System.out.println("Node=" + node.nodeName + " url=" + node.opsURL);
			// The server's own entry is skipped, matching ignoring case.
			if (serverName.equalsIgnoreCase(node.nodeName))
				continue;
			String anotherNodeUrl = node.opsURL;

			// A node reporting this process's own OPS URL runs on the same node.
			if ((anotherNodeUrl.equalsIgnoreCase(OpsServer.getOpsURL()))) { // This
																			// is
																			// a
																			// server
																			// running
																			// on
																			// the
																			// same
																			// node
				System.out
						.println("Found another node with same URL nodeName="
								+ node.nodeName);
				// Only available or starting servers count as live. Servers in any other state
				// sharing the URL do not stop this one from being last.
				if ((node.nodeStatus == OpsNodeInfo
						.getRunLevel("OPS_AVAILABLE"))
						|| (node.nodeStatus == OpsNodeInfo
								.getRunLevel("OPS_STARTING"))) { // There
																	// is
																	// another
																	// node
																	// with
																	// same
																	// URL
																	// and
																	// with
																	// running
																	// servers
					System.out.println("Node " + node.nodeName
							+ " is still active");
					lastOne = false;
					break;
				}
			}
		}
		return lastOne;
	}

	private static boolean isNodeValid(String serverName) {
		boolean valid = true;
		HashMap nodeInfoMap = OpsServer.getAllNodesInfo();

		// With no node info at all, only the primary node is valid. With info present, the name
		// must be a key in the map.
		if (nodeInfoMap == null && !primaryNode.equalsIgnoreCase(serverName)) {
			valid = false;
		} else if (nodeInfoMap != null) {
			OpsNodeInfo nodeInfo = (OpsNodeInfo) nodeInfoMap.get(serverName);

			if (nodeInfo == null)
				valid = false;
		}
		return valid;
	}

	private static boolean isServerOnRemoteNode(String serverName) {
		HashMap nodeInfoMap = OpsServer.getAllNodesInfo();

		// Without node info every server counts as local.
		if (nodeInfoMap == null)
			return false;

		OpsNodeInfo nodeInfo = (OpsNodeInfo) nodeInfoMap.get(serverName);

		// The server must be present in the node map. A missing entry leaves nodeInfo null, and
		// reading its opsURL would throw.
		if (OpsServer.getOpsURL() != null
				&& OpsServer.getOpsURL().equalsIgnoreCase(nodeInfo.opsURL))
			return false;
		return true;
	}

	private static String[] opsURLsOfOtherNodes() {
		ArrayList urls = new ArrayList();
		HashMap nodeInfoMap = OpsServer.getAllNodesInfo();
		// The node map must be non-null here. Unlike the other callers of getAllNodesInfo, this
		// method has no null check.
		Collection c = nodeInfoMap.values();
		Iterator itr = c.iterator();
		while (itr.hasNext()) {
			OpsNodeInfo node = (OpsNodeInfo) itr.next();
			// This collects each distinct URL other than this node's own. Matching ignores case,
			// and only the first spelling seen is kept.
			if (!node.opsURL.equalsIgnoreCase(OpsServer.getOpsURL())) {
				if (!urls.contains(node.opsURL))
					urls.add(node.opsURL);
			}
		}
		return (String[]) urls.toArray(new String[0]);
	}

	private void shutdownServer(String serverName, StringBuffer output,
			Ops ops, String serverType, String timeoutForQueues,
			String timeoutForAdapters, String bpCompletionPolicy,
			String bpDrainPolicy, ArrayList threadList,
			boolean wholeClusterShutdown) {
		System.out.println("SHUTDOWN: Shutting down server" + " serverName="
				+ serverName + " serverType=" + serverType
				+ " timeoutForQueues=" + timeoutForQueues
				+ " timeoutForAdapters=" + timeoutForAdapters
				+ " bpCompletionPolicy=" + bpCompletionPolicy
				+ " bpDrainPolicy=" + bpDrainPolicy
				+ " wholeClusterShutdown=" + wholeClusterShutdown);
		try {
			// Monitoring entries are cleared before shutting down, so they are gone even if the
			// shutdown throws.
			removeServerMonitorInfo(serverName);
			String t = null;
			// Only the exact type APPSERVER gets the policy and timeout options; other types get
			// the plain shutdown.
			if ("APPSERVER".equals(serverType)) {
				t = ops.shutdownAppServer(serverName, timeoutForQueues,
						timeoutForAdapters, bpCompletionPolicy, bpDrainPolicy,
						wholeClusterShutdown);
			} else {
				t = ops.shutdown(serverName, wholeClusterShutdown);
			}
			if (t != null) {
				output.append(t);
				output.append("\n");
			}
		} catch (Exception ee) {
			LogService.logException("OPS", "SERVER", "ERR_OpsServer6",
					new Object[] { "" + serverName }, ee);
		} finally {
			try {
				// This sits in finally so the RMI binding is removed even when the shutdown call
				// failed.
				JNDIService.removeRMI("OpsServer_" + serverName);
			} catch (Exception ex) {
				LogService.out.log("OPS", "NOAPP", "INFO_NoAppOps3",
						new Object[] { "" + serverName });
			}
		}

		// The stop notice is added to the reply even if the shutdown call failed.
		output.append("Issuing stop command\n");
		System.out.println("SHUTDOWN: Issuing Stop " + serverName);
		updateOpsExetendedStatus("SHUTDOWN: Issuing Stop ", serverName);
		// Stop is sent whatever happened in the shutdown call above.
		ops.stop(serverName);

		// Only when no other server on this ops URL is available or starting are the remote
		// shutdown threads joined, so the reply waits for the other ops servers.
		if (isLastLiveServerOnNode(serverName)) {
			// We have to wait for all shutdown request sent to other nodes to
			// finish

			if (threadList != null && threadList.size() > 0) {
				System.out
						.println("SHUTDOWN: Waiting for other remote nodes to finish shutting down. Threads to join total="
								+ threadList.size());
				for (int i = 0; i < threadList.size(); i++) {
					try {
						ShutdownCommandThread thread = (ShutdownCommandThread) threadList
								.get(i);
						// A failed join is only reported, and waiting continues with the next
						// thread.
						thread.join();
					} catch (Exception ex) {
						System.out.println("SHUTDOWN: Thread join failed");
					}
				}
			}
		} else {
			// This branch runs when another server on this node is still available or starting.
			System.out.println("SHUTDOWN: Server " + serverName
					+ " has been shutdown");
			// The extended status records the stop, which getNextActiveLockNode uses to pass over
			// this node.
			updateOpsExetendedStatus("SHUTDOWN: Server " + serverName
					+ " has been shutdown", serverName);
		}
	}

	public static boolean isNodeActiveInDB(String name) {
		if (name == null)
			return false;
		HashMap nodeInfoMap = OpsServer.getAllNodesInfo();
		OpsNodeInfo nodeInfo = null;
		if (nodeInfoMap != null) {
			nodeInfo = (OpsNodeInfo) nodeInfoMap.get(name);

			// Only OPS_AVAILABLE counts. A starting or safemode node is reported inactive, as is
			// any name missing from the map.
			if (nodeInfo != null
					&& OpsNodeInfo.getRunLevel("OPS_AVAILABLE") == nodeInfo
							.getStatus())
				return true;
		}
		return false;
	}

}
