/*
 * Checks DataConverter and its SmartReal and SmartDate helpers on signed text and packed numbers,
 * on reals fitted to a maximum length, and on dates read and rewritten through pictures.
 */
package com.obbenor.woodstock.translator.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;

import org.junit.Test;

public class DataConverterTest {

	private final DataConverter c = new DataConverter();

	@Test
	public void signedNumbersOfTheData() {
		// The expected value shows the last character giving both the final digit and the minus
		// sign, with two implied decimals.
		assertEquals("-12.35", c.convertOverpunchToSmartReal("123N", 2).toBigDecimal(false).toPlainString());
		// Packed digits 1234 with a negative sign nibble and 3 decimals give -1.234.
		assertEquals("-1.234", DataConverter.convertPackedDecimalToString(new byte[] { 0x01, 0x23, 0x4D }, 3, 3));
		assertEquals(-42L, c.convertStringToLong("42-", true, false));
	}

	@Test
	public void realNumbersFittedToAMaximumLength() {
		// The length counts sign, digits and point: 1.23456 is rounded to the six characters
		// 1.2346.
		assertEquals("1.2346", new SmartReal(new BigDecimal("1.23456"), -1, true).toBigDecimal(false, 6).toPlainString());
		// Here the value is padded with zeros up to seven characters, sign included.
		assertEquals("-12.500", new SmartReal(new BigDecimal("-12.5"), -1, true).toBigDecimal(false, 7).toPlainString());
	}

	@Test(expected = NumberFormatException.class)
	public void negativeLongWhereSignsAreNotAllowed() {
		c.convertStringToLong("-42", false, false);
	}

	@Test
	public void datesOfAPicture() {
		assertEquals("17.12.2026", new SmartDate("20261217", "CCYYMMDD").getDateString("DD.MM.CCYY", c));
		// Month 13 makes the date invalid, so getDate answers null.
		assertNull(new SmartDate("20261317", "CCYYMMDD").getDate(c));
		assertEquals('\u001d', DataConverter.getDelimiter("0x1D"));
	}
}
