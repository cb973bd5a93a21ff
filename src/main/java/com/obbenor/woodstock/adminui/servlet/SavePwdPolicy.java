/*
 * Runs as the commit thread that PwdPolicyWizard starts on commit. It rejects policy names
 * containing any of the listed characters. It then removes the policy, or saves it and reloads it
 * by id in the security manager, according to the wizard action. It releases the policy's lock at
 * the end. Unlike the group and permission threads, it neither sets a principal nor refreshes
 * caches.
 */
package com.obbenor.woodstock.adminui.servlet;

import com.obbenor.woodstock.security.PwdPolicy;
import com.obbenor.woodstock.ui.BaseUIGlobals;
import com.obbenor.woodstock.ui.CommitThread;
import com.obbenor.woodstock.ui.Wizard;

public class SavePwdPolicy extends CommitThread {

	public int doingWhat;

	public SavePwdPolicy(Wizard wiz) {
		super(wiz);
	}

	public void run() {
		this.running = true;
		if (BaseUIGlobals.out.debug) {
			BaseUIGlobals.out.logDebug(" [SaveRole] START");
		}

		PwdPolicy pol = (PwdPolicy) this.wiz.editObj();

		int action = this.wiz.action;
    		boolean isgood = false;
		String id = pol.getPolicyid();
		
       		// A rejected name ends the thread FAILED after unlocking, before any store change.
       		boolean containDisallowedChar = BaseUIGlobals.containsChars( pol.getPolicyname(), "!@#%^*()+?,<>{}[]|;\\\"'" );
                				
          	if ( containDisallowedChar )
       		{
			setStatus(FAILED);
			BaseUIGlobals.out.logError("There is at least one disallowed character in password policy name" + pol.getPolicyname());
			pol.unlock();
			this.running = false;
		      	return;
       		}

    
		switch (action) {
		case 1:
			isgood = BaseUIGlobals.securityMgr.removePwdPolicy(id);
		  	if (isgood) {
				setStatus(SUCCEEDED);
		  	} else {
				setStatus(FAILED);
		  	}
		  break;
		case 2:
			// Cases 2 and 3 run the same steps; the reload follows the save whatever its result.
			isgood = pol.save();
      
	      		BaseUIGlobals.securityMgr.reloadPwdPolicy(id);
		  	
		  	if (isgood) {
				setStatus(SUCCEEDED);
		  	} else {
				setStatus(FAILED);
		  	}
		  break;
		case 3:
			isgood = pol.save();
	      		BaseUIGlobals.securityMgr.reloadPwdPolicy(id);
		  	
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
	*Release any locked objects
	*/
		pol.unlock();
		this.running = false;
		if (BaseUIGlobals.out.debug) {
			BaseUIGlobals.out.logDebug(" [SavePwdPolicy] END");
		}
	}

}
