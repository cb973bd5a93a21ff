// Stand-in for ilog.views.util.IlvProductUtil of the chart library ilog.views (not served by any
// registry): its deployment licence check. No licence for the library exists here, so the check
// always refuses and no chart is drawn.
package ilog.views.util;

public class IlvProductUtil {

	/** Refuses: no deployment licence of the product is installed. */
	public static void DeploymentLicenseRequired(String product) {
		throw new IllegalStateException("No deployment licence for " + product);
	}
}
