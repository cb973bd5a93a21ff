/*
 * Declares a container model object whose only content is the raw EList returned by getField.
 */
package com.obbenor.woodstock.bi.plugin.def;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public abstract interface fields extends EObject
{
  public abstract EList getField();
}
