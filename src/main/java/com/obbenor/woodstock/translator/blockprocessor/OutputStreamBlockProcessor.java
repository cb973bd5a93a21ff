package com.obbenor.woodstock.translator.blockprocessor;

import com.obbenor.woodstock.translator.translationobject.BlockDataObject;

import java.io.OutputStream;

/**
 * Writes the blocks of the map to an output stream: a block whose fields have values is built by
 * the handler and then written by it.
 */
public class OutputStreamBlockProcessor extends OutputBlockProcessor {

	public OutputStream getOutput() {
		return (OutputStream) output;
	}

	@Override
	public MatchCondition matchBlock(BlockDataObject blockDataObject) {
		forceMatchCondition = MatchCondition.AUTO;
		OutputStreamBlockHandler handler = (OutputStreamBlockHandler) blockHandler;
		Object block = handler.handleBlock(blockDataObject, null);
		if (block == null) {
			return forceMatchCondition == MatchCondition.AUTO ? MatchCondition.NONE : forceMatchCondition;
		}
		handler.doBlockIO(block, false);
		recordCount++;
		return forceMatchCondition == MatchCondition.AUTO ? MatchCondition.STANDARD : forceMatchCondition;
	}
}
