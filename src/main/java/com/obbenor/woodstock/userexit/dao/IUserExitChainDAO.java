package com.obbenor.woodstock.userexit.dao;

import com.obbenor.woodstock.userexit.entities.UserExitChain;
import com.obbenor.woodstock.userexit.exception.UserExitException;

/**
 * Reads the implementation chains registered for user exit interfaces outside the Spring files.
 */
public interface IUserExitChainDAO {

	/**
	 * The chain of the interface, null when none is registered.
	 */
	UserExitChain get(String interfaceName) throws UserExitException;
}
