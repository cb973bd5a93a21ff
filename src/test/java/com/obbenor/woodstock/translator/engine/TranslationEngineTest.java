/*
 * Each test builds a compiled map with MapFile, loads it into an engine and compares the written
 * text with the TranslationReport. The cases cover positional to EDI, EDI to EDI with other
 * delimiters, and error codes for a missing mandatory field and for letters in numbers. They also
 * cover an unlicensed syntax, map identification, binary segments, right-justified short fields,
 * packed and signed implied-decimal numbers, and the exit status of a failed command-line run.
 */
package com.obbenor.woodstock.translator.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obbenor.woodstock.translator.report.TranslationReport;
import com.obbenor.woodstock.translator.translationobject.TranslationObject;
import com.obbenor.woodstock.translator.util.MapIdentifier;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class TranslationEngineTest {

	/**
	 * The report is handed back through a one-element array because the method returns the output
	 * text; that text is decoded as ISO-8859-1 to mirror the input.
	 */
	private static String translate(byte[] map, String input, TranslationReport[] report) throws Exception {
		TranslationEngine engine = (TranslationEngine) TranslationEngineFactory.getEngine();
		engine.setTranslationObject(TranslationObject.load(new ByteArrayInputStream(map)));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		report[0] = engine.translate(new ByteArrayInputStream(input.getBytes(StandardCharsets.ISO_8859_1)), out);
		engine.terminate();
		return out.toString("ISO-8859-1");
	}

	@Test
	public void positionalToEdi() throws Exception {
		TranslationReport[] r = new TranslationReport[1];
		// "DTLWIDGET    00005" gives ITEM WIDGET and QTY 00005, written as 5 because QTY is type
		// 'l', while NUMBER, type 's', keeps its leading zeros.
		String edi = translate(MapFile.order(1, 0, "P2E", '~', '*'),
				"HDR000001234520261217\nDTLWIDGET    00005\nDTLGADGET    00012\n", r);
		// Carriage returns are removed before comparing, so only the line breaks between segments
		// matter.
		assertEquals("BEG*0000012345*20261217~\nPO1*WIDGET*5~\nPO1*GADGET*12~\n", edi.replace("\r", ""));
		assertFalse(r[0].containsErrors());
	}

	@Test
	public void ediToEdiWithOtherDelimiters() throws Exception {
		TranslationReport[] r = new TranslationReport[1];
		// The input side of order always uses '~' and '*', so only the output switches to ' and +.
		String edi = translate(MapFile.order(0, 0, "E2E", '\'', '+'), "BEG*0000012345*20261217~PO1*WIDGET*5~", r);
		assertEquals("BEG+0000012345+20261217'\nPO1+WIDGET+5'\n", edi.replace("\r", ""));
	}

	@Test
	public void missingMandatoryFieldIsAnError() throws Exception {
		TranslationReport[] r = new TranslationReport[1];
		// The DTL line is blank where the mandatory ITEM should be, so the first report entry must
		// be code 100.
		translate(MapFile.order(1, 0, "P2E", '~', '*'), "HDR000001234520261217\nDTL          00007\n", r);
		assertTrue(r[0].containsErrors());
		assertEquals(100, r[0].getErrorEntry(0).getCode());
	}

	@Test
	public void letterInANumberIsReportedAndTheRestWritten() throws Exception {
		TranslationReport[] r = new TranslationReport[1];
		String edi = translate(MapFile.order(1, 0, "P2E", '~', '*'),
				"HDR000001234520261217\nDTLWIDGET    0A005\nDTLGADGET    00012\n", r);
		// QTY 0A005 is passed through as written with code 110, and the next line still translates
		// normally.
		assertEquals("BEG*0000012345*20261217~\nPO1*WIDGET*0A005~\nPO1*GADGET*12~\n", edi.replace("\r", ""));
		assertEquals(110, r[0].getErrorEntry(0).getCode());
	}

	@Test
	public void licensedSyntaxIsRefusedWithoutLicence() throws Exception {
		try {
			// order writes EDI format bytes for every type other than 1, so only the header's
			// input type 13 sets this map apart from an EDI map, and translate must throw.
			translate(MapFile.order(13, 0, "CHIPS", '~', '*'), "BEG*1~", new TranslationReport[1]);
			fail("CHIPS translated without a licence");
		} catch (TranslationException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("not licensed"));
		}
	}

	@Test
	public void mapIdentifierKnowsACompiledMap() throws Exception {
		MapIdentifier id = new MapIdentifier();
		// The author comes from the header's fixed("test", 21) field.
		id.examine(new ByteArrayInputStream(MapFile.order(1, 0, "P2E", '~', '*')));
		assertEquals(MapIdentifier.COMPILED_JAVA_MAP, id.getType());
		assertEquals("test", id.getAuthor());
	}

	@Test
	public void mapWithABinarySegmentReadsEdi() throws Exception {
		MapFile m = new MapFile().header(0, 0, "BIN");
		for (int side = 0; side < 2; side++) {
			// Both sides are written by hand instead of with order so that the input PO1 can end
			// with a middle byte of 1, where ediSegmentEnd would write 0.
			m.ediFormat("EDI", '~', '*').group("ROOT", 1, 1, 0, 2)
				.ediSegment("BEG", 1, 1, "BEG", 1, 1, 1).ediElement("NUMBER", 0, 1, 0, true, 's', 1, 10, "", 0).ediSegmentEnd()
				.group("LINES", 0, 99, 2, 1).ediSegment("PO1", 1, 1, "PO1", 3, 2, 1).ediElement("ITEM", 0, 2, 0, true, 's', 1, 10, "", 0)
				.i16(0).i8(side == 0 ? 1 : 0).i8(0); // the input PO1 is a binary segment
		}
		// Each storage group has one field here because every segment carries a single element.
		byte[] map = m.tail(new Object[][] { { 0, "ROOT", 0, 1 }, { 1, "HDR", 1, 1 }, { 2, "LINE", 2, 1 } }).bytes();
		TranslationReport[] r = new TranslationReport[1];
		assertEquals("BEG*12345~\nPO1*WIDGET~\nPO1*GADGET~\n", translate(map, "BEG*12345~PO1*WIDGET~PO1*GADGET~", r).replace("\r", ""));
		assertFalse(r[0].containsErrors());
	}

	@Test
	public void aFailedTranslationEndsTheCommandWithStatus1() throws Exception {
		String vendorFile = System.getProperty("vendorFile");
		// vendorFile must end in install/properties/servers.properties, with either slash.
		// Removing that suffix leaves the directory that holds woodstock-loader.jar and
		// install/dynamicclasspath.cfg.
		String target = vendorFile.replaceAll("[/\\\\]install[/\\\\]properties[/\\\\]servers.properties$", "");
		java.io.File out = java.io.File.createTempFile("mt103", ".txt");
		// A child JVM runs the engine's main through NoAppLoader with the map, input, output and
		// report paths. Its merged output goes to a .log file, so a full pipe cannot stall
		// waitFor.
		Process p = new ProcessBuilder(new java.io.File(System.getProperty("java.home"), "bin/java").getPath(),
				"-DvendorFile=" + vendorFile, "-cp", target + "/woodstock-loader.jar", "com.obbenor.woodstock.noapp.NoAppLoader",
				"-f", target + "/install/dynamicclasspath.cfg", "-class", TranslationEngine.class.getName(), "-invokeargs",
				"src/test/resources/swift/mt103.map", "src/test/resources/swift/mt103.fin", out.getPath(), "-report", out.getPath() + ".xml")
				.redirectErrorStream(true).redirectOutput(new java.io.File(out.getPath() + ".log")).start();
		assertEquals(1, p.waitFor());
	}

	@Test
	public void rightJustifiedFieldCutShortByTheLineKeepsItsChars() throws Exception {
		MapFile m = new MapFile().header(1, 0, "P2E");
		// QTY is written by hand because positionalField always writes justify 0; here the byte
		// after start 13 and length 5 is 1.
		m.positionalFormat("POS").group("ROOT", 1, 1, 0, 1)
			.group("LINES", 0, 99, 2, 1).positionalRecord("DTL", 1, 1, "DTL", 3, 2, 2)
			.positionalField("ITEM", 0, 2, 0, true, 's', 1, 10, "", 3, 10)
			// QTY at column 13, 5 long, right-justified (justify 1), pad ' '
			.i16(6).field("QTY", 1, 2, 1, false, 'l', 1, 5, "").i16(13).i16(5).i8(1).i8(' ').relationsNone();
		m.ediFormat("EDI", '~', '*').group("ROOT", 1, 1, 0, 1)
			.group("LINES", 0, 99, 2, 1).ediSegment("PO1", 1, 1, "PO1", 3, 2, 2)
			.ediElement("ITEM", 0, 2, 0, true, 's', 1, 10, "", 0)
			.ediElement("QTY", 1, 2, 1, false, 'l', 1, 5, "", 1).ediSegmentEnd();
		byte[] map = m.tail(new Object[][] { { 0, "ROOT", 0, 1 }, { 1, "HDR", 1, 2 }, { 2, "LINE", 2, 2 } }).bytes();
		map[59] = 1; // system flags: each field's own justify and pad char
		TranslationReport[] r = new TranslationReport[1];
		// "DTLWIDGET      5" is 16 chars, so QTY from offset 13 gets only "  5" before the line
		// ends; right-justified with blank padding, it still reads as 5.
		String edi = translate(map, "DTLWIDGET      5\nDTLGADGET    00012\n", r);
		assertEquals("PO1*WIDGET*5~\nPO1*GADGET*12~\n", edi.replace("\r", ""));
	}

	@Test
	public void letterInANumberForAPackedFieldIsReported() throws Exception {
		MapFile m = new MapFile().header(1, 1, "P2P");
		for (int side = 0; side < 2; side++) {
			m.positionalFormat("POS").group("ROOT", 1, 1, 0, 1).positionalRecord("DTL", 1, 1, "DTL", 1, 1, 2)
				.positionalField("ITEM", 0, 1, 0, true, 's', 1, 10, "", 3, 10)
				.positionalField("QTY", 1, 1, 1, false, side == 0 ? 'l' : 'p', 1, 3, "", 13, side == 0 ? 5 : 3).relationsNone();
		}
		byte[] map = m.tail(new Object[][] { { 0, "ROOT", 0, 1 }, { 1, "DTL", 1, 2 } }).bytes();
		TranslationReport[] r = new TranslationReport[1];
		String out = translate(map, "DTLWIDGET    0A005\n", r);
		// DTL plus WIDGET padded to 10 fills offsets 0 to 12, and the packed QTY at 13 to 15 is
		// left blank because 0A005 cannot be converted; code 110 is reported.
		assertEquals("DTLWIDGET       \n", out.replace("\r", ""));
		assertEquals(110, r[0].getErrorEntry(0).getCode());
	}

	@Test
	public void signedImpliedDecimalKeepsItsMinimumDigits() throws Exception {
		// a positional record AMT with a signed amount of 5 digits, 2 of them decimal places, the point implied
		MapFile m = new MapFile().header(1, 1, "P2P");
		for (int side = 0; side < 2; side++) {
			m.positionalFormat("POS").group("ROOT", 1, 1, 0, 1).positionalRecord("AMT", 1, 1, "AMT", 1, 1, 1);
			// After common come fid 0, sg 1, sf 0, -1 and the mandatory byte, then type 'd', min
			// and max 5 and 2 decimal places. The start is 3 and the length 6, so "-01234" is read
			// as -12.34 and written back with all five digits.
			m.i16(6).common("VALUE", 1, 1).i16(0).i16(1).i16(0).i16(-1).i8(1)
				.i8('d').i16(5).i16(5).i8(2).str("").i8(1).i8(2).i16(3).i16(6).i8(0).i8(' ').relationsNone();
		}
		TranslationReport[] r = new TranslationReport[1];
		String out = translate(m.tail(new Object[][] { { 0, "ROOT", 0, 1 }, { 1, "AMT", 1, 1 } }).bytes(), "AMT-01234\n", r);
		assertEquals("AMT-01234\n", out.replace("\r", ""));
		assertFalse(r[0].containsErrors());
	}
}
