package com.obbenor.woodstock.translator.blockprocessor;

import com.obbenor.woodstock.translator.engine.TranslationEngineImpl;

/**
 * The input block sequence of a lightweight SWIFT map: as SWIFTBlockSequence, but a block once
 * read has gone to the output, so the traverser state is never saved to try a missing block again.
 */
public class SWIFTLightweightBlockSequence extends SWIFTBlockSequence {

	@Override
	public void initialize(TranslationEngineImpl engine, boolean validationMode, int maxNestLevel, int iteration) {
		super.initialize(engine, validationMode, maxNestLevel, iteration);
		setSaveTraverserStateOnMissingBlock(false);
	}
}
