package com.obbenor.woodstock.bi.plugin.def.provider;

import org.eclipse.emf.common.EMFPlugin;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.edit.EMFEditPlugin;

/**
 * The edit plug-in of the report definition model: the resource locator through which the item
 * providers find their icons (icons/full/obj16/*.gif) and strings (plugin.properties), both beside
 * the classes of this plug-in. Keys it does not hold fall through to the EMF edit plug-in.
 */
public final class ReportDefEditPlugin extends EMFPlugin
{
	public static final ReportDefEditPlugin INSTANCE = new ReportDefEditPlugin();

	public ReportDefEditPlugin()
	{
		super(new ResourceLocator[] { EMFEditPlugin.INSTANCE });
	}

	/**
	 * The plug-in has no activator of its own (the editor plug-in's activator starts the bundle),
	 * so the resources are found from the location of these classes.
	 */
	public ResourceLocator getPluginResourceLocator()
	{
		return null;
	}
}
