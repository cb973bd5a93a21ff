/*
 * Binds the engine to the SI runtime by resolving four fixed class names through Class.forName.
 * Each getter loads its class on the first call and keeps it in a field, so later calls return the
 * cached object. A missing class reaches the caller as ClassNotFoundException on every call until
 * a load succeeds, because nothing is stored on failure.
 */
package com.obbenor.woodstock.translator.engine;

public class SIExecutionContext implements IExecutionContext {
	public static final String contextName = "SI";

	private static final String MANAGER_CLASS = "com.obbenor.woodstock.util.frame.Manager";
	private static final String LISTENER_CLASS = "com.obbenor.woodstock.translator.woodstockspecific.WoodstockTranslationListener";
	private static final String LOGGER_CLASS = "com.obbenor.woodstock.util.frame.log.LogService";
	private static final String LANGBUNDLE_CLASS = "com.obbenor.woodstock.ui.LangBundle";

	Class<?> manager;
	Class<?> logger;
	Class<?> langBundle;
	ITranslationListener listener;

	@Override
    public Class<?> getManagerClass() throws ClassNotFoundException {
		if (manager == null) {
			manager = Class.forName(MANAGER_CLASS);
		}
		return manager;
	}

	@Override
    public Class<?> getLoggerClass() throws ClassNotFoundException {
		if (logger == null) {
			logger = Class.forName(LOGGER_CLASS);
		}
		return logger;
	}

	@Override
    public Class<?> getLangBundleClass() throws ClassNotFoundException {
		if (langBundle == null) {
			langBundle = Class.forName(LANGBUNDLE_CLASS);
		}
		return langBundle;
	}

	@Override
    public ITranslationListener getListener() throws ClassNotFoundException, IllegalAccessException, InstantiationException {
		// The listener is built once through the no-argument constructor of the named class, and
		// InstantiationException or IllegalAccessException pass straight to the caller. The cast
		// throws ClassCastException if that class does not implement ITranslationListener.
		if (listener == null) {
			Class<?> c = Class.forName(LISTENER_CLASS);
			listener = (ITranslationListener) c.newInstance();
		}
		return listener;
	}

	@Override
	public String toString() {
		return "execution context SI";
	}
}
