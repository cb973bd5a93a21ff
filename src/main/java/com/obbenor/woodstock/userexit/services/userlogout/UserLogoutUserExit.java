/*
 * Holds a registered logout user exit and keeps its configuration properties for the invokers to
 * read.
 */
package com.obbenor.woodstock.userexit.services.userlogout;

import com.obbenor.woodstock.userexit.UserExit;

import java.util.Properties;

public class UserLogoutUserExit extends UserExit {
    private static final String CLASS_NAME = "UserLogoutUserExit";
    /**
     * Stays null until setSepcificParameters runs, and invokers enumerate it.
     */
    public  Properties props = null;

    /**
     * Keeps the given properties object itself rather than a copy.
     */
    protected void setSepcificParameters(Properties properties) 
    {
    	props = properties;
    	log.logDebug(CLASS_NAME+ " Finished generic validations, performing UserLogout User Exit specific validations");
    }

}
