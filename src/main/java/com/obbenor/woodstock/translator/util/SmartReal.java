/*
 * Holds one decimal number either as a double or as a BigDecimal, chosen per instance when it is
 * built, and offers arithmetic, comparison and conversion to plain text, implied-decimal text,
 * sign-in-last-digit text and packed-decimal bytes. initialize reads static settings from the
 * "translator" properties: rounding mode, default scale, separators, storage defaults and the
 * packed-decimal sign style. Every instance shares these settings, and each constructor copies two
 * of them into the new instance's trailing-zero and packed-decimal flags. Arithmetic goes through
 * operation, which dispatches on the receiver's representation to operationDouble or
 * operationBigDecimal; both work on a clone, so the receiver is never changed. The static is...Map
 * methods decide per map, from a TemplateHeader and per-map properties, which representation and
 * output options a caller should ask for.
 */
package com.obbenor.woodstock.translator.util;

import com.ibm.as400.access.AS400PackedDecimal;
import com.obbenor.woodstock.translator.translationobject.FieldLimits;
import com.obbenor.woodstock.translator.translationobject.TemplateHeader;

import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Number's conversions read whichever representation is active; compareTo takes a raw Comparable
 * argument, so it accepts other SmartReal values as well as BigDecimal, Double, Long, Integer and
 * String.
 */
public class SmartReal extends Number implements Cloneable, Comparable {
   public static final long serialVersionUID = 0L;
   /**
    * Scale codes for the decimalPos and scale arguments: zero or more is an exact scale,
    * DEFAULT_SCALE leaves the scale the value already has, and DEFAULT_SCALE_MAXIMUM applies
    * maximumDefaultScale. In the constructors and in operation they only affect the BigDecimal
    * representation.
    */
   public static final int DEFAULT_SCALE = -1;
   public static final int DEFAULT_SCALE_MAXIMUM = -2;
   /**
    * Opcodes for operation; OP_NEGATE ignores its operand and OP_ASSIGN replaces the value with
    * it. Any other number leaves the value as it was, apart from the final rescale in the
    * BigDecimal path.
    */
   public static final int OP_ADD = 0;
   public static final int OP_SUBTRACT = 1;
   public static final int OP_MULTIPLY = 2;
   public static final int OP_DIVIDE = 3;
   public static final int OP_NEGATE = 4;
   public static final int OP_ASSIGN = 5;
   public static final int OP_MODULO = 6;
   /**
    * Only one of value and doubleValue is meaningful, chosen by isBigDecimal: value is null while
    * the instance holds a double, and doubleValue stays 0 while it holds a BigDecimal.
    */
   private BigDecimal value = null;
   private double doubleValue = 0.0D;
   private boolean isBigDecimal = false;
   /**
    * Seeded from keepTrailingZeros and defaultNeedZSeriesPackedDecimal: needTrailingZeros controls
    * whether toString drops zeros after the point, needZSeriesPackedDecimal whether
    * toPackedDecimal rewrites the sign byte.
    */
   private boolean needTrailingZeros = false;
   private boolean needZSeriesPackedDecimal = false;
   /**
    * Process-wide settings filled by initialize; the two suffix lists stay null until a matching
    * property is found.
    */
   private static boolean defaultNeedZSeriesPackedDecimal = false;
   private static List<String> mapSuffixesForZSeriesPackedDecimal = null;
   private static List<String> mapSuffixesForISeriesPackedDecimal = null;
   /**
    * Stored as the int rounding constants of BigDecimal (0 UP through 7 UNNECESSARY, 4 being
    * HALF_UP), which setScale and divide accept directly.
    */
   private static int roundingMode = 4;
   private static int maximumDefaultScale = 10;
   /**
    * The default locale's decimal separator, replaced by '.' before string input is parsed.
    */
   private static char decimalSeparator = '.';
   /**
    * Set only once properties were found, so while they are missing every constructor calls
    * initialize again.
    */
   private static boolean isInitialized = false;
   private static boolean useRoundingForDoubles = true;
   private static boolean useBigDecimal = false;
   private static boolean keepTrailingZeros = false;
   private static char customerDefaultDecimalSeparator = '.';
   private static boolean useCustomerDefaultDecimalSeparator = false;

   static {
      // Constructors repeat this check because loading only completes once the properties are
      // available.
      if (!isInitialized) {
         initialize();
      }

   }

   /**
    * The locale separator, maximum scale and rounding mode are set afresh on each call, but the
    * boolean flags are only ever switched away from their defaults and suffixes are appended, so a
    * second call keeps earlier switches and may add a suffix twice; duplicates do not change
    * lookups.
    */
   public static void initialize() {
      decimalSeparator = (new DecimalFormatSymbols()).getDecimalSeparator();
      maximumDefaultScale = 10;
      Properties props = Manager.getProperties("translator");
      if (props != null) {
         String packedDecimalType = props.getProperty("datatype.PackedDecimal");
         if (packedDecimalType != null) {
            // Only the key's presence is tested, so any value, even false, turns the sign rewrite
            // on by default.
            defaultNeedZSeriesPackedDecimal = true;
         }

         Enumeration<Object> keys = props.keys();

         String mapSuffix;
         String value;
         // Collects suffixes from keys of the form
         // storage.needZSeriesPackedDecimal.mapSuffix.<suffix>: a trimmed value of true or yes, in
         // any case, puts the suffix in the zSeries list, any other value in the iSeries list. For
         // example mapSuffix._Z=yes marks maps whose description ends in _Z.
         for(mapSuffix = null; keys.hasMoreElements(); value = null) {
            String key = (String)keys.nextElement();
            if (key.startsWith("storage.needZSeriesPackedDecimal.mapSuffix.")) {
               mapSuffix = key.substring("storage.needZSeriesPackedDecimal.mapSuffix.".length());
               value = props.getProperty(key);
               if (value != null) {
                  value = value.trim();
               }

               if (!"true".equalsIgnoreCase(value) && !"yes".equalsIgnoreCase(value)) {
                  if (mapSuffixesForISeriesPackedDecimal == null) {
                     mapSuffixesForISeriesPackedDecimal = new ArrayList();
                  }

                  mapSuffixesForISeriesPackedDecimal.add(mapSuffix);
               } else {
                  if (mapSuffixesForZSeriesPackedDecimal == null) {
                     mapSuffixesForZSeriesPackedDecimal = new ArrayList();
                  }

                  mapSuffixesForZSeriesPackedDecimal.add(mapSuffix);
               }
            }
         }

         // Only the literal false, in any case, turns rounding off for longValue; other text
         // leaves it on.
         String tmp = props.getProperty("extendedRules.useRoundingForDoubles");
         if (tmp != null && tmp.equalsIgnoreCase("false")) {
            useRoundingForDoubles = false;
         }

         tmp = props.getProperty("storage.useBigDecimal");
         if (tmp != null && tmp.equalsIgnoreCase("true")) {
            useBigDecimal = true;
         }

         tmp = props.getProperty("storage.keepTrailingZeros");
         if (tmp != null && tmp.equalsIgnoreCase("true")) {
            keepTrailingZeros = true;
         }

         // Only the first character of the value is used, as an extra input decimal separator.
         tmp = props.getProperty("storage.customerDefaultDecimalSeparator");
         if (tmp != null) {
            customerDefaultDecimalSeparator = tmp.charAt(0);
            useCustomerDefaultDecimalSeparator = true;
         }

         // A value that is not an integer is logged and the scale falls back to 10.
         tmp = props.getProperty("storage.bigDecimalMaximumDefaultScale");
         if (tmp != null) {
            try {
               maximumDefaultScale = Integer.parseInt(tmp);
            } catch (NumberFormatException e) {
               LogService.logException("TRANSLATION", "TRANSLATION_UTIL", "ERR_SmartReal_exception1", e);
               maximumDefaultScale = 10;
            }
         }

         // Reset before parsing so an absent or unknown name leaves HALF_UP, as the warning below
         // states.
         roundingMode = 4;
         tmp = props.getProperty("storage.bigDecimalRoundingMode");
         if (tmp != null) {
            tmp = tmp.toUpperCase();
            if (tmp.equals("CEILING")) {
               roundingMode = 2;
            } else if (tmp.equals("FLOOR")) {
               roundingMode = 3;
            } else if (tmp.equals("UP")) {
               roundingMode = 0;
            } else if (tmp.equals("DOWN")) {
               roundingMode = 1;
            } else if (tmp.equals("HALF_DOWN")) {
               roundingMode = 5;
            } else if (tmp.equals("HALF_EVEN")) {
               roundingMode = 6;
            } else if (tmp.equals("HALF_UP")) {
               roundingMode = 4;
            } else if (tmp.equals("UNNECESSARY")) {
               roundingMode = 7;
            } else {
               LogService.logWarn("TRANSLATION", "TRANSLATION_UTIL", "Unknown BigDecimal rounding mode: " + tmp + ".  HALF_UP will be used instead.");
            }
         }

         // Not reached when the properties are missing, leaving isInitialized false.
         isInitialized = true;
      }

   }

   /**
    * The useBigDecimal parameter, not the static default of the same name, picks the
    * representation. A long starts at scale 0, so decimalPos 2 turns 5 into 5.00 and DEFAULT_SCALE
    * keeps 5; in double mode decimalPos is ignored.
    */
   public SmartReal(long longValue, int decimalPos, boolean useBigDecimal) throws NumberFormatException, ArithmeticException {
      if (!isInitialized) {
         initialize();
      }

      if (useBigDecimal) {
         this.isBigDecimal = true;
         this.value = new BigDecimal(longValue);
         if (decimalPos >= 0) {
            this.value = this.value.setScale(decimalPos, roundingMode);
         } else if (decimalPos == -2) {
            this.value = this.value.setScale(maximumDefaultScale, roundingMode);
         }
      } else {
         this.doubleValue = (double)longValue;
      }

      this.needTrailingZeros = keepTrailingZeros;
      this.needZSeriesPackedDecimal = defaultNeedZSeriesPackedDecimal;
   }

   /**
    * The double goes through String.valueOf, so 0.1 becomes the BigDecimal 0.1 with scale 1 rather
    * than the exact binary expansion. Rounding to decimalPos can throw ArithmeticException under
    * UNNECESSARY.
    */
   public SmartReal(double doubleValue, int decimalPos, boolean useBigDecimal) throws NumberFormatException, ArithmeticException {
      if (!isInitialized) {
         initialize();
      }

      if (useBigDecimal) {
         this.isBigDecimal = true;
         this.value = new BigDecimal(String.valueOf(doubleValue));
         if (decimalPos >= 0) {
            this.value = this.value.setScale(decimalPos, roundingMode);
         } else if (decimalPos == -2) {
            this.value = this.value.setScale(maximumDefaultScale, roundingMode);
         }
      } else {
         this.doubleValue = doubleValue;
      }

      this.needTrailingZeros = keepTrailingZeros;
      this.needZSeriesPackedDecimal = defaultNeedZSeriesPackedDecimal;
   }

   public SmartReal(BigDecimal bigDecimalValue, int decimalPos, boolean useBigDecimal) throws NumberFormatException, ArithmeticException {
      if (!isInitialized) {
         initialize();
      }

      // Null input becomes zero and is logged instead of failing.
      if (bigDecimalValue == null) {
         bigDecimalValue = new BigDecimal(0L);
         LogService.logError("TRANSLATION", "TRANSLATION_UTIL", "ERR_SmartReal_error1");
      }

      if (useBigDecimal) {
         this.isBigDecimal = true;
         // Rebuilt from its text, which keeps the argument's scale; decimalPos then rounds it, so
         // 1.235 at 2 becomes 1.24 under HALF_UP.
         this.value = new BigDecimal(bigDecimalValue.toString());
         if (decimalPos >= 0) {
            this.value = bigDecimalValue.setScale(decimalPos, roundingMode);
         } else if (decimalPos == -2) {
            this.value = this.value.setScale(maximumDefaultScale, roundingMode);
         }
      } else {
         this.doubleValue = bigDecimalValue.doubleValue();
      }

      this.needTrailingZeros = keepTrailingZeros;
      this.needZSeriesPackedDecimal = defaultNeedZSeriesPackedDecimal;
   }

   /**
    * The locale separator and then the configured customer separator are replaced by '.', so under
    * a comma locale "1,5" parses as 1.5. Text that is not a number throws NumberFormatException
    * from the parser.
    */
   public SmartReal(String strValue, int decimalPos, boolean useBigDecimal) throws NumberFormatException, ArithmeticException {
      if (!isInitialized) {
         initialize();
      }

      if (decimalSeparator != '.') {
         strValue = strValue.replace(decimalSeparator, '.');
      }

      if (useCustomerDefaultDecimalSeparator && customerDefaultDecimalSeparator != '.') {
         strValue = strValue.replace(customerDefaultDecimalSeparator, '.');
      }

      if (useBigDecimal) {
         this.isBigDecimal = true;

         try {
            // A null string that gets this far ends up as zero after logging.
            this.value = new BigDecimal(strValue.trim());
         } catch (NullPointerException e) {
            LogService.logException("TRANSLATION", "TRANSLATION_UTIL", "ERR_SmartReal_exception2", e);
            this.value = new BigDecimal(0L);
         }

         if (decimalPos >= 0) {
            this.value = this.value.setScale(decimalPos, roundingMode);
         } else if (decimalPos == -2) {
            this.value = this.value.setScale(maximumDefaultScale, roundingMode);
         }
      } else {
         try {
            this.doubleValue = Double.valueOf(strValue);
         } catch (NullPointerException e) {
            LogService.logException("TRANSLATION", "TRANSLATION_UTIL", "ERR_SmartReal_exception3", e);
            this.doubleValue = 0.0D;
         }
      }

      this.needTrailingZeros = keepTrailingZeros;
      this.needZSeriesPackedDecimal = defaultNeedZSeriesPackedDecimal;
   }

   /**
    * A null source becomes a zero of the requested kind and is logged. In BigDecimal mode a
    * double-backed source is converted through its text before decimalPos is applied.
    */
   public SmartReal(SmartReal realValue, int decimalPos, boolean useBigDecimal) throws NumberFormatException, ArithmeticException {
      if (!isInitialized) {
         initialize();
      }

      if (realValue == null) {
         realValue = new SmartReal(0.0D, decimalPos, useBigDecimal);
         LogService.logError("TRANSLATION", "TRANSLATION_UTIL", "ERR_SmartReal_error2");
      }

      if (useBigDecimal) {
         this.isBigDecimal = true;
         this.value = realValue.toBigDecimal(true);
         if (decimalPos >= 0) {
            this.value = this.value.setScale(decimalPos, roundingMode);
         } else if (decimalPos == -2) {
            this.value = this.value.setScale(maximumDefaultScale, roundingMode);
         }
      } else {
         this.doubleValue = realValue.doubleValue();
      }

      this.needTrailingZeros = keepTrailingZeros;
      this.needZSeriesPackedDecimal = defaultNeedZSeriesPackedDecimal;
   }

   /**
    * Starts from the storage.useBigDecimal default, takes the header's own flag when its system
    * version is 822 or later, and lets storage.<description>.useBigDecimal override both when it
    * reads true or false; other text there is ignored. A null header yields the default.
    */
   public static boolean isBigDecimalMap(TemplateHeader header) {
      boolean isBigDecimal = useBigDecimal;
      if (header != null) {
         if (header.getSystemVersion() >= 822) {
            isBigDecimal = header.isBigDecimalMap();
         }

         String mapDescription = header.getDescription();
         if (mapDescription != null) {
            Properties props = Manager.getProperties("translator");
            if (props != null) {
               StringBuffer prop = new StringBuffer();
               prop.append("storage.");
               prop.append(mapDescription);
               prop.append(".useBigDecimal");
               String tmp = props.getProperty(prop.toString());
               if (tmp != null) {
                  if (tmp.equalsIgnoreCase("true")) {
                     isBigDecimal = true;
                  } else if (tmp.equalsIgnoreCase("false")) {
                     isBigDecimal = false;
                  }
               }
            }
         }
      }

      return isBigDecimal;
   }

   /**
    * Same precedence as isBigDecimalMap, with version 825 and the
    * storage.<description>.keepTrailingZeros property; a header flag of true is overridden by
    * keepTrailingZeros=false for that description.
    */
   public static boolean isKeepTrailingZerosMap(TemplateHeader header) {
      boolean isKeepTrailingZeros = keepTrailingZeros;
      if (header != null && header.getSystemVersion() >= 825) {
         isKeepTrailingZeros = header.isKeepTrailingZeroesMap();
      }

      String mapDescription = header != null ? header.getDescription() : null;
      if (mapDescription != null) {
         Properties props = Manager.getProperties("translator");
         if (props != null) {
            String prop = "storage." + mapDescription + "." + "keepTrailingZeros";
            String tmp = props.getProperty(prop);
            if (tmp != null) {
               if (tmp.equalsIgnoreCase("true")) {
                  isKeepTrailingZeros = true;
               } else if (tmp.equalsIgnoreCase("false")) {
                  isKeepTrailingZeros = false;
               }
            }
         }
      }

      return isKeepTrailingZeros;
   }

   /**
    * An explicit storage.<description>.needZSeriesPackedDecimal of true/yes or false/no wins. With
    * no such property, a description ending in a zSeries suffix gives true, else one ending in an
    * iSeries suffix gives false, else the default stays. An unrecognised explicit value keeps the
    * default without consulting suffixes. The header must not be null.
    */
   public static boolean isZSeriesPackedDecimalMap(TemplateHeader header) {
      boolean isZSeriesPackedDecimalMap = defaultNeedZSeriesPackedDecimal;
      String mapDescription = header.getDescription();
      if (mapDescription != null) {
         Properties props = Manager.getProperties("translator");
         if (props != null) {
            String prop = "storage." + mapDescription + "." + "needZSeriesPackedDecimal";
            String tmp = props.getProperty(prop);
            if (tmp != null) {
               tmp = tmp.trim();
               if (!"true".equalsIgnoreCase(tmp) && !"yes".equalsIgnoreCase(tmp)) {
                  if ("false".equalsIgnoreCase(tmp) || "no".equalsIgnoreCase(tmp)) {
                     isZSeriesPackedDecimalMap = false;
                  }
               } else {
                  isZSeriesPackedDecimalMap = true;
               }
            } else {
               // No explicit map setting: fall back to the configured map name suffixes
               boolean foundSuffix = false;
               Iterator iterator;
               String suffix;
               // zSeries suffixes are checked first, so a description matching both lists counts
               // as zSeries.
               if (mapSuffixesForZSeriesPackedDecimal != null) {
                  iterator = mapSuffixesForZSeriesPackedDecimal.iterator();

                  while(iterator.hasNext()) {
                     suffix = (String)iterator.next();
                     if (mapDescription.endsWith(suffix)) {
                        foundSuffix = true;
                        isZSeriesPackedDecimalMap = true;
                        break;
                     }
                  }
               }

               if (!foundSuffix && mapSuffixesForISeriesPackedDecimal != null) {
                  iterator = mapSuffixesForISeriesPackedDecimal.iterator();

                  while(iterator.hasNext()) {
                     suffix = (String)iterator.next();
                     if (mapDescription.endsWith(suffix)) {
                        foundSuffix = true;
                        isZSeriesPackedDecimalMap = false;
                        break;
                     }
                  }
               }
            }
         }
      }

      return isZSeriesPackedDecimalMap;
   }

   public boolean isBigDecimal() {
      return this.isBigDecimal;
   }

   public boolean needTrailingZeros() {
      return this.needTrailingZeros;
   }

   public boolean needZSeriesPackedDecimal() {
      return this.needZSeriesPackedDecimal;
   }

   public static boolean isBigDecimalByDefault() {
      return useBigDecimal;
   }

   public static boolean isKeepingTrailingZerosByDefault() {
      return keepTrailingZeros;
   }

   public static boolean isRoundingForDoubles() {
      return useRoundingForDoubles;
   }

   public static boolean isZSeriesPackedDecimalConversionByDefault() {
      return defaultNeedZSeriesPackedDecimal;
   }

   public static int getBigDecimalRoundingMode() {
      return roundingMode;
   }

   public static int getMaximumDefaultScale() {
      return maximumDefaultScale;
   }

   /**
    * In BigDecimal mode the scale follows the double's text, so 2.5 gets scale 1; no earlier scale
    * is reapplied.
    */
   public void setRealValue(double realValue) {
      if (!this.isBigDecimal) {
         this.doubleValue = realValue;
      } else {
         this.value = new BigDecimal(String.valueOf(realValue));
      }

   }

   /**
    * In BigDecimal mode the argument is stored as given, with its own scale; in double mode
    * precision a double can't hold is lost.
    */
   public void setRealValue(BigDecimal realValue) {
      if (!this.isBigDecimal) {
         this.doubleValue = realValue.doubleValue();
      } else {
         this.value = realValue;
      }

   }

   public void setNeedTrailingZeros(boolean needTrailingZeros) {
      this.needTrailingZeros = needTrailingZeros;
   }

   public void setNeedZSeriesPackedDecimal(boolean needZSeriesPackedDecimal) {
      this.needZSeriesPackedDecimal = needZSeriesPackedDecimal;
   }

   /**
    * The double path truncates toward zero, so 2.9 gives 2 and -2.9 gives -2.
    */
   public int intValue() {
      return !this.isBigDecimal ? Double.valueOf(String.valueOf(this.doubleValue)).intValue() : this.value.intValue();
   }

   /**
    * With rounding on, both representations go through Math.round, which rounds halves toward
    * positive infinity: 2.5 gives 3, -2.5 gives -2. With it off the fraction is truncated, so 2.5
    * gives 2.
    */
   public long longValue() {
      if (!this.isBigDecimal) {
         return useRoundingForDoubles ? Math.round(this.doubleValue) : Double.valueOf(this.doubleValue).longValue();
      } else {
         return useRoundingForDoubles ? Math.round(this.value.doubleValue()) : this.value.longValue();
      }
   }

   public double doubleValue() {
      return !this.isBigDecimal ? this.doubleValue : this.value.doubleValue();
   }

   public float floatValue() {
      return !this.isBigDecimal ? Double.valueOf(this.doubleValue).floatValue() : this.value.floatValue();
   }

   public short shortValue() {
      return !this.isBigDecimal ? Double.valueOf(this.doubleValue).shortValue() : this.value.shortValue();
   }

   /**
    * Converts the argument to this instance's representation and compares numerically; BigDecimal
    * comparison ignores scale, so 1.0 equals 1.00. A null or unsupported argument, or text that
    * does not parse (logged), yields -1 instead of an exception.
    */
   public int compareTo(Object obj) {
      boolean isComparable = true;
      int result = -1;

      try {
         if (this.isBigDecimal) {
            BigDecimal tmp = null;
            if (obj instanceof SmartReal) {
               tmp = ((SmartReal)obj).toBigDecimal(false);
            } else if (obj instanceof BigDecimal) {
               tmp = (BigDecimal)obj;
            } else if (obj instanceof Double) {
               // Doubles go through their text, matching how the double constructor builds its
               // BigDecimal.
               tmp = new BigDecimal(((Double)obj).toString());
            } else if (obj instanceof Long) {
               tmp = new BigDecimal((Long)obj);
            } else if (obj instanceof Integer) {
               tmp = new BigDecimal((Integer)obj);
            } else if (obj instanceof String) {
               tmp = new BigDecimal((String)obj);
            } else {
               isComparable = false;
            }

            if (isComparable) {
               result = this.value.compareTo(tmp);
            }
         } else {
            Double tmp = null;
            if (obj instanceof SmartReal) {
               tmp = ((SmartReal)obj).toDouble();
            } else if (obj instanceof BigDecimal) {
               tmp = ((BigDecimal)obj).doubleValue();
            } else if (obj instanceof Double) {
               tmp = (Double)obj;
            } else if (obj instanceof Long) {
               tmp = ((Long)obj).doubleValue();
            } else if (obj instanceof Integer) {
               tmp = ((Integer)obj).doubleValue();
            } else if (obj instanceof String) {
               tmp = Double.valueOf((String)obj);
            } else {
               isComparable = false;
            }

            if (isComparable) {
               result = this.toDouble().compareTo(tmp);
            }
         }
      } catch (NumberFormatException e) {
         LogService.logException("TRANSLATION", "TRANSLATION_UTIL", "ERR_SmartReal_exception9", e);
      }

      return result;
   }

   /**
    * Rests on compareTo, so it can be true against a BigDecimal, Double, Long, Integer or String
    * of the same value.
    */
   public boolean equals(Object obj) {
      return obj != null && this.compareTo(obj) == 0;
   }

   /**
    * Adding 0.0 turns -0.0 into 0.0 so both zeros hash alike, and 1.0 and 1.00 hash alike as they
    * compare equal.
    */
   public int hashCode() {
      return Double.valueOf(this.doubleValue() + 0.0D).hashCode();
   }

   /**
    * Rounds to decimalPos, optionally shifts the point right for implied decimals, drops trailing
    * zeros unless needed, adds + for signed output, optionally drops the leading zero and pads
    * implied decimals; rounding errors are logged and give null.
    */
   public String toString(boolean isImpliedDecimal, int decimalPos, boolean suppressLeadingZeroOnOutput, boolean generateSignedDecimal, int minLength) {
      String strValue = null;
      BigDecimal tmp = null;
      boolean isPositive = true;

      try {
         if (this.isBigDecimal) {
            tmp = (new BigDecimal(this.value.toString())).setScale(decimalPos, roundingMode);
         } else {
            tmp = (new BigDecimal(Double.toString(this.doubleValue))).setScale(decimalPos, roundingMode);
         }

         // The sign is read after rounding, so -0.001 at two places becomes 0.00 and counts as
         // positive.
         if (tmp.doubleValue() < 0.0D) {
            isPositive = false;
         }

         // 12.34 at two places becomes 1234; trailing zeros are kept here because the digits carry
         // the position.
         if (isImpliedDecimal) {
            tmp = tmp.movePointRight(decimalPos);
         }

         // 1.50 at two places prints 1.5; a zero is given scale 0 so it prints 0. toPlainString
         // below keeps a stripped 100 from printing in exponent form.
         if (!this.needTrailingZeros && !isImpliedDecimal && decimalPos > 0) {
            tmp = tmp.stripTrailingZeros();
            if (tmp.doubleValue() == 0.0D) {
               tmp = tmp.setScale(0);
            }
         }
      } catch (ArithmeticException e) {
         LogService.logException("TRANSLATION", "TRANSLATION_UTIL", "ERR_SmartReal_exception4", e);
         return null;
      } catch (IllegalArgumentException e) {
         LogService.logException("TRANSLATION", "TRANSLATION_UTIL", "ERR_SmartReal_exception5", e);
         return null;
      }

      if (generateSignedDecimal && isPositive) {
         strValue = "+" + tmp.toPlainString();
      } else {
         strValue = tmp.toPlainString();
      }

      // toPlainString writes '.', so '.' is used when the locale separator is absent.
      int sepIndex = strValue.indexOf(decimalSeparator);
      if (sepIndex < 0) {
         sepIndex = strValue.indexOf(46);
      }

      // Only values below 1 in magnitude with a separator lose the zero: 0.5 prints .5, -0.5
      // prints -.5 and, signed, +0.5 prints +.5.
      if (suppressLeadingZeroOnOutput && tmp.abs().doubleValue() < 1.0D && sepIndex >= 0) {
         if (!isPositive) {
            strValue = "-" + strValue.substring(sepIndex);
         } else if (generateSignedDecimal) {
            strValue = "+" + strValue.substring(sepIndex);
         } else {
            strValue = strValue.substring(sepIndex);
         }
      }

      // Pad implied-decimal output with zeros after the sign up to the minimum length
      int length = strValue.length();
      // minLength counts digits without the sign: -45 with minLength 5 becomes -00045.
      if (isImpliedDecimal && length - (strValue.startsWith("-") || strValue.startsWith("+") ? 1 : 0) < minLength) {
         StringBuffer newValue = new StringBuffer();
         boolean isSigned = strValue.charAt(0) == '-' || strValue.charAt(0) == '+';
         if (isSigned) {
            --length;
            newValue.append(strValue.charAt(0));
         }

         for(int index = 0; index < minLength - length; ++index) {
            newValue.append('0');
         }

         if (isSigned) {
            newValue.append(strValue.substring(1));
         } else {
            newValue.append(strValue);
         }

         strValue = newValue.toString();
      }

      return strValue;
   }

   /**
    * No scale is imposed here. A double prints from its shortest text without exponent, so 1.0
    * gives 1.0 and 1.0E10 gives 10000000000.
    */
   public String toString() {
      if (this.isBigDecimal) {
         BigDecimal tmp = null;
         if (!this.needTrailingZeros) {
            tmp = this.value.stripTrailingZeros();
            if (tmp.doubleValue() == 0.0D) {
               tmp = tmp.setScale(0);
            }
         } else {
            tmp = this.value;
         }

         return tmp.toPlainString();
      } else {
         return BigDecimal.valueOf(this.doubleValue).toPlainString();
      }
   }

   /**
    * Keeps every zero, so 1.5 at three places gives 1.500.
    */
   public String toFloatString(int decimalPos) {
      return this.toBigDecimal(true).setScale(decimalPos, roundingMode).toPlainString();
   }

   /**
    * For 12.34 at two places the digits are 1234 and the last 4 becomes D; for -12.34 it becomes
    * M. A zero, and a double NaN, which is neither above nor below zero, are written as zero.
    */
   public String toOverpunch(int decimalPos) {
      boolean isNegative = false;
      SmartReal tmpReal = (SmartReal)this.clone();
      if (tmpReal.doubleValue() > 0.0D) {
         isNegative = false;
      } else if (tmpReal.doubleValue() < 0.0D) {
         isNegative = true;
         // The magnitude is formatted with the sign kept aside; toFloatString fixes the scale the
         // multiply leaves.
         tmpReal = tmpReal.operation(OP_MULTIPLY, -1.0D, DEFAULT_SCALE);
      } else {
         tmpReal = valueOf(0.0D, this.isBigDecimal);
         isNegative = false;
      }

      String tmp = tmpReal.toFloatString(decimalPos);
      StringBuffer temp = new StringBuffer(tmp);
      int pos = tmp.indexOf(46);
      if (pos != -1) {
         temp.deleteCharAt(pos);
      }

      // Encode the sign into the last digit: '{' / 'A'-'I' for positive, '}' / 'J'-'R' for negative
      int lastCharIdx = temp.length() - 1;
      if (!isNegative) {
         if (temp.charAt(lastCharIdx) != '0') {
            temp.setCharAt(lastCharIdx, (char)(temp.charAt(lastCharIdx) - 48 + 64));
         } else {
            temp.setCharAt(lastCharIdx, (char)(temp.charAt(lastCharIdx) - 48 + 123));
         }
      } else if (temp.charAt(lastCharIdx) != '0') {
         temp.setCharAt(lastCharIdx, (char)(temp.charAt(lastCharIdx) - 48 + 73));
      } else {
         temp.setCharAt(lastCharIdx, (char)(temp.charAt(lastCharIdx) - 48 + 125));
      }

      return temp.toString();
   }

   /**
    * A double NaN yields an empty byte array; any other value is rounded to the field's decimal
    * places before packing.
    */
   public byte[] toPackedDecimal(FieldLimits limits) {
      if (!this.isBigDecimal && Double.isNaN(this.doubleValue)) {
         String tmpStr = "";
         return tmpStr.getBytes();
      } else {
         if (!this.isBigDecimal) {
            String tmpStr = this.toDouble().toString();
            if ("NaN".equals(tmpStr)) {
               tmpStr = "";
               return tmpStr.getBytes();
            }
         }

         BigDecimal tmp = this.toBigDecimal(true).setScale(limits.getDecimalPos(), roundingMode);
         return this.toPackedDecimal(tmp, limits);
      }
   }

   /**
    * With needNewReference false a BigDecimal-backed instance returns its stored object; the
    * double path always builds one from the double's text.
    */
   public BigDecimal toBigDecimal(boolean needNewReference) {
      if (this.isBigDecimal) {
         if (!needNewReference) {
            return this.value;
         } else {
            return new BigDecimal(this.value.toString());
         }
      } else {
         return new BigDecimal(String.valueOf(this.doubleValue));
      }
   }

   public BigDecimal toBigDecimal(boolean needNewReference, int maxLength) {
      BigDecimal tmp = this.toBigDecimal(needNewReference);
      int length = tmp.toBigInteger().abs().toString().length() + (tmp.signum() < 0 ? 1 : 0);
      // The length counts the integer digits and the sign of a negative value. For 12.5 and
      // maxLength 8, the scale becomes 5, giving 12.50000; 1.23456 with maxLength 6 is rounded
      // to 1.2346.
      int scale = maxLength - length - 1;
      // A negative scale means the integer part alone fills maxLength, and the value is returned
      // unrounded: 123456.7 with maxLength 6 gives scale -1.
      return scale >= 0 ? tmp.setScale(scale, roundingMode) : tmp;
   }

   public Double toDouble() {
      return !this.isBigDecimal ? this.doubleValue : this.value.doubleValue();
   }

   /**
    * super.clone already copies every field, including needZSeriesPackedDecimal; the BigDecimal is
    * rebuilt from its text, keeping its scale. The catch cannot run as the class implements
    * Cloneable.
    */
   public Object clone() {
      try {
         SmartReal clonedReal = (SmartReal)super.clone();
         clonedReal.isBigDecimal = this.isBigDecimal;
         clonedReal.needTrailingZeros = this.needTrailingZeros;
         clonedReal.doubleValue = this.doubleValue;
         if (this.value != null) {
            clonedReal.value = new BigDecimal(this.value.toString());
         }

         return clonedReal;
      } catch (CloneNotSupportedException e) {
         LogService.logException("TRANSLATION", "TRANSLATION_UTIL", "ERR_SmartReal_exception6", e);
         return null;
      }
   }

   /**
    * Without decimalPos the BigDecimal form gets maximumDefaultScale places, so 0.5 becomes
    * 0.5000000000 at the default of 10.
    */
   public static SmartReal valueOf(double value, boolean useBigDecimal) throws NumberFormatException, ArithmeticException {
      return new SmartReal(value, -2, useBigDecimal);
   }

   public static SmartReal valueOf(double value, int decimalPos, boolean useBigDecimal) throws NumberFormatException, ArithmeticException {
      return new SmartReal(value, decimalPos, useBigDecimal);
   }

   public static SmartReal valueOf(BigDecimal value, int decimalPos, boolean useBigDecimal) throws NumberFormatException, ArithmeticException {
      return new SmartReal(value, decimalPos, useBigDecimal);
   }

   public static SmartReal valueOf(String value, boolean useBigDecimal) throws NumberFormatException, ArithmeticException {
      return new SmartReal(value, -2, useBigDecimal);
   }

   public static SmartReal valueOf(String value, int decimalPos, boolean useBigDecimal) throws NumberFormatException, ArithmeticException {
      return new SmartReal(value, decimalPos, useBigDecimal);
   }

   /**
    * A leading + is stripped, or rejected with NumberFormatException when signed decimals are not
    * allowed. The first character is read unconditionally, so the text must not be empty.
    */
   public static SmartReal valueOf(String value, boolean isImpliedDecimal, int decimalPos, boolean allowSignedDecimal, boolean useBigDecimal) throws NumberFormatException, ArithmeticException {
      if (value.charAt(0) == '+') {
         if (!allowSignedDecimal) {
            throw new NumberFormatException();
         }

         value = value.substring(1);
      }

      SmartReal real = valueOf(value, decimalPos, useBigDecimal);
      if (isImpliedDecimal) {
         if (useBigDecimal) {
            // "1234" at two places first parses as 1234.00; moving the point gives 12.3400, which
            // OP_ASSIGN stores unchanged since DEFAULT_SCALE skips rescaling.
            real = real.operation(OP_ASSIGN, real.toBigDecimal(false).movePointLeft(decimalPos), DEFAULT_SCALE);
         } else {
            // The double path divides by 10 to the power decimalPos, so "1234" at two places
            // becomes 12.34.
            double placeShift = 1.0D;

            for(int index = 0; index < decimalPos; ++index) {
               placeShift *= 10.0D;
            }

            real = real.operation(OP_DIVIDE, placeShift, decimalPos);
         }
      }

      return real;
   }

   /**
    * The operand is converted to the receiver's representation; the scale argument is ignored for
    * doubles.
    */
   public SmartReal operation(int opcode, BigDecimal operand, int scale) {
      return this.isBigDecimal ? this.operationBigDecimal(opcode, operand, scale) : this.operationDouble(opcode, operand.doubleValue());
   }

   public SmartReal operation(int opcode, double operand, int scale) {
      return this.isBigDecimal ? this.operationBigDecimal(opcode, new BigDecimal(String.valueOf(operand)), scale) : this.operationDouble(opcode, operand);
   }

   /**
    * In BigDecimal mode a double-backed operand is read through its text.
    */
   public SmartReal operation(int opcode, SmartReal operand, int scale) {
      return this.isBigDecimal ? this.operation(opcode, operand.toBigDecimal(false), scale) : this.operation(opcode, operand.doubleValue(), scale);
   }

   /**
    * Division or modulo by zero follows IEEE rules and gives an infinity or NaN rather than an
    * exception.
    */
   private SmartReal operationDouble(int opcode, double operand) {
      SmartReal result = (SmartReal)this.clone();
      result.isBigDecimal = false;
      result.value = null;
      switch(opcode) {
      case OP_ADD:
         result.doubleValue = this.doubleValue + operand;
         break;
      case OP_SUBTRACT:
         result.doubleValue = this.doubleValue - operand;
         break;
      case OP_MULTIPLY:
         result.doubleValue = this.doubleValue * operand;
         break;
      case OP_DIVIDE:
         result.doubleValue = this.doubleValue / operand;
         break;
      case OP_NEGATE:
         result.doubleValue = -this.doubleValue;
         break;
      case OP_ASSIGN:
         result.doubleValue = operand;
         break;
      case OP_MODULO:
         result.doubleValue = this.doubleValue % operand;
      }

      return result;
   }

   /**
    * Unlike the double path, division or remainder by zero throws ArithmeticException. With
    * DEFAULT_SCALE a non-divide result keeps BigDecimal's natural scale, such as the sum of scales
    * for a multiply.
    */
   private SmartReal operationBigDecimal(int opcode, BigDecimal operand, int scale) {
      SmartReal result = (SmartReal)this.clone();
      result.isBigDecimal = true;
      result.doubleValue = 0.0D;
      switch(opcode) {
      case OP_ADD:
         result.value = this.value.add(operand);
         break;
      case OP_SUBTRACT:
         result.value = this.value.subtract(operand);
         break;
      case OP_MULTIPLY:
         result.value = this.value.multiply(operand);
         break;
      case OP_DIVIDE:
         // DEFAULT_SCALE starts from the dividend's scale, but a dividend of scale 0 or less
         // smaller in magnitude than the divisor takes the divisor's positive scale or else
         // maximumDefaultScale: 10/3 gives 3, while 1/3 gives 0.3333333333 at the default of 10.
         if (scale == DEFAULT_SCALE) {
            scale = this.value.scale();
            if (operand.abs().doubleValue() > this.value.abs().doubleValue() && scale <= 0) {
               if (operand.scale() > 0) {
                  scale = operand.scale();
               } else {
                  scale = maximumDefaultScale;
               }
            }
         } else if (scale == DEFAULT_SCALE_MAXIMUM) {
            scale = maximumDefaultScale;
         }

         result.value = this.value.divide(operand, scale, roundingMode);
         break;
      case OP_NEGATE:
         result.value = this.value.negate();
         break;
      case OP_ASSIGN:
         // Assignment goes through the operand's text, keeping its scale.
         result.value = new BigDecimal(String.valueOf(operand));
         break;
      case OP_MODULO:
         result.value = this.value.remainder(operand);
      }

      // When the scale is zero or more, the result is rounded to it with the configured rounding
      // mode: 1.25 times 1.1 is 1.375, which becomes 1.38 at scale 2 under HALF_UP. For a divide,
      // scale already holds the resolved value, so this step changes nothing
      // there.
      if (scale >= 0) {
         result.value = result.value.setScale(scale, roundingMode);
      } else if (scale == DEFAULT_SCALE_MAXIMUM) {
         result.value = result.value.setScale(maximumDefaultScale, roundingMode);
      }

      return result;
   }

   /**
    * Each byte holds two digits except the last, whose second half is the sign, so a 4-byte field
    * holds 7 digits. Conversion errors are logged and give null.
    */
   private byte[] toPackedDecimal(BigDecimal bigDecimal, FieldLimits limits) {
      try {
         int packedSize = limits.getMaxLen() * 2 - 1;
         AS400PackedDecimal packedDecimal = new AS400PackedDecimal(packedSize, limits.getDecimalPos());
         return this.needZSeriesPackedDecimal ? this.toPackedDecimalZSeries(packedDecimal.toBytes(bigDecimal)) : packedDecimal.toBytes(bigDecimal);
      } catch (IllegalArgumentException e) {
         LogService.logException("TRANSLATION", "TRANSLATION_UTIL", "ERR_SmartReal_exception7", e);
      } catch (ClassCastException e) {
         LogService.logException("TRANSLATION", "TRANSLATION_UTIL", "ERR_SmartReal_exception8", e);
      }

      return null;
   }

   // Replaces the unsigned positive sign nibble (F) with the signed positive one (C)
   private byte[] toPackedDecimalZSeries(byte[] buffer) {
      // Only the last byte is examined; any other value is left as it was, and the array is
      // changed in place and returned.
      int index = buffer.length - 1;
      byte tmp = buffer[index];
      switch(tmp) {
      case -113:
         buffer[index] = -116;
         break;
      case -97:
         buffer[index] = -100;
         break;
      case 15:
         buffer[index] = 12;
         break;
      case 31:
         buffer[index] = 28;
         break;
      case 47:
         buffer[index] = 44;
         break;
      case 63:
         buffer[index] = 60;
         break;
      case 79:
         buffer[index] = 76;
         break;
      case 95:
         buffer[index] = 92;
         break;
      case 111:
         buffer[index] = 108;
         break;
      case 127:
         buffer[index] = 124;
      }

      return buffer;
   }

   /**
    * Prints 0.4105123456, built from a double and from text, in both representations; under
    * HALF_UP the nine-place lines all show 0.410512346.
    */
   public static void main(String[] args) throws Exception, NumberFormatException {
      SmartReal result = valueOf(0.4105123456D, false);
      System.out.println("Double: 0.4105123456d --> " + result.toString(false, 9, false, false, 1));
      result = valueOf("0.4105123456", false);
      System.out.println("Double: \"0.4105123456\" --> " + result.toString(false, 9, false, false, 1));
      result = valueOf(0.4105123456D, true);
      System.out.println("BigDecimal: 0.4105123456d --> " + result.toString(false, 9, false, false, 1));
      result = valueOf("0.4105123456", true);
      System.out.println("BigDecimal: \"0.4105123456\" --> " + result.toString(false, 9, false, false, 1));
      System.out.println("Double: 0.4105123456d --> " + result.toString());
      result = valueOf("0.4105123456", false);
      System.out.println("Double: \"0.4105123456\" --> " + result.toString());
      result = valueOf(0.4105123456D, true);
      System.out.println("BigDecimal: 0.4105123456d --> " + result.toString());
      result = valueOf("0.4105123456", true);
      System.out.println("BigDecimal: \"0.4105123456\" --> " + result.toString());
   }
}
