package net.fenvira.lightning.client.util;

/**
 * A byte array wrapper
 */
public class ByteArray {
	/**
	 * Holds the caller's array itself, so later changes by the caller show through.
	 */
	protected final byte[] data;

	public ByteArray(byte[] data) {
		this.data = data;
	}
}
