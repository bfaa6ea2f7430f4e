package net.fenvira.lightning.client.downloader;

import net.fenvira.lightning.client.storage.BitField;

/**
 * The realistic PieceAnnounceStrategy implementation
 */
public class RealPieceAnnounceStrategy implements PieceAnnounceStrategy {
	private final TorrentDownload download;

	/**
	 * Creates a new RealPieceAnnounceStrategy with the given TorrentDownload object
	 * 
	 * @param download
	 */
	public RealPieceAnnounceStrategy(TorrentDownload download) {
		this.download = download;
	}

	@Override
	public BitField getBitFieldToSend() {
		// We send the bit field of all valid pieces at the beginning
		return download.getPieceManager().getValidPieces();
	}

	@Override
	public boolean announcePiece(int index) {
		// Every index is announced, so no piece is ever withheld from peers once it becomes
		// available.
		return true;
	}
}
