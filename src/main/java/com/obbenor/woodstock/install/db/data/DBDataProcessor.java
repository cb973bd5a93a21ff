package com.obbenor.woodstock.install.db.data;

import com.obbenor.db.DBUtil;
import com.obbenor.db.MakeDb;
import com.obbenor.security.opsutilities.EncryptionHandler;
import com.obbenor.woodstock.install.db.exception.InstallDBDataException;
import com.obbenor.woodstock.install.utils.CommonUtils;

import java.io.File;
import java.sql.Connection;
import java.util.Properties;

/**
 * Loads one kind of data: runs the SQL scripts of a data directory against the database that the
 * installation's jdbc.properties names for its DB_POOL.
 */
public class DBDataProcessor {

	private final DBDataProcessorType type;

	DBDataProcessor(DBDataProcessorType type) {
		this.type = type;
	}

	/**
	 * Runs the scripts of dataDirectory (relative to INSTALL_DIR unless absolute); a missing
	 * directory holds no data.
	 */
	public void process(Properties sandboxCfgProps, String dataDirectory) throws InstallDBDataException {
		if (dataDirectory == null)
			return;
		File dir = new File(dataDirectory);
		if (!dir.isAbsolute())
			dir = new File(sandboxCfgProps.getProperty("INSTALL_DIR"), dataDirectory);
		if (!dir.isDirectory())
			return;
		Connection conn = null;
		try {
			Properties jdbcProps = CommonUtils.LoadPropertiesFile(sandboxCfgProps.getProperty("PROP_DIR") + File.separator + "jdbc.properties");
			String pool = sandboxCfgProps.getProperty("DB_POOL");
			String password = jdbcProps.getProperty(pool + ".password");
			EncryptionHandler handler = new EncryptionHandler();
			if (handler.shouldDecrypt(password))
				password = handler.decrypt(password);
			conn = new DBUtil(sandboxCfgProps).returnConnection(jdbcProps.getProperty(pool + ".driver"),
					jdbcProps.getProperty(pool + ".url"), jdbcProps.getProperty(pool + ".user"), password);
			int count = MakeDb.runScripts(conn, dir);
			System.out.println(type + ": " + count + " statements run from " + dir);
		} catch (Exception e) {
			throw new InstallDBDataException("Failed to load the " + type + " data from " + dir + " : " + e.getMessage(), e);
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception e) {
			}
		}
	}
}
