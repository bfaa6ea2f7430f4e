package net.fenvira.lightning.client.storage;

/**
 * Keeps track of the pieces of a download
 */
public class PieceManager {
	/**
	 * Set once; getValidPieces returns this same BitField, not a copy.
	 */
	private final BitField validPieces;

	public PieceManager(BitField validPieces) {
		this.validPieces = validPieces;
	}

	public BitField getValidPieces() {
		return validPieces;
	}
}
