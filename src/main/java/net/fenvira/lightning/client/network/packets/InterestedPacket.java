/*
 * INTERESTED message with ID 2 and no payload. Writing adds no bytes, parsing always yields one
 * shared instance, and handle passes it to handleInterestedPacket.
 */
package net.fenvira.lightning.client.network.packets;

/**
 * INTERESTED packet
 */
public class InterestedPacket implements Packet {
	public static final int ID = 2;

	private static class Constructor implements PacketConstructor<InterestedPacket> {
		@Override
		public int getId() {
			return ID;
		}

		@Override
		public InterestedPacket constructPacket(byte[] buf, int offset, int len) {
			// buf, offset and len are ignored because there is no payload to read.
			return instance;
		}
	}

	private static final InterestedPacket instance = new InterestedPacket();

	public int writeIntoBuffer(byte[] buf, int offset) {
		return offset;
	}

	public int getPayloadLength() {
		return 0;
	}

	public int getId() {
		return ID;
	}

	public void handle(PacketHandler pktHandler) {
		pktHandler.handleInterestedPacket(this);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		// Compares exact classes, so every InterestedPacket equals every other, a subclass never
		// does, and hashCode agrees.
		if (obj.getClass() == InterestedPacket.class) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return InterestedPacket.class.hashCode();
	}

	public static PacketConstructor<InterestedPacket> getConstructor() {
		return new Constructor();
	}
}
