package com.obbenor.security.ocsp;

/**
 * An OCSP result kept in the response cache: the single response for one certificate and the time
 * it stops being used.
 */
public class SCICachedOCSPResponse {
	private final SCIOCSPSingleResponseObject m_SingleResponse;
	private final long m_lExpires;

	/**
	 * @param theSRO the single response for the certificate
	 * @param lCacheTTL seconds the result may be reused; it never outlives the response's nextUpdate
	 */
	public SCICachedOCSPResponse(SCIOCSPSingleResponseObject theSRO, long lCacheTTL) {
		m_SingleResponse = theSRO;
		long lExpires = System.currentTimeMillis() + lCacheTTL * 1000L;
		if (theSRO.getNextUpdate() != null && theSRO.getNextUpdate().getTime() < lExpires) {
			lExpires = theSRO.getNextUpdate().getTime();
		}
		m_lExpires = lExpires;
	}

	/** True when the certificate's status is good. */
	public boolean passedVerificatoin() {
		return m_SingleResponse.getCertStatus() == SCIOCSPSingleResponseObject.STATUS_GOOD;
	}

	public boolean isExpired() {
		return System.currentTimeMillis() >= m_lExpires;
	}

	public SCIOCSPSingleResponseObject getSingleResponse() {
		return m_SingleResponse;
	}
}
