/*
 * Declares an object that, like stackedBar, has one axisLabels feature for its x and y labels.
 */
package com.obbenor.woodstock.bi.plugin.def;

import org.eclipse.emf.ecore.EObject;

public interface stackedBar3D extends EObject
{
	axisLabels getAxisLabels();
	void setAxisLabels(axisLabels value); 
}
