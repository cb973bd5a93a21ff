/*
 * Runs the date opcodes 48 to 51 on SmartDate values, taking formatting and parsing by picture
 * from the engine's data converter when there is an engine. Operands are popped in reverse, so a
 * program pushes the date or text first and the picture or day count last.
 */
package com.obbenor.woodstock.translator.rules;

import com.obbenor.woodstock.translator.util.SmartDate;

import java.util.Date;

/**
 * Date operations: 48 DATE_NOW; 49 DATE_TO_STRING (date, picture); 50 STRING_TO_DATE (text,
 * picture); 51 DATE_ADD_DAYS (date, days).
 */
public class DateOpcodes extends OpcodeSet {

	public DateOpcodes(ExtendedRuleExecuter executer) {
		super(executer, range(48, 51));
	}

	@Override
	protected void execute(int op) throws RuleException {
		ExtendedRuleExecuter x = executer;
		switch (op) {
		case 48: x.push(new SmartDate(new Date())); break;
		case 49: {
			String picture = x.popString();
			Object d = x.pop();
			if (!(d instanceof SmartDate)) throw new RuleException("not a date: " + d);
			// getDateString returns null for a date it cannot render, and that null becomes a
			// RuleException.
			String s = ((SmartDate) d).getDateString(picture, converter());
			if (s == null) throw new RuleException("invalid date: " + d);
			x.push(s);
			break;
		}
		case 50: {
			String picture = x.popString();
			String text = x.popString();
			SmartDate d = new SmartDate(text, picture);
			// The text is checked against the picture here through getDate, so unparsable text
			// fails at this opcode rather than where the date is later used.
			if (d.getDate(converter()) == null) throw new RuleException("invalid date " + text + " for " + picture);
			x.push(d);
			break;
		}
		case 51: {
			long days = x.popLong();
			Object d = x.pop();
			if (!(d instanceof SmartDate)) throw new RuleException("not a date: " + d);
			// Days are added as milliseconds: 2 days adds 2 * 86400000 = 172800000 to getTime.
			x.push(new SmartDate(((SmartDate) d).getTime() + days * 86400000L));
			break;
		}
		default: throw new RuleException("unknown date operation " + op);
		}
	}

	private com.obbenor.woodstock.translator.util.DataConverter converter() {
		// Null when the executer has no engine; the SmartDate calls then receive a null converter.
		return executer.getEngine() == null ? null : executer.getEngine().getDataConverter();
	}
}
