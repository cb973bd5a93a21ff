package com.obbenor.woodstock.userexit;

import com.obbenor.woodstock.userexit.exception.InvalidUserExitParameterException;
import com.obbenor.woodstock.util.frame.log.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The user exits of one service, by interface name, as the Spring file of the userexit property
 * set declares them (property userExits: a map from interface class name to its UserExit bean).
 * Each exit is validated against its interface when it is set; one that fails is left out.
 */
public class UserExitStore<U extends UserExit> {

	private static final String CLASS_NAME = "UserExitStore";

	protected Logger log = UserExitLogger.getLogger();

	private String instanceName;

	private Map<String, U> userExits = new HashMap<String, U>();

	public void setUserExits(Map<String, U> exits) {
		Map<String, U> valid = new HashMap<String, U>();
		if (exits != null) {
			for (Iterator<Map.Entry<String, U>> it = exits.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, U> e = it.next();
				try {
					e.getValue().validate(e.getKey());
					valid.put(e.getKey(), e.getValue());
				} catch (InvalidUserExitParameterException ex) {
					log.logError(CLASS_NAME + ".setUserExits user exit for " + e.getKey() + " left out: " + ex.getMessage());
				}
			}
		}
		userExits = valid;
	}

	public Map<String, U> getUserExits() {
		return userExits;
	}

	/**
	 * The user exit of an interface, null when the store has none.
	 */
	public U getUserExit(String interfaceName) {
		return userExits.get(interfaceName);
	}

	public String getInstanceName() {
		return instanceName;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}
}
