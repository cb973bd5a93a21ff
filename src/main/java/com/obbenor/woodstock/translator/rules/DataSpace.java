package com.obbenor.woodstock.translator.rules;

import com.obbenor.woodstock.translator.util.SmartDate;
import com.obbenor.woodstock.translator.util.SmartReal;

/**
 * The variables of a translation's rules: integers, reals (the accumulators among them), strings
 * and dates, each kind numbered from 0. A variable never set reads as null, or as 0 / "" when the
 * map asks for initialized variables.
 */
public class DataSpace {

	public final Long[] intSpace;
	public final SmartReal[] realSpace;
	public final String[] stringSpace;
	public final SmartDate[] dateSpace;
	private boolean useBigDecimal;
	private boolean initializeExtendedRuleVariables;

	public DataSpace(int ints, int reals, int strings, int dates) {
		intSpace = new Long[ints];
		realSpace = new SmartReal[reals];
		stringSpace = new String[strings];
		dateSpace = new SmartDate[dates];
	}

	public void setUseBigDecimal(boolean useBigDecimal) {
		this.useBigDecimal = useBigDecimal;
	}

	public boolean isUsingBigDecimal() {
		return useBigDecimal;
	}

	/**
	 * With true every unset integer, real and string starts as 0, 0 and "".
	 */
	public void setInitializeExtendedRuleVariables(boolean init) {
		initializeExtendedRuleVariables = init;
		if (init) {
			for (int i = 0; i < intSpace.length; i++) if (intSpace[i] == null) intSpace[i] = Long.valueOf(0);
			for (int i = 0; i < realSpace.length; i++) if (realSpace[i] == null) realSpace[i] = SmartReal.valueOf(0.0, -1, useBigDecimal);
			for (int i = 0; i < stringSpace.length; i++) if (stringSpace[i] == null) stringSpace[i] = "";
		}
	}

	public boolean isInitializeExtendedRuleVariables() {
		return initializeExtendedRuleVariables;
	}
}
