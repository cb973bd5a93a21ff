/*
 * Handles each post from the tuning restore wizard. Once the session and the wizard are checked,
 * Cancel undoes the wizard. The first Commit attaches a CommitThread that calls save on the
 * wizard's RestoreTuningProperties and records SUCCEEDED or FAILED. setupNextPage then handles
 * whatever action arrived.
 */
package com.obbenor.woodstock.adminui.servlet;

import com.obbenor.woodstock.ui.BaseUIGlobals;
import com.obbenor.woodstock.ui.CommitThread;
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
 * The page of the tuning restore wizard posts here: Finish puts the previous tuning settings
 * back (RestoreTuningProperties.save), Cancel leaves the tuning as it is.
 */
public class RestoreTuningWizard extends WizardBase {

	public String getServletInfo() {
		return "RestoreTuningWizard";
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		HttpSession session = req.getSession(false);
		SessionInfo userinfo = session == null ? null : (SessionInfo) session.getAttribute("SessionInfo");
		if (!verifySession(session, userinfo, req, res))
			return;
		Wizard wiz = initWizard(req, session);
		if (wiz == null) {
			gotoPage("page.home", req, res);
			return;
		}
		int action = wiz.getActivity(req);
		if (action == Wizard.CANCEL) {
			undoWizard(req);
		} else if (action == Wizard.COMMIT && wiz.commitObj() == null) {
			wiz.setCommitObj(new CommitThread(wiz) {
				public void run() {
					running = true;
					try {
						((RestoreTuningProperties) wiz.editObj()).save();
						setStatus(SUCCEEDED);
					} catch (RuntimeException e) {
						BaseUIGlobals.out.logException("[RestoreTuningWizard] save", e);
						setError(e.toString());
						setStatus(FAILED);
					}
					running = false;
				}
			});
		}
		setupNextPage(req, res, session, wiz, action);
	}
}
