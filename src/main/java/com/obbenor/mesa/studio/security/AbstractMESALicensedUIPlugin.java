package com.obbenor.mesa.studio.security;

import com.obbenor.security.lc.LM;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;

/**
 * Superclass of the studio's licensed UI plug-in activators. A plug-in starts only when the
 * licence manager reports its licence module as a licensed component; otherwise start refuses
 * with a BundleException and the workbench leaves the plug-in inactive.
 */
public abstract class AbstractMESALicensedUIPlugin extends AbstractUIPlugin
{
	/** Licence type under which the plug-in modules are licensed. */
	public static final String LICENSE_TYPE = "Component";

	protected abstract String _getPlugInId();

	protected abstract String _getPlugInVersion();

	/** The licence module that must be licensed for this plug-in to start. */
	protected abstract String _getLicenseModulId();

	protected abstract String _getPlugInName();

	protected abstract String _getLicenseModulDisplayName();

	/**
	 * Checks the licence before anything of the plug-in starts.
	 */
	public void start(BundleContext context) throws Exception
	{
		if (!LM.checkLicense(LICENSE_TYPE, _getLicenseModulId())) {
			throw new BundleException(_getLicenseModulDisplayName() + " is not licensed: " + _getPlugInName()
					+ " " + _getPlugInVersion() + " (" + _getPlugInId() + ") does not start");
		}
		super.start(context);
	}
}
