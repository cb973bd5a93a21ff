/*
 * Collects the parameters of a delete request from an HTTP request into fields read through
 * getters. The constructor checks the single deleteId against a pattern and builds a version list
 * from numbered deleteVersion parameters. It builds the ID list either from numbered deleteId
 * parameters or, for deleteAll, from a list held in the session. Session attributes it uses are
 * removed so they are read only once.
 */
package com.obbenor.woodstock.ui;

import com.obbenor.woodstock.util.NameValuePairs;
import com.obbenor.woodstock.util.frame.Manager;

import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ResDeleteInfo {
	private ArrayList versionList, deleteIDList;
	private NameValuePairs listNVP;
	private String id, subType, objType,originLocation,sId, rId;
	private String deleteType;
	private int wfcid;
	public static final String D_TYPE_PARM = "delType";
	public static final String D_TYPE_ALL = "deleteAll";
	public static final String D_TYPE_SELECTED = "deleteSelected";
	public static final String D_ID = "deleteId";	
	public static final String D_SUBTYPE = "subtype";
	public static final String D_VERSION = "deleteVersion";
	public static final String D_TYPE = "objType";
	public static final String D_STYPE = "type";
	public static final String D_THIS_VERSION = "thisVersion";
	public static final String FROM_LOCATION = "fromLoc";
	public static final String SMLIST = "smlist";
	public static final String LIST = "list";
	/**
	 * The default accepts 1 to 100 letters, digits, whitespace, '.', ':', '-' or '_'. The field is
	 * static, so a configured pattern replaces it for every later instance.
	 */
	public static Pattern validPattern = Pattern.compile("^[a-zA-Z0-9\\s\\.\\:\\-_]{1,100}$");


 	private String name;
 	private String specType;
 	private String thisVersion;
 	
 	
	/**
	 * Null when the request has no session, since getSession(false) creates none.
	 */
	public HttpSession session;
 	
	public ResDeleteInfo(HttpServletRequest request) {
		// The security/blindSQLPattern setting replaces the default pattern whenever it is
		// present.
		String userConfiguredPattern = Manager.getProperty("security", "blindSQLPattern");
		if(userConfiguredPattern != null) {
			validPattern = Pattern.compile(userConfiguredPattern);
		}
		if (request != null) {
			session = request.getSession(false);
			id = request.getParameter(D_ID);
			//To defend against SQL injection the deleteId should be validated.
			if(id != null && validPattern != null) {
				// matches() requires the whole ID to fit, so "12;DROP" fails on ';' and id becomes
				// "".
				if (!validPattern.matcher(id).matches()) {
					// input parameter did not match! 
					id = ""; //blindly default to empty string making the application still work.
					if (BaseUIGlobals.out.debug) 
						BaseUIGlobals.logDebug("[ResDeleteInfo] SQL Injection detected. Defaulting to empty string for " + D_ID);	
				} 
			}
			subType = request.getParameter(D_SUBTYPE);
			objType = request.getParameter(D_TYPE);
			specType = request.getParameter(D_STYPE);
			thisVersion = request.getParameter(D_THIS_VERSION);
			originLocation = request.getParameter(FROM_LOCATION);
			sId = request.getParameter("sname");
			rId = request.getParameter("rname");
			 
			// An absent wfcid gives -1; a non-numeric one makes parseInt throw out of the
			// constructor.
			wfcid = request.getParameter("wfcid") != null ? Integer.parseInt(request.getParameter("wfcid")) : -1;			
			String val = null;
			
			versionList = new ArrayList();
			// Reads deleteVersion0, deleteVersion1 and so on until the first missing index. A "-1"
			// entry is skipped without stopping the loop, so 3, -1, 5 yields [3, 5].
			for (int i = 0; i >= 0; i++) {
				val = request.getParameter(D_VERSION + i);
				if (val == null) 
					break;
				if( !val.equalsIgnoreCase("-1") )
					versionList.add(val);
			}
						
			// The list is removed from the session after it is taken, so a later request does not
			// pick it up again.
			Object nvp = session != null ? session.getAttribute("listNVP") : null;
			if (nvp!=null) {
				listNVP = (NameValuePairs)nvp;
				session.removeAttribute("listNVP");
			}
			//the delete type is compared against the known constants, not used directly
			deleteType = request.getParameter(D_TYPE_PARM);
			if (deleteType == null ) {
				//if there is no param specified, default to deleting only the selected ids
				deleteType = D_TYPE_SELECTED; 
			}
			// For deleteAll the IDs come from the session's allIDsList, which is then removed.
			// Without a session, deleteIDList stays null.
			if (deleteType.equals(D_TYPE_ALL)) {
				if (session != null) {
					deleteIDList = (ArrayList)session.getAttribute("allIDsList");
					session.removeAttribute("allIDsList");
				}
			} else {
				deleteIDList = new ArrayList();
				// Same numbered scan over deleteId0, deleteId1 and so on; return ends the
				// constructor at the first gap, which is the last step it performs.
				for (int i = 0; i >= 0; i++) {
					val = request.getParameter(D_ID + i);
					if (val == null) 
						return;
					if( !val.equalsIgnoreCase("-1") )
						deleteIDList.add(val);
				}
			}
		}
	}
	
	public String getId() {
		return id;
	}
	
	public String getSubType() {
		return subType;
	}

	public ArrayList getIDList() {
		return deleteIDList;
	}
	
	public ArrayList getVersionList() {
		return versionList;
	}
	
	public String getDeleteType() {
		return deleteType;
	}
	
	public void setId(String id) {
		this.id=id;
	}
	
	public void setSubType(String subType) {
		this.subType=subType;
	}

	public void setVersionList(ArrayList versionList) {
		this.versionList=versionList;
	}

	public void setIDList(ArrayList deleteIDList) {
		this.deleteIDList=deleteIDList;
	}
	
	public String getObjType() {
		return objType;
	}
	
	public void setObjType(String objType) {
		this.objType=objType;
	}

    public void setName(String name) {
    		this.name = name;
    }

	public String getName() {
        return name;
    }
    
    public void setSpecType(String specType) {
		this.specType=specType;
	}

    public String getSpecType() {
        return specType;
    }
    
    public void setThisVersion(String thisVersion) {
  		this.thisVersion=thisVersion;
  	}

      public String getThisVersion() {
          return thisVersion;
      }
    public void setFromLoc (String originLocation) {
    	this.originLocation = originLocation;
    }
    
    public String getFromLoc () {
        return originLocation;
    }
    
    public String getRId () {
        return rId;
    }
    
	public String getSId() {
		return sId;
	}
	
	public void setRId(String rId) {
		this.rId = rId;
	}
	public void setSId(String sId) {
		this.sId=sId;
	}
    /**
     * Returns the wfcid. 
     */
    public int getwfcid() {
    	return wfcid;
    }
    
    /**
     * Sets the wfcid. 
     */
    public void setwfcid(int wid) {
    	this.wfcid = wid;
    }

	public NameValuePairs getListNVP() {
		return listNVP;
	}
}
