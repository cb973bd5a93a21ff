/*
 * Eclipse UI plug-in activator that stores itself in a static field when constructed and clears
 * that field on stop, so the static helpers reach the running instance through getDefault. It
 * hands identity and license-module strings to its licensed base class through the
 * underscore-prefixed hooks. It writes errors to the plug-in log as ERROR statuses carrying
 * INTERNAL_ERROR. Helpers that need the instance fail once stop has run.
 */
package com.obbenor.woodstock.bi.plugin.reportskin;

import com.obbenor.mesa.studio.security.AbstractMESALicensedUIPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class ReportFormatEditorPlugin extends AbstractMESALicensedUIPlugin {
	
	//The shared instance.
	private static ReportFormatEditorPlugin plugin;
	/**
	 * A fixed constant reported by both version getters rather than a value read from the bundle.
	 */
	private static final String PLUGIN_VERSION = "1.0.0";
	/**
	 * Also used to resolve images and as the plug-in id of every logged status.
	 */
	private static final String PLUGIN_ID="com.obbenor.woodstock.bi.plugin.reportskin";
	
	/**
	 * Code attached to every status this class logs.
	 */
	public static final int INTERNAL_ERROR = 10001;
	/**
	 * The constructor.
	 */
	public ReportFormatEditorPlugin() {
		plugin = this;
	}
	/**
	 * This method is called upon plug-in activation
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}
	
	/**
	 * This method is called when the plug-in is stopped
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		// Cleared after super.stop, so getDefault returns null from then on and the logging and
		// workbench helpers throw NullPointerException.
		plugin = null;
	}
	
	/**
	 * Returns the shared instance.
	 */
	public static ReportFormatEditorPlugin getDefault() {
		return plugin;
	}
	
	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path.
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
	/**
	 * Hooks for the base class; all but the license module id and display name just return the
	 * matching public static getter's constant.
	 */
	protected String _getPlugInId() {
		return getPluginId();
	}
	protected String _getPlugInVersion() {
		return getPluginVersion();
	}
	protected String _getLicenseModulId() {
		return "ReportFormatEditor";
	}
	protected String _getPlugInName() {
		return getPlugInName();
	}
	protected String _getLicenseModulDisplayName() {
		return "Visibility Services";
	}
	public static String getPluginId() {
		return PLUGIN_ID;
	}
	public static String getPlugInName() {
		return "ReportFormatEditor";
	}
	public static String getPluginVersion() {
		return PLUGIN_VERSION;
	}
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		// Returns null when no workbench window is active, for example when called off the UI
		// thread.
		return getDefault().getWorkbench().getActiveWorkbenchWindow();
	}
	public static Shell getActiveWorkbenchShell() {
		IWorkbenchWindow wbw = getActiveWorkbenchWindow();
		if (wbw != null) {
			return wbw.getShell();
		}
		return null;
	}
	/**
	 * Checks the natures of the resource's enclosing project by exact id match; if reading the
	 * project description throws CoreException, it is logged and the method answers false instead
	 * of throwing.
	 */
	public static boolean hasNature(IResource resource, String qualifiedNatureID) {
		IProjectDescription projectDescription;
		List natureIdsList = new ArrayList();
		try {
			projectDescription = resource.getProject().getDescription();
		} catch (CoreException e) {
			logException(e);
			return false;
		}
		String[] natureIDs = projectDescription.getNatureIds();
		natureIdsList.addAll(Arrays.asList(natureIDs));
		if (natureIdsList.indexOf(qualifiedNatureID) == -1)
			return false;
		else
			return true;
	}
	
	/**
	 * Resolves to the Throwable overload, so the exception is logged under the fixed message.
	 */
	public static void logException(Exception exception) {
		log(exception);
	}
	public static void log(IStatus status) {
		getDefault().getLog().log(status);
	}
	
	
	public static void logErrorMessage(String message) {
		log(new Status(IStatus.ERROR, getPluginId(), INTERNAL_ERROR, message, null));
	}
	
	/**
	 * A null status falls back to a plain error message; otherwise the status is nested in a
	 * MultiStatus that carries the message, so the log shows both.
	 */
	public static void logErrorStatus(String message, IStatus status) {
		if (status == null) {
			logErrorMessage(message);
			return;
		}
		MultiStatus multi = new MultiStatus(getPluginId(), INTERNAL_ERROR, message, null);
		multi.add(status);
		log(multi);
	}
	
	/**
	 * Every throwable gets the same fixed message, and the detail comes from the attached
	 * exception.
	 */
	public static void log(Throwable exception) {
		log(new Status(IStatus.ERROR, getPluginId(), INTERNAL_ERROR, "ReportFormatEditor Exception", exception)); 
	}
}
