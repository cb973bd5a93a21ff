/*
 * Handles form posts from the service wizard. It copies submitted fields into the session's
 * ServiceEditor and then lets setupNextPage act on the resulting wizard action. doPost
 * authenticates the session and asks the Wizard which activity was requested. While holding the
 * editor's lock, it branches on that activity and on the current step's page type or activity
 * name. For editable variables that carry option groups, setSubPageStatus evaluates each group
 * through dependencyMatched and switches the related wizard pages on or off, and resetSubs carries
 * the same status down nested groups. Service handlers registered in the editor process the post
 * on several paths and can replace the wizard action.
 */
package com.obbenor.woodstock.adminui.servlet;

import com.obbenor.woodstock.services.SDI;
import com.obbenor.woodstock.services.controller.ServicesControllerImpl;
import com.obbenor.woodstock.ui.BaseUIGlobals;
import com.obbenor.woodstock.ui.IServiceHandler;
import com.obbenor.woodstock.ui.ServiceDefinition;
import com.obbenor.woodstock.ui.ServiceEditor;
import com.obbenor.woodstock.ui.ServiceVar;
import com.obbenor.woodstock.ui.ServiceVarGroup;
import com.obbenor.woodstock.ui.SessionInfo;
import com.obbenor.woodstock.ui.UIPermissions;
import com.obbenor.woodstock.ui.UIWizards;
import com.obbenor.woodstock.ui.Wizard;
import com.obbenor.woodstock.ui.WizardObject;
import com.obbenor.woodstock.ui.jspbean.GlobalServiceBean;
import com.obbenor.woodstock.ui.jspbean.LangBean;
import com.obbenor.woodstock.ui.servlet.WizardBase;
import com.obbenor.woodstock.util.NameValue;
import com.obbenor.woodstock.util.NameValuePairs;
import com.obbenor.woodstock.util.Util;

import java.io.IOException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.ServletRegistration;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet for the service wizard. Every request is handled by doPost, and the wizard helpers it
 * calls (initWizard, setUpWizard, setupNextPage, verifySession, debugRequest) are inherited rather
 * than defined here.
 */
public class UpdateGlobalService extends WizardBase
{
        public String getServletInfo()
        {
                return "UpdateGlobalService: updates a workflow definition";
        }

        /**
         * Processes one wizard step. The action starts as the wizard's requested activity and may
         * be rewritten to Wizard.ERROR or Wizard.NONE by validation or by a handler. Its final
         * value goes to setupNextPage at the end. Three paths return early without calling
         * setupNextPage: an invalid session, a sub-wizard hand-off, and a service type change that
         * builds a new SiteService wizard.
         */
        public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
        {
                // Holds the single submitted value of the variable being processed in the EDITPAGE
                // loop. It is reset to null for each variable, so multi-valued variables pass null
                // on to setSubPageStatus.
                String var = null;
                // Reused for several request parameters across branches. In the SERVICENAME branch
                // it carries the display name and is then overwritten with the derived system
                // name.
                String parm = null;

		try
		{
			// Makes the request body decode as UTF-8 before any parameter is read; the servlet API
			// ignores this call once parameters have been parsed. Any failure is swallowed and the
			// container's default encoding applies.
			request.setCharacterEncoding("UTF8");
		}
		catch (Exception unsupportedException)
		{
			Util.noop();
		}
		if (BaseUIGlobals.out.debug) BaseUIGlobals.out.logDebug("[UpdateGlobalService] START");

    // Authenticate this session; return if it is invalid.
    HttpSession session = request.getSession(false);
    SessionInfo userinfo = null;
    if (session != null)
    {
        userinfo = (SessionInfo)session.getAttribute("SessionInfo");
    } // if

    // When verifySession reports false, the method stops without touching the wizard or the
    // editor.
    if (!verifySession(session, userinfo, request, response))
    {
      return;
    } // if

    // The request dump is built only when debug output is enabled.
    if (BaseUIGlobals.out.debug)
    {
      BaseUIGlobals.out.logDebug("[UpdateGlobalService]\n" + debugRequest(request));
    } // if


		// The wizard is obtained through initWizard. Its editObj is the ServiceEditor that every
		// branch below reads and writes.
		Wizard wiz = initWizard(request,session);

		int action = Wizard.NONE;
		if (wiz!=null)
			action = wiz.getActivity(request);

		// langbean supplies every user-facing message. Errors are stored in the request attribute
		// "msg" as the "images.errorbutton" text followed by the localized message.
		LangBean langbean = (LangBean)session.getAttribute("langbean");

		ServiceEditor editor = (ServiceEditor)wiz.editObj();
		// Locking the editor serializes concurrent posts that share this session's editor, so
		// their updates to parameters, handlers or service type cannot interleave. The lock is
		// held through the sub-wizard forward and the new-wizard setup, but it is released before
		// setupNextPage.
		synchronized (editor) {
			switch (action)
		{
			// NONE leaves the editor as it is and goes straight to setupNextPage.
			case Wizard.NONE:
				break;


			case Wizard.CANCEL:
				// CANCEL rolls the editor back with restore before setupNextPage runs.
				editor.restore();
				break;

			case Wizard.COMMIT:
				// A commit with reset=1 does not save. It reloads the definition's base fields
				// from the "global" group of the stored service definition, clears the description
				// and turns the action into ERROR. The break then skips the status update, and no
				// SaveService is attached on this request.
				parm = request.getParameter("reset");
				if ((parm != null) && parm.equals("1"))
				{
					SDI sdi = editor.serviceDefinition();
					NameValuePairs nv = BaseUIGlobals.serviceDefinitions.getServiceGroups(sdi.getName(),
		                                 "global",
		                                 null);
			         // Each of the three numeric fields falls back to 0 when the global group does
			         // not hold it.
			         Integer ival = (Integer)nv.getValue("implementationType", new Integer(0));
			         sdi.setImplType(ival);
			         ival = (Integer)nv.getValue("type", new Integer(0));
			         sdi.setServiceType(ival);
			         ival = (Integer)nv.getValue("SystemService", new Integer(0));
			         sdi.setSystemService(ival);
			         sdi.setLookupName((String)nv.getValue("JNDIName"));
					   sdi.setAdapterType((String)nv.getValue("adapterType"));
					   sdi.setAdapterClass((String)nv.getValue("adapterClass"));
						sdi.setDescription("");
						sdi.setProperty("XMLVersion",(String)nv.getValue("version"));

					action = Wizard.ERROR;
					break;
				} // if

                // The optional status parameter sets the instance's active status. A non-numeric
                // value such as "on" is only logged, and the previous status stays.
                parm = request.getParameter("status");
                if (parm != null)
                {
                    try
                    {
                        editor.serviceInstance().setActiveStatus(Integer.parseInt(parm));
                        // Only in the "cdsp" UI edition is the session attribute
                        // RefreshSSPServicesList also set to "true".
                        if("cdsp".equals(BaseUIGlobals.getUIEditionType(session)))
                        	session.setAttribute("RefreshSSPServicesList", "true");
                                   
                    }
                    catch (NumberFormatException nfe)
                    {
                        BaseUIGlobals.out.logWarn("UpdateGlobalService.doPost status is not an int '" + parm +"'");
                    } // catch
                } // if

                // A SaveService bound to this wizard is created only when none is attached yet, so
                // repeated commits reuse the first one.
                if (wiz.commitObj() == null)
                {
                    wiz.setCommitObj(new SaveService(wiz));
                } // if
				break;


			case Wizard.SUBPAGE:
                // On an EDITPAGE step, SUBPAGE stores the posted certificate and cipher fields,
                // plus any multi-select values whose filter field was submitted. The handlers are
                // not run on this path.
                if (wiz.getStep().activity.startsWith("EDITPAGE"))
                {

                	ServiceVarGroup varList = editor.varList();
                	Vector pageVars;

                	String filterParmName = null;
                	Object parmVal = null;

                	// Write server cert name and cipher strength value from request into ServicesEditor
                	String systemCertName = request.getParameter("SystemCertName");
                	// Both fields are copied only when present, so a form that omits them keeps
                	// the earlier editor values.
                	if (systemCertName != null)
                		editor.setParam("SystemCertName", systemCertName);

                	String cipherStrength = request.getParameter("CipherStrength");
                	if (cipherStrength != null)
                		editor.setParam("CipherStrength", cipherStrength);

                	// Write the user-filter value for each auth user var, if
                	// it is present in the form
					if (varList != null && (pageVars = varList.variables()) != null) {
						// Covers every variable of the editor's current group, matching each one
						// to request fields by its name.
						for (int i = 0; i < pageVars.size(); i++) {

							ServiceVar sv = (ServiceVar) pageVars.elementAt(i);

                            String varName = sv.var();

                            // Look for user filter by the convention it has been submitted with
                            filterParmName = varName + "_filter";
                            // The companion field "<var>_filter" decides whether a variable is
                            // handled here. Variables posted without it are left untouched on this
                            // path.
                            parmVal = request.getParameter(filterParmName);

                            // If the filter field is present in the request
							if (parmVal != null) {

		                        // Cast to a multi-selection, if that is what it is
								if (sv.htmlType() == 10) {
									// For html type 10, each selected value is stored under a
									// 1-based indexed key, followed by a count. For example,
									// variable "Users" with values a and b gives Users.1=a,
									// Users.2=b and Users.length=2. When nothing is selected, only
									// Users.length is written, with the value 0.
									String[] selectedItems = request.getParameterValues(varName);

									// If selected users/groups were returned
									if (selectedItems != null) {

										// Write out all the selected users/groups
										int selItemIdx;
										for (selItemIdx = 0; selItemIdx < selectedItems.length; ++selItemIdx)
											editor.setParam(varName + "." + Integer.toString(selItemIdx + 1), selectedItems[selItemIdx]);

										// write out the list of selected items length
										editor.setParam(varName + ".length", Integer.toString(selectedItems.length));

									} // if ( selectedItems )

									// If no items were selected
									else
										editor.setParam(varName + ".length", "0");

								} // end if MULTI

								// Write out the user filter value itself
								session.setAttribute(filterParmName, parmVal.toString());

							} // end if filter parmVal present in the request
						}
					}
				}
                else
                {
	            // On any other SUBPAGE step, every handler registered in the editor processes the
	            // request in turn. A non-null return is a message key shown as an error. Each
	            // handler's getWizAction replaces the action, so with several handlers the last
	            // one iterated decides, and HashMap iteration order is unspecified.
	            HashMap allHandlers = editor.getHandlers();
    	        if (allHandlers != null)
        	    {
	                Set allKeys = allHandlers.keySet();
    	            Iterator iter = allKeys.iterator();
	            IServiceHandler myHandler = null;

    	                while (iter.hasNext()) {
        	                myHandler = (IServiceHandler) allHandlers.get(iter.next());
            	            String s = myHandler.processVars(wiz, action, request, response);
	                        if (s != null)
	                        {
	                            request.setAttribute("msg",langbean.getValue("images.errorbutton")+langbean.getValue(s));
	                        } // if
	                        action = myHandler.getWizAction();
	                        // When setUpSubWizard is "true" in any letter case, the post is handed
	                        // to another servlet of this web app. The target path comes from the
	                        // "contoller" parameter, and the forwarded request carries this wizard
	                        // as the attribute parentWizard.
	                        if ( request.getParameter("setUpSubWizard") != null && request.getParameter("setUpSubWizard").equalsIgnoreCase("true"))
	                        {
	                            BaseUIGlobals.out.logDebug("[UpdateGlobalService] request.getParameter(\"setUpSubWizard\")\n"+ request.getParameter("setUpSubWizard"));
	                            String controller = (request.getParameter("contoller")!=null)?request.getParameter("contoller"):"";
	                            BaseUIGlobals.out.logDebug("[UpdateGlobalService] controller"+controller);
	                            // only a servlet path of this web app takes the sub-wizard
	                            boolean mapped = false;
	                            // The part of the path before any '?' must equal a mapping of some
	                            // registered servlet. For example, "/Foo?id=1" is checked as
	                            // "/Foo". The scan goes through every registration, and mapped
	                            // ends true if any of them lists the path.
	                            for (ServletRegistration reg : getServletContext().getServletRegistrations().values())
	                                mapped |= reg.getMappings().contains(controller.split("\\?")[0]);
	                            if(controller!=null && controller.length() > 0 && mapped){
	                                request.setAttribute("parentWizard",wiz);
	                                getServletConfig().getServletContext().getRequestDispatcher(controller).forward(request, response);
	                            }
	                            // This return runs whether or not the forward happened, so for
	                            // this post the remaining handlers and setupNextPage are skipped.
	                            return;
	                            }
                        } // while
                    } // if
                } // else
                break;


			default:
				String tmp = null;
				String servType = null;

				// On the service type page, the submitted name is the label shown to the user and
				// is resolved to the internal type name.
				if (wiz.getStep().pageType.equals("SERVICETYPE"))
				{
					parm = request.getParameter("servicename");
					if (BaseUIGlobals.out.debug)
					{
						BaseUIGlobals.logDebug("[updateGlobalService::doPost] service name = " + parm);
					}

					// parm is the display name; look up the service's real name
					if (parm != null && parm.trim().length() > 0)
					{
							// The step's bean holds the list of service types offered on this
							// page.
							GlobalServiceBean bean = (GlobalServiceBean)wiz.getStep().getWizBean();

                                servType = bean.all_servicetypes.getName(parm.trim(), true);
                                // If the label lookup yields nothing but the list contains the
                                // value itself, the submitted value is used as the type name.
                                if (servType == null && bean.all_servicetypes.contains(parm.trim()))
                                     servType = parm;
					}

					// Choosing CDSERVER_ADAPTER is refused once the editor reports that the
					// instance limit is exceeded. The "&LIMIT;" token in the message is replaced
					// with the configured count.
					if (servType != null && servType.equalsIgnoreCase("CDSERVER_ADAPTER") && editor.exceededCDServerLimit())
					{
		                String s = langbean.getValue("error.ExceededActiveCDServerAdptInstanceCount");
		                s = Util.replaceString(s, "&LIMIT;", Integer.toString(BaseUIGlobals.getCdServerAdptCountLimit()));
		                request.setAttribute("msg", langbean.getValue("images.errorbutton") + s);
		                servType = null;
		                action = Wizard.NONE;
					}
					
					// Reselecting the current type is also refused when the existing instance has
					// def type 15 and the editor's AC node list is empty. Clearing servType and
					// setting NONE makes the check below skip its own message, so this message is
					// the one kept.
					if((servType != null) && servType.trim().length()>0 && 
							editor.serviceType() !=null && editor.serviceType().equals(servType)
						&& editor.serviceInstance() != null
						&& editor.serviceInstance().getDefType() == 15
						&& editor.getACNodeList().size() <= 0)
					{
						request.setAttribute("msg",langbean.getValue("images.errorbutton")+langbean.getValue("Label.NoACForACOnly"));
						servType = null;	
		                action = Wizard.NONE;	

					}
			         
					// An empty or unresolved type ends with NONE. The generic invalid-type message
					// is added only when no earlier check has already set NONE along with its own
					// message.
					if(servType == null || servType.trim().length() == 0)
					{
						if (action != Wizard.NONE)
						{
						request.setAttribute("msg",langbean.getValue("images.errorbutton")+langbean.getValue("error.invalidserviceType"));
						}
						action = Wizard.NONE;
					}
					else if((editor.serviceType()==null ||
							(!(editor.serviceType().equals(servType))))
						&& action != Wizard.NONE)
					{
						if (BaseUIGlobals.out.debug)
						{
							BaseUIGlobals.logDebug("[updateGlobalService::doPost] service type= " + servType);
						}

						ServiceDefinition sdef = BaseUIGlobals.serviceDefinitions;
						ServicesControllerImpl sci = ServicesControllerImpl.getInstance();
						// The SDI for the type is refreshed through the controller singleton
						// before it is read.
						sci.refreshSDI(servType);
						int svcType = -1;
						try{
							SDI sdi =  SDI.getSDI(servType);
							svcType = sdi.getServiceType();
						}catch(Exception ce){
							// If SDI.getSDI throws, the service type is read from the definition's
							// "global" group instead. It stays -1 when that group is missing or
							// has no "type".
							NameValuePairs nvs =  sdef.getServiceGroups(servType,
							                "global", null);
							if(nvs != null)
							   svcType =  nvs.getIntValue("type",-1);
						}
						// A type whose service type is 15 also needs at least one AC node. The
						// break leaves the switch with NONE, so the editor keeps its old type and
						// setupNextPage still runs.
						if((svcType==15)
								&&(editor.getACNodeList().size() <= 0))
						{
							request.setAttribute("msg",langbean.getValue("images.errorbutton")+langbean.getValue("Label.NoACForACOnly"));
							servType = null;
							action = Wizard.NONE;
							break;

						}
						// Switching types replaces the editor's variables with the type's
						// "instance" group, built against the current parameters, and its status.
						// initHandlers runs only after this, and the handlers it produces are the
						// ones initialized below.
						editor.setServiceType(servType,
									sdef.getServiceGroups(servType,
											      "instance",
											      editor.serviceParms()),
									sdef.getServiceStatus(servType));
						editor.initHandlers();

						// If access to BP pages according to working profile, so add them
						int access = UIPermissions.BLOCKED;
						// Users whose BPMANAGE permission is anything other than BLOCKED also get
						// the type's "assignbp" variables appended.
						access = UIPermissions.checkPermission(userinfo.getAutho(), "BPMANAGE");
						if ( access != UIPermissions.BLOCKED)
							editor.appendVars(sdef.getServiceGroups(servType, "assignbp", editor.serviceParms()));

						// Get a whole new wizard
						Wizard newWiz = UIWizards.get("SiteService");
						setUpWizard(request, response, session, newWiz, editor, wiz.action, wiz.currentPage + 1);

						// Each handler's init runs only after setUpWizard, and it receives the
						// updated editor.
						HashMap allHandlers = editor.getHandlers();
						if (allHandlers != null)
						{
							Set allKeys = allHandlers.keySet();
							Iterator iter = allKeys.iterator();
							IServiceHandler myHandler = null;
							while (iter.hasNext()) {
								myHandler = (IServiceHandler) allHandlers.get(iter.next());
								myHandler.init(editor, request, response);
							}
						}
						return;
					}
                }
                else if (wiz.getStep().pageType.equals("SERVICENAME"))
                {
                    // Except when wiz.action is 2, the name field is read and may rename the
                    // service. With 2, the name is neither read nor changed, and only the
                    // description, target environments and group are updated.
                    if (wiz.action != 2)
                    {
                        parm = request.getParameter("siteservicename");
                    } // if

                    tmp = request.getParameter("siteservicedesc");
                    editor.setDescription(tmp);

                    String nodes[] = request.getParameterValues("targetenvs");
                    if (nodes != null)
                    {
                        // Target environments are replaced only when the field is posted;
                        // otherwise the previous list stays.
                        editor.setTargetEnvs(new ArrayList<String>(Arrays.asList(nodes)));
                    } //if

        			String grParam = request.getParameter("group");
        			BaseUIGlobals.logDebug("[updateGlobalService::doPost] group parameter = " + grParam);
        			String newName = request.getParameter("newName");
        			// The "group" parameter picks the case. With "new", a non-empty newName is
        			// required, and an error is raised if a group by that name already exists,
        			// although the name is still stored. With "select", a chosen group is
        			// required. Any other value clears the group and treats a typed newName as an
        			// input error.
        			if ("new".equals(grParam)) {
        				if (newName != null && !newName.equals("")) {
        					try {
        						// A database failure during the existence check sets NONE and
        						// shows the SQL error message instead of the group error.
        						boolean existingGroups = editor.getExistingGroups(newName);
        						if (existingGroups) {
        							action = Wizard.ERROR;
        				            request.setAttribute("msg",langbean.getValue("images.errorbutton")+langbean.getValue("error.groupName"));
        						}
        						editor.setGroupName(newName);
        					} catch (SQLException ex) {
        						BaseUIGlobals.out.logException("UpdateGlobalService.doPost caught SQLException.", ex);
        			            request.setAttribute("msg",langbean.getValue("errorMsg.SQLException"));
        			            action = Wizard.NONE;
        					}
        				}
        				else {
        					action = Wizard.ERROR;
        					request.setAttribute("msg",langbean.getValue("images.errorbutton")+langbean.getValue("error.noNewGroupName"));
        				}
        			} else if ("select".equals(grParam)) {
        				String selectedGroup = request.getParameter("groups");
        				if (selectedGroup != null && !"".equals(selectedGroup)) {
        					editor.setGroupName(selectedGroup);
        				} else {
        					action = Wizard.ERROR;
        					request.setAttribute("msg",langbean.getValue("images.errorbutton")+langbean.getValue("error.ServiceGroupsNotPresent"));
        				}
        			} else {
        				editor.setGroupName(null);
        				if (newName != null && !newName.equals("")) {
        					action = Wizard.ERROR;
        					request.setAttribute("msg",langbean.getValue("images.errorbutton")+langbean.getValue("error.noInputName"));
        				}
        			}

        			if (wiz.action != 2)
        			{
            			// The condition holds whenever the stored display name is null or differs
            			// from the submitted one, so an unchanged name is not processed again. A
            			// new name is stored both as the display name and as a system name from
            			// createSystemName; for example, "Order Feed #2" becomes "OrderFeed2".
            			if (editor.displayname() == null ||
            				(!(editor.displayname().equals(parm))) ||
            				(editor.displayname().startsWith("Copy") && !(editor.displayname().equals(parm))))
                        {
                            editor.setDisplayName(parm);

                            parm = createSystemName(parm);
                            editor.setName(parm);
                            // Renaming is rejected when isNotNew reports true for the instance. In
                            // that case the name and display name are cleared and the step ends
                            // with ERROR.
                            if (editor.serviceInstance().isNotNew())
                            {
                                editor.setName(null);

                                editor.setDisplayName(null);
                                action = Wizard.ERROR;
                                request.setAttribute("msg",langbean.getValue("images.errorbutton")+langbean.getValue("error.serviceName"));
                            } // if
                        } // if
                    } // if
                }
                else if (wiz.getStep().pageType.equals("GSIMPLTYPE"))
                {
                    // The implementation type must parse as an int; otherwise it is logged and the
                    // old value is kept. The lookup name parameter is passed on in both cases, as
                    // null when it is absent.
                    parm = request.getParameter("impltype");
                    try
                    {
                        editor.serviceDefinition().setImplType(Integer.parseInt(parm));
                    }
                    catch (NumberFormatException nfe)
                    {
                        BaseUIGlobals.out.logWarn("UpdateGlobalService.doPost impltype is not an int '" + parm +"'");
                    } // catch

                    editor.serviceDefinition().setLookupName(request.getParameter("lookupname"));
                }
                else if (wiz.getStep().pageType.equals("GSSVCTYPE"))
                {
                    // A value of "-1" leaves the service type unchanged, and any other value must
                    // parse as an int. Only a posted value of exactly "2" activates the GSADAPTER
                    // page, and no other value deactivates it here.
                    parm = request.getParameter("gservicetype");
                    if (!parm.equals("-1"))
                    {
                        try
                        {
                            editor.serviceDefinition().setServiceType(Integer.parseInt(parm));

                            // adapter service type
                            if (parm.equals("2"))
                                wiz.setActiveStatus("GSADAPTER", true);
                        }
                        catch (NumberFormatException nfe)
                        {
                            BaseUIGlobals.out.logWarn("UpdateGlobalService.doPost gservicetype is not an int '" + parm +"'");
                        } // catch
                    } // if
                }
                else if (wiz.getStep().pageType.equals("GSADAPTER"))
                {
                    // Both adapter fields are copied even when absent, in which case null is
                    // passed.
                    editor.serviceDefinition().setAdapterType(request.getParameter("adaptertype"));
                    editor.serviceDefinition().setAdapterClass(request.getParameter("adapterclass"));
                }
                else if (wiz.getStep().activity.startsWith("EDITPAGE"))
                {
                    // Regular EDITPAGE save: every variable of the current group is read from the
                    // request by its name. Variables missing from the post are skipped entirely,
                    // so they keep their value and their dependent pages stay as they were.
                    ServiceVarGroup varList = editor.varList();
                    String[] varValues = null;
                    Vector pageVars;
                    if (varList != null && (pageVars = varList.variables()) != null)
                    {
                        for (int i = 0; i < pageVars.size(); i++)
                        {
                            ServiceVar sv = (ServiceVar) pageVars.elementAt(i);
                            String varName = sv.var();
                            var = null;
                            varValues = null;

                            // multi-valued variables are submitted as several values
                            if (sv.dataType() == 3)
                            {
                                varValues = request.getParameterValues(varName);
                            }
                            else
                            {
                                var = request.getParameter(varName);
                                if (BaseUIGlobals.out.debug)
                                {
                                    // Values of html type 7 are masked in the debug log.
                                    BaseUIGlobals.out.logDebug("[UpdateGlobalService] var: " + varName + "Value: "
                                                               + (sv.htmlType() == 7 ? "******" : var));
                                } // if
                            }

                            if (var != null || varValues != null)
                            {
                                switch (sv.dataType())
                                {
                                    // Data type 0 stores the submitted string as it is.
                                    case 0:
                                        // a masked password value leaves the stored value unchanged
                                        if (sv.htmlType() == 7)
                                        {
                                            if (!var.equals("******"))
                                            {
                                                editor.setParam(varName, var);
                                            }
                                            break;
                                        }
                                        editor.setParam(varName, var);
                                        break;
                                    // Data type 1 stores an Integer. Text such as "12" becomes 12,
                                    // while "" or "abc" makes the constructor throw and sets the
                                    // parameter to null.
                                    case 1:
                                        try
                                        {
                                            editor.setParam(sv.var(), new Integer(var));
                                        }
                                        catch (Exception nfe)
                                        {
                                            editor.setParam(sv.var(), null);
                                        }
                                        break;
                                    // Data type 2 stores a Boolean built with Boolean(String),
                                    // which is true only for "true" in any letter case. So "yes"
                                    // or "1" is stored as false.
                                    case 2:
                                        try
                                        {
                                            editor.setParam(sv.var(), new Boolean(var));
                                        }
                                        catch (Exception nfe)
                                        {
                                            editor.setParam(sv.var(), null);
                                        }
                                        break;
                                    case 3:
                                        // Data type 3 is stored as indexed keys only for html type
                                        // 10, using the same name.1 … name.length layout as the
                                        // filter path. Other html types store nothing here.
                                        if (sv.htmlType() == 10)
                                        {
                                            int numSelected = 0;
                                            if (varValues != null)
                                            {
                                                numSelected = varValues.length;
                                            }
                                            for (int selIdx = 0; selIdx < numSelected; selIdx++)
                                            {
                                                editor.setParam(varName + "." + Integer.toString(selIdx + 1), varValues[selIdx]);
                                            }
                                            editor.setParam(varName + ".length", Integer.toString(numSelected));
                                        }
                                        break;
                                    default:
                                        // Unknown data types are only logged, yet setSubPageStatus
                                        // still runs for them below.
                                        BaseUIGlobals.out.logWarn("UpdateGlobalService.doPost unknown ServiceVar type '" + sv.dataType() + "'");
                                        break;
                                }
                                // Dependent pages are recomputed for every posted variable, using
                                // its index in the page's variable list. For multi-valued
                                // variables var is null, so their unnamed dependency pairs cannot
                                // match on the submitted value.
                                setSubPageStatus(sv, i, wiz, var, (WizardObject) wiz.editObj());
                            }
                        }
                    }
                }
                else
                {
			    // On the schedule data page, when the editor shows the schedule UI, the BPSELECT
			    // page is active unless scheduleType is "none". A missing scheduleType counts as
			    // active.
			    if ( wiz.getStep().pageType.equals ( "SCHEDULEDATA" ))
			    {
				if ( editor.getScheduleUI() )
				{
				    String scheduleType_parm = request.getParameter("scheduleType");
				    if (scheduleType_parm != null && scheduleType_parm.equals ("none"))
				    {
				      wiz.setActiveStatus("BPSELECT", false);
				    } 
				    else
				    {
				      wiz.setActiveStatus("BPSELECT", true);
				    }
				}

			    }
                            else if (wiz.getStep().pageType.equals ( "BPSELECT" ))
                            {
                                // The business process page replaces the editor's list with the
                                // values of "displayList", passing null when none were selected.
                                String[] selProcesses = request.getParameterValues ("displayList");
                                editor.resetNameValuePair (selProcesses);
                            }

	            // The handlers then process the post as in the SUBPAGE branch, and the last
	            // handler's action wins, but there is no sub-wizard hand-off here.
	            HashMap allHandlers = editor.getHandlers();
    	        if (allHandlers != null)
        	    {
	                Set allKeys = allHandlers.keySet();
    	            Iterator iter = allKeys.iterator();
	            IServiceHandler myHandler = null;

    	                while (iter.hasNext()) {
        	                myHandler = (IServiceHandler) allHandlers.get(iter.next());
            	            String s = myHandler.processVars(wiz, action, request, response);
	                        if (s != null)
	                        {
	                            request.setAttribute("msg",langbean.getValue("images.errorbutton")+langbean.getValue(s));
	                        } // if
	                        action = myHandler.getWizAction();
                        } // while
                    } // if
                } // else
                break;
		}
		}

    if (BaseUIGlobals.out.debug)
    {
      BaseUIGlobals.out.logDebug("[UpdateGlobalService]\n"+ editor.toString());
    } // if

		// The final action, possibly rewritten above, goes to setupNextPage after the editor lock
		// has been released.
		setupNextPage(request, response, session, wiz, action);
		if (BaseUIGlobals.out.debug) BaseUIGlobals.out.logDebug("[UpdateGlobalService] END");
	}

	/**
	 * Overload that uses the current step's activity as the prefix of the page keys.
	 */
	protected void setSubPageStatus(ServiceVar sv, int varIdx, Wizard wiz, String var, WizardObject theEditor)
	{
	    setSubPageStatus(sv, varIdx, wiz, var, theEditor, wiz.getStep().activity);
	}

    /**
     * Sets the active status of the pages tied to each option group of sv. For group k, the status
     * comes from dependencyMatched. It is applied to the group's special-wizard pages, to the
     * group's own page key "<activity>.<varIdx>.<k>", and through resetSubs to every nested group.
     * For example, activity "EDITPAGE" with variable 2 and group 1 gives the key "EDITPAGE.2.1".
     */
    protected void setSubPageStatus(ServiceVar sv, int varIdx, Wizard wiz, String var, WizardObject theEditor, String activity)
    {
        Vector subOptions;
        // The buffer is reused for every group and emptied at the end of each iteration, so keys
        // never run together across groups.
        StringBuffer pageBuf = new StringBuffer();
        String wizard = null;
        Vector vars = null;
        ServiceVar v = null;
        boolean status = false;
        ServiceVarGroup so = null;
        Method method = null;

        subOptions = sv.subOptions();
        if (subOptions != null)
        {
            for (int k = 0; k < subOptions.size(); k++)
            {
                so = (ServiceVarGroup) subOptions.elementAt(k);


                if (BaseUIGlobals.out.debug)
                {
                    BaseUIGlobals.out.logDebug("[UpdateGlobalService] k: "+k);
                    BaseUIGlobals.out.logDebug("[UpdateGlobalService] current sv: "+sv.var());
                    BaseUIGlobals.out.logDebug("[UpdateGlobalService] var: "+var);
                }

                // The group's status is computed once per group and drives every page switch
                // below, as well as any value resets.
                status = dependencyMatched(so,var,theEditor);
                // if the CDServerSecurePlusEnableNodeOverride dependency is not matched, deactivate SECURE_PLUS groups
                if (sv.var().equals("CDServerSecurePlusEnableNodeOverride") && wiz.getStep().pageType.equals("SERVICEPROPS") )
                {
                	if (!status) {
                        wiz.setActiveStatus("SECURE_PLUS_PROTOCOL", status);
                        wiz.setActiveStatus("CDINTEROP_REQUEST_SECURE_PLUS_PROTOCOL", status);
                        wiz.setActiveStatus("SECURE_PLUS", status);
                        wiz.setActiveStatus("CDINTEROP_REQUEST_SECURE_PLUS", status);
                        if (BaseUIGlobals.out.debug)
                        {
                            BaseUIGlobals.out.logDebug("[UpdateGlobalService].setSubPageStatus(sv, " + varIdx + ", "
                                                         + wiz.getClass().getName() + ", '" + var + "', "
                                                         + wiz.editObj().getClass().getName() + ", '" + wiz.getStep().activity + "') - "
                                                         + "Variable option: " + sv.var() + " is toggling ActiveStatus from: "
                                                         + (!status) + " to: " + status
                                                         +" for SECURE_PLUS_PROTOCOL, SECURE_PLUS and CDINTEROP_REQUEST_SECURE_PLUS groups.");
                        }
                	}
                	
                }
                else if(sv.var().equals("CDServerSecurePlusOptionValue") && wiz.getStep().pageType.startsWith("EDITPAGE")){
                	// if the CDServerSecurePlusOptionValue dependency is not matched, deactivate SECURE_PLUS groups
                	 if (!status) {
                         wiz.setActiveStatus("SECURE_PLUS_PROTOCOL", status);
                         wiz.setActiveStatus("CDINTEROP_REQUEST_SECURE_PLUS_PROTOCOL", status);
                         wiz.setActiveStatus("SECURE_PLUS", status);
                         wiz.setActiveStatus("CDINTEROP_REQUEST_SECURE_PLUS", status);
                         if (BaseUIGlobals.out.debug)
                         {
                             BaseUIGlobals.out.logDebug("[UpdateGlobalService].setSubPageStatus(sv, " + varIdx + ", "
                                                          + wiz.getClass().getName() + ", '" + var + "', "
                                                          + wiz.editObj().getClass().getName() + ", '" + wiz.getStep().activity + "') - "
                                                          + "Variable option: " + sv.var() + " is toggling ActiveStatus from: "
                                                          + (!status) + " to: " + status
                                                          +" for SECURE_PLUS_PROTOCOL, SECURE_PLUS and CDINTEROP_REQUEST_SECURE_PLUS groups.");
                         }
                 	}
                }

                if ((wizard = so.specialWizard()) != null)
                {
                    // intern returns the canonical instance of the string, and string literals are
                    // always interned, so the == comparisons below match by content.
                    wizard = wizard.intern();

                    // Each known special wizard name maps to a fixed set of wizard pages that take
                    // the group's status. Names not listed are looked up in
                    // BaseUIGlobals.customWizardPages, and a name found in neither changes no
                    // extra page.
                    if (wizard=="Scheduler")
                    {
                        wiz.setActiveStatus("SCHEDULEDATA", status);
                        wiz.setActiveStatus("SCHEDULEDAYS", status);
                        wiz.setActiveStatus("EXCLUDESCHEDULEDATA", status);
                        wiz.setActiveStatus("EXCLUDESCHEDULEDAYS", status);

                        if (BaseUIGlobals.out.debug)
                        {
                            BaseUIGlobals.out.logDebug("[UpdateGlobalService]: SET ACTIVE " + status + ": SCHEDULEDATA");
                        } // if
                    } // if
                    else if (wizard=="MailboxMultiPicker")
                    {
                        wiz.setActiveStatus("MAILBOXMULTISELECT", status);

                        if (BaseUIGlobals.out.debug)
                        {
                            BaseUIGlobals.out.logDebug("[UpdateGlobalService]: SET ACTIVE " + status + ": MAILBOXMULTISELECT");
                        } // if
                    } // if
                    else if (wizard=="RFCMultiPicker")
                    {
                        wiz.setActiveStatus("RFC_MULTISELECT", status);
                            wiz.setActiveStatus ("SAPProgress", status);

                        if (BaseUIGlobals.out.debug)
                        {
                            BaseUIGlobals.out.logDebug("[UpdateGlobalService]: SET ACTIVE " + status + ": RFC_MULTISELECT");
                        } // if
                    } // if
                    else if (wizard=="UserSinglePicker")
                    {
                        wiz.setActiveStatus("USERSINGLESELECT", status);

                        if (BaseUIGlobals.out.debug)
                        {
                            BaseUIGlobals.out.logDebug("[UpdateGlobalService]: SET ACTIVE " + status + ": USERSINGLESELECT");
                        } // if
                    } // if
                    else if (wizard=="UserMultiPicker")
                    {
                        wiz.setActiveStatus("USERMULTISELECT", status);

                        if (BaseUIGlobals.out.debug)
                        {
                            BaseUIGlobals.out.logDebug("[UpdateGlobalService]: SET ACTIVE " + status + ": USERMULTISELECT");
                        } // if
                    } // if
                    else if (wizard=="UserGroupMultiPicker")
                    {
                        wiz.setActiveStatus("USERGROUPMULTISELECT", status);

                        if (BaseUIGlobals.out.debug)
                        {
                            BaseUIGlobals.out.logDebug("[UpdateGlobalService]: SET ACTIVE " + status + ": USERGROUPMULTISELECT");
                        } // if
                    } // if
                    else if (wizard=="UserGroupPorts")
                    {
                        wiz.setActiveStatus("USERGROUPPORTSELECT", status);

                        if (BaseUIGlobals.out.debug)
                        {
                            BaseUIGlobals.out.logDebug("[UpdateGlobalService]: SET ACTIVE " + status + ": USERGROUPPORTSELECT");
                        } // if
                    } // if
                    else if (wizard=="Service_instance_SSL")
                    {
                        wiz.setActiveStatus("SSL_SETTINGS", status);
                        if (BaseUIGlobals.out.debug)
                        {
                            BaseUIGlobals.out.logDebug("[UpdateGlobalService]: SET ACTIVE " + status + ": SSL_SETTINGS");
                        } // if
                    } // else if

                    else if (wizard=="Service_instance_CDInteropSecurePlus")
                    {
                        wiz.setActiveStatus("SECURE_PLUS_PROTOCOL", status);
                        if (BaseUIGlobals.out.debug)
                        {
                            BaseUIGlobals.out.logDebug("[UpdateGlobalService]: SET ACTIVE " + status + ": SECURE_PLUS_PROTOCOL");
                        } // if
                        wiz.setActiveStatus("SECURE_PLUS", status);
                        if (BaseUIGlobals.out.debug)
                        {
                            BaseUIGlobals.out.logDebug("[UpdateGlobalService]: SET ACTIVE " + status + ": SECURE_PLUS");
                        } // if
                    } // else if
                    else if (wizard=="Service_instance_CDInteropRequestSecurePlusProtocol")
                    {
                        wiz.setActiveStatus("CDINTEROP_REQUEST_SECURE_PLUS_PROTOCOL", status);
                        if (BaseUIGlobals.out.debug)
                        {
                            BaseUIGlobals.out.logDebug("[UpdateGlobalService]: SET ACTIVE " + status + ": CDINTEROP_REQUEST_SECURE_PLUS_PROTOCOL");
                        } // if
                        wiz.setActiveStatus("CDINTEROP_REQUEST_SECURE_PLUS", status);
                        if (BaseUIGlobals.out.debug)
                        {
                            BaseUIGlobals.out.logDebug("[UpdateGlobalService]: SET ACTIVE " + status + ": CDINTEROP_REQUEST_SECURE_PLUS");
                        } // if
                    } // else if
                    else if (wizard=="Service_instance_CDInteropRequestSecurePlus")
                    {
                        wiz.setActiveStatus("CDINTEROP_REQUEST_SECURE_PLUS_PROTOCOL", status);
                        if (BaseUIGlobals.out.debug)
                        {
                            BaseUIGlobals.out.logDebug("[UpdateGlobalService]: SET ACTIVE " + status + ": CDINTEROP_REQUEST_SECURE_PLUS_PROTOCOL");
                        } // if
                        wiz.setActiveStatus("CDINTEROP_REQUEST_SECURE_PLUS", status);
                        if (BaseUIGlobals.out.debug)
                        {
                            BaseUIGlobals.out.logDebug("[UpdateGlobalService]: SET ACTIVE " + status + ": CDINTEROP_REQUEST_SECURE_PLUS");
                        } // if
                    } // else if
                    else if (wizard=="Service_instance_CDInteropSecurePlusProtocol")
                    {
                        wiz.setActiveStatus("SECURE_PLUS_PROTOCOL", status);
                        if (BaseUIGlobals.out.debug)
                        {
                            BaseUIGlobals.out.logDebug("[UpdateGlobalService]: SET ACTIVE " + status + ": SECURE_PLUS_PROTOCOL");
                        } // if
                        wiz.setActiveStatus("SECURE_PLUS", status);
                        if (BaseUIGlobals.out.debug)
                        {
                            BaseUIGlobals.out.logDebug("[UpdateGlobalService]: SET ACTIVE " + status + ": SECURE_PLUS");
                        } // if
                    } // else if
                    else if (wizard=="Service_instance_CDSPInteropSecurePlus")
                    {
                        wiz.setActiveStatus("CDSP_SECURE_PLUS", status);
                        if (BaseUIGlobals.out.debug)
                        {
                            BaseUIGlobals.out.logDebug("[UpdateGlobalService]: SET ACTIVE " + status + ": CDSP_SECURE_PLUS");
                        } // if
                    } // else if
                    else if (wizard=="CertsMultiPicker")
					{
						wiz.setActiveStatus("CERTSMULTISELECT", status);
						if (BaseUIGlobals.out.debug)
						{
							BaseUIGlobals.out.logDebug("[UpdateGlobalService]: SET ACTIVE " + status + ": CERTSMULTISELECT");
						} // if
					} // else if
					else if (wizard=="SecuritySettingsWizard")
					{
						wiz.setActiveStatus("SECURITYSETTINGS", status);
						if (BaseUIGlobals.out.debug)
						{
							BaseUIGlobals.out.logDebug("[UpdateGlobalService]: SET ACTIVE " + status + ": SECURITYSETTINGS");
						} // if
					} // else if
					else if (wizard=="CHIPSMQWizard")
					{
						wiz.setActiveStatus("CHIPSMQINFO", status);
						if (BaseUIGlobals.out.debug)
						{
							BaseUIGlobals.out.logDebug("[UpdateGlobalService]: SET ACTIVE " + status + ": CHIPSMQINFO");
						} // if
					} // else if
                    else if(BaseUIGlobals.customWizardPages.containsKey(wizard)){
						// A custom wizard lists its own page names, and every one of them takes
						// the same status.
						ArrayList<String> pagesList = BaseUIGlobals.customWizardPages.get(wizard);
						for(String page:pagesList){
							wiz.setActiveStatus(page, status);
	                        if (BaseUIGlobals.out.debug)
	                        {
	                            BaseUIGlobals.out.logDebug("[UpdateGlobalService]: SET ACTIVE " + status + ": " + page);
	                        } // if
						}
                    }
                } // if
                // The group's own page key is built from the activity, the variable index and the
                // group index, so reordering variables or groups changes which pages are
                // addressed.
                pageBuf.append(activity).append(".").append(varIdx).append(".").append(k);

                wiz.setActiveStatus(pageBuf.toString(), status);
                if (BaseUIGlobals.out.debug)
                {
                    BaseUIGlobals.out.logDebug("[UpdateGlobalService]: SET ACTIVE: " + status + " " + pageBuf.toString());
                } // if

                vars = so.variables();
                if (vars != null)
                {
                	// Values are reset through reflection, and only for editors whose class name
                	// ends in EnvelopeEditor. If setParm(String, Object) cannot be found, method
                	// stays null, so no value is reset but page statuses still are.
                	if (theEditor.getClass().getName().endsWith("EnvelopeEditor"))
                	{
                		try
                		{
                			method = theEditor.getClass().getMethod("setParm", new Class[] {String.class, Object.class});
                		}
                		catch (Exception exception)
                		{
                			BaseUIGlobals.out.logException("[UpdateGlobalService] Unable to get 'setParm' method due to " + exception.toString() + " It is possible that the standards package is not installed.", exception);
                		} // catch
                	} // if

                	for (int i = 0; i < vars.size(); i++)
                    {
                        v = (ServiceVar) vars.elementAt(i);
                        // if v.isReset == true, they want this variable's value reset to null,
                        // if its dependency isn't matched

                        // if method is null, then we are not manipulating an EnvelopeEditor
                        if (!status && method != null && v.isReset() && v.var() != null && !v.var().equals("ControlNumber") && !v.isEveryPathVar())
                        {
                            if (BaseUIGlobals.out.debug)
                            {
                                BaseUIGlobals.out.logDebug("resetting for var: " + v.var() + " with status: " + status);
                            } // if
                            try
                            {
                            	method.invoke(theEditor, new Object[] {v.var(), null});
                            } // try
                            catch (Exception exception)
                            {
                                BaseUIGlobals.out.logException("[UpdateGlobalService] Unable to invoke 'setParm' method due to " + exception.toString() + " It is possible that the standards package is not installed.", exception);
                            } // catch
                        }

                        // The nested groups of each variable are processed with the same status,
                        // using this group's key as prefix, whether or not the variable was
                        // cleared.
                        resetSubs(wiz, v, i, pageBuf.toString(), status, theEditor);
                    }
                }
                pageBuf.setLength(0);
            }
        }
    }

    /**
     * Checks whether the dependencies of an option group are met, either by the
     * submitted value or by the editor's parameters.
     */
    private boolean dependencyMatched(ServiceVarGroup so,String var,WizardObject theEditor)
    {
        // Every pair must match. The loop stops at the first failing pair, and a group with no
        // pairs returns false because of this initial value. A pair with a null name compares its
        // value with the submitted var, while a named pair compares it with the editor's stored
        // parameter. With the operator "notEqual", the sense is inverted; for example, pair (null,
        // "Y") matches var "N" but not var "Y".
        boolean dependencyMatched = false;
        NameValuePairs dependencies = null;
        NameValue depPair = null;
        String dependencyOper = null;
        String matchingParm = null;
        String matchingVal = null;
        String valToMatch = null;

        // How the stored value for a named pair is fetched depends on the editor's class name.
        dependencies = so.optionNameValues();
        dependencyOper = so.getDependencyOper();
        String theClassName = theEditor.getClass().getName();
        if (dependencies != null && dependencies.size() > 0)
        {

            if (BaseUIGlobals.out.debug)
            {
                BaseUIGlobals.out.logDebug("[UpdateGlobalService] vadependencies.size(): "+dependencies.size());
            }

            for (int index = 0; index < dependencies.size(); index++)
            {
            	depPair = dependencies.getElement(index);
                matchingParm = depPair.name;
                matchingVal = (String) depPair.value;

                if (BaseUIGlobals.out.debug)
                {
                    BaseUIGlobals.out.logDebug("[UpdateGlobalService] matchingParm: "+matchingParm);
                    BaseUIGlobals.out.logDebug("[UpdateGlobalService] matchingVal: "+matchingVal);
                }

                if(theClassName.endsWith("EnvelopeEditor")){
                    if (BaseUIGlobals.out.debug)
                        BaseUIGlobals.out.logDebug("[UpdateGlobalService]  manipulating EnvelopeEditor");

                    if (matchingParm != null)
                    try
                    {
                        // For an EnvelopeEditor, the stored value comes from getParm through
                        // reflection. A lookup or call failure is logged, and the comparison goes
                        // on with whatever valToMatch already holds.
                        Method method = theEditor.getClass().getMethod("getParm", new Class[] {String.class});
                        valToMatch = (String) method.invoke(theEditor, new Object[] {matchingParm});
                    }
                    catch (Exception e)
                    {
                        String msg = "[UpdateGlobalService] Unable to retrieve envelope parameter for dependency matching. It is possible that the standards package is not installed.";
                        BaseUIGlobals.out.logException(msg,e);
                    } // catch

                    // An unset NextEnvelope counts as the empty string, so a pair expecting ""
                    // matches it.
                    if (valToMatch == null && "NextEnvelope".equals(matchingParm))
                    {
                        valToMatch = "";
                    } // if
                }
                else if (theClassName.endsWith("ServiceEditor")) {

                    if (BaseUIGlobals.out.debug)
                        BaseUIGlobals.out.logDebug("[UpdateGlobalService]  manipulating ServiceEditor");
                    // ServiceEditor parameters are read directly and cast to String.
                    if (matchingParm != null)
                        valToMatch = (String) ((ServiceEditor) theEditor).getParam(matchingParm);
                 }
                 else if (theClassName.endsWith("ReportEditor")) {
                    try {
                       // A ReportEditor supplies the value through
                       // getValToMatchForDependencyMatching. Any failure yields null, so named
                       // pairs then fail an equality test and pass a notEqual test.
                       Method method = theEditor.getClass().getMethod("getValToMatchForDependencyMatching", new Class[] {String.class});
                       valToMatch = (String) method.invoke(theEditor, new Object[] {matchingParm});
                     }catch(Exception e){
                        BaseUIGlobals.out.logException("Error occured while invoking ReportEditor.getValToMatchForDependencyMatching",e);
                        valToMatch = null;
                     }
                 } // if

                if (BaseUIGlobals.out.debug)
                    BaseUIGlobals.out.logDebug("[UpdateGlobalService] valToMatch: " + valToMatch);

                // With notEqual, an unnamed pair matches only when var is non-null and differs
                // from the expected value. A named pair matches when the stored and expected
                // values differ, and two nulls count as equal. For example, stored null against
                // expected "X" matches, while null against null does not.
                if (dependencyOper != null && dependencyOper.equalsIgnoreCase("notEqual") )
                {
                    boolean valuesMatch = (matchingVal == null && valToMatch == null) || (matchingVal != null && matchingVal.equals(valToMatch));
                    dependencyMatched = (matchingVal != null && var != null && !matchingVal.equals(var) && matchingParm == null)
                                        | (matchingParm != null && !valuesMatch);
                }
                else
                {
                      // Otherwise, a pair whose expected value is null always matches. An unnamed
                      // pair needs var to equal the expected value, and a named pair needs the
                      // stored value to equal it. For example, pair ("Mode", "FTP") matches only
                      // when the editor holds Mode=FTP.
                      if (matchingVal != null && !((matchingVal != null && var != null && matchingVal.equals(var) && matchingParm == null)
                                                 | (matchingParm != null && valToMatch != null && valToMatch.equals(matchingVal))))
                      {
                            dependencyMatched = false;
                      }
                      else
                      {
                            dependencyMatched = true;
                      }
                }

                if(!dependencyMatched)
                    break;
            }

         }

         return dependencyMatched;
    }

    /**
     * Walks the nested option groups of sv depth-first. Every nested group key
     * "<pagename>.<varIdx>.<k>" takes the inherited status without its own dependencies being
     * evaluated. From parent key "EDITPAGE.2.1", the first group of variable 0 becomes
     * "EDITPAGE.2.1.0.0". When status is false, named variables other than ControlNumber and
     * every-path variables are cleared on an EnvelopeEditor, regardless of their reset flag.
     */
    protected void resetSubs(Wizard wiz, ServiceVar sv, int varIdx, String pagename, boolean status, WizardObject theEditor)
    {
	    Vector subOptions = sv.subOptions();
	    ServiceVarGroup so;
	    Vector vars;

	    String theClassName = theEditor.getClass().getName();

	    // A variable without sub-options ends the recursion.
	    if (subOptions == null)
	    {
		    return;
	    }

		    for (int k = 0; k < subOptions.size(); k++)
		    {

			    so = (ServiceVarGroup) subOptions.elementAt(k);

			    // Each nested group gets its own key, built fresh from the parent key, so sibling
			    // groups do not share buffer contents.
			    StringBuffer pageBuf = new StringBuffer();
                pageBuf.append(pagename);
                pageBuf.append(".");
                pageBuf.append(varIdx);
                pageBuf.append(".");
                pageBuf.append(k);
			    wiz.setActiveStatus(pageBuf.toString(), status);

			    vars = so.variables();
			    if (vars != null)
			    {

				    for (int i = 0; i < vars.size(); i++)
				    {
					    ServiceVar v = (ServiceVar) vars.elementAt(i);
					    if (!status)
					    {
						    // reset all the values to null
						    if (BaseUIGlobals.out.debug)
						    {
							    BaseUIGlobals.out.logDebug("resetting for var: " + v.var() + " with status: " + status);
						    } // if
            				    if(theClassName.endsWith("EnvelopeEditor")){
                				if (BaseUIGlobals.out.debug)
					         	BaseUIGlobals.out.logDebug("[UpdateGlobalService]  manipulating EnvelopeEditor");
                				if (v.var() != null && !v.var().equals("ControlNumber") && !v.isEveryPathVar())
                				try
                				{
	                				// setParm is looked up again for each cleared variable. A
	                				// lookup or call failure is logged, and the walk continues
	                				// with the next variable.
	                				Method method = theEditor.getClass().getMethod("setParm", new Class[] {String.class,Object.class});
	                				method.invoke(theEditor, new Object[] {v.var(),null});
	                			}
	                			catch (Exception e)
                				{
	                				String msg = "[UpdateGlobalService] Unable to reset envelope parameter. It is possible that the standards package is not installed.";
         		        			BaseUIGlobals.out.logException(msg,e);
                				} // catch
           			     }
					   } // if
					   // The recursion continues into the variable's own sub-options with the
					   // current group's key as the new prefix, whether the status is true or
					   // false.
					   resetSubs(wiz, v, i, pageBuf.toString(), status, theEditor);
				    }
			    }
		    }
    }

    /**
     * Builds the system name by keeping only letters, digits, '.', '-' and '_' and dropping every
     * other character. For example, "My Service-1!" gives "MyService-1", and an input made only of
     * spaces gives "". Character.isLetterOrDigit accepts any Unicode letter, so "Café" stays
     * "Café". The input must not be null, because its length is read first.
     */
    private String createSystemName(String input)
    {
        StringBuffer s = new StringBuffer();
        int len = input.length();
        for (int i =0; i < len; i++) {
        		if (Character.isLetterOrDigit(input.charAt(i)) ||
        			input.charAt(i) == '.' ||
        			input.charAt(i) == '-' ||
        			input.charAt(i) == '_') {
        			s.append(input.charAt(i));
        		}
        }
        return s.toString();
    }

}
