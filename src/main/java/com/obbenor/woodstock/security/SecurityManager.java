/*
 * Central entry point for login checks, SSO handling, audit logging of SSL client certificates,
 * and the administration of users, groups, permissions, password policies and login-failure
 * records. The static initializer builds the single instance. It reads the connection pool name,
 * runs initialize() to load loggers, security properties and the SSO policy, and registers the
 * login and logout user-exit services; callers then reach the instance through getInstance(). Each
 * login check asks the login user exit to vote first and reports the outcome back to it
 * afterwards, and it fires security events on failure or on internal success. The SSO methods walk
 * the numbered provider classes in the policy. They record the winning class in the session, in
 * the request and in a static shared by all requests, and page validation and logout later reuse
 * that class. Lookups go through named caches in CacheManager and return null on a miss, while
 * removals disable the entity and save it.
 */
package com.obbenor.woodstock.security;

import com.obbenor.security.kcapi.X509Util;
import com.obbenor.woodstock.event.Event;
import com.obbenor.woodstock.event.EventProcessor;
import com.obbenor.woodstock.event.ExceptionLevel;
import com.obbenor.woodstock.event.InvalidEventException;
import com.obbenor.woodstock.security.authentication.ISSOProvider;
import com.obbenor.woodstock.security.authentication.SSOAuthenticationPolicy;
import com.obbenor.woodstock.security.authentication.SSOException;
import com.obbenor.woodstock.ui.sso.SSOSessionTable;
import com.obbenor.woodstock.ui.sso.SessionDataSSO;
import com.obbenor.woodstock.userexit.services.userlogin.UserLoginDataBean;
import com.obbenor.woodstock.userexit.services.userlogin.UserLoginUserExitHandler;
import com.obbenor.woodstock.userexit.services.userlogin.UserLoginUserExitReturnObject;
import com.obbenor.woodstock.userexit.services.userlogin.UserLoginUserExitStoreManager;
import com.obbenor.woodstock.userexit.services.userlogout.UserLogoutUserExitStoreManager;
import com.obbenor.woodstock.util.CommonUtil;
import com.obbenor.woodstock.util.FlatUtil;
import com.obbenor.woodstock.util.PasswordUtil;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.cache.CacheManager;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.util.frame.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SecurityManager {
	/**
	 * Connection pool name read from the framework properties in the static block; getConnection
	 * and freeConnection both pass it to JDBCService, so it must be set before either of them
	 * runs.
	 */
	private static String dbPool = null;
	/**
	 * Prefix placed in brackets ahead of the exception message when a certificate field cannot be
	 * read, giving text such as "[value not provided -<message>]" in the logged summary.
	 */
	private static final String VALUE_NOT_PROVIDED = "value not provided -";
	/**
	 * The one instance handed out by getInstance(); it is created and initialized in the static
	 * block, so every caller shares its SSO policy, signature exclusions and formatting flag.
	 */
	private static SecurityManager mysm = null;
	/**
	 * LOG and AUTHLOG are static but are assigned inside initialize(), so they stay null until the
	 * static block has run it; most messages in initialize go to both loggers.
	 */
	private static Logger LOG = null;
	private static Logger AUTHLOG = null;

	/**
	 * Names returned by AuthenticationService during initialize; a caller can replace the Vector
	 * through setAuthenticationNames.
	 */
	private Vector authentication_names = null;

	private SSOAuthenticationPolicy ssoAuthenticationPolicy = null;
	/**
	 * Class name of the provider that last authenticated an SSO user while a session existed.
	 * Because the field is static, one request's success changes the fallback that
	 * runSSOPageValidation uses for every later request. Starts as the default provider class and
	 * is never set to null.
	 */
	private static String lastSSOProviderClassUsed = "com.obbenor.woodstock.security.authentication.SSOProviderDefault";

	private static final String SECURITY_LOGID = "SecurityLogger";
	private static final String AUTHENTICATION_LOGID = "AuthenticationLogger";

	// needed for event processing
	public static final String LOGIN_FAILURE = "LoginFailure";
	public static final String INTERNAL_LOGIN = "InternalLogin";
	public static final String SYSTEM_MONITORING = "SystemMonitoring";
	public static final String SECURITY = "Security";
	public static final String DESCRIPTION = "DESCRIPTION";

	private static final String CLASS_NAME = "SecurityManager";

	/**
	 * The set of characters that are allowed in names which will be stored in Database or File System.
	 */
	private static String validCharsRegExp = "[^!@#%\\\\^*()+?,<>\\[\\]/'\"|;]*";

    private static final String SSL_CLIENT_AUTH_LOGGING_PARM = "ssl_client_auth_logging";
    /**
     * Chain-depth limit for SSL client certificate logging: 0 disables it, a negative value logs
     * the full chain, and a positive n logs only the first n certificates. Static, so a call to
     * initialize() on any instance resets it.
     */
    private static int SSL_CLIENT_AUTH_LOGGING = -1;
    /**
     * Signature-algorithm substrings that make formatSSLCertificateForLogging throw; stays null
     * when the ssl_sig_algo_exclusion property is absent or empty, or when it yields no tokens.
     */
    private String[] sig_exclusions;
    /**
     * When true, which is the default, a certificate field that fails to read is replaced by a
     * placeholder; when false, the last such failure is rethrown wrapped in a SecurityException.
     */
    private boolean sigPreventFormattingFailures;

	static {
		// The pool name and the instance are set up before the user-exit services are registered,
		// and all static field initializers above have already run because this block comes after
		// them in the source.
		dbPool = Manager.getProperties().getProperty("dbPool");
		mysm = new SecurityManager();
		mysm.initialize();
		try {
			// A failed registration is only logged, so the class still loads; the login methods
			// build UserLoginUserExitHandler with the same "system" name registered here.
			UserLoginUserExitStoreManager.getInstance().registerService("system");
			UserLogoutUserExitStoreManager.getInstance().registerService("LogoutUserExitService");
		} catch (Exception e) {
			LogService.logException(e);
		}
	}

    /**
     * Returns the instance built in the static block; if that construction throws, class loading
     * fails with an ExceptionInInitializerError instead.
     */
    public static SecurityManager getInstance() {
		return mysm;
	}

	/**
	 * Assigns the loggers first because every later step logs through them. It then parses the SSL
	 * logging level, loads the authentication names and the optional system properties, installs
	 * the SSO policy and reads the signature exclusions, all from the "security" properties. It
	 * can be called again to reread the configuration.
	 */
	public void initialize() {
		LOG = LogService.getLogger(SECURITY_LOGID);
		AUTHLOG = LogService.getLogger(AUTHENTICATION_LOGID);

		LOG.log("SecurityManager begin initialization....");
		AUTHLOG.log("SecurityManager begin initialization....");

		Properties props = Manager.getProperties("security");

        // Reset to unlimited first, so that reinitializing after the property has been removed
        // does not keep an earlier limit.
        SSL_CLIENT_AUTH_LOGGING = -1;  // enabled by default
        String sslClientAuthLogging = props.getProperty(SSL_CLIENT_AUTH_LOGGING_PARM);
        if( sslClientAuthLogging != null ){
        	// Accepted values are "none" for 0, "all" for -1, or a positive integer for that
        	// depth. For example "3" gives 3, while "0", "-2" or "abc" are logged as invalid and
        	// leave the level at -1, so only "none" turns logging off.
        	if( sslClientAuthLogging.equalsIgnoreCase("none") ){
        		SSL_CLIENT_AUTH_LOGGING = 0;
        	}else if( sslClientAuthLogging.equalsIgnoreCase("all") ){
        		SSL_CLIENT_AUTH_LOGGING = -1;
        	}else{
        		try{
        			int log_level = Integer.parseInt(sslClientAuthLogging);
        			if( log_level <= 0 ){
                		LOG.logError("SecurityManager.initialize() - the parameter: "+ SSL_CLIENT_AUTH_LOGGING_PARM +"=[" +sslClientAuthLogging+ "] is not a valid option.");
                		AUTHLOG.logError("SecurityManager.initialize() - the parameter: "+ SSL_CLIENT_AUTH_LOGGING_PARM +"=[" +sslClientAuthLogging+ "] is not a valid option.");
        			}else{
        				SSL_CLIENT_AUTH_LOGGING = log_level;
        			}
        		}catch(NumberFormatException nfe){
            		LOG.logError("SecurityManager.initialize() - the parameter: "+ SSL_CLIENT_AUTH_LOGGING_PARM +"=[" +sslClientAuthLogging+ "] is not a valid option.");
            		AUTHLOG.logError("SecurityManager.initialize() - the parameter: "+ SSL_CLIENT_AUTH_LOGGING_PARM +"=[" +sslClientAuthLogging+ "] is not a valid option.");
        		}
        	}
        }
        if( SSL_CLIENT_AUTH_LOGGING == 0 ){
    		LOG.log("SecurityManager SSL Client Authentication Logging is DISABLED");
    		AUTHLOG.log("SecurityManager SSL Client Authentication Logging is DISABLED");
        }else if( SSL_CLIENT_AUTH_LOGGING < 0 ){
    		LOG.log("SecurityManager SSL Client Authentication Logging is ENABLED and unrestricted. (complete cert chains will be logged)");
    		AUTHLOG.log("SecurityManager SSL Client Authentication Logging is ENABLED and unrestricted. (complete cert chains will be logged)");
        }else{
    		LOG.log("SecurityManager SSL Client Authentication Logging is ENABLED and restricted to " +SSL_CLIENT_AUTH_LOGGING+ " levels of cert chain logging.");
    		AUTHLOG.log("SecurityManager SSL Client Authentication Logging is ENABLED and restricted to " +SSL_CLIENT_AUTH_LOGGING+ " levels of cert chain logging.");
        }

        setAuthenticationNames(AuthenticationService.getAuthenticationNames());

        if (AUTHLOG.debug) {
            AUTHLOG.logDebug("SecurityManager Set optional system security properties");
        }

        Properties sysProperties = AuthenticationService.getSystemSecurityProps();
        // Copies each security system property over the JVM's current properties, overwriting any
        // existing key of the same name; nothing changes when the set is null or empty.
        if (sysProperties != null && sysProperties.size() > 0)  {
            Properties systemProperties = System.getProperties();
            systemProperties.putAll(sysProperties);
            System.setProperties(systemProperties);
        }

        Properties sysprops = System.getProperties();
        // Logs the effective trust store and key store paths after the merge, so values supplied
        // through the security properties appear here.
        AUTHLOG.log(new StringBuilder().append("SecurityManager").append("<Java System Props> {javax.net.ssl.trustStore = ").append(sysprops.getProperty("javax.net.ssl.trustStore")).append(", javax.net.ssl.keyStore = ").append(sysprops.getProperty("javax.net.ssl.keyStore")).append("}").toString());

        // Installing the policy through the setter also logs its settings, which needs LOG and
        // AUTHLOG to be assigned above.
        setSSOAuthenticationPolicy(SSOAuthenticationPolicy.createSSOAuthenticationPolicy(props));

        // Defaults to true when the property is absent; Boolean.parseBoolean treats anything other
        // than a case-insensitive "true" as false.
        sigPreventFormattingFailures = Boolean.parseBoolean(props.getProperty("ssl_cert_prevent_formatting_failures", "true"));
        String sig_excludes = props.getProperty("ssl_sig_algo_exclusion");
        if(null != sig_excludes && sig_excludes.length() > 0){
        	processSigExcludes(sig_excludes);
        }
        LOG.log("SecurityManager initialization complete.");
		AUTHLOG.log("SecurityManager initialization complete.");
	}

	/**
	 * Splits on spaces and commas, so "MD5, SHA1withRSA" yields ["MD5", "SHA1withRSA"]. The field
	 * is replaced only when at least one token is found, so a value made only of separators keeps
	 * the previous exclusions.
	 */
	private final void processSigExcludes(String excludes){
		StringTokenizer tk = new StringTokenizer(excludes, " ,");
		ArrayList<String> res = new ArrayList<String>();
		while(tk.hasMoreTokens()){
			String it = tk.nextToken();
			if( null != it && it.length() > 0 ){
				res.add(it);				
			}			
		}
		if( !res.isEmpty() ){
			sig_exclusions = res.toArray(new String[]{});
		}
        if (LOG.debug) {
            if(null != sig_exclusions){
            	LOG.logDebug("SecurityManager" + "::processSigExcludes " + res.toString());
            }
        }		
	}

	/**
	 * Only 0 disables logging; both the unlimited -1 and any positive depth count as enabled.
	 */
	public boolean isSSLClientAuthLoggingEnabled(){
		return (SSL_CLIENT_AUTH_LOGGING != 0);
	}
	/**
	 * Builds a numbered text block for the chain and logs it at debug level for every attempt, and
	 * logs it again at normal level when authentication failed. With a limit of 2 and a chain of 4
	 * certificates, only certificates 1 and 2 are formatted. Exceptions from
	 * formatSSLCertificateForLogging, for excluded algorithms or unreadable fields, reach the
	 * caller before anything is logged here.
	 */
	public void logSSLClientAuthentication(boolean isSuccessful, Certificate[] certs, String adapterName, String adapterType, String remoteIP, String protocol, String sessionId){
        if( isSSLClientAuthLoggingEnabled() ){
            String chain = "\nClient Certificate Chain\n";
            String certTagBase = "Certificate: ";
            String certLabel = "";
            int max_chain_depth = certs.length;
            // The limit applies only when it is positive and smaller than the chain; with -1, or
            // with a limit equal to or above the chain length, the whole chain is used.
            if( certs.length > SSL_CLIENT_AUTH_LOGGING && SSL_CLIENT_AUTH_LOGGING > 0 ){
            	max_chain_depth = SSL_CLIENT_AUTH_LOGGING;
            }
            for(int i = 0; i < max_chain_depth; i++){
            	certLabel = certTagBase + (i+1) + "   " + formatSSLCertificateForLogging(certs[i]) + "\n";
            	chain = chain + certLabel;
            }
            AUTHLOG.logDebug("SecurityManager" + " SSL Client Authentication: "+ (isSuccessful?"SUCCEEDED":"FAILED") +" Protocol: [" + protocol + "] Remote IP: [" +  remoteIP + "] \nAdapterName: ["+ adapterName + "] AdapterType: [" + adapterType + "] SessionId: [" +sessionId+"] " + chain);
            if(!isSuccessful){
            	AUTHLOG.log("SecurityManager" + " SSL Client Authentication: FAILED "+" Protocol: [" + protocol + "] Remote IP: [" +  remoteIP + "] \nAdapterName: ["+ adapterName + "] AdapterType: [" + adapterType + "] SessionId: [" +sessionId+"] " + chain);
            }
        }
	}

	/**
	 * Turns one certificate into a multi-line summary, reading each field in its own try so that
	 * one unreadable field does not hide the rest. After the summary is logged at debug level, the
	 * method throws if any field failed while failures are not prevented, or if the signature
	 * algorithm contains an excluded substring.
	 */
	private String formatSSLCertificateForLogging(Certificate cert){

        X509Certificate x509 = null;
        // A certificate of another type raises ClassCastException here; the method then logs the
        // problem and returns an empty string, so no exclusion check runs for that certificate.
        try{
        	x509 = (X509Certificate)cert;
        }catch(Exception e){
        	LOG.logError("SecurityManager.formatSSLCertificateForLogging() - failed to downcast x509certificate for ssl client auth logging. "
        			+"Certificate is not a X509 certificate. Cert:" + cert.toString());
        	return "";
        }
        
        String serial;
        String issuer;
        String subject;
        String validfrom;
        String validto;
        String signaturealgo;
        String thumbprintalgo;
        String thumbprint;
        // Holds the most recent field failure; earlier failures are overwritten, so only the last
        // one is wrapped if it is rethrown.
        Throwable t = null;
        
        try{
        	serial = x509.getSerialNumber().toString();
        }catch(Throwable e){
            t = e;
            serial = "[" + VALUE_NOT_PROVIDED + e.getMessage() + "]";
        }
        try{
        	issuer = x509.getIssuerDN().toString();
        }catch(Throwable e){
            t = e;
            issuer = "[" + VALUE_NOT_PROVIDED + e.getMessage() + "]";
        }
        try{
        	subject = x509.getSubjectDN().toString();
        }catch(Throwable e){
            t = e;
            subject = "[" + VALUE_NOT_PROVIDED + e.getMessage() + "]";
        }
        try{
        	validfrom = x509.getNotBefore().toString();
        }catch(Throwable e){
            t = e;
            validfrom = "[" + VALUE_NOT_PROVIDED + e.getMessage() + "]";
        }
        try{
        	validto =x509.getNotAfter().toString();
        }catch(Throwable e){
            t = e;
            validto = "[" + VALUE_NOT_PROVIDED + e.getMessage() + "]";
        }
        try{
        	signaturealgo = x509.getSigAlgName();        	
        }catch(Throwable e){
            t=e;
            signaturealgo = "[" + VALUE_NOT_PROVIDED + e.getMessage() + "]";
        }
        try{        	
        	thumbprintalgo = X509Util.getThumbprintAlgorithm();
        }catch(Throwable e){
            t=e;
            thumbprintalgo = "[" + VALUE_NOT_PROVIDED + e.getMessage() + "]";
        }
        try{
        	thumbprint = X509Util.getThumbprint(x509);
        }catch(Throwable e){
            t=e;
            thumbprint = "[" + VALUE_NOT_PROVIDED + e.getMessage() + "]";
        }        

        StringBuilder sb = new StringBuilder(400);

        sb.append("X509 Certificate SerialNumber: "+serial).append('\n');
        sb.append("  Issuer: "+issuer).append('\n');
        sb.append("  Subject: "+subject).append('\n');
        sb.append("  Valid from: "+validfrom+"   to: "+validto).append('\n');
        sb.append("  Signature Algorithm: "+signaturealgo).append('\n');
        sb.append("  Thumbprint Algorithm: "+thumbprintalgo).append('\n');
        sb.append("  Thumbprint: "+thumbprint);

        String res = sb.toString(); 

        if (LOG.debug) {
            LOG.logDebug("SecurityManager" + "::formatSSLCertificateForLogging: " + res);
        }
        
        // Checked before the exclusions, so with prevention turned off a field failure takes
        // precedence over an excluded algorithm.
        if(null != t && !sigPreventFormattingFailures){
        	throw new SecurityException(t);
        }
       
        // The match is a case-sensitive substring test: the exclusion "MD5" rejects "MD5withRSA"
        // but not "md5withrsa". If the algorithm name itself could not be read, the placeholder
        // text is what gets tested.
        if(null != sig_exclusions){
        	for(String it : sig_exclusions)
        		if( null != it && signaturealgo.contains(it)){
                throw new SecurityException("ssl certificate signature algorithm:" + signaturealgo + 
                		" has been excluded in security.properties(ssl_sig_algo_exclusion)");        			
        		}        	
        }

        return res;
	}

	/**
	 * Password login with isSSORequest false, so the SSO shortcut in the three-argument form never
	 * applies here.
	 */
	public boolean isAuthenticated(String userid, String challengePassword) {
		return isAuthenticated(userid, challengePassword, false);
	}
	
	/**
	 * Public-key login. It runs the pre-authenticate user exit, then, for an existing enabled
	 * user, loads the SSH authentication class by name and calls its isAuthenticated(User, Object)
	 * through reflection. Any exception along that path is logged and counts as a failure. When
	 * authInfo or userid is null it returns false at once, without the post-fail exit.
	 */
	public boolean isAuthenticated(String userid, Object authInfo) {
		
		//Initialize the useLoginDataBean
		UserLoginDataBean dataBean = new UserLoginDataBean();
		dataBean.setUserID(userid);
		dataBean.setPassword (null);
		dataBean.setSO (false);
		dataBean.setAuthObj(authInfo);
		
		UserLoginUserExitHandler userExitHandler = new UserLoginUserExitHandler("system");
		
		// A negative vote from the user exit ends the attempt before the user is looked up; the
		// post-fail exit still runs so plugins see the outcome.
		UserLoginUserExitReturnObject robj = userExitHandler.UserLoginUserExit_preAuthenticate(dataBean);
		if(! robj.getVote()){
			// account temporary disabled by user exit plugin
			AUTHLOG.logDebug("UserLogin UserExit prevented account login "+robj.getMessage());
			robj =userExitHandler.UserLoginUserExit_postAuthenticateFail(dataBean);
			return false;
		}

		String keyName = null;
		   System.out.println("Audit: perform public key auth");
		if(authInfo != null && userid != null){
			//public key authentication
           User tmpUser=getUser(userid);
           if(tmpUser != null && tmpUser.isEnabled()){
               boolean result = false;
               try{
                   // SSHAuthentication is resolved by reflection
                   Object sshAuthentication = Class.forName("com.obbenor.woodstock.ssh.util.SSHAuthentication").newInstance();
                   Method m = sshAuthentication.getClass().getMethod("isAuthenticated", new Class[]{User.class, Object.class});
                   // A null return from the invoked method leaves result false.
                   Boolean resultB = (Boolean)m.invoke(sshAuthentication, new Object[]{tmpUser, authInfo});
                   if(resultB != null){
                       result=resultB.booleanValue();
                   }
               }catch(ClassNotFoundException cnfe){
           		   LOG.logException("Exception in authentication", cnfe);
               }catch(SecurityException se){
           		   LOG.logException("Exception in authentication", se);
               }catch(InstantiationException ie){
           		   LOG.logException("Exception in authentication", ie);
               }catch(InvocationTargetException ite){
           		   LOG.logException("Exception in authentication", ite);
               }catch(IllegalArgumentException iae){
           		   LOG.logException("Exception in authentication", iae);
               }catch(IllegalAccessException iace){
           		   LOG.logException("Exception in authentication", iace);
               }catch(Exception e){
           		   LOG.logException("Exception in authentication", e);
               }
               if(result == false){
                   AUTHLOG.log("SecurityManagerAudit: failed in public key auth on userToAuth " + userid +": key name " + keyName);
                   robj =userExitHandler.UserLoginUserExit_postAuthenticateFail(dataBean);
                   return false;
               }else{
					userExitHandler.UserLoginUserExit_postAuthenticateSuccess(dataBean);
					return true;
			   }
			}else{
	            // An unknown or disabled user fires the same LOGIN_FAILURE event as the password
	            // path and then falls through to the final return false.
	            AUTHLOG.log(new StringBuilder().append("SecurityManager").append(" user:").append(userid).append(" authorization FAILED").append(" - User is not defined").toString());
				fireSecurityFailureEvent(LOGIN_FAILURE, 14, ExceptionLevel.NORMAL, FlatUtil.createGUID(), System.currentTimeMillis(), userid, SECURITY, LOGIN_FAILURE, "User doesn't exist");
				robj =userExitHandler.UserLoginUserExit_postAuthenticateFail(dataBean);
			}
		} else {
			return false;
		}
		
		return false;
	}

	/**
	 * Runs the user-exit vote, looks the user up in the cache, then decides. An unknown or
	 * disabled user fails with a LOGIN_FAILURE event. For an SSO request, with SSO enabled and an
	 * LDAP-authenticated user, no password is checked; otherwise AuthenticationService checks the
	 * password with the policy flag set to false. Success runs the post-success exit, and failure
	 * logs, fires LOGIN_FAILURE and runs the post-fail exit.
	 */
	public boolean isAuthenticated(String userid, String challengePassword, boolean isSSORequest) {
		boolean result = false;

		if (AUTHLOG.debug) {
			AUTHLOG.logDebug("SecurityManager" + " user:" + userid + " attempting to log in (SSO:" + isSSORequest + ")");
		}

		//Initialize the useLoginDataBean
		UserLoginDataBean dataBean = new UserLoginDataBean();
		dataBean.setUserID(userid);
		dataBean.setPassword (challengePassword);
		dataBean.setSO (isSSORequest);
		dataBean.setAuthObj(null);
		//Trigger User Login UserExit
		
		UserLoginUserExitHandler userExitHandler = new UserLoginUserExitHandler("system");
		
		UserLoginUserExitReturnObject robj = userExitHandler.UserLoginUserExit_preAuthenticate(dataBean);
		if(! robj.getVote()){
			// account temporary disabled by user exit plugin
			AUTHLOG.logDebug("UserLogin UserExit prevented account login "+robj.getMessage());
			robj =userExitHandler.UserLoginUserExit_postAuthenticateFail(dataBean);
			return false;
		}
			
			
		User gisUser = getUser(userid);

		if (gisUser != null && gisUser.isEnabled()) {
			// This shortcut lets authenticateUserToSSO pass the placeholder password "na": for an
			// LDAP-authenticated user the password is never examined.
			if (isSSORequest && (this.isSSOAuthenticationEnabled()) && gisUser.isLDAPAuthenticated())
				result = true;
			else {
				try {
					// An exception from the authentication service is logged and leaves result
					// false, so it is treated like a wrong password.
					result = AuthenticationService.isAuthenticated(gisUser, challengePassword, false);
				} catch (Exception e) {
					AUTHLOG.logException(CLASS_NAME + ".isAuthenticated()", e);
				}
			}
			AUTHLOG.logDebug(new StringBuilder().append("SecurityManager").append(" user:").append(userid).append(" authorization ").append(result?"SUCCEEDED":"FAILED").append(" (SSO:").append(isSSORequest).append(")").toString());
			if (result) {
				// The value is compared with equals only when it is non-null, so INTERNAL_LOGIN
				// fires only for an exact "INTERNAL".
				if (gisUser.getAuthenticatedBy() != null && gisUser.getAuthenticatedBy().equals("INTERNAL")) {
					fireSecurityEvent(INTERNAL_LOGIN, 14, ExceptionLevel.NORMAL, FlatUtil.createGUID(), System.currentTimeMillis(), userid, SECURITY, INTERNAL_LOGIN, "User " + userid + " internally authenticated.");
				}
				userExitHandler.UserLoginUserExit_postAuthenticateSuccess(dataBean);
			} else{
				AUTHLOG.log(new StringBuilder().append("SecurityManager").append(" user:").append(userid).append(" authorization FAILED").append(" (SSO:").append(isSSORequest).append(")").toString());
				fireSecurityFailureEvent(LOGIN_FAILURE, 14, ExceptionLevel.NORMAL, FlatUtil.createGUID(), System.currentTimeMillis(), userid, SECURITY, LOGIN_FAILURE, "User " + userid + " authorization/authentication FAILED.");
				robj = userExitHandler.UserLoginUserExit_postAuthenticateFail(dataBean);
			}
			
		} else {
			AUTHLOG.log(new StringBuilder().append("SecurityManager").append(" user:").append(userid).append(" authorization FAILED").append(" - User is not defined").toString());
			fireSecurityFailureEvent(LOGIN_FAILURE, 14, ExceptionLevel.NORMAL, FlatUtil.createGUID(), System.currentTimeMillis(), userid, SECURITY, LOGIN_FAILURE, "User doesn't exist");
			robj = userExitHandler.UserLoginUserExit_postAuthenticateFail(dataBean);
		}

		return result;
	}

	/**
	 * Same flow as the three-argument form, except that usePwdPolicy is passed to
	 * AuthenticationService.isAuthenticated in place of false.
	 */
	public boolean isAuthenticated(String userid, String challengePassword, boolean isSSORequest,boolean usePwdPolicy) {
		boolean result = false;

		if (AUTHLOG.debug) {
			AUTHLOG.logDebug("SecurityManager" + " user:" + userid + " attempting to log in (SSO:" + isSSORequest + ")");
		}

		//Initialize the useLoginDataBean
		UserLoginDataBean dataBean = new UserLoginDataBean();
		dataBean.setUserID(userid);
		dataBean.setPassword (challengePassword);
		dataBean.setSO (isSSORequest);
		dataBean.setAuthObj(null);
		//Trigger User Login UserExit
		
		UserLoginUserExitHandler userExitHandler = new UserLoginUserExitHandler("system");
		
		UserLoginUserExitReturnObject robj = userExitHandler.UserLoginUserExit_preAuthenticate(dataBean);
		if(! robj.getVote()){
			// account temporary disabled by user exit plugin
			AUTHLOG.logDebug("UserLogin UserExit prevented account login "+robj.getMessage());
			userExitHandler.UserLoginUserExit_postAuthenticateFail(dataBean);
			return false;
		}
			
			
		User gisUser = getUser(userid);

		if (gisUser != null && gisUser.isEnabled()) {
			if (isSSORequest && (this.isSSOAuthenticationEnabled()) && gisUser.isLDAPAuthenticated())
				result = true;
			else {
				try {
					result = AuthenticationService.isAuthenticated(gisUser, challengePassword, usePwdPolicy);
				} catch (Exception e) {
					AUTHLOG.logException(CLASS_NAME + ".isAuthenticated()", e);
				}
			}
			AUTHLOG.logDebug(new StringBuilder().append("SecurityManager").append(" user:").append(userid).append(" authorization ").append(result?"SUCCEEDED":"FAILED").append(" (SSO:").append(isSSORequest).append(")").toString());
			if (result) { 	
				if (gisUser.getAuthenticatedBy() != null && gisUser.getAuthenticatedBy().equals("INTERNAL")) {			
					System.out.println("FIRING the normal event for internal login success.");
					fireSecurityEvent(INTERNAL_LOGIN, 14, ExceptionLevel.NORMAL, FlatUtil.createGUID(), System.currentTimeMillis(), userid, SECURITY, INTERNAL_LOGIN, "User " + userid + " internally authenticated.");	    			
				}
				userExitHandler.UserLoginUserExit_postAuthenticateSuccess(dataBean);
			} else{
				AUTHLOG.log(new StringBuilder().append("SecurityManager").append(" user:").append(userid).append(" authorization FAILED").append(" (SSO:").append(isSSORequest).append(")").toString());
				fireSecurityFailureEvent(LOGIN_FAILURE, 14, ExceptionLevel.NORMAL, FlatUtil.createGUID(), System.currentTimeMillis(), userid, SECURITY, LOGIN_FAILURE, "User " + userid + " authorization/authentication FAILED.");
				robj = userExitHandler.UserLoginUserExit_postAuthenticateFail(dataBean);
			}
			
		} else {
			AUTHLOG.log(new StringBuilder().append("SecurityManager").append(" user:").append(userid).append(" authorization FAILED").append(" - User is not defined").toString());
			fireSecurityFailureEvent(LOGIN_FAILURE, 14, ExceptionLevel.NORMAL, FlatUtil.createGUID(), System.currentTimeMillis(), userid, SECURITY, LOGIN_FAILURE, "User doesn't exist");
			robj = userExitHandler.UserLoginUserExit_postAuthenticateFail(dataBean);
		}

		return result;
	}

	/**
	 * Precondition: userid must name an existing cached user, because the User from getUser is
	 * used directly.
	 */
	public String getAuthenticatedBy(String userid) {
		User gisUser = getUser(userid);
		return gisUser.getAuthenticatedBy();
	}

	public AuthenticationProps getAuthentication(String aname) {
		return AuthenticationService.getProps(aname);
	}

	public static void setAuthentication(String aname, AuthenticationProps ap) {
		AuthenticationService.setAuthentication(aname, ap);
	}

	public void addNewAuthentication(String aname, AuthenticationProps ap) {
		AuthenticationService.addNewAuthentication(aname, ap);
	}

	/**
	 * @return SSOAuthenticationPolicy
	 */
	public SSOAuthenticationPolicy getSSOAuthenticationPolicy() {
		// Returns clone() of the installed policy rather than the field itself; changing the
		// returned object installs nothing, which only setSSOAuthenticationPolicy does.
		return (SSOAuthenticationPolicy) ssoAuthenticationPolicy.clone();
	}

	public Vector getAuthenticationNames() {
		return authentication_names;
	}

	public void setAuthenticationNames(Vector _v) {
		authentication_names = _v;
	}

	/**
	 * Replaces the policy that every SSO method reads, then logs its enabled flags, plug-in count
	 * and full settings to both loggers; newPolicy must not be null because its getters are called
	 * right away.
	 */
	public void setSSOAuthenticationPolicy(SSOAuthenticationPolicy newPolicy) {
		this.ssoAuthenticationPolicy = newPolicy;
		LOG.log("SecurityManager SSO Authentication - A new SSO Authentication Policy has been installed.");
		LOG.log("SecurityManager SSO Authentication:" + (ssoAuthenticationPolicy.isEnabled() ? "Enabled" : "Disabled"));
		LOG.log("SecurityManager SSO Authentication on Page:" + (ssoAuthenticationPolicy.isPageValidationEnabled() ? "Enabled" : "Disabled"));
		LOG.log("SecurityManager Number of SSO Authentication Plug-In:" + ssoAuthenticationPolicy.getNumberSSOClasses());
		LOG.log("SecurityManager SSO configuration policy...." + ssoAuthenticationPolicy.toString());

		AUTHLOG.log("SecurityManager SSO Authentication - A new SSO Authentication Policy has been installed.");
		AUTHLOG.log("SecurityManager SSO Authentication:" + (ssoAuthenticationPolicy.isEnabled() ? "Enabled" : "Disabled"));
		AUTHLOG.log("SecurityManager SSO Authentication on Page:" + (ssoAuthenticationPolicy.isPageValidationEnabled() ? "Enabled" : "Disabled"));
		AUTHLOG.log("SecurityManager Number of SSO Authentication Plug-In:" + ssoAuthenticationPolicy.getNumberSSOClasses());
		AUTHLOG.log("SecurityManager SSO configuration policy...." + ssoAuthenticationPolicy.toString());

	}

	/**
	 * The properties for aname must exist, because their enabled field is read directly.
	 */
	public boolean isAuthenticationEnabled(String aname) {
		AuthenticationProps aprops = AuthenticationService.getProps(aname);
		return (aprops.enabled);
	}

	

	/**
	 * True when a cookie named exactly SCI_DLSSO_LOGOUT holds "loggedout" in any letter case;
	 * false when the request carries no cookies.
	 */
	public boolean isUserLoggedout(HttpServletRequest request){
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (int i=0; i < cookies.length; i++) {
				if((cookies[i].getName()).equals("SCI_DLSSO_LOGOUT") && (cookies[i].getValue()).equalsIgnoreCase("loggedout")){
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * @return boolean
	 */
	public boolean isSSOAuthenticationEnabled() {
		// Reads only the policy's enabled flag; isSSOValidationEnabled also requires at least one
		// provider class.
		return (ssoAuthenticationPolicy.isEnabled());
	}

	/**
	 * Reads with_user_bind straight from the properties for aname, which must exist.
	 */
	public boolean isBindingUsers(String aname) {
		AuthenticationProps aprops = AuthenticationService.getProps(aname);
		return (aprops.with_user_bind);
	}

	public Logger getLogger() {
		return LOG;
	}

	public Logger getAuthenticationLogger() {
		return AUTHLOG;
	}

	public String getSSOAuthenticationHeader() {
		return (ssoAuthenticationPolicy.getHttpUserIdHeader());
	}

	/**
	 * Each userCan method looks the user up in the cache and delegates to the matching User check;
	 * uid must name an existing user.
	 */
	public boolean userCanRead(String uid, String perm) {
		User u = getUser(uid);
		return u.canRead(perm);
	}

	public boolean userCanWrite(String uid, String perm) {
		User u = getUser(uid);
		return u.canWrite(perm);
	}

	public boolean userCanExecute(String uid, String perm) {
		User u = getUser(uid);
		return u.canExecute(perm);
	}

	public boolean userCanDelete(String uid, String perm) {
		User u = getUser(uid);
		return u.canDelete(perm);
	}

	/**
	 * Plain-password overload: it forwards a null salt, so pass is stored as given rather than
	 * hashed here.
	 */
	public boolean addUser(String uid, String pass, String lang, String email, String fname, String lname, String pager, String version, String downloadtime, boolean superuser, String parentid, String entityid,
	                int timeout, String principal) {
		return addUser(uid, pass, null, lang, email, fname, lname, pager, version, downloadtime, superuser, parentid, entityid, timeout, principal);
	}
	
	/**
	 * Hashes pass with a new salt from PasswordUtil.getSalt() and forwards the hash together with
	 * the encoded salt, so the stored password and its salt stay paired.
	 */
	public boolean addUserWithPass(String uid, String pass, String lang, String email, String fname, String lname, String pager, String version, String downloadtime, boolean superuser, String parentid, String entityid,
	                int timeout, String principal) {
		byte[] salt = PasswordUtil.getSalt();	
		String newPass = PasswordUtil.hashPassword( pass, salt );
		String newSalt = PasswordUtil.getEncodedSalt( salt );
		return addUser(uid, newPass, newSalt, lang, email, fname, lname, pager, version, downloadtime, superuser, parentid, entityid, timeout, principal);
	}
	
	/**
	 * Creates a user or revives an inactive one, and returns false when the id belongs to a user
	 * whose status is 1 or who is still enabled. A new user is built with status 1. An existing
	 * inactive user has its attributes overwritten through changeUserAttributes, again with status
	 * 1, and is marked as not new. Principal defaults to "System", and the result is what
	 * User.save() reports.
	 */
	public boolean addUser(String uid, String pass, String salt, String lang, String email, String fname, String lname, String pager, String version, String downloadtime, boolean superuser, String parentid, String entityid,
            int timeout, String principal) {
		User u = getUser(uid);
		boolean isUserActive = true;
		// The assignment inside the condition records whether an existing user is active; for a
		// new user isUserActive stays true, so setNewUser(false) runs only for revived records.
		if (u != null && (isUserActive = u.getStatus() == 1)) {
			// Active User
			return false;
		}
		if (principal == null) {
			principal = "System";
		}
		if (u == null) {
			u = new User(uid, pass, lang, email, fname, lname, pager, version, null, superuser, parentid, entityid, 1, timeout);
		} else {
			// A user whose status is not 1 is still refused when isEnabled() is true, so both
			// checks must pass before the record is reused.
			if (u.isEnabled()) {
				return false;
			}
			u.changeUserAttributes(pass, lang, email, fname, lname, pager, version, null, superuser, parentid, entityid, 1, timeout);
		}
		u.setPrincipal(principal);
		// The salt is null in the plain-password overloads and the encoded salt in the WithPass
		// overloads.
		u.setSalt(salt);
		if (!isUserActive) {
			u.setNewUser(false);
		}
		boolean status = u.save();
		if (status) {
		    u = getUser(uid);
		}
		return status;
	}
	
	public boolean addUser(String uid, String pass, String lang, String email, String fname, String lname, String pager, String version, String downloadtime, boolean superuser, String parentid, String entityid,
	                int timeout, String principal, String authorizeduserkey) {
		return addUser(uid, pass, null, lang, email, fname, lname, pager, version, downloadtime, superuser, parentid, entityid, timeout, principal, authorizeduserkey);
	}

	public boolean addUserWithPass(String uid, String pass, String lang, String email, String fname, String lname, String pager, String version, String downloadtime, boolean superuser, String parentid, String entityid,
	                int timeout, String principal, String authorizedUserKey) {
		// Supplies an empty policy id and forwards to the overload that hashes.
		return addUserWithPass(uid, pass, lang, email, fname, lname, "", pager, version, downloadtime, superuser, parentid, entityid, timeout, principal, authorizedUserKey);

	}

	/**
	 * Hashes the same way as the other WithPass overload, then forwards to the full form that also
	 * stores the policy id and the remote user key.
	 */
	public boolean addUserWithPass(String uid, String pass, String lang, String email, String fname, String lname, String policyID, String pager, String version, String downloadtime, boolean superuser, String parentid, String entityid,
            int timeout, String principal, String authorizeduserkey) {
		byte[] salt = PasswordUtil.getSalt();	
		String newPass = PasswordUtil.hashPassword( pass, salt );
		String newSalt = PasswordUtil.getEncodedSalt( salt );
		return addUser(uid, newPass, newSalt, lang, email, fname, lname, policyID, pager, version, downloadtime, superuser, parentid, entityid, timeout, principal, authorizeduserkey);
	}
	public boolean addUser(String uid, String pass, String salt, String lang, String email, String fname, String lname, String pager, String version, String downloadtime, boolean superuser, String parentid, String entityid,
            int timeout, String principal, String authorizeduserkey) {
		return addUser(uid, pass, salt, lang, email, fname, lname, "", pager, version, downloadtime, superuser, parentid, entityid, timeout, principal, authorizeduserkey);
	}
	/**
	 * Applies the same create-or-revive rules as the fifteen-argument addUser, and also stores a
	 * policy id, with null turned into "". The authorized user key is stored on the user and, when
	 * the user has an extension object, as that object's single remote key.
	 */
	public boolean addUser(String uid, String pass, String salt, String lang, String email, String fname, String lname, String policyID, String pager, String version, String downloadtime, boolean superuser, String parentid, String entityid,
	                int timeout, String principal, String authorizeduserkey) {
		User u = getUser(uid);
		boolean isUserActive = true;
		if(u != null&&( isUserActive=u.getStatus()==1)){
			// Active User
			return false;
		}
		if(principal == null){
			principal = "System";
		}
		if (u == null) {							
			u = new User(uid, pass, lang, email, fname, lname, pager, version, null, superuser, parentid, entityid, 1, timeout);			
		} else {
			if(u.isEnabled())
				return false;
			u.changeUserAttributes(pass, lang, email, fname, lname, pager, version, null, superuser, parentid, entityid, 1, timeout);
		}
		u.setPolicyID(policyID == null? "" : policyID);
		u.setPrincipal(principal);
		u.setSalt(salt);
		// The extension takes an array; its one element holds the key, and it is set only when
		// getUserExt() is non-null.
		String[] v = {authorizeduserkey};
		if(u.getUserExt() != null){
		    u.getUserExt().setRemoteUserKeys(v);
		}		
		if (!isUserActive) {
		    u.setNewUser(false);
		}
		if (!isUserActive) {
		    u.setNewUser(false);
		}
		u.setRemoteUserKey(authorizeduserkey);
		boolean status = u.save();
		if(status){
			u = getUser(uid);			
		}

		return status;
	}

	public boolean addUser(String uid, String pass, String lang, String email, String fname, String lname, String pager, String version, String downloadtime, boolean superuser, String parentid, String entityid,
	                int timeout) {
		return	addUser(uid, pass, lang, email, fname, lname, pager, version, downloadtime, superuser, parentid, entityid, timeout, null);
	}

	public boolean addUser(String uid, String pass, String salt, String lang, String email, String fname, String lname, String pager, String version, String downloadtime, boolean superuser, String parentid, String entityid,
            int timeout) {
		return	addUser(uid, pass, salt, lang, email, fname, lname, pager, version, downloadtime, superuser, parentid, entityid, timeout, null);
	}

	public boolean addUserWithPass(String uid, String pass, String lang, String email, String fname, String lname, String pager, String version, String downloadtime, boolean superuser, String parentid, String entityid,
	                int timeout) {
		return addUserWithPass(uid, pass, lang, email, fname, lname, pager, version, downloadtime, superuser, parentid, entityid, timeout, null);
				
	}

	/**
	 * Refuses any existing id, active or not, unlike addUser, which can revive inactive users. The
	 * new user gets an empty password and is flagged LDAP-authenticated with the given security
	 * code.
	 */
	public boolean addLDAPAuthenticatedUser(String uid, String lang, String email, String fname, String lname, String pager, String version, String downloadtime, boolean superuser, String parentid, String entityid,
	                int timeout, int _securityCode) {
		User u = getUser(uid);
		if (u != null)
			return false;
		u = new User(uid, "", lang, email, fname, lname, pager, version, null, superuser, parentid, entityid, 1, timeout);
		u.setLDAPAuthenticated(_securityCode);
		boolean status = u.save();
		if (status) {
			u = getUser(uid);			
		}
		return status;
	}

	/**
	 * Saves only when disable() reports a change; otherwise it returns false without saving.
	 * userid must name an existing user.
	 */
	public boolean disableUser(String userid) {
		User u = getUser(userid);
		if (u.disable()) {
			return u.save();
		} else {
			return false;
		}
	}

	/**
	 * Mirrors disableUser: it saves only when enable() returns true.
	 */
	public boolean enableUser(String userid) {
		User u = getUser(userid);
		if (u.enable())
			return u.save();
		else
			return false;
	}

	/**
	 * The list methods below delegate straight to static loaders on User, Group, Permission and
	 * PwdPolicy, passing the where, whereName and order strings on unchanged.
	 */
	public Vector listAllUsers() {
		return User.loadAllUsers();
	}

	/**
	 * @return Vector
	 */
	public Vector listAllUserNames() {
		return User.loadAllUserNames();
	}
	
	/**
	 * @return Vector
	 */
	public Vector listAllPolicies() {
		return PwdPolicy.loadAllPwdPolicies();
	}
	
	public Vector listUsers(String user) {
		return User.loadUsers(user);
	}

	public Vector listUsers(String where, String whereName, String order) {
		return User.loadUsers(where, whereName, order);
	}

	public Vector listUsers(String where, String whereName, String order, boolean lazy) {
		return User.loadUsers(where, whereName, order, lazy);
	}

	public Vector listUsersByGroup(String where, String order, ArrayList groups) {
		return User.loadUsersByGroup(where, order, groups);
	}

	public String[] listUsersForPermission(String perm) {
		return User.loadUserNamesForPermission(perm);
	}

	public String[] listDirectUsersForPermission(String perm) {
		return User.loadDirectUserNamesForPermission(perm);
	}

	public Vector listAllGroups() {
		return Group.loadAllGroups();
	}

	public Vector listGroups(String filter) {
		return Group.loadGroups(filter);
	}

	public Vector listGroups(String where, String whreName, String order) {
		return Group.loadGroups(where, whreName, order);
	}

	public Vector listAllApplicationPermissions() {
		return listAllApplicationPermissions(true);
	}
	
	/**
	 * Limits loading to the types Permission reports as application permission types; the
	 * no-argument form asks for all details.
	 */
	public Vector listAllApplicationPermissions(boolean loadAllDetails) {
		return Permission.loadPermissionsByType(Permission.getApplicationPermissionTypes(), loadAllDetails);
	}

	public Vector listAllPermissions() {
		return Permission.loadAllPermissions();
	}

	public Vector listPermissionsByType(String[] perm_types) {
		return Permission.loadPermissionsByType(perm_types);
	}

	public Hashtable listAllPermissionsHash() {
		return Permission.loadAllPermissionsHash();
	}

	public Vector listPermissions(String filter) {
		return Permission.loadPermissions(filter);
	}

	public Vector listApplicationPermissions(String where, String whereName, String order) {
		return Permission.listApplicationPermissions(where,whereName,order);
	}
	
	public Vector listPermissions(String where, String whereName, String order) {
		return Permission.loadPermissions(where, whereName, order);
	}
	
	public Vector listPwdPolicies(String where, String whereName, String order) {
		return PwdPolicy.loadPwdPolicies(where,whereName,order);
	}

	/**
	 * Returns null when the group id is not in the cache.
	 */
	public Permission[] listGroupPermsByType(String groupid, String permType) {
		Group g = getGroup(groupid);
		if (g == null)
			return null;
		return g.listPermsByType(permType);
	}

	/**
	 * Maps the user's group ids to display names through the group cache, so every id that
	 * listGroups returns must resolve to a cached group. Returns null for an unknown user.
	 */
	public String[] listGroupNamesForUser(String uid) {
		User u = getUser(uid);
		if (u == null)
			return null;
		String[] list = u.listGroups();
		String[] namelist = new String[list.length];
		for (int i = 0; i < list.length; i++) {
			Group grp = getGroup(list[i]);
			namelist[i] = grp.getGroupName();
		}
		return namelist;
	}

	/**
	 * Does the same id-to-name mapping for the groups returned by the given group's listGroups.
	 */
	public String[] listGroupsForGroup(String gid) {
		Group g = getGroup(gid);
		if (g == null)
			return null;
		String[] list = g.listGroups();
		String[] namelist = new String[list.length];
		for (int i = 0; i < list.length; i++) {
			Group grp = getGroup(list[i]);
			namelist[i] = grp.getGroupName();
		}
		return namelist;
	}

	/**
	 * Unlike listGroupNamesForUser, this returns the raw ids from User.listGroups.
	 */
	public String[] listGroupsForUser(String userid) {
		User u = getUser(userid);
		if (u == null)
			return null;
		return u.listGroups();
	}

	public String[] listDirectGroupsForPermission(String perm) {
		return Group.loadDirectGroupNamesForPermission(perm);

	}

	/**
	 * The three user-permission methods differ only in the selector passed to getPermIDsForUser:
	 * -1 here, 0 for disabled and 1 for enabled. All three return null for an unknown user.
	 */
	public String[] listPermissionsForUser(String userid) {
		User u = getUser(userid);
		if (u == null)
			return null;
		return u.getPermIDsForUser(-1);
	}

	public String[] listDisabledPermissionsForUser(String userid) {
		User u = getUser(userid);
		if (u == null)
			return null;
		return u.getPermIDsForUser(0);
	}

	public String[] listEnabledPermissionsForUser(String userid) {
		User u = getUser(userid);
		if (u == null)
			return null;
		return u.getPermIDsForUser(1);
	}

	public String[] listPermissionsForGroup(String gid) {
		Group g = getGroup(gid);
		if (g == null)
			return null;
		return g.getPermIDsForGroup();
	}

	/**
	 * Both connection helpers use the pool named in dbPool.
	 */
	private static Connection getConnection() throws SQLException {
		return JDBCService.getConnection(dbPool);
	}

	/**
	 * A null connection is ignored, and a failure while returning a connection is logged rather
	 * than thrown.
	 */
	private static void freeConnection(Connection conn) {
		if (conn == null) {
			return;
		}
		try {
			JDBCService.freeConnection(dbPool, conn);
		} catch (Exception ex) {
			LogService.logException("[security.Users] freeConnection", ex);
		}
	}

	/**
	 * Invalidates each cache that can hold this user: the user entry, the rights cache with a null
	 * key, the object cache under "pk--" plus the id, and the user list entry.
	 */
	public void reloadUser(String uid) {
		CommonUtil.handleCacheUpdate("UserCache", uid);
		CommonUtil.handleCacheUpdate("UserRightsCache", null);
		CommonUtil.handleCacheUpdate("UserObjectCache", "pk--" + uid);
		CommonUtil.handleCacheUpdate("ListsCache", "UserLister:Users:");
	}

	/**
	 * Cache lookup by user id; a miss logs a warning and returns null, which most callers in this
	 * class check before use.
	 */
	public User getUser(String uid) {
		User u = (User) CacheManager.get("UserCache", uid);
		if (u == null) {
			LogService.logWarn("[security manager] user requested does not exist '" + uid + "'");
			return u;
		}
		return u;
	}

	/**
	 * Refuses a name that already exists; otherwise it saves a new enabled group with the given
	 * entity and owner and returns the save result.
	 */
	public boolean addGroup(String groupname, String entityid, String ownerid) {

		boolean exists = Group.checkExistence(groupname);
		if (exists) {
			return false;
		}

		Group g = new Group(groupname, entityid, true, ownerid);
		boolean status = g.save();
		if(status){
			g = getGroup(g.getGroupid());
		}
		return status;
	}

	/**
	 * Static, so static code can resolve groups too; a cache miss logs a warning and returns null.
	 */
	public static Group getGroup(String id) {
		Group g = (Group) CacheManager.get("GroupCache", id);
		if (g == null) {
			LogService.logWarn("[security manager] group requested does not exist '" + id + "'");
			return g;
		}
		return g;
	}

	/**
	 * Single-name form: it refuses an existing name and otherwise saves a new enabled permission.
	 */
	public boolean addPermission(String groupname) {
		boolean exists = Permission.checkExistence(groupname);
		if (exists) {
			return false;
		}

		Permission p = new Permission(groupname, true);
		boolean status = p.save();
		if(status){
			p = getPermission(p.getPermissionid());
		}
		return status;
	}

	public boolean addPermission(String id, String name, String type) {
		return addPermission(id, name, type, true, null);
	}

	/**
	 * Refuses an id whose permission is enabled. A disabled permission with the same id is removed
	 * first, so the new one takes its place. The new permission is marked forced and carries the
	 * given principal, and doRefreshCache is passed on to save.
	 */
	public boolean addPermission(String id, String name, String type, boolean doRefreshCache, String principal) {
		boolean exists = Permission.checkExistenceWithoutStatus(id);
		Permission p = null;
		if (exists) {
			// Loaded with Permission.load rather than getPermission, which drops entries whose
			// getExistence() is false.
			p = Permission.load(id);			
			if(p.isEnabled()){
				return false;
			} else {
				Permission.remove(id);
			}
		}

		p = new Permission(id, name, true, type);
		// set principal and force
		p.setPrincipal(principal);
		p.setPermission(name);
		p.setForce(true);
		boolean status = p.save(doRefreshCache);
		if(status){
			p = getPermission(p.getPermissionid());
		}
		return status;
	}

/**
 * Invalidates the cached password policy stored under id.
 */
public void reloadPwdPolicy(String id) {
	CommonUtil.handleCacheUpdate("PwdPolicyCache", id);
}

/**
 * Returns null and logs a warning, plus a debug line, when no policy is cached under id.
 */
public PwdPolicy getPwdPolicy(String id) {
	PwdPolicy p = (PwdPolicy) CacheManager.get("PwdPolicyCache", id);
	if (p == null) {
		LogService.logWarn("[SecurityManager]"+" password policy requested does not exist '" + id + "'");
	if(AUTHLOG.debug){
		AUTHLOG.logDebug(CLASS_NAME
				+ " Password policy requested does not exist:" +id);
	}
		return p;
	}
	return p;
}
/**
 * Returns null when no failures are recorded for the user, so callers must handle null.
 */
public UserLoginFailure getUserLoginFailures(String uName){
	UserLoginFailure userFailures = null;
	userFailures = UserLoginFailure.load(uName);
	if(userFailures == null){
		if(AUTHLOG.debug)
			AUTHLOG.logDebug(CLASS_NAME
					+ " No login failures for the user:" +uName);
	}
	return userFailures;
}

/**
 * Returns true only when a record exists and its removeLoginFailures succeeds; a user with no
 * record counts as a failure and logs a warning.
 */
public boolean removeUserLoginFailures(String uName){
	boolean removed = false;
	UserLoginFailure userFailures = null;
	if (LogService.out.debug) {
		LogService.logDebug("[" + CLASS_NAME + "]" + " Removing the login failures to the user " + uName
				+ ". Starting.....");
	}
	userFailures=UserLoginFailure.load(uName);
	if(userFailures != null){
		removed=userFailures.removeLoginFailures(uName);
	}
	if (removed) {
		return true;
	} else {
		LogService.logWarn("[" + CLASS_NAME + "]" + " removeUserLoginFailures failed to remove the failed logins " + uName
				+ ".");
		return false;
	}
}
/**
 * Reuses the existing record or starts a new one, then writes count for the user and returns the
 * save result.
 */
public boolean saveUserLoginFailures(String uName,int count){
	boolean saved = false;
	UserLoginFailure userFailures = null;
	if (LogService.out.debug) {
		LogService.logDebug("[" + CLASS_NAME + "]" + " Creating the login failures to the user " + uName
				+ ". Starting.....");
	}
	userFailures=UserLoginFailure.load(uName);
	if(userFailures == null){
		userFailures=new UserLoginFailure();
	}
	saved=userFailures.saveUserLoginFailures(uName,count);
	if (saved) {
		return true;
	} else {
		LogService.logWarn("[" + CLASS_NAME + "]" + " saveUserLoginFailures failed to the user" + uName + ".");
		return false;
	}
}

public void reloadPermission(String id) {
	CommonUtil.handleCacheUpdate("PermissionCache", id);
}

	/**
	 * An entry whose getExistence() is false is treated like a miss, and null is returned.
	 */
	public Permission getPermission(String id) {
		Permission p = (Permission) CacheManager.get("PermissionCache", id);
		if (p == null || !p.getExistence()) {
			LogService.logWarn("[security manager] permission requested does not exist '" + id + "'");
			return null;
		}
		return p;
	}

	/**
	 * Besides the group entry, this clears the group rights cache with a null key and the group
	 * list entry.
	 */
	public void reloadGroup(String id) {
		CommonUtil.handleCacheUpdate("GroupCache", id);
		CommonUtil.handleCacheUpdate("GroupRightsCache", null);
		CommonUtil.handleCacheUpdate("ListsCache", "GroupLister:Groups:");
	}

	/**
	 * Soft removal: the cached user is disabled and saved with the given principal, and the
	 * outcome goes to the "deletelogger" log, or to the default logger when that is not
	 * configured. If disable() reports no change, nothing is saved and the attempt is logged as
	 * failed. id must name a cached user.
	 */
	public void removeUser(String id,String principal) {
		boolean saved = false;
		if (LogService.out.debug) {
			LogService.out.logDebug("[" + CLASS_NAME + "]" + " removeUser " + id + ". Starting.....");
		}
		User u = (User) CacheManager.get("UserCache", id);
		u.setPrincipal(principal);
		boolean b = u.disable();
		if (b) {
			saved = u.save();
		}
		Logger dellog = LogService.getLogger("deletelogger");
		if (dellog == null) {
			dellog = LogService.defaultLogger();
		}
		if (saved) {
			if (LogService.out.debug) {
				LogService.out.logDebug("[" + CLASS_NAME + "]" + " User [" + id + "] has been deleted. User, Group and Permission caches have been cleared.");
			}
			dellog.log("[" + CLASS_NAME + "]" + " User [" + id + "] deleted.");
		} else {
			LogService.logWarn("[" + CLASS_NAME + "]" + " removeUser failed to remove group.");
			dellog.log("[" + CLASS_NAME + "]" + " Failed to delete user [" + id + "].");
		}
	}

	/**
	 * Passes a null principal.
	 */
	public void removeUser(String id) {
		removeUser(id,null);
	}

	/**
	 * Unlike reloadUser, this leaves the object and list caches alone.
	 */
	public void removeUserFromCache(String id) {
		CommonUtil.handleCacheUpdate("UserCache", id);
		CommonUtil.handleCacheUpdate("UserRightsCache", null);
	}

	/**
	 * Follows the same disable-and-save pattern as removeUser but returns the outcome. It returns
	 * false, without writing to the delete log, when the group is not cached.
	 */
	public boolean removeGroup(String id) {
		boolean saved = false;
		if (LogService.out.debug) {
			LogService.out.logDebug("[" + CLASS_NAME + "]" + " removeGroup " + id + ". Starting.....");
		}
		Group g = (Group) CacheManager.get("GroupCache", id);
		if(g == null){ 
			if (LogService.out.debug) {
				LogService.out.logDebug("[" + CLASS_NAME + "]" + " removeGroup " + id + ". Group doesn't exist.");
			}
			return false;
		}
		boolean b = g.disable();
		if (b) {
			saved = g.save();
		}
		Logger dellog = LogService.getLogger("deletelogger");
		if (dellog == null) {
			dellog = LogService.defaultLogger();
		}
		if (saved) {
			if (LogService.out.debug) {
				LogService.out.logDebug("[" + CLASS_NAME + "]" + " removeGroup. User, Group and Permission caches have been cleared.");
			}
			dellog.log("[" + CLASS_NAME + "]" + " Group [" + id + "] deleted.");
		} else {
			LogService.logWarn("[" + CLASS_NAME + "]" + " removeGroup failed to remove group.");
			dellog.log("[" + CLASS_NAME + "]" + " Failed to delete group [" + id + "].");
			return false;
		}
		return true;
	}
	public void removeGroupFromCache(String id) {
		CommonUtil.handleCacheUpdate("GroupCache", id);
		CommonUtil.handleCacheUpdate("GroupRightsCache", null);
	}

	/**
	 * Uses these defaults: no caller connection, a null principal, change the database, and remove
	 * from the cache.
	 */
	public boolean removePermission(String id) {
		return removePermission(id, null, null, true);
	}

	public boolean removePermission(String id, Connection c, String principal, boolean changeDB) {
	    	return removePermission(id,c,principal,changeDB,true);
	}

	/**
	 * When changeDB is true, the permission is disabled and then saved with force on. When it is
	 * false, disable is skipped and the permission is saved with force off: removePermission(id,
	 * c, p, false, true) saves it unchanged. The connection c and doRemoveCache go to save, and a
	 * missing or non-existent entry returns false before the delete log is touched.
	 */
	public boolean removePermission(String id, Connection c, String principal, boolean changeDB,boolean doRemoveCache) {
		boolean saved = false;
		if (LogService.out.debug) {
			LogService.logDebug("[" + CLASS_NAME + "]" + " removePermission " + id + ". Starting.....");
		}
		Permission p = (Permission) CacheManager.get("PermissionCache", id);
		if (p == null || !p.getExistence()) {
			LogService.logWarn("[security manager] permission requested does not exist '" + id + "'");
			return false;
		}
		// set principal and force
		p.setPrincipal(principal);
		p.setForce(changeDB);
		boolean b = true;
		if (changeDB) {
			b = p.disable();
		}
		if (b) {
			saved = p.save(doRemoveCache,c);
		}
		Logger dellog = LogService.getLogger("deletelogger");
		if (dellog == null) {
			dellog = LogService.defaultLogger();
		}
		if (saved) {
			if (LogService.out.debug) {
				LogService.logDebug("[" + CLASS_NAME + "]" + " removePermission. User, Group and Permission caches have been cleared.");
			}
			dellog.log("[" + CLASS_NAME + "]" + " Permission [" + id + "] deleted.");
		} else {
			LogService.logWarn("[" + CLASS_NAME + "]" + " removePermission failed to remove group.");
			dellog.log("[" + CLASS_NAME + "]" + " Failed to delete permission [" + id + "].");
			return false;
		}
		return true;
	}

	/**
	 * Disables the cached policy and saves it; id must name a cached policy, and a false result
	 * from disable() skips the save and returns false.
	 */
	public boolean removePwdPolicy(String id) {
        boolean saved = false;
        if (LogService.out.debug) {
            LogService.logDebug("["+CLASS_NAME+"]" +" removePwdPolicy " + id + ". Starting.....");
        }
        PwdPolicy p = (PwdPolicy) CacheManager.get("PwdPolicyCache", id);
        boolean b = p.disable();
        if(b) {
            saved = p.save();
        }
        if (saved) {
        	return true;
        } else {
            LogService.logWarn("["+CLASS_NAME+"]" +" removePwdPolicy failed to remove password policy "+id+".");
            return false;
        }
}
	public void removePermissionFromCache(String id) {
		CommonUtil.handleCacheUpdate("PermissionCache", id);
	}

	/**
	 * Resolves both ids to keys, and when the group exists but the user does not resolve, the raw
	 * uid serves as the user key. An existing link returns true without saving, so repeated calls
	 * do no harm. An unknown group returns false.
	 */
	public boolean addUserToGroup(String groupid, String uid) {
		String groupKey = getGroupKeyFromGroupId(groupid);
		String userKey = getUserKeyFromUserId(uid);

		if (groupKey != null && userKey == null)
						userKey = uid;

		if (groupKey != null && userKey != null) {
			boolean exists = UserXGroup._checkExistence(groupKey, userKey);
			if (exists) {
				return true;
			}

			UserXGroup x = new UserXGroup(groupKey, userKey, null, true);
			return x.save();

		}

		return false;
	}

	/**
	 * Returns true when no link existed, so removing a non-member succeeds. It returns false when
	 * either id fails to resolve, or when the removal itself reports failure.
	 */
	public boolean removeUserFromGroup(String groupid, String uid) {
		String groupKey = getGroupKeyFromGroupId(groupid);
		String userKey = getUserKeyFromUserId(uid);

		boolean ret = true;
		if (groupKey != null && userKey != null) {
			boolean exists = UserXGroup._checkExistence(groupKey, userKey);
			if(exists){
				ret = UserXGroup.remove(groupKey, userKey);
			}

			return ret;
		}

		return false;
	}

	/**
	 * Follows the same pattern as addUserToGroup: an unresolvable parent id serves as its own key
	 * as long as the child group exists.
	 */
	public boolean addGroupToGroup(String groupid, String pGroupid) {
		String groupKey = getGroupKeyFromGroupId(groupid);
		String parentGroupKey = getGroupKeyFromGroupId(pGroupid);

		if (groupKey != null && parentGroupKey == null)
						parentGroupKey = pGroupid;

		if (groupKey != null && parentGroupKey != null) {
			boolean exists = GroupXGroup._checkExistence(groupKey, parentGroupKey);
			if (exists) {
				return true;
			}

			GroupXGroup x = new GroupXGroup(groupKey, parentGroupKey, true);
			return x.save();
		}

		return false;
	}

	/**
	 * Forwards with cache refresh and remove-first both turned on.
	 */
	public boolean addPermissionToGroup(String gid, String pid) {
		// default rights mask
		return addPermissionToGroup(gid, pid, 2047);
	}

	public boolean addPermissionToGroup(String gid, String pid, int right) {
		return addPermissionToGroup(gid,pid,right,true);
	}
	public boolean addPermissionToGroup(String gid, String pid, int right, boolean refreshCache) {
		return addPermissionToGroup(gid,pid,right,refreshCache,true);
	}

	/**
	 * Uses gid and pid as given, without resolving them. With removeRequired, the old link is
	 * deleted without a cache refresh so that the save which follows replaces it; refreshCache
	 * then decides whether that save refreshes caches.
	 */
	public boolean addPermissionToGroup(String gid, String pid, int right, boolean refreshCache,boolean removeRequired) {
        if (removeRequired) {	   
        	GroupXPerm.removeWithoutRefreshCache(gid, pid);
        }
		GroupXPerm x = new GroupXPerm(gid, pid, true, right);
		if(refreshCache) {
			return x.save();
		}
		else {
			return x.save(false);
		}
	}

	/**
	 * Removes any existing link with a cache refresh first, then saves a fresh enabled link
	 * without a rights value.
	 */
	public boolean addPermissionToUser(String uid, String pid) {
		 	UserXPerm.removeWithRefreshCache(uid, pid);		 
			UserXPerm x = new UserXPerm(uid, pid, true);
			return x.save();		
	}
	
	
	/**
	 * removeFirst decides whether an old link is deleted, and refreshCache decides both whether
	 * that delete refreshes caches and whether the save does.
	 */
	public boolean addPermissionToUser(String uid, String pid, boolean refreshCache, boolean removeFirst) {					 	
	    if (removeFirst) {
    		if (refreshCache) {    		    
    		    UserXPerm.removeWithRefreshCache(uid, pid);
    		}
    		else {    		    
    		    UserXPerm.removeWithoutRefreshCache(uid, pid);
    		}
	    }

	    
	    UserXPerm x = new UserXPerm(uid, pid, true);
	    return x.save(refreshCache);			
	}
	

	/**
	 * Same as the two-argument form, but stores the given rights value.
	 */
	public boolean addPermissionToUser(String uid, String pid, int right) {		
		UserXPerm.removeWithRefreshCache(uid, pid);
		UserXPerm x = new UserXPerm(uid, pid, true,right);
		return x.save();		
	}

	public boolean removePermissionFromUser(String uid, String pid) {
		return removePermissionFromUser(uid,pid,true);
	}

	/**
	 * doCache chooses between UserXPerm.remove and removeWithoutRefreshCache.
	 */
	public boolean removePermissionFromUser(String uid, String pid,boolean doCache) {
		if (doCache)
		 return UserXPerm.remove(uid, pid);
		else
		 return UserXPerm.removeWithoutRefreshCache(uid, pid);
	}

	public boolean removePermissionFromGroup(String groupKey, String permissionKey) {
		return GroupXPerm.remove(groupKey, permissionKey);
	}

	/**
	 * Passes the application permission types, while removeAllUserPerms passes null and leaves its
	 * meaning to User.removeMyPerms.
	 */
	public boolean removeAllUserApplicationPerms(String uid) {
		return removeUserPerms(uid, Permission.getApplicationPermissionTypes());
	}

	public boolean removeAllUserPerms(String uid) {
		return removeUserPerms(uid, null);
	}

	/**
	 * An unknown user counts as success and returns true, as it does in removeAllUserGroups.
	 */
	public boolean removeUserPerms(String uid, String[] perm_types) {
		User u = getUser(uid);
		if (u == null)
			return true;
		return u.removeMyPerms(perm_types);
	}

	public boolean removeAllUserGroups(String uid) {
		User u = getUser(uid);
		if (u == null)
			return true;
		return u.removeMyGroups();
	}

	public boolean refresh() {
		return true;
	}

	/**
	 * Both key helpers return null when the id is not cached; the group and user link methods
	 * above rely on that null to decide.
	 */
	public String getGroupKeyFromGroupId(String groupid) {
		Group g = getGroup(groupid);
		if (g == null)
			return null;
		return g.getGroupKey();

	}

	public String getUserKeyFromUserId(String userid) {
		User u = getUser(userid);
		if (u == null)
			return null;
		return u.getUserKey();

	}

	/**
	 * Tries the policy's providers under the keys "SSO_AUTHENTICATION_CLASS.1" up to the
	 * configured count, and the first to return a non-null user wins. Session flags and its class
	 * name are then stored. With authenticateGIS, that user must also pass isAuthenticated as an
	 * SSO request, or the provider invalidates and null is returned. An SSOException ends the loop
	 * after the provider has been asked to invalidate. Returns the SSO user id or null.
	 */
	public String authenticateUserToSSO(HttpServletRequest request, HttpServletResponse response, boolean authenticateGIS) {
		String sso_user = null;
		// getSession(false) never creates a session, so every session write below is guarded
		// because a request may have none.
		HttpSession session = request.getSession(false);
		int numberClasses = this.ssoAuthenticationPolicy.getNumberSSOClasses();
		String key = null;
		ISSOProvider ssoProvider = null;
		int classNum = 1;
		boolean stop = false;

		int SSO_LOGON_FAILED = 1;

		// With SSO disabled or no providers, the loop is skipped and the application is told to
		// handle the login itself.
		if (!isSSOValidationEnabled() || numberClasses == 0) {
			stop = true;
			if(session != null)
				session.setAttribute("LET_APP_HANDLE", "true");
		}

		if (AUTHLOG.debug) {
			if (numberClasses > 0)
				AUTHLOG.logDebug("SecurityManager SSO is Enable - So check to see if session is SSO Session");
		}

		// Example with 3 classes: class 1 returns null, so the loop goes on; class 2 is configured
		// as a String and is skipped; class 3 returns "user1", so the loop stops. On a null
		// return, LET_APP_HANDLE is set only at the last class, so it is not set when the last
		// entry is a String or an unusable type.
		while (classNum <= numberClasses && !stop) {
			key = "SSO_AUTHENTICATION_CLASS." + classNum;
			Object obj = null;
			obj = ssoAuthenticationPolicy.getISSOProviderClass(key);

			if (obj instanceof ISSOProvider) {
				ssoProvider = (ISSOProvider) obj;

				try {
					sso_user = ssoProvider.authenticate(request);

					if (sso_user != null) {
						if(session != null){
							session.setAttribute("sso_requested", "true");
							session.setAttribute("ssoRequested", "true");
							session.setAttribute("sso_user", "true");
						}
						String className = obj.getClass().getName();
						if (AUTHLOG.debug) {
							AUTHLOG.logDebug("SecurityManager Save class name to Session for SSO = " + className);
							AUTHLOG.logDebug("SecurityManager SSOProvider succesfully validated SSO user = " + sso_user);
						}
						if(session != null){
							session.setAttribute("SSO_AUTHENTICATION_CLASS.", className);
							lastSSOProviderClassUsed = className; 
						}
						// Also stored on the request, so code later in the same request can read
						// it even without a session.
						request.setAttribute("SSO_AUTHENTICATION_CLASS.", className);
						if (authenticateGIS) {
							// "na" is only a placeholder: it passes through the SSO shortcut when
							// the user is LDAP-authenticated, and otherwise goes through the
							// normal password check.
							boolean authenticated = isAuthenticated(sso_user, "na", true);
							if (!authenticated) {
								// The provider is asked to invalidate with the fixed reason code
								// shown; if it reports the request as not handled, the application
								// is left to handle the session.
								boolean handle = ssoProvider.invalidate(request, response, 5, this.getSessionType(request));
								if (!handle && session != null)
									session.setAttribute("LET_APP_HANDLE", "true");
								sso_user = null;
							}else{
								if(session != null)
									session.setAttribute("user", sso_user);
							}
							if (AUTHLOG.debug) {
								AUTHLOG.logDebug("SecurityManager Trying to authenticate SSO User (Authenticate:" + authenticated + ")");
							}
						} else {
							if(session != null)
								session.setAttribute("user", sso_user);
						}

						stop = true;
						break;
					} else {
						if (AUTHLOG.debug) {
							AUTHLOG.logDebug("SecurityManager Not be able to get SSO Header by: " + key + "=" + obj.getClass().getName() + ".authenticate() - Continue.");
						}
						if (classNum == numberClasses) {
							if(session != null)
								session.setAttribute("LET_APP_HANDLE", "true");
							if (AUTHLOG.debug) {
								AUTHLOG.logDebug("SecurityManager Handle Session as normal Session");
							}
							stop = true;
						}
					}
				} catch (SSOException e) {
					// The exception's reason code is passed to invalidate, and a failure there is
					// only logged; either way the loop ends.
					int reason = e.getReason();

					AUTHLOG.logException("SecurityManager Got exception when trying to get SSO authentication from : " + key + ", Reason Code = " + reason, e);

					try {
						boolean handled = ssoProvider.invalidate(request, response, reason, this.getSessionType(request));
						if (!handled && session != null)
							session.setAttribute("LET_APP_HANDLE", "true");

					} catch (SSOException ex) {
						int reason2 = ex.getReason();

						AUTHLOG.logException("SecurityManager Got exception when trying to get SSO invalidate from : " + key + ", Reason Code = " + reason2, ex);
					}

					stop = true;
					break;
				}
			} else if (obj instanceof String) {
				String value = (String) obj;

				if (AUTHLOG.debug) {
					AUTHLOG.logDebug("SecurityManager Skip disable SSO authentication class : " + key + " = " + value);
				}
			} else {

				AUTHLOG.logError("SecurityManager Please check properties file - Skip SSO authentication class for key : " + key);
			}

			classNum++;
		}

		// Only a resolved user with a session updates SSOSessionTable, which getSessionDataSSO
		// later reads through the request cookies.
		if (sso_user != null) {
			if(session != null)
				SSOSessionTable.update(session);

		}

		return sso_user;
	}




	/**
	 * Finds the provider class that authenticated the session and asks a new instance of it to
	 * invalidate. The class name comes from the session attribute or, failing that, from the
	 * SSOSessionTable entry found through the request cookies. Returns the provider's handled
	 * flag, and false when SSO validation is off, no class is found or loading fails.
	 */
	public boolean logoutUserToSSO(HttpServletRequest request, HttpServletResponse response, HttpSession session, int reason) {
		boolean handled = false;
		String className = null;
		String sessionId = null;
		SessionDataSSO sessDataSso = null;
		if (!isSSOValidationEnabled()) {
			return handled;
		}

		if (AUTHLOG.debug) {
			AUTHLOG.logDebug("SecurityManager Attempting to logout user from session - Check if SSO Session");
		}

		if (session != null) {
			sessionId = session.getId();
			className = (String) session.getAttribute("SSO_AUTHENTICATION_CLASS.");
			if (className == null && reason == 2) {
				AUTHLOG.log("SecurityManager logoutUserToSSO() Unable to get Attribute : SSO_AUTHENTICATION_CLASS. to get Class Name from session because session timeout!");
			}
		} else {
			if (AUTHLOG.debug) {
				AUTHLOG.log("SecurityManager logoutUserToSSO() Unable to get session - Timeout ?" );
			}
		}

		if (className == null) {
			sessDataSso = getSessionDataSSO(request);
			if (sessDataSso != null) {
				String sso_class = sessDataSso.getSSOClassName();
				String sessType = sessDataSso.getSessionType();
				if (sso_class != null || sessType != null) {

					// A session is created only when a session type is known, so that it can be
					// stored for getSessionType to read during invalidate; with only a class name
					// known, the session may stay null, and the guarded setAttribute is skipped.
					if (session == null && sessType != null) {
						session = request.getSession(true);
					}
					if (sessType != null) {
						session.setAttribute("session_type", sessType);
					}
					if (sso_class != null) {
						className = sso_class;
					}
					if (AUTHLOG.debug) {
						AUTHLOG.logDebug("SecurityManager SSO Provider Class (from SessionData) = " + sso_class + " - Type = " + sessType);
					}
				}
			}
		}

		if (className != null) {
			try {
				// The class needs a public no-argument constructor; any failure to load or
				// construct it is logged, and handled stays false.
				Object obj = Class.forName(className).newInstance();
				if (AUTHLOG.debug) {
					AUTHLOG.logDebug("SecurityManager SSO Provider Class is : " + className);
				}
				if (obj instanceof ISSOProvider) {
					ISSOProvider ssoProvider = (ISSOProvider) obj;
					handled = ssoProvider.invalidate(request, response, reason, this.getSessionType(request));
				} else {
					AUTHLOG.logError("SecurityManager Invalid SSO Provider Class - Invalid class type for class = " + className);
				}
			} catch (Exception e) {
				AUTHLOG.logException("SecurityManager logoutUserToSSO() Error loading class = " + className, e);
			}
		} else {
			AUTHLOG.logDebug("SecurityManager logoutUserToSSO() Could not get SSO Provider Class - Check SSO flag");
			if (session != null) {
				String sso_user = (String) session.getAttribute("sso_user");
				String sso_requested = (String) session.getAttribute("sso_requested");

				// Without a class name nothing is invalidated; this only logs an error when the
				// session flags show it was an SSO session.
				if ((sso_user != null && sso_user.equals("true")) || (sso_requested != null && sso_requested.equals("true"))) {
					AUTHLOG.logError("SecurityManager logoutUserToSSO() - SSO Session but unable to get SSO Provider Class - Use Default!");
				}
			}
		}

		return handled;
	}

	/**
	 * Requires both page validation and SSO itself to be enabled in the policy.
	 */
	public boolean isSSOPageValidation() {
		boolean flag = false;
		if (ssoAuthenticationPolicy.isPageValidationEnabled() && ssoAuthenticationPolicy.isEnabled()) {
			flag = true;
		}

		return flag;
	}

	/**
	 * Zero provider classes turn SSO validation off even when the policy is enabled.
	 */
	public boolean isSSOValidationEnabled() {
		int n = this.ssoAuthenticationPolicy.getNumberSSOClasses();

		if (n == 0) {
			return false;
		}
		return (ssoAuthenticationPolicy.isEnabled());
	}

	/**
	 * True when the SSOSessionTable entry found for the request names a provider class.
	 */
	public boolean isSSOSession(HttpServletRequest request) {
		boolean sso = false;
		SessionDataSSO sessDataSso = this.getSessionDataSSO(request);

		if (sessDataSso != null && sessDataSso.getSSOClassName() != null) {
			sso = true;
		}

		if (AUTHLOG.debug) {
			AUTHLOG.logDebug("SecurityManager isSSOSession() SSO Session = " + sso);
		}

		return sso;
	}

	/**
	 * Scans the cookies for JSESSIONID and SCI_DLSSO, and where a name repeats, the last cookie of
	 * that name wins. The JSESSIONID value is the key looked up in SSOSessionTable; without that
	 * cookie the result is null.
	 */
	public SessionDataSSO getSessionDataSSO(HttpServletRequest request) {
		SessionDataSSO sessDataSso = null;
		String sessionId = null;
		Cookie clist[];
		String label1 = "JSESSIONID";
		String label2 = "SCI_DLSSO";
		String id1 = null;
		String id2 = null;

		clist = request.getCookies();
		if (clist != null) {
			for (int i = 0; i < clist.length; i++) {
				if (label1.equals(clist[i].getName())) {
					id1 = clist[i].getValue();
				}
				if (label2.equals(clist[i].getName())) {
					id2 = clist[i].getValue();
				}
			}
		}
		if (AUTHLOG.debug) {
			AUTHLOG.logDebug("SecurityManager getSessionDataSSO() Getting session data");
		}
		if (id1 != null) {
			sessDataSso = SSOSessionTable.get(id1);
			if (sessDataSso != null) {
				if (AUTHLOG.debug) {
					AUTHLOG.logDebug("SecurityManager getSessionDataSSO() successfully using Id1");
				}
			} else {
				if (id2 != null) {
					HttpSession session = null;
					if (session != null) {
						id2 = session.getId();
						if (id2 != null) {
							sessDataSso = SSOSessionTable.get(id2);
						}
						if (sessDataSso != null) {
							if (AUTHLOG.debug) {
								AUTHLOG.logDebug("SecurityManager getSessionDataSSO() successfully using Id2");
							}
						}
					}
				}
			}
		}
		if (AUTHLOG.debug && sessDataSso == null) {
			AUTHLOG.logDebug("SecurityManager getSessionDataSSO() Could not find Session ID from Id1/Id2");
		}
		return sessDataSso;
	}

	/**
	 * Returns true unless page validation actually runs and fails. It runs only when SSO
	 * validation and page validation are both enabled and "sso_requested" is "true", read from the
	 * session or else from the request parameters. request.getSession() creates a session if none
	 * exists.
	 */
	public boolean runSSOPageValidation(HttpServletRequest request, HttpServletResponse response) {
		boolean status = true;
		HttpSession session = request.getSession();
		boolean runPageValid = false;

		if (isSSOValidationEnabled() && this.isSSOPageValidation()) {
			if (session != null) {
				String sso_requested = (String) session.getAttribute("sso_requested");
				if (sso_requested == null) {
					sso_requested = request.getParameter("sso_requested");
				}
				boolean isSSORequested = (sso_requested != null && sso_requested.equals("true"));
				runPageValid = isSSORequested && this.isSSOPageValidation();
			}

			if (runPageValid) {
				if (AUTHLOG.debug) {
					AUTHLOG.logDebug("SecurityManager Run SSO Page Validation");
				}

				boolean handled = false;
				String className = null;
				if (session != null) {
					className = (String) session.getAttribute("SSO_AUTHENTICATION_CLASS.");
					if (AUTHLOG.debug) {
						AUTHLOG.logDebug("SecurityManagerSSO Provider Class from session is : " + className);
					}
				}
				// Without a class in the session, SSO authentication is rerun without the user
				// check to find one, and the static last-used class is the final fallback, so
				// className is non-null from here on.
				if (className == null) {
					String sso_user = this.authenticateUserToSSO(request, response, false);
					if (sso_user != null) {
						className = (String) session.getAttribute("SSO_AUTHENTICATION_CLASS.");
						AUTHLOG.logDebug("SecurityManagerSSO Provider Class (from refresh session) is : " + className);
					}
				}

				if (className == null) {
					className = lastSSOProviderClassUsed;
					if (AUTHLOG.debug) {
						AUTHLOG.logDebug("SecurityManagerCould not get SSO Authentication Class Name, use default = " + className);
					}
				}
				if (className != null) {
					if (AUTHLOG.debug) {
						AUTHLOG.logDebug("SecurityManagerAuthenticate for SSO session on Page");
					}
					try {
						Object obj = Class.forName(className).newInstance();
						if (AUTHLOG.debug) {
							AUTHLOG.logDebug("SecurityManagerSSO Provider Class is : " + className);
						}

						if (obj instanceof ISSOProvider) {
							ISSOProvider ssoProvider = (ISSOProvider) obj;

							try {
								// A false result or an SSOException sets status to false. On an
								// exception the provider also gets to invalidate, and if it
								// reports the request as not handled, LET_APP_HANDLE is set for
								// the application.
								boolean passed = ssoProvider.authenticatePage(request);
								if (!passed) {
									status = false;
								}
							} catch (SSOException e) {
								int reason = e.getReason();

								AUTHLOG.logException("SecurityManagerGot exception when trying to get SSO Page authentication, Reason Code = " + reason, e);

								try {
									boolean ssoHandled = ssoProvider.invalidate(request, response, reason, this.getSessionType(request));
									status = false;
									if (!ssoHandled && session != null) {
										session.setAttribute("LET_APP_HANDLE", "true");
									}
								} catch (SSOException ex) {
									int reason2 = ex.getReason();

									AUTHLOG.logException("SecurityManagerGot exception when trying to get SSO Page authentication, Reason Code = " + reason2, ex);
								}
							}
						} else {
							AUTHLOG.logError("SecurityManagerInvalid SSO Provider Class - Invalid class type for class = " + className);
						}
					} catch (Exception ex) {
						AUTHLOG.logException("SecurityManagerGot exception when trying to get SSOProvider Class name", ex);
					}
				}
			}
			return status;
		} else {
			return status;
		}
	}

	/**
	 * Prefers the "session_type" attribute, which logoutUserToSSO can set; otherwise it guesses
	 * from the upper-cased Referer header, and it returns null when there is no referer or no
	 * match.
	 */
	private String getSessionType(HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		String session_type = null;
		if (session != null)
			session_type = (String) session.getAttribute("session_type");

		if (session_type == null) {
			if (AUTHLOG.debug) {
				AUTHLOG.logDebug("SecurityManager Unable to get SESSION_TYPE session Attribute, try Referer from Request");
			}
			String referer = request.getHeader("Referer");
			if (referer != null) {
				referer = referer.toUpperCase();
				// The checks run in the order shown, so longer names are tested before the shorter
				// names they contain: "/myaft/" gives MYAFT rather than AFT, and "/myfilegateway/"
				// gives MYFILEGATEWAY. A referer holding both DASHBOARD and MAILBOX gives
				// DASHBOARD. indexOf must be above 0, so a match at position 0 is ignored.
				if (referer.indexOf("DASHBOARD") > 0 || referer.indexOf("NEOTREE") > 0) {
					session_type = "DASHBOARD";
				} else if (referer.indexOf("MAILBOX") > 0) {
					session_type = "MAILBOX";
				} else if (referer.indexOf("MYAFT") > 0) {
					session_type = "MYAFT";
				} else if (referer.indexOf("AFT") > 0) {
					session_type = "AFT";
				} else if (referer.indexOf("WS") > 0) {
					session_type = "WS";
				} else if (referer.indexOf("MYFILEGATEWAY") > 0) {
					session_type = "MYFILEGATEWAY";
				} else if (referer.indexOf("FILEGATEWAY") > 0) {
					session_type = "FILEGATEWAY";
				} else {
					if (AUTHLOG.debug) {
						AUTHLOG.logDebug("SecurityManager Unable to get Referer from request header use default");

					}
				}
			}

		}
		return session_type;
	}

	/**
	 * Delegates unchanged to fireSecurityEvent.
	 */
	public static void fireSecurityFailureEvent(String eventType, int numericTag, ExceptionLevel eLevel, String adminAuditId, long time, String principal, String actionType, String actionSubType, String actionDetail) {
		fireSecurityEvent(eventType, numericTag, eLevel, adminAuditId, time, principal, actionType, actionSubType, actionDetail);
	}

	/**
	 * Builds a SYSTEM_MONITORING/SECURITY event with the attributes adminAuditId, principal, time
	 * and DESCRIPTION, and fires it through EventProcessor. The description joins actionType,
	 * subtype and detail: for the login failures above it reads "Security: LoginFailure User
	 * doesn't exist", and with a null subtype it reads "Security: <detail>". A null principal
	 * becomes "System"; a null adminAuditId makes the method log an error instead of firing.
	 */
	public static void fireSecurityEvent(String eventType, int numericTag, ExceptionLevel eLevel, String adminAuditId, long time, String principal, String actionType, String actionSubType, String actionDetail) {
		StringBuffer actionTypeBuffer = new StringBuffer(actionType); 
		actionTypeBuffer.append(":");
		if(actionSubType != null){
			actionTypeBuffer.append(" ");
			actionTypeBuffer.append(actionSubType);
		}
		actionTypeBuffer.append(" ");
		actionTypeBuffer.append(actionDetail);
		final String METHOD_NAME = ".fireSecurityEvent()";
		List nullRequiredParms = new ArrayList();
		if (adminAuditId == null)
			nullRequiredParms.add("adminAuditId");
		if (principal == null) {
			principal = "System";
		}
		if (principal == null)
			nullRequiredParms.add("principal");
		Map attrs = new HashMap();
		attrs.put("adminAuditId", adminAuditId);
		attrs.put("principal", principal);
		// Timestamp.toString gives the JDBC escape format yyyy-mm-dd hh:mm:ss.fffffffff.
		attrs.put("time", new Timestamp(time).toString());
		attrs.put("DESCRIPTION", actionTypeBuffer.toString());

		try {
			Event event = Event.createEvent(SYSTEM_MONITORING, SECURITY, eventType, numericTag, eLevel, attrs);
			if (!nullRequiredParms.isEmpty()) {
				Iterator i = nullRequiredParms.iterator();
				StringBuffer buf = new StringBuffer();
				while (i.hasNext()) {
					buf.append((String) i.next());
					buf.append(" ");
				}
				// The event is still created so that its text can appear in the error message.
				LOG.logError(METHOD_NAME + " - refused to fire event with null required parameters: " + buf.toString() + "\n " + event.toString());
			} else {
				EventProcessor.getProcessor().fireEvent(event);
				if (LOG.debug) {
					LOG.log(METHOD_NAME +  " - created " + event.toString());
					LOG.log(METHOD_NAME + " - fired event");
				}
			}
		} catch (InvalidEventException iee) {
			// An InvalidEventException from creating or firing the event is logged together with
			// the attributes and never thrown.
			LOG.logException(METHOD_NAME + " failed to throw event: " + attrs, iee);
		}
	}

	public String getGroupIdFromGroupKey(String groupKey) {
		Group g = getGroupFromKey(groupKey);
		if (g == null)
			return null;
		return g.getGroupid();
	}

	/**
	 * Loads by key through Group.loadFromKey instead of the id-keyed cache, and returns null with
	 * a warning when nothing is found.
	 */
	public Group getGroupFromKey(String groupKey) {
		Group g = Group.loadFromKey(groupKey, true);
		if (g == null) {
			LogService.logWarn("[security manager] group key requested does not exist '" + groupKey + "'");
			return g;
		}
		return g;
	}

	/**
	 * Delegates to an instance method of a fresh Group, so no cached group is needed.
	 */
	public HashSet getGroupIdsFromKeys(HashSet groupKeys){
		Group g = new Group();
		HashSet groupIds = new HashSet();

		if(g != null){
			groupIds = g.getGroupIdsFromKeys(groupKeys);
		}

		return groupIds;
	}

	/**
	 * @param permissionId
	 * @return string - permission key
	 */
	public String getPermissionKeyFromPermissionId(String permissionId) {
		// Returns null when the permission is not cached or its getExistence() is false.
		Permission p = getPermission(permissionId);
		if (p == null)
			return null;
		return p.getPermissionKey();
	}

	public boolean deleteJetspeedUserPF(String uid) {
		if (uid == null) {
			return true;
		}
		return true;
	}

	
	/**
	 * The pattern is a negated character class repeated with *, so any one listed character
	 * rejects the string: "report_1.txt" passes, "a/b" and "x;y" fail, and null returns false
	 * without matching.
	 */
	public static boolean containsValidChars(String str){
		// matches() requires the whole string to consist of allowed characters
		return str == null ? false : str.matches(validCharsRegExp);		
	}


}
