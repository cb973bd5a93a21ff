/*
 * Keeps the tuning and system_overrides property sets of the node named by si_config's NODE_NAME
 * in step with the TUNING_PROPERTIES table. addPropertiestoDB runs three steps in order. First,
 * jdbcService keys already stored are reassigned to system_overrides. Second, database values are
 * written over the matching physical files. Third, keys the table lacks are inserted, each with a
 * new id from getPropertyId. Each step gets its own pooled connection from ConnectionService, logs
 * and swallows its exceptions, and frees the connection in finally.
 */
package com.obbenor.woodstock.util.frame.props;

import com.obbenor.woodstock.util.UIDWrapper;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jdbc.ConnectionService;
import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.util.frame.log.Logger;

import java.io.FileNotFoundException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

public class TuningProperty{
    private static final Logger logger = LogService.getLogger("API");
    
    /**
     * Logical names used three ways: as Manager property set names, as vendorFile keys giving the
     * file path, and as the FILE_NAME column value.
     */
    private static final List<String> propertiesFile = new ArrayList<String>();
    static {
        propertiesFile.add("tuning");
        propertiesFile.add("system_overrides");
    }

	/**
	 * An utility method to generate a uniq property id from DB.
	 * @param conn
	 * @return Integer propertyId
	 */
	public static Integer getPropertyId(Connection conn) {
		PreparedStatement psmt_insert = null;
		PreparedStatement psmt_select = null;
		ResultSet rs = null;
		Integer tuningPropertyId = null ;

		try {		
			// The fresh UID string is the only handle on the row just inserted; the id itself is
			// read back from NEXT_TUN_ID of that row.
			String propGuid = new UIDWrapper().toString();
			psmt_insert = conn.prepareStatement("INSERT INTO TUNING_PROP_GUID (NEXT_TUN_GUID) VALUES(?)");
			psmt_insert.setString(1, propGuid);
			psmt_insert.executeUpdate();

			psmt_select = conn.prepareStatement("SELECT NEXT_TUN_ID FROM TUNING_PROP_GUID WHERE NEXT_TUN_GUID=?");
			psmt_select .setString(1, propGuid);
			rs = psmt_select.executeQuery();
			
			// Stays null when the select finds no row or any step throws, since exceptions are
			// logged, not rethrown.
			if(rs.next()) {
				tuningPropertyId = rs.getInt(1);
			}
		} catch (Exception e) {
			logger.logException(e);
			
		} finally{
            try {
                if(rs != null) {
                    rs.close();
                }
            } catch(SQLException e) {
                logger.logException(e);
            } 
            try {
                if(psmt_insert != null) {
                    psmt_insert.close();
                }
            } catch(SQLException e) {
                logger.logException(e);
            }
            try {
                if(psmt_select != null) {
                    psmt_select.close();
                }
            } catch(SQLException e) {
                logger.logException(e);
            } 	    
		} 
		return tuningPropertyId;
	}

	/**
	 * Adds the properties available in the files to DB. 
	 */
	public static void addPropertiestoDB(){
	    // The order matters: the sync runs before the insert, so existing database values are
	    // written into the files first, and only keys still missing from the table are then added
	    // from the loaded property sets.
	    updateOlderRecords();
	    syncPropertyFileWithDBValues();
	    populateDBwithPropertyValues();
	}

	/**
	 * Inserts the file properties of this node that are not yet in the DB.
	 */
	private static void populateDBwithPropertyValues() {
	    Connection conn = null;
	    Properties sandboxCfgProps = Manager.getProperties("si_config");
	    // The INSERT ... SELECT yields one row only when ROLES holds the Administrator row and the
	    // node has no row with this key yet, so reruns add no duplicate keys. Parameters 6 and 7
	    // repeat the key and node for the not exists check.
	    StringBuffer insertPropertySQL = new StringBuffer("INSERT INTO TUNING_PROPERTIES ("
	        + "PROPERTY_ID, PROPERTY_KEY, PROPERTY_VALUE, NODE_NAME, FILE_NAME)" 
	        +" select ?,?,?,?,? as col from ROLES where "
	        + " ROLE_ID='Administrator'"
	        + "and not exists( select * from TUNING_PROPERTIES "
	        + " where PROPERTY_KEY =? and NODE_NAME =?)");

	    PreparedStatement insertPropertyPstmt =null;
	    String nodeName = sandboxCfgProps.getProperty("NODE_NAME");

	    if (nodeName != null)
	        nodeName = nodeName.trim();
	    
	    try {
	        conn	= ConnectionService.getInstance().getConnection();
	        // Autocommit is off so that the id rows written by getPropertyId and the batched
	        // inserts commit together for each file.
	        conn.setAutoCommit(false);

	        insertPropertyPstmt = conn.prepareStatement(insertPropertySQL.toString());	
	        for (String propertyFileName : propertiesFile) {
	            Properties Props = Manager.getProperties(propertyFileName);
	            if (Props != null) {
	                for (Object key : Props.keySet()){
	                // Uses the same connection, so its insert into TUNING_PROP_GUID joins this
	                // transaction. A null id fails the unboxing to int, and the catch below rolls
	                // back.
	                int newProperyId = getPropertyId(conn);
	                    insertPropertyPstmt.setInt(1,newProperyId);
	                    insertPropertyPstmt.setString(2, (String)key);
	                    insertPropertyPstmt.setString(3,Props.getProperty((String)key));
	                    insertPropertyPstmt.setString(4, nodeName);
	                    insertPropertyPstmt.setString(5, propertyFileName);
	                    insertPropertyPstmt.setString(6, (String)key);
	                    insertPropertyPstmt.setString(7, nodeName);
	                    insertPropertyPstmt.addBatch();
	                }
	            }
	            // Executed and committed once per file name, so the rows of an earlier file stay
	            // committed if a later one fails. A null property set still runs an empty batch
	            // and a commit.
	            insertPropertyPstmt.executeBatch();
	            conn.commit();
	        }
	    } catch (Exception e) {
	        try {
	            if(conn != null){
	                // The rollback undoes only the file whose batch was not yet committed.
	                conn.rollback();
	            }
	        } catch(SQLException sqe) {
	            System.out.println("\nSqlException while rolling back the changes" + sqe);
	            LogService.logException(sqe);
	        }
	        e.printStackTrace();
	        LogService.logException(e);		
	    } finally {
	        try {
	            if(insertPropertyPstmt != null )
	                insertPropertyPstmt.close();
	        } catch(SQLException e) {
	            LogService.logException(e);
	        }
	        if (conn != null) {
	            ConnectionService.getInstance().freeConnection(conn);
	            conn = null;
	        }
	    }
	}

	/**
	 * Reloads the properties from the values in the DB to physically available properties files.
	 */
	public static void syncPropertyFileWithDBValues(){
	    Connection conn = null;
	    Properties sandboxCfgProps = Manager.getProperties("si_config");
	    StringBuffer selectSQL = new StringBuffer("SELECT * FROM TUNING_PROPERTIES "
	        + "WHERE NODE_NAME = ? AND FILE_NAME = ? "
	        );
	    PreparedStatement selectPstmt = null;
	    ResultSet rs = null;
	    String nodeName = sandboxCfgProps.getProperty("NODE_NAME");

	    if (nodeName != null)
	        nodeName = nodeName.trim();

	    try {
	        conn	= ConnectionService.getInstance().getConnection();
	        selectPstmt = conn.prepareStatement(selectSQL.toString());

	        for (String propertyFileName : propertiesFile) {
	                // A fresh map for each file name, filled with the trimmed key and value; a
	                // null value is stored as an empty string.
	                Properties prop = new Properties();

	                selectPstmt.setString(1,nodeName);
	                selectPstmt.setString(2, propertyFileName);
	                rs = selectPstmt.executeQuery();

	                while (rs.next()) {
	                    String key = rs.getString("PROPERTY_KEY");
	                    String value = rs.getString("PROPERTY_VALUE");
	                    if (key != null)
	                        key = key.trim();

	                    if (value != null)
	                        value = value.trim();

	                    if (value==null)
	                        value = "";
	                    
	                    prop.put(key,value);
	                }

	                // No rows for this node and file means the physical file is left untouched.
	                if(prop.isEmpty())
	                    continue;
	                
	                Properties p = Manager.getProperties("vendorFile");
	                if(p != null){
	                    String tuningStr = p.getProperty(propertyFileName);
	                    if(tuningStr==null){
	                        // Returns from the whole method, so later names in the list are
	                        // skipped too; if tuning has no path, system_overrides is never
	                        // synced.
	                        return;
	                    }
	                    PropertiesLoader physicalTuningProp 
	                    = new PropertiesLoader(tuningStr);
	                    try {
	                        // A missing file is only printed; setting the database values and
	                        // store still run afterwards.
	                        physicalTuningProp.load();
	                    } catch(FileNotFoundException e1){
	                        System.out.println("Unable to locate file " + propertyFileName + ".properties" + e1);
	                        e1.printStackTrace();
	                    } finally {
	                        try {
	                            physicalTuningProp.close();
	                        }catch (Exception e) {
	                            e.printStackTrace();
	                        }
	                    }

	                    if(prop != null) {
	                        for(Enumeration pEnum = prop.keys();
	                            pEnum.hasMoreElements();) {
	                            String key = (String)pEnum.nextElement();
	                            // Only setProperty is called, so keys that are present just in the
	                            // file are not removed by this loop.
	                            physicalTuningProp.setProperty(key, prop.getProperty(key));
	                        }
	                    }

	                    physicalTuningProp.store();
	                    physicalTuningProp.close();
	                }
	            }
	    } catch(Exception e) {
	        System.out.println("Exception while refreshing physical files from DB. " + e);
	        e.printStackTrace();
	        LogService.logException(e);
	    } finally{
            try {
                if(rs != null) {
                    rs.close();
                }
            } catch(SQLException e) {
                logger.logException(e);
            } 
            try {
                if(selectPstmt != null )
                    selectPstmt.close();
            } catch(SQLException e) {
                LogService.logException(e);
            }
            if(conn != null){
                ConnectionService.getInstance().freeConnection(conn);
                conn = null;
            }
	    }
	}

	/**
	 * Assigns all jdbcService.* properties of this node to the system_overrides file.
	 */

	public static void updateOlderRecords(){
	    Connection conn = null;
	    Properties sandboxCfgProps = Manager.getProperties("si_config");
	    // Moves every jdbcService.* row of this node to the system_overrides file name, whatever
	    // file it was under before; in LIKE the dot is literal and % matches the rest of the key.
	    StringBuffer updateSQL = new StringBuffer("update TUNING_PROPERTIES set "
	        + "FILE_NAME = 'system_overrides' "
	        + "WHERE PROPERTY_KEY like 'jdbcService.%' AND NODE_NAME = ? "
	        );
	    PreparedStatement updatePstmt = null;
	    String nodeName = sandboxCfgProps.getProperty("NODE_NAME");

	    if (nodeName != null)
	        nodeName = nodeName.trim();

	    try {
	        conn	= ConnectionService.getInstance().getConnection();
	        updatePstmt = conn.prepareStatement(updateSQL.toString());
	        // A null NODE_NAME binds SQL NULL, and NODE_NAME = NULL matches no row, so nothing is
	        // updated.
	        updatePstmt.setString(1,nodeName);
	        updatePstmt.executeUpdate();
	    } catch(Exception e) {
	        System.out.println("Exception in updateOlderRecords() " + e);
	        e.printStackTrace();
	        LogService.logException(e);
	    } finally{
	        try {
	            if(updatePstmt != null )
	                updatePstmt.close();
	        } catch(SQLException e) {
	            LogService.logException(e);
	        }
	        if (conn != null){
	            ConnectionService.getInstance().freeConnection(conn);
	            conn = null;
	        }
	    }
	}
	
}
