/*
 * Tests BPML compilation into numbered steps. Steps are numbered from 1 in document order, and
 * getNextByStatus gives the next step for a status and a second argument, with -1 meaning the
 * process ends. The tests cover the data mode of service messages, choice cases, onFault, repeat,
 * and the errors reported for BPML that breaks the DTD or uses an unsupported activity.
 */
package com.obbenor.woodstock.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obbenor.woodstock.gbm.framework.domain.IValidationError;
import com.obbenor.woodstock.workflow.activity.ActivityInfo;

import java.util.Enumeration;

import org.junit.Test;

/**
 * A BPML process compiles into numbered steps; broken BPML is reported.
 */
public class WorkFlowDefTest {

	private static WorkFlowDef compiled(String bpml) {
		WorkFlowDef wfd = new WorkFlowDef();
		wfd.setXML(bpml);
		Enumeration e = wfd.compile();
		// compile returns the validation errors; the first error's text, if there is one, becomes
		// the failure message.
		assertFalse(e.hasMoreElements() ? ((IValidationError) e.nextElement()).getFormattedMessage() : "", e.hasMoreElements());
		return wfd;
	}

	@Test
	public void compilesAssignAndTwoServiceStepsInOrder() throws Exception {
		WorkFlowDef wfd = compiled("<?xml version='1.0'?><process name='P'><sequence>"
				+ "<assign to='a'>1</assign>"
				+ "<operation><participant name='S1'/><output message='o'><assign to='x' from='a'/></output><input message='i'/></operation>"
				+ "<operation><participant name='S2'/><output message='o'/><input message='i'><assign to='.' from='*'/></input></operation>"
				+ "</sequence></process>");
		assertEquals("P", wfd.getName());
		assertEquals(1, wfd.getStartIndex());
		assertEquals(ActivityInfo.KIND_ASSIGN, wfd.getActivity(1).getKind());
		assertEquals("S1", wfd.getActivity(2).getServiceName());
		// Success (status 0) moves each step to the next one in order, and the last step returns
		// -1.
		assertEquals(2, wfd.getActivity(1).getNextByStatus(0, ""));
		assertEquals(3, wfd.getActivity(2).getNextByStatus(0, ""));
		assertEquals(-1, wfd.getActivity(3).getNextByStatus(0, ""));
		// A failure at step 2 ends the process because no onFault is declared.
		assertEquals(-1, wfd.getActivity(2).getNextByStatus(1, ""));
		// An output assign without an input assign leaves the message as process data, while the
		// input assign of '.' from '*' makes step 3 take the service's message.
		assertEquals(ActivityInfo.MODE_PROCESS_DATA, wfd.getActivity(2).getMessageFromServiceMode());
		assertEquals(ActivityInfo.MODE_MESSAGE, wfd.getActivity(3).getMessageFromServiceMode());
		// There is no step past the last one, so lookup returns null.
		assertNull(wfd.getActivity(4));
	}

	@Test
	public void failureGoesToOnFaultAndChoiceToItsCases() throws Exception {
		WorkFlowDef wfd = compiled("<process name='P'><rule name='r'><condition>a = '1'</condition></rule><sequence>"
				+ "<choice><select><case ref='r' activity='y'/><case ref='r' activity='n' negative='true'/></select>"
				+ "<assign name='y' to='b'>yes</assign><assign name='n' to='b'>no</assign></choice>"
				+ "<operation><participant name='S'/><output message='o'/><input message='i'/></operation>"
				+ "<onFault><assign to='f'>1</assign></onFault></sequence></process>");
		ActivityInfo choice = wfd.getActivity(1);
		assertEquals(ActivityInfo.DECISION_ENGINE, choice.getServiceName());
		// For a choice the second argument selects a case: "0" is the first case (step 2), "1" the
		// second (step 3), and a case that does not exist gives -1.
		assertEquals(2, choice.getNextByStatus(0, "0"));
		assertEquals(3, choice.getNextByStatus(0, "1"));
		assertEquals(-1, choice.getNextByStatus(0, "2"));
		// After the y branch at step 2 the process skips the n branch at step 3 and goes on to the
		// operation at step 4.
		assertEquals(4, wfd.getActivity(2).getNextByStatus(0, ""));
		// Status 1 at the operation leads to the onFault assign at step 5, which ends the process.
		assertEquals(5, wfd.getActivity(4).getNextByStatus(1, ""));
		assertEquals(-1, wfd.getActivity(5).getNextByStatus(0, ""));
	}

	@Test
	public void aRepeatWithoutANameGoesBackToTheActivityItRefersTo() throws Exception {
		WorkFlowDef wfd = compiled("<process name='P'><sequence><assign to='a'>1</assign>"
				+ "<sequence name='loop'><assign to='b'>1</assign><repeat ref='loop'/></sequence></sequence></process>");
		assertEquals(ActivityInfo.KIND_REPEAT, wfd.getActivity(3).getKind());
		// The repeat at step 3 leads back to step 2, the first step inside the sequence named
		// loop.
		assertEquals(2, wfd.getActivity(3).getNextByStatus(0, ""));
	}

	@Test
	public void reportsBpmlThatBreaksTheDtdOrUsesUnsupportedActivities() {
		WorkFlowDef wfd = new WorkFlowDef();
		// An operation with no participant breaks the DTD; the error names the element, and no
		// start step is set.
		wfd.setXML("<process name='P'><sequence><operation><output message='o'/></operation></sequence></process>");
		Enumeration e = wfd.compile();
		assertTrue(e.hasMoreElements());
		assertTrue(((IValidationError) e.nextElement()).getFormattedMessage().contains("operation"));
		assertEquals(-1, wfd.getStartIndex());

		// spawn is rejected as not supported, although everything else in the process is valid.
		wfd.setXML("<process name='P'><sequence><spawn ref='x'/><assign to='a'>1</assign></sequence></process>");
		e = wfd.compile();
		assertTrue(((IValidationError) e.nextElement()).getFormattedMessage().contains("not supported"));
	}
}
