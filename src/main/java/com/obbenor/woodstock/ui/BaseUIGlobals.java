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

	/** The user context (security provider name) the UI hands to the key classes; none: the default. */
	public static String sciUserContext = null;

	/** Wizard pages that a service definition adds, by wizard name. */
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

	/** Escapes the HTML special characters of a value shown in a page (null stays null). */
	public static String processHTMLDisplayValue(String s) {
		if (s == null)
			return null;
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
		String prev;
		do {
			prev = r;
			r = r.replace(";", "").replace("--", "").replace("/*", "").replace("*/", "");
		} while (!r.equals(prev));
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
		StringBuilder s = new StringBuilder();
		s.append(function).append('(');
		s.append(quoteUrl ? "'" + processJavaScriptEncode(u.toString()) + "'" : u.toString());
		if (otherParams != null) {
			for (String[] p : otherParams) {
				boolean quoted = p.length > 1 && "true".equals(p[1]);
				s.append(',');
				s.append(quoted ? "'" + processJavaScriptEncode(p[0]) + "'" : p[0]);
			}
		}
		s.append(')');
		return " href=\"javascript:" + processHTMLDisplayValue(s.toString()) + "\"";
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

	/**
	 * Sends a signed ops command ("CMD?name=node&key=value...") to the ops server at opsUrl (null:
	 * getOpsUrl()) and gives its reply, null when it cannot be sent (logged).
	 */
	public static String command(String opsUrl, String cmd) {
		try {
			String url = opsUrl != null ? opsUrl : getOpsUrl();
			if (url == null)
				throw new IllegalStateException("no ops server URL (noapp opsURLFile / opsURL)");
			if (!url.endsWith("/"))
				url += "/";
			int q = cmd.indexOf('?');
			String name = q < 0 ? cmd : cmd.substring(0, q);
			String env = null;
			java.util.Hashtable props = new java.util.Hashtable();
			if (q >= 0) {
				for (String pair : cmd.substring(q + 1).split("&")) {
					int e = pair.indexOf('=');
					if (e <= 0)
						continue;
					String k = java.net.URLDecoder.decode(pair.substring(0, e), "UTF-8");
					String v = java.net.URLDecoder.decode(pair.substring(e + 1), "UTF-8");
					if ("name".equals(k))
						env = v;
					else
						props.put(k, v);
				}
			}
			return com.obbenor.woodstock.ops.SendOpsCommand.sendCommand(url, name, env, false, props, false, true);
		} catch (Exception e) {
			out.logException("[BaseUIGlobals] ops command " + cmd, e);
			return null;
		}
	}

	/**
	 * The XML reply of an ops command about a node (command?name=node), null when the command
	 * fails or its reply is no XML (logged).
	 */
	private static org.w3c.dom.Document opsXml(String command, String node) {
		String reply = command(null, command + "?name=" + safeURLEncode(node));
		if (reply == null)
			return null;
		int start = reply.indexOf("<?xml");
		if (start < 0) {
			logDebug("[BaseUIGlobals] " + command + " answered " + reply);
			return null;
		}
		try {
			javax.xml.parsers.DocumentBuilderFactory f = javax.xml.parsers.DocumentBuilderFactory.newInstance();
			f.setExpandEntityReferences(false);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return f.newDocumentBuilder().parse(new org.xml.sax.InputSource(new java.io.StringReader(reply.substring(start))));
		} catch (Exception e) {
			out.logException("[BaseUIGlobals] reply of " + command, e);
			return null;
		}
	}

	/** The numbers of the elements of that name, each at the index its attribute attr gives. */
	private static long[] indexedValues(org.w3c.dom.Document doc, String element, String attr) {
		if (doc == null)
			return null;
		org.w3c.dom.NodeList l = doc.getElementsByTagName(element);
		if (l.getLength() == 0)
			return null;
		long[] v = new long[l.getLength()];
		for (int i = 0; i < l.getLength(); i++) {
			org.w3c.dom.Element e = (org.w3c.dom.Element) l.item(i);
			int at = Integer.parseInt(e.getAttribute(attr));
			if (at >= v.length)
				v = java.util.Arrays.copyOf(v, at + 1);
			v[at] = Long.parseLong(e.getTextContent().trim());
		}
		return v;
	}

	/** The entries waiting in each work queue of the node, by queue number; null when not known. */
	public static int[] getAllQueueDepths(String node) {
		long[] v = indexedValues(opsXml("GETALLQUEUEDEPTHS", node), "QUEUE_DEPTH", "queue");
		if (v == null)
			return null;
		int[] d = new int[v.length];
		for (int i = 0; i < v.length; i++)
			d[i] = (int) v[i];
		return d;
	}

	/** The entries waiting in all work queues of the node; -1 when not known. */
	public static int getQueueDepth(String node) {
		org.w3c.dom.Document doc = opsXml("GETQUEUEDEPTH", node);
		org.w3c.dom.NodeList l = doc == null ? null : doc.getElementsByTagName("QUEUEDEPTH");
		if (l == null || l.getLength() == 0)
			return -1;
		return Integer.parseInt(l.item(0).getTextContent().trim());
	}

	/** The average execution time of each work queue of the node, by queue number; null when not known. */
	public static long[] getExecStatistics(String node) {
		return indexedValues(opsXml("GETEXECSTATISTICS", node), "EXEC_TIME", "queue");
	}

	/** The average wait of each work queue of the node, by queue number; null when not known. */
	public static long[] getWaitStatistics(String node) {
		return indexedValues(opsXml("GETWAITSTATISTICS", node), "WAIT_TIME", "queue");
	}

	/**
	 * The process context cache figures of the node by name (TOTAL_OPS, SOFT_REF_CACHE,
	 * IN_MEM_USED, DISK_USED ...), as text; empty when not known.
	 */
	public static HashMap getCumulativeCacheStats(String node) {
		HashMap m = new HashMap();
		org.w3c.dom.Document doc = opsXml("GETCUMULATIVECACHESTATS", node);
		org.w3c.dom.NodeList l = doc == null ? null : doc.getElementsByTagName("CACHESTATS");
		if (l == null || l.getLength() == 0)
			return m;
		for (org.w3c.dom.Node n = l.item(0).getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE)
				m.put(n.getNodeName(), n.getTextContent().trim());
		}
		return m;
	}

	/**
	 * The process contexts of the node's cache by size: "0", "1" ... each a map of SIZE (the
	 * count), MINSIZE and MAXSIZE (bytes); null when not known.
	 */
	public static com.obbenor.woodstock.util.NameValuePairs getCacheHistogram(String node) {
		org.w3c.dom.Document doc = opsXml("GETCACHEHISTOGRAM", node);
		org.w3c.dom.NodeList l = doc == null ? null : doc.getElementsByTagName("SIZE");
		if (l == null || l.getLength() == 0)
			return null;
		com.obbenor.woodstock.util.NameValuePairs h = new com.obbenor.woodstock.util.NameValuePairs();
		for (int i = 0; i < l.getLength(); i++) {
			org.w3c.dom.Element e = (org.w3c.dom.Element) l.item(i);
			HashMap m = new HashMap();
			m.put("SIZE", e.getTextContent().trim());
			m.put("MINSIZE", e.getAttribute("minsize"));
			m.put("MAXSIZE", e.getAttribute("maxsize"));
			h.addElement(e.getAttribute("id"), m);
		}
		return h;
	}

	/**
	 * The connection pools of the node, each a map of NAME, SIZE (connections held), MAXSIZE,
	 * REQUESTS and REQUESTWAIT (requests that had to wait), as text; the pools live in the node's
	 * JVM, so only this JVM's node (noapp servername) is known, another node gives null.
	 */
	public static com.obbenor.woodstock.util.NameValuePairs getPoolUsage(String node) {
		if (node == null || !node.equals(Manager.getProperty("servername")))
			return null;
		com.obbenor.woodstock.util.NameValuePairs l = new com.obbenor.woodstock.util.NameValuePairs();
		String[] names = com.obbenor.woodstock.util.frame.pool.PoolManager.getPoolNames();
		for (int i = 0; names != null && i < names.length; i++) {
			try {
				HashMap m = new HashMap();
				m.put("NAME", names[i]);
				m.put("SIZE", String.valueOf(com.obbenor.woodstock.util.frame.pool.PoolManager.getSize(names[i])));
				m.put("MAXSIZE", String.valueOf(com.obbenor.woodstock.util.frame.pool.PoolManager.getMaximumSize(names[i])));
				m.put("REQUESTS", String.valueOf(com.obbenor.woodstock.util.frame.pool.PoolManager.getPoolRequests(names[i])));
				m.put("REQUESTWAIT", String.valueOf(com.obbenor.woodstock.util.frame.pool.PoolManager.getPoolWaitRequests(names[i])));
				l.addElement(names[i], m);
			} catch (Exception e) {
				out.logException("[BaseUIGlobals] pool " + names[i], e);
			}
		}
		return l;
	}

	/** How full the database of the UI's pool is: percent, used MB, total MB; null when not known. */
	public static int[] getDBUsage() {
		try {
			return com.obbenor.woodstock.util.frame.jdbc.JDBCService.getDBUsage(dbPool);
		} catch (Exception e) {
			out.logException("[BaseUIGlobals] database usage", e);
			return null;
		}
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
