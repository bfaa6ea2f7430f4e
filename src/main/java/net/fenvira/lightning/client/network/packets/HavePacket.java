package net.fenvira.lightning.client.network.packets;

/**
 * HAVE packet
 */
public class HavePacket {
}
