// Stand-in for the chart library ilog.views (not served by any registry): its charts are drawn
// only behind the deployment licence check of IlvProductUtil, which this stand-in refuses, so
// this class only keeps what its callers set.
package ilog.views.chart;

import java.awt.Color;
import java.awt.Font;

import javax.swing.border.Border;

public class IlvLabelRenderer {

	private final Color background;
	private final Color foreground;
	private Font font;
	private Border border;
	private boolean scalingFont = true;

	public IlvLabelRenderer(Color background, Color foreground) {
		this.background = background;
		this.foreground = foreground;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public void setBorder(Border border) {
		this.border = border;
	}

	public void setScalingFont(boolean scalingFont) {
		this.scalingFont = scalingFont;
	}
}
