/*
 * Declares a model object holding the x and y axis label texts as strings.
 */
package com.obbenor.woodstock.bi.plugin.def;

import org.eclipse.emf.ecore.EObject;

public abstract interface axisLabels extends EObject
{
  public abstract String getX();

  public abstract void setX(String x);

  public abstract String getY();

  public abstract void setY(String y);
}
