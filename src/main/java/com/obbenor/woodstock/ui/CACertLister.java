/*
 * Builds the option list for a select control of CA certificates. Each certificate from
 * CACertificateInfo.listIdAndName is reloaded by object ID and kept only when it reports NIST
 * compliance. Its label is its name or a fallback, and its value is either its object ID or its
 * name. An editor that is a ServiceEditor supporting cert groups also gets each unique group name.
 * A blank first entry is added unless the option name asks for "required", and an empty result
 * gets one localized placeholder.
 */
package com.obbenor.woodstock.ui;

import com.obbenor.security.kcapi.CACertificateInfo;
import com.obbenor.security.kcapi.CertGroup;
import com.obbenor.woodstock.ui.jspbean.LangBean;
import com.obbenor.woodstock.util.NameValue;
import com.obbenor.woodstock.util.NameValuePairs;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpSession;

/**
 * A class that lists certificate names.
 */
public class CACertLister implements IServiceVarOptions {

	public NameValuePairs getOptionList(String optionName, Object editObj, HttpSession session) {
		NameValuePairs nvp = new NameValuePairs();
		LangBean langbean = null;
		String LabelNoCACertsStr = "";
		try {
			if (BaseUIGlobals.out != null && BaseUIGlobals.out.debug)
				BaseUIGlobals.out.logDebug("CACertLister.java editObj: " + editObj);
			if (session != null) {
				langbean = (LangBean) session.getAttribute("langbean");
				// The placeholder label is read only when a session exists; without one it stays
				// the empty string.
				LabelNoCACertsStr = langbean.getValue("Label.No.CACerts");
			}
			LinkedList certs = CACertificateInfo.listIdAndName();
			Iterator certIter = certs.iterator();
			boolean byID = false;
			// This is a case-insensitive substring test: an option name such as "caCertsByID"
			// makes the values object IDs, and otherwise the name doubles as the value.
			if (optionName != null && optionName.toLowerCase().indexOf("byid") != -1)
				byID = true;
			
			while (certIter.hasNext()) {
				CACertificateInfo cci = (CACertificateInfo) certIter.next();
				// The compliance flag is read from the instance fetched by object ID, not from the
				// listed entry.
				CACertificateInfo initializedCert = CACertificateInfo.getInstance(cci.getObjectID());
				if (!initializedCert.isNISTCompliant())
					continue;
				String certName = cci.getName();
				// An unnamed certificate gets a label of "Certificate: " plus its object ID, so no
				// option shows blank.
				if (certName == null || certName.length() == 0)
					certName = "Certificate: " + cci.getObjectID();
				if (byID)
					nvp.addElement(certName, cci.getObjectID());
				else {
					// return cert name instead
					nvp.addElement(certName, certName);
				}
			}
			// editors that support cert groups also get the unique group names
			if (editObj instanceof ServiceEditor) {
				ServiceEditor se = (ServiceEditor) editObj;
				if (se.supportCertGroup()) {
					for (String group : CertGroup.getUniqueGroups()) {
						// The processed group name serves as both label and value.
						String displayVal = BaseUIGlobals.processHTMLDisplayValue(group);
						nvp.addElement(displayVal, displayVal);
					}
				}
			}
		} catch (SQLException sqle) {
			BaseUIGlobals.out.logException("[CACertLister] Caught exception",sqle);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Errors above are logged and swallowed, so whatever was collected before a failure is
		// still returned. With nothing collected, the single entry has the localized label and an
		// empty value. Otherwise a blank pair goes first, unless the option name contains
		// "required" or is null.
		if (nvp.size() == 0)
			nvp.addElement(LabelNoCACertsStr, "");
		else if (nvp.size() > 0 && optionName != null && optionName.toLowerCase().indexOf("required") == -1)
			nvp.insertElementAt(new NameValue("",""),0);
		
		if (BaseUIGlobals.out.debug) {
			StringBuffer sb = new StringBuffer();
			for(int i = 0;i < nvp.size();i++) {
				sb.append(nvp.getElement(i).toString());
				sb.append('\n');
			}
			BaseUIGlobals.out.logDebug("[CACertLister] nvp:" + sb.toString());
		}
		return nvp;
	}

}
