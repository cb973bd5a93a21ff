/*
 * Cleans up after each destroyed HTTP session: it drops the session's SessionDataContainer entry,
 * runs the logout user exit with the session's "autho" user name, and fires a disconnect event
 * when a DMI session id is stored. It then unregisters the session from the SSO registry, and
 * creation events are ignored.
 */
package com.obbenor.woodstock.ui.dlsso;

import com.obbenor.woodstock.dmi.visibility.event.AFCDmiVisEventFactory;
import com.obbenor.woodstock.event.ExceptionLevel;
import com.obbenor.woodstock.ui.SessionDataContainer;
import com.obbenor.woodstock.userexit.services.userlogout.UserLogoutDataBean;
import com.obbenor.woodstock.userexit.services.userlogout.UserLogoutUserExitHandler;
import com.obbenor.woodstock.util.frame.log.LogService;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * Unregister a session when it is destroyed
 */              
public class DLSSOSessionListener implements HttpSessionListener {
    /**
     * @see HttpSessionListener#sessionCreated(HttpSessionEvent)
     */
    public void sessionCreated(HttpSessionEvent se) {
        // Do nothing
    }

    /**
     * @see HttpSessionListener#sessionDestroyed(HttpSessionEvent)
     */
    @Override
    public void sessionDestroyed(HttpSessionEvent se) {
        
        SessionDataContainer.instance().remove(se.getSession().getId());

        UserLogoutDataBean dataBean = new UserLogoutDataBean();
        
        // The name is null when the attribute is absent, and the bean still goes to the user exit.
        String username = (String)se.getSession().getAttribute("autho");
        dataBean.setUserID(username);
        
        UserLogoutUserExitHandler userExitHandler = new UserLogoutUserExitHandler("LogoutUserExitService");
        
        // Run the user logout user exit before the session is destroyed
        userExitHandler.UserLogoutUserExit_beforeSessionDestroyed(dataBean);
        
        HttpSession session = se.getSession();
        String dmiSessionId = (String)session.getAttribute("DMISESSIONID");

        // Any exception from the event is logged and swallowed, so the SSO removal below still
        // runs.
        try
        {
            if(dmiSessionId != null)
                AFCDmiVisEventFactory.fireCommDisconnectEvent(7,   /* ifType */ 
                                                              ExceptionLevel.NORMAL, /* ifSubtype  */
                                                              dmiSessionId,        /* session_id */  
                                                              -2L,              /* stream_id  */    
                                                              -1,              /* outer_id   */ 
                                                              System.currentTimeMillis(),    /* start_time */ 
                                                              System.currentTimeMillis(),    /* end_time   */ 
                                                              true,        /* inbound    */ 
                                                              null             /* attrib_map */ 
                                                              );
        }
        catch(Exception e)
        {
            LogService.logException("Failed to fire disconnect event for dmiSessionId:" + dmiSessionId, e);
        }    

        // Has effect only when this session is a registered parent; its children are then
        // invalidated and its cookie entry dropped.
        DLSSOSessionHash.removeSSOSession(session);
    }
}
