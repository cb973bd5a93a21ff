/*
 * Tests the document nursery, where a document is held under a domain and a key until an expiry
 * date. The tests check that a document is found again by its key, including a very long key. They
 * also check that a key is kept once per domain and that listing by extension data returns only
 * matching records. Purging removes only expired records, and a domain longer than forty
 * characters is refused.
 */
package com.obbenor.woodstock.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Date;
import java.util.List;

import org.junit.Test;

/**
 * Documents kept in the nursery under a domain and a key, found again, listed by their
 * extension data and released once expired.
 */
public class DocumentNurseryTest {
	/**
	 * A base-36 nanosecond suffix gives each run its own domain, so keys stored by earlier runs
	 * cannot cause duplicate-key failures, and "G" plus the suffix stays well under the
	 * forty-character limit.
	 */
	private static final String DOMAIN = "G" + Long.toString(System.nanoTime(), 36);

	private static Document doc(String body) throws Exception {
		Document d = new Document(4);
		d.setBody(body.getBytes("UTF-8"));
		return d;
	}

	private static String body(DocumentNurseryRecord rec) throws Exception {
		// The record holds only a document id, so the body is read back by loading that document.
		return new String(new Document(rec.getDocumentId()).getBody(), "UTF-8");
	}

	@Test
	public void keepsADocumentUnderItsKeyAndRefusesTheKeyTwice() throws Exception {
		StringBuffer longKey = new StringBuffer();
		// Builds a key of 13,890 characters (3000 letters plus 10,890 digits) to show that a key
		// of that length is stored and matched.
		for (int i = 0; i < 3000; i++) {
			longKey.append("k").append(i);
		}
		Date later = new Date(System.currentTimeMillis() + 3600000L);
		DocumentNursery.addDocument(DOMAIN, longKey.toString(), later, doc("<one/>"), "ext-a");
		DocumentNursery.addDocument(DOMAIN, "short", later, doc("<two/>"), "ext-b");
		assertEquals("<one/>", body(DocumentNursery.lookup(DOMAIN, longKey.toString())));
		try {
			// The same key in the same domain throws DocNurseryDuplicateKeyException, even though
			// the body differs.
			DocumentNursery.addDocument(DOMAIN, "short", later, doc("<three/>"), "ext-b");
			fail("a key is kept once per domain");
		} catch (DocNurseryDuplicateKeyException expected) {
		}
		// Only the record added with ext-b matches, since the long-key record was added with
		// ext-a.
		List l = DocumentNursery.listDomainByExtension(DOMAIN, "ext-b");
		assertEquals(1, l.size());
		assertEquals("<two/>", body((DocumentNurseryRecord) l.get(0)));
		try {
			DocumentNursery.lookup(DOMAIN, "absent");
			fail("no document under that key");
		} catch (DocumentNotFoundException expected) {
		}
	}

	@Test
	public void purgeReleasesOnlyExpiredDocuments() throws Exception {
		// A domain of its own keeps the purge from meeting records of the other test.
		String domain = DOMAIN + "p";
		// An expiry one second in the past makes this record due for the purge, while the other
		// expires an hour from now.
		DocumentNursery.addDocument(domain, "old", new Date(System.currentTimeMillis() - 1000), doc("<old/>"), null);
		DocumentNursery.addDocument(domain, "new", new Date(System.currentTimeMillis() + 3600000L), doc("<new/>"), null);
		DocumentNursery.performPurge();
		assertEquals("<new/>", body(DocumentNursery.lookup(domain, "new")));
		try {
			DocumentNursery.lookup(domain, "old");
			fail("the expired record is gone");
		} catch (DocumentNotFoundException expected) {
		}
	}

	@Test(expected = IllegalArgumentException.class)
	public void aDomainLongerThanFortyCharactersIsRefused() throws Exception {
		// The domain here is 41 characters, one more than the limit.
		DocumentNursery.addDocument("0123456789012345678901234567890123456789x", "k", new Date(), doc("<x/>"), null);
	}
}
