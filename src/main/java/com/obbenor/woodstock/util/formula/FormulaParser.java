package com.obbenor.woodstock.util.formula;

/**
 * Reads an arithmetic formula (numbers, + - * /, unary minus, parentheses) whose variables have
 * been substituted already (FormulaSubstitutor). The parser keeps, for each thread, the last
 * formula it was made for there: expressionValue() gives the value of that formula.
 */
public class FormulaParser {

	private static final ThreadLocal<String> formulas = new ThreadLocal<String>();
	private static String text;
	private static int pos;

	/** Takes the formula that expressionValue() evaluates next on this thread. */
	public FormulaParser(String formula) {
		formulas.set(formula);
	}

	/**
	 * The value of the last formula given on this thread.
	 *
	 * @throws IllegalArgumentException when it is no well-formed formula (a name left in it, say)
	 */
	public static synchronized double expressionValue() {
		text = formulas.get();
		if (text == null)
			throw new IllegalArgumentException("no formula");
		pos = 0;
		double v = sum();
		skip();
		if (pos < text.length())
			throw new IllegalArgumentException("unexpected '" + text.substring(pos) + "' in formula " + text);
		return v;
	}

	private static double sum() {
		double v = product();
		for (;;) {
			skip();
			if (next('+'))
				v += product();
			else if (next('-'))
				v -= product();
			else
				return v;
		}
	}

	private static double product() {
		double v = factor();
		for (;;) {
			skip();
			if (next('*'))
				v *= factor();
			else if (next('/')) {
				double d = factor();
				if (d == 0)
					throw new IllegalArgumentException("division by zero in formula " + text);
				v /= d;
			} else
				return v;
		}
	}

	private static double factor() {
		skip();
		if (next('-'))
			return -factor();
		if (next('(')) {
			double v = sum();
			skip();
			if (!next(')'))
				throw new IllegalArgumentException("missing ')' in formula " + text);
			return v;
		}
		int start = pos;
		while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.'))
			pos++;
		if (start == pos)
			throw new IllegalArgumentException("number expected at '" + text.substring(start) + "' in formula " + text);
		return Double.parseDouble(text.substring(start, pos));
	}

	private static boolean next(char c) {
		if (pos < text.length() && text.charAt(pos) == c) {
			pos++;
			return true;
		}
		return false;
	}

	private static void skip() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
			pos++;
	}
}
