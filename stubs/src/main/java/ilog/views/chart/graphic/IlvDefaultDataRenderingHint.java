// Stand-in for the chart library ilog.views (not served by any registry): its charts are drawn
// only behind the deployment licence check of IlvProductUtil, which this stand-in refuses, so
// this class only keeps what its callers set.
package ilog.views.chart.graphic;

import ilog.views.chart.IlvStyle;

public class IlvDefaultDataRenderingHint {

	private final IlvStyle style;

	public IlvDefaultDataRenderingHint(IlvStyle style) {
		this.style = style;
	}
}
