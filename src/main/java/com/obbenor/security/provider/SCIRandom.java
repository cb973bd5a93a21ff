package com.obbenor.security.provider;

import java.security.SecureRandom;

/**
 * The random number sources of the security classes.
 */
public class SCIRandom {

	private static final SecureRandom shared = new SecureRandom();

	/**
	 * The shared secure random source.
	 */
	public static SecureRandom getRandom() {
		return shared;
	}

	/**
	 * A new secure random source that seeds itself from the system.
	 */
	public static SecureRandom getRandomWithoutSeed() {
		return new SecureRandom();
	}
}
