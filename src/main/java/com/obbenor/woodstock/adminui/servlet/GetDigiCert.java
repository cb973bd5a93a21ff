package com.obbenor.woodstock.adminui.servlet;

import com.obbenor.security.kcapi.CACertificateInfo;
import com.obbenor.security.kcapi.CertificateHeldException;
import com.obbenor.security.kcapi.CertificateRevokedException;
import com.obbenor.security.kcapi.IssuerNotFoundException;
import com.obbenor.security.kcapi.PrivateKeyInfo;
import com.obbenor.security.kcapi.TrustedCertificateInfo;
import com.obbenor.woodstock.ui.AccessRequestDeniedException;
import com.obbenor.woodstock.ui.BaseUIGlobals;
import com.obbenor.woodstock.ui.DigiCertEditor;
import com.obbenor.woodstock.ui.SessionInfo;
import com.obbenor.woodstock.ui.UIWizards;
import com.obbenor.woodstock.ui.Wizard;
import com.obbenor.woodstock.ui.jspbean.LangBean;
import com.obbenor.woodstock.ui.servlet.WizardBase;
import com.obbenor.woodstock.util.Util;
import com.obbenor.woodstock.util.frame.lock.LockEntry;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Entry servlet for certificate wizards. It picks a wizard from the "cert" and "type" parameters,
 * builds a DigiCertEditor, and locks the object for edit or delete. It then hands over to the
 * wizard framework, or forwards to the "bad" page when no editor could be built or the object is
 * locked.
 */
public class GetDigiCert extends WizardBase
    {
    /**
     * Returns a short description of this servlet.
     * @return String
     */
    public String getServletInfo()
    {
        return "GetDigiCert: Applet used to read the XML file of a workflow";
    }

    /**
     * This servlet prepares the management of digital ceritifcates,
     * defines the virtual tabs and the cancellation callback,
     * and run the wizard framework
     *
     * @param request  the http request
     * @param response the http response
     *
     * @throws ServletException if forwarding to another page fails
     * @throws IOException if an I/O error occurs
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
    	throws ServletException, IOException {

		// Check existance of session, login if session ended
		HttpSession session = request.getSession(false);
		SessionInfo userInfo = null;
		if (session != null) {
			userInfo = (SessionInfo) session.getAttribute("SessionInfo");
		}

		try {
			// Must stay ahead of every getParameter call, because the request encoding only
			// applies to parameters read after it is set.
			request.setCharacterEncoding("UTF8");
		} catch (Exception ex) {
			Util.noop(); // encoding failures are ignored
		}
		if (!this.verifySession(session, userInfo, request, response)) {
			return; // the session has expired, we have redirected the
			// user to the login page
		}

		  // check permission to access the specific resource as well
		  if (!hasSpecificPermission(request, response, session)) {
		    // hasSpecificPermission has already forwarded to the unauthorized page. Past this
		    // point "cert" is non-null and one of the recognised kinds.
		    return;
		  }
		
		// Start page

		boolean debug = false;
		if (BaseUIGlobals.out.debug) {
			BaseUIGlobals.out.logDebug("[GetDigiCert] START");
			BaseUIGlobals.out.logDebug(debugRequest(request));
			debug = true;
		}

		undoWizard(request);

		String id = request.getParameter("id");
		if (id != null) {
			// Only a present id is stored, so a request without one keeps the object id of an
			// earlier request in the session.
			session.setAttribute("CER_OBJ_ID", id);
		}
		String type = request.getParameter("type");
		String cert = request.getParameter("cert");
		// action codes: 1 = delete, 2 = edit, 3 = add
		int action = getAction(request);

		DigiCertEditor editor = null;
		LockEntry lock = null;
		boolean as2User = false;

		as2User = isUserOfType("AS2_USER", session);

		Wizard wiz = null;

		 PrivateKeyInfo privatecert = PrivateKeyInfo.getInstance(id);

		 X509Certificate cf = null;
		  if (privatecert != null)
		  {
		    try {
		      // An expired, not-yet-valid, held, revoked or unknown-issuer certificate is only
		      // logged, and cf stays null.
		      cf = (X509Certificate)privatecert.getCertificate();
		      
		    } catch (CertificateExpiredException e){
		    	BaseUIGlobals.out.logException("[GetDigiCert] Conversion out of crt key failed",e);
		    } 
		    catch (CertificateNotYetValidException e){
		    	BaseUIGlobals.out.logException("[GetDigiCert] Conversion out of crt key failed",e);
		    }
		    catch (CertificateHeldException e){
		    	BaseUIGlobals.out.logException("[GetDigiCert] Conversion out of crt key failed",e);
		    }
		    catch (CertificateRevokedException e){
		    	BaseUIGlobals.out.logException("[GetDigiCert] Conversion out of crt key failed",e);
		    }
		    catch (IssuerNotFoundException e){
		    	BaseUIGlobals.out.logException("[GetDigiCert] Conversion out of crt key failed",e);
		    }
		    catch (CertificateException e){
		    	BaseUIGlobals.out.logException("[GetDigiCert] Conversion out of crt key failed",e);
		    }
		   }

			/* System certificate edit */

			if (cert!= null && cert.equals("system") && !"delete".equals(type)) {			
				// Taken for cert=system unless type is "delete". Deleting a system key falls
				// through to the checkin/delete branch below.
				wiz = mngr.get("SystemCertCheckIn");
				
				if (id != null) {
					editor = new DigiCertEditor(PrivateKeyInfo.getInstance(id));
					editor.objIdCert = id;
					editor.setSystemCertObjectId(id);					
				}
				// Edit is forced here whatever action the request carried.
				action = 2;
				if (editor != null) {
					editor.actionType = "EDIT";
				}
				session.setAttribute("ACTION", "SYSTEM_CERT_EDIT");
			} else
				if (type == null ||
						type.equals("checkin") ||
							 type.equals("delete"))
			{
				/* certificate checkin */
		try {
					// In this branch type is null, "checkin" or "delete". Every delete uses
					// RemoveDigiCert, whatever the cert kind.
					if (cert!= null) {
				if (cert.equals("trusted")) {
							if (type!= null && type.equals("delete")) {
								wiz = mngr.get("RemoveDigiCert");
			} else {
								wiz = mngr.get("CertCheckIn");
			}
				} else
					if (cert.equals("ca")) {
							if (type!= null && type.equals("delete")) {
								wiz = mngr.get("RemoveDigiCert");
			} else {
								wiz = mngr.get("CACertCheckIn");
			}
				} else
					if (cert.equals("pkcs12")) {
							if (type!= null && type.equals("delete")) {
								wiz = mngr.get("RemoveDigiCert");
			} else {
								
								wiz = mngr.get("CheckinPKCS12");
			}
				} else
					if (cert.equals("key")) {
							if (type!= null && type.equals("delete")) {
								wiz = mngr.get("RemoveDigiCert");
			} else {
								
								wiz = mngr.get("CheckinKey");
			}
				} else
					if (cert.equals("system")) {
							if (type!= null && type.equals("delete")) {
								wiz = mngr.get("RemoveDigiCert");
			} else {
				
								wiz = mngr.get("SystemCertCheckIn");
			}
				}
					}
				// No id means a new object is being added.
				if (id == null) {
						if (cert!= null) {
					if (cert.equals("trusted")) {
						editor = new DigiCertEditor(13);
					} else
						if (cert.equals("ca")) {
						editor = new DigiCertEditor(22);
							
					} else
						if (cert.equals("pkcs12")) {
							editor = new DigiCertEditor(24);
					} else
						if (cert.equals("key")) {
							editor = new DigiCertEditor(25);
						}
						}
					action = 3;
					session.setAttribute("ACTION", "ADD");
				} else {
						if (cert!= null) {
					if (cert.equals("trusted")) {
						editor = new DigiCertEditor(new TrustedCertificateInfo(id));
					} else
						if (cert.equals("ca")) {
						editor = new DigiCertEditor(new CACertificateInfo(id));
					} else
						if (cert.equals("system") || cert.equals("key") || cert.equals("pkcs12")) {
							editor = new DigiCertEditor(PrivateKeyInfo.getInstance(id));
					}
						}
					// Only "delete" selects the delete action; null and "checkin" with an id both
					// mean edit.
					if (type!= null && type.equals("delete")) {
						session.setAttribute("ACTION", "DELETE");
						action = 1;
					} else {
						session.setAttribute("ACTION", "EDIT");
						editor.actionType = "EDIT";
						action = 2;
					}
					// Look for an existing lock on the certificate's object id. When the editor
					// holds only a private key, use the key's id instead.
					if (editor.cert() != null) {
						lock = editor.isLocked(BaseUIGlobals.envName,
									editor.cert().getObjectID(),
									editor.objectType());
					} else {
						
						lock = editor.isLocked(BaseUIGlobals.envName,
								editor.privatekeyinfo().getObjectID(),
								editor.objectType());
					}
				}
				} catch (CertificateException ce) {
					BaseUIGlobals.out.logException(
							"[GetDigiCert] can't start wizard", ce);

				} catch (java.lang.Exception e) {
					BaseUIGlobals.out.logException(
							"[GetDigiCert] can't start wizard", e);
				}

			} else {

				/* Self-signed certificate creation */
				if (type!= null && type.equals("create") && cert.equals("selfsign")) {
					// Only type=create with cert=selfsign builds an editor here. Any other type
					// leaves editor null and ends in the resource-in-use message.
					wiz = mngr.get("GenSelfSignedCert");
					action = 3;
					editor = new DigiCertEditor(23);
					session.setAttribute("ACTION", "ADD");
				}
			}
		 		try
		 		{
		 			// Checked after parsing, because several branches override the action taken
		 			// from the request.
		 			requestAccess(request,action);
		 		}catch (AccessRequestDeniedException e){
		 			if (BaseUIGlobals.out.debug) {
					BaseUIGlobals.out.logException(
						"[GetDigiCert] Access is denied", e);					
				}
					goToUnauthorizedPage(request,response);
				return;
		 		}
		 // The wizard starts only when an editor exists and nobody else holds a lock on the
		 // object.
		 if (editor != null && lock == null) { 
		// return from delete page (as opposed to final delete page) ?
		if (action == 1 || action == 2)
		{
			// cert is non-null here because the permission check rejects a request without it.
			if (cert.equals("system")) {
			    // in case we are in a dead wizard
			    // cancel always returns to top level page (from here)
				
			    wiz.returnDeletePage = "./Page?next=page.systemcerts&dosearch=true&pos=0&num=15&bad=page.systemcertsearch";
				if (action == 1)
				{
				    wiz.mainTitle = "wizard.systemkeydelete.title";	
				}
			} else
			if (cert.equals("ca")) {
				
			    // in case we are in a dead wizard
			    // cancel always returns to top level page (from here)
			    wiz.returnDeletePage = "./Page?next=page.cacerts&dosearch=true&pos=0&num=15&bad=page.cacertsearch";
				if (action == 1)
				{
				    wiz.mainTitle = "wizard.cakeydelete.title";	
				}
			} else if (cert.equals("trusted")) {
				
			    // in case we are in a dead wizard
			    // cancel always returns to top level page (from here)
			    wiz.returnDeletePage = "./Page?next=page.certs&dosearch=true&pos=0&num=15&bad=page.certsearch";
				if (action == 1)
				{
				    wiz.mainTitle = "wizard.trustedkeydelete.title";	
				}
			}
	
			// The lock is taken under the current user's display name, keyed by the certificate
			// name, or by the private key name when there is no certificate.
			if (editor.cert() != null) { // delete may have only the private key
				editor.lock(BaseUIGlobals.envName, userInfo.getAutho().getDisplayname(),
						editor.cert().getName(), editor.objectType());
			} else {
				editor.lock(BaseUIGlobals.envName, userInfo.getAutho().getDisplayname(),
						editor.privatekeyinfo().getName(), editor.objectType());
			}
			if (BaseUIGlobals.out.debug) {
				BaseUIGlobals.out.logDebug(
						"Setting LOCK on: " + editor.lockID());
			}
			// On edit or delete the CHECKIN step stays active only for CA certificates. For adds
			// it is always active.
			if (cert.equals("ca")) {
				wiz.setActiveStatus("CHECKIN", true);
			}
			else
			{
				wiz.setActiveStatus("CHECKIN", false);
			}
		} else
			wiz.setActiveStatus("CHECKIN", true);
		
			setUpWizard(request, response, session, wiz, editor, action);

		}	else {
			// A non-null lock means another user holds the object, and the message names that
			// user.
			LangBean lang = (LangBean) session.getAttribute("langbean");

			String displayname ="CERTIFICATE";
			if (lock != null) {
				setLockMessage(request,displayname,lock.getUser(),lang);
			} else { // failed to lock for creating

				// The display name goes through processHTMLDisplayValue because it is placed
				// inside HTML markup.
				request.setAttribute( "msg", "<b>" + BaseUIGlobals.processHTMLDisplayValue(displayname) + "</b> "
						+ lang.getValue("ResourceInUse"));
			}
			// The "bad" parameter names the page to return to.
			gotoPage(request.getParameter("bad"),request,response);
			
		}
		if (debug)
			BaseUIGlobals.out.logDebug("[GetDigiCert] END");
	}

	/**
	 * Returning true marks this servlet as doing its own per-resource check, which is
	 * hasSpecificPermission.
	 */
	@Override
	  protected boolean checkSpecificPermission(){
	    return true;
	  }

	  /**
	   * Check whether the user has the specific permission to access
	   * the resource identified by the HTTP request.
	   *
	   * @param request the Http request
	   * @param response the Http response
	   * @param session the http session for the client
	   * @return true if the user has permission to access the resource
	   * @exception ServletException if forwarding to the error page fails
	   * @exception IOException if we could not redirect to the error page
	   */
	  private boolean hasSpecificPermission(
			    HttpServletRequest request,
	                    HttpServletResponse response,
	                    HttpSession session)
	    throws ServletException, IOException {

	    // we find the cert type
	    String certType = request.getParameter("cert");
	    if (certType == null) {
	      if (BaseUIGlobals.out.debug){
	        String msg = "[GetDigiCert] hasSpecificPermission returns false ";
	        msg += "because of unknown cert type.";
	        BaseUIGlobals.out.logDebug(msg);
	      }
	      return unauthorized(request, response,session);
	    }

	    String certPermission = null;
	    // Cert kinds are matched ignoring case. trusted maps to TRUSTED_CERTS and ca to CA_CERTS.
	    // system, selfsign, key and pkcs12 all map to SYSTEM_CERTS.
	    if ("trusted".equalsIgnoreCase(certType)) {
	      certPermission = "TRUSTED_CERTS";
	    } else if ("ca".equalsIgnoreCase(certType)) {
	      certPermission = "CA_CERTS";
	    } else if ("system".equalsIgnoreCase(certType) ||
	    		"selfsign".equalsIgnoreCase(certType) ||
	               "key".equalsIgnoreCase(certType) ||
	               "pkcs12".equalsIgnoreCase(certType)) {
	      certPermission = "SYSTEM_CERTS";
	    }

	    if (certPermission == null){
	      // we don't recognize this type of cert
	      if (BaseUIGlobals.out.debug){
	        String msg = "[GetDigiCert] hasSpecificPermission returns false ";
	        msg += "because unable to find a permission for cert type=";
	        msg += certType;
	        BaseUIGlobals.out.logDebug(msg);
	      }
	      return unauthorized(request, response,session);
	    }

	    // otherwise, we check the user has the specific permission
	    SessionInfo sessionInfo = null;
	    // The session is non-null here, since doPost calls this only after verifySession
	    // succeeded.
	    sessionInfo = (SessionInfo) session.getAttribute("SessionInfo");
	    if (!sessionInfo.getAutho().hasPermission(certPermission)){
	      if (BaseUIGlobals.out.debug){
	        String msg = "[GetDigiCert] hasSpecificPermission returns false ";
	        msg += "because user does not have the permission=";
	        msg += certPermission;
	        BaseUIGlobals.out.logDebug(msg);
	      }
	      return unauthorized(request, response,session);
	    }

	    // all is good. The user has the specific permission
	    return true;
	  }

	  /**
	   * Forwards to the unauthorized page with the localized message. It always returns false so
	   * callers can return its result directly.
	   */
	  private boolean unauthorized(
			  HttpServletRequest request,
		       HttpServletResponse response,
	                        HttpSession session)
	    throws ServletException, IOException {
	         LangBean lang = (LangBean) session.getAttribute("langbean");
	      request.setAttribute( "msg",lang.getValue("Unauthorized"));
	      gotoPage("page.unauthorized", request, response);
	      return false;
	  }
	  
	  /**
	   * Compares only the issuer and subject DN names, ignoring case; the signature is not
	   * checked. A null certificate, null DN or null name, or any exception, gives false.
	   */
	  public boolean isSelfSigned(X509Certificate cert) {
			boolean bReturn = false;
			try {
				if (cert != null && cert.getIssuerDN() != null && cert.getIssuerDN().getName() != null && cert.getSubjectDN() != null && cert.getSubjectDN().getName() != null)
				{
					if (cert.getIssuerDN().getName().equalsIgnoreCase(cert.getSubjectDN().getName()))
					{
						bReturn = true;
					}
				}
					} catch (Exception e) {
					BaseUIGlobals.out.logException("Exception checking if cert is self-signed", e);
					bReturn = false;
					}
					return bReturn;
					}
  }
