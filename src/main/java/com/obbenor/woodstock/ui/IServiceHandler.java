package com.obbenor.woodstock.ui;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The special handler a group of a service definition names (attribute <code>specialHandler</code>):
 * the service editor makes one for the group, and it reads the group's page and shows its summary.
 */
public interface IServiceHandler {

	/** Starts the handler on the editor of the service; the response is null on a summary page. */
	void init(ServiceEditor editor, HttpServletRequest request, HttpServletResponse response);

	/** Reads the posted page for the wizard action; returns the key of an error message, or null. */
	String processVars(Wizard wiz, int action, HttpServletRequest request, HttpServletResponse response);

	/** The wizard action to go on with after processVars. */
	int getWizAction();

	/** The rows (HTML) the handler adds to the summary of the service. */
	String getSummaryInfoHtml();
}
