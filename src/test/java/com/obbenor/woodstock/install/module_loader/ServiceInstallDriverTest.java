/*
 * Sets up a minimal instance folder with a sandbox.cfg, builds a service package jar, and runs the
 * two install steps on it. ServicePreInstall runs first in a child JVM through
 * UnpackInstallTest.java, then ServiceInstallDriver.callable runs in process. The pre-install
 * copies preinstallfiles into the instance and merges newEntriesToSandbox.properties into
 * sandbox.cfg. The install step then unpacks jars, fills property templates from sandbox.cfg, adds
 * the jar to the class path template and records the app.versions entries. The second test shows
 * BaseServiceVersions failing when sandbox.cfg has no folder to be saved in.
 */
package com.obbenor.woodstock.install.module_loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obbenor.woodstock.install.UnpackInstallTest;
import com.obbenor.woodstock.install.versions.BaseServiceVersions;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

/**
 * One service package pre-installed (ServicePreInstall) and installed (ServiceInstallDriver)
 * into an instance.
 */
public class ServiceInstallDriverTest {

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void preInstallsAndInstallsOnePackage() throws Exception {
		// The temp folder is itself the install folder, so sandbox.cfg lives in its properties
		// subfolder; both install steps are pointed at it with -c.
		File inst = Files.createTempDirectory("svcinstall").toFile();
		File props = new File(inst, "properties");
		props.mkdirs();
		Properties p = new Properties();
		p.setProperty("INSTALL_DIR", inst.getAbsolutePath());
		p.setProperty("PROP_DIR", props.getAbsolutePath());
		p.setProperty("JAR_DIR", inst.getAbsolutePath() + "/jar");
		p.setProperty("DB_POOL", "mysqlPool");
		p.setProperty("NODB", "true");
		p.setProperty("REINIT_DB", "false");
		File cfg = new File(props, "sandbox.cfg");
		// Properties.store escapes characters such as ':' and '\\', so folder paths read back
		// unchanged when the installers load this file.
		try (FileOutputStream out = new FileOutputStream(cfg)) {
			p.store(out, null);
		}
		// The package holds a property template using INSTALL_DIR and DB_POOL, a nested jar, a
		// file under preinstallfiles, sandbox additions, and a versions file. VAR_PREFIX HELLO
		// plus VERSION gives the key HELLO_VERSION.
		File pkg = new File(inst, "hello_final.jar");
		Files.write(pkg.toPath(), UnpackInstallTest.jar("prop/hello.properties.in", "home=&INSTALL_DIR;\npool=&DB_POOL;\n",
				"jars/hello.jar", UnpackInstallTest.jar("h.txt", "h"), "preinstallfiles/bin/hello.sh", "echo hello\n",
				"newEntriesToSandbox.properties", "HELLO_ENABLED=true\n", "app.versions", "VAR_PREFIX=HELLO\nVERSION=1.0\n"));

		// 2: sandbox.cfg took new entries, the main installer has to run again
		assertEquals(2, UnpackInstallTest.java(inst, System.getProperty("java.class.path"),
				"com.obbenor.woodstock.install.module_loader.ServicePreInstall", "-f", pkg.getPath(), "-c", cfg.getPath()));
		// preinstallfiles/bin/hello.sh lands at bin/hello.sh: the prefix folder is dropped and the
		// rest is taken relative to the instance folder.
		assertEquals("echo hello\n", read(new File(inst, "bin/hello.sh")));
		assertTrue(read(cfg).contains("HELLO_ENABLED=true"));

		assertEquals(0, ServiceInstallDriver.callable(new String[] { "-c", cfg.getPath(), "-b", pkg.getPath() }));
		// The package's jars go under jar/<package file name without .jar>/, here hello_final.
		String jar = inst.getAbsolutePath() + "/jar/hello_final/hello.jar";
		assertTrue(new File(jar).isFile());
		assertEquals("home=" + inst.getAbsolutePath() + "\npool=mysqlPool\n", read(new File(props, "hello.properties")));
		assertTrue(read(new File(props, "dynamicclasspath.cfg.in")).contains("VENDOR_JAR=" + jar));
		assertTrue(read(cfg).contains("HELLO_VERSION=1.0"));

		// a package that is not there: -1, nothing installed
		assertEquals(-1, ServiceInstallDriver.callable(new String[] { "-c", cfg.getPath(), "-b", inst + "/none.jar" }));
		assertTrue(!new File(inst, "installed_data/none").exists());
	}

	@Test
	public void versionsThatCannotBeSavedAreAnError() throws Exception {
		File inst = Files.createTempDirectory("svcversions").toFile();
		// The versions file sits directly in the folder passed to addVersions.
		Files.write(new File(inst, "app.versions").toPath(), "VAR_PREFIX=HELLO\nVERSION=1.0\n".getBytes("UTF-8"));
		Properties p = new Properties();
		// no properties folder to hold sandbox.cfg
		p.setProperty("INSTALL_DIR", inst.getAbsolutePath());
		try {
			// Only INSTALL_DIR is set and there is no properties folder, so recording
			// HELLO_VERSION must raise ServiceInstallException instead of returning normally.
			new BaseServiceVersions().addVersions(p, inst.getPath());
			fail("versions reported as saved");
		} catch (ServiceInstallException expected) {
		}
	}
}
