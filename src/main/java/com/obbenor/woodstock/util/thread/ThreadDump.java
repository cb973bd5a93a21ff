package com.obbenor.woodstock.util.thread;

import com.obbenor.woodstock.install.utils.OSSetup;

import java.io.File;
import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

/**
 * ThreadDump prints details about the threads running in the JVM
 * (state, lock waited on, owned monitors and locks, stack) to System.out,
 * to help trace locks that are not released properly.
 */
public class ThreadDump {
	/**
	 * Stays null until the first startMonitor call on Windows; once set, later calls start no
	 * further timers.
	 */
	private static File triggerFile = null;
		
	/**
	 * Called for initialization before any monitoring is done.
	 */
	public static void initialize()
	{
		// Dumps the threads once without output while holding a monitor and a lock.
		String sLock = "dummy";		
		// Holds a ReentrantLock and a monitor during one silent dump, so the owned-lock and
		// owned-monitor branches run once before monitoring starts.
		ReentrantLock rLock = new ReentrantLock();
		try {
			rLock.lock();
			synchronized (sLock) {
				dumpThreads(false);
			}
		} finally {
			// Released in finally so the lock is not left held if the dump throws.
			rLock.unlock();
		}
		System.out.println("ThreadDump class has been initialized.");
	}
	
	/**
	 * Default DumpThreads to output messages
	 */
	public static void dumpThreads()
	{
		dumpThreads(true);
	}
	
	/**
	 * Dumps details about the threads running in this JVM.
	 * @param doOutput - whether the details are printed to System.out
	 */
	public static void dumpThreads(boolean doOutput)
	    {
	    	ThreadMXBean tbean = ManagementFactory.getThreadMXBean();
	    	// Asking for locked monitors and synchronizers makes ThreadMXBean throw
	    	// UnsupportedOperationException on a JVM that cannot report them.
	    	ThreadInfo[] tinfoList = tbean.dumpAllThreads(true, true);
	    	
	    	for (ThreadInfo tinfo : tinfoList) 
	    	{
	    		String msg = null;
	    		
	    		msg = "Thread: " + tinfo.getThreadId() + " : " + tinfo.getThreadName() + " : state : " + tinfo.getThreadState().name();
	    		// Messages are built even when doOutput is false; only printing depends on it.
	    		if (doOutput) {
	    		
		    		System.out.println("*********************************************************************");
		    		System.out.println(msg);
	    		}
	    	    
	    	    String lockName = tinfo.getLockName();
				// Null when the thread is not blocked or waiting on an object.
				if (lockName != null) {
	    	    	    	
	    	    	msg = "\tBlocked waiting on lock: " + lockName + ", owned by: " + tinfo.getLockOwnerName();
	    	    	if (doOutput) {
	    	    		System.out.println( msg);
	    	    	}
	    	    
	    	    }
	    	    
	    	    
	    	    MonitorInfo[] minfoList =  tinfo.getLockedMonitors();
	    	    if (minfoList != null && minfoList.length > 0) {
	    	    	if (doOutput) {
	    	    		System.out.println( "\tThread owns the following Monitors:");
	    	    	}
	    	    
	    	    	for (int i=0; i<minfoList.length;i++) {
	    	    		msg = "\t\tMonitor: " + minfoList[i].getIdentityHashCode() + " : class: " + minfoList[i].getClassName() + " : locked at stack: " + minfoList[i].getLockedStackFrame().toString();
	    	    		if (doOutput) {
	    	    			System.out.println( msg);
	    	    		}
	    	    
	    	    	}
	    	    }
	    	    
	    	    LockInfo[] linfoList =  tinfo.getLockedSynchronizers();
	    	    if (linfoList != null && linfoList.length > 0) {
	    	    	if (doOutput) {
	    	    		System.out.println( "\tThread owns the following Locks");
	    	    	}
	    	    
	    	    	for (int i=0; i<linfoList.length;i++) {
	    	    		msg = "\t\tLock: " + linfoList[i].getIdentityHashCode() + " : class: " + linfoList[i].getClassName();
	    	    		if (doOutput) {
	    	    			System.out.println( msg);
	    	    		}
	    	    
	    	    	}
	    	    }
	    	    
	    	    StackTraceElement[] stackList = tinfo.getStackTrace();
	    	    
	    	    if (stackList != null && stackList.length > 0) {
	    	    	if (doOutput) {
	    	    		System.out.println( "\tStack:");
	    	    	}
	    	    
	    	    	for (int i=0; i<stackList.length;i++) {
	    	    		msg = "\t\t" + stackList[i].toString();
	    	    		if (doOutput) {
	    	    			System.out.println( msg);
	    	    		}
	    	    	}
	    	    }
	    	    
	    	    if (doOutput) {	    		
	    	    	System.out.println("*********************************************************************");
	    	    }
	    	}
	    	
	    }
	/**
	 * On Windows, starts a timer that scans at the given interval for the
	 * existence of the trigger file. When the file exists, a thread dump is
	 * written to System.out and the file is deleted. Only the first call
	 * starts monitoring.
	 * @param triggerFilename
	 * @param scanIntervalMS
	 */
	public static void startMonitor(String triggerFilename,long scanIntervalMS)
	{
		// only enable monitoring on Windows
		if (!OSSetup.DetermineOS().equals("windows")) {
			return;
		}

		if (triggerFile == null) {
			initialize();
			
			triggerFile = new File(triggerFilename);
			  // If delete fails or throws, the error is ignored and the stale file triggers a dump
			  // on the first scan.
			  if(triggerFile.exists()){	// ensure we don't start dumping as soon as monitoring gets started
				try {
					triggerFile.delete();
				}
				catch (Exception e) {
				}
				
			}
			
			// The timer runs a daemon thread, so monitoring does not keep the JVM alive.
			Timer monTimer = new Timer(true);
			// First scan runs at once, then every scanIntervalMS; Timer rejects a period of zero
			// or less with IllegalArgumentException.
			monTimer.scheduleAtFixedRate(new TimerTask() {					
				  @Override
				  public void run() {
					// Catching Throwable keeps the timer alive, because an exception escaping a
					// TimerTask cancels the Timer.
					try{
						if (triggerFile.exists())				
						{
							dumpThreads();	
							// Deleted after the dump, so each creation of the file yields one
							// dump.
							triggerFile.delete();
						}
					}
					catch(Throwable e){			
					}
				  }
				}, 0, scanIntervalMS);
		}
		
	}
	
	/**
	 * Writes thread dump results to System.out.
	 * @param args
	 */	
	public static void main(String[] args)
	{
		dumpThreads();
	}

}
