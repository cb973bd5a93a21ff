/*
 * Declares a model object whose only content is a raw list returned by getFilter.
 */
package com.obbenor.woodstock.bi.plugin.def;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public abstract interface config extends EObject
{
  public abstract EList getFilter();
}
