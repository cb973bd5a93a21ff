package com.obbenor.woodstock.security;

/**
 * An extra check of new passwords, named by the security property passwordPolicyExtensionImpl
 * and run by PwdPolicy after its own rules.
 */
public interface IPasswordPolicyExtension {

	/**
	 * The error (a message key) when the new password breaks the extension's rules for the
	 * policy, null when it is accepted.
	 */
	String validateNewPassword(String password, String policyName);
}
