/*
 * Maps one row of the PWD_POLICY table onto fields and applies that policy's rules to new
 * passwords. The loaders (load, loadAllPwdPolicies, loadPwdPolicies) and refresh fill the fields
 * from the table. save() writes the fields back with an INSERT or an UPDATE, chosen by newpolicy,
 * and treats a disabled policy as deleted by detaching it from users. validateNewPassword only
 * checks a candidate password. validateNewPasswordLogin runs the same checks, then stores the
 * hashed password on the user and rotates PWD_HISTORY according to numHistEntries, while
 * requiresPwdChange and the day calculators drive expiry from the user's last change date. Every
 * database call borrows a connection from the pool named at class load, and lock/unlock hold an
 * edit lock keyed by environment, object type and id.
 */
package com.obbenor.woodstock.security;

import com.obbenor.woodstock.dmi.visibility.event.AFCDmiVisEventFactory;
import com.obbenor.woodstock.event.ExceptionLevel;
import com.obbenor.woodstock.event.InvalidEventException;
import com.obbenor.woodstock.ui.WizardObject;
import com.obbenor.woodstock.util.CommonUtil;
import com.obbenor.woodstock.util.FlatUtil;
import com.obbenor.woodstock.util.PasswordUtil;
import com.obbenor.woodstock.util.UIDWrapper;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.util.frame.lock.AFCLockManager;
import com.obbenor.woodstock.util.frame.lock.LockEntry;
import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.util.frame.log.Logger;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.yfc.util.YFCCommon;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * The Password Policy service defines a set of password rules that
 * can be used against a local user
 *
 * @see security.User
 */
public class PwdPolicy
extends WizardObject {

/**
 * Values written to and read from the STATUS column; loaders treat only 1 as enabled, and
 * setStatus maps any other int to disabled.
 */
public static final int DISABLED = 0;
public static final int ENABLED = 1;

/**
 * Name of the JDBC pool, read once in the static block; getConnection, freeConnection and the
 * named escape SQL in loadPwdPolicies all use it.
 */
private static String dbPool = null;
private static SecurityManager sm = null;
/**
 * Optional validator created by reflection in the static block; it stays null when no class is
 * configured or creating it fails, and applyPasswordPolicyExtension then skips the extension step.
 */
private static IPasswordPolicyExtension pwdPolExtn = null;
private static final Logger AUTHLOG;
private static final String CLASS_NAME = "PwdPolicy";
/**
 * Set by lock() to the id it acquired and read by unlock() to release it; stays null when lock()
 * was called without an object id.
 */
private String lockID = null;
/**
 * Set to true by unlock() only in the branch where no lock id was stored.
 */
public boolean doneLocking = false;

/** policyid should be the internal reference for the policy (i.e. a guid) */
private String policyid = null;

/** policyname should be the name that administrator sets to the policy */
private String policyname = null;

/** numDaysValid is the Password Expiration value in days */
private int numDaysValid = 0;

/**
 * Defaults for a policy built before any load; validation rejects a password shorter than
 * minLength or longer than maxLength, so 6 and 128 accept lengths 6 through 128 inclusive.
 */
private int minLength = 6;
private int maxLength = 128;
/**
 * numHistEntries picks the history mode used by validateNewPasswordLogin and
 * updatePasswordHistory: above 0 keeps that many previous passwords, 0 wipes the user's history,
 * and below 0 leaves history alone.
 */
private int numHistEntries = 0;
/**
 * specialChars, lowerChars, UpperChars and alphaChars act as flags: only the value 1 turns the
 * matching check on.
 */
private int specialChars = 0;
/**
 * When 1, requiresPwdChange asks for a change of the default password as long as the caller
 * reports the user's change-next flag as set.
 */
private int firstAttempt = 0;
/**
 * Longest allowed run of one repeated character; 0 turns the check off. With 2, "aab" passes and
 * "aaab" is rejected.
 */
private int identConsChars = 0;
/**
 * Only stored and loaded here; getPolicyMaxFailLoginAllowed reads the column for a user's policy
 * straight from the table.
 */
private int maxFailLogin = 0;
private int alphaChars = 0;
private int lowerChars = 0;
private int UpperChars = 0;
/**
 * Mirrors STATUS; save() treats a false value as deletion of the policy.
 */
private boolean enabled = false;
private boolean saveable = false;
/**
 * Chooses INSERT (true) or UPDATE (false) in save(); the loaders build objects with the id
 * constructor, which sets it to true, and then reset it to false.
 */
private boolean newpolicy = false;

static {
    // Logger used for the password-expiry debug message in requiresPwdChange.
    AUTHLOG = SecurityManager.getInstance().getAuthenticationLogger();
    dbPool = Manager.getProperties().getProperty("dbPool");
    sm = SecurityManager.getInstance();
    // The class name comes from the "security" property group. The class needs a no-argument
    // constructor and must implement IPasswordPolicyExtension; otherwise the exception is logged
    // and extensions stay off.
    String pwdPolExtnImpl = Manager.getProperty("security", "passwordPolicyExtensionImpl");
    if (pwdPolExtnImpl != null) {
        try {
            pwdPolExtn = (IPasswordPolicyExtension) Class.forName(pwdPolExtnImpl).newInstance();
        } catch (Exception ex) {
            LogService.logException("[security.PwdPolicy] Failed to instantiate password policy extension class - " + pwdPolExtnImpl + ". Password Policy extensions will not be applied.", ex);
        }
    }
}

/**
 * Keeps the field defaults with newpolicy false, so save() on this object issues an UPDATE.
 */
public PwdPolicy() {}

/**
 * Marks the object as new so save() inserts it; the loaders use this constructor and then set
 * newpolicy back to false.
 */
public PwdPolicy(String id) {
    newpolicy = true;
    policyid = id;
}

/**
 * Builds a new policy; every rule other than the name and status keeps its default (length 6 to
 * 128, everything else 0).
 */
public PwdPolicy(String policyid, String policyname, boolean enabled) {
    this.policyid = policyid;
    this.policyname = policyname;
    this.enabled = enabled;
    this.saveable = true;
    this.newpolicy = true;
}

// accessor methods
public void setPolicyid(String policyId){
    this.policyid = policyId;
}
public String getPolicyid(){
    return this.policyid;
}
public void setPolicyname(String policyName){
    this.policyname = policyName;
}
public String getPolicyname(){
    return this.policyname;
}
public void setNumDaysValid(int value){
    this.numDaysValid = value;
}
public int getNumDaysValid(){
    return this.numDaysValid;
}
public void setMinLength(int value){
    this.minLength = value;
}
public int getMinLength(){
    return this.minLength;
}
public void setMaxLength(int value){
    this.maxLength = value;
}
public int getMaxLength(){
    return this.maxLength;
}
public void setNumHistEntries(int value){
    this.numHistEntries = value;
}
public int getNumHistEntries(){
    return this.numHistEntries;
}
public void setSpecialChars(int value){
    this.specialChars = value;
}
public int getSpecialChars(){
    return this.specialChars;
}
public int getLowerChars() {
    return this.lowerChars;
}
public void setLowerChars(int value){
    this.lowerChars = value;
}
public int getUpperChars() {
    return this.UpperChars;
}
public void setUpperChars(int value){
    this.UpperChars = value;
}
public int getIdentConsChars(){
    return this.identConsChars;
}
public void setIdentConsChars(int value){
    this.identConsChars = value;
}
public int getMaxFailLogin(){
    return this.maxFailLogin;
}
public void setMaxFailLogin(int value){
    this.maxFailLogin = value;
}
public int getAlphaChars() {
    return this.alphaChars;
}
public void setAlphaChars(int value){
    this.alphaChars = value;
}
public void setFirstAttempt(int value){
    this.firstAttempt = value;
}
public int getFirstAttempt(){
    return this.firstAttempt;
}

/**
 * Only ENABLED enables; any other value, such as 2, disables.
 */
public void setStatus(int status){
    this.enabled = (status == ENABLED);
}
public int getStatus(){
    return (enabled == true)?ENABLED:DISABLED;
}
/**
 * Decides whether save() runs an INSERT or an UPDATE for the current policyid.
 */
public void setNewPolicy(boolean newPolicy){
    this.newpolicy = newPolicy;
}
public void setSaveable(boolean value){
    this.saveable = value;
}

/**
* Stores the policy and reloads it in the security manager.
*/
public boolean save()
{
    Connection c = null;
    PreparedStatement st = null;
    try {
        String cs = null;
        String actionType = null;
        c = getConnection();
        // Both statements bind the same 14 columns in the same order; only the UPDATE adds
        // parameter 15 for its WHERE clause.
        if (newpolicy) {
            cs = "INSERT INTO PWD_POLICY (POLICY_ID, POLICY_NAME, NUM_DAYS_VALID, MIN_LENGTH,"
                    + " MAX_LENTGH, NUM_HIST_ENTRIES, SPECIAL_CHARS_REQ, LOWER_CASE_REQ,"
                    + " UPPER_CASE_REQ, ALPHA_NUM_REQ, MAX_FAIL_LOGIN, IDENT_CONS_CHAR, FIRST_ATTEMPT, STATUS )"
                    + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            actionType = "Create";
        } else {
            cs = "UPDATE PWD_POLICY SET POLICY_ID=?, POLICY_NAME=?,"
                    + " NUM_DAYS_VALID=?, MIN_LENGTH=?, MAX_LENTGH=?, NUM_HIST_ENTRIES=?,"
                    + " SPECIAL_CHARS_REQ=?, LOWER_CASE_REQ=?,UPPER_CASE_REQ=?,"
                    + "  ALPHA_NUM_REQ=?, MAX_FAIL_LOGIN=?, IDENT_CONS_CHAR=?,FIRST_ATTEMPT=?, STATUS=?"
                    + " WHERE POLICY_ID=?";
            actionType = "Modified";
        }

        st = c.prepareStatement(cs);
        st.setString(1, policyid);
        st.setString(2, policyname);
        st.setInt(3, numDaysValid);
        st.setInt(4, minLength);
        st.setInt(5, maxLength);
        st.setInt(6, numHistEntries);
        st.setInt(7, specialChars);
        st.setInt(8, lowerChars);
        st.setInt(9, UpperChars);
        st.setInt(10, alphaChars);
        st.setInt(11, maxFailLogin);
        st.setInt(12, identConsChars);
        st.setInt(13, firstAttempt);
        // enabled is written as STATUS 1 or 0, the value the loaders and refresh filter on.
        st.setInt(14, (enabled)?ENABLED:DISABLED);
        if(!newpolicy)
            st.setString(15, policyid);
        st.executeUpdate();
        // A failed audit event is only logged; the row change has already run and save() carries
        // on.
        try {
            AFCDmiVisEventFactory.fireAdminAuditEvent(
                    6,
                    ExceptionLevel.NORMAL,
                    FlatUtil.createGUID(),
                    System.currentTimeMillis(),
                    "UserID",
                    actionType, // ActionType : Create, Modified, Delete
                    "Password Policy", // resourceType
                    policyname, // resourceName
                    "Version 1"); // resourceVersion
        } catch (InvalidEventException iee) {
            LogService.out.logException("FAIL TO FIRE ADMIN AUDIT EVENT", iee);
        }
    } catch (Exception ex) {
        LogService.logException("[security.PwdPolicy] save", ex);
        return false;
    } finally {
        try {
            if (st != null)
                st.close();
        } catch (SQLException sqex) {
        }
        // The connection is returned to the pool before the follow-up work, which opens its own
        // connection inside updateAuthoPolicyId.
        freeConnection(c);
    }

    // The row is kept with STATUS 0, so loadAllPwdPolicies and refresh stop seeing it while
    // load(id) still finds it. The result of updateAuthoPolicyId is ignored, so save() still
    // returns true if clearing users fails.
    if (!enabled) {
        //deleted, update all users that have this policy id
        //remove this policy id from all users
        updateAuthoPolicyId(policyid);
        CommonUtil.handleCacheUpdate("PwdPolicyCache", policyid);
        CommonUtil.handleCacheUpdate("UserCache", null);

        // Falls back to the default logger when no logger named deletelogger is configured.
        Logger dellog = LogService.getLogger("deletelogger");
        if (dellog == null)
            dellog = LogService.defaultLogger();
        dellog.log("[PwdPolicy] id [" + policyid + "] deleted.");
        try {
            String actionType = "Delete";
            // This Delete event comes after the Create or Modified event already fired above, so
            // disabling a policy produces two audit events.
            AFCDmiVisEventFactory.fireAdminAuditEvent(
                    6,
                    ExceptionLevel.NORMAL,
                    FlatUtil.createGUID(),
                    System.currentTimeMillis(),
                    "UserID",
                    actionType, // ActionType : Create, Modified, Delete
                    "Password Policy", // resourceType
                    policyname, // resourceName
                    "Version 1"); // resourceVersion
        } catch (InvalidEventException iee) {
            LogService.out.logException("FAIL TO FIRE ADMIN AUDIT EVENT", iee);
        }
    } else
        sm.reloadPwdPolicy(policyid);

    return true;
}

/**
 * Returns the enabled policies ordered by id, an empty Vector when there are none, or null after
 * any exception; each element is marked saveable and not new, so saving it updates its row.
 */
public static Vector loadAllPwdPolicies() {
    Connection c = null;
    PwdPolicy pol = null;
    Vector v = new Vector();
    PreparedStatement prep_st = null;
    ResultSet rs = null;
    try {
        c = getConnection();
        prep_st = c.prepareStatement("select * from PWD_POLICY where STATUS = 1 order by POLICY_ID asc");
        rs = prep_st.executeQuery();
        while (rs.next()) {
            String p = rs.getString("POLICY_ID");
            pol = new PwdPolicy(p);
            pol.policyname = rs.getString("POLICY_NAME");
            pol.numDaysValid = rs.getInt("NUM_DAYS_VALID");
            pol.minLength = rs.getInt("MIN_LENGTH");
            pol.maxLength = rs.getInt("MAX_LENTGH");
            pol.numHistEntries = rs.getInt("NUM_HIST_ENTRIES");
            pol.specialChars = rs.getInt("SPECIAL_CHARS_REQ");
            pol.lowerChars = rs.getInt("LOWER_CASE_REQ");
            pol.UpperChars = rs.getInt("UPPER_CASE_REQ");
            pol.alphaChars = rs.getInt("ALPHA_NUM_REQ");
            pol.maxFailLogin = rs.getInt("MAX_FAIL_LOGIN");
            pol.identConsChars = rs.getInt("IDENT_CONS_CHAR");
            pol.firstAttempt = rs.getInt("FIRST_ATTEMPT");
            // The query already filters on STATUS = 1, so this is always true here.
            pol.enabled = (rs.getInt("STATUS") == 1);
            pol.saveable = true;
            pol.newpolicy = false;
            v.addElement(pol);
        }
        return v;
    } catch (Exception ex) {
        LogService.logException("[security.PwdPolicy] loadAllPwdPolicies", ex);
        return null;
    } finally {
        try {
            if (rs != null)
                rs.close();
        } catch (SQLException sqex) {
        }
        try {
            if (prep_st != null)
                prep_st.close();
        } catch (SQLException sqex) {
        }

        freeConnection(c);
    }
}

/*
* Search for all PwdPolicy from the database.
* @param where String with columns (partial) to search [undefined]
* @param whereName String object
* @param order String with asc or desc
*
* @return <code>Vector</code> object or null
*/

public static Vector loadPwdPolicies(String where, String whereName, String order)
{
    // where is a raw SQL fragment placed after " and ", so it must carry its own placeholder; when
    // whereName is given it is bound as parameter 1, so where must then contain one '?'.
    if(where != null) where = " and " + where;
    else where="";
        
    // Any order other than "desc" in any letter case, including null, becomes "asc".
    if( (order == null) || ((order != null) && (!order.equalsIgnoreCase("desc"))) ) order="asc";
    
    Connection c = null;
    PwdPolicy pol = null;
    Vector v = new Vector();
    StringBuffer _query = new StringBuffer();
    PreparedStatement st = null;
    ResultSet rs = null;
    try {
        c = getConnection();
        _query.append("select * from PWD_POLICY where STATUS = 1");
        if( where!=null && !where.equals("") ) {
          _query.append( where );
        }
        // A name that contains a backslash followed by an underscore gets the pool's named
        // escapeString SQL appended after the fragment. Example: where "POLICY_NAME like ?",
        // whereName "a\_b%" and order null give "select * from PWD_POLICY where STATUS = 1 and
        // POLICY_NAME like ? <escapeString> order by POLICY_ID asc".
        if( whereName!=null && whereName.indexOf("\\_")!=-1 ) {
            _query.append( " " );
            _query.append( JDBCService.getNamedSQL(dbPool, "escapeString") );
        }
        _query.append(" order by POLICY_ID ").append(order);

        st = c.prepareStatement(_query.toString());
        if( whereName!=null ) {
          st.setString(1, whereName);
        }
    rs = st.executeQuery();
        // Rows are mapped the same way as in loadAllPwdPolicies.
        while(rs.next()) {
            String p = rs.getString("POLICY_ID");
            pol = new PwdPolicy(p);
            pol.policyname = rs.getString("POLICY_NAME");
            pol.numDaysValid = rs.getInt("NUM_DAYS_VALID");
            pol.minLength = rs.getInt("MIN_LENGTH");
            pol.maxLength = rs.getInt("MAX_LENTGH");
            pol.numHistEntries = rs.getInt("NUM_HIST_ENTRIES");
            pol.specialChars = rs.getInt("SPECIAL_CHARS_REQ");
            pol.lowerChars = rs.getInt("LOWER_CASE_REQ");
            pol.UpperChars = rs.getInt("UPPER_CASE_REQ");
            pol.alphaChars = rs.getInt("ALPHA_NUM_REQ");
            pol.maxFailLogin = rs.getInt("MAX_FAIL_LOGIN");
            pol.identConsChars = rs.getInt("IDENT_CONS_CHAR");
            pol.firstAttempt = rs.getInt("FIRST_ATTEMPT");
            pol.enabled = (rs.getInt("STATUS") == 1);
            pol.saveable = true;
            pol.newpolicy = false;
            v.addElement(pol);
        }

    st.close();
        return v;
    } catch (Exception ex) {
        LogService.logException("[security.PwdPolicy] loadPwdPolicies", ex);
        // Null, rather than an empty Vector, signals a failure such as a bad fragment or an
        // unbound placeholder.
        return null;
    } finally {
        try {
            if (rs != null)
                rs.close();
        } catch (SQLException sqex) {
        }
        try {
            if (st != null)
                st.close();
        } catch (SQLException sqex) {
        }
        freeConnection(c);
    }
}

// Load a password policy from the database
public static PwdPolicy load(String id) {
    // Unlike loadAllPwdPolicies and refresh, this lookup ignores STATUS, so a disabled policy is
    // still returned. Returns null both for an unknown id, with a warning logged, and for any
    // exception.
    Connection c = null;
    PwdPolicy policy = null;
    PreparedStatement st = null;
    ResultSet rs = null;
    try {
        c = getConnection();
        st = c.prepareStatement("select * from PWD_POLICY where POLICY_ID = ?");
        st.setString(1, id);
        rs = st.executeQuery();
        if(rs.next()) {
            String pid = rs.getString("POLICY_ID");
            policy = new PwdPolicy(pid);
            policy.policyname = rs.getString("POLICY_NAME");
            policy.numDaysValid = rs.getInt("NUM_DAYS_VALID");
            policy.minLength = rs.getInt("MIN_LENGTH");
            policy.maxLength = rs.getInt("MAX_LENTGH");
            policy.numHistEntries = rs.getInt("NUM_HIST_ENTRIES");
            policy.specialChars = rs.getInt("SPECIAL_CHARS_REQ");
            policy.lowerChars = rs.getInt("LOWER_CASE_REQ");
            policy.UpperChars = rs.getInt("UPPER_CASE_REQ");
            policy.alphaChars = rs.getInt("ALPHA_NUM_REQ");
            policy.maxFailLogin = rs.getInt("MAX_FAIL_LOGIN");
            policy.identConsChars = rs.getInt("IDENT_CONS_CHAR");
            policy.firstAttempt = rs.getInt("FIRST_ATTEMPT");
            policy.enabled = (rs.getInt("STATUS") == 1);
            policy.saveable = true;
            policy.newpolicy = false;
        } else {
            LogService.logWarn("Password Policy '"+id+"' is unknown");
        }
        // Closing here and again in finally does no harm, because closing a JDBC result set or
        // statement a second time has no effect.
        rs.close();
        st.close();
        return policy;
    } catch (Exception ex) {
        LogService.logException("[security.PwdPolicy] load", ex);
        return null;
    } finally {
        try {
            if (rs != null)
                rs.close();
        } catch (SQLException sqex) {
        }
        try {
            if (st != null)
                st.close();
        } catch (SQLException sqex) {
        }
        freeConnection(c);
    }
}

// Remove the given password policy id from all users that have it
public boolean updateAuthoPolicyId(String id) {
    // Sets PASSWORD_POLICY_ID to SQL null on every YFS_USER row that references id; returns false
    // only when an exception occurs, and true even when no row matched.
    Connection c = null;
    PreparedStatement st = null;
    try {
        String cs = null;
        c = getConnection();
        st = c.prepareStatement("update YFS_USER set PASSWORD_POLICY_ID = ? where PASSWORD_POLICY_ID = ?");
        st.setString(1, null);
        st.setString(2, id);
        st.executeUpdate();
        st.close();
    } catch (Exception ex) {
        LogService.logException("[security.PwdPolicy] updateAuthoPolicyId  '"+id+"'", ex);
        return false;
    } finally {
        try {
            if (st != null)
                st.close();
        } catch (SQLException sqex) {
        }
        freeConnection(c);
    }
    return true;
}

/**
 * Returns RequiresChangeDefault, RequiresChangeExp or null, checked in that order.
 */
public String requiresPwdChange(String name, java.sql.Date modDate, boolean changePassNext) {
    String reqChange = null;
    long days;

    // With firstAttempt 1 but changePassNext false, the method falls through to the expiry check
    // instead of returning.
    if(firstAttempt == 1) {
        if(LogService.out.debug)
            LogService.logDebug(" PwdPolicy : requiresPwdChange - required to change default password.");
        if(changePassNext)
            return "RequiresChangeDefault";
    }

// we must store the password modification date on the database, otherwise this will
// not work after the first change password afectation to this policy and the user will be asked
// to change the expired password all the time in a loop
    if(numDaysValid > 0) {
        // A missing date is stamped with today and saved, so this call returns null and the expiry
        // count starts from today.
        if (modDate == null) {
// if modDate is null, we'll asume password was just created, so we need to update the user pwmoddate just for the good of
// password policies
            User u = sm.getUser(name);
            u.setPwdModDate(new java.sql.Date(System.currentTimeMillis()));
            u.save();
        } else {
            // Expired once the whole days since the change reach numDaysValid. With 90 valid days
            // and a change 90 days and 5 hours ago, days is 90 and 90 <= 90 returns
            // RequiresChangeExp; at 89 days the method returns null.
            days = calcDaysSinceLastChg(modDate);
            if(numDaysValid <= days) {
                if(AUTHLOG.debug)
                    AUTHLOG.logDebug("PwdPolicy Password expired: Expired since "+(int)days);
                return "RequiresChangeExp";
            }
        }
    }

    return reqChange;
}

/**
 * Returns the extension's error text for pwd, or null when there is no extension, the policy has
 * no name, or the extension returns null; the policy name is passed along with the password.
 */
private String applyPasswordPolicyExtension(String pwd) {
    String errString = null;
    if (pwdPolExtn != null && this.policyname != null) {
        errString = pwdPolExtn.validateNewPassword(pwd, this.policyname);
    }
    return errString;
}

/**
 * Same as the four-argument form with no user salt, so history is compared only against the plain
 * password.
 */
public String validateNewPasswordLogin(String name, String pwd, String oldPass) {
    return validateNewPasswordLogin(name, pwd, oldPass, null);
}

/**
 * Checks pwd and, when every check passes, also stores it on the user and updates the history,
 * returning null on success; validateNewPassword only checks. pwd must be non-null, because its
 * length is read without a null test. Failures return a code such as InvalidPwdLength,
 * NotEnoughRequiredChars or NewPassSaveFailed, except the repeated-character rule, which returns a
 * ready message.
 */
public String validateNewPasswordLogin(String name, String pwd, String oldPass, String userSalt) {
    String retString = null;
    retString = applyPasswordPolicyExtension(pwd);      // apply enterprise extensions if available and requested
    if (retString != null) {
        LogService.logDebug("New password failed extended validation for id [" + name + "] with error: " + retString);
        return retString;
    }
    
    if( (pwd.length() < minLength) || (pwd.length() > maxLength)) {
        if(LogService.out.debug)
            LogService.logDebug(" PwdPolicy : validateNewPassword - length of password - "+pwd.length());
        return "InvalidPwdLength";
    }
     
    // This variant applies the repeated-character rule only when the policy has a name. With
    // identConsChars 3, "abbbbc" has a run of 4; 3 < 4, so the message reads "more than 3
    // identical consecutive characters".
    if( ((identConsChars!= 0) && (policyname != null) && identConsChars < consecutiveRepeatitionOfChar(pwd)) ) {
        String INVALID_CONSCHAR_MESSAGE = "Your password cannot have more than &CHARLEN; identical consecutive characters.";
        return CommonUtil.replaceString(INVALID_CONSCHAR_MESSAGE, "&CHARLEN;", String.valueOf(identConsChars));
    } 
        if(specialChars == 1) {
            if(!YFCUtils.isSpecialCharacter(pwd)){
                return "NotEnoughRequiredChars";
            }
        }
            boolean numberPresent = false;
            boolean upperCasePresent = false;
            boolean lowerCasePresent = false;
            boolean identConsChar = false;
            
            // Each character sets at most one flag, and a letter with no case sets none of them.
            for (int i = 0; i < pwd.length(); i++) {
                char currentCharacter = pwd.charAt(i);
                if (Character.isDigit(currentCharacter)) {
                    numberPresent = true;
                } else if (Character.isUpperCase(currentCharacter)) {
                    upperCasePresent = true;
                } else if (Character.isLowerCase(currentCharacter)) {
                    lowerCasePresent = true;
                } 
            }
            if(lowerChars == 1  ) {
                if(!lowerCasePresent){
                    return "NoLowerCaseReqChars";
                }
            }
            if(UpperChars == 1) {
                if(!upperCasePresent){
                    return "NoUpperCaseReqChars";
                }
            }
            // alphaChars is met by any single digit; letters are not counted here.
            if(alphaChars == 1 )   {
                if(!numberPresent){
                    return "NoAlphaNumReqChars";
                }
            } 
                 
            // The match is case-sensitive and runs after the character rules, so a password equal
            // to the login that also breaks a character rule is reported under that rule.
            if(name != null && name.equals(pwd)) {
                return "SameAsLogin";
            }
        
        Date d = null;
        boolean b;
        if(numHistEntries > 0) {
            if(LogService.out.debug)
                LogService.logDebug(" PwdPolicy : validateNewPassword - checking password against history.");
            // Each stored entry is checked with passwordsMatch against its own stored value and
            // salt.
            Vector v = PwdHistory.loadAllOldPasswords(name);
            if(v != null && v.size() > 0) {
                PwdHistory hist = null;
                int size = v.size();
                if(LogService.out.debug)
                    LogService.logDebug(" PwdPolicy : validateNewPassword - number of passwords in history - "+size);
                for(int i = 0; i < size; i++) {
                    hist = (PwdHistory)v.elementAt(i);                    
                    // Without a user salt only the plain password is tried; with one, pwd hashed
                    // with the user's salt is tried as well, so an entry holding that hashed form
                    // also counts as a match.
                    if (userSalt == null) {
                        if (PasswordUtil.passwordsMatch(pwd, hist.getOldpass(), hist.getOldSalt())) {
                            if (LogService.out.debug)
                                LogService.logDebug(" PwdPolicy : validateNewPassword - password exist in password history.");
                            return "PwdExistsInHistory";
                        }
                    } else {
                        if (PasswordUtil.passwordsMatch(pwd, hist.getOldpass(), hist.getOldSalt()) ||
                            PasswordUtil.passwordsMatch(PasswordUtil.hashPassword(pwd, userSalt), hist.getOldpass(), hist.getOldSalt())) {
                            if (LogService.out.debug) {
                                LogService.logDebug(" PwdPolicy : validateNewPassword - password exist in password history.");
                            }
                            return "PwdExistsInHistory";
                        }
                    }
                }

                // The new password is stored before the history list changes: a failed save leaves
                // history untouched, and a later failed history write leaves the new password in
                // place.
                d = new Date(System.currentTimeMillis());
                b = saveUserNewPassword(name, pwd, d);

                if(!b) {
                    if(LogService.out.debug)
                        LogService.logDebug(" PwdPolicy : validateNewPassword - Account [ "+name+" ] new password was FAILED to save correctly.");

                    return "NewPassSaveFailed";
                } else {
                    if(LogService.out.debug)
                        LogService.logDebug(" PwdPolicy : validateNewPassword - Account [ "+name+" ] new password was saved correctly.");
                }

                // History records the previous password, oldPass, hashed with a fresh salt; the
                // new password itself is not added. It goes to index 0 so the newest entry comes
                // first.
                byte [] salt = PasswordUtil.getSalt();
                String hashedOldPass = PasswordUtil.hashPassword(oldPass, salt);
                String saltStr = PasswordUtil.getEncodedSalt(salt);
                v.insertElementAt(new PwdHistory(name, hashedOldPass, saltStr, d), 0);
                // Trims from the end so that at most numHistEntries remain. Example: a limit of 3
                // and 5 stored entries give 6 after the insert and diff 3, so indices 5, 4 and 3
                // are removed, leaving the newest 3.
                if ( (size+1) > numHistEntries ) {
                    int diff = ((size+1) - numHistEntries);
                    int cnt = numHistEntries;
                    for(int k = 0; k < diff; k++) {
                        v.removeElementAt(size);
                        size--;
                    }
                }
            } else {
                // With no stored history the list starts with the previous password as its only
                // entry; no trimming is needed because numHistEntries is at least 1 here.
                if (v == null)
                    v = new Vector();

                d = new Date(System.currentTimeMillis());
                b = saveUserNewPassword(name, pwd, d);
                if(!b) {
                    if(LogService.out.debug)
                        LogService.logDebug(" PwdPolicy : validateNewPassword - Account [ "+name+" ] new password was FAILED to save correctly.");

                    return "NewPassSaveFailed";
                }

                byte[] salt = PasswordUtil.getSalt();
                String hashedOldPass = PasswordUtil.hashPassword(oldPass, salt);
                String saltStr = PasswordUtil.getEncodedSalt(salt);
                v.addElement(new PwdHistory(name, hashedOldPass, saltStr, d));
            }

            // Writes the rebuilt list without checking the result; retString is null at this
            // point, so the method reports success.
            PwdHistory.updatePwdHistory(v);
            return retString;
        } else if(numHistEntries == 0) {
                d = new Date(System.currentTimeMillis());
                b = saveUserNewPassword(name, pwd,d);
                if(!b) {
                    if(LogService.out.debug)
                        LogService.logDebug(" PwdPolicy : validateNewPassword - Account [ "+name+" ] new password was FAILED to save correctly.");

                    return "NewPassSaveFailed";
                }
                PwdHistory.removeByUser(name);
                return retString;
        }
// if numHistEntries < 0 then dont care for validating against history
        d = new Date(System.currentTimeMillis());
        // Reached only when numHistEntries is negative: the password is saved and history is
        // neither read nor written.
        b = saveUserNewPassword(name, pwd,d);
        if(!b) {
            if(LogService.out.debug)
                LogService.logDebug(" PwdPolicy : validateNewPassword - Account [ "+name+" ] new password was FAILED to save correctly.");

            return "NewPassSaveFailed";
        }
        return retString;
}
/**
 * Returns the length of the longest run of one repeated character by comparing each start position
 * with the characters after it, so the cost grows with the square of the length. Example: "aaabba"
 * gives 3. input1 must be non-empty, because charAt(0) throws on an empty string.
 */
public int consecutiveRepeatitionOfChar(String input1) {
    int len = input1.length();
    int count = 0;
    char res = input1.charAt(0);
    for (int i = 0; i < len; i++) {
        int cur_count = 1;
        for ( int j = i + 1; j < len && input1.charAt(i) == input1.charAt(j); j++ )
            cur_count++;
        if ( cur_count > count ) {
            count = cur_count;
            res = input1.charAt(i);
        }
       
    }
 return count;
}

// validate a new password against policy rules
// returns:
//  null if password is ok
//  a length message if invalid length
//  PwdExistsInHistory password exists in histoy
//  SameAsLogin password equals login
public String validateNewPassword(String name, String pwd) {
    // Checks only; nothing is saved. Returns null if pwd passes, a message for a length or
    // repeated-character failure, or a code such as NoUpperCaseReqChars.
    String retString = null;

    // The extension runs before the null test, so it can receive a null password.
    retString = applyPasswordPolicyExtension(pwd);      // apply enterprise extensions if available and requested
    if (retString != null) {
        LogService.logDebug("New password failed extended validation for id [" + name + "] with error: " + retString);
        return retString;
    }

    // Unlike validateNewPasswordLogin, this rejects a null pwd and returns a message. With the
    // defaults 6 and 128 it reads "The length of your password must be between 6 - 128
    // characters."
    if((pwd == null) || ( (pwd.length() < minLength) || (pwd.length() > maxLength))) {
        if(LogService.out.debug)
            LogService.logDebug(" PwdPolicy : validateNewPassword - length of password - "+((pwd == null) ? 0 : pwd.length()));
        String INVALID_PWD_MESSAGE = "The length of your password must be between &LENGTH; characters.";
        return CommonUtil.replaceString(INVALID_PWD_MESSAGE, "&LENGTH;", String.valueOf(minLength) + " - " + String.valueOf(maxLength));
}
           
    // Here the repeated-character rule applies whether or not the policy has a name.
    if( ((identConsChars!= 0) && identConsChars < consecutiveRepeatitionOfChar(pwd)) ) {
        String INVALID_CONSCHAR_MESSAGE = "Your password cannot have more than &CHARLEN; identical consecutive characters.";
        return CommonUtil.replaceString(INVALID_CONSCHAR_MESSAGE, "&CHARLEN;", String.valueOf(identConsChars));
    }
  
    if(specialChars == 1) {
            if(!YFCUtils.isSpecialCharacter(pwd)){
                return "NotEnoughRequiredChars";
            }
        }
                    boolean numberPresent = false;
            boolean upperCasePresent = false;
            boolean lowerCasePresent = false;
            boolean identConsChar = false;
            
            for (int i = 0; i < pwd.length(); i++) {
                char currentCharacter = pwd.charAt(i);
                if (Character.isDigit(currentCharacter)) {
                    numberPresent = true;
                } else if (Character.isUpperCase(currentCharacter)) {
                    upperCasePresent = true;
                } else if (Character.isLowerCase(currentCharacter)) {
                    lowerCasePresent = true;
                } 
            }
            if(lowerChars == 1  ) {
                if(!lowerCasePresent){
                    return "NoLowerCaseReqChars";
                }
            }
            if(UpperChars == 1) {
                if(!upperCasePresent){
                    return "NoUpperCaseReqChars";
                }
            }
            if(alphaChars == 1 )   {
                if(!numberPresent){
                    return "NoAlphaNumReqChars";
                }
            } 

            // History is compared only against the plain password, and a zero or negative
            // numHistEntries skips the check.
            if(numHistEntries > 0) {
        if(LogService.out.debug)
            LogService.logDebug(" PwdPolicy : validateNewPassword - checking password against history.");
        Vector v = PwdHistory.loadAllOldPasswords(name);
        if(v != null && v.size() > 0) {
            PwdHistory hist = null;
            int size = v.size();
            if(LogService.out.debug)
                LogService.logDebug(" PwdPolicy : validateNewPassword - number of passwords in history - "+size);
            for(int i = 0; i < size; i++) {
// need to be able to compare unencrypted password to password stored encrypted in database
                hist = (PwdHistory)v.elementAt(i);
                if(PasswordUtil.passwordsMatch(pwd, hist.getOldpass(), hist.getOldSalt())) {
                    if(LogService.out.debug)
                        LogService.logDebug(" PwdPolicy : validateNewPassword - password exist in password history.");
                    return "PwdExistsInHistory";
                }
            }
        }
    }

    // Checked after the history lookup here, whereas the login variant checks it before.
    if(name != null && name.equals(pwd)) {
        return "SameAsLogin";
    }
    return retString;
}

/**
 * Puts an already hashed oldPass, with its oldSalt, at the front of the user's history and trims
 * the list with the same scheme as validateNewPasswordLogin. Returns the result of the history
 * write when tracking is on, and true otherwise, even when clearing history for a limit of 0
 * fails.
 */
public boolean updatePasswordHistory(String name, String oldPass, String oldSalt, Date d) {
    boolean ret = true;
    if(numHistEntries > 0) {
        Vector v = PwdHistory.loadAllOldPasswords(name);
        if(v != null && v.size() > 0) {
            int size = v.size();
            v.insertElementAt(new PwdHistory(name, oldPass, oldSalt, d), 0);
            // Example: a limit of 2 with 2 stored entries gives 3 after the insert and diff 1, so
            // index 2 is removed.
            if ( (size+1) > numHistEntries ) {
                int diff = ((size+1) - numHistEntries);
                int cnt = numHistEntries;
                for(int k = 0; k < diff; k++) {
                    v.removeElementAt(size);
                    size--;
                }
            }
        } else {
            if (v == null)
                v = new Vector();
            v.addElement(new PwdHistory(name, oldPass, oldSalt, d));
        }
        ret = PwdHistory.updatePwdHistory(v);
    } else if(numHistEntries == 0) {
        // if count is = 0 the all old password for this user should be removed
        boolean b = PwdHistory.removeByUser(name);
        if(!b)
            if(LogService.out.debug)
            LogService.logDebug(" PwdPolicy : updatePasswordHistory - Account [ "+name+" ] Removing of records from the PWD_HISTORY table failed.");
    }
// if count is < 0 then dont bother to keep track of history.
    return ret;
}

/**
 * Looks the user up by name and stores pwd hashed with the user's salt, or with a new salt when
 * the user has none, also storing that salt. It sets ChangePassNext to false and the modification
 * date to d, which restarts the expiry count in requiresPwdChange. Returns the user's save result.
 */
private boolean saveUserNewPassword(String name, String pwd, Date d) {
    User u = sm.getUser(name);
    u.setPrincipal(name);
    if (YFCCommon.isVoid( u.getSalt() ))  {
        // no salt yet: generate one
        byte [] salt = PasswordUtil.getSalt();
        u.setPassword(PasswordUtil.hashPassword(pwd, salt));
        u.setSalt(PasswordUtil.getEncodedSalt(salt));
    }
    else
        u.setPassword(PasswordUtil.hashPassword(pwd, u.getSalt()));
    u.setChangePassNext(false);

    u.setPwdModDate(d);
    return u.save();
}

// calculate how many days since the user's password was last changed.
public long calcDaysSinceLastChg(Date modDate) {
    // Counts whole days between now and modDate, truncated: 36 hours gives 129600000 / 86400000 =
    // 1. Because of the absolute value, a date in the future also counts as days since the change.
    Date today = new Date(System.currentTimeMillis());
    long a = today.getTime();
    long b = modDate.getTime();
    long diff = Math.abs(a - b);
    long days = (diff/86400000L);
    if(LogService.out.debug)
        LogService.logDebug(" PwdPolicy : calcDaysSinceLastChg - days - "+days);
    return days;
}

// calculate how many days until the user's password expires.
public long calcDaysToExp(Date modDate) {
    // Negative once expired: 90 valid days and 95 days since the change give -5. With numDaysValid
    // 0 the result is minus the days since the change.
    long since = calcDaysSinceLastChg(modDate);
    long dToExp = numDaysValid - since;
    if(LogService.out.debug)
        LogService.logDebug(" PwdPolicy : calcDaysToExp - days until expiration - "+dToExp);
    return dToExp;
}

public boolean isEnabled() {
    return enabled;
}
/**
 * Changes only this object; save() must follow to persist it, and saving a disabled policy runs
 * the deletion path.
 */
public boolean disable() {
    this.enabled = false;
    return true;
}

/**
 * In-memory only, like disable(); always returns true.
 */
public boolean enable() {
    this.enabled = true;
    return true;
}

// check if policy exists
public static boolean checkExistence(String pid) {
    // True when a row with this id exists in any status; a null or empty id and any SQL error give
    // false.
    if(pid == null || pid.length() == 0)
        return false;

    Connection c = null;
    PreparedStatement st = null;
    ResultSet rs = null;
    boolean nameExists = false;
    try {
        c = getConnection();
        st = c.prepareStatement("SELECT POLICY_ID FROM PWD_POLICY WHERE POLICY_ID = ?");
        st.setString(1, pid);
        rs = st.executeQuery();
        nameExists = rs.next();
        rs.close();
        st.close();
    } catch(SQLException sqe) {
        LogService.logException("[security.PwdPolicy] checkExistence '"+pid+"'", sqe);
    } finally {
        try {
            if (rs != null)
                rs.close();
            if (st != null)
                st.close();
        } catch (SQLException sqex) {
        }
        freeConnection(c);
    }
    return nameExists;
}

/**
 * Used by updatePolicyToGuid to produce a new, unique policy name.
 */
private static String generateGUID() {
    return (new UIDWrapper()).toString();
}

/**
 * Throws when the pool cannot supply a connection; callers catch it along with their other SQL
 * errors.
 */
private static Connection getConnection() throws SQLException {
    return JDBCService.getConnection(dbPool);
}
/**
 * Accepts null so that finally blocks can call it even when getConnection failed; release errors
 * are logged, not thrown.
 */
private static void freeConnection(Connection conn) {
    if (conn == null)
        return;
    try {
        JDBCService.freeConnection(dbPool, conn);
    } catch(Exception ex) {
        LogService.logException("[security.Permission] freeConnection", ex);
    }
}

/**
 * True when some row, enabled or not, has exactly this name; false for a null or empty name and on
 * any SQL error.
 */
public static boolean doesPolicyNameExist(String pname) {
    if(pname == null || pname.length() == 0)
        return false;

    Connection c = null;
    PreparedStatement st = null;
    ResultSet rs = null;
    boolean nameExists = false;
    try {
        c = getConnection();
        st = c.prepareStatement("SELECT POLICY_NAME FROM PWD_POLICY WHERE POLICY_NAME = ?");
        st.setString(1, pname);
        rs = st.executeQuery();
        nameExists = rs.next();
        rs.close();
        st.close();
    } catch(SQLException sqe) {
        LogService.logException("[security.PwdPolicy] doesPolicyNameExist '"+pname+"'", sqe);
    } finally {
        try {
            if (rs != null)
                rs.close();
            if (st != null)
                st.close();
        } catch (SQLException sqex) {
        }
        freeConnection(c);
    }
    return nameExists;
}
/**
 * Returns the MAX_FAIL_LOGIN of the user's policy, or 0 when the key is empty, the user has no
 * policy, the policy row is missing, or any exception occurs.
 */
public static int getPolicyMaxFailLoginAllowed(String userkey) {
    
    String polId = "";
    if(userkey == null || userkey.length() == 0)
        return 0;

    Connection c = null;
    PreparedStatement st = null;
    ResultSet rs = null;
    
    int loginAllow = 0;

    try {
        User usr = User.load(userkey);

        if (usr.getPolicyID() != null)
            polId = usr.getPolicyID();

        // Returning here still runs finally, where freeConnection ignores the connection that was
        // never opened.
        if(polId == null || polId.length() == 0)
            return 0;

        c = getConnection();
        
// check if a Max fail login policy is configured
        st = c.prepareStatement("SELECT MAX_FAIL_LOGIN FROM PWD_POLICY WHERE POLICY_ID = ?");
        st.setString(1, polId);
        rs = st.executeQuery();
        if (rs.next())
            loginAllow = rs.getInt("MAX_FAIL_LOGIN");

        rs.close();
        st.close();
    } catch(SQLException sqe) {
        LogService.logException("[security.PwdPolicy] getPolicyIdFromName  '"+userkey+"'", sqe);
    } catch(Exception ex) {
        LogService.logException("[security.PwdPolicy] getPolicyMaxFailLoginAllowed", ex);
    } finally {
        try {
            if (rs != null)
                rs.close();
            if (st != null)
                st.close();
        } catch (SQLException sqex) {
        }
        freeConnection(c);
    }
    return loginAllow;
}
// return a policyId from a given name
public static String getPolicyIdFromName(String search_name) {
    // Returns the id of the first row with this name, in any status, or null when the name is
    // empty, no row matches, or a SQL error occurs.
    if(search_name == null || search_name.length() == 0)
    return null;

    Connection c = null;
    PreparedStatement st = null;
    ResultSet rs = null;
    String id = null;

    try {
        c = getConnection();
        st = c.prepareStatement("SELECT POLICY_ID FROM PWD_POLICY WHERE POLICY_NAME = ?");
        st.setString(1, search_name);
        rs = st.executeQuery();
        if (rs.next()) {
            id = rs.getString("POLICY_ID");
        }
        rs.close();
        st.close();
    } catch(SQLException sqe) {
        LogService.logException("[security.PwdPolicy] getPolicyIdFromName  '"+search_name+"'", sqe);
    } finally {
        try {
            if (rs != null)
                rs.close();
            if (st != null)
                st.close();
        } catch (SQLException sqex) {
        }
        freeConnection(c);
    }

    return id;
}

// replaces the policy name with a generated guid
public void updatePolicyToGuid(){
        // Only this object changes until save() runs; afterwards the extension hook receives the
        // generated value as the policy name.
        policyname = generateGUID();
}


// Refresh a password policy from the database
public boolean refresh() {
    // Copies the row into the fields only when it exists with STATUS enabled, and then returns
    // true. A missing or disabled row, or any exception, leaves every field as it was and returns
    // false.
    boolean ret = false;
    Connection c = null;
    PreparedStatement st = null;
    ResultSet rs = null;
    try {
        c = getConnection();
        st = c.prepareStatement("select * from PWD_POLICY where POLICY_ID = ? and STATUS = ?");
        st.setString(1, policyid);
        st.setInt(2, ENABLED);
        rs = st.executeQuery();
        if(rs.next()) {
            policyname = rs.getString("POLICY_NAME");
            numDaysValid = rs.getInt("NUM_DAYS_VALID");
            minLength = rs.getInt("MIN_LENGTH");
            maxLength = rs.getInt("MAX_LENTGH");
            numHistEntries = rs.getInt("NUM_HIST_ENTRIES");
            specialChars = rs.getInt("SPECIAL_CHARS_REQ");
            firstAttempt = rs.getInt("FIRST_ATTEMPT");
            lowerChars = rs.getInt("LOWER_CASE_REQ");
            UpperChars = rs.getInt("UPPER_CASE_REQ");
            alphaChars = rs.getInt("ALPHA_NUM_REQ");
            maxFailLogin = rs.getInt("MAX_FAIL_LOGIN");
            identConsChars = rs.getInt("IDENT_CONS_CHAR");
            enabled = (rs.getInt("STATUS") == ENABLED);
            saveable = true;
            newpolicy = false;
            ret = true;
        } else {
            LogService.logWarn("Password Policy '"+policyid+"' is unknown");
        }
        st.close();
    } catch (Exception ex) {
        LogService.logException("[security.PwdPolicy] refresh", ex);
    } finally {
        try {
            if (rs != null)
                rs.close();
        } catch (SQLException sqex) {
        }
        try {
            if (st != null)
                st.close();
        } catch (SQLException sqex) {
        }
        freeConnection(c);
    }
    return ret;
    }

/**
 * Returns the single lock entry for the id; no entry or several entries give null. Example:
 * envname "dev", objectType 4 and objectID "P1" build "dev-4-P1".
 */
public static LockEntry isLocked(String envname, String objectID, int objectType) {
/*
(envname)-(Permission)-(Policyname or key)
the key for other than permission is the guid
*/
    String lockID = envname+"-"+objectType+"-"+objectID;
    Vector v = AFCLockManager.listDetail(lockID, null, true);
    if ((v != null) && (v.size() == 1)) {
        return (LockEntry)v.elementAt(0);
    }

    return null;
}

/**
 * Returns false if the id is already locked; otherwise returns the lock manager's result for a
 * lock held by username with the 30-minute timeout. A null objectID takes no lock, returns true
 * and leaves lockID unchanged.
 */
public boolean lock(String envname, String username,String objectID, int objectType, String name) {
/*
(envname)-(Permission)-(Policyname or key)
the key for other than permission is the guid
*/
    long timeout = 1800000; //30 minutes
    if (objectID != null) {
        lockID = envname+"-"+objectType+"-"+objectID;

        if( AFCLockManager.isLocked(lockID))
            return false;

        //Set Lock
        return AFCLockManager.lock(lockID, username, timeout);
    } else {
        return true;
    }
}

/**
 * Releases the lock taken by lock() and returns the lock manager's result; lockID is not cleared
 * afterwards. When no lock was taken it only sets doneLocking and returns true.
 */
@Override
public boolean unlock() {
    if (lockID != null) {
        return AFCLockManager.unlock(lockID);
    } else {
        doneLocking = true;
        return true;
    }
}

/**
 * Overrides WizardObject's restore with an empty body, so nothing is restored.
 */
@Override
public void restore() {

}

}
