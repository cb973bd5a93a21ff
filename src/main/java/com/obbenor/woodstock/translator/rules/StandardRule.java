package com.obbenor.woodstock.translator.rules;

import com.obbenor.woodstock.translator.engine.TranslationEngineImpl;
import com.obbenor.woodstock.translator.storage.Index;
import com.obbenor.woodstock.translator.translationobject.FieldDataObject;
import com.obbenor.woodstock.translator.translationobject.TranslationObject;
import com.obbenor.woodstock.translator.util.LEDataInputStream;

import java.io.IOException;

/**
 * A standard rule of a field (e.g. use accumulator): it reads its parameters from the map and runs
 * on the field at the current location.
 */
public abstract class StandardRule {

	/** the rule group the rule belongs to */
	protected short ruleGroup;

	public void setRuleGroup(short ruleGroup) {
		this.ruleGroup = ruleGroup;
	}

	public short getRuleGroup() {
		return ruleGroup;
	}

	public abstract void loadParametersFromStream(LEDataInputStream dis, TranslationObject txObj) throws IOException;

	public abstract void execute(Index currentLocation, FieldDataObject field, TranslationEngineImpl engine)
			throws RuleException;
}
