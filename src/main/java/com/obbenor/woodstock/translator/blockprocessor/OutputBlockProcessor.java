package com.obbenor.woodstock.translator.blockprocessor;

/**
 * A block processor that writes: its handler builds each block from the stored values and writes
 * it to the output.
 */
public abstract class OutputBlockProcessor extends BlockProcessor {

	protected BlockHandler blockHandler;
	protected Object output;

	public void setBlockHandler(BlockHandler blockHandler) {
		this.blockHandler = blockHandler;
	}

	@Override
	public BlockHandler getBlockHandler() {
		return blockHandler;
	}

	public void setOutput(Object output) {
		this.output = output;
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
}
