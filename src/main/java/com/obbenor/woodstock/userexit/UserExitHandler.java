package com.obbenor.woodstock.userexit;

import com.obbenor.woodstock.util.frame.log.Logger;

/**
 * Base of the handlers a service calls at its user exit points: the service instance and its
 * registered store, which may be null when no store was loaded (then no exit runs).
 */
public abstract class UserExitHandler<S extends UserExitStore<U>, U extends UserExit> {

	protected Logger log = UserExitLogger.getLogger();

	private S store;

	private String instanceName;

	public UserExitHandler(S store, String instanceName) {
		this.store = store;
		this.instanceName = instanceName;
	}

	public S getStore() {
		return store;
	}

	public String getInstanceName() {
		return instanceName;
	}

	/**
	 * The user exit registered for the interface, null when there is none or no store.
	 */
	protected U getUserExitForInterface(String interfaceName) {
		return store == null ? null : store.getUserExit(interfaceName);
	}
}
