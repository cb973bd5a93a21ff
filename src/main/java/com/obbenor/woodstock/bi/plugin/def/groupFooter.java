/*
 * Declares a group footer: raw lists of text fields and charts, plus single line, rectangle and
 * image children; only the single children have setters, and the lists have just getters.
 */
package com.obbenor.woodstock.bi.plugin.def;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public abstract interface groupFooter extends EObject
{
  public abstract EList getTextField();

  public abstract line getLine();

  public abstract void setLine(line newLine);

  public abstract EList getChart();

  public abstract rectangle getRectangle();

  public abstract void setRectangle(rectangle rect);

  public abstract image getImage();

  public abstract void setImage(image img);
}
