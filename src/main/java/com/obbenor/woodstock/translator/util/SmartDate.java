package com.obbenor.woodstock.translator.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A date of the document: the text read with its picture, parsed when its value is needed (so an
 * invalid date is reported where it is used), or a date value. Pictures use CC (century), YY, MM
 * (month; minutes after HH), DD, HH, SS, JJJ (day of year), WW (week of year) and any other char as
 * itself; a picture with lower-case letters is a SimpleDateFormat pattern.
 */
public final class SmartDate implements Cloneable, Comparable<SmartDate> {

	private String text;
	private String picture;
	private Date date;

	public SmartDate(String text, String picture) {
		this.text = text;
		this.picture = picture;
	}

	public SmartDate(Date date) {
		this.date = new Date(date.getTime());
	}

	public SmartDate(long time) {
		this.date = new Date(time);
	}

	/**
	 * A picture of the map as a SimpleDateFormat pattern.
	 */
	static String toPattern(String picture) {
		if (picture == null || picture.length() == 0) return "yyyyMMddHHmmss";
		for (int i = 0; i < picture.length(); i++) {
			if (Character.isLowerCase(picture.charAt(i))) return picture;
		}
		StringBuilder p = new StringBuilder();
		boolean afterHour = false;
		int i = 0;
		while (i < picture.length()) {
			if (picture.startsWith("CCYY", i)) { p.append("yyyy"); i += 4; }
			else if (picture.startsWith("YYYY", i)) { p.append("yyyy"); i += 4; }
			else if (picture.startsWith("YY", i)) { p.append("yy"); i += 2; }
			else if (picture.startsWith("JJJ", i)) { p.append("DDD"); i += 3; }
			else if (picture.startsWith("MM", i)) { p.append(afterHour ? "mm" : "MM"); i += 2; }
			else if (picture.startsWith("DD", i)) { p.append("dd"); i += 2; }
			else if (picture.startsWith("HH", i)) { p.append("HH"); afterHour = true; i += 2; }
			else if (picture.startsWith("SS", i)) { p.append("ss"); i += 2; }
			else if (picture.startsWith("WW", i)) { p.append("ww"); i += 2; }
			else {
				char c = picture.charAt(i++);
				if (Character.isLetter(c)) p.append('\'').append(c).append('\'');
				else p.append(c);
			}
		}
		return p.toString();
	}

	/**
	 * Completes a time without seconds with zero seconds (the text gets "00" when its picture has
	 * hours and minutes but no seconds).
	 */
	public void appendZeroSeconds() {
		if (text != null && picture != null && picture.endsWith("HHMM") && !picture.contains("SS")) {
			text = text + "00";
			picture = picture + "SS";
		}
	}

	/**
	 * The date, null when the text is no valid date of its picture.
	 */
	public Date getDate(DataConverter converter) {
		if (date != null) return new Date(date.getTime());
		if (text == null) return null;
		SimpleDateFormat f = new SimpleDateFormat(toPattern(picture));
		f.setLenient(false);
		if (converter != null && converter.isOneBasedWeekNums()) {
			f.getCalendar().setMinimalDaysInFirstWeek(1);
		}
		ParsePosition pos = new ParsePosition(0);
		Date d = f.parse(text.trim(), pos);
		if (d == null || pos.getIndex() != text.trim().length()) return null;
		return d;
	}

	/**
	 * The date written with the picture, null when it is no valid date.
	 */
	public String getDateString(String picture, DataConverter converter) {
		Date d = getDate(converter);
		if (d == null) return null;
		SimpleDateFormat f = new SimpleDateFormat(toPattern(picture));
		if (converter != null && converter.isOneBasedWeekNums()) {
			Calendar c = new GregorianCalendar();
			c.setMinimalDaysInFirstWeek(1);
			f.setCalendar(c);
		}
		return f.format(d);
	}

	/**
	 * Milliseconds of the date (0 when it is invalid).
	 */
	public long getTime() {
		Date d = getDate(null);
		return d == null ? 0 : d.getTime();
	}

	@Override
	public SmartDate clone() {
		try {
			SmartDate c = (SmartDate) super.clone();
			if (date != null) c.date = new Date(date.getTime());
			return c;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public int compareTo(SmartDate o) {
		return Long.compare(getTime(), o.getTime());
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SmartDate && ((SmartDate) o).getTime() == getTime();
	}

	@Override
	public int hashCode() {
		return Long.hashCode(getTime());
	}

	@Override
	public String toString() {
		if (text != null) return text;
		return getDateString(null, null);
	}
}
