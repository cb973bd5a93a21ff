/*
 * Keeps the segment headers of an encrypted body in body order. A writer adds one header per
 * segment, and a reader walks them by offset.
 */
package com.obbenor.woodstock.workflow.crypto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The segments of an encrypted document body, in body order (stored in DOCUMENT.ENC_IV).
 */
public class CryptoInfo implements Serializable, Cloneable {

	static final long serialVersionUID = 1L;

	private ArrayList headerList = new ArrayList();

	public List getHeaderList() {
		return headerList;
	}

	public void addHeader(CryptoHeader h) {
		headerList.add(h);
	}

	/**
	 * Deep copy: each header is cloned with its IV array, so changing the copy's list or IVs
	 * leaves this one untouched.
	 */
	public Object clone() throws CloneNotSupportedException {
		CryptoInfo c = (CryptoInfo) super.clone();
		c.headerList = new ArrayList(headerList.size());
		for (int i = 0; i < headerList.size(); i++) {
			c.headerList.add(((CryptoHeader) headerList.get(i)).clone());
		}
		return c;
	}
}
