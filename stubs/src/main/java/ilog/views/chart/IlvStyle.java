// Stand-in for the chart library ilog.views (not served by any registry): its charts are drawn
// only behind the deployment licence check of IlvProductUtil, which this stand-in refuses, so
// this class only keeps what its callers set.
package ilog.views.chart;

import java.awt.Color;

public class IlvStyle {

	private final Color color;

	public IlvStyle(Color color) {
		this.color = color;
	}

	public Color getFillPaint() {
		return color;
	}
}
