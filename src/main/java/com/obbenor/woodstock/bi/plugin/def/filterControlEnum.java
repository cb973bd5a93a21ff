/*
 * Defines five filter control kinds as fixed enumerator instances, each pairing an int code with a
 * string literal, and resolves either form back to the shared instance: get(String) scans
 * VALUES_ARRAY and get(int) switches on the code. Both return null for anything unknown, so
 * callers must check the result before using it.
 */
package com.obbenor.woodstock.bi.plugin.def;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

/**
 * Enumerator for filter control kinds. Its literals are lower snake case such as "combo_list", and
 * the constructor is private.
 */
public final class filterControlEnum extends AbstractEnumerator
{
  /**
   * Codes run without gaps from 0 to 4 in declaration order, so a code equals its index in VALUES;
   * for example, COMBO_LIST is 2 and VALUES.get(2) is combo_list.
   */
  public static final int MULTI_CHECKBOX = 0;
  public static final int MULTIPICKER = 1;
  public static final int COMBO_LIST = 2;
  public static final int TEXT = 3;
  public static final int RADIO_DATE_BOX = 4;
  public static final filterControlEnum MULTI_CHECKBOX_LITERAL = new filterControlEnum(MULTI_CHECKBOX, "multi_checkbox");
  public static final filterControlEnum MULTIPICKER_LITERAL = new filterControlEnum(MULTIPICKER, "multipicker");
  public static final filterControlEnum COMBO_LIST_LITERAL = new filterControlEnum(COMBO_LIST, "combo_list");
  public static final filterControlEnum TEXT_LITERAL = new filterControlEnum(TEXT, "text");
  public static final filterControlEnum RADIO_DATE_BOX_LITERAL = new filterControlEnum(RADIO_DATE_BOX, "radio_date_box");
  /**
   * The literal fields must stay declared above this array, since static fields initialize in
   * textual order and an earlier array would hold nulls.
   */
  private static final filterControlEnum[] VALUES_ARRAY = {
    MULTI_CHECKBOX_LITERAL, 
    MULTIPICKER_LITERAL, 
    COMBO_LIST_LITERAL, 
    TEXT_LITERAL, 
    RADIO_DATE_BOX_LITERAL };

  public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

  /**
   * Matching is exact: "combo_list" matches, while "COMBO_LIST" or "Combo_List" returns null.
   */
  public static filterControlEnum get(String literal)
  {
    for (int i = 0; i < VALUES_ARRAY.length; i++) {
      filterControlEnum fce = VALUES_ARRAY[i];
      if (fce.toString().equals(literal)) {
        return fce;
      }
    }
    return null;
  }

  public static filterControlEnum get(int value) {
    // Codes outside 0 to 4, such as 5 or -1, match no case and return null.
    switch (value) {
    case MULTI_CHECKBOX:
      return MULTI_CHECKBOX_LITERAL;
    case MULTIPICKER:
      return MULTIPICKER_LITERAL;
    case COMBO_LIST:
      return COMBO_LIST_LITERAL;
    case TEXT:
      return TEXT_LITERAL;
    case RADIO_DATE_BOX:
      return RADIO_DATE_BOX_LITERAL;
    }
    return null;
  }

  private filterControlEnum(int value, String literal) {
    super(value, literal);
  }
}
