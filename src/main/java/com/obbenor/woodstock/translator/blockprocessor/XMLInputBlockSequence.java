package com.obbenor.woodstock.translator.blockprocessor;

/**
 * The block sequence of XML input: the XML block handler finds the elements in document order,
 * so the base sequence's traversal of the map applies as it is.
 */
public class XMLInputBlockSequence extends BlockSequence {
}
