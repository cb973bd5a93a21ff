/*
 * Deletes files in the background. deferredDeleteFile wraps each path in a task and puts it on a
 * bounded queue that feeds a fixed-size thread pool, and the constructor starts that pool's
 * threads. Queue capacity and thread count come from the "archivethread" properties. Each falls
 * back to 1000 or to the constructor argument when absent or unparsable. run takes no part in
 * deleting; it only sleeps in three-second steps until setStayRunning(false) is seen.
 */
package com.obbenor.woodstock.services.archive.purge.hpp;

import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.util.frame.log.Logger;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncDodFileDelete implements Runnable
{
	private int deleteThreadCount;
    private static boolean debugMode = false;
    private int keepAliveTime = 10000;
    private volatile boolean stayRunning = true;
    private ThreadPoolExecutor tpe;
    private LinkedBlockingQueue<Runnable> taskList;
    private static final int DEFAULT_TASKLIST_CAPACITY = 1000;

    static 
    {
        Manager.doStaticInit();
    }
        
    protected static Logger log = LogService.getLogger("hppurgelogger");

    public AsyncDodFileDelete(int defaultNumDeleteThreads)
    {
        int taskListCapacity = DEFAULT_TASKLIST_CAPACITY;
        String taskListCapacityString;
        // The blocking queue builds and holds the tasks that the thread pool executor uses.
        taskListCapacityString = Manager.getProperty("archivethread", "purge_taskListCapacity");
        if (taskListCapacityString != null)
        {
            try
            {
                // An unparsable value such as "abc" logs an error and leaves the capacity at 1000.
                taskListCapacity = Integer.parseInt(Manager.getProperty("archivethread", "purge_taskListCapacity"));
            }
            
            catch (NumberFormatException nfe)
            {
                log.logError("AsyncDodFileDelete: could not parse purge_taskListCapacity" + nfe.getLocalizedMessage());
            }
        }
        else
        {
            log.logDebug("AsyncDodFileDelete: purge_taskListCapacity is not set properly in the properties file.  Using default value...");
        }
        if(log.debug)
            log.logDebug("Initializing taskList with a capacity of " + taskListCapacity + ".");        
        // A configured capacity of zero or less makes LinkedBlockingQueue, and so this
        // constructor, throw IllegalArgumentException.
        taskList = new LinkedBlockingQueue<Runnable>(taskListCapacity);
        
        // number of threads to execute the task list concurrently
        deleteThreadCount = defaultNumDeleteThreads;
        String deleteThreadCountString = Manager.getProperty("archivethread", "purge_numberDeleteThreads");
        if (deleteThreadCountString != null)
        {
            try
            {
                // As with capacity, a bad number keeps the argument's value; a parsed value of
                // zero or less makes the ThreadPoolExecutor constructor below throw
                // IllegalArgumentException.
                deleteThreadCount = Integer.parseInt(Manager.getProperty("archivethread", "purge_numberDeleteThreads"));
            }
            catch (NumberFormatException nfe)
            {
                log.logError("AsyncDodFileDelete: could not parse purge_numberDeleteThreads" + nfe.getLocalizedMessage());
            }         
        }
        else
        {
            log.logDebug("AsyncDodFileDelete: purge_numberDeleteThreads is not set properly in the properties file.  Using default value...");
        }
        if(log.debug)
        {
            log.logDebug("Using " + deleteThreadCount + " threads for deferred delete file requests.");
        }

        // Core and maximum sizes are equal, so the pool holds exactly deleteThreadCount threads
        // and any extra tasks wait in taskList.
        tpe = new ThreadPoolExecutor(deleteThreadCount, deleteThreadCount, keepAliveTime, TimeUnit.MILLISECONDS, taskList, new ThreadFactory()
        {
            // Counts created threads so they are named AsyncDodFileDeleteThread1,
            // AsyncDodFileDeleteThread2, and so on.
            private int threadCount = 0;

            public Thread newThread(Runnable r)
            {
                return new Thread(r, "AsyncDodFileDeleteThread" + ++threadCount);
            }
        });
        
        // Tasks go straight into taskList instead of through execute, and the executor only
        // creates threads in execute or prestart, so without this call queued deletions would
        // never run.
        tpe.prestartAllCoreThreads();
    }
    
    public void deferredDeleteFile(String fileName)
    {
        final String deleteFile = fileName;
        // offer does not block: when the queue is full it returns false, and the file is logged
        // and dropped instead of stalling the caller.
        if(taskList.offer(new Runnable()
        {
            public void run()
            {              
                try
                {
                    if(log.debug)
                        log.logDebug("Attempting to delete: " + deleteFile);
                    
                    File f = new File(deleteFile);
                    // A path that no longer exists is treated as done and still reaches the
                    // completion message.
                    if(f.exists())
                    {
                        if(!f.delete())
                        {
                            log.logError("Could not delete: " + deleteFile);
                            // Returning here skips the completion message, so only the error is
                            // logged for this file.
                            return;
                        }
                    }
                    
                    if(log.debug)
                        log.logDebug(deleteFile + " Delete completed");
                }
                catch(Exception e)
                {
                    if(log.debug)
                        log.logDebug("Delete Failed: " + e.getMessage());
                    log.logException("Exception caught trying to delete: " + deleteFile, e);
                }  
                
            }
        }))
        {
            if(log.debug)
                log.logDebug("Added " + fileName + "to the taskList.");
        }
        else
        {
            log.logError("Could not add " + fileName + "to the taskList because it is full.  Consider increasing purge_taskListCapacity." );
        }
    }
    
    public void run()
    {
        while(stayRunning)
        {
            try
            {
                Thread.sleep(3000);
            }
            catch (InterruptedException e)
            {
                // An interrupt while still running is ignored and the loop sleeps again; the
                // interrupt status is not restored.
                if(!stayRunning)
                {
                    log.log("shutting down AsyncDodFileDelete");
                }
            }
        }
    }

    public void setStayRunning(boolean stayRunning)
    {
        this.stayRunning = stayRunning;
    }
    
    public boolean isStayRunning()
    {
        return stayRunning;
    }
    
    public static void setDebugMode(boolean debug)
    {
        debugMode = debug;
        // Also switches the logger's debug flag, which gates every debug message in this class.
        log.debug = debug;
    }

    public static boolean isDebugMode()
    {
        return debugMode;
    }
    
}
