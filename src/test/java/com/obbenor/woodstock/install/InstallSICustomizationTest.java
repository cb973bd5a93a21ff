/*
 * Builds a throwaway installation with a sandbox.cfg, a properties folder and a customization
 * tree, then runs InstallSICustomization.install on it. The calls copy customer jars and property
 * files, including one node's files. They also turn .in templates into real files by replacing
 * &NAME; tokens with sandbox.cfg values. The return code is 0 on success and 1 when a requested
 * kind cannot be installed.
 */
package com.obbenor.woodstock.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;

/**
 * The customisations of an instance (customer jars, customer property files, those of one
 * node) installed and their templates munged.
 */
public class InstallSICustomizationTest {

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void installsJarsAndPropertiesOfTheNode() throws Exception {
		File inst = Files.createTempDirectory("custom").toFile();
		File props = new File(inst, "properties");
		File custom = new File(inst, "customization");
		new File(custom, "jar").mkdirs();
		new File(custom, "properties/node1").mkdirs();
		props.mkdirs();
		Properties p = new Properties();
		p.setProperty("INSTALL_DIR", inst.getAbsolutePath());
		p.setProperty("PROP_DIR", props.getAbsolutePath());
		p.setProperty("JAR_DIR", inst.getAbsolutePath() + "/jar");
		File cfg = new File(props, "sandbox.cfg");
		try (FileOutputStream out = new FileOutputStream(cfg)) {
			p.store(out, null);
		}
		// The .in suffix marks a template. &PROP_DIR; is replaced by the properties path, and the
		// result is written without the suffix.
		Files.write(new File(props, "dynamicclasspath.cfg.in").toPath(), "PROPERTIES=&PROP_DIR;\n".getBytes());
		Files.write(new File(custom, "jar/cust.jar").toPath(), UnpackInstallTest.jar("c.txt", "c"));
		Files.write(new File(custom, "properties/cust.properties.in").toPath(), "home=&INSTALL_DIR;\n".getBytes());
		Files.write(new File(custom, "properties/node1/node.properties").toPath(), "node=node1\n".getBytes());
		Files.write(new File(custom, "properties/node2.properties").toPath(), "x\n".getBytes());

		// The arguments are the config path, the node name and the kinds to install; with null
		// kinds both jars and properties are installed, and 0 means success.
		assertEquals(0, new InstallSICustomization().install(cfg.getPath(), "node1", null));
		String jar = inst.getAbsolutePath() + "/jar/customization/cust.jar";
		assertTrue(new File(jar).isFile());
		// Installing the jar also appends a VENDOR_JAR line to dynamicclasspath.cfg, pointing at
		// its copy under jar/customization.
		assertEquals("PROPERTIES=" + props.getAbsolutePath() + "\nVENDOR_JAR=" + jar + "\n",
				read(new File(props, "dynamicclasspath.cfg")));
		assertEquals("home=" + inst.getAbsolutePath() + "\n", read(new File(props, "cust.properties")));
		// node1's files land directly in the properties folder, next to the customer files.
		assertEquals("node=node1\n", read(new File(props, "node.properties")));

		// only the kinds asked for; a sandbox.cfg without JAR_DIR fails the jar kind
		p.remove("JAR_DIR");
		try (FileOutputStream out = new FileOutputStream(cfg)) {
			p.store(out, null);
		}
		// With JAR_DIR removed, the PROPERTY kind alone still succeeds, while the JAR kind returns
		// 1.
		assertEquals(0, new InstallSICustomization().install(cfg.getPath(), null, Arrays.asList("PROPERTY")));
		assertEquals(1, new InstallSICustomization().install(cfg.getPath(), null, Arrays.asList("JAR")));
	}
}
