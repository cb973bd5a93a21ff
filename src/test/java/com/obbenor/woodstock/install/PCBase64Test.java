/*
 * Checks that PCBase64 turns a file into text and back byte for byte through its main entry point,
 * and how its encode and decode handle empty input.
 */
package com.obbenor.woodstock.install;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * PCBase64 encodes a binary file to text and decodes it back unchanged.
 */
public class PCBase64Test {

	@Test
	public void fileRoundTrip() throws Exception {
		File dir = Files.createTempDirectory("pcbase64").toFile();
		// Includes 0 and 0xff so that non-text bytes are covered, not just letters.
		byte[] in = { 'h', 'i', 0, 1, (byte) 0xff, 'x', 'y' };
		Files.write(new File(dir, "in").toPath(), in);
		// main takes the input path, the output path and the mode, encode or decode.
		PCBase64.main(new String[] { dir + "/in", dir + "/b64", "encode" });
		PCBase64.main(new String[] { dir + "/b64", dir + "/out", "decode" });
		assertArrayEquals(in, Files.readAllBytes(new File(dir, "out").toPath()));
	}

	@Test
	public void emptyInputGivesEmptyOutput() {
		assertEquals("", PCBase64.encode(new byte[0]));
		// Encoding no bytes gives an empty string, and decoding "A===" gives an empty array.
		assertArrayEquals(new byte[0], PCBase64.decode("A==="));
	}
}
