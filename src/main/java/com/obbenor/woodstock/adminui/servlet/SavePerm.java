/*
 * Runs as the commit thread for a permission wizard. It records the session user as principal and
 * rejects permission names containing any of the listed characters. It then removes, saves or adds
 * the permission according to the wizard action. After a save or add it reloads the permission in
 * the security manager. Finally it refreshes the resource-permission and resource caches
 * everywhere, then releases the lock.
 */
package com.obbenor.woodstock.adminui.servlet;

import com.obbenor.woodstock.security.Permission;
import com.obbenor.woodstock.ui.BaseUIGlobals;
import com.obbenor.woodstock.ui.CommitThread;
import com.obbenor.woodstock.ui.SessionInfo;
import com.obbenor.woodstock.ui.Wizard;
import com.pelmevel.yfc.cache.YFCCacheManager;

import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpSession;

public class SavePerm extends CommitThread {

	public int doingWhat;

	public SavePerm(Wizard wiz) {
		super(wiz);
	}

	public void run() {
		this.running = true;
		if (BaseUIGlobals.out.debug) {
			BaseUIGlobals.out.logDebug(" [SaveRole] START");
		}

		HttpSession tmpSession = this.wiz.session();
		SessionInfo tmpSesInfo = 
			(SessionInfo)tmpSession.getAttribute("SessionInfo");

		Permission perm = (Permission) this.wiz.editObj();
    		perm.setPrincipal(tmpSesInfo.getUserName());
				
    		boolean isgood = false;
		int action = this.wiz.action;
		String id = perm.getPermissionid();
		
   		// The character set here omits '/', '&' and '$', which SaveGroup also rejects. On a match
   		// the thread ends FAILED with no cache refresh.
   		boolean containDisallowedChar = BaseUIGlobals.containsChars( perm.getPermission(), "!@#%^*()+?,<>{}[]|;\\\"'" );
		
    		if ( containDisallowedChar )
    		{
			setStatus(FAILED);
			BaseUIGlobals.out.logError("There is at least one disallowed character in " + perm.getPermission());
			perm.unlock();
			this.running = false;
			return;
    		}

    
		switch (action) {
		case 1:
    			// Removal passes the session user name and the literal arguments null and true.
    			isgood = BaseUIGlobals.securityMgr
						.removePermission(id, null, tmpSesInfo.getUserName(), true);
		  	if (isgood) {
				setStatus(SUCCEEDED);
		  	} else {
				setStatus(FAILED);
		  	}
		  break;
		case 2:
		        isgood = perm.save();
	      		// The reload follows the save whatever its result, so the manager reflects what
	      		// was stored.
	      		BaseUIGlobals.securityMgr.reloadPermission(id);
		  	
		  	if (isgood) {
				setStatus(SUCCEEDED);
		  	} else {
				setStatus(FAILED);
		  	}
		  break;
		case 3:
		        // Creation goes through the security manager's addPermission with a false flag,
		        // not through perm.save.
		        isgood = BaseUIGlobals.securityMgr.addPermission(
							     perm.getPermissionid(), 
							     perm.getPermission(),
							     perm.getPermType(),
							     false,
							     tmpSesInfo.getUserName());
	      		BaseUIGlobals.securityMgr.reloadPermission(id);
		  	
		  	if (isgood) {
				setStatus(SUCCEEDED);
		  	} else {
				setStatus(FAILED);
		  	}
		  break;
		default:
			BaseUIGlobals.out.logWarn("SaveAccount.run unknown action '" + action + "'");
		} // END switch

                /***
                 * Refresh the permission and resource caches after the change.
                 */
                try
                {
                        // Both caches are refreshed after every action, including failures; an
                        // exception is only logged so the unlock still runs.
                        Set dirtyCaches = new HashSet();
                        dirtyCaches.add("com.pelmevel.shared.dbclasses.YFS_Resource_PermissionDBCacheHome");
                        dirtyCaches.add("com.pelmevel.shared.dbclasses.YFS_ResourceDBCacheHome");
                        YFCCacheManager.getInstance().refreshEverywhere(dirtyCaches,"Database");
                }
                catch (Exception e)                                             
                {
                        BaseUIGlobals.out.logException("SavePerm - Failed to update permission related caches", e );                                                                                            
                }

       /***
	*Release any locked objects
	*/
		perm.unlock();
		this.running = false;
		if (BaseUIGlobals.out.debug) {
			BaseUIGlobals.out.logDebug(" [SaveRole] END");
		}
	}

}
