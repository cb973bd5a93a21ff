/*
 * Declares a model object holding a single groupBy value string.
 */
package com.obbenor.woodstock.bi.plugin.def;

import org.eclipse.emf.ecore.EObject;

public abstract interface groupBy extends EObject
{
  public abstract String getValue();

  public abstract void setValue(String value);
}
