package net.fenvira.lightning.client.network.packets;

/**
 * An empty implementation of {@link PacketHandler} interface
 */
public class AbstractPacketHandler implements PacketHandler {

	/**
	 * Subclasses override only the packet types they need. Every other packet is dropped with no
	 * effect or logging. The class is not abstract, so an instance can ignore all packets.
	 */
	public void handleHandshakePacket(HandshakePacket pkt) {
		// empty handler
	}

	public void handleHavePacket(HavePacket pkt) {
		// empty handler
	}

	public void handleKeepAlivePacket(KeepAlivePacket pkt) {
		// empty handler
	}

	public void handleBitFieldPacket(BitFieldPacket pkt) {
		// empty handler
	}

	public void handleRequestPacket(RequestPacket pkt) {
		// empty handler
	}

	public void handleCancelPacket(CancelPacket pkt) {
		// empty handler
	}

	public void handlePiecePacket(PiecePacket pkt) {
		// empty handler
	}

	public void handleChokePacket(ChokePacket pkt) {
		// empty handler
	}

	public void handleUnchokePacket(UnchokePacket pkt) {
		// empty handler
	}

	public void handleInterestedPacket(InterestedPacket pkt) {
		// empty handler
	}

	public void handleNotInterestedPacket(NotInterestedPacket pkt) {
		// empty handler
	}
}
