/*
 * Base class for proxies that run one user exit method across every implementation configured on a
 * UserExit. call builds references from the factory singleton using each implementation's
 * Properties. It then invokes userMethod on each reference in list order, passing a read-only view
 * of the input map and the subclass's output map, and stops at the first false. An exception turns
 * into the UserExit's return.on.exception value. Total time is compared with its threshold for
 * logging only. Because it is a Callable<Boolean>, an instance can be passed to UserExit.execute.
 */
package com.obbenor.woodstock.userexit;

import com.obbenor.woodstock.util.frame.log.Logger;
import com.pelmevel.ycp.core.PLTUserExitFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Abstract base class that is used by all proxies of user exit implementations.
 * 
 */

public abstract class UserExitInvoker<R> implements Callable<Boolean>{

    private static final String CLASS_NAME = "UserExitInvoker";
    
    protected Logger log = UserExitLogger.getLogger();   
    
    /**
     * Read on every call for the implementation list, the per-implementation properties, the
     * exception policy and the threshold.
     */
    private UserExit ue = null;
    
    /**
     * Passed to the factory together with the interface name when each reference is built.
     */
    private String proxyClass = null;
    
    public UserExitInvoker(UserExit ue, String proxyClass) {
        this.ue = ue;
        this.proxyClass = proxyClass;
    }       
    
    /**
     * Returning false stops the chain; throwing ends it with the return.on.exception value.
     */
    public abstract boolean userMethod(R resource, Map<String, Object> inArguments, Map<String, Object> outArguments) throws Exception;   
    
    // Returns the input arguments passed to each implementation.
    protected abstract Map<String, Object> returnInputArgumentMap();
    
    // Returns the map that receives the implementation output arguments.
    protected abstract Map<String, Object> returnOutputArgumentMap();
    
    //After userMethod is called for all implementations this method is reponsible for returning output arguments. 
    public abstract Map<String, Object> getOutArguments();
    
    @Override
    public Boolean call() throws Exception {
        
        final String METHOD_NAME = ".call";

        boolean successful = true;

        long totalCallTime = 0;
        
        // Rebuilt on every call, so changes to the implementation list take effect on the next
        // call.
        ArrayList<R> references = getAllReferences();
        
        log.logDebug("UserExitInvoker.call starting execution of implementation chain for interface " + ue.getInterfaceName()); 

        try {          
            
            for(int loopi=0; loopi < references.size() && successful; loopi++) {         
                
                R reference=references.get(loopi);
                // Checking the debug flag first avoids building the message string when debug
                // logging is off.
                if(log.debug) {
                    log.logDebug("UserExitInvoker.call executing reference " + reference + " for " + ue.getInterfaceName());   
                }
                
                long startTime = System.currentTimeMillis();
                long call_time = 0;
                // Both maps are fetched from the subclass on each iteration. Only the input map is
                // wrapped read-only; the output map is passed as returned.
                successful = userMethod(references.get(loopi),  Collections.unmodifiableMap(returnInputArgumentMap()), returnOutputArgumentMap());
                call_time = System.currentTimeMillis() - startTime;
                totalCallTime+=call_time;                
            }            
        } catch (Exception e) {                           
            log.logError("UserExitInvoker.call exception while executing  user exit chain for interface " + ue.getInterfaceName() + ". return.on.exception value = " + ue.isReturnOnException() + "\n" + "Exception: " + e);
            
            e.printStackTrace();
            
            // Same policy as UserExit.execute: an exception from any reference ends the chain.
            successful = ue.isReturnOnException();
        }
        
        // The threshold affects only which log line is written, not the result.
        if(totalCallTime < ue.getThresholdTime()) {
            log.logDebug("UserExitInvoker.call implementation chain call for interface " + ue.getInterfaceName() + " took " + totalCallTime + " ms");
        }
        else {
            log.logError("UserExitInvoker.call Executuion time threshold crossed for implementation chain call for interface " + ue.getInterfaceName() + ". It took " + totalCallTime + " ms against threshold value " + ue.getThresholdTime() + " ms");
        }

        return successful;
    }

    private ArrayList<R> getAllReferences() {           
        
        ArrayList<R> references = new ArrayList<R>();
        
        final String METHOD_NAME = ".getAllReferences";
        
        // A null ue yields an empty list.
        if(ue!=null) {
            List<String> impls = ue.getImplementations();
           
            log.logDebug("UserExitInvoker.getAllReferences Total implementations found = " + impls.size()); 
            
            PLTUserExitFactory factory = PLTUserExitFactory.getInstance();
            for(int loopi = 0; loopi < impls.size(); loopi++) {
                // References for which the factory returns null are skipped, so the list can be
                // shorter than the implementation list. The cast below is unchecked, so a
                // mismatched object is not rejected here.
                Object tmpObj = factory.getUserExit(ue.getInterfaceName(), proxyClass, ue.getProprtiesByImplementationName(impls.get(loopi)));                
                if(tmpObj!=null) {
                    references.add((R) tmpObj);
                }
            }            
        }
        
        return references;
    }

}
