/*
 * Builds key managers by reflection. Only engineInit with SCIManagerFactoryParametersImpl works:
 * it calls the named class's single-String constructor with the certificate name and keeps that
 * one instance. The KeyStore form of init always throws. engineGetKeyManagers throws until an init
 * succeeds, then returns a copy of the array.
 */
package com.obbenor.security.jsseimpl.spi;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactorySpi;
import javax.net.ssl.ManagerFactoryParameters;

/**
 * The SCIX509 key manager factory: builds the key manager class named in the
 * SCIManagerFactoryParametersImpl over the system certificate named there.
 */
public class SCIX509KeyManagerFactorySpi extends KeyManagerFactorySpi {

	/**
	 * Null until engineInit(ManagerFactoryParameters) succeeds; a failed init leaves any earlier
	 * value in place.
	 */
	private KeyManager[] keyManagers = null;

	protected void engineInit(KeyStore ks, char[] password) throws KeyStoreException {
		throw new KeyStoreException("SCIX509 key managers are built from a system certificate name: "
				+ "init with SCIManagerFactoryParametersImpl");
	}

	protected void engineInit(ManagerFactoryParameters spec) throws InvalidAlgorithmParameterException {
		if (!(spec instanceof SCIManagerFactoryParametersImpl)) {
			throw new InvalidAlgorithmParameterException("SCIManagerFactoryParametersImpl expected");
		}
		SCIManagerFactoryParametersImpl parms = (SCIManagerFactoryParametersImpl) spec;
		if (parms.sslKeyCertName == null || parms.sciKeyManagerClass == null) {
			throw new InvalidAlgorithmParameterException("certificate name and key manager class are required");
		}
		try {
			// The class needs a public constructor taking one String and must be a KeyManager;
			// otherwise NoSuchMethodException or ClassCastException lands in the generic catch
			// below.
			KeyManager km = (KeyManager) parms.sciKeyManagerClass.getConstructor(new Class[] { String.class })
					.newInstance(new Object[] { parms.sslKeyCertName });
			keyManagers = new KeyManager[] { km };
		} catch (java.lang.reflect.InvocationTargetException e) {
			// The constructor itself threw, so its cause is reported instead of the reflective
			// wrapper.
			throw new InvalidAlgorithmParameterException(
					"cannot load system certificate " + parms.sslKeyCertName + ": " + e.getCause(), e.getCause());
		} catch (Exception e) {
			throw new InvalidAlgorithmParameterException(
					"cannot build key manager " + parms.sciKeyManagerClass.getName() + ": " + e, e);
		}
	}

	protected KeyManager[] engineGetKeyManagers() {
		if (keyManagers == null) {
			throw new IllegalStateException("SCIX509 key manager factory not initialized");
		}
		// A copy, so callers cannot replace the stored manager inside this array.
		return keyManagers.clone();
	}
}
