/*
 * Runs the logout user exit registered for the before-session-destroyed interface. The constructor
 * binds the handler to the instance's store, taken from the singleton store manager. The hook
 * method looks up the exit, wraps it in an invoker with the data bean, and calls it. It then logs
 * the exit's log buffer and returns the vote, the error buffer and the output map.
 */
package com.obbenor.woodstock.userexit.services.userlogout;

import com.obbenor.woodstock.userexit.UserExitHandler;
import com.obbenor.woodstock.userexit.services.userlogout.invokers.UserLogoutBeforeSessionDestroyedUserExitInvoker;

import java.net.InetAddress;

public class UserLogoutUserExitHandler extends UserExitHandler<UserLogoutUserExitStore, UserLogoutUserExit>
{
    private static final String CLASS_NAME = "UserLogoutUserExitHandler";
    private String userId = null;
    private InetAddress srcAddress = null;
    
    /**
     * Passed to each invoker as its proxy class name.
     */
    private static final String USER_EXITS_PROXY = "com.obbenor.woodstock.userexit.proxy.UserLogoutUserExitProxy";
    /**
     * Key used to look up the registered exit in the store.
     */
    private static final String INTERFACE_USERLOGOUT_SESSION_DESTROYED = "com.obbenor.woodstock.userexit.services.userlogout.interfaces.IUserLogoutUserExit_beforeSessionDestroyed";

    public UserLogoutUserExitHandler(String instanceName)
    {
        // The store comes from the manager's map for this instance name.
        super( UserLogoutUserExitStoreManager.getInstance().getServiceUserExitStore( instanceName ),
                instanceName );
        
        log.logDebug(CLASS_NAME+" UserLogoutUserExitHandler created for "+instanceName+
                " with store = "+getStore());
    }
    
    public void setUserId(String userId)
    {
        this.userId = userId;
    }
    
    public UserLogoutUserExitReturnObject UserLogoutUserExit_beforeSessionDestroyed(UserLogoutDataBean bean)
    {
        String METHOD_NAME = ".UserLogoutUserExit_beforeSessionDestroyed";
        log.logDebug(CLASS_NAME+METHOD_NAME+ " entering");
        
        // Starts true, so the returned vote is true when no exit is registered or when the call
        // throws.
        boolean successful = true;
        
        StringBuffer errorMsg = null;
        UserLogoutBeforeSessionDestroyedUserExitInvoker invoker = null;
        UserLogoutUserExit ue = getUserExitForInterface(INTERFACE_USERLOGOUT_SESSION_DESTROYED);
        
        if (ue == null)
        {
            log.logDebug(CLASS_NAME+METHOD_NAME+" No registered user exit found in store for interface "+INTERFACE_USERLOGOUT_SESSION_DESTROYED);
        }
        else
        {
           invoker = new UserLogoutBeforeSessionDestroyedUserExitInvoker(ue, USER_EXITS_PROXY, getInstanceName(), bean);

           try
            {
               // An exception is logged and swallowed, leaving successful at its earlier value.
               successful = invoker.call(); 
            }
            catch(Exception e)
            {
                log.logError(CLASS_NAME+METHOD_NAME+" unexpected Exception: "+e);
                System.out.println(CLASS_NAME+METHOD_NAME+ "(): e:"+e);
                e.printStackTrace();
            }
            // Read after the try block, which works because the invoker seeded both buffers before
            // the call.
            StringBuffer userLogs = (StringBuffer)invoker.getOutArguments().get("logBuffer");
            errorMsg = (StringBuffer) invoker.getOutArguments().get("errorBuffer");
            
            if (userLogs != null)
            {
                log.logDebug(CLASS_NAME+METHOD_NAME+" "+userLogs.toString());
            }
        }
        
        // With no registered exit, the error message and output map are both null.
        return new UserLogoutUserExitReturnObject(successful, errorMsg, (invoker== null ? null : invoker.getOutArguments()));
        
    }
}
