package com.obbenor.woodstock.osgi.worker;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Activator of the system bundle: keeps the framework's context so the worker can list the
 * installed bundles.
 */
public class OSGiActivator implements BundleActivator {

	private BundleContext m_context = null;

	@Override
	public void start(BundleContext context) throws Exception {
		m_context = context;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		m_context = null;
	}

	public BundleContext getContext() {
		return m_context;
	}

	/**
	 * The installed bundles, the system bundle first; none while the framework is not started.
	 */
	public Bundle[] getBundles() {
		if (m_context != null) {
			return m_context.getBundles();
		}
		return new Bundle[0];
	}
}
