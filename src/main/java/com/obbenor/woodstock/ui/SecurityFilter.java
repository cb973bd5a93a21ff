package com.obbenor.woodstock.ui;

import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.log.LogService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This Servlet filter can be used to lock down access to .jsp pages in the
 * WebApp
 */
public class SecurityFilter implements Filter {
	// property key of the page to redirect to when there is no session
	private static final String LOGIN_ACTION = "LOGIN_ACTION";

	// property key of the page to redirect to when a session exists but the
	// resource is not allowed
	private static final String RESOURCE_BLOCKED = "PAGE_NOT_ALLOWED";

	// these are only files that may have jsps pages listed - if so that those
	// jsps are allowed access
	private static final String FILTER_PROPERTIES = "/WEB-INF/classes/security_filter.properties";

	private static final String RESOURCE_PATTERN = "RESOURCE_PATTERN";

	private static final String DEFAULT_PATTERN = "\\.js$|\\.xml$|\\.html$|\\.htm$";

	private static final String PROP_PATTERN = "\\$\\{\\w+(\\.\\w+)*\\}";
	private static final String WEBAPP_CONTEXT_TOKEN = "${WEBAPP_CONTEXT_NAME}";

	/** filter config object required by servlet API */
	private FilterConfig filterConfig;

	/** set of resources that are always allowed through the filter */
	private SortedSet allowed;

	/** to hold properties from FILTER_PROPERTIES */
	private Properties props;

	/** redirect to this page if a user has no session and is trying to access a page */
	private String login_jsp;

	/** redirect to this page if a user has a session and is trying to access a page */
	private String resource_blocked_jsp;

	private Pattern pattern;

	private Pattern propPattern;

	/** context path of the webapp without the leading slash */
	private String contextPath = "";

	public void init(FilterConfig config) throws ServletException {

		this.filterConfig = config;
		String webAppContext = config.getServletContext()
				.getServletContextName();

		/** strip the leading slash from the context path */
		ServletContext sc = config.getServletContext();
		if (sc.getContextPath() != null && !sc.getContextPath().isEmpty()) {
			contextPath = sc.getContextPath().substring(1);
		}

		propPattern = Pattern.compile(PROP_PATTERN);

		if (LogService.out.debug)
			LogService.out.logDebug("[SecurityFilter].init() BEGIN .... " +
					"contextPath= " + contextPath + " context = " + webAppContext +
					" object hash = " + hashCode());

		try {

			/** open up input stream for loading properties in */
			InputStream is = sc.getResourceAsStream(FILTER_PROPERTIES);
			if (is != null) {
				props = new Properties();
				try {
					props.load(is);
				} finally {
					is.close();
				}

				if (props.size() > 0) {
					if (LogService.out.debug)
						LogService.out.logDebug("sucessfully loaded "
								+ FILTER_PROPERTIES + props);

					login_jsp = props.getProperty(LOGIN_ACTION);

					resource_blocked_jsp = props
							.getProperty(RESOURCE_BLOCKED);

					String patternStr = props.getProperty(RESOURCE_PATTERN);

					if (patternStr != null) {
						pattern = Pattern.compile(patternStr);
					}

					allowed = new TreeSet();

					/**
					 * every property value is a resource that is allowed
					 * through the filter
					 */
					Enumeration values = props.elements();
					while (values.hasMoreElements()) {
						String theJSP = (String) values.nextElement();

						/** substitute ${...} tokens */
						theJSP = replaceTokensWithProps(theJSP);
						/**
						 * entries starting with "//" are added with one
						 * leading '/' removed, all others are added as they are
						 */
						if (theJSP.startsWith("//"))
							allowed.add(theJSP.substring(1));
						else
							allowed.add(theJSP);
					}
					if (LogService.out.debug)
						LogService.out
								.logDebug("[SecurityFilter].init() "
										+ "allowed list of resources: "
										+ allowed);
				} else {
					if (LogService.out.debug)
						LogService.out.logDebug(FILTER_PROPERTIES
								+ " is empty, all .jsp access will be allowed");
				}
			} else {
				if (LogService.out.debug)
					LogService.out
							.logDebug("unable to open input stream on "
									+ FILTER_PROPERTIES
									+ " all .jsp access will be allowed");
			}
		} catch (Exception e) {
			String msg = "[SecurityFilter].init() caught exception attempting "
					+ "to load "
					+ FILTER_PROPERTIES
					+ " all .jsp access will be allowed";

			LogService.out.logException(msg, e);

		}

		if (LogService.out.debug)
			LogService.out.logDebug("[SecurityFilter].init() END .... context = "
					+ webAppContext);

		if (pattern == null) {
			pattern = Pattern.compile(DEFAULT_PATTERN);
		}
	}

	public void doFilter(ServletRequest req, ServletResponse resp,
			FilterChain fc) throws ServletException, IOException {
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) resp;

		HttpSession session = request.getSession(false);

		String uri = request.getRequestURI();
		request.getContextPath();

		if (LogService.out.debug)
			LogService.out.logDebug("[SecurityFilter].doFilter() requested uri = "
					+ uri);

		if (com.obbenor.woodstock.security.SecurityManager.getInstance().isSSOPageValidation()) {
			boolean pageAuthOk = com.obbenor.woodstock.security.SecurityManager.getInstance()
					.runSSOPageValidation(request, response);
			if (!pageAuthOk) {
				LogService.out.logError("[SecurityFilter].doFilter() runSSOPageValidation return code = Failed");
				return;
			}
		}

		boolean blocked = false;
		String redirectURL = null;

		if (allowed != null && !allowed.contains(uri)) {
			blocked = true;

			if (session == null) {
				if (login_jsp != null) {
					/** login page still holding the webapp context token */
					if (login_jsp.contains(WEBAPP_CONTEXT_TOKEN)) {
						response.sendError(HttpServletResponse.SC_FORBIDDEN);
						return;
					}

					redirectURL = login_jsp;
				}
			} else {
				if (resource_blocked_jsp != null) {
					redirectURL = resource_blocked_jsp;
				}
			}
			/*
			 * a session holding an SSO authenticated user may access
			 * resources that match the resource pattern
			 */
			if (session != null && matchPattern(uri)) {
				Object authenticated = null;
				authenticated = session
						.getAttribute("dlssoAuthenticated");
				Object sso_user = session.getAttribute("user");

				if ((authenticated != null &&
						authenticated.toString().equalsIgnoreCase("true")) ||
						sso_user != null)
					// user is authenticated - allow resource through filter
					blocked = false;
			}
		}
		if (blocked) {
			if (LogService.out.debug)
				LogService.out.logDebug("[SecurityFilter].doFilter() access to "
						+ uri + " is forbidden");
			if (redirectURL != null) {
				if (LogService.out.debug)
					LogService.out
							.logDebug("[SecurityFilter].doFilter() redirecting to "
									+ redirectURL);
				response.sendRedirect(response.encodeRedirectURL(redirectURL));
			} else {
				response.sendError(HttpServletResponse.SC_FORBIDDEN);
			}
		} else {
			// user is authorized so continue on with filter chain
			fc.doFilter(request, response);
		}
	}

	/**
	 * Checks whether the uri matches the resource pattern (by default .js,
	 * .xml, .html, .htm).
	 * 
	 * @param uri requested uri
	 * @return true if the pattern is found in the uri
	 */
	private boolean matchPattern(String uri) {

		Matcher matcher = pattern.matcher(uri);

		return matcher.find();

	}

	private String replaceTokensWithProps(String str) {

		String propToken = null;
		String propName = null;
		String propFileKey = null;
		String propValue = null;
		String replacedStr = str;
		if (LogService.out.debug)
			LogService.out.logDebug("[SecurityFilter].doFilter() original string: " +
					replacedStr);

		Matcher m = propPattern.matcher(replacedStr);
		/** find all tokens matching pattern ${X.Y} */
		while (m.find()) {
			/** Check in props for appropriate substitution for token */
			if (m.group().equals(WEBAPP_CONTEXT_TOKEN)) { // ${WEBAPP_CONTEXT_NAME}
				if (contextPath != null) {
					replacedStr = replacedStr.replaceFirst(Pattern.quote(WEBAPP_CONTEXT_TOKEN), Matcher.quoteReplacement(contextPath));
				}
			} else if (m.group().indexOf(".") >= 0) {
				propToken = m.group(); // ${X.Y}
				propFileKey = propToken.substring(2, propToken.indexOf(".")); // X
				propName = propToken.substring(propToken.indexOf(".") + 1, propToken.length() - 1); // Y
				Properties props = Manager.getProperties(propFileKey);
				propValue = props.getProperty(propName);
				if (LogService.out.debug)
					LogService.out.logDebug("[SecurityFilter].doFilter() propFileKey: " + propFileKey +
							" propName: " + propName + " propValue: " + propValue);

				if (propValue != null) {
				  replacedStr = replacedStr.replaceFirst(Pattern.quote(propToken), Matcher.quoteReplacement(propValue));
				}
			}
			if (LogService.out.debug)
				LogService.out.logDebug("[SecurityFilter].doFilter() replaced string: " +
						replacedStr);
		}

		return replacedStr;
	}
	public void destroy() {
		this.filterConfig = null;
	}

	public FilterConfig getFilterConfig() {
		return this.filterConfig;
	}

	public void setFilterConfig(FilterConfig filterConfig) {
		this.filterConfig = filterConfig;
	}

}
