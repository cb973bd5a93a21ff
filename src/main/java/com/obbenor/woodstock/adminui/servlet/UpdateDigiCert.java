/*
 * Drives a certificate wizard in the admin UI: it creates, imports, validates, names, removes and
 * exports CA, trusted and system certificates. doPost first checks the session and a permission
 * chosen from the request. An export request is streamed at once; otherwise it loads the wizard
 * and its DigiCertEditor and switches wizard steps on or off by the systemCertOption parameter.
 * While holding the editor's lock, it copies the current step's form fields into that editor, then
 * hands the possibly changed action to setupNextPage. Uploaded multipart bodies are parsed by hand
 * in readDER, with readData copying the file bytes, and the parsed certificates are stored in the
 * editor. A commit attaches a SaveDigiCert to the wizard.
 */
package com.obbenor.woodstock.adminui.servlet;

import com.obbenor.refactor.util.URLEncoder;
import com.obbenor.security.control.Controller;
import com.obbenor.security.kcapi.CACertificateInfo;
import com.obbenor.security.kcapi.CertGroup;
import com.obbenor.security.kcapi.CertificateExporter;
import com.obbenor.security.kcapi.CertificateInfoBase;
import com.obbenor.security.kcapi.PrivateKeyExporter;
import com.obbenor.security.kcapi.PrivateKeyInfo;
import com.obbenor.security.kcapi.TrustedCertificateInfo;
import com.obbenor.security.keystoreprovider.DecodeErrorInfo;
import com.obbenor.security.nist.InvalidAlgorithmException;
import com.obbenor.woodstock.adminui.jspbean.DigiCertBean;
import com.obbenor.woodstock.ui.BaseUIGlobals;
import com.obbenor.woodstock.ui.DigiCertEditor;
import com.obbenor.woodstock.ui.SessionInfo;
import com.obbenor.woodstock.ui.Wizard;
import com.obbenor.woodstock.ui.jspbean.LangBean;
import com.obbenor.woodstock.ui.servlet.WizardBase;
import com.obbenor.woodstock.util.Util;
import com.obbenor.woodstock.util.frame.Manager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * this is the controller of the digi cert wizard.
 */
public class UpdateDigiCert extends WizardBase {
	
	/**
	 * Orders certificates by DigiCertBean.getCertDefaultName, ignoring case, with unnamed
	 * certificates first; for example null, "alpha", "Beta" stay in that order, and two null names
	 * compare equal.
	 */
	class CertNameComparator implements Comparator<CertificateInfoBase> {
		
		public int compare (CertificateInfoBase cert1, CertificateInfoBase cert2) {
			String cert1Name = DigiCertBean.getCertDefaultName(cert1);
			String cert2Name = DigiCertBean.getCertDefaultName(cert2);
			// Both names are present, so String.compareToIgnoreCase decides, which makes "abc" and
			// "ABC" equal.
			if (cert1Name != null && cert2Name != null) {
				return cert1Name.compareToIgnoreCase(cert2Name);
			} else if (cert1Name ==  null && cert2Name != null) {
				return -1;
			} else if (cert1Name != null) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	/** Return servlet info. */
	public String getServletInfo() {
		return "UpdateDigiCert: updates to Digital Certificates - import/export";
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws
			ServletException, IOException {
		String debugInfo;
		try {
			// This must come before any getParameter call, because the servlet container fixes the
			// parameter encoding on the first read. A failure is ignored, and the container's
			// default encoding is used.
			request.setCharacterEncoding("UTF8");
		} catch (Exception e) {
			Util.noop();
		}

		if(BaseUIGlobals.out.debug)
			BaseUIGlobals.out.logDebug("[UpdateDigiCert] START");

		// Passing false means no new session is created here. A missing session is handed to
		// verifySession as null, and when verifySession returns false, doPost returns without
		// writing anything itself.
		HttpSession session = request.getSession(false);
		SessionInfo userinfo = null;

		if(session!=null){
			userinfo = (SessionInfo)session.getAttribute("SessionInfo");
		}

		if(!verifySession(session, userinfo, request, response)) {
			return;
		}

		// Runs before any action, export included, so every path below has already passed the
		// certificate-type permission check.
		if (!hasSpecificPermission(request, response, session)) return;


		boolean debug = false;
		// The localized message bean comes from the session; every error message this servlet sets
		// is built from it.
		LangBean langbean = (LangBean)session.getAttribute("langbean");
		if(BaseUIGlobals.out.debug)
		{ debugInfo = debugRequest(request);
			BaseUIGlobals.out.logDebug("[UpdateDigiCert]\n"+debugInfo);
			debug = true;
		}

		// download the checked out file;
		String parm = request.getParameter("action");
		// Export skips the wizard entirely: getCERT writes the file straight to the response. On
		// failure, the request gets an error message and is sent to the page named by the "bad"
		// parameter. Both outcomes return here.
		if(parm!=null && parm.equals("export")) {
			if(!getCERT(session, request, response)) {
				request.setAttribute("msg", langbean.getValue("images.errorbutton")+langbean.getValue("error.CheckoutSystemCert"));
				gotoPage(request.getParameter("bad"), request, response);
			}
			return;
		}

		// Both the wizard and the user's action (next, back, commit, cancel and so on) are
		// resolved before any option handling below changes the active steps.
		Wizard wiz = initWizard(request, session);
		int action = wiz.getActivity(request);

		// The variable editor keeps the object read here, even if a branch below installs a new
		// editor with setEditObj. Only its lockID is carried over to the replacement.
		DigiCertEditor editor = (DigiCertEditor)wiz.editObj();
		String lockID = editor.lockID();
		if(BaseUIGlobals.out.debug)
			BaseUIGlobals.out.logDebug("[UpdateDigiCert] lockID=" + lockID);
		DigiCertEditor digiCertEditor = null;
		// set the certificate type for the new-system wizard
		String systemCertOption = request.getParameter("systemCertOption");
		// A CER_OBJ_ID session attribute marks an edit of an existing system certificate; each new
		// editor below copies it together with the EDIT action type.
		String id = (String) session.getAttribute("CER_OBJ_ID");
		// Each recognised option turns on its own wizard steps and turns the others off. SSC
		// enables SSCERTNAME and SSCERTINFO; KEY enables KEYDATA and VALIDATE; PKCS enables
		// PKCS12DATA and VALIDATE; CNM enables only CHOOSECERTS. Matching ignores case.
		if(systemCertOption != null){
			if (systemCertOption.equalsIgnoreCase("SSC")) {
				wiz.setActiveStatus("SSCERTNAME",true);
				wiz.setActiveStatus("SSCERTINFO",true);
				wiz.setActiveStatus("PKCS12DATA",false);
				wiz.setActiveStatus("KEYDATA",false);
				wiz.setActiveStatus("VALIDATE",false);
				wiz.setActiveStatus("CHECKIN",false);
				wiz.setActiveStatus("CHOOSECERTS",false);
				// The SSC option builds an editor of type 23, a type that hasSpecificPermission
				// places under SYSTEM_CERTS.
				digiCertEditor = new DigiCertEditor(23);
				//check if we are editing
				if(id != null)
				{
					// In edit mode the object id and the EDIT action type are set. EDIT makes
					// readDER skip its duplicate-name check, and passing on lockID keeps the
					// existing lock with the new editor.
					digiCertEditor.setSystemCertObjectId(id);
					digiCertEditor.actionType = "EDIT";
					digiCertEditor.objIdCert = id;
					if ( lockID != null )
						digiCertEditor.setLockID(lockID);
				}
				wiz.setEditObj(digiCertEditor);
			}
			else if(systemCertOption.equalsIgnoreCase("KEY"))
			{
				wiz.setActiveStatus("KEYDATA",true);
				wiz.setActiveStatus("VALIDATE",true);
				wiz.setActiveStatus("SSCERTNAME",false);
				wiz.setActiveStatus("SSCERTINFO",false);
				wiz.setActiveStatus("PKCS12DATA",false);
				wiz.setActiveStatus("CHECKIN",false);
				wiz.setActiveStatus("CHOOSECERTS",false);
				// The KEY option builds an editor of type 25, the type readDER parses as a
				// certificate with its private key via parseKeycert.
				digiCertEditor = new DigiCertEditor(25);
				if(id != null)
				{
					digiCertEditor.objIdCert=id;
					digiCertEditor.setSystemCertObjectId(id);
					digiCertEditor.actionType = "EDIT";
					if ( lockID != null )
						digiCertEditor.setLockID(lockID);
				}
				wiz.setEditObj(digiCertEditor);
			}
			else if(systemCertOption.equalsIgnoreCase("PKCS"))
			{
				wiz.setActiveStatus("PKCS12DATA",true);
				wiz.setActiveStatus("VALIDATE",true);
				wiz.setActiveStatus("SSCERTNAME",false);
				wiz.setActiveStatus("SSCERTINFO",false);
				wiz.setActiveStatus("KEYDATA",false);
				wiz.setActiveStatus("CHECKIN",false);
				wiz.setActiveStatus("CHOOSECERTS",false);
				// The PKCS option builds an editor of type 24, the type readDER parses as a PKCS12
				// keystore.
				digiCertEditor = new DigiCertEditor(24);
				if(id != null)
				{
					digiCertEditor.objIdCert=id;
					digiCertEditor.setSystemCertObjectId(id);
					digiCertEditor.actionType = "EDIT";
					if ( lockID != null )
						digiCertEditor.setLockID(lockID);
				}
				wiz.setEditObj(digiCertEditor);
			}
			else if(systemCertOption.equalsIgnoreCase("CNM")) {
    
				// CNM only changes which steps are active; it installs no new editor, so the
				// current one is kept.
				wiz.setActiveStatus("PKCS12DATA",false);
				wiz.setActiveStatus("VALIDATE",false);
				wiz.setActiveStatus("SSCERTNAME",false);
				wiz.setActiveStatus("SSCERTINFO",false);
				wiz.setActiveStatus("KEYDATA",false);
				wiz.setActiveStatus("CHECKIN",false);
				wiz.setActiveStatus("CHOOSECERTS",true);

			
			}
		
			else {
				// An unknown option is only logged at debug level; active steps and the editor
				// stay as they were.
				StringBuilder msg = new StringBuilder();
				msg.append("UpdateDigiCert.doPost(): ");
				msg.append("This option is incorrect:(");
				msg.append("should be SSC,Key,PKCS only.)");
				BaseUIGlobals.out.logDebug(msg.toString());
			}
		}
		
		// download the file for deletion
		if(parm!=null && parm.equals("deleteexp")) {
			if(!getDeleteExpFile(session, request, response,editor)) {
				request.setAttribute("msg", langbean.getValue("images.errorbutton")+langbean.getValue("error.CheckoutSystemCert"));
				gotoPage(request.getParameter("bad"), request, response);
			}
			return;
		}

		BaseUIGlobals.out.logDebug("action = " + action);
 
		// All step processing locks the editor, so concurrent posts that share this editor change
		// it one at a time.
		synchronized (editor) {
			switch(action) {
				case Wizard.NONE: // ignore
					break;

				case Wizard.CANCEL: // roll back
					// Cancel rolls the editor back to its saved state through restore.
					editor.restore();
					break;

				case Wizard.COMMIT: // do commit
					parm = request.getParameter("status");

					// Only the RemoveDigiCert wizard asks for export passwords at commit time. Any
					// other wizard just gets its commit object.
					if (wiz.wizType.equals("RemoveDigiCert")) 
					{
						String enableExport = null;
						enableExport = request.getParameter("enableexport0");
						String error = null;
						// When enableexport0 is "true" (any case), export is switched on and both
						// passwords must pass the checks below; otherwise no password is required.
						if (enableExport!=null && enableExport.equalsIgnoreCase("true")){
							editor.setEnableExport(true);
							String privatekeypsw = request.getParameter("expprivatepwd");
							String keystorepsw = request.getParameter("expkeystorepwd");
							if (BaseUIGlobals.out.debug) {
								BaseUIGlobals.out.logDebug("enableExport: " + enableExport);
								BaseUIGlobals.out.logDebug("expkeystorepwd length: " +keystorepsw.length());
								BaseUIGlobals.out.logDebug("expprivatepwd length: " +privatekeypsw.length());
							}
							//  Make sure the password is not null, empty, only whitespace(s) or starting with whitespace.
							// check if the private password is provided
							if (privatekeypsw == null || privatekeypsw.trim().equals("") ) {
								error = langbean.getValue("wizard.PKCS12Data.privatepwd") +
										langbean.getValue("wizard.invalidElement");
							} else if (Character.isWhitespace(privatekeypsw.charAt(0))) {
								error = langbean.getValue("wizard.PKCS12Data.privatepwd") + langbean.getValue("wizard.invalidElement");
							}
							if (error == null) {
								// The keystore password is checked only after the private key
								// password has passed, using the same rules.
								if (keystorepsw == null || keystorepsw.trim().equals("") ) {
									error = langbean.getValue("wizard.PKCS12Data.keystorepwd") + langbean.getValue("wizard.invalidElement");
								} else if (Character.isWhitespace(keystorepsw.charAt(0))) {
									error = langbean.getValue("wizard.PKCS12Data.keystorepwd") + langbean.getValue("wizard.invalidElement");
								}
							}
							// The passwords are stored on the editor only when both are valid, so
							// a half-valid pair never reaches it.
							if (error == null) {
								editor.setExpkeystorepwd(keystorepsw);
								editor.setExpprivatepwd(privatekeypsw);
							}

						}
						// On a password error the action becomes NONE and the case ends early, so
						// no commit object is attached and setupNextPage shows the same step again
						// with the message.
						if (error != null) {
							if (BaseUIGlobals.out.debug)
								BaseUIGlobals.out.logDebug("Invalid CERT: " + error);
							request.setAttribute("msg", langbean.getValue("images.errorbutton")+
									langbean.getHTMLValue(error));
							action = Wizard.NONE;
							break;
						}
						// The commit object is created only once per wizard; a later commit reuses
						// the SaveDigiCert already attached.
						if (wiz.commitObj() == null) {
							wiz.setCommitObj(new SaveDigiCert(wiz));
						}
					}
					else
					{
						if (wiz.commitObj() == null)
							wiz.setCommitObj(new SaveDigiCert(wiz));
					}
					break;

				default:
					// Handle import first.
					if(wiz.getStep().pageType.equals("CHECKIN")) { // import
						// readDER returns null on success. Otherwise it returns a message, a key,
						// or a ready-made link that ends in a <NoHTMLEncode/> marker.
						String error = readDER(request, editor, response);
						if(error!=null) {
							if (BaseUIGlobals.out.debug)
								BaseUIGlobals.out.logDebug("Invalid CERT: " + error);
							// For a marked error the marker is removed and the HTML link is shown
							// as is; any other error is looked up and HTML-encoded by
							// getHTMLValue.
							request.setAttribute("msg", langbean.getValue("images.errorbutton") +
																						 (error.endsWith("<NoHTMLEncode/>") ?
																								error.substring(0, error.lastIndexOf("<NoHTMLEncode/>")) :
																								langbean.getHTMLValue(error)));
							// Setting the action to NONE keeps the wizard on this step so the user
							// can correct the upload.
							action = Wizard.NONE;
						}
						
						// In an edit flow, a checked-in file marks the editor as editing the
						// certificate with the session's object id; without a file, isEditCert is
						// cleared.
						if ("EDIT".equalsIgnoreCase((String) session.getAttribute("ACTION"))) {
							if (editor.getCheckinFile() != null) {
								editor.isEditCert = true;
								editor.objIdCert = (String) session.getAttribute("CER_OBJ_ID");
							} else {
								editor.isEditCert = false;
							}
						}
							
						
					} else
					if(wiz.getStep().pageType.equals("PKCS12DATA")) {
						String error = readDER(request, editor,response);
						if(error!=null) {
							if (BaseUIGlobals.out.debug)
								BaseUIGlobals.out.logDebug("Invalid BPML: " + error);
							request.setAttribute("msg", langbean.getValue("images.errorbutton")+langbean.getHTMLValue(error));
							action = Wizard.NONE;
						}
					} else // Validation
					if(wiz.getStep().pageType.equals("VALIDATE")) {
						String verifyonuse = null;

						// Up to three checkboxes, verifyonuse0 to verifyonuse2, are joined with
						// commas, skipping blanks and "false". For example "a", "false", "c" gives
						// "a,c"; when none is set, the value stored is "none".
						for (int i=0; i< 3; i++) {
							parm = request.getParameter("verifyonuse"+i);
							if(parm!=null && parm.trim().length()>0 && !parm.equals("false")) {
								if(verifyonuse==null)
									verifyonuse = parm;
								else
									verifyonuse += ","+parm;
							}
						}
						if (verifyonuse != null) {
							editor.pkcs12cert().setVerifyOnUse(verifyonuse);
						} else {
							editor.pkcs12cert().setVerifyOnUse("none");
						}
					} else if(wiz.getStep().pageType.equals("CERTSDELETEEXPORT")) {
						String error = readDER(request, editor,response);
						if(error!=null) {
							if (BaseUIGlobals.out.debug)
								BaseUIGlobals.out.logDebug("Invalid CERT: " + error);
							request.setAttribute("msg", langbean.getValue("images.errorbutton")+langbean.getValue(error));
							action = Wizard.NONE;
						}
					} else if(wiz.getStep().pageType.equals("KEYDATA")) {
						String error = readDER(request, editor, response);
						if(error!=null) {
							if (BaseUIGlobals.out.debug)
								BaseUIGlobals.out.logDebug("Invalid CERT: " + error);
							request.setAttribute("msg", langbean.getValue("images.errorbutton")+langbean.getValue(error));
							action = Wizard.NONE;
						}
					} else if(wiz.getStep().pageType.equals("CHECKINVERSION")) {
						try {
							// A missing or non-numeric version makes parseInt throw; the value is
							// logged and the default version stays unchanged.
							editor.setDefaultVersion(Integer.parseInt(request.getParameter("version")));
						} catch (NumberFormatException nfe) {
							BaseUIGlobals.out.logWarn("[UpdateDigiCert] version is not an int '"
							+request.getParameter("version")+"'");
						}
					} else if(wiz.getStep().pageType.equals("CHOOSECERTS")) { // set trusted certificate name and CA.
						// Three cases follow: a private key being named, a single certificate
						// outside edit mode, or a list of parsed certificates with one form row
						// per certificate.
						String currname, tmp;
						boolean unique = true;

						if(editor.privatekeyinfo() != null) {
							currname = editor.privatekeyinfo().getName();
							tmp = request.getParameter("name0");
							try {
								// Uniqueness is checked only when the name changed. If the check
								// throws, it is logged and unique stays true, so the name is
								// accepted.
								if(currname == null || !currname.equals(tmp))
									unique =  PrivateKeyInfo.isNameUnique(BaseUIGlobals.sciUserContext,tmp);
							} catch (Exception e) {
								BaseUIGlobals.out.logException("[UpdateDigiCert]", e);
							}
							// A duplicate sets ERROR and keeps the old name, but the verify-on-use
							// flags below are still applied.
							if( unique == false) {
								action = Wizard.ERROR;
								request.setAttribute("msg", langbean.getValue("images.errorbutton")+Util.replaceString(langbean.getValue("error.certNameMultiple"),"&NAME;",StringEscapeUtils.escapeHtml(tmp)));
							}
							else{
								editor.privatekeyinfo().setName(tmp);
							}
							String verifyonuse = null;

							for (int i=0; i< 3; i++) {
								tmp = request.getParameter("verifyonuse"+i);
								if(tmp!=null && tmp.trim().length()>0 && !tmp.equals("false")) {
									if(verifyonuse==null)
										verifyonuse = tmp;
									else
										verifyonuse += ","+tmp;
								}
							}
							if (verifyonuse != null) {
								editor.privatekeyinfo().setVerifyOnUse(verifyonuse);
							} else {
								editor.privatekeyinfo().setVerifyOnUse("none");
							}
						} else if ((editor.cert() != null) && (editor.isEditCert != true)) {
							currname = editor.cert().getName();
							tmp = request.getParameter("name0");
							try {
								if(currname == null || !currname.equals(tmp))
									if(editor.objectType()==13)	{
										unique =TrustedCertificateInfo.isNameUnique(tmp);
									} else {
										unique =CACertificateInfo.isNameUnique(tmp);
									}
							} catch (Exception e) {
								BaseUIGlobals.out.logException("[UpdateDigiCert]", e);
							}
							if( unique == false) {
								action = Wizard.ERROR;
								request.setAttribute("msg", langbean.getValue("images.errorbutton") +langbean.getValue("error.certName"));
							} else {
								editor.cert().setName(tmp);
								String verifyonuse = null;
								for (int i=0; i< 3; i++) {
									// Single-certificate fields use the row index 0 followed by
									// the checkbox index, so the names are verifyonuse00 to
									// verifyonuse02, matching the list layout below.
									parm = request.getParameter("verifyonuse0"+i);
									if(parm!=null && parm.trim().length()>0 && !parm.equals("false")) {
										if(verifyonuse==null)
											verifyonuse = parm;
										else
											verifyonuse += ","+parm;
									}
								}
								if (verifyonuse != null) {
									editor.cert().setVerifyOnUse(verifyonuse);
								} else {
									editor.cert().setVerifyOnUse("none");
								}
								// For type 22, which hasSpecificPermission maps to CA_CERTS, the
								// certificate's group takes the row-0 group fields.
								if ( editor.objectType() == 22 ) {
									CertGroup cg = editor.getCertGroup();
									if ( null != cg ) {
										setCertGroup(request, cg, 0);
									}
									else {
										BaseUIGlobals.out.logWarn("[UpdateDigiCert] Did not find CertGroup");
									}
								}
							}
						} else if(wiz.getActivity(request) != Wizard.BACK){
							// The iterator and the index i move together, so row i of the form
							// belongs to the i-th certificate in the sorted order that readDER
							// stored. selectedCerts must already hold at least size entries for
							// setElementAt.
							int size = editor.getCertList().size();
							Iterator it = editor.getCertList().iterator();
							Vector selectedCerts = editor.selectedCerts();
							String usecert;
							StringBuffer nonUniqueNames = new StringBuffer();
							for( int i=0; i < size; i++) {
								// unique is reset for each row, so one duplicate does not mark the
								// following rows.
								unique=true;
								CertificateInfoBase c = (CertificateInfoBase)it.next();
								usecert = request.getParameter("usecert"+i);
								selectedCerts.setElementAt(usecert, i);
								currname = c.getName();
								tmp = request.getParameter("name"+i);
								String toUse = request.getParameter("usecert"+i);
								// Each row must send usecert<i>. A value containing "0" leaves
								// that certificate unused; only the other rows are renamed and
								// checked.
								if( toUse.indexOf("0") < 0) {
									// Names are not checked for uniqueness when the session action
									// is EDIT.
									if (!"EDIT".equalsIgnoreCase((String) session.getAttribute("ACTION"))) {
										try
										{
											if(currname == null ||  !currname.equals(tmp)) {
												if (editor.objectType() == 13) {
													unique = TrustedCertificateInfo.isNameUnique(tmp);
												} else {
													unique = CACertificateInfo.isNameUnique(tmp);
												}
											}
										} catch (Exception e) {
											BaseUIGlobals.out.logException("[UpdateDigiCert]", e);
										}
									}
									if( unique == false) {
										action = Wizard.ERROR;
										// With one certificate, the single-name message is used.
										// Otherwise duplicate names build up, so after rows "a"
										// and "b" both clash the message lists "a, b".
										if ( size == 1 )
											request.setAttribute("msg", langbean.getValue("images.errorbutton")+Util.replaceString(langbean.getValue("error.certDupName"), "&NAME;", StringEscapeUtils.escapeHtml(tmp)));
										else {
											if ( nonUniqueNames.length() == 0 )
												nonUniqueNames.append(StringEscapeUtils.escapeHtml(tmp));
											else
												nonUniqueNames.append(", "+StringEscapeUtils.escapeHtml(tmp));
											request.setAttribute("msg", langbean.getValue("images.errorbutton")+Util.replaceString(langbean.getValue("error.certNameMultiple"),"&NAME;",nonUniqueNames.toString()));
										}
									} else {
										c.setName(tmp);
										String verifyonuse = null;

										for (int j=0; j< 3; j++) {
                                            // Checkbox names join the row and checkbox indexes;
                                            // for example row 1, checkbox 2 reads verifyonuse12.
                                            parm = request.getParameter("verifyonuse"+i + j);
											if(parm!=null && parm.trim().length()>0 && !parm.equals("false")) {
												if(verifyonuse==null)
													verifyonuse = parm;
												else
													verifyonuse += ","+parm;
											}
										}
										if (verifyonuse != null) {
											c.setVerifyOnUse(verifyonuse);
										} else {
											c.setVerifyOnUse("none");
										}
										if ( editor.objectType() == 22 ) {
		                                    // Groups for a list are kept in a map keyed by the row
		                                    // index as a string, for example "3" for the fourth
		                                    // row.
		                                    Map<String, CertGroup> cgMap = editor.getCertGroupMap();
		                                    if(BaseUIGlobals.out.debug)
		                                    	BaseUIGlobals.out.logDebug("[UpdateDigiCert] cgMap:" + cgMap);
		                                    if ( null != cgMap ) {
		                                    	CertGroup cg = cgMap.get(String.valueOf(i));
		                                    	if ( null != cg ) {
		                                    		setCertGroup(request, cg, i);
		                                    	}
		                                    	else {
		                                    		BaseUIGlobals.out.logWarn("[UpdateDigiCert] Did not find CertGroup in map");
		                                    	}
		                                    }
		                                }
									}
								}
							}
						}
					} else if(wiz.getStep().pageType.equals("SSCERTNAME")) {
						String currname, tmp;
						boolean unique = true;
						// The self-signed name is checked against private key names only when it
						// changed. Organization, country and email below are stored even when the
						// name is rejected.
						currname = editor.getSelfSignName();
						tmp = request.getParameter("name");
						// An EDIT session action marks the editor as editing the certificate named
						// by CER_OBJ_ID before the name is checked.
						if ( "EDIT".equalsIgnoreCase((String) session.getAttribute("ACTION")) ) {
							editor.isEditCert = true;
							editor.objIdCert = (String) session.getAttribute("CER_OBJ_ID");
						}
						try {
							if (currname == null || !currname.equals(tmp))
								unique = PrivateKeyInfo.isNameUnique(BaseUIGlobals.sciUserContext,tmp);
						} catch (Exception e) {
							BaseUIGlobals.out.logException("[UpdateDigiCert]", e);
						}
						if( unique == false) {
							action = Wizard.ERROR;
							request.setAttribute("msg",
									langbean.getValue("images.errorbutton") +
											Util.replaceString(langbean.getValue("error.certNameMultiple"),"&NAME;",StringEscapeUtils.escapeHtml(tmp)));
						} else {
							editor.setSelfSignName(tmp);
						}
						editor.setSelfSignOrganization(request.getParameter("organization"));
						editor.setSelfSignCountry(request.getParameter("country"));
						editor.setSelfSignEmail(request.getParameter("email"));
					} else if(wiz.getStep().pageType.equals("SSCERTINFO")) {
						editor.setSelfSignSerial(request.getParameter("serialno"));
						editor.setSelfSignDays(request.getParameter("duration"));
						// Address and DNS lists are kept both as the raw text and as parsed
						// arrays; entries that fail parsing are dropped by getIPs and getDNSs.
						editor.setIPAddressesStr(request.getParameter("ipAddresses"));
						editor.setIPAddresses(getIPs(request.getParameter("ipAddresses")));
						editor.setDNSNamesStr(request.getParameter("dnsNames"));
						editor.setDNSNames(getDNSs(request.getParameter("dnsNames")));
						editor.setSelfSignKeyLen(request.getParameter("keylen"));
						editor.setSelfSignAlgo(request.getParameter("algo"));
						String verifyonuse = null;

						for (int j=0; j< 3; j++) {
							parm = request.getParameter("verifyonuse"+j);
							if(parm!=null && parm.trim().length()>0 && !parm.equals("false")) {
								if(verifyonuse==null)
									verifyonuse = parm;
								else
									verifyonuse += ","+parm;
							}
						}
						if (verifyonuse != null) {
							editor.setSelfSignVerifyonUse(verifyonuse);
						} else {
							editor.setSelfSignVerifyonUse("none");
						}
						// The selfsignca0 parameter must be present. Any value other than "false"
						// (in any case) makes the certificate a CA.
						String caparm = request.getParameter("selfsignca0");
						if(!caparm.equalsIgnoreCase("false")) {
							editor.setSelfSignCA(true);
						} else {
							editor.setSelfSignCA(false);
						}
					}
			}
		}

		if(debug) {
			debugInfo = editor.toString();
			BaseUIGlobals.out.logDebug("[UpdateDigiCert]\n"+debugInfo);
		}

		// setup next page.
		setupNextPage(request, response, session, wiz, action);
		if(BaseUIGlobals.out.debug)
			BaseUIGlobals.out.logDebug("[UpdateDigiCert] END");
	}

	/**
	 * Adds the groups for form row cnt to cg: first the typed group name, if present, then every
	 * selected existing group.
	 */
	private void setCertGroup(HttpServletRequest request, CertGroup cg, int cnt) {
		List<String> groups = new ArrayList<String>();

		String cgName = request.getParameter("certGroupName" + cnt);
		if ( null != cgName && cgName.length() > 0 ) {
			// group names are limited to 255 characters
			cgName = cgName.length() > 255 ? cgName.substring(0, 255) : cgName;
			groups.add(cgName);
		}

		String[] cgSelect = request.getParameterValues("certGroupSelect" + cnt);
		if ( null != cgSelect ) {
			for ( String selected : cgSelect ) {
				groups.add(selected);
			}
		}
		cg.addGroups(groups);
	}

	/**
	 * Reads the uploaded multipart form: the certificate file, its name,
	 * passwords and options, and parses the certificates.
	 *
	 * FORM input parameters include:
	 * 	name="DERFile"
	 * 	name="name"					<- certificate name
	 */
	private String readDER(HttpServletRequest request, DigiCertEditor editor, HttpServletResponse response) {
		LinkedList certList = null;
		byte[] rawData = null;
		byte[] trimmed = null;
		int rawDataLen=-1;

		try {
			ServletInputStream stream = request.getInputStream();
			int len = request.getContentLength();
			String contentType = request.getContentType();
			LangBean langbean = (LangBean)request.getSession(false).getAttribute("langbean");

			// The line buffer has the full content length, so one readLine never splits a line. A
			// length of -1 (unknown) makes this allocation throw, and the outer catch returns
			// "error.PKPasswork".
			byte[] b = new byte[len];

			int i = 0;
			String s;
			int pos;
			String filename=null;
			String verifyonuse = "none";
			String importFromFile = null;
			String comments=null;
			String keystorepwd = null;
			String privatepwd = null;
			String expkeystorepwd = null;
			String expprivatepwd = null;
			String name = null;

			String boundary = "";

			// The boundary is the text after "boundary=" (9 characters); for example
			// "multipart/form-data; boundary=XYZ" gives "XYZ".
			if((pos=contentType.indexOf("boundary="))!=-1)
				boundary = contentType.substring(pos+9);

			i = stream.readLine(b, 0, len);
			// Parts are scanned line by line. The loop ends at the end of the stream or once a
			// non-blank comments value has been read, so any parts after that are left unread.
			while(i!=-1 && comments==null){
				s = new String(b, 0, i,"UTF8");
				// A Content-Disposition line starts each part. For text fields, the value is the
				// first non-blank line before the next boundary, trimmed.
				if(s.indexOf("Content-Disposition:")!=-1) {
					if(s.indexOf("name=\"comments\"")!=-1) {
						i = stream.readLine(b, 0, len);
						while(i!=-1 && comments==null){
							s = new String(b, 0, i);
							if(s.indexOf(boundary)!=-1)	break;
							if(s.trim().length()>0)
								comments = s.trim();
							else
								i = stream.readLine(b, 0, len);
						}
					} else if(s.indexOf("name=\"name\"")!=-1) {
						i = stream.readLine(b, 0, len);
						while(i!=-1 && name==null){
							s = new String(b, 0, i,"UTF8");
							if(s.indexOf(boundary)!=-1) break;
							if(s.trim().length()>0)
								name = s.trim();
							else
								i = stream.readLine(b, 0, len);
						}

						// check for duplicated names
						boolean unique = true;
						String currname = null;
						if(editor.pkcs12cert() != null)
							currname = editor.pkcs12cert().getName();
						try {
							if(!"EDIT".equalsIgnoreCase(editor.actionType))
								if(currname == null || !currname.equals(name)) {
									unique=PrivateKeyInfo.isNameUnique(BaseUIGlobals.sciUserContext, name);
								}
						} catch (Exception e) {
							BaseUIGlobals.out.logException("[UpdateDigiCert]", e);
						}
						if( unique == false) {
							return Util.replaceString(langbean.getValue("error.certNameMultiple"),"&NAME;",name);
						}
					}
					
					
					else if(s.indexOf("name=\"privatepwd\"")!=-1) {
						i = stream.readLine(b, 0, len);
						while(i!=-1 && privatepwd==null){
							s = new String(b, 0, i);
							if(s.indexOf(boundary)!=-1) break;
							if(s.trim().length()>0)
								privatepwd = s.trim();
							else
								i = stream.readLine(b, 0, len);
						}
					} else if(s.indexOf("name=\"expprivatepwd\"")!=-1) {
						i = stream.readLine(b, 0, len);
						while(i!=-1 && expprivatepwd==null){
							s = new String(b, 0, i);
							if(s.indexOf(boundary)!=-1) break;
							if(s.trim().length()>0)
								expprivatepwd = s.trim();
							else
								i = stream.readLine(b, 0, len);
						}
					} else if(s.indexOf("name=\"keystorepwd\"")!=-1) {
						i = stream.readLine(b, 0, len);
						while(i!=-1 && keystorepwd==null){
							s = new String(b, 0, i);
							if(s.indexOf(boundary)!=-1)	break;
							if(s.trim().length()>0)
								keystorepwd = s.trim();
							else
								i = stream.readLine(b, 0, len);
						}
					} else if(s.indexOf("name=\"expkeystorepwd\"")!=-1) {
						i = stream.readLine(b, 0, len);
						while(i!=-1 && expkeystorepwd==null){
							s = new String(b, 0, i);
							if(s.indexOf(boundary)!=-1) break;
							if(s.trim().length()>0)
								expkeystorepwd = s.trim();
							else
								i = stream.readLine(b, 0, len);
						}
					} else if(s.indexOf("name=\"DERFile\"")!=-1) {
						// The file name is the text after "filename=" with its quotes removed.
						// File content is read only when that name is not empty, so an empty file
						// input uploads nothing.
						pos=s.indexOf("filename");
						if(pos!= -1) {
							filename=Util.collapseString(s.substring(pos+9), "\"").trim();
							if(filename!=null && filename.length()>0) {
								rawData = new byte[len];
								rawDataLen = readData(stream, b, len, rawData, boundary);
							}
						}
						// there are multiple files allowed. currently
						// only one file can be processed.
					} else if (s.indexOf("name=\"verifyonuse\"") != -1) {
						// verifyonuse takes the first non-blank line of its part and otherwise
						// keeps the default "none".
						i = stream.readLine(b, 0, len);
						while (i != -1) {
							s = new String(b, 0, i);
							if(s.indexOf(boundary)!=-1)
								break;
							if(s.trim().length()>0) {
								verifyonuse= s.trim();
								break;
							}
							i = stream.readLine(b, 0, len);
						}

					} else if(s.indexOf("name=\"importFromFile\"")!=-1) {
						i = stream.readLine(b, 0, len);
						while(i!=-1 && importFromFile==null){
							s = new String(b, 0, i);
							if(s.indexOf(boundary)!=-1) break;
							if(s.trim().length()>0)
								importFromFile = s.trim();
							else
								i = stream.readLine(b, 0, len);
						}
					}
				}
				i = stream.readLine(b, 0, len);
			}

			// a password box left at its mask keeps the password it was shown with
			if ("******".equals(privatepwd))
				privatepwd = editor.objectType() == 24 ? (String) editor.pkcs12cert().privateKeyPassword() : editor.getPrivateKeyPass();
			// For types other than 24, the keystore password falls back to the ui property
			// JVMcacertsFilePass, or to a fixed default when the property or the ui properties are
			// missing.
			if ("******".equals(keystorepwd))
				keystorepwd = editor.objectType() == 24 ? (String) editor.pkcs12cert().keyStorePassword()
						: Manager.getProperties("ui") == null ? "changeit" : Manager.getProperties("ui").getProperty("JVMcacertsFilePass", "changeit");

			// for delete wizard.
			if (expprivatepwd != null && expkeystorepwd != null) {
				if (BaseUIGlobals.out.debug) {
					BaseUIGlobals.out.logDebug("inside delete wizard.");
					BaseUIGlobals.out.logDebug("the input expprivatepwd length is "+expprivatepwd.length());
				 	BaseUIGlobals.out.logDebug("the input expkeystorepwd length is "+expkeystorepwd.length());
				}
				editor.setExpprivatepwd(expprivatepwd);
				editor.setExpkeystorepwd(expkeystorepwd);
			}

			// With no uploaded bytes, parsing continues only when importFromFile is "no" (in any
			// case), which reloads the configured file below; otherwise null reports no error.
			if((rawData == null || rawDataLen <= 0) && (importFromFile==null || importFromFile.compareToIgnoreCase("no")!=0)) return null;

			if (rawData  != null && rawDataLen > 0) {
				editor.setCheckinFile(filename);
				
				// var rawData has more bytes than real PKCS12 image. Get real data.
				trimmed = new byte[rawDataLen];
				System.arraycopy(rawData, 0, trimmed, 0, rawDataLen);
			}
			// PKCS12 keystore
			if(editor.objectType() == 24){
				ByteArrayInputStream bis = new ByteArrayInputStream(trimmed);
				editor.pkcs12cert().setName(name);
				editor.pkcs12cert().setVerifyOnUse(verifyonuse);
				try {
					editor.pkcs12cert().parsePKCS12(bis,
							null,
							keystorepwd,
							privatepwd,
							BaseUIGlobals.sciUserContext);
				} catch (InvalidAlgorithmException ex) {
					BaseUIGlobals.out.logException("Failed to parse the certificate", ex);
					return langbean.getValue("error.notCompliantAlgorithm");
				}
				String returnValue = verifyCertificates(editor, editor.pkcs12cert().getCerts(), langbean);
				if (!returnValue.isEmpty()) {
					return returnValue;
				}
				return null;
				
			}
			// Certificate private key
			else if(editor.objectType() == 25){
				// Type 25 parses a certificate with its private key, which needs only the private
				// key password; that password is also stored on the editor.
				ByteArrayInputStream bis = new ByteArrayInputStream(trimmed);
				editor.setPrivateKeyPass(privatepwd);
				editor.pkcs12cert().setName(name);
				editor.pkcs12cert().setVerifyOnUse(verifyonuse);
				try {
					editor.pkcs12cert().parseKeycert(bis,
							privatepwd,
							BaseUIGlobals.sciUserContext);
				} catch (InvalidAlgorithmException ex) {
					BaseUIGlobals.out.logException("Failed to parse the certificate", ex);
					return langbean.getValue("error.notCompliantAlgorithm");
				}
				String returnValue = verifyCertificates(editor, editor.pkcs12cert().getCerts(), langbean);
				if (!returnValue.isEmpty()) {
					return returnValue;
				}
				return null;
			}

			// The parsers below add a DecodeErrorInfo for each failed decode attempt; these are
			// turned into the error text further down.
			java.util.LinkedList ErrorInfos = new java.util.LinkedList();

			//Trusted cert

			if(editor.objectType()==13){
				try {
					certList =TrustedCertificateInfo.parseCertificateBlob(trimmed,
							BaseUIGlobals.out.debug,ErrorInfos,
							BaseUIGlobals.out,
							"[UpdateDigiCert].readDER()");
				} catch (InvalidAlgorithmException ex) {
					BaseUIGlobals.out.logException("Failed to parse the certificate", ex);
					return langbean.getValue("error.notCompliantAlgorithm");
				}
			}
			else {
				// CA cert
				try {
					
					// if the re-import is using the default ca-file, then we need to read the file again.it is only for CA certs
					if (importFromFile != null && importFromFile.compareToIgnoreCase("no") == 0 ) {
						String sscacertsFile= null;
						Properties uiProps = Manager.getProperties("ui");
						if ( uiProps != null ) {
							sscacertsFile = uiProps.getProperty("JVMcacertsFilePath");
							File fin = null;
							FileInputStream fis = null;
							editor.setCheckinFile(sscacertsFile);
							fin = new File(sscacertsFile);
							rawDataLen = (int)fin.length();
							trimmed = new byte[rawDataLen];
							fis = new FileInputStream(fin);
							fis.read(trimmed);
							fis.close();
						}
						
					}
					
					
					// CA certificates are parsed as a JKS keystore with keystorepwd; any failure
					// is logged and rethrown to the outer catch.
					certList =CACertificateInfo.parseCertificateBlob(trimmed, keystorepwd ,
							"JKS", BaseUIGlobals.out.debug, ErrorInfos,
							BaseUIGlobals.out,
							"[UpdateDigiCert].readDER()") ;
				} catch (Exception e) {
					BaseUIGlobals.out.logException("[UpdateDigiCert].readDER() caught exception trying to read cacerts file "
							+ e.getMessage(), e);
					throw e;
				}

			}
			java.util.Iterator anIterator = ErrorInfos.iterator();
			StringBuffer sb = new StringBuffer();

			// Builds HTML error text. For each failure, the JKS error is listed first, then the
			// expected format, then the others; for example TYPE_PKCS7 gives JKS, PKCS7, DER,
			// PKCS12, and TYPE_KEYSTORE gives JKS, PKCS12, PKCS7, DER.
			while (anIterator.hasNext()) {
				DecodeErrorInfo de= (DecodeErrorInfo)(anIterator.next());
				java.util.HashMap hm = de.getExceptionMap();
				int iExpectedType = de.getExpectedType();

				switch(iExpectedType){
				case DecodeErrorInfo.TYPE_BINARY :{
					java.security.cert.CertificateException ce3 =
							(java.security.cert.CertificateException) hm.get("JKS");

					if(ce3 != null) {
						sb.append(langbean.getValue("Label.errorCertJKS"));
						sb.append((" "));
						sb.append((ce3.toString()));
						sb.append("<br><br>");
					}

					java.security.cert.CertificateException ce =
							(java.security.cert.CertificateException) hm.get("DER");

					if(ce != null) {
						sb.append(langbean.getValue("Label.errorCertDER"));
						sb.append((" "));
						sb.append((ce.toString()));
						sb.append("<br><br>");
					}

					java.security.cert.CertificateException ce1 =
							(java.security.cert.CertificateException) hm.get("PKCS7");

					if(ce1 != null) {
						sb.append(langbean.getValue("Label.errorCertPKCS7"));
						sb.append((" "));
						sb.append((ce1.toString()));
						sb.append("<br><br>");
					}

					java.security.cert.CertificateException ce2 =
							(java.security.cert.CertificateException) hm.get("PKCS12");

					if(ce2 != null) {
						sb.append(langbean.getValue("Label.errorCertPKCS12"));
						sb.append((" "));
						sb.append((ce2.toString()));
						sb.append("<br><br>");
					}

					} ; break;

				case DecodeErrorInfo.TYPE_PKCS7 :{
					java.security.cert.CertificateException ce3 =
							(java.security.cert.CertificateException) hm.get("JKS");

					if(ce3 != null) {
						sb.append(langbean.getValue("Label.errorCertJKS"));
						sb.append((" "));
						sb.append((ce3.toString()));
						sb.append("<br><br>");
					}

					java.security.cert.CertificateException ce =
							(java.security.cert.CertificateException) hm.get("PKCS7");

					if(ce != null) {
						sb.append(langbean.getValue("Label.errorCertPKCS7"));
						sb.append((" "));
						sb.append((ce.toString()));
						sb.append("<br><br>");
					}

					java.security.cert.CertificateException ce1 =
							(java.security.cert.CertificateException) hm.get("DER");

					if(ce1 != null) {
						sb.append(langbean.getValue("Label.errorCertDER"));
						sb.append((" "));
						sb.append((ce1.toString()));
						sb.append("<br><br>");
					}

					java.security.cert.CertificateException ce2 =
							(java.security.cert.CertificateException) hm.get("PKCS12");

					if(ce2 != null) {
						sb.append(langbean.getValue("Label.errorCertPKCS12"));
						sb.append((" "));
						sb.append((ce2.toString()));
						sb.append("<br><br>");
					}

					} ; break;

				case DecodeErrorInfo.TYPE_KEYSTORE :{
					java.security.cert.CertificateException ce3 =
							(java.security.cert.CertificateException) hm.get("JKS");

					if(ce3 != null) {
						sb.append(langbean.getValue("Label.errorCertJKS"));
						sb.append((" "));
						sb.append((ce3.toString()));
						sb.append("<br><br>");
					}

					java.security.cert.CertificateException ce =
							(java.security.cert.CertificateException) hm.get("PKCS12");

					if(ce != null) {
						sb.append(langbean.getValue("Label.errorCertPKCS12"));
						sb.append((" "));
						sb.append((ce.toString()));
						sb.append("<br><br>");
					}

					java.security.cert.CertificateException ce1 =
							(java.security.cert.CertificateException) hm.get("PKCS7");

					if(ce1 != null) {
						sb.append(langbean.getValue("Label.errorCertPKCS7"));
						sb.append((" "));
						sb.append((ce1.toString()));
						sb.append("<br><br>");
					}

					java.security.cert.CertificateException ce2 =
							(java.security.cert.CertificateException) hm.get("DER");

					if(ce2 != null) {
						sb.append(langbean.getValue("Label.errorCertDER"));
						sb.append((" "));
						sb.append((ce2.toString()));
						sb.append("<br><br>");
					}
					} ; break;

				// A Base64 failure adds only its own error, with no space or line break after the
				// label.
				case DecodeErrorInfo.TYPE_BASE64 :{
					java.security.cert.CertificateException ce3 =
							(java.security.cert.CertificateException) hm.get("BASE64");

					if(ce3 != null) {
						sb.append(langbean.getValue("Label.errorCertBase64"));
						sb.append((ce3.toString()));
					}
					
					} ; break;

				default:{
					try {
					java.security.cert.CertificateException ce3 =
							(java.security.cert.CertificateException) hm.get("JKS");

					if(ce3 != null) {
						sb.append(langbean.getValue("Label.errorCertJKS"));
						sb.append((" "));
						sb.append((ce3.toString()));
						sb.append("<br><br>");
					}

					java.security.cert.CertificateException ce =
							(java.security.cert.CertificateException) hm.get("DER");

					if(ce != null) {
						sb.append(langbean.getValue("Label.errorCertDER"));
						sb.append((" "));
						sb.append((ce.toString()));
						sb.append("<br><br>");
					}

					java.security.cert.CertificateException ce1 =
							(java.security.cert.CertificateException) hm.get("PKCS7");

					if(ce1 != null) {
						sb.append(langbean.getValue("Label.errorCertPKCS7"));
						sb.append((" "));
						sb.append((ce1.toString()));
						sb.append("<br><br>");
					}

					java.security.cert.CertificateException ce2 =
							(java.security.cert.CertificateException) hm.get("PKCS12");

					if(ce2 != null) {
						sb.append(langbean.getValue("Label.errorCertPKCS12"));
						sb.append((" "));
						sb.append((ce2.toString()));
						sb.append("<br><br>");
					}
					} catch (Exception e) {
						BaseUIGlobals.out.logException("[UpdateDigiCert].readDER() exception getting error output",e);
						throw e;
					}
				}
				}
			}

			// With no certificates and no decode errors, a plain key is returned. With decode
			// errors, the text is stored on the editor and in the session for the error page, and
			// a link is returned.
			if(certList==null || certList.size()==0) {
				if(ErrorInfos.size() == 0) {
        			return "error.BadCertificates";
				} else { 
					editor.setCertErrorInfo(sb.toString());
					HttpSession session  = request.getSession(true);
					session.setAttribute("certErrorsInfo", sb.toString());
					StringBuffer certErrorInfo=new StringBuffer();
					certErrorInfo.append("<a href=\"javascript:infoWin('./Page?next=page.certerrorinfo','Certificate Error Information')\" >");
					certErrorInfo.append(langbean.getValue("error.BadCertificates"));
					certErrorInfo.append("</a>");
					// The marker tells doPost's CHECKIN branch to show this link without
					// HTML-encoding it.
					certErrorInfo.append("<NoHTMLEncode/>");
					return certErrorInfo.toString();
				}
			}else{
				// The import is rejected only when every certificate fails the NIST check; for
				// example, three certificates with one compliant one pass.
				int numOfNonCompliantCerts = 0;
				for (int j = 0; j < certList.size(); j++) {
					CertificateInfoBase caCert = (CertificateInfoBase) certList.get(j);
					if (!caCert.isNISTCompliant(BaseUIGlobals.out)) {
						numOfNonCompliantCerts++;
					}
				}
				
				if (certList.size() == numOfNonCompliantCerts) {
					return langbean.getValue("error.noNISTCompliantCerts");
				}
			}

			// Sorting here fixes the row order that doPost's CHOOSECERTS branch uses when it
			// matches form rows to certificates by index.
			Collections.sort(certList,new CertNameComparator());
			editor.setCertList(certList);

			editor.verify(null);

			if(certList==null || certList.size()==0)
				return "error.BadCertificates";
			return null; // no error.
		} catch (Exception e) {
            BaseUIGlobals.out.logException("[UpdateDigiCert].readDER()",e);
            // An exception whose message contains "Invalid key" reports bad certificates; any
            // other exception reports the password error key.
            if(e.getMessage() != null && e.getMessage().contains("Invalid key")){
            	return "error.BadCertificates";
            }
            return "error.PKPasswork";
		}
	}

	/**
	 * Retrieves a certificate and streams it back.
	 */
	private boolean getCERT(HttpSession session, HttpServletRequest request, HttpServletResponse response){
		String filename = null;
		String certIdStr = request.getParameter("id");
		String certType = request.getParameter("cert");
		String format = request.getParameter("format");
		// The cache entry for this id is dropped before the export, so the export below does not
		// read a cached entry.
		Controller.removeSystemCertCacheEntry(certIdStr);

		LangBean langbean = (LangBean)session.getAttribute("langbean");

		try {
			ByteArrayOutputStream filebytes = new ByteArrayOutputStream();

			if(certType != null && (certType.equals("ca") || certType.equals("trusted"))){
				CertificateExporter ce = null;
				// Only the format "Base64" selects Base64; any other value exports DER.
				if(format.equals("Base64"))
					ce=CertificateExporter.getInstance(certIdStr, CertificateExporter.BASE64Format);
				else
					ce=CertificateExporter.getInstance(certIdStr, CertificateExporter.DERFormat);

				ce.get(filebytes, certType);
				CertificateInfoBase cib = CertificateExporter.getCertificateInfo(certIdStr,certType);

				if( cib != null )
					filename = cib.getName();
			
			} else {				
				PrivateKeyExporter pke = null;
				if(format.equals("Base64"))
					pke = PrivateKeyExporter.getInstance(certIdStr, PrivateKeyExporter.BASE64Format);
				else
					pke = PrivateKeyExporter.getInstance(certIdStr, PrivateKeyExporter.DERFormat);

				pke.get(filebytes, null);
				PrivateKeyInfo pki = PrivateKeyInfo.getInstance(certIdStr);
				if( pki != null )
					filename = pki.getName();
			}
			// A missing or empty stored name falls back to "Certificate".
			if(filename==null || filename.length()==0)
				filename = "Certificate";

			response.setContentLength(filebytes.size());
			// Only the format "DER" gives a .der download, so a Base64 export is named .cer. The
			// name is URL-encoded and spaces are removed.
			if(format.equals("DER")) {
				response.setContentType("application/der; charset=UTF-8");
				response.setHeader("Content-Disposition", "filename=" + Util.replaceString(URLEncoder.encode(filename),
						" ", "")+".der");
			} else {
				response.setContentType("application/cer; charset=UTF-8");
				response.setHeader("Content-Disposition", "filename=" + Util.replaceString(URLEncoder.encode(filename),
						" ", "")+".cer");
			}

			filebytes.writeTo(response.getOutputStream());

			if(BaseUIGlobals.out.debug)
				BaseUIGlobals.out.logDebug("[UpdateDigiCert] END");
			return true;
		} catch (Exception e) {
			BaseUIGlobals.out.logException("[UpdateDigiCert].getCERT()", e);
			request.setAttribute("msg", langbean.getValue("images.errorbutton")+langbean.getValue("ProcessingError"));
		}
		return false;
	}

	/**
	 * Streams the export bytes held by the editor from the delete step, named by the filename
	 * parameter and typed by filetype. Returns false when there is nothing to export or writing
	 * fails.
	 */
	private boolean getDeleteExpFile(HttpSession session, HttpServletRequest request, HttpServletResponse response, DigiCertEditor editor){
		String filename = request.getParameter("filename");
		String filetype = request.getParameter("filetype");
		// Line breaks in the requested file name are replaced, and the name is HTML-escaped before
		// it is used in the Content-Disposition header.
		if(filename != null && filename.contains("\n")){
			filename = filename.replaceAll("\n", "HACKED");
		}
		filename = StringEscapeUtils.escapeHtml(filename);
		
		LangBean langbean = (LangBean)session.getAttribute("langbean");

		byte[] exportData = editor.getPKDeleteExport();
		// No stored export bytes means false with no message here; doPost then sets its own error
		// and goes to the "bad" page.
		if(exportData == null) return false;
		
		try {
			ByteArrayOutputStream filebytes = new ByteArrayOutputStream();

			if(filename==null || filename.length()==0) filename = "pk_chkout";
			
			response.setContentLength(exportData.length);
			// filetype must be present; "pfx" gives a .pfx download and any other value gives
			// .txt.
			if (filetype.equals("pfx")) {
			  response.setContentType("application/pfx; charset=UTF-8");
			  response.setHeader("Content-Disposition", "filename=" + Util.replaceString(URLEncoder.encode(filename), "  ","")+".pfx");
			} else {
			  response.setContentType("application/txt; charset=UTF-8");
			  response.setHeader("Content-Disposition", "filename=" + Util.replaceString(URLEncoder.encode(filename), "  ","")+".txt");
			}

			response.getOutputStream().write(exportData, 0, exportData.length);

			if(BaseUIGlobals.out.debug)
				BaseUIGlobals.out.logDebug("[UpdateDigiCert:getDeleteExpFile] END");
			return true;
		} catch (Exception e) {
			BaseUIGlobals.out.logException("[UpdateSFTPKeys:getDeleteExpFile]", e);
			request.setAttribute("msg", langbean.getValue("images.errorbutton")+langbean.getValue("ProcessingError"));
		}
		return false;
	}

	/**
	 * Copies one uploaded file's content into map and returns the number of bytes copied. map must
	 * be at least as large as the content; readDER passes a buffer the size of the request.
	 */
	private int readData(ServletInputStream stream, byte[] buf, int maxlen, byte[] map, String boundary) throws IOException {
		int i = 0;
		int byteCnt = 0;

		// skip to the content part
		i = stream.readLine(buf, 0, maxlen);
		while(i!=-1) {
			String s = new String(buf, 0, i);
			// Part header lines starting with Content-Type and blank lines beginning with CRLF are
			// skipped, and the first other line is the first content line.
			if(s.startsWith("Content-Type") || s.startsWith("\r\n"))
				i = stream.readLine(buf, 0, maxlen);
			else {
				System.arraycopy(buf, 0, map, byteCnt, i);
				byteCnt+=i;
				i = -1; // because this is the first line of readable content
			}
		}

		// now read the file content
		i = stream.readLine(buf, 0, maxlen);
		while(i!=-1) {
			String s = new String(buf, 0, i);
			// The line ending that comes before a boundary belongs to the multipart framing, not
			// the file. For example, "AB\r\n" and "CD\r\n" count 8 bytes, and dropping 2 leaves
			// "AB\r\nCD".
			if(s.indexOf(boundary)!=-1) {
				// drop the CR/LF that precedes the boundary
				byteCnt-=2;
				i = -1;
			}
			else {
				System.arraycopy(buf, 0, map, byteCnt, i);
				byteCnt+=i;
				i = stream.readLine(buf, 0, maxlen);
			}
		}
		return byteCnt;
	}

	/**
	 * Splits a comma list of DNS names, trims each entry and drops blanks; for example " a.com,
	 * ,b.com" gives {"a.com", "b.com"}, and null or empty input gives an empty array.
	 */
	private String[] getDNSs(String str) {
		Vector v = new Vector();
		if (null == str || 0 == str.length() ) {
			return new String[0];
		}
		String[] dnss = str.split(",");
		String tmp;
		for(int i=0; i< dnss.length; i++) {
			tmp = dnss[i].trim();
			if (tmp.length() > 0) {
				v.add(tmp);
			}
		}
		return (String[]) v.toArray(new String[0]);
	}
	
	/**
	 * Splits a comma list like getDNSs and turns each entry into an InetAddress. Entries that
	 * getByName rejects are logged and left out, so the result may be shorter than the input.
	 */
	private InetAddress[] getIPs(String str) {
		Vector v = new Vector();
		if ((null == str) || (0 == str.length()) ) {
			return new InetAddress[0];
		}
		String[] ips = str.split(",");
		String tmp;
		for(int i=0; i< ips.length; i++) {
			tmp = ips[i].trim();
			if (tmp.length() > 0) {
				try {
					// resolving the address checks that it is valid
					InetAddress adr = InetAddress.getByName(tmp);
					adr.getHostAddress();
					v.add(adr);
				} catch (Exception e) {
					BaseUIGlobals.out.logException("[UpdateDigiCert:getIPs] invalid ip address "+ips[i], e);
				}
			}
		}
		return (InetAddress[]) v.toArray(new InetAddress[0]);
	}

	/**
	 * Returns true on every call; this class's own permission test is hasSpecificPermission, which
	 * doPost calls.
	 */
	protected boolean checkSpecificPermission() {
		return true;
	}

	/**
	 * Chooses the required permission from the request and forwards to the unauthorized page,
	 * returning false, when the request has none or the user lacks it. A non-numeric wizObjType
	 * makes parseInt throw out of this method.
	 */
	private boolean hasSpecificPermission(HttpServletRequest request, HttpServletResponse response, HttpSession session) throws ServletException, IOException {
		String wizObjectType = request.getParameter("wizObjType");
		String certType = request.getParameter("cert");
		if (wizObjectType == null && certType == null ) {
			if(BaseUIGlobals.out.debug) {
				StringBuilder msgBuf = new StringBuilder();
				msgBuf.append("[UpdateDigiCert] hasSpecificPermission returns false ");
				msgBuf.append("because of unknown wizObjectType");
				String debugMsg = msgBuf.toString();
				BaseUIGlobals.out.logDebug(debugMsg);
			}
			return unauthorized(request, response, session);		
		}
		int wizType = -1;
		if (wizObjectType != null)
			wizType = Integer.parseInt(wizObjectType);
		
		String certPermission = null; 
		// For export, the cert parameter alone decides: "ca", "trusted", or SYSTEM_CERTS for
		// anything else. This means the fallback below never applies to exports.
		if ("export".equals(request.getParameter("action"))) {
			// the export streams a CA or trusted certificate for those types, otherwise a system certificate
			if ("ca".equals(certType))
				certPermission = "CA_CERTS";
			else if ("trusted".equals(certType))
				certPermission = "TRUSTED_CERTS";
			else
				certPermission = "SYSTEM_CERTS";
		} else if (wizType == 13)
			certPermission =  "TRUSTED_CERTS";
		else if (wizType == 22)
			certPermission =  "CA_CERTS";
		else if (wizType == 50
	    	||wizType == 23
	    	||wizType == 24
	    	||wizType == 25)
			certPermission =  "SYSTEM_CERTS";
		
		// Unknown wizard types fall back to the cert parameter, ignoring case; for example
		// wizObjType 99 with cert "System" needs SYSTEM_CERTS.
		if (certPermission == null) {
			if ("ca".equalsIgnoreCase(certType))
				certPermission = "CA_CERTS";
			else if ("trusted".equalsIgnoreCase(certType))
				certPermission = "TRUSTED_CERTS";
			else if ("system".equalsIgnoreCase(certType))
				certPermission = "SYSTEM_CERTS";
		}
		if (certPermission == null) {
			if(BaseUIGlobals.out.debug) {
				StringBuilder msgBuf = new StringBuilder();
				msgBuf.append("[UpdateDigiCert] hasSpecificPermission returns false ");
				msgBuf.append("because unable to find a permission for cert type=");
				msgBuf.append(wizType);
				String debugMsg = msgBuf.toString();
				BaseUIGlobals.out.logDebug(debugMsg);
			}
			return unauthorized(request, response, session);		
		}	
	
		SessionInfo sessionInfo = null;
		sessionInfo = (SessionInfo)session.getAttribute("SessionInfo");
		// The permission comes from the session's SessionInfo. This denial is logged even when
		// debug is off.
		if(!sessionInfo.getAutho().hasPermission(certPermission)){
			StringBuilder msgBuf = new StringBuilder();
			msgBuf.append("[UpdateDigiCert] hasSpecificPermission returns false ");
			msgBuf.append("because user does not have the permission=");
			msgBuf.append(certPermission);
			String debugMsg = msgBuf.toString();
			BaseUIGlobals.out.logDebug(debugMsg);
			return unauthorized(request, response, session);
		}
		return true;
	}

	/**
	 * Sets the localized "Unauthorized" message, forwards to page.unauthorized and returns false,
	 * so callers can return its result directly.
	 */
	private boolean unauthorized(
			HttpServletRequest request, 
			HttpServletResponse response, 
			HttpSession session) throws ServletException, IOException {
		LangBean lang = (LangBean) session.getAttribute("langbean");
		request.setAttribute("msg", lang.getValue("Unauthorized"));
		gotoPage("page.unauthorized", request, response);
		return false;
	}
	
	/**
	 * Returns an empty string when the certificates pass. It returns the bad-certificates message
	 * when editor.verify fails, and the algorithm message when any verification status is
	 * "InvalidAlgorithm"; callers test the result with isEmpty.
	 */
	private String verifyCertificates(DigiCertEditor editor, X509Certificate[] certificates, LangBean langbean) {
		boolean ok = editor.verify(certificates);
		if (!ok) {
			return (langbean.getValue("error.BadCertificates"));
		}
		Vector statuses = editor.getVerificationStatus();
		for (int index = 0; index < statuses.size(); index++) {
			String status = (String) statuses.get(index);
			if ("InvalidAlgorithm".equals(status)) {
				return (langbean.getValue("error.notCompliantAlgorithm"));
			}
		}
		
		return "";
	}
}
