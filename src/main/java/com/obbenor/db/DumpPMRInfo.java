/*
 * Prints a diagnostic report to standard output: JVM and OS system properties, rows of SI_VERSION
 * for the 'SI' and 'FileGateway' product labels, and the hotfix properties. The constructor
 * connects at once, storing the connection, pool name and pool properties in instance fields; doit
 * reads that connection, so it must run after connect and before disconnect, which is the order
 * main uses. The pool name comes from the "dbPool" entry of the Manager properties.
 */
package com.obbenor.db;

import com.obbenor.woodstock.util.BaseUtil;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jdbc.JDBCProps;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DumpPMRInfo {
	private Connection conn;
	private String dbPool;
	private JDBCProps jdbcProps;

	private static final Log log = LogFactory.getLog(DumpPMRInfo.class);

	/**
	 * Because the constructor connects, a failed pool lookup surfaces as an SQLException from new.
	 */
	public DumpPMRInfo() throws SQLException {
		connect();
	}

	/**
	 * Prints the JVM, product version and hotfix information.
	 * 
	 * @param args
	 *            Not used.
	 */
	public static void main(String[] args) {
		try {
			DumpPMRInfo obj = new DumpPMRInfo();
			obj.doit();
			obj.disconnect();
		} catch (SQLException ex) {
			// SQL failures are printed to standard output and control falls through to the
			// no-argument exitForJVMBug call below.
			ex.printStackTrace(System.out);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			// Any other failure is logged and passed to exitForJVMBug with status 1.
			BaseUtil.exitForJVMBug(1);
		}
		BaseUtil.exitForJVMBug();
	}

	/**
	 * Sets up the database connection from the configured pool.
	 */
	public void connect() throws SQLException {
		Properties p = Manager.getProperties();

		dbPool = (String) p.get("dbPool");
		conn = JDBCService.getConnection(dbPool);
		jdbcProps = JDBCService.getProps(dbPool);
	}

	/**
	 * Disconnect from the database.
	 */
	public void disconnect() throws SQLException {
		JDBCService.freeConnection(conn);
	}

	/**
	 * Needs no database, so it can be called statically; the result has three lines, such as "Java
	 * version: <version>,<vendor>", then the VM name, version and vendor, then OS name, version
	 * and architecture.
	 */
	public static String jvmInfo() {
		Properties p = System.getProperties();
		StringBuffer buf = new StringBuffer();
		buf.append("Java version: ");
		buf.append(p.getProperty("java.version"));
		buf.append(",");
		buf.append(p.getProperty("java.vendor"));
		buf.append("\nJava VM: ");
		buf.append(p.getProperty("java.vm.name"));
		buf.append(" ");
		buf.append(p.getProperty("java.vm.version"));
		buf.append(",");
		buf.append(p.getProperty("java.vm.vendor"));
		buf.append("\nOS-System: ");
		buf.append(p.getProperty("os.name"));
		buf.append(" ");
		buf.append(p.getProperty("os.version"));
		buf.append(",");
		buf.append(p.getProperty("os.arch"));
		return buf.toString();
	}

	/**
	 * Prints the JVM info, the installed product versions and the hotfix properties.
	 */
	public void doit() throws SQLException {
		System.out.println(jvmInfo());

		Statement stmt = conn.createStatement();
		// SELECT * is read by position: column 1 is the label, then build number, licensed version
		// and installation date, giving three printed lines per matching row.
		ResultSet rs = stmt.executeQuery("SELECT * FROM SI_VERSION where PRODUCT_LABEL in ('SI','FileGateway')");
		while (rs.next()) {
			String productLabel = rs.getString(1);
			System.out.println(productLabel + " Build Number: " + rs.getString(2));
			System.out.println(productLabel + " Licensed Product Version: " + rs.getString(3));
			System.out.println(productLabel + " Installation Date: " + rs.getString(4));
		}
		
		// fall back to loading hotfix.properties from the property directory
		Properties hotfixProps = Manager.getProperties("hotfix");
		// The file lookup runs only when Manager has no "hotfix" properties; the path is PROP_DIR
		// from si_config plus the separator plus hotfix.properties, and any exception while
		// loading leaves hotfixProps null so the report still ends normally.
		if (hotfixProps == null) {
			Properties p = Manager.getProperties("si_config");
			if ( p != null ) {
				String propDir = p.getProperty("PROP_DIR");
				if ( propDir != null ) {
					try {
						File f = new File(propDir + File.separator + "hotfix.properties");
						if ( f.exists() ) {
							hotfixProps = Manager.loadProperties(propDir + File.separator + "hotfix.properties");
						}
					} catch ( Exception e ) {
					}
				}
			}
		}
		
		if ( hotfixProps != null ) {
			// Properties enumerates its names in hash order, so keys may print in a different
			// order than in the file.
			Enumeration e = hotfixProps.propertyNames();
			while ( e.hasMoreElements() ) {
				String key = (String)e.nextElement();
				System.out.println(key + ": " + hotfixProps.getProperty(key));
			}
		}
		// Only the statement and result set are closed here; the connection stays open for
		// disconnect.
		rs.close();
		stmt.close();
	}
}
