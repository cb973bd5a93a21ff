/*
 * Encrypts bytes on their way into a document body. It first records in the document's CryptoInfo
 * where this stream's segment starts, with a fresh IV and the current certificate name. Each write
 * then passes through the cipher, and close flushes the cipher's last bytes before closing the
 * inner stream.
 */
package com.obbenor.woodstock.workflow.crypto;

import com.obbenor.woodstock.workflow.Document;
import com.obbenor.woodstock.workflow.DocumentOutputStream;

import java.io.IOException;
import java.security.Key;

import javax.crypto.Cipher;

/**
 * Encrypts what is written into a document body. Each stream starts a new segment (a new
 * CryptoHeader with its own IV) at the current end of the body.
 */
public class DocumentCipherOutputStream extends DocumentOutputStream {

	private Cipher cipher;
	private DocumentOutputStream inner;

	public DocumentCipherOutputStream(Document doc, DocumentOutputStream out, Key key, boolean append) throws Exception {
		super(out);
		this.inner = out;
		byte[] iv = DocumentCryptoUtil.newIV();
		// When appending, the segment begins at the body's current length, so a reader switches to
		// this IV at that byte. A fresh write starts at 0.
		long offset = append ? out.getCount() : 0L;
		CryptoInfo info = doc.getCryptoInfo();
		// A rewrite drops the old headers, which no longer describe the body.
		if (!append) {
			info.getHeaderList().clear();
		}
		info.addHeader(new CryptoHeader(DocumentCryptoUtil.getCert_name(), iv, offset));
		// Position 0 of the new IV is the same start a reader uses when it builds each segment's
		// cipher.
		cipher = DocumentCryptoUtil.cipherAt(Cipher.ENCRYPT_MODE, key, doc.getEncryptionAlgorithm(), iv, 0L);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		byte[] e = cipher.update(b, off, len);
		if (e != null && e.length > 0) {
			inner.write(e, 0, e.length);
		}
	}

	public void close() throws IOException {
		try {
			// Must run before the inner close, or bytes the cipher still holds would never reach
			// the body.
			byte[] e = cipher.doFinal();
			if (e != null && e.length > 0) {
				inner.write(e, 0, e.length);
			}
		} catch (Exception ex) {
			throw new IOException(ex.getMessage(), ex);
		}
		inner.close();
	}

	public long getCount() {
		return inner.getCount();
	}
}
