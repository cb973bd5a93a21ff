// Stand-in for com.pelmevel.interop.client.YIFClientProperties (interop client, not served by any
// registry): the client's settings, read from the property store that the host program sets.
package com.pelmevel.interop.client;

/**
 * The interop client settings of this JVM.
 */
public class YIFClientProperties {

	private static final YIFClientProperties INSTANCE = new YIFClientProperties();

	private IYIFClientPropertyStore store = null;

	public static YIFClientProperties getInstance() {
		return INSTANCE;
	}

	public synchronized void setPropertyStore(IYIFClientPropertyStore store) {
		this.store = store;
	}

	/** The value of a setting from the property store, or null when none is set. */
	public synchronized String getProperty(String name) {
		return store == null ? null : store.getProperty(name);
	}
}
