/*
 * Defines the two reset types, Group and Report, as fixed enumerator instances with int codes 1
 * and 2. Lookup by name scans the array and lookup by code uses a switch, and unmatched input
 * gives null.
 */
package com.obbenor.woodstock.bi.plugin.def;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

public final class resetTypeEnum extends AbstractEnumerator
{
    public static final int GROUP = 1;
    public static final resetTypeEnum GROUP_LITERAL = new resetTypeEnum(GROUP, "Group");
    public static final int REPORT = 2;
    public static final resetTypeEnum REPORT_LITERAL = new resetTypeEnum(REPORT, "Report");
    private static final resetTypeEnum[] VALUES_ARRAY =
            new resetTypeEnum[]
            {
                GROUP_LITERAL,
                REPORT_LITERAL,
            };

    /**
     * Codes start at 1, so a list position is one less than its code: index 0 holds GROUP_LITERAL,
     * whose code is 1.
     */
    public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

    public static resetTypeEnum get(String literal)
    {
        for (int i = 0; i < VALUES_ARRAY.length; ++i)
        {
            resetTypeEnum result = VALUES_ARRAY[i];
            if (result.toString().equals(literal))
            {
                return result;
            }
        }
        return null;
    }

    public static resetTypeEnum get(int value)
    {
        // get(0) returns null, since no reset type uses code 0.
        switch (value)
        {
            case GROUP: return GROUP_LITERAL;
            case REPORT: return REPORT_LITERAL;
        }
        return null;
    }

    private resetTypeEnum(int value, String name)
    {
        super(value, name);
    }

} //resetTypeEnum
