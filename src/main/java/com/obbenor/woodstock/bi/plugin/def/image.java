/*
 * Declares an image element: a url string, integer height and width, and foreground and background
 * color strings. Unlike label and line, it has no unset or isSet methods.
 */
package com.obbenor.woodstock.bi.plugin.def;

import org.eclipse.emf.ecore.EObject;

public abstract interface image extends EObject
{
  public abstract String getUrl();

  public abstract void setUrl(String url);

  public abstract int getHeight();

  public abstract void setHeight(int height);

  public abstract int getWidth();

  public abstract void setWidth(int width);

  public abstract String getForegroundColor();

  public abstract void setForegroundColor(String foregroundColor);

  public abstract String getBackgroundColor();

  public abstract void setBackgroundColor(String backgroundColor);
}
