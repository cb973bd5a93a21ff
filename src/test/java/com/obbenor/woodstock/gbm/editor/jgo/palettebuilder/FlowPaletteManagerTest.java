/*
 * Feeds a palette XML file through FlowPaletteParser into the FlowPaletteManager, which acts as
 * its SAX content handler. It then checks the palettes, menus and items the manager builds. The
 * file alone gives palette and item info but no built contents. setPaletteContents then fills the
 * palettes from a language definition and the loaded services. buildPalette reports each item
 * through a callback.
 */
package com.obbenor.woodstock.gbm.editor.jgo.palettebuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obbenor.woodstock.gbm.common.lang.LanguageRegistry;
import com.obbenor.woodstock.gbm.framework.service.ServiceFactory;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

/**
 * The palette file becomes palettes, items and a menu tree; the language and the services fill
 * them.
 */
public class FlowPaletteManagerTest {

	private static FlowPaletteManager load() throws Exception {
		FlowPaletteParser parser = new FlowPaletteParser();
		// The manager from getInstance is set as content handler, so the parser's events fill it
		// directly.
		FlowPaletteManager manager = FlowPaletteManager.getInstance();
		parser.setContentHandler(manager);
		parser.parse(new File(FlowPaletteManagerTest.class.getResource("palette.xml").toURI()).getPath());
		return manager;
	}

	private static String build(FlowPaletteManager manager, String palette) {
		final StringBuilder sb = new StringBuilder();
		// The callback appends each item key, a star for system items and a space; trim drops the
		// last space, giving for example "MAINFLOW_START* MAINFLOW_END* ...".
		manager.buildPalette(palette, (node, key, system) -> sb.append(key).append(system ? "*" : "").append(' '));
		return sb.toString().trim();
	}

	@Test
	public void aPaletteFileBuildsPalettesWithMenusAndItems() throws Exception {
		FlowPaletteManager manager = load();
		assertEquals(3, manager.getPaletteCount());
		assertEquals(4, manager.getMenuCount());
		assertEquals(Arrays.asList("PALETTES"), manager.getMenuKeyTemplate());
		assertEquals(Arrays.asList("FLOW", "SERVICES", "SYSTEM"), manager.getPaletteMenuInfo("palettes").getChildren());
		assertEquals("FLOW", manager.getPaletteInfo("FLOW").getMenuKey());
		assertEquals("Assign", manager.getItemInfo("assign_activity").getDisplayName());
		// Before setPaletteContents the FLOW palette builds no items at all.
		assertEquals("", build(manager, "FLOW"));

		// Fills the palettes from the BPML 0.3 language and the loaded services. The FLOW items
		// then come out with the system-starred ones first, and the keys become upper case
		// (ASSIGN_ACTIVITY rather than assign_activity).
		manager.setPaletteContents(LanguageRegistry.getLanguageRegistry().findLanguage("BPML", "0.3"), ServiceFactory.getInstance());
		assertEquals("MAINFLOW_START* MAINFLOW_END* ONFAULT_GROUP* ASSIGN_ACTIVITY ONFAULT_END_ACTIVITY ONFAULT_START_ACTIVITY "
			+ "SEQUENCE_END_ACTIVITY SEQUENCE_START_ACTIVITY", build(manager, "FLOW"));
		assertEquals("BPMetaDataService", build(manager, "SERVICES"));
		assertEquals("OPSCOMMANDSERVICE", build(manager, "SYSTEM"));
		assertEquals("Assign", manager.getItemInfo("ASSIGN_ACTIVITY").getNode().getInstanceName());
		assertEquals(10, manager.getItemCount());
	}

	@Test
	public void devPalettesShowOnlyInDevelopmentModeAndUnknownKeysThrow() throws Exception {
		FlowPaletteManager manager = load();
		// SYSTEM stays hidden until development palettes are switched on.
		assertFalse(manager.getPaletteInfo("SYSTEM").isVisible());
		manager.setShowDevPalettes(true);
		assertTrue(manager.getPaletteInfo("SYSTEM").isVisible());
		// An unknown palette key gives null, while an unknown item key throws
		// MissingPaletteInfoException naming the key.
		assertNull(manager.getPaletteItems("NOPE"));
		try {
			manager.getItemInfo("NOPE");
			fail("unknown item");
		} catch (MissingPaletteInfoException e) {
			assertTrue(e.getMessage().contains("NOPE"));
		}
	}
}
