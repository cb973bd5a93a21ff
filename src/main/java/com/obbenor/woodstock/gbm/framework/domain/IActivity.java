package com.obbenor.woodstock.gbm.framework.domain;

import org.xml.sax.Attributes;

/**
 * The language part of a node: receives the parse events of its ACTIVITYDATA block in a GPL
 * document.
 */
public interface IActivity {

	void startElement(String name, Attributes atts);

	void endElement(String name);

	void characters(char[] ch, int start, int length);
}
