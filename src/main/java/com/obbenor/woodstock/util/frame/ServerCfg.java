/*
 * Singleton that resolves configuration values per JVM. A value is looked up first in a system
 * property override, then in the servercfg properties keyed by JVM id, and last in YFCConfigurator
 * with a default.
 */
package com.obbenor.woodstock.util.frame;

import com.pelmevel.yfc.util.YFCConfigurator;

import java.util.Properties;

public class ServerCfg {
	private static final ServerCfg instance = new ServerCfg();

	public static ServerCfg getInstance() {
		return instance;
	}

	/**
	 * The JVM id comes from sci.jvmid, or from jvminstance if that is unset. It may stay null, and
	 * then the servercfg step is skipped.
	 */
	private String jvmId = System.getProperty("sci.jvmid");

	/**
	 * Only a positive result is kept. While the properties are missing or empty, each call looks
	 * them up again.
	 */
	private transient boolean _propertiesAvailable;

	private ServerCfg() {
		if (jvmId == null) {
			jvmId = System.getProperty("jvminstance");
		}
	}

	public void setJvmId(String id) {
		jvmId = id;
	}

	private boolean supportsProperties() {
		if (!_propertiesAvailable) {
			Properties props = Manager.getProperties("servercfg");
			_propertiesAvailable = (props == null) ? false : !props.isEmpty();
		}

		return _propertiesAvailable;
	}

	/**
	 * The override wins only when it is set and not blank. For example, with jvmId "node1" and
	 * propertyName "port", the servercfg key is "node1.port".
	 */
	public String getJVMProperty(String propertyName, String sysPropOverride, String defaultVal) {
		// first check if it's overridden by a system property
		if (sysPropOverride != null) {
			String ret = System.getProperty(sysPropOverride, null);

			if (ret != null && !"".equals(ret.trim())) {
				return ret;
			}
		}

		if (jvmId != null && supportsProperties()) {
                String ret = Manager.getProperty("servercfg", jvmId + "." + propertyName);

			if (ret != null) {
				return ret;
			}
		}

		// last up, fall back to the YFCConfigurator value
		return YFCConfigurator.getInstance().getProperty(propertyName, defaultVal);
	}

}
