package com.obbenor.woodstock.noapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Starts NoAppLoader as the README does: a JVM whose class path is only the loader jar, with the
 * rest of the class path built from target/install/dynamicclasspath.cfg.
 */
public class NoAppLoaderTest {

	private static final String TARGET = System.getProperty("vendorFile").replaceAll("[/\\\\]install[/\\\\]properties[/\\\\]servers.properties$", "");

	/** Runs the loader with the given arguments; answers { exit code, stdout, stderr }. */
	private static String[] run(String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-DvendorFile=" + System.getProperty("vendorFile"),
				"-cp", TARGET + "/woodstock-loader.jar", NoAppLoader.class.getName()));
		cmd.addAll(Arrays.asList(args));
		File out = File.createTempFile("loader", ".out");
		File err = File.createTempFile("loader", ".err");
		Process p = new ProcessBuilder(cmd).redirectOutput(out).redirectError(err).start();
		int rc = p.waitFor();
		return new String[] { "" + rc, new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8),
				new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8) };
	}

	@Test
	public void runsTheMainOfTheClassOnTheDynamicClassPath() throws Exception {
		String[] r = run("-f", TARGET + "/install/dynamicclasspath.cfg", "-class", "com.obbenor.woodstock.util.JDKTool",
				"-invokeargs", "-jdkversion", "-jdkvendor");
		assertEquals(r[2], "0", r[0]);
		assertEquals(System.getProperty("java.version") + "\n" + System.getProperty("java.vendor") + "\n", r[1]);
		// the SSL trace flag was read through Manager, loaded from the dynamic class path
		assertFalse(r[2], r[2].contains("ERROR"));
	}

	@Test
	public void withoutTheCfgTheClassIsNotFound() throws Exception {
		String[] r = run("-class", "com.obbenor.woodstock.util.JDKTool", "-invokeargs", "-jdkversion");
		assertTrue(r[2], r[2].contains("Could not find class: com.obbenor.woodstock.util.JDKTool"));
		assertEquals("", r[1]);
	}

	@Test
	public void withoutClassItPrintsUsageAndExits() throws Exception {
		String[] r = run("-f", TARGET + "/install/dynamicclasspath.cfg");
		assertEquals("1", r[0]);
		assertTrue(r[1].contains("Required: -class <class to invoke>"));
	}
}
