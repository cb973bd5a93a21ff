package com.obbenor.woodstock.services.controller;

import com.obbenor.woodstock.services.IAdapterRMI;
import com.obbenor.woodstock.util.frame.log.LogService;

/**
 * Asks an adapter to stop and keeps whether it did; StopAdapterThread runs it on its own thread
 * and waits for it no longer than the adapter's shutdown timeout.
 */
public class WatchAdapterDeath implements Runnable {

	private final IAdapterRMI adapter;
	private final boolean synchronousShutdown;
	private volatile boolean stopped = false;

	public WatchAdapterDeath(IAdapterRMI adapter, boolean synchronousShutdown) {
		this.adapter = adapter;
		this.synchronousShutdown = synchronousShutdown;
	}

	public void run() {
		try {
			stopped = adapter.stopAdapter(synchronousShutdown);
		} catch (Exception e) {
			LogService.logException("[WatchAdapterDeath] the adapter could not be stopped", e);
		}
	}

	/** Whether the adapter has stopped (false while it is still stopping). */
	public boolean getStopStatus() {
		return stopped;
	}
}
