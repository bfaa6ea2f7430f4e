package net.fenvira.lightning.client.downloader;

import net.fenvira.lightning.client.storage.BitField;

/**
 * The engine that determines which pieces should be announced to remote peers.
 */
public interface PieceAnnounceStrategy {
	/**
	 * Returns a BitField to be put in the first "BitField" packet sent to other peers
	 * @return
	 */
	BitField getBitFieldToSend();

	/**
	 * Indicates whether a specified piece should be announced to other peers
	 * @param index
	 * @return
	 */
	boolean announcePiece(int index);
}
