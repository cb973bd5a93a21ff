/*
 * Decides whether the database holds a version old enough for the configured upgrade. The
 * constructor reads UPGRADE_MAJOR_VERSION, UPGRADE_MINOR_VERSION and PROP_DIR from the given
 * properties. oldUpgrade then fetches the current version string through UpgradeHelper and
 * compares its first two numeric parts with the upgrade version. isOldSIVersionSchema uses the
 * same lookup but returns UpgradeHelper's schema flag. The static connection helpers open
 * connections from sandbox.cfg under PROP_DIR for the query helpers.
 */
package com.obbenor.woodstock.install.utils;

import com.obbenor.db.DBUtil;
import com.obbenor.woodstock.install.module_loader.ServiceInstallException;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Checks the installed database version against the configured upgrade version.
 */
public class FormerUpgrade {
	
	/**
	 * Delimiters for splitting a version string: 5.2-1_3 gives the tokens 5, 2, 1 and 3.
	 */
	protected static final String INSTALLED_VERSION_TOKENS = ".-_";
	
	private static final String INSTALL_DIR = "INSTALL_DIR";
	private static final String REINIT_DB = "REINIT_DB";
	private static final String PROP_DIR = "PROP_DIR";
	private static final String MAJOR_VERSION = "MAJOR_VERSION";
	private static final String MINOR_VERSION = "MINOR_VERSION";
	private static final String SP_VERSION = "SP_VERSION";
	private static final String PATCH_VERSION = "PATCH_VERSION";

	private static final String UPGRADE_MAJOR_VERSION 		   = "UPGRADE_MAJOR_VERSION";
	private static final String UPGRADE_MINOR_VERSION 		   = "UPGRADE_MINOR_VERSION";
	private static final String UPGRADE_SP_VERSION             = "UPGRADE_SP_VERSION";
	private static final String UPGRADE_PATCH_VERSION          = "UPGRADE_PATCH_VERSION";
	private static final String SANDBOX_CFG_FILE = "sandbox.cfg";
	
	private String installDir = null;
	private String tmpDbDir = null;
	private String currentDBVersion = null;
	private String majorVersion = null;
	private String minorVersion = null;
	private String spVersion = null;
	private String patchVersion = null;
	private String upgradeMajorVersion = null;
	private String upgradeMinorVersion = null;
	private String upgradeSPVersion = null;
	private String upgradePatchVersion = null;
	private Properties siEnvProps = null;
	
	/**
	 * Static, so every instance shares it and the most recently constructed one sets it;
	 * getConnection reads it.
	 */
	private static String cfgFilePath = null;
	
	/**
	 * Builds a new DBUtil from cfgFilePath on each call; a failure in returnConnection is rethrown
	 * as ServiceInstallException with the cause's message.
	 */
	private static Connection getConnection() throws ServiceInstallException, SQLException
	{
		//get DBUtil
		DBUtil dbUtil = new DBUtil(FormerUpgrade.cfgFilePath);
		Connection conn = null;
		
		if(dbUtil!=null)
		{
			try {
				conn = dbUtil.returnConnection();
			} catch (Exception e) {
				throw new ServiceInstallException("ERROR: Fail to get connect." + " Error: '" + e.getMessage());
			}			
		}
		return conn;
	}
	
	/**
	 * A null connection is ignored; a close failure is rethrown as ServiceInstallException.
	 */
	private static void freeConnection(Connection conn) throws ServiceInstallException
	{
		if(conn == null) return;
		
		try {
			conn.close();
		} catch (Exception e) {
			throw new ServiceInstallException(e.getMessage());
		}
	}

	/**
	 * Runs the given query and returns the first column of the first row.
	 * @param sql
	 * @throws ServiceInstallException
	 */
	private String getSIVersion(Connection c, String sql) throws ServiceInstallException
    {
	   	 // Returns the first column of the first row as text, and an empty result throws. Every
	   	 // exception raised inside the try is caught by the generic handler and rethrown with an
	   	 // Exception - prefix, including the one thrown for a null sql.
	   	 PreparedStatement stmt = null;
	   	 ResultSet rs = null;
      	 String rslt = null;
			try
	  		{
				if(sql == null )
					throw new ServiceInstallException("FormerUpgrade:getSIVersion():SQL query to determine former upgrade version is null");
		        stmt = c.prepareStatement(sql);
		        rs = stmt.executeQuery();
				if (rs.next())
					rslt = rs.getString(1);
				else
					throw new ServiceInstallException("No version record found in  Sterling Integrator database.");
			}catch(SQLException sqe)
			{
				throw new ServiceInstallException("SQL Exception - " + sqe.getMessage());
			}
			catch(Exception e)
        	{
				throw new ServiceInstallException("Exception - " + e.getMessage());
        	}
            finally 
            {
                // Closing runs even after a failure, and a failure while closing replaces the
                // exception already being thrown.
                try {
                    if(rs != null) rs.close();
                    if(stmt != null) stmt.close();
                } catch (SQLException e) {
    				throw new ServiceInstallException("SQL Exception - " + e.getMessage());
                }
           }
		return rslt;
    }
	
	private boolean isSIVersionTable(Connection c) throws ServiceInstallException
    {
	   	 // Reports whether SI_VERSION can be queried: true when the count query executes, false
	   	 // when executeQuery throws SQLException, whose message is printed; a failure in
	   	 // prepareStatement escapes as ServiceInstallException.
	   	 PreparedStatement stmt = null;
	   	 ResultSet rs = null;
      	 boolean rslt = false;
			try
	  		{
		 		String sql = "select count(*) from SI_VERSION";
		        stmt = c.prepareStatement(sql);
		        try
		        {
		        	// Set before the query runs, so it stays true only if executeQuery returns
		        	// normally.
		        	rslt = true;
		        	rs = stmt.executeQuery();
		        }catch(SQLException e)
		        {
		        	System.out.println(e.getMessage());
		        	rslt = false;
		        }
			}catch(SQLException e)
			{
				throw new ServiceInstallException("SQL Exception - " + e.getMessage());
			}
			finally 
            {
                try {
                    if(rs != null) rs.close();
                    if(stmt != null) stmt.close();
                } catch (SQLException e) {
    				throw new ServiceInstallException("SQL Exception - " + e.getMessage());
                }
           }
		return rslt;
    }
	
	/**
	 * Reads the upgrade properties at construction, which also resets the shared cfgFilePath.
	 */
	public FormerUpgrade(Properties siEnvProps){
		this.siEnvProps = siEnvProps;
		getProperties();
	}
	
	private void getCurrentVersionInfo() throws ServiceInstallException
	{
		// Reuses the version UpgradeHelper already holds statically; a helper is built to load it
		// only when none is stored.
		currentDBVersion = UpgradeHelper.getCurrentSIVersion();
		if(currentDBVersion == null)
		{
			UpgradeHelper upgradeHelper = new UpgradeHelper(siEnvProps);
			upgradeHelper.getCurrentVersionInfo();
			currentDBVersion = UpgradeHelper.getCurrentSIVersion();
		}
	}
	
	private boolean isUpgradeable() throws ServiceInstallException{
		
		// A missing or non-numeric upgrade property makes these conversions throw
		// NumberFormatException.
		int upgradeMajorVersion =  new Integer(this.upgradeMajorVersion);
		int upgradeMinorVersion = new Integer(this.upgradeMinorVersion);
		int installedMajorVersion = 0;
		int installedMinorVersion = 0;

		boolean returnValue = false;
		StringTokenizer st = new StringTokenizer(currentDBVersion, INSTALLED_VERSION_TOKENS);
		// Worked example: a current version of 5.2.1 against upgrade 5.3 gives 5 < 5 false, then 5
		// == 5 and 2 <= 3, so true; 6.0 against 5.3 gives false. A version with fewer than two
		// tokens returns false.
		if ( st.countTokens() >= 2 )
		{
			installedMajorVersion = new Integer(st.nextToken());
			installedMinorVersion = new Integer(st.nextToken());
			//check if installed version is less or equal to upgrade version
			if (installedMajorVersion < upgradeMajorVersion ||
				(installedMajorVersion == upgradeMajorVersion && installedMinorVersion <= upgradeMinorVersion ))
			{
				returnValue = true;
			}
		}
		return returnValue;
	}

	private void getProperties(){
		upgradeMajorVersion = siEnvProps.getProperty(UPGRADE_MAJOR_VERSION);
		upgradeMinorVersion = siEnvProps.getProperty(UPGRADE_MINOR_VERSION);
		// Path to sandbox.cfg inside PROP_DIR, stored in the static field that getConnection uses.
		cfgFilePath = siEnvProps.getProperty(PROP_DIR) + File.separator + SANDBOX_CFG_FILE;
	}
	
	public boolean oldUpgrade() throws ServiceInstallException {
		
		// The version has to be loaded before isUpgradeable, which tokenizes currentDBVersion.
		getCurrentVersionInfo();
		return isUpgradeable();
	}
	
    public boolean isOldSIVersionSchema() throws ServiceInstallException {
        // Runs the same version lookup first, then returns UpgradeHelper's static schema flag.
        getCurrentVersionInfo();
        return UpgradeHelper.getIsOldSchema();
   }

}
