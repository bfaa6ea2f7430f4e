package net.fenvira.lightning.client.downloader;

/**
 * A block of a piece
 */
public class Block {
}
