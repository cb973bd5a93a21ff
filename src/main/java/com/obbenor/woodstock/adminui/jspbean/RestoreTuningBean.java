/*
 * Renders the wizard's only page as a read-only table from the RestoreTuningProperties the wizard
 * edits. There is one row per database pool for its max size, then one row per queue and per name
 * in PerformanceUtil.QUEUE_SETTINGS, each with current and previous values side by side. There is
 * nothing to enter, so the validator and commit display are empty.
 */
package com.obbenor.woodstock.adminui.jspbean;

import com.obbenor.woodstock.ui.BaseUIGlobals;
import com.obbenor.woodstock.ui.PerformanceUtil;
import com.obbenor.woodstock.ui.RestoreTuningProperties;
import com.obbenor.woodstock.ui.jspbean.WizardBeanBase;

/**
 * The step of the tuning restore wizard (CONFIRM): each database pool and work queue setting of
 * the previous tuning settings beside its current value.
 */
public class RestoreTuningBean extends WizardBeanBase {

	public String getInputs() {
		RestoreTuningProperties tuning = (RestoreTuningProperties) wiz.editObj();
		StringBuffer s = new StringBuffer("<table cellpadding=2 cellspacing=0 border=0>\n<tr><th></th><th>");
		s.append(text("RestoreTuning.current")).append("</th><th>").append(text("RestoreTuning.previous")).append("</th></tr>\n");
		// Row order follows each map's values() iteration order.
		for (PerformanceUtil.DBPool p : tuning.getDbpools().values())
			row(s, text("RestoreTuning.pool") + " " + p.getName() + " maxsize", p.getMaxSize(), p.getPreviousMaxSize());
		for (PerformanceUtil.Queue q : tuning.getQueues().values())
			for (String setting : PerformanceUtil.QUEUE_SETTINGS)
				row(s, text("RestoreTuning.queue") + " " + q.getName() + " " + setting, q.getCurrent(setting), q.getPrevious(setting));
		return s.append("</table>\n").toString();
	}

	/**
	 * The name is escaped because it includes pool and queue names; a null current or previous
	 * value shows as an empty cell.
	 */
	private void row(StringBuffer s, String name, String current, String previous) {
		s.append("<tr><td class='WizardInputText'>").append(BaseUIGlobals.processHTMLDisplayValue(name))
				.append("</td><td class='WizardInputData'>").append(current == null ? "" : BaseUIGlobals.processHTMLDisplayValue(current))
				.append("</td><td class='WizardInputData'>").append(previous == null ? "" : BaseUIGlobals.processHTMLDisplayValue(previous))
				.append("</td></tr>\n");
	}

	public String getValidator() {
		return "";
	}

	public String getCommitDisplay() {
		return "";
	}
}
