package com.obbenor.woodstock.translator.fieldprocessor;

import com.obbenor.woodstock.translator.translationobject.DataObject;
import com.obbenor.woodstock.translator.util.DOMContainer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The field processor of a lightweight SWIFT map building a DOM: each block whose subfields were
 * read becomes an element named after the block under the document's "SWIFT" root, holding one
 * element per subfield with a value.
 */
public class SWIFTLightweightDOMSimpleFieldProcessor extends SWIFTSimpleFieldProcessor {

	private final DOMContainer container;
	private Element root;

	public SWIFTLightweightDOMSimpleFieldProcessor(Object output, FieldHandler fieldHandler) {
		super(fieldHandler);
		this.container = (DOMContainer) output;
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
		Document doc = container.getDocument();
		if (root == null) {
			root = doc.getDocumentElement();
			if (root == null) {
				root = doc.createElement(SWIFTLightweightStreamSimpleFieldProcessor.ROOT);
				doc.appendChild(root);
			}
		}
		Element block = doc.createElement(currentBlock.getName());
		for (int i = 0; i < fields.length; i++) {
			Object v = values[i];
			if (v != null && v.toString().length() > 0) {
				Element f = doc.createElement(fields[i].getName());
				f.setTextContent(v.toString());
				block.appendChild(f);
			}
		}
		root.appendChild(block);
		return result;
	}
}
