// Stand-in for the chart library ilog.views (not served by any registry): its charts are drawn
// only behind the deployment licence check of IlvProductUtil, which this stand-in refuses, so
// this class only keeps what its callers set.
package ilog.views.chart.renderer;

import ilog.views.chart.data.IlvDataSet;

import java.util.HashMap;
import java.util.Map;

public class IlvBarChartRenderer extends IlvChartRenderer {

	private final Map<IlvDataSet, IlvSingleBarRenderer> bars = new HashMap<IlvDataSet, IlvSingleBarRenderer>();

	/** The renderer of the bars of one data set. */
	public synchronized IlvSingleBarRenderer getBar(IlvDataSet dataSet) {
		IlvSingleBarRenderer r = bars.get(dataSet);
		if (r == null) {
			r = new IlvSingleBarRenderer();
			bars.put(dataSet, r);
		}
		return r;
	}
}
