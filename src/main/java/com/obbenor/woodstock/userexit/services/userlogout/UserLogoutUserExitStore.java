/*
 * Typed store that holds the logout user exits for one service instance.
 */
package com.obbenor.woodstock.userexit.services.userlogout;

import com.obbenor.woodstock.userexit.UserExitStore;

public class UserLogoutUserExitStore extends UserExitStore<UserLogoutUserExit>
{
    private static final String CLASS_NAME = "UserLogoutExitStore";
}
