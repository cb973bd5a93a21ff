package com.obbenor.woodstock.ui;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The wizards of the UI, read from wizards.properties on the class path of the web app:
 * <pre>
 * &lt;Name&gt;.servlet=./UpdateDigiCert
 * &lt;Name&gt;.title=wizard.certcheckin.title
 * &lt;Name&gt;.steps=ACTIVITY:PAGETYPE:titleKey:beanClass;...
 * </pre>
 */
public class UIWizards {

	private static Properties defs;

	private static synchronized Properties defs() {
		if (defs == null) {
			Properties p = new Properties();
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			if (cl == null)
				cl = UIWizards.class.getClassLoader();
			try (InputStream in = cl.getResourceAsStream("wizards.properties")) {
				if (in != null)
					p.load(in);
				else
					BaseUIGlobals.out.logError("[UIWizards] no wizards.properties on the class path");
			} catch (Exception e) {
				BaseUIGlobals.out.logException("[UIWizards] wizards.properties", e);
			}
			defs = p;
		}
		return defs;
	}

	/** A new wizard of that name at its first active step, or null when none is defined. */
	public static Wizard get(String name) {
		Properties p = defs();
		String list = p.getProperty(name + ".steps");
		if (list == null) {
			BaseUIGlobals.out.logError("[UIWizards] no wizard " + name);
			return null;
		}
		List<WizardStep> steps = new ArrayList<WizardStep>();
		for (String s : list.split(";")) {
			String[] f = s.trim().split(":");
			if (f.length >= 2)
				steps.add(new WizardStep(f[0], f[1], f.length > 2 ? f[2] : f[0], f.length > 3 ? f[3] : null));
		}
		return new Wizard(name, p.getProperty(name + ".servlet"), p.getProperty(name + ".title"), steps);
	}
}
