/*
 * Tests how documents are stored and read back. Bodies round-trip under two storage types, and
 * writing to a persisted document through an appending stream makes a new document that links back
 * to the old one. A lookup of an id that does not exist fails with the id in its message.
 */
package com.obbenor.woodstock.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.OutputStream;

import org.junit.Test;

/**
 * Document storage rules: bodies in the database and in files, a changed stored document is a
 * new one, appends, and a missing id.
 */
public class DocumentTest {

	private static String body(Document d) throws Exception {
		return new String(d.getBody(), "UTF-8");
	}

	@Test
	public void bodiesRoundTripInTheDatabaseAndInFiles() throws Exception {
		// Each storage type is persisted and reloaded by id; the reloaded document must report the
		// same type, a size of 3 bytes and the same text.
		for (int st : new int[] {4, 1}) {
			Document d = new Document(st);
			d.setBody("abc".getBytes("UTF-8"));
			d.persist(-1L);
			Document back = new Document(d.getDocumentId());
			assertEquals(st, back.getStorageType());
			assertEquals(3, back.getSize());
			assertEquals("abc", body(back));
		}
	}

	@Test
	public void aChangedStoredDocumentIsANewOneThatAppendsToTheOld() throws Exception {
		Document d = new Document(4);
		OutputStream out = d.getOutputStream();
		out.write("abc".getBytes("UTF-8"));
		out.close();
		d.persist(-1L);
		String first = d.getDocumentId();

		// Opening an appending stream on a persisted document clears its id, so the changed
		// content gets a new id when it is persisted.
		out = d.getOutputStream(true);
		out.write("def".getBytes("UTF-8"));
		out.close();
		assertNull(d.getDocumentId());
		d.persist(-1L);
		// The new document records the old id as its previous one, holds the old bytes followed by
		// the appended ones, and the old document is left unchanged.
		assertEquals(first, d.getPreviousDocumentId());
		assertTrue(!first.equals(d.getDocumentId()));
		assertEquals("abcdef", body(new Document(d.getDocumentId())));
		assertEquals("abc", body(new Document(first)));
	}

	@Test
	public void aMissingDocumentIsNotFound() throws Exception {
		try {
			// Loading an unknown id throws DocumentNotFoundException naming the id.
			new Document("no-such-document", true, false, true, 1);
			fail();
		} catch (DocumentNotFoundException e) {
			assertTrue(e.getMessage().contains("no-such-document"));
		}
	}
}
