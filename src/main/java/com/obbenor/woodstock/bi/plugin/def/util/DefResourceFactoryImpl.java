/*
 * Builds XML resources for Def documents, giving each one shared name-mapping metadata and a fixed
 * set of default load and save options.
 */
package com.obbenor.woodstock.bi.plugin.def.util;

import com.obbenor.woodstock.bi.plugin.def.DefPackage;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageRegistryImpl;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceFactoryImpl;
import org.eclipse.emf.ecore.util.BasicExtendedMetaData;
import org.eclipse.emf.ecore.util.ExtendedMetaData;
import org.eclipse.emf.ecore.xmi.XMLResource;

public class DefResourceFactoryImpl extends ResourceFactoryImpl
{
  /**
   * Lookups go to a private registry that delegates to the global one, so the registration below
   * stays local to this factory.
   */
  protected ExtendedMetaData extendedMetaData = new BasicExtendedMetaData(new EPackageRegistryImpl(EPackage.Registry.INSTANCE));

  public DefResourceFactoryImpl()
  {
    // Maps the null namespace to DefPackage, so XML elements without a namespace are read and
    // written as Def model objects.
    this.extendedMetaData.putPackage(null, DefPackage.eINSTANCE);
  }

  public Resource createResource(URI uri)
  {
    XMLResource result = new DefResourceImpl(uri);
    // The same metadata object serves load and save, so element names map identically in both
    // directions.
    result.getDefaultSaveOptions().put("EXTENDED_META_DATA", this.extendedMetaData);
    result.getDefaultLoadOptions().put("EXTENDED_META_DATA", this.extendedMetaData);
    result.getDefaultSaveOptions().put("USE_ENCODED_ATTRIBUTE_STYLE", Boolean.TRUE);
    result.getDefaultSaveOptions().put("KEEP_DEFAULT_CONTENT", Boolean.TRUE);
    result.getDefaultLoadOptions().put("KEEP_DEFAULT_CONTENT", Boolean.TRUE);
    result.getDefaultLoadOptions().put("USE_LEXICAL_HANDLER", Boolean.TRUE);
    return result;
  }
}
