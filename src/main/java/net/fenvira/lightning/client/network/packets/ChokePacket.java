package net.fenvira.lightning.client.network.packets;

/**
 * CHOKE packet
 */
public class ChokePacket {
}
