/*
 * Declares one filter: a field name string, a label text and a control kind from
 * filterControlEnum. Each has unset and isSet, so an absent attribute can be told apart from an
 * empty one.
 */
package com.obbenor.woodstock.bi.plugin.def;

import org.eclipse.emf.ecore.EObject;

public abstract interface filter extends EObject
{
  public abstract String getField();

  public abstract void setField(String fieldName);

  public abstract void unsetField();

  public abstract boolean isSetField();

  public abstract String getLabel();

  public abstract void setLabel(String labelText);

  public abstract void unsetLabel();

  public abstract boolean isSetLabel();

  public abstract filterControlEnum getControl();

  public abstract void setControl(filterControlEnum control);

  public abstract void unsetControl();

  public abstract boolean isSetControl();
}
