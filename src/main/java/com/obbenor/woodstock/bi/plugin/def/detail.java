/*
 * Declares a detail section: a raw list of detail items plus an integer item height and an integer
 * value height.
 */
package com.obbenor.woodstock.bi.plugin.def;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public abstract interface detail extends EObject
{
  public abstract EList getDetailItem();

  public abstract int getDetailItemHeight();

  public abstract void setDetailItemHeight(int detailItemHeight);

  /**
   * Each height has an unset and isSet pair, so a height cleared with unset can be told apart from
   * one explicitly set to 0.
   */
  public abstract void unsetDetailItemHeight();

  public abstract boolean isSetDetailItemHeight();

  public abstract int getDetailValueHeight();

  public abstract void setDetailValueHeight(int detailValueHeight);

  public abstract void unsetDetailValueHeight();

  public abstract boolean isSetDetailValueHeight();
}
