package net.fenvira.lightning.client.network.packets;

/**
 * HANDSHAKE packet
 */
public class HandshakePacket {
}
