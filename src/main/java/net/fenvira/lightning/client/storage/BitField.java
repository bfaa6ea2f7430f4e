package net.fenvira.lightning.client.storage;

/**
 * The set of pieces a peer has
 */
public class BitField {
}
