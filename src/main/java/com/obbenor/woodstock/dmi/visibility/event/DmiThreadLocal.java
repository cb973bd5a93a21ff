package com.obbenor.woodstock.dmi.visibility.event;

import com.obbenor.woodstock.security.User;

public class DmiThreadLocal {
    private static ThreadLocal tLocalPrincipal  = new ThreadLocal();
    private static ThreadLocal<Boolean> tLocalIsSuperUser = new ThreadLocal<Boolean>();
    
    public static void setPrincipal(String principal) {
		tLocalPrincipal.set(principal);
		// Keep track whether the current principal is a superuser for performance.
		if (principal != null) {
			User user = User.load(principal, false);
			if (user != null)
				tLocalIsSuperUser.set(user.getSuperUser());
			else
				tLocalIsSuperUser.set(false);
		}
		else {
			// A null principal is treated as a superuser action.
			tLocalIsSuperUser.set(true);
		}
	}

    public static String getPrincipal() {
		return (String) tLocalPrincipal.get();
	}
    
    public static Boolean isSuperUser() {
    	return getPrincipal() == null || Boolean.TRUE.equals(tLocalIsSuperUser.get());
    }
}
