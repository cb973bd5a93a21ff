package com.obbenor.woodstock.install.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * The passphrase permuter turns a passphrase into another text and back.
 */
public class GentranPermuteTest {

	@Test
	public void permutesAndRestores() {
		String permuted = GentranPermute.encrypt("My Pass 123");
		assertFalse(permuted.contains("Pass"));
		assertEquals("My Pass 123", GentranPermute.decrypt(permuted));
	}
}
