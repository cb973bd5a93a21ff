/*
 * XML resource type that DefResourceFactoryImpl creates and gives its default options.
 */
package com.obbenor.woodstock.bi.plugin.def.util;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceImpl;

public class DefResourceImpl extends XMLResourceImpl
{
  public DefResourceImpl(URI uri)
  {
    super(uri);
  }
}
