package com.obbenor.woodstock.ui.servlet;

import com.obbenor.woodstock.ui.AccessRequestDeniedException;
import com.obbenor.woodstock.ui.BaseUIGlobals;
import com.obbenor.woodstock.ui.CommitThread;
import com.obbenor.woodstock.ui.SessionInfo;
import com.obbenor.woodstock.ui.UIWizards;
import com.obbenor.woodstock.ui.Wizard;
import com.obbenor.woodstock.ui.WizardObject;
import com.obbenor.woodstock.ui.WizardStep;
import com.obbenor.woodstock.ui.jspbean.LangBean;
import com.obbenor.woodstock.ui.jspbean.WizardBean;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Base of the wizard servlets: the session's wizard (attribute "wizard"), its steps and the page
 * of the step shown (page key page.wizard, with request attribute "wizardPage").
 */
public class WizardBase extends ServletBase {

	/** The wizard definitions. */
	protected UIWizards mngr = new UIWizards();

	/** How long the wizard page waits for a save, in milliseconds. */
	public static final long COMMIT_WAIT = 120000;

	/** The action a request starts a wizard for (WizardAction): 1 delete, 2 edit, 3 add, 0 none. */
	public int getAction(HttpServletRequest request) {
		String a = request.getParameter("WizardAction");
		if (a == null)
			return 0;
		if (a.equalsIgnoreCase("delete"))
			return 1;
		if (a.equalsIgnoreCase("edit"))
			return 2;
		if (a.equalsIgnoreCase("new") || a.equalsIgnoreCase("add") || a.equalsIgnoreCase("copy"))
			return 3;
		return 0;
	}

	/** The wizard of the session (null when none is running). */
	public Wizard initWizard(HttpServletRequest request, HttpSession session) {
		Wizard wiz = session == null ? null : (Wizard) session.getAttribute("wizard");
		if (wiz != null)
			wiz.setSession(session);
		return wiz;
	}

	/** Drops the session's wizard, giving up the lock of what it edited. */
	public void undoWizard(HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		if (session == null)
			return;
		Wizard wiz = (Wizard) session.getAttribute("wizard");
		session.removeAttribute("wizard");
		if (wiz != null && wiz.editObj() instanceof WizardObject
				&& (wiz.commitObj() == null || !wiz.commitObj().running)) {
			((WizardObject) wiz.editObj()).unlock();
		}
	}

	/**
	 * The user of the session may do the action here: the servlet's init parameter "permission"
	 * names the permission it needs (none: every logged-in user may).
	 */
	public void requestAccess(HttpServletRequest request, int action) throws AccessRequestDeniedException {
		String perm = getInitParameter("permission");
		if (perm == null)
			return;
		HttpSession session = request.getSession(false);
		SessionInfo si = session == null ? null : (SessionInfo) session.getAttribute("SessionInfo");
		if (si == null || si.getAutho() == null || !si.getAutho().hasPermission(perm))
			throw new AccessRequestDeniedException(perm + " (action " + action + ")");
	}

	/** Whether the session's user has the permission of that user type (AS2_USER ...). */
	public boolean isUserOfType(String type, HttpSession session) {
		SessionInfo si = session == null ? null : (SessionInfo) session.getAttribute("SessionInfo");
		return si != null && si.getAutho() != null && si.getAutho().hasPermission(type);
	}

	public void goToUnauthorizedPage(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		gotoPage("page.unauthorized", request, response);
	}

	/**
	 * The opening of a servlet that starts a wizard: checks the session and the user's access to the
	 * action and drops an unfinished wizard; the action, or -1 when the request has been answered.
	 */
	protected int beginWizard(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		HttpSession session = req.getSession(false);
		SessionInfo userinfo = session == null ? null : (SessionInfo) session.getAttribute("SessionInfo");
		if (!verifySession(session, userinfo, req, res))
			return -1;
		int action = getAction(req);
		try {
			requestAccess(req, action);
		} catch (AccessRequestDeniedException e) {
			goToUnauthorizedPage(req, res);
			return -1;
		}
		undoWizard(req);
		return action;
	}

	/** Starts the wizard on what it edits, at its first active step. */
	public void setUpWizard(HttpServletRequest request, HttpServletResponse response, HttpSession session,
			Wizard wiz, Object editObj, int action) throws ServletException, IOException {
		setUpWizard(request, response, session, wiz, editObj, action, wiz.firstActivePage());
	}

	/** Starts the wizard on what it edits, at the given step. */
	public void setUpWizard(HttpServletRequest request, HttpServletResponse response, HttpSession session,
			Wizard wiz, Object editObj, int action, int page) throws ServletException, IOException {
		wiz.setEditObj(editObj);
		wiz.action = action;
		wiz.setSession(session);
		if (!wiz.goTo(page))
			wiz.currentPage = wiz.firstActivePage();
		session.setAttribute("wizard", wiz);
		showStep(request, response, session, wiz);
	}

	/**
	 * Goes where the activity leads: the next, previous or chosen step, the same step again (an
	 * error or a refresh), back out (cancel) or the end (commit: the save runs and its outcome is
	 * shown).
	 */
	public void setupNextPage(HttpServletRequest request, HttpServletResponse response, HttpSession session,
			Wizard wiz, int action) throws ServletException, IOException {
		switch (action) {
		case Wizard.CANCEL:
			undoWizard(request);
			String back = wiz.returnDeletePage != null ? wiz.returnDeletePage : "./Page?next=page.home";
			response.sendRedirect(response.encodeRedirectURL(back));
			return;
		case Wizard.COMMIT:
			CommitThread t = wiz.commitObj();
			if (t != null) {
				if (t.getState() == Thread.State.NEW)
					t.start();
				try {
					t.join(COMMIT_WAIT);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			session.removeAttribute("wizard");
			request.setAttribute("wizardPage", buildCommitPage(session, wiz, t));
			gotoPage("page.wizard", request, response);
			return;
		case Wizard.NEXT:
			wiz.next();
			break;
		case Wizard.BACK:
			wiz.back();
			break;
		case Wizard.GOTO:
			try {
				wiz.goTo(Integer.parseInt(request.getParameter("goto")));
			} catch (NumberFormatException e) {
				BaseUIGlobals.logDebug("[WizardBase] bad goto " + request.getParameter("goto"));
			}
			break;
		default:
			break;
		}
		showStep(request, response, session, wiz);
	}

	private WizardBean bean(HttpSession session, Wizard wiz) {
		WizardStep step = wiz.getStep();
		Object b = step == null ? null : step.getWizBean();
		if (!(b instanceof WizardBean))
			return null;
		WizardBean wb = (WizardBean) b;
		wb.init(wiz, step, Integer.toString(wiz.currentPage), (LangBean) session.getAttribute("langbean"));
		return wb;
	}

	private void showStep(HttpServletRequest request, HttpServletResponse response, HttpSession session,
			Wizard wiz) throws ServletException, IOException {
		WizardBean wb = bean(session, wiz);
		if (wb == null) {
			BaseUIGlobals.out.logError("[WizardBase] no bean for step " + wiz.getStep() + " of " + wiz.wizType);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "wizard " + wiz.wizType);
			return;
		}
		StringBuffer s = new StringBuffer();
		s.append("<h2>").append(wb.getHeader()).append("</h2>\n");
		s.append("<script>\nfunction isValid(form) {\n").append(wb.getValidator()).append("\nreturn true;\n}\n");
		// activity and pageno go in the URL: a file step posts multipart, which getParameter
		// does not read
		s.append("function isReady(form, act, pageno, links) {\n form.activity.value = act;\n");
		s.append(" var base = form.getAttribute('data-base');\n");
		s.append(" form.action = base + (base.indexOf('?') < 0 ? '?' : '&') + 'activity=' + act + '&pageno=' + pageno;\n");
		s.append(" if (act == 'Next' || act == 'Finish' || act == 'Save') return isValid(form);\n return true;\n}\n");
		// a plain button (Cancel) that submits the form itself when this answers true
		s.append("function isReadySpecial(form, act, pageno, links) {\n return isReady(form, act, pageno, links);\n}\n</script>\n");
		String type = wiz.getStep().pageType;
		boolean upload = "CHECKIN".equals(type) || "PKCS12DATA".equals(type) || "KEYDATA".equals(type);
		s.append("<form name='wizform' method='post'");
		if (upload)
			s.append(" enctype='multipart/form-data'");
		String base = wiz.servlet;
		// a servlet that checks the permission of the edited resource itself reads its type
		if (checkSpecificPermission() && wiz.editObj() instanceof WizardObject)
			base += "?wizObjType=" + ((WizardObject) wiz.editObj()).objectType();
		base = BaseUIGlobals.processHTMLDisplayValue(base);
		s.append(" data-base='").append(base).append("' action='").append(base).append("'>\n");
		s.append("<input type='hidden' name='activity' value=''>\n");
		s.append(wb.getInputs()).append('\n');
		s.append(wb.getActionButtons()).append("\n</form>\n");
		request.setAttribute("wizardPage", s.toString());
		gotoPage("page.wizard", request, response);
	}

	private String buildCommitPage(HttpSession session, Wizard wiz, CommitThread t) {
		WizardBean wb = bean(session, wiz);
		StringBuffer s = new StringBuffer();
		if (wb != null)
			s.append(wb.getCommitDisplay());
		LangBean lang = (LangBean) session.getAttribute("langbean");
		String key = t == null ? "wizard.NothingSaved"
				: t.running ? "wizard.StillSaving"
				: t.getStatus() == CommitThread.SUCCEEDED ? "wizard.SaveSucceeded" : "wizard.SaveFailed";
		s.append("<p>").append(lang == null ? key : lang.getValue(key)).append("</p>");
		if (t != null && t.getError() != null)
			s.append("<p class='error'>").append(BaseUIGlobals.processHTMLDisplayValue(t.getError())).append("</p>");
		if (wiz.returnDeletePage != null)
			s.append("<p><a href='").append(BaseUIGlobals.processHTMLDisplayValue(wiz.returnDeletePage))
					.append("'>").append(lang == null ? "wizard.Return" : lang.getValue("wizard.Return")).append("</a></p>");
		return s.toString();
	}

	/**
	 * Whether the servlet checks the permission of the resource it is asked for itself (besides
	 * requestAccess): its wizard forms then post the type of the edited object as wizObjType.
	 */
	protected boolean checkSpecificPermission() {
		return false;
	}

	/**
	 * Puts in the request the message that displayName is being edited by user (the page shows
	 * "msg").
	 */
	public void setLockMessage(HttpServletRequest request, String displayName, String user, LangBean lang) {
		request.setAttribute("msg", lang.getValue("images.errorbutton") + "<b>" + BaseUIGlobals.processHTMLDisplayValue(displayName)
				+ "</b> " + lang.getValue("ResourceInUse") + ": " + BaseUIGlobals.processHTMLDisplayValue(user));
	}
}
