package com.obbenor.woodstock.ui.jspbean;

import com.obbenor.woodstock.ui.Wizard;
import com.obbenor.woodstock.ui.WizardStep;

/**
 * Base of the beans of wizard steps: the wizard, the step shown and its number, set by init
 * before the page is built, and the usual header and navigation buttons.
 */
public abstract class WizardBeanBase extends UIBeanBase implements WizardBean {

	/** The running wizard. */
	protected Wizard wiz;

	/** The step shown. */
	protected WizardStep page;

	/** The step's index in the wizard, as the page posts it back. */
	protected String pageno;

	/** Whether the wizard's save is still running. */
	protected boolean updateInProgress;

	public void init(Wizard wiz, WizardStep page, String pageno, LangBean langbean) {
		this.wiz = wiz;
		this.page = page;
		this.pageno = pageno;
		setLang(langbean);
		updateInProgress = wiz != null && wiz.commitObj() != null && wiz.commitObj().running;
	}

	/** The wizard's title and the step's title. */
	public String getHeader() {
		if (wiz == null || page == null)
			return "";
		String step = page.displayname == null ? "" : text(page.displayname);
		if (wiz.mainTitle == null)
			return step;
		return text(wiz.mainTitle) + ": " + step;
	}

	/**
	 * Back (not on the first active step), Next (not on the last), Cancel, and Finish on the last
	 * active step (the steps before it post their fields with Next).
	 */
	public String getActionButtons() {
		StringBuffer b = new StringBuffer();
		b.append("<input type='hidden' name='pageno' value='").append(pageno).append("'>\n");
		if (wiz == null)
			return b.toString();
		if (wiz.currentPage != wiz.firstActivePage())
			button(b, "Back", "wizard.Back", "wizback");
		else
			makeDisabledButton(b, "wizard.Back", "wizback");
		b.append('\n');
		if (wiz.currentPage != wiz.lastActivePage())
			button(b, "Next", "wizard.Next", "wiznext");
		else
			makeDisabledButton(b, "wizard.Next", "wiznext");
		b.append('\n');
		button(b, "Cancel", "wizard.Cancel", "wizcancel");
		b.append('\n');
		if (wiz.currentPage == wiz.lastActivePage())
			button(b, "Finish", "wizard.Finish", "wizfinish");
		else
			makeDisabledButton(b, "wizard.Finish", "wizfinish");
		b.append('\n');
		return b.toString();
	}

	private void button(StringBuffer b, String activity, String key, String name) {
		b.append("<input type='submit' onClick=\"return isReady(document.wizform,'").append(activity).append("',")
				.append(pageno).append(",'');\" value='").append(attr(text(key))).append("' name='").append(name)
				.append("'/>");
	}
}
