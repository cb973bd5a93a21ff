package com.obbenor.woodstock.ui;

/**
 * One step (page) of a wizard: its activity name, page type, the bundle key of its title and the
 * bean class that builds it.
 */
public class WizardStep implements java.io.Serializable {

	public String activity;
	public String pageType;
	public String displayname;
	public String beanClass;
	public boolean active = true;

	private transient Object wizBean;

	public WizardStep(String activity, String pageType, String displayname, String beanClass) {
		this.activity = activity;
		this.pageType = pageType;
		this.displayname = displayname;
		this.beanClass = beanClass;
	}

	/** The bean that builds this step's page (made on first use). */
	public Object getWizBean() {
		if (wizBean == null && beanClass != null) {
			try {
				wizBean = Class.forName(beanClass).getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				BaseUIGlobals.out.logException("[WizardStep] bean " + beanClass, e);
			}
		}
		return wizBean;
	}

	public String toString() {
		return activity + ":" + pageType + (active ? "" : "(off)");
	}
}
