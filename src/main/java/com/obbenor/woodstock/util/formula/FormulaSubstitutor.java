package com.obbenor.woodstock.util.formula;

import com.obbenor.woodstock.util.frame.props.PropertiesLoader;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Puts the values of tuning properties in place of their names in a formula: every name
 * (letters, digits, '_', '.', '-', starting with a letter or '_') that a property has is replaced
 * by its value; a name without a value stays, so that the parser refuses the formula.
 */
public class FormulaSubstitutor {

	private static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_.\\-]*");

	/** The formula with the values of the tuning file's properties. */
	public String substituteFormula(String formula, PropertiesLoader props) {
		Matcher m = NAME.matcher(formula);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			String v = props.getProperty(m.group());
			m.appendReplacement(out, Matcher.quoteReplacement(v == null ? m.group() : v.trim()));
		}
		m.appendTail(out);
		return out.toString();
	}

	/** The formula with the values of the node's tuning properties (as stored in the database). */
	public String substituteFormulaForTuning(String formula, Properties props) {
		Matcher m = NAME.matcher(formula);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			String v = props == null ? null : props.getProperty(m.group());
			m.appendReplacement(out, Matcher.quoteReplacement(v == null ? m.group() : v.trim()));
		}
		m.appendTail(out);
		return out.toString();
	}
}
