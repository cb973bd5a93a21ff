package com.obbenor.woodstock.gbm.editor.jgo.palettebuilder;

/**
 * A palette, item or menu key that the palette manager does not hold.
 */
public class MissingPaletteInfoException extends Exception {

	public MissingPaletteInfoException(String msg) {
		super(msg);
	}
}
