/*
 * Declares the top object of a report: a name, a base type and its label, plus content, template
 * and filtering objects.
 */
package com.obbenor.woodstock.bi.plugin.def;

import org.eclipse.emf.ecore.EObject;

public interface report extends EObject
{
    String getName();

    void setName(String value);

    content getContent();

    void setContent(content value);

    String getBaseType();

    void setBaseType(String value);

    String getBaseTypeLabel();

    void setBaseTypeLabel(String value);

    template getTemplate();

    void setTemplate(template value);

    filtering getFiltering();

    void setFiltering(filtering value);
}
