/*
 * Extends the common field read with a SWIFT field tag, a syntax string and a key-field flag, read
 * in that order after the superclass's part of the stream.
 */
package com.obbenor.woodstock.translator.translationobject;

import com.obbenor.woodstock.translator.util.LEDataInputStream;

import java.io.IOException;

/**
 * A SWIFT subfield: its field tag and the syntax (format) it is validated against.
 */
public class SWIFTFieldDataObject extends FieldDataObject {

	private String fieldTag = "";
	private String syntax = "";
	private boolean keyField;

	@Override
	public void loadFromStream(LEDataInputStream in, SyntaxFactory factory) throws IOException {
		super.loadFromStream(in, factory);
		fieldTag = readString(in);
		syntax = readString(in);
		// Only a byte of exactly 1 marks a key field; any other value reads as false.
		keyField = in.readByte() == 1;
	}

	public String getFieldTag() {
		return fieldTag;
	}

	public String getSyntax() {
		return syntax;
	}

	public boolean isKeyField() {
		return keyField;
	}
}
