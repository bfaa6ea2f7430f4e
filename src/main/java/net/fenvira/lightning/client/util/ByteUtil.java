/*
 * Fills new arrays of the asked length from one SecureRandom shared by all calls.
 */
package net.fenvira.lightning.client.util;

import java.security.SecureRandom;

public class ByteUtil {
	private static final SecureRandom random = new SecureRandom();

	public static byte[] randomByteArray(int length) {
		byte[] bytes = new byte[length];
		random.nextBytes(bytes);
		return bytes;
	}
}
