/*
 * Declares a line element with integer height and x/y, a String width, an alignment and a
 * background color, each paired with unset and isSet. These attributes have the same types as the
 * matching members of label, but line has no font or value attributes.
 */
package com.obbenor.woodstock.bi.plugin.def;

import org.eclipse.emf.ecore.EObject;

public abstract interface line extends EObject
{
  public abstract int getHeight();

  public abstract void setHeight(int height);

  public abstract void unsetHeight();

  public abstract boolean isSetHeight();

  public abstract alignmentEnum getAlign();

  public abstract void setAlign(alignmentEnum align);

  public abstract void unsetAlign();

  public abstract boolean isSetAlign();

  public abstract String getBackColor();

  public abstract void setBackColor(String backColor);

  public abstract void unsetBackColor();

  public abstract boolean isSetBackColor();

  public abstract String getWidth();

  public abstract void setWidth(String width);

  public abstract void unsetWidth();

  public abstract boolean isSetWidth();

  public abstract int getX();

  public abstract void setX(int x);

  public abstract void unsetX();

  public abstract boolean isSetX();

  public abstract int getY();

  public abstract void setY(int y);

  public abstract void unsetY();

  public abstract boolean isSetY();
}
