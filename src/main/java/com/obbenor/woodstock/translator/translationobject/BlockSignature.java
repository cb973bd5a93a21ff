package com.obbenor.woodstock.translator.translationobject;

import com.obbenor.woodstock.translator.util.LEDataInputStream;

import java.io.IOException;

/**
 * What identifies a block in the data of its syntax (a tag, an element name, a query); each syntax
 * reads its own.
 */
public interface BlockSignature {

	void loadFromStream(LEDataInputStream in) throws IOException;

	/**
	 * The text that identifies the block in a report (its tag or name).
	 */
	String getIdTag();
}
