/*
 * Declares one detail item: a nested detailValue, label text and label styling (background color,
 * font, font size, font color), alignment, width and x/y position. Every attribute has set, unset
 * and isSet methods, so each can be cleared and tested for presence independently of its value.
 */
package com.obbenor.woodstock.bi.plugin.def;

import org.eclipse.emf.ecore.EObject;

public abstract interface detailItem extends EObject
{
  public abstract detailValue getDetailValue();

  public abstract void setDetailValue(detailValue value);

  public abstract void unsetDetailValue();

  public abstract boolean isSetDetailValue();

  public abstract String getLabelText();

  public abstract void setLabelText(String labelText);

  public abstract void unsetLabelText();

  public abstract boolean isSetLabelText();

  public abstract alignmentEnum getAlign();

  public abstract void setAlign(alignmentEnum align);

  public abstract void unsetAlign();

  public abstract boolean isSetAlign();

  /**
   * Width here is an int, whereas detailValue stores its width as a String.
   */
  public abstract int getWidth();

  public abstract void setWidth(int width);

  public abstract void unsetWidth();

  public abstract boolean isSetWidth();

  public abstract String getLabelBackColor();

  public abstract void setLabelBackColor(String labelBackColor);

  public abstract void unsetLabelBackColor();

  public abstract boolean isSetLabelBackColor();

  public abstract String getLabelFont();

  public abstract void setLabelFont(String labelFont);

  public abstract void unsetLabelFont();

  public abstract boolean isSetLabelFont();

  /**
   * Font size is a String, not a number, as in detailValue and label.
   */
  public abstract String getLabelFontSize();

  public abstract void setLabelFontSize(String labelFontSize);

  public abstract void unsetLabelFontSize();

  public abstract boolean isSetLabelFontSize();

  public abstract String getLabelFontColor();

  public abstract void setLabelFontColor(String labelFontColor);

  public abstract void unsetLabelFontColor();

  public abstract boolean isSetLabelFontColor();

  public abstract int getX();

  public abstract void setX(int x);

  public abstract void unsetX();

  public abstract boolean isSetX();

  public abstract int getY();

  public abstract void setY(int y);

  public abstract void unsetY();

  public abstract boolean isSetY();
}
