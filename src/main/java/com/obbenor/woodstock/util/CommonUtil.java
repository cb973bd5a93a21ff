package com.obbenor.woodstock.util;

import com.obbenor.security.util.SecurityUtil;
import com.obbenor.woodstock.jta.EngineTransactionManager;
import com.obbenor.woodstock.util.cache.SCICacheManagerCallback;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.cache.CacheManager;
import com.obbenor.woodstock.util.frame.jdbc.Conn;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.util.frame.pool.InvalidPoolException;
import com.obbenor.woodstock.util.frame.pool.PoolManager;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.UnrecoverableKeyException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

/**
 * CommonUtil class. This class holds static utility methods.
 */
public class CommonUtil extends FlatUtil {

  // Store the current platform properties ( parsed from the version file )
  private static String currentPlatform_VERSION = null;
  private static String currentPlatform_NAME = null;
  private static String currentLicense_VERSION = null;

  private static final String PLAT_VER_STR = "PlatformVersion";
  private static final String PLAT_NAME_STR = "PlatformName";
  private static final String LICENSE_VER_STR = "LicensedProductVersion";
  private static String failedDeleteLogPath = null;
  private static String dbPool = null;
  private static boolean currentPlatformPropertiesInitialized = false;
  private static String logDirectory = null;
  private static String installDirectory = null;

  static {
	    try {
	        String fullHostName = InetAddress.getLocalHost().getHostName();
	        int index = fullHostName.indexOf('.');
	        if (index != -1) {
	            // the machine has a fully qualified hostname;
	            // lop off any domain references IE: blah.somewhere.com ->
	            // blah
	            hostName = fullHostName.substring(0, index);
	        } else {
	            hostName = fullHostName;
	        }
	    } catch (UnknownHostException uhe) {
	        System.err.println("[FlatUtil].static{}, cannot determine hostname " + uhe);
	        uhe.printStackTrace();
	        hostName = "UnknownHost:";
	    }
	    
	    // Both directories are read once at class load. Later property changes are not seen by
	    // getLogDirectory or getInstallDirectory.
	    logDirectory = com.obbenor.woodstock.util.frame.Manager.getProperty("log_directory");
	    installDirectory = com.obbenor.woodstock.util.frame.Manager.getProperty("install_dir");
	    
	    if (LogService.out.debug)
	    {
	      LogService.logDebug("CommonUtil log_direcotry="+logDirectory);
	      LogService.logDebug("CommonUtil install_dir="+installDirectory);
	    }
  }

  // ============================
  /**
   * Determines the number of database connections in use. This is done as a
   * crude check for connection leak detection.
   * 
   * @return The total number of connections consumed from all of the
   *         manager-managed database pools.
   */
  public static int getConnectionSize() {
    int ret = 0;

    int pool_length = 0;
    String[] poolNames = null;

    // If InvalidPoolException is thrown partway through, the sum of the pools counted so far is
    // returned.
    try {
      poolNames = PoolManager.getPoolNames();
      pool_length = poolNames.length;

      for (int i = 0; i < pool_length; i++) {
        ret += PoolManager.getSize(poolNames[i]);
      }
    } catch (InvalidPoolException e) {
      LogService.logException("FlatUtil.getConnectionSize()", e);
    }

    return ret;
  }

  /**
   * Retrieve the current platform version, as defined in the version file.
   * 
   * @return String representing the platform version.
   */
  public static String getCurrentPlatformVersion() {
    // The setters below do not set the initialized flag. A value set before the first getter call
    // is overwritten from the version file on that call, if the file exists.
    if (!currentPlatformPropertiesInitialized)
    {
      initializeCurrentPlatformProperties();
    }
    return currentPlatform_VERSION;
  }

  /**
   * Retrieve the current platform name, as defined in the version file.
   * 
   * @return String representing the platform name.
   */
  public static String getCurrentPlatformName() {
    if (!currentPlatformPropertiesInitialized)
    {
      initializeCurrentPlatformProperties();
    }
    return currentPlatform_NAME;
  }

  /**
   * Retrieve the current platform's license version, as defined in the version
   * file.
   * 
   * @return String representing the platform license version.
   */
  public static String getCurrentPlatformLicenseVersion() {
    if (!currentPlatformPropertiesInitialized)
    {
      initializeCurrentPlatformProperties();
    }
    return currentLicense_VERSION;
  }

  /**
   * Set the current platform version
   * 
   * @param platformVersion String representing the platform version.
   */
  public static void setCurrentPlatformVersion(String platformVersion) {
    currentPlatform_VERSION = platformVersion;
  }

  /**
   * Set the current platform name
   * 
   * @param platformName String representing the platform name.
   */
  public static void setCurrentPlatformName(String platformName) {
    currentPlatform_NAME = platformName;
  }

  /**
   * Set the current platform license version
   * 
   * @param platformLicenseVersion String representing the platform license
   *          version.
   */
  public static void setCurrentPlatformLicenseVersion(
      String platformLicenseVersion) {
    currentLicense_VERSION = platformLicenseVersion;
  }

  /**
   * Parses the platform, name, and license info from the version file. This is
   * only done once, guarded by currentPlatformPropertiesInitialized.
   */
  private static void initializeCurrentPlatformProperties() {

    if (!currentPlatformPropertiesInitialized) {

      Properties versionFile = com.obbenor.woodstock.util.frame.Manager.getProperties(
          "version");

      if (versionFile != null) {
        // A key absent from the version file leaves its value null.
        currentPlatform_VERSION = versionFile.getProperty(PLAT_VER_STR);
        currentPlatform_NAME = versionFile.getProperty(PLAT_NAME_STR);
        currentLicense_VERSION = versionFile.getProperty(LICENSE_VER_STR);
      }

      // The flag is set even when the version file is missing. The values then stay null and the
      // file is not read again.
      currentPlatformPropertiesInitialized = true;
    }
    return;
  }

  /**
   * Ensure the keyStore passphrase is set.
   */
  public static void ensurePassphraseSet() {
    SecurityUtil.ensurePassphraseSet();
  }

  /**
   * Ensure the keyStore passphrase is set. This version of the method allows
   * the GUI to be shown if necessary.
   */
  public static void ensurePassphraseSet(boolean gui) {
    SecurityUtil.ensurePassphraseSet(gui, false);
  }

  /**
   * Ensure the keyStore passphrase is set. This version of the method allows
   * the GUI to be shown if necessary.
   */
  public static void ensurePassphraseSet(boolean gui, boolean notJNI) {
    SecurityUtil.ensurePassphraseSet(gui, notJNI);
  }

  /**
   * Forces or releases the UI passphrase prompt.
   */
  public static void forceUIPassphrase(boolean force) {
    SecurityUtil.forceUIPassphrase(force);
  }
  
  /**
   * Test to see if the keyStore passphrase is correct. Return true if
   * the passphrase works and false otherwise.
   */
  public static boolean testPassphrase() {
    return SecurityUtil.testPassphrase();
  }
  /**
  *  Mark the passphrase as unset, so that we'll ask for it again next
   * time it is needed
   */
  public static void unsetPassphrase() {
    SecurityUtil.unsetPassphrase();
  }
  
  /**
   * Reads a password.
   */
  public static String readPassword() throws java.io.IOException {
    return SecurityUtil.readPassword();
  }

 
  /**
   * Reads a password, showing the given prompt.
   */
  public static String readPassword(String prompt) {
    return SecurityUtil.readPassword(prompt);    
  }

  /**
   *  validate that the given password ssPassword matches the hashed password
   * passed in as a base64 String.
   * @param ssPassword The String containing the password to be hashed
   *        and then encoded to see if it matched the incoming base64String
   * @param base64Input The base64 string containing the hashed password
   *        to verify the password against.
   */
  public static boolean validatePasswordHash(String ssPassword,
                                      String base64Input) {
    return SecurityUtil.validatePasswordHash(ssPassword, base64Input);
  }

  /**
   *  Validate that the given encoded password ssPassword matches the hashed
   * password passed in as a base64 String.
   * @param ssPassword the encoded password to validate.
   * @param base64Input The Base64 representation of the hashed password.
   */
  public static boolean validateEncodedPasswordHash(String ssPassword,
                                      String base64Input) {
    return SecurityUtil.validateEncodedPasswordHash(ssPassword, base64Input);
  }

  /**
   *  Hash the given password ssPassword and return the result as a String.
   * @param ssPassword The String containing the password to be hashed
   *        and then encoded.
   */
  public static String hashPassword(String ssPassword) {
    return SecurityUtil.hashPassword(ssPassword);
  }

  /**
   * Log the filename of file <code>f</code> such that the filename of
   * <code>f</code> can be used at a later time to find and retry to delete
   * the file.
   * @param f The file that failed to be deleted.
   */
  public static void logFailedDeleteFile(File f) {
    try
    {
      // If the canonical path cannot be resolved, nothing is appended to the log.
      logFailedDeleteFile(f.getCanonicalPath());
    }
    catch (IOException ioe)
    {
      ioe.printStackTrace();
    }
  }

  /**
   * Log the filename for cleanup.
   * @param filename The filename to be logged.
   */
  public static void logFailedDeleteFile(String filename) {
    Calendar c = null;
    String currentLogPath = null;
    c = Calendar.getInstance();

    synchronized (CommonUtil.class) {
      // If the failed_delete_log_path property is set, use it.
      // Otherwise, check the "LOG_DIR" configuration option.
      // And if neither of these methods yield a valid path,
      // default to /tmp.
      if (failedDeleteLogPath == null) {
        failedDeleteLogPath = com.obbenor.woodstock.util.frame.Manager.getProperty(
            "failed_delete_log_path");
        if (failedDeleteLogPath == null) {
          Properties siProps = com.obbenor.woodstock.util.frame.Manager.getProperties(
              "si_config");
          try {
            failedDeleteLogPath = ensureDirectoryPath(siProps
                .getProperty("LOG_DIR"))
                + "failed_delete_log";
          } catch (java.io.IOException ex) {
            LogService.logException("UTIL", "UTIL",
                "ERR_failedDeleteLogPath", ex);
            failedDeleteLogPath = "/tmp" + File.separator
                + "failed_delete_log";
          }
        }
      }

      // derive current date string for log name
      String dateSuffix = formatter.format(new Date(System
          .currentTimeMillis()));

      // append current date to base path to append filename to
      currentLogPath = failedDeleteLogPath + "." + dateSuffix;

      // append the filename to our failed delete log.
      try {
        // An append failure is logged, not thrown, so callers never see it.
        FileUtil.appendToFile(currentLogPath, filename);
      } catch (java.io.IOException ioe) {
        LogService.logException("UTIL", "UTIL", "ERR_filename", new Object[]{"" + filename}, ioe);
      }

    }
  }

  /**
   * Create a signature using the default keyname.
   */
  public static byte[] createSignature(String secKey)
      throws UnrecoverableKeyException {
    return SecurityUtil.createSignature(secKey);
  }

  /**
   * Create a signature using the keyname keyName.
   */
  public static byte[] createSignature(String secKey, String keyName)
      throws UnrecoverableKeyException {
    return SecurityUtil.createSignature(secKey, keyName);
  }

  /**
   * This method takes the command (its name and the query it is sent with) and
   * makes the security key based on the command.
   */
  public static String getSecureSig(String command, boolean first) {
    return SecurityUtil.getSecureSig(command, first);
  }

  public static boolean isDBShared() {
    // This local dbPool comes from "dbNoTransPool" and is independent of the static dbPool used by
    // handleCacheUpdate.
    String dbPool = (String)com.obbenor.woodstock.util.frame.Manager.getProperties().get("dbNoTransPool");
    Connection conn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    try {

      String sql = com.obbenor.woodstock.util.frame.jdbc.JDBCService.getNamedSQL(dbPool, "checkGUIDS");

      conn = com.obbenor.woodstock.util.frame.jdbc.JDBCService.getConnection(dbPool);
      ps = com.obbenor.woodstock.util.frame.jdbc.JDBCService.prepareStatement(conn, sql);

      // The host name plus "%" is bound to checkGUIDS, so a pattern parameter there matches any
      // value starting with this host name.
      ps.setString(1, getHostName() + "%");
      rs = ps.executeQuery();
      if (rs != null)
        if (rs.next()) {
          // True only when the first row's first column is non-null and non-empty. No row, an
          // empty value, or an SQLException all give false.
          String tmpStr = rs.getString(1);

          if (tmpStr != null) {
            if (tmpStr.length() > 0) {
              return true;
            }
          }
        }
    } catch (SQLException sqle) {
      LogService.logException("UTIL", "UTIL", "ERR_NO_MSG_EXCEP1", sqle);
    } finally {
      try {
        // Closed in reverse order of creation. The connection goes back to its pool instead of
        // being closed.
        if (rs != null)
          rs.close();
        if (ps != null)
          ps.close();
        if (conn != null)
          com.obbenor.woodstock.util.frame.jdbc.JDBCService.freeConnection(dbPool, conn);
      } catch (SQLException ex) {
        LogService.logException("UTIL", "UTIL", "ERR_NO_MSG_EXCEP2", ex);
      }
    }
    return false;
  }
  
  /**
	 * Gets the current number of items in the PRODUCED_MESSAGES
	 * table.
	 */
	public static int getTransportItemCount() throws SQLException {
		int count = 0;
		
		Connection		 conn = null;
		PreparedStatement prep_stmt = null;
		ResultSet 	 rs = null;
		
		// An SQLException from preparing or running the count propagates to the caller. Close
		// failures are ignored, and the connection is always handed back.
		try {			
			conn = Conn.getConnection();
			prep_stmt = conn.prepareStatement("SELECT COUNT(*) FROM PRODUCED_MESSAGES");
			
			rs = prep_stmt.executeQuery();
			
			if (rs.next()) {
				count = rs.getInt(1);
			}						
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqle) {
					noop();
				}
			}
			
			if (prep_stmt != null) {
				try {
					prep_stmt.close();
				} catch (SQLException sqle) {
					noop();
				}
			}
			
			Conn.freeConnection(conn);
		}
		
		return count;
	}

  /**
   * This method returns a String with the JVM statistics.
   */
  public static String getGISJVMStats(String name) {

    StringBuffer sb = new StringBuffer();

    sb.append("<server name=\"" + name + "\">" + LINE_SEP);

    // connection leak
    // ===============
    sb.append("<connection_leak count=\"" + getConnectionSize() + "\"/>"
        + LINE_SEP);

    // Memory usage
    // ============
    long[] memoryUsage = getMemoryUsage();
    // Indexes 0 to 3 of getMemoryUsage are written as percentage, used, total and usedkb, in that
    // order.
    sb.append("<memory percentage=\"" + memoryUsage[0] + "\" used=\""
        + memoryUsage[1] + "\" total=\"" + memoryUsage[2] + "\" usedkb=\""
        + memoryUsage[3] + " \"/>" + LINE_SEP);

    // Threads
    // ============
    ArrayList al = getThreads();
    int al_size = al.size();

    // The threads element carries only the count; no per-thread entries are written.
    sb.append("<threads count=\"" + al_size + "\">" + LINE_SEP);
    sb.append("</threads>" + LINE_SEP);

    sb.append("</server>" + LINE_SEP);

    return sb.toString();

  }


  /**
   * This method notifies middle tier that a cached object has changed and that
   * it no longer needs to store that item in cache. The cached method is
   * reloaded when it is accessed the next time.
   * 
   * If we are doing an update to a cacheable object, we should call this method
   * with the Connection object passed to the DML method, that way if we are in the
   * middle of a transaction, the item is only marked dirty and the cache is
   * handled through a callback registered on the connection.
   */
  public static void handleCacheUpdate(Connection conn, String cacheName, Object cacheObjKey) {
    // Only ConnectionWrapper connections are handled. For any other connection the cache is left
    // untouched.
    if (!(conn instanceof com.obbenor.woodstock.util.frame.jdbc.ConnectionWrapper)) {
      return;
    }

    boolean autoCommit = false;

    try {
      // If getAutoCommit throws, autoCommit stays false, so the deferred, transactional path is
      // taken.
      autoCommit = conn.getAutoCommit();
    } catch (Exception ex) {
      noop();
    }

    if (!autoCommit) {
    	// The item is marked dirty for the current thread id. At most one callback is registered
    	// per connection, however many items are marked in the transaction.
    	CacheManager.markItemDirty(cacheName, cacheObjKey, Thread.currentThread().getId());

      if (!SCICacheManagerCallback.hasAlreadyRegistered((com.obbenor.woodstock.util.frame.jdbc.ConnectionWrapper)conn)) {
        SCICacheManagerCallback callback = new SCICacheManagerCallback();
        ((com.obbenor.woodstock.util.frame.jdbc.ConnectionWrapper)conn).addCallback(callback);
      
      }
    } else {
      // If autocommit is on, just remove the item from cache.
      // There is nothing else to do.
      FlatUtil.removeCache(cacheName, (java.lang.String)cacheObjKey);
    }
  }

  public static void handleCacheUpdate(String cacheName, Object cacheObjKey) {

	  Connection c = null;
	  
	  // The pool name is read from the "dbPool" property once, on first use, and reused afterward.
	  if (dbPool == null) {
		  initDBPool();
	  }
	  
	  EngineTransactionManager engineTxManager = EngineTransactionManager.getInstance();
	  
	  try {
		  // Exceptions are logged, not thrown. A connection taken here is always returned to the
		  // pool.
		  if (engineTxManager.threadHasTransaction()) {
			  // the thread has an open transaction, so handle the update through its connection
			  c = JDBCService.getConnection(dbPool);			  			  
			  handleCacheUpdate(c, cacheName, cacheObjKey);		  
		  } else {
			  FlatUtil.removeCache(cacheName, (java.lang.String)cacheObjKey);
		  }
	  } catch (Exception ex) {
		  LogService.out.logException("[Util] handleCacheUpdate", ex);
	  } finally {
		if (c != null) {
			JDBCService.freeConnection(dbPool, c);
		}
	}

  }
    
  /**
   * Init dbpool name as passed in manager.properties
   */
  private static void initDBPool() {
	  dbPool = Manager.getProperties().getProperty("dbPool");
  }
  
  /**
   * Passes a null key, leaving it to the per-key method to treat the whole cache.
   */
  public static void handleCacheUpdate(Connection conn, String cacheName) {
	  handleCacheUpdate(conn, cacheName, null);
  }
  
  public static void handleCacheUpdate(String cacheName) {
	  handleCacheUpdate(cacheName, null);
  }
  
  
  public static String normalizeAndTrimString(String value) {
    // Null, blank, or the word "null" in any case give "". For example, "  NULL " gives "" and "
    // abc " gives "abc".
    if ((value == null) || (value.trim().equalsIgnoreCase("null")) || (value.trim().length() <= 0)) {
      return "";
    }
    return value.trim();
  }
  
  
  public static ArrayList getNodeNames(String type) {
    ArrayList list = new ArrayList();
    
    Connection conn = null;
    PreparedStatement psmt = null;
    ResultSet rs = null;
    
    // Names come back sorted. On an SQLException the list holds whatever rows were read before the
    // failure, possibly none.
    String sql = "SELECT NODE_NAME FROM OPS_NODE_INFO WHERE NODE_TYPE=? ORDER BY NODE_NAME";
    
    try
    {
      conn = Conn.getConnection();
      psmt = conn.prepareStatement(sql);
      psmt.setString(1, type);
      rs = psmt.executeQuery();
      while (rs.next())
        list.add(rs.getString(1));
    } catch (SQLException sqle) {
      LogService.out.logException("CommonUtil.getNodeNames", sqle);
    } finally {
      try {
        if (rs != null)
          rs.close();
        if (psmt != null)
          psmt.close();
        if (conn != null)
          Conn.freeConnection(conn);
      } catch (SQLException e) {
        LogService.out.logException("CommonUtil.getNodeNames finally", e);
      }
    }
    return list;
  }
  
  public static String getLogDirectory()
  {
    return logDirectory;
  }
  
  public static String getInstallDirectory()
  {
    return installDirectory;
  }

  /**
   * Replaces every occurrence of oldStr in src by newStr, as plain text; a null src gives null.
   * For example ("a-b-c", "-", "+") gives "a+b+c".
   */
  public static String replaceString(String src, String oldStr, String newStr)
  {
    if (src == null || oldStr == null || oldStr.length() == 0)
      return src;
    return src.replace(oldStr, newStr == null ? "" : newStr);
  }

  /**
   * Ends a command-line tool's JVM when its main is done, since threads left running by the
   * libraries it used would otherwise keep it alive.
   */
  public static void exitForJVMBug()
  {
    System.exit(0);
  }
}
