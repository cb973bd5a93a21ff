/*
 * Defines five aggregate calculations, each an int code with a display literal. Lookups map a
 * literal or code back to the single shared instance, so callers can compare constants by
 * identity.
 */
package com.obbenor.woodstock.bi.plugin.def;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

public final class calculationEnum extends AbstractEnumerator
{
  public static final int SUM = 0;
  public static final int COUNT = 1;
  public static final int AVERAGE = 2;
  public static final int LOWEST = 3;
  public static final int HIGHEST = 4;
  public static final calculationEnum SUM_LITERAL = new calculationEnum(SUM, "Sum");
  public static final calculationEnum COUNT_LITERAL = new calculationEnum(COUNT, "Count");
  public static final calculationEnum AVERAGE_LITERAL = new calculationEnum(AVERAGE, "Average");
  public static final calculationEnum LOWEST_LITERAL = new calculationEnum(LOWEST, "Lowest");
  public static final calculationEnum HIGHEST_LITERAL = new calculationEnum(HIGHEST, "Highest");
  /**
   * Array order equals code order 0 to 4, and VALUES exposes it read-only in that order.
   */
  private static final calculationEnum[] VALUES_ARRAY = {
    SUM_LITERAL, 
    COUNT_LITERAL, 
    AVERAGE_LITERAL, 
    LOWEST_LITERAL, 
    HIGHEST_LITERAL };

  public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

  /**
   * Exact, case-sensitive match: "Average" returns AVERAGE_LITERAL, while "average" returns null.
   */
  public static calculationEnum get(String literal)
  {
    for (int i = 0; i < VALUES_ARRAY.length; i++) {
      calculationEnum ce = VALUES_ARRAY[i];
      if (ce.toString().equals(literal)) {
        return ce;
      }
    }
    return null;
  }

  /**
   * Codes outside 0 to 4, such as 5 or -1, return null rather than throwing.
   */
  public static calculationEnum get(int value) {
    switch (value) {
    case SUM:
      return SUM_LITERAL;
    case COUNT:
      return COUNT_LITERAL;
    case AVERAGE:
      return AVERAGE_LITERAL;
    case LOWEST:
      return LOWEST_LITERAL;
    case HIGHEST:
      return HIGHEST_LITERAL;
    }
    return null;
  }

  private calculationEnum(int value, String literal) {
    super(value, literal);
  }
}
