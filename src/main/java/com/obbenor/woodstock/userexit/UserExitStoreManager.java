package com.obbenor.woodstock.userexit;

import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.log.Logger;

import java.util.HashMap;
import java.util.Properties;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * Loads user exit stores from the Spring file mapping and keeps
 * one registered store per service instance.
 * 
 */
public class UserExitStoreManager<T> {
    
    private static String CLASS_NAME = "UserExitStoreManager";
    
    protected Logger log = UserExitLogger.getLogger();
    
    /**
     * This is static and shared by all managers, and it is set by the first constructor that finds
     * the properties file. If the property is absent it stays null, and each later constructor
     * tries again.
     */
    private static String USER_EXIT_BASE_FILE_LOCATION = null;
    
    private static final String PROP_FILE_NAME = "userexit";
    
    private static final String PROP_UE_FILE_LOCATION = "userexit.storesfilelocation";
    
    //Store UserExitStore objects of each service instance
    HashMap <String, T> register = new HashMap <String, T> ();
    
    //ID of the store bean in the Spring file
    String beanID;    
    
    public UserExitStoreManager(String beanID) {
        
        final String METHOD_NAME = ".UserExitStoreManager";
        
        this.beanID = beanID;
        
        if(USER_EXIT_BASE_FILE_LOCATION==null) {
            Properties prop = Manager.getProperties(PROP_FILE_NAME);            
            
            if(prop!=null) {
                USER_EXIT_BASE_FILE_LOCATION = prop.getProperty(PROP_UE_FILE_LOCATION);
                log.logDebug(CLASS_NAME + METHOD_NAME + " USER_EXIT_BASE_FILE_LOCATION = " + USER_EXIT_BASE_FILE_LOCATION);
            }
            else {
                log.logError(CLASS_NAME + METHOD_NAME + " couldn't find property file for " + PROP_FILE_NAME);
            }
        }
    }
    
    /**
     * Loads the store bean from the base file and its "Test" counterpart when that exists.
     * @return the store, or null if the file location is not configured
     */
    protected T getStoreWithGlobalUserExitsLoaded()throws Exception{
        
        final String METHOD_NAME = ".getStoreWithGlobalUserExitsLoaded";
        
        T store=null;
        //This is put here as USER_EXIT_BASE_FILE_LOCATION would be set by call to Constructor
        if(USER_EXIT_BASE_FILE_LOCATION!=null) {
            try {
                
                String testPath = null;
                // The test file, loaded when it exists, is the base file name prefixed with "Test" in the same directory.
                // For example, conf/stores.xml gives file:conf/Teststores.xml, and stores.xml
                // without a '/' gives file:Teststores.xml.
                int dirEnd = USER_EXIT_BASE_FILE_LOCATION.lastIndexOf('/');
                if(dirEnd !=-1) {
                    testPath = "file:" + USER_EXIT_BASE_FILE_LOCATION.substring(0, dirEnd+1) + "Test" + USER_EXIT_BASE_FILE_LOCATION.substring(dirEnd + 1);
                } else {
                    testPath = "file:Test" + USER_EXIT_BASE_FILE_LOCATION;
                }
                if (!new java.io.File(testPath.substring(5)).exists()) {
                    testPath = null;
                }
                ApplicationContext beanFactory=null;
                if (testPath == null) { //no testFile to load so just load the original
                    beanFactory = new FileSystemXmlApplicationContext("file:" + USER_EXIT_BASE_FILE_LOCATION);
                } else {
                    //overloaded Constructor calls refresh()
                    String [] paths = {"file:" + USER_EXIT_BASE_FILE_LOCATION, testPath};                   
                    // Both files go into one context when the Test file exists.
                    beanFactory = new FileSystemXmlApplicationContext(paths);
                }
                // A new context is built on every call, so each store returned is a separate bean
                // instance.
                store = (T) beanFactory.getBean(beanID);
                log.logDebug(CLASS_NAME + METHOD_NAME + " Successfully loaded bean " + beanID);
            } catch(Exception e) {
                log.logError(CLASS_NAME + METHOD_NAME + " Couldn't load store bean from " + USER_EXIT_BASE_FILE_LOCATION + " for ID - " + beanID + " due to " + e);
                throw e;
            }
            
        } else {
            log.logError(CLASS_NAME + METHOD_NAME + " Couldn't load store bean because the " + PROP_UE_FILE_LOCATION + " is not available. ");
        }
        return store;
    }
    
    /**
     * The store must be a UserExitStore because of the cast below. A second registration under the
     * same instance name replaces the first.
     */
    protected void register(String instanceName, T store) {
        final String METHOD_NAME = ".register";
        if(store!=null) {
            ((UserExitStore)store).setInstanceName(instanceName);
            register.put(instanceName, store);
            log.logDebug(CLASS_NAME + METHOD_NAME + " Succesfully registered UserExitStore for service instance " + instanceName);
        } else {
            log.logDebug(CLASS_NAME + METHOD_NAME + " Couldn't register UserExitStore for service instance " + instanceName);
        }
    }
    
    protected void unregister(String instanceName){
        final String METHOD_NAME = ".unregister";
        // Removing a name that was never registered only logs.
        register.remove(instanceName);
        log.logDebug(CLASS_NAME + METHOD_NAME + " Unregistered UserExitStore for service instance " + instanceName);
    }
    
    public T getServiceUserExitStore(String instanceName) {        
        return register.get(instanceName);
    }
}
