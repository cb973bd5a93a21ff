/*
 * Reads document settings from the Manager property sets each time a getter is called, so a
 * changed property takes effect on the next call. Only the singleton instance itself is kept. A
 * missing or blank setting falls back to a built-in default.
 */
package com.obbenor.woodstock.workflow;

import com.obbenor.woodstock.util.frame.Manager;

import java.io.File;

/**
 * Document settings: jdbcService document_dir (files of storage types 1 and 2),
 * doc_default_storage_type, doc_lifespan_minutes, doc_max_load_retry, doc_max_stream_to_inmemory,
 * repersist_document_tracking_extensions; security doc_crypt.storage_type.N (encrypt bodies of
 * storage type N).
 */
public class DocumentConfig {

	private static DocumentConfig instance = null;

	public static synchronized DocumentConfig getInstance() {
		if (instance == null) {
			instance = new DocumentConfig();
		}
		return instance;
	}

	private DocumentConfig() {
	}

	/**
	 * Reads only the "jdbcService" set. A null or whitespace-only value gives dflt. A value such
	 * as " 5 " is trimmed and gives 5. A non-numeric value makes Integer.parseInt throw
	 * NumberFormatException to the caller.
	 */
	private static int intProperty(String name, int dflt) {
		String v = Manager.getProperty("jdbcService", name);
		if (v == null || v.trim().length() == 0) {
			return dflt;
		}
		return Integer.parseInt(v.trim());
	}

	/**
	 * True when bodies of storage type st are stored encrypted.
	 */
	public boolean isSecurityOn(int st) {
		// For st = 2 the key is "doc_crypt.storage_type.2". Only a trimmed, case-insensitive
		// "true" turns encryption on; anything else, including absence, means off.
		String v = Manager.getProperty("security", "doc_crypt.storage_type." + st);
		return v != null && v.trim().equalsIgnoreCase("true");
	}

	public int getDefaultStorageType() {
		return intProperty("doc_default_storage_type", 4);
	}

	public int getLifeSpanMinutes() {
		// The default is 43200 minutes, which is thirty days.
		return intProperty("doc_lifespan_minutes", 60 * 24 * 30);
	}

	public int getMaxLoadRetry() {
		return intProperty("doc_max_load_retry", 3);
	}

	public long getMaxStreamToInMemory() {
		// The default is 1048576 bytes, widened to long, but a configured value must still fit in
		// an int.
		return intProperty("doc_max_stream_to_inmemory", 1024 * 1024);
	}

	public boolean isRepersistTrackingExtensions() {
		return "true".equalsIgnoreCase(Manager.getProperty("jdbcService", "repersist_document_tracking_extensions"));
	}

	public String getDocumentDir() {
		String v = Manager.getProperty("jdbcService", "document_dir");
		if (v == null || v.trim().length() == 0) {
			return new File(System.getProperty("java.io.tmpdir"), "documents").getPath();
		}
		return v.trim();
	}
}
