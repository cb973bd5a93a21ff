/*
 * Runs as the certificate wizard's commit thread. It takes the DigiCertEditor and the user name
 * from the wizard's session, deletes or saves through the editor, and maps the boolean result to
 * SUCCEEDED or FAILED.
 */
package com.obbenor.woodstock.adminui.servlet;

import com.obbenor.woodstock.ui.BaseUIGlobals;
import com.obbenor.woodstock.ui.CommitThread;
import com.obbenor.woodstock.ui.DigiCertEditor;
import com.obbenor.woodstock.ui.SessionInfo;
import com.obbenor.woodstock.ui.Wizard;

import javax.servlet.http.HttpSession;

/**
 * Finishes the certificate wizard: deletes (action 1) or stores (edit 2, add 3) what its
 * DigiCertEditor holds, as the session's user, and releases the editor's lock.
 */
public class SaveDigiCert extends CommitThread {

	public SaveDigiCert(Wizard wiz) {
		super(wiz);
	}

	public void run() {
		this.running = true;
		if (BaseUIGlobals.out.debug)
			BaseUIGlobals.out.logDebug("[SaveDigiCert] START");
		DigiCertEditor editor = (DigiCertEditor) this.wiz.editObj();
		HttpSession session = this.wiz.session();
		SessionInfo si = session == null ? null : (SessionInfo) session.getAttribute("SessionInfo");
		// With no session, or no SessionInfo in it, the user passed to the editor is null.
		String user = si == null ? null : si.getUserName();
		try {
			boolean isgood;
			if (this.wiz.action == 1)
				isgood = editor.delete(user, true);
			else
				isgood = editor.save(user, true);
			setStatus(isgood ? SUCCEEDED : FAILED);
		} catch (Exception e) {
			BaseUIGlobals.out.logException("[SaveDigiCert] saving the certificate failed", e);
			setError(e.getMessage());
			setStatus(FAILED);
			editor.unlock();
		}
		this.running = false;
		if (BaseUIGlobals.out.debug)
			BaseUIGlobals.out.logDebug("[SaveDigiCert] END");
	}
}
