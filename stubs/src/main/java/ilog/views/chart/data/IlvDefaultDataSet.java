// Stand-in for the chart library ilog.views (not served by any registry): its charts are drawn
// only behind the deployment licence check of IlvProductUtil, which this stand-in refuses, so
// this class only keeps what its callers set.
package ilog.views.chart.data;

import java.util.ArrayList;
import java.util.List;

public class IlvDefaultDataSet implements IlvDataSet {

	private final String name;
	private final List<double[]> points = new ArrayList<double[]>();
	private String[] labels;

	public IlvDefaultDataSet(String name) {
		this.name = name;
	}

	/** A data set of the y values (x: their index), labelled by the labels (null: none). */
	IlvDefaultDataSet(String name, double[] yValues, String[] labels) {
		this.name = name;
		for (int i = 0; i < yValues.length; i++)
			addData(i, yValues[i]);
		this.labels = labels;
	}

	public void addData(double x, double y) {
		points.add(new double[] { x, y });
	}

	public void setDataLabels(String[] labels) {
		this.labels = labels;
	}

	public String getName() {
		return name;
	}

	public int getDataCount() {
		return points.size();
	}

	public double getYData(int index) {
		return points.get(index)[1];
	}
}
