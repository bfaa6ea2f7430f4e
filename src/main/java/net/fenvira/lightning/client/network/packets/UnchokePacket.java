/*
 * UNCHOKE message with ID 1 and no payload. Parsed packets are always the single INSTANCE, and
 * handle routes it to handleUnchokePacket.
 */
package net.fenvira.lightning.client.network.packets;

/**
 * UNCHOKE packet
 */
public class UnchokePacket implements Packet {
	public static final int ID = 1;

	private static class Constructor implements PacketConstructor<UnchokePacket> {
		public int getId() {
			return ID;
		}

		public UnchokePacket constructPacket(byte[] buf, int offset, int len) {
			return INSTANCE;
		}
	}

	private static final UnchokePacket INSTANCE = new UnchokePacket();

	/**
	 * Returning offset unchanged matches the zero from getPayloadLength.
	 */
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
		pktHandler.handleUnchokePacket(this);
	}

	@Override
	public int hashCode() {
		return UnchokePacket.class.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		// An exact-class test, so all UnchokePacket objects are equal, consistent with the
		// class-based hashCode.
		if (obj.getClass() == UnchokePacket.class) {
			return true;
		}
		return false;
	}

	/**
	 * A new Constructor on each call; each one returns the same INSTANCE whatever bytes it is
	 * given.
	 */
	public static PacketConstructor<UnchokePacket> getConstructor() {
		return new Constructor();
	}
}
