/*
 * Resolves the manager, logger and language bundle classes for the SPE runtime by name, loading
 * each on first request and caching it in a field for later calls. Unlike the SI context it names
 * no listener class. Instead getListener builds an inline listener whose three callbacks do
 * nothing, which is why that method declares no checked exceptions.
 */
package com.obbenor.woodstock.translator.engine;

public class SPEExecutionContext implements IExecutionContext {
	public static final String contextName = "SPE";

	private static final String MANAGER_CLASS = "com.ibm.spe.core.utils.Manager";
	private static final String LOGGER_CLASS = "com.ibm.spe.core.log.LogService";
	private static final String LANGBUNDLE_CLASS = "com.ibm.spe.core.utils.LangBundle";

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
    public ITranslationListener getListener() {
		// Created once per context object. Because TranslationEngine.SPE_CONTEXT is a single
		// shared instance, every thread using it receives the same no-op listener.
		if (listener == null) {
			// there will be no listener to the translation, replace this
			// dummy listener with a real one if necessary
			listener = new ITranslationListener() {
				@Override
                public void translationStarted(String principal, String transObjectDesc) {
				}

				@Override
                public void translationEnded(String principal, String transObjectDesc,
						boolean status) {
				}

				@Override
                public void translationFailed(String principal, String details) {
				}
			};
		}
		return listener;
	}

	@Override
	public String toString() {
		return "execution context SPE";
	}
}
