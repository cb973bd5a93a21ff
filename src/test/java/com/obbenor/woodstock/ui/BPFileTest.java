/*
 * Writes a GPL entry and a language entry into a process file, then reads both back from the file
 * on disk and from the bytes of getContent. It also checks that a file opened for reading refuses
 * writes and gives null for an entry never written.
 */
package com.obbenor.woodstock.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;

import org.junit.Test;

/**
 * A process file written by BPFile reads back, from disk or from memory.
 */
public class BPFileTest {

	@Test
	public void aWrittenProcessFileReadsBack() throws Exception {
		File f = File.createTempFile("bpfile", ".bp");
		f.deleteOnExit();
		BPFile out = BPFile.newFile(f.getPath(), "UTF8");
		out.writeGPLFile("<GPL>\u00e9</GPL>");
		out.writeLangFile("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<process name=\"p\"/>");
		out.close();
		BPFile in = BPFile.open(f.getPath(), "UTF8");
		// Reading back appends a trailing newline to the stored text.
		assertEquals("<GPL>\u00e9</GPL>\n", in.readGPLFile());
		// The encoding in the XML declaration comes back as UTF-8, not the ISO-8859-1 that was
		// written.
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<process name=\"p\"/>\n", in.readLangFile());
		BPFile mem = BPFile.open(out.getContent(), null);
		assertEquals("<GPL>\u00e9</GPL>\n", mem.readGPLFile());
		assertEquals("stercomm", mem.getName());
	}

	@Test
	public void aFileOpenForReadingRefusesWritesAndMissingEntriesGiveNull() throws Exception {
		BPFile mem = BPFile.newFile(null);
		mem.writeGPLFile("g");
		mem.close();
		BPFile in = BPFile.open(mem.getContent(), "UTF8");
		// Only the GPL entry was written, so the language entry reads as null.
		assertNull(in.readLangFile());
		try {
			in.writeLangFile("x");
			fail("write in READ mode");
		} catch (IOException e) {
			assertEquals("File open in READ mode.", e.getMessage());
		}
	}
}
