/*
 * Decrypts a body as it is read. Raw bytes come from the inner stream, and each byte goes through
 * the cipher of the segment whose offset range covers the current position. A new cipher is built
 * from the next header's IV whenever the position reaches that header's offset.
 */
package com.obbenor.woodstock.workflow.crypto;

import com.obbenor.woodstock.workflow.Document;
import com.obbenor.woodstock.workflow.DocumentInputStream;

import java.io.IOException;
import java.security.Key;
import java.util.List;

import javax.crypto.Cipher;

/**
 * Decrypts a document body written in one or more segments (see DocumentCipherOutputStream).
 */
public class AppendCipherInputStream extends DocumentInputStream {

	private DocumentInputStream in;
	private Document doc;
	private Key key;
	private List headers;
	/**
	 * segment stays -1 until the first read builds a cipher. pos counts body bytes read so far.
	 * segmentEnd is the next header's offset, or Long.MAX_VALUE in the last segment.
	 */
	private int segment = -1;
	private long pos = 0L;
	private long segmentEnd = Long.MAX_VALUE;
	private Cipher cipher;

	/**
	 * @param encrypting unused by reading; false for a reading stream
	 */
	public AppendCipherInputStream(Document doc, DocumentInputStream in, Key key, boolean encrypting) {
		super(in);
		this.in = in;
		this.doc = doc;
		this.key = key;
		this.headers = doc.getCryptoInfo() == null ? null : doc.getCryptoInfo().getHeaderList();
	}

	private void nextSegmentIfDue() throws IOException {
		if (headers == null || headers.isEmpty()) {
			throw new IOException("Encrypted document " + doc.getDocumentId() + " has no crypto headers");
		}
		// Loops so that a zero-length segment, whose offset equals the next one, is passed over
		// without being used.
		while (cipher == null || pos >= segmentEnd) {
			segment++;
			if (segment >= headers.size()) {
				throw new IOException("Encrypted document " + doc.getDocumentId() + " is longer than its segments");
			}
			CryptoHeader h = (CryptoHeader) headers.get(segment);
			segmentEnd = segment + 1 < headers.size() ? ((CryptoHeader) headers.get(segment + 1)).getOffset()
					: Long.MAX_VALUE;
			try {
				cipher = DocumentCryptoUtil.cipherAt(Cipher.DECRYPT_MODE, key, doc.getEncryptionAlgorithm(), h.getIV(), 0L);
			} catch (Exception e) {
				throw new IOException(e.getMessage(), e);
			}
		}
	}

	public int read() throws IOException {
		byte[] b = new byte[1];
		int n = read(b, 0, 1);
		return n <= 0 ? -1 : (b[0] & 0xff);
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		byte[] raw = new byte[len];
		int n = in.read(raw, 0, len);
		if (n <= 0) {
			return n;
		}
		int done = 0;
		while (done < n) {
			nextSegmentIfDue();
			// Offsets 0 and 100, reading 150 bytes from pos 0: take 100 with segment 0's cipher;
			// pos reaches 100, segment 1's cipher is built and the last 50 go through it.
			int take = (int) Math.min(n - done, segmentEnd - pos);
			byte[] p = cipher.update(raw, done, take);
			System.arraycopy(p, 0, b, off + done, p.length);
			done += take;
			pos += take;
		}
		return n;
	}

	/**
	 * Reads and discards instead of skipping the inner stream, because the cipher and pos must
	 * advance with every byte. Fewer than n are reported at end of stream.
	 */
	public long skip(long n) throws IOException {
		byte[] buf = new byte[8192];
		long left = n;
		while (left > 0) {
			int r = read(buf, 0, (int) Math.min(buf.length, left));
			if (r <= 0) {
				break;
			}
			left -= r;
		}
		return n - left;
	}

	public int available() throws IOException {
		return in.available();
	}

	public void close() throws IOException {
		in.close();
	}
}
