package com.obbenor.woodstock.gbm.framework.domain;

import org.xml.sax.Attributes;

/**
 * The language part of an edge: receives the parse events of its GPLEDGESTATE block in a GPL
 * document.
 */
public interface IActivityEdgeState {

	void startElement(String name, Attributes atts);

	void endElement(String name);

	void characters(char[] ch, int start, int length);
}
