/*
 * Declares the hook run before a logged-out user's session is destroyed, and the map keys that its
 * input and output maps share with callers.
 */
package com.obbenor.woodstock.userexit.services.userlogout.interfaces;

import java.util.Map;

public interface IUserLogoutUserExit_beforeSessionDestroyed {

  public static final String KEY_DATA_BEAN = "dataBean";
  /**
   * These output keys are seeded with empty StringBuffers by the invoker in this document, so the
   * hook can append to them.
   */
  public static final String KEY_LOG_BUFFER = "logBuffer";
  public static final String KEY_ERROR_BUFFER = "errorBuffer";
  public static final String KEY_RESPONSE_CODE = "responseCode";
  
  /**
   * beforeSessionDestroyed is called before the logged out user's session is destroyed.
   */
  
  public boolean beforeSessionDestroyed(
    Map<String,Object> inArgs, Map<String,Object> outArgs)
    throws Exception;
  
}
