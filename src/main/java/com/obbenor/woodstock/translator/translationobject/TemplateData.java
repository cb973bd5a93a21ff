package com.obbenor.woodstock.translator.translationobject;

import com.obbenor.woodstock.translator.rules.DataSpace;
import com.obbenor.woodstock.translator.util.LEDataInputStream;

import java.io.IOException;

/**
 * The variables of a map's rules: how many of each kind a translation's data space holds
 * (integers, reals, strings, dates).
 */
public class TemplateData {

	private int intCount;
	private int realCount;
	private int stringCount;
	private int dateCount;

	/**
	 * the four counts (int each).
	 */
	public void loadFromStream(LEDataInputStream in) throws IOException {
		intCount = in.readInt();
		realCount = in.readInt();
		stringCount = in.readInt();
		dateCount = in.readInt();
	}

	/**
	 * A fresh data space for one translation.
	 */
	public DataSpace createDataSpace() {
		return new DataSpace(intCount, realCount, stringCount, dateCount);
	}
}
