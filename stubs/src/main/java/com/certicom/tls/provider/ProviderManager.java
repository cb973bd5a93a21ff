// Stand-in for com.certicom.tls.provider.ProviderManager (Certicom TLS provider, not served by any
// registry). TLS runs over the JDK's own provider; the manager keeps the policy that is set.
package com.certicom.tls.provider;

/**
 * The global TLS provider manager and its policy.
 */
public class ProviderManager {

	private static final ProviderManager GLOBAL = new ProviderManager();

	private ProviderPolicy policy = null;

	public static ProviderManager getGlobalInstance() {
		return GLOBAL;
	}

	public synchronized void setProviderPolicy(ProviderPolicy policy) throws ProviderManagerException {
		if (policy == null) {
			throw new ProviderManagerException("no provider policy");
		}
		this.policy = policy;
	}
}
