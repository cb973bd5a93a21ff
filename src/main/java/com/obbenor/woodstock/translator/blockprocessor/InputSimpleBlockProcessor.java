package com.obbenor.woodstock.translator.blockprocessor;

import com.obbenor.woodstock.translator.translationobject.BlockDataObject;

/**
 * Reads blocks that its handler finds itself in a structured input (a DOM, result sets): each
 * block of the map is offered to the handler, which matches it at the current place of the input.
 */
public class InputSimpleBlockProcessor extends BlockProcessor {

	private final BlockHandler blockHandler;

	public InputSimpleBlockProcessor(BlockHandler blockHandler) {
		this.blockHandler = blockHandler;
	}

	@Override
	public BlockHandler getBlockHandler() {
		return blockHandler;
	}

	@Override
	public boolean initialize(int iteration) {
		super.initialize(iteration);
		return blockHandler.initialize(iteration);
	}

	@Override
	public void finishIteration(boolean keepUnmatchedBlock) {
		blockHandler.finishIteration();
	}

	@Override
	public void finishTranslation() {
		blockHandler.finishTranslation();
	}

	@Override
	public boolean isEnd() {
		return blockHandler.isEnd();
	}

	@Override
	public MatchCondition matchBlock(BlockDataObject blockDataObject) {
		forceMatchCondition = MatchCondition.AUTO;
		if (blockHandler.isEnd()) {
			return MatchCondition.END;
		}
		if (blockHandler.handleBlock(blockDataObject, null) != null) {
			recordCount++;
			return forceMatchCondition == MatchCondition.AUTO ? MatchCondition.STANDARD : forceMatchCondition;
		}
		return forceMatchCondition == MatchCondition.AUTO ? MatchCondition.NONE : forceMatchCondition;
	}
}
