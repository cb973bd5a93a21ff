package com.obbenor.woodstock.translator.fieldprocessor;

import com.obbenor.woodstock.translator.engine.TranslationException;
import com.obbenor.woodstock.translator.translationobject.DataObject;
import com.obbenor.woodstock.translator.util.XMLWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * The field processor of a lightweight SWIFT map writing a stream: each block whose subfields
 * were read is written straight to the output as an XML element named after the block, holding
 * one element per subfield with a value, all inside a "SWIFT" root element.
 */
public class SWIFTLightweightStreamSimpleFieldProcessor extends SWIFTSimpleFieldProcessor {

	static final String ROOT = "SWIFT";

	private final Object output;
	private XMLWriter xml;
	private Writer writer;

	public SWIFTLightweightStreamSimpleFieldProcessor(Object output, FieldHandler fieldHandler) {
		super(fieldHandler);
		this.output = output;
	}

	@Override
	public Object processFieldValues(Object dataBlock) {
		// the values are taken before the handler moves them on to the main store
		DataObject[] fields = currentBlock.getChildren();
		Object[] values = new Object[fields.length];
		for (int i = 0; i < fields.length; i++) {
			values[i] = translationEngine.getStorageSystem().getFieldInTemporaryStore(i);
		}
		Object result = super.processFieldValues(dataBlock);
		try {
			if (xml == null) {
				writer = (output instanceof Writer) ? (Writer) output : new OutputStreamWriter((OutputStream) output, StandardCharsets.UTF_8);
				xml = new XMLWriter(writer);
				xml.declaration("UTF-8");
				xml.startElement(ROOT);
			}
			xml.startElement(currentBlock.getName());
			for (int i = 0; i < fields.length; i++) {
				Object v = values[i];
				if (v != null && v.toString().length() > 0) {
					xml.startElement(fields[i].getName());
					xml.text(v.toString());
					xml.endElement(fields[i].getName());
				}
			}
			xml.endElement(currentBlock.getName());
		} catch (IOException e) {
			throw new TranslationException(e);
		}
		return result;
	}

	@Override
	public void finishTranslation() {
		super.finishTranslation();
		if (xml != null) {
			try {
				xml.endElement(ROOT);
				xml.flush();
				writer.flush();
			} catch (IOException e) {
				throw new TranslationException(e);
			}
			xml = null;
		}
	}
}
