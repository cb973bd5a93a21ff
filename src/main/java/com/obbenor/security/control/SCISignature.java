package com.obbenor.security.control;

import com.obbenor.security.nist.InvalidAlgorithmException;
import com.obbenor.security.nist.SCICrypto;

import java.security.NoSuchAlgorithmException;
import java.security.Signature;

/**
 * Signatures of the security classes: a JDK signature of the algorithm, refused when the NIST
 * compliance mode does not allow the algorithm.
 */
public class SCISignature {

	private SCISignature() {
	}

	/**
	 * @throws InvalidAlgorithmException when the compliance mode refuses the algorithm
	 * @throws NoSuchAlgorithmException when no provider has it
	 */
	public static Signature getInstance(String algorithm) throws NoSuchAlgorithmException, InvalidAlgorithmException {
		SCICrypto.AlgorithmRestrictionCheck(algorithm);
		return Signature.getInstance(algorithm);
	}
}
