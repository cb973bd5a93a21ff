/*
 * Keeps a static, process-wide registry that ties a random single sign-on token to one parent
 * HttpSession, to the child sessions that later join it, to the parent's user name and to the
 * Cookie issued for it. createSSOCookie mints a token for a session, writes the Set-Cookie header
 * and registers that session as the parent. A later insertSSOSession with the same token adds
 * other sessions as children that share the parent's CSRF token. Removing a parent, whether by
 * token, by session or because a lookup found it invalidated, drops its user-index entry and
 * invalidates its children. Timeout updates made through a child are pushed to the parent and
 * sibling sessions, and the static tables are changed only inside calls that hold the class lock.
 */
package com.obbenor.woodstock.ui.dlsso;

import com.obbenor.woodstock.ui.ASIUIGlobals;
import com.obbenor.woodstock.util.frame.Manager;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.xerces.impl.dv.util.Base64;

/*
 * maintains references to logged in sessions
 */

public class DLSSOSessionHash {

    public static final String SSO_COOKIENAME = "SCI_DLSSO";
    public static final String USERNAME_ATTR = "autho";

    public static final String USER_AUTHENTICATED = "User_Authenticated";

    public static final String DLSSO_AUTHENTICATED = "dlssoAuthenticated";
    public static final String DLSSO_TOKEN = "SCI_DLSSO_TOKEN";
    public static final String DLSSO_PARENT_TOKEN = "SCI_DLSSO_PARENT_TOKEN";

    public static final String SET_COOKIE = "Set-Cookie";
    public static final String COOKIE_VALUE_DELIMITER = ";";
    public static final String NAME_VALUE_SEPARATOR = "=";
    public static final String PATH = "Path";
    public static final String HTTPONLY="HttpOnly";
    public static final String SECURE="Secure";
    public static final String LANGUAGE ="language";

    public static final String DLSSO_LOGOUT = "SCI_DLSSO_LOGOUT";

    /**
     * Token to parent HttpSession; Hashtable.contains on this table searches values, which
     * insertSSOSession relies on.
     */
    private static Hashtable sessionHash = new Hashtable();
    /**
     * Token to an ArrayList of child sessions; the list is created with the first child and
     * removed whole when the parent is unregistered.
     */
    private static Hashtable childSessions = new Hashtable();
    /**
     * Token to the parent's "autho" user name, used on removal to find which per-user table to
     * prune.
     */
    private static Hashtable<String, String> sessionUsers = new Hashtable<String, String>();
    /**
     * User name to (token to parent session); only parents that carry a user name are indexed.
     */
    private static Hashtable<String, Hashtable<String, HttpSession>> usersSessions = new Hashtable<String, Hashtable<String, HttpSession>>();
    
    /**
     * Token to the Cookie built by createSSOCookie; whether an entry exists decides if
     * createSSOCookie mints a new token.
     */
    protected static HashMap sessionMap =  new HashMap();

    private static final SecureRandom TOKEN_RANDOM = new SecureRandom();

    /**
     * 32 random bytes encode to 44 Base64 characters, including one '=' pad; the result is both
     * the cookie value and the registry key.
     */
    private static String newSSOToken() {
        byte[] bytes = new byte[32];
        TOKEN_RANDOM.nextBytes(bytes);
        return Base64.encode(bytes);
    }
    
    /*
     * resets the current session, and returns a new session, optionally maintaining the
     * existing one's session attributes
     */

    public static synchronized HttpSession resetSession (HttpServletRequest request, boolean maintainAttributes) {
        // Attributes are copied before invalidate(), since reading an invalidated session throws
        // IllegalStateException; the copy keeps the same object references, and with
        // maintainAttributes false the new session starts empty.
        HttpSession session = request.getSession (true); // get current session
        HashMap<String, Object> attributes = new HashMap<String, Object>();
        if (maintainAttributes)
            for (Enumeration attrNames = session.getAttributeNames(); attrNames.hasMoreElements(); ) {
                String attrName = (String) attrNames.nextElement();
                attributes.put (attrName, session.getAttribute(attrName));
            }
        session.invalidate(); // end the current session
        // Because the old session was invalidated first, getSession(true) creates a new session
        // with a new id instead of returning the current one.
        session = request.getSession (true); // get a new one
        if (maintainAttributes)
            for (String oldAttrName : attributes.keySet())
                session.setAttribute(oldAttrName, attributes.get(oldAttrName));
        return session;
    }

    /**
     * The first session seen for a token becomes its parent; a later one becomes a child unless it
     * is already a parent under any token or already in this token's child list, so repeated calls
     * add no duplicates.
     */
    public static synchronized void insertSSOSession(String token, HttpSession session) {
        if (!sessionHash.containsKey(token)) {
            registerParentSession(token, session);
        } else {
            // Use equals to check if the session exists
            ArrayList children = (ArrayList) childSessions.get(token);
            if (!sessionHash.contains(session)&&(children == null || !children.contains(session))) {
                registerChildSession(token, session);
            }
        }
    }

    /**
     * getSSOSession also purges the parent if it was invalidated, and in that case the joining
     * session is invalidated instead of being left without a parent.
     */
    private static synchronized void registerChildSession(String token, HttpSession session){
        ASIUIGlobals.out.logDebug("Entering registerChildSession");
        ASIUIGlobals.out.logDebug(" childSessions: " + childSessions);
        HttpSession parentSession = getSSOSession(token);
        if (parentSession != null) {
            if (isSessionValid(session)) {
                synchronized (session) {
                    //If the parentSession already has a CSRF token stored in it, copy it to the childSession.
                    //Otherwise, if the childSession has one, store it in the parentSession as well.
                  
                    boolean updateCSRF=false;
                    // The parent's CSRF pair wins; only when the parent's name is null or empty is
                    // the child's pair copied up. Example: the parent has none and the child has
                    // name "n", so the parent gets "n" and the child keeps it.
                    String tokenName = (String)parentSession.getAttribute("sc_csrf_token_name");
                    String tokenValue = (String)parentSession.getAttribute("sc_csrf_token_value");
                    if((tokenName != null) && (!(tokenName.equals("")))) {
                        updateCSRF=true;
                    }else{
                        tokenName = (String)session.getAttribute("sc_csrf_token_name");
                        tokenValue = (String)session.getAttribute("sc_csrf_token_value");
                        if((tokenName != null) && (!(tokenName.equals("")))) {
                            updateCSRF=true;
                            parentSession.setAttribute("sc_csrf_token_name", tokenName);
                            parentSession.setAttribute("sc_csrf_token_value", tokenValue);
                        }
                    }    
                    
                    if(updateCSRF){
                        //Store the shared token in the childSession.
                        session.setAttribute("sc_csrf_token_name", tokenName);
                        session.setAttribute("sc_csrf_token_value", tokenValue);
                    }    
                    // getParentSessionToken reads this attribute to route timeout updates from the
                    // child to its parent.
                    session.setAttribute(DLSSO_PARENT_TOKEN, token);
                    
                }
                
                // The token's list is created by the first child; later children are appended in
                // registration order.
                synchronized (childSessions) {
                    ArrayList sessionsArr = null;
                    if (childSessions.containsKey(token))
                        sessionsArr = (ArrayList) childSessions.get(token);
                    else {
                        sessionsArr = new ArrayList();
                        childSessions.put(token, sessionsArr);
                    }
                    sessionsArr.add(session);
                }
                // Children are logged in with the concurrent-login check off, unlike parents.
                LoginInfoHandler.handleLogin(session, false);
            } else {
                ASIUIGlobals.out.logDebug("Attempt to register invalidated session failed");
            }
        } else {
            //If the state in the parent session is lost, then invalidate the child session as well.
            ASIUIGlobals.out.logDebug("Attempt to register child with invalidated parent session failed");
            session.invalidate();
        }
    }

    /**
     * Called only under the class lock. A session without the "autho" attribute is left out of
     * both user tables, and an invalidated session throws on the first getAttribute before
     * anything is stored; that exception is caught and logged.
     */
    private static void registerUserSession(String token, HttpSession session) {
        try {
            String userName = (String) session.getAttribute(USERNAME_ATTR);
            if (userName != null)
            {
                sessionUsers.put(token, userName);
                Hashtable<String, HttpSession> userSessions = null;
                synchronized (usersSessions)
                {
                    userSessions = usersSessions.get(userName);
                    if (userSessions == null)
                    {
                        userSessions = new Hashtable<String, HttpSession>();
                        usersSessions.put(userName, userSessions);
                    }
                }
                synchronized (userSessions)
                {
                    userSessions.put(token, session);
                }
            }
        } catch (IllegalStateException ise) {
            if(ASIUIGlobals.out.debug){
                ASIUIGlobals.out.logDebug("Session was invalidated while being registered as a user session.");
            }
        }
    }

    /**
     * An invalidated session is not stored. The flag is trimmed and compared case-insensitively,
     * so " TRUE " enables the concurrent-login check, while a missing flag or any other value
     * passes false.
     */
    private static synchronized void registerParentSession(String token, HttpSession session){
        ASIUIGlobals.out.logDebug("Entering registerParentSession");
        if(isSessionValid(session)){
            registerUserSession(token, session);
            sessionHash.put(token, session);
            ASIUIGlobals.out.logDebug("Session: " + session.getId() + " registered.");
            boolean checkConcurrentLogin = false;
            String enableConcurrentLoginFlag = Manager.getProperty("enableConcurrentLoginCheck");
            if(enableConcurrentLoginFlag != null && "true".equalsIgnoreCase(enableConcurrentLoginFlag.trim())){
                checkConcurrentLogin = true;
            }
            LoginInfoHandler.handleLogin(session, checkConcurrentLogin);
        } else {
            ASIUIGlobals.out.logDebug("Attempt to register invalidated session failed");
        }
    }

    private static synchronized boolean parentSessionExists(String token) {
        return sessionHash.containsKey(token);
    }
    
    /**
     * Matches the given session to a parent by id, not by reference, and then removes that token's
     * parent, children and cookie entry. A session that is registered only as a child matches no
     * entry, so nothing is removed.
     */
    public static synchronized void removeSSOSession(HttpSession session) {
        
        Enumeration sessionTokens = sessionHash.keys();
        String nextToken = null;
        while (sessionTokens.hasMoreElements()) {
        	nextToken = sessionTokens.nextElement().toString();
        	if(sessionHash != null)
        	{
        	HttpSession sessionID =(HttpSession)sessionHash.get(nextToken);
        	if(sessionID != null && sessionID.getId() != null && sessionID.getId().equals(session.getId()))
          {
        	 removeSSOSession(nextToken);
        	 sessionMap.remove(nextToken);
        	
          }
        }
        	
    }
    }

    /**
     * Removes the parent and its user-index entry, then invalidates and drops the children; the
     * sessionMap cookie entry is not touched here.
     */
    public static synchronized void removeSSOSession(String token) {
        unregisterParentSession(token);
        unregisterChildSessions(token);
    }

    private static synchronized void unregisterChildSessions(String token){
        // Taking the list out of the map first makes the children unreachable by token while each
        // one is invalidated.
        ArrayList sessions = (ArrayList)childSessions.remove(token);
        if(sessions != null){
            Iterator sessionIter = sessions.iterator();
            HttpSession session = null;
            while(sessionIter.hasNext()){
                session = (HttpSession)sessionIter.next();
                try {
                    ASIUIGlobals.out.logDebug("INVALIDATING SESSION: " + session);
                    //Only invalidate when the session is valid.
                    if (isSessionValid(session)) {
                        session.invalidate();
                    }
                } catch(Exception e) {
                    //The session has already been invalidated; ignore this error.
                    ASIUIGlobals.out.logDebug("SSOSession has already been invalided, ignore it." + e.getMessage()); 
                    new Throwable().printStackTrace();
                }
                // Leaves the detached list empty.
                sessionIter.remove();
            }
        }
    }

    private static void unregisterUserSession(String token)
    {
        String userName = sessionUsers.remove(token);
        if (userName != null)
        {
            Hashtable<String, HttpSession> userSessions = usersSessions.get(userName);
            if (userSessions != null)
            {
                synchronized (userSessions)
                {
                    userSessions.remove(token);
                    // Drops the user's inner table once its last token is gone, so no empty table
                    // stays under that user name.
                    if (userSessions.isEmpty())
                    {
                        usersSessions.remove(userName);
                    }
                }
            }
        }
    }

    private static synchronized void unregisterParentSession(String token){
        if(token == null)
            return;
        sessionHash.remove(token);
        unregisterUserSession(token);
    }

    /**
     * Returns a copy of the user's parent sessions, taken under the inner table's lock, so callers
     * iterate without holding it; returns null when the user has no entry.
     */
    private static Collection<HttpSession> getUsersSessions(String userName)
    {
        Hashtable<String, HttpSession> userSessions = usersSessions.get(userName);
        Collection<HttpSession> sessions = null;
        if (userSessions != null)
        {
            sessions = new ArrayList<HttpSession>();
            synchronized (userSessions)
            {
                sessions.addAll(userSessions.values());
            }
        }
        return sessions;
    }

    /**
     * Creation times in milliseconds since the epoch for the user's still-valid parent sessions;
     * returns null when the user has no entry and an empty list when every session is invalid.
     */
    public static ArrayList<Long> getUsersSessionStarts(String userName)
    {
        ArrayList<Long> userSessionStarts = null;
        Collection<HttpSession> userSessions = getUsersSessions(userName);
        if (userSessions != null)
        {
            userSessionStarts = new ArrayList<Long>();
            for (HttpSession session : userSessions)
            {
                if (isSessionValid(session))
                {
                    userSessionStarts.add(session.getCreationTime());
                }
            }
        }
        return userSessionStarts;
    }

    /**
     * Returns null for an unknown token and also for a parent found invalidated, which is removed
     * here together with its children.
     */
    public static synchronized HttpSession getSSOSession(String token) {
        HttpSession session = (HttpSession)sessionHash.get(token);

        if(session != null && !isSessionValid(session)){
           ASIUIGlobals.out.logDebug("Found an invalidated session");
           removeSSOSession(token);
           session = null;
        }
        return session;
    }


    /**
     * Returns the Cookie stored for the token, or null when there is none.
     */
    public static synchronized Cookie getSessionCookieString(String id) {
        
    	if(ASIUIGlobals.out.debug)
    	{
    		ASIUIGlobals.out.logDebug("[DLSSOSessionHash] - getSessionCookieString("+id+")");
    		ASIUIGlobals.out.logDebug("[DLSSOSessionHash] sessionMap: " + sessionMap);
    	}
    	
    	return  (Cookie) sessionMap.get(id);
    }

   
    private static synchronized void setSessionCookieString(String id, Cookie cookie) {
    	sessionMap.put(id, cookie);
    }
    
    /**
     * Expects the request to already have a session, since getSession(false) returns null
     * otherwise. A token is minted only when the session has no DLSSO_TOKEN or its cookie is no
     * longer in sessionMap; otherwise the call only logs.
     */
    public static synchronized void createSSOCookie(HttpServletRequest req,HttpServletResponse res) {

      	Cookie cookie=null;
      	HttpSession session = req.getSession(false);

      	String sessionid = (String) session.getAttribute(DLSSO_TOKEN);

      	if(sessionid != null){
      		cookie = getSessionCookieString(sessionid);
      	}

      	if(cookie==null){

      		sessionid = newSSOToken();

      		// This Cookie is kept in sessionMap and is never added to the response; the header
      		// sent is composed by hand below, and only that header can carry HttpOnly. A max age
      		// of -1 makes it a browser-session cookie.
      		cookie = new Cookie(SSO_COOKIENAME,sessionid);
      		cookie.setPath("/");
      		cookie.setMaxAge(-1);

      		StringBuffer cookieVal = new StringBuffer();
      		cookieVal.append(SSO_COOKIENAME).append(NAME_VALUE_SEPARATOR).append(sessionid);
      		cookieVal.append(COOKIE_VALUE_DELIMITER);
      		cookieVal.append(PATH).append(NAME_VALUE_SEPARATOR).append("/");
      		
      		// Secure is added only for https, http marks the Cookie object non-secure, and any
      		// other scheme leaves the default. Example header for https with HttpOnly on:
      		// SCI_DLSSO=<token>;Path=/;Secure;HttpOnly.
      		if( getProtocolName(req).equals("https")){
      			ASIUIGlobals.out.logDebug("setting cookie as secure");
      			cookie.setSecure(true);
      			cookieVal.append(COOKIE_VALUE_DELIMITER).append(SECURE);
      		} else if(getProtocolName(req).equals("http")){
      			ASIUIGlobals.out.logDebug("setting cookie as unsecure");
      			cookie.setSecure(false);
      		}
      		
      		String setHttpOnlyFlag = Manager.getProperty("setHttpOnlyFlag");
      		// This is an exact, case-sensitive match, so "TRUE" or " true" does not enable
      		// HttpOnly, unlike the trimmed concurrent-login flag.
      		if("true".equals(setHttpOnlyFlag)){
      		    cookieVal.append(COOKIE_VALUE_DELIMITER).append(HTTPONLY);
      		}

            res.addHeader(SET_COOKIE, cookieVal.toString());

            // The token attributes are set before registration; because the token is new,
            // insertSSOSession registers this session as a parent.
            synchronized (session){
      		  session.setAttribute(DLSSO_AUTHENTICATED, "true");
      		  session.setAttribute(DLSSO_TOKEN, sessionid);
              setSessionCookieString(sessionid,cookie);
      		  insertSSOSession(sessionid, session);
            }

      		if(ASIUIGlobals.out.debug)
                ASIUIGlobals.out.logDebug("Inserted SSOSession with sessionid=" + sessionid);

      	}else if(ASIUIGlobals.out.debug)
            ASIUIGlobals.out.logDebug("sessionid=" + sessionid + "already exists. ");
    }

    private static String getProtocolName(HttpServletRequest req) {
        return req.getScheme();
    }

    /**
     * Makes the session expire timeout seconds from now by adding the seconds already idle, since
     * the interval is counted from the last access. Example: last access 45.9 s ago and timeout
     * 600 give 45 + 600 = 645. A session with a non-positive interval is left alone, and an
     * invalidated one is only logged.
     */
    public static synchronized void updateSessionTimeout(HttpSession session, int timeout){
        try {
            if(session != null){
                    if(session.getMaxInactiveInterval()>0){
                        long time_last_access = session.getLastAccessedTime();
                        long time_in_ms = System.currentTimeMillis();
                        long time_elapsed = time_in_ms - time_last_access;
                        
                        int time_elapsed_seconds = (int)(time_elapsed / 1000);
                        int new_timeout = time_elapsed_seconds + timeout;

                        session.setMaxInactiveInterval(new_timeout);
                    }
                }
            }
        catch(IllegalStateException ex){
            ASIUIGlobals.out.logWarn("Got Illegal State Exception in DLSSOSessionHash.updateSessionTimeout()");
        }
        catch(Exception ex){
            ASIUIGlobals.out.logWarn("Got Exception in DLSSOSessionHash.updateSessionTimeout(): " + ex.getMessage());
        }
    }

    /**
     * Returns null when the session is itself a registered parent; otherwise returns its
     * DLSSO_PARENT_TOKEN if that token still maps to a parent, else null.
     */
    public static synchronized String getParentSessionToken(HttpSession session){
       //See if this session has a parent
        String token = (String)session.getAttribute(DLSSO_TOKEN);
        if(token != null && sessionHash.get(token) != null)
           return null;

        token = (String)session.getAttribute(DLSSO_PARENT_TOKEN);
        if(token !=null && sessionHash.get(token) != null)
           return token;
        return null;
    }

    private static synchronized void updateChildSessionsTimeout(String sessionToken, String sessionId, int timeout){
        ArrayList childList = (ArrayList) childSessions.get(sessionToken);
        if(childList != null){
            HttpSession hSession = null;
             Iterator iter = childList.iterator();
            while(iter.hasNext()){
                hSession = (HttpSession)iter.next();
                // Skips the session that the update started from.
                if(!hSession.getId().equals(sessionId))
                   updateSessionTimeout(hSession, timeout);
            }
        }
    }

    /**
     * Acts only when called for a child whose parent is still registered. The parent gets timeout
     * - 1 and the other children get timeout, each added to its own idle time; with timeout 1800
     * that is 1799 and 1800.
     */
    public static synchronized void updateAllSessionsTimeout(HttpSession session, int timeout){
        String pSessionToken = getParentSessionToken(session);
     //If it is a valid session then get the parent. Otherwise
     //There is nothing to update
        if(pSessionToken != null){
            updateSessionTimeout((HttpSession)sessionHash.get(pSessionToken), timeout - 1);
            updateChildSessionsTimeout(pSessionToken, session.getId(), timeout);
        }
    }

    public static boolean isSessionValid(HttpSession session){
        boolean validSession = true;
        try {
            // The servlet API makes getCreationTime throw IllegalStateException on an invalidated
            // session, which is the only failure mapped to false.
            session.getCreationTime();
        }catch(IllegalStateException ise){
            validSession = false;
        }
        return validSession;
    }

}
