package net.fenvira.lightning.client.network.packets;

/**
 * BITFIELD packet
 */
public class BitFieldPacket {
}
