/*
 * Collects, once per input, every element whose local or qualified name is a block tag of the
 * input map, in document order, and then hands the elements out one at a time. handleBlock
 * compares the next element with the block's element name. It moves on only when the base handler
 * accepts the element, so a block that does not match leaves the element for the next block tried.
 * end turns true when the list is used up.
 */
package com.obbenor.woodstock.translator.blockprocessor;

import com.obbenor.woodstock.translator.engine.TranslationEngine;
import com.obbenor.woodstock.translator.engine.TranslationException;
import com.obbenor.woodstock.translator.translationobject.BlockDataObject;
import com.obbenor.woodstock.translator.translationobject.BlockSignature;
import com.obbenor.woodstock.translator.translationobject.DataObject;
import com.obbenor.woodstock.translator.translationobject.GroupDataObject;
import com.obbenor.woodstock.translator.translationobject.XMLBlockSignature;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads XML input (type 0 a stream, parsed here; 1 a DOM document): the elements whose names the
 * map's blocks carry are taken in document order, each matched by the block of its name. Elements
 * the map does not name are passed over.
 */
public class XMLInputBlockHandler extends BlockHandler {

	private final byte type;
	private final List<Element> elements = new ArrayList<Element>();
	private int next;
	private boolean end;

	public XMLInputBlockHandler(byte type) {
		this.type = type;
	}

	@Override
	public boolean initialize(int iteration) {
		fieldProcessor = translationEngine.getInputFieldProcessor();
		// Later iterations reuse a non-empty list; an empty one causes the input to be parsed
		// again.
		if (iteration > 1 && !elements.isEmpty()) return true;
		Document doc;
		try {
			if (type == 1) {
				doc = (Document) translationEngine.getInput();
			} else {
				DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
				f.setNamespaceAware(true);
				// The parser validates unless the engine's setting is XML_VALIDATION_NONE.
				f.setValidating(translationEngine.getInputValidatingXMLParser() != TranslationEngine.XML_VALIDATION_NONE);
				// Without an entity resolver, external general and parameter entities and external
				// DTD loading are turned off. The last is a feature name of the Apache parser; a
				// parser that lacks a feature throws, and that ends in TranslationException.
				if (translationEngine.getEntityResolver() == null) {
					f.setFeature("http://xml.org/sax/features/external-general-entities", false);
					f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				}
				DocumentBuilder b = f.newDocumentBuilder();
				if (translationEngine.getEntityResolver() != null) b.setEntityResolver(translationEngine.getEntityResolver());
				doc = b.parse((InputStream) translationEngine.getInput());
			}
		} catch (Exception e) {
			throw new TranslationException(e);
		}
		Set<String> names = new HashSet<String>();
		collectNames(translationEngine.getTranslationObject().getDataModel().getInputFileFormat().getRootGroup(), names);
		elements.clear();
		collect(doc.getDocumentElement(), names);
		next = 0;
		// An input with no named elements is at its end at once.
		end = elements.isEmpty();
		return true;
	}

	private static void collectNames(GroupDataObject group, Set<String> names) {
		// A block ends the descent, so groups nested inside a block add no names.
		if (group instanceof BlockDataObject) {
			BlockSignature sig = ((BlockDataObject) group).getBlockSignature();
			if (sig != null) names.add(sig.getIdTag());
			return;
		}
		for (DataObject child : group.getChildren()) {
			if (child instanceof GroupDataObject) collectNames((GroupDataObject) child, names);
		}
	}

	private void collect(Element e, Set<String> names) {
		if (e == null) return;
		String name = e.getLocalName() != null ? e.getLocalName() : e.getNodeName();
		// An element is added before its children, giving document order. Children of elements the
		// map does not name are still searched.
		if (names.contains(name) || names.contains(e.getNodeName())) elements.add(e);
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) collect((Element) n, names);
		}
	}

	@Override
	public boolean isEnd() {
		return end;
	}

	/**
	 * Ends the input (after a parser fault).
	 */
	public void setIsEnd(boolean end) {
		this.end = end;
	}

	@Override
	protected Object handleBlock(BlockDataObject blockDataObject, Object dataBlock) {
		// Once the list is used up, every block gets null and end stays true.
		if (end || next >= elements.size()) {
			end = true;
			return null;
		}
		Element e = elements.get(next);
		BlockSignature sig = blockDataObject.getBlockSignature();
		// Matching uses the signature's element name, not the tag used for collecting; a block
		// with another kind of signature never matches.
		String want = sig instanceof XMLBlockSignature ? ((XMLBlockSignature) sig).getElementName() : null;
		String name = e.getLocalName() != null ? e.getLocalName() : e.getNodeName();
		if (want == null || !(want.equals(name) || want.equals(e.getNodeName()))) {
			return null;
		}
		Object matched = super.handleBlock(blockDataObject, e);
		if (matched != null) {
			// The position advances only on a match, and end is set right after the last element.
			next++;
			if (next >= elements.size()) end = true;
		}
		return matched;
	}

	@Override
	protected String getCurrentBlockStartLine() {
		// A parsed DOM keeps no line numbers, so none is given.
		return null;
	}
}
