package com.obbenor.woodstock.services.controller;

import com.obbenor.woodstock.services.IAdapterImpl;
import com.obbenor.woodstock.services.IAdapterRMI;
import com.obbenor.woodstock.services.SDI;
import com.obbenor.woodstock.services.SII;
import com.obbenor.woodstock.services.ServiceInfo;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jndi.JNDIService;
import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.workflow.engine.WorkFlowEngineRMIImpl;

import java.rmi.Remote;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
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

	private WorkFlowEngineRMIImpl engine = null;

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

	/**
	 * Starts the controller of the node (its SIStartup "sc"): binds the engine for other JVMs as
	 * "WorkFlowEngineRMI" in the node's registry.
	 */
	public String startup(String name, Hashtable args) throws Exception {
		engine = new WorkFlowEngineRMIImpl();
		JNDIService.rebindRMI("WorkFlowEngineRMI", UnicastRemoteObject.exportObject(engine, 0));
		startAdapters();
		return services.size() + " services, WorkFlowEngineRMI bound";
	}

	/** Reads the service of the name again from the property set services (dropped when gone). */
	public synchronized void refreshSDI(String name) {
		Properties p = Manager.getProperties("services");
		String cls = p == null ? null : p.getProperty(name + ".class");
		if (cls == null) {
			services.remove(name);
			return;
		}
		Properties parms = new Properties();
		String prefix = name + ".parm.";
		Enumeration e = p.propertyNames();
		while (e.hasMoreElements()) {
			String k = (String) e.nextElement();
			if (k.startsWith(prefix)) {
				parms.setProperty(k.substring(prefix.length()), p.getProperty(k).trim());
			}
		}
		services.put(name, new ServiceInfo(name, cls.trim(), p.getProperty(name + ".type", "S").trim(), parms));
	}

	/**
	 * The service of that name: from the property set services, else its configured instance
	 * (SII) with the class of its definition and the instance's parameters; null when neither.
	 */
	public ServiceInfo getService(String name) {
		ServiceInfo si;
		synchronized (this) {
			si = (ServiceInfo) services.get(name);
		}
		SII sii = si == null && name != null ? SII.get(name, false) : null;
		SDI sdi = sii == null ? null : sii.getSDI();
		return sdi == null ? si : new ServiceInfo(name, sdi.getClassName(), sdi.getLittleAType(), sii.getParms());
	}

	/** The service of that name (getService). */
	public ServiceInfo getServiceInfo(String name) {
		return getService(name);
	}

	/**
	 * The names of the configured adapters (services of kind "SF" or "SL"), sorted.
	 */
	public synchronized String[] listAdapters() {
		java.util.TreeSet names = new java.util.TreeSet();
		java.util.Iterator it = services.values().iterator();
		while (it.hasNext()) {
			ServiceInfo si = (ServiceInfo) it.next();
			if ("SF".equals(si.getLittleAType()) || "SL".equals(si.getLittleAType())) {
				names.add(si.getName());
			}
		}
		return (String[]) names.toArray(new String[names.size()]);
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

	/** Whether adapters audit their status changes (property set services, audit=true). */
	public static boolean audit = "true".equalsIgnoreCase(Manager.getProperty("services", "audit"));

	/** the threads working in adapters: registration key -> { lookup name, thread } */
	private final Map adapterThreads = new HashMap();

	/**
	 * Records that the current thread works in the adapter lookupName, under key, until
	 * unregisterThread.
	 */
	public void rmiRegister(String key, String lookupName) {
		synchronized (adapterThreads) {
			adapterThreads.put(key, new Object[] { lookupName, Thread.currentThread() });
		}
	}

	/** Drops one registration of the current thread. */
	public void unregisterThread() {
		unregisterThread(Thread.currentThread());
	}

	/** Drops one registration of the thread. */
	public void unregisterThread(Thread th) {
		synchronized (adapterThreads) {
			for (Iterator it = adapterThreads.values().iterator(); it.hasNext();) {
				if (((Object[]) it.next())[1] == th) {
					it.remove();
					return;
				}
			}
		}
	}

	/** Interrupts a thread working in an adapter. */
	public void interruptService(Thread th) {
		th.interrupt();
	}

	/**
	 * Told by an adapter that it has shut down: drops the registrations of its threads.
	 */
	public synchronized void isShutdown(String lookupName) {
		isShutdownUnsynchronized(lookupName, true);
	}

	/**
	 * As isShutdown, without holding the controller (an adapter shutting down synchronously
	 * calls it from the controller's own stop); the registrations are dropped when dropThreads.
	 */
	public void isShutdownUnsynchronized(String lookupName, boolean dropThreads) {
		if (!dropThreads) {
			return;
		}
		synchronized (adapterThreads) {
			for (Iterator it = adapterThreads.values().iterator(); it.hasNext();) {
				if (lookupName.equals(((Object[]) it.next())[0])) {
					it.remove();
				}
			}
		}
	}

	/** the adapters started in this JVM: lookup name -> adapter (an IAdapterImpl) */
	private final Map implTable = new HashMap();

	/**
	 * Starts the adapter of every service of kind SL or SF (property set services:
	 * &lt;name&gt;.type=SL|SF, &lt;name&gt;.adapter=&lt;IAdapterImpl class&gt;); one that fails is logged.
	 */
	public void startAdapters() {
		Iterator it;
		synchronized (this) {
			it = new java.util.ArrayList(services.values()).iterator();
		}
		while (it.hasNext()) {
			ServiceInfo si = (ServiceInfo) it.next();
			if ("SL".equals(si.getLittleAType()) || "SF".equals(si.getLittleAType())) {
				try {
					startAdapter(si.getName());
				} catch (Exception e) {
					LogService.logException("[ServicesControllerImpl] adapter of " + si.getName(), e);
				}
			}
		}
	}

	/**
	 * Makes the adapter of the service, starts it with the service's parameters (SII) and binds it
	 * under its lookup name, where a step reaches it (wfc.getAdapter). An adapter already running
	 * under that name is unbound first.
	 */
	public synchronized IAdapterImpl startAdapter(String serviceName) throws Exception {
		String cls = Manager.getProperty("services", serviceName + ".adapter");
		if (getService(serviceName) == null || cls == null) {
			throw new IllegalArgumentException("Service " + serviceName + " has no adapter");
		}
		String lookupName = getLookupName(serviceName);
		if (implTable.containsKey(lookupName)) {
			unregisterAdapter(lookupName);
		}
		IAdapterImpl adp = (IAdapterImpl) Class.forName(cls.trim()).getDeclaredConstructor().newInstance();
		adp.setName(lookupName);
		adp.setServiceName(serviceName);
		SII sii = SII.get(serviceName, false);
		adp.startAdapter(sii == null ? new Properties() : sii.getParms());
		implTable.put(lookupName, adp);
		JNDIService.rebindRMI(lookupName, UnicastRemoteObject.exportObject((Remote) adp, 0));
		return adp;
	}

	/**
	 * Stops the adapter of the service (StopAdapterThread, in the calling thread); one that has
	 * shut down is unbound. False when no adapter of the service runs here.
	 */
	public boolean stopAdapter(String serviceName, boolean synchronousShutdown) {
		String lookupName = getLookupName(serviceName);
		IAdapterImpl adp;
		synchronized (this) {
			adp = (IAdapterImpl) implTable.get(lookupName);
		}
		if (adp == null) {
			return false;
		}
		new StopAdapterThread((IAdapterRMI) adp, getService(serviceName), lookupName, LogService.defaultLogger(),
				synchronousShutdown).run();
		if (adp.getStatus() == 4) {
			unregisterAdapter(lookupName);
			removeFromImplTable(lookupName, serviceName);
		}
		return true;
	}

	/** The adapter running under the lookup name, null when none. */
	public synchronized IAdapterImpl getAdapterImpl(String lookupName) {
		return (IAdapterImpl) implTable.get(lookupName);
	}

	public String getLookupName(String serviceName) {
		return serviceName;
	}

	public void unregisterAdapter(String lookupName) {
		IAdapterImpl adp;
		synchronized (this) {
			adp = (IAdapterImpl) implTable.get(lookupName);
		}
		try {
			JNDIService.removeRMI(lookupName);
		} catch (Exception e) {
			LogService.logException("[ServicesControllerImpl] unbinding adapter " + lookupName, e);
		}
		if (adp != null) {
			try {
				UnicastRemoteObject.unexportObject((Remote) adp, true);
			} catch (java.rmi.NoSuchObjectException e) {
				// not exported (any more)
			}
		}
	}

	public synchronized void removeFromImplTable(String lookupName, String serviceName) {
		implTable.remove(lookupName);
	}
}
