/*
 * Declares a page footer model object holding one boolean flag, displayGroupId.
 */
package com.obbenor.woodstock.bi.plugin.def;

import org.eclipse.emf.ecore.EObject;

public abstract interface pageFooter extends EObject
{
  public abstract boolean isDisplayGroupId();

  public abstract void setDisplayGroupId(boolean displayGroupId);
}
