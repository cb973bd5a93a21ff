package com.obbenor.woodstock.bi.plugin.def;

import org.eclipse.emf.ecore.EObject;

/**
 * Declares a report variable with a name, data type, expression, reset type and calculation. Every
 * feature but the data type can be unset and tested for presence.
 */
public interface variable extends EObject
{
    String getName();

    void setName(String value);

    void unsetName();

    boolean isSetName();

    dataTypeEnum getDataType();

    void setDataType(dataTypeEnum value);

    String getVariableExpression();

    void setVariableExpression(String value);

    void unsetVariableExpression();

    boolean isSetVariableExpression();

    /**
     * Reset type takes a resetTypeEnum literal, coded 1 for Group and 2 for Report.
     */
    resetTypeEnum getResetType();

    void setResetType(resetTypeEnum value);

    void unsetResetType();

    boolean isSetResetType();

    calculationEnum getCalculation();

    void setCalculation(calculationEnum value);

    void unsetCalculation();

    boolean isSetCalculation();
}
