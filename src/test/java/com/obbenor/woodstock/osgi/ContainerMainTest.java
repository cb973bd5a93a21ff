package com.obbenor.woodstock.osgi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Container 1 starts through bin/startContainer.sh (NoAppLoader, ContainerMain, Felix), its
 * system jars join the class path, its auto-start bundle becomes active, its remote object answers
 * in the node's registry, and bin/stopContainer.sh stops it: the framework stops and the object is
 * unbound.
 */
public class ContainerMainTest {

	@Test
	public void startsActiveBundlesRegistersAndStops() throws Exception {
		ContainerLayout layout = new ContainerLayout();
		Registry registry = LocateRegistry.createRegistry(layout.port);
		File out = new File(layout.dir, "container.out");
		Process p = layout.start(out);
		try {
			String log = ContainerLayout.await(out, "Bound OSGiManager_node1AC1", p);
			assertTrue(log, log.contains("Adding jar file:log4j"));
			assertFalse(log, log.contains("could not add URL"));
			assertTrue(log, log.contains("Checking bundle: test.nbundle"));
			assertFalse(log, log.contains("is not Active"));
			assertTrue(log, log.contains("OSGi Container is started!"));
			Properties jndi = ((OSGiManagerRMI) registry.lookup("OSGiManager_node1AC1")).systemJNDI();
			assertTrue(jndi.getProperty("node1").endsWith("jndi_node1.properties"));
			Process stop = new ProcessBuilder("sh", new File(layout.dir, "bin/stopContainer.sh").getPath(), "1").inheritIO().start();
			assertEquals(0, stop.waitFor());
			assertFalse(p.isAlive());
			String stopped = new String(java.nio.file.Files.readAllBytes(out.toPath()));
			assertTrue(stopped, stopped.contains("OSGi Container is stopped."));
			assertFalse(java.util.Arrays.asList(registry.list()).contains("OSGiManager_node1AC1"));
		} finally {
			p.destroy();
			p.waitFor(30, TimeUnit.SECONDS);
			UnicastRemoteObject.unexportObject(registry, true);
		}
	}
}
