/*
 * Prints a diagnostic report of the installation to standard output: security providers, product
 * version rows and hotfix properties, JDBC settings, database metadata and configuration, the init
 * log, database usage, cluster nodes and the class path. The constructor opens a pooled connection
 * named by the "dbPool" property, doit reuses it for every query, and disconnect returns it to the
 * pool, so they must be called in that order. The report sections are wrapped in XML-like tags.
 */
package com.obbenor.db;

import com.obbenor.woodstock.util.BaseUtil;
import com.obbenor.woodstock.util.FlatUtil;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.ReflectionProperties;
import com.obbenor.woodstock.util.frame.jdbc.JDBCProps;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

import java.io.File;
import java.io.IOException;
import java.security.Provider;
import java.security.Security;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DumpDbInfo
{

	/**
	 * Set by connect and used by doit; it stays null if connect fails.
	 */
	private Connection 	conn;
	private String 		dbPool;
	private JDBCProps 	jdbcProps;

	private static final Log log = LogFactory.getLog(DumpDbInfo.class);
	
	public DumpDbInfo()
	throws SQLException
	{
		connect();
	}

	public static void main(String[] args)
	{
		try
		{
			System.out.println();
			DumpDbInfo obj = new DumpDbInfo();
			obj.doit();
			obj.disconnect();
		}
		catch (SQLException e)
		{
			SQLException ex = e;
			ex.printStackTrace(System.out);
			System.out.println("SQLException:");
			// Walks the chained SQL exceptions so that every vendor error in the chain gets
			// printed, not only the first.
			while (ex != null)
			{
				System.out.println("SQLState: " + ex.getSQLState ());
				System.out.println("Message:  " + ex.getMessage ());
				System.out.println("Vendor:   " + ex.getErrorCode ());
				ex = ex.getNextException();
				System.out.println("");
			}
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			BaseUtil.exitForJVMBug(1);
		}
		BaseUtil.exitForJVMBug();
	}

	public void connect() throws SQLException
	{
		Properties p = Manager.getProperties();
		dbPool = (String)p.get("dbPool");
		System.out.println("dbPool is " + dbPool);
		conn = JDBCService.getConnection(dbPool);
		jdbcProps = JDBCService.getProps(dbPool);
	}

	public void disconnect() throws SQLException
	{
		JDBCService.freeConnection(conn);
	}

	public void enumProviders()
	{
		int i = 0;
		boolean bFoundSCIKS = false;		
		try
		{
			System.out.println();
			System.out.println("<Security Providers>");
			Provider[] p = Security.getProviders();
			for (i=0; i<p.length; i++ )
			{	
				System.out.println(p[i].toString());				
				// The name must match exactly, case included; a missing provider only gives a
				// warning and the report goes on.
				if (p[i].getName().compareTo("SCIKS") == 0)
				{
					bFoundSCIKS = true;
				}
			}
			if (!bFoundSCIKS)
			{
				System.out.println("WARNING: SCIKS Provider not available");
			}
		}
		catch (Exception e)
		{					
			System.out.println("Exception enumerating security providers " + e.toString());
		}
		System.out.println("</Security Providers>");
		System.out.println();		
	}

	public void doit() throws SQLException, IOException
	{
		enumProviders();

		Statement stmt = conn.createStatement();

		// Columns are read by position 1 to 5, so the output labels depend on the column order of
		// this table.
		ResultSet rs = stmt.executeQuery( "SELECT * FROM SI_VERSION where PRODUCT_LABEL!='licensed_product'");
		System.out.println("<ObbeNorProductVersionInformation>");

		while (rs.next())
		{
			String productLabel = rs.getString(1);
			System.out.println(productLabel+" Build Number: "+rs.getString(2));
			System.out.println(productLabel+" Licensed Product Version: "+rs.getString(3));		
			System.out.println(productLabel+" Installation Date: "+rs.getString(4));			
			System.out.println(productLabel+" Comments: "+rs.getString(5));
		}

		// If no "fix" property set is registered, the code falls back to a fix.properties file in
		// the PROP_DIR of the "si_config" set; a missing file or any load error just leaves the
		// hotfix section empty.
		Properties hotfixProps = Manager.getProperties("fix");
		if (hotfixProps == null)
		{
			Properties p = Manager.getProperties("si_config");
			if (p != null)
			{
				String propDir = p.getProperty("PROP_DIR");
				if (propDir != null)
				{
					try
					{
						File f = new File(propDir + File.separator + "fix.properties");
						if (f.exists())
						{
							hotfixProps = Manager.loadProperties(propDir + File.separator + "fix.properties");
						}
					}
					catch (Exception e)
					{}
				}
			}
		}

		if (hotfixProps != null)
		{
			// propertyNames has no set order, so the hotfix lines can come out in any order.
			Enumeration e = hotfixProps.propertyNames();
			while (e.hasMoreElements())
			{
				String key = (String)e.nextElement();
				System.out.println(key + ": " + hotfixProps.getProperty(key));
			}
		}			

		System.out.println("</ObbeNorProductVersionInformation>");
		System.out.println("");
		rs.close();
		stmt.close();

		// Print the JDBC database properties
		System.out.println("<JDBCProperties>");
		System.out.println("jdbc.drivers  = " + jdbcProps.driver);
		System.out.println("jdbc.url      = " + jdbcProps.url);
		System.out.println("jdbc.username = " + jdbcProps.userid);
		System.out.println("</JDBCProperties>");
		System.out.println("");

		// Print the database metadata
		DatabaseMetaData dmd = conn.getMetaData();
		System.out.println("<DatabaseMetaData>");
		System.out.println("Product Name:         " + dmd.getDatabaseProductName());
		System.out.println("Product Version:      " + dmd.getDatabaseProductVersion());
		System.out.println("Default Trans:        " + dmd.getDefaultTransactionIsolation());
		System.out.println("Driver Name:          " + dmd.getDriverName());
		System.out.println("Driver Version:       " + dmd.getDriverVersion());
		System.out.println("Driver Major Version: " + dmd.getDriverMajorVersion());
		System.out.println("Driver Minor Version: " + dmd.getDriverMinorVersion());
		System.out.println("</DatabaseMetaData>");
		System.out.println("");

		// The vendor-specific helper chosen for this connection may return null, and then the
		// section is left out.
		String dbconfig = JDBCService.getVarDataInstance(conn).getDBConfig(conn, jdbcProps);
		if (dbconfig != null)
		{
			System.out.println(dbconfig);
			System.out.println("");
		}

		// print out the b2b_foundation init log
		if (ReflectionProperties.isPackageEnabled("b2b_foundation")) 
		{
			stmt = conn.createStatement();
			rs = stmt.executeQuery("SELECT * FROM INIT_LOG");
			System.out.println("<DBInitLog>");
			while (rs.next())
			{
				System.out.println(rs.getString(1));
			}
			System.out.println("</DBInitLog>");
			rs.close();
			stmt.close();
		}

		int[] dbUsage = null;

		try
		{
			dbUsage = JDBCService.getDBUsage(dbPool);
			// The usage data is printed only when exactly three values come back, read as percent
			// full, used MB and total MB; for example {40, 400, 1000} prints "40% Full (400 / 1000
			// MB)".
			if (dbUsage != null && dbUsage.length == 3)
			{
				System.out.println("");
				System.out.println("<DBUsage>");
				System.out.println("The database is " + dbUsage[0] + "% Full (" + dbUsage[1] + " / " + dbUsage[2] + " MB)");
				System.out.println("</DBUsage>");
			}		
		}
		catch (SQLException sqle)
		{
			// A usage query failure is logged at debug level only, so the rest of the report still
			// prints.
			log.debug(sqle.getMessage(), sqle);
		}

		stmt = conn.createStatement();
		rs = stmt.executeQuery("SELECT * FROM OPS_NODE_INFO");
		boolean hasNode = false;

		while (rs.next())
		{
			// The opening tag is printed on the first row only, and the closing tag below only if
			// a row was seen, so an empty node table prints no Nodes section.
			if (hasNode == false)
			{
				System.out.println("<Nodes>");
				hasNode = true;
			}
			System.out.println("    <Node>");
			// All nine node columns are read by position as strings, in the table's column order.
			System.out.println("        <Name>" + rs.getString(1) + "</Name>");
			System.out.println("        <OpsURL>" + rs.getString(2) + "</OpsURL>");					
			System.out.println("        <NodeURL>" + rs.getString(3) + "</NodeURL>");				
			System.out.println("        <CreateTime>" + rs.getString(4) + "</CreateTime>");			
			System.out.println("        <HeartBeatTimeStamp>" + rs.getString(5) + "</HeartBeatTimeStamp>");
			System.out.println("        <Token>" + rs.getString(6) + "</Token>");
			System.out.println("        <Status>" + rs.getString(7) + "</Status>");
			System.out.println("        <JNDIURL>" + rs.getString(8) + "</JNDIURL>");
			System.out.println("        <ExtStatus>" + rs.getString(9) + "</ExtStatus>");
			System.out.println("    </Node>\n");
		}

		stmt.close();
		rs.close();

		if (hasNode) {
			System.out.println("</Nodes>");
		}

		System.out.println("");

		System.out.println("<ClassPath>");
		System.out.println(FlatUtil.validateClassPath());
		System.out.println("</ClassPath>");


	}
}
