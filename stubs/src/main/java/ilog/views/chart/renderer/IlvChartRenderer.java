// Stand-in for the chart library ilog.views (not served by any registry): its charts are drawn
// only behind the deployment licence check of IlvProductUtil, which this stand-in refuses, so
// this class only keeps what its callers set.
package ilog.views.chart.renderer;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSource;
import ilog.views.chart.graphic.IlvDataLabelAnnotation;
import ilog.views.chart.graphic.IlvDefaultDataRenderingHint;

import java.util.HashMap;
import java.util.Map;

public class IlvChartRenderer {

	private IlvDataSource dataSource;
	private final Map<IlvDataSet, IlvDataLabelAnnotation> annotations = new HashMap<IlvDataSet, IlvDataLabelAnnotation>();
	private final Map<String, IlvDefaultDataRenderingHint> hints = new HashMap<String, IlvDefaultDataRenderingHint>();
	private int dataLabeling;
	private int dataLabelLayout;

	public void setDataSource(IlvDataSource dataSource) {
		this.dataSource = dataSource;
	}

	public IlvDataSource getDataSource() {
		return dataSource;
	}

	public void setAnnotation(IlvDataSet dataSet, IlvDataLabelAnnotation annotation) {
		annotations.put(dataSet, annotation);
	}

	public void setDataLabeling(int dataLabeling) {
		this.dataLabeling = dataLabeling;
	}

	public void setDataLabelLayout(int dataLabelLayout) {
		this.dataLabelLayout = dataLabelLayout;
	}

	/** How the point of the data set at the index is drawn. */
	public void setRenderingHint(IlvDataSet dataSet, int index, IlvDefaultDataRenderingHint hint) {
		hints.put(System.identityHashCode(dataSet) + ":" + index, hint);
	}
}
