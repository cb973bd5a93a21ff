/*
 * Fills the XMLBlock the caller passes in with attribute pairs and text read from the temporary
 * store after conversion, and returns that same block.
 */
package com.obbenor.woodstock.translator.fieldprocessor;

import com.obbenor.woodstock.translator.blockprocessor.XMLBlock;
import com.obbenor.woodstock.translator.translationobject.DataObject;
import com.obbenor.woodstock.translator.translationobject.XMLFieldDataObject;

/**
 * Builds an XML element from the block's fields: attributes by name and the element's text; a
 * block without data yields nothing.
 */
public class XMLOutputFieldHandler extends OutputFieldHandler {

	@Override
	public Object processFieldValues(Object blockData) {
		super.processFieldValues(blockData);
		boolean haveData = convertStorageTypes();
		XMLBlock block = (XMLBlock) blockData;
		DataObject[] fields = currentBlock.getChildren();
		// A block with no fields still yields its block; one with fields but no data yields null.
		if (fields.length > 0 && !haveData) return null;
		for (int i = 0; i < fields.length; i++) {
			XMLFieldDataObject f = (XMLFieldDataObject) fields[i];
			Object v = f.getMaxUsage() > 1 ? storage.getFieldInTemporaryStore(i, 1) : storage.getFieldInTemporaryStore(i);
			if (v == null || v.toString().length() == 0) continue;
			if (f.isAttribute()) block.attributes.add(new String[] { f.getAttributeName(), v.toString() });
			else block.text = v.toString();
		}
		return block;
	}
}
