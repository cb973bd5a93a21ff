/*
 * Declares an object carrying one query string, read and replaced through its accessors.
 */
package com.obbenor.woodstock.bi.plugin.def;

import org.eclipse.emf.ecore.EObject;

public interface query extends EObject
{
    String getQueryString();

    void setQueryString(String value);
}
