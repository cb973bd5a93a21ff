/*
 * Declares how a field value is shown: its text, size, position, alignment, and font and colour
 * settings.
 */
package com.obbenor.woodstock.bi.plugin.def;

import org.eclipse.emf.ecore.EObject;

public interface value extends EObject
{
    String getValue();

    void setValue(String value);

    int getHeight();

    void setHeight(int value);

    void unsetHeight();

    boolean isSetHeight();

    /**
     * Width is a string while height is an int, so the two are read and set differently.
     */
    String getWidth();

    void setWidth(String value);

    void unsetWidth();

    boolean isSetWidth();

    alignmentEnum getAlign();

    void setAlign(alignmentEnum value);

    String getBackColor();

    void setBackColor(String value);

    String getFont();

    void setFont(String value);

    /**
     * Font size is a string too and, unlike font, back colour and font colour, it can be unset and
     * tested for presence.
     */
    String getFontSize();

    void setFontSize(String value);

    void unsetFontSize();

    boolean isSetFontSize();

    String getFontColor();

    void setFontColor(String value);

    int getX();

    void setX(int value);

    void unsetX();

    boolean isSetX();

    int getY();

    void setY(int value);

    void unsetY();

    boolean isSetY();
}
