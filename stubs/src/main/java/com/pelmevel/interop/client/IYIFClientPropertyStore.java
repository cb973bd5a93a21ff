// Stand-in for the property store interface of com.pelmevel.interop.client (interop client, not
// served by any registry): where the interop client reads its settings.
package com.pelmevel.interop.client;

/**
 * A source of interop client settings.
 */
public interface IYIFClientPropertyStore {

	/** The value of a setting, or null when it is not set. */
	String getProperty(String name);
}
