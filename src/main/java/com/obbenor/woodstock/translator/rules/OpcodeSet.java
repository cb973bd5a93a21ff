package com.obbenor.woodstock.translator.rules;

/**
 * A set of rule operations: it registers its opcodes with the executer when made, and runs them.
 */
public abstract class OpcodeSet {

	protected final ExtendedRuleExecuter executer;

	protected OpcodeSet(ExtendedRuleExecuter executer, int[] opcodes) {
		this.executer = executer;
		for (int op : opcodes) {
			executer.register(op, this);
		}
	}

	/**
	 * Runs one operation; its operands follow it in the program.
	 */
	protected abstract void execute(int opcode) throws RuleException;

	protected static int[] range(int from, int to) {
		int[] r = new int[to - from + 1];
		for (int i = 0; i < r.length; i++) r[i] = from + i;
		return r;
	}
}
