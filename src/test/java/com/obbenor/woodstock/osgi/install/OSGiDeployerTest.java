/*
 * Builds one temporary layout for the class and points vendorFile at it, so OSGiDeployer.main in
 * this JVM reads the temporary tree. The first test writes an application class path holding a
 * jar, a folder, an excluded entry and a missing jar. It then starts container 1, runs the
 * deployer, and checks both the stopped container and the files written. The second test runs the
 * deployer in a new JVM through NoAppLoader, against a layout with dynamicclasspath.cfg deleted.
 */
package com.obbenor.woodstock.osgi.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obbenor.woodstock.osgi.ContainerLayout;

import java.io.File;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * OSGiDeployer writes the containers' class path from the application and container entries
 * (files under the install folder move to osgi/system_bundle, excluded and missing entries are
 * dropped, the old files are kept with a time stamp) and stops a running container through
 * bin/stopContainer.sh; without dynamicclasspath.cfg it fails with status 1.
 */
public class OSGiDeployerTest {

	private static final ContainerLayout layout;

	static {
		try {
			layout = new ContainerLayout();
		} catch (Exception e) {
			// A static initializer cannot throw a checked exception, so the failure is wrapped.
			throw new ExceptionInInitializerError(e);
		}
		// Set only after the layout exists, because ContainerLayout takes the real install from
		// the old vendorFile and writes its own servers.properties as the new one.
		System.setProperty("vendorFile", layout.vendorFile.getPath());
	}

	@Test
	public void rewritesClassPathAndStopsRunningContainer() throws Exception {
		File props = layout.props;
		File jar = new File(layout.dir, "jar/adapter.jar");
		jar.getParentFile().mkdirs();
		Files.write(jar.toPath(), new byte[] { 1 });
		// Four entries: the jar under the temporary tree, the node1AC1 folder, an entry listed in
		// removeACJars.lst, and a jar that does not exist.
		Files.write(new File(props, "ACDynamicclasspath.cfg").toPath(), Arrays.asList("# applications",
				"VENDOR_JAR=" + jar, "VENDOR_JAR=" + props + "/node1AC1", "JARS=" + props + "/excluded",
				"VENDOR_JAR=" + layout.dir + "/jar/missing.jar"));
		new File(props, "excluded").mkdir();
		Files.write(new File(props, "removeACJars.lst").toPath(), Arrays.asList("excluded"));
		// An old osgi_system_bundle.cfg that should be kept as a time-stamped copy.
		Files.write(new File(props, "osgi_system_bundle.cfg").toPath(), Arrays.asList("old"));
		List<String> container = Files.readAllLines(new File(props, "dynamicclasspath.cfg").toPath());
		// Keeps only the key=value lines of the container's class path, which should follow the
		// two application lines.
		container.removeIf(l -> !l.contains("="));

		Registry registry = LocateRegistry.createRegistry(layout.port);
		File out = new File(layout.dir, "container.out");
		Process p = layout.start(out);
		try {
			String log = ContainerLayout.await(out, "Bound OSGiManager_node1AC1", p);
			assertTrue(log, log.contains("Bound OSGiManager_node1AC1"));

			OSGiDeployer.main(new String[0]);

			// The deployer stops the running container, so the process exits within 30 seconds and
			// its pid file is gone.
			assertTrue(p.waitFor(30, TimeUnit.SECONDS));
			assertFalse(new File(layout.dir, "logs/node1AC1.pid").exists());
		} finally {
			p.destroy();
			UnicastRemoteObject.unexportObject(registry, true);
		}
		List<String> ac = Files.readAllLines(new File(props, "dynamicclasspathAC.cfg").toPath());
		// The jar under the install folder moves to osgi/system_bundle with its relative path
		// kept. The folder entry stays as it was, and the excluded and missing entries are
		// dropped.
		assertEquals("VENDOR_JAR=" + layout.dir + "/osgi/system_bundle/jar/adapter.jar", ac.get(0));
		assertEquals("VENDOR_JAR=" + props + "/node1AC1", ac.get(1));
		assertEquals(container, ac.subList(2, ac.size()));
		assertEquals(Arrays.asList(jar.getPath()), Files.readAllLines(new File(props, "osgi_system_bundle.cfg").toPath()));
		// The copy is named like the old file plus a suffix of 17 digits.
		File[] backups = props.listFiles((d, n) -> n.matches("osgi_system_bundle\\.cfg\\.\\d{17}"));
		assertEquals(1, backups.length);
		assertEquals(Arrays.asList("old"), Files.readAllLines(backups[0].toPath()));
	}

	@Test
	public void failsWithoutDynamicClasspath() throws Exception {
		ContainerLayout other = new ContainerLayout();
		new File(other.props, "dynamicclasspath.cfg").delete();
		File install = ContainerLayout.INSTALL;
		// A separate JVM is used because the deployer ends with exit status 1, which is read from
		// waitFor.
		Process p = new ProcessBuilder("java", "-DvendorFile=" + other.vendorFile, "-cp",
				new File(install.getParentFile(), "woodstock-loader.jar").getPath(), "com.obbenor.woodstock.noapp.NoAppLoader", "-f",
				new File(install, "dynamicclasspath.cfg").getPath(), "-class", OSGiDeployer.class.getName()).redirectErrorStream(true).start();
		String log = new String(p.getInputStream().readAllBytes());
		assertEquals(log, 1, p.waitFor());
		assertTrue(log, log.contains("Failed to run OSGi Deployer step due to error:" + other.props + "/dynamicclasspath.cfg"));
	}
}
