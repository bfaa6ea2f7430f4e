package net.fenvira.lightning.client.downloader;

import java.util.Collection;
import java.util.List;

import net.fenvira.lightning.client.storage.BitField;

/**
 * The engine that determines the next piece and blocks to download
 */
public interface NextBlockStrategy {
	/**
	 * Determines the next blocks we should download from the peer whose block list is specified by the
	 * argument
	 * 
	 * The order in the returned list defines the order of downloads
	 * 
	 * If an entity claims some blocks from this method, the blocks must either be downloaded or
	 * returned with {@link #returnBlocks(Collection)}.
	 * Otherwise, the returned blocks would be kept forever
	 * 
	 * @param availablePieces The pieces that can be downloaded from the peer
	 * @param sentPacketQuota Number of PIECE and CANCEL packets can be sent to the peer
	 * @return
	 */
	List<Block> getMoreBlocks(BitField availablePieces, int sentPacketQuota);

	/**
	 * This callback is called to refund unused blocks to the engine.
	 * 
	 * @param blocks
	 */
	void returnBlocks(Collection<Block> blocks);
}
