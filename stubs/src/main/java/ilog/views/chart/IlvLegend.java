// Stand-in for the chart library ilog.views (not served by any registry): its charts are drawn
// only behind the deployment licence check of IlvProductUtil, which this stand-in refuses, so
// this class only keeps what its callers set.
package ilog.views.chart;

import java.awt.Dimension;
import java.awt.Font;

public class IlvLegend {

	private Font font;
	private Dimension symbolSize;
	private boolean antiAliasingText;

	public void setFont(Font font) {
		this.font = font;
	}

	public void setSymbolSize(Dimension symbolSize) {
		this.symbolSize = symbolSize;
	}

	public void setAntiAliasingText(boolean antiAliasingText) {
		this.antiAliasingText = antiAliasingText;
	}
}
