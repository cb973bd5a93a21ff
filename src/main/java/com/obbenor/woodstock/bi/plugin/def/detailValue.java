/*
 * Declares the value part of a detail item: a value string with its width, alignment, background
 * color, font, font size and font color, each with unset and isSet companions.
 */
package com.obbenor.woodstock.bi.plugin.def;

import org.eclipse.emf.ecore.EObject;

public abstract interface detailValue extends EObject
{
  public abstract String getValue();

  public abstract void setValue(String value);

  public abstract void unsetValue();

  public abstract boolean isSetValue();

  /**
   * Width is a String here, unlike the int width of detailItem, so callers must handle it as text.
   */
  public abstract String getWidth();

  public abstract void setWidth(String width);

  public abstract void unsetWidth();

  public abstract boolean isSetWidth();

  /**
   * Takes one of the alignmentEnum constants.
   */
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
}
