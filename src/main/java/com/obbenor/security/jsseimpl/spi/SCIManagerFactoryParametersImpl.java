package com.obbenor.security.jsseimpl.spi;

import javax.net.ssl.ManagerFactoryParameters;

/**
 * What the SCIX509 key manager factory needs: the name of the system certificate and the key
 * manager class to build over it (a class with a constructor taking the certificate name).
 */
public class SCIManagerFactoryParametersImpl implements ManagerFactoryParameters {

	public String sslKeyCertName = null;

	public Class sciKeyManagerClass = null;
}
