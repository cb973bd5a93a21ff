/*
 * Declares a report's layout template: page size, margins, orientation and date pattern, plus the
 * title, fields, variables, group, detail, page footer and summary sections. Page width and height
 * and the left and right margins can be unset and tested for presence.
 */
package com.obbenor.woodstock.bi.plugin.def;

import org.eclipse.emf.ecore.EObject;

public interface template extends EObject
{
    int getPageWidth();

    void setPageWidth(int value);

    void unsetPageWidth();

    boolean isSetPageWidth();

    int getLeftMargin();

    void setLeftMargin(int value);

    void unsetLeftMargin();

    boolean isSetLeftMargin();

    int getRightMargin();

    void setRightMargin(int value);

    void unsetRightMargin();

    boolean isSetRightMargin();

    String getDatePattern();

    void setDatePattern(String value);

    title getTitle();

    void setTitle(title value);

    fields getFields();

    void setFields(fields value);

    variables getVariables();

    void setVariables(variables value);

    group getGroup();

    void setGroup(group value);

    detail getDetail();

    void setDetail(detail value);

    pageFooter getPageFooter();

    void setPageFooter(pageFooter value);

    summary getSummary();

    void setSummary(summary value);

    int getPageHeight();

    void setPageHeight(int value);

    void unsetPageHeight();

    boolean isSetPageHeight();

    /**
     * Orientation takes one of the two pageOrientationEnum literals.
     */
    pageOrientationEnum getOrientation();

    void setOrientation(pageOrientationEnum value);

    /**
     * Unlike the left and right margins, the top and bottom margins have no unset or isSet, so
     * their presence cannot be tested.
     */
    int getTopMargin();

    void setTopMargin(int value);
    
    int getBottomMargin();

    void setBottomMargin(int value);
}
