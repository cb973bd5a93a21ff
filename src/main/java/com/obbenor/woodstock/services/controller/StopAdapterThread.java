/*
 * Stops one adapter on a worker thread. A WatchAdapterDeath watcher runs either inline or on its
 * own thread, limited by the adapter's shutdown timeout, and its stop status decides what follows.
 * If the adapter is not reported stopped, or any step throws, the adapter's status is set to 6;
 * for type "SF" it is also unregistered from the ops server. The constructors only store the
 * adapter, service info, JNDI lookup name and logger, and nothing happens until run() is called.
 */
package com.obbenor.woodstock.services.controller;

import com.obbenor.woodstock.ops.server.OpsServerRMIImpl;
import com.obbenor.woodstock.services.IAdapterRMI;
import com.obbenor.woodstock.services.ServiceInfo;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jndi.JNDIService;
import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.util.frame.log.Logger;

class StopAdapterThread implements Runnable {
	IAdapterRMI adp = null;

	String lookup = null;

	ServiceInfo si = null;

	Logger log = null;
	
	/**
	 * When true, run() executes the watcher on the calling thread and waits for it with no time
	 * limit.
	 */
	private boolean synchronousShutdown = false;
	
	public StopAdapterThread(IAdapterRMI a, ServiceInfo s, String l) {
		lookup = l;
		adp = a;
		si = s;
		log = LogService.defaultLogger();
	}
	
	public StopAdapterThread(IAdapterRMI a, ServiceInfo s, String l, Logger lg) {
		lookup = l;
		adp = a;
		si = s;
		log = lg;
	}
	
	public StopAdapterThread(IAdapterRMI a, ServiceInfo s, String l, Logger lg, boolean synchronousShutdown) {
		lookup = l;
		adp = a;
		si = s;
		log = lg;
		this.synchronousShutdown = synchronousShutdown;
	}
	
	public void run() {
		log.logDebug("SERVICES", "SERVICES_CONTROLLER",
				"DEB_StopAdapterThread", new Object[] { "" + lookup });
		boolean stoped = false;
		ServicesController sci = null;
		try {
			WatchAdapterDeath wad = new WatchAdapterDeath(adp, synchronousShutdown);
			if (!synchronousShutdown) {
				Thread t = new Thread(wad, "WatchAdapterDeath.run." + lookup);
				t.start();
				long time = adp.getShutdownTimeout();
				LogService.logDebug("SERVICES", "SERVICES_CONTROLLER", "DEB_StopAdapterThread1",
						new Object[] { "" + time });
				// A negative timeout is clamped to 0, and Thread.join(0) waits until the watcher
				// ends, so a timeout of -5 means no limit.
				if (time < 0) {
					time = 0;
				}
				// join returns once the timeout passes even if the watcher is still alive, so the
				// status read next can come from a watch that has not finished.
				t.join(time);
				log.logDebug("SERVICES", "SERVICES_CONTROLLER", "DEB_lookup",
						new Object[] { "" + lookup });
			} else {
				wad.run();
			}
			stoped = wad.getStopStatus();
			JNDIService.clearOneJNDICache(lookup);
		} catch (Exception e) {
			LogService.logException("SERVICES", "SERVICES_CONTROLLER",
					"ERR_StopAdapterThread_run", e);
			// Any failure counts as not stopped, so the status and unregister steps below still
			// run.
			stoped = false;
		}
		if (!stoped) {
			try {
				// Type "SL" sets the status only for this service's name on the adapter; other
				// types set it for the adapter as a whole.
				if (si.getLittleAType().equals("SL"))
					adp.setStatus(si.getName(), 6);
				else
					adp.setStatus(6);
				if (si.getLittleAType().equals("SF")) {
					OpsServerRMIImpl ops = OpsServerRMIImpl.getInstance();
					sci = ops.getServer();
					// The lookup name is resolved from the service name first, because both the
					// unregister call and the impl-table removal use it.
					String lkupname = sci.getLookupName(si.getName());
					sci.unregisterAdapter(lkupname);
					Manager.getProperty("servername");
					sci.removeFromImplTable(lkupname, si.getName());
				}
			} catch (Exception e) {
				log.logError("SERVICES", "SERVICES_CONTROLLER",
						"ERR_lookup", new Object[] { "" + lookup });
				log.logException("SERVICES", "SERVICES_CONTROLLER",
						"ERR_StopAdapterThread_run1", e);
			}
		}
	}
}
