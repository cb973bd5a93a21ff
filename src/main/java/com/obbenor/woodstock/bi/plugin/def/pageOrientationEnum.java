/*
 * Defines the two page orientations as fixed enumerator instances, each pairing an int code with a
 * display name. Lookup by name scans VALUES_ARRAY and lookup by code uses a switch, and both
 * return null for anything unmatched.
 */
package com.obbenor.woodstock.bi.plugin.def;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

public final class pageOrientationEnum extends AbstractEnumerator
{
    public static final int LANDSCAPE = 0;
    public static final pageOrientationEnum LANDSCAPE_LITERAL = new pageOrientationEnum(LANDSCAPE, "Landscape");
    public static final int PORTRAIT = 1;
    public static final pageOrientationEnum PORTRAIT_LITERAL = new pageOrientationEnum(PORTRAIT, "Portrait");
    private static final pageOrientationEnum[] VALUES_ARRAY =
            new pageOrientationEnum[]
            {
                LANDSCAPE_LITERAL,
                PORTRAIT_LITERAL,
            };

    /**
     * Read-only view in code order, so index 0 is Landscape and index 1 is Portrait, matching
     * their codes.
     */
    public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

    public static pageOrientationEnum get(String literal)
    {
        for (int i = 0; i < VALUES_ARRAY.length; ++i)
        {
            pageOrientationEnum result = VALUES_ARRAY[i];
            // The name must match exactly and case-sensitively: "Portrait" finds PORTRAIT_LITERAL,
            // while "portrait" or null gives null.
            if (result.toString().equals(literal))
            {
                return result;
            }
        }
        return null;
    }

    public static pageOrientationEnum get(int value)
    {
        switch (value)
        {
            case LANDSCAPE: return LANDSCAPE_LITERAL;
            case PORTRAIT: return PORTRAIT_LITERAL;
        }
        return null;
    }

    private pageOrientationEnum(int value, String name)
    {
        super(value, name);
    }

} //pageOrientationEnum
