// Stand-in for the chart library ilog.views (not served by any registry): its charts are drawn
// only behind the deployment licence check of IlvProductUtil, which this stand-in refuses, so
// this class only keeps what its callers set.
package ilog.views.chart;

import ilog.views.chart.data.IlvDataSet;

import java.awt.Color;
import java.awt.Font;

public class IlvScale {

	private IlvDataSet categories;
	private Color foreground;
	private Color labelColor;
	private Font labelFont;
	private Font titleFont;
	private boolean labelVisible = true;
	private boolean majorTickVisible = true;
	private boolean minorTickVisible = true;
	private int majorTickSize;
	private String title;
	private double titleRotation;

	/** The scale labels its steps with the data labels of the data set. */
	public void setCategory(IlvDataSet dataSet, boolean useLabels) {
		this.categories = dataSet;
	}

	public void setForeground(Color foreground) {
		this.foreground = foreground;
	}

	public void setLabelColor(Color labelColor) {
		this.labelColor = labelColor;
	}

	public void setLabelFont(Font labelFont) {
		this.labelFont = labelFont;
	}

	public void setLabelVisible(boolean labelVisible) {
		this.labelVisible = labelVisible;
	}

	public void setMajorTickVisible(boolean majorTickVisible) {
		this.majorTickVisible = majorTickVisible;
	}

	public void setMinorTickVisible(boolean minorTickVisible) {
		this.minorTickVisible = minorTickVisible;
	}

	public void setMajorTickSize(int majorTickSize) {
		this.majorTickSize = majorTickSize;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleFont(Font titleFont) {
		this.titleFont = titleFont;
	}

	public void setTitleRotation(double titleRotation) {
		this.titleRotation = titleRotation;
	}
}
