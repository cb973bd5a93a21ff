package com.obbenor.woodstock.bi.plugin.def;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * Declares a summary section: a text field list with no setter, so it is edited in place, plus a
 * line and a rectangle.
 */
public interface summary extends EObject
{
    EList getTextField();

    line getLine();

    void setLine(line value);

    rectangle getRectangle();

    void setRectangle(rectangle value);
}
