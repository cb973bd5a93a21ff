/*
 * Writes each output block as an XML element to the block processor's stream, nesting elements by
 * the depth of the output sequencer's current location. initialize opens the writer and writes the
 * declaration. handleBlock swaps in an XMLBlock named by the block's id tag. doBlockIO closes
 * every open element at the new block's depth or deeper, then starts the new element.
 * finishTranslation closes whatever is still open. The open stack of name and depth pairs is the
 * state doBlockIO and finishTranslation share, so its top is always the innermost open element.
 */
package com.obbenor.woodstock.translator.blockprocessor;

import com.obbenor.woodstock.translator.engine.TranslationException;
import com.obbenor.woodstock.translator.translationobject.BlockDataObject;
import com.obbenor.woodstock.translator.util.XMLWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Writes XML output to a stream: each block is an element, nested in the element of the block
 * written before it when it stands deeper in the map, closed when a block at its depth or above
 * follows.
 */
public class XMLOutputBlockHandler extends OutputStreamBlockHandler {

	private final OutputStreamBlockProcessor blockProcessor;
	private XMLWriter writer;
	private OutputStreamWriter streamWriter;
	/**
	 * Each entry is {element name, Integer depth}, pushed by doBlockIO and popped when a block at
	 * that depth or above follows.
	 */
	private final Deque<Object[]> open = new ArrayDeque<Object[]>();

	public XMLOutputBlockHandler(BlockProcessor blockProcessor) {
		this.blockProcessor = (OutputStreamBlockProcessor) blockProcessor;
	}

	@Override
	public boolean initialize(int iteration) {
		// A null writer means finishTranslation released the output, so a later iteration opens a
		// new writer instead of reusing a closed stream.
		if (iteration == 1 || writer == null) {
			String encoding = translationEngine.getProperties().getProperty("encodings.output.1", "UTF-8");
			try {
				streamWriter = new OutputStreamWriter(blockProcessor.getOutput(), encoding);
				writer = new XMLWriter(streamWriter);
				writer.declaration(encoding);
			} catch (UnsupportedEncodingException e) {
				throw new TranslationException(e);
			} catch (IOException e) {
				throw new TranslationException(e);
			}
			// Elements left open by an earlier translation must not be closed into the new stream.
			open.clear();
		}
		return true;
	}

	@Override
	public boolean isEnd() {
		return true;
	}

	@Override
	public Object handleBlock(BlockDataObject blockDataObject, Object dataBlock) {
		// The incoming dataBlock is ignored; the base handler receives a fresh, empty XMLBlock
		// carrying the block's id tag as its element name.
		return super.handleBlock(blockDataObject, new XMLBlock(blockDataObject.getBlockSignature().getIdTag()));
	}

	@Override
	public Object doBlockIO(Object block, boolean extendedRule) {
		if (!(block instanceof XMLBlock)) return null;
		XMLBlock b = (XMLBlock) block;
		int depth = translationEngine.getOutputBlockSequencer().getCurrentLocationIndices().getDepth();
		try {
			// Example: open holds a at depth 1 under b at depth 2. A block at depth 2 closes b
			// only, so the new element becomes b's sibling inside a; a block at depth 1 closes
			// both.
			while (!open.isEmpty() && ((Integer) open.peek()[1]).intValue() >= depth) {
				writer.endElement((String) open.pop()[0]);
			}
			writer.startElement(b.name);
			for (String[] a : b.attributes) writer.attribute(a[0], a[1]);
			if (b.text != null) writer.text(b.text);
			// Pushed after the attributes and text, so elements of deeper blocks that follow are
			// written inside this one.
			open.push(new Object[] { b.name, Integer.valueOf(depth) });
			return block;
		} catch (IOException e) {
			throw new TranslationException(e);
		}
	}

	@Override
	public void finishTranslation() {
		// Without a writer there is no stream to close elements into.
		if (writer == null) return;
		super.finishTranslation();
		try {
			while (!open.isEmpty()) writer.endElement((String) open.pop()[0]);
			writer.newLine();
			writer.flush();
			// When the output is not released the stream stays open, and the writer is reused by
			// initialize unless the iteration is 1.
			if (translationEngine.getReleaseOutput()) {
				streamWriter.close();
				writer = null;
			}
		} catch (IOException e) {
			throw new TranslationException(e);
		}
	}
}
