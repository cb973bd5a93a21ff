/*
 * Checks a system passphrase from the command line: main parses -p, builds a package class loader
 * from the file named by the cpFile property, loads BaseCallableImpl through it and asks that
 * ICallable to validate the passphrase. The loader must be installed before the class is looked
 * up. The exit code is 0 on success, 1 for bad arguments, a class that cannot be loaded or a null
 * passphrase, and -1 when validation throws, which includes a wrong passphrase.
 */
package com.obbenor.woodstock.install;

import com.obbenor.woodstock.install.interfaces.ICallable;
import com.obbenor.woodstock.ldr.DynamicClassLoader;
import com.obbenor.woodstock.ldr.PackageClassLoader;

/**
 * Validates the system passphrase given with <code>-p</code>. <br>
 * The classpath file is named by the <code>cpFile</code> system property.
 */

public class PassphraseValidator {
	/**
	 * Set by checkArguments from the value after -p; if -p is repeated, the last one wins.
	 */
	private String passphrase = null;
	
	
	/**
	 * Prints the result and exits with it.
	 */
	public static void main (String[] argv){
		int exitValue = 0;
		PassphraseValidator passphraseValidator = new PassphraseValidator();
		
		// A nonzero result skips validation and prints usage instead.
		exitValue = passphraseValidator.checkArguments(argv);
		
		if(exitValue != 0){
			passphraseValidator.printUsage();
		}else{
           
			try {
				exitValue = passphraseValidator.validate();
			}catch(Exception e){
				// A wrong passphrase arrives here as an exception, so it exits with -1 rather than
				// 1.
				exitValue = -1;
				e.printStackTrace(System.out);
			}
		}
		
	    if(exitValue == 0){
	    	System.out.println("");
	    	System.out.println("");
	    	System.out.println("Passphrase validation has completed successfully.");
	    }else{
	    	System.out.println("Failed to validate passphrase." ); 
	    }
	    System.exit(exitValue);
	}
	
	private int checkArguments(String[] argv){
	
    int exitValue =0;
    boolean mandatoryArg = false;
    
	// No arguments at all gives 1 without a message; main then prints usage.
	if(argv.length == 0){
		exitValue = 1;
	}else{
		for(int argc = 0; argc < argv.length; argc++){
			// Null entries are skipped without any message.
			if(argv[argc] == null){
						
			}else if(argv[argc].equals("-p")){
				
				mandatoryArg = true;
				
				// The value must exist, be non-empty and not start with '-', so "-p -x" counts as
				// missing; argc is advanced past the value it takes.
				if(((argc + 1) < argv.length) && (argv[argc + 1].length() > 0) && (argv[argc + 1].charAt(0) != '-')) {
					
					 passphrase = argv[++argc];
					System.out.println("IN PassphraseValidator , validating for passphrase");
				}else{
					System.out.println("passphrase not specified.");
					exitValue = 1;
				}
				
			}else{
				System.out.println("Invalid or Unknown argument: '" + argv[argc] + "'. Ignoring...");
			}
		}//for
		
		if(!mandatoryArg){
			System.out.println("Missing mandatory arguments '-p passphrase'");
			exitValue = 1;
		} 
		
	}//if
	return exitValue;
}//checkArguments
	
	/**
	 * setupClassPath must run first so the loader holds the classpath before checkPassphase loads
	 * the implementation class.
	 */
	private int validate()throws Exception{
		setupClassPath();
		return checkPassphase();
	}//validate
	
		
	private int checkPassphase()throws Exception{
		int exitValue = 0;
		
		ICallable iCmd = null;
        try {
            if (DynamicClassLoader.getPCL() == Thread.currentThread().getContextClassLoader())
                iCmd = (ICallable) Class
                        .forName("com.obbenor.woodstock.install.utils.BaseCallableImpl", true, Thread
                                .currentThread().getContextClassLoader()).newInstance();
            else
                iCmd = ((ICallable) Class.forName("com.obbenor.woodstock.install.utils.BaseCallableImpl",
                        true, DynamicClassLoader.getLoader()).newInstance());
        }
        catch (Exception e) {
            // A load or instantiation failure is reported and returns 1 without attempting
            // validation.
            exitValue = 1;
            System.out.println("BaseCallableImpl class is not available. Skipping it");
        }
        if (iCmd != null) {
            if (passphrase != null) {
            	System.out.println("PassphaseValidator passPhrase is not null.");
               
                // The passphrase is passed as bytes in the platform default charset, and
                // validateSystemPassphrase is then called with an empty string.
                iCmd.setPassphrase(passphrase.getBytes());
                if (!iCmd.validateSystemPassphrase("")) {
                    exitValue = 1;
                    System.out.println("PassphaseValidator - Failed to validate the system passphrase");
                    throw new Exception(
                        "ICallable.validateSystemPassphrase() -> Failed to validate the system passphrase. Incorrect Passphrase Entered!");
                }//if
            }//if
            else {
            	exitValue = 1;
				System.out.println("PassphaseValidator passPhrase is  null");
			}
        }//if
        return exitValue;
        
	}//checkPassphrase
	
	private void setupClassPath() throws Exception {
		// If cpFile is unset, null is passed on to PackageClassLoader.newInstance.
		String classPathFile = System.getProperty("cpFile");
		System.out.println("PassphraseValidator setting setupClassPath classPathFile : "+classPathFile);
		PackageClassLoader pcl = PackageClassLoader.newInstance( classPathFile );
		DynamicClassLoader.setPackageClassLoader( pcl );
		// The same loader becomes the thread's context loader, which checkPassphase compares with
		// DynamicClassLoader.getPCL() to choose which loader to use.
		Thread.currentThread().setContextClassLoader( pcl );
	}//setupClassPath
	

	private void printUsage() {
		System.out.println("\nThis program installs Sterling Integrator Database");
		System.out.println("Usage:  java com.obbenor.woodstock.install.PassphraseValidator -p system_passphrase");
	}//printUsage
}//PassphraseValidator
