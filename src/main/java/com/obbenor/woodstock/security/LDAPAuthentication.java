package com.obbenor.woodstock.security;

import com.obbenor.security.nist.InvalidAlgorithmException;
import com.obbenor.woodstock.security.authentication.PasswordHandler;
import com.obbenor.woodstock.util.frame.log.Logger;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 *
 * LDAPAuthentication Subclasses the IAuthentication class. This class provides
 * the ability to authenticate an EXTERNAL User against an LDAP directory. This
 * class attempts to locate a User using the user-id to locate the Entry and the
 * password that is supplied as the authentication factor.
 *
 * This implmentation assumes that the User attribute name is Unique for every
 * User; the first Entry that matches the search is used.
 *
 * When with_user_bind is set, this implementation will bind to the LDAP server
 * as the Entry that is found using a Search and the password that is supplied
 * from the caller. The authentication is considered good if the bind attempt
 * succeeds. Otherwise the password attribute of the Entry is retrieved and
 * compared with the supplied password.
 *
 *
 * The format of LDAP search filter is vendor specific and so it assumed that
 * the Administrator that configuring this implementation will know how to
 * configure the search filter correctly. This search filter must contain the
 * special &lt; userid &gt; substitution that will be used to lookup the user
 * login-name or login-id in the external directory service. Grave care should
 * be taken with this search filter and written in such a way that no bypassing
 * of other login-names is possible with this search filter.
 *
 *
 *
 */
public class LDAPAuthentication extends IAuthentication
{
    /**
     * Constructor LDAPAuthentication
     */
    public LDAPAuthentication()
    {
        super();
    }

    // the 2 loggers; one to keep regular and the other for just authentication
    // messages
    private static final Logger LOG = SecurityManager.getInstance().getLogger();
    private static final Logger AUTHLOG = SecurityManager.getInstance().getAuthenticationLogger();
    private static final String CLASS_NAME = "LDAPAuthentication";
    /**
     * Placeholder that getSearchFilter replaces with the escaped userid. Only its first occurrence
     * in search_filter is replaced; any later copies stay in the filter as literal text.
     */
    private static final String LDAP_UID_REPLACEMENT_TOKEN = "<userid>";

    /**
     * Method to determine if this user is &quot;authenticated&quot; by an
     * external authentication against the external User store that is provided
     * by this class.
     * 
     * @param authProps -
     *            authentication parameters to be used by external
     *            authentication
     * @param gisUser -
     *            the user with all basic login credentials
     * @param challengePassword -
     *            password to be used in validation
     * @param checkPwdPolicy -
     *            if true, use password policy check, otherwise skip security
     *            check
     * @return boolean
     * @see com.obbenor.woodstock.security.IAuthentication#isAuthenticated(AuthenticationProps,
     *      com.obbenor.woodstock.security.User, java.lang.String,
     *      boolean)
     */
    @Override
    public boolean isAuthenticated(AuthenticationProps authProps, User gisUser, String challengePassword,
            boolean checkPwdPolicy) throws Exception
    {
        // Stays false on every path except a successful bind or password match, so any early
        // return or caught exception reports "not authenticated".
        boolean result = false;
        DirContext ctx = null;
        Hashtable jndiProps = null;
        // gisUser must be non-null. authProps is only dereferenced once the user is known to be an
        // EXTERNAL user, so it may be null for other users.
        String userid = gisUser.getUserName();

        // Decode the password if it arrives Base64 encoded; keep the original
        // when the decoded form is not plain printable text.

        String challengeOld=challengePassword;
        if (challengePassword != null)
        {

            try
            {
                // Any value that is valid Base64 and decodes to printable text is used in its
                // decoded form from here on. The bytes are turned into a String with the platform
                // default charset.
                challengePassword = new String(Base64.getDecoder().decode(challengePassword));
            }
            catch (Exception e)
            {
                // decode throws IllegalArgumentException for input that is not Base64, which
                // leaves challengePassword as it arrived.
                AUTHLOG.log(CLASS_NAME + "String unencoded.");

            }

            // A decoded value that is empty or contains whitespace or non-ASCII characters fails
            // this check, so the caller's original string is restored.
            if (!checkEncodedStr (challengePassword))
            {
                challengePassword = challengeOld;

            }
        } //Decode

        // only attempt to perform this authentication if the User is
        // identified as an EXTERNAL User.
        if (gisUser.isLDAPAuthenticated())
        {
            if (AUTHLOG.debug)
            {
                AUTHLOG.logDebug(CLASS_NAME + " " + "user:" + userid + " is identified as an EXTERNAL User");
            }
            // now execute and perform the confirmation checks against the
            // external User store
            if (authProps.isComplete())
            {
                // the configuration parameters must be complete and then be
                // enabled
                if (authProps.enabled)
                {
                    // Only naming and algorithm exceptions are turned into a failed result below.
                    // Runtime exceptions propagate out of isAuthenticated through its throws
                    // Exception clause.
                    try
                    {
                        if (AUTHLOG.debug)
                        {
                            AUTHLOG.logDebug(CLASS_NAME + " " + "performing LDAP search....");
                        }
                        // build the JNDI infomrtion to connect to the LDAP
                        // repository...
                        jndiProps = buildJndiProperties(authProps);
                        // Create the initial directory context for the
                        // connection
                        ctx = new InitialDirContext(jndiProps);
                        // Create the search controls
                        SearchControls ctls = new SearchControls();
                        // Specify the search scope
                        ctls.setReturningObjFlag(true);
                        // SUBTREE_SCOPE matches entries at any depth below search_root. Because
                        // only the first result is used, the filter has to select exactly one
                        // entry per user.
                        ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
                        // The userid is escaped before substitution, so characters such as * or (
                        // in a login name cannot widen or change the filter.
                        String filter = getSearchFilter(authProps.search_filter, userid);
                        if (AUTHLOG.debug)
                        {
                            AUTHLOG.logDebug(CLASS_NAME + " " + "...search filter:" + filter);
                        }
                        // only the password attribute is requested
                        String[] attributes = new String[]
                        { authProps.password_attribute };
                        // Only the password attribute is returned, which is the single attribute
                        // the comparison path reads. The bind path ignores it.
                        ctls.setReturningAttributes(attributes);
                        if (AUTHLOG.debug)
                        {
                            AUTHLOG.logDebug(CLASS_NAME + " " + "...selected attributes:" + attributes[0]);
                            AUTHLOG.logDebug(CLASS_NAME + " " + "...search root:" + authProps.search_root);
                        }
                        // This search runs with the configured principle and credentials, or
                        // anonymously if buildJndiProperties left them out.
                        NamingEnumeration answer = ctx.search(authProps.search_root, filter, ctls);
                        // take the first User entry that matches the search
                        if (answer != null && answer.hasMoreElements())
                        {
                            // Only the first matching entry is used; any further matches are never
                            // read.
                            SearchResult user = (SearchResult) answer.nextElement();
                            //try and close the LDAP context immediately...
                            try
                            {
                                if (ctx != null)
                                {
                                    // The lookup context is closed before the user is checked, so
                                    // it is not held open while the bind path opens its own
                                    // connection. Setting ctx to null stops the finally block from
                                    // closing it a second time.
                                    ctx.close();
                                    // make it null so it is empty
                                    ctx = null;
                                }
                            }
                            catch (NamingException ne2)
                            {
                                LOG.logException(CLASS_NAME + " " + "LDAP authentication LDAP context has failed to close:",
                                        ne2);
                                AUTHLOG.logException(CLASS_NAME + " " + "LDAP authentication LDAP context has failed to close:",
                                        ne2);
                            }
                            // now perform the appropriate authentication
                            // against the matching user...
                            // need to put comma in between- and then the search root
                            String userDistinguishedName = user.getName() + "," + authProps.search_root;
                            if (AUTHLOG.debug)
                            {
                                AUTHLOG.logDebug(CLASS_NAME + " " + "entry found -> " + userDistinguishedName);
                            }
                            // user.getName() is relative to the search base, so appending
                            // search_root rebuilds the full DN. For example "uid=u1" with root
                            // "ou=people,dc=example,dc=com" gives
                            // "uid=u1,ou=people,dc=example,dc=com".
                            if (authProps.with_user_bind)
                            {
                                result = isExternallyAuthenticatedViaUserBind(jndiProps, userDistinguishedName,
                                        challengePassword);
                            }
                            else
                            {
                                // If the entry lacks the password attribute, atts.get returns
                                // null. The resulting NullPointerException is not one of the
                                // exceptions caught below.
                                result = isExternallyAuthenticatedViaPasswordComparison(authProps.password_attribute, user,
                                        challengePassword);
                            }
                        }
                        // When no entry matches, neither check runs and result stays false.
                        if (AUTHLOG.debug)
                        {
                            AUTHLOG.logDebug(CLASS_NAME + " " + "has performed an LDAP authentication for user:" + userid
                                    + " and the user is "
                                    + (result ? " Authenticated" : " Not Authenticated because of Invalid password"));
                        }
                    }
                    catch (NamingException ne)
                    {
                        // any exception must be considered a FAILED
                        // authentication for this user at this time...
                        // without evidence to the contrary
                        LOG.logException(CLASS_NAME + " " + "LDAP authentication has failed with exception for user:" + userid, ne);
                        AUTHLOG.logException(CLASS_NAME + " " + "LDAP authentication has failed with exception for user:" + userid, ne);
                    }
                    catch (java.security.NoSuchAlgorithmException nsae)
                    {
                        // any exception must be considered a FAILED
                        // authentication for this user at this time...
                        // without evidence to the contrary
                        LOG.logException(CLASS_NAME + " " + "LDAP authentication has failed with exception for user:" + userid, nsae);
                        AUTHLOG.logException(CLASS_NAME + " " + "LDAP authentication has failed with exception for user:" + userid, nsae);
                    }
                    catch (java.security.NoSuchProviderException nspe)
                    {
                        // any exception must be considered a FAILED
                        // authentication for this user at this time...
                        // without evidence to the contrary
                        LOG.logException(CLASS_NAME + " " + "LDAP authentication has failed with exception for user:" + userid, nspe);
                        AUTHLOG.logException(CLASS_NAME + " " + "LDAP authentication has failed with exception for user:" + userid, nspe);
                    }
                    catch (InvalidAlgorithmException iae)
                    {
                        // any exception must be considered a FAILED
                        // authentication for this user at this time...
                        // without evidence to the contrary
                        LOG.logException(CLASS_NAME + " " + "LDAP authentication has failed with exception for user:" + userid, iae);
                        AUTHLOG.logException(CLASS_NAME + " " + "LDAP authentication has failed with exception for user:" + userid, iae);
                    }
                    finally
                    {
                        // close the LDAP context
                        try
                        {
                            // ctx is null here if it was already closed after the search or if
                            // InitialDirContext threw.
                            if (ctx != null)
                            {
                                ctx.close();
                            }
                        }
                        catch (NamingException ne2)
                        {
                            LOG.logException(CLASS_NAME + " " + "LDAP authentication LDAP context has failed to close:",
                                    ne2);
                            AUTHLOG.logException(CLASS_NAME + " " + "LDAP authentication LDAP context has failed to close:",
                                    ne2);
                        }
                    }
                }
                else
                {
                    if (AUTHLOG.debug)
                    {
                        AUTHLOG.logDebug(CLASS_NAME + " " + "LDAP Authentication is disabled");
                    }

                    AUTHLOG.log(CLASS_NAME + " " + "user:" + userid + " authorization FAILED");
                    // A disabled policy fails without contacting the server, and printLogs is not
                    // called.
                    return result;
                }
            }
            else
            {
                if (AUTHLOG.debug)
                {
                    AUTHLOG.logDebug(CLASS_NAME + " " + "LDAP Authentication Properties are not completed");
                }

                AUTHLOG.log(CLASS_NAME + " " + "user:" + userid + " authorization FAILED. LDAP Authentication Properties ("
                        + authProps.name + ") are not completed.");
                // Incomplete properties fail the same way, naming the policy in the log.
                return result;
            }
            // log a message in the LOG indicating whether this succeeded...
            if (LOG.debug)
            {
                LOG.logDebug(CLASS_NAME + " " + "has performed an LDAP authentication for user:" + userid + " and the user is "
                        + (result ? " Authenticated" : " Not Authenticated"));
                LOG.logDebug(CLASS_NAME + " " + "LDAP authentication was performed via "
                        + (authProps.with_user_bind ? " <User binding>" : " <Password retrieval and comparison>"));
            }
            // and record the policy use on success
            if (result)
            {
                // The policy-use message is written only on success, never for failed attempts.
                printLogs(authProps, userid);
            }
        }
        else
        {
            // Users not flagged for LDAP always get false from this class.
            AUTHLOG.log(CLASS_NAME + " " + "user:" + userid + " is not identified as an EXTERNAL User");
        }
        // return whether we were able to authenticate or not
        return result;
    }

    /**
     * Substitute the &lt; userid &gt; parm with the provided userid value
     *  in the LDAP search-filter
     * @param searchFilter -
     *            the LDAP search filter
     * @param userid -
     *            the user's login id or name
     * @return String the search filter to be used
     */
    @Override
    public String getSearchFilter(String searchFilter, String userid)
    {
        // break2 is the index just past the token. For "(uid=<userid>)" and userid "a*b" the
        // result is "(uid=a\2ab)".
        int break1 = searchFilter.indexOf(LDAP_UID_REPLACEMENT_TOKEN);
        int break2 = break1 + LDAP_UID_REPLACEMENT_TOKEN.length();
        if (break1 == -1)
        {
            LOG.logError(CLASS_NAME + " " + "ldap search filter is malformed: " + searchFilter);
            AUTHLOG.logError(CLASS_NAME + " " + "ldap search filter is malformed: " + searchFilter);
            // With the token missing, an empty filter is returned and the search still runs with
            // it.
            return "";
        }
        else
        {
            return searchFilter.substring(0, break1) + escapeFilterValue(userid) + searchFilter.substring(break2);
        }
    }

    /**
     * Escape the characters that are special in an LDAP search filter value
     * so that the userid is matched literally.
     */
    private static String escapeFilterValue(String value)
    {
        // A null userid stays null; string concatenation in getSearchFilter then inserts it as the
        // text "null".
        if (value == null)
        {
            return null;
        }
        // Each special character becomes a backslash followed by two hex digits, as LDAP filter
        // syntax requires. For example ")" becomes "\29" and NUL becomes "\00". Because the input
        // is processed one character at a time, escaping the backslash cannot double-escape the
        // other replacements.
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '\\':
                    sb.append("\\5c");
                    break;
                case '*':
                    sb.append("\\2a");
                    break;
                case '(':
                    sb.append("\\28");
                    break;
                case ')':
                    sb.append("\\29");
                    break;
                case '\0':
                    sb.append("\\00");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    private boolean checkEncodedStr(String stringBase64)
    {

        // Accepts one or more characters drawn from word characters (ASCII letters, digits,
        // underscore) and the quoted ASCII punctuation. Space, control and non-ASCII characters
        // fail the match, and so does the empty string.
        String regex = "[\\w\\Q!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~\\E]+";

        // The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile(regex);

        // Match the given input against this pattern
        if (!pattern.matcher(stringBase64).matches())
        {
            return false;
        }
        return true;
    }
    /**
     * Try and perform the authentication by directly logging into the LDAP
     * server under the downlevel user attributes. This provides the exact
     * validation.
     * 
     * @param jndiProps -
     *            Hashtable JNDI properties to use for internal connect
     * @param userDistinguishedName -
     *            String distinguished-name
     * @param challengePassword -
     *            String password to try as authentication credential
     * @return boolean is authenticated
     */
    @SuppressWarnings("unchecked")
    private boolean isExternallyAuthenticatedViaUserBind(Hashtable jndiProps, String userDistinguishedName, String challengePassword)
    {
        boolean result = false;
        DirContext userCtx = null;
        if (AUTHLOG.debug)
        {
            AUTHLOG.logDebug(CLASS_NAME + " " + "...binding as user: " + userDistinguishedName);
        }
        // An empty or whitespace-only password is rejected before binding. LDAP servers treat a
        // simple bind with an empty password as an unauthenticated bind, which can succeed without
        // proving anything.
        if (challengePassword != null && (!"".equals(challengePassword.trim())))
        {
            try
            {
                // create a new properties object with the bind information so
                // that we can try and perform a bind of the user attributess...
                Properties userProps = new Properties();
                // Only the factory, URL and authentication type are copied from jndiProps. The
                // lookup principal and credentials are replaced below, and the connect-timeout and
                // pool keys are not carried over.
                userProps.put("java.naming.factory.initial", jndiProps.get("java.naming.factory.initial"));
                userProps.put("java.naming.provider.url", jndiProps.get("java.naming.provider.url"));
                userProps.put("java.naming.security.authentication", jndiProps.get("java.naming.security.authentication"));
                // now put the principal and credentials to use to logon/bind
                userProps.put("java.naming.security.principal", userDistinguishedName);
                // The password is sent exactly as it came back from the decode step in
                // isAuthenticated.
                userProps.put("java.naming.security.credentials", challengePassword);
                // if they are present add the protocol and socket factory also
                if (jndiProps.containsKey("java.naming.security.protocol"))
                {
                    userProps.put("java.naming.security.protocol", jndiProps.get("java.naming.security.protocol"));
                }
                // The socket factory is copied so the user bind uses the same TLS setup as the
                // search.
                if (jndiProps.containsKey("java.naming.ldap.factory.socket"))
                {
                    userProps.put("java.naming.ldap.factory.socket", jndiProps.get("java.naming.ldap.factory.socket"));
                }
                // now perform the equivalent of the bind by trying to construct
                // the directory context as the user...
                // if the construction of this context object succeeds, then the
                // authentication has been accepted for this user
                userCtx = new InitialDirContext(userProps);
                if (AUTHLOG.debug)
                {
                    AUTHLOG.logDebug(CLASS_NAME + " " + "...successful bind as user, authentication SUCCEEDED");
                }
                // Reaching this line means InitialDirContext accepted the DN and password, which
                // is the bind success.
                result = true;
            }
            catch (NamingException ne)
            {
                // we failed - only logged when debugging
                if (AUTHLOG.debug)
                {
                    AUTHLOG.logException(CLASS_NAME + " " + "......bind as user NAMING EXCEPTION: ", ne);
                }
                if (AUTHLOG.debug)
                {
                    AUTHLOG.logDebug(CLASS_NAME + " " + "...failed bind as user, authentication FAILED");
                }
                // Failed binds are logged only when AUTHLOG.debug is set, so outside debug a
                // rejected password leaves no exception in the log.
                result = false;
            }
            finally
            {
                // close the user's context
                try
                {
                    if (userCtx != null)
                    {
                        userCtx.close();
                    }
                }
                catch (NamingException ne2)
                {
                    LOG.logException(CLASS_NAME + " " + "LDAP authentication LDAP context has failed to close:", ne2);
                    AUTHLOG.logException(CLASS_NAME + " " + "LDAP authentication LDAP context has failed to close:", ne2);
                }
            }
        }
        else
        {
            if (AUTHLOG.debug)
            {
                AUTHLOG.logDebug(CLASS_NAME + " " + "no password provided, failing authentication.");
            }
        }
        return result;
    }

    /**
     * Try and perform the authentication by retrieving the password directly
     * and comparing the passwords once the Search Result is returned
     * 
     * @param passwordAttribute -
     *            String attribute name that contains the password for the user
     * @param user -
     *            SearchResult ref for the user in the LDAP store
     * @param challengePassword -
     *            String password to try as authentication credential
     * @return boolean is authenticated
     */
    @SuppressWarnings("unchecked")
    private boolean isExternallyAuthenticatedViaPasswordComparison(String passwordAttribute, SearchResult user,
            String challengePassword) throws NamingException, java.security.NoSuchProviderException, java.security.NoSuchAlgorithmException,
            com.obbenor.security.nist.InvalidAlgorithmException
    {
        if (AUTHLOG.debug)
        {
            AUTHLOG.logDebug(CLASS_NAME + " " + "...performing password comparison directly");
        }
        Attributes atts = user.getAttributes();
        Attribute userPassword = atts.get(passwordAttribute);
        // The cast requires the provider to hand the attribute back as bytes. Only the first value
        // of a multi-valued attribute is compared.
        byte[] userPasswordValue = (byte[]) userPassword.get();
        // The stored bytes are decoded with the platform default charset.
        String userPasswordString = new String(userPasswordValue);
        if (AUTHLOG.debug)
        {
            AUTHLOG.logDebug(CLASS_NAME + " " + "......performing password comparison...");
        }
        PasswordHandler pHandler = PasswordHandler.getInstance();
        // The stored value is passed first and the challenge second.
        return pHandler.verify(userPasswordString, challengePassword);
    }

    /**
     * Method buildJndiProperties.
     * 
     * @param authProps
     */
    private Hashtable buildJndiProperties(AuthenticationProps authProps)
    {
        // A setting is added only when it is non-null and non-empty. Keys left out fall back to
        // JNDI defaults or system properties.
        Hashtable jndiProps = new Hashtable();
        if (authProps.jndi_factory != null)
        {
            if (authProps.jndi_factory.length() > 0)
            {
                jndiProps.put(Context.INITIAL_CONTEXT_FACTORY, authProps.jndi_factory);
            }
        }
        if (authProps.server != null)
        {
            if (authProps.server.length() > 0)
            {
                if (authProps.port != null && authProps.port.length() > 0)
                {
                    String tmpStr = "ldap://" + authProps.server + ":" + authProps.port; // socket
                    jndiProps.put(Context.PROVIDER_URL, tmpStr);
                    if (AUTHLOG.debug)
                    {
                        AUTHLOG.log(CLASS_NAME + "LDAP port:" + tmpStr);
                    }
                }
                else
                {
                    // Without a port, PROVIDER_URL is never set and only this error is logged.
                    AUTHLOG.logError(CLASS_NAME + " " + "configuration error - missing server port parm: " + authProps.name);
                }
            }
        }
        if (authProps.security_type != null)
        {
            if (authProps.security_type.length() > 0)
            {
                jndiProps.put(Context.SECURITY_AUTHENTICATION, authProps.security_type);
            }
        }
        if (authProps.principle != null)
        {
            if (authProps.principle.length() > 0)
            {
                jndiProps.put(Context.SECURITY_PRINCIPAL, authProps.principle);
            }
        }
        if (authProps.credentials != null)
        {
            if (authProps.credentials.length() > 0)
            {
                jndiProps.put(Context.SECURITY_CREDENTIALS, authProps.credentials);
            }
        }
        if (authProps.security_protocol != null)
        {
            if (authProps.security_protocol.length() > 0)
            {
                jndiProps.put(Context.SECURITY_PROTOCOL, authProps.security_protocol);
            }
        }
        if (authProps.con_timeout != null && !authProps.con_timeout.equals(""))
        {
            if (authProps.con_timeout_var != null && !authProps.con_timeout_var.equals(""))
            {
                // The property name comes from configuration, so the value only takes effect if
                // the provider recognises that key.
                jndiProps.put(authProps.con_timeout_var, authProps.con_timeout);
                if (AUTHLOG.debug)
                {
                    AUTHLOG.log(CLASS_NAME + "LDAP connect timeout:" + authProps.con_timeout_var + "=" + authProps.con_timeout);
                }
            }
        }
        if (authProps.con_pool && authProps.con_pool_var != null && !authProps.con_pool_var.equals(""))
        {
            // The pool key is only set when con_pool is true; it is never set to "false".
            jndiProps.put(authProps.con_pool_var, "true");
            if (AUTHLOG.debug)
            {
                AUTHLOG.log(CLASS_NAME + "LDAP connect pool:" + authProps.con_pool_var + "=" + authProps.con_pool);
            }
        }
        // if SSL with custom socket is required...
        if(authProps.enable_custom_socket_factory)
        {
            // check for the protocol type;
            if("ssl".equalsIgnoreCase(authProps.security_protocol))
            {
                // The provider loads this class by name and calls its static getDefault(). The
                // factory is installed only for "ssl" in any letter case.
                jndiProps.put("java.naming.ldap.factory.socket", LDAPCustomSocketFactory.class.getName());
            }
        }
        return jndiProps;
    }

    /**
     * Method printLogs.
     * 
     * @param authProps
     * @param userid
     */
    private void printLogs(AuthenticationProps authProps, String userid)
    {
        LOG.log(CLASS_NAME + " " + "LDAP Authentication Policy (" + authProps.name + ") has been used by " + userid + ".");
        if (LOG.debug)
        {
            LOG.logDebug(CLASS_NAME + " " + "LDAP Authentication:" + (authProps.enabled ? "Enabled" : "Disabled"));
        }
        AUTHLOG.log(CLASS_NAME + " " + "LDAP Authentication Policy (" + authProps.name + ") has been used by " + userid + ".");
        if (AUTHLOG.debug)
        {
            AUTHLOG.logDebug(CLASS_NAME + " " + "LDAP Authentication:" + (authProps.enabled ? "Enabled" : "Disabled"));
        }
    }
}
