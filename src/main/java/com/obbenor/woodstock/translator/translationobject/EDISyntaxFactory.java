/*
 * Creates the EDI side's data model objects from their type codes and gives the engine the
 * processors that read or write EDI data. The input block and field processors are chosen by
 * walking the input file format's group tree for a binary segment: if one is found, both handlers
 * read bytes, otherwise characters. Both methods run the same check, so they agree as long as the
 * model is unchanged between the calls. Output always pairs a stream block processor and its EDI
 * handler with a simple field processor, and sequencers are plain BlockSequence objects.
 */
package com.obbenor.woodstock.translator.translationobject;

import com.obbenor.woodstock.translator.blockprocessor.BlockProcessor;
import com.obbenor.woodstock.translator.blockprocessor.BlockSequence;
import com.obbenor.woodstock.translator.blockprocessor.EDIInputBinBlockHandler;
import com.obbenor.woodstock.translator.blockprocessor.EDIInputCharBlockHandler;
import com.obbenor.woodstock.translator.blockprocessor.EDIOutputBlockHandler;
import com.obbenor.woodstock.translator.blockprocessor.InputStreamBlockProcessor;
import com.obbenor.woodstock.translator.blockprocessor.OutputBlockProcessor;
import com.obbenor.woodstock.translator.blockprocessor.OutputStreamBlockProcessor;
import com.obbenor.woodstock.translator.engine.TranslationEngineImpl;
import com.obbenor.woodstock.translator.fieldprocessor.EDIInputBinFieldHandler;
import com.obbenor.woodstock.translator.fieldprocessor.EDIInputFieldHandler;
import com.obbenor.woodstock.translator.fieldprocessor.EDIOutputFieldHandler;
import com.obbenor.woodstock.translator.fieldprocessor.FieldProcessor;
import com.obbenor.woodstock.translator.fieldprocessor.SimpleFieldProcessor;
import com.obbenor.woodstock.translator.report.TranslationReport;

/**
 * EDI syntax, id 0: segments of tagged, delimited elements. Input with binary segments is read
 * byte by byte, other input as characters. Object type codes: 0 file format, 2 group, 3 segment,
 * 4 element.
 */
public class EDISyntaxFactory implements SyntaxFactory {

	public static final Byte EDISyntaxId = Byte.valueOf((byte) 0);

	public Byte syntaxType() {
		return EDISyntaxId;
	}

	/**
	 * Only codes 0, 2, 3 and 4 map to objects; any other code, including 1 for the positional file
	 * format, returns null.
	 */
	public DataObject createObject(short type) {
		switch (type) {
		case 0:
			return new EDIFileFormat();
		case 2:
			return new GroupDataObject();
		case 3:
			// Segments are built as EDIBlockDataObject, the type that hasBinary tests to find
			// binary input.
			return new EDIBlockDataObject();
		case 4:
			return new EDIFieldDataObject();
		default:
			return null;
		}
	}

	public BlockSequence createInputBlockSequencer(Object input, TranslationEngineImpl engine) {
		return new BlockSequence();
	}

	public BlockSequence createOutputBlockSequencer(Object output) {
		return new BlockSequence();
	}

	public BlockProcessor createInputBlockProcessor(Object input, TranslationEngineImpl engine) {
		// The same tree walk runs again in createInputFieldProcessor, so a map with any binary
		// segment gets byte-level handling for both blocks and fields.
		if (hasBinarySegments(engine)) {
			return new InputStreamBlockProcessor(new EDIInputBinBlockHandler());
		}
		return new InputStreamBlockProcessor(new EDIInputCharBlockHandler());
	}

	public BlockProcessor createOutputBlockProcessor(Object output) {
		// The handler takes the processor in its constructor, so the processor is built first and
		// the handler is attached afterwards; the output is bound last.
		OutputBlockProcessor bp = new OutputStreamBlockProcessor();
		bp.setBlockHandler(new EDIOutputBlockHandler(bp));
		bp.setOutput(output);
		return bp;
	}

	public FieldProcessor createInputFieldProcessor(Object input, TranslationEngineImpl engine) {
		if (hasBinarySegments(engine)) {
			return new SimpleFieldProcessor(new EDIInputBinFieldHandler());
		}
		return new SimpleFieldProcessor(new EDIInputFieldHandler());
	}

	public FieldProcessor createOutputFieldProcessor(Object output) {
		return new SimpleFieldProcessor(new EDIOutputFieldHandler());
	}

	/**
	 * The report is returned as given; the section and engine are not used.
	 */
	public TranslationReport processReport(TranslationReport report, short section, TranslationEngineImpl engine) {
		return report;
	}

	/**
	 * True when a segment of the map's input is binary.
	 */
	private static boolean hasBinarySegments(TranslationEngineImpl engine) {
		// The walk starts at the input file format's root group, so the engine's translation
		// object and its data model must already be loaded.
		return hasBinary(engine.getTranslationObject().getDataModel().getInputFileFormat().getRootGroup());
	}

	private static boolean hasBinary(GroupDataObject group) {
		// A segment answers with its own flag and its children are not searched. For example, a
		// root holding group A (with a non-binary segment X) and a binary segment Y gives false
		// for A, true for Y, and true overall.
		if (group instanceof EDIBlockDataObject) {
			return ((EDIBlockDataObject) group).isBinary();
		}
		for (DataObject child : group.getChildren()) {
			// Only group children are visited, so fields are skipped, and the loop stops at the
			// first binary segment. An empty group yields false.
			if (child instanceof GroupDataObject && hasBinary((GroupDataObject) child)) return true;
		}
		return false;
	}
}
