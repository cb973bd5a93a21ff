/*
 * A fluent byte writer that builds compiled translation maps in memory. The builder methods append
 * to one ByteArrayOutputStream and return this, so calls must follow the exact order in which the
 * loader reads the map. Integers are little-endian, strings carry a 16-bit length prefix in
 * ISO-8859-1, and fixed fields are zero-padded. header comes first. Then, for the input side and
 * the output side, come a format and a group tree of records or segments with their fields, and
 * tail closes the map with storage groups. order and swiftMT103 assemble the complete maps the
 * tests load.
 */
package com.obbenor.woodstock.translator.engine;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes small compiled maps for the tests, laid out as TranslationObject.load reads them.
 */
final class MapFile {

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	/**
	 * Writes the low byte, then the next one. ByteArrayOutputStream.write keeps only the low 8
	 * bits, so i16(300) gives 44, 1 and i16(-1) gives 255, 255.
	 */
	MapFile i16(int v) { out.write(v); out.write(v >> 8); return this; }
	/**
	 * Two i16 calls, low half first: i32(100) gives 100, 0, 0, 0.
	 */
	MapFile i32(int v) { i16(v); return i16(v >> 16); }
	MapFile i8(int v) { out.write(v); return this; }
	/**
	 * An empty string writes only its zero length, 0, 0.
	 */
	MapFile str(String s) { byte[] b = s.getBytes(StandardCharsets.ISO_8859_1); i16(b.length); out.write(b, 0, b.length); return this; }
	/**
	 * Always writes exactly n bytes: at most n-1 text bytes, then zeros, so the last byte is
	 * always 0 and longer text is cut. fixed("X", 2) gives 'X', 0.
	 */
	MapFile fixed(String s, int n) { byte[] b = s.getBytes(StandardCharsets.ISO_8859_1); for (int i = 0; i < n; i++) i8(i < b.length && i < n - 1 ? b[i] : 0); return this; }
	byte[] bytes() { return out.toByteArray(); }

	MapFile header(int inType, int outType, String desc) {
		// Only the description and the two syntax types vary; every other header byte is constant,
		// and the loop writes the same block once per side.
		fixed("WOODSTOCK TEMPLATE     ", 24).i8(2).i8(16).fixed("ISO-8859-1", 30).i16(1).i8(0);
		i8(0).i8(0).i8(0).i8(17).i8(12).i16(2026);
		for (int side = 0; side < 2; side++) {
			fixed("X", 2).fixed("004010", 14).fixed("850", 7).fixed("PO", 7).fixed("", 20).fixed("", 71).fixed("", 61).fixed("", 41).i8(0).i16(0);
		}
		return fixed("test", 21).fixed(desc, 41).i8(inType).i8(outType).i16(0).i16(0);
	}

	/**
	 * Every map object written here starts with this part: name, min and max as 32-bit values,
	 * then two zero bytes.
	 */
	MapFile common(String name, int min, int max) { return str(name).i32(min).i32(max).i8(0).i8(0); }

	/**
	 * The data type letter, then 16-bit min and max lengths and the picture string, framed by
	 * constant bytes.
	 */
	MapFile limits(char type, int min, int max, String picture) { return i8(type).i16(min).i16(max).i8(0).str(picture).i8(0).i8(1); }

	/** a group: its children follow (childCount of them) */
	MapFile group(String name, int min, int max, int gid, int childCount) { return i16(2).common(name, min, max).i16(gid).i16(-1).i32(-1).i16(0).i16(childCount); }

	MapFile field(String name, int fid, int sg, int sf, boolean mandatory, char type, int min, int max, String picture) {
		// The mandatory flag is written twice: as the common min (1 or 0, with max 1) and again as
		// its own byte before the limits.
		return common(name, mandatory ? 1 : 0, 1).i16(fid).i16(sg).i16(sf).i16(-1).i8(mandatory ? 1 : 0).limits(type, min, max, picture);
	}

	/**
	 * Each object builder starts with its own 16-bit code: 0 EDI format, 1 positional format, 2
	 * group, 3 EDI segment, 4 EDI element, 5 positional record, 6 positional field, 12 SWIFT
	 * format, 53 SWIFT block, 54 SWIFT field.
	 */
	MapFile positionalFormat(String name) { return i16(1).common(name, 1, 1).i8(0).i8(0).str("").i32(0); }

	MapFile positionalRecord(String name, int min, int max, String tag, int gid, int sgid, int fields) {
		return i16(5).common(name, min, max).i32(gid).i8(0).str(tag).i16(0).i16(gid).i16(sgid).i32(-1).i16(0).i16(fields);
	}

	MapFile positionalField(String name, int fid, int sg, int sf, boolean mandatory, char type, int min, int max, String pic, int start, int len) {
		return i16(6).field(name, fid, sg, sf, mandatory, type, min, max, pic).i16(start).i16(len).i8(0).i8(' ');
	}

	/**
	 * Writes a single 16-bit zero after a positional record's fields; every positional record in
	 * order is followed by it.
	 */
	MapFile relationsNone() { return i16(0); }

	MapFile ediFormat(String name, char seg, char elem) {
		i16(0).common(name, 1, 1).i8(0).i8(0).i32(0);
		// Seven delimiter slots, each a char followed by a used flag. The segment and element
		// delimiters come from the arguments, then '>' and '^', and the last three slots are
		// unused.
		char[] d = { seg, elem, '>', '^', 0, '.', 0 };
		int[] used = { 1, 1, 1, 1, 0, 0, 0 };
		for (int i = 0; i < 7; i++) i8(d[i]).i8(used[i]);
		str("").i16(0);
		for (int i = 0; i < 8; i++) i16(-1);
		return i32(100);
	}

	/** a segment: its fields follow, then ediSegmentEnd() */
	MapFile ediSegment(String name, int min, int max, String tag, int gid, int sgid, int fields) {
		// The tag is written twice. The stream must then hold exactly fields ediElement calls
		// before ediSegmentEnd, or the loader reads the following bytes as elements.
		return i16(3).common(name, min, max).i32(gid).i8(0).str(tag).str(tag).i16(gid).i16(sgid).i32(-1).i16(0).i16(fields);
	}

	/**
	 * TranslationEngineTest writes these same bytes by hand, with a 1 in the middle byte, to mark
	 * a binary segment.
	 */
	MapFile ediSegmentEnd() { return i16(0).i8(0).i8(0); }

	MapFile ediElement(String name, int fid, int sg, int sf, boolean mandatory, char type, int min, int max, String pic, int elem) {
		return i16(4).field(name, fid, sg, sf, mandatory, type, min, max, pic).i16(elem).i16(-1).i8(0);
	}

	/** storage groups (id, name, depth, fields), no encodings, tokens, rules */
	MapFile tail(Object[][] groups) {
		// The group count is written before and after a constant 3. Each row writes its id, name,
		// -1, depth, field count and a 32-bit 100, so g[0], g[2] and g[3] must be Integers.
		i16(groups.length).i16(3).i16(groups.length);
		for (Object[] g : groups) i16((Integer) g[0]).str((String) g[1]).i16(-1).i16((Integer) g[2]).i16((Integer) g[3]).i32(100);
		i8(0).i8(0).i16(0).i32(0).i32(0).i32(0).i32(0).i32(0);
		return i8(0).i16(2).i32(-1).i32(-1).i32(0).i32(10).i32(10);
	}

	/** a purchase order of a header (number mandatory, date) and repeating lines (item mandatory, quantity) */
	static byte[] order(int inType, int outType, String desc, char seg, char elem) {
		MapFile m = new MapFile().header(inType, outType, desc);
		for (int side = 0; side < 2; side++) {
			int type = side == 0 ? inType : outType;
			// Side 0 is the input and side 1 the output. Type 1 picks positional and any other
			// type EDI, and the input EDI side always uses '~' and '*', so seg and elem apply only
			// to the output.
			if (type == 1) m.positionalFormat("POS"); else m.ediFormat("EDI", side == 0 ? '~' : seg, side == 0 ? '*' : elem);
			// ROOT has two children: the header record or segment, and LINES, which repeats up to
			// 99 times and holds one record.
			m.group("ROOT", 1, 1, 0, 2);
			if (type == 1) {
				// Field starts count from zero after the three-letter tag: NUMBER takes ten
				// characters from offset 3 and DATE eight from 13, and on lines ITEM takes ten
				// from 3 and QTY five from 13.
				m.positionalRecord("HDR", 1, 1, "HDR", 1, 1, 2)
					.positionalField("NUMBER", 0, 1, 0, true, 's', 1, 10, "", 3, 10)
					.positionalField("DATE", 1, 1, 1, false, 'D', 8, 8, "CCYYMMDD", 13, 8).relationsNone();
				m.group("LINES", 0, 99, 2, 1).positionalRecord("DTL", 1, 1, "DTL", 3, 2, 2)
					.positionalField("ITEM", 0, 2, 0, true, 's', 1, 10, "", 3, 10)
					.positionalField("QTY", 1, 2, 1, false, 'l', 1, 5, "", 13, 5).relationsNone();
			} else {
				// The last ediElement argument is the element's position in the segment, 0 and 1
				// here.
				m.ediSegment("BEG", 1, 1, "BEG", 1, 1, 2)
					.ediElement("NUMBER", 0, 1, 0, true, 's', 1, 10, "", 0)
					.ediElement("DATE", 1, 1, 1, false, 'D', 8, 8, "CCYYMMDD", 1).ediSegmentEnd();
				m.group("LINES", 0, 99, 2, 1).ediSegment("PO1", 1, 1, "PO1", 3, 2, 2)
					.ediElement("ITEM", 0, 2, 0, true, 's', 1, 10, "", 0)
					.ediElement("QTY", 1, 2, 1, false, 'l', 1, 5, "", 1).ediSegmentEnd();
			}
		}
		// Storage group ids 1 and 2 match the sg values of the fields, so header fields share
		// group 1 and line fields group 2 on both sides.
		return m.tail(new Object[][] { { 0, "ROOT", 0, 1 }, { 1, "HDR", 1, 2 }, { 2, "LINE", 2, 2 } }).bytes();
	}

	/**
	 * The message type is a 16-bit value; SWIFTTranslationTest reads 103 back from the loaded
	 * format.
	 */
	MapFile swiftFormat(String name, int messageType) { return i16(12).common(name, 1, 1).i8(0).i8(0).i16(messageType).str("").i32(35); }

	/** a SWIFT block: its fields follow, then swiftBlockEnd(start, end delimiter) */
	MapFile swiftBlock(String name, int min, int max, String tag, int gid, int sgid, int fields) {
		// Built like ediSegment but with code 53. The closing swiftBlockEnd writes the start and
		// end delimiter strings between 16-bit zeros.
		return i16(53).common(name, min, max).i32(gid).i8(0).str(tag).str(tag).i16(gid).i16(sgid).i32(-1).i16(0).i16(fields);
	}

	MapFile swiftBlockEnd(String start, String end) { return i16(0).str(start).str(end).i16(0); }

	MapFile swiftField(String name, int fid, int sg, int sf, boolean mandatory, int max, String tag, String syntax) {
		// A SWIFT field is always type 's' with min 0 and an empty picture; its tag and syntax
		// strings follow the field limits.
		return i16(54).field(name, fid, sg, sf, mandatory, 's', 0, max, "").str(tag).str(syntax).i8(0);
	}

	/** an MT103 (reference 20, value date/currency/amount 32A) to a positional record */
	static byte[] swiftMT103() {
		// Input SWIFT, output positional. ROOT has six child blocks, and B4 and END have no
		// fields. REF and the three parts of 32A (DATE, CUR, AMOUNT, sf 1 to 3) pair with the PAY
		// fields at offsets 3, 19, 25 and 28, each right after the previous one ends.
		MapFile m = new MapFile().header(12, 1, "MT103");
		m.swiftFormat("MT103", 103).group("ROOT", 1, 1, 0, 6)
			.swiftBlock("B1", 1, 1, "1", 3, 0, 1).swiftField("BASIC", 0, -1, -1, true, 25, "1", "").swiftBlockEnd("{", "}")
			.swiftBlock("B2", 1, 1, "2", 4, 0, 1).swiftField("APPL", 0, -1, -1, true, 47, "2", "").swiftBlockEnd("{", "}")
			.swiftBlock("B4", 1, 1, "4", 5, 0, 0).swiftBlockEnd("{", "")
			.swiftBlock("F20", 1, 1, "20", 1, 1, 1).swiftField("REF", 0, 1, 0, true, 16, "20", "16x").swiftBlockEnd(":", "\r\n")
			.swiftBlock("F32A", 1, 1, "32A", 2, 1, 3).swiftField("DATE", 0, 1, 1, true, 6, "32A", "6!n")
			.swiftField("CUR", 1, 1, 2, true, 3, "32A", "3!a").swiftField("AMOUNT", 2, 1, 3, true, 15, "32A", "15d").swiftBlockEnd(":", "\r\n")
			.swiftBlock("END", 1, 1, "", 6, 0, 0).swiftBlockEnd("-}", "");
		m.positionalFormat("POS").group("ROOT", 1, 1, 0, 1).positionalRecord("PAY", 1, 1, "PAY", 1, 1, 4)
			.positionalField("REF", 0, 1, 0, true, 's', 1, 16, "", 3, 16)
			.positionalField("DATE", 1, 1, 1, false, 's', 6, 6, "", 19, 6)
			.positionalField("CUR", 2, 1, 2, false, 's', 3, 3, "", 25, 3)
			.positionalField("AMOUNT", 3, 1, 3, false, 's', 1, 15, "", 28, 15).relationsNone();
		return m.tail(new Object[][] { { 0, "ROOT", 0, 1 }, { 1, "PAY", 1, 4 } }).bytes();
	}
}
