package com.obbenor.woodstock.translator.engine;

/**
 * Gives the classes of the current runtime, looked up by class name, so the engine can use the SI
 * or SPE Manager, LogService and LangBundle.
 */
public interface IExecutionContext {
/**
 * Returns the Class<?> object of the Manager class corresponding the current execution context.
 */
 public Class<?> getManagerClass() throws ClassNotFoundException;

/**
 * 	Returns the Class<?> object of the LogService class corresponding the current execution context
 */
 public Class<?> getLoggerClass() throws ClassNotFoundException;

/**
 * Returns the Class<?> object of the LangBundle class corresponding the current execution context.
 */
 public Class<?> getLangBundleClass() throws ClassNotFoundException;
 
/**
 * Returns the listener object to be notified for translation events.
 */
 public ITranslationListener getListener() throws ClassNotFoundException, IllegalAccessException, InstantiationException;
}
