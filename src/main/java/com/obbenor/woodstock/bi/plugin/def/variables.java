/*
 * Declares a container whose one feature is its variable list, changed in place.
 */
package com.obbenor.woodstock.bi.plugin.def;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface variables extends EObject
{
    EList getVariable();
}
