/*
 * Builds table rows from the input fields of a service's first operation and checks how
 * ServiceTableModel shows them, takes edits and tells its listeners. The rows helper reads the
 * services that ServiceFactory loads. Each test then drives one model through getValueAt,
 * setValueAt and its row and editability calls.
 */
package com.obbenor.woodstock.gbm.editor.jgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obbenor.woodstock.gbm.framework.service.SchemaElement;
import com.obbenor.woodstock.gbm.framework.service.ServiceFactory;
import com.obbenor.woodstock.gbm.framework.service.ServiceOperation;

import java.util.ArrayList;
import java.util.Iterator;

import org.junit.Test;

/**
 * A service table shows the input fields of a service operation and takes edits.
 */
public class ServiceTableModelTest {

	private static ArrayList rows(String service) {
		// Called only for its side effect, which loads the service definitions that the static
		// isService lookup below reads.
		ServiceFactory.getInstance();
		ServiceOperation op = (ServiceOperation) ServiceFactory.isService(service).getOperations().get(0);
		ArrayList rows = new ArrayList();
		for (Iterator it = op.getInputMessage().getFields().values().iterator(); it.hasNext();) {
			SchemaElement field = (SchemaElement) it.next();
			ServiceTableData row = new ServiceTableData();
			row.setName(field.getElementName());
			row.setValue(field.getValue());
			rows.add(row);
		}
		return rows;
	}

	@Test
	public void aTableShowsTheFieldsOfAServiceSortedAndTakesEdits() {
		ServiceTableModel model = new ServiceTableModel(rows("BPMetaData"), false);
		final int[] events = {0};
		model.addTableModelListener(e -> events[0]++);
		assertEquals(4, model.getColumnCount());
		assertEquals("Use XPath", model.getColumnName(2));
		assertEquals("TRACE", model.getValueAt(0, 0));
		assertEquals("false", model.getValueAt(0, 1));
		// The cell already holds "false", so this call fires no event and the counter stays at 0.
		// The two real changes that follow bring it to 2.
		model.setValueAt("false", 0, 1);
		assertEquals(0, events[0]);
		model.setValueAt("true", 0, 1);
		model.setValueAt(Boolean.TRUE, 0, 2);
		assertEquals(2, events[0]);
		assertEquals(Boolean.TRUE, model.getValueAt(0, 2));
	}

	@Test
	public void anOutputTableKeepsItsNamesAndRows() {
		ServiceTableModel model = new ServiceTableModel(rows("OpsCommand"), true);
		// In an output table (second argument true) the name column ignores edits, so row 0 still
		// reads "opsCommand" and the cell reports itself not editable.
		model.setValueAt("renamed", 0, 0);
		assertEquals("opsCommand", model.getValueAt(0, 0));
		assertFalse(model.isCellEditable(0, 0));
		assertTrue(model.isCellEditable(0, 1));
		// A delete followed by an insert leaves the row count at one.
		model.deleteRowAt(0);
		model.insertRowAt(1);
		assertEquals(1, model.getRowCount());
	}
}
