package com.obbenor.woodstock.security;

/**
 * An external way to check a user's password (e.g. LDAPAuthentication), made by
 * AuthenticationService from the class named in an authentication policy.
 */
public abstract class IAuthentication {

	public IAuthentication() {
	}

	/**
	 * Whether the challenge password is the user's according to the external store.
	 *
	 * @param checkPwdPolicy whether the password policy applies
	 */
	public abstract boolean isAuthenticated(AuthenticationProps authProps, User gisUser, String challengePassword, boolean checkPwdPolicy) throws Exception;

	/**
	 * The directory search filter for a user: the filter with the user id put in place of its
	 * placeholder.
	 */
	public abstract String getSearchFilter(String searchFilter, String userid);
}
