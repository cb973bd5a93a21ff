// Stand-in for the chart library ilog.views (not served by any registry): its charts are drawn
// only behind the deployment licence check of IlvProductUtil, which this stand-in refuses, so
// this class only keeps what its callers set.
package ilog.views.chart.data;

import java.util.Map;
import java.util.WeakHashMap;

public class IlvDataSetProperty {

	private static final Map<IlvDataSet, Object> CATEGORIES = new WeakHashMap<IlvDataSet, Object>();

	/** Marks the data set as a category (its x value) of a category chart. */
	public static synchronized void setCategory(IlvDataSet dataSet, Object category) {
		CATEGORIES.put(dataSet, category);
	}
}
