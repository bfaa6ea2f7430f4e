package net.fenvira.lightning.client.network.packets;

/**
 * PIECE packet
 */
public class PiecePacket {
}
