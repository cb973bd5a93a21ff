package com.obbenor.woodstock.translator.util;

/**
 * One data component of a SWIFT field syntax, as SyntaxValidator maps it to a group of the
 * pattern it builds: the regex group, the subfield and component it stands for, its character
 * type and, when the syntax names one, the special function that checks its content.
 */
public class SyntaxMapper {

	/** The group of the matcher that holds the component. */
	public int group;
	/** The subfield (from 1). */
	public int subfield;
	/** The component within the subfield (from 1). */
	public int component;
	/** The character type of the component (n, a, c, x, d, ...). */
	public char dataType;
	/** The special function named for the component, or null. */
	public String specialFunction;

	public SyntaxMapper(int group, int subfield, int component, char dataType, String specialFunction) {
		this.group = group;
		this.subfield = subfield;
		this.component = component;
		this.dataType = dataType;
		this.specialFunction = specialFunction;
	}

	/**
	 * Whether a special function checks this component.
	 */
	public boolean isSpecialFunction() {
		return specialFunction != null && specialFunction.length() > 0;
	}
}
