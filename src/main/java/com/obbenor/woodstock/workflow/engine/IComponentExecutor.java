package com.obbenor.woodstock.workflow.engine;

import com.obbenor.woodstock.services.IAdapterRMI;
import com.obbenor.woodstock.services.controller.ActivityData;
import com.obbenor.woodstock.workflow.WorkFlowContext;
import com.obbenor.woodstock.workflow.WorkFlowException;

/**
 * Runs the service of a process step and keeps what the running services register: the
 * activities they report and the thread they run on.
 */
public interface IComponentExecutor {

	/** Runs the service of the context's current step and returns the context. */
	WorkFlowContext execute(WorkFlowContext wfc) throws WorkFlowException;

	/** Refuses a context this executor cannot run. */
	void checkEngineType(WorkFlowContext wfc) throws WorkFlowException;

	/** Whether the steps it runs are stored. */
	boolean doPersist();

	IAdapterRMI getAdapter(String name, WorkFlowContext wfc);

	IAdapterRMI getAdapterByLookupName(String lookupName);

	/** The activity registered by the calling thread, null when none. */
	ActivityData getActivityData();

	/** Registers the calling thread as running the service for the process. */
	void harnessRegister(String wfId, String serviceName);

	/** Forgets the calling thread's registration and activity. */
	void unregisterThread();

	ActivityData registerActivity(String siiName, String activity, String contextData, String progressData, String wfId);

	String registerActivity(ActivityData ad);

	boolean unregisterActivity(ActivityData ad);

	boolean unregisterActivity(String key);

	boolean updateActivity(ActivityData ad);
}
