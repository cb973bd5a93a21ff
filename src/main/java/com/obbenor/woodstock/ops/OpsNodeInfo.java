/*
 * Holds one OPS cluster node's identity, network ports and status. It also reads and writes node
 * data in the OPS_NODE_INFO table and reads product versions from SI_VERSION. Status names map
 * through the static StatusMap to numeric run levels, so each setStatus call sets nodeStatus and
 * extendedStatus together. The static query and update methods take connections from the pool
 * named by the dbNoTransPool property, through the private getConnection and freeConnection pair,
 * while updateHeartbeat uses Conn instead. Every database method catches its own SQL errors and
 * frees the statement and connection in finally, so callers never receive an exception from them.
 */
package com.obbenor.woodstock.ops;

import com.obbenor.woodstock.util.NameValuePairs;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jdbc.Conn;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.workflow.queue.jgroups.JGroupsConfiguration;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * The public fields are read and written directly as well as through the accessors. The port
 * fields start at -1 and nodeType defaults to ASI_JVM, which isASI reports as true.
 */
public class OpsNodeInfo implements Serializable {
    
	public static final String STATUS_INACTIVE = "INACTIVE";
	public static final String STATUS_STOPPED  = "STOPPED";
	
	/**
	 * The stored text is "ERROR", and it shares run level 0 with the stopped and inactive states.
	 */
	public static final String STATUS_CRITICAL_ERROR = "ERROR";

	public static final String STATUS_OPS_STARTING = "OPS_STARTING";
	public static final String STATUS_OPS_STOPPING = "OPS_STOPPING";
    public static final String STATUS_OPS_SAFEMODE = "OPS_SAFEMODE";
	public static final String STATUS_OPS_AVAILABLE = "OPS_AVAILABLE";	


            public static final String STATUS_GIS_STOPPED    = "GIS_STOPPED";  /* legacy, same as OPS_AVAILABLE */ 
            public static final String STATUS_GIS_INACTIVE   = "GIS_INACTIVE";  /* legacy, same as OPS_AVAILABLE */ 

	public static final String STATUS_GIS_STARTING   = "GIS_STARTING";
	public static final String STATUS_GIS_STOPPING   = "GIS_STOPPING";
	
	public static final String STATUS_GIS_PAUSED = "GIS_PAUSED";
	public static final String STATUS_GIS_SUSPENDED = "GIS_SUSPENDED";
	public static final String STATUS_GIS_SILENT = "GIS_SILENT";
	public static final String STATUS_GIS_PASSIVE = "GIS_PASSIVE";
	public static final String STATUS_GIS_RUNNING = "GIS_RUNNING";

        /* Maps each extended status to its numeric run level */
        protected static HashMap StatusMap = new HashMap();

	static { 
	       // Levels run from 0 for stopped, inactive or error, through 100 to 200 for the OPS
	       // phases, up to 300 to 500 for the GIS phases. GIS starting and stopping share 300, and
	       // paused, suspended and silent share 400. A status missing from this map has no level,
	       // and getRunLevel turns it into -1.
	       StatusMap.put( STATUS_INACTIVE, new Integer(0));
               StatusMap.put( STATUS_STOPPED, new Integer(0));
               StatusMap.put( STATUS_CRITICAL_ERROR, new Integer(0));
               StatusMap.put( STATUS_OPS_STARTING, new Integer(100));
               StatusMap.put( STATUS_OPS_STOPPING, new Integer(110));
               StatusMap.put( STATUS_OPS_SAFEMODE, new Integer(150));
	       StatusMap.put( STATUS_OPS_AVAILABLE, new Integer(200));  

                StatusMap.put( STATUS_GIS_STOPPED, new Integer(200));  /* Legacy, same as OPS AVAILABLE */
               StatusMap.put( STATUS_GIS_INACTIVE, new Integer(200));  /* legacy, same as OPS AVAILABLE */

	       StatusMap.put( STATUS_GIS_STARTING, new Integer(300));
	       StatusMap.put( STATUS_GIS_STOPPING, new Integer(300)); 
               StatusMap.put( STATUS_GIS_PAUSED, new Integer(400));
               StatusMap.put( STATUS_GIS_SUSPENDED, new Integer(400));
               StatusMap.put( STATUS_GIS_SILENT, new Integer(400));
               StatusMap.put( STATUS_GIS_PASSIVE, new Integer(450));
               StatusMap.put( STATUS_GIS_RUNNING, new Integer(500));  
        } 

	/**
	 * These are the values of the NODE_TYPE column, and getOpsNodesJgroupInfo keeps only rows of
	 * these two types.
	 */
	public static final String ASI_JVM = "ASI";
	public static final String ADAPTERCONTAINER_JVM = "CONTAINER";


	public String nodeName;
	public String opsURL; 
	public String nodeURL;
	public long createTimestamp;
	public long heartbeatTimestamp;
	public int token;
        public int nodeStatus; /* Numeric equivalent of extended status */
        public String extendedStatus;  /* Extended status message */
        public String gisVersion;
        public String nodeRole;
        public String nodeType = ASI_JVM;
	/**
	 * A value of -1 means not set. Ports filled by getOpsNodesJgroupInfo come from
	 * ResultSet.getInt, which gives 0 for a SQL NULL rather than -1.
	 */
	public int basePort = -1;
	public int jgroupWFCPort = -1;
	public int jgroupNotBusPort = -1;
        public String nodeIp;
	public int  JgroupLockPort = -1;

        /**
         * For example, ("GIS_RUNNING", "started") sets nodeStatus to 500 and extendedStatus to
         * "GIS_RUNNING: started". An unknown status still stores the text but sets and returns -1.
         */
        public int setStatus( String NewExtendedStatus, String Message ){
                nodeStatus = getRunLevel( NewExtendedStatus );
                extendedStatus =  NewExtendedStatus + ": " +Message;
                return nodeStatus;
        }
        
		/**
		 * Same as the two-argument form but stores the bare status name, so an unmapped name
		 * leaves nodeStatus at -1.
		 */
		public int setStatus( String NewExtendedStatus){
		    nodeStatus = getRunLevel( NewExtendedStatus );
		    extendedStatus =  NewExtendedStatus;
		    return nodeStatus;
		}
		
		public void setJgroupWFCPort (int JgroupWFCPort){
			jgroupWFCPort = JgroupWFCPort;
		}
		
		public int getJgroupWFCPort (){
			return jgroupWFCPort;
		}
        
		public void setJgroupNotBusPort (int JgroupNotBusPort){
			jgroupNotBusPort = JgroupNotBusPort;
		}
		
		public int getJgroupNotBusPort (){
			return jgroupNotBusPort;
		}

		public void setJgroupLockPort (int JgroupLockPort){
			this.JgroupLockPort = JgroupLockPort;
		}
    
		public int getJgroupLockPort (){
			return JgroupLockPort;
		}
		
		public void setNodeIp (String NodeIp){
			nodeIp = NodeIp;
		}
    
		public String getNodeIp (){
			return nodeIp;
		}

        public int getStatus(){
                return nodeStatus;
        }

		public void setBasePort (int basePort){
            this.basePort = basePort;
        }
    
        public int getBasePort (){
            return basePort;
        }
        
        public String getExtendedStatus() {
                return extendedStatus;
        }

        /**
         * Stamps HEARTBT_TIMESTAMP with the current time on the row whose NODE_NAME equals
         * server_name. The object's own heartbeatTimestamp and nodeName fields are neither read
         * nor changed.
         */
        public void updateHeartbeat( String server_name ) {

                int ret = -1;
                Connection conn = null;
                PreparedStatement pstmt = null;


                try {
                        conn = Conn.getConnection( );
                        pstmt = conn.prepareStatement( "UPDATE OPS_NODE_INFO SET HEARTBT_TIMESTAMP=? WHERE NODE_NAME=?" );
                        pstmt.clearParameters();
                        pstmt.setTimestamp( 1 , new Timestamp(System.currentTimeMillis()) );
                        pstmt.setString( 2 , server_name);
                        ret = pstmt.executeUpdate();
                        pstmt.close();

                        // A count of zero means no row carries that node name; this is only
                        // printed, never thrown.
                        if( ret == 0 ) {
                                System.out.println("Unable to update node heartbeat in database" + server_name);
                        }

                } catch (SQLException e) {
                        e.printStackTrace();
                        // The error is logged and swallowed, so the caller cannot tell that the
                        // heartbeat was missed.
                        LogService.logException("OPS", "SERVER", "ERR_database", e);
                } finally {
                        try {
                                if( pstmt!=null) pstmt.close();
                        } catch( SQLException e) {
                                System.out.println("SQLException in finally");
                        }
                        if( conn!=null) Conn.freeConnection(conn);
                }
        }

        /**
         * For null or an unmapped status the map returns null, so intValue throws; the catch
         * prints the trace and returns -1. For example, "OPS_SAFEMODE" gives 150 and an unknown
         * name gives -1.
         */
        public static int getRunLevel(String NewExtendedStatus ) {
                int ReturnLevel = 0;

                try {
                        ReturnLevel = ((Integer)StatusMap.get(NewExtendedStatus)).intValue();
                } catch (Exception E) {
                        E.printStackTrace();
                        ReturnLevel = -1;
                }

                return ReturnLevel;
        }



        /**
         * Shows identity, run level, type and base port only, not the extended status, IP or
         * JGroups ports.
         */
        public String toString() {
                return "nodeName=" + nodeName + " opsURL=" + opsURL + " nodeURL=" 
                                       + nodeURL + " token= " + token + " nodeStatus=" + nodeStatus + " nodeType=" + nodeType + " basePort=" + basePort;
        }


        /**
         * Reads every SI_VERSION row, oldest install first, and adds one name/value pair of
         * product label and build number per row. It uses no instance state. On a SQL error it
         * returns whatever pairs were read before the failure.
         */
        public NameValuePairs getGISVersion( ) {
                Connection conn = null;
                PreparedStatement psmt = null;
                ResultSet rs = null;
                int ret = -1;
                NameValuePairs nvps = new NameValuePairs();

                try {
                        conn = getConnection();
                        psmt = conn.prepareStatement( "SELECT PRODUCT_LABEL, BUILD_NUMBER FROM SI_VERSION ORDER BY SI_INSTALL_DATE"  );
                        rs = psmt.executeQuery();
                        
                        while(rs.next()) {
                                nvps.addElement( rs.getString(1), rs.getString(2) );

                        }


                } catch ( SQLException sqle) {
                        sqle.printStackTrace();
                } finally {
                        try {
                                if ( rs != null ) rs.close();
                                if ( psmt != null ) psmt.close();
                                if ( conn != null ) freeConnection( conn );
                        } catch( SQLException e) {
                                System.out.println("SQLException in finally");
                        }
                }

                return nvps;
        }


        /**
         * Returns the Jgroups configuration of the OPS nodes of the given type,
         * or of all node types when node_type is null.
         */

        public static List<OpsNodeInfo> getOpsNodesJgroupInfo(String node_type) {
                Connection conn = null;
                PreparedStatement psmt = null;
                ResultSet rs = null;
                List<OpsNodeInfo> opsnodes = new ArrayList<OpsNodeInfo>();
		
                try {
                        conn = getConnection();
			// Both placeholders receive node_type. When it is null the CASE yields NODE_TYPE
			// itself, so every row with a non-null type matches; otherwise only rows of that exact
			// type match.
			String sql = "Select NODE_NAME, NODE_TYPE, NODE_IP,JGROUP_WFC_PORT,JGROUP_NOTBUS_PORT,JGROUP_LOCK_PORT from OPS_NODE_INFO"
			+ " where NODE_TYPE=CASE WHEN ? is NULL THEN NODE_TYPE ELSE ? END";

                        psmt = conn.prepareStatement( sql );
                        psmt.setString(1, node_type);
                        psmt.setString(2, node_type);
                        rs = psmt.executeQuery();
                        // Rows without an IP, or of a type other than ASI or CONTAINER, are
                        // skipped, so asking for any other type yields an empty list.
                        Set<String> applicableNodeTypes = new HashSet<String>();
                        applicableNodeTypes.add(OpsNodeInfo.ASI_JVM);
                        applicableNodeTypes.add(OpsNodeInfo.ADAPTERCONTAINER_JVM);
                               
                        while(rs.next()) {           
                                // Each kept node gets only its IP and three JGroups ports.
                                // NODE_NAME and the row's type are not copied, so nodeType keeps
                                // its ASI_JVM default even for CONTAINER rows.
                                OpsNodeInfo opsNode = new OpsNodeInfo();
                                String ops_node_type = rs.getString(2);
                                String node_ip = rs.getString(3);
                                if(node_ip !=null && applicableNodeTypes.contains(ops_node_type)){  //Currently doing Jgroup for ASI and AdapterContainer only
                                opsNode.setNodeIp(node_ip);
                                int wfcport = rs.getInt(4);
                                opsNode.setJgroupWFCPort(wfcport);
                                int notbusport = rs.getInt(5);
                                opsNode.setJgroupNotBusPort(notbusport);
                                int lockport = rs.getInt(6);
                                opsNode.setJgroupLockPort(lockport);
								// The per-node port dump is printed only while
								// JGroupsConfiguration.debug is on.
								if(JGroupsConfiguration.debug){
									System.out.println("port1: " + wfcport + " port2: " + notbusport + " port3: " + lockport + " nodeIP: " + node_ip);
								}
                                opsnodes.add(opsNode);
								
                        }
                        }
                } catch ( Exception e) {
                        // Any exception, not only SQL errors, ends here, and the nodes collected
                        // so far are still returned.
                        e.printStackTrace();
						
                } finally {
                        try {
                                if ( rs != null ) rs.close();
                                if ( psmt != null ) psmt.close();
                                if ( conn != null ) freeConnection( conn );
                        } catch( SQLException e) {
                                System.out.println("SQLException in finally");
                        }
                }

                return opsnodes;
        }

        /**
         * Returns true when nodeType is null or equals ASI_JVM, and false for any other type such
         * as CONTAINER.
         */
        public boolean isASI() {
                boolean ret = true;
                if( nodeType != null && !nodeType.equals(ASI_JVM)) ret = false;
                return ret;       
        }
    
        /**
         * The pool name is looked up again in the Manager properties on every call, so
         * getConnection and freeConnection always use the same dbNoTransPool entry.
         */
        private static Connection getConnection( ) throws SQLException {

                Properties p = Manager.getProperties( );
                String dbPool = (String)p.get( "dbNoTransPool" );

                return JDBCService.getConnection( dbPool );
        }


        private static void freeConnection( Connection conn ) {

                // A null connection is ignored, so callers can call this unconditionally in
                // finally blocks.
                if( conn == null ) return;

                Properties p = Manager.getProperties( );
                String dbPool = (String)p.get( "dbNoTransPool" );

                JDBCService.freeConnection( dbPool, conn );
        }      

    /**
     * Writes msg as given into EXTENDED_STATUS of the named node's row, without touching any run
     * level. A missing row updates nothing, and any exception only prints a trace.
     */
    public static void updateOpsExetendedStatus(  String msg , String nodeName ) {    	
        Connection conn = null;
        PreparedStatement psmt = null;
        int ret = -1;

        try {
                conn = getConnection( );
                psmt = conn.prepareStatement( "UPDATE OPS_NODE_INFO SET EXTENDED_STATUS=?  WHERE NODE_NAME=?" );
                psmt.setString(1 , msg );
                psmt.setString(2 , nodeName );
                ret = psmt.executeUpdate();
        } catch ( Exception e) {
                e.printStackTrace();
        } finally {
                try {
                        if ( psmt != null ) psmt.close();
                        if ( conn != null ) freeConnection( conn );

                } catch( SQLException e) {
                        System.out.println(" OpsServer RMI exception in finally");
                }
        }
    }

}
