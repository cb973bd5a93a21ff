/*
 * Declares a data field model object: a name string and a data type from dataTypeEnum.
 */
package com.obbenor.woodstock.bi.plugin.def;

import org.eclipse.emf.ecore.EObject;

public abstract interface field extends EObject
{
  public abstract String getName();

  public abstract void setName(String name);

  public abstract dataTypeEnum getDataType();

  public abstract void setDataType(dataTypeEnum dataType);
}
