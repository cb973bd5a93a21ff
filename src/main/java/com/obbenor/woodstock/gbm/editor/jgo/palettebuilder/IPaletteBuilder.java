package com.obbenor.woodstock.gbm.editor.jgo.palettebuilder;

import com.obbenor.woodstock.gbm.framework.process.GPLNode;

/**
 * A palette bar of the editor that FlowPaletteManager.buildPalette fills, one item at a time.
 */
public interface IPaletteBuilder {

	/**
	 * Adds one item: its node (null for the on-fault group), its key in the palette manager and
	 * whether the editor made it rather than the palette file.
	 */
	void addNode(GPLNode node, String keyName, boolean systemCreated);
}
