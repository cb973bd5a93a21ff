// Stand-in for the chart library ilog.views (not served by any registry): its charts are drawn
// only behind the deployment licence check of IlvProductUtil, which this stand-in refuses, so
// this class only keeps what its callers set.
package ilog.views.chart;

import java.awt.Insets;

public class IlvChartArea {

	private Insets margins = new Insets(0, 0, 0, 0);

	public Insets getMargins() {
		return margins;
	}

	public void setMargins(Insets margins) {
		this.margins = margins;
	}
}
