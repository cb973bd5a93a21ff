package com.obbenor.woodstock.services;

import java.util.Properties;

/**
 * A configured service: its name, the IService class that runs it, its kind and its default
 * parameters.
 */
public class ServiceInfo {
	private String name;
	private String className;
	private String littleAType;
	private Properties parms;

	public ServiceInfo(String name, String className, String littleAType, Properties parms) {
		this.name = name;
		this.className = className;
		this.littleAType = littleAType;
		this.parms = parms;
	}

	public String getName() {
		return name;
	}

	public String getClassName() {
		return className;
	}

	/** The kind of service: "S" for a step service, "SL"/"SF" for adapters. */
	public String getLittleAType() {
		return littleAType;
	}

	/**
	 * The configured instance of the service (SII: its row, else its lines in the property set
	 * services), null when there is none.
	 */
	public SII getSII() {
		return SII.get(name, false);
	}

	/**
	 * Whether the service is enabled: its instance is active (ACTIVE_STATUS 1); a service
	 * without an instance is.
	 */
	public boolean isActive() {
		SII sii = getSII();
		return sii == null || sii.getActiveStatus() == 1;
	}

	/** The default value of a parameter, null when none is configured. */
	public String getParm(String parm) {
		return parms.getProperty(parm);
	}
}
