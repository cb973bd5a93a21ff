package com.obbenor.woodstock.workflow.crypto;

import java.io.Serializable;

/**
 * One encrypted segment of a document body: where it starts, its IV, and the certificate whose
 * key wraps the document key.
 */
public class CryptoHeader implements Serializable, Cloneable {

	static final long serialVersionUID = 1L;

	private String certificate;
	private byte[] iv;
	private long offset;

	public CryptoHeader(String certificate, byte[] iv, long offset) {
		this.certificate = certificate;
		this.iv = iv;
		this.offset = offset;
	}

	public String getCertificate() {
		return certificate;
	}

	public byte[] getIV() {
		return iv;
	}

	/**
	 * Position in the body of the first byte of the segment.
	 */
	public long getOffset() {
		return offset;
	}

	public Object clone() throws CloneNotSupportedException {
		CryptoHeader h = (CryptoHeader) super.clone();
		h.iv = iv == null ? null : iv.clone();
		return h;
	}
}
