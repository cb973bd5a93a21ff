package com.obbenor.woodstock.translator.blockprocessor;

import com.obbenor.woodstock.translator.translationobject.BlockDataObject;

/**
 * Builds the blocks of the map into an output object (a DOM): the handler adds each block whose
 * fields have values.
 */
public class OutputSimpleBlockProcessor extends OutputBlockProcessor {

	public Object getOutput() {
		return output;
	}

	@Override
	public MatchCondition matchBlock(BlockDataObject blockDataObject) {
		forceMatchCondition = MatchCondition.AUTO;
		Object block = blockHandler.handleBlock(blockDataObject, null);
		if (block == null) {
			return forceMatchCondition == MatchCondition.AUTO ? MatchCondition.NONE : forceMatchCondition;
		}
		if (blockHandler instanceof StreamBlockHandler) {
			((StreamBlockHandler) blockHandler).doBlockIO(block, false);
		}
		recordCount++;
		return forceMatchCondition == MatchCondition.AUTO ? MatchCondition.STANDARD : forceMatchCondition;
	}
}
