/*
 * Builds and runs a command line that registers a Java program as a Windows service, using
 * properties loaded from the file named on the command line. start reads the required and optional
 * keys and checks that the executable and JVM library exist. It turns every key beginning with -D,
 * -X, -verbose or -java into a JVM option, then appends service, class, log, path, account,
 * dependency and description options in a fixed order. If a required key or file is missing, the
 * build stops and the partial command is printed with the password masked but not run. The return
 * value reports only whether the command was built and launched, not how the command itself ended.
 */
package com.obbenor.woodstock.install;

import com.obbenor.woodstock.install.utils.CommonUtils;
import com.obbenor.woodstock.util.CommonUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

public class InstallWindowsService {
	/**
	 * Source of every setting and of the JVM option keys.
	 */
	private Properties prop;

	/**
	 * Property keys read by start.
	 */
	private final String EXE_NAME="exe_name";
    private final String SERVICE_NAME="service_name";
    private final String DLL_NAME="dll_name";
    private final String START_CLASSNAME="start_classname";
    private final String START_METHOD="start_method";
    private final String START_PARAMS="start_arguments";
    private final String STOP_CLASSNAME="stop_classname";
    private final String STOP_METHOD="stop_method";
    private final String STOP_TIMEOUT="stop_timeout";
    private final String STOP_PARAMS="stop_arguments";
    private final String LOG_FILE_NAME="logfile";
    private final String CURRENT_DIR="currentDir";
    private final String PATH="path";
    private final String USER_NAME="userName";
    private final String PASSWD="passwd";
    private final String DEPENDENT_SERVICES="dependent_services";
    private final String SERVICE_DESCRIPTION="service_desc";
    
    public InstallWindowsService(Properties prop)
    {
    	this.prop=prop;
    }
    
    /**
     * Accepts a file or a directory. It returns true or throws, and never returns false.
     */
    private boolean checkFile(String filename) throws FileNotFoundException {
		File file = new File(filename);
		if (!(file.isFile() || file.isDirectory())) {
			throw new FileNotFoundException(filename);
		}
		return true;
	}

    /**
     * Turns each JVM-option key into "key=value;", "-javaagent:\"value\";" or, for a blank value,
     * "key;". For example, {"-DSI_HOME":"C:\si", "-Xmx512m":""} gives "-DSI_HOME=C:\si;-Xmx512m;".
     * Order follows the Properties enumeration, not the order in the file, and the result always
     * ends with ";" when any option exists.
     */
    private String GetAllJVMParams()
    {
    	ArrayList<String> tmpArray = new ArrayList<String>(); 
    	StringBuffer tmpString = new StringBuffer(300);
   	 
    	Enumeration e = prop.keys();
    
    	while(e.hasMoreElements())
    	{
    		String key = (String)e.nextElement();
    		// The "-java" prefix is what picks up -javaagent.
    		if(key.startsWith("-D") || key.startsWith("-X") 
    				|| key.startsWith("-verbose") || key.startsWith("-java"))
    			{
    				tmpArray.add(key);
    			}	
    	}
    	BufferedWriter outputFile=null;
        StringBuffer outLine=null;
        BufferedReader inputFile=null;

    	for(int ctr = 0;ctr<tmpArray.size();ctr++)
    	{
    		String key = tmpArray.get(ctr);
    		String val = prop.getProperty(key);
    		tmpString.append(key);
    		
    		// Values are trimmed; one that is only whitespace adds nothing after the key.
    		if((val.trim()).length()>0)
    		{	//Java agent needs the path value to be in double quote
                if (key.equals("-javaagent"))
                {
                    tmpString.append(":"); 
                    tmpString.append("\"");
                    tmpString.append(val.trim()); 
                    tmpString.append("\"");
                }
                else
                {
                    tmpString.append("="); 
                    tmpString.append(val.trim()); 
                }
            }
    		else
    			tmpString.append("");
     
    		if (key.equals("path"))
    		{
    			try{
    	        String inputLine;
                inputFile=new BufferedReader(new InputStreamReader(new FileInputStream((val.trim()))));
                outLine = new StringBuffer(10000);
                while((inputLine = inputFile.readLine()) != null)
                {
                    outLine.append((inputLine).trim()); 
                    outLine.append(";"); 
                }
                outputFile = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(val.trim())));
                outputFile.write(outLine.toString().trim(), 0, outLine.toString().trim().length());
    			}
    			catch (FileNotFoundException fnfe)
                {
                    System.err.println("GetAllJVMParams FileNotFound: " + fnfe);
                }
    			catch (IOException ioe)
                {
                    System.err.println("GetAllJVMParams IOException: " + ioe);
                }
                finally{
                	if(inputFile!=null){
                		try{
							inputFile.close();
							inputFile=null;
						}
                		catch(Exception e1)
                		{
                			System.err.println("Error closing file: " + e1);
                		}
                	}
                	if(outputFile!=null){
                		try{
                			outputFile.close();
                			outputFile=null;
                		}
                		catch(Exception e1)
                		{
                			System.err.println("Error closing file: " + e1);
                		}
                	}
                }
    		}
    		// Each option ends with a separator, so the options form one ';'-separated list.
    		tmpString.append(";"); 
    	}
    	return  tmpString.toString();
    }
    
    
	/**
	 * A missing key throws ProtocolException carrying the key name, which start reports as
	 * "Missing property". Each key checked is printed.
	 */
	private String checkProperty(String property) throws ProtocolException {
		
		System.out.println("checkProperty " + property);
		String tmpString = prop.getProperty(property);
		if (tmpString == null) {
			throw new ProtocolException(property);
		}
		return tmpString;
	}
	
	/**
	 * Returns null when the key is absent; callers then skip that option.
	 */
	private String checkOptionalProperty(String property) {
		
		System.out.println("checkOptionalProperty " + property);
		return prop.getProperty(property);
	}
	
	/**
	 * Returns false on the first missing required key or file, and the steps after it are skipped.
	 */
	public boolean start() {
	    boolean rv = true;
        StringBuffer commandLine = new StringBuffer(300);
        String exeName=null;
        String serviceName=null;
        String serviceNameFormatted="";
        String password=null;
		try {
			// running EXE
			exeName = checkProperty(EXE_NAME);
			checkFile(exeName);
			commandLine.append(exeName);

			// service name
			serviceName = checkProperty(SERVICE_NAME);
			commandLine.append(" //IS/");
            // remove underscore and space from name for property
            serviceNameFormatted=serviceName.replace("_", "");
            serviceNameFormatted=serviceNameFormatted.replace(" ", "");
			commandLine.append(serviceNameFormatted);	
			
			// service display name
			commandLine.append(" --DisplayName=\"" + serviceName.trim()+"\"");			

			// dll name
			String tmpString = checkProperty(DLL_NAME);
			checkFile(tmpString);
			// Quoted so a path containing spaces stays one argument.
			tmpString = " --Jvm=\"" + tmpString.trim()+ "\" ";
		    commandLine.append(tmpString);
			
		   // Start Mode
			tmpString = " --StartMode=jvm ";
			commandLine.append(tmpString);
		    
			//JVM Options
			//++JvmOptions=-DSI_HOME=......;-Dsomething=..........
			commandLine.append(" ++JvmOptions=" + GetAllJVMParams());

			// start classname
			tmpString = checkProperty(START_CLASSNAME);
			commandLine.append(" --StartClass=");
			commandLine.append(tmpString.trim());

			
			// start method
			tmpString = checkOptionalProperty(START_METHOD);
			if (tmpString != null) {
				commandLine.append(" --StartMethod=");
				commandLine.append(tmpString.trim());
			}

			// start parameters
			tmpString = checkOptionalProperty(START_PARAMS);
			// cleanUp turns the spaces between arguments into ';', so several parameters become
			// one list.
			tmpString = cleanUp(tmpString);
			
			if (tmpString != null) {
				commandLine.append(" ++StartParams=");
				commandLine.append(tmpString);
			}

			// stop classname
			tmpString = checkOptionalProperty(STOP_CLASSNAME);
			// Stop method and stop parameters are considered only when a stop class is configured.
			if (tmpString != null) {
				commandLine.append(" --StopClass=");
				commandLine.append(tmpString.trim());

				// stop method
				tmpString = checkOptionalProperty(STOP_METHOD);
				if (tmpString != null) {
					commandLine.append(" --StopMethod=");
					commandLine.append(tmpString.trim());
				}
				
				// stop parameters
				tmpString = checkOptionalProperty(STOP_PARAMS);
                tmpString = cleanUp(tmpString);
				
				if (tmpString != null) {
					commandLine.append(" ++StopParams=");
					commandLine.append(tmpString);
				} 
			}

			// output log file
			tmpString = checkProperty(LOG_FILE_NAME);
			// Standard output and standard error both go to the same file.
			commandLine.append(" --StdOutput=");
			commandLine.append(tmpString.trim());
			commandLine.append(" --StdError=");
			commandLine.append(tmpString.trim());
			
			// output log path
			tmpString = checkProperty(CURRENT_DIR);
            // checkProperty throws rather than return null, so this is true whenever currentDir
            // exists. The log path itself comes from CommonUtil.getLogDirectory, not from
            // currentDir.
            if(tmpString!=null)
                commandLine.append(" --LogPath=" + CommonUtil.getLogDirectory());
			
			// start path
			tmpString = checkProperty(CURRENT_DIR);
			commandLine.append(" --StartPath=");
			commandLine.append(tmpString.trim());
		
			// stop path
			commandLine.append(" --StopPath=");
			commandLine.append(tmpString.trim());
			
			// stop timeout
			tmpString = checkOptionalProperty(STOP_TIMEOUT);
			// The jvm stop mode is added only together with a timeout.
			if (tmpString != null) {
				commandLine.append(" --StopTimeout=");
				commandLine.append(tmpString.trim());
				commandLine.append(" --StopMode=jvm");
			}
			
			// user name
			tmpString = checkOptionalProperty(USER_NAME);
			// Once a user name is given the password becomes required, and a missing passwd aborts
			// the build.
			if (tmpString != null) {
				String userName = tmpString;

				// password
				tmpString = checkProperty(PASSWD);
				// Kept so the password can be masked in the printed command below.
				password = tmpString.trim();

				commandLine.append(" --ServiceUser=");
				commandLine.append(userName.trim());
				commandLine.append(" --ServicePassword=");
				commandLine.append(tmpString.trim());
			}
			
			// dependent services
			tmpString = checkOptionalProperty(DEPENDENT_SERVICES);
			if (tmpString != null) {
				String replaceString = tmpString;
                // Strips every space from the dependency list, so "Tcpip; Dnscache" becomes
                // "Tcpip;Dnscache".
                replaceString=replaceString.replace(" ","");
				commandLine.append(" ++DependsOn=");
				commandLine.append(replaceString.trim());
			}
			
			//startup
			commandLine.append(" --Startup=manual ");
			
			
			//description
			tmpString = checkOptionalProperty(SERVICE_DESCRIPTION);
			// When no description is set, a single-space description is passed instead.
			if (tmpString != null) {
				commandLine.append(" --Description=\"");
				commandLine.append(tmpString.trim() +"\"");
			}else{
				commandLine.append(" --Description=\" \"");
			}	
			
		} catch (ProtocolException e) {
			System.err.println("Missing property :" + e.getMessage());
			rv = false;
		} catch (FileNotFoundException e) {
			System.err.println("File not found "+ e.getMessage());
			rv = false;
		}

		//log the command that will be executed to the std out, without the service password
		String logLine = commandLine.toString();
		// Masks the trimmed password in the printed copy only; the command that is executed keeps
		// it.
		if (password != null && password.length() > 0) {
			logLine = logLine.replace(" --ServicePassword=" + password, " --ServicePassword=****");
		}
		System.out.println(logLine);
		
		// Runs only when every check passed; a failed build is printed but never executed.
		if (rv==true)
		{
			//execute command
			CommonUtils.ExecuteCommand(commandLine.toString());
		}
			
		
		return rv;
	}
	
	
	/**
	 * Returns null for null input. Otherwise it trims, then replaces double and single spaces with
	 * ';'. For example, "  -a  -b c " becomes "-a;-b;c", and "a   b" (three spaces) becomes
	 * "a;;b".
	 */
	public String cleanUp(String toClean)
	{
        if (toClean == null) {
            return null;
        }
        
        //remove leading and trailing spaces
        toClean = toClean.trim();
        
        //remove double spaces
        toClean = toClean.replace("  ", ";");
        
        //remove remaining single space
        toClean = toClean.replace(" ", ";");
        
        //return clean text
        return toClean;
	}
	
	
	
	/**
	 * Expects exactly one argument, the properties file. Load errors propagate as exceptions, and
	 * the input stream is closed in every case.
	 */
	public static void main( String[] args ) throws FileNotFoundException, IOException {
	    if (args.length != 1) {
	       	System.out.println("Usage: java InstallWindowsService <params-file-name>");
	    	System.out.println("Precondition: The windows service you are trying to install must NOT be installed before.");
	    	return;
	    }

	    Properties props = new Properties();
	    InputStream is = null;
	    try {
	    	is = new BufferedInputStream(new FileInputStream(new File(args[0])));
	    	props.load(is);

	    	InstallWindowsService startWindowsService = new InstallWindowsService(props);
	    	// A true result means the command was built and launched; the result of the install
	    	// command itself is not checked here.
	    	if (startWindowsService.start()) {
	    		System.out.println("The windows service installed successfully."); 
	    	} else {
	    		System.out.println("The windows service install failed.");
	    	}
	    }
	    finally {
			if (is != null) {
				is.close();
				is = null;
			}
		}
	}
}
