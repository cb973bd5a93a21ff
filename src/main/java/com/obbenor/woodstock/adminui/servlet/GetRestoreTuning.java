/*
 * Handles the post that opens the tuning restore wizard. Once beginWizard accepts the request, it
 * builds a RestoreTuningProperties for the session's user and calls restoreTuning on it. It then
 * hands that object to the RestoreTuning wizard as its edit object, returning to the home page.
 */
package com.obbenor.woodstock.adminui.servlet;

import com.obbenor.woodstock.ui.RestoreTuningProperties;
import com.obbenor.woodstock.ui.SessionInfo;
import com.obbenor.woodstock.ui.Wizard;
import com.obbenor.woodstock.ui.servlet.WizardBase;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Starts the tuning restore wizard (wizard RestoreTuning, whose page posts to RestoreTuningWizard)
 * on the node's tuning properties and its previous tuning settings.
 */
public class GetRestoreTuning extends WizardBase {

	public String getServletInfo() {
		return "GetRestoreTuning";
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		int action = beginWizard(req, res);
		// A negative action means beginWizard has already answered the request.
		if (action < 0)
			return;
		HttpSession session = req.getSession(false);
		SessionInfo userinfo = (SessionInfo) session.getAttribute("SessionInfo");
		RestoreTuningProperties tuning = new RestoreTuningProperties();
		// The user name is set before restoreTuning is called.
		tuning.setUserName(userinfo.getAutho().getUserName());
		tuning.restoreTuning();
		Wizard wiz = mngr.get("RestoreTuning");
		wiz.returnDeletePage = "./Page?next=page.home";
		// Action 2 is always passed, whatever action beginWizard returned.
		setUpWizard(req, res, session, wiz, tuning, 2);
	}
}
