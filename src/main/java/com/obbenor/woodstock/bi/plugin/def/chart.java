/*
 * Declares a chart element as an EMF model object. It has an integer position and size, a font
 * color and a fields-location string, and lists of chart and text fields. It also has single child
 * elements for a pie chart, stacked bar, 3D stacked bar, rectangle and image.
 */
package com.obbenor.woodstock.bi.plugin.def;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public abstract interface chart extends EObject
{
  public abstract int getX();

  public abstract void setX(int x);

  public abstract int getY();

  public abstract void setY(int y);

  public abstract int getWidth();

  public abstract void setWidth(int width);

  public abstract int getHeight();

  public abstract void setHeight(int height);

  public abstract String getFontColor();

  public abstract void setFontColor(String fontColor);

  public abstract String getFieldsLocation();

  public abstract void setFieldsLocation(String fieldsLocation);

  /**
   * Both lists are raw EList; the interface fixes no element type.
   */
  public abstract EList getChartField();

  public abstract EList getTextField();

  public abstract pieChart getPieChart();

  public abstract void setPieChart(pieChart pie);

  public abstract stackedBar getStackedBar();

  public abstract void setStackedBar(stackedBar bar);

  public abstract stackedBar3D getStackedBar3D();

  public abstract void setStackedBar3D(stackedBar3D bar3D);

  public abstract rectangle getRectangle();

  public abstract void setRectangle(rectangle rect);

  public abstract image getImage();

  public abstract void setImage(image img);
}
