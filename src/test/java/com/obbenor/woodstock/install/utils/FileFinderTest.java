/*
 * Creates four empty files in a temp tree, one folder deep, and counts what FileFinder.find
 * returns for each match mode and for an unknown mode number.
 */
package com.obbenor.woodstock.install.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;

/**
 * FileFinder searches a tree recursively with each of its match modes.
 */
public class FileFinderTest {

	@Test
	public void eachModeMatchesItsNames() throws Exception {
		File dir = Files.createTempDirectory("filefinder").toFile();
		new File(dir, "sub").mkdirs();
		for (String name : new String[] { "40_nodes.sql", "sub/x40_.txt", "sub/40_nodes.sql", "other.sql" })
			new File(dir, name).createNewFile();
		String d = dir.getPath();
		// Matching is on file names alone and descends into sub, while folders are not counted
		// (ANY gives 4, not 5). For example, "40_" matches three names by containment but only two
		// by prefix, and an unknown mode gives null rather than an empty Vector.
		assertEquals(2, FileFinder.find(d, "40_nodes.sql", FileFinder.EXACTMATCH).size());
		assertEquals(3, FileFinder.find(d, "40_", FileFinder.CONTAINSPATTERN).size());
		assertEquals(2, FileFinder.find(d, "40_", FileFinder.STARTSWITH).size());
		assertEquals(3, FileFinder.find(d, ".sql", FileFinder.ENDSWITH).size());
		assertEquals(4, FileFinder.find(d, "", FileFinder.ANY).size());
		Vector none = FileFinder.find(d, "40_", 9);
		assertNull(none);
	}
}
