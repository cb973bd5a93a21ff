package com.obbenor.security.ocsp;

/**
 * The responseStatus of an OCSP response (RFC 6960): 0 successful, 1 malformedRequest,
 * 2 internalError, 3 tryLater, 5 sigRequired, 6 unauthorized.
 */
public class OCSPResponseStatus {
	private static final String[] NAMES = { "successful", "malformedRequest", "internalError", "tryLater", null, "sigRequired", "unauthorized" };

	private final int m_iStatus;

	public OCSPResponseStatus(int iStatus) {
		m_iStatus = iStatus;
	}

	public int getStatus() {
		return m_iStatus;
	}

	public String getStatusAsString() {
		if (m_iStatus >= 0 && m_iStatus < NAMES.length && NAMES[m_iStatus] != null) {
			return NAMES[m_iStatus];
		}
		return "unknown";
	}
}
