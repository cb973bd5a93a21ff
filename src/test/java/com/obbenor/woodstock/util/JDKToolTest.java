/*
 * Captures what JDKTool.main prints by putting an in-memory stream in place of System.out, then
 * puts the old stream back in finally even if main throws. The captured text is trimmed, so the
 * trailing line break drops out and an argument that prints nothing compares equal to the empty
 * string.
 */
package com.obbenor.woodstock.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * JDKTool prints the running JDK's property that its argument names, nothing for another.
 */
public class JDKToolTest {

	private static String run(String arg) {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			JDKTool.main(new String[] { arg });
		} finally {
			System.setOut(old);
		}
		return out.toString().trim();
	}

	@Test
	public void printsTheNamedProperty() {
		assertEquals(System.getProperty("java.vendor"), run("-jdkvendor"));
		assertEquals(System.getProperty("java.vm.name"), run("-jdkvmname"));
		assertEquals("", run("-bogus"));
	}
}
