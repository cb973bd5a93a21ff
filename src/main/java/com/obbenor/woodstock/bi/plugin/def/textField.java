/*
 * Declares a text field pairing a label object with a value object, split by a delimiter string
 * that can be unset and tested for presence.
 */
package com.obbenor.woodstock.bi.plugin.def;

import org.eclipse.emf.ecore.EObject;

public interface textField extends EObject
{
    String getLabelValueDelim();

    void setLabelValueDelim(String value);

    void unsetLabelValueDelim();

    boolean isSetLabelValueDelim();

    label getLabel();

    void setLabel(label value);

    value getValue();

    void setValue(value value);
}
