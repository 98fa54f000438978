package com.quabevia.ict.xsgj.lnwqt.util;

/**
 * Standard Base64 (RFC 4648, with padding, no line breaks) for the values sent to the backend.
 */
public class JavaBase64 {

	/** Encodes len bytes of data from off. */
	public static String encode(byte[] data, int off, int len) {
		return java.util.Base64.getEncoder().encodeToString(
				java.util.Arrays.copyOfRange(data, off, off + len));
	}

	/** Decodes a Base64 text; line breaks and other white space are ignored. */
	public static byte[] decode(String s) {
		return java.util.Base64.getMimeDecoder().decode(s);
	}
}
