package com.obbenor.woodstock.services.controller;

import com.obbenor.woodstock.services.ServiceInfo;

/**
 * Knows the configured services and finds the one a process step names.
 */
public interface ServicesController {

	/** The service of that name, null when none is configured. */
	ServiceInfo getService(String name);

	/** The lookup name under which the adapter of the service is bound (the service name). */
	String getLookupName(String serviceName);

	/** Unbinds the adapter of that lookup name and ends its export. */
	void unregisterAdapter(String lookupName);

	/** Forgets the adapter of that lookup name, started for the service. */
	void removeFromImplTable(String lookupName, String serviceName);
}
