/*
 * Base for per-vendor configuration readers: a subclass supplies its vendor name, and each typed
 * getter passes that name, the key and the default to Manager.
 */
package com.obbenor.woodstock.util.frame.cache;

import com.obbenor.woodstock.util.frame.Manager;

import java.util.Properties;

public abstract class VendorProperties {
	/**
	 * Called anew by every getter and by all(), so it should return the same name each time.
	 */
	public abstract String vendor();

	protected String getStringProperty(String key, String defaultValue) {
		return Manager.getStringProperty(this.vendor(), key, defaultValue);
	}

	protected int getIntProperty(String key, int defaultValue) {
		return Manager.getIntProperty(this.vendor(), key, defaultValue);
	}

	protected long getLongProperty(String key, long defaultValue) {
		return Manager.getLongProperty(this.vendor(), key, defaultValue);
	}

	protected double getDoubleProperty(String key, double defaultValue) {
		return Manager.getDoubleProperty(this.vendor(), key, defaultValue);
	}

	protected boolean getBooleanProperty(String key, boolean defaultValue) {
		return Manager.getBooleanProperty(this.vendor(), key, defaultValue);
	}
	
	/**
	 * Fetches the whole property set Manager holds for this vendor rather than one key.
	 */
	public Properties all()
	{
		return Manager.getProperties(this.vendor());
	}
}
