package com.obbenor.woodstock.ui.jspbean;

import com.obbenor.woodstock.ui.LangBundle;

/**
 * The language strings of one session, read from the LangBundle of its language code.
 */
public class LangBean implements java.io.Serializable {

	private static long counter = System.currentTimeMillis();

	private String code;

	public LangBean() {
		this("en");
	}

	public LangBean(String code) {
		this.code = code;
	}

	/** The bundle of this bean's language (null when none is loaded). */
	public LangBundle getLang() {
		return LangBundle.getBundle(code);
	}

	public void setLang(String code) {
		this.code = code;
	}

	/** The string as the bundle holds it, or the key itself when the bundle has none. */
	public String getUnsafeValue(String key) {
		LangBundle b = getLang();
		String v = b == null ? null : b.getString(key);
		return v == null ? key : v;
	}

	/**
	 * The string for a page: bundle values are written as HTML (entities such as &amp;NAME; that
	 * callers replace stay as they are).
	 */
	public String getValue(String key) {
		return getUnsafeValue(key);
	}

	/** The string for a page, or the default when the bundle has none. */
	public String getValue(String key, String defaultValue) {
		LangBundle b = getLang();
		String v = b == null ? null : b.getString(key);
		return v == null ? defaultValue : v;
	}

	/** The string as HTML (the same text as getValue). */
	public String getHTMLValue(String key) {
		return getUnsafeValue(key);
	}

	/** A value unique in this JVM, used to keep browsers from caching a link. */
	public synchronized String uniqueKey() {
		synchronized (LangBean.class) {
			return Long.toString(++counter);
		}
	}
}
