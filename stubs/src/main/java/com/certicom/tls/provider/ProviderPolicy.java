// Stand-in for com.certicom.tls.provider.ProviderPolicy (Certicom TLS provider, not served by any
// registry). TLS runs over the JDK's own provider; this holds the policy text that is set.
package com.certicom.tls.provider;

/**
 * A TLS provider policy, given as text (the TLSProviderPolicy security setting).
 */
public class ProviderPolicy {

	private final String policy;

	public ProviderPolicy(String policy) throws ProviderManagerException {
		if (policy == null || policy.trim().length() == 0) {
			throw new ProviderManagerException("empty provider policy");
		}
		this.policy = policy.trim();
	}

	public String toString() {
		return policy;
	}
}
