package com.obbenor.woodstock.services.xapi;

import com.obbenor.woodstock.util.frame.Manager;
import com.pelmevel.interop.client.IYIFClientPropertyStore;

/**
 * Serves the interop client's settings from this node's property sets.
 */
public class XAPIClientPropertyStore implements IYIFClientPropertyStore {

	public String getProperty(String name) {
		return Manager.getProperty(name);
	}
}
