package net.fenvira.lightning.client.network.packets;

/**
 * CANCEL packet
 */
public class CancelPacket {
}
