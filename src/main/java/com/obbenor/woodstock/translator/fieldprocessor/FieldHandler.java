package com.obbenor.woodstock.translator.fieldprocessor;

import com.obbenor.woodstock.translator.engine.TranslationEngineImpl;
import com.obbenor.woodstock.translator.report.ReportCodes;
import com.obbenor.woodstock.translator.report.ReportEntry;
import com.obbenor.woodstock.translator.report.ReportSeverity;
import com.obbenor.woodstock.translator.rules.RuleException;
import com.obbenor.woodstock.translator.storage.Index;
import com.obbenor.woodstock.translator.storage.StorageSystem;
import com.obbenor.woodstock.translator.translationobject.BlockDataObject;
import com.obbenor.woodstock.translator.translationobject.DataObject;
import com.obbenor.woodstock.translator.translationobject.FieldDataObject;
import com.obbenor.woodstock.translator.util.DataConverter;
import com.obbenor.woodstock.translator.util.Validator;
import com.obbenor.woodstock.translator.util.VectorLight;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads (input) or builds (output) the fields of one block of one syntax. The field processor
 * hands it the block of the map and the block's data; it extracts each field, converts, validates
 * and stores the values (input) or formats them into the block (output), and runs the block's
 * rules. Slot i of the temporary store is field i of the block.
 */
public abstract class FieldHandler {

	protected TranslationEngineImpl engine;
	protected StorageSystem storage;
	protected DataConverter converter;
	protected Validator validator;
	/** true when the data is validated (the engine's validate input or output) */
	public boolean validationMode;
	protected BlockDataObject currentBlock;
	protected Object currentBlockData;
	/** false while a composite has more sub-elements in the data */
	protected boolean isCompositeFinished = true;
	/** false while a repeating field has more repeats in the data */
	protected boolean isRepeatingFieldFinished = true;
	/** report entries found while extracting, reported once the block is known to match */
	protected final List<ReportEntry> deferredEntries = new ArrayList<ReportEntry>();

	public abstract boolean initialize(int iteration);

	public void reset() {
	}

	public void finishTranslation() {
	}

	public void setCurrentBlock(BlockDataObject currentBlock) {
		this.currentBlock = currentBlock;
	}

	public void setCurrentBlockData(Object blockData) {
		this.currentBlockData = blockData;
	}

	/**
	 * The value of field fieldNum of the block (null: none).
	 */
	public abstract Object extractField(int fieldNum, DataObject dataObject);

	public abstract Object processFieldValues(Object blockData);

	public abstract boolean convertStorageTypes();

	/**
	 * True when the field is mandatory in the map.
	 */
	public boolean isFieldRequired(int field, int repeat) {
		return ((FieldDataObject) currentBlock.getChild(field)).isMandatory();
	}

	/**
	 * The block, field, data and repeat of a field's report entry.
	 */
	public void addInfoEntries(ReportEntry entry, FieldDataObject fieldDataObject, String field, int repeat) {
		entry.addInfo(ReportCodes.BlockName, currentBlock.getName());
		entry.addInfo(ReportCodes.FieldName, fieldDataObject.getName());
		entry.addInfo(ReportCodes.FieldId, (int) fieldDataObject.getFieldId());
		if (field != null) {
			entry.addInfo(ReportCodes.FieldData, field);
		}
		entry.addInfo(ReportCodes.Instance, repeat);
	}

	/**
	 * True when any field of the block holds a value in the temporary store.
	 */
	public boolean dataInTemporaryStorage() {
		int n = storage.getTemporaryStoreSize();
		for (int i = 0; i < n; i++) {
			Object v = storage.getFieldInTemporaryStore(i);
			if (v instanceof VectorLight) {
				VectorLight vl = (VectorLight) v;
				for (int r = 0; r < vl.size(); r++) {
					if (vl.elementAt(r) != null) return true;
				}
			} else if (v != null) {
				return true;
			}
		}
		return false;
	}

	private boolean hasValue(int slot) {
		Object v = storage.getFieldInTemporaryStore(slot);
		if (v instanceof VectorLight) {
			VectorLight vl = (VectorLight) v;
			for (int r = 0; r < vl.size(); r++) {
				Object e = vl.elementAt(r);
				if (e != null && e.toString().length() > 0) return true;
			}
			return false;
		}
		return v != null && v.toString().length() > 0;
	}

	/**
	 * Reports (code 100, mandatory data missing) each required field of the block without a value.
	 */
	public void checkRequiredFields() {
		DataObject[] fields = currentBlock.getChildren();
		int n = Math.min(fields.length, storage.getTemporaryStoreSize());
		for (int i = 0; i < n; i++) {
			if (isFieldRequired(i, -1) && !hasValue(i)) {
				ReportEntry entry = new ReportEntry(ReportSeverity.ERROR, false, ReportCodes.MandatoryDataMissing);
				addInfoEntries(entry, (FieldDataObject) fields[i], null, 1);
				engine.getReport().addEntry(entry);
			}
		}
	}

	/**
	 * Checks the block's conditional relationships between its fields and reports (code 130) each
	 * one broken: P all or none present, R at least one, E at most one, C if the first then all
	 * others, L if the first then at least one other.
	 */
	public void checkConditionalRelationships() {
		for (int[] rel : currentBlock.getConditionalRelationships()) {
			char type = (char) rel[0];
			int present = 0;
			for (int k = 1; k < rel.length; k++) {
				if (rel[k] < storage.getTemporaryStoreSize() && hasValue(rel[k])) present++;
			}
			int others = rel.length - 2;
			boolean firstPresent = rel.length > 1 && rel[1] < storage.getTemporaryStoreSize() && hasValue(rel[1]);
			int othersPresent = present - (firstPresent ? 1 : 0);
			boolean ok;
			switch (type) {
			case 'P': ok = present == 0 || present == rel.length - 1; break;
			case 'R': ok = present > 0; break;
			case 'E': ok = present <= 1; break;
			case 'C': ok = !firstPresent || othersPresent == others; break;
			case 'L': ok = !firstPresent || othersPresent > 0; break;
			default: ok = true;
			}
			if (!ok) {
				ReportEntry entry = new ReportEntry(ReportSeverity.ERROR, false, ReportCodes.ConditionalRelationshipError);
				entry.addInfo(ReportCodes.BlockName, currentBlock.getName());
				StringBuilder names = new StringBuilder().append(type);
				for (int k = 1; k < rel.length; k++) {
					names.append(k == 1 ? " " : ",").append(currentBlock.getChild(rel[k]).getName());
				}
				entry.addInfo(ReportCodes.FieldName, names.toString());
				engine.getReport().addEntry(entry);
			}
		}
	}

	/**
	 * Runs the block's rules; a failing rule is reported (code 170) and the others still run.
	 */
	public void executeRules() {
		int numRules = currentBlock.getNumRules();
		if (numRules <= 0 || engine.getExtendedRuleExecuter() == null) return;
		for (int k = 0; k < numRules; k++) {
			int offset = engine.getTranslationObject().getRules().getRuleOffset(currentBlock.getRulesIndex() + k);
			if (offset == -1) continue;
			try {
				engine.getExtendedRuleExecuter().executeRule(offset, currentBlock);
			} catch (RuleException e) {
				ReportEntry entry = new ReportEntry(ReportSeverity.ERROR, false, ReportCodes.ExtendedRuleFailure);
				entry.addInfo(ReportCodes.BlockName, currentBlock.getName());
				Index at = engine.getActiveBlockSequencer().getCurrentLocationIndices();
				entry.addInfo(ReportCodes.Instance, at);
				entry.addInfo(ReportCodes.Exception, e.getMessage());
				engine.getReport().addEntry(entry);
			}
		}
	}

	/**
	 * Reports the entries deferred while extracting.
	 */
	public void reportDeferredExtractionErrors() {
		for (ReportEntry e : deferredEntries) {
			engine.getReport().addEntry(e);
		}
		deferredEntries.clear();
	}

	/**
	 * Drops the deferred entries (the block did not match).
	 */
	public void clearDeferredExtractionErrors() {
		deferredEntries.clear();
	}
}
