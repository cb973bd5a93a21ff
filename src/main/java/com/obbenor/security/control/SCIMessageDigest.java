package com.obbenor.security.control;

import com.obbenor.security.nist.InvalidAlgorithmException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * A message digest named by the security classes' algorithm names ("SHA1", "SHA256", "MD5"...),
 * computed by the JDK provider.
 */
public class SCIMessageDigest {
	private final MessageDigest m_Digest;

	private SCIMessageDigest(MessageDigest md) {
		m_Digest = md;
	}

	/**
	 * @throws InvalidAlgorithmException for a null or empty name
	 * @throws NoSuchAlgorithmException for a name no provider knows
	 */
	public static SCIMessageDigest getInstance(String algorithm) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmException {
		if (algorithm == null || algorithm.length() == 0) {
			throw new InvalidAlgorithmException("No digest algorithm given");
		}
		String name = algorithm.toUpperCase();
		if (name.startsWith("SHA") && name.length() > 3 && !name.startsWith("SHA-") && !name.startsWith("SHA3")) {
			name = "SHA-" + name.substring(3);
		}
		return new SCIMessageDigest(MessageDigest.getInstance(name));
	}

	public void reset() {
		m_Digest.reset();
	}

	public void update(byte[] b) {
		m_Digest.update(b);
	}

	public byte[] digest() {
		return m_Digest.digest();
	}

	public byte[] digest(byte[] b) {
		return m_Digest.digest(b);
	}
}
