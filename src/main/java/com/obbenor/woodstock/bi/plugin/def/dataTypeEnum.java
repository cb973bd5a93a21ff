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
  public static final int INTEGER = 1;
  public static final int LONG = 2;
  public static final int FLOAT = 3;
  public static final int DOUBLE = 4;
  public static final int STRING = 5;
  public static final int TIMESTAMP = 6;
  public static final int DATE = 8;
  public static final int BOOLEAN = 0;
  public static final dataTypeEnum INTEGER_LITERAL = new dataTypeEnum(1, "Integer");
  public static final dataTypeEnum LONG_LITERAL = new dataTypeEnum(2, "Long");
  public static final dataTypeEnum FLOAT_LITERAL = new dataTypeEnum(3, "Float");
  public static final dataTypeEnum DOUBLE_LITERAL = new dataTypeEnum(4, "Double");
  public static final dataTypeEnum STRING_LITERAL = new dataTypeEnum(5, "String");
  public static final dataTypeEnum TIMESTAMP_LITERAL = new dataTypeEnum(6, "Timestamp");
  public static final dataTypeEnum DATE_LITERAL = new dataTypeEnum(8, "Date");
  public static final dataTypeEnum BOOLEAN_LITERAL = new dataTypeEnum(0, "Boolean");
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

  public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

  /**
   * Matching is exact and case-sensitive: "Integer" matches, "integer" returns null.
   */
  public static dataTypeEnum get(String literal)
  {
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
    case 0:
      return BOOLEAN_LITERAL;
    case 1:
      return INTEGER_LITERAL;
    case 2:
      return LONG_LITERAL;
    case 3:
      return FLOAT_LITERAL;
    case 4:
      return DOUBLE_LITERAL;
    case 5:
      return STRING_LITERAL;
    case 6:
      return TIMESTAMP_LITERAL;
    case 8:
      return DATE_LITERAL;
    }
    return null;
  }

  private dataTypeEnum(int value, String literal) {
    super(value, literal);
  }
}
