package com.obbenor.woodstock.translator.blockprocessor;

/**
 * A block handler that reads or writes its blocks one at a time on a stream.
 */
public abstract class StreamBlockHandler extends BlockHandler {

	/**
	 * Input: reads the next block (previousBlock and readNextBlock as the handler needs them),
	 * null when none is there. Output: writes the block; extendedRule when a rule writes it.
	 */
	public abstract Object doBlockIO(Object block, boolean flag);
}
