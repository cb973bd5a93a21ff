package com.obbenor.woodstock.translator.rules;

import com.obbenor.woodstock.translator.report.ReportCodes;
import com.obbenor.woodstock.translator.report.ReportEntry;
import com.obbenor.woodstock.translator.report.ReportSeverity;
import com.obbenor.woodstock.translator.util.LogService;

/**
 * Output of the rules: 80 MESSAGE (text: an informational entry of the report); 81 LOG (text:
 * the translator's log); 82 ERROR (text: the rule fails with it).
 */
public class IOOpcodes extends OpcodeSet {

	public IOOpcodes(ExtendedRuleExecuter executer) {
		super(executer, range(80, 82));
	}

	@Override
	protected void execute(int op) throws RuleException {
		String text = executer.popString();
		switch (op) {
		case 80: {
			ReportEntry entry = new ReportEntry(ReportSeverity.INFORMATIONAL, false, ReportCodes.TextMessage);
			entry.addInfo(ReportCodes.TextMessage, text);
			executer.getEngine().getReport().addEntry(entry);
			break;
		}
		case 81:
			LogService.log(text);
			break;
		case 82:
			throw new RuleException(text);
		default:
			throw new RuleException("unknown I/O operation " + op);
		}
	}
}
