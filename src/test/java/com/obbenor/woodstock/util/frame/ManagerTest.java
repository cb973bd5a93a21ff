/*
 * Lays out a temporary folder with servers.properties and several property files, points
 * vendorFile at it, then reads through Manager's static API. servers.properties maps set names to
 * files: noapp and custom here. Any other set is read from <set>.properties in the same folder,
 * and system_overrides.properties holds keys of the form set.key that win over the set's own file.
 * Because every test shares Manager's static state, the vendor test puts the vendor back to noapp
 * afterwards.
 */
package com.obbenor.woodstock.util.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Property sets read through servers.properties of a folder made for the test (each test class runs
 * in its own JVM, so vendorFile is set before Manager is first used).
 */
public class ManagerTest {

	private static File dir;

	private static void write(String name, String text) throws IOException {
		try (FileWriter w = new FileWriter(new File(dir, name))) {
			w.write(text);
		}
	}

	@BeforeClass
	public static void layOut() throws IOException {
		dir = Files.createTempDirectory("manager").toFile();
		// The paths are absolute paths in the temporary folder, for example
		// custom=<dir>/elsewhere.props, so a set's name and its file's name need not match.
		write("servers.properties", "noapp=" + new File(dir, "noapp.props") + "\ncustom=" + new File(dir, "elsewhere.props") + "\n");
		write("noapp.props", "who=default set\n");
		// n has a trailing space, bad is not a number, and l is beyond int range; these lines feed
		// the trim and fallback cases below.
		write("elsewhere.props", "n=42 \nflag=true\nbad=x\nd=2.5\nl=9000000000\n");
		write("plain.properties", "key=plain\n");
		write("overridden.properties", "key=before\nlevel=INFO\n");
		write("system_overrides.properties", "overridden.level=DEBUG\n");
		System.setProperty("vendorFile", new File(dir, "servers.properties").getPath());
	}

	@Test
	public void setsComeFromTheFilesThatServersPropertiesNames() {
		assertEquals("default set", Manager.getProperty("who"));
		// The one-argument getProperty reads the vendor's set, here noapp, whose file holds who.
		assertEquals("noapp", Manager.getVendor());
		assertEquals("42 ", Manager.getProperty("custom", "n"));
		// With true as the third argument the value is trimmed, so "42 " becomes 42; without it
		// the space stays.
		assertEquals("42", Manager.getProperty("custom", "n", true));
		// a set that servers.properties does not name is read from <set>.properties beside it
		assertEquals("plain", Manager.getProperty("plain", "key"));
		assertNull(Manager.getProperties("nosuchset"));
		assertNull(Manager.getProperty("nosuchset", "key"));
		// containsAll allows other keys too; the list includes the set names from
		// servers.properties and vendorFile itself.
		assertTrue(Arrays.asList(Manager.getPropertyKeys()).containsAll(Arrays.asList("custom", "noapp", "vendorFile")));
	}

	@Test
	public void typedGettersFallBackToTheirDefaults() {
		// The int getter trims first, which turns "42 " into 42, and gives the default 7 both for
		// the unparsable x and for a missing key.
		assertEquals(42, Manager.getIntProperty("custom", "n", 7));
		assertEquals(7, Manager.getIntProperty("custom", "bad", 7));
		assertEquals(7, Manager.getIntProperty("custom", "missing", 7));
		// 9000000000 exceeds the int range, so only the long getter can read it.
		assertEquals(9000000000L, Manager.getLongProperty("custom", "l", 1L));
		assertEquals(2.5, Manager.getDoubleProperty("custom", "d", 0.0), 0.0);
		assertTrue(Manager.getBooleanProperty("custom", "flag", false));
		assertTrue(Manager.getBooleanProperty("custom", "missing", true));
		assertEquals("dflt", Manager.getStringProperty("nosuchset", "k", "dflt"));
	}

	@Test
	public void systemOverridesLieOverTheSetAndPersist() throws IOException {
		// The file says level=INFO, but the override overridden.level=DEBUG wins.
		assertEquals("DEBUG", Manager.getProperty("overridden", "level"));
		// The override set returned keeps the existing overridden.level entry alongside the
		// changed key.
		Properties overrides = Manager.generateOverridePropertiesWithModified("overridden", Manager.getProperties("overridden"), "key", "changed");
		assertEquals("DEBUG", overrides.getProperty("overridden.level"));
		Manager.setProperties(Manager.OVERRIDES, overrides, true);
		// After the overrides are stored and the set is reloaded from disk, both the live value
		// and a fresh disk read give changed.
		Manager.refreshPropertiesFromDisk("overridden");
		assertEquals("changed", Manager.getProperty("overridden", "key"));
		assertEquals("changed", Manager.getPropertiesFromDisk("overridden").getProperty("key"));
	}

	@Test
	public void vendorPropertiesReadTheVendorSet() {
		Properties props = new Properties();
		props.setProperty("x", "from vendor");
		Manager.setVendorProperties("other", props);
		Manager.setVendor("other");
		try {
			assertEquals("from vendor", Manager.getProperty("x"));
		} finally {
			// Putting noapp back in finally keeps the one-argument getProperty in other tests
			// reading the default set.
			Manager.setVendor("noapp");
		}
	}

	@Test
	public void anEncryptedValueNeedsAnEncrypter() {
		// A plain value comes back as it is; a value with the encrypted: prefix must throw
		// IllegalStateException, and if it returns instead, the AssertionError below fires.
		assertEquals("plain text", Manager.getDecryptedProperty("plain text"));
		try {
			Manager.getDecryptedProperty("encrypted:abc");
		} catch (IllegalStateException expected) {
			return;
		}
		throw new AssertionError("an encrypted value was answered without an encrypter");
	}
}
