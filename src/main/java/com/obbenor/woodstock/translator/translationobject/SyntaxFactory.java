package com.obbenor.woodstock.translator.translationobject;

import com.obbenor.woodstock.translator.blockprocessor.BlockProcessor;
import com.obbenor.woodstock.translator.blockprocessor.BlockSequence;
import com.obbenor.woodstock.translator.engine.TranslationEngineImpl;
import com.obbenor.woodstock.translator.fieldprocessor.FieldProcessor;
import com.obbenor.woodstock.translator.report.TranslationReport;

/**
 * One syntax (EDI, positional, SQL, XML, SWIFT ...): it makes the objects of its part of a map as
 * the loader reads them, and the sequencer, block processor and field processor that read or write
 * its data.
 */
public interface SyntaxFactory {

	/**
	 * The syntax id, the file type of a map's header.
	 */
	Byte syntaxType();

	/**
	 * The object of a stored type code (null: not of this syntax).
	 */
	DataObject createObject(short type);

	BlockSequence createInputBlockSequencer(Object input, TranslationEngineImpl engine);

	BlockSequence createOutputBlockSequencer(Object output);

	BlockProcessor createInputBlockProcessor(Object input, TranslationEngineImpl engine);

	BlockProcessor createOutputBlockProcessor(Object output);

	FieldProcessor createInputFieldProcessor(Object input, TranslationEngineImpl engine);

	FieldProcessor createOutputFieldProcessor(Object output);

	/**
	 * Adds what this syntax knows to the entries of a report section; returns the report.
	 */
	TranslationReport processReport(TranslationReport report, short section, TranslationEngineImpl engine);
}
