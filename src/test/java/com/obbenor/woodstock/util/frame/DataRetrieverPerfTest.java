/*
 * Persists a small Document and checks it two ways. One test reads it back through a retriever for
 * its document id, and another looks for a DOC_PERSIST: key in the engine stats once
 * PerformanceLogger is on. For an unknown token of kind OTHER in the transactional data table,
 * getDataRetriever itself must throw DataRetrievalException before any read.
 */
package com.obbenor.woodstock.util.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obbenor.woodstock.test.performance.PerformanceLogger;
import com.obbenor.woodstock.test.performance.RunStatsCollector;
import com.obbenor.woodstock.util.frame.jdbc.JDBCBlobTable;
import com.obbenor.woodstock.workflow.Document;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;

/**
 * BaseDataRetriever reads a stored document or a blob by its token; SimplePerfLogger times
 * document stores through its configured extension.
 */
public class DataRetrieverPerfTest {

	@Test
	public void aStoredDocumentIsReadAndAnUnknownBlobIsRefused() throws Exception {
		Document doc = new Document();
		doc.setBody("<order id='9'/>".getBytes("UTF-8"));
		doc.persist();
		BaseDataRetriever dr = BaseDataRetriever.getDataRetriever(doc.getDocumentId(), BaseDataRetriever.DOCUMENT, null);
		InputStream in = dr.getData();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads one byte at a time until -1, so the whole stream is compared; the bytes are
		// decoded as UTF-8, as they were written.
		for (int b = in.read(); b != -1; b = in.read()) {
			out.write(b);
		}
		assertEquals("<order id='9'/>", out.toString("UTF-8"));
		try {
			BaseDataRetriever.getDataRetriever("no-such-token-" + System.nanoTime(), BaseDataRetriever.OTHER,
					JDBCBlobTable.TRANSACTIONAL_DATA);
			fail("an unknown token has no data");
		} catch (DataRetrievalException e) {
			// expected
		}
	}

	@Test
	public void documentStoresAreTimedThroughTheExtension() throws Exception {
		// isEnabled is a static flag, so it stays on for later code in the same JVM.
		PerformanceLogger.isEnabled = true;
		Document doc = new Document();
		doc.setBody("x".getBytes("UTF-8"));
		doc.persist();
		boolean found = false;
		Object[] names = RunStatsCollector.getInstance().getEngineStats().keySet().toArray();
		for (int i = 0; i < names.length; i++) {
			// Keys are matched by prefix only, and |= keeps found true once any key matches.
			found |= String.valueOf(names[i]).startsWith("DOC_PERSIST:");
		}
		assertTrue(found);
	}
}
