/*
 * Declares a stacked bar chart whose one feature is its axisLabels object, with the x and y
 * labels.
 */
package com.obbenor.woodstock.bi.plugin.def;

import org.eclipse.emf.ecore.EObject;

public interface stackedBar extends EObject
{
	axisLabels getAxisLabels();
	void setAxisLabels(axisLabels value); 
}
