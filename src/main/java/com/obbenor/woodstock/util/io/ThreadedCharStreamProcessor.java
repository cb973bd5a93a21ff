package com.obbenor.woodstock.util.io;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.PrintStream;

/**
 * Drains a stream on its own thread, so a child process is not blocked by a full output pipe.
 */
public class ThreadedCharStreamProcessor extends Thread{
	InputStream is = null;
	PrintStream ps = null;
	String description = null;
	/**
	 * Constructor example: 
	 * Process process = Runtime.getRuntime().exec(command);
	 * ThreadedCharStreamProcessor threadedStreamProcessor = new ThreadedCharStreamProcessor(process.getErrorStream());
	 * threadedStreamProcessor.start();
	 * int exitCode = process.waitFor();
	 * 
	 * @param inputStream
	 */
	
	public ThreadedCharStreamProcessor(InputStream inputStream) 
	{
		is = inputStream;
	}
	
	/**
	 * A convenience constructor
	 * @param inputStream
	 * @param printStream 
	 */
	public ThreadedCharStreamProcessor(InputStream inputStream, PrintStream printStream) 
	{
		this(inputStream);		
		ps = printStream;
	}
	
	/**
	 * Another convenience constructor
	 * @param inputStream
	 * @param printStream
	 * @param streamDescription a convenient name that can be used to distinguish this
	 * stream from others 
	 */
	public ThreadedCharStreamProcessor(InputStream inputStream, PrintStream printStream, 
			String streamDescription) 
	{
		this(inputStream, printStream);		
		description = streamDescription;
	}
		
	/**
	 * Implement the default run method for exec'd streams.
	 * This method will stream output to the PrintStream object.
	 */
	public void run()
	{
		BufferedInputStream bis = new BufferedInputStream(is);
		try {
			int c;
			// Bytes are read even with no PrintStream, so the stream is still drained.
			while( (c = bis.read()) != -1)
			{
				// Each byte becomes one char, so multi-byte characters come out garbled.
				if(ps != null)
					ps.print((char)c);
			}	
				
		}		
		catch (Exception e)
		{
			// A read error ends the thread; the stream is never closed here.
			e.printStackTrace();
		}
	}

}
