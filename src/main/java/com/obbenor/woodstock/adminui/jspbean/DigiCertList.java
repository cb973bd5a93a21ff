/*
 * Backs the admin UI's certificate pages. It turns request parameters into queries over the CA,
 * trusted and private-key certificate stores and renders the results as HTML strings. search and
 * searchPrivate read the criteria, sort and paging parameters, run listWhere, and keep the
 * results, criteria, position and page size in instance fields. getList and getPrivateList then
 * draw one page of those results, with edit, checkout, delete and info links that lead back to the
 * same list. initInfo and initPrivateInfo load a single entry into cert or privatecert, which
 * certificateInfo and privateInfo render with thumbprints, algorithm checks, key usage, issuer and
 * subject parts, and a verification status translated by getMappedVerificationStatus. Each render
 * method relies on the matching load or search having run earlier on the same instance, so state
 * carries over between requests.
 */
package com.obbenor.woodstock.adminui.jspbean;

import com.obbenor.refactor.util.URLEncoder;
import com.obbenor.security.control.Controller;
import com.obbenor.security.kcapi.CACertificateInfo;
import com.obbenor.security.kcapi.CertGroup;
import com.obbenor.security.kcapi.CertificateHeldException;
import com.obbenor.security.kcapi.CertificateInfoBase;
import com.obbenor.security.kcapi.CertificateRevokedException;
import com.obbenor.security.kcapi.IssuerNotFoundException;
import com.obbenor.security.kcapi.PrivateKeyInfo;
import com.obbenor.security.kcapi.TrustedCertificateInfo;
import com.obbenor.security.nist.InvalidAlgorithmException;
import com.obbenor.security.nist.SCICrypto;
import com.obbenor.woodstock.ui.BaseUIGlobals;
import com.obbenor.woodstock.ui.DigiCertEditor;
import com.obbenor.woodstock.ui.EntityAutho;
import com.obbenor.woodstock.ui.PlatformDateFormat;
import com.obbenor.woodstock.ui.SessionData;
import com.obbenor.woodstock.ui.SessionDataContainer;
import com.obbenor.woodstock.ui.SessionInfo;
import com.obbenor.woodstock.ui.UserAutho;
import com.obbenor.woodstock.ui.jspbean.IResourceMgmtBean;
import com.obbenor.woodstock.ui.jspbean.LangBean;
import com.obbenor.woodstock.ui.jspbean.ResourceMgmtBean;
import com.obbenor.woodstock.util.NameValue;
import com.obbenor.woodstock.util.NameValuePairs;
import com.obbenor.woodstock.util.Util;
import com.obbenor.woodstock.util.frame.Manager;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPublicKey;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.crypto.interfaces.DHKey;
import javax.crypto.spec.DHParameterSpec;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Keeps search and detail state in fields, so one instance serves a list page and its later sort,
 * paging and info requests. Results from one search stay until a later call that actually runs a
 * query replaces them.
 */
public class DigiCertList extends ResourceMgmtBean {
    /**
     * URL fragment of the last criteria, either name= or alpha= followed by the encoded value. It
     * is appended to the sort links so they repeat the same search.
     */
    String query;
    /**
     * Name text of the last name search; null after an alpha search. With alphaSearch and certType
     * it is what dosearch=true reuses.
     */
    String certName;
    /**
     * Alpha value of the last alpha search, a prefix or all. A name search clears it to null, so
     * at most one of certName and alphaSearch is set after a query.
     */
    String alphaSearch;
    /**
     * Rows of the last query that found something. It holds CertificateInfoBase or PrivateKeyInfo
     * objects, depending on which search filled it, and is null when that query found none.
     */
    LinkedList searchResults;
    /**
     * Zero-based index into searchResults of the first row on the page, taken from the pos request
     * parameter.
     */
    int pos;
    /**
     * Rows per page, taken from the num request parameter and defaulting to 15.
     */
    int num;
    /**
     * Page size remembered from the first search on this instance; -1 means not yet set. It sizes
     * the jumpbar and the sort links, and nothing in this class changes it once set.
     */
    int stepSize = -1;
    /**
     * Heading text describing the last search, such as the by-name label plus the name, built with
     * the language bean.
     */
    private String displayquery;
    /**
     * Sort direction used in the last query, ASC or DESC after sortDirection.
     */
    private String order;
    /**
     * Column used in the last query after sortColumn; NAME by default.
     */
    private String ordertype;
    /**
     * trusted, system, or any other value, which the list and detail code treat as CA
     * certificates.
     */
    private String certType;
    /**
     * Certificate loaded by initInfo and read by certificateInfoTitle, certificateInfo and
     * getMappedVerificationStatus.
     */
    CertificateInfoBase cert;
    /**
     * Private key entry loaded by initPrivateInfo and read by privateInfoTitle and privateInfo.
     * getMappedVerificationStatus prefers it over cert whenever it is set.
     */
    PrivateKeyInfo privatecert;
    /**
     * Only read and written through getCertErrorInfo and setCertErrorInfo.
     */
    private String certErrorInfo;
   
    /**
     * Resource-type keys handed to the inherited edit and delete link builders, display-name
     * lookup and setting rows, to tell the three certificate stores apart.
     */
    public static final String SCI_CA_CERTS = "SCI_CA_CERTS";
    public static final String SCI_TRUSTED_CERTS = "SCI_TRUSTED_CERTS";
    public static final String SCI_PRIVATE_KEY_CERTS = "SCI_PRIVATE_KEY_CERTS";

    /**
     * Only logs a debug line. No state is reset, so earlier search results and stepSize survive.
     */
    public void init(HttpSession sess) {
	if (sess != null && BaseUIGlobals.out.debug)
	    BaseUIGlobals.logDebug("DigiCertList::init");
    }

    /**
     * Runs a CA or trusted certificate search from the request and stores the results and paging
     * state for getList. Returns false, with an alert message in the request attribute msg, when
     * there are no stored results to show. That also happens when neither name nor alpha was sent
     * and no earlier results exist.
     */
    public boolean search(HttpSession sess, HttpServletRequest request, HttpServletResponse response)
    {
	if (response != null && BaseUIGlobals.out.debug)
	    BaseUIGlobals.logDebug("DigiCertList::search");
	// sess must be non-null because it is read directly. The language bean is needed for the
	// heading and the no-results message.
	setLang((LangBean) sess.getAttribute("langbean"));
        SessionInfo si = (SessionInfo)sess.getAttribute("SessionInfo");
        UserAutho authoObj = null;
        SessionData sd = null;
        // Search values are cached only when both the user authorization and the session data are
        // available.
        if (si != null)
        {
            authoObj = si.getAutho();
            sd = SessionDataContainer.instance().getSessData(sess.getId());
                      
        }
        LinkedList certlist = null;
	// cert selects trusted or CA, name asks for a substring search, alpha for a prefix or all, and
	// dosearch=true for a repeat of the stored criteria.
	String certtype = request.getParameter("cert");
	String cname = request.getParameter("name");
	String alphalist = request.getParameter("alpha");
    String dosearchFlag = request.getParameter("dosearch");
    // order and ordertype are written to the fields straight from the request and normalised in
    // place below.
    order = request.getParameter("order");
    ordertype = request.getParameter("ordertype");
    
    // A missing order means ascending. A missing ordertype, or the lower-case name sent by the
    // sort links, means the NAME column.
    if (order == null)
    {
        order = "ASC"; //default
    }
    if ((ordertype == null)||(ordertype.equals("name")))
        ordertype = "NAME";
    
    if (BaseUIGlobals.out.debug)
    {
       BaseUIGlobals.out.logDebug("[DigiCertList] search  order is: " + order);
        BaseUIGlobals.out.logDebug("[DigiCertList] search  ordertype is: " + ordertype);
    }
    // Both values are narrowed before they reach the listWhere ordering text. order becomes
    // exactly ASC or DESC, and ordertype must be a plain identifier or falls back to NAME; for
    // example, CREATE_DATE stays, while upper(x) becomes NAME.
    order = sortDirection(order);
    ordertype = sortColumn(ordertype);
    
    order = BaseUIGlobals.processSQLInputValue(order);
    ordertype = BaseUIGlobals.processSQLInputValue(ordertype);

    // They may have clicked the sort link on the list page so we
    // have to grab the old search results to get the search criteria
    if (dosearchFlag != null && dosearchFlag.equals("true")) {
        cname = certName;
        alphalist = alphaSearch;
        certtype = certType;
	}
	// Marks that a query branch ran, so searchResults is replaced only then and kept otherwise.
	boolean didquery = false;
	try {
	    // A name parameter, even an empty one, takes precedence over alpha.
	    if (cname != null) {
		StringBuffer search = new StringBuffer();
		didquery = true;
		// The pattern wraps the upper-cased name in percent signs and escapes underscores so they
		// match literally in LIKE; for example, ab_c gives %AB\_C%. An empty name leaves the
		// pattern empty.
		if (cname.length() > 0) {
                    search.append("%");
                    search.append(Util.replaceString(cname, "_", "\\_").toUpperCase());
                    search.append("%");
		}
		// The fragment is URL-encoded because getList and getPrivateList paste it straight into
		// hrefs.
		query = "name=" + URLEncoder.encode(cname);
		// The typed name goes through processHTMLDisplayValue before it joins the HTML heading.
		displayquery = langbean.getValue("Label.searchByCertName") + ":<br>" + BaseUIGlobals.processHTMLDisplayValue(cname);
	        certName = cname;
                certType = certtype;
                // alphaSearch is cleared so that a later dosearch=true repeats this name search,
                // not an older alpha one.
                alphaSearch = null;
		// certtype must be non-null here. trusted queries the trusted store, and any other value
		// queries the CA store.
		if (certtype.equals("trusted")) {
		    // Look for trusted cert by name
		    certlist = TrustedCertificateInfo.listWhere("upper(NAME) LIKE ? ",
			    search.toString(),  " upper(" + ordertype + ") " + order);
                    // When the user's authorization has cacheSearchByValue set, the typed name is
                    // saved in session data under a key per certificate type.
                    if (sd != null && authoObj != null)
                    {
                        if (authoObj.cacheSearchByValue())
                        {
                            sd.addValue("TrustedCert_Name", cname);
                        }
                    }   
                    
		} else {
		    // Look for CA cert by name
		    certlist = CACertificateInfo.listWhere("upper(NAME) LIKE ? ",
			    search.toString(), "upper(" + ordertype + ") " + order);
                    if (sd != null && authoObj != null)
                    {
                        if (authoObj.cacheSearchByValue())
                        {   
                            sd.addValue("CACert_Name", cname);
                        }
                    }   
		}
		if (BaseUIGlobals.out.debug) {
		    BaseUIGlobals.out.logDebug("[DigiCertList] search name: " + search.toString());
		}
	    } else if (alphalist != null) {
		didquery = true;
                if (sd != null && authoObj != null)
                {
                    if (authoObj.cacheSearchByValue())
                    {   
                        if (certtype != null) {
                          if (certtype.equals("trusted")) {
                              sd.addValue("TrustedCert_Alpha", alphalist);
                          } else {
                              sd.addValue("CACert_Alpha", alphalist);
                          }
                        }
                    }
                }
		// The pattern is the alpha value followed by a percent sign, for example b gives b%,
		// compared against upper(NAME).
		if (!alphalist.equalsIgnoreCase("all")) {
		    if (certtype.equals("trusted")) {
			// Look for trusted cert by name
			certlist = TrustedCertificateInfo.listWhere("upper(NAME) LIKE ? ",
				alphalist + "%", "upper(" + ordertype + ") " + order);
		    } else {
			// Look for CA cert by name
			certlist = CACertificateInfo.listWhere("upper(NAME) LIKE ? ",
				alphalist + "%", "upper(" + ordertype + ") " + order);
		    }
		    // The heading shows only the first character, upper-cased, so alpha=b shows 'B'.
		    displayquery = langbean.getValue("listAlpha") + " '" +  Character.toUpperCase(alphalist.charAt(0)) + "'";
		} else {
		    // List all the certs
		    if (certtype.equals("trusted")) {
			// A null condition and parameter list the whole store in the chosen order.
			certlist = TrustedCertificateInfo.listWhere(null, null, "upper(" + ordertype + ") " + order
				);
	    	} else {
			certlist = CACertificateInfo.listWhere(null, null, "upper(" + ordertype + ") " + order
				);
		    }
		    displayquery = langbean.getValue("Label.listAllCerts");
		}
		// Stores the alpha criteria and clears certName, the mirror image of the name branch.
		query = "alpha=" + URLEncoder.encode(alphalist);
		certName = null;
                certType = certtype;
		alphaSearch = alphalist;
		if (BaseUIGlobals.out.debug) {
		    BaseUIGlobals.out.logDebug("[DigiCertList] search alpha: " + alphaSearch);
		}
	    }
	} catch (Exception e) {
	        BaseUIGlobals.out.logException("[DigiCertList] Exception in query", e);
	}

	// An empty list is stored as null, so later checks need only one test.
	if (didquery) {
	    if (certlist != null && certlist.size() > 0) {
		searchResults = certlist;
	    } else {
		searchResults = null;
	    }
	}
	
        // Paging is read from pos and num on every call, not taken from the stored values.
        String stringStart = request.getParameter("pos");
        String stringNum = request.getParameter("num");

        pos = 0;
        num = 15;
        try
        {
            // Both values are parsed in one try, so a failure on pos skips num as well. pos=30
            // with no num gives pos 30 and num 15. No pos with num=50 gives pos 0 and num 15,
            // because the first parse throws.
            pos = Integer.parseInt(stringStart);
            num = Integer.parseInt(stringNum);
        }
        catch (Exception se)
        {
            BaseUIGlobals.out.logException("[DigiCertListBean] Exception caught", se);
        }
        // Only the first call on this instance sets stepSize. If the first num is 15, the sort
        // links and jumpbar stay at 15 even when a later request sends num=50.
        if (stepSize == -1)
        {
            stepSize = num;  // remember the first page size for later page links
        }
        // The check uses the stored results, so a call that ran no query still succeeds when an
        // earlier search found rows.
        if ((searchResults == null) || (searchResults.size() == 0))
        {
            request.setAttribute("msg",
            langbean.getValue("images.alertbutton") +
            langbean.getValue("Label.noCerts"));
            return false;
        }

	return true;
    }

    /**
     * Same flow as search, but over private key entries, through PrivateKeyInfo.listWhere with the
     * shared user context. Both query branches store certType as system, whatever cert parameter
     * was sent.
     */
    public boolean searchPrivate(HttpSession sess, HttpServletRequest request, HttpServletResponse response)
    {
	if (response != null && BaseUIGlobals.out.debug)
	    BaseUIGlobals.logDebug("DigiCertList::searchPrivate");
	setLang((LangBean) sess.getAttribute("langbean"));
        SessionInfo si = (SessionInfo)sess.getAttribute("SessionInfo");
        UserAutho authoObj = null;
        SessionData sd = null;
        if (si != null)
        {
            authoObj = si.getAutho();
            sd = SessionDataContainer.instance().getSessData(sess.getId());

        }
	LinkedList certlist = null;
	// The cert parameter is read but plays no part in choosing the store here.
	String certtype = request.getParameter("cert");
	String cname = request.getParameter("name");
	String alphalist = request.getParameter("alpha");
    String dosearchFlag = request.getParameter("dosearch");
    order = request.getParameter("order");
    ordertype = request.getParameter("ordertype");
    
    if (order == null)
    {
        order = "ASC"; //default
    }
    if ((ordertype == null)||(ordertype.equals("name")))
        ordertype = "NAME";
        
    // Here processSQLInputValue runs first and the whitelist last. The final order is therefore
    // ASC or DESC, and the column is an identifier or NAME.
    order = sortDirection(BaseUIGlobals.processSQLInputValue(order));
    ordertype = sortColumn(BaseUIGlobals.processSQLInputValue(ordertype));
    
    // They may have clicked the sort link on the list page so we
    // have to grab the old search results to get the search criteria
    if (dosearchFlag != null && dosearchFlag.equals("true")) {
        cname = certName;
        alphalist = alphaSearch;
        certtype = certType;
	}
	boolean didquery = false;
	try {
	    if (cname != null) {
		StringBuffer search = new StringBuffer();
		didquery = true;
		if (cname.length() > 0) {
                    // Unlike search, only a non-empty name is cached.
                    if (sd != null && authoObj != null) 
                    {
                    	if (authoObj.cacheSearchByValue())
                    	{    
                            sd.addValue("SystemCert_Name", cname);
                    	}
                    }   
		    search.append("%");
                    search.append(Util.replaceString(cname, "_", "\\_").toUpperCase());
                    search.append("%");
		}
		query = "name=" + URLEncoder.encode(cname);
		displayquery = langbean.getValue("Label.searchByCertName") + ":<br>" + BaseUIGlobals.processHTMLDisplayValue(cname);
                certName = cname;
                // The stored type is fixed to system, so getPrivateList and its links always carry
                // cert=system after a name search.
                certType = "system";
                alphaSearch = null;
		// Look for system cert by name
		certlist = PrivateKeyInfo.listWhere(BaseUIGlobals.sciUserContext, "upper(NAME) LIKE ? ",
			search.toString(),  "upper(" + ordertype + ") " + order);
		if (BaseUIGlobals.out.debug) {
		    BaseUIGlobals.out.logDebug("[DigiCertList] search name: " + search.toString());
		}
	    } else if (alphalist != null) {
		didquery = true;
                if (sd != null && authoObj != null)
                {
                    if (authoObj.cacheSearchByValue())
                    {
                        sd.addValue("SystemCert_Alpha", alphalist);
                    }
                }
		// The alpha and all listings add CERT_ISSUER_SERIAL != ' ', which leaves out rows whose
		// issuer serial is a single blank. For all, that filter is the whole condition and no
		// parameter is bound. The name search above does not apply this filter.
		if (!alphalist.equalsIgnoreCase("all")) {
		    // Look for system cert by name
		    certlist = PrivateKeyInfo.listWhere(BaseUIGlobals.sciUserContext, "(CERT_ISSUER_SERIAL != ' ') AND upper(NAME) LIKE ? ",
			    alphalist + "%", "upper(" + ordertype + ") " + order);
		    displayquery = langbean.getValue("listAlpha") + " '" +  Character.toUpperCase(alphalist.charAt(0)) + "'";
		} else {
		    // List all the system certs
		    certlist = PrivateKeyInfo.listWhere(BaseUIGlobals.sciUserContext, "(CERT_ISSUER_SERIAL != ' ')"
			    , null, "upper(" + ordertype + ") " + order);
		    displayquery = langbean.getValue("Label.listAllCerts");
		}
		query = "alpha=" + URLEncoder.encode(alphalist);
		certName = null;
                certType = "system";
                alphaSearch = alphalist;
		if (BaseUIGlobals.out.debug) {
		    BaseUIGlobals.out.logDebug("[DigiCertList] search alpha: " + alphaSearch);
		}
	    }
	} catch (Exception e) {
	        BaseUIGlobals.out.logException("[DigiCertList] Exception in query", e);
	}
	if (didquery) {
	    if (certlist != null && certlist.size() > 0) {
		searchResults = certlist;
	    } else {
		searchResults = null;
	    }
	}
        
        // Paging is parsed as in search, with the same defaults and the same single try.
        String stringStart = request.getParameter("pos");
        String stringNum = request.getParameter("num");

        pos = 0;
        num = 15;
        try
        {
            pos = Integer.parseInt(stringStart);
            num = Integer.parseInt(stringNum);
        }
        catch (Exception se)
        {
            BaseUIGlobals.out.logException("[DigiCertListBean] Exception caught", se);
        }
        if (stepSize == -1)
        {
            stepSize = num;  // remember the first page size for later page links
        }
        if ((searchResults == null) || (searchResults.size() == 0))
        {
            request.setAttribute("msg",
            langbean.getValue("images.alertbutton") +
            langbean.getValue("Label.noCerts"));    
            return false;
        }    
        
	return true;
    }

    /**
     * Null until a search has run a query.
     */
    public String getDisplayQuery() {
	return displayquery;
    }

    /**
     * Case-insensitive: desc or DESC gives DESC, and anything else, including null, gives ASC.
     */
    private static String sortDirection(String value) {
        return "DESC".equalsIgnoreCase(value) ? "DESC" : "ASC";
    }

    /**
     * Accepts only a letter or underscore followed by letters, digits or underscores. NAME and
     * CREATE_DATE pass; NAME DESC and null give NAME.
     */
    private static String sortColumn(String value) {
        if (value != null && value.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            return value;
        }
        return "NAME";
    }

    /**
     * Returns the name followed by the object ID in parentheses; Alpha and 17 give Alpha (17).
     * Both arguments must be non-null, since their lengths size the buffer. The extra 3 covers the
     * space and both parentheses.
     */
    private String getResourceNameUsedByResourceTag(String certName, String certObjectID) {
        StringBuffer resourceName = new StringBuffer(certName.length() + certObjectID.length() + 3);
        // in order for the resourceName to be unique it must
        // contain the certificate objectID so we add it in
        resourceName.append(certName);
        resourceName.append(" (");
        resourceName.append(certObjectID);
        resourceName.append(')');
        return resourceName.toString();
    }

    /**
     * Renders the current page of private-key searchResults as an HTML table, using pos, num,
     * stepSize, query and certType from the last searchPrivate call. With no results it returns
     * only the closing table tag.
     */
    public String getPrivateList(HttpSession sess, HttpServletRequest request)
	throws IOException
    {
	if (sess != null && request != null && BaseUIGlobals.out.debug)
	    BaseUIGlobals.logDebug("DigiCertList::getPrivateList");
	setSession(sess);
	StringBuffer s = new StringBuffer();
        String className = "editSelection";
        // displaycnt is the number of rows on this page and is used only in the header. For
        // example, 23 results with pos 15 and num 15 give 8, and a header range of 16 to 23.
        int displaycnt = num;
        PrivateKeyInfo [] pkArray = null;
        if ((searchResults != null) && (searchResults.size()>0))
        {
            int resultCount = searchResults.size();
            
            if (pos + num > resultCount)
            {
                displaycnt = resultCount - pos;
            }

            // bad is the search page, used by the checkout popup and the Return button. next is
            // this list page, used for the jumpbar and sort links and as the return target of edit
            // and delete.
            String bad = "page.systemcertsearch";
            String next = "page.systemcerts";
            
            // The jumpbar gets the list URL with cert, the total, the first page size and the
            // current position. The same string is shown above and below the rows.
            String jumpbar = jumpbar("./Page?next=" + next + "&cert=" + BaseUIGlobals.safeURLEncode(certType),
		    langbean.getValue("Label.Certs"),
                    resultCount,
                    stepSize,
                    pos);
            
            s.append("<table cellpadding=0 cellspacing=0 border=0"
		    + " width=560>\n");
            addPaginationRowToCertList(s, displaycnt, resultCount, jumpbar);
            s.append("<tr><td colspan=9 height=1>\n");
            makeImage(s, "images.spacer", null, "1", null);
            s.append("</td></tr>\n");
            addHSpace(s, "9");
            s.append("<tr>\n");
            addVSpace(s);
            s.append("<td class='whiteTblHdr' align='center' width=70>"); // #Select
            s.append("&nbsp;");
            s.append(langbean.getValue("select"));
            s.append("</td>\n");
            addVSpace(s, "whiteTblHdr", "1", "3");
            addVSpace(s, "whiteTblHdr", "2", "3");
            s.append("<td width=357 class='whiteTblHdr'>"); // #Name 
            s.append("&nbsp;");
            s.append(langbean.getValue("Label.Name"));
            // Each sort link restarts at pos=0 with num=stepSize and re-sends the stored query
            // fragment. The list therefore keeps its criteria and original page size, and only the
            // order changes.
            s.append(" <a href=\"./Page?next=");
            s.append(next);
            s.append("&");              
            s.append("order=ASC&ordertype=name&");
            s.append(query);
            s.append("&pos=0&num=");
            s.append(stepSize);
            s.append("&cert=");
            s.append(BaseUIGlobals.safeURLEncode(certType));
            
            s.append("\" onMouseover=\"window.status='");
            // Apostrophes become a backslash followed by the numeric entity. The HTML parser turns
            // the entity back into an apostrophe, leaving an escaped quote inside the
            // single-quoted window.status string.
            s.append(langbean.getValue("Label.sortAscending").replace("'", "\\&#39;"));
            s.append("'; return true;\"");
            s.append(" onMouseout=\"window.status=''; ");
            s.append("return true;\">");
            makeImage(s, "images.sortup", null, null, null, "vspace=3");
            s.append("</a>");

            s.append(" <a href=\"./Page?next=");
            s.append(next);
            s.append("&");              
            s.append("order=DESC&ordertype=name&");
            s.append(query);
            s.append("&pos=0&num=");
            s.append(stepSize);
            s.append("&cert=");
            s.append(BaseUIGlobals.safeURLEncode(certType));
            
            s.append("\" onMouseover=\"window.status='");
            s.append(langbean.getValue("Label.sortDescending").replace("'", "\\&#39;"));
            s.append("'; return true;\"");
            s.append(" onMouseout=\"window.status=''; ");
            s.append("return true;\">");
            makeImage(s, "images.sortdown", null, null, null, "vspace=3");
            s.append("</a>");
            
            s.append("</td>\n");
            addVSpace(s, "whiteTblHdr", "1", "3");
            addVSpace(s, "whiteTblHdr", "2", "3");
            s.append("<td width=156 class='whiteTblHdr'>&nbsp;"); // #Usage
            s.append(langbean.getValue("wizard.CertCList.usage"));
            s.append("</td>\n");
            addVSpace(s);
            s.append("</tr>\n");
            addHSpace(s, "11");
            s.append("<tr>");
            addVSpace(s, "tblBorder", "1", "1");
            s.append("<td class='bodyspacer' colspan=7 height='1'>");
            makeImage(s, "images.spacer", null, "1", null);
            s.append("</td>");
            addVSpace(s, "tblBorder", "1", "1");
            s.append("</tr>");
            addHSpace(s, "9");
            addTblSpacer(s, new String[] {"1", "2", "2"}, "tblBorder", className, "4");
            
            int offset = pos;
            
            // toArray needs every stored element to be a PrivateKeyInfo, so this method must
            // follow searchPrivate, not search.
            pkArray = new PrivateKeyInfo[searchResults.size()];
            pkArray = (PrivateKeyInfo[]) searchResults.toArray(pkArray);
            
            // i counts rows on the page, and offset walks the results from pos; either limit ends
            // the loop. pos 15 and num 15 with 23 results render offsets 15 to 22.
            for (int i = 0; (i< num) && (offset < resultCount); i++, offset++) {
                PrivateKeyInfo data = pkArray[offset];
                byte[] usage = data.getKeyUsageBits(); // Get Key usage for this cert
                // Do some fancy link stuff for certificate information link
                String linkString = Util.replaceString(data.getName(), "'", "\\'");
                String displayname = data.getName();
                // A null or empty name is replaced by the not-specified label for display, for the
                // resource tag and for the delete check below.
                if (displayname == null || displayname.length() == 0) {
                    String encodedName = langbean.getValue("Label.notspecified");
                    displayname = encodedName;
                } else {
                    URLEncoder.encode(data.getName()); // #Name of certificate
                }

                String encodedDisplayName = URLEncoder.encode(linkString);

                // Row classes alternate, starting with editSelection on the first row. The last
                // value also styles the closing spacer after the loop.
                if (i > 0) {
                    if (className.equals("editSelection")) {
                        className = "grayEditSelection";
                    } else {
                        className = "editSelection";
                    }
                }
                s.append("<tr>");
                addVSpace(s);
			s.append("<td align='center' class='").append(className).append("'>");

                // The edit link returns to this list with dosearch=true, so the stored criteria
                // are searched again. It carries the id, a unique key, displayname and cert.
                String certTypeLabelProp = "Label.SystemCertificate";
                StringBuffer hrefUri = new StringBuffer(512);
                hrefUri.append("./GetDigiCert?WizardAction=edit&");
                hrefUri.append("id=");
                hrefUri.append(data.getObjectID());
                hrefUri.append("&");
                hrefUri.append(uniqueKey());
                hrefUri.append("&bad=");
                hrefUri.append(next);
                hrefUri.append("&dosearch=true&displayname=");
                hrefUri.append(encodedDisplayName);
                hrefUri.append("&cert=");
                hrefUri.append(BaseUIGlobals.safeURLEncode(certType));
                // put in the edit link
                String displayNameWithObjectId = getResourceNameUsedByResourceTag(displayname, data.getObjectID());
                s.append(getChangeResourceLinkHtml(IResourceMgmtBean.ChangeResourceAction.EDIT_RESOURCE, hrefUri.toString(),
                        displayNameWithObjectId, SCI_PRIVATE_KEY_CERTS, certTypeLabelProp));

                // put in the checkout link
                s.append( "<a href=\"javascript:infoWin('./Page?next=page.checkoutsystemcert&"
			+ "id=").
			append(data.getObjectID()).append("&").append(uniqueKey())
			.append("&bad=").append(bad)
                        .append("&cert=").append(BaseUIGlobals.safeURLEncode(certType))
			.append("&displayname=', '").append(encodedDisplayName).append("')\""
				+ " onMouseOver=\"window.status='").append(langbean.getValue("Action.checkout").replace("'", "\\&#39;")).append("'; return true;\" onMouseOut=\"")
			.append("window.status=''; return true;\">");
		    // The checkout popup receives its URL, ending in displayname=, and the encoded name as
		    // two separate infoWin arguments. It returns to the bad page, the system certificate
		    // search.
		    makeImage(s, "images.checkout", null, null, null, "align='middle'");
		    s.append("</a>");

                // put in delete link
                // do not allow deletion if name is one of the following
                // OpsDrv
                // OpsKey
                // UIKey
                if (displayname.compareTo("OpsDrv") != 0
                        && displayname.compareTo("OpsKey") != 0
                        && displayname.compareTo("UIKey") != 0) {
                    // Names are compared exactly and case-sensitively, so uikey still gets a
                    // delete link. The buffer is reused; the delete URL keeps dosearch=true and
                    // displayname, and ends with cert and the unique key.
                    hrefUri.setLength(0);
                    hrefUri.append("./GetDigiCert?id=");
                    hrefUri.append(data.getObjectID());
                    hrefUri.append("&WizardAction=delete&type=delete&bad=");
                    hrefUri.append(next);
                    hrefUri.append("&dosearch=true&displayname=");
                    hrefUri.append(encodedDisplayName);
                    hrefUri.append("&cert=");
                    hrefUri.append(BaseUIGlobals.safeURLEncode(certType) + "&" + uniqueKey());
                    s.append(getChangeResourceLinkHtml(IResourceMgmtBean.ChangeResourceAction.DELETE_RESOURCE, hrefUri.toString(),
                            displayNameWithObjectId, SCI_PRIVATE_KEY_CERTS, certTypeLabelProp));
                } else {
                    // add spacer here, to match EDIT/VIEW icons from hidden delete icon
                    makeImage(s, "images.spacer", "52", "17", null, "align='middle'");
                }
					s.append("</td>\n");
                addVSpace(s);
                addVSpace(s, className, "2", "1");
			s.append("<td class='").append(className).append("'>");
			// The info popup gets the object ID, URL-encoded, as its second argument.
			s.append("<a href=\"javascript:infoWin('./Page?next=page.systemcertinfo&").append(uniqueKey())
					.append("&cert=").append(BaseUIGlobals.safeURLEncode(certType)).append("&id=', '").append(URLEncoder.encode(data.getObjectID())).append("')");
			// For the status-bar text, apostrophes are backslash-escaped first and the result then
			// goes through processHTMLDisplayValue.
			s.append("\" onMouseover=\"window.status='")
					.append(BaseUIGlobals.processHTMLDisplayValue(Util.replaceString(displayname, "'", "\\'")))
					.append(" ").append(langbean.getValue("Information")).append("'; return true;\" ")
					.append("onMouseOut=\"window.status=''; return true;\" class='selectResource'>");
			// The display lookup is given the tagged name. The exact suffix of space and
			// parenthesised object ID that getResourceNameUsedByResourceTag added is then removed,
			// so Alpha (17) shows as Alpha.
			String displayNameForList = getHTMLDisplayNameForResource(displayNameWithObjectId,
					SCI_PRIVATE_KEY_CERTS);
			displayNameForList = Util.replaceString(displayNameForList, " (" + data.getObjectID() + ")", "");
			s.append(displayNameForList);
			s.append("</a>");
			s.append("</td>\n");
                addVSpace(s);
                addVSpace(s,className, "2", "1");
			s.append("<td class='").append(className).append("'>");
                // startPos marks where the usage cell began, so a comma is written only when some
                // label already follows it.
                int startPos = s.length();
                // Null usage bits show the all-usages label. An array of all zeros leaves the cell
                // empty.
                if (usage == null)
                {
                    s.append(langbean.getValue("wizard.CertCList.usageAll"));    
                }
                else
                {    
                
                    // Indexes follow the X.509 KeyUsage bit order, from 0 digitalSignature to 8
                    // decipherOnly. Any nonzero byte counts as set, and indexes past 8 are
                    // ignored. For example, 1,0,1 gives the digital signature and key encipherment
                    // labels joined by a comma.
                    for (int j =0; j < usage.length; ++j)
                    {
                        String tmp = null;
                        switch (j) {
                            case 0 :
                                if (usage[j] != 0)
                                    tmp = "wizard.CertCList.digitalSignature";
                                break;
                            case 1 :
                                if (usage[j] != 0)
                                    tmp = "wizard.CertCList.nonRepudiation";
                                break;
                            case 2 :
                                if (usage[j] != 0)
                                    tmp = "wizard.CertCList.keyEncipherment";
                                break;
                            case 3 :
                                if (usage[j] != 0)
                                    tmp = "wizard.CertCList.dataEncipherment";
                                break;
                            case 4 :
                                if (usage[j] != 0)
                                    tmp = "wizard.CertCList.keyAgreement";
                                break;
                            case 5 :
                                if (usage[j] != 0)
                                    tmp = "wizard.CertCList.keyCertSign";
                                break;
                            case 6 :
                                if (usage[j] != 0)
                                    tmp = "wizard.CertCList.keyCRLSign";
                                break;
                            case 7 :
                                if (usage[j] != 0)
                                    tmp = "wizard.CertCList.keyEncipherOnly";
                                break;
                            case 8 :
                                if (usage[j] != 0)
                                    tmp = "wizard.CertCList.keyDecipherOnly";
                                break;
                            default:
                                break;
                        }
                        if (tmp != null) {
                            if (s.length() > startPos)
                                s.append(", ");
                            s.append(langbean.getValue(tmp));
                        }
                    }
                }	// Usage is not null
		        s.append("</td>\n");
		        addVSpace(s);
		        s.append("</tr>\n");
            }
            // The closing spacer reuses the class of the last row drawn.
            addTblSpacer(s, new String[] {"1", "2", "2"}, "tblBorder", className, "2");
            addHSpace(s, "9");
	        s.append("<tr><td colspan=9 align='right' height=1>\n");
	        makeImage(s, "images.spacer", null, "1", null);
	        s.append("</td>\n</tr>\n");
	        // The jumpbar is repeated below the rows.
	        s.append("<tr><td colspan=9 align='right'>\n");
	        s.append(jumpbar);
            s.append("</td>\n</tr>\n");
            s.append("<tr>\n<td colspan=9 height=7 class='bodyspacer'>");
            makeImage(s, "images.spacer", null, "7", null);
            s.append("</td>\n</tr>\n");

            // Return goes back to the search page, with a fresh unique key.
            s.append("<tr>\n");
            s.append("<td height=23 align=right colspan=9 class='bodyspacer'>\n");
            s.append("<input type='button' onclick=\"window.location='./Page?next=");
            s.append(bad);
            s.append("&");
            s.append(uniqueKey());
            s.append("'\" onMouseOver=\"this.style.cursor='pointer'; ");
            s.append("window.status='");
            s.append(langbean.getValue("wizard.Return").replace("'", "\\&#39;"));
            s.append("'; return true;\" onMouseOut=\"");
            s.append("window.status=''; return true;\" ");
            s.append("onMouseDown=\"\" ");
            s.append("onMouseUp=\"\" ");
            s.append("value='");
            // Inside the single-quoted value attribute, the apostrophe only needs the HTML entity,
            // without the JavaScript backslash used for window.status.
            s.append(langbean.getValue("wizard.Return").replace("'", "&#39;"));
            s.append("' name='Return'/>");
            s.append("</td>\n</tr>\n");
        }
        s.append("</table>\n");

        return s.toString();
    }

    /**
     * Builds the header row with the result range and the jumpbar. The message gets the 1-based
     * first and last row numbers and the total; pos 0, displaycnt 15 and 40 results give 1, 15 and
     * 40. pos is read from the field.
     */
    private void addPaginationRowToCertList(StringBuffer s, int displaycnt, int resultCount,
			String jumpbar) {
		s.append("<tr>\n");
		s.append("<td class='searchNavHdr' colspan=9'>\n");
		s.append("<table cellpadding='0' cellspacing='0' border='0' width='100%'><tr><td class='searchNavHdr' align='left'>");
		s.append(MessageFormat.format(langbean.getHTMLValue("Label.CertsSearchResults"), Integer.valueOf(pos + 1),
                        Integer.valueOf(pos + displaycnt), Integer.valueOf(resultCount)));
		s.append("</td><td class='searchNavHdr' align='right'>");
		s.append(jumpbar);
		s.append("</td></tr></table>\n</td></tr>\n");
	}

	/**
	 * Renders the current page of CA or trusted searchResults, the counterpart of getPrivateList.
	 * It needs certType set by search, since certType is read directly. Every row gets a delete
	 * link; no names are protected.
	 */
	public String getList(HttpSession sess, HttpServletRequest request)
			throws IOException
    {
	if (sess != null && request != null && BaseUIGlobals.out.debug)
	    BaseUIGlobals.logDebug("DigiCertList::getList");
	setSession(sess);
	StringBuffer s = new StringBuffer();
        String className = "editSelection";
        CertificateInfoBase [] cibArray = null;
        int displaycnt = num;
        if ((searchResults != null) && (searchResults.size()>0))
        {
            int resultCount = searchResults.size();
            if (pos + num > resultCount)
            {
                displaycnt = resultCount - pos;
            }

            // A stored type of trusted uses the trusted list and search pages; any other type uses
            // the CA pages.
            String next = "";
            String bad = "";
             if (certType.equals("trusted")) 
             {
                 bad = "page.certsearch";
                 next = "page.certs";
             }
             else
             {    
                 next = "page.cacerts";
                 bad = "page.cacertsearch";
             }     
            
            String jumpbar = jumpbar("./Page?next=" + next + "&cert=" + BaseUIGlobals.safeURLEncode(certType),
		    langbean.getValue("Label.Certs"),
                    resultCount,
                    stepSize,
                    pos);
            
            s.append("<table cellpadding=0 cellspacing=0 border=0"
		    + " width=560>\n");
            addPaginationRowToCertList(s, displaycnt, resultCount, jumpbar);
            s.append("<tr><td colspan=9 height=1>\n");
            makeImage(s, "images.spacer", null, "1", null);
            s.append("</td></tr>\n");
            addHSpace(s, "9");
            s.append("<tr>\n");
            addVSpace(s);
            s.append("<td class='whiteTblHdr' align='center' width=70>"); // #Select
            s.append("&nbsp;");
            s.append(langbean.getValue("select"));
            s.append("</td>\n");
            addVSpace(s, "whiteTblHdr", "1", "3");
            addVSpace(s, "whiteTblHdr", "2", "3");
            s.append("<td width=357 class='whiteTblHdr'>"); // #Name 
            s.append("&nbsp;");
            s.append(langbean.getValue("Label.Name"));
            s.append(" <a href=\"./Page?next=");
            s.append(next);
            s.append("&");              
            s.append("order=ASC&ordertype=name&");
            s.append(query);
            s.append("&pos=0&num=");
            s.append(stepSize);
            s.append("&cert=");
            s.append(BaseUIGlobals.safeURLEncode(certType));
            
            s.append("\" onMouseover=\"window.status='");
            s.append(langbean.getValue("Label.sortAscending").replace("'", "\\&#39;"));
            s.append("'; return true;\"");
            s.append(" onMouseout=\"window.status=''; ");
            s.append("return true;\">");
            makeImage(s, "images.sortup", null, null, null, "vspace=3");
            s.append("</a>");

            s.append(" <a href=\"./Page?next=");
            s.append(next);
            s.append("&");              
            s.append("order=DESC&ordertype=name&");
            s.append(query);
            s.append("&pos=0&num=");
            s.append(stepSize);
            s.append("&cert=");
            s.append(BaseUIGlobals.safeURLEncode(certType));
            
            s.append("\" onMouseover=\"window.status='");
            s.append(langbean.getValue("Label.sortDescending").replace("'", "\\&#39;"));
            s.append("'; return true;\"");
            s.append(" onMouseout=\"window.status=''; ");
            s.append("return true;\">");
            makeImage(s, "images.sortdown", null, null, null, "vspace=3");
            s.append("</a>");
            
            s.append("</td>\n");
            addVSpace(s, "whiteTblHdr", "1", "3");
            addVSpace(s, "whiteTblHdr", "2", "3");
            s.append("<td width=156 class='whiteTblHdr'>&nbsp;"); // #Usage
            s.append(langbean.getValue("wizard.CertCList.usage"));
            s.append("</td>\n");
            addVSpace(s);
            s.append("</tr>\n");
            addHSpace(s, "11");
            s.append("<tr>");
            addVSpace(s, "tblBorder", "1", "1");
            s.append("<td class='bodyspacer' colspan=7 height='1'>");
            makeImage(s, "images.spacer", null, "1", null);
            s.append("</td>");
            addVSpace(s, "tblBorder", "1", "1");
            s.append("</tr>");
            addHSpace(s, "9");
            addTblSpacer(s, new String[] {"1", "2", "2"}, "tblBorder", className, "4");
            
            int offset = pos;
            
            // As in getPrivateList, the stored elements must be CertificateInfoBase objects, so
            // this method follows search, not searchPrivate.
            cibArray = new CertificateInfoBase[searchResults.size()];
            cibArray = (CertificateInfoBase[]) searchResults.toArray(cibArray);
            
            for (int i = 0; (i< num) && (offset < resultCount); i++, offset++) {
                CertificateInfoBase data = cibArray[offset];
                byte[] usage = data.getKeyUsageBits(); // Get Key usage for this cert
                // Do some fancy link stuff for certificate information link
                String linkString = Util.replaceString(data.getName(), "'", "\\'");
                URLEncoder.encode(data.getName()); // #Name of certificate
                // Unlike getPrivateList, an empty name is not replaced by a label here.
                String displayname = data.getName();
                String encodedDisplayName = URLEncoder.encode(linkString);

                if (i > 0) {
                    if (className.equals("editSelection")) {
                        className = "grayEditSelection";
                    } else {
                        className = "editSelection";
                    }
                }
                s.append("<tr>");
                addVSpace(s);
			s.append("<td align='center' class='").append(className).append("'>");

                // certType picks both the label key shown by the link helpers and the
                // resource-type key.
                String certTypeLabelProp = null;
                String certResourceType = null;
                if (certType.equals("trusted")) {
                    certTypeLabelProp = "Label.TrustedCertificate";
                    certResourceType = SCI_TRUSTED_CERTS;
                } else {
                    certTypeLabelProp = "Label.CACertificate";
                    certResourceType = SCI_CA_CERTS;
                }
                StringBuffer hrefUri = new StringBuffer(512);
                hrefUri.append("./GetDigiCert?WizardAction=edit&");
                hrefUri.append("id=");
                hrefUri.append(data.getObjectID());
                hrefUri.append("&");
                hrefUri.append(uniqueKey());
                hrefUri.append("&bad=");
                hrefUri.append(next);
                hrefUri.append("&dosearch=true&displayname=");
                hrefUri.append(encodedDisplayName);
                hrefUri.append("&cert=");
                hrefUri.append(BaseUIGlobals.safeURLEncode(certType));
                // put in the edit link
                String displayNameWithObjectId = getResourceNameUsedByResourceTag(displayname, data.getObjectID());
                s.append(getChangeResourceLinkHtml(IResourceMgmtBean.ChangeResourceAction.EDIT_RESOURCE, hrefUri.toString(),
                        displayNameWithObjectId, certResourceType, certTypeLabelProp));

                // put in the checkout link
                s.append( "<a href=\"javascript:infoWin('./Page?next=page.checkoutcert&"
			+ "id=").
			append(data.getObjectID()).append("&").append(uniqueKey())
			.append("&bad=").append(bad)
			.append("&cert=").append(BaseUIGlobals.safeURLEncode(certType))
			.append("&displayname=', '").append(encodedDisplayName).append("')\""
				+ " onMouseOver=\"window.status='").append(langbean.getValue("Action.checkout").replace("'", "\\&#39;")).append("'; return true;\" onMouseOut=\"")
			.append("window.status=''; return true;\">");
		    makeImage(s, "images.checkout", null, null, null, "align='middle'");
		    s.append("</a>");

                // put in delete link
                hrefUri.setLength(0);
                // The delete URL reuses the buffer. Unlike the private list, it carries neither
                // dosearch nor displayname.
                hrefUri.append("./GetDigiCert?id=");
                hrefUri.append(data.getObjectID());
                hrefUri.append("&WizardAction=delete&type=delete&bad=");
                hrefUri.append(next + "&cert=");
                hrefUri.append(BaseUIGlobals.safeURLEncode(certType) + "&" + uniqueKey());
                s.append(getChangeResourceLinkHtml(IResourceMgmtBean.ChangeResourceAction.DELETE_RESOURCE, hrefUri.toString(),
                        displayNameWithObjectId, certResourceType, certTypeLabelProp));

					s.append("</td>\n");
                addVSpace(s);
                addVSpace(s, className, "2", "1");
			s.append("<td class='").append(className).append("'>");
			s.append("<a href=\"javascript:infoWin('./Page?next=page.certinfo&").append(uniqueKey())
					.append("&cert=").append(BaseUIGlobals.safeURLEncode(certType)).append("&id=', '").append(URLEncoder.encode(data.getObjectID())).append("')");
			// Here processHTMLDisplayValue runs first and apostrophes are escaped afterwards, the
			// reverse of the order in getPrivateList.
			s.append("\" onMouseover=\"window.status='")
					.append(Util.replaceString(BaseUIGlobals.processHTMLDisplayValue(displayname), "'", "\\'"))
					.append(" ").append(langbean.getValue("Information")).append("'; return true;\" ")
					.append("onMouseOut=\"window.status=''; return true;\" class='selectResource'>");
			// The object ID suffix is stripped after the lookup, as in getPrivateList.
			String displayNameForList = getHTMLDisplayNameForResource(displayNameWithObjectId, certResourceType);
			displayNameForList = Util.replaceString(displayNameForList, " (" + data.getObjectID() + ")", "");
			s.append(displayNameForList);
			s.append("</a>");
			s.append("</td>\n");
                addVSpace(s);
                addVSpace(s,className, "2", "1");
			s.append("<td class='").append(className).append("'>");
                int startPos = s.length();
                if (usage == null)
                {
                    s.append(langbean.getValue("wizard.CertCList.usageAll"));    
                }
                else
                {    
                
                    for (int j =0; j < usage.length; ++j)
                    {
                        String tmp = null;
                        switch (j) {
                            case 0 :
                                if (usage[j] != 0)
                                    tmp = "wizard.CertCList.digitalSignature";
                                break;
                            case 1 :
                                if (usage[j] != 0)
                                    tmp = "wizard.CertCList.nonRepudiation";
                                break;
                            case 2 :
                                if (usage[j] != 0)
                                    tmp = "wizard.CertCList.keyEncipherment";
                                break;
                            case 3 :
                                if (usage[j] != 0)
                                    tmp = "wizard.CertCList.dataEncipherment";
                                break;
                            case 4 :
                                if (usage[j] != 0)
                                    tmp = "wizard.CertCList.keyAgreement";
                                break;
                            case 5 :
                                if (usage[j] != 0)
                                    tmp = "wizard.CertCList.keyCertSign";
                                break;
                            case 6 :
                                if (usage[j] != 0)
                                    tmp = "wizard.CertCList.keyCRLSign";
                                break;
                            case 7 :
                                if (usage[j] != 0)
                                    tmp = "wizard.CertCList.keyEncipherOnly";
                                break;
                            case 8 :
                                if (usage[j] != 0)
                                    tmp = "wizard.CertCList.keyDecipherOnly";
                                break;
                            default:
                                break;
                        }
                        if (tmp != null) {
                            if (s.length() > startPos)
                                s.append(", ");
                            s.append(langbean.getValue(tmp));
                        }
                    }
                }	// Usage is not null
		        s.append("</td>\n");
		        addVSpace(s);
		        s.append("</tr>\n");
            }
            addTblSpacer(s, new String[] {"1", "2", "2"}, "tblBorder", className, "2");
            addHSpace(s, "9");
	        s.append("<tr><td colspan=9 align='right' height=1>\n");
	        makeImage(s, "images.spacer", null, "1", null);
	        s.append("</td>\n</tr>\n");
	        s.append("<tr><td colspan=9 align='right'>\n");
	        s.append(jumpbar);
            s.append("</td>\n</tr>\n");
            s.append("<tr>\n<td colspan=9 height=7 class='bodyspacer'>");
            makeImage(s, "images.spacer", null, "7", null);
            s.append("</td>\n</tr>\n");

            s.append("<tr>\n");
            s.append("<td height=23 align=right colspan=9 class='bodyspacer'>\n");
            s.append("<input type='button' onclick=\"window.location='./Page?next=");
            s.append(bad);
            s.append("&");
            s.append(uniqueKey());
            s.append("'\" onMouseOver=\"this.style.cursor='pointer'; ");
            s.append("window.status='");
            s.append(langbean.getValue("wizard.Return").replace("'", "\\&#39;"));
            s.append("'; return true;\" onMouseOut=\"");
            s.append("window.status=''; return true;\" ");
            s.append("onMouseDown=\"\" ");
            s.append("onMouseUp=\"\" ");
            s.append("value='");
            s.append(langbean.getValue("wizard.Return").replace("'", "&#39;"));
            s.append("' name='Return'/>");
            s.append("</td>\n</tr>\n");
        }
        s.append("</table>\n");

        return s.toString();
    }

    /**
     * Loads cert by the id parameter for the info page. It uses the trusted class when
     * cert=trusted and the CA class for any other value. If loading throws, an empty instance of
     * the same class is used so the page can still render. The cert parameter must be non-null,
     * since both paths read it. certType is not set here, yet certificateInfo reads it, so a
     * search must have run on this instance first.
     */
    public void initInfo(HttpSession sess, HttpServletRequest request)
    {
	setLang((LangBean) sess.getAttribute("langbean"));
	String type = request.getParameter("cert");

	String c = request.getParameter("id");
	try {
	    if (type.equals("trusted")) {
		// Handle trusted cert
		cert = new TrustedCertificateInfo(c);
	    } else {
		// Handle CA cert
		cert = new CACertificateInfo(c);
	    }
	} catch (Exception e) {
	    if (type.equals("trusted")) {
		// Handle trusted cert
		cert = new TrustedCertificateInfo();
	    } else {
		// Handle CA cert
		cert = new CACertificateInfo();
	    }
	}
    }
        /**
         * Loads privatecert with PrivateKeyInfo.getInstance for the id parameter, falling back to
         * an empty PrivateKeyInfo when that throws.
         */
        public void initPrivateInfo(HttpSession sess, HttpServletRequest request)
        {
	setLang((LangBean) sess.getAttribute("langbean"));

	String c = request.getParameter("id");
	try {
	    // Handle system cert
	    privatecert = PrivateKeyInfo.getInstance(c);
	} catch (Exception e) {
	    // Handle system cert
	    privatecert = new PrivateKeyInfo();
	}
    }

    /**
     * Needs initInfo to have run. The name is passed through processHTMLDisplayValue for the page
     * title.
     */
    public String certificateInfoTitle()
    {
	return BaseUIGlobals.processHTMLDisplayValue(cert.getName());
    }
    /**
     * Falls back to the not-specified label when no entry or no name is loaded.
     */
    public String privateInfoTitle()     
    {
        if (privatecert == null ||
            privatecert.getName() == null ||
            privatecert.getName().length() == 0)
        {
            return langbean.getValue("Label.notspecified");
        }
        // Display the private cert name
        return BaseUIGlobals.processHTMLDisplayValue(privatecert.getName());
    }

    /**
     * Builds the detail table for cert: setting rows, object ID, editor, creation time,
     * thumbprints, a nested table of certificate data, an optional verification status and, for
     * cert=ca, the certificate groups. initInfo must run first, and certType from an earlier
     * search selects the resource type.
     */
    public String certificateInfo(HttpSession sess, HttpServletRequest request)
    {
	if (sess != null && request != null && BaseUIGlobals.out.debug)
	    BaseUIGlobals.logDebug("DigiCertList::certificateInfo");
	StringBuffer buf = new StringBuffer();
        String className = "grayStripe";
        buf.append("<table cellpadding=0 cellspacing=0 border=0 width=400 valign='top'>\n");
        buf.append("<tr>");
        startStripeCell(buf, "WizardInputText", "colspan=4");
        buf.append(langbean.getValue("Label.CertSettings"));
        // The auth-chain failure note is added only inside the non-compliance branch, so it shows
        // only when the certificate is also flagged as not compliant.
        if (!cert.isNISTCompliant()){
        	buf.append("&nbsp&nbsp<font color=\"red\">"+langbean.getValue("error.notNISTCompliant", "Not NIST 800-131a compliant")+"</font>");
        	if (!cert.isAuthChainValidationSuccessful()){
        		buf.append("&nbsp&nbsp<br>"+"<font color=\"red\">"+langbean.getValue("error.authChainValidationFailed", "The validation of the certificates in auth chain failed")+"</font>");
        	}
        }
        buf.append("</td>\n");
        buf.append("</tr>\n");
        addHSpace(buf, "4");
        addHSpace(buf, "4", null, "1");
        addHSpace(buf, "4");
        spacerLine3(buf);

        // The setting rows use the tagged name and the resource type chosen by the stored
        // certType: trusted, or CA for any other value.
        prependSettingRows(buf, getResourceNameUsedByResourceTag(cert.getName(), cert.getObjectID()),
                certType.equals("trusted") ? SCI_TRUSTED_CERTS : SCI_CA_CERTS, className);

        // Display the certificate object ID
        buf.append("<tr>");
        startStripeCell(buf, className, null);
        buf.append(langbean.getValue("wizard.CertCConfirm.CertID"));
        buf.append("</td>\n");
        addVSpace(buf, "whitespacer", "1", null);
        addVSpace(buf, className, "5", null);
        startStripeCell(buf, className, null);
        buf.append(BaseUIGlobals.processHTMLDisplayValue(cert.getObjectID()));
        buf.append("</td>");
        buf.append("</tr>\n");

        spacerLine3(buf);
        addHSpace(buf, "4", "whitespacer", "1");
        spacerLine3(buf);
        // Display the certificate editor
        if (cert.getUserName() != null)
        {
            buf.append("<tr>");
            startStripeCell(buf, className, null);
            buf.append(langbean.getValue("wizard.CertCConfirm.editedBy"));
            buf.append("</td>\n");
            addVSpace(buf, "whitespacer", "1", null);
            addVSpace(buf, className, "5", null);
            startStripeCell(buf, className, null);
     
            // The full name is looked up from the stored user name. When none is found, the raw
            // user name is shown.
            String user = EntityAutho.getFullName(cert.getUserName());
            if (user != null){
                buf.append(BaseUIGlobals.processHTMLDisplayValue(user));
            }
            else
            {
                buf.append(BaseUIGlobals.processHTMLDisplayValue(cert.getUserName()));
            }
            buf.append("</td>");
            buf.append("</tr>\n");
            
            spacerLine3(buf);
            addHSpace(buf, "4", "whitespacer", "1");
            spacerLine3(buf);
        }
        // Display Create date/time
        if (cert.getCreateDate() != null)
        {
    		// Date and time both use the short platform format.
    		String date = PlatformDateFormat.getDateTimeInstance(PlatformDateFormat.SHORT, PlatformDateFormat.SHORT).format(cert.getCreateDate());
            buf.append("<tr>");
            startStripeCell(buf, className, null);
            buf.append(langbean.getValue("wizard.CertCConfirm.createTime"));
            buf.append("</td>\n");
            addVSpace(buf, "whitespacer", "1", null);
            addVSpace(buf, className, "5", null);
            startStripeCell(buf, className, null);
            buf.append(BaseUIGlobals.processHTMLDisplayValue(date));
            buf.append("</td>");
            buf.append("</tr>\n");
            
            spacerLine3(buf);
            addHSpace(buf, "4", "whitespacer", "1");
            spacerLine3(buf);
        }

        // Get the thumbprint(s)
        Certificate cf = null;
        byte [] bTemp = null;
        RSAPublicKey rsaCert = null;
        try
        {
            // When the issuer RDN is RSA, the bytes come from the stored RSA public key and cf
            // stays null. The algorithm, key length and signing rows further down are therefore
            // skipped for such entries. Otherwise cf is the raw certificate, and its encoding is
            // used.
            if(cert.getIssuerRDN().equals("RSA"))//RSAIssuer value of RSA when it is RSA certificate.
            {
                rsaCert = cert.getRawRSACertificateFromDB(cert.getRawCertObjectID()); 
                bTemp = rsaCert.getEncoded(); 
            }
            else
            {
                cf = cert.getRawCertificate();
                bTemp = cf.getEncoded();
            }
         }
        catch (Exception exc)
        {
            // Exception getting certificate
            // Ignore the exception so the page continues to display the properties we can gather
            BaseUIGlobals.out.logException("[DigiCertList] (nonfatal) Exception getting raw certificate for thumbprint", exc);
        }
        // Thumbprints are shown only when some encoded bytes were obtained; a failure above just
        // drops this row.
        if (bTemp != null)
        {
            buf.append("<tr>");
            startStripeCell(buf, className, null);
            buf.append(langbean.getValue("wizard.CertCList.Thumbprint"));
            buf.append("</td>\n");
            addVSpace(buf, "whitespacer", "1", null);
            addVSpace(buf, className, "5", null);
            startStripeCell(buf, className, null);
            
            // getThumbprints returns a comma-separated list, shown one entry per line, with a br
            // break only between entries.
            String ssThumbprints = DigiCertEditor.getThumbprints(bTemp);
            // Need to display the thumbprints, one per row
            StringTokenizer st = new StringTokenizer(ssThumbprints, ",");
            while (st.hasMoreTokens())
            {
                String ssNextToken = st.nextToken();
                // An entry containing algorithm not found keeps only its text before the first
                // colon and gets the localized message. X: algorithm not found becomes X: followed
                // by Label.errorCertNoAlg.
                if (ssNextToken.indexOf("algorithm not found") >= 0)
                {
                    // Translate the "algorithm not found" message
                    try
                    {
                        StringTokenizer st1 = new StringTokenizer(ssNextToken, ":");
                        String ssAlg = st1.nextToken();
                        if (ssAlg != null)
                        {
                            buf.append(BaseUIGlobals.processHTMLDisplayValue(ssAlg));
                            buf.append(BaseUIGlobals.processHTMLDisplayValue(": "));
                            buf.append(BaseUIGlobals.processHTMLDisplayValue(langbean.getValue("Label.errorCertNoAlg")));
                        }
                    }
                    catch (Exception e)
                    {
                        if (BaseUIGlobals.out.debug)
                            BaseUIGlobals.out.logException("[DigiCertList] (nonfatal) Exception initializing string tokenizer", e);
                    }
                }
                else 
                {
                    buf.append(BaseUIGlobals.processHTMLDisplayValue(ssNextToken));
                }
                if (st.hasMoreTokens())
                    buf.append("<br>");
            }
            buf.append("</td>");
            buf.append("</tr>\n");
            
            spacerLine3(buf);
            addHSpace(buf, "4", "whitespacer", "1");
            spacerLine3(buf);
        }

        buf.append("<tr>");
        startStripeCell(buf, className, null);
        buf.append(langbean.getValue("wizard.CertCConfirm.certInfo"));
        buf.append("</td>\n");
        addVSpace(buf, "whitespacer", "1", null);
        addVSpace(buf, className, "5", null);
        startStripeCell(buf, className, null);
        
        buf.append("<table valign='top' cellspacing=0>");

        // Display the serial number (if one was extracted and set from the certificate)
        if (cert.getIssuerSerial() != null)
        {
            // The serial row appears only when an issuer serial is stored.
            buf.append("<tr><td valign='top' class='grayStripe'>");
            buf.append(langbean.getValue("wizard.CertCList.serialno"));
            buf.append(": </td>");
            buf.append("<td colspan=2 valign='top' class='grayStripe'>");
            buf.append(BaseUIGlobals.processHTMLDisplayValue(cert.getIssuerSerial().toString()));
            buf.append("</td></tr>\n");
        }

        // getValidDateString must be non-null; an empty string drops the validity row.
        if (cert.getValidDateString().length() > 0)
        {
            buf.append("<tr><td valign='top' class='grayStripe'>");
            buf.append(langbean.getValue("wizard.CertCList.dates"));
            buf.append(": </td>");
            buf.append("<td colspan=2 valign='top' class='grayStripe'>");
            buf.append(BaseUIGlobals.processHTMLDisplayValue(cert.getValidDateString()));
            buf.append("</td></tr>\n");
        }

        // These rows need the parsed certificate. They are absent for the RSA-issuer path and when
        // the certificate could not be read.
        if (cf != null)
        {
            // Public Key Algorithm
            PublicKey pubKey = cf.getPublicKey();
            String ssPubKeyAlg = pubKey.getAlgorithm();
            // Signing Algorithm
            String signingAlgorithm = ((X509Certificate) cf).getSigAlgName();
            boolean algNotCompliant = false;
            boolean keyAlgNotCompliant = false;
            boolean keyLengthNotCompliant = false;
            // AlgorithmRestrictionCheck signals a disallowed algorithm with
            // InvalidAlgorithmException, which here only sets a flag. Each flag later adds a red
            // note to its own row.
            try{
            	SCICrypto.AlgorithmRestrictionCheck(signingAlgorithm);
            } catch (InvalidAlgorithmException ex) {
       	        algNotCompliant = true;
       	    }
            try{
            	SCICrypto.AlgorithmRestrictionCheck(ssPubKeyAlg);
            } catch (InvalidAlgorithmException ex) {
            	keyAlgNotCompliant = true;
            }
            // The key-size check runs only when the key algorithm itself passed, so a rejected
            // algorithm never also gets a key-length note.
            if (!keyAlgNotCompliant){
            	try{
            		SCICrypto.AlgorithmRestrictionCheck(pubKey,"");
                } catch (InvalidAlgorithmException ex) {
                	keyLengthNotCompliant = true;
                }
            }
            buf.append("<tr><td valign='top' class='grayStripe'>");
            buf.append(langbean.getValue("wizard.CertCList.PublicKeyAlg"));
            buf.append(": </td>");
            buf.append("<td colspan=2 valign='top' class='grayStripe'>");
            buf.append(BaseUIGlobals.processHTMLDisplayValue(ssPubKeyAlg));
	    if (keyAlgNotCompliant){
	    	buf.append("&nbsp&nbsp(");
	    	buf.append("<font color=\"red\">");
	    	buf.append(langbean.getValue("error.notNISTCompliant", "Not NIST SP800-131a compliant"));
	    	buf.append("</font>");
	    	buf.append(")");
	    }
            
            buf.append("</td></tr>\n");
            // Key Length
            String ssKeyLen = null;
            // Key length is the bit length of the RSA modulus or of the DH prime p; a 2048-bit
            // modulus shows 2048. Other algorithms get no key-length row.
            if (ssPubKeyAlg.compareToIgnoreCase("RSA") == 0)
            {
                RSAKey rsaKey = (RSAKey) pubKey;
                BigInteger theModulus = rsaKey.getModulus();
                ssKeyLen = Integer.toString(theModulus.bitLength());
            }
            else if ((ssPubKeyAlg.compareToIgnoreCase("DH") == 0) ||
                     (ssPubKeyAlg.compareToIgnoreCase("Diffie-Hellman") == 0) || 
                     (ssPubKeyAlg.compareToIgnoreCase("DiffieHellman") == 0) )
            {
                DHKey dhKey = (DHKey) pubKey;
                DHParameterSpec pSpec = dhKey.getParams();
                BigInteger theModulus = pSpec.getP();
                ssKeyLen = Integer.toString(theModulus.bitLength());
            }
            if (ssKeyLen != null)
            {
                buf.append("<tr><td valign='top' class='grayStripe'>");
                buf.append(langbean.getValue("wizard.CertCList.PublicKeyLen"));
                buf.append(": </td>");
                buf.append("<td colspan=2 valign='top' class='grayStripe'>");
                buf.append(BaseUIGlobals.processHTMLDisplayValue(ssKeyLen));
                if(keyLengthNotCompliant){
    		    	buf.append("&nbsp&nbsp(");
    		    	buf.append("<font color=\"red\">");
    		    	buf.append(langbean.getValue("error.notNISTCompliant", "Not NIST SP800-131a compliant"));
    		    	buf.append("</font>");
    		    	buf.append(")");
    		    }
                buf.append("</td></tr>\n");
            }

            buf.append("<tr><td valign='top' class='grayStripe'>");
            buf.append(langbean.getValue("wizard.CertCList.CertSigningAlorithm"));
            buf.append(": </td>");
            buf.append("<td colspan=2 valign='top' class='grayStripe'>");
            buf.append(BaseUIGlobals.processHTMLDisplayValue(signingAlgorithm));
            if(algNotCompliant){
    	    	buf.append("&nbsp&nbsp(");
    	    	buf.append("<font color=\"red\">");
    	    	buf.append(langbean.getValue("error.notNISTCompliant", "Not NIST SP800-131a compliant"));
    	    	buf.append("</font>");
    	    	buf.append(")");
            }
            buf.append("</td></tr>\n");
        }

        buf.append("<tr><td valign='top' class='grayStripe'>");
        buf.append(langbean.getValue("wizard.CertCList.usage"));
        buf.append(": </td>");
        buf.append("<td colspan=2 valign='top' class='grayStripe'>");
        // Same usage rendering as the list rows: null shows the all-usages label, and nonzero
        // bytes at indexes 0 to 8 give comma-separated labels.
        int startPos = buf.length();
        byte[] usage = cert.getKeyUsageBits();
        if (usage == null)
        {
            buf.append(langbean.getValue("wizard.CertCList.usageAll"));    
        }
        else
        {    
        
            for (int j =0; j < usage.length; ++j)
            {
                String tmp = null;
                switch (j) {
                    case 0 :
                        if (usage[j] != 0)
                            tmp = "wizard.CertCList.digitalSignature";
                        break;
                    case 1 :
                        if (usage[j] != 0)
                            tmp = "wizard.CertCList.nonRepudiation";
                        break;
                    case 2 :
                        if (usage[j] != 0)
                            tmp = "wizard.CertCList.keyEncipherment";
                        break;
                    case 3 :
                        if (usage[j] != 0)
                            tmp = "wizard.CertCList.dataEncipherment";
                        break;
                    case 4 :
                        if (usage[j] != 0)
                            tmp = "wizard.CertCList.keyAgreement";
                        break;
                    case 5 :
                        if (usage[j] != 0)
                            tmp = "wizard.CertCList.keyCertSign";
                        break;
                    case 6 :
                        if (usage[j] != 0)
                            tmp = "wizard.CertCList.keyCRLSign";
                        break;
                    case 7 :
                        if (usage[j] != 0)
                            tmp = "wizard.CertCList.keyEncipherOnly";
                        break;
                    case 8 :
                        if (usage[j] != 0)
                            tmp = "wizard.CertCList.keyDecipherOnly";
                        break;
                    default:
                        break;
                }
                if (tmp != null) {
                    if (buf.length() > startPos)
                        buf.append(", ");
                    buf.append(langbean.getValue(tmp));
                }
            }
        }
        buf.append("</td></tr>\n");

        // Issuer and subject parts each get a bulleted row. The first part shares the row with the
        // heading cell, and later ones start with a blank cell.
        NameValuePairs nvp = cert.getParsedIssuerData();
        if (nvp != null && nvp.size() > 0) {
            buf.append("<tr><td valign='top' class='grayStripe'>");
            buf.append(langbean.getValue("wizard.CertCList.issuer"));
            buf.append(": </td>");

            for (int i = 0; i < nvp.size(); i++){
                if (i > 0) {
                    buf.append("<tr><td valign='top' class='grayStripe'>");
                    buf.append("&nbsp;</td>\n");
                }
                buf.append("<TD class='bullet'>&#149;</TD>");
                buf.append("<td valign='top' class='grayStripe'>");   
                    
                NameValue nv = nvp.elementAt(i);
                    
                // The part name is looked up as Label.Certificate. followed by the name. A result
                // equal to the key is treated as untranslated, and the raw name is shown, so CN
                // without a translation shows CN.
                String displayLabel = "Label.Certificate." + nv.name;
                if (displayLabel.equals(langbean.getValue(displayLabel)))
                    buf.append(nv.name);
                else
                    buf.append(langbean.getValue(displayLabel));
                buf.append(": ");
                buf.append((nv.value==null?"" : BaseUIGlobals.processHTMLDisplayValue(nv.value.toString())));
                buf.append("</td></tr>");
            }
        }

        nvp = cert.getParsedSubjectData();
        if (nvp != null && nvp.size() > 0) {
            buf.append("<tr><td valign='top' class='grayStripe'>");
            buf.append(langbean.getValue("wizard.CertCList.subject"));
            buf.append(": </td>");

            for (int i = 0; i < nvp.size(); i++){
                if (i > 0) {
                    buf.append("<tr><td valign='top' class='grayStripe'>");
                    buf.append("&nbsp;</td>\n");
                }
                buf.append(" <TD class='bullet'>&#149;</TD>");
                buf.append("<td valign='top' class='grayStripe'>");   
                    
                NameValue nv = nvp.elementAt(i);

                String displayLabel = "Label.Certificate." + nv.name;
                if (displayLabel.equals(langbean.getValue(displayLabel)))
                    buf.append(nv.name);
                else
                    buf.append(langbean.getValue(displayLabel));
                buf.append(": ");
                buf.append((nv.value==null?"":BaseUIGlobals.processHTMLDisplayValue(nv.value.toString())));
                buf.append("</td></tr>");
            }
        }

        buf.append("</table>\n");
        buf.append("</td>");
        buf.append("</tr>\n");
	// Should we do a verification of the certificate?
	boolean bDoVerify = true;
	// Verification is on unless the ui property VerificationOnPopupInfo is false, in any letter
	// case. Missing properties or a missing key keep it on.
	Properties uiProps = Manager.getProperties("ui");
	if (uiProps != null)
	{
	    String ssVerify = uiProps.getProperty("VerificationOnPopupInfo", "true");
	    if (ssVerify.compareToIgnoreCase("false") == 0)
		bDoVerify = false;
	}
    // RSA certificates are not verified
    if(cert.getIssuerRDN().equalsIgnoreCase("RSA"))
    {
	// Entries with issuer RDN RSA are never verified, matching the RSA thumbprint path above.
	bDoVerify = false;
    }
	
    if (bDoVerify)
	{
        // Add certificate verification 
        java.util.Vector authChain = null;
        String authResult = "OK";
        try
	    {
    		// Each checked exception from verifyCert becomes a status token for
    		// getMappedVerificationStatus. A clean return leaves OK, which maps to the dates-valid
    		// and verified lines.
    		authChain = CACertificateInfo.verifyCert(cert, null, true, null);
	    }
        catch (CertificateHeldException cfe)
        {
        if(BaseUIGlobals.out.debug)
        {
            BaseUIGlobals.out.logException("[DigiCertEditor] exception verifying certificate", cfe);
        }	
    	authResult = "Held";
        }
        catch (CertificateRevokedException cfe)
        {
        if(BaseUIGlobals.out.debug)
        {
            BaseUIGlobals.out.logException("[DigiCertEditor] exception verifying certificate", cfe);
        }	
        authResult = "Revoked";
        }
        catch (IssuerNotFoundException cfe)
        {
        if(BaseUIGlobals.out.debug)
        {
            BaseUIGlobals.out.logException("[DigiCertEditor] exception verifying certificate", cfe);
        }	
        authResult = "AuthChainIncomplete";
        }
        catch (java.security.cert.CertificateExpiredException cfe)
        {
        if(BaseUIGlobals.out.debug)
        {
            BaseUIGlobals.out.logException("[DigiCertEditor] exception verifying certificate", cfe);
        }	
        authResult = "Expired";
        }
        catch (java.security.cert.CertificateNotYetValidException  cfe)
        {
        if(BaseUIGlobals.out.debug)
        {
            BaseUIGlobals.out.logException("[DigiCertEditor] exception verifying certificate", cfe);
        }	
        authResult = "NotYetValid";
        }
        catch (NoSuchAlgorithmException nsaex)
        {
        if(BaseUIGlobals.out.debug)
        {
            BaseUIGlobals.out.logException("[DigiCertEditor] exception verifying certificate", nsaex);
        }	
        authResult = "Exception";
        }
        catch (InvalidKeyException ikeex)
        {
        if(BaseUIGlobals.out.debug)
        {
            BaseUIGlobals.out.logException("[DigiCertEditor] exception verifying certificate", ikeex);
        }	
        authResult = "Exception";
        }
        catch (NoSuchProviderException nspex)
        {
        if(BaseUIGlobals.out.debug)
        {
            BaseUIGlobals.out.logException("[DigiCertEditor] exception verifying certificate", nspex);
        }	
        authResult = "Exception";
        }
        catch (SignatureException sigex)
        {
        if(BaseUIGlobals.out.debug)
        {
            BaseUIGlobals.out.logException("[DigiCertEditor] exception verifying certificate", sigex);
        }	
    	authResult = "InvalidSignature";
        }
        catch (CertificateException cex)
        {
        if(BaseUIGlobals.out.debug)
        {
            BaseUIGlobals.out.logException("[DigiCertEditor] exception verifying certificate", cex);
        }	
        authResult = "Exception";
        }
        catch (SQLException sqlex)
        {
        if(BaseUIGlobals.out.debug)
        {
            BaseUIGlobals.out.logException("[DigiCertEditor] exception verifying certificate", sqlex);
        }	
        authResult = "Exception";
        }

        if (authResult != null)
    	{		
                // Populate rows for Verify Status
                String ssOutput = getMappedVerificationStatus(authResult);
                // The status row is set off by the usual spacer lines and holds HTML that is
                // already translated.
                spacerLine3(buf);
                addHSpace(buf, "4", "whitespacer", "1");
                spacerLine3(buf);

                buf.append("<tr>");
                startStripeCell(buf, className, null);
                buf.append(langbean.getValue("Label.CertValidityStatus"));
                buf.append("</td>\n");
                addVSpace(buf, "whitespacer", "1", null);
                addVSpace(buf, className, "5", null);
                startStripeCell(buf, className, null);
                buf.append(ssOutput);
                buf.append("</td>");
                buf.append("</tr>\n");
                // Done displaying the verification status
    	}	// End if authResult != null
    }
        spacerLine3(buf);
        addHSpace(buf, "4", "ltspacer", "1");
        spacerLine3(buf);

        // The group row depends on the request's cert parameter being exactly ca, not on the
        // stored certType. A SQLException while loading groups is logged and the row is left out.
        if ("ca".equals(request.getParameter("cert"))) {
            CertGroup cg;
            try {
                cg = new CertGroup(cert.getObjectID());
                List<String> groupList = cg.getGroupList();
                spacerLine3(buf);
                addHSpace(buf, "4", "whitespacer", "1");
                spacerLine3(buf);
                buf.append("<tr>");
                startStripeCell(buf, className, null);
                buf.append(langbean.getValue("wizard.certgroup.certgroup"));
                buf.append("</td>\n");
                addVSpace(buf, "whitespacer", "1", null);
                addVSpace(buf, className, "5", null);
                startStripeCell(buf, className, null);
                // The list prints in the usual List form, such as [g1, g2], escaped for HTML.
                buf.append(BaseUIGlobals.processHTMLDisplayValue(groupList.toString()));
                buf.append("</td>");
                buf.append("</tr>\n");
            } catch (SQLException e) {
                BaseUIGlobals.out.logException("[DigiCertList] caught exception loading certificate group for " + cert.getObjectID(), e);
            }
        }
        spacerLine3(buf);
        addHSpace(buf, "4", "ltspacer", "1");
        spacerLine3(buf);

        buf.append("</table>\n");
	return buf.toString();
    }
    
    /**
     * Builds the detail table for privatecert, in the same layout as certificateInfo but with data
     * from the private key entry and no certificate-group row. initPrivateInfo must run first.
     */
    public String privateInfo(HttpSession sess, HttpServletRequest request)
    {
	if (sess != null && request != null && BaseUIGlobals.out.debug)
	    BaseUIGlobals.logDebug("DigiCertList::privateInfo");
	StringBuffer buf = new StringBuffer();
        String className = "grayStripe";
        buf.append("<table cellpadding=0 cellspacing=0 border=0 width=400 valign='top'>\n");
        buf.append("<tr>");
        startStripeCell(buf, "WizardInputText", "colspan=4");
        buf.append(langbean.getValue("Label.CertSettings"));
        if (!privatecert.isNISTCompliant()){
        	buf.append("&nbsp&nbsp<font color=\"red\">"+langbean.getValue("error.notNISTCompliant", "Not NIST 800-131a compliant")+"</font>");
        	if (!privatecert.isAuthChainValidationSuccessful()){
        		buf.append("&nbsp&nbsp<br>"+"<font color=\"red\">"+langbean.getValue("error.authChainValidationFailed", "The validation of the certificates in auth chain failed")+"</font>");
        	}
        }
        buf.append("</td>\n");
        buf.append("</tr>\n");
        addHSpace(buf, "4");
        addHSpace(buf, "4", null, "1");
        addHSpace(buf, "4");
        spacerLine3(buf);

        // The object ID row, setting rows and cache removal happen only for an entry with an
        // object ID. The empty fallback from initPrivateInfo therefore shows none of them.
        if (privatecert.getObjectID() != null) {
            // Remove the associated entry in the system cert cache
            // when the user views the system cert
            Controller.removeSystemCertCacheEntry(privatecert.getObjectID());

            prependSettingRows(buf, getResourceNameUsedByResourceTag(privatecert.getName(), privatecert.getObjectID()),
                    SCI_PRIVATE_KEY_CERTS, className);

            // Display the certificate object ID
            buf.append("<tr>");
            startStripeCell(buf, className, null);
            buf.append(langbean.getValue("wizard.CertCConfirm.CertID"));
            buf.append("</td>\n");
            addVSpace(buf, "whitespacer", "1", null);
            addVSpace(buf, className, "5", null);
            startStripeCell(buf, className, null);
            buf.append(BaseUIGlobals.processHTMLDisplayValue(privatecert.getObjectID()));
            buf.append("</td>");
            buf.append("</tr>\n");

            spacerLine3(buf);
            addHSpace(buf, "4", "whitespacer", "1");
            spacerLine3(buf);
        }
        
        // Display the certificate editor
        if (privatecert.getUserName() != null)
        {
            buf.append("<tr>");
            startStripeCell(buf, className, null);
            buf.append(langbean.getValue("wizard.CertCConfirm.editedBy"));
            buf.append("</td>\n");
            addVSpace(buf, "whitespacer", "1", null);
            addVSpace(buf, className, "5", null);
            startStripeCell(buf, className, null);
     
            String user = EntityAutho.getFullName(privatecert.getUserName());
            if (user != null){
                buf.append(BaseUIGlobals.processHTMLDisplayValue(user));
            }
            else
            {
                buf.append(BaseUIGlobals.processHTMLDisplayValue(privatecert.getUserName()));
            }
            buf.append("</td>");
            buf.append("</tr>\n");
            
            spacerLine3(buf);
            addHSpace(buf, "4", "whitespacer", "1");
            spacerLine3(buf);
        }
        // Display Create date/time
        if (privatecert.getCreateDate() != null)
        {
    		String date = PlatformDateFormat.getDateTimeInstance(PlatformDateFormat.SHORT, PlatformDateFormat.SHORT).format(privatecert.getCreateDate());
            buf.append("<tr>");
            startStripeCell(buf, className, null);
            buf.append(langbean.getValue("wizard.CertCConfirm.createTime"));
            buf.append("</td>\n");
            addVSpace(buf, "whitespacer", "1", null);
            addVSpace(buf, className, "5", null);
            startStripeCell(buf, className, null);
            buf.append(BaseUIGlobals.processHTMLDisplayValue(date));
            buf.append("</td>");
            buf.append("</tr>\n");
            
            spacerLine3(buf);
            addHSpace(buf, "4", "whitespacer", "1");
            spacerLine3(buf);
        }

        // Get the thumbprint(s)
        Certificate cf = null;
        byte [] bTemp = null;
        try
         {
            // cf is the entry's certificate. If reading it fails, both the thumbprint and the
            // signing-algorithm rows are left out.
            cf = privatecert.getCertificate();
            bTemp = cf.getEncoded();
         }
        catch (Exception exc)
        {
                // Exception getting certificate
                // Ignore the exception so the page continues to display the properties we can gather
                BaseUIGlobals.out.logException("[DigiCertList] (nonfatal) Exception getting raw certificate for thumbprint", exc);
        }
                        
        if (bTemp != null)
        {
            buf.append("<tr>");
            startStripeCell(buf, className, null);
            buf.append(langbean.getValue("wizard.CertCList.Thumbprint"));
            buf.append("</td>\n");
            addVSpace(buf, "whitespacer", "1", null);
            addVSpace(buf, className, "5", null);
            startStripeCell(buf, className, null);
            
            String ssThumbprints = DigiCertEditor.getThumbprints(bTemp);
            // Need to display the thumbprints, one per row
            StringTokenizer st = new StringTokenizer(ssThumbprints, ",");
            while (st.hasMoreTokens())
            {
                String ssNextToken = st.nextToken();
                if (ssNextToken.indexOf("algorithm not found") >= 0)
                {
                    // Translate the "algorithm not found" message
                    try
                    {
                        StringTokenizer st1 = new StringTokenizer(ssNextToken, ":");
                        String ssAlg = st1.nextToken();
                        if (ssAlg != null)
                        {
                            buf.append(BaseUIGlobals.processHTMLDisplayValue(ssAlg));
                            buf.append(BaseUIGlobals.processHTMLDisplayValue(": "));
                            buf.append(BaseUIGlobals.processHTMLDisplayValue(langbean.getValue("Label.errorCertNoAlg")));
                        }
                    }
                    catch (Exception e)
                    {
                        if (BaseUIGlobals.out.debug)
                            BaseUIGlobals.out.logException("[DigiCertList] (nonfatal) Exception initializing string tokenizer", e);
                    }
                }
                else 
                {
                    buf.append(BaseUIGlobals.processHTMLDisplayValue(ssNextToken));
                }
                if (st.hasMoreTokens())
                    buf.append("<br>");
            }
            buf.append("</td>");
            buf.append("</tr>\n");
            
            spacerLine3(buf);
            addHSpace(buf, "4", "whitespacer", "1");
            spacerLine3(buf);
        }
        
        buf.append("<tr>");
        startStripeCell(buf, className, null);
        buf.append(langbean.getValue("wizard.CertCConfirm.certInfo"));
        buf.append("</td>\n");
        addVSpace(buf, "whitespacer", "1", null);
        addVSpace(buf, className, "5", null);
        startStripeCell(buf, className, null);
        
        buf.append("<table valign='top' cellspacing=0>");

        if (privatecert.getCertIssuerSerial() != null)
        {
            buf.append("<tr><td valign='top' class='grayStripe'>");
            buf.append(langbean.getValue("wizard.CertCList.serialno"));
            buf.append(": </td>");
            buf.append("<td colspan=2 valign='top' class='grayStripe'>");
            buf.append(BaseUIGlobals.processHTMLDisplayValue(privatecert.getCertIssuerSerial().toString()));
            buf.append("</td></tr>\n");
        }

        if (privatecert.getValidDateString().length() > 0)
        {
            buf.append("<tr><td valign='top' class='grayStripe'>");
            buf.append(langbean.getValue("wizard.CertCList.dates"));
            buf.append(": </td>");
            buf.append("<td colspan=2 valign='top' class='grayStripe'>");
            buf.append(BaseUIGlobals.processHTMLDisplayValue(privatecert.getValidDateString()));
            buf.append("</td></tr>\n");
        }

        // The algorithm and length rows depend on getPublicKeyAlg, not on the certificate, so they
        // can appear even when cf is null.
        String ssPubKeyAlg = privatecert.getPublicKeyAlg();
        boolean keyAlgNotCompliant = false;
        boolean keyLengthNotCompliant = false;
        if (ssPubKeyAlg != null)
        {
        	try{
            	SCICrypto.AlgorithmRestrictionCheck(ssPubKeyAlg);
            } catch (InvalidAlgorithmException ex) {
            	keyAlgNotCompliant = true;
            }
            // The size check runs on the private key. Any exception other than
            // InvalidAlgorithmException is ignored and leaves the length unflagged.
            if (!keyAlgNotCompliant){
            	try{
            		SCICrypto.AlgorithmRestrictionCheck(privatecert.getPrivateKey(),"");
                } catch (InvalidAlgorithmException ex) {
                	keyLengthNotCompliant = true;
                } catch (Exception genEx) {
                }
            }
            buf.append("<tr><td valign='top' class='grayStripe'>");
            buf.append(langbean.getValue("wizard.CertCList.PublicKeyAlg"));
            buf.append(": </td>");
            buf.append("<td colspan=2 valign='top' class='grayStripe'>");
            buf.append(BaseUIGlobals.processHTMLDisplayValue(ssPubKeyAlg.toString()));
            if(keyAlgNotCompliant){
    	    	buf.append("&nbsp&nbsp(");
    	    	buf.append("<font color=\"red\">");
    	    	buf.append(langbean.getValue("error.notNISTCompliant", "Not NIST SP800-131a compliant"));
    	    	buf.append("</font>");
    	    	buf.append(")");
            }
            buf.append("</td></tr>\n");
            // Key Length
            buf.append("<tr><td valign='top' class='grayStripe'>");
            buf.append(langbean.getValue("wizard.CertCList.PublicKeyLen"));
            buf.append(": </td>");
            buf.append("<td colspan=2 valign='top' class='grayStripe'>");
            // The length is taken from getPublicKeyLen as stored on the entry.
            buf.append(BaseUIGlobals.processHTMLDisplayValue(Integer.toString(privatecert.getPublicKeyLen())));
            if(keyLengthNotCompliant){
    	    	buf.append("&nbsp&nbsp(");
    	    	buf.append("<font color=\"red\">");
    	    	buf.append(langbean.getValue("error.notNISTCompliant", "Not NIST SP800-131a compliant"));
    	    	buf.append("</font>");
    	    	buf.append(")");
            }
            buf.append("</td></tr>\n");
        }

        // The signing algorithm needs the parsed certificate, which is cast to X509Certificate for
        // getSigAlgName.
        if (cf != null)
        {
            // Signing Algorithm
            String signingAlgorithm = ((X509Certificate) cf).getSigAlgName();
            boolean algNotCompliant = false;
            try{
            	SCICrypto.AlgorithmRestrictionCheck(signingAlgorithm);
            } catch (InvalidAlgorithmException ex) {
            	algNotCompliant = true;
            }
            buf.append("<tr><td valign='top' class='grayStripe'>");
            buf.append(langbean.getValue("wizard.CertCList.CertSigningAlorithm"));
            buf.append(": </td>");
            buf.append("<td colspan=2 valign='top' class='grayStripe'>");
            buf.append(BaseUIGlobals.processHTMLDisplayValue(signingAlgorithm));
            if(algNotCompliant){
    	    	buf.append("&nbsp&nbsp(");
    	    	buf.append("<font color=\"red\">");
    	    	buf.append(langbean.getValue("error.notNISTCompliant", "Not NIST SP800-131a compliant"));
    	    	buf.append("</font>");
    	    	buf.append(")");
            }
            buf.append("</td></tr>\n");
        }

        buf.append("<tr><td valign='top' class='grayStripe'>");
        buf.append(langbean.getValue("wizard.CertCList.usage"));
        buf.append(": </td>");
        buf.append("<td colspan=2 valign='top' class='grayStripe'>");
        int startPos = buf.length();
        byte[] usage = privatecert.getKeyUsageBits();
        if (usage == null)
        {
            buf.append(langbean.getValue("wizard.CertCList.usageAll"));    
        }
        else
        {    
        
            for (int j =0; j < usage.length; ++j)
            {
                String tmp = null;
                switch (j) {
                    case 0 :
                        if (usage[j] != 0)
                            tmp = "wizard.CertCList.digitalSignature";
                        break;
                    case 1 :
                        if (usage[j] != 0)
                            tmp = "wizard.CertCList.nonRepudiation";
                        break;
                    case 2 :
                        if (usage[j] != 0)
                            tmp = "wizard.CertCList.keyEncipherment";
                        break;
                    case 3 :
                        if (usage[j] != 0)
                            tmp = "wizard.CertCList.dataEncipherment";
                        break;
                    case 4 :
                        if (usage[j] != 0)
                            tmp = "wizard.CertCList.keyAgreement";
                        break;
                    case 5 :
                        if (usage[j] != 0)
                            tmp = "wizard.CertCList.keyCertSign";
                        break;
                    case 6 :
                        if (usage[j] != 0)
                            tmp = "wizard.CertCList.keyCRLSign";
                        break;
                    case 7 :
                        if (usage[j] != 0)
                            tmp = "wizard.CertCList.keyEncipherOnly";
                        break;
                    case 8 :
                        if (usage[j] != 0)
                            tmp = "wizard.CertCList.keyDecipherOnly";
                        break;
                    default:
                        break;
                }
                if (tmp != null) {
                    if (buf.length() > startPos)
                        buf.append(", ");
                    buf.append(langbean.getValue(tmp));
                }
            }
        }
        buf.append("</td></tr>\n");

        NameValuePairs nvp = privatecert.getParsedIssuerData();
        if (nvp != null && nvp.size() > 0) {
            buf.append("<tr><td valign='top' class='grayStripe'>");
            buf.append(langbean.getValue("wizard.CertCList.issuer"));
            buf.append(": </td>");

            for (int i = 0; i < nvp.size(); i++){
                if (i > 0) {
                    buf.append("<tr><td valign='top' class='grayStripe'>");
                    buf.append("&nbsp;</td>\n");
                }
                buf.append("<TD class='bullet'>&#149;</TD>");
                buf.append("<td valign='top' class='grayStripe'>");   
                    
                NameValue nv = nvp.elementAt(i);
                    
                String displayLabel = "Label.Certificate." + nv.name;
                if (displayLabel.equals(langbean.getValue(displayLabel)))
                    buf.append(nv.name);
                else
                    buf.append(langbean.getValue(displayLabel));
                buf.append(": ");
                buf.append((nv.value==null?"" : BaseUIGlobals.processHTMLDisplayValue(nv.value.toString())));
                buf.append("</td></tr>");
            }
        }

        nvp = privatecert.getParsedSubjectData();
        if (nvp != null && nvp.size() > 0) {
            buf.append("<tr><td valign='top' class='grayStripe'>");
            buf.append(langbean.getValue("wizard.CertCList.subject"));
            buf.append(": </td>");

            for (int i = 0; i < nvp.size(); i++){
                if (i > 0) {
                    buf.append("<tr><td valign='top' class='grayStripe'>");
                    buf.append("&nbsp;</td>\n");
                }
                buf.append(" <TD class='bullet'>&#149;</TD>");
                buf.append("<td valign='top' class='grayStripe'>");   
                    
                NameValue nv = nvp.elementAt(i);

                String displayLabel = "Label.Certificate." + nv.name;
                if (displayLabel.equals(langbean.getValue(displayLabel)))
                    buf.append(nv.name);
                else
                    buf.append(langbean.getValue(displayLabel));
                buf.append(": ");
                buf.append((nv.value==null?"":BaseUIGlobals.processHTMLDisplayValue(nv.value.toString())));
                buf.append("</td></tr>");
            }
        }

        buf.append("</table>\n");
        buf.append("</td>");
        buf.append("</tr>\n");
	// Should we do a verification of the certificate?
	boolean bDoVerify = true;
	// Same property switch as certificateInfo, but here no RSA-issuer exclusion follows.
	Properties uiProps = Manager.getProperties("ui");
	if (uiProps != null)
	{
	    String ssVerify = uiProps.getProperty("VerificationOnPopupInfo", "true");
	    if (ssVerify.compareToIgnoreCase("false") == 0)
		bDoVerify = false;
	}
	if (bDoVerify)
	{
		//	Add certificate verification 
		java.util.Vector authChain = null;
		// authResult starts as OK and is overwritten by whichever failure occurs.
		String authResult = "OK";
		try {
		    // The certificate is first turned into a TrustedCertificateInfo so that verifyCert can
		    // check it. An expiry during that step is rethrown to reach the Expired branch. Any
		    // other failure is logged, marks the result Exception and skips verification.
		    TrustedCertificateInfo tr = new TrustedCertificateInfo();
		    try {
			tr.getCertificateInfoFromRawCert(privatecert.getCertificate());
		    } catch (CertificateExpiredException cfe) {
			throw cfe;
		    } catch (Exception e) {
				BaseUIGlobals.out.logException("[DigiCertEditor] Exception getting CetrificateInfo from raw certificate", e);
			tr = null;
			authResult = "Exception";
		    }
		    if (tr != null) {
			authChain = CACertificateInfo.verifyCert(tr, null, true, null);
		    }
		} catch (CertificateHeldException cfe) {
		    if (BaseUIGlobals.out.debug) {
			BaseUIGlobals.out.logException("[DigiCertEditor] " + "exception verifying certificate", cfe);
			}
		    authResult = "Held";
		} catch (CertificateRevokedException cfe) {
		    if (BaseUIGlobals.out.debug) {
			BaseUIGlobals.out.logException("[DigiCertEditor] " + "exception verifying certificate", cfe);
		    }
		    authResult = "Revoked";
		} catch (IssuerNotFoundException cfe) {
                    if (BaseUIGlobals.out.debug)
                    {
                        BaseUIGlobals.out.logException("[DigiCertEditor] exception verifying certificate", cfe);
                    }	
                    authResult = "AuthChainIncomplete";
                } catch (java.security.cert.CertificateExpiredException cfe) {
                    if (BaseUIGlobals.out.debug) {
                        BaseUIGlobals.out.logException("[DigiCertEditor] exception verifying certificate", cfe);
                    }	
                    authResult = "Expired";
                } catch (java.security.cert.CertificateNotYetValidException  cfe) {
                    if (BaseUIGlobals.out.debug) {
                        BaseUIGlobals.out.logException("[DigiCertEditor] exception verifying certificate", cfe);
                    }	
                    authResult = "NotYetValid";
                } catch (NoSuchAlgorithmException nsaex) {
                    if (BaseUIGlobals.out.debug) {
                        BaseUIGlobals.out.logException("[DigiCertEditor] exception verifying certificate", nsaex);
                    }	
                    authResult = "Exception";
                } catch (InvalidKeyException ikeex) {
                    if (BaseUIGlobals.out.debug) {
                        BaseUIGlobals.out.logException("[DigiCertEditor] exception verifying certificate", ikeex);
                    }	
                    authResult = "Exception";
                } catch (NoSuchProviderException nspex) {
                    if (BaseUIGlobals.out.debug) {
                        BaseUIGlobals.out.logException("[DigiCertEditor] exception verifying certificate", nspex);
                    }	
                    authResult = "Exception";
                } catch (SignatureException sigex) {
                    if (BaseUIGlobals.out.debug) {
                        BaseUIGlobals.out.logException("[DigiCertEditor] exception verifying certificate", sigex);
                    }	
                    authResult = "InvalidSignature";
                } catch (CertificateException cex) {
                    if (BaseUIGlobals.out.debug) {
                        BaseUIGlobals.out.logException("[DigiCertEditor] exception verifying certificate", cex);
                    }	
                    authResult = "Exception";
                } catch (SQLException sqlex) {
                    if (BaseUIGlobals.out.debug) {
                        BaseUIGlobals.out.logException("[DigiCertEditor] exception verifying certificate", sqlex);
                    }	
                    authResult = "Exception";
                }

		if (authResult != null)
		{		
			        // Populate rows for Verify Status
			        String ssOutput = getMappedVerificationStatus(authResult);
			        spacerLine3(buf);
			        addHSpace(buf, "4", "whitespacer", "1");
			        spacerLine3(buf);

			        buf.append("<tr>");
			        startStripeCell(buf, className, null);
			        buf.append(langbean.getValue("Label.CertValidityStatus"));
			        buf.append("</td>\n");
			        addVSpace(buf, "whitespacer", "1", null);
			        addVSpace(buf, className, "5", null);
			        startStripeCell(buf, className, null);
			        buf.append(ssOutput);
			        buf.append("</td>");
			        buf.append("</tr>\n");
			        // Done displaying the verification status

		}	// End if authResult != null
	}
        spacerLine3(buf);
        addHSpace(buf, "4", "ltspacer", "1");
        spacerLine3(buf);
        buf.append("</table>\n");
	return buf.toString();
    }
  
    /**
     * Returns two image radio buttons named format, for Base64 and DER at indexes 0 and 1. Both
     * calls and the script pass Base64 in the same argument slot, and the script is told there are
     * 2 buttons.
     */
    public String getExportTypes()
    {
	StringBuffer s = new StringBuffer();
	
	s.append("<table>\n");
	s.append("<tr><td colspan='3' class='whiteStripe'>");
	buildImgRadio(s, 0, "format", 
	    langbean.getValue("Label.Base64"), "Base64", "Base64", 
	    "whiteStripe", "images.TradingProfiles.radio_button_on");
	s.append("</td></tr>\n");
	s.append("<tr><td colspan='3' class='whiteStripe'>");
	buildImgRadio(s, 1, "format", 
	    langbean.getValue("Label.DER"), "DER", "Base64", 
	    "whiteStripe", "images.TradingProfiles.radio_button_on");
	s.append("</td></tr>\n");
	s.append("</table>");
	imageRadioJavascript(s, 
	    "format", "Base64", 2, "images.TradingProfiles.radio_button_on");
        return s.toString();
    }
    
    //Returns the Cert Error String
    public String getCertErrorInfo() {
    
        return certErrorInfo;
    }    
    //Sets the Cert Error String
    public void setCertErrorInfo(String info) {
                
        certErrorInfo = info;
    }

	/**
	 * Returns the HTML version of the translated value from the certificate verification status.
	 *	The original value is passed as a parameter and if found, the corresponding
	 *  translated HTML string is returned.
	 */
    public String getMappedVerificationStatus(String ssTemp){
		if (ssTemp.compareToIgnoreCase("Unknown") == 0)
			return langbean.getHTMLValue("wizard.CertCList.statusUnknown");

		if (ssTemp.compareToIgnoreCase("Held") == 0)
	    	return langbean.getHTMLValue("wizard.CertCList.statusHeld");

		if (ssTemp.compareToIgnoreCase("Revoked") == 0)
			return langbean.getHTMLValue("wizard.CertCList.statusRevoked");

		if (ssTemp.compareToIgnoreCase("AuthChainIncomplete") == 0)
			return langbean.getHTMLValue("wizard.CertCList.statusAuthChainIncomplete");

		if (ssTemp.compareToIgnoreCase("NotYetValid") == 0)
			return langbean.getHTMLValue("wizard.CertCList.statusNotYetValid");

		if (ssTemp.compareToIgnoreCase("Expired") == 0)
			return langbean.getHTMLValue("wizard.CertCList.statusExpired"); 

		if (ssTemp.compareToIgnoreCase("InvalidSignature") == 0)
	    	return langbean.getHTMLValue("wizard.CertCList.statusInvalidSig"); 

		if (ssTemp.compareToIgnoreCase("Exception") == 0)
			return langbean.getHTMLValue("wizard.CertCList.statusException"); 

		StringBuffer ssOutput = new StringBuffer();    		        
		ssOutput.append(langbean.getHTMLValue("wizard.CertCList.statusDatesValid")).append("<br>");    		        
		// privatecert is checked first whenever it is set. On an instance that earlier loaded a
		// private entry, the self-signed test on the CA or trusted page therefore uses that
		// entry's RDNs.
		if(privatecert != null){
			if (privatecert.getCertIssuerRDN().compareToIgnoreCase(privatecert.getCertSubjectRDN()) == 0) { 
				ssOutput.append(" ").append(langbean.getHTMLValue("wizard.CertCList.statusSelfSigned")).append("<br>");    		                     
		    }
		}
		else if(cert!=null){
			if (cert.getIssuerRDN().compareToIgnoreCase(cert.getSubjectRDN()) == 0) { 
				ssOutput.append(" ").append(langbean.getHTMLValue("wizard.CertCList.statusSelfSigned")).append("<br>");    		                     
		    }
		}
		ssOutput.append(" ").append(langbean.getHTMLValue("wizard.CertCList.statusVerified")).append("<br>");
		return ssOutput.toString();
	}
}
