/*
 * Holds editing and deletion state for one WorkFlowDef, together with lock and default-version
 * settings. The save path writes the wrapped definition, optionally switches which version is
 * default, and releases the lock. The delete path calls initForDeletion to load the definition and
 * build labels for the chosen versions, then delete checks the database for versions still in use
 * before removing any. listVersions and getAllVersionCount reuse the LangBean captured by
 * initForDeletion to label the non-default versions.
 */
package com.obbenor.woodstock.adminui;

import com.obbenor.woodstock.ui.BaseUIGlobals;
import com.obbenor.woodstock.ui.DeleteResourceIF;
import com.obbenor.woodstock.ui.EntityAutho;
import com.obbenor.woodstock.ui.PlatformDateFormat;
import com.obbenor.woodstock.ui.ResDeleteInfo;
import com.obbenor.woodstock.ui.WizardObject;
import com.obbenor.woodstock.ui.jspbean.LangBean;
import com.obbenor.woodstock.util.frame.jdbc.Conn;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.workflow.WorkFlowDef;
import com.obbenor.woodstock.workflow.WorkFlowDefInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * objectType is fixed at 1 by both constructors and feeds into lockID; status flag 4 is set by
 * save and cleared by restore.
 */
public class BPDEditor extends WizardObject implements DeleteResourceIF
{
	private WorkFlowDef wfd;
	private int activity;
	private String checkinFile;
	/**
	 * -2 means no version chosen yet and is filled lazily from wfd; -1 makes save mark the saved
	 * wfd as default; any other value names the version that save loads and marks default.
	 */
	private int defaultVersion = -2;
	private boolean usingSysDef = true;
	private boolean releaseLock = true;
	private boolean enablePM = false;
	private String sltPMNode;
	private String nodeOrRole;
	
	public int pos = 0;
	public int num = 15;

	public final static int EDIT = 1;
	public final static int STATUS = 2;

	/**
	 * Non-default versions keyed by label, filled by listVersions; null until then or when the
	 * search finds nothing.
	 */
	HashMap allVList = null;

	public boolean brand_new;
	
	public BPDEditor()
	{
		super();
		objectType = 1;
	}
	
	public BPDEditor( WorkFlowDef wfd, int activity )
	{
		super();
		objectType = 1;
		this.wfd = wfd;
		this.activity = activity;
		// For example, envName "prod" and definition name "Orders" give the lockID
		// "prod-1-Orders".
		lockID = BaseUIGlobals.envName + "-" + ((Integer) objectType).toString() + "-" + wfd.getName();
	}
	
	public WorkFlowDef wfd() 
	{
		return wfd;
	}

	@Override
	public final void restore() {
		setStatusOff(4);
	}
	
	public void setUsingSysDef(boolean usingSysDef) {
		this.usingSysDef = usingSysDef;
	}
	public boolean getUsingSysDef() {
		return usingSysDef;
	}
	
	public void setEnablePM(boolean en) {
		this.enablePM = en;
	}
	public boolean getEnablePM() {
		return enablePM;
	}
	
	public void setReleaseLockStatus(boolean relLock) {
		this.releaseLock = relLock;
	}
	public boolean getReleaseLockStatus() {
		return releaseLock;
	}
	
	public void setSltPMNode(String sn) {
		sltPMNode = sn;
	}
	public String getSltPMNode() {
		return sltPMNode;
	}
	
	public void setNodeOrRole(String role) {
		this.nodeOrRole = role;
	}
	public String getNodeOrRole() {
		return nodeOrRole;
	}
	public int activity() {
		return activity;
	}

	/**
	 * Used to completely replace the edit object
	 */
	public void resetWFD( WorkFlowDef wfd ) {
		this.wfd = wfd;
		
	}
	public String getCheckinFile() {
		return checkinFile;
	}
	public void setCheckinFile(String filename) {
		checkinFile = filename;
	}
	public void setDefaultVersion(int version) {
		this.defaultVersion = version;
	}
	public int getDefaultVersion( ) { 
		// Only the unset sentinel triggers the lookup; on failure it is logged and -2 is returned,
		// so a later call tries again.
		if (defaultVersion == -2) {
			try {
				// This version isn't set, like on a new object save
				//  so get it from our current object.
				defaultVersion = wfd.getDefaultVersion();
			} catch (Exception e) {
				BaseUIGlobals.out.logException("[BPDEditor] getDefaultVersion", e);
			}
		}
		return defaultVersion;
	}

	 public boolean save( boolean unlockIt ) throws Exception
	 {
		 setStatusOn(4);
		 // THIS is where all the changes made in various tables
		 //  in the wfd object get actually saved.
		try {
			wfd.save();
			// -1 keeps the saved object; another value swaps wfd for the chosen version, so wfd()
			// afterwards returns it, e.g. defaultVersion 3 loads version 3 of the same definition
			// ID and marks it default.
			if (defaultVersion == -1) {
				wfd.setAsDefaultVersion();
			} else if (defaultVersion != -2) {
				wfd = new WorkFlowDef(wfd.getWorkFlowDefinitionID(), defaultVersion);
				wfd.setAsDefaultVersion();
			}
		} 
		catch (Exception sqle)
		{
			BaseUIGlobals.out.logException("SAVE FAILED: ", sqle);
			if (BaseUIGlobals.out.debug)
			    BaseUIGlobals.out.logDebug("[BPDEditor] UnLOCK: " + lockID);
			
			// The lock is released before rethrowing, so a failed save does not leave the
			// definition locked when the caller asked for unlocking.
			if (unlockIt)
				unlock();   // release our lock in db
			throw sqle;
		}

		if (unlockIt)
		    unlock();   // release our lock in db

		if (BaseUIGlobals.out.debug)
		    BaseUIGlobals.out.logDebug("[BPDEditor] UnLOCK: " + lockID);

	    return true;
	 }
	 

    private String origLocation = null;
	private String retDelete = null;
	private ArrayList dVersions = null;
	private ArrayList dVersionsNum = null; // original object num not name
	private boolean deleted = false;
	private LangBean lang;

	@Override
	public  boolean initForDeletion(ResDeleteInfo initInfo)
	{
		// Reset so lists from an earlier deletion do not carry over; delete picks its path on
		// whether dVersionsNum is null.
		dVersions = null;
		dVersionsNum = null;
		// lang is assigned only here, and listVersions relies on it for its labels.
		lang = (LangBean) initInfo.session.getAttribute("langbean");
		boolean initted = true;
		// populate - load the object for delete
		if (BaseUIGlobals.out.debug) {
			BaseUIGlobals.out.logDebug("Preparing for delete : Initializing");	
			BaseUIGlobals.out.logDebug("initInfo.getId() : " + initInfo.getId());
			BaseUIGlobals.out.logDebug("initInfo.getSpecType() : " + initInfo.getSpecType());
			BaseUIGlobals.out.logDebug("nitInfo.getThisVersion() : " + initInfo.getThisVersion());
		}
		try {
			// With a specific version, only that version is loaded and dVersionsNum stays null,
			// which sends delete down its all-versions path.
			if ( initInfo.getThisVersion() != null ) {
	    		wfd = new WorkFlowDef(Integer.parseInt(initInfo.getId()), Integer.parseInt(initInfo.getThisVersion()));
	    	} else {
	    	    wfd = new WorkFlowDef(Integer.parseInt(initInfo.getId()));
	    	    dVersionsNum = initInfo.getVersionList();
	    	    String name = null;
	    	    
	    	    if (dVersionsNum != null && dVersionsNum.size() > 0) {
	    		    
	    	    	if (BaseUIGlobals.out.debug)
		    			BaseUIGlobals.out.logDebug("Preparing versions to delete: " + dVersionsNum.size());
	    		    
	    	    	dVersions = new ArrayList(dVersionsNum.size());
	    			
		    	    WorkFlowDef vWfd = null;
	    			// Each selected version is loaded to build a label such as "Version 4 - System
	    			// - short date - description", using the System label when the editor has no
	    			// full name.
	    			for(int k=0; k < dVersionsNum.size(); k++){
			   			vWfd = new WorkFlowDef(Integer.parseInt(initInfo.getId()), 
			   					Integer.parseInt((String)dVersionsNum.get(k)));
	    				name = EntityAutho.getFullName(vWfd.getEditedBy());		    	    			
				    	if (name == null || name.trim().length() == 0) {
			    	        name = lang.getValue("Label.System");
				    	} 
			   			dVersions.add(k,	
			   			lang.getValue("Label.Version") + " " + vWfd.getVersion() + " - " + name + " - " + getVersionDetail(vWfd));
	    			}
	    	    }
	    	}
			// Wrapped in percent signs, unlike the lockID built by the constructor.
			this.lockID = "%" + BaseUIGlobals.envName + "-" + ((Integer) objectType).toString() + "-" + wfd.getName() + "%";
			this.origLocation = initInfo.getFromLoc();
		} catch (Exception ex) {
			BaseUIGlobals.out.logException("[BPDEditor] initForDeletion", ex);
			// Any parse or load failure makes the method return false instead of throwing.
			initted = false;
		}
	    return initted;
	}

	@Override
	public int delete( String userName ) {
    	// Returns 0 on success, 2 when a version is still in use and nothing was deleted, and 1
    	// when an exception occurred.
    	int status = 0;
    	if ( BaseUIGlobals.out.debug ) {
	    	BaseUIGlobals.out.logDebug( "[BPDEditor] delete()" );
		}
		try {
			if ( dVersionsNum != null ) {
	    			int[] vList = new int[dVersionsNum.size()];
		    	    for(int i=0; i < dVersionsNum.size(); i++){
		    	    	// Version numbers arrive as strings; a non-numeric entry throws
		    	    	// NumberFormatException and yields status 1.
		    	    	vList[i] = Integer.parseInt((String)dVersionsNum.get(i));
		    	    }
	    			// If any listed version is in use, none of the listed versions are deleted.
	    			if (checkBPInUse(wfd.getWorkFlowDefinitionID(), vList) == 2)
					status = 2;
	    			if (status != 2) {
	    				wfd.deleteVersions(vList, userName);
	    				deleted = true;
	    			}
			 } else {
			   	if ( BaseUIGlobals.out.debug ) {
			    	BaseUIGlobals.out.logDebug( "[BPDEditor] deleting all versions" );
	   			} 
				if (checkBPInUse(wfd.getWorkFlowDefinitionID()) == 2)
					status = 2;
				else {
					wfd.deleteAllVersions(userName);
					deleted = true;
				}
			}
		 }	catch ( Exception sqe) {
			BaseUIGlobals.out.logException( "[BPDEditor delete]", sqe);	   		
		   	status = 1;
		 }
		 return status;
	 }

	 /**
	  * Runs the named deletewfdcheck query once per version, binding the definition ID as
	  * parameter 1 and each version as parameter 2, and returns 2 at the first row whose first
	  * column is above 0, else 0; e.g. versions {2, 5} where only 5 counts return 2 after two
	  * queries.
	  */
	 private int checkBPInUse(int wfd_id, int[] wfd_versions) throws SQLException {
			int status = 0;
		     PreparedStatement ps = null;
		     ResultSet rs = null;
		     Connection conn = null;
		     try {
		         conn = Conn.getConnection();
		         ps = conn.prepareStatement(JDBCService.getNamedSQL(conn, "deletewfdcheck"));
		         ps.setInt(1, wfd_id);
		         for (int x = 0; x < wfd_versions.length; x++ ) {
		        	 ps.setInt(2, wfd_versions[x]);
		        	 if ( BaseUIGlobals.out.debug )
		        		 {
		        		 BaseUIGlobals.out.logDebug( "[BPDEditor] checkBPInUse() with query: " + ps.toString() );
		        		 }
		        	 rs = ps.executeQuery();

		        	 if ( rs.next() && rs.getInt(1) > 0 )
		        		 {
		        		 if ( BaseUIGlobals.out.debug )
		        			 {
		        			 BaseUIGlobals.out.logDebug( "[BPDEditor] checkBPInUse() returned active bp results: " + rs.toString() );
		        			 }
		        		 status = 2;
		        		 // Leaving the loop early keeps rs open; the finally block closes it.
		        		 break;
		        		 }
		        	 rs.close();
		        	 rs = null;
		         }
		         ps.close();
		         ps = null;
		     }
		     finally {
		         try {
		             if ( rs != null ) rs.close();
		         }	catch ( SQLException sqle ) {
		        	 BaseUIGlobals.out.logException( "[BPDEditor checkBPInUse - rs.close]", sqle);
		         }
		         try {
		             if ( ps != null ) ps.close();
		         }	catch ( SQLException sqle ) {
		        	 BaseUIGlobals.out.logException( "[BPDEditor checkBPInUse - ps.close]", sqle);
		         }

		         // The connection is handed back through freeConnection even when a query throws;
		         // the SQLException still reaches delete, which turns it into status 1.
		         Conn.freeConnection(conn);
		     }
		     return status;
		 }
		
	  /**
	   * Same check across all versions at once, using the deletewfdcheckallversions query bound
	   * only with the definition ID.
	   */
	  private int checkBPInUse( int wfd_id ) throws SQLException
	     {
	     int status = 0;
	     PreparedStatement ps = null;
	     ResultSet rs = null;
	     Connection conn = null;

	     try
	         {
	         conn = Conn.getConnection();
	         ps = conn.prepareStatement( JDBCService.getNamedSQL( conn, "deletewfdcheckallversions" ) );
	         ps.setInt( 1, wfd_id );

	         if ( BaseUIGlobals.out.debug )
        		 {
        		 BaseUIGlobals.out.logDebug( "[BPDEditor] checkBPInUse() with query: " + ps.toString() );
        		 }
        	 rs = ps.executeQuery();

        	 if ( rs.next() && rs.getInt(1) > 0 )
        		 {
        		 if ( BaseUIGlobals.out.debug )
        			 {
        			 BaseUIGlobals.out.logDebug( "[BPDEditor] checkBPInUse() returned active bp results: " + rs.toString() );
        			 }
        		 status = 2;
        		 }
	         }
	     finally
	         {
	         try
	             {
	             if ( rs != null ) 
	            	 rs.close();
	             }
	         catch ( SQLException sqle )
	            {
	        	BaseUIGlobals.out.logException( "[BPDEditor checkBPInUse - rs.close]", sqle);
	            }

	         try
	        	 {
	        	 if ( ps != null ) 
	        		 ps.close();
	        	 }
	         catch ( SQLException sqle )
	        	 {
	        	 BaseUIGlobals.out.logException( "[BPDEditor checkBPInUse - ps.close]", sqle);
	        	 }

	         Conn.freeConnection(conn);
	         }
	     return status;
	     }

	@Override
	public boolean loadDependants() {
		return true;
	}
	@Override
	public boolean loadDependantsForList() {
		return false;
	}
	@Override
	public boolean loadDependantsForVersions() {
		return false;
	}

	@Override
	public Object getDependantObjList() {
		return null;
	}
	@Override
	public boolean isVersioned() {
		return true;
	}
	/**
	 * Locks on the %. format.
	 */
	@Override
	public boolean lockForDelete(String envName, String userName) {
		// Always reports true, whatever the inherited lock call does.
		super.lock(userName, true);
		return true;
	}

	@Override
	public String getOrigLocation() {
		return origLocation;
	}
	
	@Override
	public String getReturnDelete() {
		return retDelete;
	}
	@Override
	public void setReturnDelete(String retDelete) {
		this.retDelete = retDelete;
	}
	public ArrayList getDVersions() {
		return dVersions;
	}
	/**
	 * Formats the modification time in short date and time style, then " - ", then the comment;
	 * with no time only the comment is returned. The WorkFlowDef overload below does the same with
	 * the description.
	 */
	public String getVersionDetail(WorkFlowDefInfo vObject) {
		Timestamp tm = vObject.modTime;
		StringBuffer versionDetail = new StringBuffer();
		if (tm != null) {
			versionDetail.append(PlatformDateFormat.getDateTimeInstance(PlatformDateFormat.SHORT, 
					PlatformDateFormat.SHORT).format(tm));
			versionDetail.append(" - ");
		}
	    versionDetail.append(vObject.comment);

		return versionDetail.toString();
	}
	public String getVersionDetail(WorkFlowDef vObject) {
		Timestamp tm = vObject.getModDate();
		StringBuffer versionDetail = new StringBuffer();
		if (tm != null) {
			versionDetail.append(PlatformDateFormat.getDateTimeInstance(PlatformDateFormat.SHORT, 
					PlatformDateFormat.SHORT).format(tm));
			versionDetail.append(" - ");
		}
	    versionDetail.append(vObject.getDescription());

		return versionDetail.toString();
	}
 	/**
 	 * Releases the lock of this object so that others can work on it.
 	 */
 	@Override
 	public final void restoreForDelete() {
		unlock();
	}
 	public int getAllVersionCount() {
 		// Adds one for the default version, which listVersions leaves out; e.g. three versions
 		// give a map of two and a count of 3. Before listVersions has filled the map, the count is
 		// 1.
 		if (allVList != null)
 			return allVList.size()+1;
 		return 1;
 	} 
	/**
	 * Searches every version of the current definition, ordered by WFD_NAME, and maps "Version N -
	 * name" labels to detail strings for all but the default version; allVList is cleared first,
	 * so a failed search returns and leaves null.
	 */
	public HashMap listVersions() {
		WorkFlowDefInfo[] vList;
		String name = null;
		allVList = null;
		try {
			vList = WorkFlowDef.searchAll(null, wfd.getWorkFlowDefinitionID(), false, false, "WFD_NAME ASC");

			if (vList != null && vList.length > 0){
				allVList = new HashMap(vList.length);
				WorkFlowDefInfo wdef = null;
				for (int i=0; i < vList.length; i++) {
					wdef = vList[i];
					// wfd.getDefaultVersion is asked again for each row rather than once before
					// the loop.
					if (wdef.wfd_version != wfd.getDefaultVersion()) {
		    		    name = EntityAutho.getFullName(wdef.editedBy);
				    	if (name == null || name.trim().length() == 0) {
				    	    name = lang.getValue("Label.System");
				    	} 		
				    	allVList.put(
				    	lang.getValue("Label.Version") + " " + wdef.wfd_version + " - " + name,
								getVersionDetail(wdef));

					}
				}
			}
		} catch (SQLException ex) {
			BaseUIGlobals.out.logException("[BPDEditor listVersions]", ex);
			return null;
		}
	    return allVList;
	}
	
	@Override
	public String toString()
	{
	    StringBuffer s = new StringBuffer();
	    s.append( "BPDEditor type: " );
	    s.append( (objectType) );
	    s.append( "\nDefault Version: " );
	    s.append( defaultVersion );
	    s.append( "\nFilename: " );
	    s.append( checkinFile );
	    s.append( "\nData:" );
	    s.append( wfd );
	    return s.toString();
	}

}
