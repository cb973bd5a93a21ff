package com.obbenor.refactor.export;

import com.obbenor.woodstock.dmi.visibility.event.AFCDmiVisEventFactory;
import com.obbenor.woodstock.event.ExceptionLevel;
import com.obbenor.woodstock.event.InvalidEventException;
import com.obbenor.woodstock.util.FlatUtil;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.util.frame.log.LogService;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

/*
 * The ResourceTAGObject class provides an object representation of a resource tag. It provides methods to save and update the
 * object to the database. The object properties can be read and set via getters and setters. However, persisting changes
 * to the database requires a call to create() or update() - the setters provide a local update only.
 *
 * The ResourceTAGObject is a simple representation of a row of data as it is stored in the EXPORT_TAGS table. Resources
 * are associated to a tag through the TAG_RESOURCE_ASSOC table for the purpose of batching import/export.
 */
public class ResourceTAGObject implements Serializable {
    /**
     * update(), delete() and all the association methods match rows by TAG_NAME = name.
     */
    private String name;
    boolean default_version_only;
    private String description;
    private String username;
    private Timestamp create_date = null;
    /**
     * The flag is stored in DEF_VER_ONLY as these values: 0 means default versions only and 1
     * means all versions.
     */
    public final static int EXPORT_DEFAULT_VERSIONS_ONLY = 0;
    public final static int EXPORT_ALL_VERSIONS = 1;

    public final static String SYSTEM_TAGNAME_PREFIX = "__SCI__SYSTEM__TAG__";

    /**
     * Creates the initial object representation of what this export tag will represent. It will hold all the values
     * to be inserted in the EXPORT_TAGS table. The default setting for this object is
     * <ul>
     * <li>name (argument)</li>
     * <li>default_version_only (true)</li>
     * <li>description (null)</li>
     * <li>username (null)</li>
     * </ul>
     * However, the API user can set these values via the setters. In order for the user's changes
     * to be persisted to the database, a call to create() needs to occur to save the initial object.
     * Subsequent changes of the description and version scope are persisted via update().
     *
     * @param tagName the name of this export tag
     */
    public ResourceTAGObject(String tagName) {
        // The name is not checked here, unlike in setTAGName. create_date stays null until
        // create() or setCreateDate fills it.
        name = tagName;
        default_version_only = true;
        description = null;
        username = null;
    }

    /**
     * create_date is not copied, so create() on the copy stamps the current time unless
     * setCreateDate is called first.
     */
    public ResourceTAGObject(ResourceTAGObject obj) {
        name = obj.getTAGName();
        default_version_only = obj.exportDefaultVersionOnly();
        description = obj.getDescription();
        username = obj.getUserId();
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("<ResourceTAGObject>");
        sb.append( " name=\"" + name + "\"" );
        sb.append( " default_version_only=\"" + default_version_only + "\"" );
        sb.append( " create_date=\"" + create_date + "\"" );
        sb.append( " username=\"" + username + "\"" );
        sb.append( " description=\"" + description + "\"" );
        sb.append( "</ResourceTAGObject>" );
        return( sb.toString() );
    }

    /**
     * Gets the date this tag was created in milliseconds
     *
     * @return the Millis Date this tag was created, or 0 if not set
     */
    public final long getMillisCreateDate() {
        if ( create_date != null )
            return(create_date.getTime());
        else
            return(0);
    }

    /**
     * Gets the date this tag was created
     *
     * @return the Timestamp Date this tag was created
     */
    public final Timestamp getCreateDate() {
        return(create_date);
    }

    /**
     * Sets the creation date of this tag. If it is not set when create() is invoked,
     * the current time is used.
     *
     * @param ts the Timestamp Date this tag was created
     */
    public void setCreateDate(Timestamp ts) {
        create_date = ts;
    }

    /**
     * A setter for the description field of the object. This must be persisted
     * to the database with a call to update() or create().
     *
     * @param description a string of text describing what this tag represents
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Gets the userId who created this object.
     *
     * @return the name of the user who created this object
     */
    public String getUserId() {
        return( username );
    }

    /**
     * Sets the userId who created this object
     * <p>
     * NOTE: this is persisted with obj.create().
     * </p>
     * @param userid the name of the USER who created this object.
     */
    public void setUserId(String userid) {
        username = userid;
    }

    /**
     * A getter for a boolean value. This is true ONLY when the
     * export is to export the default version of all resources grouped
     * under this tag.
     *
     * @return true if we are exporting default versions ONLY - which is the default.
     */
    public boolean exportDefaultVersionOnly() {
        return( default_version_only );
    }

    /**
     * Set the scope of the export of resources associated with this tag. The
     * default is set to export the default version only.
     *
     * <p>
     * NOTE: this must be persisted with obj.update() or obj.create().
     * </p>
     *
     * @param exportType What kind of versioning control do we want. Valid cases include:
     *
     * <ul>
     * <li> <code>ResourceTAGObject.EXPORT_DEFAULT_VERSIONS_ONLY</code> </li>
     * <li> <code>ResourceTAGObject.EXPORT_ALL_VERSIONS</code> </li>
     * </ul>
     *
     */
    public void setDefaultVersionOnly(int exportType) {
        // Any value other than EXPORT_ALL_VERSIONS, including out-of-range ones, selects default
        // versions only.
        if ( exportType == EXPORT_ALL_VERSIONS )
            default_version_only = false;
        else
            default_version_only = true;
    }

    /**
     * Gets the name of the tag represented by this object
     *
     * @return the name of the tag
     */
    public String getTAGName() {
        return( name );
    }

    /**
     * sets the name of this tag. Null or empty names are ignored.
     *
     * @param tagName the new name of the export TAG.
     */
    public final void setTAGName(String tagName) {
        // A new name changes only the local object. Later update(), delete() and association calls
        // target rows under the new name, and the stored row under the old name is not renamed.
        if ( tagName == null || tagName.length() <= 0 )
            return;
        else
            name = tagName;
    }

    /**
     * gets the description of this tag
     *
     * @return the description of this tag
     */
    public String getDescription() {
        return( description );
    }

    /**
     * createTAG this export TAG. This simply persists the new TAG

     * @throws SQLException in case of internal errors, or database access error.
     */
    public void create() throws java.sql.SQLException
    {
        Connection conn=null;
        ResultSet rs=null;
        PreparedStatement stmt=null;
        int dvo = EXPORT_DEFAULT_VERSIONS_ONLY ;

        // The flag is inverted into its stored form: true becomes 0 and false becomes 1, matching
        // EXPORT_DEFAULT_VERSIONS_ONLY and EXPORT_ALL_VERSIONS.
        if( default_version_only==false)
            dvo=EXPORT_ALL_VERSIONS;

        try
        {
            conn = JDBCService.getConnection(ResourceTAGProxy.getDBPool());
            String query="INSERT INTO EXPORT_TAGS (TAG_NAME,DEF_VER_ONLY,DESCRIPTION,USERNAME,CREATE_DATE) VALUES( ?, ?,?, ?,? )";

            stmt = conn.prepareStatement(query);
            stmt.setString(1,name);
            stmt.setInt(2,dvo);
            stmt.setString(3,description);
            stmt.setString(4,username);

            // The generated time stays on the object, so getCreateDate() returns it afterwards
            // even if the insert fails.
            if ( create_date == null )
                create_date = new Timestamp(System.currentTimeMillis());
            stmt.setTimestamp(5,create_date);
            stmt.executeUpdate();

            // fire the audit event
            try {
                // The audit event fires only after executeUpdate returns. An InvalidEventException
                // from it is logged and swallowed, so the inserted row stands.
                AFCDmiVisEventFactory.fireAdminAuditEvent(6, ExceptionLevel.NORMAL, FlatUtil.createGUID(), System.currentTimeMillis(), username , "Create" , "Resource Tag" , name , description) ;
            } catch (InvalidEventException iee) { LogService.out.logException("FAIL TO FIRE ADMIN AUDIT EVENT" , iee ) ; }

        }



        catch(SQLException sqe)
        {
            LogService.out.logException("[ResourceTAGObject:create()] Caught SQLException! " ,sqe);
            throw sqe;

        }

        finally
        {
            try {
                if(rs!=null) rs.close() ;
            } catch(SQLException sqle) { LogService.out.logException("[ResourceTAGObject:create()] Caught SQLException! " , sqle) ; }
            // This runs on both success and failure, so the connection is always passed to
            // cleanup.
            ResourceTAGProxy.cleanupJDBCResources(stmt,conn);
        }
    }

    /**
     * Updates the changes that were set in a local representation of the object. It will write to the
     * underlying EXPORT_TAGS table the two fields that can be changed via the setters, which are:
     * <ul>
     * <li>export TAG description</li>
     * <li>export TAG default_version_only</li>
     * </ul>
     * This should be called after invoking the following methods
     * <code>setDescription</code> and
     * <code>setDefaultVersionOnly</code>

     * @throws SQLException in case of internal errors, or database access error.
     */
    public void update() throws java.sql.SQLException
    {
        Connection conn=null;
        ResultSet rs=null;
        PreparedStatement stmt=null;
        int dvo = EXPORT_DEFAULT_VERSIONS_ONLY ;

        if( default_version_only==false)
            dvo=EXPORT_ALL_VERSIONS;

        try
        {
            conn = JDBCService.getConnection(ResourceTAGProxy.getDBPool());

            // Only DEF_VER_ONLY and DESCRIPTION are written. Changes to username or create_date
            // are not persisted here.
            String query="UPDATE EXPORT_TAGS SET DEF_VER_ONLY=? , DESCRIPTION=? where TAG_NAME=?";

            stmt = conn.prepareStatement(query);
                        stmt.setInt(1,dvo);
                        stmt.setString(2,description);
                        stmt.setString(3,name);
            // The row count is not checked. When no row carries this name nothing changes, and the
            // audit event still fires.
            stmt.executeUpdate();

            // fire the audit event
            try {
                AFCDmiVisEventFactory.fireAdminAuditEvent(6, ExceptionLevel.NORMAL, FlatUtil.createGUID(), System.currentTimeMillis(), username , "Modified" , "Resource Tag" , name , description) ;
            } catch (InvalidEventException iee) { LogService.out.logException("FAIL TO FIRE ADMIN AUDIT EVENT" , iee ) ; }


        }


        catch(SQLException sqe)
        {
            LogService.out.logException("[ResourceTAGObject:update()] Caught SQLException! " , sqe);
            throw sqe;
        }

        finally
        {
            try               {if(rs!=null) rs.close();}
            catch(SQLException sqle) {
               LogService.out.logException("[ResourceTAGObject:update()] Caught SQLException! ",sqle);
            }
            ResourceTAGProxy.cleanupJDBCResources(stmt,conn);
        }

    }


    /**
     * Deletes this export tag from the EXPORT_TAGS table. The resources and the
     * associations in TAG_RESOURCE_ASSOC are not touched; use deleteAllAssociations()
     * for those.
     *
     * @throws SQLException in case of internal errors, or database access error.
     * @return a count of the number of tags deleted - non fatal, just informational
     */
    public int delete() throws java.sql.SQLException
    {
        Connection conn=null;
        ResultSet rs =null;
        PreparedStatement stmt = null ;
        int tagsDeleted = 0;

        try
        {
               conn = JDBCService.getConnection(ResourceTAGProxy.getDBPool());
               String query="DELETE from EXPORT_TAGS where TAG_NAME = ?";

               stmt = conn.prepareStatement(query);
                           stmt.setString(1,name);
               // The count is 0 when no row matched, and the audit event below fires either way.
               // Associations under this name in TAG_RESOURCE_ASSOC are left in place.
               tagsDeleted = stmt.executeUpdate();

            // fire the audit event
            try {
                AFCDmiVisEventFactory.fireAdminAuditEvent(6, ExceptionLevel.NORMAL, FlatUtil.createGUID(), System.currentTimeMillis(), username , "Delete" , "Resource Tag" , name , description) ;
            } catch (InvalidEventException iee) { LogService.out.logException("FAIL TO FIRE ADMIN AUDIT EVENT" , iee ) ; }

        }
        catch(SQLException sqe)
        {
            LogService.out.logException("[ResourceTAGObject:delete()]Caught SQLException! ", sqe);
            throw sqe;
        }
        finally
        {
            try               {if(rs!=null) rs.close();}
            catch(SQLException sqle) {
               LogService.out.logException("[ResourceTAGObject:delete()]Caught SQLException! ", sqle);
            }
            ResourceTAGProxy.cleanupJDBCResources(stmt,conn);
        }
        return( tagsDeleted );
    }


    /**
    * Deletes the associations
    * of a set of resources with given names and with the given type from this export TAG
    *
    * @param resNames an ArrayList of String of the names of the resources to be deleted.
    * @param type the type of the resources
    *
    * @throws SQLException in case of internal errors, or database access error.
    */
    public void deleteResources(ArrayList resNames, int type) throws java.sql.SQLException {
        Connection conn=null;
        ResultSet rs=null;
        PreparedStatement stmt=null;
        // A null list returns before a connection is taken. An empty list still takes a connection
        // but runs no delete.
        if (resNames == null) return;


        try{
           conn = JDBCService.getConnection(ResourceTAGProxy.getDBPool());

           String query="DELETE FROM TAG_RESOURCE_ASSOC where TAG_NAME=?  AND RES_NAME=? AND TYPE=?";
           stmt = conn.prepareStatement(query);

           // Each name is deleted by its own statement with no transaction set up here. Whether
           // earlier deletes survive a later failure depends on the connection's auto-commit
           // setting.
           for(int i=0; i<resNames.size(); i++) {
               stmt.clearParameters();
               stmt.setString(1,name);
               stmt.setString(2,(String)resNames.get(i));
               stmt.setInt(3,type);
               stmt.executeUpdate();
           }

           stmt.close();
        }
        catch(SQLException sqe)
        {
            LogService.out.logException("[ResourceTAGObject:deleteResource()]Caught SQLException! ", sqe);
            throw sqe;
        }
        finally
        {
            try               {if(rs!=null) rs.close();}
            catch(SQLException sqle) {
               LogService.out.logException("[ResourceTAGObject:deleteResource()]Caught SQLException! ", sqle);
            }
            ResourceTAGProxy.cleanupJDBCResources(stmt,conn);
        }
    }

    /**
     * Deletes all associations to this TAG from the "TAG_RESOURCE_ASSOC" table.
     * It will not delete the tag itself or the resources associated with it.
     *
     * @return the number of associations deleted successfully.
     * @throws SQLException in case of internal errors, or database access error.
     */
    public int deleteAllAssociations() throws java.sql.SQLException {
        Connection conn=null;
        ResultSet rs=null;
        PreparedStatement stmt=null;
        int associationsDeleted = 0;

        try{
           conn = JDBCService.getConnection(ResourceTAGProxy.getDBPool());

           String query="DELETE FROM TAG_RESOURCE_ASSOC where TAG_NAME=? ";
           stmt = conn.prepareStatement(query);

               stmt.setString(1,name);
               // One statement removes every association of this tag, whatever its type. The
               // result is that row count, 0 when none existed.
               associationsDeleted += stmt.executeUpdate();

           stmt.close();
        }
        catch(SQLException sqe) {
            LogService.out.logException("[ResourceTAGObject:deleteAllAssociations()] Caught exception! ", sqe);
            throw( sqe );
        }
        finally {
            try                       { if( rs!=null ) rs.close(); }
            catch(SQLException sqle) { LogService.out.logException("[ResourceTAGObject:deleteAllAssociations()] Caught exception! ", sqle); }
            ResourceTAGProxy.cleanupJDBCResources(stmt,conn);
        }
        return(associationsDeleted);
    }


    /**
    * Associates a single resource to this export TAG by performing a delete and insert
    * on the "TAG_RESOURCE_ASSOC" table inside one transaction.
    * <br><br>
    *
    * Note - this <strong>will</strong> remove a previously associated resource of the same type and name.
    *
    * @param importedResourceName a single resource of a given name.
    * @param type the type of the resource.
    *
    * @throws SQLException in case of internal errors, or database access error.
    */
    public void insertResource(String importedResourceName, int type) throws java.sql.SQLException {
        Connection conn=null;
        ResultSet rs=null;
        PreparedStatement stmt=null;
        boolean isAutoCommit = true;

        // A null name returns without touching the database. An empty name is not rejected.
        if (importedResourceName == null) return;


        try {
            conn = JDBCService.getConnection(ResourceTAGProxy.getDBPool());
            // this facilitates transactioning
            isAutoCommit = conn.getAutoCommit() ;
            // The delete and the insert share one transaction, so an existing row for this name
            // and type is replaced, never left deleted or doubled. The original auto-commit mode
            // is restored in finally before the connection is handed to cleanup.
            conn.setAutoCommit(false);

            // first delete
            String query="DELETE FROM TAG_RESOURCE_ASSOC where TAG_NAME=? AND RES_NAME=? AND TYPE=?";
            // Deleting first means repeated calls leave at most the one row inserted below for
            // this tag, name and type.
            stmt = conn.prepareStatement(query);
               stmt.setString(1,name);
               stmt.setString(2,importedResourceName);
               stmt.setInt(3,type);
               stmt.executeUpdate();
            stmt.close();

            // next, insert
            query="INSERT into TAG_RESOURCE_ASSOC( TAG_NAME, RES_NAME , TYPE ) VALUES(?,?,?)";
            stmt = conn.prepareStatement(query);
               stmt.clearParameters();
               stmt.setString(1,name);
               stmt.setString(2,importedResourceName);
               stmt.setInt(3,type);
               stmt.executeUpdate();

           conn.commit(); // for delete and insert
        }
        catch(SQLException sqe)
        {
            //Rollback the transaction if fails
            if (conn != null && ! conn.getAutoCommit()){
                // The rollback runs only while auto-commit is off.
                conn.rollback();
            }
            LogService.out.logException("[ResourceTAGObject:addResource()]Caught SQLException! ", sqe);
            throw sqe;
        }
        finally
        {
            // restore this
            try   {if (conn != null) conn.setAutoCommit(isAutoCommit) ;}
            catch(SQLException sqle) {
               LogService.out.logException("[ResourceTAGObject:addResource()]Caught SQLException! ", sqle);
            }
            try   {if(rs!=null) rs.close();}
            catch(SQLException sqle) {
            }
            ResourceTAGProxy.cleanupJDBCResources(stmt,conn);
        }
    }


    /**
    * Add a list of resources linked to this export TAG. All previous associations of
    * the given type are removed first, then the given resources are inserted.

    * @param resNames an ArrayList of Strings of the names of the resources.
    * @param type the type of the resources
    *
    * @throws SQLException in case of internal errors, or database access error.
    */
    public void addResources(ArrayList resNames, int type) throws java.sql.SQLException {
        Connection conn=null;
        ResultSet rs=null;
        PreparedStatement stmt=null;
        boolean isAutoCommit = true;

        if (resNames == null) return;
        try{
           conn = JDBCService.getConnection(ResourceTAGProxy.getDBPool());
           // this facilitates transactioning
           isAutoCommit = conn.getAutoCommit() ;
           // The delete and all inserts commit together. On a SQLException the rollback leaves the
           // previous associations of this type as they were.
           conn.setAutoCommit(false);

           // first delete
           String query="DELETE FROM TAG_RESOURCE_ASSOC where TAG_NAME=? AND TYPE=?";
           // This removes every association of the given type, not just the listed names, so an
           // empty list clears that type for this tag.
           stmt = conn.prepareStatement(query);
           stmt.setString(1,name);
           stmt.setInt(2,type);
           stmt.executeUpdate();
           stmt.close();

                query="INSERT into TAG_RESOURCE_ASSOC( TAG_NAME, RES_NAME , TYPE ) VALUES(?,?,?)";
                stmt = conn.prepareStatement(query);
           // A name listed twice produces two inserts into the same transaction.
           for(int i=0; i<resNames.size(); i++) {
               stmt.clearParameters();
               stmt.setString(1,name);
               stmt.setString(2,(String)resNames.get(i));
               stmt.setInt(3,type);
               stmt.executeUpdate();
           }

           conn.commit() ;
        }
        catch(SQLException sqe)
        {
            //Rollback the transaction if fails
            if (conn != null && ! conn.getAutoCommit()){
                conn.rollback();
            }

            LogService.out.logException("[ResourceTAGObject:addResource()]Caught SQLException! ", sqe);
            throw sqe;
        }
        finally
        {
            // restore this
            try   {if (conn != null) conn.setAutoCommit(isAutoCommit) ;}
            catch(SQLException sqle) {
               LogService.out.logException("[ResourceTAGObject:addResource()]Caught SQLException! ", sqle);
            }
            try   {if(rs!=null) rs.close();}
            catch(SQLException sqle) {
               LogService.out.logException("[ResourceTAGObject:addResource()]Caught SQLException! ", sqle);
            }
            ResourceTAGProxy.cleanupJDBCResources(stmt,conn);
        }
    }


    /**
     * Tags a single resource to this resource TAG by writing an entry to the
     * "TAG_RESOURCE_ASSOC" table. It will not alter or change the resource itself.
     * Nothing is written if the resource is already associated with the TAG.
     *
     * @param resName the name of the import/export resource.
     * @param type the type of this resource. A corresponding value must exist for the
     *        ResourceTAGProxy.getStringType(int) call
     * @throws IllegalArgumentException Invalid arguments was passed to this method call.
     * @throws SQLException SQL error.
     *
     * @throws InvalidResourceTAGException the resource tag does not exist.
     */
    public void tagResource( String resName, int type) throws SQLException, InvalidResourceTAGException {
        // Checks run in this order: name, type, tag existence, then existing association. The
        // first failed check throws before this method takes a connection.
        if( resName == null || resName.length() == 0)
            throw new IllegalArgumentException("resName must be a non-null, non-empty String");
        // It is possible for type to have a legal int value, but is not supported.
        // getStringType should return null in this case
        else if (ResourceTAGProxy.getStringType( type) == null)
            throw new IllegalArgumentException("type '"+type+"' is not valid because it cannot be converted to a type String via getStringType()");
        // need to make sure the resourcetag exists
        if ( !ResourceTAGProxy.exists( name ) )
            throw new InvalidResourceTAGException( "Cannot tag resource '"+resName+"' because the resource tag '"+name+"' does not exist inside the EXPORT_TAGS table");
        // An existing association makes the call a no-op. Unlike insertResource, no row is deleted
        // first.
        if ( ResourceTAGProxy.isResourceTagged( resName, type, name) )
            return;
        else
        {
            Connection conn=null;
            PreparedStatement stmt=null;
            try
            {
                conn = JDBCService.getConnection(ResourceTAGProxy.getDBPool());
                // No transaction is set up here, so the insert commits according to the
                // connection's auto-commit setting.
                String query="INSERT into TAG_RESOURCE_ASSOC( TAG_NAME, RES_NAME, TYPE ) VALUES(?,?,?)";
                stmt = conn.prepareStatement(query);
                stmt.clearParameters();
                stmt.setString(1,name);
                stmt.setString(2,resName);
                stmt.setInt(3,type);
                stmt.executeUpdate();
            }
            catch(SQLException sqe) {
               LogService.out.logException("[ResourceTAGObject:tagResource()] Caught SQLException! " , sqe);
               throw sqe;
            }
            finally {
                ResourceTAGProxy.cleanupJDBCResources(stmt,conn);
            }
         }
    }
}
