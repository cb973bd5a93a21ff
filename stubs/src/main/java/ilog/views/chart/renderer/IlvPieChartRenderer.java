// Stand-in for the chart library ilog.views (not served by any registry): its charts are drawn
// only behind the deployment licence check of IlvProductUtil, which this stand-in refuses, so
// this class only keeps what its callers set.
package ilog.views.chart.renderer;

import ilog.views.chart.data.IlvDataSet;

import java.util.HashMap;
import java.util.Map;

public class IlvPieChartRenderer extends IlvChartRenderer {

	private final Map<IlvDataSet, IlvSinglePieRenderer> pies = new HashMap<IlvDataSet, IlvSinglePieRenderer>();

	/** The renderer of the pie of one data set. */
	public synchronized IlvSinglePieRenderer getPie(IlvDataSet dataSet) {
		IlvSinglePieRenderer r = pies.get(dataSet);
		if (r == null) {
			r = new IlvSinglePieRenderer();
			pies.put(dataSet, r);
		}
		return r;
	}
}
