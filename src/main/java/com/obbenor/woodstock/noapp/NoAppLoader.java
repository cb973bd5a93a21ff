package com.obbenor.woodstock.noapp;

import com.obbenor.woodstock.ldr.DynamicClassLoader;
import com.obbenor.woodstock.util.RecurseWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class NoAppLoader {

	private static String classname;

	private static Vector classpath;

	private static Vector dbjarpath;

	private static Vector xercespath;

	private static Vector vendorjarpath;

	private static Vector propertiespath;

	private static DynamicClassLoader dcl;

	private static String[] invokeargs; 

	private static Object[] parms;

	// Holds the name of the file used to add to the default classpath
	private static String defaultClasspathFile = null;
	// Holds the name of the file used to build the classpath defined by target JVM
	private static String targetJVMClasspathFile = null;

	private static boolean verbose = false;
	
	private static String sslDebugFlag = "off" ;

 
	/**
	 * Builds the dynamic classpath, then loads the class named by -class through the dynamic
	 * loader and calls its main. The SSL flag is read after the classpath exists, because it is
	 * looked up through that loader.
	 */
	public static void main(String[] args) throws Exception {
		dcl = DynamicClassLoader.getLoader();
		classpath = new Vector(30);
		dbjarpath = new Vector(1);
		vendorjarpath = new Vector(25);
		xercespath = new Vector(2);
		propertiespath = new Vector(5);
		processArgs(args);	
		
		if(verbose)
			dumpClasspath();
		
		// Set before the target main runs, so code that looks classes up through the context
		// loader also sees the dynamic classpath.
		Thread.currentThread().setContextClassLoader(dcl);
		  
		//get ssl
		try{
			sslDebugFlag = getSslTraceFlag();

			// System.setProperty rejects a null value, so an unset property becomes "off".
			if (sslDebugFlag == null)
				sslDebugFlag = "off";
			
			// Set before the target main runs, so the SSL debug setting is in place when its code
			// starts.
			System.setProperty("javax.net.debug", sslDebugFlag);

		} catch (Exception exp) {
			System.err.println("Exception while setting SSL debug " + exp);
		}

		try{
			Class serverClass = Class.forName(classname, true, dcl);	

			Method mainMethod = null;

			Method[] methods = serverClass.getDeclaredMethods();
			// Keeps the last declared method named "main", whatever its parameters. Invoking it
			// with a null target requires it to be static.
			for(int ix=0; ix < methods.length; ix++){
				if(methods[ix].getName().equals("main")){
					mainMethod = methods[ix];
				}
			} 

			if(mainMethod != null){
				try {
					// parms is a one-element array holding the String[], so the whole array
					// arrives as the single argument.
					mainMethod.invoke(null, parms);

				} catch(Throwable t){
					throw new Exception(t);
				}

			} else {
				System.err.println("[NoAppLoader] ERROR: Could not get main method for server");
			}
		}
		catch(ClassNotFoundException cnfe)
		{
			System.err.println("[NoAppLoader] - Could not find class: " + classname);		}
	}

	private static void processArgs(String[] args) throws Exception{
		// Fewer than two arguments only prints usage. Exit happens later, and only if -class is
		// missing.
		if(args.length < 2){
			usage();
		}

		// Paths to be appended after the classpath files are processed
		List<String> appendFileList = new ArrayList<String>();

		// Value-taking flags consume the next argument. A trailing flag with no value throws
		// ArrayIndexOutOfBoundsException.
		for(int ix=0; ix < args.length; ix++){
			// -p paths are added immediately. They come before file entries and -ap paths, and
			// since duplicates are skipped, the first position wins.
			if("-p".equals(args[ix])){
				ix++;
				processPath(args[ix]);
			} 
			// Appended paths are processed after the classpath files.
			else if("-ap".equals(args[ix])){
				ix++;
				appendFileList.add(args[ix]);
			} else if("-f".equals(args[ix])){
				ix++;
				defaultClasspathFile = args[ix];
			} else if("-targetJVMFile".equals(args[ix])){
				ix++;
				targetJVMClasspathFile = args[ix];
			} else if("-class".equals(args[ix])){
				ix++;
				classname = args[ix];
			} else if("-nolog".equals(args[ix])){
				verbose = false;
			} else if("-verbose".equals(args[ix])){
				verbose = true;
			} else if("-invokeargs".equals(args[ix])){
				// Takes every remaining argument and ends the outer loop. For "-class X
				// -invokeargs a b", length is 5-(2+1)=2.
				invokeargs = new String[args.length-(ix+1)];
				int index = 0;
				for(ix++; ix < args.length; ix++){
					invokeargs[index] = args[ix];
					index++;
				}
			}
		}

		// Process the files used to create the dynamic classpath

		if(defaultClasspathFile != null || targetJVMClasspathFile != null)
		{
			// Process the file used to build the classpath defined by the target JVM
			if(targetJVMClasspathFile != null)
			{
				// A missing target JVM file is ignored silently. A missing default file logs an
				// error.
				processFile(targetJVMClasspathFile, false);
			}

			// Process the default classpath file
			if(defaultClasspathFile != null)
			{
				processFile(defaultClasspathFile, true);
			}
		}

		// Process any paths that should be appended to the dynamic classpath
		for(String path : appendFileList) {
			processPath(path);
		}

		if(classname == null){
			usage();
			System.exit(1);
		}

		// Without -invokeargs, the loader's own full argument list is passed on.
		if(invokeargs == null){
			invokeargs = args;
		}

		parms = new Object[] {invokeargs};
	}

	private static void usage(){
		System.out.println(
		"*************************************************");
		System.out.println("Usage: java NoAppLoader");
		System.out.println("Required: -class <class to invoke>");
		System.out.println("Optional: "+
				"-p <path to process into classpath entries (uses File.pathSeparator)>");
		System.out.println("Optional: "+
				"-f <dynamicclasspath.cfg file with enties to add to classpath>");
		System.out.println("Optional: "+
				"-invokeargs <arguments to pass to the invoked class>");
		System.out.println(
				"NOTE: all arguments after -invokeargs will be passed as arguments"
				+ " to the class invoked and not used by the NoAppLoader.");	
		System.out.println(
		"*************************************************");
	}

	/**
	 * Splits on File.pathSeparator. classpath records every entry added by either route, so a
	 * duplicate is logged and not appended twice.
	 */
	private static void processPath(String path){
		StringTokenizer st = new StringTokenizer(path, File.pathSeparator);
		String resource = null;
		while(st.hasMoreTokens())
		{
			resource = st.nextToken();
			if(! classpath.contains(resource))
			{
				classpath.add(resource);
				DynamicClassLoader.appendToSearchPath(resource);
			}
			else
			{
				System.out.println("[NoAppLoader] duplicate entry ignored: " + resource);
			}
		}
	}

	private static void processFile(String path, boolean defaultPath) throws Exception{
		processFile(path, DynamicClassLoader.getLoader(), defaultPath);
	}

	/**
	 * Processes the file with JAR entries and appends it to the passed in
	 * dynamic class loader. If there is no such file and parameter
	 * defaultPath is false, nothing is done. For a default path, a message
	 * is written out saying the processFile operation failed.
	 *
	 * @param path - file /path to the properties file
	 * @param loader - DynamicClassLoader to append entries to
	 * @param defaultPath - boolean that states whether it is for default classloader or appender mechanism
	 */
	private static void processFile(String path, DynamicClassLoader loader, boolean defaultPath) throws Exception {
		if (verbose) {
			System.out.println("[NoAppLoader] Processing file...path=" + path);
		}
		File searchFile = new File(path);
		BufferedReader br = null;
		String line = null;
		if (!searchFile.exists()) {
			// If it is a default path, log a message. Otherwise (non-default),
			// don't throw an exception. Just suppress it.
			if (!defaultPath) {
				return;
			}
			System.err.println("[NoAppLoader] ERROR: processFile operation failed! Could not init with file '" + path + "'");
		} else {
			br = new BufferedReader(new FileReader(searchFile));
			try {
				while((line=br.readLine()) != null){
					resolvePath(line);
				}
			} finally {
				br.close();
			}
		}

		// Fixed order: DB, Xerces, properties, then vendor jars, whatever the order of lines in
		// the file.
		loadClasspath(dbjarpath, loader);
		loadClasspath(xercespath, loader);
		loadClasspath(propertiespath, loader);
		loadClasspath(vendorjarpath, loader);
	}

	private static synchronized void resolvePath(String line)
	{
		// Blank lines and lines starting with '#' are skipped. Lines are not trimmed, so leading
		// whitespace makes a line unknown.
		if(line == null || line.length() == 0 || line.charAt(0) == '#'){
			return;
		}
		if(line.startsWith("VENDOR_JAR=")){
			// The value after the prefix is kept verbatim, including trailing spaces.
			vendorjarpath.add(line.substring("VENDOR_JAR=".length(), line.length()));
			return;
		} else if(line.startsWith("PROPERTIES=")){
			propertiespath.add(line.substring("PROPERTIES=".length(), line.length()));
			return;
		} else if(line.startsWith("XERCES_JAR=")){
			xercespath.add(line.substring("XERCES_JAR=".length(), line.length()));
			return;
		} else if(line.startsWith("DB_JAR=")){
			dbjarpath.add(line.substring("DB_JAR=".length(), line.length()));
			return;
		} else if(line.startsWith("JARS=")){
			// The result of RecurseWrapper.recurse for the value is added to the vendor jar list.
			vendorjarpath.addAll(RecurseWrapper.recurse(line.substring("JARS=".length(), line.length())));
			return;
		}

		System.err.println(
		"[NoAppLoader] resolvePath- Unknown type in classpath configuration file: '"
		+ line + "'");
	}

	private static synchronized void loadClasspath(Vector v)
	{
		loadClasspath(v, DynamicClassLoader.getLoader());
	}

	private static synchronized void loadClasspath(Vector v, DynamicClassLoader loader)
	{
		String entry = null;
		boolean dclVerboseSetting = false;

		// The loader's verbose setting is swapped for ours while appending, then restored.
		dclVerboseSetting = com.obbenor.woodstock.ldr.DynamicClassLoader.getVerbose();
		com.obbenor.woodstock.ldr.DynamicClassLoader.setVerbose(verbose);
		for(int ix=0; ix < v.size(); ix++){
			entry = (String)v.get(ix);
			if(! classpath.contains(entry)){
				DynamicClassLoader.appendToSearchPath(entry, loader);
				classpath.add(entry);
		  }
	  }
	  com.obbenor.woodstock.ldr.DynamicClassLoader.setVerbose(
		dclVerboseSetting);
	}

	public static void dumpClasspath(){
	  System.out.println("************************************************");
	  System.out.println("[NoAppLoader] classpath:");
	  for(int ix=0; ix < classpath.size(); ix++){
		System.out.println((String)classpath.get(ix));
	  }
	  System.out.println("************************************************");
	}

	/**
	 * This methods gets the value of the EnableSSLTrace property of the
	 * security properties through Manager
	 * @return value to be set to this property
	 */
	private static String getSslTraceFlag() {

		String sslTraceFlag = "off";

		// Manager is reached by reflection through the dynamic loader because it is found on the
		// dynamic classpath. Any failure yields "off". An unset property can still return null.
		try {
			Class managerClass = Class.forName(
					"com.obbenor.woodstock.util.frame.Manager", true,
					dcl);

			Class[] methodParams = new Class[] { String.class, String.class };
			Method getPropertymethod = managerClass.getMethod("getProperty",
					methodParams);

			Object[] methodParamValues = new Object[] { "security",
					"EnableSSLTrace" };
			sslTraceFlag = (String) getPropertymethod.invoke(null,
					methodParamValues);

		} catch (Exception e) {
			System.err
					.println("[NoAppLoader] ERROR: Failed to get property EnableSSLTrace "
							+ e.getMessage());
		}
		return sslTraceFlag;
	}

}
