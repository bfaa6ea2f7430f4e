/*
 * NOT INTERESTED message with ID 3 and an empty payload. Each parsed packet is one preallocated
 * instance, and handle sends it to the handler's not-interested callback.
 */
package net.fenvira.lightning.client.network.packets;

/**
 * NOTINTERESTED packet
 */
public class NotInterestedPacket implements Packet {
	public static final int ID = 3;

	private static class Constructor implements PacketConstructor<NotInterestedPacket> {
		public int getId() {
			return ID;
		}

		public NotInterestedPacket constructPacket(byte[] buf, int offset, int len) {
			return instance;
		}
	}

	/**
	 * Set when the outer class initialises; Constructor only reads it at call time, so declaring
	 * it after the nested class is harmless.
	 */
	private static final NotInterestedPacket instance = new NotInterestedPacket();

	public int writeIntoBuffer(byte[] buf, int offset) {
		return offset; // nothing written
	}

	public int getPayloadLength() {
		return 0;
	}

	public int getId() {
		return ID;
	}

	public void handle(PacketHandler pktHandler) {
		pktHandler.handleNotInterestedPacket(this);
	}

	@Override
	public int hashCode() {
		return NotInterestedPacket.class.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj.getClass() == NotInterestedPacket.class) {
			return true;
		}
		return false;
	}

	/**
	 * Each call builds a new Constructor, though every one of them hands out the same instance.
	 */
	public static PacketConstructor<NotInterestedPacket> getConstructor() {
		return new Constructor();
	}
}
