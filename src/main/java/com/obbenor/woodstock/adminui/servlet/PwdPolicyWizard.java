/*
 * Handles each post of the password-policy wizard. After the session check, it reads the wizard's
 * current activity and acts on it while holding a lock on the policy being edited. Cancel reloads
 * the stored policy and undoes the wizard. Commit hands the wizard to a single SavePwdPolicy
 * commit thread. Any other activity copies the request fields into the policy through
 * updatePwdPolicy, and a failure there becomes Wizard.ERROR. setupNextPage then picks the next
 * page from the resulting action.
 */
package com.obbenor.woodstock.adminui.servlet;

import com.obbenor.woodstock.security.PwdPolicy;
import com.obbenor.woodstock.ui.BaseUIGlobals;
import com.obbenor.woodstock.ui.SessionInfo;
import com.obbenor.woodstock.ui.Wizard;
import com.obbenor.woodstock.ui.jspbean.LangBean;
import com.obbenor.woodstock.ui.servlet.WizardBase;
import com.obbenor.woodstock.util.Util;
import com.obbenor.woodstock.util.frame.cache.CacheManager;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class PwdPolicyWizard extends WizardBase {

	public String getServletInfo() {
		
		return "PwdPolicyWizard";
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res)
				throws ServletException, IOException {

		// getSession(false) yields null when no session exists, and that null is passed to
		// verifySession instead of being handled here.
		HttpSession session = req.getSession(false); // do not create
		SessionInfo userinfo = null;
		try{
			// The encoding has to be set before the first getParameter call to take effect; a
			// failure here is ignored and defaults apply.
			req.setCharacterEncoding("UTF8");
		}catch(Exception e){Util.noop();}

		if (session != null) {
			userinfo = (SessionInfo) session.getAttribute("SessionInfo");
		}
    
                
		// Nothing below runs when verification fails, so no wizard or policy state is touched.
		if (!verifySession(session, userinfo, req, res)) {
			return;
		}
           
		if (BaseUIGlobals.out.debug) {
			BaseUIGlobals.out.logDebug(" [PwdPolicyWizard] START");
		}

                // When initWizard returns null, no page setup happens here and only the debug log
                // runs.
                Wizard wiz = initWizard(req, session);
		if (wiz != null) {

			int action = wiz.getActivity(req);
			PwdPolicy pol = (PwdPolicy) wiz.editObj();

        	  	// Locking the edited policy makes concurrent posts for the same wizard object run
        	  	// this switch one at a time.
        	  	synchronized (wiz.editObj()) {
				switch (action) {
					case Wizard.NONE:
					case Wizard.REFRESH:
						break;
					case Wizard.CANCEL:
						// Cancel discards edits by reloading the stored policy by id in the
						// security manager, then releases the lock and marks locking as done
						// before undoing the wizard.
						BaseUIGlobals.securityMgr.reloadPwdPolicy(pol.getPolicyid());
						pol.unlock();
                                                pol.doneLocking = true;
						undoWizard(req);
						break;
					case Wizard.COMMIT:
						// The null check creates at most one SavePwdPolicy per wizard, so a
						// repeated commit post does not start a second save.
						if (wiz.commitObj() == null) {
							if (BaseUIGlobals.out.debug) {
								BaseUIGlobals.out.logDebug("CURRENT WIZARD STATS " + wiz.toString());
							}
							SavePwdPolicy rlc = new SavePwdPolicy(wiz);
							wiz.setCommitObj(rlc);
						}
						break;
					default:
						// A false result turns the action into ERROR so setupNextPage can show the
						// "msg" attribute set by updatePwdPolicy.
						if (!updatePwdPolicy(wiz, req, pol)) {
							action = Wizard.ERROR;
						}
				}
			}

                        setupNextPage(req, res, session, wiz, action);
		}

		if (BaseUIGlobals.out.debug) {
			BaseUIGlobals.out.logDebug(" [RoleWizard] END");
		}

	}

	/**
	 * Applies request fields to the policy in a fixed order and returns false at the first failed
	 * check, with a localized "msg" request attribute made of the error button text plus the
	 * message. Missing or empty parameters leave a field unchanged. Fields applied before a
	 * failure stay on the policy.
	 */
	private boolean updatePwdPolicy(Wizard wiz, HttpServletRequest req, PwdPolicy pol) {
                HttpSession session = req.getSession(false); 
		String s = req.getParameter("PWDPOLICY_policyid");
		if (s != null && s.length() > 0) {
			pol.setPolicyid(s);
		}

		boolean dupePolicyId = true;
		boolean dupePolicyName = true;
		
		// Duplicate checks run only for wizard action 3, the same action SavePwdPolicy handles
		// with a save.
		if (wiz.action == 3) {
			if (s != null && s.length() > 0) {
			// If the id exists but its cached policy is disabled, it is not treated as a
			// duplicate; the edited policy is marked not new and enabled instead.
			dupePolicyId = PwdPolicy.checkExistence(s);
                if (dupePolicyId == false) {
					dupePolicyId = false;
				} else {
					

							// a disabled cached policy with this id may be replaced
							PwdPolicy p = (PwdPolicy) CacheManager.get("PwdPolicyCache", s);
							if (p.isEnabled() == false) {
								dupePolicyId = false;
								pol.setNewPolicy(false);
      					pol.enable();
							}

					}
				if (dupePolicyId) {
						
					LangBean lang = (LangBean) session.getAttribute("langbean");
					// &NAME; in the localized text is replaced with the rejected id.
					req.setAttribute("msg", lang.getValue("images.errorbutton") + Util.replaceString(lang.getValue("DuplicatePolicyId"), "&NAME;", s));
					return false;
				}
           }
          }



		s = req.getParameter("PWDPOLICY_policyname");
		if (s != null && s.length() > 0) {
			pol.setPolicyname(s);
		}

		if (wiz.action == 3) {
			if (s != null && s.length() > 0) {
         // A name held by a disabled cached policy is freed by moving that policy to a guid id and
         // saving it at once, before this wizard commits.
         dupePolicyName = PwdPolicy.doesPolicyNameExist(s);
                if (dupePolicyName == false) {
					dupePolicyName = false;
				} else {
					

							// a disabled cached policy with this name is moved to a guid id so the name can be reused
							String pid = PwdPolicy.getPolicyIdFromName(s);
							PwdPolicy p = (PwdPolicy) CacheManager.get("PwdPolicyCache", pid);
							if (p.isEnabled() == false) {
                  p.updatePolicyToGuid();
                  p.save();
								dupePolicyName = false;
							}

					}
				if (dupePolicyName) {
						
					LangBean lang = (LangBean) session.getAttribute("langbean");
					req.setAttribute("msg", lang.getValue("images.errorbutton") + Util.replaceString(lang.getValue("DuplicatePolicyName"), "&NAME;", s));
					return false;
				}
           }
          }


		// One try covers every numeric parse below; the first non-integer value ends the method.
		try {
		s = req.getParameter("PWDPOLICY_numDaysValid");
		if (s != null && s.length() > 0) {
			pol.setNumDaysValid(Integer.parseInt(s));
		}

                // -1 marks a length that was not supplied, so the range and order checks apply
                // only to given values.
                int min = -1;
                int max = -1;

		s = req.getParameter("PWDPOLICY_minLength");
		if (s != null && s.length() > 0) {
			min = Integer.parseInt(s);
		}

		s = req.getParameter("PWDPOLICY_maxLength");
		if (s != null && s.length() > 0) {
			max = Integer.parseInt(s);
		}


                // Lengths must be 6 to 28 inclusive; for example, a minimum of 5 fails here and a
                // maximum of 30 fails below.
                if (min != -1 && (min < 6 || min > 28)) {
			LangBean lang = (LangBean) session.getAttribute("langbean");
			req.setAttribute("msg", lang.getValue("images.errorbutton") + Util.replaceString(lang.getValue("PWDPOLICY.lengthErr"), "&LENGTH;", lang.getValue("PWDPOLICY.minLength")));
                        return false;
                }

                if (max != -1 && (max < 6 || max > 28)) {
			LangBean lang = (LangBean) session.getAttribute("langbean");
			req.setAttribute("msg", lang.getValue("images.errorbutton") + Util.replaceString(lang.getValue("PWDPOLICY.lengthErr"), "&LENGTH;", lang.getValue("PWDPOLICY.maxLength")));
			return false;
                }

                // For example, a minimum of 10 with a maximum of 8 fails, while a minimum of 8
                // with a maximum of 8 passes.
                if (min != -1 && max != -1 && max < min) {
			LangBean lang = (LangBean) session.getAttribute("langbean");
			req.setAttribute("msg", lang.getValue("images.errorbutton") + lang.getValue("PWDPOLICY.PwdPolMaxLessMin"));
                        return false;
                }

                // Both lengths are set only after all three checks pass, so a rejected pair leaves
                // the stored lengths as they were.
                if (min != -1) pol.setMinLength(min);
                if (max != -1) pol.setMaxLength(max);
       
		s = req.getParameter("PWDPOLICY_numHistEntries");
		if (s != null && s.length() > 0) {
			pol.setNumHistEntries(Integer.parseInt(s));
		}

		s = req.getParameter("PWDPOLICY_reqSpecialChars0");
		if (s != null && s.length() > 0) {
			pol.setSpecialChars(Integer.parseInt(s));
		}

		s = req.getParameter("PWDPOLICY_firstAttempt0");
		if (s != null && s.length() > 0) {
			pol.setFirstAttempt(Integer.parseInt(s));
		}
		} catch (NumberFormatException e) {
			LangBean lang = (LangBean) session.getAttribute("langbean");
			// s still holds the value that failed to parse, since each parse follows its own
			// assignment; it is processed for HTML display before going into the message.
			req.setAttribute("msg", lang.getValue("images.errorbutton") + Util.replaceString(lang.getValue("Msg.FieldNotNumber"), "{0}", BaseUIGlobals.processHTMLDisplayValue(s)));
			return false;
		}

		return true;
	}

}
