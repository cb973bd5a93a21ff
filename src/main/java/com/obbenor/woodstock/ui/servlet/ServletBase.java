package com.obbenor.woodstock.ui.servlet;

import com.obbenor.woodstock.ui.BaseUIGlobals;
import com.obbenor.woodstock.ui.SessionInfo;
import com.obbenor.woodstock.ui.jspbean.LangBean;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Base of the admin servlets: the session check and the page a servlet goes to next.
 * <p>
 * A page key ("page.certs") names a page file in /WEB-INF/classes/pages.properties. A page file
 * is HTML in which <code>${lang:Key}</code> is the session's language string and
 * <code>${bean:attribute.method}</code> what the method of the session (or request) attribute
 * returns; the method takes no argument, the request, the request and the response, or the
 * session and the request; <code>${bean:attribute.method(name)}</code> calls a method that takes the
 * request parameter name as its one String argument. <code>${param:name}</code> is a request parameter. The key
 * "&lt;page&gt;.beans" lists the session beans the page needs (attribute:class,...): one that the
 * session lacks is made and given init(LangBean) or init(HttpSession) when it has one.
 * "&lt;page&gt;.init" names the bean methods (attribute.method, comma-separated) run before the page is shown;
 * "&lt;page&gt;.search" one run when the request has dosearch=true: when it answers false the page
 * of the "bad" parameter is shown instead.
 */
public class ServletBase extends HttpServlet {

	/** Where pages.properties is read from in the web app. */
	public static final String PAGES = "/WEB-INF/classes/pages.properties";

	private static final Pattern TOKEN = Pattern.compile("\\$\\{(lang|bean|param):([A-Za-z0-9_.\\-]+)(?:\\(([A-Za-z0-9_]+)\\))?\\}");

	private Properties pages;

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
	}

	/**
	 * True when the session belongs to a logged-in user; otherwise sends the browser to the
	 * login page and answers false.
	 */
	public boolean verifySession(HttpSession session, SessionInfo userinfo, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		if (session != null && userinfo != null && userinfo.getAutho() != null)
			return true;
		String login = getPageProperties().getProperty("page.login", "/login.html");
		response.sendRedirect(response.encodeRedirectURL(request.getContextPath() + login));
		return false;
	}

	/** The request's method, URI, parameters and headers, one line each. */
	public String debugRequest(HttpServletRequest request) {
		StringBuffer s = new StringBuffer();
		s.append(request.getMethod()).append(' ').append(request.getRequestURI()).append('\n');
		for (Enumeration e = request.getParameterNames(); e.hasMoreElements();) {
			String n = (String) e.nextElement();
			s.append("  param ").append(n).append('=');
			s.append(n.toLowerCase().indexOf("pass") >= 0 ? "****" : request.getParameter(n)).append('\n');
		}
		for (Enumeration e = request.getHeaderNames(); e.hasMoreElements();) {
			String n = (String) e.nextElement();
			s.append("  header ").append(n).append('=').append(request.getHeader(n)).append('\n');
		}
		return s.toString();
	}

	/** The page keys of the web app. */
	protected synchronized Properties getPageProperties() throws IOException {
		if (pages == null) {
			Properties p = new Properties();
			InputStream in = getServletContext().getResourceAsStream(PAGES);
			if (in != null) {
				try {
					p.load(in);
				} finally {
					in.close();
				}
			}
			pages = p;
		}
		return pages;
	}

	/**
	 * Writes the page of the key (a key that names no page is taken as a path in the web app when
	 * it is the page file of a key).
	 */
	public void gotoPage(String key, HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String path = key == null ? null : getPageProperties().getProperty(key);
		if (path == null && key != null && getPageProperties().containsValue(key))
			path = key;
		if (path == null || !path.startsWith("/")) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, String.valueOf(key));
			return;
		}
		InputStream in = getServletContext().getResourceAsStream(path);
		if (in == null) {
			BaseUIGlobals.out.logError("[ServletBase] no page " + path + " for " + key);
			response.sendError(HttpServletResponse.SC_NOT_FOUND, key);
			return;
		}
		makeBeans(key, request.getSession(false));
		String init = getPageProperties().getProperty(key + ".init");
		if (init != null)
			for (String i : init.split(","))
				callBean(i.trim(), request.getSession(false), request, response);
		String search = getPageProperties().getProperty(key + ".search");
		if (search != null && startsSearch(key, request)
				&& "false".equals(callBean(search, request.getSession(false), request, response))) {
			String bad = request.getParameter("bad");
			if (bad != null && !bad.equals(key)) {
				gotoPage(bad, request, response);
				return;
			}
		}
		String page;
		try {
			page = new String(in.readAllBytes(), "UTF-8");
		} finally {
			in.close();
		}
		String html = render(page, request, response);
		response.setContentType("text/html; charset=UTF-8");
		response.getWriter().write(html);
	}

	/**
	 * Whether the request asks the page's search: dosearch=true (the last search again, at the
	 * pos given) or one of the parameters that key.search.params lists (a new search).
	 */
	private boolean startsSearch(String key, HttpServletRequest request) throws IOException {
		if ("true".equals(request.getParameter("dosearch")))
			return true;
		String params = getPageProperties().getProperty(key + ".search.params");
		if (params != null)
			for (String p : params.split(","))
				if (request.getParameter(p.trim()) != null)
					return true;
		return false;
	}

	/** Makes the session beans that the page key lists and the session lacks. */
	private void makeBeans(String key, HttpSession session) throws IOException, ServletException {
		String list = key == null ? null : getPageProperties().getProperty(key + ".beans");
		if (list == null || session == null)
			return;
		LangBean lang = (LangBean) session.getAttribute("langbean");
		for (String item : list.split(",")) {
			String[] ac = item.trim().split(":");
			if (ac.length != 2 || session.getAttribute(ac[0]) != null)
				continue;
			try {
				Object bean = Class.forName(ac[1]).getDeclaredConstructor().newInstance();
				for (Method mt : bean.getClass().getMethods()) {
					if (mt.getName().equals("init") && mt.getParameterCount() == 1) {
						if (mt.getParameterTypes()[0] == LangBean.class)
							mt.invoke(bean, lang);
						else if (mt.getParameterTypes()[0] == HttpSession.class)
							mt.invoke(bean, session);
					}
				}
				session.setAttribute(ac[0], bean);
			} catch (Exception e) {
				BaseUIGlobals.out.logException("[ServletBase] bean " + item, e);
				throw new ServletException(item, e);
			}
		}
	}

	private String render(String page, HttpServletRequest request, HttpServletResponse response)
			throws ServletException {
		HttpSession session = request.getSession(false);
		LangBean lang = session == null ? null : (LangBean) session.getAttribute("langbean");
		Matcher m = TOKEN.matcher(page);
		StringBuffer out = new StringBuffer(page.length() * 2);
		while (m.find()) {
			String kind = m.group(1);
			String name = m.group(2);
			String value;
			if ("lang".equals(kind)) {
				value = lang == null ? name : lang.getValue(name);
			} else if ("param".equals(kind)) {
				value = request.getParameter(name) == null ? "" : BaseUIGlobals.processHTMLDisplayValue(request.getParameter(name));
			} else if (m.group(3) != null) {
				value = callBean(name, request.getParameter(m.group(3)), session, request);
			} else {
				value = callBean(name, session, request, response);
			}
			m.appendReplacement(out, Matcher.quoteReplacement(value));
		}
		m.appendTail(out);
		return out.toString();
	}

	/** What the bean method ref (attribute.method) taking one String gives for arg. */
	private String callBean(String ref, String arg, HttpSession session, HttpServletRequest request)
			throws ServletException {
		int dot = ref.lastIndexOf('.');
		Object bean = request.getAttribute(ref.substring(0, dot));
		if (bean == null && session != null)
			bean = session.getAttribute(ref.substring(0, dot));
		if (bean == null)
			return "";
		try {
			Object r = bean.getClass().getMethod(ref.substring(dot + 1), String.class).invoke(bean, arg);
			return r == null ? "" : r.toString();
		} catch (Exception e) {
			BaseUIGlobals.out.logException("[ServletBase] " + ref, e);
			throw new ServletException(ref, e);
		}
	}

	private String callBean(String ref, HttpSession session, HttpServletRequest request,
			HttpServletResponse response) throws ServletException {
		int dot = ref.lastIndexOf('.');
		String attr = ref.substring(0, dot);
		String method = ref.substring(dot + 1);
		Object bean = request.getAttribute(attr);
		if (bean == null && session != null)
			bean = session.getAttribute(attr);
		if (bean == null)
			return "";
		try {
			for (Method mt : bean.getClass().getMethods()) {
				if (!mt.getName().equals(method))
					continue;
				Class[] t = mt.getParameterTypes();
				Object r;
				if (t.length == 0)
					r = mt.invoke(bean);
				else if (t.length == 1 && t[0] == HttpServletRequest.class)
					r = mt.invoke(bean, request);
				else if (t.length == 2 && t[0] == HttpServletRequest.class && t[1] == HttpServletResponse.class)
					r = mt.invoke(bean, request, response);
				else if (t.length == 2 && t[0] == HttpSession.class && t[1] == HttpServletRequest.class)
					r = mt.invoke(bean, session, request);
				else if (t.length == 2 && t[0] == HttpServletRequest.class && t[1] == HttpSession.class)
					r = mt.invoke(bean, request, session);
				else if (t.length == 3 && t[0] == HttpSession.class && t[1] == HttpServletRequest.class
						&& t[2] == HttpServletResponse.class)
					r = mt.invoke(bean, session, request, response);
				else
					continue;
				return r == null ? "" : r.toString();
			}
		} catch (Exception e) {
			BaseUIGlobals.out.logException("[ServletBase] " + ref, e);
			throw new ServletException(ref, e);
		}
		throw new ServletException("no method " + ref);
	}
}
