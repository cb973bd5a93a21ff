package com.obbenor.woodstock.ui.jspbean;

import com.obbenor.woodstock.ui.Wizard;
import com.obbenor.woodstock.ui.WizardStep;

/**
 * The bean of a wizard step: what the wizard page shows of it.
 */
public interface WizardBean {

	/** Readies the bean for the step (pageno: the step's index in the wizard). */
	void init(Wizard wiz, WizardStep page, String pageno, LangBean langbean);

	String getHeader();

	/** The form fields of the step. */
	String getInputs();

	/** JavaScript statements checking the form (variable form); false stops the submit. */
	String getValidator();

	/** The navigation buttons of the step. */
	String getActionButtons();

	/** What the save did, shown when the wizard finishes. */
	String getCommitDisplay();
}
