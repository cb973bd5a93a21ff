/*
 * Passes each lifecycle call to two output processors, first then second: the engine,
 * initialization, iteration end and translation end go to both, and each block is offered to both.
 * Only the first's match condition, block count and handler are seen by callers, and the second's
 * match result is dropped. The pair reports its end only when both have ended.
 */
package com.obbenor.woodstock.translator.blockprocessor;

import com.obbenor.woodstock.translator.engine.TranslationEngineImpl;
import com.obbenor.woodstock.translator.translationobject.BlockDataObject;

/**
 * Writes every block to two outputs: the first processor decides the match, the second writes the
 * same block to the harness's second output.
 */
public class OutputCombinedBlockProcessor extends OutputBlockProcessor {

	private final OutputBlockProcessor first;
	private final OutputBlockProcessor second;

	public OutputCombinedBlockProcessor(OutputBlockProcessor first, OutputBlockProcessor second) {
		this.first = first;
		this.second = second;
		// The first processor's handler stands for the pair, because the first one decides the
		// match.
		this.blockHandler = first.getBlockHandler();
	}

	@Override
	public void setTranslationEngine(TranslationEngineImpl translationEngine) {
		this.translationEngine = translationEngine;
		first.setTranslationEngine(translationEngine);
		second.setTranslationEngine(translationEngine);
	}

	@Override
	public boolean initialize(int iteration) {
		this.iteration = iteration;
		// Both are initialized before the results are combined, so the second still runs when the
		// first fails.
		boolean a = first.initialize(iteration);
		boolean b = second.initialize(iteration);
		return a && b;
	}

	@Override
	public void finishIteration(boolean keepUnmatchedBlock) {
		first.finishIteration(keepUnmatchedBlock);
		second.finishIteration(keepUnmatchedBlock);
	}

	@Override
	public void finishTranslation() {
		first.finishTranslation();
		second.finishTranslation();
	}

	@Override
	public boolean isEnd() {
		return first.isEnd() && second.isEnd();
	}

	@Override
	public MatchCondition matchBlock(BlockDataObject blockDataObject) {
		MatchCondition m = first.matchBlock(blockDataObject);
		second.matchBlock(blockDataObject);
		// The count mirrors the first processor, not the sum of the two.
		recordCount = first.getBlockCount();
		return m;
	}

	@Override
	public void setForceMatchCondition(MatchCondition condition) {
		// A forced condition goes only to the first processor, whose result is returned.
		first.setForceMatchCondition(condition);
	}
}
