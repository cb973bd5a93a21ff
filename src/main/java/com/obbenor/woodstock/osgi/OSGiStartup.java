package com.obbenor.woodstock.osgi;

import com.obbenor.woodstock.osgi.worker.OSGiStartupWorker;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jndi.JNDIService;

import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;

/**
 * The start class of the "osgi" instance that ContainerMain hands to SIStartup: starts the
 * container through OSGiStartupWorker, then binds the container's remote object as
 * OSGiManager_&lt;servername&gt; in the node's registry (jnp_host, jnprmiport).
 */
public class OSGiStartup implements IOSGiStartup {

	private final OSGiStartupWorker worker = new OSGiStartupWorker();

	private OSGiManagerRMIImpl manager = null;

	@Override
	public String startup(String name, Hashtable args) throws Exception {
		String result = worker.startup(name, args);
		String rmiName = "OSGiManager_" + Manager.getProperty("servername");
		try {
			manager = new OSGiManagerRMIImpl();
			JNDIService.rebindRMI(rmiName, UnicastRemoteObject.exportObject(manager, 0));
			System.out.println("Bound " + rmiName);
		} catch (Exception e) {
			// The container runs without it; the deployer then finds it not up.
			System.out.println("Could not bind " + rmiName + ": " + e);
		}
		// stopContainer.sh ends the JVM (SIGTERM): the container is stopped on the way out
		Runtime.getRuntime().addShutdownHook(new Thread("OSGiShutdown") {
			public void run() {
				try {
					OSGiStartup.this.stop();
					OSGiStartupWorker.waitForStop();
				} catch (Exception e) {
					System.err.println("Failed to stop OSGi container: " + e);
				}
			}
		});
		return result;
	}

	@Override
	public void stop() throws Exception {
		if (manager != null) {
			try {
				JNDIService.removeRMI("OSGiManager_" + Manager.getProperty("servername"));
			} catch (Exception e) {
				// the registry is gone or holds another object under the name
			}
			UnicastRemoteObject.unexportObject(manager, true);
			manager = null;
		}
		worker.stop();
	}
}
