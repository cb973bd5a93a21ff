package com.obbenor.woodstock.osgi.worker;

/**
 * Stops the container and waits until the framework has stopped, away from the caller's thread.
 */
public class StopAndWaitThread extends Thread {

	public StopAndWaitThread() {
		super("OSGiStopAndWait");
	}

	@Override
	public void run() {
		try {
			OSGiStartupWorker.stopContainer();
			System.out.println("OSGi Container is stopped.");
		} catch (Exception e) {
			System.err.println("Failed to stop OSGi container: " + e);
			e.printStackTrace();
		}
	}
}
