/*
 * Supports SQL only as an input syntax. Query rows are read through a simple input block processor
 * with an SQL block handler, and fields through a simple field processor. Each of the three output
 * factory methods throws TranslationException, so any attempt to build SQL output sequencing or
 * processing fails at that call. Type codes produce the file format, groups, blocks and fields of
 * the SQL data model.
 */
package com.obbenor.woodstock.translator.translationobject;

import com.obbenor.woodstock.translator.blockprocessor.BlockProcessor;
import com.obbenor.woodstock.translator.blockprocessor.BlockSequence;
import com.obbenor.woodstock.translator.blockprocessor.InputSimpleBlockProcessor;
import com.obbenor.woodstock.translator.blockprocessor.SQLBlockHandler;
import com.obbenor.woodstock.translator.engine.TranslationEngineImpl;
import com.obbenor.woodstock.translator.engine.TranslationException;
import com.obbenor.woodstock.translator.fieldprocessor.FieldProcessor;
import com.obbenor.woodstock.translator.fieldprocessor.SQLInputFieldHandler;
import com.obbenor.woodstock.translator.fieldprocessor.SimpleFieldProcessor;
import com.obbenor.woodstock.translator.report.TranslationReport;

/**
 * SQL syntax, id 9: the rows of a map's queries as input (the translator has no SQL output side).
 * Object type codes: 9 file format, 2 group, 10 block, 11 field.
 */
public class SQLSyntaxFactory implements SyntaxFactory {

	public static final Byte SQLSyntaxId = Byte.valueOf((byte) 9);

	public Byte syntaxType() {
		return SQLSyntaxId;
	}

	/**
	 * Codes other than 9, 2, 10 and 11 return null.
	 */
	public DataObject createObject(short type) {
		switch (type) {
		case 9:
			return new SQLFileFormat();
		case 2:
			return new GroupDataObject();
		case 10:
			// A block is a generic BlockDataObject with a fresh SQLBlockSignature, which holds the
			// block's kind, query id and data source, and a null second signature.
			return new BlockDataObject(new SQLBlockSignature(), null);
		case 11:
			return new SQLFieldDataObject();
		default:
			return null;
		}
	}

	public BlockSequence createInputBlockSequencer(Object input, TranslationEngineImpl engine) {
		return new BlockSequence();
	}

	public BlockSequence createOutputBlockSequencer(Object output) {
		// This throws rather than returning null, so a map that puts SQL on its output side stops
		// as soon as output is set up.
		throw new TranslationException("SQL is an input syntax only");
	}

	public BlockProcessor createInputBlockProcessor(Object input, TranslationEngineImpl engine) {
		// A simple block processor is used instead of the stream processor of the other syntaxes,
		// and the input object is not passed to it.
		return new InputSimpleBlockProcessor(new SQLBlockHandler());
	}

	public BlockProcessor createOutputBlockProcessor(Object output) {
		throw new TranslationException("SQL is an input syntax only");
	}

	public FieldProcessor createInputFieldProcessor(Object input, TranslationEngineImpl engine) {
		return new SimpleFieldProcessor(new SQLInputFieldHandler());
	}

	public FieldProcessor createOutputFieldProcessor(Object output) {
		throw new TranslationException("SQL is an input syntax only");
	}

	/**
	 * The report is returned unchanged.
	 */
	public TranslationReport processReport(TranslationReport report, short section, TranslationEngineImpl engine) {
		return report;
	}
}
