package com.obbenor.woodstock.util.io;

import com.obbenor.woodstock.install.utils.OSSetup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Vector;

public class ThreadedStreamProcessorSansReturn extends ThreadedStreamProcessor{

   /**
    * Starts empty and grows by one slot for each line.
    */
   private Vector streamData = new Vector( 0, 1 );
   
   /**
    * Constructor example: 
    * Process process = Runtime.getRuntime().exec(command);
    * ThreadedStreamProcessor threadedStreamProcessor = new ThreadedStreamProcessor(process.getErrorStream());
    * threadedStreamProcessor.start();
    * int exitCode = process.waitFor();
    * 
    * @param inputStream
    */
   
   public ThreadedStreamProcessorSansReturn(InputStream inputStream) 
   {
      super( inputStream );
   }   
   
   public ThreadedStreamProcessorSansReturn(InputStream inputStream, PrintStream printStream) 
   {
      super( inputStream, printStream );   
   }
   
   
   /**
    * Implement the default run method for exec'd streams.
    * This method will stream output to the PrintStream object
    * and the vector.
    */
   public void run()
   {
      InputStreamReader isr = null;
      BufferedReader br = null;
      String inLine = null;
      try {
         String os = OSSetup.DetermineOS();
          if(os.equals("OS400")) 
          {
              isr = new InputStreamReader(is, "Cp037");
          }
          else 
          {
              isr = new InputStreamReader(is);
          }
            br = new BufferedReader(isr);
            while ( (inLine = br.readLine()) != null)
            {
                if (ps != null) {
                    // print, not println, so lines on ps run together with no separators.
                    ps.print(inLine);
                }
                // Add each output line to the vector.
                streamData.addElement( (Object) inLine );        
            }
      }       
      catch (IOException ioe)
      {
         ioe.printStackTrace();
      }
   }
   /**
    * Returns the live Vector the reader thread fills; join the thread first to see all output.
    */
   public Vector getStreamData() {
    return(streamData);
   }

}
