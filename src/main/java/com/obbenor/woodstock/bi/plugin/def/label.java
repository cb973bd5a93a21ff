/*
 * Declares a positioned label: integer height and x/y, a String width, alignment, background
 * color, font, font size, font color and a value string. Each attribute has unset and isSet
 * companions, so an unset attribute, such as a missing font, can be told apart from one set to an
 * empty string or zero.
 */
package com.obbenor.woodstock.bi.plugin.def;

import org.eclipse.emf.ecore.EObject;

public abstract interface label extends EObject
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

  public abstract String getFont();

  public abstract void setFont(String font);

  public abstract void unsetFont();

  public abstract boolean isSetFont();

  public abstract String getFontSize();

  public abstract void setFontSize(String fontSize);

  public abstract void unsetFontSize();

  public abstract boolean isSetFontSize();

  public abstract String getFontColor();

  public abstract void setFontColor(String fontColor);

  public abstract void unsetFontColor();

  public abstract boolean isSetFontColor();

  /**
   * Height is an int but width is a String, matching line and detailValue rather than detailItem.
   */
  public abstract String getWidth();

  public abstract void setWidth(String width);

  public abstract void unsetWidth();

  public abstract boolean isSetWidth();

  /**
   * Position is held as int x and y coordinates, as in detailItem and line.
   */
  public abstract int getX();

  public abstract void setX(int x);

  public abstract void unsetX();

  public abstract boolean isSetX();

  public abstract int getY();

  public abstract void setY(int y);

  public abstract void unsetY();

  public abstract boolean isSetY();

  public abstract String getValue();

  public abstract void setValue(String value);

  public abstract void unsetValue();

  public abstract boolean isSetValue();
}
