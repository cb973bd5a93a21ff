/*
 * Runs the service of one process step in the calling thread and keeps a registry of the
 * activities that running services report. execute looks up the service's configuration, creates
 * the service class, prepares the message, calls processData and turns any exception into the
 * context's basic and advanced status before taking the answer back. Activities live in one map
 * per instance, and every access to it locks on the map. Each thread keeps the key of the activity
 * it last registered in a ThreadLocal, which getActivityData and unregisterThread read.
 */
package com.obbenor.woodstock.workflow.engine;

import com.obbenor.woodstock.services.IAdapterRMI;
import com.obbenor.woodstock.services.IService;
import com.obbenor.woodstock.services.ServiceInfo;
import com.obbenor.woodstock.services.controller.ActivityData;
import com.obbenor.woodstock.services.controller.ServicesControllerImpl;
import com.obbenor.woodstock.util.BaseUtil;
import com.obbenor.woodstock.workflow.BaseWFCConstants;
import com.obbenor.woodstock.workflow.WFGlobals;
import com.obbenor.woodstock.workflow.WorkFlowContext;
import com.obbenor.woodstock.workflow.WorkFlowException;

import java.util.HashMap;
import java.util.Map;

/**
 * The component executor of the embedded engine: finds the service a step names through the
 * services controller, fills the message to the service from the step's output assigns, runs
 * the service's processData in the calling thread and takes its answer back through the input
 * assigns. A failing service leaves the step with status 1 and its message as advanced status.
 */
public class GenericComponentExecutor implements IComponentExecutor {

	/** activities by key */
	private final Map activities = new HashMap();

	/** the activity key of each registered thread */
	private final ThreadLocal threadActivity = new ThreadLocal();

	/**
	 * When the service is not configured or its class cannot be instantiated, the context comes
	 * back with a config error and the service is never called.
	 */
	public WorkFlowContext execute(WorkFlowContext wfc) throws WorkFlowException {
		String name = wfc.getServiceName();
		ServiceInfo si = ServicesControllerImpl.getInstance().getService(name);
		if (si == null) {
			wfc.setBasicStatusServiceConfigError();
			wfc.setAdvancedStatus("Service " + name + " is not configured");
			return wfc;
		}
		IService service;
		try {
			// A new service object is made for every call, so services keep no state from one step
			// to the next. The class needs a no-argument constructor, and any failure here,
			// including a class that is not found, is caught below.
			service = (IService) Class.forName(si.getClassName()).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			WFGlobals.out.logException("[GenericComponentExecutor] service " + name, e);
			wfc.setBasicStatusServiceConfigError();
			wfc.setAdvancedStatus("Service " + name + ": class " + si.getClassName() + " cannot be used: " + e);
			return wfc;
		}
		wfc.prepareServiceMessage(si);
		// The status is reset after the message is prepared, so a status left from an earlier step
		// is not read as this service's result.
		wfc.resetBasicStatus();
		// If processData returns null, result stays wfc, so the answer is always taken from some
		// context.
		WorkFlowContext result = wfc;
		try {
			WorkFlowContext r = service.processData(wfc);
			if (r != null) {
				result = r;
			}
		} catch (WorkFlowException e) {
			WFGlobals.out.logException("[GenericComponentExecutor] service " + name, e);
			// A status the service already set, other than success, is kept. Only an unset or
			// success status is replaced by the exception's level.
			if (wfc.getBasicStatus() == BaseWFCConstants.BASIC_STATUS_WFE_NOT_SET
					|| wfc.getBasicStatus() == BaseWFCConstants.BASIC_STATUS_SUCCESS) {
				wfc.setBasicStatus(e.getLevel());
			}
			// The exception message only fills an empty advanced status. String.valueOf turns a
			// null message into the text "null".
			if (wfc.getAdvancedStatus() == null || wfc.getAdvancedStatus().length() == 0) {
				wfc.setAdvancedStatus(String.valueOf(e.getMessage()));
			}
		} catch (RuntimeException | java.rmi.RemoteException e) {
			WFGlobals.out.logException("[GenericComponentExecutor] service " + name, e);
			wfc.setBasicStatusError();
			wfc.setAdvancedStatus(e.toString());
		}
		// A service that returns without setting a status counts as successful.
		if (result.getBasicStatus() == BaseWFCConstants.BASIC_STATUS_WFE_NOT_SET) {
			result.setBasicStatusSuccess();
		}
		// The answer is taken even after a failure, so the input assigns also run for failed
		// steps.
		result.takeServiceAnswer();
		return result;
	}

	public void checkEngineType(WorkFlowContext wfc) throws WorkFlowException {
		// The class names must match exactly, so an instance of a subclass refuses contexts that
		// name this class.
		if (!getClass().getName().equals(wfc.getCompExecClass())) {
			throw new WorkFlowException("The context runs on " + wfc.getCompExecClass() + ", not on " + getClass().getName());
		}
	}

	public boolean doPersist() {
		return true;
	}

	/**
	 * The adapter bound under the name in the RMI registry (the services controller binds each one it starts).
	 */
	public IAdapterRMI getAdapter(String name, WorkFlowContext wfc) {
		return getAdapterByLookupName(name);
	}

	public IAdapterRMI getAdapterByLookupName(String lookupName) {
		try {
			// Every failure, including a missing binding or an object of the wrong type, is logged
			// and becomes null, so callers must check for null.
			return (IAdapterRMI) com.obbenor.woodstock.util.frame.jndi.JNDIService.lookupRMI(lookupName);
		} catch (Exception e) {
			WFGlobals.out.logException("[GenericComponentExecutor] adapter " + lookupName, e);
			return null;
		}
	}

	public ActivityData getActivityData() {
		// The key is read before the lock is taken. A thread that never registered gets null, and
		// so does one whose activity was removed by key elsewhere.
		String key = (String) threadActivity.get();
		synchronized (activities) {
			return key == null ? null : (ActivityData) activities.get(key);
		}
	}

	public void harnessRegister(String wfId, String serviceName) {
		registerActivity(serviceName, "processData", null, null, wfId);
	}

	/**
	 * Only the last key this thread registered is known here. Activities it registered earlier
	 * stay in the map until they are removed through unregisterActivity.
	 */
	public void unregisterThread() {
		String key = (String) threadActivity.get();
		if (key != null) {
			unregisterActivity(key);
			threadActivity.remove();
		}
	}

	public ActivityData registerActivity(String siiName, String activity, String contextData, String progressData, String wfId) {
		ActivityData ad = new ActivityData();
		ad.setSIIName(siiName);
		ad.setActivity(activity);
		ad.setContextData(contextData);
		ad.setProgressData(progressData);
		ad.setWfId(wfId);
		// The generated key is kept only in the map and the thread-local; it is not set on ad.
		threadActivity.set(registerActivity(ad));
		return ad;
	}

	public String registerActivity(ActivityData ad) {
		// A key already on the activity is reused, so registering it again replaces the entry.
		// Without a key, each call gets a fresh GUID, so registering the same object twice gives
		// two entries.
		String key = ad.getKey() != null ? ad.getKey() : BaseUtil.createGUID();
		synchronized (activities) {
			activities.put(key, ad);
		}
		return key;
	}

	/**
	 * The process ids of the activities registered with the engine's executor (the one instance
	 * that IComponentExecutorFactory keeps), those that name one.
	 */
	public static java.util.Set getActivityWorkFlowIds() {
		// Reads the executor shared through the factory, creating it if needed. Activities
		// registered on other instances of this class are not seen.
		GenericComponentExecutor ce = (GenericComponentExecutor) IComponentExecutorFactory.getInstance(GenericComponentExecutor.class.getName());
		java.util.Set ids = new java.util.HashSet();
		synchronized (ce.activities) {
			java.util.Iterator it = ce.activities.values().iterator();
			while (it.hasNext()) {
				String id = ((ActivityData) it.next()).getWfId();
				if (id != null) {
					ids.add(id);
				}
			}
		}
		return ids;
	}

	public boolean unregisterActivity(ActivityData ad) {
		synchronized (activities) {
			// Removes at most one entry: the first whose value equals ad.
			return activities.values().remove(ad);
		}
	}

	public boolean unregisterActivity(String key) {
		synchronized (activities) {
			return activities.remove(key) != null;
		}
	}

	public boolean updateActivity(ActivityData ad) {
		// The time is stamped even when ad is not registered. The return value only tells whether
		// an equal activity is in the map.
		ad.setModTime(System.currentTimeMillis());
		synchronized (activities) {
			return activities.containsValue(ad);
		}
	}
}
