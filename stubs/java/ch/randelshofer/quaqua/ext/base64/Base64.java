// Replacement for the Quaqua library's Base64 class, written from the callers in this project.
package ch.randelshofer.quaqua.ext.base64;

public class Base64 {

	public static String encodeBytes(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}
}
