// Stand-in for com.certicom.tls.provider.ProviderManagerException (Certicom TLS provider, not
// served by any registry).
package com.certicom.tls.provider;

/**
 * Thrown when a provider policy cannot be taken.
 */
public class ProviderManagerException extends Exception {

	public ProviderManagerException(String message) {
		super(message);
	}
}
