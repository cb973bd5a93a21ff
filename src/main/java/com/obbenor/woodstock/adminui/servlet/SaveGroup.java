/*
 * Runs as the commit thread for a group wizard. It records the session user as principal and
 * rejects group names containing any of the listed characters. It then removes, saves or creates
 * the group according to the wizard action. After a successful save or create it rebuilds the
 * group's subgroups and reconciles its permissions. It refreshes the resource-permission cache
 * everywhere, then releases the group's lock.
 */
package com.obbenor.woodstock.adminui.servlet;

import com.obbenor.woodstock.security.Group;
import com.obbenor.woodstock.ui.BaseUIGlobals;
import com.obbenor.woodstock.ui.CommitThread;
import com.obbenor.woodstock.ui.SessionInfo;
import com.obbenor.woodstock.ui.Wizard;
import com.obbenor.woodstock.util.NameValue;
import com.obbenor.woodstock.util.NameValuePairs;
import com.pelmevel.yfc.cache.YFCCacheManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpSession;

public class SaveGroup extends CommitThread {

	public int doingWhat;

	public SaveGroup(Wizard wiz) {
		super(wiz);
	}

	public void run() {
		// running stays true for the whole run; both the early return and the normal end reset it.
		this.running = true;
		boolean debug = false;
		if (BaseUIGlobals.out.debug) {
			BaseUIGlobals.out.logDebug(" [SaveRole] START");
			debug = true;
		}

		HttpSession grpSession = this.wiz.session();
		SessionInfo grpSesInfo = 
			(SessionInfo)grpSession.getAttribute("SessionInfo");
    		
		Group grp = (Group)this.wiz.editObj();
    		grp.setPrincipal(grpSesInfo.getUserName());

		int action = this.wiz.action;
    		boolean isgood = false;
		String id = grp.getGroupid();

        	// For example, a name such as "Sales/EU" contains '/' and fails. Failure sets FAILED,
        	// unlocks and returns before the switch, so no cache refresh happens.
        	boolean containDisallowedChar = BaseUIGlobals.containsChars( grp.getGroupName(), "!@#%^*()+?,<>{}[]|;\\\"'/&$" );
						
    		if ( containDisallowedChar )
    		{
                		setStatus(FAILED);
                		BaseUIGlobals.out.logError("There is at least one disallowed character in " + grp.getGroupName());
				grp.unlock();
				this.running = false;
                		return;
    		}

		switch (action) {
		case 1:
		  	isgood = BaseUIGlobals.securityMgr
				.removeGroup(id);
		  	if (isgood) {
				setStatus(SUCCEEDED);
		  	} else {
				setStatus(FAILED);
		  	}
		  	break;

		case 2:
			// Subgroups and permissions are updated only when the save succeeds.
			isgood = grp.save();
			if (isgood) {
				updateGroupsPerms(grp);
				setStatus(SUCCEEDED);
			} else {
			  	setStatus(FAILED);
			}
			break;

		case 3:
				isgood = grp.save();

				// A duplicate is reported with its own message even when save returned true, since
				// it is checked first.
				if (grp.isDuplicate()) {
					setStatus(FAILED);
					this.setError("The Group ID you entered already exists. " +
						"Please update or remove the existing Group ID. " +
						"Also check that there is no leading or trailing " +
						"whitespace in your Group ID.");
				} else if (isgood) {
					updateGroupsPerms(grp);
					setStatus(SUCCEEDED);
				} else {
					setStatus(FAILED);
				}

			break;
		default:
			BaseUIGlobals.out.logWarn("SaveAccount.run unknown action '" + action
				  		+ "'");
		} // END switch

                // The refresh runs after every action, including failed and unknown ones; an
                // exception is logged and not rethrown, so the unlock below still runs.
                try {
                        Set dirtyCaches = new HashSet();
                        dirtyCaches.add("com.pelmevel.shared.dbclasses.YFS_Resource_PermissionDBCacheHome");
                        YFCCacheManager.getInstance().refreshEverywhere(dirtyCaches,"Database");
                }
                catch (Exception e)
                {
                        BaseUIGlobals.out.logException("SaveGroup -- Failed to refresh the YFS_Resource_Permission cache", e );
                }			
		
       /***
        * Release any locked objects
        */
		grp.unlock();
		this.running = false;
		if (debug) {
			BaseUIGlobals.out.logDebug(" [SaveRole] END");
		}
	}

	
	/**
	 * Rebuilds the subgroups from getTmpGroups, then diffs permissions. It adds each pending
	 * permission not in the current list and removes each current permission missing from the
	 * pending list. For example, current [A,B] and pending [B,C] add C and remove A, and B's
	 * rights stay as stored.
	 */
	private void updateGroupsPerms(Group grp) {
		java.util.Vector v;
		int i, z;
		String g, pid, pKey, gKey;
		List grpPermList;

		String gid = grp.getGroupid();
		// Removal below takes keys, not ids, so the group key is looked up once before any change.
		gKey = BaseUIGlobals.securityMgr.getGroupKeyFromGroupId(gid);


		//rebuild the sub-groups list
		grp.removeMyGroupSubGroups();

			// Get all current permissions associated with this group
		String grpPerms[] = grp.getPermIDsForGroup();
		if (grpPerms == null) {
			// With no current permissions, every pending permission is added.
			grpPermList = null;
		} else {
			grpPermList = Arrays.asList(grpPerms);
		}
		v = grp.getTmpGroups();
		z = v.size();
		for (i = 0; i < z; i++) {
			g = (String) v.elementAt(i);
			// Entries equal to the string "false" are skipped.
			if (!(g.equals("false"))) {
				BaseUIGlobals.securityMgr.addGroupToGroup(g, gid);
			} 
		}

		boolean oldListExists = false;
		int oldListSize = 0;
		if (grpPermList != null) {
			oldListExists = true;
			oldListSize = grpPermList.size();
		}
		List<String> newList = new ArrayList<String>();
    NameValuePairs nvp = grp.getTmpPermsAddWithRights();
    NameValue nv = null;
    for (i = 0; i < nvp.numEntries(); i++) {
			nv = nvp.getElement(i);
			newList.add(i, nv.name);
      if (oldListExists == true) {
			  if (grpPermList.contains(nv.name) == false) {
					BaseUIGlobals.securityMgr.addPermissionToGroup(gid,
					 	nv.name, (new Integer(nv.value.toString()).intValue()), true, false);
			  }
      } else {
			  BaseUIGlobals.securityMgr.addPermissionToGroup(gid,
					 	nv.name, (new Integer(nv.value.toString()).intValue()), true, false);

      }
    }
		pKey = null;

		// Removal runs only when the group had permissions before; each permission id is converted
		// to its key first.
		if (oldListExists == true && oldListSize > 0) {
    	Iterator<String> ri = grpPermList.iterator();
      while (ri.hasNext()) {
				pid = ri.next();
				if (newList.contains(pid) == false) {
    				pKey = BaseUIGlobals.securityMgr
  				      	.getPermissionKeyFromPermissionId(pid);
				  	BaseUIGlobals.securityMgr
  				      	.removePermissionFromGroup(gKey,pKey);
        }
    	}
  	}
	}
}
