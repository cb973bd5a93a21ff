package com.obbenor.woodstock.translator.woodstockspecific;

import com.obbenor.woodstock.translator.engine.ITranslationListener;
import com.obbenor.woodstock.translator.util.LogService;

/**
 * The listener of translations run inside the server (execution context SI): each start, end and
 * failure is written to the translator's log with the user who asked for it.
 */
public class WoodstockTranslationListener implements ITranslationListener {

	public void translationStarted(String principal, String transObjectDesc) {
		LogService.log("[Translation] started by " + principal + ": " + transObjectDesc);
	}

	public void translationEnded(String principal, String transObjectDesc, boolean status) {
		LogService.log("[Translation] ended for " + principal + ": " + transObjectDesc + (status ? " (success)" : " (errors)"));
	}

	public void translationFailed(String principal, String details) {
		LogService.log("[Translation] failed for " + principal + ": " + details);
	}
}
