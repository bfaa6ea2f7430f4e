/*
 * Checked exception with a message; callers must catch or declare it.
 */
package net.fenvira.lightning.client.dht;

/**
 * DHT-related protocol error
 */
public class ProtocolError extends Exception {
	public ProtocolError(String message) {
		super(message);
	}
}
