/*
 * Declares a pie chart object whose one feature is an integer start angle.
 */
package com.obbenor.woodstock.bi.plugin.def;

import org.eclipse.emf.ecore.EObject;

public interface pieChart extends EObject
{
	int getPieStartAngle();
	void setPieStartAngle(int value);
	
	
}
