package com.obbenor.security.ocsp;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * The CertID of an OCSP single response: issuer name hash, issuer key hash and serial number.
 */
public class SCIOCSPCertID {
	private final byte[] m_bIssuerNameHash;
	private final byte[] m_bIssuerKeyHash;
	private final BigInteger m_SerialNumber;

	public SCIOCSPCertID(byte[] bIssuerNameHash, byte[] bIssuerKeyHash, BigInteger serialNumber) {
		m_bIssuerNameHash = bIssuerNameHash;
		m_bIssuerKeyHash = bIssuerKeyHash;
		m_SerialNumber = serialNumber;
	}

	/**
	 * True when the issuer name hash, issuer key hash and serial number all equal the given ones.
	 */
	public boolean matches(byte[] bIssuerNameHash, byte[] bIssuerKeyHash, BigInteger serialNumber) {
		return Arrays.equals(m_bIssuerNameHash, bIssuerNameHash) && Arrays.equals(m_bIssuerKeyHash, bIssuerKeyHash)
				&& m_SerialNumber != null && m_SerialNumber.equals(serialNumber);
	}

	public String toString() {
		return "CertID nameHash=" + SCIOCSPBase.hexDump(m_bIssuerNameHash) + " keyHash=" + SCIOCSPBase.hexDump(m_bIssuerKeyHash) + " serial=" + m_SerialNumber;
	}
}
