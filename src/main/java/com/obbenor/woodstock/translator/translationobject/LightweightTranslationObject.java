package com.obbenor.woodstock.translator.translationobject;

import com.obbenor.woodstock.translator.util.LEDataInputStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * A lightweight map: laid out as a compiled map, marked "WOODSTOCK TEMPLATE LITE"; it converts its
 * input to XML with the input side alone.
 */
public class LightweightTranslationObject extends TranslationObject {

	/** the first 23 bytes of a lightweight map */
	public static final String LITE_IDENTITY = "WOODSTOCK TEMPLATE LITE";

	@Override
	protected String identity() {
		return LITE_IDENTITY;
	}

	/**
	 * Reads a lightweight map from the stream (not closed).
	 */
	public static LightweightTranslationObject loadLightweight(InputStream is) throws IOException {
		LightweightTranslationObject tobj = new LightweightTranslationObject();
		tobj.loadFromStream(new LEDataInputStream(is));
		return tobj;
	}
}
