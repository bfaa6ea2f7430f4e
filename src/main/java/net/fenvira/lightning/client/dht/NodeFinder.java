package net.fenvira.lightning.client.dht;

import java.net.InetSocketAddress;

import net.fenvira.lightning.client.torrent.PeerId;

/**
 * A system that finds other Nodes in the network
 */
public interface NodeFinder {
	/**
	 * Runs a node search for nodeId, directed at the node at addr.
	 */
	void findNode(InetSocketAddress addr, PeerId nodeId);
}
