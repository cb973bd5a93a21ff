/*
 * Declares the callback contract for a user exit run after a successful login, with the map keys
 * shared by it and its invoker.
 */
package com.obbenor.woodstock.userexit.services.userlogin.interfaces;

import java.util.Map;

public interface IUserLoginUserExit_postAuthenticateSuccess {
    
    public String KEY_DATA_BEAN     = "dataBean";
    public String KEY_LOG_BUFFER     = "logBuffer";
    public String KEY_ERROR_BUFFER   = "errorBuffer";
    public String KEY_RESPONSE_CODE =  "responseCode";
    
    public boolean postAuthenticateSuccess(Map<String, Object> inArgs, Map<String, Object> outArgs)throws Exception;

}
