package com.obbenor.woodstock.translator.rules;

/**
 * The operations of compiled maps that this translator does not run (113-255 and any other not
 * taken by a set): the rule fails with "unsupported".
 */
public class UnsupportedOpcodes extends OpcodeSet {

	public UnsupportedOpcodes(ExtendedRuleExecuter executer) {
		super(executer, free(executer));
	}

	private static int[] free(ExtendedRuleExecuter executer) {
		int[] ops = new int[256];
		int n = 0;
		for (int op = 0; op < 256; op++) {
			if (!executer.isRegistered(op)) ops[n++] = op;
		}
		int[] r = new int[n];
		System.arraycopy(ops, 0, r, 0, n);
		return r;
	}

	@Override
	protected void execute(int op) throws RuleException {
		throw new RuleException("unsupported rule operation " + op);
	}
}
