package com.obbenor.woodstock.translator.engine;

/**
 * The engine of a lightweight map: it reads the input with the map's input side only, and the
 * input field processors write each block straight to the XML output (no output side, no main
 * store of the groups).
 */
public class LightweightXMLConversionEngineImpl extends TranslationEngineImpl {

	public LightweightXMLConversionEngineImpl() {
		super();
	}
}
