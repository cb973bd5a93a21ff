/*
 * Writes positional records to the output stream of the OutputStreamBlockProcessor given at
 * construction. initialize wraps that stream in a writer. Its encoding comes from the
 * "encodings.output.1" property, else the translation object's encoding info, else the platform
 * default. handleBlock has the base handler build each record into one shared buffer, and
 * doBlockIO writes it with padding and record end. finishTranslation flushes the writer.
 */
package com.obbenor.woodstock.translator.blockprocessor;

import com.obbenor.woodstock.translator.engine.TranslationException;
import com.obbenor.woodstock.translator.translationobject.BlockDataObject;
import com.obbenor.woodstock.translator.translationobject.EncodingInfo;
import com.obbenor.woodstock.translator.translationobject.PositionalFileFormat;
import com.obbenor.woodstock.translator.util.StringBufferLight;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * Writes positional records: each record the field handler builds, padded to the map's record
 * length when it has one, and ended by the map's record delimiter (a line end without one, none for
 * fixed length records).
 */
public class PositionalOutputBlockHandler extends OutputStreamBlockHandler {

	private final OutputStreamBlockProcessor blockProcessor;
	private OutputStreamWriter writer;
	private PositionalFileFormat fileFormat;
	private final StringBufferLight buffer = new StringBufferLight(256);

	public PositionalOutputBlockHandler(BlockProcessor blockProcessor) {
		this.blockProcessor = (OutputStreamBlockProcessor) blockProcessor;
	}

	@Override
	public boolean initialize(int iteration) {
		if (!(translationEngine.getTranslationObject().getDataModel().getOutputFileFormat() instanceof PositionalFileFormat)) {
			return false;
		}
		fileFormat = (PositionalFileFormat) translationEngine.getTranslationObject().getDataModel().getOutputFileFormat();
		// The format is read on every iteration, but a writer is made only in the first iteration
		// or after it was closed.
		if (iteration == 1 || writer == null) {
			String encoding = translationEngine.getProperties().getProperty("encodings.output.1");
			if (encoding == null) {
				EncodingInfo info = translationEngine.getTranslationObject().getEncodingInfo();
				if (info != null) encoding = info.getOutputEncodingAt(1);
			}
			try {
				writer = encoding == null ? new OutputStreamWriter(blockProcessor.getOutput())
						: new OutputStreamWriter(blockProcessor.getOutput(), encoding);
			} catch (UnsupportedEncodingException e) {
				throw new TranslationException(e);
			}
		}
		return true;
	}

	@Override
	public boolean isEnd() {
		// Output never runs out of data, so the handler always reports its end.
		return true;
	}

	@Override
	public Object handleBlock(BlockDataObject blockDataObject, Object dataBlock) {
		// The given data block is ignored, and the reused buffer is filled instead.
		return super.handleBlock(blockDataObject, buffer);
	}

	@Override
	public Object doBlockIO(Object block, boolean extendedRule) {
		if (block == null) return null;
		try {
			String record = block.toString();
			writer.write(record);
			int len = fileFormat.getRecordLength();
			// Short records are padded with spaces and long ones are written whole. With length 8,
			// "ABC" gets 5 spaces, and a 10-character record stays 10 characters.
			for (int i = record.length(); i < len; i++) writer.write(' ');
			String delim = fileFormat.getRecordDelimiter();
			// Without a delimiter, a newline follows only variable-length records; fixed-length
			// records run together.
			if (delim.length() > 0) {
				writer.write(delim);
			} else if (len == 0) {
				writer.write('\n');
			}
			return block;
		} catch (IOException e) {
			throw new TranslationException(e);
		}
	}

	@Override
	public void finishTranslation() {
		if (writer == null) return;
		super.finishTranslation();
		try {
			// The writer is flushed every time, so the bytes reach the stream even while it stays
			// open. It is closed only when the engine releases output, and then nulled so
			// initialize makes a new one.
			writer.flush();
			if (translationEngine.getReleaseOutput()) {
				writer.close();
				writer = null;
			}
		} catch (IOException e) {
			throw new TranslationException(e);
		}
	}
}
