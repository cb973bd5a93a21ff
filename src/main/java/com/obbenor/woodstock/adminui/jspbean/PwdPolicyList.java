/*
 * Builds the policy list as one HTML string. It starts with a create link and a header row, then
 * adds one striped row per enabled stored policy. Each row carries edit and delete links that send
 * the URL-encoded policy id to GetPwdPolicy. init reads the language bean from the session so
 * text() can resolve the labels.
 */
package com.obbenor.woodstock.adminui.jspbean;

import com.obbenor.woodstock.security.PwdPolicy;
import com.obbenor.woodstock.ui.BaseUIGlobals;
import com.obbenor.woodstock.ui.jspbean.UIBeanBase;

import java.util.Vector;

import javax.servlet.http.HttpSession;

/**
 * The password policy page: the stored policies with their edit and delete links (through
 * GetPwdPolicy) and the link that creates one.
 */
public class PwdPolicyList extends UIBeanBase {

	public void init(HttpSession session) {
		setLang((com.obbenor.woodstock.ui.jspbean.LangBean) session.getAttribute("langbean"));
	}

	public String getList() {
		StringBuffer s = new StringBuffer();
		s.append("<p><a href='./GetPwdPolicy?WizardAction=new&amp;").append(uniqueKey()).append("'>")
				.append(text("PWDPOLICY.new")).append("</a></p>\n");
		s.append("<table class='list' cellpadding=2 cellspacing=0 border=0>\n<tr><td class='whiteTblHdr'>")
				.append(text("PWDPOLICY.policyid")).append("</td><td class='whiteTblHdr'>")
				.append(text("PWDPOLICY.policyname")).append("</td><td class='whiteTblHdr'>")
				.append(text("PWDPOLICY.minLength")).append("</td><td class='whiteTblHdr'>")
				.append(text("PWDPOLICY.maxLength")).append("</td><td class='whiteTblHdr'></td></tr>\n");
		// A null result from the load is treated as an empty list by the loop condition.
		Vector v = PwdPolicy.loadAllPwdPolicies();
		String className = "editSelection";
		for (int i = 0; v != null && i < v.size(); i++) {
			PwdPolicy p = (PwdPolicy) v.elementAt(i);
			// A disabled policy is skipped before the stripe flips, so the shown rows still
			// alternate.
			if (!p.isEnabled())
				continue;
			// The id is URL-encoded for the links, while the visible id is escaped for HTML
			// separately.
			String id = BaseUIGlobals.safeURLEncode(p.getPolicyid());
			s.append("<tr>");
			startStripeCell(s, className, null);
			s.append(BaseUIGlobals.processHTMLDisplayValue(p.getPolicyid())).append("</td>");
			startStripeCell(s, className, null);
			s.append(BaseUIGlobals.processHTMLDisplayValue(p.getPolicyname())).append("</td>");
			startStripeCell(s, className, null);
			s.append(p.getMinLength()).append("</td>");
			startStripeCell(s, className, null);
			s.append(p.getMaxLength()).append("</td>");
			startStripeCell(s, className, null);
			s.append("<a href='./GetPwdPolicy?WizardAction=edit&amp;id=").append(id).append("'>")
					.append(text("Action.edit")).append("</a> <a href='./GetPwdPolicy?WizardAction=delete&amp;id=")
					.append(id).append("'>").append(text("Action.delete")).append("</a></td></tr>\n");
			// Alternates the cell class: the first shown row gets editSelection, the second
			// grayEditSelection, the third editSelection again.
			className = className.equals("editSelection") ? "grayEditSelection" : "editSelection";
		}
		s.append("</table>\n");
		return s.toString();
	}
}
