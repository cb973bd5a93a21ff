package com.obbenor.woodstock.bi.plugin.reportskin.util;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceImpl;

/**
 * <!-- begin-user-doc -->
 * The <b>Resource </b> associated with the package.
 * <!-- end-user-doc -->
 * @see com.obbenor.woodstock.bi.plugin.reportskin.util.ReportskinResourceFactoryImpl
 * @generated
 */
public class ReportskinResourceImpl extends XMLResourceImpl {
	/**
	 * Creates an instance of the resource.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param uri the URI of the new resource.
	 * @generated
	 */
	public ReportskinResourceImpl(URI uri) {
		super(uri);
	}

}
