// Stand-in for the chart library ilog.views (not served by any registry): its charts are drawn
// only behind the deployment licence check of IlvProductUtil, which this stand-in refuses, so
// this class only keeps what its callers set.
package ilog.views.chart.data;

import java.util.ArrayList;
import java.util.List;

public class IlvDefaultDataSource implements IlvDataSource {

	private final List<IlvDataSet> dataSets = new ArrayList<IlvDataSet>();

	public IlvDefaultDataSource() {
	}

	public IlvDefaultDataSource(IlvDataSet[] dataSets) {
		for (IlvDataSet d : dataSets)
			addDataSet(d);
	}

	/**
	 * One data set a row of y values, named by names; xColumn -1: the x values are the indexes,
	 * labelled by the data labels.
	 */
	public IlvDefaultDataSource(double[][] yValues, int xColumn, String[] names, String[] dataLabels) {
		for (int i = 0; i < yValues.length; i++)
			addDataSet(new IlvDefaultDataSet(names != null && i < names.length ? names[i] : null, yValues[i], dataLabels));
	}

	public void addDataSet(IlvDataSet dataSet) {
		dataSets.add(dataSet);
	}

	public IlvDataSet getDataSet(int index) {
		return dataSets.get(index);
	}

	public int getDataSetCount() {
		return dataSets.size();
	}
}
