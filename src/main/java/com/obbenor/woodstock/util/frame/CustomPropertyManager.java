/*
 * Gives access to user-defined property sets grouped by property file prefix, each held as a
 * Properties object. The single shared instance tries once, at class load, to create an
 * ICustomProperty implementation by reflection. The first two query methods delegate to it, and
 * fall back to null or false when it could not be loaded or throws. The three-argument lookup
 * instead reads the node name from the file at cfgPath and queries the custom property tables
 * itself through DBUtil.
 */
package com.obbenor.woodstock.util.frame;

import com.obbenor.db.DBUtil;
import com.obbenor.woodstock.util.frame.interfaces.ICustomProperty;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class CustomPropertyManager {
	private static CustomPropertyManager customPropertyManager=new CustomPropertyManager();
	private ICustomProperty customPropertyImpl;
	
	/**
	 * Any failure to find or instantiate the implementation class leaves customPropertyImpl null,
	 * which the later calls treat as absent.
	 */
	private CustomPropertyManager()
	{
		try{
		Class customPropertyImplClass=Class.forName("com.obbenor.woodstock.custom.property.CustomPropertyImpl");
		customPropertyImpl= (ICustomProperty)customPropertyImplClass.newInstance();
		}
		catch(Exception e){
			
		}
	}
	public static CustomPropertyManager getInstance()
	{
		return customPropertyManager;
	}
	
	/**
	 * Returns null when no implementation is loaded or its call throws.
	 */
	public Map<String, Properties> getUserDefinedProperties(String categoryName, String node)
	{
		Map<String, Properties> categoryPropertiesMap=null;
		try{
			if(customPropertyImpl!=null)
				categoryPropertiesMap=customPropertyImpl.getProperties(categoryName, node);
		}
		catch(Exception e){
		}
		return categoryPropertiesMap;
	}
	
	public boolean isPropertyFileExistInDB(String categoryName){
		boolean flag = false;
		
		try {
			if(customPropertyImpl!=null)				
				flag = customPropertyImpl.isPropertyFileExistInDB(categoryName);
		} catch (final Throwable e) {
			System.out.println("CustomPropertyManager : isPropertyFileExistInDB() : "+ e + "\n Prinint Stack Trace : ");
			e.printStackTrace();
		}
		return flag;
	}
	public Map<String, Properties> getUserDefinedProperties(String cfgPath, String category, String propertyKey){
		
		Map<String, Properties> propertiesFromDB =    null;
		Connection conn =    null;
		PreparedStatement ps =    null;
		ResultSet rs =    null;
		
		try {
			
			//create sandbox  properties
			File sandboxFile =    new File(cfgPath);
			Properties sandboxProperties = new Properties();
			
			//load properties with sandbox file input stream
			if(sandboxFile.exists() ){
				try (FileInputStream sandboxInputStream = new FileInputStream(sandboxFile)) {
					sandboxProperties.load(sandboxInputStream);
				}
			}
			
			//get DB connection of sandbox
			conn    =new DBUtil(cfgPath).returnConnection();
			// The left join takes the node's own value when one exists for NODE_NAME, and
			// otherwise the default value. A null category or propertyKey makes COALESCE compare
			// the column with itself, so rows match whatever prefix or key they have.
			ps = conn.prepareStatement("SELECT CPS.PROPERTY_FILE_PREFIX, CP.PROPERTY_KEY PROPERTY_KEY, (CASE WHEN NV.PROPERTY_ID IS NULL THEN CP.PROPERTY_VALUE ELSE NV.PROPERTY_VALUE END) PROPERTY_VALUE "+
				"FROM CUSTOM_PROPERTY_FILE CPS, (CUSTOM_PROPERTY CP LEFT OUTER JOIN CUSTOM_PROPERTY_NODE_VALUE NV ON CP.PROPERTY_ID=NV.PROPERTY_ID AND NODE_NAME=?) "+
				"WHERE CPS.PROPERTY_FILE_ID=CP.PROPERTY_FILE_ID AND CPS.PROPERTY_FILE_PREFIX=COALESCE(?,CPS.PROPERTY_FILE_PREFIX) AND CP.PROPERTY_KEY=COALESCE(?,PROPERTY_KEY)");	    		
			
			// Without the file, NODE_NAME is null, the join condition never holds, and only
			// default values are returned.
			ps.setString(1, sandboxProperties.getProperty("NODE_NAME"));	
			ps.setString(2,category);
			ps.setString(3,propertyKey);
			
			rs = ps.executeQuery();
			
			if(rs!=null) {
				propertiesFromDB =   new HashMap();
			
				while(rs.next()){
					// Rows are grouped by prefix. For rows (A,k1,v1), (A,k2,null) and (B,k3," x
					// "), the result is {A={k1=v1, k2=""}, B={k3=x}}.
					if(propertiesFromDB.containsKey(rs.getString("PROPERTY_FILE_PREFIX")) == false)
						propertiesFromDB.put(rs.getString("PROPERTY_FILE_PREFIX"), new Properties());
					
			    	String key =  rs.getString("PROPERTY_KEY");
			    	String value = rs.getString("PROPERTY_VALUE");
			    	if( value == null ){
			    		value = "";
			    	}
			    	propertiesFromDB.get(rs.getString("PROPERTY_FILE_PREFIX")).put(key,value.trim());
			    }
			}
			
		} catch (SQLException sqlEx) {
			// A SQL failure prints a note and returns whatever was built so far, or null if the
			// map was not yet created.
			System.out.println("SQL Exception occurred.It can be ignored if found during db_deploy.");
		} catch (Exception e) {
			System.out.println("CustomPropertyManager : getUserDefinedProperties() : Exception occurred while loading the custom properties");
			e.printStackTrace();
		} finally{
			// Resources close in reverse order of opening. A failure here only prints a message
			// and never replaces the result.
			try {
				if(rs !=null)
					rs.close();
				if(ps !=null)
					ps.close();
				if(conn !=null)
					conn.close();
			} catch (Exception e) {
				System.out.println("CustomPropertyManager : getUserDefinedProperties() : Failed to close db connection parameters due to error L "+e.getMessage());
			}
		}
		return propertiesFromDB;
	}
}
