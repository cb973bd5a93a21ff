/*
 * Holds the configuration for a chain of implementations of one user exit interface and runs that
 * chain. setGeneralParameters reads the pool, queue, wait, exception and threshold settings,
 * checks their ranges, and passes the remaining properties to the subclass. validate loads the
 * interface, checks its method signatures, may replace the implementation list from the chain DAO,
 * and then keeps only implementations that can be loaded and implement the interface, building a
 * Properties entry for each one. Those entries copy poolSize, queueLength and waitTime, so
 * setGeneralParameters must run before validate for configured values to reach them. execute runs
 * callables in order and stops at the first false result.
 */
package com.obbenor.woodstock.userexit;

import com.obbenor.woodstock.userexit.dao.IUserExitChainDAO;
import com.obbenor.woodstock.userexit.entities.UserExitChain;
import com.obbenor.woodstock.userexit.exception.InvalidUserExitParameterException;
import com.obbenor.woodstock.userexit.exception.UserExitException;
import com.obbenor.woodstock.util.frame.log.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

public abstract class UserExit {

    private static String CLASS_NAME = "UserExit";

    /**
     * Key under which initializeUserExitProperties stores the implementation class name in each
     * per-implementation Properties.
     */
    private static final String PARAM_IMPLEMENTATION = "ue.impl"; //Interface Implementor

    /**
     * The five general keys are read and then removed from the caller's Properties, so
     * setSepcificParameters never sees them.
     */
    private static final String PARAM_POOL_SIZE = "pool.size";

    private static final String PARAM_MAX_QUEUE_LENGTH = "maximum.queue.length";

    private static final String PARAM_WAIT_TIME = "wait.time";

    private static final String PARAM_RETURN_ON_EXCEPTION = "return.on.exception";

    private static final String PARAM_THRESHOLD_TIME = "execution.threshold.time";

    private static final int DEFAULT_WAIT_TIME = 60;

    private static final int DEFAULT_QUEUE_LENGTH = 500;

    private static final int DEFAULT_POOL_SIZE = 100;

    private static final boolean DEFAULT_RETURN_ON_EXCEPTION = true;

    /**
     * Compared against the summed wall-clock milliseconds in execute. The default equals
     * MAX_THRESHOLD_TIME, so it is itself in range.
     */
    private static final int DEFAULT_THRESHOLD_TIME = 600000; //in ms

    /**
     * Loaded reflectively by the no-arg constructor. If it cannot be loaded, userExitChainDAO
     * stays null, and validate only logs a warning and keeps the list given to setImplementations.
     */
    private final static String DEFAULT_UECHAINDAO_IMPL = "com.obbenor.woodstock.userexit.dao.UserExitChainDAOXapiImpl";

    /**
     * MIN and MAX bounds are inclusive. A value outside them falls back to the default instead of
     * being clamped to the nearest bound.
     */
    private static final int MAX_WAIT_TIME = 600;

    private static final int MIN_WAIT_TIME = 1;

    private static final int MAX_POOL_SIZE = 200;

    private static final int MIN_POOL_SIZE = 1;

    private static final int MAX_QUEUE_LENGTH = 2000;

    private static final int MIN_QUEUE_LENGTH = 1;

    private static final int MAX_THRESHOLD_TIME = 600000; //in millisecs
    
    private static final int MIN_THRESHOLD_TIME = 1; 

    protected Logger log = UserExitLogger.getLogger();

    /**
     * Keyed by implementation class name and filled only by initializeUserExitProperties.
     * Implementations removed during validation get no entry.
     */
    private HashMap<String, Properties> userExitProperties = new HashMap<String, Properties>();

    private String interfaceName = null;

    /**
     * Starts null, and validateImplementors throws while it is still null. Validation removes
     * invalid entries from this same list, so a list passed to setImplementations is changed by
     * validate.
     */
    private List<String> implementations;

    private int poolSize = DEFAULT_POOL_SIZE;

    private int queueLength = DEFAULT_QUEUE_LENGTH;

    private int waitTime = DEFAULT_WAIT_TIME;

    private boolean returnOnException = DEFAULT_RETURN_ON_EXCEPTION;

    private int thresholdTime = DEFAULT_THRESHOLD_TIME;
    
    /**
     * Stays null when the default DAO class could not be loaded, or when null is injected.
     */
    private IUserExitChainDAO userExitChainDAO = null;

    public UserExit() {
        //Load the default chain DAO reflectively; without it external implementations are not looked up
        try {
            Class clazz =  Class.forName(DEFAULT_UECHAINDAO_IMPL);
            // newInstance needs an accessible no-arg constructor. Any Exception from loading,
            // instantiating or casting is caught below, which leaves the DAO null.
            userExitChainDAO = (IUserExitChainDAO)clazz.newInstance();      
        } catch (Exception e) {
            log.logError(CLASS_NAME + " UserExit framework is disabled because " + DEFAULT_UECHAINDAO_IMPL + " could not be found / instantiated.");
        }
    }
    
    public UserExit(IUserExitChainDAO chainDao) {
        // A null DAO is accepted. validate then logs a warning and skips the external lookup.
        userExitChainDAO = chainDao;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public List<String> getImplementations() {
        return implementations;
    }

    //Return all properties of a given Implementation name
    public Properties getProprtiesByImplementationName(String implementationName) {
        // Entries are added only for names that passed validateImplementors.
        return userExitProperties.get(implementationName);  //could return null
    }

    public boolean isReturnOnException() {
        return returnOnException;
    }

    public int getThresholdTime() {
        return thresholdTime;
    }

    //Called to validate and set values of common User Exit properties
    public void setGeneralParameters(Properties generalParameters) {

        this.poolSize = getValidatedIntegerFromString(
            PARAM_POOL_SIZE,
            (String) generalParameters.get(PARAM_POOL_SIZE),
            MAX_POOL_SIZE,
            MIN_POOL_SIZE,
            DEFAULT_POOL_SIZE);
        generalParameters.remove(PARAM_POOL_SIZE);

        this.queueLength =
            getValidatedIntegerFromString(
                PARAM_MAX_QUEUE_LENGTH,
                (String) generalParameters.get(PARAM_MAX_QUEUE_LENGTH),
                MAX_QUEUE_LENGTH,
                MIN_QUEUE_LENGTH,
                DEFAULT_QUEUE_LENGTH);
        generalParameters.remove(PARAM_MAX_QUEUE_LENGTH);

        this.waitTime = getValidatedIntegerFromString(
            PARAM_WAIT_TIME,
            (String) generalParameters.get(PARAM_WAIT_TIME),
            MAX_WAIT_TIME,
            MIN_WAIT_TIME,
            DEFAULT_WAIT_TIME);
        generalParameters.remove(PARAM_WAIT_TIME);

        //Process return.on.exception
        this.returnOnException =
            getValidatedBooleanFromString(
                PARAM_RETURN_ON_EXCEPTION,
                (String) generalParameters.get(PARAM_RETURN_ON_EXCEPTION),
                DEFAULT_RETURN_ON_EXCEPTION);
        generalParameters.remove(PARAM_RETURN_ON_EXCEPTION);

        this.thresholdTime = getValidatedIntegerFromString(
            PARAM_THRESHOLD_TIME,
            (String) generalParameters.get(PARAM_THRESHOLD_TIME),
            MAX_THRESHOLD_TIME,
            MIN_THRESHOLD_TIME,
            DEFAULT_THRESHOLD_TIME);
        generalParameters.remove(PARAM_THRESHOLD_TIME);

        setSepcificParameters(generalParameters); //now pass what is left to the specific implementation
    }

    /**
     * Receives the same Properties object that was passed to setGeneralParameters, minus the five
     * general keys.
     */
    protected abstract void setSepcificParameters(Properties generalParameters);

    public void setImplementations(List<String> implementations) {
        this.implementations = implementations;
    }

    public void validate(String interfaceName) throws InvalidUserExitParameterException {
        final String METHOD_NAME = ".validate";
        // Set before any check, so interfaceName keeps the new value even when validation throws.
        this.interfaceName = interfaceName;

        log.logDebug(CLASS_NAME + METHOD_NAME + " Validating user exit for interface " + interfaceName);

        Class myInterface = null;

        //Check if interface class is valid
        try {

            // Uses the calling thread's context class loader, so the interface must be visible to
            // it.
            myInterface = Thread.currentThread().getContextClassLoader().loadClass(interfaceName);

            //If interface class available then check if it has all methods returning boolean only
            Method[] methods = myInterface.getMethods();

            // Fails fast: the first method that breaks a rule throws, and the remaining methods
            // are not checked.
            for (Method method : methods) {
                if (method.getReturnType() != Boolean.TYPE) {
                    log.logError(
                        CLASS_NAME
                            + METHOD_NAME
                            + " Invalid return type "
                            + method.getReturnType().getCanonicalName()
                            + " (only boolean is allowed) for method "
                            + method.getName()
                            + " in interface "
                            + interfaceName);
                    throw new InvalidUserExitParameterException("interface", "All methods in interface must have boolean return type only");
                }
                if (method.getExceptionTypes().length == 0) { //every method must declare an exception
                    log.logError(
                        CLASS_NAME
                            + METHOD_NAME
                            + " Method signature for "
                            + method.getName()
                            + " in interface "
                            + interfaceName
                            + "must throw an Exception");
                    throw new InvalidUserExitParameterException("interface", "All method signatures in interface must throw an Exception");
                }
            }

            log.logDebug(CLASS_NAME + METHOD_NAME + " interface class " + interfaceName + " loaded successfully");

            try {
                // An external chain replaces the list only when it has at least one item. A
                // missing or empty chain keeps the list set through setImplementations.
                if(userExitChainDAO!=null) {
                    UserExitChain chain = userExitChainDAO.get(interfaceName);
                    if(chain!=null) {
                        List<String> implementations = new ArrayList<String>();
                        for(UserExitChain.Item item : chain.getItems()) {
                            log.logDebug(CLASS_NAME + METHOD_NAME + " interface class " + interfaceName + " found external implementation " + item.getImplementation());
                            implementations.add(item.getImplementation());
                        }
                        if(implementations.size()>0) {
                            setImplementations(implementations);
                        }
                    }
                } else {
                    log.logWarn(CLASS_NAME + METHOD_NAME + "No user exit chain DAO is defined");
                }
            } catch (UserExitException e) {
                log.logException(CLASS_NAME + METHOD_NAME + "Failed to load external implementations",e);
                throw new InvalidUserExitParameterException("implementations", "Failed to load external implementations",e);
            }

            // Runs whether or not the DAO supplied implementations.
            validateImplementors(myInterface);

        } catch (ClassNotFoundException e) {
            // Reached only when the interface itself cannot be loaded. Implementation load
            // failures are caught inside validateImplementors.
            log.logError(CLASS_NAME + METHOD_NAME + " Can't load interface class " + interfaceName + " " + e);
            throw new InvalidUserExitParameterException("interface", "Interface class could not be loaded. Please check if you have mentioned interface name correctly");
        }
    }

    private void validateImplementors(Class myInterface) throws InvalidUserExitParameterException {

        // A null list throws. An empty list returns without building any properties and without
        // throwing.
        if (implementations == null) {
            throw new InvalidUserExitParameterException("implementations", "No implementor class names have been set for this interface");
        }
        if( implementations.size()==0 ) {
            return;
        }

        final String METHOD_NAME = ".validateImplementors";
        log.logDebug(CLASS_NAME + METHOD_NAME + " Starting validation of implementors for interface " + myInterface.getCanonicalName());

        //Catch any implementor class not found exception and remove the implementor from list
        boolean found;
        Class myClass, myImplementedInterfaces[];

        String implementationName;
        // Entries are removed in place, so loopImpl is decremented to re-examine the element that
        // shifts into the freed slot. For [A,B,C] with B invalid at index 1: B is removed,
        // loopImpl goes back to 0, then steps to 1, which now holds C.
        for (int loopImpl = 0; loopImpl < implementations.size(); loopImpl++) {
            found = false; //reset
            implementationName = implementations.get(loopImpl);
            try {
                // NoClassDefFoundError is caught as well as ClassNotFoundException. This covers a
                // class that is present but has a dependency that cannot be resolved.
                myClass = Thread.currentThread().getContextClassLoader().loadClass(implementationName);

                log.logDebug(CLASS_NAME + METHOD_NAME + " Implementation " + implementationName + " loaded successfully");
                
                //Check if class is an implementor of myInterface
                myImplementedInterfaces = myClass.getInterfaces();
                // getInterfaces lists only interfaces the class declares directly. An interface
                // reached through a superclass or a superinterface does not set found. Matching is
                // by canonical name.
                for (int loopi = 0; loopi < myImplementedInterfaces.length && (!found); loopi++) {
                    if (myImplementedInterfaces[loopi].getCanonicalName().equals(myInterface.getCanonicalName())) {
                        found = true;
                        log.logDebug(CLASS_NAME + METHOD_NAME + " Implementation " + implementationName + " have implemented required interface");
                    }
                }
            } catch (ClassNotFoundException e) {
                //implementation class can't be loaded
                log.logError(CLASS_NAME + METHOD_NAME + " Implementation class " + implementationName + " can't be loaded " + e);
            } catch (NoClassDefFoundError e) {
                //implementation class can't be loaded
                log.logError(CLASS_NAME + METHOD_NAME + " Implementation class " + implementationName + " can't be loaded " + e);
            }

            // found is false both when loading failed and when the interface is not directly
            // declared.
            if (!found) {
                //remove the implementor class
                implementations.remove(loopImpl);
                loopImpl--; //because array size decreased
                log.logDebug(
                    CLASS_NAME
                        + METHOD_NAME
                        + " invalid implementation class as either it does not implement required interface or couldn't be loaded");
                continue;
            }

            //Implementation is valid so prepare user exit properties
            initializeUserExitProperties(implementationName);
        }

        // Reached after all removals. If every entry was dropped, validation fails here.
        if (implementations.size() > 0) {
            log.logDebug(CLASS_NAME + METHOD_NAME + " total " + implementations.size() + " valid implementations found");
            log.logDebug(CLASS_NAME + METHOD_NAME + " Finished validation of implementors for interface " + myInterface.getCanonicalName());
        } else {
            //No valid implementations found
            log.logDebug(CLASS_NAME + METHOD_NAME + " no valid implementations found/loaded for this interface");
            throw new InvalidUserExitParameterException(
                "implementations",
                "No valid implementor class could be found/loaded. "
                    + "Please check if you have mentioned implementor name correctly and implements "
                    + myInterface.getCanonicalName()
                    + " interface and it has been added to classpath");
        }        
    }

    //Sets all parameters for each valid implementation.
    private void initializeUserExitProperties(String implementation) {

        final String METHOD_NAME = ".initializeUserExitProperties";

        log.logDebug(CLASS_NAME + METHOD_NAME + " Preparing properties for user exit for implementation " + implementation);

        // Snapshots poolSize, queueLength and waitTime at validation time, so a later
        // setGeneralParameters call does not update existing entries. return.on.exception and the
        // threshold are not copied; they are read through the getters.
        Properties props = new Properties();
        props.setProperty(PARAM_IMPLEMENTATION, implementation);

        props.setProperty(PARAM_POOL_SIZE, "" + poolSize);
        props.setProperty(PARAM_MAX_QUEUE_LENGTH, "" + queueLength);
        props.setProperty(PARAM_WAIT_TIME, "" + waitTime);

        // A duplicate name in the list passes validation each time, but the map keeps one entry
        // for it.
        userExitProperties.put(implementation, props);

        log.logDebug(CLASS_NAME + METHOD_NAME + " poolSize value is : " + poolSize);
        log.logDebug(CLASS_NAME + METHOD_NAME + " queueLength value is : " + queueLength);
        log.logDebug(CLASS_NAME + METHOD_NAME + " waitTime value is : " + waitTime);

        log.logDebug(CLASS_NAME + METHOD_NAME + " Properties prepared for user exit for implementation: " + implementation);
    }

    //Calls the callables in order until one of them returns false
    public boolean execute(ArrayList<Callable<Boolean>> callables) {

        final String METHOD_NAME = ".execute";

        // Starts true, so an empty list returns true without calling anything.
        boolean successful = true;

        long totalCallTime = 0;

        log.logDebug("UserExit.execute starting execution of implementation chain for interface " + interfaceName); 

        try {          
            
            // The loop condition stops the chain after the first false result, and later callables
            // are not called.
            for(int loopi=0; loopi < callables.size() && successful; loopi++) {                
                long startTime = System.currentTimeMillis();
                long call_time = 0;
                successful = callables.get(loopi).call().booleanValue();
                // Time is added only for calls that return. A callable that throws adds nothing to
                // totalCallTime.
                call_time = System.currentTimeMillis() - startTime;
                totalCallTime+=call_time;                
            }            
        } catch (Exception e) {                           
            log.logError("UserExit.execute exception while executing  user exit chain for interface " + interfaceName + ". return.on.exception value = " + returnOnException + "\n" + "Exception: " + e);            
            // Any Exception ends the chain, and the result becomes returnOnException. With the
            // default true, a chain whose first callable throws still returns true.
            successful = returnOnException;
        }
        
        // Only logging depends on the threshold; the result is unchanged. A total equal to the
        // threshold counts as crossed. For example, two calls of 300000 ms total 600000, which is
        // not below 600000, so the error is logged.
        if(totalCallTime < thresholdTime) {
            log.logDebug("UserExit.execute implementation chain call for interface " + interfaceName + " took " + totalCallTime + " ms");
        }
        else {
            log.logError("UserExit.execute Executuion time threshold crossed for implementation chain call for interface " + interfaceName + ". It took " + totalCallTime + " ms against threshold value " + thresholdTime + " ms");
        }

        return successful;
    }

    /**
     * Trims the input before parsing. For pool.size, " 150 " gives 150, while "0" (below the
     * minimum) and "abc" both give 100. Null or blank input returns the default without logging.
     */
    protected int getValidatedIntegerFromString(String var_name, String input, int max_val, int min_val, int default_val) {
        // If input is not set then use default
        int value = default_val;

        if (input != null) {
            input = input.trim();
            if (input.length() > 0) { //In case of empty string use default
                try {
                    value = Integer.parseInt(input);
                    if (value < min_val || value > max_val) {
                        // Reuses the parse-failure path, so an out-of-range value is logged and
                        // replaced by the default in the same way as unparsable text.
                        throw new NumberFormatException("out of range value");
                    }
                } catch (NumberFormatException e) {
                    log.logDebug(CLASS_NAME + " Invalid value for " + var_name + ", expected is an integer value between " + min_val + " and " + max_val + ". Using default value " + default_val + " " + e);
                    value = default_val;
                }
            }
        }
        return value;

    }

    /**
     * Trims the input and compares case-insensitively, so " FALSE " gives false. Null returns the
     * default without logging. Any other text returns the default and logs it.
     */
    protected boolean getValidatedBooleanFromString(String var_name, String input, boolean default_val) {
        // If input is not set then use default
        boolean value = default_val;

        if (input != null) {
            input = input.trim();
            if (input.equalsIgnoreCase("true")) {
                value = true;
            } else if (input.equalsIgnoreCase("false")) {
                value = false;
            } else {
                log.logDebug(CLASS_NAME + " Invalid value for " + var_name + ", expected is a boolean. Using default value " + default_val);
            }
        }
        return value;
    }

    public IUserExitChainDAO getUserExitChainDAO() {
        return userExitChainDAO;
    }

    /**
     * Takes effect only if called before validate, which is where the DAO is read.
     */
    public void setUserExitChainDAO(IUserExitChainDAO userExitChainDAO) {
        this.userExitChainDAO = userExitChainDAO;
    }  
    
    
    
}
