package com.obbenor.security.ocsp;

/**
 * Marks an OCSP request that a caller has started, so that others wait for its response.
 */
public class SCICachedOCSPRequest {
	private final Object m_Key;
	private final Object m_Request;
	private final long m_lStarted = System.currentTimeMillis();

	public SCICachedOCSPRequest(Object key, Object request) {
		m_Key = key;
		m_Request = request;
	}

	public Object getKey() {
		return m_Key;
	}

	public Object getRequest() {
		return m_Request;
	}

	public long getStarted() {
		return m_lStarted;
	}
}
