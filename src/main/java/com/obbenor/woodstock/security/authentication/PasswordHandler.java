package com.obbenor.woodstock.security.authentication;

import com.obbenor.security.control.SCIMessageDigest;
import com.obbenor.security.nist.InvalidAlgorithmException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Base64;

/**
 * Checks a clear password against a password value stored in a directory: "{SHA}", "{SSHA}",
 * "{SHA256}", "{SSHA256}", "{SHA512}", "{SSHA512}", "{MD5}", "{SMD5}" (Base64 of the digest, the
 * salted forms with the salt after it) or, without a scheme, the clear text.
 */
public class PasswordHandler {

	private static final PasswordHandler INSTANCE = new PasswordHandler();

	private PasswordHandler() {
	}

	public static PasswordHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * Whether the challenge password matches the stored value.
	 */
	public boolean verify(String stored, String challenge) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmException {
		if (stored == null || challenge == null) {
			return false;
		}
		byte[] clear = challenge.getBytes(StandardCharsets.UTF_8);
		if (!stored.startsWith("{") || stored.indexOf('}') < 0) {
			return MessageDigest.isEqual(stored.getBytes(StandardCharsets.UTF_8), clear);
		}
		int end = stored.indexOf('}');
		String scheme = stored.substring(1, end).toUpperCase();
		byte[] value = Base64.getDecoder().decode(stored.substring(end + 1).trim());
		boolean salted = scheme.startsWith("S") && !scheme.startsWith("SHA");
		String algorithm = salted ? scheme.substring(1) : scheme;
		if (algorithm.equals("SHA")) {
			algorithm = "SHA1";
		}
		SCIMessageDigest md = SCIMessageDigest.getInstance(algorithm);
		int digestLength = md.digest(new byte[0]).length;
		if (value.length < digestLength || (!salted && value.length != digestLength)) {
			return false;
		}
		md.reset();
		md.update(clear);
		if (salted) {
			byte[] salt = new byte[value.length - digestLength];
			System.arraycopy(value, digestLength, salt, 0, salt.length);
			md.update(salt);
		}
		byte[] expected = new byte[digestLength];
		System.arraycopy(value, 0, expected, 0, digestLength);
		return MessageDigest.isEqual(md.digest(), expected);
	}
}
