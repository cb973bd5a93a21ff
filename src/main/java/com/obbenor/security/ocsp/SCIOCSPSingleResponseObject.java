/*
 * Holds one certificate's result from a parsed OCSP response as immutable values; the response
 * cache reads the status to decide pass or fail and the next update time to cap how long it keeps
 * the result.
 */
package com.obbenor.security.ocsp;

import java.util.Date;

/**
 * One SingleResponse of an OCSP response: the certificate it is about, its status (good, revoked
 * or unknown) and the update times.
 */
public class SCIOCSPSingleResponseObject {
	/**
	 * The status codes double as indexes into STATUS_NAMES, so toString needs a status of 0, 1 or
	 * 2.
	 */
	public static final int STATUS_GOOD = 0;
	public static final int STATUS_REVOKED = 1;
	public static final int STATUS_UNKNOWN = 2;
	private static final String[] STATUS_NAMES = { "good", "revoked", "unknown" };

	private final SCIOCSPCertID m_CertID;
	private final int m_iCertStatus;
	private final Date m_RevocationTime;
	private final Date m_ThisUpdate;
	private final Date m_NextUpdate;

	public SCIOCSPSingleResponseObject(SCIOCSPCertID certID, int iCertStatus, Date revocationTime, Date thisUpdate, Date nextUpdate) {
		m_CertID = certID;
		m_iCertStatus = iCertStatus;
		m_RevocationTime = revocationTime;
		m_ThisUpdate = thisUpdate;
		m_NextUpdate = nextUpdate;
	}

	public SCIOCSPCertID getCertID() {
		return m_CertID;
	}

	public int getCertStatus() {
		return m_iCertStatus;
	}

	public Date getNextUpdate() {
		return m_NextUpdate;
	}

	public String toString() {
		return m_CertID + " status=" + STATUS_NAMES[m_iCertStatus] + (m_RevocationTime != null ? " revoked=" + m_RevocationTime : "") + " thisUpdate=" + m_ThisUpdate + " nextUpdate=" + m_NextUpdate;
	}
}
