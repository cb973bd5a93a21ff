package com.obbenor.woodstock.translator.fieldprocessor;

import com.obbenor.woodstock.translator.engine.TranslationEngineImpl;
import com.obbenor.woodstock.translator.translationobject.BlockDataObject;

/**
 * Moves the fields of a block between its data and the storage, through a field handler of the
 * syntax.
 */
public abstract class FieldProcessor {

	protected TranslationEngineImpl translationEngine;
	protected final FieldHandler fieldHandler;

	protected FieldProcessor(FieldHandler fieldHandler) {
		this.fieldHandler = fieldHandler;
	}

	public FieldHandler getFieldHandler() {
		return fieldHandler;
	}

	public TranslationEngineImpl getTranslationEngine() {
		return translationEngine;
	}

	public void setTranslationEngine(TranslationEngineImpl translationEngine) {
		this.translationEngine = translationEngine;
		fieldHandler.engine = translationEngine;
	}

	/**
	 * Starts an iteration: the handler gets the engine's storage and converter, then initializes.
	 */
	public boolean initialize(int iteration) {
		fieldHandler.engine = translationEngine;
		fieldHandler.storage = translationEngine.getStorageSystem();
		fieldHandler.converter = translationEngine.getDataConverter();
		return fieldHandler.initialize(iteration);
	}

	public abstract void loadFields(BlockDataObject blockDataObject);

	/**
	 * Extracts the block's fields from the data into the temporary store; true when any field has
	 * a value.
	 */
	public abstract boolean extractFieldValues(Object dataBlock);

	/**
	 * True when the block's key fields match the data.
	 */
	public abstract boolean checkKeyFields();

	public Object processFieldValues(Object dataBlock) {
		return fieldHandler.processFieldValues(dataBlock);
	}

	public void reportDeferredExtractionErrors() {
		fieldHandler.reportDeferredExtractionErrors();
	}

	public void finishIteration() {
		fieldHandler.reset();
	}

	public void finishTranslation() {
		fieldHandler.finishTranslation();
	}
}
