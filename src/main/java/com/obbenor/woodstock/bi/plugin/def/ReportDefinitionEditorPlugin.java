/*
 * Serves as the bundle's activator and shared instance for the report definition editor, giving
 * its licensed base class identity strings and offering static helpers for images, the active
 * workbench window, project nature checks and error logging. The constructor stores itself in a
 * static field that stop clears. The logging and workbench helpers reach the platform through
 * getDefault, so they work only while the bundle runs. Statuses built by these helpers carry
 * getPluginId and the INTERNAL_ERROR code.
 */
package com.obbenor.woodstock.bi.plugin.def;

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

public class ReportDefinitionEditorPlugin extends AbstractMESALicensedUIPlugin



{

    private static ReportDefinitionEditorPlugin plugin;
    private static final String PLUGIN_VERSION = "1.0.0";
    private static final String PLUGIN_ID = "com.obbenor.woodstock.bi.plugin.reportdef";
    public static final int INTERNAL_ERROR = 10001;

    public ReportDefinitionEditorPlugin()
    {
        ReportDefinitionEditorPlugin.plugin = this;
    }

    public void start(BundleContext context) throws Exception
    {
        super.start(context);
    }

    public void stop(BundleContext context) throws Exception
    {
        super.stop(context);
        plugin = null;
    }

    public static ReportDefinitionEditorPlugin getDefault()
    {
        return plugin;
    }

    /**
     * Looks the image up inside this bundle by its literal id, the same value getPluginId returns;
     * the library returns null when nothing is found at path.
     */
    public static ImageDescriptor getImageDescriptor(String path)
    {
        return AbstractUIPlugin.imageDescriptorFromPlugin(
                "com.obbenor.woodstock.bi.plugin.reportdef",
                path);
    }

    /**
     * Three of these hooks delegate to the public static getters, so the base class and other
     * callers see the same id, version and name.
     */
    protected String _getPlugInId()
    {
        return getPluginId();
    }

    protected String _getPlugInVersion()
    {
        return getPluginVersion();
    }

    protected String _getLicenseModulId()
    {
        return "ReportDefinitionEditor";
    }

    protected String _getPlugInName()
    {
        return getPlugInName();
    }

    protected String _getLicenseModulDisplayName()
    {
        return "Visibility Services";
    }

    public static String getPluginId()
    {
        return "com.obbenor.woodstock.bi.plugin.reportdef";
    }

    public static String getPlugInName()
    {
        return "ReportDefinitionEditor";
    }

    public static String getPluginVersion()
    {
        return "1.0.0";
    }

    public static IWorkbenchWindow getActiveWorkbenchWindow()
    {
        return getDefault().getWorkbench().getActiveWorkbenchWindow();
    }

    public static Shell getActiveWorkbenchShell()
    {
        IWorkbenchWindow window = getActiveWorkbenchWindow();
        // The window is null when none is active, for example on a non-UI thread, and then no
        // shell is returned.
        if (window != null) {
            return window.getShell();
        }
        return null;
    }

    public static boolean hasNature(IResource resource, String natureId)
    {
        // Tests membership by equals on the project's nature ids. If reading the description
        // throws, as for a closed project, the error is logged and false is returned.
        List natureIds = new ArrayList();
        IProjectDescription description = null;
        try {
            description = resource.getProject().getDescription();
        } catch (CoreException e) {
            logException(e);
            return false;
        }
        natureIds.addAll(Arrays.asList(description.getNatureIds()));
        if (natureIds.indexOf(natureId) == -1) {
            return false;
        }
        return true;
    }

    public static void logException(Exception e)
    {
        // Overload resolution picks log(Throwable), which wraps the exception in an ERROR status
        // with a fixed message.
        log(e);
    }

    public static void log(IStatus status)
    {
        getDefault().getLog().log(status);
    }

    public static void logErrorMessage(String message)
    {
        log(new Status(IStatus.ERROR, getPluginId(), INTERNAL_ERROR, message, null));
    }

    /**
     * A given status is nested under a MultiStatus carrying the message, so the log shows both;
     * null falls back to a message-only error.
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

    public static void log(Throwable e) {
        log(new Status(IStatus.ERROR, getPluginId(), INTERNAL_ERROR, "ReportDefinitionEditor Exception", e));
    }

}
