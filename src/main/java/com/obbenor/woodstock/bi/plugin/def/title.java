/*
 * Declares a title holding one string value that can be cleared and tested for presence.
 */
package com.obbenor.woodstock.bi.plugin.def;

import org.eclipse.emf.ecore.EObject;

public interface title extends EObject
{
    String getValue();

    void setValue(String value);

    void unsetValue();

    boolean isSetValue();
}
