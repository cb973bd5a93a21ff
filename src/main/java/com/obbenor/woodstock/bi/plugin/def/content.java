/*
 * Declares a content model object grouping one query, one primary key and one groupBy child, each
 * with a getter and setter.
 */
package com.obbenor.woodstock.bi.plugin.def;

import org.eclipse.emf.ecore.EObject;

public abstract interface content extends EObject
{
  public abstract query getQuery();

  public abstract void setQuery(query newQuery);

  public abstract primaryKey getPrimaryKey();

  public abstract void setPrimaryKey(primaryKey key);

  public abstract groupBy getGroupBy();

  public abstract void setGroupBy(groupBy grouping);
}
