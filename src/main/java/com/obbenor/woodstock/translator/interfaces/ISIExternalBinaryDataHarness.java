package com.obbenor.woodstock.translator.interfaces;

import com.obbenor.woodstock.translator.util.TxByteArrayOutputStream;

import java.io.BufferedInputStream;
import java.io.IOException;

/**
 * The host's side of the binary segments of an EDI input: it copies a binary payload out of the
 * input and names the document that it becomes.
 */
public interface ISIExternalBinaryDataHarness {

	/**
	 * True when binary documents are renamed after their segment.
	 */
	boolean changeBinDocName();

	/**
	 * Renames the document docName to newName; 0 when done.
	 */
	int setDocName(String docName, String newName);

	/**
	 * Copies the binary payload of the segment from the input into the block.
	 */
	void writeBinSegment(BufferedInputStream in, TxByteArrayOutputStream block) throws IOException;
}
