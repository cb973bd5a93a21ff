/*
 * Declares an object holding a single string value for a primary key.
 */
package com.obbenor.woodstock.bi.plugin.def;

import org.eclipse.emf.ecore.EObject;

public interface primaryKey extends EObject
{
    String getValue();

    void setValue(String value);
}
