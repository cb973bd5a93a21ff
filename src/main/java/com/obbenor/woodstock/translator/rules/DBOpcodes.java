package com.obbenor.woodstock.translator.rules;

import com.obbenor.woodstock.translator.engine.ExternalDataHarness;

/**
 * 112 SELECT (table short, column count byte, then each column short; the key on the stack):
 * selects the columns of the key's entry of a host table through the engine's external data
 * harness; pushes each value, then the status (0 found).
 */
public class DBOpcodes extends OpcodeSet {

	public DBOpcodes(ExtendedRuleExecuter executer) {
		super(executer, new int[] { 112 });
	}

	@Override
	protected void execute(int op) throws RuleException {
		int table = executer.readShort();
		int n = executer.readByte();
		short[] columns = new short[n];
		for (int i = 0; i < n; i++) columns[i] = (short) executer.readShort();
		String key = executer.popString();
		String[] values = new String[n];
		ExternalDataHarness harness = executer.getEngine().getExternalDataHarness();
		int status = harness == null ? -1 : harness.onSelect(table, null, key, columns, values);
		for (int i = 0; i < n; i++) executer.push(status == 0 ? values[i] : null);
		executer.push(Long.valueOf(status));
	}
}
