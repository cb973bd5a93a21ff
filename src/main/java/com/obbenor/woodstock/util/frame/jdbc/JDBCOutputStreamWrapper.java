package com.obbenor.woodstock.util.frame.jdbc;

import com.obbenor.woodstock.translator.util.TranslateByteArrayOutputStream;
import com.obbenor.woodstock.util.BaseUtil;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.colony.ColonyUtil;
import com.obbenor.woodstock.util.frame.log.LogService;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Properties;

/**
 * Buffers small writes in memory and moves to a LOB stream keyed by the token once the data
 * exceeds max_stream_chunk_size_bytes.
 */
public class JDBCOutputStreamWrapper extends OutputStream {

   /**
    * The default can be overridden by the jdbcService property of the same name. A non-numeric
    * value makes parseInt throw and class initialisation fail.
    */
   private static int max_stream_chunk_size_bytes=10000;

   /**
    * This is only the buffer's starting capacity. When data reaches the LOB is decided by
    * max_stream_chunk_size_bytes.
    */
   private static int baos_init_size=16384;
   
   private TranslateByteArrayOutputStream baos=null;

   private IJDBCOutputStream jdbc_out=null;

   private Connection conn=null;
   private PreparedStatement pstmt=null;
   private int pos=-1;

   private String guid=null;

   private boolean manageConnection=false;
   private boolean forceSameConnection = false;
   private long wf_id=-1;
   private boolean append=false;
   
   private JDBCBlobTable target=JDBCBlobTable.CONFIGURATION_DATA;
   
   private String referenceTable = "";
   
   static {
      Properties prop = Manager.getProperties("jdbcService");

      String size = prop.getProperty("max_stream_chunk_size_bytes");
      if (size!=null) {
         max_stream_chunk_size_bytes = Integer.parseInt(size);
      }

      if (LogService.out.debug) {
          LogService.logDebug("UTIL", "FRAME_JDBC", "DEB_max_stream2",
              new Object[] {""+max_stream_chunk_size_bytes});
      }

      String tmp = prop.getProperty("baos_init_size");
      if (tmp!=null) {
         baos_init_size = Integer.parseInt(tmp);
      }

      System.out.println("[JDBCOutputStream] baos_init_size: "+baos_init_size);

      LogService.logDebug("UTIL", "FRAME_JDBC", "DEB_JDBCOutputStream2",
          new Object[] {""+baos_init_size});

   }
   /**
    * Create a JDBCOutputStream whose generated token is bound to the given
    * statement parameter.
    */
   public JDBCOutputStreamWrapper(Connection conn, PreparedStatement pstmt, int pos) throws SQLException {
      this(conn,pstmt,pos,JDBCBlobTable.CONFIGURATION_DATA,"");
   }
   
   /**
    * The conn argument is not stored. The generated token is bound to parameter pos of pstmt, so
    * the caller's statement can refer to the document.
    */
   public JDBCOutputStreamWrapper(Connection conn, PreparedStatement pstmt, int pos, JDBCBlobTable target, String referenceTable)  throws SQLException {
       super();
       manageConnection=true;
       this.pstmt=pstmt;
       this.pos=pos;

       guid = BaseUtil.createGUID();
       pstmt.setString (pos,guid);
       this.target = target;
       this.referenceTable = referenceTable;
   }

   /**
    * Use the supplied connection when creating the var_data mapping.
    */
   public JDBCOutputStreamWrapper(Connection conn, boolean actuallyUseConnection) throws SQLException {
	   this(conn,actuallyUseConnection,JDBCBlobTable.CONFIGURATION_DATA,"");
   }
   
   /**
    * When true, the caller's connection is used and never freed here. When false, the argument is
    * ignored and a pooled connection is fetched on demand.
    */
   public JDBCOutputStreamWrapper(Connection conn, boolean actuallyUseConnection, JDBCBlobTable target, String referenceTable) throws SQLException {
      if (actuallyUseConnection) {
         this.conn=conn;
         manageConnection=false;

         guid = BaseUtil.createGUID();

      } else {

         manageConnection=true;
   
         guid = BaseUtil.createGUID();
      }
      this.target = target;
      this.referenceTable = referenceTable;
   }
   
   public JDBCOutputStreamWrapper(Connection conn, boolean actuallyUseConnection, JDBCBlobTable target, String referenceTable, boolean forceSameConnection) throws SQLException {
	      // forceSameConnection alone is enough to make the supplied connection be used.
	      this(conn,actuallyUseConnection||forceSameConnection,target,referenceTable);
	      this.forceSameConnection = forceSameConnection;
   }

   /**
    * The passed connection is not used; this object manages its own
    * internal connection.
    */
   public JDBCOutputStreamWrapper(Connection conn) throws SQLException {
	  this(conn, JDBCBlobTable.CONFIGURATION_DATA, "");
   }

   public JDBCOutputStreamWrapper(Connection conn, String id, long wf_id, boolean checkGUIDExists) throws SQLException,IOException {
	   this(conn, id, wf_id, checkGUIDExists, JDBCBlobTable.CONFIGURATION_DATA,"");
   }
   /**
    * Assume that caller will manage the connection properly.
    */
   public JDBCOutputStreamWrapper(Connection conn, String id, long wf_id, boolean checkGUIDExists, JDBCBlobTable target, String referenceTable) throws SQLException,IOException {
      this.conn = conn;
      // user will manage the connection
      this.manageConnection = false;
      this.guid = id;
      this.wf_id = wf_id;
      this.append = true;
      this.target = target;
      this.referenceTable = referenceTable;

      if (checkGUIDExists == true) {
	      IJDBCVarData inst = JDBCService.getVarDataInstance(conn);
	
	      if (inst==null) {
	         throw new IOException("Unable to get VarDataInstance for this connection for wf id "+wf_id);
	      }
	
	      jdbc_out = inst.getOutputStream(conn,guid,wf_id,append,checkGUIDExists,target,referenceTable, forceSameConnection);
      }
   }

   public JDBCOutputStreamWrapper(Connection conn, JDBCBlobTable target, String referenceTable) throws SQLException {

      // we will manage the internal Connection
      this.manageConnection = true;

      this.guid = BaseUtil.createGUID();
      this.target = target;
      this.referenceTable = referenceTable;
   }
   public JDBCOutputStreamWrapper(String token_id, long wf_id) throws SQLException {
	   this(token_id, wf_id, JDBCBlobTable.CONFIGURATION_DATA,"");
   }
   /**
    * Appends to the document named by token_id, with the connection fetched on demand.
    */
   public JDBCOutputStreamWrapper(String token_id, long wf_id, JDBCBlobTable target, String referenceTable) throws SQLException {
	      // appends to the document identified by the given token
	      this.wf_id = wf_id;
	      manageConnection=true;
	      guid=token_id;
	      append=true;
	      this.target = target;
	      this.referenceTable = referenceTable;
	   }
   public JDBCOutputStreamWrapper(String token_id) throws SQLException {
	  this(token_id, JDBCBlobTable.CONFIGURATION_DATA, "");
   }
   public JDBCOutputStreamWrapper(String token_id, JDBCBlobTable target, String referenceTable) throws SQLException {
	      // appends to the document identified by the given token
	      manageConnection=true;
	      guid=token_id;
	      append=true;
	      this.target = target;
	      this.referenceTable = referenceTable;
	   }

   public JDBCOutputStreamWrapper() throws SQLException {
	  this(JDBCBlobTable.CONFIGURATION_DATA, "");
   }
   public JDBCOutputStreamWrapper(JDBCBlobTable target, String referenceTable) throws SQLException {
	      // this expects us to create and fetch our own connection!
	  super();
      manageConnection=true;

      guid=BaseUtil.createGUID();
      this.target = target;
      this.referenceTable = referenceTable;
	  
   }
   public JDBCOutputStreamWrapper(long wf_id) throws SQLException {
	   this(wf_id, JDBCBlobTable.CONFIGURATION_DATA, "");
   }
   public JDBCOutputStreamWrapper(long wf_id, JDBCBlobTable target, String referenceTable) throws SQLException {
	      // this version requires the specification of the wf_id
	      // for use with documents and super large documents
	      // this expects us to create and fetch our own connection!
	      super();
	      this.wf_id = wf_id;
	      manageConnection=true;

	      guid=BaseUtil.createGUID();
	      this.target = target;
	      this.referenceTable = referenceTable;
   }
 
   // trackBlob defaults to false and may only be true for
   // TRANSACTIONAL_DATA blob types.
   private boolean trackBlob = false;
   
   /**
    * Allows the caller to request that the blob is tracked.
    * Tracking is only allowed for TRANSACTIONAL_DATA.
    */
   public JDBCOutputStreamWrapper(long wf_id, JDBCBlobTable target, String referenceTable, boolean trackBlob) throws SQLException {
	      // this version requires the specification of the wf_id
	      // for use with documents
	      super();
	      this.wf_id = wf_id;
	      manageConnection=false;

	      guid=BaseUtil.createGUID();
	      this.target = target;
	      this.referenceTable = referenceTable;
	      
	      // Tracking is rejected for any target other than TRANSACTIONAL_DATA.
	      if(trackBlob && (target!=JDBCBlobTable.TRANSACTIONAL_DATA)){
	    	  throw new SQLException("blob tracking is not allowed for "+target.getTableName());
	      }
	      
	      this.trackBlob = trackBlob;
   }
   
   
   /**
    * Returns the underlying LOB output stream, or null if none has been opened.
    */
   public IJDBCOutputStream getIJDBCOutputStream() {
      return jdbc_out;
   }

   public String getToken() {
      return guid;
   }

   public void write(int b) throws IOException {
      // Only array writes are supported.
      throw new IOException("write(int) not supported");
   }

   public void write(byte[] b) throws IOException {
      write(b,0,b.length);
   }

   public void write(byte[] b,int off,int len) throws IOException {

      // Once a LOB stream exists, every later write goes straight to it and the buffer is never
      // used again.
      if (jdbc_out!=null) {

         jdbc_out.write(b,off,len);
         // record the blob in the tracking table right away
         if(trackBlob)
        	 insertIntoBlobTrack(conn);
         return;
      }

      // A single write larger than the limit skips the buffer entirely and opens the LOB stream
      // now.
      if (len>max_stream_chunk_size_bytes) {

         // Documents that outgrow the limit are refused unless large documents are allowed for
         // this wf_id.
         if (JDBCExtension.allowLargeDocuments(wf_id) == false) {
            throw new IOException(" Document size="+len+" > max_stream_chunk_size_bytes="+max_stream_chunk_size_bytes+" not supported in this mode");
         }

         // big chunks are written directly to their LOBs
         // doesn't matter how much we have in our buffer
         // right now because this will be emptied now or later
         boolean connCreated=ensureConnection();

      	if (LogService.out.debug) {
    	      LogService.logDebug("UTIL", "FRAME_JDBC", "DEB_JDBCOutputStream3",
    	          new Object[] {""+wf_id});
       	}

         try {
         IJDBCVarData inst = JDBCService.getVarDataInstance(conn);

         if (inst==null) {
            throw new IOException("Unable to get VarDataInstance for this connection for wf id "+wf_id);
         }

         // The connection is released below only if ensureConnection fetched it in this call, but
         // jdbc_out itself stays open.
         jdbc_out = inst.getOutputStream(conn,guid,wf_id,append, false, target, referenceTable, forceSameConnection);

         // Buffered bytes must be written before the new chunk so the document keeps its byte
         // order.
         if (baos!=null) {
            // empty out previous data
            jdbc_out.write(baos.getByteArray(),0,baos.size());

            // done with buffer
            baos.close();
            baos=null;
         }

         // now write out new chunk
         jdbc_out.write(b,off,len);
         // record the blob in the tracking table right away
         if(trackBlob)
        	 insertIntoBlobTrack(conn);

         // keep it open until close has been called...

         closeConnection(connCreated);
         } catch (IOException | RuntimeException e) {
            // a connection fetched for this call goes back to the pool, which rolls back its work
            if (connCreated && conn!=null) {
               Conn.freeConnection(conn, "local_dbPool");
               conn=null;
            }
            throw e;
         }

         return;
      } else {

         if (baos==null) {
        	 if (LogService.out.debug) {
        	      LogService.logDebug("UTIL", "FRAME_JDBC", "DEB_ByteArrayOutputStream1",
        	          new Object[] {""+wf_id});

            }
            baos = new TranslateByteArrayOutputStream(baos_init_size);
         }

         // write out new data to buffer
         baos.write(b,off,len);

         // Writes accumulate until the buffer passes the limit, and then the whole buffer goes to
         // a new LOB. For example, with the default limit of 10000, writes of 6000 and then 5000
         // bytes give 11000 buffered bytes, so all 11000 are written at once.
         if (baos.size()>max_stream_chunk_size_bytes) {

            if (JDBCExtension.allowLargeDocuments(wf_id) == false) {
               throw new IOException(" Documents of this large size not supported in this mode");
            }

            // time to empty buffer out to new jdbc object

            boolean connCreated=ensureConnection();

            try {
            IJDBCVarData inst = JDBCService.getVarDataInstance(conn);
            if (inst==null) {
                throw new IOException("Unable to get VarDataInstance for this connection for wf "+wf_id);
            }
            jdbc_out = inst.getOutputStream(conn,guid,wf_id,append, false, target, referenceTable, forceSameConnection);

            jdbc_out.write(baos.getByteArray(),0,baos.size());
            // record the blob in the tracking table right away
            if(trackBlob)
           	 insertIntoBlobTrack(conn);

            // Dropping the buffer sends the next write through the direct path above, and makes
            // getBytes return null.
            baos.reset();
            baos=null;

            closeConnection(connCreated);
            } catch (IOException | RuntimeException e) {
               if (connCreated && conn!=null) {
                  Conn.freeConnection(conn, "local_dbPool");
                  conn=null;
               }
               throw e;
            }
         }
      }
   }
   
   /**
    * Sets whether the blob is being tracked.
    * @param trackBlob
    */
   public void setBlobTracking(boolean trackBlob){
	   this.trackBlob = trackBlob;
   }
   
   public boolean getBlobTracking(){
	   return this.trackBlob;
   }
   
   /**
    * Does nothing until the LOB stream reports written data. Success clears trackBlob, so the guid
    * is inserted at most once. A failure is only logged at debug level and leaves trackBlob set,
    * so the next write or close tries again.
    */
   private void insertIntoBlobTrack(Connection conn){
	   if((jdbc_out==null) || (! jdbc_out.isDataWritten())){
		   // There are no blob data produced hence no need to do insert to blob tracking table.
		   return;   
	   }
	   
	   PreparedStatement ps = null;
	   try{
			   String sql = JDBCService.getNamedSQL(conn,"doc_insertToBlobTrack");
	           ps = conn.prepareStatement(sql);
	           ps.setString(1, guid);
	           ps.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));
	           
	           JDBCService.executeUpdate(conn, ps);
	           trackBlob = false;
	   }catch(Exception e){
		   if (LogService.out.debug) {
			   LogService.logDebug("UTIL", "FRAME_JDBC", "DEB_BlobTrackInsertErr",
	    	          new Object[] {guid});
		   }
	   }finally{
		    if(ps!=null){
		    	try{ps.close();}catch(SQLException sqle){}
		    }
	   }
   }
   

   private boolean resetAutoCommit = false;
   /**
    * Returns true only when it took a new connection from local_dbPool, and the caller must pass
    * that result to closeConnection. With tracking on, auto-commit is switched off so the LOB data
    * and the tracking row are committed together in closeConnection. SQLExceptions are rethrown
    * unchecked.
    */
   private boolean ensureConnection() {
      if (conn==null) {
         try {
            conn = ColonyUtil.getConnectionForTable(target.getTableName(),
                                                    "local_dbPool");
            if(trackBlob && conn.getAutoCommit()){
            	this.conn.setAutoCommit(false);
            	resetAutoCommit = true;
            }
            return true;
         } catch (SQLException e) {
            throw new RuntimeException(e);            
         }
      } else {
          try {
              if(trackBlob && conn.getAutoCommit()){
                  this.conn.setAutoCommit(false);
                  resetAutoCommit = true;
              }
          } catch (SQLException se){
              throw new RuntimeException(se);             
          }
      }

      return false;
   }

   /**
    * Commits and restores auto-commit only if ensureConnection turned it off. The connection is
    * freed and cleared only if this object fetched it, so the next ensureConnection fetches a
    * fresh one.
    */
   private void closeConnection(boolean connCreated) {
      if (connCreated==true && conn!=null) {
          if (resetAutoCommit) {
              try {
                  resetAutoCommit = false;
                  conn.commit();
                  this.conn.setAutoCommit(true);
              } catch  (SQLException sqlEx){
                  throw new RuntimeException(sqlEx);            
              }
          }
         Conn.freeConnection(conn, "local_dbPool");
         conn=null;
      } else {
//       make sure to reset the reset auto commit flag if trackBlob is true
          if (resetAutoCommit && conn!=null) {
              try {
                  resetAutoCommit = false;
                  conn.commit();
                  this.conn.setAutoCommit(true);
              } catch  (SQLException sqlEx){
                  throw new RuntimeException(sqlEx);            
              }
          }
   }
  }

   /**
    * There are three paths: a LOB already exists and is closed; an empty buffer creates no LOB;
    * otherwise the remaining buffer becomes the LOB. If nothing was ever written, no LOB is
    * created, though a connection may still be fetched and released.
    */
   public void close() throws IOException {

      if (jdbc_out!=null) {
    	  if (LogService.out.debug) {
    	      LogService.logDebug("UTIL", "FRAME_JDBC", "DEB_JDBCOutputStream4");
          }
         // big BLOB already created
         jdbc_out.close();
         // record the blob in the tracking table right away
         if(trackBlob)
        	 insertIntoBlobTrack(conn);
 
        if(manageConnection) {
        	Conn.freeConnection(conn, "local_dbPool");
        	
        }
            return;
      }

      // return the connection when the buffer is empty
      if(baos!=null && baos.size()==0) {
    	  // exit early
    	  if (LogService.out.debug) {
    	      LogService.logDebug("UTIL", "FRAME_JDBC", "DEB_JDBCOutputStream11");
          }
         
        if(manageConnection) {
        	Conn.freeConnection(conn, "local_dbPool");
        }
        return;
      }

    
      // Get conn here because:
      // Only a truly large object will have had the connection
      // already obtained
      boolean connCreated=ensureConnection();

      if (LogService.out.debug) {
          LogService.logDebug("UTIL", "FRAME_JDBC", "DEB_JDBCOutputStream5");
      }

      try {
      // once the connection is fetched, go fetch the VARDATA helper
      IJDBCVarData inst = JDBCService.getVarDataInstance(conn);

      if (inst==null) {
         throw new IOException("Unable to get VarDataInstance for this connection");
      }

      // This is the only LOB for documents that stayed under the limit.
      if (baos!=null)
      {
         // this is the small chunk at the end, or perhaps
         // the only mode of chunk

         jdbc_out = inst.getOutputStream(conn,guid,wf_id,append, false, target, referenceTable, forceSameConnection);

         jdbc_out.write(baos.getByteArray(),0,baos.size());
         // record the blob in the tracking table right away
         if(trackBlob)
        	 insertIntoBlobTrack(conn);

         jdbc_out.close();

      }

      closeConnection(connCreated);
      } catch (IOException | RuntimeException e) {
         // a connection fetched for this call goes back to the pool, which rolls back its work
         if (connCreated && conn!=null) {
            Conn.freeConnection(conn, "local_dbPool");
            conn=null;
         }
         throw e;
      }
   }

   public void flush() throws IOException {
   }

   /**
    * Returns the buffered bytes only while no LOB has been opened, and null otherwise or when
    * nothing was written.
    */
   public byte[] getBytes() {
      byte[] bytes=null;
      if (baos!=null) {
      bytes=baos.toByteArray();
      }
      return bytes;
   }

   /**
    * Frees only a connection this object manages and currently holds.
    */
   public void freeManagedConnection() {
      if (manageConnection && conn!=null) {
        Conn.freeConnection(conn, "local_dbPool");
      }
   }
}
