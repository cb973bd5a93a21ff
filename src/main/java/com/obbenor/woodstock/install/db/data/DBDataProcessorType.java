package com.obbenor.woodstock.install.db.data;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The kinds of data loaded into the database at install, each with the directory its SQL scripts
 * lie in and its place in the loading order. Order 1 is loaded once from the installation folder;
 * order 2 and above from every installed package, in that order.
 */
public enum DBDataProcessorType {

	NODE(1, "installed_data" + File.separator + "node"),
	LICENSE(1, "installed_data" + File.separator + "license"),
	CERTIFICATE(1, "installed_data" + File.separator + "certificate"),
	MISCELLANEOUS(1, "installed_data" + File.separator + "miscellaneous"),
	PACKAGE_DATA(2, "dbdata");

	/** Package folder name to its folder of additional schema scripts. */
	public static final Map<String, String> packageAdditionalSchemaDirMap;

	static {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("platform_afc", "dbschema");
		packageAdditionalSchemaDirMap = Collections.unmodifiableMap(map);
	}

	/** Sorts types by their processing order. */
	public static final Comparator<DBDataProcessorType> processingOrderComparator = new Comparator<DBDataProcessorType>() {
		public int compare(DBDataProcessorType a, DBDataProcessorType b) {
			return Integer.compare(a.processingOrder, b.processingOrder);
		}
	};

	private final int processingOrder;
	private final String dataDirectory;

	private DBDataProcessorType(int processingOrder, String dataDirectory) {
		this.processingOrder = processingOrder;
		this.dataDirectory = dataDirectory;
	}

	public int getProcessingOrder() {
		return processingOrder;
	}

	public String getDataDirectory() {
		return dataDirectory;
	}

	/**
	 * Sorts package directories as their package names stand in packageInstallOrderList; a
	 * directory whose name is not listed goes after the listed ones, by name.
	 */
	public static Comparator<String> getProcessingDirectoryComparator(final List<String> packageInstallOrderList) {
		return new Comparator<String>() {
			public int compare(String a, String b) {
				int ia = indexOf(a);
				int ib = indexOf(b);
				return ia != ib ? Integer.compare(ia, ib) : a.compareTo(b);
			}

			private int indexOf(String directory) {
				for (int i = 0; packageInstallOrderList != null && i < packageInstallOrderList.size(); i++) {
					if (directory.endsWith(packageInstallOrderList.get(i)))
						return i;
				}
				return Integer.MAX_VALUE;
			}
		};
	}
}
