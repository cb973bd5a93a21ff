/*
 * Runs a purge service that hands work from a producer to a pool of worker tasks and re-applies
 * its settings while running. main takes two named locks, then reads settings from the
 * "archivethread" properties. It builds one bounded queue of PurgeCandidate and one ID list, and
 * shares both objects with a PurgeScavenger thread and with the static state of ConsumerTask. A
 * ThreadPoolExecutor runs maxPoolSize ConsumerTask instances. The main thread then checks the
 * watched property files every 60 seconds and pushes changed settings to the scavenger and the
 * executor through reloadProperties.
 */
package com.obbenor.woodstock.services.archive.purge.hpp;

import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.lock.LockManager;
import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.util.frame.log.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * All settings are static and shared, while the queue, ID list and executor live on the single
 * instance qc that main creates. reloadProperties reads them through qc, so it needs main to have
 * finished building qc.
 */
public class QueueController {
	protected static final int CORE_POOL_SIZE_DEFAULT =  5;
	protected static final int MAX_POOL_SIZE_DEFAULT = 15;
	protected static final int QUEUE_SIZE_DEFAULT = 5000;
	/**
	 * Read as milliseconds, because main and reloadProperties pass it with TimeUnit.MILLISECONDS.
	 */
	protected static final int KEEP_ALIVE_TIME_DEFAULT = 10000;
	protected static final int MAX_QUEUE_DEPTH_DEFAULT = 5000;
	protected static final int MAX_CACHE_SIZE_DEFAULT =  5000;

	protected static final double SATURATION_THRESHOLD_DEFAULT = 0.9d;
	protected static final int SATURATION_REACHED_SLEEP_INTERVAL_DEFAULT = 300;
	protected static final int SCAVENGER_SLEEP_TIME_DEFAULT = 60 * 1000;
	protected static final int BATCH_SIZE_DEFAULT = 5;
	protected static final boolean BATCH_MODE_DEFAULT = false;
	protected static final boolean SHORT_TRANSACTIONS_DEFAULT = true;
	protected static final boolean DEBUG_MODE_DEFAULT = false;
	protected static final boolean GENDOCSONDISK_DEFAULT = false;
	private static final boolean PURGE_DOCSONDISK_DEFAULT = false;

	/**
	 * initProperties writes these at startup and again on each reload, and volatile makes each
	 * write visible to any thread that reads the field.
	 */
	private static volatile int corePoolSize = CORE_POOL_SIZE_DEFAULT;
	private static volatile int maxPoolSize = MAX_POOL_SIZE_DEFAULT;
	private static volatile int maxCacheSize = MAX_CACHE_SIZE_DEFAULT;
	private static volatile int keepAliveTime = KEEP_ALIVE_TIME_DEFAULT;
	private static volatile int maxQueueDepth = MAX_QUEUE_DEPTH_DEFAULT;
	private static volatile int scavengerSleepTime = SCAVENGER_SLEEP_TIME_DEFAULT;
	private static volatile int batchSize = BATCH_SIZE_DEFAULT;

	private static volatile boolean batchMode = BATCH_MODE_DEFAULT;
	private static volatile boolean debugMode = DEBUG_MODE_DEFAULT;
	private static volatile boolean genDocsOnDisk = GENDOCSONDISK_DEFAULT;
	private static volatile boolean purgeDocsOnDisk = PURGE_DOCSONDISK_DEFAULT;
	private static volatile boolean shortTransactions = SHORT_TRANSACTIONS_DEFAULT;
	
	protected static PurgeScavenger scavenger;
	protected static QueueController qc;
	private static SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
	/**
	 * Computed once when the class loads, so every reload reuses the same eight-digit day suffix
	 * however long the process runs.
	 */
	private static String dateSuffix = formatter.format(new Date(System.currentTimeMillis()));
	
	/**
	 * Used as is when PURGE_DOCDISK_LIST_FILENAME is absent; a configured name instead gets "."
	 * plus dateSuffix appended.
	 */
	protected static String mDoDFileName = "./purge_dod_list.txt." + dateSuffix;
	
	/**
	 * Filled at the end of initProperties with the string form of each effective setting, not the
	 * raw file text.
	 */
	private static Properties purgePropMem = new Properties();

	//List of properties (DB, Purge) to monitor for changes
	private static String propertyFilesToWatch = "jdbc.properties,archivethread.properties";
	private static Logger log;
	/**
	 * main tests this only between 60-second sleeps, so after it is set the locks can take up to a
	 * minute to be released.
	 */
	protected static volatile boolean shouldExit = false;
	protected static String propertiesDirectory = null;
	/**
	 * Both flags are set only by parseArgs and only ever to true.
	 */
	protected static boolean clearLocks = false;
	protected static boolean noLockWait = false;
	/**
	 * Counts the ConsumerTask instances created in main.
	 */
	protected static int threadCount = 0;
	
	protected LinkedBlockingQueue<PurgeCandidate> purgeQueue;
	protected ArrayList<String> wfIDlist;
	protected Thread propertyObserver;
	protected ThreadPoolExecutor exec;

	protected static final String DEFAULT_DB_POOL = "dbPool";
	protected static String dbPool = DEFAULT_DB_POOL;
	
	static {
		Manager.doStaticInit();
		propertiesDirectory = Manager.getProperties("si_config").getProperty("PROP_DIR", ".");
		log = LogService.getLogger("hppurgelogger");
	}

	/**
	 * Re-reads "archivethread" from disk on each call, so a reload sees file edits. A missing key
	 * logs an error and uses the default, and an unparseable integer also falls back to the
	 * default. For example, " 8 " for purge_corePoolSize is trimmed to 8, while "eight" throws
	 * NumberFormatException and gives 5. Values are not range-checked.
	 */
	private static void initProperties() {
		String corePoolSizeStr = null;
		String scavengerSleepTimeStr = null;
		String maxPoolSizeStr = null;
		String keepAliveTimeStr = null;
		String maxQueueDepthStr = null;
		String batchModeStr = null;
		String batchSizeStr = null;
		String debugModeStr = null;
		String shortTransactionsStr = null;
		String genDocsOnDiskStr = null;
		String purgeDocsOnDiskStr = null;
		String mDoDFileNameStr = null;

		// If this returns null, every block below takes its default branch.
		Properties purgeProperties = Manager.getPropertiesFromDisk("archivethread");
		if (purgeProperties != null){
			debugModeStr = purgeProperties.getProperty("purge_debug");
		}
		// Debug mode is read first so the log level it sets applies to the debug messages of the
		// later settings. When the key is missing, only the flag is reset and the logger keeps its
		// current level.
		if (debugModeStr == null) {
			log.logError("debugMode is null, setting default");
			debugMode = QueueController.DEBUG_MODE_DEFAULT;
		} else if (debugModeStr != null || debugModeStr.trim() != "") {
			try {
				// parseBoolean yields true only for "true" in any case, so values such as "yes" or
				// "1" select error-level logging.
				debugMode = Boolean.parseBoolean(debugModeStr.trim());
				if (debugMode){
					log.logLevel(Logger.LOG_DEBUG);
				} else {
					log.logLevel(Logger.LOG_ERROR);
				}
				if (log.debug) log.logDebug("Entering Debug mode");
			} catch (Exception e){
				log.logError("Invalid Value for purge_debug. Falling back to default value of FALSE");
				log.logLevel(Logger.LOG_ERROR);
			}
		}

		if (purgeProperties != null){
			corePoolSizeStr = purgeProperties.getProperty("purge_corePoolSize");
		}
		if (corePoolSizeStr == null) {
			log.logError("corePoolSize is null, setting default");
			corePoolSize = QueueController.CORE_POOL_SIZE_DEFAULT;
		} else if (corePoolSizeStr != null) {
			try {
				corePoolSize = Integer.parseInt(corePoolSizeStr.trim());
				if(log.debug) log.logDebug("[QueueController] Setting corePoolSize: " + corePoolSize);
			} catch (NumberFormatException nfe) {
				log.logError("Invalid Value for corePoolSize.  Falling back to default: " + QueueController.CORE_POOL_SIZE_DEFAULT);
				corePoolSize = QueueController.CORE_POOL_SIZE_DEFAULT;
			}
		}

		if (purgeProperties != null){
			maxPoolSizeStr = purgeProperties.getProperty("purge_maxPoolSize");
		}
		if (maxPoolSizeStr == null) {
			log.logError("maxPoolSize is null, setting default");
			maxPoolSize = QueueController.MAX_POOL_SIZE_DEFAULT;
		} else if (maxPoolSizeStr != null) {
			try {
				maxPoolSize = Integer.parseInt(maxPoolSizeStr.trim());
				if(log.debug) log.logDebug("[QueueController] Setting maxPoolSize: " + maxPoolSize);
			} catch (NumberFormatException nfe) {
				log.logError("Invalid Value for maxPoolSize.  Falling back to default: " + QueueController.MAX_POOL_SIZE_DEFAULT);
				maxPoolSize = QueueController.MAX_POOL_SIZE_DEFAULT;
			}
		}

		if (purgeProperties != null){
			keepAliveTimeStr = purgeProperties.getProperty("purge_keepAliveTime");
		}
		if (keepAliveTimeStr == null) {
			log.logError("keepAliveTime is null, setting default");
			keepAliveTime = QueueController.KEEP_ALIVE_TIME_DEFAULT;
		} else if (keepAliveTimeStr != null) {
			try {
				keepAliveTime = Integer.parseInt(keepAliveTimeStr.trim());
				if(log.debug) log.logDebug("[QueueController] Setting keepAliveTime: " + keepAliveTime);
			} catch (NumberFormatException nfe) {
				log.logError("Invalid Value for keepAliveTime.  Falling back to default: " + QueueController.KEEP_ALIVE_TIME_DEFAULT);
				keepAliveTime = QueueController.KEEP_ALIVE_TIME_DEFAULT;
			}
		}

		if (purgeProperties != null){
			maxQueueDepthStr = purgeProperties.getProperty("purge_maxQueueDepth");
		}
		if (maxQueueDepthStr == null) {
			log.logError("maxQueueDepth is null, setting default");
			maxQueueDepth = QueueController.MAX_QUEUE_DEPTH_DEFAULT;
		} else if (maxQueueDepthStr != null) {
			try {
				maxQueueDepth = Integer.parseInt(maxQueueDepthStr.trim());
				if(log.debug) log.logDebug("[QueueController] Setting maxQueueDepth: " + maxQueueDepth);
			} catch (NumberFormatException nfe) {
				log.logError("Invalid Value for maxQueueDepth.  Falling back to default: " + QueueController.MAX_QUEUE_DEPTH_DEFAULT);
				maxQueueDepth = QueueController.MAX_QUEUE_DEPTH_DEFAULT;
			}
		}

		if (purgeProperties != null){
			shortTransactionsStr = purgeProperties.getProperty("purge_shortTransactions");
		}
		// Unlike most keys, a blank value here also falls back to the default.
		if (shortTransactionsStr == null || shortTransactionsStr.trim().equals("")) {
			log.logError("shortTransactions is null, setting default");
			shortTransactions = QueueController.SHORT_TRANSACTIONS_DEFAULT;
		} else if (shortTransactionsStr != null && !shortTransactionsStr.trim().equals("")) {
			shortTransactions = Boolean.parseBoolean(shortTransactionsStr);
			if (log.debug) log.logDebug("[QueueController] Setting shortTransactions: " + shortTransactions);
		}	

		if (purgeProperties != null){
			batchModeStr = purgeProperties.getProperty("purge_batchMode");
		}
		if (batchModeStr == null) {
			log.logError("batchMode is null, setting default");
			batchMode = QueueController.BATCH_MODE_DEFAULT;
		} else if (batchModeStr != null || batchModeStr.trim() != "") {
			batchMode = Boolean.parseBoolean(batchModeStr);
			if (log.debug) log.logDebug("[QueueController] Setting batchMode: " + batchMode);
		}

		if (purgeProperties != null){
			batchSizeStr = purgeProperties.getProperty("purge_batchSize");
		}
		if (batchSizeStr == null) {
			log.logError("batchSize is null, setting default");
			batchSize = QueueController.BATCH_SIZE_DEFAULT;
		} else if (batchSizeStr != null) {
			try {
				batchSize = Integer.parseInt(batchSizeStr.trim());
				// A size of zero or less turns batch mode off, overriding purge_batchMode, which
				// must therefore be read before this. For example, purge_batchMode=true with
				// purge_batchSize=0 leaves batchMode false and batchSize 0.
				if (batchSize <= 0) {
					batchMode = false;
				}
				if(log.debug) log.logDebug("[QueueController] Setting batchSize: " + batchSize);
			} catch (NumberFormatException nfe) {
				log.logError("Invalid Value for batchSize.  Falling back to default: " + QueueController.BATCH_SIZE_DEFAULT);
				batchSize = QueueController.BATCH_SIZE_DEFAULT;
			}
		}

		if (purgeProperties != null){
			scavengerSleepTimeStr = purgeProperties.getProperty("purge_scavengerSleepTime");
		}
		if (scavengerSleepTimeStr == null) {
			log.logError("scavengerSleepTime is null, setting default");
			scavengerSleepTime = QueueController.SCAVENGER_SLEEP_TIME_DEFAULT;
		} else if (scavengerSleepTimeStr != null) {
			try {
				scavengerSleepTime = Integer.parseInt(scavengerSleepTimeStr.trim());
				if(log.debug) log.logDebug("[QueueController] Setting scavengerSleepTime: " + scavengerSleepTime);
			} catch (NumberFormatException nfe) {
				log.logError("Invalid Value for scavengerSleepTime.  Falling back to default: " + QueueController.SCAVENGER_SLEEP_TIME_DEFAULT);
				scavengerSleepTime = QueueController.SCAVENGER_SLEEP_TIME_DEFAULT;
			}
		}

		if (purgeProperties != null){
			genDocsOnDiskStr = purgeProperties.getProperty("GENERATE_PURGE_DOCDISK_LIST");
		}
		if (genDocsOnDiskStr == null) {
			log.logError("genDocsOnDisk is null, setting default");
			genDocsOnDisk = QueueController.GENDOCSONDISK_DEFAULT;
		} else if (genDocsOnDiskStr != null) {
			// Only "true" after trimming and lowercasing enables the flag, so " TRUE " gives true
			// and any other text gives false.
			if (genDocsOnDiskStr.trim().toLowerCase().equals("true")){
				genDocsOnDisk = true;
			} else {
				genDocsOnDisk = false;
			}	
		}

		if (purgeProperties != null){
			purgeDocsOnDiskStr = purgeProperties.getProperty("PURGE_DOCS_ON_DISK");
		}
		if (purgeDocsOnDiskStr == null) {
			log.logError("purgeDocsOnDisk is null, setting default");
			purgeDocsOnDisk = QueueController.PURGE_DOCSONDISK_DEFAULT;
		} else if (purgeDocsOnDiskStr != null) {
			if (purgeDocsOnDiskStr.trim().toLowerCase().equals("true")){
				purgeDocsOnDisk = true;
			} else {
				purgeDocsOnDisk = false;
			}
		}

		if (purgeProperties != null){
			mDoDFileNameStr = purgeProperties.getProperty("PURGE_DOCDISK_LIST_FILENAME");
		}
		// A configured name such as "list" becomes "list." plus the day suffix; otherwise the
		// current name is kept.
		if (mDoDFileNameStr == null) {
			log.logError("mDoDFileName is null, setting default");
			mDoDFileName = mDoDFileName;
		} else if (mDoDFileNameStr != null) {
			mDoDFileName = mDoDFileNameStr + "." + dateSuffix;			
		}
		
		String dbPoolStr = null;
		if (purgeProperties != null) {
			dbPoolStr = purgeProperties.getProperty("purge_dbPool");
		}
		// A blank or missing key keeps the previous pool name, initially "dbPool", and logs no
		// error.
		if (dbPoolStr != null && !dbPoolStr.trim().equals("")) {
			dbPool = dbPoolStr.trim();
		} 
		
		if (log.debug) log.logDebug("[QueueController] Setting purge_dbPool : " + dbPool);

		// keep an in-memory copy of the effective settings
		purgePropMem.put("purge_scavengerSleepTime", "" + scavengerSleepTime);
		purgePropMem.put("purge_corePoolSize", "" + corePoolSize);
		purgePropMem.put("purge_maxPoolSize", "" + maxPoolSize);
		purgePropMem.put("purge_keepAliveTime", "" + keepAliveTime);
		purgePropMem.put("purge_maxQueueDepth", "" + maxQueueDepth);
		purgePropMem.put("purge_maxCacheSize", "" + maxCacheSize);
		purgePropMem.put("purge_batchMode", "" + batchMode);
		purgePropMem.put("purge_batchSize", "" + batchSize);		
		purgePropMem.put("purge_shortTransactions", "" + shortTransactions);
		purgePropMem.put("purge_batchMode", "" + batchMode);
		purgePropMem.put("purge_debug", "" + debugMode);		
		purgePropMem.put("GENERATE_PURGE_DOCDISK_LIST", "" + genDocsOnDisk);
		purgePropMem.put("PURGE_DOCS_ON_DISK", "" + purgeDocsOnDisk);
		// The file-name key is stored only when it is configured, and it is stored without the
		// date suffix.
		if (mDoDFileNameStr != null) {
			purgePropMem.put("PURGE_DOCDISK_LIST_FILENAME", mDoDFileNameStr);
		}
	}
	
	/**
	 * Matching is exact after trimming, so "-ClearLocks" is ignored, as is any unknown argument.
	 */
	private static void parseArgs(String[] args) {
		if (args.length == 0) {
			return;
		}

		for (int i=0; i < args.length; i++) {
			if (args[i] != null && args[i].trim().equals("-clearlocks")) {
				clearLocks = true;
			} else if(args[i] != null && args[i].trim().equals("-nolockwait")){
				noLockWait = true;
			}
		}
	}

	/**
	 * The order is fixed: take the locks, load settings, build the shared queue and list, start
	 * the scavenger and logger threads, set the ConsumerTask statics, start the pool, then poll
	 * for property changes.
	 */
	public static void main(String[] args) throws Exception {

		parseArgs(args);
		// A missing or blank server name falls back to "node1".
		String serverName = Manager.getProperty("servername");
		if (serverName == null || serverName.trim().equals("")){
			serverName = "node1";
		}
		
		boolean locked = LockManager.lock("hpp.Purge", "admin", 0L, false, serverName);

		// -clearlocks acts only when the first lock failed. It waits 10 seconds unless -nolockwait
		// is given, releases both lock names, and then retries the lock once.
		if (clearLocks && !locked) {
			System.out.println("Clearing Locks");
			if (!noLockWait) {
				System.out.println("Previous Locks found ...  Press CTRL-C within 10 seconds to abort.");
				Thread.sleep(10 * 1000); // wait 10 seconds
			}

			log.logError("Previous locks found ... Unlocking.");
			LockManager.unlock("hpp.Purge", "admin");
			LockManager.unlock("PURGE_SERVICE", "admin");
			locked = LockManager.lock("hpp.Purge", "admin", 0L, false, serverName);
		}

		if (!locked) {
			System.out.println("Unable to acquire Lock.  Please check that hpp.Purge is not already running");
			System.exit(-1);
		}
		
		// This second lock always uses "node1", not serverName. If it fails, the first lock is
		// released before exit so that a later run is not blocked by it.
		boolean internalPurgeLocked = LockManager.lock("PURGE_SERVICE", "admin", 0L, false, "node1");
		if(!internalPurgeLocked){
			System.out.println("Unable to acquire Lock.  Please check that internal purge is not already running. Please clear the lock manually if it is not running.");
			LockManager.unlock("hpp.Purge", "admin");
			System.exit(-1);
		}

		// Settings load only after both locks are held, and they must load before the queue and
		// pool are built because their sizes come from here.
		initProperties();

		qc = new QueueController();
		
		// A LinkedBlockingQueue keeps the capacity it is created with, so a later maxQueueDepth
		// reaches the scavenger through setQueueSize but does not resize this queue.
		qc.purgeQueue = new LinkedBlockingQueue<PurgeCandidate>(maxQueueDepth);
		// maxQueueDepth is only the initial capacity; the list still grows past it.
		qc.wfIDlist = new ArrayList<String>(maxQueueDepth); // size of the cache
		// The scavenger receives the same queue and list objects that the ConsumerTask setters
		// receive below, so producer and consumers share them.
		scavenger = new PurgeScavenger(qc.purgeQueue, qc, qc.wfIDlist);
		Thread scavengerThread = new Thread(scavenger, "ProducerThread1");
		DocOnDiskDeleteLogger dodFileAccumThread = DocOnDiskDeleteLogger.getDocOnDiskDeleteLogger();
		dodFileAccumThread.setName("DodFileAccumThread");
		dodFileAccumThread.start();

		// PropertyChangeMonitor is a non-static inner class, so it has to be created through an
		// instance.
		PropertyChangeMonitor pcm = qc.new PropertyChangeMonitor(qc);
		// The executor uses this as its work queue and it is filled to capacity with tasks. For
		// example, with maxPoolSize 15, 15 ConsumerTask instances wait here until the 15
		// prestarted threads take them.
		LinkedBlockingQueue<Runnable> threadList = new LinkedBlockingQueue<Runnable>(maxPoolSize);
		
		// The scavenger is sized before its thread starts; its debug flag is set only after the
		// start.
		scavenger.setQueueSize(maxQueueDepth);
		scavenger.setScavengerSleepTime(scavengerSleepTime);
		scavengerThread.start();

		// scav/async delete service config
		scavenger.setDebugMode(debugMode);
		AsyncDodFileDelete.setDebugMode(debugMode);

		// bootstrap tasks
		// static
		ConsumerTask.setPurgeQueue(qc.purgeQueue);
		ConsumerTask.setWFIDlist(qc.wfIDlist);
		ConsumerTask.setBatchSize(batchSize);
		ConsumerTask.setDebugMode(debugMode);
		ConsumerTask.setShortTransactions(shortTransactions);
		ConsumerTask.setPurgeDocOnDiskFlag(purgeDocsOnDisk);
		ConsumerTask.setmGenerateDocOnDiskListFlag(genDocsOnDisk);
		ConsumerTask.refreshDoDFileName();

		for (int i = 0; i < maxPoolSize; i++) {
			threadList.add(new ConsumerTask());
			threadCount++;
		}

		// Core and maximum size are both maxPoolSize at startup; purge_corePoolSize only takes
		// effect in reloadProperties.
		qc.exec = new ThreadPoolExecutor(maxPoolSize, maxPoolSize, keepAliveTime, TimeUnit.MILLISECONDS,  threadList,  new PurgeThreadPoolFactory());
		qc.exec.prestartAllCoreThreads();
		if(log.debug) log.logDebug("Executor Created: " + qc.exec.toString());
		
		// The first check only records file timestamps, so nothing reloads until a file changes
		// after startup.
		while (!shouldExit) {
			if (log.debug) log.logDebug("Checking properties for changes...");			
			pcm.checkPropertiesForChanges();			
			Thread.sleep(60000);
		}
		LockManager.unlock("hpp.Purge", "admin");
		LockManager.unlock("PURGE_SERVICE", "admin");		
	}

	/**
	 * shutdown stops new submissions but lets queued and running tasks finish.
	 */
	private void tearDown() {
		exec.shutdown();
	}

	/**
	 * Only the static flag changes; the logger level and the scavenger keep their current
	 * settings.
	 */
	public void setDebugMode(boolean debugMode) {
		QueueController.debugMode = debugMode;
	}

	public boolean isDebugMode() {
		return QueueController.debugMode;
	}

	/**
	 * New settings go to the scavenger and the executor only. The ConsumerTask static settings and
	 * the queue capacity stay as main set them.
	 */
	public void reloadProperties() {
		initProperties();
		scavenger.setQueueSize(maxQueueDepth);
		scavenger.setScavengerSleepTime(scavengerSleepTime);
		
		// ThreadPoolExecutor rejects a core size above the maximum and a maximum below the core,
		// so the order of the two calls depends on the new values. For example, moving from 15/15
		// to core 20 and max 25 raises the maximum first, while core 5 and max 10 sets the core
		// first.
		if (corePoolSize > qc.exec.getMaximumPoolSize()) {
			qc.exec.setMaximumPoolSize(maxPoolSize);
			qc.exec.setCorePoolSize(corePoolSize);
		} else {
			qc.exec.setCorePoolSize(corePoolSize);
			qc.exec.setMaximumPoolSize(maxPoolSize);
		}
		qc.exec.setKeepAliveTime(keepAliveTime, TimeUnit.MILLISECONDS);

		scavenger.setDebugMode(debugMode);
	}

	/**
	 * Remembers the last-seen modification time of each watched file by name and reloads through
	 * qc when a time increases.
	 */
	private class PropertyChangeMonitor {
		HashMap<String, Long> timestamps = new HashMap<String, Long>();
		QueueController qc;

		public PropertyChangeMonitor(QueueController qc) {
			this.qc = qc;
		}

		/**
		 * Tokens are not trimmed, so names must not have spaces around the commas; null is
		 * returned only when the list string is null.
		 */
		public String[] propertyFileList() {
			if (propertyFilesToWatch == null){
				return null;
			}
			StringTokenizer tokens = new StringTokenizer(propertyFilesToWatch ,",");
			String[] tmp = new String[tokens.countTokens()];
			for (int i=0; i<tmp.length; i++){
				tmp[i] = tokens.nextToken();
			}
			return tmp;
		}

		/**
		 * File.lastModified returns 0 for a missing file, so a file that appears later counts as a
		 * change. Each changed file triggers its own reload, so when both files change between
		 * checks, two reloads happen.
		 */
		public void checkPropertiesForChanges() {
			String[] list = propertyFileList();
			if (list != null) {
				for (int i = 0; i < list.length; i++) {
					try {
						File tmpFile = new File(propertiesDirectory + File.separator + list[i]);
						Long timestamp = timestamps.get(list[i]);
						// A null timestamp means the file has not been seen yet, so it only
						// records a baseline.
						if (timestamp != null && tmpFile.lastModified() > timestamp) {
							if (log.debug) log.logDebug("[PropertyChangeMonitor] - File change occurred. Updating Properties");
							timestamps.put(list[i], tmpFile.lastModified());
							qc.reloadProperties();
						}
						timestamps.put(list[i], tmpFile.lastModified());
					} catch (Exception e) {
						log.logError("[PropertyChangeMonitor] - uh oh! ... something bad happened");
						log.logError("[PropertyChangeMonitor] - tried to open: " + Manager.getProperty("INSTALL_DIR") + File.separator + "properties" + File.separator + list[i]);
						log.logException(e);
					}
				}
			}
		}
	}

}
