package com.obbenor.woodstock.ui;

import com.obbenor.security.kcapi.PrivateKeyInfo;
import com.obbenor.woodstock.ui.jspbean.LangBean;
import com.obbenor.woodstock.util.NameValue;
import com.obbenor.woodstock.util.NameValuePairs;
import com.obbenor.woodstock.util.cache.ListsCacheLoader;
import com.obbenor.woodstock.util.frame.cache.CacheManager;

import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpSession;

/**
 * Fills the certificate drop-down lists from the shared "ListsCache" entry stored under
 * SYSTEMCERTLISTER_KEY.
 */
public class SystemCertLister implements IServiceVarOptions
{
	public static final String SYSTEMCERTLISTER_KEY="SYSTEMCERTLISTER";

	static
	{
		// Registers the cache once, when the class loads, so the CacheManager.get call in
		// getOptionList has a cache to read from.
		CacheManager.addCache("ListsCache", 
				100, (new ListsCacheLoader()).getClass().getName());
	}

	/**
	 * Get the NameValuePairs for the System Certificates drop down list.
	 * If the <code>optionName</code> parameter is null or has "byid"
	 * 		the cached list is used, which matches the name of the certificate
	 * 		to the ID(objectid) of that cert.
	 * Otherwise the name of each certificate is used as both the name and the value.
	 * If the <code>optionName</code> parameter has "required"
	 *    no blank entry (for the non selection) will be added to the list.
	 * If the <code>optionName</code> parameter does not have "required" then
	 *    the first element of the NameValuePairs will be an entry with
	 *    name "" and value "", unless the list is empty or already starts with one.
	 * 
	 * @param optionName 	optional, null if no value specified.
	 * 						Handled values: byid, required
	 * @param editObj		not used
	 * @param session		session handle to WEB user session
	 * 		
	 * @return	A NameValuePairs of the available system certificates
	 * 			The NameValuePairs will contain the Label.No.SystemCerts value from
	 *			the language bean  or, if not available, "No System Certificates Available"
	 *			if no certificates were found.
	 */
	@Override
	public NameValuePairs getOptionList(String optionName, Object editObj, HttpSession session)
	{		
		NameValuePairs nvp = null;
		NameValuePairs cached_nvp = null;
		LangBean langbean = null;
		String noSystemCertLabel = null;
		NameValue nv = null;
		try{
			if(BaseUIGlobals.out != null && BaseUIGlobals.out.debug)
				BaseUIGlobals.out.logDebug("SystemCertLister.java editObj: " + editObj);

			if (session != null)
	        {
				// This lookup is inside the try, so a session without a "langbean" attribute ends
				// in the catch, and the method returns null.
				langbean = ((LangBean)session.getAttribute("langbean"));
				noSystemCertLabel = langbean.getValue("Label.No.SystemCerts");
	        }

			// If the cache yields null, the clone throws and the method returns null.
			cached_nvp = (NameValuePairs)CacheManager.get("ListsCache",
													SYSTEMCERTLISTER_KEY);

			// clone the object to ensure that each user session has it's own instance of NameValuePairs
			nvp = (NameValuePairs) cached_nvp.clone();

			if(optionName != null)
			{
				// The match ignores case and any substring counts. A null optionName keeps the
				// cached name-to-objectid list and adds no blank entry.
				if(optionName.toLowerCase().indexOf("byid") == -1)
				{
					// Reads the cached instance and only copies from it, so the shared cache entry
					// is never changed here.
					Iterator iter = cached_nvp.iterator();
					nvp = new NameValuePairs();
					NameValue cached_nv = null;
					while(iter.hasNext())
					{
						cached_nv = (NameValue)iter.next();
						nvp.addElement(new NameValue(cached_nv.name,cached_nv.name));
					}
				}
			}

			if(optionName != null)
			{
				if(optionName.toLowerCase().indexOf("required") == -1)
				{
					// The blank is added only when a first entry exists with a non-empty name. An
					// empty list stays empty, and a leading blank is never doubled.
					nv = nvp.getElement(0);
					// has no cert entries or already has a blank entry?
					if(nvp != null && nv != null && !nv.name.equals(""))
					{
						nvp.insertElementAt(new NameValue("",""),0);
					}
				}
			}

			// no certificates exist in ui db? Then put label in list.
			if(nvp != null &&  nvp.size() == 0)
			{
				// The built-in text is used when there is no session. The label's value is "", so
				// selecting it has the same value as the blank entry.
				if(noSystemCertLabel != null)
				{
					if(nvp.get(noSystemCertLabel) == null && nvp.get("No System Certificates Available") == null)
					{
						nvp.addElement(noSystemCertLabel,"");
				}
			}
			else
			{
					if(nvp.get("No System Certificates Available") == null)
					{
						nvp.addElement("No System Certificates Available","");
					}
				}
			}
		}
		catch(Exception e)
		{
			// Any failure returns nvp as it was at that moment, which is null if the clone was not
			// reached.
			e.printStackTrace();
		}
		finally
		{
			langbean = null;
			nv = null;
		}

		return nvp;
	}

	/**
	 * Lists the NIST compliant system certificates, matching the name of each
	 * certificate (or "Certificate: " + objectid if it has none) to its objectid.
	 */
	public static NameValuePairs getOptionListX()
	{
		NameValuePairs nvp = null;
		LinkedList list = null;
		nvp = new NameValuePairs();

		try{
			if(BaseUIGlobals.out != null && BaseUIGlobals.out.debug)
				BaseUIGlobals.out.logDebug("[SystemCertLister.getOptionListX] -- Entered.");

			list = PrivateKeyInfo.listWhere(BaseUIGlobals.sciUserContext,
							null,
							null,
							"NAME");
			Iterator itr = list.iterator();
			while(itr.hasNext())
			{
				PrivateKeyInfo pki = (PrivateKeyInfo)itr.next();
				// Compliance is checked on the instance fetched by object id. The name and id
				// still come from the listed entry.
				PrivateKeyInfo initializedCert = PrivateKeyInfo.getInstance(pki.getObjectID());
				if(!initializedCert.isNISTCompliant()) {
					// skip certs that are not NIST compliant
					continue;
				}
				String name = pki.getName();

				// in case the cert has no name
				if(name == null || name.length() == 0)
					name = "Certificate: " + pki.getObjectID();

				String value = pki.getObjectID();
				nvp.addElement(name, value);
			}
		}
		catch(Exception e)
		{
			// On failure, the entries added so far are returned. The result is never null.
			e.printStackTrace();
		}
		return nvp;
	}
}
