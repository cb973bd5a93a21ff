/*
 * Runs the basic opcodes 0 to 24 on the executer's operand stack. Each case reads its inline
 * operands from the program, pops its inputs (the right-hand operand first, since it was pushed
 * last) and pushes its result. Variables are read and written in the executer's data space, which
 * must be set before LOAD or STORE runs. Results stay Long only where both inputs are Long and the
 * operation has an integer case; every other numeric mix goes through SmartReal at the default
 * scale.
 */
package com.obbenor.woodstock.translator.rules;

import com.obbenor.woodstock.translator.util.SmartDate;
import com.obbenor.woodstock.translator.util.SmartReal;

/**
 * The basic operations: 0 RETURN; 1 PUSH_INT (int); 2 PUSH_REAL (string); 3 PUSH_STRING (string);
 * 4 LOAD and 5 STORE (kind byte: 0 integer, 1 real, 2 string, 3 date; index short); 6 ADD, 7 SUB,
 * 8 MUL, 9 DIV, 23 NEG, 24 MOD; 10 JUMP and 11 JUMP_IF_FALSE (offset int); 12 EQ, 13 NE, 14 LT,
 * 15 LE, 16 GT, 17 GE; 18 AND, 19 OR, 20 NOT; 21 POP, 22 DUP.
 */
public class BasicOpcodes extends OpcodeSet {

	public BasicOpcodes(ExtendedRuleExecuter executer) {
		// Claims every opcode from 0 to 24 in the executer's handler table; constructing the set
		// is what registers it.
		super(executer, range(0, 24));
	}

	@Override
	protected void execute(int op) throws RuleException {
		ExtendedRuleExecuter x = executer;
		switch (op) {
		case 0: x.ret(); break;
		case 1: x.push(Long.valueOf(x.readInt())); break;
		case 2: x.push(x.toReal(x.readString())); break;
		case 3: x.push(x.readString()); break;
		// LOAD reads the kind byte, then the index short. An index outside that kind's array
		// throws an array index error, which executeRule turns into a RuleException.
		case 4: x.push(load(x.readByte(), x.readShort())); break;
		case 5: store(x.readByte(), x.readShort(), x.pop()); break;
		case 6: case 7: case 8: case 9: case 24: arithmetic(op); break;
		case 10: x.jump(x.readInt()); break;
		// The target is read before the condition is tested, so pc moves past the four operand
		// bytes even when the branch is not taken. The target is an absolute program offset,
		// because jump sets pc to it.
		case 11: { int target = x.readInt(); if (!x.popBoolean()) x.jump(target); break; }
		case 12: case 13: case 14: case 15: case 16: case 17: compare(op); break;
		// The right operand is popped first, and both operands are always popped, so there is no
		// short-circuit.
		case 18: { boolean b = x.popBoolean(); boolean a = x.popBoolean(); x.push(Boolean.valueOf(a && b)); break; }
		case 19: { boolean b = x.popBoolean(); boolean a = x.popBoolean(); x.push(Boolean.valueOf(a || b)); break; }
		case 20: x.push(Boolean.valueOf(!x.popBoolean())); break;
		case 21: x.pop(); break;
		// DUP pushes the same object reference again, not a copy.
		case 22: x.push(x.peek()); break;
		case 23: {
			Object a = x.pop();
			// A Long is negated as a long. Any other value, including null (read as 0) and numeric
			// text, is converted to a real and negated, with 0.0 passed as the second operand.
			x.push(a instanceof Long ? (Object) Long.valueOf(-((Long) a).longValue()) : x.toReal(a).operation(SmartReal.OP_NEGATE, 0.0, SmartReal.DEFAULT_SCALE));
			break;
		}
		default: throw new RuleException("unknown basic operation " + op);
		}
	}

	private Object load(int kind, int index) throws RuleException {
		DataSpace d = space();
		switch (kind) {
		case 0: return d.intSpace[index];
		case 1: return d.realSpace[index];
		case 2: return d.stringSpace[index];
		case 3: return d.dateSpace[index];
		default: throw new RuleException("unknown variable kind " + kind);
		}
	}

	private void store(int kind, int index, Object v) throws RuleException {
		DataSpace d = space();
		switch (kind) {
		// An integer variable takes a Number through longValue, which drops any fraction, and
		// anything else as trimmed text parsed with Long.parseLong, so " 42 " stores 42.
		// Unparsable text throws NumberFormatException, which executeRule wraps.
		case 0: d.intSpace[index] = v == null ? null : Long.valueOf(v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString().trim())); break;
		case 1: d.realSpace[index] = v == null ? null : executer.toReal(v); break;
		case 2: d.stringSpace[index] = v == null ? null : v.toString(); break;
		// A non-date value fails here with a ClassCastException, also wrapped by executeRule; null
		// is stored as is.
		case 3: d.dateSpace[index] = (SmartDate) v; break;
		default: throw new RuleException("unknown variable kind " + kind);
		}
	}

	private DataSpace space() throws RuleException {
		if (executer.getDataSpace() == null) throw new RuleException("no data space");
		return executer.getDataSpace();
	}

	private void arithmetic(int op) throws RuleException {
		Object b = executer.pop();
		Object a = executer.pop();
		// Concatenation applies only when one side is a String and neither side is a Number. "AB"
		// + null gives "AB", but "5" + 3 falls through and gives the real 8.
		if (op == 6 && (a instanceof String || b instanceof String) && !(a instanceof Number) && !(b instanceof Number)) {
			executer.push((a == null ? "" : a.toString()) + (b == null ? "" : b.toString()));
			return;
		}
		if (a instanceof Long && b instanceof Long) {
			long x = ((Long) a).longValue(), y = ((Long) b).longValue();
			switch (op) {
			case 6: executer.push(Long.valueOf(x + y)); return;
			case 7: executer.push(Long.valueOf(x - y)); return;
			case 8: executer.push(Long.valueOf(x * y)); return;
			// DIV (9) has no integer case, so 7 / 2 on two Longs falls to the real path and gives
			// 3.5 rather than 3.
			case 24:
				if (y == 0) throw new RuleException("division by zero");
				executer.push(Long.valueOf(x % y));
				return;
			default:
				break;
			}
		}
		SmartReal ra = executer.toReal(a);
		SmartReal rb = executer.toReal(b);
		int code = op == 6 ? SmartReal.OP_ADD : op == 7 ? SmartReal.OP_SUBTRACT : op == 8 ? SmartReal.OP_MULTIPLY : op == 9 ? SmartReal.OP_DIVIDE : SmartReal.OP_MODULO;
		// The divisor is tested as a double, so a zero divisor is caught before the operation
		// whatever its real representation.
		if ((code == SmartReal.OP_DIVIDE || code == SmartReal.OP_MODULO) && rb.doubleValue() == 0) throw new RuleException("division by zero");
		executer.push(ra.operation(code, rb, SmartReal.DEFAULT_SCALE));
	}

	@SuppressWarnings("unchecked")
	private void compare(int op) throws RuleException {
		Object b = executer.pop();
		Object a = executer.pop();
		int c;
		// Null sorts before every value and equals only null.
		if (a == null || b == null) {
			c = a == b ? 0 : (a == null ? -1 : 1);
		} else if ((a instanceof Number || a instanceof SmartReal) && (b instanceof Number || b instanceof SmartReal)) {
			c = executer.toReal(a).compareTo(executer.toReal(b));
		} else if (a instanceof SmartDate && b instanceof SmartDate) {
			c = ((SmartDate) a).compareTo((SmartDate) b);
		} else {
			// Values of mixed kinds are compared as text. So Long 10 against the String "9"
			// compares "10" with "9", and 10 counts as less.
			c = a.toString().compareTo(b.toString());
		}
		boolean r;
		switch (op) {
		case 12: r = c == 0; break;
		case 13: r = c != 0; break;
		case 14: r = c < 0; break;
		case 15: r = c <= 0; break;
		case 16: r = c > 0; break;
		// Only GE reaches the default, since execute sends only 12 to 17 here.
		default: r = c >= 0; break;
		}
		executer.push(Boolean.valueOf(r));
	}
}
