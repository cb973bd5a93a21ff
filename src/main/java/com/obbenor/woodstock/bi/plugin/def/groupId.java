/*
 * Declares a groupId model object holding a boolean display flag and one textField child.
 */
package com.obbenor.woodstock.bi.plugin.def;

import org.eclipse.emf.ecore.EObject;

public abstract interface groupId extends EObject
{
  public abstract boolean isDisplay();

  public abstract void setDisplay(boolean display);

  public abstract textField getTextField();

  public abstract void setTextField(textField text);
}
