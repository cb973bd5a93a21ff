/*
 * Builds a temporary install tree from the install folder above the vendorFile system property. It
 * copies the start and stop scripts and dynamicclasspath.cfg, and builds a manifest-only bundle.
 * It also writes edited copies of the osgi, node1AC1 container, noapp and si_config property sets,
 * all pointing at the temporary tree and at one free port. A new servers.properties, exposed as
 * vendorFile, records where each set now lives. start and await then run container 1 from that
 * tree and watch its output file.
 */
package com.obbenor.woodstock.osgi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * A throw-away instance for the OSGi tests: the built instance's scripts and sets, with its own
 * osgi, node1AC1, si_config and noapp sets (a free registry port, a small bundle built here to
 * auto-start), so container 1 starts through bin/startContainer.sh.
 */
public class ContainerLayout {

	/**
	 * Two getParentFile calls go from properties/servers.properties up to the install folder. An
	 * unset vendorFile makes new File throw when the class loads.
	 */
	public static final File INSTALL = new File(System.getProperty("vendorFile")).getAbsoluteFile().getParentFile().getParentFile();

	public final File dir;
	public final File props;
	public final int port;
	public final File vendorFile;

	public ContainerLayout() throws IOException {
		dir = Files.createTempDirectory("osgi").toFile();
		props = new File(dir, "properties");
		new File(props, "node1AC1").mkdirs();
		new File(dir, "bin").mkdirs();
		new File(dir, "bundles").mkdirs();
		// The socket closes right away, so the port is only known to be free at this moment. It
		// becomes the jnprmiport of both the container and noapp, and the tests create their
		// registry on it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		for (String script : new String[] { "startContainer.sh", "stopContainer.sh" }) {
			File to = new File(dir, "bin/" + script);
			Files.copy(new File(INSTALL, "bin/" + script).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
			to.setExecutable(true);
		}
		Files.copy(new File(INSTALL, "properties/dynamicclasspath.cfg").toPath(), new File(props, "dynamicclasspath.cfg").toPath());
		bundle(new File(dir, "bundles/nbundle.jar"));

		Properties servers = load(new File(INSTALL, "properties/servers.properties"));
		Properties osgi = load(new File(INSTALL, "properties/osgi.properties"));
		// The auto-start folder and bundle name point at the bundle built above, and the bundle
		// cache goes under the temporary tree.
		osgi.setProperty("osgi.auto.start.dir", new File(dir, "bundles").getPath());
		osgi.setProperty("osgi.auto.start.bundles", "nbundle.jar");
		osgi.setProperty("osgi.cache.profile", new File(dir, "cache").getPath());
		osgi.setProperty("osgi.bundle.waittime", "3000");
		set(servers, "osgi", osgi);
		Properties container = load(new File(INSTALL, "properties/node1AC1/container.properties"));
		container.setProperty("jnprmiport", String.valueOf(port));
		store(container, new File(props, "node1AC1/container.properties"));
		// node1AC1 is mapped to its container.properties directly, not through set, because that
		// file lives in its own subfolder.
		servers.setProperty("node1AC1", new File(props, "node1AC1/container.properties").getPath());
		Properties noapp = load(new File(INSTALL, "properties/noapp.properties"));
		noapp.setProperty("jnprmiport", String.valueOf(port));
		set(servers, "noapp", noapp);
		Properties siConfig = load(new File(INSTALL, "properties/si_config.properties"));
		// The install, bin and property folders of si_config point at the temporary tree, so the
		// copied scripts act on it.
		siConfig.setProperty("INSTALL_DIR", dir.getPath());
		siConfig.setProperty("BIN_DIR", new File(dir, "bin").getPath());
		siConfig.setProperty("PROP_DIR", props.getPath());
		set(servers, "si_config", siConfig);
		// servers.properties is written last, after every set entry has been added.
		vendorFile = new File(props, "servers.properties");
		store(servers, vendorFile);
	}

	/** Starts container 1 through bin/startContainer.sh; its output goes to the file. */
	public Process start(File out) throws IOException {
		// Argument 1 selects container 1, and stderr is merged into the output file.
		return new ProcessBuilder("sh", new File(dir, "bin/startContainer.sh").getPath(), "1").redirectErrorStream(true)
				.redirectOutput(out).start();
	}

	/** Waits until the output holds the text. */
	public static String await(File out, String text, Process p) throws Exception {
		// Polls up to 600 times 100 ms, about a minute, and returns early once the text appears or
		// the process has exited. After the timeout it returns whatever was written, which throws
		// if the file was never created.
		for (int i = 0; i < 600; i++) {
			String s = out.exists() ? new String(Files.readAllBytes(out.toPath())) : "";
			if (s.contains(text) || !p.isAlive()) {
				return s;
			}
			TimeUnit.MILLISECONDS.sleep(100);
		}
		return new String(Files.readAllBytes(out.toPath()));
	}

	/** A bundle with a manifest only, importing the framework package. */
	private static void bundle(File jar) throws IOException {
		Manifest mf = new Manifest();
		Attributes a = mf.getMainAttributes();
		a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		a.putValue("Bundle-ManifestVersion", "2");
		// test.nbundle is the symbolic name ContainerMainTest looks for in the container's log.
		a.putValue("Bundle-SymbolicName", "test.nbundle");
		a.putValue("Bundle-Version", "1.0.0");
		a.putValue("Import-Package", "org.osgi.framework");
		// Closing the stream at once leaves a jar with the manifest and no other entry.
		new JarOutputStream(new FileOutputStream(jar), mf).close();
	}

	/**
	 * Stores the set as <set>.properties in the temporary properties folder and records that path
	 * in servers under the set's name.
	 */
	private void set(Properties servers, String set, Properties p) throws IOException {
		File f = new File(props, set + ".properties");
		store(p, f);
		servers.setProperty(set, f.getPath());
	}

	private static Properties load(File f) throws IOException {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(f)) {
			p.load(in);
		}
		return p;
	}

	private static void store(Properties p, File f) throws IOException {
		try (OutputStream out = new FileOutputStream(f)) {
			p.store(out, null);
		}
	}
}
