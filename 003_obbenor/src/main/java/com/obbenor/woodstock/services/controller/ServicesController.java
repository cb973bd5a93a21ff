package com.obbenor.woodstock.services.controller;

import com.obbenor.woodstock.services.ServiceInfo;

/**
 * Knows the configured services and finds the one a process step names.
 */
public interface ServicesController {

	/** The service of that name, null when none is configured. */
	ServiceInfo getService(String name);
}
