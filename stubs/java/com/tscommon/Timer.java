// Replacement for the maker's com.tscommon library, written from the callers in this project.
package com.tscommon;

/** Measures the time of one piece of work and logs it. */
public class Timer {

	private static long startTime;

	public static void start() {
		startTime = System.nanoTime();
	}

	/** Logs the time since start, under the label if there is one. */
	public static void stop(String label) {
		long milliseconds = (System.nanoTime() - startTime) / 1000000;
		Common.getLogger().debug((label == null ? "" : label + " : ") + milliseconds + " ms");
	}
}
