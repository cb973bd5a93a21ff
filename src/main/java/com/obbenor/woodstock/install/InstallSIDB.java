/*
 * Installs or upgrades the product database from a sandbox configuration file and returns a
 * numeric exit code. A node-level install hands the whole job to one data processor. A cluster
 * install first checks the connection, sets the passphrase and checks version compatibility,
 * unless schema creation is already marked done or an in-progress marker file exists. It then
 * builds the schema, procedures and extra scripts, initialises checksums and loads data package by
 * package. Helper classes are loaded by reflection through the context class loader or the dynamic
 * loader. The version checks set the instance field exitCode before throwing, and setupDB keeps
 * that code when it catches the failure.
 */
package com.obbenor.woodstock.install;

import com.obbenor.db.DBUtil;
import com.obbenor.woodstock.install.db.data.DBDataProcessorFactory;
import com.obbenor.woodstock.install.db.data.DBDataProcessorType;
import com.obbenor.woodstock.install.db.exception.InstallDBDataException;
import com.obbenor.woodstock.install.db.exception.InstallDBException;
import com.obbenor.woodstock.install.db.exception.InstallDBSchemaException;
import com.obbenor.woodstock.install.interfaces.ICallable;
import com.obbenor.woodstock.install.module_loader.ServiceInstallException;
import com.obbenor.woodstock.install.utils.CommonUtils;
import com.obbenor.woodstock.install.utils.FileFinder;
import com.obbenor.woodstock.install.utils.IInstallG;
import com.obbenor.woodstock.install.utils.ProcessEntities;
import com.obbenor.woodstock.ldr.DynamicClassLoader;

import java.io.File;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class InstallSIDB {

	/**
	 * Result reported by setupDB: 0 on success, 1 or 11 to 13 when a version check rejects the
	 * target schema, and 10 for any other failure.
	 */
	int exitCode = 0;

	// Version tokens
	public static String INSTALLED_VERSION_TOKENS = "_,.";
	
	/**
	 * Order in which base packages are sorted before their data is loaded. The same list also acts
	 * as the include list, so packages not named here are skipped in the base pass.
	 */
	private final List<String> defaultBasePackageInstallOrderList = Arrays.asList(new String[]{
			"platform_afc"
			,"platform_afc_security"
			,"platform_ifc"
			,"B2BF"
			,"STDS_TX"
			,"einvoicing"
			,"gis"
			,"ebics"
			,"ebics_client"
			,"b2bi4spe"
			,"si_final"
			});

	/**
	 * Order and include list for the patch components pass. It differs from the base order: for
	 * example, einvoicing comes before B2BF here.
	 */
	private final List<String> defaultPatchPackageInstallOrderList = Arrays.asList(new String[]{
			"platform_afc"
			,"platform_afc_security"
			,"platform_ifc"
			,"einvoicing"
			,"B2BF"
			,"gis"
			,"si_mobile"
			,"STDS_TX"
			,"ebics"
			,"ebics_client"
			,"cleanmailbox"
			,"filegateway"
			});
	
	//Jdbc data
	public static String JDBC_PROPS_NAME = "jdbc.properties";
	/**
	 * PROP_DIR and DB_POOL are keys read from the sandbox configuration. The four constants below
	 * are suffixes added to the pool name to look up JDBC settings.
	 */
	public static String PROP_DIR = "PROP_DIR";
	public static String DB_POOL = "DB_POOL";
	public static String DRIVER = "driver";
	public static String URL = "url";
	public static String USER = "user";
	public static String PASSWORD = "password";
	
	public InstallSIDB() {
	}

	/**
	 * The NODELEVEL flag picks the node or cluster path and is compared ignoring case. A null
	 * exclude list becomes an empty one, because the package filters iterate over it. Every
	 * Throwable is caught and turned into the return value, so callers see a code rather than an
	 * exception.
	 */
	public int setupDB(String sandboxCfgFile, List<String> excludePackages) {
		try {
			Properties sandboxCfgProps = CommonUtils.LoadPropertiesFile(sandboxCfgFile);
			if(excludePackages == null){
				excludePackages = new ArrayList<String>();
			}
			
			if ("True".equalsIgnoreCase((String) sandboxCfgProps.get("NODELEVEL"))) {
				setupDBForNode(sandboxCfgProps);
			} else {
				setupDbForCluster(sandboxCfgFile, excludePackages, sandboxCfgProps);
			}
		} catch(Throwable e) {
			System.out.println("InstallSIDB : Failed to setup db due to the error : " + e.getMessage());
			// Keeps a specific code already set by checkSIVersion (1, 11, 12 or 13) and uses 10
			// only when no code was set.
			if(exitCode <1){
				exitCode = 10;
			}
			e.printStackTrace();
		}
		return exitCode;
	}


	/**
	 * The order matters: schema objects must exist before checksums are initialised, and the
	 * checksum flags are set before data loading. The pre-checks run only on a first attempt,
	 * which is detected by DB_CREATE_SCHEMA_DONE not being true and the marker file
	 * b2bidbdeployinprogress.txt being absent under INSTALL_DIR.
	 */
	public void setupDbForCluster(String sandboxCfgFile, List<String> excludePackages, Properties sandboxCfgProps)
			throws InstallDBException, NullPointerException, ServiceInstallException, SQLException {
		
		if (!Boolean.parseBoolean(sandboxCfgProps.getProperty("DB_CREATE_SCHEMA_DONE"))
				&& !new File(sandboxCfgProps.getProperty("INSTALL_DIR") + File.separator + "b2bidbdeployinprogress.txt").exists()) { 
			checkDBConnection(sandboxCfgFile);
			setDBSecurityParameters(sandboxCfgFile, sandboxCfgProps);
			checkSIVersion(sandboxCfgProps, sandboxCfgFile);
		}

		processDBSchema(sandboxCfgProps, excludePackages);
		
		initDBChecksum(sandboxCfgProps);
		
		initResourceChecksum(sandboxCfgFile, sandboxCfgProps);
		
		processDBData(sandboxCfgProps, excludePackages);
	}

	/**
	 * A node-level setup runs only the NODE data processor against its own data directory, with no
	 * schema, version or checksum steps.
	 */
	public void setupDBForNode(Properties sandboxCfgProps) throws InstallDBDataException {
		DBDataProcessorFactory.getDataProcessor(DBDataProcessorType.NODE).process(sandboxCfgProps, DBDataProcessorType.NODE.getDataDirectory());
	}

	/**
	 * Each INIT_CHECKSUM_* setting equal to TRUE, ignoring case, sets a matching JVM-wide system
	 * property. Any code that runs later in the same JVM, including the second initDBChecksum in
	 * processDBData, can therefore see these flags. INIT_CHECKSUM_REPORT is always forced to TRUE
	 * in the in-memory properties.
	 */
	private void initResourceChecksum(String sandboxCfgFile, Properties sandboxCfgProps) {

		String initChecksumWFD = sandboxCfgProps.getProperty("INIT_CHECKSUM_WFD");
		if (initChecksumWFD != null && initChecksumWFD.equalsIgnoreCase("TRUE")) {
			System.setProperty("com.obbenor.doWFDChecksum", "true");
		}
		
		String initChecksumMAP = sandboxCfgProps.getProperty("INIT_CHECKSUM_MAP");
		if (initChecksumMAP != null && initChecksumMAP.equalsIgnoreCase("TRUE")) {
			System.setProperty("com.obbenor.doMAPChecksum", "true");
		}
		
		String initChecksumSCHEMA = sandboxCfgProps.getProperty("INIT_CHECKSUM_SCHEMA");
		if (initChecksumSCHEMA != null && initChecksumSCHEMA.equalsIgnoreCase("TRUE")) {
			System.setProperty("com.obbenor.doSCHEMAChecksum", "true");
		}

		String initChecksumSII = sandboxCfgProps.getProperty("INIT_CHECKSUM_SII");
		if (initChecksumSII != null && initChecksumSII.equalsIgnoreCase("TRUE")) {
			System.setProperty("com.obbenor.doSIIChecksum", "true");
		}
		
		String initChecksumTEMPLATE = sandboxCfgProps.getProperty("INIT_CHECKSUM_TEMPLATE");
		if (initChecksumTEMPLATE != null && initChecksumTEMPLATE.equalsIgnoreCase("TRUE")) {
			System.setProperty("com.obbenor.doTEMPLATEChecksum", "true");
		}
		sandboxCfgProps.setProperty("INIT_CHECKSUM_REPORT", "TRUE");

	}

	/**
	 * Loads the callable helper reflectively. If it cannot be loaded, the step is logged and
	 * skipped instead of failing. A passphrase is passed on only when both the helper and
	 * APSERVER_PASS exist.
	 */
	private void setDBSecurityParameters(String sandboxCfgFile, Properties sandboxCfgProps) throws InstallDBException {
		ICallable iCmd = null;
		try {
			// When the context loader is the one returned by getPCL, the class is loaded through
			// it; otherwise it is loaded through the dynamic loader. The other reflective loads in
			// this class use the same rule.
			if(DynamicClassLoader.getPCL() == Thread.currentThread().getContextClassLoader()){
				iCmd = (ICallable) Class.forName("com.obbenor.woodstock.install.utils.BaseCallableImpl", true, Thread.currentThread().getContextClassLoader()).newInstance();
			}
			else {
				iCmd = (ICallable) Class.forName("com.obbenor.woodstock.install.utils.BaseCallableImpl", true, DynamicClassLoader.getLoader()).newInstance();
			}
		} catch (Exception e) {
			System.out.println("ICallable not avaiable. Skipping setting db security parameters");
		}

		String passPhrase = sandboxCfgProps.getProperty("APSERVER_PASS");
		if (iCmd != null && passPhrase != null) {
			// getBytes() with no charset encodes the passphrase in the platform default charset.
			iCmd.setPassphrase(passPhrase.getBytes());
		}
	}
	
	/**
	 * Sets the JVM-wide vendor system properties, pointing at servers.properties under PROP_DIR.
	 * It is called just before each checksum call on the helper.
	 */
	private void setVendorProperties(Properties sandboxCfgProps) {
		System.setProperty("vendor", "shell");
		System.setProperty("vendorFile", sandboxCfgProps.getProperty("PROP_DIR") + File.separator + "servers.properties");
	}

	/**
	 * This runs once in setupDbForCluster and again inside processDBData after base packages load.
	 * It passes PROP_DIR/sandbox.cfg rather than the file given to setupDB. REINIT_DB is forwarded
	 * as a flag. Any non-zero return aborts the install.
	 */
	private void initDBChecksum(Properties sandboxCfgProps) throws InstallDBDataException {
		ICallable iCmd = null;
		try {
			if(DynamicClassLoader.getPCL() == Thread.currentThread().getContextClassLoader()){
				iCmd = (ICallable) Class.forName("com.obbenor.woodstock.install.utils.BaseCallableImpl", true, Thread.currentThread().getContextClassLoader()).newInstance();
			}
			else {
				iCmd = (ICallable) Class.forName("com.obbenor.woodstock.install.utils.BaseCallableImpl", true, DynamicClassLoader.getLoader()).newInstance();
			}
		} catch (Exception e) {
			System.out.println("ICallable not avaiable. Skipping setting db security parameters");
		}

		if (iCmd != null) {
			setVendorProperties(sandboxCfgProps);
			int exitValue = iCmd.InitDBChecksum(sandboxCfgProps.getProperty("PROP_DIR") + File.separator + "sandbox.cfg", true, false, Boolean
					.parseBoolean(sandboxCfgProps.getProperty("REINIT_DB")), false);
			if (exitValue != 0) {
				throw new InstallDBDataException(
						"InstallSIDB.setDBSecurityParameters : ICallable.InitDBChecksum()->Failed while creating resouce checksum");
			}
		}
	}

	/**
	 * This acts only when both REINIT_DB and UPGRADE are true. With NO_CHECKSUM_CHECKS true, the
	 * helper is told to ignore checksums and no fixes run. Otherwise the existing checksums are
	 * fixed first and missing ones second, and the first non-zero result throws and stops.
	 */
	private void fixDBChecksum(Properties sandboxCfgProps) throws InstallDBDataException {
		if (Boolean.parseBoolean(sandboxCfgProps.getProperty("REINIT_DB"))
				&& Boolean.parseBoolean(sandboxCfgProps.getProperty("UPGRADE"))) {
			ICallable iCmd = null;
			try {
				if(DynamicClassLoader.getPCL() == Thread.currentThread().getContextClassLoader()){
					iCmd = (ICallable) Class.forName("com.obbenor.woodstock.install.utils.BaseCallableImpl", true, Thread.currentThread().getContextClassLoader()).newInstance();
				}
				else {
					iCmd = (ICallable) Class.forName("com.obbenor.woodstock.install.utils.BaseCallableImpl", true, DynamicClassLoader.getLoader()).newInstance();
				}
			} catch (Exception e) {
				System.out.println("ICallable not avaiable. Skipping setting db security parameters");
			}
			
			if (iCmd != null) {
				boolean nochecksum = Boolean.parseBoolean(sandboxCfgProps.getProperty("NO_CHECKSUM_CHECKS"));
				setVendorProperties(sandboxCfgProps);
				if(nochecksum){
					iCmd.setIgnoreChecksum(true);
				}
				else {
					int exitValue = iCmd.FixDBChecksum(true); // boolean echo
					if (exitValue != 0) {
						throw new InstallDBDataException("ICallable.FixDBChecksum()->Failed while fixing resouce checksum");
					}

					exitValue = iCmd.FixMissingDBChecksum(true, false); // boolean echo
					if (exitValue != 0) {
						throw new InstallDBDataException(
								"ICallable.FixMissingDBChecksum()->Failed while fixing missing resouce checksum");
					}
					System.out.println("Finish DB Checksum fixes.");	
				}
			}
		}
	}
	

	/**
	 * 
	 * @param currentDbversion
	 *            Version string of the installation currently in place.
	 * @param sandbox_version
	 *            Version string of the installation being installed
	 * @return boolean If an installation of this database input from the sandbox.cfg is allowed.
	 */
	private boolean isUpgradeable(String currentDbversion, String sandbox_version) {
		// Tokens are compared left to right up to the shorter length. For example, "6.1.0" against
		// "6.2": 6 equals 6, then 1 is less than 2, so it returns true. A token that is not a
		// number throws NumberFormatException.
		StringTokenizer currentDbVersionTokens = new StringTokenizer(currentDbversion, INSTALLED_VERSION_TOKENS);
		StringTokenizer sandboxVersionTokens = new StringTokenizer(sandbox_version, INSTALLED_VERSION_TOKENS);

		int compare = 0 ;
		
		if(currentDbVersionTokens.countTokens() < sandboxVersionTokens.countTokens()) {
			compare = currentDbVersionTokens.countTokens();
		}
		else {
			// Picks the smaller token count, so extra trailing tokens on either side are ignored.
			// "6.2.1" against "6.2" ends the loop with all tokens equal and returns true.
			compare = sandboxVersionTokens.countTokens();
		}

		for (int i = 0; i < compare; i++) {
			int currentDbVersionToken = new Integer(currentDbVersionTokens.nextToken()).intValue();
			int sandboxVersionToken = new Integer(sandboxVersionTokens.nextToken()).intValue();
			if (currentDbVersionToken < sandboxVersionToken) {
				// use < so that same versions don't go here.
				// Upgrade since this current version is less.
				return true;
			}
			if (currentDbVersionToken != sandboxVersionToken) {
				// This indicates a downgrade since currentDbVer > sandboxVer
				return false;
			}
		}// !end for
		// return default since if one version is complete subset of other version
		return true;
	}

	/**
	 * Reports whether the SI_VERSION table can be queried. A failure to prepare the statement is
	 * rethrown. A failure to execute the query is taken to mean there is no schema, and the result
	 * becomes false.
	 */
	private boolean isExistingDBSchema(Connection c) throws SQLException {
		boolean rslt = false;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select count(*) from SI_VERSION";
			stmt = c.prepareStatement(sql);

			try {
				// Set before execution, so that reaching the next line without an exception leaves
				// the result true.
				rslt = true;
				rs = stmt.executeQuery();// this determines return status
			} catch (SQLException e) {
				rslt = false;
			}
		}  catch (SQLException e) {
			throw new SQLException("SQL Exception - " +e.getMessage());
		}
		finally {

			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException ex) {
				throw new SQLException("SQL Exception - " +ex.getMessage());
			}
		}
		return rslt;
	}

	/**
	 * Given sandbox.cfg option file, and identifying parameters of the base product, figure out the version of of SI
	 * that is currently installed. This is currently only used for upgrade, to allow install to determine whether
	 * upgrade path is allowed.
	 * 
	 * @param sandboxCfgFile
	 *            property file containing parameters
	 * @return String representation of the version. If it cannot be determined, then null.
	 * @throws ServiceInstallException
	 * @throws SQLException
	 * @throws InstallDBSchemaException
	 */
	private String getSIVersion(String sandboxCfgFile, Properties sandboxCfgProps)
			throws ServiceInstallException, SQLException, InstallDBSchemaException {

		// Returns null when no file is given, when no connection is obtained, or when SI_VERSION
		// cannot be queried. It throws when the table exists but has no matching row. Only the
		// first matching row is read, and the connection is closed in every case.
		String rslt = null;
		Connection c = null;
		try {
			@SuppressWarnings("unused")
			String currentProductLabel = sandboxCfgProps.getProperty("UPGRADE_PRODUCT_LABEL");
			
			@SuppressWarnings("unused")
			String formerProductLabels = sandboxCfgProps.getProperty("FORMER_PRODUCT_LABEL_NAMES");
	
			if (sandboxCfgFile != null) {

				c = getConnection(sandboxCfgProps);

				if (c != null && isExistingDBSchema(c)) {

					PreparedStatement stmt = null;
					ResultSet rs = null;

					try {
						String sql = "select LIC_PROD_VER from SI_VERSION where PRODUCT_LABEL like 'SI' or PRODUCT_LABEL like 'GIS'";
						stmt = c.prepareStatement(sql);
						rs = stmt.executeQuery();

						if (rs.next()) {
							rslt = rs.getString(1);
						} else {
							throw new ServiceInstallException("No version record found in  Sterling Integrator database.");
						}
	
					} catch (SQLException e) {
						e.printStackTrace();
						throw e;
					}
					finally {
						if (rs != null) {
							rs.close();
						}
						if (stmt != null) {
							stmt.close();
						}
					}
				}
			}
		}
		finally {
			if(c!=null) {
				c.close();
				c=null;
			}
		}
		return rslt;
	}

	/**
	 * Opens its own connection just for the check and wraps any lookup or SQL failure into
	 * InstallDBSchemaException. An error while closing is ignored.
	 */
	private boolean checkExistingSchema(Properties sandboxCfgProps) throws InstallDBSchemaException {
		boolean isSchemaExisting = false;
		Connection con = null;
		try {
			con = getConnection(sandboxCfgProps);
			isSchemaExisting = isExistingDBSchema(con);
		} catch (InstallDBSchemaException | SQLException e) {
			throw new InstallDBSchemaException("Failed to check for db schema");
		}		
		finally {
			if(con != null) {
				try {
					con.close();
				} catch (SQLException e) {
				}
			}
		}
		return isSchemaExisting;
	}
	

	/**
	 * UPGRADE must be present, because a missing value throws NullPointerException at the
	 * equalsIgnoreCase call. Values other than True or False skip every check. Each rejection sets
	 * exitCode before throwing, so setupDB reports that code.
	 */
	private void checkSIVersion(Properties sandboxCfgProps, String sandboxCfgFile)
			throws NullPointerException, InstallDBSchemaException, ServiceInstallException, SQLException,
			InstallDBDataException {
		// Check to see Upgrade is allowed to proceed
		String upgrade = sandboxCfgProps.getProperty("UPGRADE");
		String sandbox_version = sandboxCfgProps.getProperty("SI_LIC_PROD_VERSION");

		// Upgrade checks run in order: no version found gives 11, a downgrade gives 12, and an
		// equal version string gives 13 unless UPGRADE_SAME_VERSION is true. Because isUpgradeable
		// returns true for "6.2" against "6.2", the equality check is what catches them. "6.2"
		// against "6.2.0" passes both checks.
		if (upgrade.equalsIgnoreCase("True")) {
			// Now check if Current Installed Version exists and if upgrade is allowed 
			String currentDBVersion = getSIVersion(sandboxCfgFile, sandboxCfgProps);
			
			if (currentDBVersion == null){
				exitCode = 11;
				throw new InstallDBDataException("Attempt to install upgrade on a blank database schema. Please specify database parameters for an existing b2bi database schema in the configuration file.");
			}
			else if ( !isUpgradeable(currentDBVersion, sandbox_version)){
				exitCode = 12;
				throw new InstallDBDataException("Attempt to install upgrade b2bi database schema on a higher release version with an older release version.");
			}
			
			else if (!Boolean.parseBoolean(sandboxCfgProps.getProperty("UPGRADE_SAME_VERSION")) && currentDBVersion.equals(sandbox_version)){	
				exitCode = 13;
				throw new InstallDBDataException(" Attempt to install upgrade on a b2bi database schema which is already upgraded.");
			}
		}
		else if (upgrade.equalsIgnoreCase("False")) {
			// check to be sure target schema has no version table if full install
			if (checkExistingSchema(sandboxCfgProps)) {
				exitCode = 1;
				throw new InstallDBDataException("Attempt to install full release on an existing b2bi database schema. Please specify database parameters for a blank database schema in the configuration file.");
			}
		}
	}

	/**
	 * Checks that a connection can be obtained with the configured database parameters.
	 * 
	 * @throws InstallDBException
	 */
	private void checkDBConnection(String sandboxCfgFile) throws InstallDBException {
		// Reloads the sandbox file rather than using the properties already loaded. It resolves
		// the JDBC settings the same way getConnection does, opens a connection and closes it at
		// once. The only result is whether an exception is thrown.
		try {
			Properties sandboxCfgProps = CommonUtils.LoadPropertiesFile(sandboxCfgFile);
			String dbPool = null;
			Properties jdbcProps = null;
			String driverName = null;
			String url = null;
			String user = null;
			String password = null;

			String propDirPath = sandboxCfgProps.getProperty(PROP_DIR);
			jdbcProps = CommonUtils.LoadPropertiesFile(propDirPath + File.separator + JDBC_PROPS_NAME);

			if (jdbcProps != null) {
				dbPool = sandboxCfgProps.getProperty(DB_POOL);
				// Keys are built as pool name plus suffix. For example, DB_POOL=mypool reads
				// mypool.driver, mypool.url, mypool.user and mypool.password. If jdbc.properties
				// is not loaded, all four stay null.
				driverName = jdbcProps.getProperty(dbPool + "." + DRIVER);
				url = jdbcProps.getProperty(dbPool + "." + URL);
				user = jdbcProps.getProperty(dbPool + "." + USER);
				password = jdbcProps.getProperty(dbPool + "." + PASSWORD);
				password = decryptPassword(password);
			}
			Connection testConnection = new DBUtil(sandboxCfgProps).returnConnection(driverName, url, user, password);
			if (testConnection != null) {
				try {
					testConnection.close();
				} catch (SQLException ignore) {
				}
			}
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | SQLException e) {
			String message = "Failed to get a connection with the configured database parameters due to error : " + e.getMessage() + ". Please correct the database configurations.";
			System.out.println(message);
			throw new InstallDBException(message + e.getMessage(), e);
		}
		
	}

	

	/**
	 * License and certificate data load first, from their own directories.
	 */
	private void processDBData(Properties sandboxCfgProps, List<String> excludePackages) throws InstallDBDataException {

		DBDataProcessorFactory.getDataProcessor(DBDataProcessorType.LICENSE).process(sandboxCfgProps, DBDataProcessorType.LICENSE.getDataDirectory());
		
		DBDataProcessorFactory.getDataProcessor(DBDataProcessorType.CERTIFICATE).process(sandboxCfgProps, DBDataProcessorType.CERTIFICATE.getDataDirectory());
		
		// Add b2bi data to the database. 
		if (!Boolean.parseBoolean(sandboxCfgProps.getProperty("UPGRADE", "false"))
				|| Boolean.parseBoolean(sandboxCfgProps.getProperty("FULL_UPGRADE", "false"))) {
			
			// Base packages and then filegateway load only on a fresh install or when FULL_UPGRADE
			// is true. Checksums are initialised again between those two passes.
			processDataFromPackage( sandboxCfgProps, sandboxCfgProps.getProperty("INSTALL_DIR") + File.separator
					+ "installed_data", excludePackages, defaultBasePackageInstallOrderList, defaultBasePackageInstallOrderList);

			initDBChecksum(sandboxCfgProps);
			List<String> includeFileGatewayPackage = Arrays.asList(new String[]{"filegateway"});
			processDataFromPackage( sandboxCfgProps, sandboxCfgProps.getProperty("INSTALL_DIR") + File.separator
					+ "installed_data", excludePackages, includeFileGatewayPackage, includeFileGatewayPackage);
		}
		// Checksum fixing sits between base loading and patch loading. It does anything only for a
		// reinitialised upgrade.
		fixDBChecksum(sandboxCfgProps);
		
		// Patch components come from installed_data/patch/components and are sorted and filtered
		// by the patch order list.
		processDataFromPackage( sandboxCfgProps, sandboxCfgProps.getProperty("INSTALL_DIR") + File.separator
				+ "installed_data" + File.separator + "patch" + File.separator + "components", excludePackages, defaultPatchPackageInstallOrderList, defaultPatchPackageInstallOrderList);

		List<String> includePatchPackages = Arrays.asList(new String[]{"b2bi4meg","b2biAPIs"});
		// These two named packages load last among the packages, and MISCELLANEOUS data loads
		// after them.
		processDataFromPackage( sandboxCfgProps, sandboxCfgProps.getProperty("INSTALL_DIR") + File.separator
				+ "installed_data", excludePackages, includePatchPackages, includePatchPackages);
		
		//Process miscellaneous data
		DBDataProcessorFactory.getDataProcessor(DBDataProcessorType.MISCELLANEOUS).process(sandboxCfgProps, DBDataProcessorType.MISCELLANEOUS.getDataDirectory());
	}
	
	/**
	 * Sorts the package directories found under rootDirectory, applies the exclude and include
	 * filters, and runs every eligible data processor on each package. It then recurses into a
	 * components subdirectory. The recursion passes a null include list, so every component not
	 * excluded is processed.
	 */
	private void processDataFromPackage(Properties sandboxCfgProps, String rootDirectory, List<String> excludePackages, List<String> includePackages, List<String> packageInstallOrderList) throws InstallDBDataException {
		
		Vector<String> packageDirectories = FileFinder.find(rootDirectory, "", 5, 3, false);
		
		List<String> packageDirectoryList = getOrderedPackageDirectories(packageDirectories, packageInstallOrderList);
		
		for(String packageDirectory : packageDirectoryList) {
			
			//Skip packages based on black/white list.
			if(isPackageNotIncludedOrExcluded(excludePackages, includePackages, packageDirectory)) {
				continue;
			}
			
			for(DBDataProcessorType dataProcessorType : getOrderedDBDataTypes()) {
				// Data types with processing order 1 or less are processed at the beginning, so they are skipped here.
				if(dataProcessorType.getProcessingOrder() > 1 && dataProcessorType.getDataDirectory() != null) {
					// An empty data directory name means the package directory itself holds the
					// data. Otherwise a matching subdirectory is searched for.
					Vector<String> dataDirectories = !"".equals(dataProcessorType.getDataDirectory()) ? FileFinder.find(packageDirectory, dataProcessorType.getDataDirectory(), 1, 3, false) : new Vector<String>(Arrays.asList(new String[]{packageDirectory}));
					if(dataDirectories != null && dataDirectories.size() > 0) {
						System.out.println("-------------Starting processing for : " + dataProcessorType + " : data from directory : " + packageDirectory + " : " + dataProcessorType.getDataDirectory() + " : ----------");
						// Only the first directory found is processed, even if the search returns
						// several.
						DBDataProcessorFactory.getDataProcessor(dataProcessorType).process(sandboxCfgProps, dataDirectories.get(0));
						System.out.println("-------------Completing processing for : " + dataProcessorType + " : data from directory : " + packageDirectory + " : " + dataProcessorType.getDataDirectory() + " : ----------");
					}
				}
			}
			
			File componentDirectory = new File(packageDirectory, "components");
			if(componentDirectory.isDirectory()) {
				// The component order comes from the package's own descriptor files, not from the
				// order lists in this class.
				processDataFromPackage(sandboxCfgProps, componentDirectory.getAbsolutePath(), excludePackages, null, getComponentPackageOrderList(packageDirectory));
			}
			
		}
		
	}
	/**
	 * Get a list of component within a package in the order in which they need to be installed.
	 * Note : This list is essential to process data for each component within a package
	 * @param packageDirectory
	 * @return the ordered component names, empty if they cannot be determined
	 */
	
	private List<String> getComponentPackageOrderList(String packageDirectory) {
		
		// Sources are tried in order. First comes COMPONENT_INSTALLATION_ORDER in
		// scripts/package.descriptor, split on commas. Next comes
		// components/dockerComponentInstall.order, whose lines are sorted alphabetically so their
		// file order is not kept. Last come the entries of the components directory, sorted by
		// path. Any exception gives an empty list.
		List<String> packageInstallOrderList = null;
		try {
			File scriptDirectory = new File(packageDirectory, "scripts");
			if(scriptDirectory.exists() && scriptDirectory.isDirectory()) {
				
				File packageDescriptorFile = new File(packageDirectory + File.separator + "scripts" + File.separator + "package.descriptor");
				if(packageDescriptorFile.isFile()) {
					Properties packageDescriptorProps = CommonUtils.LoadPropertiesFile(packageDescriptorFile.getAbsolutePath());
					String componentInstallationOrder = packageDescriptorProps.getProperty("COMPONENT_INSTALLATION_ORDER");
					if(componentInstallationOrder != null && !"".equals(componentInstallationOrder.trim())) {
						packageInstallOrderList = new ArrayList<String>();
						for(String componentName : componentInstallationOrder.split(",")) {
							packageInstallOrderList.add(extractPackageName(componentName));
						}
					}
				}
			}
			if(packageInstallOrderList == null) {
				File componentDir = new File(packageDirectory, "components");
				File componentInstallOrderFile = new File(componentDir, "dockerComponentInstall.order");
				if(componentInstallOrderFile.exists()) {
					List<String> componentInstallList = CommonUtils.readFile(componentInstallOrderFile.getAbsolutePath());
					Collections.sort(componentInstallList);
					packageInstallOrderList = new ArrayList<String>();
					for(String componentName : componentInstallList) {
						packageInstallOrderList.add(extractPackageName(componentName));
					}
				}
				else {
					File[] components = componentDir.listFiles(); //sort in ascending order.
					Arrays.sort(components);
					packageInstallOrderList = new ArrayList<String>();
					for(File component : components) {
						packageInstallOrderList.add(component.getName());
					}
				}
				
			}
		}
		catch(Exception e) {
			System.out.println("Failed to get a package install order list for the package : " + packageDirectory);
			packageInstallOrderList = new ArrayList<String>();
		}
		
		
		return packageInstallOrderList;
		
	}
	
	/**
	 * Get the package name from component.
	 * @param componentName
	 * @return the package name
	 */
	private String extractPackageName(String componentName) {
		// Worked example: "01_gis_1234.jar" is cut at the first dot to "01_gis_1234". The numeric
		// suffix after the last underscore is dropped, giving "01_gis". A prefix of one or two
		// characters before the first underscore is then removed, giving "gis".
		String packageName = componentName;
		if(packageName.indexOf(".") != -1) {
			packageName = packageName.substring( 0, packageName.indexOf("."));
		}

		if(packageName.indexOf("_") != -1) {
			String version = packageName.substring(packageName.lastIndexOf("_") + 1);
			try {
				Integer.valueOf(version);
				packageName = packageName.substring(0, packageName.lastIndexOf("_"));
			}
			catch(NumberFormatException nfe) {
				// Version is not a number meaning name has no version information.
			}
		}

		// Only a first underscore at index 1 or 2 counts as a prefix. "ab_name" becomes "name",
		// but "abc_name" is kept whole.
		if(packageName.indexOf("_") > 0 && packageName.indexOf("_") < 3) {
			packageName = packageName.substring(packageName.indexOf("_") +1);
		}
		
		return packageName;
	}

	/**
	 * Copies into a new list so the caller's Vector is not reordered. Collections.sort is stable,
	 * so directories the comparator ranks equal keep their FileFinder order.
	 */
	private List<String> getOrderedPackageDirectories(Vector<String> packageDirectories, List<String> packageInstallOrderList) {
		
		List<String> packageDirectoryList = new ArrayList<String>();
		
		for(String packageDirectory : packageDirectories) {
			packageDirectoryList.add(packageDirectory);
		}

		Collections.sort(packageDirectoryList, DBDataProcessorType.getProcessingDirectoryComparator(packageInstallOrderList)); 
		
		return packageDirectoryList;
	}
	
	private List<DBDataProcessorType> getOrderedDBDataTypes() {
		
		// values() returns a fresh array each call, so sorting the list view over it does not
		// affect any other caller.
		List<DBDataProcessorType> allDbDataTypes = Arrays.asList(DBDataProcessorType.values());
		Collections.sort(allDbDataTypes, DBDataProcessorType.processingOrderComparator);
		return allDbDataTypes;
		
	}
	
	/**
	 * Exclusion wins over inclusion. A null or empty include list lets every non-excluded package
	 * through. Matching uses endsWith on the full path, so "/x/installed_data/gis" matches the
	 * entry "gis".
	 */
	private boolean isPackageNotIncludedOrExcluded(List<String> excludePackages, List<String> includePackages, String packageDirectory) {
		
		boolean isPackageExcluded = false; 
		//Check whether the package is excluded.
		for(String excludePackage : excludePackages) {
			if(packageDirectory.endsWith(excludePackage)) {
				isPackageExcluded = true;
				break;
			}
		}
		
		boolean isPackageNotIncluded = false;
		//Process only packages that have been included in the list
		if(!(isPackageExcluded) && (includePackages != null && (includePackages.size() > 0))) {
			isPackageNotIncluded = true;
			for(String includePackage : includePackages) {
				if(packageDirectory.endsWith(includePackage)) {
					isPackageNotIncluded = false;
					break;
				}
			}
		}
		
		return (isPackageExcluded || isPackageNotIncluded);
	}
	
	/**
	 * Installs the DB schema, the DB procedures and the additional DB scripts of the packages.
	 * 
	 * @throws InstallDBSchemaException
	 * 
	 */

	private void processDBSchema(Properties sandboxCfgProps, List<String> excludePackages) throws InstallDBSchemaException {
		try {
			// Entity schema creation is skipped once DB_CREATE_SCHEMA_DONE is true, but procedures
			// and additional scripts still run on every call.
			if(!Boolean.parseBoolean(sandboxCfgProps.getProperty("DB_CREATE_SCHEMA_DONE"))) {
				processEntities(sandboxCfgProps);
			}	
			processDBProcedures(sandboxCfgProps);
			processAdditionalDBScripts(sandboxCfgProps, excludePackages);
		} catch (ServiceInstallException e) {
			throw new InstallDBSchemaException("Failed to process db schema due to error : " + e.getMessage(), e);
		}

	}

	private void processEntities(Properties sandboxCfgProps) throws ServiceInstallException {
		ProcessEntities entityProcessor = new ProcessEntities(sandboxCfgProps);
		// Entities are read from the repository directory under INSTALL_DIR.
		entityProcessor.process(new File(sandboxCfgProps.getProperty("INSTALL_DIR"), "repository").getAbsolutePath());
	}
	
	private void processDBProcedures(Properties sandboxCfgProps) throws InstallDBSchemaException {
		String dbVendor = sandboxCfgProps.getProperty("DB_VENDOR");
		String reinitDb = sandboxCfgProps.getProperty("REINIT_DB");
		System.out.println("DB_VENDOR = " + dbVendor + ", REINIT_DB = "	+ reinitDb);		
		
		Connection conn = null;
		try{
			// A connection is opened only when REINIT_DB is true or yes, ignoring case. This is
			// the same condition the procedure step needs.
			if (reinitDb != null && (reinitDb.equalsIgnoreCase("true") || reinitDb.equalsIgnoreCase("yes"))) {
				conn = getConnection(sandboxCfgProps);
			}
			if (dbVendor != null && (dbVendor.equalsIgnoreCase("DB2") || dbVendor.equalsIgnoreCase("DB2ISERIES"))
					&& reinitDb != null && (reinitDb.equalsIgnoreCase("true") || reinitDb.equalsIgnoreCase("yes"))) {
				try {
					// The && short-circuits, so the create runs only after the drop succeeded. The
					// drop counts as successful when the procedure was absent.
					if( dropProcedureAsaprout(conn) && createProcedureAsaprout(conn) ) {
						System.out.println("Successfully created procedure ASAPROUT");
					} else {
						System.out.println("Failed to create procedure ASAPROUT");
					}
				} catch (Exception e) {
					throw new InstallDBSchemaException(e.getMessage(), e);
				}
			} else {
				System.out.println("Skipping creation of procedure ASAPROUT for non DB2/DB2ISERIES DBs");
			}
		}
		finally {
			if(conn!=null) {
				try {
					conn.close();
					conn=null;
				} catch (SQLException e) {
					//Ignore this
				}
			}
		}
	}
	
	/**
	 * Uses Method.invoke on the dynamically loaded MakeDb class.
	 * 
	 * @param sandboxCfgProps
	 * @param excludePackages
	 * @throws InstallDBSchemaException
	 */
	private void processAdditionalDBScripts(Properties sandboxCfgProps, List<String> excludePackages) throws InstallDBSchemaException {
		try {
			Class makeDbClass = null;
			// MakeDb is loaded reflectively, and its install(String) method is called once per
			// directory.
			if(DynamicClassLoader.getPCL() == Thread.currentThread().getContextClassLoader()){
				makeDbClass = Class.forName("com.obbenor.db.MakeDb", true, Thread.currentThread().getContextClassLoader());
			}
			else {
				makeDbClass = Class.forName("com.obbenor.db.MakeDb", true, DynamicClassLoader.getLoader());
			}

			Object makeDbInstance = makeDbClass.newInstance();
			Method getInstallMethod = makeDbClass.getDeclaredMethod("install", String.class);

			for (Map.Entry<String, String> packageAdditionalSchemaDir : DBDataProcessorType.packageAdditionalSchemaDirMap.entrySet()) {
				String packageDirName = packageAdditionalSchemaDir.getKey();
				// The exclude check here is an exact name match with contains, unlike the endsWith
				// match used for data packages.
				if(!excludePackages.contains(packageDirName)) {
					// The script directory is INSTALL_DIR/installed_data/<package>/<mapped
					// subdirectory>. Iteration follows the map's own order.
					String dbScriptDir = new StringBuffer(sandboxCfgProps.getProperty("INSTALL_DIR")).append(File.separatorChar)
							.append("installed_data").append(File.separatorChar).append(packageDirName).append(File.separatorChar)
							.append(packageAdditionalSchemaDir.getValue()).toString();
					getInstallMethod.invoke(makeDbInstance, dbScriptDir);
					System.out.println("\n Additional DB scripts installed for packge : " + packageDirName);
				}
			}
			
		} catch (Exception e) {
			// Loading failures and failures inside install, which arrive wrapped by reflection,
			// all surface as the same schema exception.
			throw new InstallDBSchemaException(e.getMessage(), e);
		}
	}
	
	/**
	 * Asks the encryption handler whether the value needs decrypting and decrypts only if so. Any
	 * reflective or handler failure is logged, and the input is returned unchanged.
	 */
	private String decryptPassword(String password) {

		boolean shouldDecrypt = false;
		try {
			Class encryptionHandlerClass = null;
			if(DynamicClassLoader.getPCL() == Thread.currentThread().getContextClassLoader()){
				encryptionHandlerClass = Class.forName("com.obbenor.security.opsutilities.EncryptionHandler", true, Thread.currentThread().getContextClassLoader());
			}
			else {
				encryptionHandlerClass = Class.forName("com.obbenor.security.opsutilities.EncryptionHandler", true, DynamicClassLoader.getLoader());
			}
			
			Object encryptionHandler = encryptionHandlerClass.newInstance();
			Method getInstanceMethod = encryptionHandlerClass.getMethod("shouldDecrypt", String.class);
			shouldDecrypt = (Boolean) getInstanceMethod.invoke(encryptionHandler, new Object[] { password });
			if (shouldDecrypt) {

				getInstanceMethod = encryptionHandlerClass.getMethod("decrypt", String.class);
				password = (String)getInstanceMethod.invoke(encryptionHandler, new Object[] { password });
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
		return password;
	}
	

	/**
	 * Resolves the driver, URL, user and password from jdbc.properties under PROP_DIR for the pool
	 * named by DB_POOL. The password is decrypted if needed. The caller owns the returned
	 * connection and must close it.
	 */
	private Connection getConnection(Properties sandboxCfgProps) throws InstallDBSchemaException {
		try {
			String dbPool = null;
			Properties jdbcProps = null;
			String driverName = null;
			String url = null;
			String user = null;
			String password = null;
			String propDirPath = sandboxCfgProps.getProperty(PROP_DIR);

			jdbcProps = CommonUtils.LoadPropertiesFile(propDirPath + File.separator + JDBC_PROPS_NAME);
			if (jdbcProps != null) {
				dbPool = sandboxCfgProps.getProperty(DB_POOL);
				driverName = jdbcProps.getProperty(dbPool + "." + DRIVER);
				url = jdbcProps.getProperty(dbPool + "." + URL);
				user = jdbcProps.getProperty(dbPool + "." + USER);
				password = jdbcProps.getProperty(dbPool + "." + PASSWORD);
				password = decryptPassword(password);
			}
			
			return new DBUtil(sandboxCfgProps).returnConnection(driverName, url, user, password);
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | SQLException e) {
			String message = "Failed to get a connection with the configured database parameters due to error : " + e.getMessage() + ". Please correct the database configurations.";
			System.out.println(message);
			throw new InstallDBSchemaException(message + e.getMessage(), e);
		}
		
	}
	
	private boolean dropProcedureAsaprout(Connection conn) throws ServiceInstallException {

		boolean status = false;
		Statement s = null;

		if (IInstallG.DEBUG) {
			 System.out.println("DEBUG:PostServiceInstall.dropProcedureAsaprout()");
		}
			
		// The SQL text is looked up by name for this connection, so it can differ per database.
		String queryStr = getNamedSQL(conn, "drop.procedure.asaprout");

		try {
			s = conn.createStatement();
			s.execute(queryStr);
			
			status = true;
		} catch (SQLException sqe) {
			// Only this one SQL state is treated as success. Any other SQL failure is wrapped and
			// thrown.
			if (sqe.getSQLState().equals("42704")) {
				// Object (procedure ) does not exist
				status = true;
			} else {
				throw new ServiceInstallException(sqe);
			}
		} 
		finally {
			try {
				if (s != null) {
					s.close();
				}
			} catch (SQLException sqle) {
				throw new ServiceInstallException(sqle);
			}
		}
		return status;
	}

	/**
	 * Returns true or throws. A failure while closing the statement is also thrown.
	 */
	private boolean createProcedureAsaprout(Connection conn) throws ServiceInstallException {

		boolean status = false;
		Statement s = null;

		if (IInstallG.DEBUG) {
			 System.out.println("DEBUG:PostServiceInstall.createProcedureAsaprout()");
		}
		
		String queryStr = getNamedSQL(conn, "create.procedure.asaprout");

		try {
			s = conn.createStatement();
			s.execute(queryStr);
			
			status = true;
		} catch (SQLException sqe) {
			throw new ServiceInstallException(sqe);
		}
		finally {
			try {
				if (s != null) {
					s.close();
				}
			} catch (SQLException sqle) {
				throw new ServiceInstallException(sqle);
			}
		}

		return status;
	}
	
	private static String getNamedSQL(Connection conn, String namedSQL) throws ServiceInstallException {
		String namedSql = null;
		try {
			Class jdbcServiceClass = null;
			if(DynamicClassLoader.getPCL() == Thread.currentThread().getContextClassLoader()){
				jdbcServiceClass = Class.forName("com.obbenor.woodstock.util.frame.jdbc.JDBCService", true, Thread.currentThread().getContextClassLoader());
			}
			else {
				jdbcServiceClass = Class.forName("com.obbenor.woodstock.util.frame.jdbc.JDBCService", true, DynamicClassLoader.getLoader());
			}
			
			Method getInstanceMethod = jdbcServiceClass.getDeclaredMethod("getNamedSQL", java.sql.Connection.class, String.class);
			// Invoking with a null target requires getNamedSQL to be a static method of the loaded
			// class. Any reflective or lookup failure becomes ServiceInstallException.
			namedSql = (String) getInstanceMethod.invoke(null, new Object[] { conn, namedSQL });
		}
		catch(Exception e) {
			throw new ServiceInstallException("Failed to get named sql due to error : " + e.getMessage(), e);
		}
		return namedSql;
	}
}// end class InstallSIDB
