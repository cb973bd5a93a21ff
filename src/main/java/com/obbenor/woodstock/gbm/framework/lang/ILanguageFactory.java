package com.obbenor.woodstock.gbm.framework.lang;

import com.obbenor.woodstock.gbm.framework.domain.IActivity;
import com.obbenor.woodstock.gbm.framework.domain.IActivityEdgeState;

import java.util.Vector;

/**
 * Makes the language objects of one process language and version, and names its activities.
 */
public interface ILanguageFactory {

	/** Throws when the language has no activity of this name. */
	IActivity makeActivity(String activityName) throws Exception;

	IActivityEdgeState makeActivityEdgeState();

	/** The activity names (String) of the language. */
	Vector getActivityList();

	boolean isActivityVisible(String activityName);
}
