/*
 * Declares one callback for each of eleven packet classes, from handshake to not-interested, each
 * receiving that packet's object, so an implementation handles every kind in one place.
 */
package net.fenvira.lightning.client.network.packets;

/**
 * Handles each kind of packet
 */
public interface PacketHandler {
	void handleHandshakePacket(HandshakePacket pkt);

	void handleHavePacket(HavePacket pkt);

	void handleKeepAlivePacket(KeepAlivePacket pkt);

	void handleBitFieldPacket(BitFieldPacket pkt);

	void handleRequestPacket(RequestPacket pkt);

	void handleCancelPacket(CancelPacket pkt);

	void handlePiecePacket(PiecePacket pkt);

	void handleChokePacket(ChokePacket pkt);

	void handleUnchokePacket(UnchokePacket pkt);

	void handleInterestedPacket(InterestedPacket pkt);

	void handleNotInterestedPacket(NotInterestedPacket pkt);
}
