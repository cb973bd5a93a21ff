package com.obbenor.woodstock.translator.util;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Turns a SWIFT field syntax written in the standard notation into a regular expression and
 * matches field data against it.<p>
 *
 * Notation: a component is a length and a character type, "3!a" (exactly 3), "35x" (up to 35),
 * "1-3n" (1 to 3), "4*35x" (up to 4 lines of up to 35); types n, a, c, h, x, y, z, w, e and d
 * (a decimal with its comma). "[...]" is optional; "/", "//", ":", "CRLF" and any other character
 * are separators; "'ABC'" is a code word; "{NAME}" after a component names the special function
 * that checks it. Each component and each separator is one group of the pattern; components are
 * numbered by subfield (a CRLF starts the next one) and component (a slash starts the next one).
 */
public class SyntaxValidator {

	private static final String CLASS_X = "A-Za-z0-9/\\-?:().,'+ ";
	private static final String CLASS_Y = "A-Z0-9.,\\-()/='+:?!\"%&*<>; ";
	private static final String CLASS_Z = "A-Za-z0-9.,\\-()/='+:?!\"%&*<>;{@#_ \\r\\n";

	private final String versionID;
	private String fieldSyntax;
	private String fieldData;
	private boolean allowCRLFInXData;
	private boolean useSpecificSyntax;
	private String patternSyntax;
	private ArrayList<SyntaxMapper> mapper = new ArrayList<SyntaxMapper>();
	private VectorLight specialFunctionGroups = new VectorLight();
	private StringBuffer orOperations = new StringBuffer();

	// parser state
	private int pos;
	private int groupCount;
	private int subfield;
	private int component;
	private boolean capture;
	private String firstCharClass;

	public SyntaxValidator(String versionID) {
		this.versionID = versionID;
	}

	public void setFieldSyntax(String fieldSyntax) {
		this.fieldSyntax = fieldSyntax;
	}

	public String getFieldSyntax() {
		return fieldSyntax;
	}

	public void setFieldData(String fieldData) {
		this.fieldData = fieldData;
	}

	public String getFieldData() {
		return fieldData;
	}

	/** Lets x data run over CRLF line ends (for syntaxes given as one long x component). */
	public void setAllowCRLFInXData(boolean allow) {
		this.allowCRLFInXData = allow;
	}

	/** With the field-specific syntax a code word in the syntax must be matched as written; otherwise any code of its length matches and the tables check it. */
	public void setUseSpecificSyntax(boolean useSpecificSyntax) {
		this.useSpecificSyntax = useSpecificSyntax;
	}

	/** The regular expression of the last toMatcher call. */
	public String getPatternSyntax() {
		return patternSyntax;
	}

	/** The components of the syntax with their groups, in order. */
	public ArrayList<SyntaxMapper> getSubfieldComponentGroupMapper() {
		return mapper;
	}

	/** The components that a special function checks (SyntaxMapper elements). */
	public VectorLight getSpecialFunctionGroups() {
		return specialFunctionGroups;
	}

	/** Start and end groups of alternatives ("start:end:..."); the notation has none, so empty. */
	public StringBuffer getOROperations() {
		return orOperations;
	}

	/** Quotes a string for use as a regular expression (String.split). */
	public static String quote(String s) {
		return Pattern.quote(s);
	}

	public Matcher toMatcher(boolean useGroups) throws PatternSyntaxException {
		return toMatcher(useGroups, false);
	}

	/**
	 * Builds the pattern of the field syntax and returns its matcher over the field data. With
	 * firstCharOnly the pattern is a single character of the syntax's first element.
	 */
	public Matcher toMatcher(boolean useGroups, boolean firstCharOnly) throws PatternSyntaxException {
		mapper = new ArrayList<SyntaxMapper>();
		specialFunctionGroups = new VectorLight();
		orOperations = new StringBuffer();
		pos = 0;
		groupCount = 0;
		subfield = 1;
		component = 1;
		capture = useGroups;
		firstCharClass = null;
		String syntax = (fieldSyntax == null) ? "" : fieldSyntax;
		String regex = parseSequence(syntax);
		if (pos < syntax.length()) {
			throw new PatternSyntaxException("unbalanced ']'", syntax, pos);
		}
		if (firstCharOnly) {
			regex = (firstCharClass == null) ? "" : firstCharClass;
		}
		patternSyntax = regex;
		if (LogService.isDebug()) {
			LogService.logDebug("[SyntaxValidator] " + versionID + " '" + syntax + "' -> " + regex);
		}
		return Pattern.compile(regex, Pattern.DOTALL).matcher(fieldData == null ? "" : fieldData);
	}

	private String parseSequence(String s) {
		StringBuilder out = new StringBuilder();
		while (pos < s.length()) {
			char ch = s.charAt(pos);
			if (ch == '[') {
				pos++;
				String inner = parseSequence(s);
				if (pos >= s.length() || s.charAt(pos) != ']') {
					throw new PatternSyntaxException("missing ']'", s, pos);
				}
				pos++;
				out.append("(?:").append(inner).append(")?");
			} else if (ch == ']') {
				// the end of an optional part (or, outside one, an error the caller reports)
				return out.toString();
			} else if (Character.isDigit(ch)) {
				out.append(parseComponent(s));
			} else if (ch == '\'') {
				int end = s.indexOf('\'', pos + 1);
				if (end < 0) {
					throw new PatternSyntaxException("missing quote", s, pos);
				}
				String word = s.substring(pos + 1, end);
				pos = end + 1;
				String re = useSpecificSyntax || !isCodeWord(word) ? Pattern.quote(word) : "[A-Z0-9]{" + word.length() + "}";
				if (firstCharClass == null && word.length() > 0) {
					firstCharClass = Pattern.quote(word.substring(0, 1));
				}
				int group = open(out);
				out.append(re).append(close());
				if (isCodeWord(word)) {
					add(new SyntaxMapper(group, subfield, component, 'c', null));
					readFunction(s);
				}
			} else if (s.startsWith("CRLF", pos)) {
				pos += 4;
				separator(out, SWIFTConstants.CRLF);
				subfield++;
				component = 1;
			} else if (s.startsWith("//", pos)) {
				pos += 2;
				separator(out, "//");
				component++;
			} else if (ch == '/') {
				pos++;
				separator(out, "/");
				component++;
			} else if (ch == '{') {
				// a function that stands alone applies to the component before it
				readFunction(s);
			} else {
				pos++;
				separator(out, String.valueOf(ch));
			}
		}
		return out.toString();
	}

	private static boolean isCodeWord(String word) {
		return word.length() > 0 && word.matches("[A-Z0-9]+");
	}

	private void separator(StringBuilder out, String literal) {
		if (firstCharClass == null) {
			firstCharClass = Pattern.quote(literal.substring(0, 1));
		}
		open(out);
		out.append(Pattern.quote(literal)).append(close());
	}

	private int open(StringBuilder out) {
		if (capture) {
			out.append('(');
			return ++groupCount;
		}
		out.append("(?:");
		return 0;
	}

	private String close() {
		return ")";
	}

	private void add(SyntaxMapper m) {
		mapper.add(m);
		if (m.isSpecialFunction()) {
			specialFunctionGroups.addElement(m);
		}
	}

	/** Reads "{NAME}" at the current position, if there is one, and puts it on the last component. */
	private void readFunction(String s) {
		if (pos < s.length() && s.charAt(pos) == '{') {
			int end = s.indexOf('}', pos);
			if (end < 0) {
				throw new PatternSyntaxException("missing '}'", s, pos);
			}
			String name = s.substring(pos + 1, end);
			pos = end + 1;
			if (!mapper.isEmpty() && name.length() > 0) {
				SyntaxMapper last = mapper.get(mapper.size() - 1);
				if (last.specialFunction == null) {
					last.specialFunction = name;
					specialFunctionGroups.addElement(last);
				}
			}
		}
	}

	private String parseComponent(String s) {
		int start = pos;
		int n = number(s);
		int min = 1;
		int max = n;
		int lines = 1;
		if (pos < s.length() && s.charAt(pos) == '!') {
			pos++;
			min = n;
		} else if (pos < s.length() && s.charAt(pos) == '-') {
			pos++;
			min = n;
			max = number(s);
		} else if (pos < s.length() && s.charAt(pos) == '*') {
			pos++;
			lines = n;
			n = number(s);
			max = n;
		}
		if (pos >= s.length()) {
			throw new PatternSyntaxException("missing type", s, start);
		}
		char type = s.charAt(pos++);
		String cls = charClass(type);
		if (cls == null) {
			throw new PatternSyntaxException("unknown type '" + type + "'", s, pos - 1);
		}
		if (firstCharClass == null) {
			firstCharClass = (type == 'd') ? "[0-9]" : cls;
		}
		String one;
		if (type == 'd') {
			one = "(?=[0-9,]{" + min + "," + max + "}(?![0-9,]))[0-9]+,[0-9]*";
		} else {
			one = cls + "{" + min + "," + max + "}";
		}
		StringBuilder out = new StringBuilder();
		int group = open(out);
		out.append(one);
		if (lines > 1) {
			out.append("(?:\\r\\n").append(one).append("){0,").append(lines - 1).append('}');
		}
		out.append(close());
		add(new SyntaxMapper(group, subfield, component, type, null));
		readFunction(s);
		return out.toString();
	}

	private int number(String s) {
		int start = pos;
		while (pos < s.length() && Character.isDigit(s.charAt(pos))) {
			pos++;
		}
		if (start == pos) {
			throw new PatternSyntaxException("missing length", s, pos);
		}
		return Integer.parseInt(s.substring(start, pos));
	}

	private String charClass(char type) {
		switch (type) {
			case 'n':
				return "[0-9]";
			case 'a':
				return "[A-Z]";
			case 'c':
				return "[A-Z0-9]";
			case 'h':
				return "[0-9A-F]";
			case 'e':
				return " ";
			case 'd':
				return "[0-9,]";
			case 'x':
			case 'w':
				return allowCRLFInXData ? "[" + CLASS_X + "\\r\\n]" : "[" + CLASS_X + "]";
			case 'y':
				return "[" + CLASS_Y + "]";
			case 'z':
				return "[" + CLASS_Z + "]";
			default:
				return null;
		}
	}
}
