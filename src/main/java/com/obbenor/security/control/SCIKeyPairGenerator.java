package com.obbenor.security.control;

import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;

/**
 * Key pair generators named by key type ("RSA", "DSA", "EC"), whatever the case.
 */
public class SCIKeyPairGenerator {

	public static KeyPairGenerator getInstance(String keyType) throws NoSuchAlgorithmException {
		return KeyPairGenerator.getInstance(keyType.toUpperCase());
	}
}
