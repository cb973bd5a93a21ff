/*
 * Declares a model object whose only content is the raw list from getFilter.
 */
package com.obbenor.woodstock.bi.plugin.def;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public abstract interface filtering extends EObject
{
  public abstract EList getFilter();
}
