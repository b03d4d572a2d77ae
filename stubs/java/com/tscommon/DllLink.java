// Replacement for the maker's com.tscommon library, written from the callers in this project.
// Stand-in for the licence-key link (a device and a licence server): no key is ever found.
package com.tscommon;

/** Link to the licence key. */
public class DllLink {

	public enum Mode {
		MONOPOST_KEY,
		NETWORK_KEY,
		EVALUATION
	}

	/** Asks the key of the given mode for the feature; this stand-in finds no key and always refuses. */
	public static boolean checkKey(Mode mode, int featureCode) {
		return false;
	}

	/** True when the running Java is a 64-bit one. */
	public static boolean is64BitOS() {
		return System.getProperty("os.arch", "").contains("64");
	}
}
