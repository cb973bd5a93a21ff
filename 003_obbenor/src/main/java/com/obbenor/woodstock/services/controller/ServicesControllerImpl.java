package com.obbenor.woodstock.services.controller;

import com.obbenor.woodstock.services.ServiceInfo;
import com.obbenor.woodstock.util.frame.Manager;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The services of the property set "services": <name>.class names the IService class of the
 * service <name>, <name>.type its kind (default "S"), and <name>.parm.<parm> the default value
 * of a parameter.
 */
public class ServicesControllerImpl implements ServicesController {

	private static ServicesControllerImpl instance;

	private final Map services = new HashMap();

	public static synchronized ServicesControllerImpl getInstance() {
		if (instance == null) {
			instance = new ServicesControllerImpl();
			instance.load();
		}
		return instance;
	}

	private void load() {
		Properties p = Manager.getProperties("services");
		if (p == null) {
			return;
		}
		Enumeration e = p.propertyNames();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			if (!key.endsWith(".class")) {
				continue;
			}
			String name = key.substring(0, key.length() - ".class".length());
			Properties parms = new Properties();
			String prefix = name + ".parm.";
			Enumeration e2 = p.propertyNames();
			while (e2.hasMoreElements()) {
				String k = (String) e2.nextElement();
				if (k.startsWith(prefix)) {
					parms.setProperty(k.substring(prefix.length()), p.getProperty(k).trim());
				}
			}
			String type = p.getProperty(name + ".type", "S").trim();
			services.put(name, new ServiceInfo(name, p.getProperty(key).trim(), type, parms));
		}
	}

	public ServiceInfo getService(String name) {
		return (ServiceInfo) services.get(name);
	}

	/** the activities under way in this JVM, by key */
	private final Map activities = new HashMap();

	/**
	 * Records an activity under way (e.g. a process start from a listener) until
	 * unregisterActivity.
	 */
	public ActivityData registerActivity(String siiName, String activity, String contextData, String progressData, String wfId) {
		ActivityData ad = new ActivityData();
		ad.setSIIName(siiName);
		ad.setActivity(activity);
		ad.setContextData(contextData);
		ad.setProgressData(progressData);
		ad.setWfId(wfId);
		synchronized (activities) {
			activities.put(ad.getKey() != null ? ad.getKey() : String.valueOf(System.identityHashCode(ad)), ad);
		}
		return ad;
	}

	public boolean unregisterActivity(ActivityData ad) {
		synchronized (activities) {
			return activities.values().remove(ad);
		}
	}
}
