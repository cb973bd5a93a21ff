/*
 * Tests the DocumentFetch command line, which writes stored document bodies out to files.
 * Documents are created by running a one-step process whose primary document carries the given
 * body. The -d form writes one id to a named file. The -f form reads ids from a list file into a
 * folder, one file per id, and reports its progress on standard output.
 */
package com.obbenor.woodstock.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DocumentFetch writes stored document bodies to files, one id or a list of them.
 */
public class DocumentFetchTest {
	/**
	 * The folder and everything written into it are removed after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String storedDocument(String body) throws Exception {
		WorkFlowDef wfd = new WorkFlowDef();
		wfd.setXML("<process name='GFetch'><sequence><assign to='a'>1</assign></sequence></process>");
		wfd.storeWFD(0, 0, new PrintStream(new ByteArrayOutputStream()), true, false, false, false, false);
		InitialWorkFlowContext iwfc = new InitialWorkFlowContext();
		iwfc.setWorkFlowName("GFetch");
		iwfc.setUserToken("admin");
		iwfc.setDocumentBody(body.getBytes("UTF-8"));
		// The fetch tests need only the id of the primary document the run stored; the process
		// itself is not inspected.
		return iwfc.run().getPrimaryDocument().getDocumentId();
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void fetchesOneBodyAndAListAndSkipsAWrongId() throws Exception {
		String a = storedDocument("<a>first</a>");
		String b = storedDocument("<b>second</b>");
		File one = new File(tmp.getRoot(), "one.xml");
		// With -d the third argument is the output file itself, not a folder.
		DocumentFetch.main(new String[] { "-d", a, one.getPath() });
		assertEquals("<a>first</a>", read(one));

		File list = tmp.newFile("ids.txt");
		// The blank line is not counted, so the expected message reads 3 ids; the unknown id is
		// reported and skipped, and b after it is still written.
		Files.write(list.toPath(), (a + "\n\n" + "no-such-document\n" + b + "\n").getBytes("UTF-8"));
		File dir = tmp.newFolder("out");
		PrintStream was = System.out;
		ByteArrayOutputStream said = new ByteArrayOutputStream();
		// Standard output is redirected to capture the progress messages and restored in finally,
		// even if main throws.
		System.setOut(new PrintStream(said, true));
		try {
			DocumentFetch.main(new String[] { "-f", list.getPath(), dir.getPath() });
		} finally {
			System.setOut(was);
		}
		// In a folder each body is written as doc_<id>.dat.
		assertEquals("<a>first</a>", read(new File(dir, "doc_" + a + ".dat")));
		assertEquals("<b>second</b>", read(new File(dir, "doc_" + b + ".dat")));
		assertFalse(new File(dir, "doc_no-such-document.dat").exists());
		assertTrue(said.toString().contains("Read 3 doc Ids"));
		assertTrue(said.toString().contains("Error in fetch document for docId no-such-document"));
	}
}
