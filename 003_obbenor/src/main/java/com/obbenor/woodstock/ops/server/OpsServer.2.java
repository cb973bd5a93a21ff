package com.obbenor.woodstock.ops.server;

import EDU.oswego.cs.dl.util.concurrent.Executor;
import com.obbenor.security.opsutilities.WPasswords;
import com.obbenor.security.util.SecurityUtil;
import com.obbenor.woodstock.install.utils.OSSetup;
import com.obbenor.woodstock.ops.Ops;
import com.obbenor.woodstock.ops.OpsExtension;
import com.obbenor.woodstock.util.CommonUtil;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.util.thread.ThreadDump;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class OpsServer implements Runnable {

    // Client socket of the request being handled
    private Socket newsock = null;
    static long startupTime = -1;
    // Disable MCast
    static boolean disableMCast = false;

    // set to false when the dontsign property is present
    private static boolean signCmds = true;
    // All the properties for OpsServer
    private static Properties opsProps = null;

    // Key=An identifier for the server, Value=Properties loaded from its
    // properties file
    private static Hashtable opssrv = new Hashtable();

    // Key=An identifier for the server, Value=instance of an implementer of Ops
    private static Hashtable opsobj = new Hashtable();

    private static Vector started = new Vector();

    // Key=Logical name for extension, Value=Properties (e.g. classname,
    // mountpoint)
    private static Hashtable opsext = new Hashtable();

    private static Hashtable opsextmount = new Hashtable();

    private static Hashtable appServerStartRequests = new Hashtable();
    private static Hashtable appServerURLs = new Hashtable();
    private static Hashtable appServerStarted = new Hashtable();
    private static AppServerMonitor appServerMonitor = null;

    // OpsURL.
    private static String myurl = null;
    private static String restartWF = null;
    private static String passPhrase;
    // Primary server of cluster.
    private static String primaryNode = "";
    // Is this a clustered installation
    private static boolean clustered = false;
    // Is this a multiple nodes installation
    private static boolean multipleNodes = false;
    // Optional binding address
    private static String bindAddress = null;
    // True when no security passphrase was available at startup
    private static boolean checkDeveloperLater = true;
    private static int heartbeat = 60;
    private static int nodeStatusCheckInterval = 5;
    private static boolean opsToken = false;
    private static int mysqlLogsToKeep = 3;
    private static int opsServerTimeout = 0; // in milliseconds
    public static String trueVendor = "noapp";
    public static String serverName = "dummy"; // This is the configured name for the server node.
    // condition vars used to determine what command the OpsServer has been sent
    private String uri = null;
    private String request = null;
    private boolean useTimeout = false;
    public static boolean shuttingDown = false;
    public static boolean safeMode = false;

    private static Executor opsWorkers = null;

    /**
     * Name of the property that sets maxRequestParameters.
     */
    public static String MAX_REQUEST_PARAMETERS_PROP = "maxRequestParameters";
    /**
     * Default value for maxRequestParameters
     */
    public static int maxRequestParameters = 10000;
    // Set once a shutdown request ends the accept loop
    private static boolean exit_flag = false;

    public static void main(String[] args) throws IOException {
        ThreadDump.startMonitor(Manager.getProperty("si_config", "INSTALL_DIR", true) + File.separator
                + "opsthreadDumpTrigger.txt", 60000L);
        if (Manager.getProperty("dontsign") != null) {
            signCmds = false;
        }
        String port = null;
        String file = null;
        OpsServer.startupTime = System.currentTimeMillis();

        LogService.setDefaultLogger("opslogger");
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

        opsProps = Manager.getProperties();

        String maxRequestParametersProp = opsProps.getProperty(MAX_REQUEST_PARAMETERS_PROP);
        if (maxRequestParametersProp != null) {
            maxRequestParameters = Integer.parseInt(maxRequestParametersProp);
        }

        LogService.log("OPS", "SERVER", "INFO_Properties", new Object[] { "" + opsProps });
        Enumeration e = opsProps.keys();
        String primary = opsProps.getProperty("primaryServer");
        boolean primaryServer = true;
        if ((primary == null) || (primary.trim().equals("true"))) {
            // It is a primary server. Continue
            primaryServer = true;
        }
        else {
            primaryServer = false;
        }
        String opsServerTimeout = opsProps.getProperty(OpsServer.class.getSimpleName() + ".commandTimeout");
        if ((opsServerTimeout != null) && !opsServerTimeout.equals("")) {
            try {
                OpsServer.opsServerTimeout = 1000 * Integer.parseInt(opsServerTimeout);
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }
        String cls = opsProps.getProperty("cluster");
        if ((cls == null) || (cls.trim().equals("false"))) {
            OpsServer.clustered = false;
        }
        else {
            OpsServer.clustered = true;
            String parms = opsProps.getProperty("disableMCast");
            if ((parms != null) && (parms.trim().equals("true"))) {
                OpsServer.disableMCast = true;
            }
        }
        // check if the multipleNodes flag is set
        cls = opsProps.getProperty("multipleNodes");
        if ((cls == null) || (cls.trim().equals("false"))) {
            OpsServer.multipleNodes = false;
        }
        else {
            OpsServer.multipleNodes = true;
        }

        // check if the heatbeat interval is set
        String ht = opsProps.getProperty("heartbeat");
        if (ht != null) OpsServer.heartbeat = new Integer(ht);
        else OpsServer.heartbeat = 60;

        String nodeStatChkInt = opsProps.getProperty("nodeStatusCheckInterval");
        if (nodeStatChkInt != null) OpsServer.nodeStatusCheckInterval = new Integer(nodeStatChkInt);
        else OpsServer.nodeStatusCheckInterval = 5;

        // check if the ops related to token flag is set
        String tk = opsProps.getProperty("opsToken");
        OpsServer.opsToken = false;
        if ((tk == null) || (tk.trim().equals("false"))) {
            OpsServer.opsToken = false;
        }
        else {
            OpsServer.opsToken = true;
        }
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
        while (e.hasMoreElements()) {
            String name = (String) e.nextElement();
            String value = (String) opsProps.get(name);
            if ((name.indexOf('.') > 0) && !name.startsWith("ext")) {
                String prop = name.substring(name.indexOf('.') + 1);
                name = name.substring(0, name.indexOf('.'));
                if (prop.equalsIgnoreCase("serverName")) {
                    if (value.startsWith("node")) OpsServer.serverName = value;
                }
                if (prop.equalsIgnoreCase("properties")) {
                    try {
                        Properties q = Manager.loadProperties(value);
                        if (value.indexOf("noapp") > -1) {
                            OpsServer.trueVendor = "noapp";
                        }
                        if (name.startsWith("node")) nodeURL = q.getProperty("url");
                        LogService.log("OPS", "SERVER", "INFO_Properties1", new Object[] { "" + q });
                        if (q != null) OpsServer.opssrv.put(name, q);
                    } catch (Exception ex) {
                        LogService.logException("OPS", "SERVER", "ERR_OpsServer2", ex);
                    }
                }
                else if (prop.equalsIgnoreCase("classname")) {
                    try {
                        Ops o = (Ops) Class.forName(value).newInstance();
                        OpsServer.opsobj.put(name, o);
                        System.out.println("main opsobj.put name=" + name);
                        boolean notReadyYet = false;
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
                    if (value.equals("APPSERVER")) OpsServer.primaryNode = name;
                }
            }
            else if (name.startsWith("ext")) {
                name = name.substring(name.indexOf('.') + 1);
                String prop = name.substring(name.indexOf('.') + 1);
                name = name.substring(0, name.indexOf('.'));

                Properties q = (Properties) OpsServer.opsext.get(name);
                if (q == null) {
                    q = new Properties();
                    OpsServer.opsext.put(name, q);
                }
                q.put(prop, value);
            }
        }
        String pValue = System.getProperty("systemMode");
        if (pValue != null && pValue.equalsIgnoreCase("safe"))
        {
            OpsServer.safeMode = true;
            System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] Server started in safeMode.");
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
        e = OpsServer.opsext.keys();
        Properties p = null;
        String v = null;
        OpsExtension oe = null;
        while (e.hasMoreElements()) {
            String name = (String) e.nextElement();
            p = (Properties) OpsServer.opsext.get(name);
            v = p.getProperty("classname");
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
            Properties props = Manager.getProperties();
            OpsServer.bindAddress = props.getProperty("bindAddress");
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
            e = OpsServer.opsobj.elements();
            while (e.hasMoreElements()) {
                Ops o = (Ops) e.nextElement();
                o.setProperties(OpsServer.opssrv);
                Ops.opsUrl = info;
            }

            // start the post-startup thread here
            LogService.log("OPS", "SERVER", "INFO_PostStartup");
            try {
                PostStartupThread pst = new PostStartupThread(OpsServer.opsobj);
                Thread t = new Thread(pst, "Ops.PostStartupThread");
                t.start();
            } catch (Exception postStartupException) {
                postStartupException.printStackTrace();
            }

            LogService.log("OPS", "SERVER", "INFO_info", new Object[] { "" + info });
            try {
                DataOutputStream fos = new DataOutputStream(new FileOutputStream(file));
                info += "\n";
                fos.writeBytes(info);
                fos.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
                if (!OSSetup.DetermineOS().equals("windows"))
                    CommonUtil.exitForJVMBug(1);
            }
            appServerMonitor = new AppServerMonitor(OpsServer.serverName, appServerStartRequests, appServerURLs, appServerStarted, started, sock.getInetAddress(), sock.getLocalPort());

            // Load the security passphrase, on Windows from the supplemental
            // passphrase file if one is configured
            Properties tmp = Manager.getProperties("security");
            String passPhrase = tmp.getProperty("passphrase");
            String supplementalPassphraseFile = null;
            boolean gotPassphraseFromProp = false;
            boolean gotEncryptedPassphrase = false;
            boolean useSupplementalPassphrase = false;
            String useSupplementalPassphraseString = null;
            useSupplementalPassphraseString = (String) tmp.get("useSupplementalPassphrase");
            if ((useSupplementalPassphraseString != null) && (useSupplementalPassphraseString.equalsIgnoreCase("true")
                    || useSupplementalPassphraseString.equalsIgnoreCase("yes"))) {
                useSupplementalPassphrase = true;
            }
            if (LogService.out.debug) {
                LogService.logDebug("OpsServer.main useSupplementalPassphrase is " + useSupplementalPassphrase);
            }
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
            if (!gotPassphraseFromProp && !gotEncryptedPassphrase && OSSetup.DetermineOS().equals("windows")
                    && useSupplementalPassphrase && ((tmp.get("supplementalPassphraseFile") == null)
                    || tmp.get("supplementalPassphraseFile").toString().isEmpty())) {
                System.out.println("OpsServer.main useSupplementalPassphrase is " + useSupplementalPassphrase
                        + "  but supplementalPassphraseFile property location is null or empty");
            }
            if ((passPhrase != null) && !passPhrase.equals("")) {
                OpsServer.checkDeveloperLater = false;
            }
            else {
                OpsServer.checkDeveloperLater = true;
            }
            if (!OpsServer.checkDeveloperLater) {
                OpsServer.appServerMonitor.setDaemon(true);
                OpsServer.appServerMonitor.start();
                System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] staring appserver monitor in main ");
            }
            OpsServer thr = null;
            initWorkers();
            Thread shutDownThread = null;

            while (!exit_flag) {
                try {
                    Socket newsock = sock.accept();
                    if (OpsServer.opsServerTimeout > 0) thr = new OpsServer(true);
                    else thr = new OpsServer(false);
                    thr.newsock = newsock;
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
                    LogService.logException("OPS", "SERVER", "ERR_OpsServer3", ioe);
                    try {
                        if (sock != null) {
                            sock.close();
                        }
                    } catch (IOException ioe2) {
                        CommonUtil.noop();
                    }
                    if (OpsServer.bindAddress == null) {
                        sock = new ServerSocket(new Integer(port).intValue());
                    }
                    else {
                        sock = new ServerSocket(new Integer(port).intValue(), -1, InetAddress.getByName(OpsServer.bindAddress));
                    }

                }
            }
            // wait for shutdownThread to complete then we can exit
            if (shutDownThread != null) {
                shutDownThread.join();
            }
            System.out.println("OpsServer shutdown completed at " + new Date().toString());
        } catch (Exception ex) {
            LogService.logException("OPS", "SERVER", "ERR_error", new Object[] { "" + port }, ex);
            ex.printStackTrace();
        }

        if (!OSSetup.DetermineOS().equals("windows"))
            CommonUtil.exitForJVMBug(0);
    }

    public static String getOpsURL() {
        return myurl;
    }

    public static boolean isDisableMCast() {
        return disableMCast;
    }

    private boolean isShutDown() {
        boolean shutdown = false;
        try {
            newsock.setSoTimeout(30000);
            InputStream in = newsock.getInputStream();
            // we don't really care any of the other lines of request,
            // which have some header info.
            BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF8"));
            request = br.readLine();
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
                ops_command = uri.substring(0, q);
            }
            if ((ops_command.length() > 0) && (ops_command.charAt(0) == '/')) ops_command = ops_command.substring(1);
            if (ops_command.equalsIgnoreCase("SHUTDOWN")) {
                if (isMultipleNodes() && (uri.indexOf("name=") > -1)) { // add support for multiple nodes shutdown
                    shuttingDown = false;
                    System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] multinodes and specific node shutdown");
                    return false;
                }
                useTimeout = false;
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

}
