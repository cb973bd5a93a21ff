/*
 * Picks the deletion handler by objType, makes it by reflection through its no-argument
 * constructor, then inits, locks, deletes and restores it in that order. Each outcome becomes one
 * language string in the request attribute msg, which the next page shows.
 */
package com.obbenor.woodstock.ui.servlet;

import com.obbenor.woodstock.ui.BaseUIGlobals;
import com.obbenor.woodstock.ui.DeleteResourceIF;
import com.obbenor.woodstock.ui.ResDeleteInfo;
import com.obbenor.woodstock.ui.SessionInfo;
import com.obbenor.woodstock.ui.jspbean.LangBean;
import com.obbenor.woodstock.util.frame.Manager;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Deletes a resource: objType names the kind (ui property resdelete.&lt;objType&gt;: the
 * DeleteResourceIF class), deleteId the resource, thisVersion or deleteVersion0, 1 ... the
 * versions (none: all). The resource is loaded, locked for the user, deleted and unlocked; the
 * page of the bad parameter (else the home page) then shows the outcome.
 */
public class InvokeResDelete extends ServletBase {

	public String getServletInfo() {
		return "InvokeResDelete: deletes a resource";
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		HttpSession session = request.getSession(false);
		SessionInfo userInfo = session == null ? null : (SessionInfo) session.getAttribute("SessionInfo");
		if (!verifySession(session, userInfo, request, response))
			return;
		LangBean lang = (LangBean) session.getAttribute("langbean");
		// The next page is the same whatever the outcome; only msg tells success from failure.
		String next = request.getParameter("bad") == null ? "page.home" : request.getParameter("bad");
		ResDeleteInfo info = new ResDeleteInfo(request);
		// Without objType, or with no ui property for it, cls stays null and the request ends as
		// not found.
		String cls = info.getObjType() == null ? null : Manager.getProperty("ui", "resdelete." + info.getObjType(), true);
		DeleteResourceIF res = null;
		try {
			if (cls != null)
				res = (DeleteResourceIF) Class.forName(cls).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			// A class that cannot be loaded, made or cast leaves res null, so it too is reported
			// as not found instead of failing the request.
			BaseUIGlobals.out.logException("[InvokeResDelete] " + cls, e);
		}
		String msg;
		if (res == null || !res.initForDeletion(info)) {
			msg = lang.getValue("images.errorbutton") + lang.getValue("error.deleteNotFound");
		} else if (!res.lockForDelete(BaseUIGlobals.envName, userInfo.getUserName())) {
			msg = lang.getValue("images.errorbutton") + lang.getValue("ResourceInUse");
		} else {
			int status;
			try {
				status = res.delete(userInfo.getUserName());
			} finally {
				res.restoreForDelete();
			}
			// Status 0 means deleted, 2 in use, and any other value failed: for example, 1 shows
			// images.errorbutton followed by error.deleteFailed.
			msg = status == 0 ? lang.getValue("Label.Deleted")
					: lang.getValue("images.errorbutton") + lang.getValue(status == 2 ? "error.deleteInUse" : "error.deleteFailed");
		}
		request.setAttribute("msg", msg);
		gotoPage(next, request, response);
	}
}
