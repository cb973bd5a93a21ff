package com.obbenor.woodstock.install.utils;

/**
 * The time (milliseconds) an install spent in each of its steps, added up over the packages.
 */
public class TimingContainer {

	private long packageExploderTiming = 0;
	private long packageInstallTiming = 0;
	private long javadocTiming = 0;

	public void addPackageExploderTiming(long millis) {
		packageExploderTiming += millis;
	}

	public void addPackageInstallTiming(long millis) {
		packageInstallTiming += millis;
	}

	public void addJavadocTiming(long millis) {
		javadocTiming += millis;
	}

	/**
	 * Prints the times in seconds.
	 */
	public void displayTimingsTable() {
		System.out.println("[TIMING] ------------------------------------");
		System.out.println("[TIMING] Exploding packages:  " + packageExploderTiming / 1000 + " seconds");
		System.out.println("[TIMING] Installing packages: " + packageInstallTiming / 1000 + " seconds");
		System.out.println("[TIMING] Javadocs:            " + javadocTiming / 1000 + " seconds");
		System.out.println("[TIMING] ------------------------------------");
	}

	/**
	 * Prints the times in milliseconds, on one line.
	 */
	public void displayTimingsTableRaw() {
		System.out.println("[TIMING] explode=" + packageExploderTiming + "ms install=" + packageInstallTiming
				+ "ms javadoc=" + javadocTiming + "ms");
	}
}
