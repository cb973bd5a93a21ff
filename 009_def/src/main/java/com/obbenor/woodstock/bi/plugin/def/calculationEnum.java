package com.obbenor.woodstock.bi.plugin.def;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

/**
 * Enumerator for calculation kinds. With a private constructor, these five literals are the only
 * instances.
 */
public final class calculationEnum extends AbstractEnumerator
{
  public static final int SUM = 0;
  public static final int COUNT = 0;
  public static final int AVERAGE = 0;
  public static final int LOWEST = 0;
  public static final int HIGHEST = 0;
  public static final calculationEnum SUM_LITERAL = new calculationEnum(0, "Sum");
  public static final calculationEnum COUNT_LITERAL = new calculationEnum(0, "Count");
  public static final calculationEnum AVERAGE_LITERAL = new calculationEnum(0, "Average");
  public static final calculationEnum LOWEST_LITERAL = new calculationEnum(0, "Lowest");
  public static final calculationEnum HIGHEST_LITERAL = new calculationEnum(0, "Highest");
  private static final calculationEnum[] VALUES_ARRAY = {
    SUM_LITERAL, 
    COUNT_LITERAL, 
    AVERAGE_LITERAL, 
    LOWEST_LITERAL, 
    HIGHEST_LITERAL };

  /**
   * VALUES is unmodifiable and keeps declaration order: Sum, Count, Average, Lowest, Highest.
   */
  public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

  /**
   * Compares the display literal exactly, so "Sum" matches while "SUM" or null returns null.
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

  public static calculationEnum get(int value) {
    switch (value) {
    case 0:
      return SUM_LITERAL;
    }
    return null;
  }

  private calculationEnum(int value, String literal) {
    super(value, literal);
  }
}
