package com.obbenor.woodstock.translator.engine;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * Binary documents that the host program keeps outside the translation, handed to the engine by the
 * caller: an output binary segment takes its data from a named document.
 */
public abstract class ExternalBinaryDataHarness {

	protected String encoding;
	protected char delimiter;

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public void setDelimiter(char delimiter) {
		this.delimiter = delimiter;
	}

	/**
	 * Takes the document docName as the data of the next binary segment, with its tag; 0 when the
	 * document is there.
	 */
	public abstract int setBinData(String docName, String tag);

	/**
	 * Writes the binary segment set last to the output (the writer flushed first).
	 */
	public abstract void writeBinData(OutputStream out, OutputStreamWriter writer) throws IOException;
}
