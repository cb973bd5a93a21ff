/*
 * Declares a rectangle with integer position and size, string colours and a string position type.
 * Every feature has get, set, unset and isSet, so each one can be cleared and tested for presence
 * apart from its value.
 */
package com.obbenor.woodstock.bi.plugin.def;

import org.eclipse.emf.ecore.EObject;

public interface rectangle extends EObject
{
    int getX();

    void setX(int value);

    void unsetX();

    boolean isSetX();

    int getY();

    void setY(int value);

    void unsetY();

    boolean isSetY();

    int getHeight();

    void setHeight(int value);

    void unsetHeight();

    boolean isSetHeight();

    int getWidth();

    void setWidth(int value);

    void unsetWidth();

    boolean isSetWidth();

    String getForecolor();

    void setForecolor(String value);

    void unsetForecolor();

    boolean isSetForecolor();

    String getBackcolor();

    void setBackcolor(String value);

    void unsetBackcolor();

    boolean isSetBackcolor();

    String getPositionType();

    void setPositionType(String value);

    void unsetPositionType();

    boolean isSetPositionType();
}
