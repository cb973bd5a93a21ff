/*
 * Packages a post-authentication-failure user exit call. The constructor builds the input map from
 * the exit's properties plus the data bean. It also builds an output map seeded with log and error
 * buffers. The generic base invoker dispatches through userMethod, and callers read the buffers
 * back through getOutArguments.
 */
package com.obbenor.woodstock.userexit.services.userlogin.invokers;

import com.obbenor.woodstock.userexit.UserExitInvoker;
import com.obbenor.woodstock.userexit.services.userlogin.UserLoginDataBean;
import com.obbenor.woodstock.userexit.services.userlogin.UserLoginUserExit;
import com.obbenor.woodstock.userexit.services.userlogin.interfaces.IUserLoginUserExit_postAuthenticateFail;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class UserLoginPostAuthenticateFailUserExitInvoker extends UserExitInvoker<IUserLoginUserExit_postAuthenticateFail>{
    /**
     * Built once per invoker in the constructor and returned by reference, so whatever the exit
     * writes is seen by later readers.
     */
    Map<String, Object> in = null;
    Map<String, Object> out = null;
    
    public UserLoginPostAuthenticateFailUserExitInvoker(UserLoginUserExit ue, String proxyClass,
            String instanceName, UserLoginDataBean dataBean){ 
        super(ue, proxyClass);
       
        in  = new HashMap();
        // Each property becomes an input entry under its own name.
        Enumeration en = (ue.props).propertyNames();
        while( en.hasMoreElements() ) {
            String name = (String) en.nextElement();
            in.put( name, ue.props.get( name ) );
        }
        
        // Put after the property copy, so a property named "dataBean" is replaced by the bean.
        in.put(IUserLoginUserExit_postAuthenticateFail.KEY_DATA_BEAN, dataBean);      
        
        out = new HashMap();
        // Fresh buffers are placed before the call, so callers can fetch them even if the exit
        // throws.
        out.put(IUserLoginUserExit_postAuthenticateFail.KEY_LOG_BUFFER, new StringBuffer());
        out.put(IUserLoginUserExit_postAuthenticateFail.KEY_ERROR_BUFFER, new StringBuffer());

    }

    /**
     * Returns the exit's boolean as is, and any exception it throws propagates to the caller.
     */
    public boolean userMethod(IUserLoginUserExit_postAuthenticateFail reference,
            Map<String, Object> inargs, Map<String, Object> outargs) throws Exception {
        
        
        return reference.postAuthenticateFail(inargs, outargs);
    }
    
    protected Map<String, Object> returnInputArgumentMap() {
        return in;
    }

    protected Map<String, Object> returnOutputArgumentMap() {
        return out;
    }
    
    public Map<String, Object> getOutArguments() {
         return out;
    }
}
