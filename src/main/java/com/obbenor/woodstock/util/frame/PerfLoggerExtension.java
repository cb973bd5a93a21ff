package com.obbenor.woodstock.util.frame;

import com.obbenor.woodstock.test.performance.PerformanceLogger;

/**
 * The SimplePerfLogger extension that times its calls through PerformanceLogger (property set
 * performance, enabled=true), under the name "&lt;category&gt;:&lt;info&gt;" (ENGINE, DOC_PERSIST,
 * JDBCSERVICE, else the category number).
 */
public class PerfLoggerExtension implements ISimplePerfLogger {

	public void startLogging(String info, int id) {
		PerformanceLogger.startLogging(name(info, id));
	}

	public void stopLogging(String info, int id) {
		PerformanceLogger.stopLogging(name(info, id));
	}

	private static String name(String info, int id) {
		String category;
		switch (id) {
		case SimplePerfLogger.ENGINE:
			category = "ENGINE";
			break;
		case SimplePerfLogger.DOC_PERSIST:
			category = "DOC_PERSIST";
			break;
		case SimplePerfLogger.JDBCSERVICE:
			category = "JDBCSERVICE";
			break;
		default:
			category = String.valueOf(id);
		}
		return category + ":" + info;
	}
}
