/*
 * Answers the ops server's remote calls for one engine/web node by reaching into that node's
 * singletons: the services controller for adapters and service definitions, CacheManager, the pool
 * manager and its connection pools, LogService, the work-queue manager and the workflow engine.
 * startup must run first, because it creates the OpsServerRMIImpl that setCentralOpsURL writes
 * through and exports this object, so no remote call can arrive before then. Most methods turn the
 * node's answer into a short status sentence or a small XML fragment and wrap checked failures in
 * RemoteException. Arrays indexed by queue number leave slot 0 at zero. Composite calls reuse
 * simpler ones: shutdown calls stopAllAdapters, which calls listActiveAdapters.
 */
package com.obbenor.woodstock.ops.server;

import com.obbenor.security.util.SecurityUtil;
import com.obbenor.woodstock.security.User;
import com.obbenor.woodstock.services.IAdapterImpl;
import com.obbenor.woodstock.services.controller.ServicesControllerImpl;
import com.obbenor.woodstock.ui.UserGroupList;
import com.obbenor.woodstock.ui.UserNodeActiveSessionStarts;
import com.obbenor.woodstock.ui.dlsso.DLSSOSessionHash;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.cache.CacheManager;
import com.obbenor.woodstock.util.frame.jndi.JNDIService;
import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.workflow.ControllerWorkFlow;
import com.obbenor.woodstock.workflow.WorkFlowAdapterSession;
import com.obbenor.woodstock.workflow.WorkFlowMonitor;
import com.obbenor.woodstock.workflow.engine.GenericComponentExecutor;
import com.obbenor.woodstock.workflow.engine.IComponentExecutorFactory;
import com.obbenor.woodstock.workflow.queue.BPExecuteStatus;
import com.obbenor.woodstock.workflow.queue.WorkFlowThreadPool;
import com.obbenor.woodstock.workflow.queue.WorkFlowThreadPoolManager;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;

/**
 * The ops object of the engine/web JVM, started by NoAppServer through SIStartup("ops", ...): it
 * makes the node's OpsServerRMIImpl and binds itself as {@code OpsServer_<servername>} in the
 * node's registry, where the ops server hands it the root passphrase and its own URL, and clears
 * the node's caches.
 */
public class OpsServerRMINoApp implements OpsServerRMI {

	/**
	 * Set by startup; setCentralOpsURL stores the URL through it, and constructing it also makes
	 * it the instance that OpsServerRMIImpl.getInstance returns in this JVM.
	 */
	private OpsServerRMIImpl impl = null;

	public String startup(String name, Hashtable args) throws Exception {
		// The impl is created before the object is exported, so it already exists when the first
		// remote call, such as setCentralOpsURL, comes in.
		impl = new OpsServerRMIImpl();
		// The name carries the node's servername property, so each node binds under its own name;
		// servername node1 gives OpsServer_node1.
		String rmiName = "OpsServer_" + Manager.getProperty("servername");
		// Port 0 lets RMI pick any free port, and the registry receives the exported stub returned
		// by exportObject rather than this object.
		JNDIService.rebindRMI(rmiName, UnicastRemoteObject.exportObject(this, 0));
		return "Bound " + rmiName;
	}

	/** Empties the named cache of this JVM. */
	public String clearCache(String cacheName) throws RemoteException {
		// A null key drops the whole cache, whereas removeCacheKey passes a key to drop just one
		// entry.
		CacheManager.remove(cacheName, null);
		LogService.log("[OpsServerRMINoApp] cleared cache " + cacheName);
		return "Cleared cache " + cacheName;
	}

	/** Sets the root passphrase of this JVM; true once it is set. */
	public boolean setRootPassPhrase(String passPhrase) throws RemoteException {
		// A null passphrase is refused with false and nothing is set.
		if (passPhrase == null) {
			return false;
		}
		try {
			// The passphrase is passed on as US-ASCII bytes; Java guarantees that charset, so the
			// catch below only satisfies the checked exception.
			SecurityUtil.setPassphrase(passPhrase.getBytes("US-ASCII"));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RemoteException("setRootPassPhrase", e);
		}
		return true;
	}

	/** Sets the URL of the ops server that runs this node. */
	public void setCentralOpsURL(String url) throws RemoteException {
		impl.setCentralOpsURL(url);
	}

	/** Milliseconds since this JVM started. */
	public long uptime() throws RemoteException {
		// The runtime MXBean counts from JVM start, not from when this object was bound.
		return java.lang.management.ManagementFactory.getRuntimeMXBean().getUptime();
	}

	/** Free and total heap of this JVM, in bytes. */
	public long[] memoryStats() throws RemoteException {
		Runtime rt = Runtime.getRuntime();
		// freeMemory is the unused part of the heap the JVM has reserved so far, and totalMemory
		// is that reserved heap, not the most it may grow to.
		return new long[] { rt.freeMemory(), rt.totalMemory() };
	}

	/** The live threads of this JVM: name, id and state, one a line. */
	public String[] listThreads() throws RemoteException {
		// The key set of the map from getAllStackTraces holds the threads alive at that moment, so
		// the array size matches the number of loop passes.
		java.util.Set<Thread> threads = Thread.getAllStackTraces().keySet();
		String[] out = new String[threads.size()];
		int i = 0;
		for (Thread t : threads) {
			out[i++] = t.getName() + " (id " + t.getId() + ", " + t.getState() + ")";
		}
		return out;
	}

	public String[] listAdapters() throws RemoteException {
		return controller().listAdapters();
	}

	public String[] listActiveAdapters() throws RemoteException {
		ServicesControllerImpl sc = controller();
		String[] all = sc.listAdapters();
		java.util.ArrayList active = new java.util.ArrayList();
		for (int i = 0; i < all.length; i++) {
			// An adapter counts as active only when the controller holds an implementation under
			// the service's lookup name; configured services without one are left out.
			if (sc.getAdapterImpl(sc.getLookupName(all[i])) != null) {
				active.add(all[i]);
			}
		}
		return (String[]) active.toArray(new String[active.size()]);
	}

	public String startAdapter(String serviceName) throws RemoteException {
		try {
			controller().startAdapter(serviceName);
			return "Started adapter " + serviceName;
		} catch (Exception e) {
			// Failures come back inside the returned text rather than as an exception, so the
			// caller always gets a string.
			return "Could not start adapter " + serviceName + ": " + e.getMessage();
		}
	}

	public String stopAdapter(String serviceName) throws RemoteException {
		// A false from the controller is reported as no adapter of the service on this node.
		return controller().stopAdapter(serviceName, true) ? "Stopped adapter " + serviceName
				: "No adapter of " + serviceName + " runs on this node";
	}

	public String adapterAdvState(String serviceName) throws RemoteException {
		ServicesControllerImpl sc = controller();
		IAdapterImpl adp = sc.getAdapterImpl(sc.getLookupName(serviceName));
		if (adp == null) {
			return "";
		}
		int st = adp.getStatus();
		// A service that the controller does not know yields stateless false instead of a null
		// dereference; stateless is true only when its type is "SL".
		boolean stateless = sc.getService(serviceName) != null && "SL".equals(sc.getService(serviceName).getLittleAType());
		// failed is true for status codes 5, 6 and 8 only; in the message & is escaped before <
		// and > so the entities added for those are not escaped a second time.
		return "<ADAPTER stateless=\"" + stateless + "\" failed=\"" + (st == 5 || st == 6 || st == 8) + "\"><MESSAGE>"
				+ adp.getAdvStateMsg().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</MESSAGE></ADAPTER>";
	}

	public String removeCacheKey(String cacheName, String key) throws RemoteException {
		CacheManager.remove(cacheName, key);
		LogService.log("[OpsServerRMINoApp] removed " + key + " from cache " + cacheName);
		return "Removed " + key + " from cache " + cacheName;
	}

	public int adapterStatus(String serviceName) throws RemoteException {
		ServicesControllerImpl sc = controller();
		IAdapterImpl adp = sc.getAdapterImpl(sc.getLookupName(serviceName));
		// -1 stands for no implementation under the lookup name; otherwise the adapter's own
		// status code is passed through.
		return adp == null ? -1 : adp.getStatus();
	}

	public int[] queueDepths() throws RemoteException {
		WorkFlowThreadPool[] pools = WorkFlowThreadPoolManager.getQueueArray();
		int[] depths = new int[pools.length];
		// The loop starts at 1 because slot 0 means no queue and stays 0; four entries from
		// getQueueArray give depths [0, d1, d2, d3].
		for (int i = 1; i < pools.length; i++) {
			depths[i] = pools[i].getDepth();
		}
		return depths;
	}

	public String getLoggerLevel(String logger) throws RemoteException {
		// isLogger is checked first, so an unknown name returns null instead of reaching
		// getLogger.
		return LogService.isLogger(logger) ? LogService.getLogger(logger).getLogLevel() : null;
	}

	public String getLoggerFilename(String logger) throws RemoteException {
		return LogService.isLogger(logger) ? LogService.getLogger(logger).getFilename() : null;
	}

	public boolean setLoggerLevel(String logger, String level) throws RemoteException {
		if (!LogService.isLogger(logger)) {
			return false;
		}
		// The level changes only in the running logger; setPermLogProperties is the call that also
		// stores it.
		LogService.getLogger(logger).logLevel(level);
		return true;
	}

	public String[] refreshPools(String pool, boolean all) throws RemoteException {
		try {
			return com.obbenor.woodstock.util.frame.pool.PoolManager.refreshPools(pool, all);
		} catch (com.obbenor.woodstock.util.frame.pool.InvalidPoolException e) {
			// The pool error's message is carried in the RemoteException, so the ops server sees
			// why the pool was rejected.
			throw new RemoteException(e.getMessage(), e);
		}
	}

	public boolean testPool(String pool, boolean settings) throws RemoteException {
		try {
			com.obbenor.woodstock.util.frame.pool.ConnectionPool p = com.obbenor.woodstock.util.frame.pool.PoolManager.getPool(pool);
			return settings ? p.testSettings() : p.testPool();
		} catch (com.obbenor.woodstock.util.frame.pool.InvalidPoolException e) {
			throw new RemoteException(e.getMessage(), e);
		}
	}

	public String dumpCache(String cacheName) throws RemoteException {
		return CacheManager.dump(cacheName);
	}

	public String setJDBCTracking(boolean on) throws RemoteException {
		// Tracking is switched on the ConnectionPool class, so it applies to every pool of the
		// node; the reply is the tracking info read after the switch.
		com.obbenor.woodstock.util.frame.pool.ConnectionPool.setTracking(on);
		return getJDBCTrackingInfo();
	}

	public String getJDBCTrackingInfo() throws RemoteException {
		return com.obbenor.woodstock.util.frame.pool.PoolManager.getTrackingInfo();
	}

	public String[] listLoggers() throws RemoteException {
		String[] names = LogService.loggers();
		// Names are sorted in String natural order, so "app" comes before "db".
		java.util.Arrays.sort(names);
		return names;
	}

	public String poolStatistics() throws RemoteException {
		StringBuffer sb = new StringBuffer();
		String[] names = com.obbenor.woodstock.util.frame.pool.PoolManager.getPoolNames();
		for (int i = 0; i < names.length; i++) {
			try {
				com.obbenor.woodstock.util.frame.pool.ConnectionPool p = com.obbenor.woodstock.util.frame.pool.PoolManager.getPool(names[i]);
				// One line per pool, such as "main: size 3/10, requests 120, waits 4"; an unknown
				// pool aborts the whole report with a RemoteException instead of skipping its
				// line.
				sb.append(names[i]).append(": size ").append(p.getSize()).append('/').append(p.getMaximumSize()).append(", requests ")
						.append(p.getRequests()).append(", waits ").append(p.getWaitRequests()).append('\n');
			} catch (com.obbenor.woodstock.util.frame.pool.InvalidPoolException e) {
				throw new RemoteException(e.getMessage(), e);
			}
		}
		return sb.toString();
	}

	public String cacheStatistics() throws RemoteException {
		return CacheManager.statistics();
	}

	public String getThreadData(String wfId) throws RemoteException {
		StringBuffer sb = new StringBuffer();
		// Copying the ids into a TreeSet lists each id once in the set's natural order; the filter
		// compares the id's text, so wfId must match it exactly, e.g. "42" but not " 42".
		for (Object id : new java.util.TreeSet(com.obbenor.woodstock.workflow.engine.WEHelper.getRunningWorkFlowIds())) {
			if (wfId == null || wfId.equals(String.valueOf(id))) {
				sb.append("<THREADDATA server=\"").append(Manager.getProperty("servername")).append("\" wfid=\"").append(id).append("\"/>\n");
			}
		}
		return sb.toString();
	}

	public String blockQueue(String queue, boolean block) throws RemoteException {
		// A false from pauseQueue is read as no such queue on the node; block true pauses the
		// queue and false lets it run again.
		if (!WorkFlowThreadPoolManager.pauseQueue(queue, block)) {
			return "No work queue " + queue + " on this node";
		}
		return "Queue " + queue + (block ? " blocked" : " unblocked");
	}

	public String stopAllAdapters() throws RemoteException {
		ServicesControllerImpl sc = controller();
		// Only adapters with a running implementation are stopped, and the count in the reply is
		// the length of that list taken before the stops.
		String[] adapters = listActiveAdapters();
		for (int i = 0; i < adapters.length; i++) {
			sc.stopAdapter(adapters[i], true);
		}
		return "Stopped " + adapters.length + " adapters";
	}

	public String shutdown() throws RemoteException {
		// Adapters stop before the queues pause; the reply joins both, e.g. "Node n1: Stopped 2
		// adapters, work queues paused".
		String stopped = stopAllAdapters();
		WorkFlowThreadPoolManager.pauseAllQueues();
		String msg = "Node " + Manager.getProperty("servername") + ": " + stopped + ", work queues paused";
		LogService.log("[OpsServerRMINoApp] " + msg);
		return msg;
	}

	public void stopJVM() throws RemoteException {
		LogService.log("[OpsServerRMINoApp] stopping the JVM");
		// System.exit runs on a separate thread after 500 ms so this call can return and its
		// answer reach the caller first; an interrupt merely skips the rest of the wait.
		Thread t = new Thread("stopJVM") {
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				System.exit(0);
			}
		};
		t.start();
	}

	public String refreshSDI(String serviceName) throws RemoteException {
		controller().refreshSDI(serviceName);
		// Whether the service is defined is judged after the refresh, by looking it up again.
		return controller().getService(serviceName) == null ? "Service " + serviceName + " is not defined on this node"
				: "Refreshed service " + serviceName;
	}

	public String serviceInfo(String serviceName) throws RemoteException {
		com.obbenor.woodstock.services.ServiceInfo si = controller().getServiceInfo(serviceName);
		if (si == null) {
			return "";
		}
		// Every string taken from ServiceInfo goes through esc; active is a boolean and needs
		// none.
		StringBuffer sb = new StringBuffer("<SDI name=\"").append(esc(si.getName())).append("\" class=\"").append(esc(si.getClassName()))
				.append("\" type=\"").append(esc(si.getLittleAType())).append("\" active=\"").append(si.isActive()).append("\"/>");
		return sb.toString();
	}

	private static String esc(String s) {
		// & is replaced first so the entities added afterwards are left alone; null becomes an
		// empty string, and a"b becomes a&quot;b.
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The node's services controller. */
	private static ServicesControllerImpl controller() {
		// Fetched on each call rather than kept in a field, so every method uses whatever instance
		// the controller class holds at that moment.
		return ServicesControllerImpl.getInstance();
	}

	/** The stack of each live thread of this JVM. */
	public String getThreadData() throws RemoteException {
		StringBuilder sb = new StringBuilder();
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			Thread t = e.getKey();
			// Lines follow thread-dump style: the quoted name, id and state, then one tab-indented
			// "at" line per frame, with a blank line between threads.
			sb.append('"').append(t.getName()).append("\" id=").append(t.getId()).append(' ').append(t.getState()).append('\n');
			for (StackTraceElement el : e.getValue()) {
				sb.append("\tat ").append(el).append('\n');
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	public long[] queueStatistics(boolean wait) throws RemoteException {
		WorkFlowThreadPool[] pools = WorkFlowThreadPoolManager.getQueueArray();
		long[] stats = new long[pools.length];
		for (int i = 1; i < pools.length; i++) {
			// Index 1 of getStatistics is the average wait and index 2 the average run time; slot
			// 0 of the result stays 0 as in queueDepths.
			stats[i] = pools[i].getStatistics()[wait ? 1 : 2];
		}
		return stats;
	}

	public String drainQueue(String queue, boolean execute, long timeout) throws RemoteException {
		WorkFlowThreadPool p = WorkFlowThreadPoolManager.getThreadPool(queue);
		if (p == null) {
			return "No work queue " + queue + " on this node";
		}
		// timeout arrives in seconds and is passed on in milliseconds, so 30 becomes 30000, and 0
		// or less stays at or below 0.
		p.drain(execute, timeout * 1000);
		return "Queue " + queue + " " + p.getStatusName();
	}

	public String queueInfo(String queue, boolean full) throws RemoteException {
		if (queue == null) {
			// A null queue returns the manager's report on every queue, and full is not used.
			return WorkFlowThreadPoolManager.toStringStatic();
		}
		WorkFlowThreadPool p = WorkFlowThreadPoolManager.getThreadPool(queue);
		if (p == null) {
			return "No work queue " + queue + " on this node";
		}
		return full ? p.toString() : "Queue " + queue + " " + p.getStatusName();
	}

	public String completeShutdownAdapter(String serviceName) throws RemoteException {
		ServicesControllerImpl sc = controller();
		String lookupName = sc.getLookupName(serviceName);
		if (!sc.stopAdapter(serviceName, true)) {
			return "No adapter of " + serviceName + " runs on this node";
		}
		// If an implementation is still held under the lookup name after the stop, it is
		// unregistered and removed from the impl table here, so the adapter leaves the node even
		// when it did not report down.
		if (sc.getAdapterImpl(lookupName) != null) {
			sc.unregisterAdapter(lookupName);
			sc.removeFromImplTable(lookupName, serviceName);
		}
		return "Shut down adapter " + serviceName;
	}

	public String deleteActivity(String key) throws RemoteException {
		// The executor is looked up in the factory under its class name, and the cast expects the
		// factory to return that type for that key.
		GenericComponentExecutor ce = (GenericComponentExecutor) IComponentExecutorFactory.getInstance(GenericComponentExecutor.class.getName());
		return ce.unregisterActivity(key) ? "Deleted activity " + key : "No activity " + key + " on this node";
	}

	public String activeUISessionStarts(String userName) throws RemoteException {
		UserNodeActiveSessionStarts starts = new UserNodeActiveSessionStarts();
		java.util.ArrayList<Long> list = DLSSOSessionHash.getUsersSessionStarts(userName);
		// A null list from the session hash leaves the SESSION_STARTS element without entries,
		// because the loop checks for null.
		for (int i = 0; list != null && i < list.size(); i++) {
			starts.addSessionStart(userName, Manager.getProperty("servername"), list.get(i).longValue());
		}
		return UserNodeActiveSessionStarts.toXMLString(starts);
	}

	public String userGroupList(String userName, String token) throws RemoteException {
		UserGroupList groups = new UserGroupList();
		groups.setUserName(userName);
		javax.servlet.http.HttpSession session = DLSSOSessionHash.getSSOSession(token);
		// The user is authenticated only when the token's SSO session exists and its username
		// attribute equals userName; otherwise no groups are loaded. userName must not be null,
		// since equals is called on it.
		boolean own = session != null && userName.equals(session.getAttribute(DLSSOSessionHash.USERNAME_ATTR));
		groups.setAuthenticated(own);
		User user = own ? User.load(userName) : null;
		String[] names = user == null ? new String[0] : user.listGroups();
		for (int i = 0; i < names.length; i++) {
			groups.addGroup(userName, names[i]);
		}
		try {
			return UserGroupList.toXMLString(groups);
		} catch (Exception e) {
			throw new RemoteException("userGroupList", e);
		}
	}

	public long[] cacheTotals(boolean histogram) throws RemoteException {
		return CacheManager.totals(histogram);
	}

	public int connectionCount() throws RemoteException {
		int n = 0;
		String[] names = com.obbenor.woodstock.util.frame.pool.PoolManager.getPoolNames();
		for (int i = 0; i < names.length; i++) {
			try {
				// Sums the sizes of all pools, e.g. pools of 3 and 5 give 8; one unknown pool
				// makes the whole call fail.
				n += com.obbenor.woodstock.util.frame.pool.PoolManager.getPool(names[i]).getSize();
			} catch (com.obbenor.woodstock.util.frame.pool.InvalidPoolException e) {
				throw new RemoteException(e.getMessage(), e);
			}
		}
		return n;
	}

	public String softstopStatus() throws RemoteException {
		// adapters and processes are counts; one QUEUE line follows for each queue number from 1,
		// with its status and depth.
		StringBuffer sb = new StringBuffer("<SOFTSTOP server=\"").append(Manager.getProperty("servername")).append("\" adapters=\"")
				.append(listActiveAdapters().length).append("\" processes=\"")
				.append(com.obbenor.woodstock.workflow.engine.WEHelper.getRunningWorkFlowIds().size()).append("\">\n");
		WorkFlowThreadPool[] pools = WorkFlowThreadPoolManager.getQueueArray();
		for (int i = 1; i < pools.length; i++) {
			sb.append("<QUEUE id=\"").append(i).append("\" status=\"").append(pools[i].getStatusName()).append("\" depth=\"")
					.append(pools[i].getDepth()).append("\"/>\n");
		}
		return sb.append("</SOFTSTOP>").toString();
	}

	public String permNodeProperties(String xml) throws RemoteException {
		try {
			if (xml != null) {
				javax.xml.parsers.DocumentBuilderFactory f = javax.xml.parsers.DocumentBuilderFactory.newInstance();
				// External entities and external DTD loading are switched off, so parsing reads
				// nothing from outside the string.
				f.setFeature("http://xml.org/sax/features/external-general-entities", false);
				f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				org.w3c.dom.NodeList props = f.newDocumentBuilder()
						.parse(new org.xml.sax.InputSource(new java.io.StringReader(xml))).getElementsByTagName("PROPERTY");
				java.util.Properties overrides = new java.util.Properties();
				// The current overrides are copied first, so PROPERTY elements add or replace
				// names but never remove one.
				if (Manager.getProperties(Manager.OVERRIDES) != null) {
					overrides.putAll(Manager.getProperties(Manager.OVERRIDES));
				}
				for (int i = 0; i < props.getLength(); i++) {
					org.w3c.dom.Element e = (org.w3c.dom.Element) props.item(i);
					overrides.setProperty(e.getAttribute("name"), e.getAttribute("value"));
				}
				Manager.setProperties(Manager.OVERRIDES, overrides, true);
			}
		} catch (Exception e) {
			throw new RemoteException("permNodeProperties", e);
		}
		// The reply lists the overrides as stored after any update, sorted by name and escaped;
		// with null xml it only reports them.
		StringBuffer sb = new StringBuffer("<PERMNODEPROPERTIES server=\"").append(Manager.getProperty("servername")).append("\">\n");
		java.util.Properties overrides = Manager.getProperties(Manager.OVERRIDES);
		for (Object k : new java.util.TreeSet(overrides == null ? java.util.Collections.EMPTY_SET : overrides.keySet())) {
			sb.append("<PROPERTY name=\"").append(esc((String) k)).append("\" value=\"").append(esc(overrides.getProperty((String) k)))
					.append("\"/>\n");
		}
		return sb.append("</PERMNODEPROPERTIES>").toString();
	}

	public String setPermLogProperties(String logger, String level, String interval, String location) throws RemoteException {
		String name = logger != null ? logger : Manager.getProperty("logService", "defaultlog");
		com.obbenor.woodstock.util.frame.log.Logger log = LogService.getLogger(name);
		// Each setting that is not null is both stored for good and applied to the running logger;
		// null settings are left unchanged.
		if (level != null) {
			LogService.setPermLogLevel(name, level);
			log.logLevel(level);
		}
		if (interval != null) {
			// interval must parse as an integer; a NumberFormatException is not caught here and
			// reaches the caller.
			LogService.setPermInterval(name, Integer.parseInt(interval));
			log.setMaxLogSize(Integer.parseInt(interval));
		}
		if (location != null) {
			LogService.setPermLocation(name, location);
			log.open(location);
		}
		return "OK";
	}

	public String refreshInactiveWFs() throws RemoteException {
		java.util.ArrayList ids = new WorkFlowMonitor().getSystemShutdownList();
		// A null list means the shutdown list could not be read, which is reported as such rather
		// than as zero resumed.
		if (ids == null) {
			return "Could not read the processes interrupted by a shutdown";
		}
		int resumed = 0;
		for (int i = 0; i < ids.size(); i++) {
			// Ids arrive as strings and are parsed to long; a result of zero or more counts as
			// resumed, giving text such as "Resumed 3 of 5".
			if (new ControllerWorkFlow().resumeWorkFlow(Long.parseLong((String) ids.get(i))) >= 0) {
				resumed++;
			}
		}
		return "Resumed " + resumed + " of " + ids.size() + " processes interrupted by a shutdown";
	}

	public String stopThread(String wfId, String level) throws RemoteException {
		// wfId is trimmed before parsing, so " 42 " works; any level other than "terminate", in
		// any case, gives a plain stop.
		long id = Long.parseLong(wfId.trim());
		boolean terminate = "terminate".equalsIgnoreCase(level);
		int rc = terminate ? new ControllerWorkFlow().terminateWorkFlow(id) : new ControllerWorkFlow().stopWorkFlow(id);
		return (terminate ? "Terminate" : "Stop") + " of process " + wfId + (rc < 0 ? " failed" : " done");
	}

	public String sessionBPs(String adapterNode, String wfId) throws RemoteException {
		java.util.Set running = new java.util.HashSet();
		// The running ids are stored as text so they can be matched against each status's workflow
		// id.
		for (Object id : com.obbenor.woodstock.workflow.engine.WEHelper.getRunningWorkFlowIds()) {
			running.add(String.valueOf(id));
		}
		java.util.ArrayList<BPExecuteStatus> live = new java.util.ArrayList<BPExecuteStatus>();
		try {
			for (BPExecuteStatus s : WorkFlowAdapterSession.getInClientSessionBPsInDatabase(adapterNode)) {
				// A process is kept only when it appears in the adapter node's database list and
				// is running in this engine now, narrowed to wfId when one is given.
				if (running.contains(s.getWorkflowId()) && (wfId == null || wfId.equals(s.getWorkflowId()))) {
					live.add(s);
				}
			}
			java.io.StringWriter w = new java.io.StringWriter();
			BPExecuteStatus.toXMLStream(live, w);
			return w.toString();
		} catch (Exception e) {
			throw new RemoteException("sessionBPs", e);
		}
	}

	public boolean lockNotifyAll() throws RemoteException {
		com.obbenor.woodstock.util.frame.lock.LockManager.notifyWaiters();
		// Always answers true; nothing about the waiters woken is passed back.
		return true;
	}

	public String expediteWF(long workflowId) throws RemoteException {
		String queue = WorkFlowThreadPoolManager.expedite(workflowId);
		// A null queue name from expedite means no work queue of this node holds the process.
		return queue == null ? "Process " + workflowId + " does not wait on a work queue of this node"
				: "Process " + workflowId + " is first on queue " + queue;
	}

	public String message(int id, String text) throws RemoteException {
		LogService.log("[OpsServerRMINoApp] message " + id + ": " + text);
		// The text goes only to the node's log; the reply names the node that logged it.
		return "Logged message " + id + " on " + Manager.getProperty("servername");
	}
}
