/*
 * Runs the string opcodes 32 to 42, popping the last operand first, so a program pushes the
 * string, then the start, then the count. Null strings read as "" through popString, and counts
 * and starts are clamped to the string, so out-of-range positions cause no index errors.
 */
package com.obbenor.woodstock.translator.rules;

/**
 * String operations: 32 CONCAT; 33 LEFT and 34 RIGHT (string, count); 35 MID (string, start from
 * 0, count); 36 LEN; 37 STRSTR (string, search: index or -1); 38 TRIM; 39 TOUPPER; 40 TOLOWER;
 * 41 ATOI (string to integer); 42 NTOA (number to string).
 */
public class StringOpcodes extends OpcodeSet {

	public StringOpcodes(ExtendedRuleExecuter executer) {
		super(executer, range(32, 42));
	}

	@Override
	protected void execute(int op) throws RuleException {
		ExtendedRuleExecuter x = executer;
		switch (op) {
		case 32: { String b = x.popString(); String a = x.popString(); x.push(a + b); break; }
		case 33: { int n = (int) x.popLong(); String s = x.popString(); x.push(s.substring(0, clamp(n, s))); break; }
		case 34: { int n = (int) x.popLong(); String s = x.popString(); x.push(s.substring(s.length() - clamp(n, s))); break; }
		case 35: {
			int n = (int) x.popLong();
			int start = (int) x.popLong();
			String s = x.popString();
			int from = clamp(start, s);
			// The count is clamped against the rest of the string after from. MID("ABCDE", 1, 3)
			// gives from 1, rest "BCDE" and count 3, so "BCD"; a start past the end gives "".
			x.push(s.substring(from, from + clamp(n, s.substring(from))));
			break;
		}
		case 36: x.push(Long.valueOf(x.popString().length())); break;
		// indexOf gives -1 when the search string is absent and 0 when it is empty.
		case 37: { String find = x.popString(); String s = x.popString(); x.push(Long.valueOf(s.indexOf(find))); break; }
		case 38: x.push(x.popString().trim()); break;
		case 39: x.push(x.popString().toUpperCase()); break;
		case 40: x.push(x.popString().toLowerCase()); break;
		case 41: x.push(Long.valueOf(x.popLong())); break;
		case 42: { Object o = x.pop(); x.push(o == null ? "" : o.toString()); break; }
		default: throw new RuleException("unknown string operation " + op);
		}
	}

	private static int clamp(int n, String s) {
		// Limits n to the range 0 to length: LEFT("ABCDE", 7) gives "ABCDE", and a negative count
		// gives "".
		return Math.max(0, Math.min(n, s.length()));
	}
}
