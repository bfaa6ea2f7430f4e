package net.fenvira.lightning.client.network.packets;

/**
 * Represents a single BitTorrent TCP packet
 */
public interface Packet {

	/**
	 * Writes this packet on a byte buffer
	 * 
	 * @param buf
	 *            byte buffer
	 * @param offset
	 *            offset on the buffer
	 * @return new offset after this packet was written
	 */
	public int writeIntoBuffer(byte[] buf, int offset);

	/**
	 * Gets the payload length of this packet
	 * 
	 * @return length of payload (excluding the packet ID)
	 */
	public int getPayloadLength();

	/**
	 * Gets the packet ID of this packet
	 * 
	 * @return packet ID
	 */
	public int getId();
	
	/**
	 * Handles this packet
	 * 
	 * @param pktHandler handler
	 */
	public void handle(PacketHandler pktHandler);
}
