// Stand-in for ilog.views.chart.IlvChart of the chart library ilog.views (not served by any
// registry). A chart is built only after the deployment licence check of IlvProductUtil, which
// this stand-in refuses; so it only keeps what its callers set, and toPNG, reached by no licensed
// path, refuses like the check.
package ilog.views.chart;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.renderer.IlvChartRenderer;
import ilog.views.util.IlvProductUtil;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

public class IlvChart {

	private int type;
	private final List<IlvChartRenderer> renderers = new ArrayList<IlvChartRenderer>();
	private final List<IlvLegend> legends = new ArrayList<IlvLegend>();
	private final IlvChartArea chartArea = new IlvChartArea();
	private final IlvScale xScale = new IlvScale();
	private final IlvScale yScale = new IlvScale();
	private final IlvAxis yAxis = new IlvAxis();
	private final JLabel header = new JLabel();
	private Color background;
	private boolean antiAliasing;
	private boolean antiAliasingText;
	private boolean legendVisible;
	private boolean opaque;
	private boolean xGridVisible = true;
	private boolean yGridVisible = true;

	public IlvChart() {
	}

	/** A chart of the type (3: pie). */
	public IlvChart(int type) {
		this.type = type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void addRenderer(IlvChartRenderer renderer) {
		renderers.add(renderer);
	}

	/** Adds the renderer, drawing the data set. */
	public void addRenderer(IlvChartRenderer renderer, IlvDataSet dataSet) {
		renderers.add(renderer);
	}

	public void addLegend(IlvLegend legend, String position) {
		legends.add(legend);
	}

	public IlvChartArea getChartArea() {
		return chartArea;
	}

	public JLabel getHeader() {
		return header;
	}

	public void setHeaderText(String text) {
		header.setText(text);
	}

	public IlvScale getXScale() {
		return xScale;
	}

	public IlvScale getYScale(int index) {
		return yScale;
	}

	public IlvAxis getYAxis(int index) {
		return yAxis;
	}

	public void setBackground(Color background) {
		this.background = background;
	}

	public void setAntiAliasing(boolean antiAliasing) {
		this.antiAliasing = antiAliasing;
	}

	public void setAntiAliasingText(boolean antiAliasingText) {
		this.antiAliasingText = antiAliasingText;
	}

	public void setLegendVisible(boolean legendVisible) {
		this.legendVisible = legendVisible;
	}

	public void setOpaque(boolean opaque) {
		this.opaque = opaque;
	}

	public void setXGridVisible(boolean xGridVisible) {
		this.xGridVisible = xGridVisible;
	}

	public void setYGridVisible(boolean yGridVisible) {
		this.yGridVisible = yGridVisible;
	}

	public void toPNG(OutputStream out) throws IOException {
		toPNG(out, false);
	}

	/** Drawing needs the library's deployment licence: refused. */
	public void toPNG(OutputStream out, boolean transparent) throws IOException {
		IlvProductUtil.DeploymentLicenseRequired("JViews-Charts");
	}
}
