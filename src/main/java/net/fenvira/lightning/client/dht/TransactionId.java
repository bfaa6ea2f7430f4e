package net.fenvira.lightning.client.dht;

import net.fenvira.lightning.client.util.ByteArray;
import net.fenvira.lightning.client.util.ByteUtil;

/**
 * A class for UDP transaction IDs used in DHT
 */
public class TransactionId extends ByteArray {
	public TransactionId(byte[] data) {
		super(data);
	}

	/**
	 * Four fresh random bytes per call; nothing checks them against transactions still pending.
	 */
	public static TransactionId createRandom() {
		return new TransactionId(ByteUtil.randomByteArray(4));
	}
}
