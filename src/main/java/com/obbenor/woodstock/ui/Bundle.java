package com.obbenor.woodstock.ui;

import com.obbenor.woodstock.translator.externalinterfaces.IBundle;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * A table of language strings read from one or more properties files (UTF-8).
 */
public class Bundle implements IBundle {

	/** The files this bundle was read from, in the order they were added. */
	protected Vector filenames = new Vector();

	private Hashtable table = new Hashtable();

	public Bundle() {
	}

	/**
	 * Reads the properties file; a file that cannot be read leaves the bundle empty.
	 */
	public Bundle(String filename) {
		filenames.addElement(filename);
		Properties p = new Properties();
		try (Reader r = new InputStreamReader(new FileInputStream(filename), "UTF-8")) {
			p.load(r);
		} catch (Exception e) {
			BaseUIGlobals.out.logDebug("[Bundle] can't read " + filename + ": " + e);
		}
		table.putAll(p);
	}

	/**
	 * Merges another bundle into this one: its entries replace those of the same key.
	 */
	public void add(Bundle other) {
		if (other == null)
			return;
		table.putAll(other.table);
		filenames.addAll(other.filenames);
	}

	public Object put(Object key, Object value) {
		return table.put(key, value);
	}

	public Object get(Object key) {
		return key == null ? null : table.get(key);
	}

	public Enumeration keys() {
		return table.keys();
	}

	public int size() {
		return table.size();
	}

	/** The string for the key, or null when the bundle has none. */
	public String getString(String key) {
		return (String) get(key);
	}

	/** One line a key: key=value. */
	public String toString() {
		StringBuffer s = new StringBuffer();
		for (Enumeration e = table.keys(); e.hasMoreElements();) {
			Object k = e.nextElement();
			s.append(k).append('=').append(table.get(k)).append('\n');
		}
		return s.toString();
	}
}
