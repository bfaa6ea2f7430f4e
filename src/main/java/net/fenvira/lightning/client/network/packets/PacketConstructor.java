package net.fenvira.lightning.client.network.packets;

/**
 * Able to create and construct a single type of Packet
 * 
 * @param <T>
 */
public interface PacketConstructor<T extends Packet> {
	/**
	 * Packet ID handled here; the constructors shown return their own packet class's ID.
	 */
	public int getId();
	
	/**
	 * Constructs the packet from a buffer
	 * 
	 * @param buf
	 *            byte array
	 * @param offset
	 *            offset of the payload
	 * @param len
	 *            length of the payload
	 * @return
	 */
	T constructPacket(byte[] buf, int offset, int len);
}
