package net.fenvira.lightning.client.network.packets;

/**
 * REQUEST packet
 */
public class RequestPacket {
}
