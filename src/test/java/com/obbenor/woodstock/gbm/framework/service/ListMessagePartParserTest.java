/*
 * Parses a list-data file whose mappings tie a config and message to a named list. It then checks
 * that each message part, keyed by config plus message, gets the entries of its list.
 */
package com.obbenor.woodstock.gbm.framework.service;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The entries of a list go to every message part mapped to that list.
 */
public class ListMessagePartParserTest {

	@Test
	public void listEntriesGoToThePartsMappedToTheirList() throws Exception {
		File f = File.createTempFile("lists", ".xml");
		f.deleteOnExit();
		Files.write(f.toPath(), ("<list_data><mappings>"
			+ "<mapping config=\"Ops\" message=\"Req\" list=\"cmds\"/><mapping config=\"Meta\" message=\"Req\" list=\"other\"/>"
			+ "</mappings><list name=\"cmds\"><entry name=\"Ping\"> ping </entry><entry name=\"Stop\">stop</entry></list>"
			+ "</list_data>").getBytes(StandardCharsets.UTF_8));
		ListMessagePartParser parser = new ListMessagePartParser();
		parser.parseDefinition(f.getPath());
		// The key joins config and message, "Ops" + "Req" = "OpsReq". Entry text is trimmed, so "
		// ping " becomes "ping".
		ListMessagePart ops = (ListMessagePart) parser.getMessagePartList().get("OpsReq");
		assertEquals("{Ping=ping, Stop=stop}", ops.getListMembers().toString());
		// MetaReq maps to list "other", which the file never defines, so it gets no members.
		assertEquals(0, ((ListMessagePart) parser.getMessagePartList().get("MetaReq")).getListMembers().size());
	}
}
