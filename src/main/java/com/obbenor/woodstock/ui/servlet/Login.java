package com.obbenor.woodstock.ui.servlet;

import com.obbenor.security.csrf.SCUIcsrfHelper;
import com.obbenor.woodstock.security.SecurityManager;
import com.obbenor.woodstock.ui.BaseUIGlobals;
import com.obbenor.woodstock.ui.LangBundle;
import com.obbenor.woodstock.ui.LangUtils;
import com.obbenor.woodstock.ui.SessionInfo;
import com.obbenor.woodstock.ui.UserAutho;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Logs a user in to the admin web app (userid, password) and, when the web app starts, loads its
 * language bundles from /WEB-INF/lang (Global.properties, one folder a language code). The process
 * editor logs in with autho, password and gbmsecuretoken=true: it is answered 200 with the session
 * cookie and the session's CSRF token in the headers sc_csrf_token_name and sc_csrf_token_value,
 * or 401. With single sign-on enabled, a request without userid is logged in as the user that the
 * SSO providers (SecurityManager.authenticateUserToSSO) find in it.
 */
public class Login extends ServletBase {

	public String getServletInfo() {
		return "Login: logs a user in to the admin web app.";
	}

	public void init() throws ServletException {
		String dir = getServletContext().getRealPath("/WEB-INF/lang/");
		if (dir == null) {
			BaseUIGlobals.out.logError("[Login] the web app has no /WEB-INF/lang folder");
			return;
		}
		File[] langs = new File(dir).listFiles(File::isDirectory);
		for (int i = 0; langs != null && i < langs.length; i++) {
			String code = langs[i].getName();
			String longname = new Locale(code).getDisplayLanguage(Locale.ENGLISH);
			String base = dir.endsWith(File.separator) ? dir : dir + File.separator;
			LangBundle.addBundle(longname, code, base);
			LangBundle.addLoginBundle(longname, code, base);
		}
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		request.setCharacterEncoding("UTF8");
		String userid = request.getParameter("userid");
		if (userid == null)
			userid = request.getParameter("autho");
		String password = request.getParameter("password");
		String base = request.getContextPath();
		boolean editor = "true".equals(request.getParameter("gbmsecuretoken"));
		SecurityManager sm = SecurityManager.getInstance();
		boolean sso = false;
		if (userid == null && sm.isSSOValidationEnabled()) {
			HttpSession old = request.getSession(false);
			if (old != null)
				old.invalidate();
			request.getSession(true);
			userid = sm.authenticateUserToSSO(request, response, true);
			sso = userid != null;
		}
		if (!sso && (userid == null || password == null || !sm.isAuthenticated(userid, password, false, true))) {
			BaseUIGlobals.out.logInfo("[Login] login refused for " + userid);
			if (editor) {
				response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
				return;
			}
			response.sendRedirect(response.encodeRedirectURL(base + "/login.html?failed=true"));
			return;
		}
		HttpSession old = request.getSession(false);
		if (old != null && !sso)
			old.invalidate();
		HttpSession session = request.getSession(true);
		session.setAttribute("autho", userid);
		session.setAttribute("user", sm.getUser(userid));
		session.setAttribute("SessionInfo", new SessionInfo(new UserAutho(userid)));
		session.setAttribute("langbean", LangUtils.getLangBean(userid, request));
		if (editor) {
			response.setHeader(SCUIcsrfHelper.TOKEN_NAME_ATTR, SCUIcsrfHelper.TOKEN_PARAM);
			response.setHeader(SCUIcsrfHelper.TOKEN_VALUE_ATTR, SCUIcsrfHelper.getToken(request));
			return;
		}
		response.sendRedirect(response.encodeRedirectURL(base + "/Page?next=page.home"));
	}
}
