package com.obbenor.woodstock.translator.util;

import com.obbenor.woodstock.translator.translationobject.FieldDataObject;
import com.obbenor.woodstock.translator.translationobject.FieldLimits;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Converts field values between the text of the data and the values the engine stores: dates
 * (SmartDate), decimals (SmartReal), longs, strings, packed and overpunched numbers; and reads
 * delimiters given as properties.
 */
public class DataConverter {

	private final String description;
	private boolean useBigDecimal;
	private boolean keepTrailingZeros;
	private boolean needZSeriesPackedDecimalConversion;
	private boolean oneBasedWeekNums;

	public DataConverter() {
		this(null);
	}

	/**
	 * A converter for the map of that description.
	 */
	public DataConverter(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setUseBigDecimal(boolean useBigDecimal) {
		this.useBigDecimal = useBigDecimal;
	}

	public void setKeepTrailingZeros(boolean keepTrailingZeros) {
		this.keepTrailingZeros = keepTrailingZeros;
	}

	public void setNeedZSeriesPackedDecimalConversion(boolean b) {
		this.needZSeriesPackedDecimalConversion = b;
	}

	public void setOneBasedWeekNums(boolean b) {
		this.oneBasedWeekNums = b;
	}

	public boolean isOneBasedWeekNums() {
		return oneBasedWeekNums;
	}

	/**
	 * A delimiter given as text: "0x1D" (hex), "\\n", "\\r", "\\t" or the char itself.
	 */
	public static char getDelimiter(String delim) {
		String d = delim.trim().length() > 0 ? delim.trim() : delim;
		if (d.length() > 2 && (d.startsWith("0x") || d.startsWith("0X"))) {
			return (char) Integer.parseInt(d.substring(2), 16);
		}
		if (d.length() == 2 && d.charAt(0) == '\\') {
			switch (d.charAt(1)) {
			case 'n': return '\n';
			case 'r': return '\r';
			case 't': return '\t';
			default: return d.charAt(1);
			}
		}
		return d.charAt(0);
	}

	/**
	 * A delimiter given as text; a hex byte is read in the encoding.
	 */
	public static char getDelimiter(String delim, String encoding) {
		String d = delim.trim();
		if (d.length() > 2 && (d.startsWith("0x") || d.startsWith("0X"))) {
			return convertByteToChar((byte) Integer.parseInt(d.substring(2), 16), encoding, false);
		}
		return getDelimiter(delim);
	}

	/**
	 * One byte of the data as the char it is in the encoding (ISO-8859-1 without one).
	 */
	public static char convertByteToChar(byte b, String encoding, boolean speMode) {
		try {
			String s = new String(new byte[] { b }, encoding == null ? "ISO-8859-1" : encoding);
			return s.length() == 1 ? s.charAt(0) : (char) (b & 0xff);
		} catch (UnsupportedEncodingException e) {
			return (char) (b & 0xff);
		}
	}

	/**
	 * Packed decimal bytes (two digits a byte, the last half byte the sign: D or B negative) as
	 * the number's text with the decimal places.
	 */
	public static String convertPackedDecimalToString(byte[] bytes, int length, int decimalPos) {
		StringBuilder digits = new StringBuilder();
		int n = Math.min(length, bytes.length);
		boolean negative = false;
		for (int i = 0; i < n; i++) {
			int hi = (bytes[i] >> 4) & 0x0f;
			int lo = bytes[i] & 0x0f;
			digits.append((char) ('0' + hi));
			if (i == n - 1) {
				negative = lo == 0x0d || lo == 0x0b;
			} else {
				digits.append((char) ('0' + lo));
			}
		}
		BigDecimal v = new BigDecimal(digits.length() == 0 ? "0" : digits.toString()).movePointLeft(Math.max(decimalPos, 0));
		if (negative) v = v.negate();
		return v.toPlainString();
	}

	/**
	 * A number with a signed last digit ({, A-I positive 0-9; }, J-R negative 0-9) as a SmartReal
	 * with the decimal places.
	 */
	public SmartReal convertOverpunchToSmartReal(String s, int decimalPos) {
		String t = s.trim();
		if (t.length() == 0) throw new NumberFormatException("empty overpunch number");
		char last = t.charAt(t.length() - 1);
		int digit;
		boolean negative = false;
		if (last == '{') digit = 0;
		else if (last >= 'A' && last <= 'I') digit = last - 'A' + 1;
		else if (last == '}') { digit = 0; negative = true; }
		else if (last >= 'J' && last <= 'R') { digit = last - 'J' + 1; negative = true; }
		else if (last >= '0' && last <= '9') digit = last - '0';
		else throw new NumberFormatException(s);
		BigDecimal v = new BigDecimal(t.substring(0, t.length() - 1) + digit).movePointLeft(Math.max(decimalPos, 0));
		if (negative) v = v.negate();
		return SmartReal.valueOf(v, -1, useBigDecimal);
	}

	/**
	 * A whole number, its sign leading or trailing. A negative number where signs are not allowed,
	 * and (when signs are checked) a sign in any other place, are no number.
	 */
	public long convertStringToLong(String s, boolean allowSignedDecimal, boolean checkSignedDecimal) {
		String t = s.trim();
		boolean negative = false;
		if (t.endsWith("-")) {
			negative = true;
			t = t.substring(0, t.length() - 1).trim();
		} else if (t.endsWith("+")) {
			t = t.substring(0, t.length() - 1).trim();
		}
		if (t.startsWith("-")) {
			if (negative && checkSignedDecimal) throw new NumberFormatException(s);
			negative = true;
			t = t.substring(1);
		} else if (t.startsWith("+")) {
			t = t.substring(1);
		}
		if (negative && !allowSignedDecimal) throw new NumberFormatException(s);
		long v = Long.parseLong(t);
		return negative ? -v : v;
	}

	/**
	 * A value converted to the storage type of a data type: 68 ('D') SmartDate, 100 ('d') SmartReal,
	 * 108 ('l') Long, 115 ('s') String without trailing blanks; others as they are. A string that
	 * is not a number of a numeric type is handed back as it is.
	 */
	public Object convertObjectToStorageType(Object value, byte dataType, FieldLimits limits) {
		if (value == null) return null;
		switch (dataType) {
		case 68:
			if (value instanceof SmartDate) return value;
			if (value instanceof Date) return new SmartDate((Date) value);
			return new SmartDate(value.toString(), limits == null ? null : limits.getPicture());
		case 100:
			if (value instanceof SmartReal) return value;
			if (value instanceof BigDecimal) return SmartReal.valueOf((BigDecimal) value, -1, useBigDecimal);
			if (value instanceof Number) return SmartReal.valueOf(((Number) value).doubleValue(), -1, useBigDecimal);
			try {
				return SmartReal.valueOf(value.toString().trim(), -1, useBigDecimal);
			} catch (NumberFormatException e) {
				return value;
			}
		case 108:
			if (value instanceof Number) return Long.valueOf(((Number) value).longValue());
			try {
				return Long.valueOf(convertStringToLong(value.toString(), true, false));
			} catch (NumberFormatException e) {
				return value;
			}
		case 115:
			if (value instanceof SmartDate || value instanceof Date) return value.toString();
			String s = value.toString();
			int end = s.length();
			while (end > 0 && s.charAt(end - 1) == ' ') end--;
			return s.substring(0, end);
		default:
			return value;
		}
	}

	/**
	 * The text a stored value is written as in its field; a value that is not of the field's
	 * numeric type is written as it is.
	 */
	public String convertFieldValueInStorage(Object value, FieldDataObject field, boolean generateSignedDecimal) {
		return convertFieldValueInStorage(value, field, generateSignedDecimal, true);
	}

	/**
	 * The text a stored value is written as in its field; suppressLeadingZero drops the zero
	 * before the decimal point of a number below one.
	 */
	public String convertFieldValueInStorage(Object value, FieldDataObject field, boolean generateSignedDecimal,
			boolean suppressLeadingZero) {
		if (value == null) return null;
		FieldLimits limits = field.getFieldLimits();
		switch (limits.getDataType()) {
		case 'D': {
			Object d = convertObjectToStorageType(value, (byte) 68, limits);
			return ((SmartDate) d).getDateString(limits.getPicture(), this);
		}
		case 'd': {
			Object o = convertObjectToStorageType(value, (byte) 100, limits);
			if (!(o instanceof SmartReal)) return value.toString();
			SmartReal r = (SmartReal) o;
			r.setNeedTrailingZeros(keepTrailingZeros);
			return r.toString(limits.impliedDecimal(), limits.getDecimalPos(), suppressLeadingZero,
					generateSignedDecimal, limits.getMinLen());
		}
		case 'l': {
			Object o = convertObjectToStorageType(value, (byte) 108, limits);
			if (!(o instanceof Long)) return value.toString();
			long l = ((Long) o).longValue();
			String s = Long.toString(Math.abs(l));
			while (s.length() < limits.getMinLen()) s = "0" + s;
			return l < 0 && generateSignedDecimal ? "-" + s : s;
		}
		default:
			return value.toString();
		}
	}

	/**
	 * A stored number as the packed decimal bytes of its field; null for a value that is no number.
	 */
	public byte[] convertFieldValueInStorageBytes(Object value, FieldLimits limits) {
		if (value == null) return null;
		if (value instanceof byte[]) return (byte[]) value;
		Object o = convertObjectToStorageType(value, (byte) 100, limits);
		if (!(o instanceof SmartReal)) return null;
		SmartReal r = (SmartReal) o;
		r.setNeedZSeriesPackedDecimal(needZSeriesPackedDecimalConversion);
		return r.toPackedDecimal(limits);
	}
}
