package com.obbenor.woodstock.translator.blockprocessor;

/**
 * How a block of the map met the data: NONE no match, STANDARD matched, STAY matched and the block
 * repeats, SKIP passed over without a match, MATCH_SKIP matched and passed over, END the data is at
 * its end; AUTO lets the processor decide.
 */
public enum MatchCondition {
	AUTO, NONE, STANDARD, STAY, SKIP, MATCH_SKIP, END
}
