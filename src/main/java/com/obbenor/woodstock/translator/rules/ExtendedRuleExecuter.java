/*
 * Interprets a byte program one operation at a time. executeRule sets pc, clears the stack and
 * loops, fetching each opcode and handing it to the OpcodeSet registered for it, until RETURN sets
 * the returned flag. Handlers read their inline operands through readByte, readShort, readInt and
 * readString, which advance the shared pc, and exchange values through push and pop. setProgram
 * and setDataSpace must be called before a rule that needs them runs. The stack, pc and current
 * group are instance state, so one executer runs one rule at a time.
 */
package com.obbenor.woodstock.translator.rules;

import com.obbenor.woodstock.translator.engine.TranslationEngineImpl;
import com.obbenor.woodstock.translator.translationobject.GroupDataObject;
import com.obbenor.woodstock.translator.util.SmartReal;

import java.io.UnsupportedEncodingException;

/**
 * Runs the compiled extended rules of a map: a program of one-byte operations with little-endian
 * operands, on an operand stack; a rule starts at its offset and ends at RETURN (0). The operation
 * sets register their opcodes: basic 0-31, string 32-47, date 48-63, storage 64-79, I/O 80-95,
 * user exits 96-111, database 112-127; the rest are unsupported.
 */
public class ExtendedRuleExecuter {

	/**
	 * Indexed by the unsigned opcode byte; a null slot means no set claims that opcode.
	 */
	private final OpcodeSet[] handlers = new OpcodeSet[256];
	private final Object[] stack;
	private int sp;
	private final TranslationEngineImpl engine;
	private byte[] program = new byte[0];
	private DataSpace dataSpace;
	private int pc;
	private boolean returned;
	private GroupDataObject group;

	public ExtendedRuleExecuter(int stackSize, TranslationEngineImpl engine) {
		this.stack = new Object[stackSize];
		this.engine = engine;
	}

	void register(int opcode, OpcodeSet set) {
		// A later registration replaces an earlier one for the same opcode, so a catch-all set
		// that claims every still-free opcode must be constructed after all the others.
		handlers[opcode] = set;
	}

	boolean isRegistered(int opcode) {
		return handlers[opcode] != null;
	}

	public void setProgram(byte[] program) {
		this.program = program;
	}

	public void setDataSpace(DataSpace dataSpace) {
		this.dataSpace = dataSpace;
	}

	public DataSpace getDataSpace() {
		return dataSpace;
	}

	public TranslationEngineImpl getEngine() {
		return engine;
	}

	/**
	 * The group or block the rule runs on (null for a session rule).
	 */
	public GroupDataObject getGroup() {
		return group;
	}

	/**
	 * Runs the rule at offset on the group (null: a session rule).
	 */
	public void executeRule(int offset, GroupDataObject group) throws RuleException {
		if (offset < 0 || offset >= program.length) {
			throw new RuleException("rule offset " + offset + " is outside the program");
		}
		this.group = group;
		pc = offset;
		// Each rule starts with an empty stack; values left by an earlier rule are discarded.
		sp = 0;
		returned = false;
		while (!returned) {
			if (pc >= program.length) throw new RuleException("rule ran past the end of the program");
			// Masking makes the opcode 0 to 255, matching the size of the handler table.
			int op = program[pc++] & 0xff;
			OpcodeSet set = handlers[op];
			if (set == null) throw new RuleException("unknown rule operation " + op);
			try {
				set.execute(op);
			} catch (RuleException e) {
				throw e;
			} catch (RuntimeException e) {
				// Runtime failures inside a handler, such as a bad array index from an operand, a
				// failed cast or a number format error, are reported as a RuleException that names
				// the opcode. Errors are not caught.
				throw new RuleException("rule operation " + op + " failed: " + e, e);
			}
		}
	}

	void ret() {
		returned = true;
	}

	void jump(int target) throws RuleException {
		// Targets are absolute offsets into the program; a target equal to the program length is
		// rejected too.
		if (target < 0 || target >= program.length) throw new RuleException("jump outside the program: " + target);
		pc = target;
	}

	// operands

	int readByte() {
		return program[pc++] & 0xff;
	}

	int readShort() {
		int lo = program[pc++] & 0xff;
		int hi = program[pc++] & 0xff;
		// Little-endian and sign-extended: the bytes 0xFE, 0xFF give -2. Callers that need an
		// unsigned length mask the result with 0xffff.
		return (short) ((hi << 8) | lo);
	}

	int readInt() {
		int v = 0;
		// Byte i fills the bits from 8*i upward, so the bytes 0x10, 0, 0, 0 give 16. Operand reads
		// do not check the program bounds; an overrun throws an array index error, which
		// executeRule wraps.
		for (int i = 0; i < 4; i++) v |= (program[pc++] & 0xff) << (8 * i);
		return v;
	}

	/**
	 * A string operand: its byte length (short) and its UTF-8 bytes.
	 */
	String readString() {
		// Masked, so lengths from 0 to 65535 are possible.
		int len = readShort() & 0xffff;
		try {
			String s = new String(program, pc, len, "UTF-8");
			pc += len;
			return s;
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support the UTF-8 charset, so this branch is not expected
			// to run.
			throw new IllegalStateException(e);
		}
	}

	// stack

	void push(Object o) throws RuleException {
		if (sp >= stack.length) throw new RuleException("rule stack overflow");
		stack[sp++] = o;
	}

	Object pop() throws RuleException {
		if (sp == 0) throw new RuleException("rule stack underflow");
		Object o = stack[--sp];
		// Clearing the slot stops the stack from holding a reference to the popped value.
		stack[sp] = null;
		return o;
	}

	Object peek() throws RuleException {
		if (sp == 0) throw new RuleException("rule stack underflow");
		return stack[sp - 1];
	}

	String popString() throws RuleException {
		Object o = pop();
		return o == null ? "" : o.toString();
	}

	long popLong() throws RuleException {
		Object o = pop();
		if (o instanceof Number) return ((Number) o).longValue();
		// Null reads as 0, and text is trimmed and parsed, so " 12 " gives 12.
		if (o == null) return 0;
		try {
			return Long.parseLong(o.toString().trim());
		} catch (NumberFormatException e) {
			throw new RuleException("not a number: " + o);
		}
	}

	boolean popBoolean() throws RuleException {
		Object o = pop();
		if (o instanceof Boolean) return ((Boolean) o).booleanValue();
		if (o instanceof Number) return ((Number) o).doubleValue() != 0;
		// Any other value is true when it is non-null and its text is non-empty, so the text "0"
		// or "false" counts as true.
		return o != null && o.toString().length() > 0;
	}

	SmartReal toReal(Object o) throws RuleException {
		// The real representation follows the engine's big-decimal setting, and is the plain one
		// when there is no engine.
		boolean big = engine != null && engine.isUsingBigDecimal();
		if (o instanceof SmartReal) return (SmartReal) o;
		// A Number is converted through its double value.
		if (o instanceof Number) return SmartReal.valueOf(((Number) o).doubleValue(), -1, big);
		if (o == null) return SmartReal.valueOf(0.0, -1, big);
		try {
			return SmartReal.valueOf(o.toString().trim(), -1, big);
		} catch (NumberFormatException e) {
			throw new RuleException("not a number: " + o);
		}
	}
}
