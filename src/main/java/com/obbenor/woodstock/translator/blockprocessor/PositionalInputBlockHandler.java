/*
 * Reads positional input one record at a time and decides which block each record belongs to.
 * initialize opens a reader on the engine's input stream, using the storage system's encoding when
 * there is one. doBlockIO reads the next record into a reused buffer. handleBlock checks the
 * record against the block's positional signature before the base handler's field work.
 * finishTranslation closes the reader. lineNumber counts every record read, blank ones included,
 * so blockStartLine gives a record's place in the input.
 */
package com.obbenor.woodstock.translator.blockprocessor;

import com.obbenor.woodstock.translator.engine.TranslationException;
import com.obbenor.woodstock.translator.translationobject.BlockDataObject;
import com.obbenor.woodstock.translator.translationobject.BlockSignature;
import com.obbenor.woodstock.translator.translationobject.PositionalBlockSignature;
import com.obbenor.woodstock.translator.translationobject.PositionalFileFormat;
import com.obbenor.woodstock.translator.util.StringBufferLight;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * Reads positional records: lines (or records ending with the map's record delimiter, or records
 * of the map's fixed length), each matched to the block whose tag it carries at the tag's
 * position. Blank records are skipped.
 */
public class PositionalInputBlockHandler extends StreamBlockHandler {

	private BufferedReader reader;
	private PositionalFileFormat fileFormat;
	private boolean end;
	private int lineNumber;
	private int blockStartLine;
	private final StringBufferLight buffer = new StringBufferLight(256);

	@Override
	public boolean initialize(int iteration) {
		// The format check and field processor are set only in the first iteration; later
		// iterations reuse them.
		if (iteration == 1) {
			fieldProcessor = translationEngine.getInputFieldProcessor();
			if (!(translationEngine.getTranslationObject().getDataModel().getInputFileFormat() instanceof PositionalFileFormat)) {
				return false;
			}
			fileFormat = (PositionalFileFormat) translationEngine.getTranslationObject().getDataModel().getInputFileFormat();
		}
		// In a later iteration a reader is opened again only when finishTranslation has closed it.
		if (iteration == 1 || reader == null) {
			String encoding = translationEngine.getStorageSystem() == null ? null
					: translationEngine.getStorageSystem().getEncoding();
			InputStream in = (InputStream) translationEngine.getInput();
			try {
				reader = new BufferedReader(encoding == null ? new InputStreamReader(in) : new InputStreamReader(in, encoding));
			} catch (UnsupportedEncodingException e) {
				throw new TranslationException(e);
			}
			end = false;
			lineNumber = 0;
		}
		return true;
	}

	@Override
	public boolean isEnd() {
		return end;
	}

	/**
	 * The next record, null for a blank one or at the end.
	 */
	@Override
	public Object doBlockIO(Object previousBlock, boolean readNextBlock) {
		try {
			String record = readRecord();
			if (record == null) {
				end = true;
				return null;
			}
			lineNumber++;
			// A blank record is counted but yields null without setting end, so the caller can
			// tell it apart from the end of input and read on.
			if (record.trim().length() == 0) {
				return null;
			}
			blockStartLine = lineNumber;
			// The same buffer is refilled on each call, so a record must not be kept across calls.
			buffer.setLength(0);
			buffer.append(record);
			return buffer;
		} catch (IOException e) {
			throw new TranslationException(e);
		}
	}

	private String readRecord() throws IOException {
		String delim = fileFormat.getRecordDelimiter();
		// Fixed-length mode applies only when there is no delimiter and a length above zero. The
		// last record may be short: with length 10 and 25 characters, the records are 10, 10 and 5
		// characters, and then null.
		if (delim.length() == 0 && fileFormat.getRecordLength() > 0) {
			char[] rec = new char[fileFormat.getRecordLength()];
			int n = 0;
			while (n < rec.length) {
				int r = reader.read(rec, n, rec.length - n);
				if (r < 0) break;
				n += r;
			}
			return n == 0 ? null : new String(rec, 0, n);
		}
		// readLine covers these cases and accepts "\n", "\r\n" or a lone "\r" as the line end.
		if (delim.length() == 0 || delim.equals("\n") || delim.equals("\r\n")) {
			return reader.readLine();
		}
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = reader.read()) >= 0) {
			sb.append((char) c);
			// The record ends when the buffer's tail equals the delimiter, which is then cut off.
			// With "||", the input "AB||CD" gives "AB" and then "CD".
			if (sb.length() >= delim.length() && sb.lastIndexOf(delim) == sb.length() - delim.length()) {
				sb.setLength(sb.length() - delim.length());
				return sb.toString();
			}
		}
		// Text after the last delimiter is returned as a final record; null comes only when
		// nothing is left.
		return sb.length() == 0 ? null : sb.toString();
	}

	/**
	 * The record is the block's when it carries the block's tag.
	 */
	@Override
	public Object handleBlock(BlockDataObject blockDataObject, Object dataBlock) {
		BlockSignature sig = blockDataObject.getBlockSignature();
		// A block without a positional signature takes any record.
		if (sig instanceof PositionalBlockSignature && !((PositionalBlockSignature) sig).matches((StringBufferLight) dataBlock)) {
			return null;
		}
		return super.handleBlock(blockDataObject, dataBlock);
	}

	@Override
	public void finishTranslation() {
		if (reader == null) return;
		super.finishTranslation();
		// The reader is closed when the input is fully read or the engine releases its input;
		// otherwise it stays open for the next iteration.
		if (end || translationEngine.getReleaseInput()) {
			try {
				reader.close();
			} catch (IOException e) {
				throw new TranslationException(e);
			} finally {
				// The reader is cleared even if close fails, so initialize can open a new one.
				reader = null;
			}
		}
	}

	@Override
	protected String getCurrentBlockStartLine() {
		return Integer.toString(blockStartLine);
	}
}
