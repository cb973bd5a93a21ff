package com.obbenor.woodstock.util.io;

import com.obbenor.woodstock.install.utils.OSSetup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

public class ThreadedStreamProcessor extends Thread{
   InputStream is = null;
   PrintStream ps = null;
   
   /**
    * Constructor example: 
    * Process process = Runtime.getRuntime().exec(command);
    * ThreadedStreamProcessor threadedStreamProcessor = new ThreadedStreamProcessor(process.getErrorStream());
    * threadedStreamProcessor.start();
    * int exitCode = process.waitFor();
    * 
    * @param inputStream
    */
   
   public ThreadedStreamProcessor(InputStream inputStream) 
   {
      is = inputStream;
      // This constructor sends output to System.out by default.
      ps = System.out;
   }   
   public ThreadedStreamProcessor(InputStream inputStream, PrintStream printStream) 
   {
      is = inputStream;   
      
      // With a null PrintStream, ps stays null and lines are read but thrown away.
      if ( printStream != null )
         ps = printStream;
   }
   
   /**
    * Implement the default run method for exec'd streams.
    * This method will stream output to the PrintStream object.
    */
   public void run()
   {
      InputStreamReader isr = null;
      BufferedReader br = null;
      String inLine;
      try {
    	String os = OSSetup.DetermineOS();
    	if(os.equals("OS400")) 
        {
    		// On OS400 the output is decoded as EBCDIC Cp037; elsewhere the platform default
    		// charset is used.
    		isr = new InputStreamReader(is, "Cp037");
        }
        else 
        {
        	isr = new InputStreamReader(is);
        }
  		  br = new BufferedReader(isr);
  		  // readLine drops line endings, and println adds the platform separator back.
  		  while ( (inLine = br.readLine()) != null)
  		  {
  		      if (ps != null) {
  		    	  ps.println(inLine);
  		      }
  		  }
      }		
      catch (IOException ioe)
      {
    	 
    	  ioe.printStackTrace();
      }
   }

}
