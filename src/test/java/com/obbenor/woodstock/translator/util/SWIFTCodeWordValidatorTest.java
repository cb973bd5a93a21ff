package com.obbenor.woodstock.translator.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obbenor.woodstock.translator.report.SWIFTReportCodes;

import org.junit.Test;

/** The code word and syntax tables of translator_swift.properties, as the validators read them. */
public class SWIFTCodeWordValidatorTest {

	private final SWIFTCodeWordValidator validator = new SWIFTCodeWordValidator(null);

	@Test
	public void componentCodeWordsOfAMessageType() {
		assertEquals(900, validator.validateCodeWord("71A", 1, 1, (short) 103, null, null, "SHA"));
		assertEquals("T08", SWIFTReportCodes.getSWIFTErrorCode(validator.validateCodeWord("71A", 1, 1, (short) 103, null, null, "ABC")));
		// no table for the component: nothing to check
		assertEquals(900, validator.validateCodeWord("71A", 1, 1, (short) 202, null, null, "ABC"));
	}

	@Test
	public void qualifierCodeWordsDependOnTheSequenceWhereListed() {
		assertEquals(900, validator.validateCodeWord("FIA", "22H", 1, (short) 507, null, null, "COLA", null, "CRTL"));
		assertEquals("K22", SWIFTReportCodes.getSWIFTErrorCode(validator.validateCodeWord("FIA", "22H", 1, (short) 507, null, null, "COLA", null, "NONE")));
		// the pair is listed as sequence dependent: outside the sequence there is no list
		assertEquals(900, validator.validateCodeWord("OTHER", "22H", 1, (short) 507, null, null, "COLA", null, "NONE"));
	}

	@Test
	public void fieldSyntaxFallsBackToTheFieldDefault() {
		assertEquals("6!n{DATE}3!a{CUR}15d{AMOUNT}", validator.getFieldTagSyntax((short) 103, null, "A", "32A"));
		assertNull(validator.getFieldTagSyntax((short) 103, null, null, "99Z"));
	}
}
