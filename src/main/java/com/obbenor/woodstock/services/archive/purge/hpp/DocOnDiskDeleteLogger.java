package com.obbenor.woodstock.services.archive.purge.hpp;

import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.util.frame.log.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Single consumer that appends each queued document name as one line to a doc-on-disk list file.
 * The caller must start the thread.
 */
public class DocOnDiskDeleteLogger extends Thread
{
	// A Thread that is responsible for logging documents that are
	// on disk.
	
	private LinkedBlockingQueue<String> dodList;
	/**
	 * Created lazily under the class lock by getDocOnDiskDeleteLogger; every caller shares this
	 * one instance.
	 */
	private static volatile DocOnDiskDeleteLogger dodLogger = null;
	private volatile boolean keepRunning = true;
	private PrintWriter dod_out = null;
	private String doc_dir = null;
	protected File dodFile = null;
	protected Long lastUsedTime = 0L;
	protected Long fileSize = 0L;
	protected Long maxSize = -1L;
	protected boolean fileRotate = false;
	
	protected Properties archiveProps;
	protected static Logger log;
	
	private Exception exceptionalEvent = null;
	private boolean debug = false;
	
	static 
	{
	    Manager.doStaticInit();
	    log = LogService.getLogger("hppurgelogger");
	}	
	
	private DocOnDiskDeleteLogger()
	{
		archiveProps = Manager.getProperties("archivethread");
		dodList = new LinkedBlockingQueue<String>();
		// parseBoolean returns false for a missing property, so rotation is off unless it is set.
		fileRotate = Boolean.parseBoolean((String)archiveProps.get("purge_fileRotate"));
		try
		{
			// A missing value also throws NumberFormatException here, so both a missing and a bad
			// purge_maxSize give 1000.
			maxSize = Long.parseLong((String)archiveProps.get("purge_maxSize"));
		}
		catch(NumberFormatException nfe)
		{
			// If the properties are misconfigured then just arbitrarily set the max size.
			maxSize = 1000L;
		}
	}
	
	/**
	 * Set to be in debug mode
	 * @param debug
	 */
    public void setDebug(boolean debug) {
		this.debug = debug;
	}
	
	/**
	 * This method is used to poll the dodList queue.  It will block 
	 * until a string is returned.
	 */
	public void run()
	{
		String dodFile = null;
		while(keepRunning)
		{
			try
			{				
				// Blocks until a name arrives. An interrupt only loops back to check keepRunning,
				// so stopping a waiting thread needs setKeepRunning(false) plus an interrupt.
				dodFile = dodList.take();
				writeToFile(dodFile);	
			}
			catch(InterruptedException ie)
			{
			    if (log.debug)
                {
                    log.logDebug("Blocking on doc on disk queue interrupted.  Requeuing");
                    log.logException(ie);
                }
			}
			catch(Exception e)
			{
			    log.log("Adding the following file back to the list: "+dodFile);
			    log.logException("Unable to write to dod_list file",e); 

			    // The queue is unbounded, so this always succeeds. The failed name is retried
			    // after the names already queued, which changes the order of the lines in the
			    // file.
			    dodList.add(dodFile);
			}
		}
	}
	
	/**
	 * Add the file name to the doc on disk list.
	 * @param fileName
	 * @throws Exception 
	 */
	public void addToDocOnDiskDeleteList(String fileName) throws Exception
	{
		if(exceptionalEvent != null) throw exceptionalEvent;
		dodList.add(fileName);
	}
	
	private void writeToFile(String fileName) throws Exception
	{
		openDodFile();
		// Flushing after every line puts each name on disk before the next one is taken.
		dod_out.println(fileName);
		dod_out.flush();
		if (dod_out.checkError())
		{
			closeDodFile();
			throw new IOException("Unable to write to dod_list file");
		}

		lastUsedTime = System.currentTimeMillis();
	}
	
	private void closeDodFile()
	{
		dod_out.close();
		dod_out = null;
		dodFile = null;
	}
	
	private void openDodFile() throws Exception
	{		
		//if this is a file rotate operation, if the max size is reached, then 
		//close the existing file.
		if (fileRotate) 
		{
			// Counts lines, not bytes. With maxSize 1000, the 1001st write closes the file and
			// resets the count to 1 for the line about to go into the new file. A maxSize of 0 or
			// less disables rotation.
			fileSize++;
			if ((fileSize > maxSize) && (maxSize > 0)) 
			{
				fileSize = 1L;
				closeDodFile();
			}
		}
		if(dod_out != null)
		{
			// If dod_out is still open, then check to see
			// if it should be closed and re-opened.
			
			// if  = 0 then the file is brand new, just use it.
			if(lastUsedTime != 0)
			{
				// keep using dod_out while it has been idle
				// for less than 10 minutes
				if(System.currentTimeMillis() - lastUsedTime < 600000)
				{
					return;	
				}
				
				// dod_out has been in existence, but not used
				// in over 10 minutes.
				if(lastUsedTime > 0)
				{
					fileSize = 1L;
					closeDodFile();
					lastUsedTime = 0L;
				}
			}
		}
		if(dod_out == null)
		{

			try
			{
				Properties props = Manager.getProperties("jdbcService");
				int i = 1;
				// The name is refreshed before every open. If the base name is free it is used;
				// otherwise the first free suffix is taken, e.g. base and base-1 exist, so base-2
				// is used. Files are opened in append mode.
				ConsumerTask.refreshDoDFileName();
				File pf = new File(ConsumerTask.getmDoDFileName());
				if (pf.exists() == false) 
				{
					// 
					// Use the base file name. If the file does not exist.
					//
					dod_out = new PrintWriter(new FileWriter(ConsumerTask.getmDoDFileName(), true));
				}
				else
				{
					// loop to find the next available file
					while (true) 
					{
						File f = new File(ConsumerTask.getmDoDFileName()+"-"+i);
						if (f.exists() ==false)
						{
							break;
						}
						i++;
					}
					// Try creating one doc on disk file name from the base file name.
					dod_out = new PrintWriter(new FileWriter(ConsumerTask.getmDoDFileName()+"-"+i, true));					
				}

								
				try 
				{
					// doc_dir is purge_dir if that is non-blank, otherwise document_dir; without
					// document_dir it is the parent of the list file. Each is made canonical.
					if (props != null && props.get("document_dir") != null) 
					{
						String purgeRootDir = (String)props.get("purge_dir");
						if (purgeRootDir != null && !"".equals(purgeRootDir.trim())) 
						{
							doc_dir = purgeRootDir;
							File f = new File(doc_dir);
							doc_dir = f.getCanonicalPath(); 
						}
						else 
						{
							doc_dir = (String)props.get("document_dir");
							File f = new File(doc_dir);							
							doc_dir = f.getCanonicalPath();
						}
					}
					else 
					{
						dodFile = new File(ConsumerTask.getmDoDFileName());
						doc_dir = dodFile.getParentFile().getCanonicalPath();
					}
					//set the time of last access to now.
					lastUsedTime = System.currentTimeMillis();
					
				}catch(IOException ioex)
				{
					log.logException("Purge was unable to find the document directory as specified in the jdbc.properties or the document on disk file name.", ioex);						
					doc_dir = null;
					throw ioex;
				}
			}
			catch(IOException ioex)
			{
			
				log.logException("Purge was unable to create file handle for generating Document on Disk List", ioex);

				if (dod_out != null)
				{
					dod_out.close();
				}
				dod_out = null;
				// The exception reaches run(), which requeues the name, so the next write tries to
				// open a file again.
				throw ioex;
			}
		}
	}
	
	public void setKeepRunning(boolean value)
	{
		this.keepRunning = value;
	}
	
	public static synchronized DocOnDiskDeleteLogger getDocOnDiskDeleteLogger()
	{
		DocOnDiskDeleteLogger retVal = null;
		if(dodLogger == null)
		{
			dodLogger = new DocOnDiskDeleteLogger();
			retVal = dodLogger;
		}
		else
		{
			retVal = dodLogger;
		}
		
		return retVal;
	}
}
