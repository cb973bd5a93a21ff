/*
 * Declares a group model object: a name string, one groupId child and one groupFooter child, each
 * with a getter and setter.
 */
package com.obbenor.woodstock.bi.plugin.def;

import org.eclipse.emf.ecore.EObject;

public abstract interface group extends EObject
{
  public abstract String getName();

  public abstract void setName(String name);

  public abstract groupId getGroupId();

  public abstract void setGroupId(groupId id);

  public abstract groupFooter getGroupFooter();

  public abstract void setGroupFooter(groupFooter footer);
}
