/*
 * Places workflow transporters on a priority multi-queue that a background rescheduling thread
 * sweeps every 30000 units, and hands them to BlockedQueueExecutor once the pool is shut down.
 * configure must run first, because it builds WorkQueue and starts the sweeper that execute and
 * getQueueExecuteStatus rely on. A shutdown calls block, which sets shutdown_ and waits for the
 * sweeper to stop, then drain, which empties the queue into the blocked executor; unblock clears
 * the flag and starts a new sweeper. The inherited Status field records each stage and is reported
 * by getQueueExecuteStatus.
 */
package com.obbenor.woodstock.workflow.queue;

import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.workflow.WFGlobals;

import java.util.ArrayList;
import java.util.List;

/**
 * In order to have the scheduler policy act upon a BP, there needs to be a thread pool which would
 * put the wftransporter object onto the work queue to be scheduled.
 * 
 * This class initializes the work queue and a rescheduling thread.
 */

public class WaitThreadPool extends WorkFlowThreadPool
{
	/**
	 * Set only from the PolicyDebugging property; when true, each execute prints the whole queue
	 * to standard output.
	 */
	boolean PolicyDebugging = false;
	/**
	 * Read by execute under this object's lock, so each transporter is either queued or handed to
	 * the blocked executor, never both.
	 */
	boolean shutdown_ = false;
	
	public WaitThreadPool()
	{
       String temp = Manager.getProperty("PolicyDebugging");
       // Only the value true, ignoring case and surrounding spaces, enables debugging; a missing
       // property leaves it off.
       if ( temp != null && temp.trim().equalsIgnoreCase("true") ) {
    	 PolicyDebugging = true;
       }
	   Rescheduling = true;
	   MaxWaitTime = 100000000;
	}
	
	/**
	 * Adds new transporter to the queue.  If it caches, adds its context.
	 */
    public void execute(wfTransporter newTransporter)
    {	
		if( PolicyDebugging )
		   System.out.println("Placed in WaitQueue:\n " + this.toString());
		
		try {
		   // The scheduling policy decides per transporter whether its context is cached;
		   // otherwise the cache only records the miss.
		   if ( WorkFlowQueueSender.WorkFlowSchedulingPolicy.cacheContext(newTransporter) ) {
			   newTransporter.cacheWFC();
		   }
		   else {
			  wfContextCache.trackNoCache();
		   }
		   // Testing the flag and putting under one lock means no transporter can be queued after
		   // block or shutdownNow has set the flag, since both also hold this lock.
		   synchronized ( this ) {
		      if ( shutdown_ ) {
		         handlePausedExecute(newTransporter);
		      }
		      else {
		         WorkQueue.put(newTransporter);			        		      		
		      }
		   }
		}
		catch ( Throwable e ) {
			LogService.out.logException("WORKFLOW", "QUEUE", "ERR_WorkFlowThreadPool1", e);
		}
    }
    
    //Creates the work queue and starts the rescheduling thread
    public void configure()
    {
        WorkQueue = new PriorityMultiQueue();
        startScheduleThread();
    }    
    
    public String toString()
    {
       return "---WaitQueue Start---\n Status="+showStatus(Status)+" " + WorkQueue.toString() + "WaitQueue End\n";
    }
     /**
     * Marks the pool as shut down; transporters executed afterwards are
     * handed to the blocked queue executor.
     */
    public synchronized void shutdownNow()
    { 
       shutdown_ = true;
    }
    
    public synchronized void block()
    {
      WFGlobals.shutdownout.logInfo("WaitThreadPool:block Blocking wait queue");
      // Statuses 2, 3 and 4 count as already blocked or drained, so a repeated call only logs.
      if (Status == 2 || Status == 3 || Status == 4) {
        WFGlobals.shutdownout.logInfo("WaitThreadPool:block The wait queue has already been blocked or drained status=" + Status);
      }
      else {
        setStatus(1);
        
        WFGlobals.shutdownout.logInfo("WaitThreadPool:block Stopping reschedule thread");
        shutdown_ = true;
        SchedThread.stopSweeping();
        // The lock stays held while polling every 100 ms until the sweeper dies, so concurrent
        // execute calls wait until blocking finishes.
        while ( SchedThread.isAlive()) {
          try {
            Thread.sleep(100);
          }catch  ( Exception e ) {
            //Let this pass
          }
        }
        WFGlobals.shutdownout.logInfo("WaitThreadPool:block Stopped reschedule thread");
        Status = 2;
      }
    }

    public synchronized void drain()
    {
        WFGlobals.shutdownout.logInfo("WaitThreadPool:drain Draining wait queue");
        // Status 4 is set only at the end of a completed drain, so a second drain returns at once.
        if ( Status == 4 ) {
          WFGlobals.shutdownout.logInfo("WaitThreadPool:drain The wait queue has already been drained");
          return;
        }
        else {
          setStatus(3);
        }
        do
        {
            try
            {
                //poll(0) returns immediately, null once the queue is empty
                wfTransporter transporter = (wfTransporter)WorkQueue.poll(0);
                // An empty queue ends the loop; a failing poll or handoff is logged and the loop
                // moves on to the next item.
                if(transporter == null) {
                  break;
                }
                handlePausedExecute(transporter);
            }catch(Exception ex)
            {
                LogService.out.logException("WORKFLOW", "QUEUE", "ERR_WorkFlowThreadPool11", ex);
            }
        } while(true);
        // Status 4 is what getQueueExecuteStatus reports as "Queue drain completed".
        Status = 4;
    }

    public void handlePausedExecute(wfTransporter transporter)
    {
        WFGlobals.shutdownout.logInfo("WaitThreadPool:handlePausedExecute Blocked workflow on wait queue name=" + transporter.getWFDName() + " id=" + transporter.getWorkFlowId());
        BlockedQueueExecutor.execute(transporter, true);
    }
    
    public void executeBPsOnQueue() throws Exception
    {
        WFGlobals.shutdownout.logInfo("WaitThreadPool:executeBPsOnQueue Nothing needs to be done on wait queue");
        // No queue work is done here; the method only moves Status through 5 to 6, returning early
        // when it is already 6.
        if ( Status == 6 ) {
          WFGlobals.shutdownout.logInfo("WaitThreadPool:executeBPsOnQueue The wait queue has already been executed");
          return;
        }
        else {
          setStatus(5);
        }
        Status = 6;
    }

    public void unblock() throws Exception
    {
      WFGlobals.shutdownout.logInfo("WaitThreadPool:unblock Unpausing wait queue");
      if ( Status == 0 ) {
        WFGlobals.shutdownout.logInfo("WaitThreadPool:unblock The wait queue has already been running");
        return;
      }
      else if ( Status == 4 ) {
              // After a completed drain Status is assigned 7 directly; any other state goes
              // through setStatus(7).
              Status = 7;
      }
      else {
              setStatus(7);
      }
      // Clearing the flag lets execute queue transporters again.
      shutdown_ = false;
      WFGlobals.shutdownout.logInfo("WaitThreadPool:unblock Start reschedule thread for wait queue");
      startScheduleThread();
      
          WFGlobals.shutdownout.logInfo("WaitThreadPool:unblock Unblocked workflow queue " + QueueName);
        Status = 0;
    }

    private void startScheduleThread()
    {
          // A new thread object is built each time because a finished Java thread cannot be
          // started again.
          SchedThread = new BasicReschedulingThread();  
        SchedThread.setDaemon(true);
        SchedThread.setName("ReschedulingThread:" + QueueName);
        // The sweeper works on the queue's DS structure, so WorkQueue must already be assigned, as
        // configure does before calling this.
        SchedThread.setQueue(WorkQueue.DS);
        SchedThread.setSweepInterval(30000);
        SchedThread.start();
    }
  
    public QueueExecuteStatus getQueueExecuteStatus()
    {
        QueueExecuteStatus statusObj = new QueueExecuteStatus();
        statusObj.setQueueId(0);
        statusObj.setNumOfActiveThreads(0);
        if (Status == 4) {
          statusObj.setStatus("Queue drain completed");
        }
        else if (Status == 3) {
          statusObj.setStatus("Queue drain in progress");
        }
        else {
          statusObj.setStatus("Queue drain not started");
        }
        statusObj.setErrorMsg(executeErrorMsg);
        statusObj.setErrorCode(errorCode);
        wfTransporter tran = null;
        // No threads run on this queue, so the in-execution list is always empty and the active
        // thread count is 0.
        statusObj.setBpsInExecution(new ArrayList<BPExecuteStatus>());
        List<BPExecuteStatus> bpsInQueue = new ArrayList<BPExecuteStatus>();
        if ( WorkQueue != null ) {
                // Each wfTransporter in the peeked list yields a name and id entry, other objects
                // are skipped, and a null WorkQueue leaves the list empty with a count of 0.
                ArrayList<Object> transList = WorkQueue.DS.peekList();
                for (Object tranObj:transList) {
                        if ( tranObj instanceof wfTransporter) {
                                tran = (wfTransporter)tranObj;
                                bpsInQueue.add(new BPExecuteStatus(tran.getWFDName(), "" + tran.getWorkFlowId()));
                        }
                }
        }
        statusObj.setBpsInQueue(bpsInQueue);
        statusObj.setNumOfBPsInQueue(bpsInQueue.size());
        return statusObj;
    }
}
