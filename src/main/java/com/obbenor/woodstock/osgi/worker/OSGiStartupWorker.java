package com.obbenor.woodstock.osgi.worker;

import com.obbenor.woodstock.ldr.DynamicClassLoader;
import com.obbenor.woodstock.osgi.IOSGiStartup;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.log.LogService;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.felix.framework.Felix;
import org.apache.felix.framework.util.StringMap;
import org.apache.felix.main.AutoActivator;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * This is the container for our OSGi Container, it will bootstrap starting up
 * and allow the container to be shutdown gracefully.
 */
public class OSGiStartupWorker implements IOSGiStartup {
	
	/**
	 * 120000 ms, two minutes per bundle. The osgi.bundle.waittime property (ms) overrides it, and
	 * a non-numeric value falls back to this default.
	 */
	private static int DEFAULT_MAX_STARTUP_TIME = 1000*120; //default time in ms to wait for each bundle to become active
	
	private static OSGiStartupWorker osgiStarter = null;
	private static Felix felix = null;
	private static boolean stoppingFlag = false;
	private static StopAndWaitThread stopper = null;
	private OSGiActivator m_activator = null; 
	private Map configMap = new StringMap(false);
	private static boolean isReady = false;
	private static int max_timeout = DEFAULT_MAX_STARTUP_TIME;
	public static OSGiStartupWorker getOSGiStarter() {
		return osgiStarter;
	}

	/**
	 * The JNDI bundle is stopped before the framework, but only once a successful startup has set
	 * osgiStarter. The wait loop repeats 60-second waits with no upper bound until the framework
	 * leaves STARTING, ACTIVE and STOPPING.
	 */
	public static void stopContainer() throws Exception {
		isReady = false;
		stoppingFlag = true;
		if (felix != null) {
			if (getOSGiStarter() != null) {
				getOSGiStarter().stopJNDIBundle();
			}
			felix.stop();
			while (felix.getState() == Bundle.STARTING
					|| felix.getState() == Bundle.ACTIVE
					|| felix.getState() == Bundle.STOPPING) {
				felix.waitForStop(1000*60);
			}

		}
	}

	public OSGiStartupWorker() {
		initilize();
	}

	private void initilize(){
		Properties osgiProps = Manager.getProperties("osgi"); //load the properties
		osgiProps.getProperty("osgi.vendor"); //vendor
		
		//load system packages
		String sysPackages = osgiProps.getProperty("osgi.framework.system.jre.packages") +
					", " + 
					osgiProps.getProperty("osgi.framework.system.packages");

		//load SystemBundle jar files
		String systemJarFiles =osgiProps.getProperty("system.jar.included");
		String systemJarDir =  osgiProps.getProperty("system.jar.directory");
		
		//get cache dir
		String cacheDir = osgiProps.getProperty("osgi.cache.profile");
		
		String autoStartDir = osgiProps.getProperty("osgi.auto.start.dir");
		String httpPort = osgiProps.getProperty("osgi.service.http.port");

		//max wait time
		String waitTimeout = osgiProps.getProperty("osgi.bundle.waittime");
		if(waitTimeout != null){
		   try{
			   max_timeout = Integer.parseInt(waitTimeout);
		   }catch(NumberFormatException nfex){
			   max_timeout = DEFAULT_MAX_STARTUP_TIME;
		   }
		}

        if(systemJarFiles !=null && systemJarFiles.length() > 0 && systemJarDir !=null && systemJarDir.length() > 0){
        	// Each comma-separated entry is a wildcard: '.' is literal and '*' matches any run, so
        	// "log4j*.jar" becomes "log4j.*\.jar". Entries are not trimmed, so a space after a
        	// comma becomes part of the pattern.
        	final String[] jarFiles = systemJarFiles.split(",");    	
        	//add system bundle jar files
    		File dirFile = new File(systemJarDir);
    		//use FilenameFilter to get the list of the jar file need to be included
    		File[] files = dirFile.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
				    boolean result = false;
				    for (int i = 0; i < jarFiles.length; i++) {
				        //turn the wildcard name into a regex.
				        String nameLike = jarFiles[i].replace(".", "\\.").replace("*", ".*");
				        if (name.matches(nameLike)){
				            result = true;
				            break;
				        }
				    }
				    return result;
				}
			});
    		
    		//add the jar files
			if(files != null && files.length > 0)
				for(File theFile : files){
					System.out.println("Adding jar file:" + theFile.getName());
					try{
						// A jar that cannot be added is logged and skipped, and the rest are still
						// added.
						addFile(theFile);
					}catch(IOException ioex){
						ioex.printStackTrace();
						System.out.println("Exception:" + ioex);
					}
				}
   		}else
    		System.out.println("Warning! the property system.jar.included or system.jar.directory is missing, Please check the property in osgi.properties* file(s) ");
		//create felix configuration
		configMap.put("felix.cache.rootdir",cacheDir);
		//Pass system property set http port to felix
		configMap.put("org.osgi.service.http.port",httpPort);
        File autoDir = new File(autoStartDir);
        String autoStartBundles = osgiProps.getProperty("osgi.auto.start.bundles", "");
        StringBuffer autoStartBundlesExt = new StringBuffer("");
        StringBuffer frameworkPackageExt = new StringBuffer("");
        boolean hasAutoStartExt = false;
        boolean hasFrameworkPackageExt = false;
        // Read runtime configured bundles and framework packages
        // runtime configured properties defined with a prefix as the following:
        // osgi.auto.start.bundles.<seq>=<bundle-jar-file-name>
        // osgi.framework.system.packages.<seq>=<package1, package2, ....>
        Enumeration propNames = osgiProps.propertyNames();
        // Properties enumeration order is unspecified, so extension entries are joined in no
        // particular sequence order.
        while (propNames.hasMoreElements()) {
        	String propName = (String)propNames.nextElement();
        	if ( propName.startsWith("osgi.auto.start.bundles.") ) {
        		if (hasAutoStartExt) {
        			autoStartBundlesExt.append(",");
        		}
        		autoStartBundlesExt.append(osgiProps.getProperty(propName));
        		hasAutoStartExt = true;
        	}
        	if ( propName.startsWith("osgi.framework.system.packages.") ) {
        		// A leading comma is always added because the extensions are appended to the base
        		// package list.
        		frameworkPackageExt.append(",");
        		frameworkPackageExt.append(osgiProps.getProperty(propName));
        		hasFrameworkPackageExt = true;
        	}
        }
        if (hasAutoStartExt) {
        	if (autoStartBundles.trim().length() > 0) {
        		autoStartBundles += ",";
        	}
        	autoStartBundles += autoStartBundlesExt.toString();
        }
        if (hasFrameworkPackageExt) {
        	sysPackages += frameworkPackageExt.toString();
        }
            
        
        
        // With no auto-start directory or an empty list, felix.auto.start.1 is not set and nothing
        // is auto-started.
        if(autoDir.exists() && autoStartBundles.trim().length() > 0){
        	StringBuffer autoBundles = new StringBuffer();
            StringTokenizer bundles =  new StringTokenizer(autoStartBundles, ",");
            while (bundles.hasMoreTokens()) {
            	try{
            		String bundleFilename = bundles.nextToken();
            		if ((bundleFilename != null) && (bundleFilename.trim().length() > 0)) {
	    	            File bundleFile = new File(autoDir, bundleFilename.trim());
	    	            // Each bundle becomes a canonical file: URL, and the URLs are
	    	            // space-separated as the start-level-1 list.
	    	            autoBundles.append("file:"+bundleFile.getCanonicalPath() + " ");
            		} 
            	}catch(Exception e){  //catch all
            		e.printStackTrace();
            	}
            }
            if (autoBundles.toString().length() > 0) {
                configMap.put("felix.auto.start.1",autoBundles.toString());
            }
 
        }
       
        //setup felix system packages
        configMap.put("org.osgi.framework.system.packages", sysPackages);
		
	}
	
	@Override
	public String startup(String name, Hashtable args) throws Exception {
		boolean ok = true;
		// isReady turns true only after the refresh and the bundle checks finish without throwing.
		isReady = false;
		stoppingFlag = false;
		try {
			startContainer();
			
			//Checking for any any updated bundles
			refreshBundles();
	
			//Verify that all bundles have started
		    verifyBundleAvailability();
			isReady = true;
		} catch (Exception ex) {
			System.err.println("Could not create framework: " + ex);
			ex.printStackTrace();
			ok = false;
			// The exception is rethrown, so osgiStarter is not set on failure.
			throw ex;
		}
		
		System.err.println("OSGi Container is started!");
		osgiStarter = this;
		
		if (ok) {
			return "Ok";
		}else {
			return "Failed";
		}

	}
	
	/*
	 * This method goes through each installed Bundle and compares the lastModified time from the orginal file jar 
	 * and the Installed Bundle in the OSGi Container Cache.  If any bundle was updated, the OSGi 
	 * Container will be stopped and restarted which will include the updated bundle
	 */
	private void refreshBundles()throws Exception
	{
		boolean updatedBundle = false;
		Bundle[] bundles = getInstalledBundles();
		String srcLocation = null;
		System.err.println("Checking for bundles to refresh");

		for (Bundle bundle : bundles) {
			srcLocation  = bundle.getLocation();
			// Only file: locations are compared. A source newer than the cached copy is updated,
			// and any update triggers one full restart with the same configuration.
			if (srcLocation.startsWith("file:") == true) {
				File srcFile = new File(srcLocation.substring("file:".length()));
				if (srcFile.exists()) {
					if (srcFile.lastModified() > bundle.getLastModified()) {
					    // Update the bundle in the container cache that was updated in the source bundle location
					    bundle.update();
					    updatedBundle = true;
						System.out.println("Refreshed bundle: " + srcLocation);
					}	
				}
			}
		}
		
		if (updatedBundle) {
			System.out.println("Stopping OSGi container.");
			stopContainer();
			System.out.println("Restarting OSGi container.");
			startContainer();
		}

	}

	private void verifyBundleAvailability() throws Exception
	{
		System.err.println("Checking bundle state ...");
		Bundle[] bundles = getInstalledBundles();
	
		System.out.println("Checking if bundles are active");
		for (Bundle bundle : bundles) {
			String bundleInfo = bundle.getSymbolicName();
			if (bundleInfo == null) {
				bundleInfo = bundle.getLocation();
			}
			System.out.println("Checking bundle: " + bundleInfo);
			int timeout = 0;
			// Polls once per second for up to max_timeout per bundle, so the total wait can reach
			// bundle count times max_timeout. A bundle that is still inactive only produces a
			// warning.
			while((bundle.getState() != Bundle.ACTIVE) && (timeout < max_timeout)){
				System.out.println("bundle: " + bundleInfo + " is not ready, checking again after 1 sec.");
				Thread.sleep(1000);
				timeout += 1000;
			}
		   if(bundle.getState() != Bundle.ACTIVE){
			   System.out.println("Warning ****** Bundle " + bundleInfo + " is not Active. Please check log to find more information.");
		   }
		}

	}
	

	private void stopJNDIBundle()throws Exception{
		Bundle[] bundles = getInstalledBundles();
		for (Bundle bundle : bundles) {
			String bundleLoc = bundle.getLocation();
			// Only the first bundle whose location contains "jndi_bundle" is stopped.
			if (bundleLoc.contains("jndi_bundle")) {
				System.out.println("Stop jndi bundle");
				bundle.stop();
				break;
			}
		}
	}
	
    /**
     * Get the bundles list
     * @return the installed bundles
     */
     public Bundle[] getInstalledBundles() {
         return m_activator.getBundles();
     }

	public BundleContext getContext()
	{
		return m_activator.getContext();
	}

	public OSGiActivator getOSGiActivator(){
		return m_activator; 
	}
	
	@Override
	public void stop() throws Exception {
		isReady = false;
		stoppingFlag = true;
		// Returns without waiting for the container to stop (see waitForStop).
		stopper = new StopAndWaitThread();
		stopper.start();
	}

	/** Waits until the stop that stop() began has ended. */
	public static void waitForStop() throws InterruptedException {
		if (stopper != null)
			stopper.join();
	}

	public boolean isStopping() {
		return stoppingFlag;
	}
	
	private void startContainer() throws Exception {
		stoppingFlag = false;
		
		//create activator to access context
		m_activator = new OSGiActivator();
		
		// Now create felix
		List list = new ArrayList();
	    // A new activator is created on each start and registered as a system bundle activator, so
	    // getInstalledBundles and getContext always reflect the latest start.
	    list.add(new AutoActivator(configMap));
	    list.add(m_activator);
	    configMap.put("felix.systembundle.activators", list);
	    felix = new Felix(configMap);
	    felix.start();
	    if (LogService.out.debug)
	    	LogService.out.logDebug("OSGI", "WORKER", "DEB_StartFramework");
	}
	
	public static boolean isOSGiReady(){
		return isReady;
	}
	
	private static final Class<?>[] parameters = new Class[]{URL.class};

	 public static void addFile(String s) throws IOException{
		//load the jar file to classloaders 	
        File f = new File(s);
        addFile(f);
	 }

	 public static void addFile(File f) throws IOException{
        addURL(f.toURI().toURL());
     }


     public static void addURL(URL u) throws IOException {

        // The program's classes (and the framework) load through the dynamic class path, a
        // URLClassLoader; the jar is appended there. Any failure is reported as IOException.
        try {
            if (!DynamicClassLoader.appendToSearchPath(new File(u.toURI()).getPath())) {
                throw new IOException("not a class path entry: " + u);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            throw new IOException("Error, could not add URL to system classloader");
        }

     }
}
