package com.obbenor.woodstock.translator.interfaces;

import com.obbenor.woodstock.translator.engine.TranslationEngineImpl;
import com.obbenor.woodstock.translator.rules.TransactionRegisterException;

import java.sql.SQLException;

/**
 * A data harness that takes part after the translation: it may give a second output that the
 * engine writes alongside the first, and it runs its own tasks once the translation is done.
 */
public interface IPostTranslation {

	/**
	 * The second output (null: none).
	 */
	Object getPostTranslationOutput();

	/**
	 * The harness's own tasks once the translation is done (e.g. committing the transactions its
	 * rules registered).
	 */
	void doPostTranslationTasks(TranslationEngineImpl engine) throws SQLException, TransactionRegisterException;
}
