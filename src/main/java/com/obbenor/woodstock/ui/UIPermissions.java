/*
 * Reads the comma separated "ui" property UsersAllowedToUseServerFileForBP once, when the class
 * loads, and decides from it whether server side file use must be checked per user.
 * isServerFileAllowedForUser then allows every user when the property is unset or empty, and
 * otherwise only users named in the list. getPermissions and isPermissionSet do not consult this
 * list.
 */
package com.obbenor.woodstock.ui;

import com.obbenor.woodstock.util.frame.Manager;

import java.util.Arrays;
import java.util.Properties;

public class UIPermissions extends BaseUIPermissions
{
	static boolean debug = false;
	public static final int READ = 0;
	public static final int WRITE = 1;
	public static final int BLOCKED = -1;
	
	/**
	 * Users from the comma separated "ui" property UsersAllowedToUseServerFileForBP
	 * that may use server side files; null if the property is not set.
	 */
	private static String[] usersAllowedToUseServerFileForBP = null;
	private static boolean needCheckPermissionForServerFileForBP = false;

	static {

		if (BaseUIGlobals.out.debug) {
			BaseUIGlobals.out.logDebug(" [UIPermissions] START");
			debug = true;
		}

		Properties props = Manager.getProperties("ui");
		String strUsersAllowedToUseServerFileForBP = props.getProperty("UsersAllowedToUseServerFileForBP");
		if (strUsersAllowedToUseServerFileForBP != null && !strUsersAllowedToUseServerFileForBP.isEmpty()) {
			if (BaseUIGlobals.out.debug) {
				BaseUIGlobals.out.logDebug("UIPermissions UsersAllowedToUseServerFileForBP=" + strUsersAllowedToUseServerFileForBP);
			}
			// The split keeps spaces around names, so "a, b" yields "a" and " b", and user "b"
			// would not match.
			usersAllowedToUseServerFileForBP = strUsersAllowedToUseServerFileForBP.split(",");
		}

		// A value of only "," splits to an empty array, so no per-user check is applied.
		if (usersAllowedToUseServerFileForBP == null || usersAllowedToUseServerFileForBP.length == 0) {
			needCheckPermissionForServerFileForBP = false;
		} else {
			needCheckPermissionForServerFileForBP = true;
			BaseUIGlobals.out.logDebug("UIPermissions allowServerFileForBP=" + Arrays.asList(usersAllowedToUseServerFileForBP));
		}
	}

	public static long getPermissions()
	{
		return 1;
	}
	public static boolean isPermissionSet(UserAutho auth, String permissionType) throws Exception
	{
		return auth.hasPermission(permissionType);
	}
	
	public static boolean isServerFileAllowedForUser(String user) {
		if (needCheckPermissionForServerFileForBP) {
			// List.contains compares with equals, so a match is exact and case sensitive.
			return Arrays.asList(usersAllowedToUseServerFileForBP).contains(user);
		} else
			return true;
	}
}
