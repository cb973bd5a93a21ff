package com.obbenor.security.util;

import com.obbenor.woodstock.util.frame.Manager;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Provider;
import java.security.Security;

/**
 * The hardware security module of this instance, reached through the JDK's PKCS#11 provider. The
 * security set names its PKCS#11 configuration file (HSMConfigFile) and the token PIN (HSMPin,
 * plain or "encrypted:"). With no configuration file there is no HSM, and asking for its key
 * store fails.
 */
public class SCIHSMManager {

	private static SCIHSMManager instance = null;

	private final Provider provider;

	private SCIHSMManager(Provider provider) {
		this.provider = provider;
	}

	/**
	 * The manager, set up on first use: the PKCS#11 provider is configured and registered when the
	 * security set names a configuration file.
	 */
	public static synchronized SCIHSMManager getInstance() throws Exception {
		if (instance == null) {
			Provider p = null;
			String config = Manager.getProperty("security", "HSMConfigFile", true);
			if (config != null && config.length() > 0) {
				Provider base = Security.getProvider("SunPKCS11");
				if (base == null) {
					throw new KeyStoreException("this JDK has no PKCS#11 provider");
				}
				p = base.configure(config);
				if (Security.getProvider(p.getName()) == null) {
					Security.addProvider(p);
				}
			}
			instance = new SCIHSMManager(p);
		}
		return instance;
	}

	/**
	 * The token's key store, opened with the configured PIN.
	 */
	public KeyStore getHSMKeyStore() throws Exception {
		if (provider == null) {
			throw new KeyStoreException("no HSM configured (HSMConfigFile in the security property set)");
		}
		KeyStore ks = KeyStore.getInstance("PKCS11", provider);
		String pin = Manager.getDecryptedProperty(Manager.getProperty("security", "HSMPin", true));
		ks.load(null, pin == null ? null : pin.toCharArray());
		return ks;
	}
}
