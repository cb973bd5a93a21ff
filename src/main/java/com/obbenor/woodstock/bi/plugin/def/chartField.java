/*
 * Declares one chart series: a title, a value string, a color string and an integer category.
 */
package com.obbenor.woodstock.bi.plugin.def;

import org.eclipse.emf.ecore.EObject;

public abstract interface chartField extends EObject
{
  public abstract String getTitle();

  public abstract void setTitle(String title);

  public abstract String getValue();

  public abstract void setValue(String value);

  public abstract String getColor();

  public abstract void setColor(String color);

  public abstract int getCategory();

  public abstract void setCategory(int category);
}
