package com.obbenor.woodstock.services.ie;

import com.obbenor.woodstock.util.query.BaseCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * The &lt;Resources&gt; of an export job: one element per resource selected, named by its
 * resource type (&lt;XSLT&gt;OrderToInvoice&lt;/XSLT&gt;), and &lt;AllVersions&gt;type&lt;/AllVersions&gt;
 * for each type whose every version is exported.
 */
public class Resources extends BaseCommand {

	public static final String ALL_VERSIONS = "AllVersions";

	public Resources(BaseCommand parent) {
		super("Resources", parent);
	}

	/** Hands the selection of each type to the export job. */
	public Object execute(BaseCommand cfg) throws Exception {
		ExportConfiguration job = (ExportConfiguration) getParent();
		List<String> all = getStrings(ALL_VERSIONS);
		for (String type : getNames()) {
			if (!type.equals(ALL_VERSIONS)) {
				job.setSelectedResources(type, new ArrayList(getStrings(type)), all.contains(type));
			}
		}
		return null;
	}
}
