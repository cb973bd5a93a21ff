/*
 * Shows the page whose key is in next to a logged-in user; GET is served as well, since the
 * inherited doGet forwards here.
 */
package com.obbenor.woodstock.ui.servlet;

import com.obbenor.woodstock.ui.SessionInfo;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Shows the page named by the "next" parameter to a logged-in user (./Page?next=page.certs).
 */
public class Page extends ServletBase {

	public String getServletInfo() {
		return "Page: shows a page of the admin web app.";
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Set before any parameter is read, so next is decoded as UTF-8.
		request.setCharacterEncoding("UTF8");
		HttpSession session = request.getSession(false);
		SessionInfo userinfo = session == null ? null : (SessionInfo) session.getAttribute("SessionInfo");
		if (!verifySession(session, userinfo, request, response))
			return;
		// A missing next, or one that is neither a page key nor a page file, makes gotoPage answer
		// 404.
		gotoPage(request.getParameter("next"), request, response);
	}
}
