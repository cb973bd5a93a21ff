package com.obbenor.woodstock.translator.engine;

/**
 * Told when a translation starts, ends and fails (the host program's audit of translations).
 */
public interface ITranslationListener {

	void translationStarted(String principal, String transObjectDesc);

	void translationEnded(String principal, String transObjectDesc, boolean status);

	void translationFailed(String principal, String details);
}
