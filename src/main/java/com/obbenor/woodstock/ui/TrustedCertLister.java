package com.obbenor.woodstock.ui;

import com.obbenor.security.kcapi.TrustedCertificateInfo;
import com.obbenor.woodstock.ui.jspbean.LangBean;
import com.obbenor.woodstock.util.NameValue;
import com.obbenor.woodstock.util.NameValuePairs;

import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpSession;

public class TrustedCertLister implements IServiceVarOptions
{

	/**
	 * Get the NameValuePairs for the Trusted Certificates drop down list.
	 * If the <code>optionName</code> parameter has "byid"
	 * 		the list will have the name of the certificate matched to the 
	 * 		ID(objectid) of that cert. The name will have the format 
	 * 		"Certificate: " + objectid if the certificate has no name.
	 * If the <code>optionName</code> parameter does not have "byid"
	 * 		the list will have the name of the certificate or, if the certificate
	 * 		has no name, the name will have the format "Certificate: " + objectid
	 *    	as both the name and the value.
	 * If the <code>optionName</code> parameter has "required"
	 *    no blank entry (for the non selection) will be added to the list.
	 * If the <code>optionName</code> parameter does not have "required" then
	 *    the first element of the NameValuePairs will be an entry with
	 *    name "" and value "", as long as certificates were found.
	 * 
	 * @param optionName 	optional, null if no value specified.
	 * 						Handled values: byid, required
	 * @param editObj		not used
	 * @param session		session handle to WEB user session
	 * 		
	 * @return	A NameValuePairs of the available trusted certificates
	 * 			The NameValuePairs will contain the Label.No.TrustedCerts value from
	 *			the language bean  if no certificates were found.
	 */
	@Override
	public NameValuePairs getOptionList(String optionName, Object editObj, HttpSession session)
	{
		NameValuePairs nvp = null;
		LinkedList list = null;
		// Without a session, the no-certificates entry has an empty name as well as an empty
		// value.
		String labelNoTrustedCertsStr = "";
		
		// Get the language-specific value for the "Label.No.TrustedCerts" property
        if (session != null)
        {
        	// This runs outside the try, so a session lacking "langbean" throws to the caller.
        	LangBean langbean = (LangBean) session.getAttribute("langbean");
        	labelNoTrustedCertsStr = langbean.getValue("Label.No.TrustedCerts");
        }

        // Created before the try, so nvp is never null for the size checks after the catch.
        nvp = new NameValuePairs();

		try{
			if(BaseUIGlobals.out != null && BaseUIGlobals.out.debug)
				BaseUIGlobals.out.logDebug("TrustedCertLister.java editObj: " + optionName);
			
			list = TrustedCertificateInfo.listWhere(
							null,
							null,
							"NAME");

			boolean byID = false;
			if(optionName != null)
			{
				// Case-insensitive substring match, so "BYID" or "listById" also select object
				// ids.
				if(optionName.toLowerCase().indexOf("byid") != -1)
					byID = true;
			}

			Iterator itr = list.iterator();
			while(itr.hasNext())
			{
				TrustedCertificateInfo tci = (TrustedCertificateInfo)itr.next();
				// Compliance is checked on the instance fetched by object id. Certificates that
				// are not compliant are left out entirely.
				TrustedCertificateInfo initializedCert = TrustedCertificateInfo.getInstance(tci.getObjectID());
				if(!initializedCert.isNISTCompliant()) {
					// skip certs that are not NIST compliant
					continue;
				}
				String name = tci.getName();

				// in case the cert has no name
				if(name == null || name.length() == 0)
					name = "Certificate: " + tci.getObjectID();

				if(byID)
					nvp.addElement(name, tci.getObjectID());
				else
					nvp.addElement(name, name);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Also reached after a failure. A partial list is kept, and the label is added only if
		// nothing was collected.
		if(nvp.size()==0)
		{
			// If no certs exist in db, just add the "no certificates" label to the list
			nvp.addElement(labelNoTrustedCertsStr, "");
		}
		else if(nvp.size() > 0)
		{
	        // A null optionName adds no blank entry. Otherwise the blank is added unless
	        // "required" appears, and only when at least one certificate is listed.
	        if(optionName != null)
	        {
				if(optionName.toLowerCase().indexOf("required") == -1)
				{
					nvp.insertElementAt(new NameValue("",""),0);
				}
	        }
		}
		return nvp;
	}
}
