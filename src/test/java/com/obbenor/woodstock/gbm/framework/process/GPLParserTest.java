/*
 * Writes GPL layout text and a BPML language part into a temporary .bp file and parses the GPL
 * part with GPLParser. It then turns the parsed element tree into nodes, edges and layouts with
 * GPLGraphBuilder. The order is fixed: parseGPL first, then buildGraph on getRoot, then read nodes
 * or layouts. NodeElement wraps parsed elements to read and change their type and links in place.
 */
package com.obbenor.woodstock.gbm.framework.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obbenor.woodstock.gbm.editor.gpl.v1_0.NodeElement;
import com.obbenor.woodstock.ui.BPFile;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.junit.Test;
import org.xml.sax.SAXParseException;

/**
 * The layout (GPL) part of a process file becomes nodes, linked edges and layouts.
 */
public class GPLParserTest {

	private static String resource(String name) throws Exception {
		// Resources come from the /gbm/ folder of the classpath; try-with-resources closes the
		// stream after reading it as UTF-8.
		try (InputStream in = GPLParserTest.class.getResourceAsStream("/gbm/" + name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String writeBP(String gpl) throws Exception {
		File f = File.createTempFile("gpl", ".bp");
		f.deleteOnExit();
		// Both parts are written and the file closed before its path is returned, so the parser
		// reads a complete file.
		BPFile bp = BPFile.newFile(f.getPath(), "UTF8");
		bp.writeGPLFile(gpl);
		bp.writeLangFile(resource("demo.bpml"));
		bp.close();
		return f.getPath();
	}

	@Test
	public void aProcessFileLayoutBecomesNodesEdgesAndLayouts() throws Exception {
		GPLParser parser = new GPLParser();
		// parseGPL returns true once the file's GPL part has been parsed.
		assertTrue(parser.parseGPL(writeBP(resource("demo.gpl"))));
		assertEquals("1.0", parser.getGPLVersion());
		GPLGraphBuilder builder = new GPLGraphBuilder();
		builder.buildGraph(parser.getRoot());
		ArrayList nodes = builder.getGPLNodes();
		assertEquals(3, nodes.size());
		GPLNode start = (GPLNode) nodes.get(0);
		GPLNode service = (GPLNode) nodes.get(1);
		assertEquals(3, start.getNodeType());
		assertEquals("execute", service.getServiceOperation());
		assertEquals("<assign to=\"opsCommand\" from=\"'ping'\"/>",
			((com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.BPMLActivity) service.getActivity()).getBPML());
		// The start node's first edge points to the same service node object, not a copy, and
		// records n1 as its source id.
		GPLEdge first = (GPLEdge) start.getEdgeList().get(0);
		assertSame(service, first.getDest());
		assertEquals("n1", first.getSourceNodeId());
		GPLEdge done = (GPLEdge) service.getEdgeList().get(0);
		assertEquals("End", done.getDest().getInstanceName());
		assertEquals("<rule name=\"ok\">opsResult = 'OK'</rule>",
			((com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.BPMLActivityEdgeState) done.getEdgeState()).getBPML());
		GPLLayout layout = (GPLLayout) builder.getLayouts().get(0);
		assertEquals("Main", layout.getName());
		assertEquals("Main flow", layout.getAnnotationText());
		// Node views keep file order, so index 1 is n2, whose x coordinate stays the string "120".
		GPLLayoutView view = (GPLLayoutView) layout.getGPLNodeViews().get(1);
		assertEquals("n2", view.getId());
		assertEquals("120", view.getXCoord());
	}

	@Test
	public void aMissingFileGivesFalseAndAMalformedLayoutThrows() throws Exception {
		// A missing file gives false. A malformed GPL part instead throws SAXParseException out of
		// parseGPL.
		assertFalse(new GPLParser().parseGPL(new File("no-such.bp").getAbsolutePath()));
		try {
			new GPLParser().parseGPL(writeBP("<GPL><GPLNODE></GPL>"));
			fail("malformed GPL parsed");
		} catch (SAXParseException e) {
			// reported by GPLErrorHandler
		}
	}

	@Test
	public void anEdgeToAnUnknownNodeStaysUnlinked() throws Exception {
		GPLParser parser = new GPLParser();
		// The edge names destination zz, which no node has: the builder keeps the id but leaves
		// the destination null.
		parser.parseGPL(writeBP("<GPL language=\"BPML\" langversion=\"0.3\"><GPLNODE><ACTIVITYID>a</ACTIVITYID>"
			+ "<GPLEDGE><GPLEDGEID>zz</GPLEDGEID></GPLEDGE></GPLNODE></GPL>"));
		GPLGraphBuilder builder = new GPLGraphBuilder();
		builder.buildGraph(parser.getRoot());
		GPLEdge edge = (GPLEdge) ((GPLNode) builder.getGPLNodes().get(0)).getEdgeList().get(0);
		assertEquals("zz", edge.getDestNodeId());
		assertNull(edge.getDest());
	}

	@Test
	public void anInstanceNameKeepsTheSpacesAroundAnEntity() throws Exception {
		GPLParser parser = new GPLParser();
		// The entity &amp; becomes "&" and the spaces around it are kept, giving "Check & Send".
		parser.parseGPL(writeBP("<GPL language=\"BPML\" langversion=\"0.3\"><GPLNODE><ACTIVITYID>a</ACTIVITYID>"
			+ "<INSTANCENAME>Check &amp; Send</INSTANCENAME></GPLNODE></GPL>"));
		GPLGraphBuilder builder = new GPLGraphBuilder();
		builder.buildGraph(parser.getRoot());
		assertEquals("Check & Send", ((GPLNode) builder.getGPLNodes().get(0)).getInstanceName());
	}

	@Test
	public void aNodeElementReadsAndRewritesItsNode() throws Exception {
		GPLParser parser = new GPLParser();
		parser.parseGPL(writeBP(resource("demo.gpl")));
		// Children come in file order: start, service (skipped) and end.
		Iterator children = parser.getRoot().getChildIterator();
		NodeElement start = new NodeElement((IGPLElement) children.next());
		children.next();
		NodeElement end = new NodeElement((IGPLElement) children.next());
		assertTrue(start.isProcessNode);
		assertEquals("MFSTART", start.getTypeString(true));
		assertEquals(Arrays.asList("n2"), start.getLinkIDs());
		// moveEdges hands all of start's links to end, leaving start with none.
		start.moveEdges(end);
		assertEquals(0, start.getLinkCount());
		assertEquals(Arrays.asList("n2"), end.getLinkIDs());
		assertEquals("MFEND", end.getTypeString(true));
		// The first conversion succeeds and changes the end node's type. A second call finds
		// nothing to convert and returns false.
		assertTrue(end.convertEndToSeqEnd());
		assertEquals("", end.getTypeString(false));
		assertFalse(end.convertEndToSeqEnd());
		// addEdge appends, so n1 follows the moved n2.
		end.addEdge("n1");
		assertEquals(Arrays.asList("n2", "n1"), end.getLinkIDs());
		assertEquals("n3", end.getID());
	}
}
