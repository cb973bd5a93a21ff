/*
 * Loads expression-builder definitions through ExpressionBuilderManager.parse, from its default
 * file or from a given stream. It then reads back the function groups, token groups and
 * description texts. Groups come out of iterators in the order they were parsed, and display and
 * description keys become text through lookupDescription.
 */
package com.obbenor.woodstock.gbm.editor.jgo.expressionbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.junit.Test;

/**
 * The expression builder loads its function and token groups from the shipped file.
 */
public class ExpressionBuilderManagerTest {

	@Test
	public void theShippedFileLoadsFunctionAndTokenGroups() throws Exception {
		ExpressionBuilderManager manager = new ExpressionBuilderManager();
		// The no-argument parse reads the shipped file; its first function group is the string
		// functions, with four entries.
		manager.parse();
		Iterator functions = manager.getFunctionListModelIterator();
		FunctionListModel strings = (FunctionListModel) functions.next();
		assertEquals("String Functions", manager.lookupDescription(strings.getDispKey()));
		assertEquals(4, strings.getSize());
		FunctionDef concat = (FunctionDef) strings.getElementAt(0);
		assertEquals("concat(string, string)", concat.toString());
		assertEquals("Joins its arguments into one string.", manager.lookupDescription(concat.getDescKey()));
		// After the first group, two more next calls leave nothing, so the shipped file gives
		// exactly three function groups.
		functions.next();
		functions.next();
		assertFalse(functions.hasNext());
		TokenListModel operators = (TokenListModel) manager.getTokenListModelIterator().next();
		assertEquals("<", ((TokenDef) operators.getElementAt(2)).getName());
	}

	@Test
	public void aSecondParseAddsToTheGroupsAndANullStreamIsSkipped() throws Exception {
		ExpressionBuilderManager manager = new ExpressionBuilderManager();
		// A null stream makes parse return false instead of throwing.
		assertFalse(manager.parse((java.io.InputStream) null));
		String xml = "<E><TokenType name=\"T\"><Token name=\"x\"/></TokenType></E>";
		assertTrue(manager.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
		// Parsing the same one-group XML twice adds a second token group, so after one next()
		// another group remains.
		assertTrue(manager.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
		Iterator tokens = manager.getTokenListModelIterator();
		tokens.next();
		assertTrue(tokens.hasNext());
	}
}
