/*
 * Ties one torrent download to the PieceManager given at construction, which it exposes unchanged
 * and never replaces.
 */
package net.fenvira.lightning.client.downloader;

import net.fenvira.lightning.client.storage.PieceManager;

/**
 * A single torrent being downloaded
 */
public class TorrentDownload {
	private final PieceManager pieceManager;

	public TorrentDownload(PieceManager pieceManager) {
		this.pieceManager = pieceManager;
	}

	public PieceManager getPieceManager() {
		return pieceManager;
	}
}
