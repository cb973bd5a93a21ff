/*
 * Opens the service wizard from a post: beginWizard yields the action code, and the WizardAction
 * and service parameters then choose a blank SII, a field-by-field copy of a stored one, or the
 * stored one itself. A ServiceEditor is built around the chosen SII. Editing a stored instance
 * first takes its lock for the session's user. A failed lookup or lock sends the user to the home
 * page with an HTML message. Otherwise the editor and action go to setUpWizard on the SiteService
 * wizard.
 */
package com.obbenor.woodstock.adminui.servlet;

import com.obbenor.woodstock.services.SII;
import com.obbenor.woodstock.ui.BaseUIGlobals;
import com.obbenor.woodstock.ui.SessionInfo;
import com.obbenor.woodstock.ui.ServiceEditor;
import com.obbenor.woodstock.ui.Wizard;
import com.obbenor.woodstock.ui.jspbean.LangBean;
import com.obbenor.woodstock.ui.servlet.WizardBase;
import com.obbenor.woodstock.util.Util;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Starts the service configuration wizard (SiteService, whose pages post to UpdateGlobalService):
 * on a new service (WizardAction=new), on a copy of the service named by service
 * (WizardAction=copy) or on that service itself (WizardAction=edit, locked for the user while the
 * wizard runs; its type cannot change).
 */
public class GetService extends WizardBase {

	/** Lock type of service instances (locks are named node-type-id). */
	public static final int LOCK_TYPE = 8;

	public String getServletInfo() {
		return "GetService";
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		// A negative action ends this method at once, without reading the session or writing a
		// page.
		int action = beginWizard(req, res);
		if (action < 0)
			return;
		HttpSession session = req.getSession(false);
		SessionInfo userinfo = (SessionInfo) session.getAttribute("SessionInfo");
		LangBean lang = (LangBean) session.getAttribute("langbean");
		String name = req.getParameter("service");
		// The copy flag takes precedence over the action code: with action 3 and
		// WizardAction=copy, the stored branch below runs, not the blank one.
		boolean copy = "copy".equalsIgnoreCase(req.getParameter("WizardAction"));
		ServiceEditor editor;
		if (action == 3 && !copy) {
			editor = new ServiceEditor(new SII(), null, null);
		} else if (action == 2 || copy) {
			// A missing service parameter is handled the same way as an unknown or unloaded
			// service.
			SII stored = name == null ? null : SII.get(name);
			if (stored == null || !stored.isLoaded()) {
				req.setAttribute("msg", lang.getValue("images.errorbutton")
						+ Util.replaceString(lang.getValue("error.noSuchService"), "&NAME;", BaseUIGlobals.processHTMLDisplayValue(name)));
				gotoPage("page.home", req, res);
				return;
			}
			SII sii = stored;
			// A copy is a new SII, so the stored instance is neither locked nor changed. Its name
			// is not carried over, and the display name gets a prefix, so Billing becomes Copy of
			// Billing.
			if (copy) {
				sii = new SII();
				sii.setDefName(stored.getDefName());
				sii.setDescription(stored.getDescription());
				sii.setGroupName(stored.getGroupName());
				sii.setTargetEnv(stored.getTargetEnv());
				sii.setBpXml(stored.getBpXml());
				sii.getParms().putAll(stored.getParms());
				sii.setDisplayName("Copy of " + stored.getDisplayName());
			}
			editor = new ServiceEditor(sii, BaseUIGlobals.serviceDefinitions.getServiceGroups(sii.getDefName(), "instance", sii.getParms()),
					null);
			editor.initHandlers();
			// Only an edit takes a lock, on the service name, for the user's name in this
			// environment. A false result aborts with the serviceLocked message before the wizard
			// starts.
			if (!copy && !editor.lock(BaseUIGlobals.envName, userinfo.getAutho().getUserName(), name, LOCK_TYPE)) {
				req.setAttribute("msg", lang.getValue("images.errorbutton")
						+ Util.replaceString(lang.getValue("error.serviceLocked"), "&NAME;", BaseUIGlobals.processHTMLDisplayValue(name)));
				gotoPage("page.home", req, res);
				return;
			}
		} else {
			gotoPage("page.home", req, res);
			return;
		}
		Wizard wiz = mngr.get("SiteService");
		wiz.returnDeletePage = "./Page?next=page.home";
		// the type of a stored service stays
		wiz.setActiveStatus("SERVICETYPE", action == 3 && !copy);
		setUpWizard(req, res, session, wiz, editor, action);
	}
}
