/*
 * Reads, writes and deletes one user's failed-login count in the USER_LOGIN_FAILURE table, which
 * holds one row per USERID. The static load method turns a row into an instance, and the instance
 * methods saveUserLoginFailures and removeLoginFailures act on the row keyed by the name passed to
 * them. Each database method takes a connection from the JDBCService pool named by the dbPool
 * property. It closes its statement in a finally block, then hands the connection back through
 * freeConnection. Failures are logged through LogService and reported as null or false rather than
 * thrown.
 */
package com.obbenor.woodstock.security;

import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.util.frame.log.LogService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class UserLoginFailure {

	/**
	 * Null until set by a constructor, setUserid or load; saveUserLoginFailures uses it only to
	 * choose between INSERT and UPDATE.
	 */
	private String userid = null;
    private int loginfailures = 0;
    

    /**
     * Cached pool name shared by all instances; once it is non-null it is not read again, so later
     * changes to the dbPool property are not seen.
     */
    private static String dbPool = null;
    
    /**
     * Lazily reads the name of the database pool from the framework properties.
     */
    private static String getDBPool(){
        // If the property is absent the value stays null, and the lookup repeats on every call.
        if (dbPool == null){
            dbPool = Manager.getProperties().getProperty("dbPool");
        }
        return dbPool;    
    }
    
    //-------------------------------------------------------------------
    // constructors
    //-------------------------------------------------------------------
    public UserLoginFailure(){
    }
    public UserLoginFailure(String u){
        userid = u;
    }

    //-------------------------------------------------------------------
    // accessor methods
    //-------------------------------------------------------------------
	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public int getLoginfailures() {
		return loginfailures;
	}

	public void setLoginfailures(int loginfailures) {
		this.loginfailures = loginfailures;
	}

    
    //-------------------------------------------------------------------
    //  class static methods
    //-------------------------------------------------------------------
    /**
     * load record for given UserLoginFailure name
     * @param uid
     * @return the record, or null if it is unknown or the lookup failed
     */
    public static UserLoginFailure load(String uid) {
        Connection c = null;
        PreparedStatement st = null;
        ResultSet rs = null;

        // Stays null unless a row matches, so an unknown user and a failed query both return null
        // and a caller cannot tell them apart.
        UserLoginFailure uLoginFailure = null;
        try {
            c = getConnection();
           
            st = c.prepareStatement("select * from USER_LOGIN_FAILURE where USERID = ?" );
            st.setString(1, uid);
            
                rs = st.executeQuery();
            // Only the first matching row is used; any further rows with the same USERID are
            // ignored.
            if(rs.next()) {
                String userId = rs.getString("USERID");
                uLoginFailure = new UserLoginFailure(userId);
                uLoginFailure.loginfailures = rs.getInt("LOGIN_FAILURES");
            }
            else {
                LogService.logWarn("UserLoginFailure '" + uid + "' is unknown");
            }

            return uLoginFailure;
            
        } catch (SQLException ex) {
            LogService.logException("[security.UserLoginFailure] load", ex);
            return null;
        }
        finally {
            // Runs on every exit path, including the return inside the try; the result set is
            // closed before its statement, and the connection is released last.
            try {
                if(rs != null) {
                    rs.close();
                }
                
                if(st != null) {
                    st.close();
                }
            } catch (SQLException e) {
                LogService.logException("[UserLoginFailure] Failed to close ResultSet OR PreparedStatement", e);
            }
            freeConnection(c);
        }
    }
    //-------------------------------------------------------------------
    //	add a login failure to the database
    //-------------------------------------------------------------------
    
    public boolean saveUserLoginFailures(String uName, int failedLogins) {
        Connection c = null;
		PreparedStatement st = null;
        
		try {
            c = getConnection();
            // An object not loaded from a row (no userid) inserts a new row; a loaded one
            // updates the user's existing row.
            if (userid == null) 
            {
            	// The row key is bound from uName, not from the userid field, so the field only
            	// picks which statement runs.
            	st = c.prepareStatement("INSERT INTO USER_LOGIN_FAILURE(USERID, LOGIN_FAILURES) values (?, ?)");
            	
            	// Bind new values to the insert statement
 				st.setString(1, uName);
 				st.setInt(2, failedLogins);
            }
            else
            {
            	st = c.prepareStatement("UPDATE USER_LOGIN_FAILURE SET LOGIN_FAILURES = ? WHERE USERID = ?" );
            	// Bind new values to the update statement
 				st.setInt(1, failedLogins);
 				st.setString(2, uName);
            }
			// Execute
 			st.executeUpdate();
		}
		catch(SQLException ex){
            LogService.logException("[security.UserLoginFailure] saveUserLoginFailures  '" + uName + "'", ex);
			// Only SQLException is caught here; the finally block still closes the statement and
			// frees the connection before false is returned.
			return false;
		}
        finally {
            try {
               
                if(st != null) {
                    st.close();
                }
            } catch (SQLException e) {
                LogService.logException("[UserLoginFailure] Failed to close ResultSet OR PreparedStatement", e);
            }
            freeConnection(c);
        }
        // Reached after executeUpdate succeeds; the affected-row count is not checked, so an
        // UPDATE that matched no row also returns true.
        return true;
    }
    
    //-------------------------------------------------------------------
    //	remove the login failures of a user from the database
    //-------------------------------------------------------------------
    
    public boolean removeLoginFailures(String uName) {
        Connection c = null;
		PreparedStatement st = null;
        // Deleting a user who has no row is not an error: the delete affects zero rows and the
        // method returns true.
        String sql = "delete from USER_LOGIN_FAILURE WHERE USERID = ?";
		try {
	            c = getConnection();
	            st = c.prepareStatement(sql );
	            st.setString(1,uName);
	            st.executeUpdate();
		}
		catch (Exception ex){
            // Catches any Exception, runtime ones included, so a failure in getConnection or in
            // the delete comes back as false.
            LogService.logException("[security.UserLoginFailure] removeUserLoginFailures  '" + uName + "'", ex);
			return false;
		}
        finally {
            try {
                if(st != null) {
                    st.close();
                }
            } catch (SQLException e) {
                LogService.logException("[UserLoginFailure] Failed to close ResultSet OR PreparedStatement", e);
            }
            freeConnection(c);
        }
		return true;
    }
    
    //-------------------------------------------------------------------
    //	private methods for DB access
    //-------------------------------------------------------------------
    private static Connection getConnection() throws SQLException {
       // The SQLException propagates to the calling method, which logs it while its connection
       // variable is still null.
       return JDBCService.getConnection(getDBPool());
    }
    
    //-------------------------------------------------------------------
    //	private methods for DB access
    //-------------------------------------------------------------------
    private static void freeConnection(Connection conn) {
        // getConnection may have thrown before a connection was assigned, so a null is skipped
        // without logging.
        if(conn == null) {
            return;
        }
        try {
            // An error while returning the connection is logged and swallowed, so it cannot
            // replace the caller's result.
            JDBCService.freeConnection(getDBPool(), conn);
        } catch (Exception ex) {
            LogService.logException("[security.UserLoginFailure] freeConnection",ex);
        }	
    }
    //-------------------------------------------------------------------
    //	 utility methods
    //-------------------------------------------------------------------
    @Override
    public String toString() {
        // For userid u1 with 3 failures this gives three lines: the class name, then the username
        // line ending in u1, then the loginfailures line ending in 3.
        StringBuffer sb = new StringBuffer();
        sb.append("com.obbenor.woodstock.security.UserLoginFailure");
        sb.append("\n username     = ");
        sb.append(userid);
        sb.append("\n loginfailures     = ");
        sb.append(loginfailures);
        return sb.toString();
    }

}
