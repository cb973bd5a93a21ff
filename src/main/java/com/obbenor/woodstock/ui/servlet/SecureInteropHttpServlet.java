package com.obbenor.woodstock.ui.servlet;

import com.obbenor.woodstock.security.SecurityManager;
import com.obbenor.woodstock.security.User;
import com.obbenor.woodstock.security.UserLoginFailure;
import com.obbenor.woodstock.ui.BaseUIGlobals;
import com.obbenor.woodstock.ui.SessionInfo;
import com.obbenor.woodstock.translator.externalinterfaces.IJDBCProps;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jdbc.JDBCProps;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.util.frame.lock.LockManager;
import com.obbenor.woodstock.webx.xforms.util.EncodedCredentials;
import com.pelmevel.interop.client.InteropHttpServlet;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * An interop servlet that only passes GET and POST requests on to
 * InteropHttpServlet once the caller is authenticated as a superuser,
 * either through the current session or through Basic authorization.
 */
public class SecureInteropHttpServlet extends InteropHttpServlet {

    private static JDBCProps testProps = null;
    private static SecurityManager sm = null;
	/**
	 * LOCK_INTERVAL is taken as minutes and converted to milliseconds. For example, 30 gives 30 *
	 * 60 * 1000 = 1,800,000.
	 */
	private static long DEFAULT_ACCOUNT_LOCK = BaseUIGlobals.LOCK_INTERVAL * 60L * 1000L;  // lock interval converted to milliseconds

    /**
     * This is read once per servlet instance. Changes to the property set later are not picked up.
     */
    private final Properties authenticationProperties = Manager.getProperties("authentication_policy");

    static {
        // This runs once at class load, and the results are shared by all instances.
        testProps = JDBCService.getProps(BaseUIGlobals.dbPool);
        sm = SecurityManager.getInstance();
    }

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    /**
     * process a post to the interop servlet.
     *
     * @param   req the request data from the caller.
     * @param   res the response data to be returned.
     * @exception ServletException, IOException
     */
    protected void doPost(HttpServletRequest req, HttpServletResponse res)
                   throws ServletException, IOException {
        // The parent handler runs only after doAuth succeeds. Otherwise doAuth has already sent
        // the error.
        if (doAuth(req, res)) {
            super.doPost(req, res);
        }
    }

    /**
     * process a get to the interop servlet.
     *
     * @param   req the request data from the caller.
     * @param   res the response data to be returned.
     * @exception ServletException, IOException
     */
    protected void doGet(HttpServletRequest req, HttpServletResponse res)
                   throws ServletException, IOException {
        if (doAuth(req, res)) {
            super.doGet(req, res);
        }
    }

    /**
     * shutdown the servlet.
     */
    public void destroy() {
        super.destroy();
    }

    /**
     * Authentication comes either from a session user with status 1 or from Basic credentials in
     * the header. Either way, the user must then be a superuser. Returns true only when authCode
     * ends as SC_OK; otherwise an error has been sent.
     */
    protected boolean doAuth(HttpServletRequest request, HttpServletResponse response)
                   throws ServletException, IOException {

        int authCode = HttpServletResponse.SC_OK;
        String authMessage = "OK";

        HttpSession session = null;
        boolean result = false;
        boolean userAuthenticated = false;
        String username=null;
        String password=null;
        User u=null;
        boolean isCurrentlyLocked = false;

        session = request.getSession(false);  // may be null

        if ( session != null ) {
            SessionInfo sessionInfo = (SessionInfo)session.getAttribute("SessionInfo");
            if ( sessionInfo != null ) {
                username=sessionInfo.getAutho().getUserName();
                // if we have userName, we're authenticated.  Authorization
                // will NOT be done if user logged in as role and not
                // superuser.
                userAuthenticated = (sessionInfo.getAutho().getUser().getStatus() == 1);
            }
        }



        // The header is consulted only when the session did not authenticate the user.
        if ( !userAuthenticated ) {
            try {
                String autho = request.getHeader("authorization");
                // allow null
                EncodedCredentials ec = new EncodedCredentials(autho);
                username=null;
                password=null;
                // scheme 1: Basic credentials
                if (ec.getScheme() == 1) {
                    username = ec.getUsername();
                    password = ec.getPassword();
                }
                if (username!=null) { 
                	isCurrentlyLocked = LockManager.isLocked(lockedLoginId(username), lockedLoginId(username));
                }
                if ( !isCurrentlyLocked ) {
	                if (username!=null && password!=null) {
		                BaseUIGlobals.out.logDebug("browser sent username: " + username);
		                u = SecurityManager.getInstance().getUser(username);
		                if (u!=null ) {
		                    if (u.isAuthenticated(password)) {
		                        BaseUIGlobals.out.logDebug("user authenticated..");
		                        userAuthenticated = true;
		                        // A successful Basic login clears the stored failure count for the
		                        // normalised login id.
		                        if ( sm.getUserLoginFailures( lockedLoginId(username) ) != null )
		                                sm.removeUserLoginFailures( lockedLoginId(username) );
		                    } else {
		                        /* authentication failed.. */
		                        authMessage = "Authorization Failed.";
		                        authCode = HttpServletResponse.SC_UNAUTHORIZED;

		                        // Only a wrong password for an existing user is counted. Unknown
		                        // usernames and missing headers add no failure.
		                        storeLoginFailures( lockedLoginId(username) );
		                    }
		                } else {
		                    /* unknown username.. */
		                    BaseUIGlobals.out.logDebug("unable to obtain user from SecurityManager..");
		                    authCode = HttpServletResponse.SC_UNAUTHORIZED;
		                    authMessage = "Authorization Failed.";

		                }
	                } else {
	                    /* authorization header not supplied.. */
	                    BaseUIGlobals.out.logDebug("authorization header not supplied, sending 401..");
	                    authCode = HttpServletResponse.SC_UNAUTHORIZED;
	                    authMessage = "Authorization Required";
	                }
                } else {
                    /* account locked */
                    authMessage = "User Account Locked.";
                    authCode = HttpServletResponse.SC_UNAUTHORIZED;
                }
            } catch (IllegalArgumentException x) {
                // Unparseable credentials give 400. This code also skips the superuser check
                // below.
                authCode = HttpServletResponse.SC_BAD_REQUEST;
                authMessage = x.getMessage();
            }
        }


        // The superuser check applies to both the session path and the header path.
        if ( authCode != HttpServletResponse.SC_BAD_REQUEST && (userAuthenticated)) {
            /* just do a check to ensure superuser privilege;
               only superusers are let through.
            */
            User user = SecurityManager.getInstance().getUser(username);
            if (user!=null && user.getSuperUser()) {
               //authenticated superuser, so let through
               BaseUIGlobals.out.logDebug("user authorized..");
               authCode = HttpServletResponse.SC_OK;
               authMessage = "OK";
            } else {
               // not a superuser, so we can't log them in
               authCode = HttpServletResponse.SC_UNAUTHORIZED;
               authMessage = "Authorization Required";
            }
        }

        if ( authCode != HttpServletResponse.SC_OK ) {
            if ( authCode == HttpServletResponse.SC_UNAUTHORIZED ) {
               // The challenge tells the client to resend with Basic credentials.
               response.setHeader("www-authenticate", "Basic realm=\"B2B\"");
            }
            response.sendError(authCode, authMessage);
            result = false;
        } else {
            result = true;
        }

        return result;

    }

    /**
     * Always false.
     */
    protected boolean isSecurityEnabled() {
        return false;
    }



    /**
     * Records a failed login for the given key and locks it once the
     * configured number of consecutive failures is reached.
     * @param key
     * @return boolean: locked or not.
     */
    protected boolean storeLoginFailures(String key) {
		boolean lock = false;
		int failedCount = 0;
		UserLoginFailure loginFailures = null;
		
		loginFailures = sm.getUserLoginFailures( key );
		
        // A missing or non-numeric property makes parseInt throw. Zero or a negative value turns
        // off counting and locking.
        int maxFailedAttempts = Integer.parseInt(authenticationProperties.getProperty("InteropConsecFailedAttempts"));
        if ( maxFailedAttempts > 0 ) {
            // special case
            if ( maxFailedAttempts == 1 ) {
                // With a limit of 1, the first failure locks the key at once and stores no count.
                LockManager.lock(key, key, DEFAULT_ACCOUNT_LOCK);
            	return true;
            }
			if ( loginFailures != null ) {
				failedCount = loginFailures.getLoginfailures();
				// For example, with a limit of 3 and 2 stored failures, this failure makes 3. The
				// key is locked and its count is removed so counting restarts after the lock.
				if ( ++failedCount >= maxFailedAttempts ) {
					LockManager.lock(key, key, DEFAULT_ACCOUNT_LOCK);
					sm.removeUserLoginFailures( key );
					lock = true;
				} else {
					sm.saveUserLoginFailures( key, failedCount );
				}
			}
			else
			{ // no login failures.
				// The first failure for a key is stored as 1.
				sm.saveUserLoginFailures( key, ++failedCount );
			}
        }
    	return lock;
    }

    /**
     * This normalises the key under which login failures are stored, removed and locked.
     */
    protected String lockedLoginId(String key) {
    	// database vendor 4 stores login ids in lower case
    	if ( testProps.getDbVendor() == IJDBCProps.MYSQL )
    		key = key.toLowerCase();
		return key;
	}

    }
