/*
 * Builds a self-unpacking install jar in memory, runs it in a separate JVM against a silent
 * properties file, and checks what lands in the install folder. The helper jar() nests zip
 * archives. The install jar carries the unpacker classes plus an image jar, and the image jar in
 * turn carries templates, a core package, a middleware package and native placeholders. install()
 * writes that jar, a dummy JDBC driver and the silent file into a temp folder and returns the
 * child's exit code. The last test drives MediaJarUpdate, which merges an update jar lying beside
 * a media jar into it.
 */
package com.obbenor.woodstock.install;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/**
 * The self-unpacking install jar lays an install image out in an empty folder and InstallSI
 * installs its packages there (munged properties, jars, vendor jars, JDBC driver, API docs).
 */
public class UnpackInstallTest {

	/** A jar of the given entries (name, content, name, content ...). */
	public static byte[] jar(Object... entries) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Closing the zip stream in try-with-resources writes the central directory before
		// toByteArray reads the buffer; reading the buffer inside the block would give a truncated
		// archive.
		try (ZipOutputStream out = new ZipOutputStream(bos)) {
			// Entries come in name/content pairs, so an odd count makes entries[i + 1] throw
			// ArrayIndexOutOfBoundsException. Content is either bytes, used for nested jars, or a
			// String written as UTF-8.
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry((String) entries[i]));
				Object c = entries[i + 1];
				out.write(c instanceof byte[] ? (byte[]) c : ((String) c).getBytes("UTF-8"));
			}
		}
		return bos.toByteArray();
	}

	/**
	 * Reads a compiled class from the test class path so it can be copied into the install jar.
	 * The name is relative to UnpackInstall's package, and a missing resource gives a null stream,
	 * so readAllBytes throws NullPointerException.
	 */
	static byte[] classFile(String name) throws Exception {
		try (InputStream in = UnpackInstall.class.getResourceAsStream(name)) {
			return in.readAllBytes();
		}
	}

	/**
	 * Starts a child JVM from the current java.home with the given class path, working in folder
	 * dir, and waits for its exit code; the child shares this process's output streams. vendorFile
	 * is passed on as an absolute path so it still resolves from the new working folder, and it
	 * must be set, or new File(null) throws.
	 */
	public static int java(File dir, String cp, String... args) throws Exception {
		// Four fixed slots hold the java binary, the -D option, -cp and the class path; the main
		// class and its arguments follow from index 4.
		String[] cmd = new String[4 + args.length];
		cmd[0] = System.getProperty("java.home") + "/bin/java";
		cmd[1] = "-DvendorFile=" + new File(System.getProperty("vendorFile")).getAbsolutePath();
		cmd[2] = "-cp";
		cmd[3] = cp;
		System.arraycopy(args, 0, cmd, 4, args.length);
		return new ProcessBuilder(cmd).directory(dir).inheritIO().start().waitFor();
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	/**
	 * withCore picks whether the core package sits in the image as install_core_t.jar or as
	 * other.jar. accept picks whether the silent file sets ACCEPT_LICENSE=yes.
	 */
	private int install(File tmp, File inst, boolean withCore, boolean accept) throws Exception {
		// The core package holds a property template with one known and one unknown token, its own
		// jar, a vendor jar mapped by vendors.properties to a name/version folder, and one API
		// source that is turned into HTML docs.
		byte[] core = jar("prop/core.properties.in", "core.dir=&INSTALL_DIR;\nother=&UNKNOWN;\n",
				"jars/core.jar", jar("c.txt", "c"), "vendorlib/acme.jar", jar("a.txt", "a"),
				"vendors.properties", "vendorlib/acme.jar=acme/2.1\n",
				"xapi/api/Api.java", "package api;\n/** The API. */\npublic class Api {\n}\n");
		// In this sandbox.cfg template, INSTALL_DIR, ACCEPT_LICENSE and JDBC_DRIVER are tokens
		// filled from the silent file, and every folder is derived from INSTALL_DIR.
		String cfg = "INSTALL_DIR=&INSTALL_DIR;\nPROP_DIR=&INSTALL_DIR;/properties\nBIN_DIR=&INSTALL_DIR;/bin\n"
				+ "JAR_DIR=&INSTALL_DIR;/jar\nDB_JAR_DIR=&INSTALL_DIR;/dbjar\nBUILD_NUMBER=1\nPRODUCT_LABEL=SI\n"
				+ "ACCEPT_LICENSE=&ACCEPT_LICENSE;\nDB_VENDOR=MySQL\nDB_CREATE_SCHEMA=false\nJDBC_DRIVER=&JDBC_DRIVER;\n"
				+ "NODB=true\nREINIT_DB=false\nLOAD_FACTORY_SETUP=false\n";
		byte[] image = jar("properties/APSERVER", "noapp\n", "properties/sandbox.cfg.in", cfg,
				"properties/dynamicclasspath.cfg.in", "PROPERTIES=&PROP_DIR;\n", "bin/run.sh.in", "DIR=&INSTALL_DIR;\n",
				withCore ? "packages/install_core_t.jar" : "packages/other.jar", core,
				"middleware/mw.jar", jar("jars/mw.jar", jar("m.txt", "m")),
				"packages/lib/jni/linux64/libpassword.so", "placeholder of the test image",
				"packages/lib/jni/linux/libpassword.so", "placeholder of the test image");
		// The install jar holds UnpackInstall, its anonymous inner class UnpackInstall$1, and the
		// image under the name platform_core_t.jar.
		File installJar = new File(tmp, "woodstock_install.jar");
		Files.write(installJar.toPath(), jar("com/obbenor/woodstock/install/UnpackInstall.class", classFile("UnpackInstall.class"),
				"com/obbenor/woodstock/install/UnpackInstall$1.class", classFile("UnpackInstall$1.class"),
				"platform_core_t.jar", image));
		File driver = new File(tmp, "driver.jar");
		Files.write(driver.toPath(), jar("d.txt", "d"));
		File silent = new File(tmp, "silent.properties");
		// The silent file lines are joined with \n; with accept false, only the ACCEPT_LICENSE
		// line is left out.
		Files.write(silent.toPath(), ("INSTALL_DIR=" + inst.getAbsolutePath() + (accept ? "\nACCEPT_LICENSE=yes" : "") + "\nJDBC_DRIVER="
				+ driver.getAbsolutePath() + "\n").getBytes("UTF-8"));
		inst.mkdirs();
		// The install jar comes first on the class path, so its copy of UnpackInstall is loaded
		// ahead of the one in the test classes. The child runs inside inst, the target folder.
		return java(inst, installJar.getAbsolutePath() + File.pathSeparator + System.getProperty("java.class.path"),
				"com.obbenor.woodstock.install.UnpackInstall", "-f", silent.getAbsolutePath());
	}

	@Test
	public void installsImageIntoEmptyFolder() throws Exception {
		File tmp = Files.createTempDirectory("unpack").toFile();
		File inst = new File(tmp, "inst");
		assertEquals(0, install(tmp, inst, true, true));
		String dir = inst.getAbsolutePath();
		// Known tokens are replaced with the absolute install folder, while an unknown token such
		// as &UNKNOWN; is kept as written.
		assertEquals("core.dir=" + dir + "\nother=&UNKNOWN;\n", read(new File(inst, "properties/core.properties")));
		assertEquals("DIR=" + dir + "\n", read(new File(inst, "bin/run.sh")));
		// Package jars go under jar/<package name without .jar>/, vendor jars under
		// jar/<name>/<version>/ taken from vendors.properties, and the driver under
		// dbjar/jdbc/<DB_VENDOR>/.
		assertTrue(new File(inst, "jar/install_core_t/core.jar").isFile());
		assertTrue(new File(inst, "jar/acme/2.1/acme.jar").isFile());
		assertTrue(new File(inst, "jar/mw/mw.jar").isFile());
		assertTrue(new File(inst, "dbjar/jdbc/MySQL/driver.jar").isFile());
		// written before the middleware package is installed through it, which adds its jar to the template
		assertTrue(read(new File(inst, "properties/dynamicclasspath.cfg")).contains("VENDOR_JAR=" + dir + "/jar/install_core_t/core.jar"));
		assertTrue(read(new File(inst, "properties/dynamicclasspath.cfg.in")).contains("VENDOR_JAR=" + dir + "/jar/mw/mw.jar"));
		assertTrue(new File(inst, "xapidocs/install_core_t/api/Api.html").isFile());
		// No temporary unpack folder may be left behind in the install folder.
		assertEquals(0, inst.list((d, n) -> n.startsWith("tmpSterlingInstall.")).length);
	}

	@Test
	public void failsWithoutCorePackage() throws Exception {
		File tmp = Files.createTempDirectory("unpack").toFile();
		File inst = new File(tmp, "inst");
		assertNotEquals(0, install(tmp, inst, false, true));
		assertTrue(!new File(inst, "installed_data").exists());
	}

	@Test
	public void aSilentFileWithoutAcceptLicenseInstallsNothing() throws Exception {
		File tmp = Files.createTempDirectory("j2").toFile();
		File inst = new File(tmp, "inst");
		// Without ACCEPT_LICENSE=yes, the run must exit nonzero before any properties folder is
		// created.
		assertNotEquals(0, install(tmp, inst, true, false));
		assertTrue(!new File(inst, "properties").exists());
	}

	@Test
	public void mediaJarTakesTheUpdate() throws Exception {
		File tmp = Files.createTempDirectory("unpack").toFile();
		// MediaJarUpdate is given only the media jar path, so it finds SI_Install_Update_1.jar in
		// the same folder by itself. Same-named entries are replaced, new ones added, the rest
		// kept, and the previous jar stays as a .bak copy.
		File media = new File(tmp, "SI_5020_media.jar");
		Files.write(media.toPath(), jar("a.txt", "old", "b.txt", "kept"));
		Files.write(new File(tmp, "SI_Install_Update_1.jar").toPath(), jar("a.txt", "new", "c.txt", "added"));
		new MediaJarUpdate(media.getPath()).updateMediaJar();
		try (ZipFile z = new ZipFile(media)) {
			assertArrayEquals("new".getBytes(), z.getInputStream(z.getEntry("a.txt")).readAllBytes());
			assertArrayEquals("kept".getBytes(), z.getInputStream(z.getEntry("b.txt")).readAllBytes());
			assertArrayEquals("added".getBytes(), z.getInputStream(z.getEntry("c.txt")).readAllBytes());
		}
		assertTrue(new File(tmp, "SI_5020_media.jar.bak").isFile());
	}
}
