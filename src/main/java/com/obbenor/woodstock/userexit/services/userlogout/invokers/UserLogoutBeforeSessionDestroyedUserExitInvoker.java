/*
 * Adapts an implementation of the before-session-destroyed hook to the generic user exit invoker.
 * The constructor copies every property of the user exit into the input map and adds the logout
 * data bean. It also seeds the output map with empty log and error buffers. The map accessors hand
 * out these maps, and userMethod passes whatever maps it receives on to the implementation.
 */
package com.obbenor.woodstock.userexit.services.userlogout.invokers;

import com.obbenor.woodstock.userexit.UserExitInvoker;
import com.obbenor.woodstock.userexit.services.userlogout.UserLogoutDataBean;
import com.obbenor.woodstock.userexit.services.userlogout.UserLogoutUserExit;
import com.obbenor.woodstock.userexit.services.userlogout.interfaces.IUserLogoutUserExit_beforeSessionDestroyed;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 *         Invoker for beforeSessionDestroyed in IUserLogoutUserExit_beforeSessionDestroyed
 *
 */
public class UserLogoutBeforeSessionDestroyedUserExitInvoker extends UserExitInvoker<IUserLogoutUserExit_beforeSessionDestroyed> 
{

  /**
   * Each map is built once in the constructor and returned unchanged by every accessor, so
   * whatever the hook writes stays visible through getOutArguments.
   */
  Map<String,Object> in = null;
  Map<String,Object> out = null;
  
  public UserLogoutBeforeSessionDestroyedUserExitInvoker(UserLogoutUserExit ue, String proxyClass, String instanceName, UserLogoutDataBean dataBean){
    super(ue, proxyClass);
    
    in = new HashMap<String,Object>();
    Enumeration en = ue.props.propertyNames();
    while( en.hasMoreElements() ){
      String name = (String)en.nextElement();
      in.put(name, ue.props.get(name));
    }

    // This is put after the property copy, so a property named dataBean is overwritten by the
    // bean.
    in.put(IUserLogoutUserExit_beforeSessionDestroyed.KEY_DATA_BEAN, dataBean);
    
    out = new HashMap<String,Object>();
    out.put(IUserLogoutUserExit_beforeSessionDestroyed.KEY_LOG_BUFFER, new StringBuffer());
    out.put(IUserLogoutUserExit_beforeSessionDestroyed.KEY_ERROR_BUFFER, new StringBuffer());

  }
  
  @Override
  public boolean userMethod(IUserLogoutUserExit_beforeSessionDestroyed reference, 
    Map<String,Object> inargs,Map<String,Object> outargs) throws Exception{
    
    System.out.println("UserLogoutBeforeSessionDestroyedUserExitInvoker.userMethod()");
    
    return reference.beforeSessionDestroyed(inargs, outargs);
  }

  @Override
  protected Map<String, Object> returnInputArgumentMap() {
    return in;
  }

  @Override
  protected Map<String, Object> returnOutputArgumentMap() {
    return out;
  }
  
  @Override
  public Map<String, Object> getOutArguments(){
    return out;
  }

}
