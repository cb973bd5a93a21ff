package com.obbenor.security.jsseimpl;

import java.security.Provider;
import java.security.Security;

/**
 * The JCA provider of the SCIX509 key manager factory.
 */
public class SCIJSSEProvider extends Provider {

	public static final String NAME = "SCIJSSE";

	public SCIJSSEProvider() {
		super(NAME, "1.0", "SCIX509 key manager factory over the system certificates");
		put("KeyManagerFactory.SCIX509", com.obbenor.security.jsseimpl.spi.SCIX509KeyManagerFactorySpi.class.getName());
	}

	/**
	 * Registers the provider once in this JVM.
	 */
	public static synchronized void install() {
		if (Security.getProvider(NAME) == null) {
			Security.addProvider(new SCIJSSEProvider());
		}
	}
}
