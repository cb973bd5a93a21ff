/*
 * Drives the InvokeResDelete page of a running admin web app and then checks the database for what
 * the page reports. One AdminWebApp is started before the tests and stopped after them, and post
 * returns the body of the page for a path and form string. The first test stores a one-step
 * process definition, deletes it by id and expects its name to resolve to -1. The second builds a
 * code list in two saves, removes one version, then removes the rest, and finally checks that a
 * repeated delete no longer reports success.
 */
package com.obbenor.woodstock.ui.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import com.obbenor.woodstock.adminui.CodeListEditor;
import com.obbenor.woodstock.profile.CodeListObject;
import com.obbenor.woodstock.ui.BPFile;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.workflow.WorkFlowDef;
import java.sql.Connection;
import java.sql.PreparedStatement;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Deleting a process definition through InvokeResDelete in the admin web app on
 * 127.0.0.1: objType WFD is deleted by adminui.BPDEditor (a definition named with thisVersion goes
 * with every version), objType CODELIST by adminui.CodeListEditor (the listed versions, or with
 * thisVersion the whole list).
 */
public class ResourceDeleteWebAppTest {

	private static AdminWebApp app;

	@BeforeClass
	public static void start() throws Exception {
		app = new AdminWebApp();
	}

	@AfterClass
	public static void stop() throws Exception {
		app.stop();
	}

	private static String post(String path, String form) throws Exception {
		return app.post(path, form);
	}

	@Test
	public void aProcessDefinitionIsDeleted() throws Exception {
		// The nanoTime suffix gives each run its own name, so a definition left by an earlier run
		// cannot answer getIDForName for this one.
		String name = "resdel" + System.nanoTime();
		WorkFlowDef wfd = new WorkFlowDef();
		wfd.setName(name);
		wfd.setXML("<process name=\"" + name + "\"><sequence name=\"main\"><assign to=\"x\">1</assign></sequence></process>");
		// The same XML is written into a UTF-8 BPFile, which is closed before setGBMData attaches
		// it; the encoding set just after matches it.
		BPFile gbm = BPFile.newFile("UTF-8");
		gbm.writeLangFile(wfd.getXML());
		gbm.close();
		wfd.setGBMData(gbm);
		wfd.setEncoding("UTF-8");
		wfd.storeWFD(-1, -1, null, false, false, "true", false, false, true);
		// A positive id shows storeWFD saved the definition; the -1 asserted after the delete is
		// the value for a name with no definition.
		int id = WorkFlowDef.getIDForName(name);
		assertTrue(id > 0);
		String page = post("InvokeResDelete", "objType=WFD&fromLoc=list&bad=page.home&thisVersion=1&deleteId=" + id);
		// The page text goes into the failure message, so a failed delete shows what the page
		// answered.
		assertTrue(page, page.contains("Deleted."));
		assertEquals(-1, WorkFlowDef.getIDForName(name));
	}

	@Test
	public void aCodeListVersionThenTheWholeListIsDeleted() throws Exception {
		// All three ids come from one unique name; for example, name rescl42 gives sender Srescl42
		// and receiver Rrescl42.
		String name = "rescl" + System.nanoTime(), sender = "S" + name, receiver = "R" + name;
		// The sender entity row must exist before the editor is given its entity name, and the
		// last line of the test removes it with the same helper.
		entity("INSERT INTO ENTITY (OBJECT_ID, ENTITY_NAME) VALUES (?, ?)", sender, "Sender " + name);
		CodeListEditor ed = new CodeListEditor(CodeListEditor.ADD);
		ed.setName(name);
		ed.setSenderEntityName("Sender " + name);
		ed.getCodeObject().setReceiverID(receiver);
		assertTrue(ed.addCode("A", "1", "first", new String[] { "t1", "t2" }));
		// A second code for the same sender and receiver item pair is refused, so the list still
		// holds a single item before the first save.
		assertFalse("same sender and receiver item twice", ed.addCode("A", "1", "again", null));
		assertTrue(ed.save(false));
		// Reopening in EDIT mode by name, sender and receiver reads back what save stored, which
		// the next two asserts check, down to the second text field t2.
		ed = new CodeListEditor(CodeListEditor.EDIT, name, sender, receiver);
		assertEquals("Sender " + name, ed.getSenderEntityName());
		assertEquals("t2", ed.getCodeObject().getXRefObject("A", "1").getTextFields()[1]);
		assertTrue(ed.addCode("B", "2", "second", null));
		// After this second save the list has two versions, and the later one holds both items A
		// and B.
		assertTrue(ed.save(false));
		String form = "objType=CODELIST&bad=page.home&deleteId=" + name + "&sname=" + sender + "&rname=" + receiver;
		// deleteVersion0=1 names version 1 as the first listed version; one version remains and it
		// still has two sender items, so version 2 survived.
		String page = post("InvokeResDelete", form + "&deleteVersion0=1");
		assertTrue(page, page.contains("Deleted."));
		assertEquals(1, CodeListObject.listVersions(name, sender, receiver).size());
		assertEquals(2, new CodeListObject(name, sender, receiver).getSenderItems().size());
		page = post("InvokeResDelete", form + "&thisVersion=2");
		assertTrue(page, page.contains("Deleted."));
		assertFalse(ed.codeListExists());
		// A delete of a list that no longer exists must not say Deleted., so that text really
		// marks a success and is not a fixed reply.
		page = post("InvokeResDelete", form + "&thisVersion=2");
		assertFalse(page, page.contains("Deleted."));
		entity("DELETE FROM ENTITY WHERE OBJECT_ID = ?", sender);
	}

	/**
	 * Binds the values in order to placeholders 1 to n, runs one update on a pooled connection,
	 * and frees the connection afterwards.
	 */
	private static void entity(String sql, String... values) throws Exception {
		Connection c = JDBCService.getConnection();
		PreparedStatement st = c.prepareStatement(sql);
		for (int i = 0; i < values.length; i++)
			st.setString(i + 1, values[i]);
		st.executeUpdate();
		st.close();
		JDBCService.freeConnection(c);
	}
}
