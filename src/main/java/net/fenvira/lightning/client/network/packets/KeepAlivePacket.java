package net.fenvira.lightning.client.network.packets;

/**
 * KEEPALIVE packet
 */
public class KeepAlivePacket {
}
