/*
 * Loads the MT103 map built by MapFile and checks that the input format comes back as SWIFT
 * message type 103. It then expects translate to throw a TranslationException that names the
 * missing SWIFTNetFIN licence. The engine is terminated in finally whether translate throws or
 * not.
 */
package com.obbenor.woodstock.translator.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obbenor.woodstock.translator.translationobject.SWIFTFileFormat;
import com.obbenor.woodstock.translator.translationobject.TranslationObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class SWIFTTranslationTest {

	/**
	 * Blocks 1, 2 and 4 in braces, CRLF before each field tag, and a closing -}, matching the
	 * delimiters given in MapFile.swiftMT103.
	 */
	static final String MT103 = "{1:F01BANKBEBBAXXX0000000000}{2:I103BANKDEFFXXXXN}{4:\r\n:20:REF12345\r\n:32A:261217EUR1000,50\r\n-}";

	/** The SWIFT syntax reads its map, and without a licence the translation is refused. */
	@Test
	public void swiftMapLoadsAndTranslationIsRefusedWithoutLicence() throws Exception {
		TranslationObject map = TranslationObject.load(new ByteArrayInputStream(MapFile.swiftMT103()));
		SWIFTFileFormat in = (SWIFTFileFormat) map.getDataModel().getInputFileFormat();
		assertEquals(103, in.getMessageType());
		TranslationEngine engine = (TranslationEngine) TranslationEngineFactory.getEngine();
		engine.setTranslationObject(map);
		try {
			// ISO-8859-1 turns each char into one byte, the same charset MapFile uses for the
			// map's strings.
			engine.translate(new ByteArrayInputStream(MT103.getBytes(StandardCharsets.ISO_8859_1)), new ByteArrayOutputStream());
			fail("SWIFT translated without a licence");
		} catch (TranslationException e) {
			// Reaching fail means translate accepted the message, so the test only passes through
			// this catch.
			assertTrue(e.getMessage(), e.getMessage().contains("SWIFTNetFIN is not licensed"));
		} finally {
			engine.terminate();
		}
	}
}
