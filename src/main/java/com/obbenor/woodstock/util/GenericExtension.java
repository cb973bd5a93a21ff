package com.obbenor.woodstock.util;

import com.obbenor.woodstock.util.frame.Manager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A point where extensions plug in: the classes named, comma-separated, in the noapp property
 * extension.&lt;class of the extension point&gt; (each with a public no-argument constructor and of
 * type T) are made once, in that order, when the extension point is made.
 */
public class GenericExtension<T> {

	private final List<T> extenders;

	@SuppressWarnings("unchecked")
	protected GenericExtension() {
		List<T> l = new ArrayList<T>();
		String names = Manager.getProperty("noapp", "extension." + getClass().getName());
		if (names != null) {
			String[] n = names.split(",");
			for (int i = 0; i < n.length; i++) {
				if (n[i].trim().length() == 0) {
					continue;
				}
				try {
					l.add((T) Class.forName(n[i].trim()).getDeclaredConstructor().newInstance());
				} catch (Exception e) {
					throw new IllegalStateException("Extension " + n[i].trim() + " of " + getClass().getName()
							+ " cannot be made: " + e, e);
				}
			}
		}
		extenders = Collections.unmodifiableList(l);
	}

	/** The extensions, in the order they are named. */
	public List<T> getExtenders() {
		return extenders;
	}
}
