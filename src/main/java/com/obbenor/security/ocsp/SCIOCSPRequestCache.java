package com.obbenor.security.ocsp;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The OCSP requests that have been started, by cache key. An entry older than the time a caller
 * waits for a response (12 seconds) no longer counts, so a later caller asks again.
 */
public class SCIOCSPRequestCache {
	private static final long MAX_AGE = 12000L;
	private final ConcurrentHashMap<Object, SCICachedOCSPRequest> m_Requests = new ConcurrentHashMap<Object, SCICachedOCSPRequest>();

	public SCICachedOCSPRequest getCachedRequest(Object key) {
		SCICachedOCSPRequest r = m_Requests.get(key);
		if (r != null && System.currentTimeMillis() - r.getStarted() > MAX_AGE) {
			m_Requests.remove(key, r);
			return null;
		}
		return r;
	}

	public void putCachedRequest(Object key, SCICachedOCSPRequest request) {
		m_Requests.put(key, request);
	}
}
