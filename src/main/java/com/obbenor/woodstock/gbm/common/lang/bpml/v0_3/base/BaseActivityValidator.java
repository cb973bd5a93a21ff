package com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base;

import java.util.Enumeration;
import java.util.Vector;

import com.obbenor.woodstock.gbm.framework.domain.BaseValidationError;

/**
 * A visitor that checks a flow and collects the validation errors it finds. check() runs it
 * over a whole process: reinitialize(), the walk, then endCheck().
 */
public abstract class BaseActivityValidator extends BaseActivityVisitor {
    private Vector validationErrors = new Vector();

    /** Called when a new process is about to be checked. */
    public abstract void reinitialize();

    /** Called after the whole process has been visited. */
    public abstract void endCheck(Activity _activity);

    /**
     * Checks one activity tree and returns the errors found in it.
     */
    public Enumeration check(Activity _activity) throws Exception {
	validationErrors.clear();
	reinitialize();
	_activity.accept(this);
	endCheck(_activity);
	return validationErrors.elements();
    }

    protected void addValidationError(Activity _activity, String code, String message) {
	validationErrors.add(new BaseValidationError(code, message, activityName(_activity)));
    }

    public Enumeration getValidationErrors() {
	return validationErrors.elements();
    }

    private static String activityName(Activity a) {
	if (a instanceof SimpleActivity) {
	    return ((SimpleActivity) a).getUserName();
	} else if (a instanceof ComplexActivity) {
	    return ((ComplexActivity) a).getName();
	}
	return null;
    }
}
