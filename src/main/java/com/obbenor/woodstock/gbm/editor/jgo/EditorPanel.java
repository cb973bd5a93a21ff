package com.obbenor.woodstock.gbm.editor.jgo;

/**
 * Property panels of the process editor.
 */
public class EditorPanel {

	/**
	 * True when the new value differs from the old one; two nulls are equal.
	 */
	public static boolean hasValueChanged(Object newValue, Object oldValue) {
		if (newValue == null) {
			return oldValue != null;
		}
		return !newValue.equals(oldValue);
	}
}
