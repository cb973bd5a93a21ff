package com.obbenor.woodstock.translator.fieldprocessor;

/**
 * Builds the XML elements of a DOM output: the same element as for a stream, which the DOM block
 * handler adds to the document.
 */
public class XMLDOMOutputFieldHandler extends XMLOutputFieldHandler {
}
