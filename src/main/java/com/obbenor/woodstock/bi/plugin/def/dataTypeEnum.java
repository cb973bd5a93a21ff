/*
 * Defines eight field data types as fixed enumerator instances, each pairing an int code with a
 * display literal, and maps either form back to the shared instance: get(String) scans
 * VALUES_ARRAY and get(int) switches on the code. Both lookups return the same objects, so results
 * can be compared with ==.
 */
package com.obbenor.woodstock.bi.plugin.def;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

/**
 * Enumerator for field data types. Codes run 0 to 6 plus 8; no literal uses 7.
 */
public final class dataTypeEnum extends AbstractEnumerator
{
  /**
   * get(int) switches on these codes, so renumbering one changes what a stored code resolves to;
   * for example, a stored 8 gives Date.
   */
  public static final int INTEGER = 1;
  public static final int LONG = 2;
  public static final int FLOAT = 3;
  public static final int DOUBLE = 4;
  public static final int STRING = 5;
  public static final int TIMESTAMP = 6;
  public static final int DATE = 8;
  public static final int BOOLEAN = 0;
  /**
   * These literals must stay above VALUES_ARRAY, because static fields initialize in textual order
   * and an array declared earlier would hold nulls.
   */
  public static final dataTypeEnum INTEGER_LITERAL = new dataTypeEnum(INTEGER, "Integer");
  public static final dataTypeEnum LONG_LITERAL = new dataTypeEnum(LONG, "Long");
  public static final dataTypeEnum FLOAT_LITERAL = new dataTypeEnum(FLOAT, "Float");
  public static final dataTypeEnum DOUBLE_LITERAL = new dataTypeEnum(DOUBLE, "Double");
  public static final dataTypeEnum STRING_LITERAL = new dataTypeEnum(STRING, "String");
  public static final dataTypeEnum TIMESTAMP_LITERAL = new dataTypeEnum(TIMESTAMP, "Timestamp");
  public static final dataTypeEnum DATE_LITERAL = new dataTypeEnum(DATE, "Date");
  public static final dataTypeEnum BOOLEAN_LITERAL = new dataTypeEnum(BOOLEAN, "Boolean");
  /**
   * VALUES order is not numeric order: Boolean has code 0 but comes last.
   */
  private static final dataTypeEnum[] VALUES_ARRAY = {
    INTEGER_LITERAL, 
    LONG_LITERAL, 
    FLOAT_LITERAL, 
    DOUBLE_LITERAL, 
    STRING_LITERAL, 
    TIMESTAMP_LITERAL, 
    DATE_LITERAL, 
    BOOLEAN_LITERAL };

  /**
   * A list index is not a code here: index 0 is Integer with code 1, and index 7 is Boolean with
   * code 0.
   */
  public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

  /**
   * Matching is exact and case-sensitive: "Integer" matches, "integer" returns null.
   */
  public static dataTypeEnum get(String literal)
  {
    // A null literal matches nothing, since equals(null) is false, so null input returns null.
    for (int i = 0; i < VALUES_ARRAY.length; i++) {
      dataTypeEnum dte = VALUES_ARRAY[i];
      if (dte.toString().equals(literal)) {
        return dte;
      }
    }
    return null;
  }

  /**
   * Unknown codes, including 7, return null rather than throwing.
   */
  public static dataTypeEnum get(int value) {
    switch (value) {
    case BOOLEAN:
      return BOOLEAN_LITERAL;
    case INTEGER:
      return INTEGER_LITERAL;
    case LONG:
      return LONG_LITERAL;
    case FLOAT:
      return FLOAT_LITERAL;
    case DOUBLE:
      return DOUBLE_LITERAL;
    case STRING:
      return STRING_LITERAL;
    case TIMESTAMP:
      return TIMESTAMP_LITERAL;
    case DATE:
      return DATE_LITERAL;
    }
    return null;
  }

  private dataTypeEnum(int value, String literal) {
    super(value, literal);
  }
}
