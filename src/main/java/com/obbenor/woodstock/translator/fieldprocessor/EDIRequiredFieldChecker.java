package com.obbenor.woodstock.translator.fieldprocessor;

import com.obbenor.woodstock.translator.storage.StorageSystem;
import com.obbenor.woodstock.translator.translationobject.BlockDataObject;
import com.obbenor.woodstock.translator.translationobject.DataObject;
import com.obbenor.woodstock.translator.translationobject.EDIFieldDataObject;
import com.obbenor.woodstock.translator.util.VectorLight;

/**
 * Whether an EDI element is required: a mandatory element outside a composite always; an element
 * of a composite when it is mandatory in the composite and the composite is used (mandatory, or
 * one of its elements has data).
 */
public class EDIRequiredFieldChecker {

	public boolean isFieldRequired(BlockDataObject block, StorageSystem storage, int field, int repeat) {
		EDIFieldDataObject f = (EDIFieldDataObject) block.getChild(field);
		if (f.getCompositeID() == -1) {
			return f.isMandatory();
		}
		if (!f.isElementMandatory()) {
			return false;
		}
		DataObject[] fields = block.getChildren();
		for (int i = 0; i < fields.length; i++) {
			EDIFieldDataObject o = (EDIFieldDataObject) fields[i];
			if (o.getCompositeID() != f.getCompositeID()) continue;
			if (o.isMandatory()) return true;
			if (i < storage.getTemporaryStoreSize() && hasData(storage, i, repeat)) return true;
		}
		return false;
	}

	private static boolean hasData(StorageSystem storage, int slot, int repeat) {
		Object v = repeat < 0 ? storage.getFieldInTemporaryStore(slot) : storage.getFieldInTemporaryStore(slot, repeat);
		if (v instanceof VectorLight) {
			VectorLight vl = (VectorLight) v;
			for (int r = 0; r < vl.size(); r++) {
				if (vl.elementAt(r) != null) return true;
			}
			return false;
		}
		return v != null;
	}
}
