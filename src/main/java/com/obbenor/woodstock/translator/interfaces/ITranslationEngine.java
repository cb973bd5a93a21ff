/*
 * Callers set a map, harnesses, an entity resolver and properties, and run translate or
 * validateInput to get a TranslationReport. They can also read the auxiliary report streams and
 * whether the input was used up.
 */
package com.obbenor.woodstock.translator.interfaces;

import com.obbenor.woodstock.translator.engine.ExternalBinaryDataHarness;
import com.obbenor.woodstock.translator.engine.ExternalDataHarness;
import com.obbenor.woodstock.translator.engine.TranslationException;
import com.obbenor.woodstock.translator.report.TranslationReport;

import java.io.InputStream;
import java.util.Properties;

import org.xml.sax.EntityResolver;

/**
 * A translation engine as TranslationEngineFactory hands it out: given a map, it translates an input
 * to an output and reports what it found.
 */
public interface ITranslationEngine {

	TranslationReport translate(Object in, Object out) throws TranslationException;

	boolean canContinueTranslationWithCurrentStream(IMap newMap);

	void getBytesConsumedByTranslation();

	int getAuxiliaryReportCount();

	InputStream getAuxiliaryReportStream(int n);

	TranslationReport validateInput(Object[] in) throws TranslationException;

	/**
	 * The single-input form; the array form above takes several inputs in one call.
	 */
	TranslationReport validateInput(Object in) throws TranslationException;

	void setInputContainerObject(Object inputContainer);

	void setExternalDataHarness(ExternalDataHarness externalData);

	ExternalDataHarness getExternalDataHarness();

	void setExternalBinaryDataHarness(ExternalBinaryDataHarness externalBinaryData);

	ExternalBinaryDataHarness getExternalBinaryDataHarness();

	IMap getTranslationObject();

	void setTranslationObject(IMap tobj);

	void setEntityResolver(EntityResolver resolver);

	boolean isDataExhausted();

	void setProperties(Properties props);

	/**
	 * Properties are string name/value pairs; an on/off value read by getProperty can be tested
	 * with SITranslationEngineProperties.isSet, which accepts true, yes, on, y or 1 in any case.
	 */
	void setProperty(String name, String value);

	String getProperty(String key);

	void clearProperties();

	Properties getProperties();
}
