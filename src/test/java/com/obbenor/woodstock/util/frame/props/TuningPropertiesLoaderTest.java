/*
 * The first test works on the instance's tuning file and the TUNING_PROPERTIES table, saving the
 * file's bytes first and writing them back in finally. The other two tests use temporary files. In
 * one, PropertiesLoader edits an existing file line by line; in the other, it stores and reloads a
 * value outside Latin-1.
 */
package com.obbenor.woodstock.util.frame.props;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obbenor.woodstock.util.frame.Manager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Tuning properties stored for the node land in TUNING_PROPERTIES and in the tuning file,
 * and read back from both; the file keeps its comments and order.
 */
public class TuningPropertiesLoaderTest {

	@Test
	public void storedPropertiesReadBackFromDatabaseAndFile() throws Exception {
		// The path of the tuning file is the tuning key of the vendorFile set.
		String file = Manager.getProperty("vendorFile", "tuning");
		byte[] original = Files.readAllBytes(new File(file).toPath());
		try {
			// Seeds the table first, so a loader built with an empty string reads MEMORY_CONTAINER
			// as 1024.
			TuningProperty.addPropertiestoDB();
			TuningPropertiesLoader db = new TuningPropertiesLoader("");
			db.load();
			assertEquals("1024", db.getProperty("MEMORY_CONTAINER"));
			// The backup is taken before the changes; restore then drops LOADER_KEY and brings
			// NUM_CONTAINER_NODES back as 0.
			db.backup(".backup");
			db.setProperty("LOADER_KEY", "loader value");
			db.removeProperty("NUM_CONTAINER_NODES");
			db.store();

			TuningPropertiesLoader again = new TuningPropertiesLoader("");
			again.load();
			assertEquals("loader value", again.getProperty("LOADER_KEY"));
			assertNull(again.getProperty("NUM_CONTAINER_NODES"));
			// The removed key still shows its old value 0 among the previous tuning properties.
			assertEquals("0", again.getPreviousTuningProperties().getProperty("NUM_CONTAINER_NODES"));

			PropertiesLoader onDisk = new PropertiesLoader(file);
			onDisk.load();
			assertEquals("loader value", onDisk.getProperty("LOADER_KEY"));
			// The file on disk holds the new key and still starts with its comment header.
			assertTrue(onDisk.getFileContents().toString().startsWith("# Tuning properties"));

			again.restore();
			again.load();
			assertNull(again.getProperty("LOADER_KEY"));
			assertEquals("0", again.getProperty("NUM_CONTAINER_NODES"));
		} finally {
			Files.write(new File(file).toPath(), original);
		}
	}

	@Test
	public void loaderChangesOnlyTheLineOfTheKey() throws Exception {
		File f = File.createTempFile("tuning", ".properties");
		f.deleteOnExit();
		// The file holds a continuation, long=x\ then "  y", which reads as xy once the leading
		// spaces are dropped, and b=c:\\dir, which reads as c:\dir.
		Files.write(f.toPath(), "# head\na=1\nlong=x\\\n  y\n\n# tail\nb=c:\\\\dir\n".getBytes("ISO-8859-1"));
		PropertiesLoader p = new PropertiesLoader(f.getPath());
		p.load();
		assertEquals("xy", p.getProperty("long"));
		assertEquals("c:\\dir", p.getProperty("b"));
		p.setProperty("a", "2");
		p.removeProperty("long");
		p.setProperty("new", "v");
		p.store();
		String sep = System.getProperty("line.separator");
		// a's line changes in place, both lines of long go, the blank and comment lines stay, and
		// new is appended last, all with the system line separator; the three entries left are a,
		// b and new.
		assertEquals(("# head\na=2\n\n# tail\nb=c:\\\\dir\nnew=v\n").replace("\n", sep),
				new String(Files.readAllBytes(f.toPath()), "ISO-8859-1"));
		assertEquals(3, p.numEntries());
	}

	@Test
	public void aValueBeyondLatin1ReadsBackAsStored() throws Exception {
		File f = File.createTempFile("tuning", ".properties");
		f.deleteOnExit();
		PropertiesLoader p = new PropertiesLoader(f.getPath());
		// Loading a freshly created empty file leaves no entries.
		p.load();
		p.setProperty("city", "\u0141\u00f3d\u017a \u20ac");
		p.store();
		PropertiesLoader again = new PropertiesLoader(f.getPath());
		again.load();
		// The value mixes Latin-1 characters and others, and a fresh loader must read back exactly
		// what was stored.
		assertEquals("\u0141\u00f3d\u017a \u20ac", again.getProperty("city"));
	}
}
