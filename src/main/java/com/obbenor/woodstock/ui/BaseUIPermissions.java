package com.obbenor.woodstock.ui;

import com.obbenor.woodstock.security.User;

/**
 * The access a user of the UI has to a permission: -1 none (blocked), 0 read, 1 write.
 */
public class BaseUIPermissions {

	/**
	 * 1 when the user may write under the permission, 0 when only read, -1 when the user has it
	 * not (or is disabled or unknown).
	 */
	public static int checkPermission(UserAutho autho, String permission) {
		if (autho == null || !autho.hasPermission(permission))
			return -1;
		User u = autho.getUser();
		if (u.canWrite(permission))
			return 1;
		return u.canRead(permission) ? 0 : -1;
	}
}
