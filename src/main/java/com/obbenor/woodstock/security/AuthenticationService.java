package com.obbenor.woodstock.security;

import com.obbenor.woodstock.util.PasswordUtil;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.log.LogService;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Checks users' passwords. An INTERNAL user's password is checked against its stored salted hash;
 * an EXTERNAL (LDAP) user's by the authentication authentication_&lt;security code&gt; of the
 * property set authentication_policy, whose names are listed in authentication_names.
 * Properties system.&lt;name&gt; of the set become Java system properties; TLS_VERSION names the
 * TLS versions of LDAP connections over SSL.
 * <p>
 * With the password policy applied, an internal user whose password policy allows at most n
 * failed logins (MAX_FAIL_LOGIN above 0) is refused once n failures are counted in
 * USER_LOGIN_FAILURE; a failure adds one, a success clears the count.
 */
public class AuthenticationService {

	private static final String SET = "authentication_policy";

	public static final String TLS_VERSION = tlsVersion();

	private static final Hashtable<String, AuthenticationProps> authentications = new Hashtable<String, AuthenticationProps>();

	private static final Vector names = new Vector();

	static {
		Properties p = props();
		String list = p.getProperty("authentication_names");
		if (list != null) {
			for (StringTokenizer t = new StringTokenizer(list, ", "); t.hasMoreTokens();) {
				String n = t.nextToken();
				names.addElement(n);
				authentications.put(n, new AuthenticationProps(n, p));
			}
		}
	}

	private static Properties props() {
		Properties p = Manager.getProperties(SET);
		return p == null ? new Properties() : p;
	}

	private static String tlsVersion() {
		String v = props().getProperty("TLS_VERSION");
		return v == null || v.trim().length() == 0 ? "TLSv1.2" : v.trim();
	}

	public static Vector getAuthenticationNames() {
		return (Vector) names.clone();
	}

	/**
	 * The system.&lt;name&gt; properties of the set, without the prefix.
	 */
	public static Properties getSystemSecurityProps() {
		Properties p = props();
		Properties sys = new Properties();
		for (Enumeration e = p.propertyNames(); e.hasMoreElements();) {
			String k = (String) e.nextElement();
			if (k.startsWith("system."))
				sys.setProperty(k.substring(7), p.getProperty(k).trim());
		}
		return sys;
	}

	/**
	 * The settings of an authentication, null when there is none of that name.
	 */
	public static AuthenticationProps getProps(String aname) {
		return aname == null ? null : authentications.get(aname);
	}

	/**
	 * Replaces the settings of an authentication (for this run of the program).
	 */
	public static void setAuthentication(String aname, AuthenticationProps ap) {
		ap.name = aname;
		authentications.put(aname, ap);
		if (!names.contains(aname))
			names.addElement(aname);
	}

	/**
	 * Adds an authentication unless one of that name exists.
	 */
	public static void addNewAuthentication(String aname, AuthenticationProps ap) {
		if (authentications.containsKey(aname))
			return;
		setAuthentication(aname, ap);
	}

	/**
	 * Whether the challenge password is the user's.
	 *
	 * @param usePwdPolicy whether to count failed logins and refuse a locked out user
	 */
	public static boolean isAuthenticated(User user, String challengePassword, boolean usePwdPolicy) throws Exception {
		if (user.isLDAPAuthenticated()) {
			AuthenticationProps ap = getProps("authentication_" + user.getSecurityCode());
			if (ap == null || ap.className == null) {
				LogService.logError("[AuthenticationService] no authentication authentication_" + user.getSecurityCode() + " for external user " + user.getUserName());
				return false;
			}
			IAuthentication auth = (IAuthentication) Class.forName(ap.className).getDeclaredConstructor().newInstance();
			return auth.isAuthenticated(ap, user, challengePassword, usePwdPolicy);
		}
		String uid = user.getUserName();
		int max = usePwdPolicy ? PwdPolicy.getPolicyMaxFailLoginAllowed(user.getUserKey()) : 0;
		UserLoginFailure failures = max > 0 ? UserLoginFailure.load(uid) : null;
		int count = failures == null ? 0 : failures.getLoginfailures();
		if (max > 0 && count >= max) {
			SecurityManager.getInstance().getAuthenticationLogger().log("[AuthenticationService] user:" + uid + " is locked out after " + count + " failed logins");
			return false;
		}
		boolean ok = PasswordUtil.passwordsMatch(challengePassword, user.getPassword(), user.getSalt());
		if (max > 0) {
			SecurityManager sm = SecurityManager.getInstance();
			if (ok) {
				if (failures != null)
					sm.removeUserLoginFailures(uid);
			} else {
				sm.saveUserLoginFailures(uid, count + 1);
			}
		}
		return ok;
	}
}
