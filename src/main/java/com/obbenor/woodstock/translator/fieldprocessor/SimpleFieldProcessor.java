package com.obbenor.woodstock.translator.fieldprocessor;

import com.obbenor.woodstock.translator.storage.Index;
import com.obbenor.woodstock.translator.storage.StorageSystem;
import com.obbenor.woodstock.translator.translationobject.BlockDataObject;
import com.obbenor.woodstock.translator.translationobject.DataObject;
import com.obbenor.woodstock.translator.translationobject.FieldDataObject;

/**
 * Takes the fields of a block in order: each field (each repeat of a repeating field, as long as
 * the handler finds more) is extracted by the handler into its slot of the temporary store. On
 * output the repeat is the occurrence one level below the current location, and the repeats are
 * kept from position 1 of the slot.
 */
public class SimpleFieldProcessor extends FieldProcessor {

	protected BlockDataObject currentBlock;

	public SimpleFieldProcessor(FieldHandler fieldHandler) {
		super(fieldHandler);
	}

	@Override
	public void loadFields(BlockDataObject blockDataObject) {
		currentBlock = blockDataObject;
		fieldHandler.setCurrentBlock(blockDataObject);
		fieldHandler.clearDeferredExtractionErrors();
		StorageSystem storage = translationEngine.getStorageSystem();
		storage.newTemporaryStoreAssociations();
		DataObject[] fields = blockDataObject.getChildren();
		storage.setTemporaryStoreSize(fields.length);
		for (int i = 0; i < fields.length; i++) {
			FieldDataObject f = (FieldDataObject) fields[i];
			storage.useTemporaryField(i, f.getStorageGroupId(), f.getStorageFieldId(), f.getMaxUsage(), f.getName());
		}
	}

	@Override
	public boolean extractFieldValues(Object dataBlock) {
		fieldHandler.setCurrentBlockData(dataBlock);
		StorageSystem storage = translationEngine.getStorageSystem();
		DataObject[] fields = currentBlock.getChildren();
		boolean any = false;
		Index location = translationEngine.isProcessingInput() ? null
				: translationEngine.getActiveBlockSequencer().getCurrentLocationIndices();
		for (int i = 0; i < fields.length; i++) {
			FieldDataObject f = (FieldDataObject) fields[i];
			if (f.getMaxUsage() > 1) {
				int r = 0;
				int saved = location == null ? 0 : location.getElement(location.getDepth());
				// on output the repeats are kept from position 1 on (0 stays empty)
				int first = location == null ? 0 : 1;
				storage.setFieldRepeatCountInTemporaryStore(i, first);
				do {
					if (location != null) location.setElement(location.getDepth(), r);
					fieldHandler.isRepeatingFieldFinished = true;
					Object v = fieldHandler.extractField(i, f);
					if (v != null) {
						storage.setFieldInTemporaryStore(i, first + r, v);
						any = true;
					}
					r++;
				} while (!fieldHandler.isRepeatingFieldFinished && r < f.getMaxUsage());
				if (location != null) location.setElement(location.getDepth(), saved);
			} else {
				Object v = fieldHandler.extractField(i, f);
				if (v != null) {
					storage.setFieldInTemporaryStore(i, v);
					any = true;
				}
			}
		}
		return any;
	}

	@Override
	public boolean checkKeyFields() {
		return true;
	}
}
