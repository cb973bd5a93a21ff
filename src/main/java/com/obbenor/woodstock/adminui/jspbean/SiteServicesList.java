/*
 * Searches service instances by service type, by a fragment of the display name or by leading
 * letters, and renders the matches as an HTML table with paging, sort links, enable/disable
 * toggles and copy, edit and delete links. It then filters them by the caller's rights and, in
 * cluster mode, by the node each instance is pinned to. search() must run before getList(),
 * because it leaves the results, the paging position, the sort order and the query string in
 * fields that getList() reads. A second path, initInfo() followed by serviceInfo() or getSchema(),
 * loads one instance into sii and renders a summary of its settings. That summary adds red notes
 * beside certificate, cipher, algorithm and key-store values that fail the security checks at the
 * end of the class. The database pool name and the cluster flag are static and read once when the
 * class loads.
 */
package com.obbenor.woodstock.adminui.jspbean;

import com.obbenor.refactor.util.URLDecoder;
import com.obbenor.refactor.util.URLEncoder;
import com.obbenor.security.kcapi.CACertificateInfo;
import com.obbenor.security.kcapi.PrivateKeyInfo;
import com.obbenor.security.kcapi.TrustedCertificateInfo;
import com.obbenor.security.nist.AlgMapping;
import com.obbenor.security.nist.InvalidAlgorithmException;
import com.obbenor.security.nist.SCICrypto;
import com.obbenor.security.nist.SCISecurityMode;
import com.obbenor.woodstock.adminui.servlet.CSRFInfo;
import com.obbenor.woodstock.noapp.NoAppServer;
import com.obbenor.woodstock.services.SDI;
import com.obbenor.woodstock.services.SII;
import com.obbenor.woodstock.ui.ASIUIGlobals;
import com.obbenor.woodstock.ui.BaseUIGlobals;
import com.obbenor.woodstock.ui.IServiceHandler;
import com.obbenor.woodstock.ui.ServiceDefinition;
import com.obbenor.woodstock.ui.ServiceEditor;
import com.obbenor.woodstock.ui.ServiceVar;
import com.obbenor.woodstock.ui.ServiceVarGroup;
import com.obbenor.woodstock.ui.SessionData;
import com.obbenor.woodstock.ui.SessionDataContainer;
import com.obbenor.woodstock.ui.SessionInfo;
import com.obbenor.woodstock.ui.UIPermissions;
import com.obbenor.woodstock.ui.UserAutho;
import com.obbenor.woodstock.ui.jspbean.LangBean;
import com.obbenor.woodstock.ui.jspbean.UIBeanBase;
import com.obbenor.woodstock.util.NameValue;
import com.obbenor.woodstock.util.NameValuePairs;
import com.obbenor.woodstock.util.Util;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.util.frame.schedule.Schedule;
import com.obbenor.woodstock.util.xml.XMLUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *  Bean that searches service instances (SII) and renders the list of results.
 */
public class SiteServicesList extends UIBeanBase {
   
	/**
	 * A "key=value" fragment with the value URL-encoded, such as "servicetype=X", "sname=Y" or
	 * "alpha=B". getList() appends it to every sort link and splits it back into a key and a
	 * decoded value for the toggle links.
	 */
	String query; // query as actual string
	/**
	 * The last criterion search() used. Each branch of search() sets exactly one of these three
	 * and clears the other two, and a later request with dosearch=true replays them instead of the
	 * request parameters.
	 */
	String serviceType;
	String serviceName;
	String alphaSearch;
	/**
	 * Highest parameter version seen by initInfo(). serviceInfo() switches sii back to this
	 * version after rendering, so an older version chosen for display does not stay loaded.
	 */
	int hightestver = 0;
	/**
	 * The filtered matches that getList() pages through. It is null when nothing matched or when
	 * the last request ran no query and was not a paging request.
	 */
	SII[] searchResults;
	/**
	 * Zero-based index of the first row on the current page and the number of rows per page, both
	 * parsed from the request. Each keeps its earlier value when parsing fails.
	 */
	int pos;
	int num;
	/**
	 * -1 means unset. The first search() copies num into it and it is not changed afterwards, so
	 * the jumpbar and every sort link keep the page size of that first request.
	 */
	int stepSize = -1;
	/**
	 * HTML heading for the result list. It can contain a <br> tag, and the value the user typed is
	 * passed through processHTMLDisplayValue before it is appended.
	 */
	private String displayquery; // query as display string
	/**
	 * search() normalizes these two, so only "ASC" or "DESC" and "DISPLAY_NAME" or "DEF_NAME"
	 * reach the SQL order clause.
	 */
	private String order;
	private String ordertype;
	private boolean isAdmin;
	private boolean isOperator;
	/**
	 * Every access level stays BLOCKED until init() reads the session's authorization.
	 */
	long adminAccess = UIPermissions.BLOCKED;
	long businessUserAccess = UIPermissions.BLOCKED;
	long operatorUserAccess = UIPermissions.BLOCKED;
	/**
	 * The single instance loaded by initInfo(). serviceInfo(), getSchema() and serviceInfoTitle()
	 * all read it.
	 */
	SII sii;
	/**
	 * Variable groups of sii for the current display type. They are also handed to each
	 * ServiceEditor built for a special handler.
	 */
	NameValuePairs siInfoVars;
	public ServiceDefinition sdef;
	/**
	 * True when the request has showAdvanced=on. It adds the advanced-state column, and every
	 * generated link carries it forward as on or off.
	 */
	private boolean hasAdvanced = false;
	/**
	 * True when the node "all" is chosen or the chosen node is unavailable. It hides the enabled
	 * and advanced-state columns and takes 5 off the column count.
	 */
	private boolean skipColumns = false;
	private static boolean cluster = false;

	/**
	 * Starts at the local engine server name. search() and getList() replace it with the node
	 * chosen in the request.
	 */
	private String nodeName = Manager.getProperty("EngineServername"); // the node chosen, else the local node
	private static String dbPool;
	private boolean isCertExpired = false;

	static {
		// Runs once per class load. Any cluster value other than "false" after trimming, such as
		// "true" or " yes ", turns cluster mode on, and a missing value leaves it off. An
		// exception is only logged, so dbPool stays null and cluster stays false.
		try {
			Properties p = Manager.getProperties();
			dbPool = (String) p.get("dbNoTransPool");
			String val = Manager.getProperty("cluster");
			if (val != null && !val.trim().equals("false"))
			    cluster = true;
			else
			    cluster = false;
		} catch (Exception e) {
			BaseUIGlobals.out.logException("[SiteServicesList] exception in static block", e);

		}
	}

	public SiteServicesList() {
		super();
	}
    
	/**
	 * @return true if user has 'SERVICES' administrator privileges.
	 */
	public boolean isAdmin() {
		return isAdmin;
	}
    
	/**
	 * Resets the flags and then derives them again from the session, so rights from an earlier
	 * request do not carry over. A missing SessionInfo makes getAutho() throw inside the try; the
	 * catch only logs it, so every access level that was reset stays BLOCKED.
	 */
	public void init(HttpSession session) {

		SessionInfo sessionInfo = (SessionInfo) session
				.getAttribute("SessionInfo");
		adminAccess = UIPermissions.BLOCKED;
		businessUserAccess = UIPermissions.BLOCKED;
		isAdmin = false;
		isOperator = false;

		try {
			// Any level other than BLOCKED makes the user an admin. Write access, which the toggle
			// links need, is checked separately through adminAccess == WRITE in getList().
			adminAccess = UIPermissions.checkPermission(sessionInfo.getAutho(),
					"SERVICES");
			// if that's not set then this user may still have another user's
			// role
			// even, such as Business Process Monitor
			if (adminAccess != UIPermissions.BLOCKED) {
				isAdmin = true;
				if (BaseUIGlobals.out.debug)
				    BaseUIGlobals.out.logDebug("[SiteServiceList] Service Writer");
			}
			// getList() uses this business level only when it equals WRITE, to offer the assignbp
			// edit link and the delete link to non-admins.
			businessUserAccess = UIPermissions.checkPermission(sessionInfo
					.getAutho(), "BPMANAGE");

			operatorUserAccess = UIPermissions.checkPermission(sessionInfo
					.getAutho(), "OPERATIONS");
			if (operatorUserAccess != UIPermissions.BLOCKED) {
				isOperator = true;
				if (BaseUIGlobals.out.debug)
				    BaseUIGlobals.out.logDebug("[SiteServiceList] Operator");
			}

		} catch (Exception ex) {

			BaseUIGlobals.out.logException("[SiteServiceList] init", ex);
		}
	}

	/**
	 * Runs the query and stores state for getList(). It returns false only when nothing is found
	 * outside cluster mode; in cluster mode an empty result still returns true. When the result is
	 * empty it also sets the request attribute "msg" to an alert image followed by a no-services
	 * label.
	 */
	public boolean search(HttpSession session, HttpServletRequest request,
			HttpServletResponse response) {

		if (BaseUIGlobals.out.debug)
		    BaseUIGlobals.out.logDebug("[SiteServicesList] response: " + response);
		setLang((LangBean) session
				.getAttribute("langbean"));

		// init() must run before the filter loop below, because that loop reads isAdmin to decide
		// whether the assignbp check applies.
		init(session);

		SessionInfo sessInfo = (SessionInfo) session
				.getAttribute("SessionInfo");
		UserAutho authoObj = null;
		SessionData sd = null;
		if (sessInfo != null) {
			authoObj = sessInfo.getAutho();
			// Session data is used only to remember the last criterion, and only when the user's
			// authorization asks for cached search values.
			sd = SessionDataContainer.instance().getSessData(session.getId());
		}

		sdef = BaseUIGlobals.serviceDefinitions;

		SII[] silist = null;
		String servicetype = request.getParameter("servicetype");
		String servicename = request.getParameter("sname");
		String alphalist = request.getParameter("alpha");
		String dosearchFlag = request.getParameter("dosearch");
		String showAdvanced = request.getParameter("showAdvanced");
		NameValuePairs criteria = new NameValuePairs();
		order = request.getParameter("order");
		ordertype = request.getParameter("ordertype");

		// Any order other than DESC, compared trimmed and without case, becomes ASC. For example
		// "desc " gives "DESC", while null or "up" give "ASC".
		if (order != null && order.trim().equalsIgnoreCase("DESC"))
			order = "DESC";
		else
			order = "ASC";

		// "type" (exact) or "DEF_NAME" (any case) sort by definition name. Anything else,
		// including the "name" sent by the sort links, sorts by display name.
		if (ordertype != null
				&& (ordertype.equals("type") || ordertype.trim().equalsIgnoreCase("DEF_NAME")))
			ordertype = "DEF_NAME";
		else
			ordertype = "DISPLAY_NAME";

		// dosearch=true replays the criterion stored in the fields and ignores whatever the
		// request sent.
		if (dosearchFlag != null && dosearchFlag.equals("true")) {
			servicetype = serviceType;
			servicename = serviceName;
			alphalist = alphaSearch;
		}

		// reload together with aserver switches to the named node. With no reload, an absent or
		// "false" useLocal resets to the local node, and useLocal=true keeps the node used before
		// so that paging stays on it.
		String useLocal = request.getParameter("useLocal");
		String reload = request.getParameter("reload");
		if (reload != null) {
			String tmp = request.getParameter("aserver");
			if (tmp != null)
				nodeName = tmp;
		} else if (useLocal == null || useLocal.equals("false")) {

			nodeName = Manager.getProperty("EngineServername");
			skipColumns = false;
		}

		if (BaseUIGlobals.out.debug) {
			BaseUIGlobals.out.logDebug("[SiteServicesList] search servicetype: "
					+ serviceType
					+ " servicename ="
					+ servicename
					+ " alphalist ="
					+ alphalist
					+ " dosearchFlag="
					+ dosearchFlag
					+ " nodeName="
					+ nodeName
					+ " useLocal="
					+ useLocal
					+ " reload=" + request.getParameter("reload"));
		}
		// Any value other than exactly "on" turns the advanced column off.
		hasAdvanced = "on".equals(showAdvanced) ? true : false;
		boolean didquery = false;
		// useLocal=true skips the query completely, which leaves the earlier searchResults in
		// place for the next page.
		if ((useLocal == null || !useLocal.equals("true")) && !didquery) {
			try {

				// Only the first present criterion is used, in the order service type, then name,
				// then letters.
				if (servicetype != null) {
					didquery = true;
					if (sd != null && authoObj != null)
						if (authoObj.cacheSearchByValue())
							sd.addValue("ServiceInstance_Type", servicetype);
					// The service type is URL-encoded into query, and the heading uses the
					// localized display name of the type's global group. When the type has no
					// global group, the heading shows the raw value, HTML-escaped.
					query = "servicetype=" + URLEncoder.encode(servicetype);
					NameValuePairs svc = sdef.getServiceGroups(servicetype,
							"global", null);
					if (svc != null)
						displayquery = langbean.getValue("listByServiceType")
								+ " :<br>"
								+ langbean.getValue((String) svc
										.getValue("displayname"));
					else
						displayquery = langbean.getValue("listByServiceType")
								+ " :<br>"
								+ BaseUIGlobals.processHTMLDisplayValue(servicetype);

					serviceType = servicetype;
					serviceName = null;
					alphaSearch = null;

					// The ORDER BY text becomes, for example, "upper(DISPLAY_NAME)  ASC", so
					// sorting is case-insensitive on the database side.
					silist = SII.list(servicetype, "upper(" + ordertype + ")  "
							+ order);
				} else if (servicename != null) {
					if (sd != null && authoObj != null)
						if (authoObj.cacheSearchByValue())
							sd.addValue("ServiceInstance_Name", servicename);
					// Builds a contains-match: the name is upper-cased, each underscore is escaped
					// so it matches literally, and % is added on both sides. For example "my_svc"
					// becomes "%MY\_SVC%". An empty name adds an empty pattern.
					StringBuffer search = new StringBuffer();
					didquery = true;
					if (servicename.length() > 0) {
						search.append("%");
						search.append(Util.replaceString(servicename, "_",
								"\\_").toUpperCase());
						search.append("%");
					}
					criteria
							.addElement("upper(DISPLAY_NAME)", search
									.toString());
					query = "sname=" + URLEncoder.encode(servicename);
					displayquery = langbean.getValue("searchByServiceName")
							+ ":<br>"
							+ BaseUIGlobals.processHTMLDisplayValue(servicename);

					serviceType = null;
					serviceName = servicename;
					alphaSearch = null;

					silist = SII.list(new String[] { "*" }, criteria,
							"upper(" + ordertype + ") " + order);
					if (BaseUIGlobals.out.debug)
					    BaseUIGlobals.out.logDebug("[SiteServicesList] search servicename: "
								+ serviceName);
				} else if (alphalist != null) {
					if (sd != null && authoObj != null)
						if (authoObj.cacheSearchByValue())
							sd.addValue("ServiceInstance_Alpha", alphalist);
					didquery = true;
					// A value other than "all" (in any case) becomes a prefix pattern, for example
					// "B" gives "B%". The heading shows only its first character, upper-cased.
					if (!alphalist.equalsIgnoreCase("all")) {
						criteria.addElement("upper(DISPLAY_NAME)", alphalist
								+ "%");
						silist = SII.list(new String[] { "*" }, criteria,
								"upper(" + ordertype + ") " + order);
						displayquery = langbean.getValue("listAlpha") + " '"
								+ Character.toUpperCase(alphalist.charAt(0))
								+ "'";
					} else {
						silist = SII.listAll("upper(" + ordertype + ") "
								+ order);
						displayquery = langbean.getValue("listAllServices");
					}
					query = "alpha=" + URLEncoder.encode(alphalist);

					serviceType = null;
					serviceName = null;
					alphaSearch = alphalist;
					if (BaseUIGlobals.out.debug)
					    BaseUIGlobals.out.logDebug("[SiteServicesList] search alpha: "
								+ alphaSearch);
				}

			} catch (Exception e) {

				// didquery may already be true here, so a failed query goes on through the filter
				// below with silist null and ends with no results.
				BaseUIGlobals.out.logException("[SiteServicesList] Exception in query", e);
			}
		}

		// Entries are dropped when they have no definition name or their definition has no global
		// group. Non-admins also lose every entry whose definition has no assignbp group. When no
		// query ran and useLocal is not "true", the results are cleared.
		if (didquery) { // if actually did a query
			SessionInfo sessionInfo = (SessionInfo) session
					.getAttribute("SessionInfo");
			String currentUserName = sessionInfo.getAutho().getUserName();

			Vector v = new Vector();
			if (silist != null) {
				for (int i = 0; i < silist.length; i++) {
					SII si = silist[i];

					if (BaseUIGlobals.out.debug)
					    BaseUIGlobals.out.logDebug("[SiteServicesList]: entry: " + si.toString());

					if (si.getDefName() == null)
						continue;

					NameValuePairs svc = sdef.getServiceGroups(si.getDefName(),
							"global", null);
					if (svc == null) {
						continue;
					}

					if (!isAdmin) {
						svc = sdef.getServiceGroups(si.getDefName(),
								"assignbp", null);
						if (svc != null) {
							v.addElement(si);
						}
					} else
						v.addElement(si); // user is admin, just add.
				}
			}

			if (v.size() > 0) {
				// In cluster mode only instances pinned to nodeName are kept, and the node "all"
				// keeps them all. Only this branch re-sorts by type display name in memory. The
				// other branch keeps the database order, which for a type sort is by definition
				// name.
				if (cluster) {

					Vector temp = new Vector();

					// add in only services pinned to the selected node

					int j = 0;

					for (int k = 0; k < v.size(); k++) {
						SII sii = (SII) v.get(k);

						if (checkNodePinTo(sii, nodeName)) {
							temp.add(sii);
							j++;
						}
					}
					// j counts the kept entries, so it always equals temp.size().
					if (j == 0)
						searchResults = null;
					else {
						searchResults = new SII[temp.size()];
						temp.copyInto(searchResults);
					}

					// A null searchResults reaches sortByType() when every entry was filtered out,
					// and sortByType() returns at once on null.
					if (ordertype.equals("DEF_NAME"))
						sortByType(searchResults, order.equals("ASC"));
				} else {
					searchResults = new SII[v.size()];
					v.copyInto(searchResults);
				}
			} else {
				searchResults = null;
			}

		} else if (useLocal == null || useLocal.equals("false"))
			searchResults = null;

		if (BaseUIGlobals.out.debug) {
			if (searchResults != null)
			    BaseUIGlobals.out.logDebug("[SiteServicesList] searchResults="
						+ searchResults.length + " for node =" + nodeName
						+ " useLocal =" + useLocal);
			else
			    BaseUIGlobals.out.logDebug("searchResults null for node =" + nodeName
						+ " useLocal =" + useLocal);
		}
			

		// If pos fails to parse, num is not parsed either, so both keep their earlier values. Both
		// start at 0 for a new bean.
		String stringStart = request.getParameter("pos");
		String stringNum = request.getParameter("num");
		try {
			pos = Integer.parseInt(stringStart);
			num = Integer.parseInt(stringNum);
		} catch (Exception e) {
			if (BaseUIGlobals.out.debug)
			    BaseUIGlobals.out.logDebug("[SiteServicesList] Could not parse pos or num!");
		}
		// Only the first search() sets the page size used by the links.
		if (stepSize == -1)
			stepSize = num;

		if (searchResults == null || searchResults.length == 0) {
			if (cluster)
				request.setAttribute("msg", langbean
						.getValue("images.alertbutton")
						+ langbean.getValue("Label.noServicesCluster"));
			else
				request.setAttribute("msg", langbean
						.getValue("images.alertbutton")
						+ langbean.getValue("Label.noServices"));
			if (cluster)
				return true;
			else
				return false;
		}

		return true;
	}

	public String getDisplayQuery() {
		return displayquery;
	}

	/**
	 * Renders the whole table from the state search() left behind, in this order: the cluster node
	 * chooser, the header and data rows, then the return button. The rows appear only when there
	 * are results. It may also change nodeName and skipColumns from the aserver parameter.
	 */
	public String getList(HttpSession session, HttpServletRequest request) {

		if (BaseUIGlobals.out.debug)
		    BaseUIGlobals.out.logDebug("[SiteServicesList] getList() session: " + session);
		if (BaseUIGlobals.out.debug)
		    BaseUIGlobals.out.logDebug("[SiteServicesList] getList() request: " + request);

		SessionInfo sessionInfo = (SessionInfo) session
				.getAttribute("SessionInfo");

		StringBuffer s = new StringBuffer(); // data
		StringBuffer total = new StringBuffer(); // all cumulative data
		StringBuffer returnBotton = new StringBuffer();

		String servicetype = request.getParameter("servicetype");
		String servicename = request.getParameter("sname");
		String alphalist = request.getParameter("alpha");
		String dosearchFlag = request.getParameter("dosearch");
		String className = "editSelection";

		int i, offset, displaycnt, columns, jumpbarCols;
		boolean _active;
		// displaycnt starts at the page size and is shortened below for the last page. It feeds
		// only the "from–to of total" header.
		displaycnt = num;

		String tmp = request.getParameter("aserver");

		// An aserver parameter is honoured only in cluster mode. Choosing "all" hides the per-node
		// columns.
		if (tmp != null && cluster) {
			nodeName = tmp;
			if (nodeName.equalsIgnoreCase("all"))
				skipColumns = true;
			else
				skipColumns = false;
		}

		// The full layout has 14 columns. It drops to 9 when skipColumns is set and to 11 without
		// the advanced column. The jumpbar cell spans 6 of them and the cell beside it spans the
		// rest.
		columns = 14;
		jumpbarCols = 6;

		// Only a specific node in cluster mode is checked. When that node is unavailable, the
		// state columns are hidden and the delete link is offered even for active instances.
		boolean isNodeAvailable = true;

		if (nodeName != null && !nodeName.equalsIgnoreCase("all") && cluster) {
			isNodeAvailable = ASIUIGlobals.isNodeAvailable(nodeName);
			if (!isNodeAvailable)
				skipColumns = true;
		}
		// Delete needs exactly WRITE on SII_DELETE; any lesser level hides the link.
		boolean hasDeletePerm = (UIPermissions.checkPermission(sessionInfo
				.getAutho(), "SII_DELETE") == UIPermissions.WRITE);

		total.append("<table cellpadding=0 cellspacing=0 border=0 width=580>\n");

		if (searchResults != null && searchResults.length > 0) {

			// Worked case: with 23 results, pos 20 and num 10, displaycnt becomes 3 and the header
			// reads 21 to 23 of 23.
			if (pos + num > searchResults.length) {
				displaycnt = searchResults.length - pos;
			}

			// The jumpbar links carry useLocal=true, so the next request pages through the stored
			// results instead of querying again.
			String parms = getParms(request);
			String jumpbar = jumpbar("./Page?next=page.siteservices"
					+ "&useLocal=true" + "&showAdvanced="+ ( hasAdvanced ? "on" : "off" )+ parms.toString() , langbean
					.getValue("Label.Services"), searchResults.length, stepSize,
					pos);

			if (skipColumns)
				columns = columns - 5;
			else if (!hasAdvanced)
				columns = columns - 3;

			// Results of search
			s.append("<tr>\n");
			s.append("<td class=\"searchNavHdr\" colspan=\"").append(
					jumpbarCols).append("\" align=\"left\">\n");
			// pos is zero-based, so it is shown plus one. For example pos 0 with 10 rows gives
			// "1", "10" and the total.
			s.append(MessageFormat.format(langbean
					.getHTMLValue("Label.ServicesSearchResults"),
					new Object[] { Integer.valueOf(pos + 1),
							Integer.valueOf(pos + displaycnt),
							Integer.valueOf(searchResults.length) }));
			s.append("</td>\n<td colspan=\"").append(columns - jumpbarCols)
					.append("\" align=\"right\">\n");
			s.append(jumpbar);
			s.append("</td>\n</tr>\n");
			s.append("<tr><td colspan=\"").append(columns).append(
					"\" height=\"1\">\n");
			makeImage(s, "images.spacer", null, "1", null);
			s.append("</td></tr>\n");

			addHSpace(s, columns);
			s.append("<tr>\n");
			addVSpace(s);

			// The enabled column exists only when per-node columns are shown, and it matches the
			// toggle cell in each row.
			if (!skipColumns) {
				s.append("<td class='whiteTblHdr' width=40>&nbsp;");
				s.append(langbean.getValue("enabled"));
				s.append("</td>\n");
				addVSpace(s, "whiteTblHdr", "1", "3");
			}

			// Admin rows hold copy, edit and delete icons, so their select column is wider. The
			// name column below shrinks to keep the table width.
			if (isAdmin)
				s.append("<td nowrap class='whiteTblHdr' align='center' width=100>");
			else
				s.append("<td nowrap class='whiteTblHdr' align='center' width=60>");

			s.append("&nbsp;");
			s.append(langbean.getValue("Label.Select"));
			s.append("</td>\n");
			addVSpace(s, "whiteTblHdr", "1", "3");
			addVSpace(s, "whiteTblHdr", "2", "3");

			if (isAdmin)
				s.append("<td width=100 class='whiteTblHdr'>");
			else
				s.append("<td width=160 class='whiteTblHdr'>");
			s.append("&nbsp;");

			// Label name
			s.append(langbean.getValue("Label.Name"));

			// Add sort arrows
			// Sort by name ascending
			s.append(" <a href=\"./Page?next=page.siteservices&");
			// All four sort links reset to pos=0 and use stepSize. In cluster mode they add
			// aserver and reload=true so that search() stays on the current node.
			s.append( "showAdvanced="+ ( hasAdvanced ? "on" : "off" )+"&");
			s.append("order=ASC&ordertype=name&");
			if (cluster) {
				s.append("aserver=" + BaseUIGlobals.safeURLEncode(nodeName)
						+ "&");
				s.append("reload=true&");
			}
			// query already holds a URL-encoded value. It is HTML-escaped here because it sits
			// inside an href attribute.
			s.append(BaseUIGlobals.processHTMLDisplayValue(query));
			s.append("&pos=0&num=");
			s.append(stepSize);
			s.append("\" onMouseover=\"window.status='");
			// An apostrophe in the label would end the JavaScript string in window.status, so it
			// is replaced by an escaped entity.
			s.append(
					langbean.getValue("Label.sortAscending").replace("'",
							"\\&#39;")).append("'; return true;\"");
			s.append(" onMouseout=\"window.status=''; ");
			s.append("return true;\">");
			makeImage(s, "images.sortup", null, null, null, "vspace=3");
			s.append("</a>");

			// Sort by name descending
			s.append(" <a href=\"./Page?next=page.siteservices&");
			s.append( "showAdvanced="+ ( hasAdvanced ? "on" : "off" )+"&");
			s.append("order=DESC&ordertype=name&");
			if (cluster) {
				s.append("aserver=" + BaseUIGlobals.safeURLEncode(nodeName)
						+ "&");
				s.append("reload=true&");
			}
			s.append(BaseUIGlobals.processHTMLDisplayValue(query));
			s.append("&pos=0&num=");
			s.append(stepSize);
			s.append("\" onMouseover=\"window.status='");
			s.append(
					langbean.getValue("Label.sortDescending").replace("'",
							"\\&#39;")).append("'; return true;\"");
			s.append(" onMouseout=\"window.status=''; ");
			s.append("return true;\">");
			makeImage(s, "images.sortdown", null, null, null, "vspace=3");
			s.append("</a>");
			s.append("</td>\n");

			addVSpace(s, "whiteTblHdr", "1", "3");
			addVSpace(s, "whiteTblHdr", "2", "3");

			// Label type
			s.append("<td width=100 class='whiteTblHdr' nowrap>&nbsp;");
			// The type sort links send ordertype=type, which search() maps to DEF_NAME.
			s.append(langbean.getValue("Label.Type"));
			// Add sort arrows
			// Sort by type ascending
			s.append(" <a href=\"./Page?next=page.siteservices&");
			s.append( "showAdvanced="+ ( hasAdvanced ? "on" : "off" )+"&");
			s.append("order=ASC&ordertype=type&");
			if (cluster) {
				s.append("aserver=" + BaseUIGlobals.safeURLEncode(nodeName)
						+ "&");
				s.append("reload=true&");
			}
			s.append(BaseUIGlobals.processHTMLDisplayValue(query));
			s.append("&pos=0&num=");
			s.append(stepSize);
			s.append("\" onMouseover=\"window.status='");
			s.append(
					langbean.getValue("Label.sortAscending").replace("'",
							"\\&#39;")).append("'; return true;\"");
			s.append(" onMouseout=\"window.status=''; ");
			s.append("return true;\">");
			makeImage(s, "images.sortup", null, null, null, "vspace=3");
			s.append("</a>");

			// Sort by type descending
			s.append(" <a href=\"./Page?next=page.siteservices&");
			s.append( "showAdvanced="+ ( hasAdvanced ? "on" : "off" )+"&");
			s.append("order=DESC&ordertype=type&");
			if (cluster) {
				s.append("aserver=" + BaseUIGlobals.safeURLEncode(nodeName)
						+ "&");
				s.append("reload=true&");
			}
			s.append(BaseUIGlobals.processHTMLDisplayValue(query));
			s.append("&pos=0&num=");
			s.append(stepSize);
			s.append("\" onMouseover=\"window.status='");
			s.append(
					langbean.getValue("Label.sortDescending").replace("'",
							"\\&#39;")).append("'; return true;\"");
			s.append(" onMouseout=\"window.status=''; ");
			s.append("return true;\">");
			makeImage(s, "images.sortdown", null, null, null, "vspace=3");
			s.append("</a>");

			s.append("</td>\n");

			// The advanced-state header appears only when requested and when per-node columns are
			// not hidden, the same rule each row uses below.
			if (hasAdvanced && !skipColumns) {

				//
				// Add the column Advanced Service State here
				//

				addVSpace(s, "whiteTblHdr", "1", "3");
				addVSpace(s, "whiteTblHdr", "2", "3");
				s.append("<td width=\"100\" class=\"whiteTblHdr\">&nbsp;");
				s.append(langbean.getValue("BPMonitor.SrvConfig.AdvState"));
				s.append("</td>\n");
			}
			addVSpace(s);
			s.append("</tr>\n");

			// This border row spans columns - 2 between two 1-pixel border cells.
			addHSpace(s, columns);
			s.append("<tr>");
			addVSpace(s, "tblBorder", "1", "1");
			s.append("<td class=\"bodyspacer\" colspan=\"").append(columns - 2)
					.append("\" height=\"1\">");
			makeImage(s, "images.spacer", null, "1", null);
			s.append("</td>");
			addVSpace(s, "tblBorder", "1", "1");
			s.append("</tr>");

			addHSpace(s, columns);

			// The spacer pattern has three cells when the per-node columns are hidden and five
			// otherwise, matching the row layout.
			if (skipColumns)
				addTblSpacer(s, new String[] { "1", "2", "2" }, "tblBorder",
						className, "4");
			else
				addTblSpacer(s, new String[] { "1", "1", "2", "2", "2" },
						"tblBorder", className, "4");

			String encodedName;
			String encodedDisplayName, displayname;

			// schedExists and _active are reset for every row. className starts at "editSelection"
			// and alternates from the second row onward.
			boolean schedExists = false;
			offset = pos;
			_active = false;

			// A single connection serves the schedule lookups for every row on the page, and the
			// finally block returns it to the pool.
			Connection conn = null;

			try {
				conn = JDBCService.getConnection(dbPool);

				// A pos past the end, for example after a new search returned fewer rows, falls
				// back to the first page. A pos equal to the length renders no rows.
				if (offset > searchResults.length) {
					offset = 0;
					pos = 0;
				}

				// At most num rows are rendered, starting at pos. Any exception in a row ends the
				// loop, the catch below logs it, and the rows already appended stay.
				for (i = 0; i < num && offset < searchResults.length; ++i, ++offset) {
					SII data = searchResults[offset];

					// The definition is looked up by name when the instance does not carry it.
					SDI sdi = data.getSDI();
					if (sdi == null)
						sdi = SDI.getSDI(data.getDefName());

					boolean isAdapter = sdi.isAdapter();
					
					String adapterType =  sdi.getLittleAType();

					// siiState stays 1 when the per-node columns are hidden, so no status command
					// is sent. Otherwise it comes from the node and is -1 when it cannot be
					// determined.
					int siiState = 1;

					if (!skipColumns) {
					    siiState = getAdapterState(data, nodeName);
					}

					// servicetype is reused here to hold the localized type name shown in the type
					// column.
					NameValuePairs svc = sdef.getServiceGroups(
							data.getDefName(), "global", null);
					servicetype = langbean.getValue((String) svc
							.getValue("displayname"));

					// check for scheduled
					try {

						// Whether a schedule exists is passed to the statusChange script as "1" or
						// "0". A failed lookup counts as no schedule.
						if (Schedule.getScheduleByServiceName(data.getName(),
								conn) != null)
							schedExists = true;
						else
							schedExists = false;
					} catch (Exception e) {
						schedExists = false;
					}

					encodedName = BaseUIGlobals.safeURLEncode(data.getName());
					displayname = data.getDisplayName();
					encodedDisplayName = BaseUIGlobals
							.processHTMLDisplayValue(displayname);
					if (data.getActiveStatus() == 1)
						_active = true;
					else
						_active = false;

					// Rows alternate between two style classes, starting with "editSelection" on
					// the first row.
					if (i > 0) {
						if (className.equals("editSelection"))
							className = "grayEditSelection";
						else
							className = "editSelection";
					}

					s.append("<tr>");
					addVSpace(s);

					if (!skipColumns) {
						s.append("<td align='center' class='").append(className)
								.append("'>");

						// The enable toggle needs write access on SERVICES for non-system
						// services. System services need operator access instead.
						boolean isServiceWriter = ((isAdmin && adminAccess == UIPermissions.WRITE));
						
						// licensed, not an adapter on JVM type 1, and the node is available
						if ((data.isLicensed() && (!isAdapter || NoAppServer.Current_JVM != 1)) && isNodeAvailable) {

							// When the user lacks the right for this kind of service, the status
							// is only shown as an image and no toggle is rendered.
							if ((data.getSystemService() == 0 && isServiceWriter)
									|| (data.getSystemService() == 1 && isOperator)) {

								// CSRF -- builds href with  CSRF token 
								Map<String, String> URLParms = new TreeMap<String, String>();
								// The TreeMap keeps the toggle's parameters sorted by key.
								// CSRFInfo adds the token to this map before the href script is
								// built.
								ArrayList<String[]> otherJSParams = new ArrayList<String[]>();

								s.append("<a ");

								URLParms.put("next","page.siteservices");

                                URLParms.put("showAdvanced", hasAdvanced ? "on":"off");

								URLParms.put("aserver",nodeName);

								URLParms.put("reload","true");

								URLParms.put("order",order);

								URLParms.put("ordertype",ordertype);

								// The query is split at the first "=" and its value decoded back.
								// For example "sname=my%20svc" gives key sname and value "my svc".
								// A query with no "=" is stored under an empty key.
								if (query.contains("=")) {
									int equalindex = query.indexOf("=");
									String first = query.substring(0, equalindex);
									String last = query.substring(equalindex+1);
									URLParms.put(first,URLDecoder.decode(last));
								} 
								else
									URLParms.put("",query);

								URLParms.put("pos",Integer.toString(pos));
								URLParms.put("num",Integer.toString(num));
								URLParms.put("type","setstatus");

								// An active instance asks for status 0, or status 1 when the node
								// reports state 7. Its button always shows the on image.
								if (data.getActiveStatus() == 1) {
									// the status to set depends on the adapter state
									if(siiState != 7)
										URLParms.put("status",Integer.toString(0));
									else
										URLParms.put("status",Integer.toString(1));

									URLParms.put("service", data.getName());

									otherJSParams.add(new String[] {"","true"});
									otherJSParams.add(new String[] {(schedExists) ? "1":"0","false"});

									s.append(BaseUIGlobals.createSecureHREFAttributeJavaScript("statusChange","./GetService",CSRFInfo.addTokenToMap(request, URLParms),true,otherJSParams));
									s.append(" >");
									makeImage(s, "images.Deployment.onbutton",
											null, null, null, "align='top'");
								} else {
									// An inactive instance always asks for status 1. Its image is
									// on only for SF adapters whose node state is 7 or 0, and off
									// for every other case.
									URLParms.put("status",Integer.toString(1));

									URLParms.put("service", data.getName());

									otherJSParams.add(new String[] {"","true"});
									otherJSParams.add(new String[] {(schedExists) ? "1":"0","false"});

									s.append(BaseUIGlobals.createSecureHREFAttributeJavaScript("statusChange","./GetService",CSRFInfo.addTokenToMap(request, URLParms),true,otherJSParams));

									s.append(" >");

									if (isAdapter) {

										/*
										 * Only SF adapters may show the ON
										 * button, depending on their state
										 */
										if ("SF".equals(adapterType))

										{
											if (siiState == 7) {

												makeImage(
														s,
														"images.Deployment.onbutton",
														null, null, null,
														"align='top'");

											} else if (siiState == 0) {
												makeImage(
														s,
														"images.Deployment.onbutton",
														null, null, null,
														"align='top'");

											} else {

												makeImage(s, "images.offbutton",
														null, null, null,
														"align='top'");
											}
										}

										else {

											// NOT an SF adapter - display OFF
											makeImage(s, "images.offbutton",
													null, null, null,
													"align='top'");

										}

									}
									
									else {
										makeImage(s, "images.offbutton", null,
												null, null, "align='top'");
									}
								}
								s.append("</a>");
							} else if (data.getActiveStatus() == 1) {
								makeImage(s, "images.selectedinactive_one",
										null, null, null, "align='top'");
							} else {
								makeImage(s, "images.offbutton", null, null,
										null, "align='top'");
							}
						} else {
							// Unlicensed instances, adapters excluded on this JVM type, and
							// instances on an unavailable node always show the off image.
							makeImage(s, "images.offbutton", null, null, null,
									"align='top'");
						}
						s.append("</td>");
						addVSpace(s);
					}

					// Admins get copy always, edit unless showEditButton() refuses, and delete
					// when they hold the permission and the instance is inactive or its node is
					// unavailable.
					if (isAdmin) {
						s.append("<td nowrap align='left' class='").append(
								className).append("'>&nbsp;");

							// Copy this service - passing in by InternalName

						s.append("<a href=\"./GetService?WizardAction=copy&");
						// encodedName is the URL-encoded internal name. displayname is passed
						// HTML-escaped, not URL-encoded.
						s.append("service=").append(encodedName).append("&");
						s.append("type=instance").append("&");
						s.append(uniqueKey());

						if (cluster) {
							s.append("&aserver=" + BaseUIGlobals.safeURLEncode(nodeName)
									+ "&");
							s.append("reload=true");
						}
						s.append("&bad=page.siteservices");
						s.append("&displayname=").append(encodedDisplayName);
						s.append("\" onMouseOver=\"window.status='");
						s.append(
								langbean.getValue("Action.copy").replace("'",
										"\\&#39;")).append(
								"'; return true;\"");
						s.append(" onMouseOut=\"");
						s.append("window.status=''; return true;\">");
						makeImage(s, "images.copy", null, null, null,
								"align='bottom'");
						s.append("</a>&nbsp;&nbsp;");


						if (showEditButton(data.getDefName(), _active)) 
						{

							s
									.append("<a href=\"./GetService?WizardAction=edit&");
							s.append("service=").append(encodedName).append("&");
							s.append("type=instance").append("&");
							s.append(uniqueKey());

							if (cluster) {
								s.append("&aserver="
												+ BaseUIGlobals
														.safeURLEncode(nodeName)
												+ "&");
								s.append("reload=true");
							}
							s.append("&bad=page.siteservices");
							s.append("&displayname=").append(
									encodedDisplayName);
							s.append("\" onMouseOver=\"window.status='");
							s.append(
									langbean
											.getValue("Action.edit").replace("'", "\\&#39;")).append(
									"'; return true;\"");
							s.append(" onMouseOut=\"");
							s.append("window.status=''; return true;\">");
							makeImage(s, "images.edit", null, null, null,
									"align='bottom'");
							s.append("</a>");

						}

						// Delete links use subtype 3 and return to the site services page. The
						// onClick confirm text comes from getDeleteWarning().
						if (hasDeletePerm && (!isNodeAvailable || !_active)) {
							s.append("<a href=\"./InvokeResDelete?");
							s.append("fromLoc").append(
									"=");
							s.append("list");
							s.append("&objType=");
							s.append("INSTANCESERVICE").append("&");
							s.append("location").append(
									"=");
							s.append("Deployment").append("&");
							s.append("subtype").append(
									"=");
							s.append(3).append(
									"&");
							s.append("deleteId").append(
									"=");
							s.append(encodedName);

							if (cluster) {
								s.append("&aserver=" + BaseUIGlobals.safeURLEncode(nodeName)
										+ "&");
								s.append("reload=true");
							}

							s.append("&bad=page.siteservices&");

							s.append(uniqueKey());

							s.append("\" onMouseOver=\"window.status='");
							s.append(
									langbean.getValue("Action.Delete").replace(
											"'", "\\&#39;"))
									.append("'; return true;\"");

							s.append(" onMouseOut=\"");
							s.append("window.status=''; return true;\"");
							s.append(getDeleteWarning(true,
									encodedDisplayName));
							s.append(">");
							makeImage(s, "images.delete", null, null, null,
									"align='absbottom'");
							s.append("</a>");
						}
					} else if (businessUserAccess == UIPermissions.WRITE) {
						s.append("<td align='center' class='").append(
								className).append("'>&nbsp;");
						// add the edit link here - assignbp page
						if (showEditButton(data.getDefName(), _active)) 
						{

							s
									.append("<a href=\"./GetService?WizardAction=edit&");
							s.append("service=").append(encodedName).append("&");
							s.append("type=assignbp").append("&");
							s.append(uniqueKey());

							if (cluster) {
								s.append("&aserver=" + BaseUIGlobals.safeURLEncode(nodeName) + "&");
								s.append("reload=true");
							}
							s.append("&bad=page.siteservices");
							s.append("&displayname=").append(
									encodedDisplayName);
							s.append("\" onMouseOver=\"window.status='");
							s.append(
									langbean
											.getValue("Action.edit").replace("'", "\\&#39;")).append(
									"'; return true;\"");
							s.append(" onMouseOut=\"");
							s.append("window.status=''; return true;\">");
							makeImage(s, "images.edit", null, null, null,
									"align='bottom'");
							s.append("</a>");
						}

						if (hasDeletePerm && (!isNodeAvailable || !_active)) {
							s.append("<a href=\"./InvokeResDelete?");
							s.append("fromLoc").append(
									"=");
							s.append("list");
							s.append("&objType=");
							s.append("INSTANCESERVICE").append("&");
							s.append("location").append(
									"=");
							s.append("Deployment").append("&");
							s.append("subtype").append(
									"=");
							s.append(3).append(
									"&");
							s.append("deleteId").append(
									"=");
							s.append(encodedName);

							if (cluster) {
								s.append("&aserver=" + BaseUIGlobals.safeURLEncode(nodeName)
										+ "&");
								s.append("reload=true");
							}

							s.append("&bad=page.siteservices&");

							s.append(uniqueKey());

							s.append("\" onMouseOver=\"window.status='");
							s.append(langbean.getValue("Action.Delete")
									.replace("'", "\\&#39;"))
									.append("'; return true;\"");

							s.append(" onMouseOut=\"");
							s.append("window.status=''; return true;\"");
							s.append(getDeleteWarning(true,
									encodedDisplayName));
							s.append(">");
							makeImage(s, "images.delete", null, null, null,
									"align='absbottom'");
							s.append("</a>");
						}
					}

					// This closes the action cell opened by the admin or the business-user branch.
					s.append("</td>\n");
					addVSpace(s);

					addVSpace(s, className, "2", "1");

					// The internal name is URL-encoded and then JavaScript-encoded because it sits
					// in a JavaScript string inside an href. The status-bar text escapes
					// apostrophes with a backslash for the same reason.
					s.append("<td class='").append(className).append("'>");
					s
							.append(
									"<a href=\"javascript:infoWin('./Page?next=page.siteserviceinfo&")
							.append(uniqueKey()).append("&").append(
									"type=instance&").append("service=', '")
							.append(
									BaseUIGlobals.processJavaScriptEncode(URLEncoder
											.encode(data.getName()))).append("')\"")
							.append(
									" onMouseover=\"window.status='")
							.append(
									Util.replaceString(BaseUIGlobals.processHTMLDisplayValue(displayname), "'", "\\'")).append(" ")
							.append(langbean.getValue("Information")).append("'; return true;\" ")
							.append("onMouseOut=\"window.status=''; return true;\" class='selectResource'>")
							.append(
									BaseUIGlobals.processHTMLDisplayValue(displayname)).append("</a>");
					s.append("</td>\n");

					addVSpace(s);

					addVSpace(s, className, "2", "1");

					// servicetype here is the localized type display name taken from the global
					// group.
					s.append("<td class='").append(className).append("'>");
					s.append(
							BaseUIGlobals
									.processHTMLDisplayValue(servicetype))
							.append("</td>\n");

					// For adapters this cell shows the helper's advanced state followed by a
					// status: the node state label for SF adapters and enabled or disabled for
					// others. Non-adapters get only a space.
					if (hasAdvanced && !skipColumns) {

						addVSpace(s);

						addVSpace(s, className, "2", "1");

						s.append("<td align='left' class='").append(className)
								.append("'>");

						if (isAdapter) {

							s.append(AdapterAdvStateHelper.getAdapterAdvState(
									langbean, data.getName(), nodeName, 0));

							if ("SF".equals(adapterType)) {

								s.append("&nbsp;").append(
										getAdapterDisplayState(data, siiState));

							} else {


								if (_active) {
									s.append("&nbsp;").append(
											langbean.getValue("enabled"));
								} else {
									s.append("&nbsp;").append(
											langbean.getValue("disabled"));

								}

							}

						}

						s.append("&nbsp;").append("</td>\n");
					}
				
					addVSpace(s);

					s.append("</tr>\n");


				}
			} catch (Exception e) {
				BaseUIGlobals.out.logException("[SiteServicesList] Exception in getList", e);
			} finally {
				// The connection is returned even when a row throws.
				JDBCService.freeConnection(dbPool, conn);
			}

			if (skipColumns)
				addTblSpacer(s, new String[] { "1", "2", "2" }, "tblBorder",
						className, "2");
			else
				addTblSpacer(s, new String[] { "1", "1", "2", "2", "2" },
						"tblBorder", className, "2");

			addHSpace(s, columns);

			s.append("<tr><td colspan=\"").append(columns).append(
					"\" align=\"right\" height=\"1\">\n");
			makeImage(s, "images.spacer", null, "1", null);
			s.append("</td>\n</tr>\n");
			s.append("<tr><td colspan=\"").append(columns).append(
					"\" align=\"right\">\n");
			s.append(jumpbar);
			s.append("</td>\n</tr>\n");
		}

		// With no results, a 50-pixel spacer row fills the space the rows would take.
		if (searchResults == null || searchResults.length == 0) {
			returnBotton.append("<tr>\n<td colspan=\"").append(columns)
					.append("\" height=\"50\" class=\"bodyspacer\">");
			returnBotton.append("</td>\n</tr>\n");
		}
		returnBotton.append("<tr>\n<td colspan=\"").append(columns).append(
				"\" height=\"7\" class=\"bodyspacer\">");
		makeImage(returnBotton, "images.spacer", null, "7", null);
		returnBotton.append("</td>\n</tr>\n");
		returnBotton.append("<tr>\n");
		returnBotton.append("<td height=\"23\" align=\"right\" colspan=\"")
				.append(columns).append("\" class=\"bodyspacer\">\n");
		// The return button goes back to the search page. Its status-bar text escapes apostrophes
		// for JavaScript, while its value attribute uses a plain entity.
		returnBotton
				.append("<input type='button' onclick=\"window.location='./Page?next=page.searchservices&");
		returnBotton.append(uniqueKey());
		
		returnBotton.append("'\" onMouseOver=\"this.style.cursor='pointer'; ");
		returnBotton.append("window.status='");
		returnBotton.append(
				langbean.getValue("wizard.Return").replace("'", "\\&#39;"))
				.append("'; return true;\"");
		returnBotton.append(" onMouseOut=\"");
		returnBotton.append("window.status=''; return true;\" ");
		returnBotton.append("onMouseDown=\"\" ");
		returnBotton.append("onMnuseUp=\"\" ");
		returnBotton.append("value='").append(
				langbean.getValue("wizard.Return").replace("'", "&#39;"));
		returnBotton.append("' name='Return'/>");
		returnBotton.append("</td>\n</tr>\n");

		StringBuffer nodeList = new StringBuffer();

		tmp = request.getParameter("cluster");

		// The node chooser appears in cluster mode, or whenever the request has cluster=true.
		boolean showClusterNodes = cluster || (tmp != null && tmp.equals("true"));

		if (showClusterNodes) {
			nodeList.append("<tr>\n");

			nodeList.append("<td colspan=\"");
			nodeList.append("6\"");
			nodeList.append(" align=");

			nodeList.append("\"left\">");

			// Changing the node in the list reloads this page with reload=true and the current
			// criteria, so search() queries again on the new node.
			OpsBean opsBean = new OpsBean();

			// local JS to do a search again when you switch nodes using the
			// list box

			String onChangeHL = "./Page?next=page.siteservices&"
					+ "showAdvanced=" +( hasAdvanced ? "on" : "off" )+"&"
					+"reload=true&cluster=true"
					+ getParms(request).toString();

			if (BaseUIGlobals.out.debug) {
			    BaseUIGlobals.out.logDebug("[SiteServiceList] create cluster node list servicetype ="
						+ servicetype
						+ " servicename="
						+ servicename
						+ " alphalist="
						+ alphalist
						+ " dosearchFlag=" + dosearchFlag);
				
			    BaseUIGlobals.out.logDebug("[SiteServiceList] onChangeHL=" + onChangeHL);
			}

			// "ALL" is appended after the real nodes, and choosing it sets nodeName to "ALL",
			// which every node check here compares without case.
			String[] tmpList = Util
					.getAllClusterNodes(true, false);

			String listWithAll[] = new String[tmpList.length + 1];

			System.arraycopy(tmpList, 0, listWithAll, 0, tmpList.length);

			listWithAll[tmpList.length] = "ALL";

			opsBean.setClusterNodes(listWithAll);

			opsBean.displayClusterNodesList(nodeList, nodeName, onChangeHL,
					session, true);

			nodeList.append("</td>\n");

			nodeList.append("<td colspan=\"");
			nodeList.append("8\"");
			nodeList.append(" align=\"");
			nodeList.append("right\"");

			nodeList.append(">&nbsp;</td>\n");

			nodeList.append("</tr>\n\n");

		}

		// The node chooser comes first, then the result rows only when there are results, then the
		// return button.
		total.append(nodeList.toString());
		if (searchResults != null && searchResults.length > 0)
			total.append(s.toString());

		total.append(returnBotton.toString());
		total.append("</table>\n");

		return total.toString();
	}

	// get ready to display a service
	public void initInfo(HttpSession session, HttpServletRequest request) {

		setLang((LangBean) session
				.getAttribute("langbean"));

		// The service parameter is URL-decoded before the lookup, and the loaded instance replaces
		// any earlier one in sii.
		String service = URLDecoder.decode(request.getParameter("service"));
		sii = SII.get(service); // get our SI

		// switch to different version if this one defined
		String service_parm_version = BaseUIGlobals
				.processHTMLDisplayValue(request.getParameter("parmversion"));

		// A parmversion that is not a number makes parseInt throw, and initInfo() does not catch
		// it.
		if (service_parm_version != null) {
			if (BaseUIGlobals.out.debug)
			    BaseUIGlobals.out.logDebug("[SiteServiceList].initInfo version="
						+ service_parm_version);

			int parm_version = Integer.parseInt(service_parm_version);
			int curver = sii.getParmVersion();

			// Worked case: if the instance is at version 5 and version 3 is requested, hightestver
			// becomes 5 and sii is reloaded at 3. serviceInfo() later reloads it at 5.
			if (curver > hightestver)
				hightestver = curver;

			sii.setParmVersion(parm_version);
			sii.reloadParms();

		}

		// sdef is set again here because the info page may not have run search() first.
		sdef = BaseUIGlobals.serviceDefinitions;
	}

	public String serviceInfoTitle() {
		return sii.getDisplayName();
	}

	/**
	 * Renders the settings summary of sii. The rows come from the groups of the requested type and
	 * then from the assignbp groups. A table of the adapter's advanced state follows for adapters.
	 * It returns an empty string when initInfo() found no instance.
	 */
	public String serviceInfo(HttpSession session, HttpServletRequest request) {

		setLang((LangBean) session
				.getAttribute("langbean"));

		StringBuffer buf = new StringBuffer();
		String type = request.getParameter("type");

		if (sii == null) {
			return "";
		}

		// The groups are built against the instance's own parameters, so rows that depend on
		// option values reflect its current settings.
		siInfoVars = sdef.getServiceGroups(sii.getDefName(), type, sii
				.getParms());

		String className = "grayStripe";
		Vector data = null;
		String serviceDesc = null;

		// Without groups for this type, only the fixed rows (type, description, internal name,
		// environment, group) are rendered.
		if (siInfoVars != null) {
			data = (Vector) siInfoVars.getValue("data");
			serviceDesc = (String) siInfoVars.getValue("displayname");
		}

		buf.append("<table cellpadding=0 cellspacing=0 border=0 width=600 valign='top'>\n");
		buf.append("<tr>");
		startStripeCell(buf, "WizardInputText", "colspan=4");
		buf.append(langbean.getValue("Label.ServiceSettings"));
		buf.append("</td>\n");
		buf.append("</tr>\n");
		addHSpace(buf, "4");
		addHSpace(buf, "4", null, "1");
		addHSpace(buf, "4");

		spacerLine3(buf);
		buf.append("<tr>");
		startStripeCell(buf, className, null);
		buf.append(langbean.getValue("wizard.GS.serviceType"));
		buf.append("</td>\n");

		addVSpace(buf, "whitespacer", "1", null);
		addVSpace(buf, className, "5", null);
		startStripeCell(buf, className, null);
		if (serviceDesc != null)
		    buf.append(langbean.getValue(serviceDesc));
		else
		    buf.append(langbean.getValue("Label.notspecified"));
		
		buf.append("</td>");
		buf.append("</tr>\n");

		spacerLine3(buf);
		// spacer line
		addHSpace(buf, "4", "whitespacer", "1");
		spacerLine3(buf);

		buf.append("<tr>");
		startStripeCell(buf, className, null);
		buf.append(langbean.getValue("wizard.Description"));
		buf.append("</td>\n");

		addVSpace(buf, "whitespacer", "1", null);
		addVSpace(buf, className, "5", null);
		startStripeCell(buf, className, null);

		if (sii.getDescription() != null)
			buf
					.append(BaseUIGlobals
							.processHTMLDisplayValue(sii.getDescription()));
		else
			buf.append(langbean.getValue("Label.notspecified"));
		buf.append("</td>");
		buf.append("</tr>\n");

		spacerLine3(buf);
		// spacer line
		addHSpace(buf, "4", "whitespacer", "1");
		spacerLine3(buf);

		buf.append("<tr>");
		startStripeCell(buf, className, null);
		buf.append(langbean.getValue("Label.InternalName"));
		buf.append("</td>\n");

		addVSpace(buf, "whitespacer", "1", null);
		addVSpace(buf, className, "5", null);
		startStripeCell(buf, className, null);
		buf.append(BaseUIGlobals.processHTMLDisplayValue(sii.getName()));
		buf.append("</td>");
		buf.append("</tr>\n");

		String adpType = null;

		// The environment row appears only in cluster mode, and only when the definition's adapter
		// type is present and is neither blank nor "N/A".
		if (sii != null && sii.getSDI() != null)
			adpType = sii.getSDI().getLittleAType();

		// show the environment only in cluster mode and for adapters
		if (!cluster || adpType == null || adpType.trim().equals("") || adpType.trim().equalsIgnoreCase("N/A"))
		    ;
		else {

			spacerLine3(buf);
			// spacer line
			addHSpace(buf, "4", "whitespacer", "1");
			spacerLine3(buf);

			buf.append("<tr>");
			startStripeCell(buf, className, null);
			buf.append(langbean.getValue("Label.Environment"));
			buf.append("</td>\n");

			addVSpace(buf, "whitespacer", "1", null);
			addVSpace(buf, className, "5", null);
			startStripeCell(buf, className, null);
			
			// The values all and allplusac become localized labels, and any other target
			// environment is shown as escaped text.
			if (sii.getTargetEnv().equalsIgnoreCase("all"))
				buf.append(langbean.getValue("allasi"));
			else if (sii.getTargetEnv().equalsIgnoreCase("allplusac"))
				buf.append(langbean.getValue("allasiplusac"));
			else
			    buf.append(BaseUIGlobals.processHTMLDisplayValue(sii.getTargetEnv()));
			buf.append("</td>");
			buf.append("</tr>\n");
		}

		// A blank or missing group name is shown as the localized "None".
		String grpName = sii.getGroupName();
		if (grpName == null || grpName.trim().length() == 0)
			grpName = langbean.getValue("None");
		buildSummaryPageRow(buf, langbean.getValue("Label.GroupName"),
				grpName, className);

		if (data != null) {
			for (int i = 0; i < data.size(); i++) {

				ServiceVarGroup svg = (ServiceVarGroup) data.elementAt(i);
				// A group with a special handler gets a new handler instance, initialized through
				// a ServiceEditor over sii. Its summary HTML is appended. An error is logged and
				// that group is left out.
				if (svg.specialHandler() != null) {
					try {
						IServiceHandler handler = (IServiceHandler) svg
								.specialHandler().newInstance();
						ServiceEditor editor = new ServiceEditor(sii,
								siInfoVars, null);
						editor.addExtendedHandler(svg.specialHandler()
								.getName(), handler);
						handler.init(editor, request, null);
						
						buf.append(handler.getSummaryInfoHtml());
					} catch (Exception e) {
						BaseUIGlobals.out.logException("[SiteServiceList] serviceInfo", e);
					}
				}

				else
					className = printGroup(buf, sii, svg, session, request,
							className);

			}
		}

		// get special info to display

		siInfoVars = sdef.getServiceGroups(sii.getDefName(), "assignbp", sii
				.getParms());

		// The second pass shows assignbp settings through printGroup() only. Special handlers are
		// not called in this pass, except by printGroup() when a group has no active variables.
		if (siInfoVars != null) {
			data = (Vector) siInfoVars.getValue("data");

			if (data != null) {
				for (int i = 0; i < data.size(); i++) {
					ServiceVarGroup svg = (ServiceVarGroup) data.elementAt(i);

					className = printGroup(buf, sii, svg, session, request,
							className);

				}
			}
		}

		spacerLine3(buf);
		addHSpace(buf, "4");
		addHSpace(buf, "4", null, "20");

		buf.append("</table>\n");
		// For adapters a second table shows the advanced state. With node "all" it shows a
		// no-state label, because there is no single node to ask.
		if (sii.getSDI() != null && sii.getSDI().isAdapter()) {

			buf
					.append("<table cellpadding=0 cellspacing=0 border=0 width=600 valign='top'>\n");
			buf.append("<tr>");

			
			if (nodeName.equalsIgnoreCase("all")) {
				buf.append(langbean.getValue("Label.NoAdvState"));
			}
			else
			{

				AdapterAdvStateBean adapterBean = new AdapterAdvStateBean();
				buf.append(adapterBean.getAdapterAdvStateText(nodeName, sii
						.getName(), langbean));

			}
			buf.append("</tr>\n");
			addHSpace(buf, "4");
			addHSpace(buf, "4", null, "1");
			addHSpace(buf, "4");
			addVSpace(buf, "whitespacer", "1", null);
			spacerLine3(buf);
			
			
			buf.append("</table>\n");
			
		}
		
		
		// Puts sii back at the highest version seen, undoing a version switch made by initInfo().
		if (sii.getParmVersion() != hightestver) {
			sii.setParmVersion(hightestver);
			sii.reloadParms();
		}
		return buf.toString();
	}

	/**
	 * Returns the instance's input or output message schema wrapped in <pre>, chosen by the type
	 * parameter. Any other type returns an empty string, and a missing type throws at the first
	 * equals call.
	 */
	public String getSchema(HttpSession session, HttpServletRequest request) {

		StringBuffer buf = new StringBuffer();
		String type = request.getParameter("type");

		if (sii == null) {
			return "";
		}

		String servicetype;
		// servicetype falls back to the raw definition name when the definition has no global
		// group.
		NameValuePairs svc = sdef.getServiceGroups(sii.getDefName(), "global",
				null);

		servicetype = sii.getDefName();
		if (svc != null)
			servicetype = langbean
					.getValue((String) svc.getValue("displayname"));

		siInfoVars = sdef.getServiceGroups(sii.getDefName(), type, sii
				.getParms());

		if (type.equals("inputSchema")) {

			buf.append("<pre>" + fixupXML(sii.getInputMessageSchema())
					+ "</pre>");

		}

		if (type.equals("outputSchema")) {
			buf.append("<pre>" + fixupXML(sii.getOutputMessageSchema())
					+ "</pre>");
		}

		return buf.toString();
	}

	/**
	 * Appends one two-cell row per displayed variable of the group. It then recurses into each
	 * sub-group whose dependencies all match the instance's current values. className is returned
	 * as received, and callers thread it through so one stripe style is used throughout.
	 */
	private String printGroup(StringBuffer buf, SII sii, ServiceVarGroup vars,
			HttpSession session, HttpServletRequest request, String className) {

		Vector pageVars = null;

		if (vars != null) {
			// Only groups with active variables are rendered field by field. A group with none
			// falls through to its special handler, if it has one.
			if (vars.hasActiveVars()
					&& (pageVars = vars.variables()) != null) {

				for (int j = 0; j < pageVars.size(); j++) {

					ServiceVar sv = (ServiceVar) pageVars.elementAt(j);
					String variableName = null;
					Object val = null;

					// html type 3 gets no row, but its sub options are still shown
					if (sv.htmlType() != 3) {

						// options maps stored values to display names. When it is null the raw
						// value is shown instead.
						NameValuePairs options = sv.htmlOptionList(
								BaseUIGlobals.serviceDefinitions, sii, session);
						
						spacerLine3(buf);
						// spacer line
						addHSpace(buf, "4", "whitespacer", "1");
						spacerLine3(buf);

						buf.append("<tr>");
						startStripeCell(buf, className, "width='40%'");

						buf.append(langbean.getValue(sv.displayname()));
						buf.append("</td>\n");

						addVSpace(buf, "whitespacer", "1", null);
						addVSpace(buf, className, "5", null);
						startStripeCell(buf, className, "width='60%'");

						
						// collection case
						if (sv.htmlType() == 10) {
							// A collection is stored as var.length plus var.1 up to var.N. For
							// example a length of "3" shows the values .1, .2 and .3 joined by
							// commas. A missing or unparseable length counts as 0 and shows the
							// "None" label.
							String svcParm = null;
							int numItems = 0;

							variableName = sv.var();

							svcParm = sii.getProperty(variableName
									 + ".length");
							if (svcParm != null) {
								try {
									numItems = Integer.parseInt(svcParm);
								} catch (Exception nfe) {
									numItems = 0;
								}
							}
							
							if (numItems > 0) {
								if (BaseUIGlobals.out.debug)
								    BaseUIGlobals.out.logDebug("[SiteServicesList.printGroup]. NumItems = "
												+ numItems);
								// The NIST check runs before each value is printed because it also
								// sets isCertExpired, which is read right after the value.
								boolean needToAddRedColor = needToAddRedColorToCACertName(sii
										.getProperty(variableName + ".1"), sv
										.getVariable(), sii.getDefName());
								buf.append(BaseUIGlobals.processHTMLDisplayValue(getDisplayString(sii
										.getProperty(variableName + ".1"), options)));
								if (needToAddRedColor) {
									buf.append(addRedColor());
								}
								if (isCertExpired) {
									buf.append(addRedColor("Expired Certificate"));
	                            }
								for (int i = 2; i <= numItems; i++) {
								    buf.append(", ");
	                                needToAddRedColor = needToAddRedColorToCACertName(sii
	                                        .getProperty(variableName + "."
	                                                + Integer.toString(i)), sv
	                                        .getVariable(), sii.getDefName());
	                                buf.append(BaseUIGlobals.processHTMLDisplayValue(getDisplayString(sii
								            .getProperty(variableName + "."
								                    + Integer.toString(i)), options)));
	                                if (needToAddRedColor) {
	                                    buf.append(addRedColor());
	                                }
	                                if (isCertExpired) {
	                                    buf.append(addRedColor("Expired Certificate"));
	                                }
	                                    
								}
							} else {
								buf.append(langbean.getValue("Label.None"));
							}
						} else {

							// A scalar value. A missing property shows the not-specified label.
							val = sii.getProperty(sv.var());
							if (BaseUIGlobals.out.debug) {
								BaseUIGlobals.logDebug("Dealing with: " + sv.var());
							}

							if (val != null) {

								if (options != null) {

									String s = null;
									String pretty = null;

									// dataType 1 is read as an Integer and 2 as a Boolean, and
									// anything else is cast to String. The result is trimmed
									// before the option lookup.
									if (sv.dataType() == 1) {
										int intVal = ((Integer) val).intValue();
										s = String.valueOf(intVal);
									} else if (sv.dataType() == 2) {
										s = ((Boolean) val).toString();
									} else {
										s = (String) val;
									}

									s = s.trim();

									// The check uses the stored value, not the pretty name,
									// because the certificate and cipher lookups key on stored
									// names and IDs.
									boolean needToAddRedColor = needToAddRedColorToField(
											s, sv.getVariable(), sii.getDefName());
									pretty = options.getName(s);
									if (pretty != null) {
										buf
												.append(langbean
														.getValue(pretty));
										// For the SFTP server's preferred cipher with NIST mode
										// off, the note says the cipher is not in the server list.
										// Every other flagged value gets the standard
										// not-compliant note.
										if ("SFTPServerAdapter".equals(sii
												.getDefName())
												&& "PreferredCipher"
														.equalsIgnoreCase(sv
																.getVariable())
												&& needToAddRedColor
												&& SCISecurityMode.isNistOff()) 
										{
											buf
													.append(addRedColor("Cipher not found in server cipher list."));
										} else if (needToAddRedColor) {
											buf.append(addRedColor());
										}
									} else {
										if (s.length() > 0) {
											buf
													.append(BaseUIGlobals
															.processHTMLDisplayValue(s));
											if ("SFTPServerAdapter".equals(sii
													.getDefName())
													&& "PreferredCipher"
															.equalsIgnoreCase(sv
																	.getVariable())
													&& needToAddRedColor
													&& SCISecurityMode.isNistOff()) {
												buf
														.append(addRedColor("Cipher not found in server cipher list."));
											} else if (needToAddRedColor) {
												buf.append(addRedColor());
											}
										} else {
											buf.append(langbean
													.getValue("Label.notspecified"));
										}
									}
								} else {
									// Without an option list, an empty value shows the
									// not-specified label. An html type 7 value is masked as six
									// asterisks, so the password check below is skipped for it.
									val = ((String) val).trim();
									if (((String) val).length() > 0) {
										if (sv.htmlType() == 7) {
											buf.append("******");
										} else {
											// The six-argument check writes its own message into
											// redColorText, such as store file not found, and that
											// text is shown in the red note.
											StringBuffer redColorText = new StringBuffer();
											boolean needToAddRedColor = needToAddRedColorToField(
													(String) val, sv
															.getVariable(), sii
															.getDefName(), sii,
													pageVars, redColorText);
											buf
													.append(BaseUIGlobals
															.processHTMLDisplayValue((String) val));
											if (needToAddRedColor) {
												buf
														.append(addRedColor(redColorText
																.toString()));
											}
										}
									} else {
										buf.append(langbean
												.getValue("Label.notspecified"));
									}
								}

							} else {

								buf
										.append(langbean
												.getValue("Label.notspecified"));

							}
						}

						buf.append("&nbsp;</td>\n");
						buf.append("</tr>\n");
					}

					// add overflow values as appropriate
					if (sv.subOptions() != null) {

						// A sub-group is printed only when every dependency name=value pair equals
						// the instance property exactly, with case counting. With no dependencies,
						// match stays false and the sub-group is never shown.
						for (int k = 0; k < sv.subOptions().size(); k++) {
							ServiceVarGroup subVar = (ServiceVarGroup) sv
									.subOptions().elementAt(k);

							// need to determine dependencies
							NameValuePairs deps = subVar.optionNameValues();

							NameValue depCombo = null;

							if (BaseUIGlobals.out.debug) {

								BaseUIGlobals.logDebug("Dependents: " + deps);
							}

							String matchingVal = null;
							boolean match = false;
							String varName = null;
							String currentVarValue = null;

							if (deps != null && deps.size() > 0) {
								// loop over the dependencies
								for (int index = 0; index < deps.size(); index++) {
									depCombo = deps.getElement(index);

									matchingVal = (String) depCombo.value;
									varName = depCombo.name;

									if (varName != null) {
										currentVarValue = sii
												.getProperty(varName);
									}

									if (BaseUIGlobals.out.debug) {

										BaseUIGlobals.logDebug("matchingVal: "
												+ matchingVal);
										BaseUIGlobals
												.logDebug("currentVarValue: "
														+ currentVarValue);
									}

									// if no match here, break out of loop and
									// don't proceed
									if (matchingVal == null
											|| currentVarValue == null
											|| !matchingVal
													.equals(currentVarValue)) {
										// The first dependency that is missing or differs stops
										// the scan, so one mismatch hides the whole sub-group.
										match = false;
										break;
									} else
										match = true; // indicate match
								}
							}

							// all matched so need to print this group out
							if (match)
								className = printGroup(buf, sii, subVar,
										session, request, className);
						}
					}
				}

			} else if (vars.specialHandler() != null) {
				try {
					IServiceHandler handler = (IServiceHandler) vars
							.specialHandler().newInstance();
					ServiceEditor editor = new ServiceEditor(sii, siInfoVars,
							null);
					editor.addExtendedHandler(vars.specialHandler().getName(),
							handler);
					handler.init(editor, request, null);
					
					buf.append(handler.getSummaryInfoHtml());

				} catch (Exception e) {
					BaseUIGlobals.out.logException("[SiteServiceList] serviceInfo", e);
				}
			}
		}
		return className;
	}

	/**
	 * Returns the "pretty" version of the String value's name from the given
	 * options, if it is found. Otherwise, the original String value is
	 * returned.
	 */
	protected String getDisplayString(String value, NameValuePairs options) {
		String pretty, retVal;

		// Falls back to the stored value when the option list has no display name for it.
		retVal = value;
		pretty = options.getName(value);
		if (pretty != null) {
			retVal = pretty;
		}

		return retVal;
	}

	/**
	 * Bubble-sorts the array in place by the lower-cased, localized display name of each entry's
	 * global group. Pairs where either entry lacks that group are not compared and stay where they
	 * are. Passes go on while fewer than n-1 have run or the last pass swapped anything.
	 */
	public void sortByType(SII[] silist, boolean ascending) {
		if (silist == null)
			return;

		int n, j, numEntries;
		int count = 1;

		NameValuePairs svc1 = null;
		NameValuePairs svc2 = null;

		// With one entry the inner loop never runs. count starts at 1, so exactly one empty pass
		// runs and then it stops.
		numEntries = silist.length;

		// bubble sort by the service type display name

		for (n = 0; n < numEntries - 1 || count != 0; n++) {

			count = 0;

			for (j = 0; j < numEntries - 1; j++) {
				svc1 = sdef.getServiceGroups(silist[j].getDefName(), "global",
						null);
				svc2 = sdef.getServiceGroups(silist[j + 1].getDefName(),
						"global", null);

				// An entry without a global group is never swapped with its neighbours, so it can
				// block others from moving past it.
				if (svc1 == null || svc2 == null)
					continue;

				String val1 = langbean.getValue((String) svc1
						.getValue("displayname")).toLowerCase();
				String val2 = langbean.getValue((String) svc2
						.getValue("displayname")).toLowerCase();

				// Worked case: for "Zeta" then "alpha" ascending, "zeta" compares greater than
				// "alpha", so the pair swaps and count becomes 1, which forces one more pass.
				if (ascending) {
					if (val1.compareTo(val2) > 0) {
						SII temp = silist[j];
						SII temp2 = silist[j + 1];
						silist[j] = temp2;
						silist[j + 1] = temp;

						count++;
					}
				} else {
					if (val1.compareTo(val2) < 0) {
						SII temp = silist[j];
						SII temp2 = silist[j + 1];
						silist[j] = temp2;
						silist[j + 1] = temp;

						count++;
					}
				}

			}
		}

	}

	/**
	 * Builds the onClick attribute that asks for confirmation. The &NAME; token in the localized
	 * warning is replaced by the name, and the text is JavaScript-encoded. Callers here always
	 * pass true and an HTML-escaped display name.
	 */
	protected String getDeleteWarning(boolean forAll, Object toBeDeleted) {
		StringBuffer buffer = new StringBuffer();
		if (forAll) {
			buffer.append(" onClick=\"return confirmDeleteAll('");
			buffer
					.append(BaseUIGlobals
							.processJavaScriptEncode(Util.replaceString(langbean
									.getValue("Label.SIIDeleteWarning"),
									"&NAME;", (String) toBeDeleted)));
		}
		buffer.append("');\" ");
		return buffer.toString();
	}

	/**
	 * Turns a node status code into a localized label. Non-adapters get an empty string and
	 * unlicensed adapters get the not-licensed label.
	 */
	private String getAdapterDisplayState(SII sii, int status) {

		String state = "";

		if (sii.isAdapter()) {

			if (!sii.isLicensed()) {
				state = langbean.getValue("Label.ServiceNotLicensed");
			} else {

				// The codes follow the switch: -1 stays empty, 4 depends on whether the adapter
				// keeps state, and any code not listed shows as stopped.
				switch (status) {

				case -1:
					break;

				case 0:
					state = langbean.getValue("enabled");
					break;

				case 1:
					state = langbean.getValue("Label.Stopped");
					break;

				case 2:
					state = langbean.getValue("Label.Stopping");
					break;

				case 3:
					state = langbean.getValue("Label.Starting");
					break;

				case 4:

					if (sii.isStatefulAdapter())
						state = langbean.getValue("Label.Stopping");
					else
						state = langbean.getValue("Label.Stopped");
					break;

				case 5:
					state = langbean.getValue("Label.CouldntStart");
					break;

				case 6:
					state = langbean.getValue("Label.CouldntStop");
					break;

				case 7:
					state = langbean.getValue("Label.Stopping");
					break;

				case 8:
					state = langbean.getValue("Label.StartFailed");
					break;

				default:
					state = langbean.getValue("Label.Stopped");
					break;

				} // end switch
			} // end else adapter is licensed

		} // end if is adapter

		return state;
	}
	
	// look up the status from the cluster node this sii is pinned to
	public static int getAdapterState(SII sii, String nodeName) {

		// -1 is returned for node "all", for any failure, for an excluded adapter kind, for an
		// instance not pinned to the node, and when the reply holds no SII element.
		int status = -1;

		StringBuffer cmd;
		String _xml;
		SII _sii = null;

		if (nodeName.equalsIgnoreCase("all"))
			return status;

		try {

			// For example, node1 and instance MyAdapter give
			// "ADAPTERSTATUS?name=node1&id=MyAdapter". Neither value is URL-encoded.
			cmd = new StringBuffer();
			cmd.append("ADAPTERSTATUS?name=");
			cmd.append(nodeName);
			cmd.append("&id=");
			cmd.append(sii.getName());

			if (BaseUIGlobals.out.debug)
			    BaseUIGlobals.logDebug("[SiteServicesList getAdapterState ops cmd "
						+ cmd.toString());
				

			_xml = BaseUIGlobals.command(null, cmd.toString());

			if (BaseUIGlobals.out.debug)
			    BaseUIGlobals.logDebug("[SiteServicesList getAdapterState ops cmd return="
						+ _xml);
				

			// An empty or null reply leaves the status at -1. Otherwise the reply is parsed as
			// UTF-8 XML.
			if (_xml != null && _xml.length() > 0) {

			    if (BaseUIGlobals.out.debug)
					BaseUIGlobals.logDebug("[SiteServicesList :: AdapaterStatus = ] " + _xml);
					

				// parse return here...

				byte[] bArray = _xml.getBytes("UTF8");

				ByteArrayInputStream bais = new ByteArrayInputStream(
						bArray);

				Document document = XMLUtil.getDocument(bais, BaseUIGlobals.xmlParser,
						BaseUIGlobals.xmlFeatures);
				Node elem = null;
				if (document != null) {
					elem = document.getDocumentElement();
					if (elem != null) {
	
					
					NodeList children = elem.getChildNodes();
					Node child;
					int len;
					if (children != null) {
						len = children.getLength();
						for (int i = 0; i < len; i++) {
							child = children.item(i);
							if (child.getNodeType() == Node.ELEMENT_NODE) {
								// Only the first SII element among the root's children decides the
								// result, and the method returns as soon as it is read.
								if (child.getNodeName().equalsIgnoreCase("SII"))
								{

									_sii = new SII(child, true);

									// A status is read only for adapters whose adapter type is not
									// SL and whose definition is either service type 2 or an AC
									// adapter.
									if (_sii.getSDI().getLittleAType()
											.equalsIgnoreCase("SL")
											|| !((_sii.getSDI().getServiceType() == 2) || (_sii
													.getSDI().isACAdapter())))
										return status;

									if (!checkNodePinTo(_sii, nodeName))
										return status;


									status = _sii.getOperationalStatus();

									if (BaseUIGlobals.out.debug)
									    BaseUIGlobals.logDebug("[SiteServicesList :: AdapterStatus] status =  "
												+ status);
										
									return status;

								}
							}
						}
					}
				}
			}
			}
		} catch (Exception ex) {
			if (BaseUIGlobals.out.debug)
			    BaseUIGlobals.logDebug("[SiteServicesList::getAdapterState]"
						+ ex.getMessage());
		}
		return status;
	}

	/**
	 * Decides whether an instance runs on the given node. A node of "all" accepts every instance.
	 * Target environments "all" and "allplusac" follow name-based rules, and any other value must
	 * appear in the instance's environment list.
	 */
	private static boolean checkNodePinTo(SII sii, String nodeName) {

		if (nodeName.equalsIgnoreCase("all"))
			return true;

		SDI sdi = sii.getSDI();

		if (sii.getTargetEnv().equalsIgnoreCase("all")) {

			// For target all, it is false when the node name contains "ac" in any case, or when
			// the adapter is AC-only. For example "node1" with a plain adapter gives true, and
			// "AC_1" gives false.
			if (nodeName != null && nodeName.toLowerCase().indexOf("ac") > -1
					|| ((sdi != null && sdi.isACAdapter()) && (sdi != null && sdi
							.isASIAdapter() == false)))

				return false;
			else
				return true;
		} else if (sii.getTargetEnv().equalsIgnoreCase("allplusac")) {

			// For target allplusac, it is false when an adapter that is not AC-capable faces a
			// node whose name contains "ac", or when the adapter is AC-only. Otherwise it is true.
			if ((sdi != null && (sdi.isACAdapter() == false) && nodeName != null && nodeName
					.toLowerCase().indexOf("ac") > -1)

					|| ((sdi != null && sdi.isACAdapter()) && (sdi != null && sdi
							.isASIAdapter() == false))) {

				return false;

			} else {

				return true;
			}

		} else {
			// For an explicit list, a match is a listed environment equal to the node name,
			// ignoring case. An empty or missing list never matches.
			ArrayList envs = sii.getTargetEnvs();

			String tmp = null;

			// if it is in the list, display it
			if (envs != null && envs.size() > 0) {

				for (int i = 0; i < envs.size(); i++) {
					tmp = (String) envs.get(i);

					if (BaseUIGlobals.out.debug)
					    BaseUIGlobals.logDebug("[SiteServicesList getAdapterState TARGET ENV="
								+ tmp
								+ " nodename="
								+ nodeName
								+ " for sii=" + sii.getName());

					if (tmp.equalsIgnoreCase(nodeName))
						return true;
				}
			} else {
				if (BaseUIGlobals.out.debug)
				    BaseUIGlobals.logDebug("[SiteServicesList getAdapterState TARGET ENV="
							+ sii.getTargetEnv() + " for sii " + sii.getName());
					
			}
		}

		return false;
	}
	
	/**
	 * Rebuilds the search criteria from the request as "&key=value" pairs, for example "&sname="
	 * plus the encoded name. A parameter that is absent or holds the literal "null" is skipped.
	 */
	private String getParms(HttpServletRequest request) {
		
		StringBuffer parms = new StringBuffer();
		String servicetype = request.getParameter("servicetype");
		String servicename = request.getParameter("sname");
		String alphalist = request.getParameter("alpha");
		String dosearchFlag = request.getParameter("dosearch");
		
		if (servicetype != null && !servicetype.equals("null"))
			parms.append("&servicetype=" + BaseUIGlobals.safeURLEncode(servicetype));
		
		if (servicename != null && !servicename.equals("null"))
			parms.append("&sname=" + BaseUIGlobals.safeURLEncode(servicename));
		
		if (alphalist != null && !alphalist.equals("null"))
			parms.append("&alpha=" + BaseUIGlobals.safeURLEncode(alphalist));
		
		if (dosearchFlag != null && !dosearchFlag.equals("null"))
			parms.append("&dosearch=" + BaseUIGlobals.safeURLEncode(dosearchFlag));
		return parms.toString();
	}
	
	
	/**
	 * Editing is hidden only for the two definition names listed, and only while the instance is
	 * active. Every other definition can always be edited.
	 */
	private boolean showEditButton( String defName, boolean active)
	{

		boolean result = true;

		// don't allow editing for these adapters once they are enabled

		if((defName.equals("SWIFTNetServerAdapter") || defName.equals("SWIFTNet7Adapter")) && active)
			result = false;

		return result;
	}

	/**
	 * Chooses a certificate check by the variable name and definition name. Certificates are
	 * looked up by NAME or OBJECT_ID, the first match is reloaded by its object ID, and a value
	 * that is not NIST compliant is flagged. Lookup failures are logged and return false.
	 */
	private boolean needToAddRedColorToCACertName(String caCertName, String variableName, String serviceDefName) {
		boolean needAddRedColor = false;
		// Reset on every call, so a value read after the call always refers to the certificate
		// just checked.
		isCertExpired = false;
		if ("CACertName".equals(variableName) && 
				"HttpServerAdapter".equals(serviceDefName)) {
			CACertificateInfo cert = null;
			LinkedList certs = null;
			try {
				// A single quote is doubled in the WHERE text, for example O'Brien becomes
				// 'O''Brien'. A null name becomes the text "null" through String.valueOf.
				certs = CACertificateInfo.listWhere("NAME='" + String.valueOf(caCertName).replace("'", "''") + "'", null, "NAME");
				if (!certs.isEmpty()) {
					cert = (CACertificateInfo) certs.getFirst();
					cert = CACertificateInfo.getInstance(cert.getObjectID());
					if (!cert.isNISTCompliant()) {
						needAddRedColor = true;
					}
					//check expiry end date
					Date endDate = cert.getNotAfter();
					Date currDate = new Date();
					isCertExpired = endDate.before(currDate); 
				}
			} catch (Exception ex) {

				BaseUIGlobals.out.logException("[SiteServicesList needToAddRedColorToCACertName] Failed to get CA certificate " + caCertName, ex);
			}
		} else if ("SSL_SETTING_ca_cert_ids".equals(variableName) && 
				"JMS11AsyncAdapter".equals(serviceDefName)) {
			CACertificateInfo cert = null;
			LinkedList certs = null;
			try {
				// This branch matches the stored value against OBJECT_ID instead of NAME.
				certs = CACertificateInfo.listWhere("OBJECT_ID='" + String.valueOf(caCertName).replace("'", "''") + "'", null, "OBJECT_ID");
				if (!certs.isEmpty()) {
					cert = (CACertificateInfo) certs.getFirst();
					cert = CACertificateInfo.getInstance(cert.getObjectID());
					if (!cert.isNISTCompliant()) {
						needAddRedColor = true;
					}
				}
			} catch (Exception ex) {

				BaseUIGlobals.out.logException("[SiteServicesList needToAddRedColorToCACertName] Failed to get CA certificate " + caCertName, ex);
			}
		} else if ("CryptoMsgService".equals(serviceDefName)) {
			// For the crypto message service, encryption and verify certificates are trusted
			// certificates, while signing certificates are private keys looked up by name.
			if ("encCerts".equals(variableName) || "verifyCerts".equals(variableName)) {
				TrustedCertificateInfo cert = null;
				LinkedList certs = null;
				try {
					certs = TrustedCertificateInfo.listWhere("NAME='" + String.valueOf(caCertName).replace("'", "''") + "'", null, "NAME");
					if (!certs.isEmpty()) {
						cert = (TrustedCertificateInfo) certs.getFirst();
						cert = TrustedCertificateInfo.getInstance(cert.getObjectID());
						if (!cert.isNISTCompliant()) {
							needAddRedColor = true;
						}
					}
				} catch (Exception ex) {

					BaseUIGlobals.out.logException("[SiteServicesList needToAddRedColorToCACertName] Failed to get Trusted certificate " + caCertName, ex);
				}
			} else if ("multipleSignCerts".equals(variableName) || "singleSignCert".equals(variableName)) {
				PrivateKeyInfo cert = null;
				try {
					cert = PrivateKeyInfo.getInstanceByName(null, caCertName);
					if (cert != null) {
						cert = PrivateKeyInfo.getInstance(cert.getObjectID());
						if (!cert.isNISTCompliant()) {
							needAddRedColor = true;
						}
					}
				} catch (Exception ex) {

					BaseUIGlobals.out.logException("[SiteServicesList needToAddRedColorToCACertName] Failed to get system certificate " + caCertName, ex);
				}
			}
		} else if ("CACertList".equals(variableName) && 
				"OdetteFTP".equals(serviceDefName)) {
			CACertificateInfo cert = null;
			LinkedList certs = null;
			try {
				certs = CACertificateInfo.listWhere("NAME='" + String.valueOf(caCertName).replace("'", "''") + "'", null, "NAME");
				if (!certs.isEmpty()) {
					cert = (CACertificateInfo) certs.getFirst();
					cert = CACertificateInfo.getInstance(cert.getObjectID());
					if (!cert.isNISTCompliant()) {
						needAddRedColor = true;
					}
				}
			} catch (Exception ex) {

				BaseUIGlobals.out.logException("[SiteServicesList needToAddRedColorToCACertName] Failed to get CA certificate " + caCertName, ex);
			}
		}
		return needAddRedColor;
	}

	private boolean needToAddRedColorToField(String field, String variableName, String serviceDefName) {
		boolean needAddRedColor = false;
		// These two command-line checks are separate ifs, not part of the else-if chain below, so
		// they run before the chain is tested.
		if ("SystemCertificateName".equals(variableName) && "CmdLine2".equals(serviceDefName)) {
			PrivateKeyInfo cert = null;
			try {
				cert = PrivateKeyInfo.getInstanceByName(null, field);
				if (cert != null) {
					cert = PrivateKeyInfo.getInstance(cert.getObjectID());
					if (!cert.isNISTCompliant()) {
						needAddRedColor = true;
					}
				}
			} catch (Exception ex) {
				BaseUIGlobals.out.logException("[SiteServicesList needToAddRedColorToSystemCertName] Failed to get system certificate " + field, ex);
			}
		}
		if ("CACertName".equals(variableName) && "CmdLine2".equals(serviceDefName)) {
			CACertificateInfo cert = null;
			LinkedList certs = null;
			try {
				certs = CACertificateInfo.listWhere("NAME='" + String.valueOf(field).replace("'", "''") + "'", null, "NAME");
				if (!certs.isEmpty()) {
					cert = (CACertificateInfo) certs.getFirst();
					cert = CACertificateInfo.getInstance(cert.getObjectID());
					if (!cert.isNISTCompliant()) {
						needAddRedColor = true;
					}
				}
			} catch (Exception ex) {

				BaseUIGlobals.out.logException("[SiteServicesList needToAddRedColorToCACertName] Failed to get CA certificate " + field, ex);
			}
		}
		// The chain below is tested in order, and each value matches at most one of its branches.
		if ("SystemCertName".equals(variableName) && 
				("HttpServerAdapter".equals(serviceDefName) || "OdetteFTP".equals(serviceDefName))) {
			PrivateKeyInfo cert = null;
			try {
				cert = PrivateKeyInfo.getInstanceByName(null, field);
				if (cert != null) {
					cert = PrivateKeyInfo.getInstance(cert.getObjectID());
					if (!cert.isNISTCompliant()) {
						needAddRedColor = true;
					}
				}
			} catch (Exception ex) {
				BaseUIGlobals.out.logException("[SiteServicesList needToAddRedColorToSystemCertName] Failed to get system certificate " + field, ex);
			}
		} else if ("SFTPServerAdapter".equals(serviceDefName)
				&& ("LocalHostKeyId".equals(variableName) || "PreferredCipher"
						.equalsIgnoreCase(variableName) || "PreferredMAC"
						.equalsIgnoreCase(variableName))) {
			// check NIST 800 131a compliance for the parameters
			// (localhostkeyid, preferredcipher, preferredmac)
			if (BaseUIGlobals.out.debug)
			    BaseUIGlobals
						.logDebug("check NIST 800 131a complaince for the parameter : [ "
								+ variableName
								+ " ] with value : [ "
								+ field
								+ " ]");
			// The SSH key class is loaded by name and its checkKeyComplaince(value, variable)
			// result becomes the flag. Any failure prints a stack trace and leaves the flag false.
			try {
					Class SSHPrivateKeyDBInfocls = Class
							.forName("com.obbenor.woodstock.ssh.db.SSHPrivateKeyDBInfo");
					Object sshKeyobj = SSHPrivateKeyDBInfocls.newInstance();

					Class[] params = new Class[] { String.class, String.class };
					Method method = SSHPrivateKeyDBInfocls
							.getMethod("checkKeyComplaince", params);

					needAddRedColor = (Boolean) method.invoke(sshKeyobj,
							new Object[] { field, variableName });

				} catch (Exception e) {
	
					e.printStackTrace();
				}
		} else if ("SSL_SETTING_keyCertID".equals(variableName) && 
				"JMS11AsyncAdapter".equals(serviceDefName)) {
			PrivateKeyInfo cert = null;
			try {
				// Here the stored value is a key ID, so the lookup is by ID instead of by name.
				cert = PrivateKeyInfo.getInstanceByID(null, field);
				if (cert != null) {
					cert = PrivateKeyInfo.getInstance(cert.getObjectID());
					if (!cert.isNISTCompliant()) {
						needAddRedColor = true;
					}
				}
			} catch (Exception ex) {
				BaseUIGlobals.out.logException("[SiteServicesList needToAddRedColorToSystemCertName] Failed to get system certificate " + field, ex);
			}
		} else if ("CryptoMsgService".equals(serviceDefName)) {
			if ("decryptCert".equals(variableName)) {
				PrivateKeyInfo cert = null;
				try {
					cert = PrivateKeyInfo.getInstanceByName(null, field);
					if (cert != null) {
						cert = PrivateKeyInfo.getInstance(cert.getObjectID());
						if (!cert.isNISTCompliant()) {
							needAddRedColor = true;
						}
					}
				} catch (Exception ex) {
					BaseUIGlobals.out.logException("[SiteServicesList needToAddRedColorToSystemCertName] Failed to get system certificate " + field, ex);
				}
			} else if ("signAlgo".equals(variableName)) {
				// The signing algorithm is checked only when the security mode is not off. An
				// InvalidAlgorithmException flags the value, and other exceptions are only logged.
				if (SCISecurityMode.SECURITY_MODE != SCISecurityMode.MODE_OFF) {
					try {
						SCICrypto.MessageDigestRestrictionCheck(field);
					} catch (InvalidAlgorithmException ex) {
						needAddRedColor = true;
					} catch (Exception ex) {
						BaseUIGlobals.out.logException("[SiteServicesList needToAddRedColorToSystemCertName] Failed to get SCISignature for Algo" + field, ex);
					}
				}
			} else if ("encAlgo".equals(variableName)) {
				// Stored codes map to algorithm short names, for example "6" to the AES-128 CBC
				// entry. A code not listed leaves algo null before the restriction check.
				String algo = null;
				if ("0".equals(field)) {
					algo = AlgMapping.DESEDE_CBC_PKCS5PADDING.getShortName();
				} else if ("1".equals(field)) {
					algo = AlgMapping.DES56_CBC_PKCS5PADDING.getShortName();
				} else if ("2".equals(field)) {
					algo = AlgMapping.RC2_128_CBC_PKCS5PADDING.getShortName();
				} else if ("4".equals(field)) {
					algo = AlgMapping.RC2_40_CBC_PKCS5PADDING.getShortName();
				} else if ("6".equals(field)) {
					algo = AlgMapping.AES128_CBC_PKCS5PADDING.getShortName();
				} else if ("7".equals(field)) {
					algo = AlgMapping.AES192_CBC_PKCS5PADDING.getShortName();
				} else if ("8".equals(field)) {
					algo = AlgMapping.AES256_CBC_PKCS5PADDING.getShortName();
				}

				if (SCISecurityMode.SECURITY_MODE != SCISecurityMode.MODE_OFF) {
					try {
						SCICrypto.AlgorithmRestrictionCheck(algo);
					} catch (InvalidAlgorithmException ex) {
						needAddRedColor = true;
					} catch (Exception ex) {
						BaseUIGlobals.out.logException("[SiteServicesList needToAddRedColorToSystemCertName] Failed to get SCICrypto for Algo" + field, ex);
					}
				}
			}
		} else if ("CipherStrength".equals(variableName) && 
				("HttpServerAdapter".equals(serviceDefName) || "OdetteFTP".equals(serviceDefName))) {
			// With NIST mode on, any strength other than "Strong" in any case is flagged, for
			// example "Weak" or an empty value.
			if (!SCISecurityMode.isNistOff() && !"Strong".equalsIgnoreCase(field)) {
				needAddRedColor = true;
			}
		} else if (("agentSslCipherSpec".equals(variableName) && 
					"WebSphereMQ FTE Agent Adapter".equals(serviceDefName)) ||
					("connectionSslCipherSpec".equals(variableName) && 
					"WebSphereMQFTECreateTransferService".equals(serviceDefName))) {
			if (SCISecurityMode.isNistOff())
			    ;
			else {
			    try {
			        // A cipher-spec helper class is loaded by name and its static
			        // isCipherNistCompliant result is inverted into the flag. Errors are logged
			        // and leave the flag false.
			        Class ciphersClass = Class.forName("com.obbenor.woodstock.services.wmqfte.util.MQCipherSpecs");
			        Method method = ciphersClass.getMethod("isCipherNistCompliant", String.class);
			        Boolean result = (Boolean) method.invoke(null, field);
	            	needAddRedColor = !result.booleanValue();
	            } catch (Exception ex) {
	                BaseUIGlobals.out.logException("[SiteServicesList needToAddRedColorToField]", ex);
	            }
			}
		}
		return needAddRedColor;
	}

	/**
	 * Checks key-store and trust-store paths for two definitions. It finds the password field that
	 * goes with the store field and has the store tested. The message for the red note is written
	 * into redColorText.
	 */
	private boolean needToAddRedColorToField(String field, String variableName, String serviceDefName, SII sii, Vector pageVars, StringBuffer redColorText) {
		boolean needAddRedColor = false;
		if ("WebSphereMQ FTE Agent Adapter".equals(serviceDefName)
				&& ("agentSslTrustStore".equals(variableName)
						|| "agentSslKeyStore".equals(variableName)
						|| "protocolBridgeFTPSTrustStore".equals(variableName) || "protocolBridgeFTPSKeyStore"
						.equals(variableName))) {
			StringBuffer agentTrustStorePassword = new StringBuffer();
			StringBuffer agentKeyStorePassword = new StringBuffer();
			StringBuffer ftpsTrustStorePassword = new StringBuffer();
			StringBuffer ftpsKeyStorePassword = new StringBuffer();
			// Each buffer receives the password matching its name, or stays empty when the
			// property is absent. An empty password is still passed to the store check.
			getWMQFTEPasswords(sii, pageVars, agentTrustStorePassword, agentKeyStorePassword, ftpsTrustStorePassword,
					ftpsKeyStorePassword);
			String password = "";
			if ("agentSslTrustStore".equals(variableName)) {
				password = agentTrustStorePassword.toString();
			} else if ("agentSslKeyStore".equals(variableName)) {
				password = agentKeyStorePassword.toString();
			} else if ("protocolBridgeFTPSTrustStore".equals(variableName)) {
				password = ftpsTrustStorePassword.toString();
			} else if ("protocolBridgeFTPSKeyStore".equals(variableName)) {
				password = ftpsKeyStorePassword.toString();
			}
			needAddRedColor = needToAddRedColorForKeyStoreField(field, password, redColorText);
		} else if ("WebSphereMQFTECreateTransferService".equals(serviceDefName)
				&& ("connectionSslTrustStore".equals(variableName) || "connectionSslKeyStore"
						.equals(variableName))) {
			StringBuffer connectionTrustStorePassword = new StringBuffer();
			StringBuffer connectionKeyStorePassword = new StringBuffer();
			getWMQFTEServicePasswords(sii, pageVars, connectionTrustStorePassword, connectionKeyStorePassword);
			String password = "";
			if ("connectionSslTrustStore".equals(variableName)) {
				password = connectionTrustStorePassword.toString();
			} else if ("connectionSslKeyStore".equals(variableName)) {
				password = connectionKeyStorePassword.toString();
			}
			needAddRedColor = needToAddRedColorForKeyStoreField(field, password, redColorText);
		}
		return needAddRedColor;
	}

	/**
	 * Wraps the text as two non-breaking spaces, then the text in red font inside parentheses. The
	 * text is appended as given, without HTML escaping.
	 */
	private String addRedColor(String text) {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("&nbsp&nbsp(");
		strBuf.append("<font color=\"red\">");
		strBuf.append(text);
		strBuf.append("</font>");
		strBuf.append(")");
		return strBuf.toString();
	}

	/**
	 * Uses the localized not-compliant message, with an English fallback when the key is missing.
	 */
	private String addRedColor() {
		return addRedColor(langbean.getValue("error.notNISTCompliant", "Not NIST SP800-131a compliant"));
	}

	/**
	 * Appends each store password found among the page variables to its buffer. Variable names are
	 * matched ignoring case, and the method does nothing for any other definition.
	 */
	private void getWMQFTEPasswords(SII sii, Vector pageVars, StringBuffer agentTrustStorePassword,
			StringBuffer agentKeyStorePassword, StringBuffer ftpsTrustStorePassword, StringBuffer ftpsKeyStorePassword) {
		if (!"WebSphereMQ FTE Agent Adapter".equalsIgnoreCase(sii.getDefName())) {
			return;
		}
		ServiceVar sv = null;

		// Get data values
		for (int j = 0; j < pageVars.size(); j++) {

			sv = (ServiceVar) pageVars.elementAt(j);
			if ("agentSslTrustStorePassword".equalsIgnoreCase(sv.getVariable())) {
				String password = sii.getProperty(sv.var());
				if (password != null) {
					agentTrustStorePassword.append(password);
				}
			} else if ("agentSslKeyStorePassword".equalsIgnoreCase(sv.getVariable())) {
				String password = sii.getProperty(sv.var());
				if (password != null) {
					agentKeyStorePassword.append(password);
				}
			} else if ("protocolBridgeFTPSTrustStorePassword".equalsIgnoreCase(sv.getVariable())) {
				String password = sii.getProperty(sv.var());
				if (password != null) {
					ftpsTrustStorePassword.append(password);
				}
			} else if ("protocolBridgeFTPSKeyStorePassword".equalsIgnoreCase(sv.getVariable())) {
				String password = sii.getProperty(sv.var());
				if (password != null) {
					ftpsKeyStorePassword.append(password);
				}
			}
		}
	}

	/**
	 * Same pattern as the method above, for the two connection store passwords of the transfer
	 * service definition.
	 */
	private void getWMQFTEServicePasswords(SII sii, Vector pageVars, StringBuffer connectionTrustStorePassword,
			StringBuffer connectionKeyStorePassword) {
		if (!"WebSphereMQFTECreateTransferService".equalsIgnoreCase(sii.getDefName())) {
			return;
		}
		ServiceVar sv = null;
		// Get data values
		for (int j = 0; j < pageVars.size(); j++) {

			sv = (ServiceVar) pageVars.elementAt(j);
			if ("connectionSslTrustStorePassword".equalsIgnoreCase(sv.getVariable())) {
				String password = sii.getProperty(sv.var());
				if (password != null) {
					connectionTrustStorePassword.append(password);
				}
			} else if ("connectionSslKeyStorePassword".equalsIgnoreCase(sv.getVariable())) {
				String password = sii.getProperty(sv.var());
				if (password != null) {
					connectionKeyStorePassword.append(password);
				}
			}
		}
	}

	/**
	 * With NIST mode on, the store is opened and its algorithms checked with the given password.
	 * With it off, the file is only opened and closed to prove it exists. Each failure writes one
	 * message into redColorText and returns true.
	 */
	private boolean needToAddRedColorForKeyStoreField(String storePath, String password, StringBuffer redColorText) {
		boolean needAddRedColor = false;
		try {
			if (!SCISecurityMode.isNistOff()) {
				SCICrypto.certificateStoreRestrictionCheck(storePath, password);
			} else {
				File file = new File(storePath);
				FileInputStream is = new FileInputStream(file);
				is.close();
			}
		} catch (FileNotFoundException ex) {
			// FileNotFoundException is caught before the general case, so a missing store gets its
			// own message whichever mode ran.
			BaseUIGlobals.out.logError(ex.getMessage());
			redColorText.append(langbean.getValue("Error.StoreFileNotFound", "Store file not found"));
			needAddRedColor = true;
		} catch (InvalidAlgorithmException ex) {
			BaseUIGlobals.out.logError(ex.getMessage());
			redColorText.append(langbean.getValue("error.notNISTCompliant", "Not NIST SP800-131a compliant"));
			needAddRedColor = true;
		} catch (Exception ex) {
			BaseUIGlobals.out.logError(ex.getMessage());
			redColorText.append(langbean.getValue("Error.FailedToOpenStoreFile", "Problem exists in the store file"));
			needAddRedColor = true;
		}
		return needAddRedColor;
	}
}
