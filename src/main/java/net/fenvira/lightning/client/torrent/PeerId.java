package net.fenvira.lightning.client.torrent;

/**
 * The ID of a peer or DHT node
 */
public class PeerId {
}
