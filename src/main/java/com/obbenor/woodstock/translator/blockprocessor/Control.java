package com.obbenor.woodstock.translator.blockprocessor;

/**
 * What the search of the block sequence does next: MATCH a block matched, DONE the group is done,
 * TERMINATE the translation stops.
 */
public enum Control {
	MATCH, DONE, TERMINATE
}
