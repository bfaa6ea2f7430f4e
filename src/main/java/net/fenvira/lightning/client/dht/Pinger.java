package net.fenvira.lightning.client.dht;

import java.net.InetSocketAddress;

/**
 * A system that simply pings
 */
public interface Pinger {
	/**
	 * Pings the node at addr; no result comes back to the caller.
	 */
	void ping(InetSocketAddress addr);
}
