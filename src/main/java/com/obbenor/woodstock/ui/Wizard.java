package com.obbenor.woodstock.ui;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * A wizard in progress: its steps (see UIWizards), the step shown, the object edited and the
 * thread that saves it.
 * <p>
 * A wizard page posts "activity" (Next, Back, Goto with "goto" = step index, Cancel, Finish,
 * Refresh, SubPage) and "pageno" (the step it was built for); getActivity turns them into the
 * codes the servlets switch on.
 */
public class Wizard implements java.io.Serializable {

	public static final int NONE = -1;
	public static final int NEXT = 1;
	public static final int BACK = 2;
	public static final int GOTO = 3;
	public static final int CANCEL = 4;
	public static final int COMMIT = 5;
	public static final int ERROR = 6;
	public static final int REFRESH = 10;
	public static final int SUBPAGE = 12;

	/** What the wizard does: 1 delete, 2 edit, 3 add. */
	public int action;

	/** The wizard's name in UIWizards. */
	public String wizType;

	/** The servlet its pages post to (./UpdateDigiCert ...). */
	public String servlet;

	/** Bundle key of the wizard's title. */
	public String mainTitle;

	/** Where cancel (and the end of a delete) returns to. */
	public String returnDeletePage;

	/** The style of the wizard pages (images and text classes "Wizard" + location). */
	public String location = "Top";

	/** Whether the step links of the page may be followed. */
	public boolean linksActive = true;

	/** Index of the step shown. */
	public int currentPage;

	private List<WizardStep> steps = new ArrayList<WizardStep>();
	private Object editObj;
	private transient CommitThread commitObj;
	private transient HttpSession session;

	public Wizard(String wizType, String servlet, String mainTitle, List<WizardStep> steps) {
		this.wizType = wizType;
		this.servlet = servlet;
		this.mainTitle = mainTitle;
		this.steps.addAll(steps);
		this.currentPage = firstActivePage();
	}

	public List<WizardStep> steps() {
		return steps;
	}

	/** The step shown. */
	public WizardStep getStep() {
		return steps.isEmpty() ? null : steps.get(currentPage);
	}

	/** Turns the steps of that activity or page type on or off. */
	public void setActiveStatus(String name, boolean active) {
		for (WizardStep s : steps) {
			if (name.equals(s.activity) || name.equals(s.pageType))
				s.active = active;
		}
	}

	/** Index of the first active step (0 when none is). */
	public int firstActivePage() {
		for (int i = 0; i < steps.size(); i++) {
			if (steps.get(i).active)
				return i;
		}
		return 0;
	}

	/** Index of the last active step. */
	public int lastActivePage() {
		for (int i = steps.size() - 1; i >= 0; i--) {
			if (steps.get(i).active)
				return i;
		}
		return 0;
	}

	/** Moves to the next active step; false when this is the last. */
	public boolean next() {
		for (int i = currentPage + 1; i < steps.size(); i++) {
			if (steps.get(i).active) {
				currentPage = i;
				return true;
			}
		}
		return false;
	}

	/** Moves to the previous active step; false when this is the first. */
	public boolean back() {
		for (int i = currentPage - 1; i >= 0; i--) {
			if (steps.get(i).active) {
				currentPage = i;
				return true;
			}
		}
		return false;
	}

	/** Moves to the step of that index when it is active. */
	public boolean goTo(int index) {
		if (index < 0 || index >= steps.size() || !steps.get(index).active)
			return false;
		currentPage = index;
		return true;
	}

	/**
	 * The activity the request asks for; NONE when it names none or was built for another step
	 * than the one shown (a stale page).
	 */
	public int getActivity(HttpServletRequest request) {
		String a = request.getParameter("activity");
		if (a == null)
			return NONE;
		// Save posts from any step (with pageno 0): it commits like Finish
		if (a.equalsIgnoreCase("Save"))
			return COMMIT;
		String pageno = request.getParameter("pageno");
		if (pageno != null && !pageno.equals(Integer.toString(currentPage)))
			return NONE;
		if (a.equalsIgnoreCase("Next"))
			return NEXT;
		if (a.equalsIgnoreCase("Back"))
			return BACK;
		if (a.equalsIgnoreCase("Goto"))
			return GOTO;
		if (a.equalsIgnoreCase("Cancel"))
			return CANCEL;
		if (a.equalsIgnoreCase("Finish"))
			return COMMIT;
		if (a.equalsIgnoreCase("Refresh"))
			return REFRESH;
		if (a.equalsIgnoreCase("SubPage"))
			return SUBPAGE;
		return NONE;
	}

	public Object editObj() {
		return editObj;
	}

	public void setEditObj(Object o) {
		editObj = o;
	}

	public CommitThread commitObj() {
		return commitObj;
	}

	public void setCommitObj(CommitThread t) {
		commitObj = t;
	}

	public HttpSession session() {
		return session;
	}

	public void setSession(HttpSession session) {
		this.session = session;
	}

	public String toString() {
		return wizType + " action=" + action + " step=" + currentPage + " " + steps + " edit=" + editObj;
	}
}
