package com.obbenor.woodstock.translator.fieldprocessor;

import com.obbenor.woodstock.translator.translationobject.DataObject;
import com.obbenor.woodstock.translator.translationobject.SWIFTBlockDataObject;
import com.obbenor.woodstock.translator.translationobject.SWIFTFieldDataObject;

/**
 * Takes the subfields of a SWIFT field in order, as SimpleFieldProcessor does; a block with key
 * fields matches only when every key field has a value (its syntax, e.g. a code word, matched).
 * The block records that the key field match was tried and whether it held.
 */
public class SWIFTSimpleFieldProcessor extends SimpleFieldProcessor {

	public SWIFTSimpleFieldProcessor(FieldHandler fieldHandler) {
		super(fieldHandler);
	}

	@Override
	public boolean checkKeyFields() {
		if (!(currentBlock instanceof SWIFTBlockDataObject)) {
			return true;
		}
		SWIFTBlockDataObject block = (SWIFTBlockDataObject) currentBlock;
		if (block.getKeyFieldCount() <= 0) {
			return true;
		}
		boolean matched = true;
		DataObject[] fields = block.getChildren();
		for (int i = 0; i < fields.length; i++) {
			if (fields[i] instanceof SWIFTFieldDataObject && ((SWIFTFieldDataObject) fields[i]).isKeyField()) {
				Object v = translationEngine.getStorageSystem().getFieldInTemporaryStore(i);
				if (v == null || v.toString().length() == 0) {
					matched = false;
					break;
				}
			}
		}
		block.setKeyFieldMatchPerformed(true);
		block.setKeyFieldMatched(matched);
		return matched;
	}
}
