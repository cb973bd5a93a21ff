// Stand-in for the chart library ilog.views (not served by any registry): its charts are drawn
// only behind the deployment licence check of IlvProductUtil, which this stand-in refuses, so
// this class only keeps what its callers set.
package ilog.views.chart.renderer;

import ilog.views.chart.IlvStyle;

public class IlvSingleBarRenderer extends IlvChartRenderer {

	private double widthPercent = 80;
	private boolean categorySpacingAtBorders;
	private IlvStyle style;

	public void setWidthPercent(double widthPercent) {
		this.widthPercent = widthPercent;
	}

	public void setUseCategorySpacingAtBorders(boolean categorySpacingAtBorders) {
		this.categorySpacingAtBorders = categorySpacingAtBorders;
	}

	public void setStyle(IlvStyle style) {
		this.style = style;
	}
}
