package com.obbenor.woodstock.translator.translationobject;

import com.obbenor.woodstock.translator.util.LEDataInputStream;

import java.io.IOException;

/**
 * The symbols of a map's rules: where its accumulators start among the real variables of the
 * data space.
 */
public class MapSymbols {

	private int accumulatorOffset;

	public void loadFromStream(LEDataInputStream in) throws IOException {
		accumulatorOffset = in.readInt();
	}

	public int getAccumulatorOffset() {
		return accumulatorOffset;
	}
}
