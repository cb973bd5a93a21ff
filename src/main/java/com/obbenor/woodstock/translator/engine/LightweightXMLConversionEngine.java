package com.obbenor.woodstock.translator.engine;

import com.obbenor.woodstock.translator.report.TranslationReport;
import com.obbenor.woodstock.translator.translationobject.LightweightTranslationObject;

/**
 * Converts a document to XML with a lightweight map (Document.toXML): the input goes in, the XML
 * is built in the output (a DOMContainer or a stream).
 */
public class LightweightXMLConversionEngine {

	private final LightweightXMLConversionEngineImpl impl = new LightweightXMLConversionEngineImpl();

	public void setTranslationObject(LightweightTranslationObject map) {
		impl.setTranslationObject(map);
	}

	public TranslationReport translate(Object in, Object out) throws TranslationException {
		return impl.translate(in, out);
	}
}
