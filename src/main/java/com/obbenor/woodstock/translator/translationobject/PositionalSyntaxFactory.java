/*
 * Creates the positional data model objects and gives the engine the processors for records whose
 * fields stand at fixed positions. Unlike the EDI factory, the handlers never depend on the map's
 * contents: input uses a stream block processor with a positional input handler, and output uses a
 * stream block processor wired to a positional output handler. Fields on both sides go through a
 * simple field processor. Sequencers are plain BlockSequence objects, and the report passes
 * through unchanged.
 */
package com.obbenor.woodstock.translator.translationobject;

import com.obbenor.woodstock.translator.blockprocessor.BlockProcessor;
import com.obbenor.woodstock.translator.blockprocessor.BlockSequence;
import com.obbenor.woodstock.translator.blockprocessor.InputStreamBlockProcessor;
import com.obbenor.woodstock.translator.blockprocessor.OutputBlockProcessor;
import com.obbenor.woodstock.translator.blockprocessor.OutputStreamBlockProcessor;
import com.obbenor.woodstock.translator.blockprocessor.PositionalInputBlockHandler;
import com.obbenor.woodstock.translator.blockprocessor.PositionalOutputBlockHandler;
import com.obbenor.woodstock.translator.engine.TranslationEngineImpl;
import com.obbenor.woodstock.translator.fieldprocessor.FieldProcessor;
import com.obbenor.woodstock.translator.fieldprocessor.PositionalInputFieldHandler;
import com.obbenor.woodstock.translator.fieldprocessor.PositionalOutputFieldHandler;
import com.obbenor.woodstock.translator.fieldprocessor.SimpleFieldProcessor;
import com.obbenor.woodstock.translator.report.TranslationReport;

/**
 * Positional (fixed field) syntax, id 1: records whose fields stand at fixed positions. Object type
 * codes: 1 file format, 2 group, 5 record, 6 field.
 */
public class PositionalSyntaxFactory implements SyntaxFactory {

	public static final Byte PositionalSyntaxId = Byte.valueOf((byte) 1);

	public Byte syntaxType() {
		return PositionalSyntaxId;
	}

	/**
	 * Codes other than 1, 2, 5 and 6 return null.
	 */
	public DataObject createObject(short type) {
		switch (type) {
		case 1:
			return new PositionalFileFormat();
		case 2:
			return new GroupDataObject();
		case 5:
			// A record is a generic BlockDataObject carrying a fresh PositionalBlockSignature and
			// a null second signature, so its tag matching comes from that signature.
			return new BlockDataObject(new PositionalBlockSignature(), null);
		case 6:
			return new PositionalFieldDataObject();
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

	/**
	 * The input object and engine are not consulted; every positional input uses the same handler.
	 */
	public BlockProcessor createInputBlockProcessor(Object input, TranslationEngineImpl engine) {
		return new InputStreamBlockProcessor(new PositionalInputBlockHandler());
	}

	public BlockProcessor createOutputBlockProcessor(Object output) {
		// The handler is given the processor, so the processor is created before the handler is
		// set, and the output is bound after that.
		OutputBlockProcessor bp = new OutputStreamBlockProcessor();
		bp.setBlockHandler(new PositionalOutputBlockHandler(bp));
		bp.setOutput(output);
		return bp;
	}

	public FieldProcessor createInputFieldProcessor(Object input, TranslationEngineImpl engine) {
		return new SimpleFieldProcessor(new PositionalInputFieldHandler());
	}

	public FieldProcessor createOutputFieldProcessor(Object output) {
		return new SimpleFieldProcessor(new PositionalOutputFieldHandler());
	}

	/**
	 * The report is returned as given, whatever the section.
	 */
	public TranslationReport processReport(TranslationReport report, short section, TranslationEngineImpl engine) {
		return report;
	}
}
