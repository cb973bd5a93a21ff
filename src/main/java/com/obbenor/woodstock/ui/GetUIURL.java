/*
 * A command-line tool that prints the admin UI URL, prefixed by an optional comment, and can write
 * a batch script that opens that URL. The URL comes from the "uiurl" property when the
 * "accept.enable.sfg" license property is "true" in any case, and otherwise from
 * "uiurl.dashboard". Only when that value is empty is the URL built from -host, -port and
 * -admincontext, with defaults. main exits with the value callable returns: 0 on success or when
 * usage is shown, and -1 on an error.
 */
package com.obbenor.woodstock.ui;

import com.obbenor.woodstock.util.frame.Manager;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Class to retrieve admin host, port, context
 */
public class GetUIURL
{


    /**
     * This command prefix is written ahead of the URL as the script's launch line.
     */
    private String cmdStr = "start \"C:\\Program Files\\Internet Explorer\\iexplore.exe\" ";


	public static void main(String [] argv)
	{
        System.exit(callable(argv));
	}

    public static int callable(String [] argv)
    {
		GetUIURL o = new GetUIURL();
        return o.doIt(argv);
	}

	private int doIt(String [] argv) {
		String host = null;;
		String port = null;;
		String admincontext = null;;
		String comments = null;;
		String launchie = null;;
		String url = null;;
		PrintWriter out = null;
		FileWriter fout = null;
		
		int exitValue = 0;
		
		Boolean sfgLicenseAccepted = false;
		String licenseProps = Manager.getProperty("license", "accept.enable.sfg", true);
		sfgLicenseAccepted = "true".equalsIgnoreCase(licenseProps);
		System.out.println("GetUIURL sfgLicenseAccepted : " + sfgLicenseAccepted);
        
		// The tool needs 6 to 12 arguments, meaning three to six flag/value pairs. Outside that
		// range, usage is printed and 0 is returned without reading anything else.
		if (argv.length < 6 || argv.length > 12)
		{
			System.out.println("Usage: java GetUIURL\n\t -host <host>\n\t -port <base port>\n\t -admincontext <admin context path>\n\t -comments <comments>\n\t -launchie < file name to create launch ie Windows script file>");
			return exitValue;
		}
        
		try
		{
			// Repeated flags keep their last value. A flag given as the last argument has no
			// value, so reading argv[i+1] throws, and the catch below turns that into -1.
			for (int i = 0; i < argv.length; i++) {
				if (argv[i].equals("-host")) 
					host = argv[i+1];
				else if(argv[i].equals("-port")) 
					port = argv[i+1];
				else if(argv[i].equals("-admincontext")) 
					admincontext = argv[i+1];
				else if(argv[i].equals("-comments")) 
					comments = argv[i+1];
				else if(argv[i].equals("-launchie")) 
					launchie = argv[i+1];
			}
			if (host == null) {
				host = "localhost";
			}
			if (port == null) {
				port = Manager.getProperty("appsvr_port");
			}
			if (admincontext == null) {
				admincontext = "admin";
			}
			if (comments == null) {
				comments = "";
			}
            if(sfgLicenseAccepted){
            	url = Manager.getProperty("uiurl");
            }else{
            	url = Manager.getProperty("uiurl.dashboard");
            }
			if (url != null && url.length() > 0) {
			} else {
				url = "http://" + host + ":" + port + "/" + admincontext;
			}
			// The comment is printed directly before the URL, with no separator.
			System.out.println(comments + url);
			
			if (launchie != null && launchie.length() > 0) {
				// Passing false overwrites any existing file at that path.
				fout = new FileWriter(launchie, false);
				out = new PrintWriter(new BufferedWriter(fout));
				out.println("@echo off");
				out.println("setlocal");
				out.println("");
				out.println(cmdStr + url);
				out.flush();	
			}
		}
		catch (Exception e)
		{
			System.out.println("Exception: GetUIURL.doIt() - " + e.getMessage());
			e.printStackTrace();
			exitValue = -1;
		}
		finally
		{
			// Closing the PrintWriter closes the writers it wraps. fout is then closed on its own,
			// so it is still released when the PrintWriter was never created.
			if (out != null) {
				out.close();
				out = null;
			}
			try {
				if (fout != null) {
					fout.close();
					fout = null;
				}
			}
			catch (IOException ioe) {
				System.out.println("IOException: GetUIURL.doIt() - Cannot close the output file, " + ioe.getMessage());
				exitValue = -1;
			}
		}
        return exitValue;
	}

}
