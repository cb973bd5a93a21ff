/*
 * Turns each output block into a DOM element. handleBlock gives the base handler a new XMLBlock
 * named by the block's tag to fill, and doBlockIO creates the element. A stack of open elements,
 * each paired with its depth in the output block sequence, picks the parent of each new element.
 */
package com.obbenor.woodstock.translator.blockprocessor;

import com.obbenor.woodstock.translator.translationobject.BlockDataObject;
import com.obbenor.woodstock.translator.util.DOMContainer;

import java.util.ArrayDeque;
import java.util.Deque;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds XML output as a DOM in the output's DOMContainer: each block is an element, a child of
 * the element of the block added before it when it stands deeper in the map.
 */
public class XMLDOMOutputBlockHandler extends OutputStreamBlockHandler {

	private final OutputBlockProcessor blockProcessor;
	private Document document;
	private final Deque<Object[]> open = new ArrayDeque<Object[]>();

	public XMLDOMOutputBlockHandler(OutputBlockProcessor blockProcessor) {
		this.blockProcessor = blockProcessor;
	}

	@Override
	public boolean initialize(int iteration) {
		if (iteration == 1 || document == null) {
			// The processor must be an OutputSimpleBlockProcessor whose output is a DOMContainer.
			document = ((DOMContainer) ((OutputSimpleBlockProcessor) blockProcessor).getOutput()).getDocument();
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
		return super.handleBlock(blockDataObject, new XMLBlock(blockDataObject.getBlockSignature().getIdTag()));
	}

	@Override
	public Object doBlockIO(Object block, boolean extendedRule) {
		if (!(block instanceof XMLBlock)) return null;
		XMLBlock b = (XMLBlock) block;
		int depth = translationEngine.getOutputBlockSequencer().getCurrentLocationIndices().getDepth();
		while (!open.isEmpty() && ((Integer) open.peek()[1]).intValue() >= depth) open.pop();
		Element e = document.createElement(b.name);
		for (String[] a : b.attributes) e.setAttribute(a[0], a[1]);
		if (b.text != null) e.appendChild(document.createTextNode(b.text));
		Node parent = open.isEmpty() ? document : (Node) open.peek()[0];
		// When the stack is empty but the document already has a root, the element goes under that
		// root, since a document holds only one element child.
		if (parent == document && document.getDocumentElement() != null) {
			parent = document.getDocumentElement();
		}
		parent.appendChild(e);
		open.push(new Object[] { e, Integer.valueOf(depth) });
		return block;
	}
}
