/*
 * Starts the server process for this node and keeps it running. The static block reads noapp and
 * security properties into static fields, and main relies on them. main redirects console output,
 * starts an RMI registry and the ops RMI service, then waits until the root passphrase and a
 * central ops URL exist. Next it builds a Jetty server with one HTTP connector per distinct admin
 * host and deploys wars through addWebApp, chosen by JVM and node role. It adds HTTPS connectors
 * when the SSL port is free, starts the server in a separate thread, then launches the services
 * controller and any configured startup classes.
 */
package com.obbenor.woodstock.noapp;

import com.certicom.tls.provider.ProviderManager;
import com.certicom.tls.provider.ProviderManagerException;
import com.certicom.tls.provider.ProviderPolicy;
import com.obbenor.security.control.Controller;
import com.obbenor.security.kcapi.PrivateKeyInfo;
import com.obbenor.security.lc.LM;
import com.obbenor.security.nist.SCISecurityMode;
import com.obbenor.security.ssl.TLSVersions;
import com.obbenor.security.util.SCIHSMManager;
import com.obbenor.woodstock.ops.SIStartup;
import com.obbenor.woodstock.ops.server.OpsServerRMIImpl;
import com.obbenor.woodstock.ui.ASIUIGlobals;
import com.obbenor.woodstock.util.CommonUtil;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.util.frame.log.Logger;
import com.obbenor.woodstock.util.thread.ThreadDump;
import com.pelmevel.interop.client.YIFClientProperties;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.jetty.server.ConnectionFactory;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.server.handler.DefaultHandler;
import org.eclipse.jetty.server.handler.HandlerCollection;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

public class NoAppServer {
	/**
	 * Set to true only when the Multiple_JVM property is "true"; the static block never sets it
	 * back to false. Together with Current_JVM it selects which set of wars main deploys.
	 */
	public static boolean Multiple_JVM = false;

	public static boolean multipleNodes = false;

	/**
	 * When Multiple_JVM is set, main deploys ui_wars if this is 1 and the other wars in the
	 * directory if it is 0. Any other value deploys neither set. The static block's catch resets
	 * it to 0.
	 */
	public static int Current_JVM = 0;

	/**
	 * Overwritten by the servername property in the static block. main reads that property again
	 * into its own local variable for the cluster node lookup.
	 */
	public static String servername = "node1";

	public static boolean cluster = false;

	/**
	 * Comma-separated entries of wars_UIJVM, filled only when Multiple_JVM is true. Entries carry
	 * no ".war" suffix because callers append WAR_EXT.
	 */
	public static Vector ui_wars = null;

	/**
	 * Comma-separated entries of wars_MultipleNodes, created only when multipleNodes is true. It
	 * stays empty if that property is missing.
	 */
	public static Vector multipleNodes_wars = null;

	private static final String CLASS_NAME = "NoAppServer";

	private static final String LOG_DEBUG = "DEBUG";

	/**
	 * Appended to a war's short name to form the property key holding its context path. For
	 * example, "dashboard" is looked up as "dashboard.contextpath".
	 */
	public final static String CONTEXT_PATH_PROP_SUFFIX = ".contextpath";

	// jetty log configuration

	private static String jetty_log_options = "LT";

	private static String webDefaultXML = Manager.getProperty("web_default_xml");

	private static String webDefaultXML_ebics = Manager.getProperty("web_default_xml_ebics");

	private static Logger jetty_log = LogService.getLogger("jettylogger");

	/**
	 * Short names from warsToDeployAhead, kept in property order. It stays null when the property
	 * is blank, and then the directory scan deploys every war it accepts.
	 */
	private static ArrayList warList = null;

	protected final static String WAR_EXT = ".war";

	/**
	 * When false, addWebApp re-extracts the war every time, even if a newer exploded directory
	 * already exists.
	 */
	private static boolean keepDeployed = true;

	/**
	 * Short names that addWebApp refuses to deploy. It is rebuilt from warsNotToDeploy in the
	 * static block.
	 */
	private static ArrayList warNoDeployList = new ArrayList();

	private final static String SSL_CERT_PROP_NAME = "sslCert";

	private final static String SSL_PORT_PROP_NAME = "appsvr_ssl_port";

	/**
	 * Milliseconds to sleep between the ten cluster node lookups in main.
	 */
	private static long waitNodeInterval = 1000L;

	/**
	 * Short names whose session cookies are not marked HttpOnly, even when setHttpOnlyFlag is
	 * "true".
	 */
	private static ArrayList excludeWars = null;

	private static String warsToExclude = null;

	/**
	 * Only the exact string "true" turns on HttpOnly in addWebApp. The static block assigns the
	 * property value directly, so a missing property leaves this null and HttpOnly off.
	 */
	private static String setHttpOnlyFlag = "true";

	private static final String JSSE_PROVIDER = "jsseProvider";

	private static final String JSSE_PROTOCOL = "jsseProtocol";

	private static final String JAVA_RUNTIME_VERSION = "java.runtime.version";

	/**
	 * While false, the HTTPS factories exclude NULL_CIPHERS.
	 */
	private static boolean allowNullCiphers = false;

	/**
	 * Default cipher names to exclude. The security property NullCiphers replaces this whole array
	 * rather than adding to it.
	 */
	private static String[] NULL_CIPHERS = { "TLS_RSA_WITH_NULL_MD5", "TLS_RSA_WITH_NULL_SHA", "SSL_RSA_WITH_NULL_MD5",
			"SSL_RSA_WITH_NULL_SHA" };

	/**
	 * Built from the jsseProtocol property when the class loads. getJSSEProtocol reads its alias
	 * on every HTTPS setup.
	 */
	private static TLSVersions tlsVersions;


	/**
	 * Holds either a value that getCipherSuites resolves or a comma list of suite names. When
	 * empty, the HTTPS include list keeps the factory default.
	 */
	private static String dashboardCipherSuite = "";

	static {
		// All settings below share this one try. An exception at any step skips every later step
		// and leaves those fields at their defaults, and the catch also forces Current_JVM to 0.
		try {
			jetty_log.logDebug("noappserver static block execution");
			String jsseProtocol = Manager.getProperty(JSSE_PROTOCOL);
			// Constructed first because getJSSEProtocol depends on it. If this constructor throws,
			// tlsVersions stays null.
			tlsVersions = new TLSVersions(jsseProtocol);
			jetty_log.logDebug("tlsversions --> " + tlsVersions.toString());
			servername = Manager.getProperty("servername");
			String cl = Manager.getProperty("cluster");
			// Only the lowercase string "true" enables cluster mode, and the value is not trimmed.
			// The flags below are trimmed and compared ignoring case.
			if (cl != null && cl.equals("true"))
				cluster = true;
			else
				cluster = false;

			String temp = Manager.getProperty("keepDeployed");
			if (temp != null && temp.trim().equalsIgnoreCase("false"))
				keepDeployed = false;
			else
				keepDeployed = true;

			temp = Manager.getProperty("Multiple_JVM"); // set default always
			// false
			if (temp != null && temp.trim().equalsIgnoreCase("true")) {
				Multiple_JVM = true;
			}

			temp = Manager.getProperty("multipleNodes"); // set default always
															// false
			if (temp != null && temp.trim().equalsIgnoreCase("true")) {
				multipleNodes = true;
			} else {
				multipleNodes = false;
			}

			temp = Manager.getProperty("Current_JVM");

			if (temp != null) {
				// A non-numeric value throws NumberFormatException here, which ends the block
				// through the outer catch.
				Current_JVM = (Integer.valueOf(temp)).intValue();
				jetty_log.logDebug("Current_JVM --> " + Current_JVM);
			}

			if (Multiple_JVM) {
				ui_wars = new Vector();
				String wars = Manager.getProperty("wars_UIJVM");
				// If wars_UIJVM is missing, StringTokenizer throws NullPointerException on the
				// null string. That exception ends the rest of the block through the outer catch.
				StringTokenizer st = new StringTokenizer(wars, ",");
				while (st.hasMoreTokens()) {
					ui_wars.add(st.nextToken());
				}
				jetty_log.logDebug("All wars in UI " + ui_wars);
			}

			if (multipleNodes) {
				multipleNodes_wars = new Vector();
				String wars = Manager.getProperty("wars_MultipleNodes");
				// Unlike the UI list, a missing property here just leaves the vector empty.
				if (wars != null) {

					StringTokenizer st = new StringTokenizer(wars, ",");
					while (st.hasMoreTokens()) {
						multipleNodes_wars.add(st.nextToken());
					}
					jetty_log.logDebug("All wars in multipleNode UI " + multipleNodes_wars);
				}
			}

			String warsToDeployAhead = Manager.getProperty("warsToDeployAhead");
			// A blank or missing value leaves warList null rather than empty. The filters in main
			// test for null before consulting it.
			if (warsToDeployAhead != null && warsToDeployAhead.trim().length() > 0) {
				StringTokenizer st = new StringTokenizer(warsToDeployAhead, ",");
				warList = new ArrayList();
				while (st.hasMoreTokens()) {
					warList.add(st.nextToken());
				}
			}

			String waitInterval = Manager.getProperty("waitNodeInterval");
			try {
				// A missing or non-numeric value makes the Long constructor throw. The inner catch
				// keeps the block running with the 1000 ms default.
				waitNodeInterval = new Long(waitInterval).longValue();

				jetty_log.logDebug("waitNodeInterval=" + waitNodeInterval);

			} catch (Exception ee) {
				waitNodeInterval = 1000L; // default is 1000 mill seconds
				jetty_log.logDebug("use default for waitNodeInterval=1000");
			}

			excludeWars = new ArrayList();

			// this is a value for all wars except those in excludeWars
			// see what shortName is below
			setHttpOnlyFlag = Manager.getProperty("setHttpOnlyFlag");

			Properties noappProps = Manager.getProperties("noapp");
			Enumeration propEnum = noappProps.propertyNames();
			// Every noapp property whose lowercased name starts with the prefix contributes its
			// values. So lists split across keys such as excludeWarsToEnableHttpOnly.1 and .2 are
			// merged, with each entry trimmed.
			while (propEnum.hasMoreElements()) {
				String propName = (String) propEnum.nextElement();
				// handle multiple war contexts to exclude
				if (propName.toLowerCase().startsWith("excludewarstoenablehttponly")) {
					String value = noappProps.getProperty(propName);
					if (value != null && value.trim().length() > 0) {
						StringTokenizer st = new StringTokenizer(value, ",");
						while (st.hasMoreTokens()) {
							excludeWars.add(st.nextToken().trim());
						}
					}
				}
			}

			// Add NIST NULL cipher
			Properties securityProps = Manager.getProperties("security");

			temp = securityProps.getProperty("allowNullCiphers");

			if (temp != null && temp.trim().equalsIgnoreCase("true")) {
				allowNullCiphers = true;
			}

			temp = securityProps.getProperty("NullCiphers");

			if (temp != null && temp.trim().length() > 0) {

				StringTokenizer st = new StringTokenizer(temp, ",");
				// The array is sized from the token count before any token is consumed, so each
				// token fills one slot. For example, "A,B" gives a length of 2.
				NULL_CIPHERS = new String[st.countTokens()];
				int i = 0;
				while (st.hasMoreTokens()) {
					NULL_CIPHERS[i] = st.nextToken();
					i++;
				}
			}

			temp = securityProps.getProperty("dashboardCipherSuite");

			if (temp != null && temp.trim().length() > 0) {
				// add support for Cipher suite of DashBoard SSL
				// i.e.
				// dashboardCipherSuite=TLS_RSA_WITH_AES_128_CBC_SHA,SSL_RSA_WITH_3DES_EDE_CBC_SHA
				dashboardCipherSuite = temp.trim();
			}

			temp = securityProps.getProperty("dashboardCipherSuite");

			if (temp != null && temp.trim().length() > 0) {
				// add support for Cipher suite of DashBoard SSL
				// i.e.
				// dashboardCipherSuite=TLS_RSA_WITH_AES_128_CBC_SHA,SSL_RSA_WITH_3DES_EDE_CBC_SHA
				dashboardCipherSuite = temp.trim();
			}

			String warsNoToDeploy = noappProps.getProperty("warsNotToDeploy");
			// Recreated here so that an absent property yields an empty list, meaning no war is
			// blocked.
			warNoDeployList = new ArrayList();
			if (warsNoToDeploy != null && warsNoToDeploy.trim().length() > 0) {

				StringTokenizer st = new StringTokenizer(warsNoToDeploy, ",");

				while (st.hasMoreTokens()) {
					warNoDeployList.add(st.nextToken());
				}

			}
		} catch (Exception e) {
			// Only Current_JVM is reset here. Fields already assigned before the failure keep
			// their new values.
			Current_JVM = 0;
			jetty_log.logDebug("NoAppServer - caught exception in static method");
			e.printStackTrace();

		}

	}

	public static void main(String[] args) throws Exception {
		// Both standard streams go through one LogPrintStream, so later println output and
		// printStackTrace calls land in the same place.
		LogPrintStream lps = new LogPrintStream(System.out);
		System.setOut(lps);
		System.setErr(lps);

		int rmiPort = 0;

		// Watches threadDumpTrigger.txt in the install directory, passing a period of 60 * 1000 =
		// 60000 ms.
		ThreadDump.startMonitor(Manager.getProperty("si_config", "INSTALL_DIR", true) + File.separator
				+ "threadDumpTrigger.txt", 60 * 1000);

		Properties tmp = Manager.getProperties("jndiService");
		String servername = Manager.getProperty("servername");
		jetty_log.logDebug("Server name = " + servername);
		// The jndiService properties map this server's name to a properties file. That file's
		// provider URL supplies the port for the RMI registry created below.
		Properties jndiProps = Manager.loadProperties(tmp.getProperty(servername));
		String jndiURL = jndiProps.getProperty("java.naming.provider.url");
		jetty_log.logDebug(" jndi url = " + jndiURL);
		String rmiPortStr = Manager.getProperty("jnprmiport");

		/** load properties from security.properties */
		Properties secProps = Manager.getProperties("security");
		// Each of the three renegotiation keys is copied into JVM system properties only when
		// security properties define it. An absent key keeps whatever system value already exists.
		if (secProps.getProperty("com.ibm.jsse2.renegotiate") != null) {
			System.setProperty("com.ibm.jsse2.renegotiate", secProps.getProperty("com.ibm.jsse2.renegotiate"));
		}

		if (secProps.getProperty("com.ibm.jsse2.extended.renegotiation.indicator") != null) {
			System.setProperty("com.ibm.jsse2.extended.renegotiation.indicator",
					secProps.getProperty("com.ibm.jsse2.extended.renegotiation.indicator"));
		}

		if (secProps.getProperty("com.ibm.jsse2.renegotiation.peer.cert.check") != null) {
			System.setProperty("com.ibm.jsse2.renegotiation.peer.cert.check",
					secProps.getProperty("com.ibm.jsse2.renegotiation.peer.cert.check"));
		}

		jetty_log.logDebug("IBM JSSE Renegotiation or " + servername);
		jetty_log.logDebug("com.ibm.jsse2.renegotiate =" + System.getProperty("com.ibm.jsse2.renegotiate"));
		jetty_log.logDebug("com.ibm.jsse2.extended.renegotiation.indicator ="
				+ System.getProperty("com.ibm.jsse2.extended.renegotiation.indicator"));
		jetty_log.logDebug("com.ibm.jsse2.renegotiation.peer.cert.check ="
				+ System.getProperty("com.ibm.jsse2.renegotiation.peer.cert.check"));

		System.out.println("IBM JSSE Renegotiation or " + servername);
		System.out.println("com.ibm.jsse2.renegotiate =" + System.getProperty("com.ibm.jsse2.renegotiate"));
		System.out.println("com.ibm.jsse2.extended.renegotiation.indicator ="
				+ System.getProperty("com.ibm.jsse2.extended.renegotiation.indicator"));
		System.out.println("com.ibm.jsse2.renegotiation.peer.cert.check ="
				+ System.getProperty("com.ibm.jsse2.renegotiation.peer.cert.check"));
		if (secProps.getProperty("renegotiationPolicy") != null) {
			System.out.println(
					"Property renegotiationPolicy defined in security.properties is no longer supported in this version SI");
			System.out.println("Please refer IBM JSSE document for new parameters in security.properties");

		}

		// In FIPS mode, a false result from LM.checkLicense ends the process through
		// exitForJVMBug(-3), before any registry or listener is opened.
		if (Controller.getFIPSMode()) {
			if (!LM.checkLicense("Component", "FIPSMode")) {
				System.out.println("Checking license for FIPSMode");
				System.out.println("*********************************************************");
				System.out.println("* ERROR: FIPSMode is not licensed*");
				System.out.println("*********************************************************");
				CommonUtil.exitForJVMBug(-3);
			} else {
				System.out.println(" " + "FIPSMode" + " is  licensed*");
			}
		}

		// A non-numeric jnprmiport is only reported, and rmiPort stays 0.
		if (rmiPortStr != null) {
			try {
				rmiPort = Integer.parseInt(rmiPortStr);
			} catch (Exception e) {
				System.err.println("NoAppServer.main() error parsing int value from jnprmiport: " + rmiPortStr
						+ ".  check noapp.properties");
			}

		}
		int port = getPortFromURL(jndiURL);
		String jnp_host = Manager.getProperty("jnp_host");
		String useSocketFactoriesNoApp = Manager.getProperty("useSocketFactoriesNoApp");
		java.rmi.server.RMIServerSocketFactory serverSocketFactory = null;
		java.rmi.server.RMIClientSocketFactory clientSocketFactory = null;
		java.rmi.registry.Registry r = null;
		// Socket factories bound to jnp_host are used only when jnp_host is set and
		// useSocketFactoriesNoApp equals "true" in any case. If creating the factories or the
		// registry throws, a default registry is created on the same port.
		if (jnp_host != null && useSocketFactoriesNoApp != null && useSocketFactoriesNoApp.equalsIgnoreCase("true")) {
			try {
				serverSocketFactory = new com.obbenor.woodstock.util.frame.jndi.AddrSocketFactory(jnp_host);
				clientSocketFactory = new com.obbenor.woodstock.util.frame.jndi.AddrClientFactoryJNDI(jnp_host);
				r = LocateRegistry.createRegistry(port, clientSocketFactory, serverSocketFactory);
			} catch (Exception e) {
				CommonUtil.noop();
				r = LocateRegistry.createRegistry(port);
			}
		} else {
			r = LocateRegistry.createRegistry(port);
		}
		jetty_log.logDebug("jndi server started on port: " + port + " jnp_host " + jnp_host);

		SIStartup opsRMIStarter = new SIStartup();
		opsRMIStarter.setInstanceName("ops");
		opsRMIStarter.setClassName("com.obbenor.woodstock.ops.server.OpsServerRMINoApp");
		opsRMIStarter.setThreaded(false);
		// Started with threading off, before the waits below. Those waits poll
		// OpsServerRMIImpl.getInstance until it returns non-null.
		opsRMIStarter.start();
		jetty_log.logDebug("started ops RMI");

		jetty_log.logDebug("Waiting for rootPassphrase to be set in noapp");
		// Polls once a second, with no limit, until the root passphrase is set. Nothing after this
		// point runs until then.
		while (!PrivateKeyInfo.rootPassphraseIsSet()) {
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
				CommonUtil.noop();
			}
		}

		boolean check = true;
		String opsurl = null;
		// Repeats until a central ops URL is known. Each pass first waits for the ops RMI
		// instance. In cluster mode it then looks up this node's URL, and otherwise it waits for
		// getCentralOpsURL to become non-null.
		while (check) {
			if (OpsServerRMIImpl.getInstance() == null) // root password is set
			{
				try {
					jetty_log.logDebug("ops rmi is null");
					Thread.sleep(1000);
					continue;
				} catch (Exception e) {
					CommonUtil.noop();
					continue;
				}
			}

			if (cluster) {
				int i = 0;
				HashMap nodeInfo = null;
				// Makes up to ten lookups of this server's entry in the node map, sleeping
				// waitNodeInterval between attempts but not after the tenth. With the 1000 ms
				// default, one pass waits at most 9 seconds before falling through with opsurl
				// still null.
				while (i < 10) {
					nodeInfo = OpsServerRMIImpl.getInstance().getAllNodesInfo();
					if (nodeInfo != null && nodeInfo.size() > 0) {
						Object obj = nodeInfo.get(servername);
						if (obj != null && obj instanceof com.obbenor.woodstock.ops.OpsNodeInfo) {
							com.obbenor.woodstock.ops.OpsNodeInfo nInfo = (com.obbenor.woodstock.ops.OpsNodeInfo) obj;
							if (nInfo != null) {
								opsurl = nInfo.opsURL;
								break;
							}
						}
					}
					i++;

					if (i < 10) {
						Thread.sleep(waitNodeInterval);
					} else {
						jetty_log.logDebug(
								"check status in ops_node_info table and increase waitNodeInterval in noapp.prop");

					}
				}

			}
			// A URL found in the node map becomes the central ops URL. Without one, the loop polls
			// every second until getCentralOpsURL is non-null. In cluster mode each of those
			// passes repeats the ten lookups.
			if (opsurl != null) {
				OpsServerRMIImpl.getInstance().setCentralOpsURL(opsurl);
				check = false;
				break;
			} else if (OpsServerRMIImpl.getInstance().getCentralOpsURL() == null) {
				try {
					jetty_log.logDebug("Central ops url is null");
					Thread.sleep(1000);
					continue;
				} catch (Exception e) {
					CommonUtil.noop();
					continue;
				}
			} else {
				check = false;
				break;
			}
		}

		YIFClientProperties.getInstance().setPropertyStore(new com.obbenor.woodstock.services.xapi.XAPIClientPropertyStore());

		// Any Throwable from initializing the graphics environment is printed, and startup
		// continues.
		try {
			// can throw UnsatisfiedLinkError on Linux without an X11 display set
			java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment();
		} catch (Throwable t) {
			System.out.println(t);
		}

		String httpport = Manager.getProperty("appsvr_port");
		String war_dir = Manager.getProperty("directory") + "/deploy/";

		// appsvr_port must be present and numeric; otherwise NumberFormatException propagates out
		// of main.
		int iport = Integer.parseInt(httpport);

		String war_dir_ae = Manager.getProperty("directory") + "/deploy/ae";

		jetty_log.logDebug("HTTPPORT --> " + httpport + "  WAR DIRECTORY -->" + war_dir + "  IPORT --> " + iport
				+ "  WAR DIR AE --> " + war_dir_ae);

		boolean usingNIOConnector = true;
		if (Manager.getProperty("usingNIOConnector") != null) {
			if (Manager.getProperty("usingNIOConnector").equals("false")) {
				usingNIOConnector = false;
			}
		}

		// Threadpool default settings
		int jettyMinThreads = 5;
		int jettyMaxThreads = 300;
		int jettyHeaderBufferSize = 4096;

		// Retrieve threadpool values from noapp.properties
		String sJettyMinThreads = Manager.getProperty("jetty_min_threads");
		String sJettyMaxThreads = Manager.getProperty("jetty_max_threads");
		String sJettyHeaderBufferSize = Manager.getProperty("jetty_header_buffer_size");

		// Validate
		if (sJettyMinThreads == null) {
			System.out.println("WARNING!!! Missing 'jetty_min_threads' property. Using default.");
		} else {
			try {
				jettyMinThreads = Integer.parseInt(sJettyMinThreads);
			} catch (Exception ex) {
				System.out.println(
						"WARNING!!! Wrong format of 'jetty_min_threads' property. Using default.");
			}

		}
		if (sJettyMaxThreads == null) {
			System.out.println("WARNING!!! Missing 'jetty_max_threads' property. Using default.");

		} else {
			try {
				jettyMaxThreads = Integer.parseInt(sJettyMaxThreads);
			} catch (Exception ex) {
				System.out.println(
						"WARNING!!! Wrong format of 'jetty_max_threads' property. Using default.");
			}

		}
		// Unlike the thread counts, a missing header buffer property is silent and keeps the 4096
		// default.
		if (sJettyHeaderBufferSize != null) {
			try {
				jettyHeaderBufferSize = Integer.parseInt(sJettyHeaderBufferSize);
			} catch (Exception ex) {
				System.out.println("WARNING!!! Wrong format of 'jetty_header_buffer_size' property. Using default.");
			}

		}

		String hosts[] = getHosts();

		ArrayList hostAdded = new ArrayList();
		ArrayList ipAdded = new ArrayList();

		jetty_log.logDebug("Set jetty MinThreads : " + jettyMinThreads);
		jetty_log.logDebug("Set jetty MaxThreads : " + jettyMaxThreads);
		System.out.println("Set jetty MinThreads : " + jettyMinThreads);
		System.out.println("Set jetty MaxThreads : " + jettyMaxThreads);
		// QueuedThreadPool takes the maximum first and the minimum second. For example, the
		// defaults give 300 and 5.
		QueuedThreadPool threadPool = new QueuedThreadPool(jettyMaxThreads, jettyMinThreads);

		Server server = null;
		// jetty_impl names a Server subclass loaded by reflection, which needs a public
		// constructor taking one ThreadPool. Any failure to load or construct it exits the process
		// through exitForJVMBug.
		String jettyImpl = Manager.getProperty("jetty_impl");
		if (jettyImpl == null) {
			System.out.println("WARNING!!! Missing 'jetty_impl' property. Using default.");
			server = new Server(threadPool);
		} else {
			try {
				Class servImplClass = Class.forName(jettyImpl);
				Constructor cons = servImplClass.getConstructor(new Class[] { org.eclipse.jetty.util.thread.ThreadPool.class });
				server = (Server) cons.newInstance(threadPool);
			} catch (Exception e) {
				System.out.println("**************************\n");
				System.out.println("Starting No App server has Error, EXIT\n");
				System.out.println("**************************\n");
				e.printStackTrace();
				CommonUtil.exitForJVMBug();
			}
		}

		// A host is kept only if neither its lowercased name nor its resolved address was kept
		// already. So "Node1" and "node1", or two names resolving to one address, yield a single
		// connector. Unresolvable hosts are skipped with a warning.
		for (int i = 0; i < hosts.length; i++) {
			// Validate if there are unresolvable hosts or inetAddress
			// a host could appear twice because a particular host was defined
			// twice or a host
			// is defined once but is associated with 2 IP's where 1 IP
			// corresponds to a hosts
			// registered as a hosts file.

			String host = hosts[i];
			try {

				if (!hostAdded.contains(host.toLowerCase())
						&& !ipAdded.contains(InetAddress.getByName(host.toLowerCase()))) {
					hostAdded.add(host.toLowerCase());
					ipAdded.add(InetAddress.getByName(host.toLowerCase()));

				} else {
					System.out.println("WARNING : noapp.properties has multiple admin_host. point to  " + host);
					continue;
				}

			} catch (UnknownHostException e) {
				System.out.println("WARNING : noapp.properties has unknown admin_host. at  " + host);
				continue;
			}

		}

		// There is one plain HTTP connector per kept host, all on appsvr_port. If no host
		// survives, the array is empty and setConnectors is not called.
		ServerConnector[] connectors = new ServerConnector[hostAdded.size()];

		String httpsport = Manager.getProperty(SSL_PORT_PROP_NAME);

		HttpConfiguration http_config = new HttpConfiguration();
		http_config.setSendServerVersion(false);
		// The secure scheme and port go into the shared HTTP configuration only when a trial bind
		// on the SSL port succeeds. appsvr_ssl_port must be numeric, or parseInt throws here.
		if (portAvailable(Integer.parseInt(httpsport))) {
			http_config.setSecureScheme("https");
			http_config.setSecurePort(Integer.parseInt(httpsport));
		}

		for (int i = 0; i < hostAdded.size(); i++) {
			String host = (String) hostAdded.get(i);

			System.out.println("WEB Server listening on " + host);
			System.out.println("WEB Server listening at port " + iport);

			connectors[i] = new ServerConnector(server, new ConnectionFactory[] { new HttpConnectionFactory(http_config) });
			connectors[i].setHost(host);
			connectors[i].setPort(iport);

			System.out.println("WEB Server listening on " + host + ":" + iport + " was: " + host + ":" + iport
					+ "with header buffer size:" + jettyHeaderBufferSize);
		}

		Manager.getProperty("noLocalhostAdmin");
		if (connectors.length > 0) {
			jetty_log.logDebug("length of connectors --> " + connectors.length);

			server.setConnectors(connectors);
		}

		// Three contexts share the path "/": a root redirect, a queueWatcher redirect that uses
		// the request string as prefix, and an ErrorHandler. They are placed in the handler array
		// later.
		ContextHandler rootContext = new ContextHandler();
		rootContext.setContextPath("/");
		redirectHandler rootHandler = new redirectHandler("/");

		rootContext.setHandler(rootHandler);
		// setup a debug context
		ContextHandler debugContext = new ContextHandler();
		debugContext.setContextPath("/");
		redirectHandler queueWatcherHandler = new redirectHandler("/queueWatcher", "/queueWatch");
		queueWatcherHandler.setUseRequestStringAsPrefix(true);
		debugContext.setHandler(queueWatcherHandler);

		// Setup error handler
		ContextHandler errorContext = new ContextHandler();
		errorContext.setContextPath("/");
		ErrorHandler errHandler = new ErrorHandler("/");
		errorContext.setHandler(errHandler);

		// now setup the real deployables, first setup the context list
		ContextHandlerCollection contexts = new ContextHandlerCollection();
		// and setup a handler list
		HandlerCollection handlers = new HandlerCollection();
		// setup classlist
		Configuration.ClassList classlist = Configuration.ClassList.setServerDefault(server);
		// configure JSP JavaX annotation processing
		classlist.addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration", new String[] {
				"org.eclipse.jetty.annotations.AnnotationConfiguration" });

		// Collects only the non-null results of addWebApp, so skipped wars never reach the handler
		// list.
		ArrayList webContexts = new ArrayList();

		File tempdir = null;
		// if multiple JVM
		if (Multiple_JVM && Current_JVM == 1) {
			System.out.println(" Multiple JVM and UI Only JVM ");
			// The UI JVM deploys each ui_wars entry except "ws", in list order, from the deploy
			// directory.
			for (int i = 0; i < ui_wars.size(); i++) {
				String temp_war = (String) ui_wars.elementAt(i);
				if (!temp_war.equals("ws")) {
					System.out.println(" Trying to deploy " + temp_war);

					WebAppContext webContext = addWebApp(temp_war, war_dir + temp_war + WAR_EXT, null);
					if (webContext != null)
						webContexts.add(webContext);
				}
			}
		}
		// The effective condition is multipleNodes set and ASIUIGlobals.isASINode() false. When it
		// holds, the directory-scan branches below are skipped. Each war gets its own exploded
		// directory under deploy/<servername>/<war>.
		if (multipleNodes && (!multipleNodes || !ASIUIGlobals.isASINode())) {
			if (multipleNodes && !ASIUIGlobals.isASINode()) {
				System.out.println(" Multiple Nodes and not ASI node ");

				for (int i = 0; i < multipleNodes_wars.size(); i++) {
					String temp_war = (String) multipleNodes_wars.elementAt(i);
					if (!temp_war.equals("ws")) {
						System.out.println(" Trying to deploy " + temp_war);
						tempdir = new File(Manager.getProperty("directory") + File.separatorChar + "deploy"
								+ File.separatorChar + Manager.getProperty("servername") + File.separatorChar + temp_war);
						WebAppContext webContext = addWebApp(temp_war, war_dir + temp_war + WAR_EXT,
								tempdir);
						if (webContext != null)
							webContexts.add(webContext);
					}

				}
			}
		} else if (!Multiple_JVM) {
			// Wars from the deploy-ahead list are deployed first, in list order, and then the
			// scanned wars. The filter keeps the scan from deploying any of them a second time.
			System.out.println("Multiple JVM false or Multiple JVM + UI only ");
			if (!(warList == null)) // use what is in the list
			{
				Iterator warIter = warList.listIterator();
				String warName = null;
				String warPath = null;
				while (warIter.hasNext()) {
					warName = warIter.next().toString();
					warPath = war_dir + warName + WAR_EXT;
					System.out.println("trying to deploy war ahead: " + warPath);
					WebAppContext webContext = addWebApp(warName, warPath, null);
					if (webContext == null)
						continue;
					webContexts.add(webContext);
				}
			}
			File wdf = new File(war_dir);
			// filter out dirs
			FilenameFilter warfilter = new FilenameFilter() {
				// Accepts names ending in ".war" that do not start with "thick", unless the name
				// minus ".war" is in warList. For example, "ops.war" is rejected when "ops" was
				// deployed ahead.
				public boolean accept(File dir, String name) {
					boolean isWebApp = !name.startsWith("thick") && name.endsWith(WAR_EXT);
					boolean deployedAhead = false;

					if (isWebApp && warList != null) {
						String warName = name.substring(0, name.length() - WAR_EXT.length());
						deployedAhead = warList.contains(warName);

					}
					return (isWebApp && !deployedAhead);

				}
			};

			// listFiles returns null when war_dir is missing or unreadable, and then nothing is
			// scanned. Each war is deployed inside its own try, so one failure does not stop the
			// rest.
			File[] files = wdf.listFiles(warfilter);
			if (files != null && files.length > 0) {
				for (int j = 0; j < files.length; j++) {
					try {
						String Name = files[j].getName();
						// Drops the four characters of ".war"; for example, "admin.war" becomes
						// "admin".
						String ShortName = Name.substring(0, Name.length() - 4);
						System.out.println("trying to deploy war: " + files[j].getAbsolutePath());
						WebAppContext webContext = addWebApp(ShortName, files[j].getAbsolutePath(),
								null);
						if (webContext != null)
							webContexts.add(webContext);
					} catch (Throwable t) {
						t.printStackTrace(System.out);
					}
				}

			}
		} else if (Multiple_JVM && Current_JVM == 0) {
			System.out.println("Multiple JVM false or Multiple JVM + engine only ");
			File wdf = new File(war_dir);
			// filterout dirs
			FilenameFilter warfilter = new FilenameFilter() {
				// Uses the same rules as the filter above, and also rejects every name in ui_wars
				// plus ".war". Wars served by the UI JVM are therefore not deployed in the engine
				// JVM.
				public boolean accept(File dir, String name) {
					boolean flag = !name.startsWith("thick") && name.endsWith(WAR_EXT);
					for (int i = 0; i < ui_wars.size(); i++) {
						flag = flag && !name.equals((String) ui_wars.elementAt(i) + WAR_EXT);
					}

					boolean deployedAhead = false;

					if (flag && warList != null) {
						String warName = name.substring(0, name.length() - WAR_EXT.length());
						deployedAhead = warList.contains(warName);

					}

					return (flag && !deployedAhead);
				}
			};

			File[] files = wdf.listFiles(warfilter);
			String Name = null;
			String ShortName = null;

			for (int j = 0; j < files.length; j++) {
				try {
					Name = files[j].getName();
					ShortName = Name.substring(0, Name.length() - 4);
					System.out.println("trying to deploy war: " + files[j].getAbsolutePath());
					WebAppContext webContext = addWebApp(ShortName, files[j].getAbsolutePath(), null);
					if (webContext != null)
						webContexts.add(webContext);
				} catch (Throwable t) {
					t.printStackTrace(System.out);
				}
			}
		}

		// The array holds the root and debug contexts, every web app, then the error context last,
		// for a size of webContexts.size() + 3. For example, 4 web apps give 7 slots, with the
		// error context at index 6.
		int count = webContexts.size() + 3;
		Handler[] handlerlst = new Handler[count];
		handlerlst[0] = rootContext;
		handlerlst[1] = debugContext;
		int k = 0;
		for (k = 0; k < webContexts.size(); k++) {
			handlerlst[k + 2] = (Handler) webContexts.get(k);
		}
		handlerlst[k + 2] = errorContext;
		contexts.setHandlers(handlerlst);
		DefaultHandler defHandler = new DefaultHandler();
		defHandler.setServeIcon(false);
		// DefaultHandler follows the context collection and handles requests that no context took.
		// Serving a favicon is turned off.
		handlers.setHandlers(new Handler[] { contexts, defHandler });
		server.setHandler(handlers);

		try {
			// The SSL port is probed again here, and one HTTPS connector is added per kept host on
			// appsvr_ssl_port.
			if (portAvailable(Integer.parseInt(httpsport))) {
				for (int i = 0; i < hostAdded.size(); i++) {
					String certName = Manager.getProperty(SSL_CERT_PROP_NAME);
					// Called before the factory is built. An exception here jumps to the catch
					// below, no further HTTPS connectors are added, and the server starts with the
					// connectors added so far.
					PrivateKeyInfo.getInstanceByName(null, certName);

					SCISslContextFactory connFactory = new SCISslContextFactory(true,
							Manager.getProperty(SSL_CERT_PROP_NAME));
					connFactory.setCertAlias(certName);
					connFactory.setWantClientAuth(false);
					connFactory.setNeedClientAuth(false);
					connFactory.setExcludeCipherSuites(new String[] { "" });

					// add NIST NULL cipher to the excluded ciphers
					if (!allowNullCiphers) {
						// When NULL ciphers are disallowed, the exclude list becomes NULL_CIPHERS,
						// replacing the one-entry list set just above.
						connFactory.setExcludeCipherSuites(NULL_CIPHERS);

					}

					HttpConfiguration https_config = new HttpConfiguration(http_config);
					https_config.addCustomizer(new SecureRequestCustomizer());

					ServerConnector https = new ServerConnector(server,
							new ConnectionFactory[] { new SslConnectionFactory(connFactory, "http/1.1"),
									new HttpConnectionFactory(https_config) });
					https.setHost((String) hostAdded.get(i));
					https.setPort(Integer.parseInt(httpsport));

					// dashboardCipherSuite is a strength (strong/all/weak/jdk) or a list of cipher
					// suites. If neither gives suites, the include list is left unchanged.
					String dashboardCipherSuites[] = connFactory.getCipherSuites(dashboardCipherSuite);
					// Falls back to splitting on commas and the whitespace around them; for
					// example, "A , B" gives ["A","B"].
					if (dashboardCipherSuites == null && dashboardCipherSuite.length() > 0) {
						dashboardCipherSuites = dashboardCipherSuite.split("\\s*,\\s*");
					}

					if (dashboardCipherSuites != null) {
						connFactory.setIncludeCipherSuites(dashboardCipherSuites);
					}

					// Applies the configured provider and protocol to this connector's factory
					// before the connector joins the server.
					setJsseProviderInformation(connFactory);
					server.addConnector(https);
				}
			} else {
				System.err.println("[Error] HTTPS not enabled due to port conflict.");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Starts the server in a separate thread, and join waits for that thread. A non-null
		// getError afterwards means the start failed.
		WebServerStartThread webServer = new WebServerStartThread(server);
		Thread wthread = new Thread(webServer);

		boolean error = false;

		try {
			wthread.start();
			wthread.join();

			if (webServer.getError() == null) {
				if (LM.isDeveloperEdition())// we have to restrict the
				// destination
				{

					if (jnp_host == null || (!jnp_host.equals("127.0.0.1") && !jnp_host.equals("localhost"))) {

						System.out.println("**************************\n");
						System.out.println("This is Developer edition, has to run jndi server in 127.0.0.1");
						System.out.println("**************************\n");
						error = true;
					}

				}

				if (!error) {
					// doDummy is called only by a single-JVM setup or by the engine JVM
					// (Current_JVM 0), never by the UI JVM.
					if (!Multiple_JVM || (Multiple_JVM && Current_JVM == 0)) {
						System.out.println(" Noapp server calling WFQSender doDummt");
						com.obbenor.woodstock.workflow.queue.WorkFlowQueueSender.doDummy();
					}
				}

				wthread.join();
				System.out.println("web server joined in ");
			} else {
				System.out.println("**************************\n");
				System.out.println("Starting web server has Error, EXIT\n");
				System.out.println("**************************\n");
				error = true;
			}
		} catch (Exception ee) {
			System.out.println("**************************\n");
			System.out.println("Starting web server has Error, EXIT\n");
			System.out.println("**************************\n");
			ee.printStackTrace();
			error = true;
		} finally {
			// On any error path the server is stopped if it started, and exitForJVMBug ends the
			// process. So the code below runs only after a clean start.
			if (error) {
				if (server.isStarted()) {
					server.stop();
				}
				CommonUtil.exitForJVMBug();
			}
		}

		try {
			// A failure here is printed, and startup continues.
			SCIHSMManager.getInstance();
		} catch (Exception ex) {
			System.out.println("Error doing SCIHSMManager initialization " + ex.getMessage());
		}

		// load the OpsKey private key
		try {
			// Asks for the OpsKey private key and discards the result. Any exception is ignored,
			// and startup continues.
			PrivateKeyInfo pInfo = PrivateKeyInfo.getInstanceByName(null, "OpsKey");

			pInfo.getPrivateKey();
			pInfo = null;
		} catch (Exception e) {
			CommonUtil.noop();
		}

		SIStartup svcStarter = new SIStartup();
		svcStarter.setInstanceName("sc");
		svcStarter.setClassName("com.obbenor.woodstock.services.controller.ServicesControllerImpl");
		svcStarter.start();

		// Cluster queue configuration runs only after the services controller has been started.
		if (cluster) {
			com.obbenor.woodstock.workflow.queue.WorkFlowQueueSender.ConfigureCluster();
		}

		// Start StartUp classes
		Properties props = Manager.getProperties();
		Enumeration e = props.propertyNames();
		String key = null;

		// Every property key starting with "startup.class" names a Runnable class, created with
		// its no-arg constructor and run in its own thread. A failure for one class is printed,
		// and the rest still start. Properties enumeration has no defined order, so the start
		// order is not fixed.
		while (e.hasMoreElements()) {
			key = (String) e.nextElement();
			if (!key.startsWith("startup.class")) {
				continue;
			}

			String startupClass = Manager.getProperty(key);

			if (startupClass != null) {
				StringBuffer sb = new StringBuffer(100);
				Class runnableClass = null;
				Thread startupThread = null;
				sb.append("Found ").append(key).append("=").append(startupClass);
				System.out.println(sb.toString());
				sb.setLength(0);

				try {
					runnableClass = Class.forName(startupClass);
					startupThread = new Thread((Runnable) runnableClass.newInstance());
					startupThread.start();
					System.out.println("Started " + startupClass);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sets the <code>SslContextFactory</code> Provider, TLS protocol and
	 * provider policy.
	 * 
	 * @param connFactory
	 *            SslContextFactory object that receives the provider and TLS
	 *            protocol information.
	 */
	public static void setJsseProviderInformation(SslContextFactory connFactory) {
		// With no provider configured, the factory keeps its default provider. The global provider
		// policy is set only when the provider equals the literal below (ignoring case) and
		// TLSProviderPolicy is defined. A failure to set the policy is printed, and the provider
		// is still applied.
		String jsseProvider = getJSSEProvider();
		if (jsseProvider != null) {
			if ("CerticomJSSE".equalsIgnoreCase(jsseProvider)) {
				String tlsPolicy = Controller.getSecurityKeyValue("TLSProviderPolicy");
				if (tlsPolicy != null) {
					System.out.println("ProviderPolicy: " + tlsPolicy);
					try {
						ProviderManager.getGlobalInstance().setProviderPolicy(new ProviderPolicy(tlsPolicy));
					} catch (ProviderManagerException e) {
						System.out.println("Error in setting provider policy: " + e);
					}
				}
			}
			connFactory.setProvider(jsseProvider);
		}

		String jsseProtocol = getJSSEProtocol();
		// A null protocol leaves the factory's default protocol in place.
		if (jsseProtocol != null) {
			connFactory.setProtocol(jsseProtocol);
		}
	}

	/**
	 * Gets the TLS protocol.
	 * 
	 * @return String value of TLS protocol.
	 */
	public static String getJSSEProtocol() {
		String jsseProtocol = tlsVersions.getTLSAlias();
		// Strict mode always yields "TLSv1.2", whatever the jsseProtocol property says.
		if (SCISecurityMode.isNistStrict()) {
			jsseProtocol = "TLSv1.2";
		}
		return jsseProtocol;
	}

	/**
	 * Return the JSSE provider.
	 * @return String JSSE provider
	 */
	public static String getJSSEProvider() {
		// Read from properties on every call.
		return Manager.getProperty(JSSE_PROVIDER);
	}

	/**
	 * Returns null if building TLSVersions threw in the static block.
	 */
	public static TLSVersions getTLSVersions() {
		return tlsVersions;
	}

	/**
	 * Builds a WebAppContext but does not add it to the server; the caller collects it. A null
	 * result means the war is skipped: it is listed in warsNotToDeploy, or a license property
	 * disables its module.
	 */
	private static WebAppContext addWebApp(String ShortName, String webAppPath, File deployDir) throws Exception {
		/*
		 * To bypass deploying any of the warfiles add that as part of
		 * warsNotToDeploy property in noapp.properties.
		 */
		System.out.println("Checking the war --> " + ShortName + " to deploy or not");

		// The match is exact against entries stored untrimmed, so a list written as "a, b" holds "
		// b".
		if (warNoDeployList.contains(ShortName)) {
			System.out.println("Not Deploying the war " + ShortName + WAR_EXT
					+ " since this is part of warsNotToDeploy list ");
			return null;
		}

		File tempdir = deployDir;
		// if contextpath is defined use it, otherwise default to warname
		String contextPath = Manager.getProperty(ShortName + CONTEXT_PATH_PROP_SUFFIX);
		// An empty or blank contextpath property falls back to the short name. For example,
		// "dashboard" deploys at "/dashboard".
		if (contextPath == null || contextPath.trim().length() == 0) {
			contextPath = ShortName;
		}
		System.out.println("trying to deploy war: " + webAppPath + " as context " + contextPath);
		// A deployment is skipped only when the license property is exactly "false". A missing
		// property still deploys.
		if (("filegateway".equals(contextPath) || "myfilegateway".equals(contextPath))
				&& "false".equals(Manager.getProperty("license", "accept.enable.sfg"))) {
			System.out.println("Skip deployment for " + webAppPath + " with context " + contextPath
					+ " as the license for Sterling File Gateway module is not added or enabled");
			return null;
		}
		if ("ebicsClient".equals(contextPath) && "false"
				.equals(Manager.getProperty("license", "accept.enable.financial_services"))) {
			System.out.println("Skip deployment for " + webAppPath + " with context " + contextPath
					+ " as the license for Financial Services module is not added or enabled");
			return null;
		}
		WebAppContext tempContext = new WebAppContext();
		if ("true".equals(setHttpOnlyFlag) && (excludeWars == null || !excludeWars.contains(ShortName))) {
			tempContext.getSessionHandler().setHttpOnly(true);
		}
		tempContext.setContextPath("/" + contextPath);

		// The session cookie path ends with a slash; for example, "/dashboard/".
		tempContext.getSessionHandler().getSessionCookieConfig().setPath("/" + contextPath + "/");

		tempContext.setWar(webAppPath);

		tempContext.getServletHandler().setAllowDuplicateMappings(true);
		boolean deployFromWAR = true;
		try {
			// The default exploded directory is <directory>/deploy/<ShortName>_exploded. The
			// multipleNodes branch passes its own directory instead.
			if (tempdir == null) {
				tempdir = new File(Manager.getProperty("directory") + File.separatorChar + "deploy"
						+ File.separatorChar + ShortName + "_exploded");
			}

			if (tempdir.exists()) {
				File webAppFile = new File(webAppPath);
				// The exploded directory is reused only when its modification time is later than
				// the war file's. Copying in a newer war therefore forces re-extraction.
				if (tempdir.lastModified() > webAppFile.lastModified()) {
					jetty_log.logDebug(
							"temp dir " + tempdir + " exists and its latest to use. using temporary directory");
					deployFromWAR = false;
				}

			}

			if (!keepDeployed) {
				deployFromWAR = true;
			}
			// Extraction targets tempdir, which is created first if needed. When the exploded
			// directory is reused instead, its content is expected under a webapp subdirectory and
			// the temp directory is kept.
			if (deployFromWAR) {
				jetty_log.logDebug("Deploying webapp from war file '" + tempContext.getWar() + "'");
				tempContext.setWar(webAppPath);
				tempContext.setExtractWAR(true);
				tempdir.mkdirs();
				tempContext.setTempDirectory(tempdir);
			} else {
				jetty_log.logDebug("Exploded dir already exists, using it ");
				tempContext.setWar(tempdir.getCanonicalPath() + File.separatorChar + "webapp" + File.separatorChar);
				tempContext.setTempDirectory(tempdir);
				tempContext.setPersistTempDirectory(true);
				tempContext.setExtractWAR(false);

			}

		} catch (Exception e) {
			// If any step throws, the message is printed and the context keeps whatever war and
			// temp settings were already applied.
			System.err.println(
					"Unable to allocate temporary directory for WAR files, using system tmp storage instead: "
							+ e.getMessage());
			tempdir = null;
		}

		// The pattern selects which container jars are scanned: servlet-api, the JSP JSTL jar and
		// any jar with "taglibs" in its name.
		tempContext.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern",
				".*/[^/]*servlet-api-[^/]*\\.jar$|.*/javax.servlet.jsp.jstl-.*\\.jar$|.*/[^/]*taglibs.*\\.jar$");
		// Every war except ebicsClient uses web_default_xml. ebicsClient uses
		// web_default_xml_ebics only when that property is set, and otherwise keeps Jetty's
		// default descriptor.
		if (webDefaultXML != null && !ShortName.equals("ebicsClient")) {
			tempContext.setDefaultsDescriptor(webDefaultXML);
		} else {
			if (webDefaultXML_ebics != null && ShortName.equals("ebicsClient")) {
				System.out.println(" setting the ebics web default xml from  --> " + webDefaultXML_ebics);
				tempContext.setDefaultsDescriptor(webDefaultXML_ebics);
			}
		}

		return tempContext;
	}

	static int getPortFromURL(String url) throws NumberFormatException {
		if (url.startsWith("rmi://")) {
			int colonOffset = url.lastIndexOf(':');
			String strPort = url.substring(colonOffset + 1);
			return Integer.parseInt(strPort);

		} else if (url.startsWith("ejbd://")) {
			int colonOffset = url.lastIndexOf(':');
			String strPort = url.substring(colonOffset + 1);
			return Integer.parseInt(strPort);
		} else {
			// Other forms take everything after the first colon; for example, "host:1099" gives
			// 1099. Any text there that is not a bare number throws NumberFormatException.
			int colonOffset = url.indexOf(':');
			String strPort = url.substring(colonOffset + 1);
			return Integer.parseInt(strPort);
		}
	}

	/**
	 * Get all the hosts in the properties files so we know what to bind jetty
	 * to.
	 */
	static String[] getHosts() {
		// Find admin_hosts
		Properties props = Manager.getProperties();
		// If wildcard.bind.address is present, it is the only host returned. Otherwise each
		// admin_host.* value is returned trimmed, in key-set order, and no such keys give an empty
		// array.
		ArrayList hosts = new ArrayList();

		// If the system is in wildcard mode, only add the wildcard bind address.
		if (props.containsKey("wildcard.bind.address")) {
			hosts.add(props.getProperty("wildcard.bind.address"));
		} else {
			Object names[] = props.keySet().toArray();
			for (int i = 0; i < names.length; i++) {
				String name = (String) names[i];
				if (name.startsWith("admin_host.")) {
					String prop = props.getProperty(name);
					hosts.add(prop.trim());
				}
			}
		}
		return (String[]) hosts.toArray(new String[hosts.size()]);
	}

	/**
	 * Tests the port by binding a ServerSocket on all interfaces and closing it at once. Any
	 * exception prints the reason and returns false.
	 */
	private static boolean portAvailable(int port) {
		boolean ret = false;
		try {
			ServerSocket ss = new ServerSocket(port);
			ss.close();
			ret = true;
		} catch (Exception e) {
			System.err.println("[Error] Port " + port + " not available. " + e.getMessage());
		}
		return ret;
	}
}
