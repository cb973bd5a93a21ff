/*
 * Renders the two wizard pages from the PwdPolicy held as the wizard's edit object. On the
 * PWDPOLICY page, getInputs writes a form whose field names must match those tested in
 * getValidator. On any other page it writes a read-only summary. getCommitDisplay names the
 * committed policy. The wizard action decides two things: whether the policy id can be typed
 * (action 3, the new policy GetPwdPolicy creates) and whether the summary asks to confirm a delete
 * (action 1).
 */
package com.obbenor.woodstock.adminui.jspbean;

import com.obbenor.woodstock.security.PwdPolicy;
import com.obbenor.woodstock.ui.BaseUIGlobals;
import com.obbenor.woodstock.ui.jspbean.WizardBeanBase;

import java.util.Vector;

/**
 * The steps of the password policy wizard: PWDPOLICY, the policy's settings (the PWDPOLICY_*
 * fields PwdPolicyWizard reads), and CONFIRM, what is saved or deleted.
 */
public class PwdPolicyBean extends WizardBeanBase {

	/**
	 * Casts the object GetPwdPolicy passed to setUpWizard; anything else held by the wizard would
	 * fail the cast here.
	 */
	private PwdPolicy policy() {
		return (PwdPolicy) wiz.editObj();
	}

	public String getInputs() {
		StringBuffer s = new StringBuffer();
		PwdPolicy pol = policy();
		s.append("<table cellpadding=0 cellspacing=0 border=0 width=500>\n");
		// Any page type other than PWDPOLICY falls through to the summary below, not only CONFIRM.
		if ("PWDPOLICY".equals(page.pageType)) {
			s.append("<tr>");
			// Only a new policy gets an id box. For edit or delete the id is written as text, so
			// no PWDPOLICY_policyid field is posted, and getValidator tests that field only under
			// the same action 3 condition.
			if (wiz.action == 3)
				buildReqInputBox(s, text("PWDPOLICY.policyid"), "PWDPOLICY_policyid", pol.getPolicyid(), "30", "255");
			else
				row(s, "PWDPOLICY.policyid", pol.getPolicyid());
			s.append("</tr>\n<tr>");
			buildReqInputBox(s, text("PWDPOLICY.policyname"), "PWDPOLICY_policyname", pol.getPolicyname(), "30", "255");
			s.append("</tr>\n<tr>");
			buildInputBox(s, text("PWDPOLICY.numDaysValid"), "PWDPOLICY_numDaysValid",
					Integer.toString(pol.getNumDaysValid()), "5", "5");
			s.append("</tr>\n<tr>");
			// A maximum input length of "3" caps the typed length values at 999.
			buildReqInputBox(s, text("PWDPOLICY.minLength"), "PWDPOLICY_minLength",
					Integer.toString(pol.getMinLength()), "5", "3");
			s.append("</tr>\n<tr>");
			buildReqInputBox(s, text("PWDPOLICY.maxLength"), "PWDPOLICY_maxLength",
					Integer.toString(pol.getMaxLength()), "5", "3");
			s.append("</tr>\n<tr>");
			buildInputBox(s, text("PWDPOLICY.numHistEntries"), "PWDPOLICY_numHistEntries",
					Integer.toString(pol.getNumHistEntries()), "5", "3");
			s.append("</tr>\n<tr>");
			// The trailing 0 in the field name is repeated in getValidator, so renaming one means
			// renaming the other.
			buildInputBox(s, text("PWDPOLICY.reqSpecialChars"), "PWDPOLICY_reqSpecialChars0",
					Integer.toString(pol.getSpecialChars()), "5", "3");
			s.append("</tr>\n<tr><td class='WizardInputText'>").append(text("PWDPOLICY.firstAttempt"))
					.append("</td><td class='WizardInputData'>");
			// The checkbox posts "1" when ticked and "0" when not; this current value picks its
			// initial state.
			String first = Integer.toString(pol.getFirstAttempt());
			buildImgCheckbox(s, 0, "PWDPOLICY_firstAttempt", null, "1", "0", first, "WizardInputRadio");
			s.append("</td></tr>\n");
			// The one-element vector carries that same current value to the script written after
			// the table is closed.
			Vector v = new Vector();
			v.addElement(first);
			s.append("</table>\n");
			imageCheckboxJavascript(s, "PWDPOLICY_firstAttempt", v, 1);
			return s.toString();
		}
		// CONFIRM
		if (wiz.action == 1)
			s.append("<tr><td colspan='2' class='WizardInputText'>").append(text("PWDPOLICY.confirmDelete"))
					.append("</td></tr>\n");
		// Every setting is shown read-only for both save and delete; only a delete gets the prompt
		// row above.
		row(s, "PWDPOLICY.policyid", pol.getPolicyid());
		row(s, "PWDPOLICY.policyname", pol.getPolicyname());
		row(s, "PWDPOLICY.numDaysValid", Integer.toString(pol.getNumDaysValid()));
		row(s, "PWDPOLICY.minLength", Integer.toString(pol.getMinLength()));
		row(s, "PWDPOLICY.maxLength", Integer.toString(pol.getMaxLength()));
		row(s, "PWDPOLICY.numHistEntries", Integer.toString(pol.getNumHistEntries()));
		row(s, "PWDPOLICY.reqSpecialChars", Integer.toString(pol.getSpecialChars()));
		// A first-attempt value of 1 shows the "Yes" text; any other value shows "No".
		row(s, "PWDPOLICY.firstAttempt", text(pol.getFirstAttempt() == 1 ? "Yes" : "No"));
		s.append("</table>\n");
		return s.toString();
	}

	/**
	 * The value is escaped for HTML, while the label text from text(key) is appended as it is.
	 */
	private void row(StringBuffer s, String key, String value) {
		s.append("<tr><td class='WizardInputText'>").append(text(key)).append("</td><td class='WizardInputData'>")
				.append(BaseUIGlobals.processHTMLDisplayValue(value)).append("</td></tr>\n");
	}

	public String getValidator() {
		StringBuffer s = new StringBuffer();
		// The summary page has no inputs, so it gets no checks.
		if (!"PWDPOLICY".equals(page.pageType))
			return "";
		if (wiz.action == 3)
			addValidCharsTest(s, "PWDPOLICY_policyid", text("PWDPOLICY.policyid"), "1");
		addValidCharsTest(s, "PWDPOLICY_policyname", text("PWDPOLICY.policyname"), "1");
		// Each number is checked on its own; nothing here compares minLength with maxLength.
		addIntTest(s, "PWDPOLICY_numDaysValid", text("PWDPOLICY.numDaysValid"), "0", false, null);
		addIntTest(s, "PWDPOLICY_minLength", text("PWDPOLICY.minLength"), "1", false, null);
		addIntTest(s, "PWDPOLICY_maxLength", text("PWDPOLICY.maxLength"), "1", false, null);
		addIntTest(s, "PWDPOLICY_numHistEntries", text("PWDPOLICY.numHistEntries"), "0", false, null);
		addIntTest(s, "PWDPOLICY_reqSpecialChars0", text("PWDPOLICY.reqSpecialChars"), "0", false, null);
		return s.toString();
	}

	/**
	 * Only the policy id is shown after commit, escaped for HTML.
	 */
	public String getCommitDisplay() {
		PwdPolicy pol = policy();
		return "<p>" + text("PWDPOLICY.policyid") + ": " + BaseUIGlobals.processHTMLDisplayValue(pol.getPolicyid())
				+ "</p>";
	}
}
