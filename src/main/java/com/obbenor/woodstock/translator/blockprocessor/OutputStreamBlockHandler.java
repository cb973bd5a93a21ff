package com.obbenor.woodstock.translator.blockprocessor;

import com.obbenor.woodstock.translator.translationobject.BlockDataObject;

/**
 * A block handler that writes its blocks to the output; a block that loops (repeats while its data
 * lasts) is kept as loopRepeatBlock while it repeats.
 */
public abstract class OutputStreamBlockHandler extends StreamBlockHandler {

	protected BlockDataObject loopRepeatBlock;

	@Override
	public Object handleBlock(BlockDataObject blockDataObject, Object dataBlock) {
		return super.handleBlock(blockDataObject, dataBlock);
	}

	/**
	 * Makes the block the loop repeat block: the block processor passes over the other blocks
	 * while it repeats. A syntax's handler overrides it with its own rules.
	 */
	protected void setForceMatchCondition(GroupTraversal groupTraversal, BlockDataObject blockDataObject) {
		loopRepeatBlock = blockDataObject;
		translationEngine.getActiveBlockSequencer().getBlockProcessor().setForceMatchCondition(MatchCondition.SKIP);
	}
}
