package com.obbenor.woodstock.translator.blockprocessor;

import com.obbenor.woodstock.translator.engine.TranslationEngineImpl;
import com.obbenor.woodstock.translator.translationobject.BlockDataObject;

/**
 * Matches the blocks of the map against the data, one at a time, through its block handler; counts
 * the blocks (records) it handled, over all iterations of the translation.
 */
public abstract class BlockProcessor {

	protected TranslationEngineImpl translationEngine;
	/** the data block read and not yet used */
	protected Object dataBlock;
	/** true when dataBlock was used, so the next match reads a new one */
	protected boolean isBufferUsed = true;
	protected String lastUnmatchedDataBlock;
	protected int recordCount;
	protected int iteration;
	protected MatchCondition forceMatchCondition = MatchCondition.AUTO;

	public abstract BlockHandler getBlockHandler();

	public void setTranslationEngine(TranslationEngineImpl translationEngine) {
		this.translationEngine = translationEngine;
		if (getBlockHandler() != null) getBlockHandler().setTranslationEngine(translationEngine);
	}

	/**
	 * Starts an iteration (one document of the input); true when there is one.
	 */
	public boolean initialize(int iteration) {
		this.iteration = iteration;
		return true;
	}

	public int getIteration() {
		return iteration;
	}

	public abstract void finishIteration(boolean keepUnmatchedBlock);

	public abstract void finishTranslation();

	public abstract boolean isEnd();

	public abstract MatchCondition matchBlock(BlockDataObject blockDataObject);

	/**
	 * Drops the data block read and not matched; nothing to drop unless a processor reads ahead.
	 */
	protected void dropCurrentBlock() {
	}

	/**
	 * The match condition the next match returns (set by a handler that knows better than AUTO).
	 */
	public void setForceMatchCondition(MatchCondition condition) {
		forceMatchCondition = condition;
	}

	public int getBlockCount() {
		return recordCount;
	}

	public void setBlockCount(int count) {
		recordCount = count;
	}

	public void incrementRecordCount() {
		recordCount++;
	}

	public String getLastUnmatchedDataBlock() {
		return lastUnmatchedDataBlock;
	}

	protected void saveTraverser() {
		getBlockHandler().saveTraverser();
	}

	protected void restoreTraverser() {
		getBlockHandler().restoreTraverser();
	}

	protected void clearSavedTraverser() {
		getBlockHandler().clearSavedTraverser();
	}
}
