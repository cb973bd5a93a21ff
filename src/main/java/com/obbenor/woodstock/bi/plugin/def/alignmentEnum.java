/*
 * Defines a closed set of three alignment constants, each pairing an int code with a display
 * literal, plus two lookups that map a literal or a code back to the shared constant instance.
 */
package com.obbenor.woodstock.bi.plugin.def;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

public final class alignmentEnum extends AbstractEnumerator
{
  public static final int RIGHT = 0;
  public static final int CENTER = 1;
  public static final int LEFT = 2;
  public static final alignmentEnum RIGHT_LITERAL = new alignmentEnum(RIGHT, "Right");
  public static final alignmentEnum CENTER_LITERAL = new alignmentEnum(CENTER, "Center");
  public static final alignmentEnum LEFT_LITERAL = new alignmentEnum(LEFT, "Left");
  /**
   * Order matches the codes 0 to 2 and fixes the order of VALUES.
   */
  private static final alignmentEnum[] VALUES_ARRAY = {
    RIGHT_LITERAL, 
    CENTER_LITERAL, 
    LEFT_LITERAL };

  public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

  /**
   * Matches the literal exactly and case-sensitively through toString, so "Left" gives
   * LEFT_LITERAL, but "left" or null gives null.
   */
  public static alignmentEnum get(String literal)
  {
    for (int i = 0; i < VALUES_ARRAY.length; i++) {
      alignmentEnum ae = VALUES_ARRAY[i];
      if (ae.toString().equals(literal)) {
        return ae;
      }
    }
    return null;
  }

  public static alignmentEnum get(int value) {
    switch (value) {
    case RIGHT:
      return RIGHT_LITERAL;
    case CENTER:
      return CENTER_LITERAL;
    case LEFT:
      return LEFT_LITERAL;
    }
    return null;
  }

  private alignmentEnum(int value, String literal) {
    super(value, literal);
  }
}
