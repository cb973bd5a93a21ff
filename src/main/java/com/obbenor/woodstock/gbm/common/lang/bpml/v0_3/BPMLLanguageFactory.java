package com.obbenor.woodstock.gbm.common.lang.bpml.v0_3;

import com.obbenor.woodstock.gbm.framework.domain.IActivity;
import com.obbenor.woodstock.gbm.framework.domain.IActivityEdgeState;
import com.obbenor.woodstock.gbm.framework.lang.ILanguageFactory;

import java.util.Vector;

/**
 * Language factory of BPML 0.3: the activities that a node of the editor can hold.
 */
public class BPMLLanguageFactory implements ILanguageFactory {

	public static final String LANG_NAME = "BPML";
	public static final String LANG_VERSION = "0.3";

	/** Activity names, in palette order. */
	private static final String[] ACTIVITIES = {
		"Process_Activity",
		"Assign_Activity",
		"Sequence_Start_Activity",
		"Sequence_End_Activity",
		"OnFault_Start_Activity",
		"OnFault_End_Activity"
	};

	/** The main-flow start is drawn by the editor itself, not taken from the palette. */
	private static final String HIDDEN_ACTIVITY = "Process_Activity";

	/**
	 * An empty name (an end node, which holds no BPML) gives an empty activity.
	 */
	public IActivity makeActivity(String activityName) throws Exception {
		if (activityName.length() > 0 && !getActivityList().contains(activityName)) {
			throw new Exception("Unknown BPML activity " + activityName);
		}
		return new BPMLActivity(activityName);
	}

	public IActivityEdgeState makeActivityEdgeState() {
		return new BPMLActivityEdgeState();
	}

	public Vector getActivityList() {
		Vector list = new Vector();
		for (int i = 0; i < ACTIVITIES.length; i++) {
			list.add(ACTIVITIES[i]);
		}
		return list;
	}

	public boolean isActivityVisible(String activityName) {
		return getActivityList().contains(activityName) && !HIDDEN_ACTIVITY.equals(activityName);
	}
}
