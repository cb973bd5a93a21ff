package com.obbenor.woodstock.adminui.servlet;

import com.obbenor.woodstock.security.PwdPolicy;
import com.obbenor.woodstock.ui.BaseUIGlobals;
import com.obbenor.woodstock.ui.SessionInfo;
import com.obbenor.woodstock.ui.Wizard;
import com.obbenor.woodstock.ui.jspbean.LangBean;
import com.obbenor.woodstock.ui.servlet.WizardBase;
import com.obbenor.woodstock.util.Util;
import com.obbenor.woodstock.util.frame.lock.LockEntry;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Starts the password policy wizard (wizard PwdPolicy, whose pages post to PwdPolicyWizard) on a
 * new policy (WizardAction=new), or on the stored policy id to edit or delete it
 * (WizardAction=edit|delete); the policy is locked for the user while the wizard runs.
 */
public class GetPwdPolicy extends WizardBase {

	/** Lock type of password policies (locks are named node-type-id). */
	public static final int LOCK_TYPE = 60;

	public String getServletInfo() {
		return "GetPwdPolicy";
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		int action = beginWizard(req, res);
		if (action < 0)
			return;
		HttpSession session = req.getSession(false);
		SessionInfo userinfo = (SessionInfo) session.getAttribute("SessionInfo");
		LangBean lang = (LangBean) session.getAttribute("langbean");
		String id = req.getParameter("id");
		PwdPolicy pol;
		if (action == 3) {
			pol = new PwdPolicy(null, null, true);
		} else if (action == 1 || action == 2) {
			pol = id == null ? null : PwdPolicy.load(id);
			if (pol == null) {
				req.setAttribute("msg", lang.getValue("images.errorbutton")
						+ Util.replaceString(lang.getValue("PWDPOLICY.notFound"), "&NAME;",
								BaseUIGlobals.processHTMLDisplayValue(id)));
				gotoPage("page.pwdpolicies", req, res);
				return;
			}
			LockEntry lock = PwdPolicy.isLocked(BaseUIGlobals.envName, id, LOCK_TYPE);
			if (lock != null || !pol.lock(BaseUIGlobals.envName, userinfo.getAutho().getUserName(), id, LOCK_TYPE,
					pol.getPolicyname())) {
				req.setAttribute("msg", lang.getValue("images.errorbutton")
						+ Util.replaceString(lang.getValue("PWDPOLICY.locked"), "&NAME;",
								BaseUIGlobals.processHTMLDisplayValue(id)));
				gotoPage("page.pwdpolicies", req, res);
				return;
			}
		} else {
			gotoPage("page.pwdpolicies", req, res);
			return;
		}
		Wizard wiz = mngr.get("PwdPolicy");
		wiz.returnDeletePage = "./Page?next=page.pwdpolicies";
		// deleting asks only for the confirmation
		wiz.setActiveStatus("PWDPOLICY", action != 1);
		setUpWizard(req, res, session, wiz, pol, action);
	}
}
