/*
 * Keeps one manager that maps service instance names to logout exit stores. Each store is created
 * with the global exits already loaded.
 */
package com.obbenor.woodstock.userexit.services.userlogout;

import com.obbenor.woodstock.userexit.UserExitStoreManager;

public class UserLogoutUserExitStoreManager
    extends UserExitStoreManager<UserLogoutUserExitStore>
{
    private static final String CLASS_NAME = "UserLogoutUserExitStoreManager";
    private static final String USER_EXIT_BEAN = "UserLogoutUserExitStore";
    /**
     * Created eagerly when the class loads, so getInstance always returns this instance.
     */
    private static final UserLogoutUserExitStoreManager manager = new UserLogoutUserExitStoreManager();
    
    private UserLogoutUserExitStoreManager()
    {
        
        // Passes the store bean name to the generic manager.
        super( USER_EXIT_BEAN );
        log.logDebug(CLASS_NAME+" Created User Logout user exit store manager");
        
    }
    
    public static UserLogoutUserExitStoreManager getInstance()
    {
        return manager;
    }
    
    public void registerService(String instanceName)
        throws Exception
    {
        log.logDebug(CLASS_NAME+" registering  service with name "+instanceName);
        
        // Each registration gets a store preloaded with the global exits, which is then registered
        // under the given instance name.
        UserLogoutUserExitStore store =  getStoreWithGlobalUserExitsLoaded();
        super.register(instanceName, store);
    }

    public void unregisterService(String instanceName)
    {
        super.unregister(instanceName);
    }
    
}
