package com.obbenor.woodstock.ui;

import com.obbenor.woodstock.ui.jspbean.LangBean;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.util.frame.log.Logger;

import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpSession;

/**
 * Globals of the admin web app: its logger, settings and the text helpers its pages use.
 */
public class BaseUIGlobals {

	/** Name of the UI logger in the logService property set. */
	public static final String LOGID = "uilogger";

	/** The UI logger. */
	public static Logger out = LogService.getLogger(LOGID);

	/** Minutes a resource lock (or a locked login) lasts: ui property LOCK_INTERVAL, 30 when not set. */
	public static int LOCK_INTERVAL = intProperty("LOCK_INTERVAL", 30);

	/** The node name that locks are taken under (the vendor property servername). */
	public static String envName = Manager.getProperty("servername");

	/** The JDBC pool of the UI (si_config DB_POOL, else "mysqlPool"). */
	public static String dbPool = defaultPool();

	/** The XML parser class and features for the documents the UI reads. */
	public static String xmlParser = "org.apache.xerces.parsers.DOMParser";
	public static Vector xmlFeatures = new Vector();

	/** The users, groups, permissions and password policies the UI edits. */
	public static com.obbenor.woodstock.security.SecurityManager securityMgr = com.obbenor.woodstock.security.SecurityManager.getInstance();

	/** Wizard pages that a service definition adds, by wizard name. */
	/** The user context (security provider name) the UI hands to the key classes; none: the default. */
	public static String sciUserContext = null;

	public static HashMap<String, ArrayList<String>> customWizardPages = new HashMap<String, ArrayList<String>>();

	/** The page layouts of the service definitions (folder: ui property SERVICE_DEFS_DIR). */
	public static ServiceDefinition serviceDefinitions = new ServiceDefinition(serviceDefsDir());

	/** How getMessageFormattedString escapes its text. */
	public enum MessageFormatTypes { HTML, JAVASCRIPT, TEXT }

	private static int intProperty(String key, int dflt) {
		try {
			String v = Manager.getProperty("ui", key, true);
			return v == null ? dflt : Integer.parseInt(v.trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	private static java.io.File serviceDefsDir() {
		String d = Manager.getProperty("ui", "SERVICE_DEFS_DIR", true);
		return d == null ? null : new java.io.File(d);
	}

	private static String defaultPool() {
		String p = Manager.getProperty("si_config", "DB_POOL", true);
		return p == null ? "mysqlPool" : p;
	}

	public static void logDebug(String msg) {
		if (out.debug)
			out.logDebug(msg);
	}

	/** Escapes the HTML special characters of a value shown in a page (null gives ""). */
	public static String processHTMLDisplayValue(String s) {
		if (s == null)
			return "";
		StringBuilder b = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '&': b.append("&amp;"); break;
			case '"': b.append("&quot;"); break;
			case '\'': b.append("&#39;"); break;
			default: b.append(c);
			}
		}
		return b.toString();
	}

	/** Escapes a value put inside a JavaScript string literal. */
	public static String processJavaScriptEncode(String s) {
		if (s == null)
			return "";
		StringBuilder b = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '\'' || c == '"')
				b.append('\\').append(c);
			else if (c == '<')
				b.append("\\x3C");
			else if (c == '\n')
				b.append("\\n");
			else if (c == '\r')
				b.append("\\r");
			else
				b.append(c);
		}
		return b.toString();
	}

	/** URL-encodes a value in UTF-8 (null gives ""). */
	public static String safeURLEncode(String s) {
		if (s == null)
			return "";
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return s;
		}
	}

	/**
	 * Makes a value safe to put into SQL text (sort orders and such): quotes are doubled and
	 * statement separators and comments are removed.
	 */
	public static String processSQLInputValue(String s) {
		if (s == null)
			return null;
		String r = s.replace("'", "''");
		r = r.replace(";", "").replace("--", "").replace("/*", "").replace("*/", "");
		return r;
	}

	/** Whether s holds any of the characters of chars. */
	public static boolean containsChars(String s, String chars) {
		if (s == null || chars == null)
			return false;
		for (int i = 0; i < chars.length(); i++) {
			if (s.indexOf(chars.charAt(i)) >= 0)
				return true;
		}
		return false;
	}

	/**
	 * The bundle string of key with {0}, {1}... replaced by args. escapeArgs escapes each
	 * argument, escapeText the bundle text, for the given target type.
	 */
	public static String getMessageFormattedString(MessageFormatTypes type, LangBean langbean, String key,
			boolean escapeArgs, boolean escapeText, Object... args) {
		String text = langbean == null ? key : langbean.getUnsafeValue(key);
		if (escapeText)
			text = escape(type, text);
		Object[] a = args == null ? new Object[0] : args.clone();
		if (escapeArgs) {
			for (int i = 0; i < a.length; i++) {
				if (a[i] != null)
					a[i] = escape(type, a[i].toString());
			}
		}
		try {
			return MessageFormat.format(text, a);
		} catch (IllegalArgumentException e) {
			return text;
		}
	}

	private static String escape(MessageFormatTypes type, String s) {
		if (type == MessageFormatTypes.HTML)
			return processHTMLDisplayValue(s);
		if (type == MessageFormatTypes.JAVASCRIPT)
			return processJavaScriptEncode(s);
		return s;
	}

	/**
	 * An href attribute calling the JavaScript function with the URL (its parameters appended,
	 * encoded) as first argument and then each other argument: {value, quoted?}.
	 */
	public static String createSecureHREFAttributeJavaScript(String function, String url, java.util.Map params,
			boolean quoteUrl, java.util.List<String[]> otherParams) {
		StringBuilder u = new StringBuilder(url);
		char sep = url.indexOf('?') >= 0 ? '&' : '?';
		if (params != null) {
			for (Object o : params.entrySet()) {
				java.util.Map.Entry e = (java.util.Map.Entry) o;
				u.append(sep).append(safeURLEncode(String.valueOf(e.getKey()))).append('=')
						.append(safeURLEncode(String.valueOf(e.getValue())));
				sep = '&';
			}
		}
		StringBuilder s = new StringBuilder(" href=\"javascript:");
		s.append(function).append('(');
		s.append(quoteUrl ? "'" + processJavaScriptEncode(u.toString()) + "'" : u.toString());
		if (otherParams != null) {
			for (String[] p : otherParams) {
				boolean quoted = p.length > 1 && "true".equals(p[1]);
				s.append(',');
				s.append(quoted ? "'" + processJavaScriptEncode(p[0]) + "'" : p[0]);
			}
		}
		s.append(")\"");
		return s.toString();
	}

	/** The edition of the UI that the session runs (the ui property UI_EDITION, "standard"). */
	public static String getUIEditionType(HttpSession session) {
		Object e = session == null ? null : session.getAttribute("UIEdition");
		if (e != null)
			return e.toString();
		String p = Manager.getProperty("ui", "UI_EDITION", true);
		return p == null ? "standard" : p;
	}

	/** The adapter count limit of a CD server (ui property CDSERVER_ADAPTER_LIMIT, 10). */
	public static int getCdServerAdptCountLimit() {
		return intProperty("CDSERVER_ADAPTER_LIMIT", 10);
	}

	/** The URL of the ops server, as it wrote it to its url file (noapp property opsURLFile). */
	public static String getOpsUrl() {
		String f = Manager.getProperty("opsURLFile");
		if (f != null) {
			try {
				String s = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(f)), "UTF-8").trim();
				if (s.length() > 0)
					return s;
			} catch (Exception e) {
				logDebug("[BaseUIGlobals] no ops url file " + f + ": " + e);
			}
		}
		return Manager.getProperty("opsURL");
	}
}
