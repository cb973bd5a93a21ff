package com.obbenor.security.ocsp;

import java.security.cert.X509Certificate;
import java.util.concurrent.ConcurrentHashMap;

/**
 * OCSP results by cache key (issuer name hash, serial number and responder); expired entries are
 * dropped when read. A null result is not kept.
 */
public class SCIOCSPResponseCache {
	private final ConcurrentHashMap<Object, SCICachedOCSPResponse> m_Responses = new ConcurrentHashMap<Object, SCICachedOCSPResponse>();

	public Object getCacheKey(X509Certificate theCert, SCICertAuthority theAuthority, SCIOCSPResponder theResponder) {
		return theAuthority.getNameHashString() + ":" + theCert.getSerialNumber().toString(16) + ":" + theResponder.getNameHashString();
	}

	public SCICachedOCSPResponse getCachedResponse(Object key) {
		SCICachedOCSPResponse r = m_Responses.get(key);
		if (r != null && r.isExpired()) {
			m_Responses.remove(key, r);
			return null;
		}
		return r;
	}

	public void putCachedResponse(Object key, SCICachedOCSPResponse response) {
		if (response == null) {
			m_Responses.remove(key);
		} else {
			m_Responses.put(key, response);
		}
	}
}
