package com.obbenor.woodstock.translator.blockprocessor;

/**
 * The block sequence of XML output: the XML output handlers nest the elements by the depth of the
 * location the base sequence's traversal gives.
 */
public class XMLOutputBlockSequence extends BlockSequence {
}
