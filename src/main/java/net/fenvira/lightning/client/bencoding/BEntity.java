package net.fenvira.lightning.client.bencoding;

import java.io.IOException;
import java.io.OutputStream;

/**
 * "Bencode" data structures
 */
public interface BEntity {
	/**
	 * Encodes this BEntity and passes the encoded data into an OutputStream object
	 * 
	 * @param output
	 * @throws IOException
	 */
	void encode(OutputStream output) throws IOException;

	/**
	 * Encodes this BEntity and returns the encoded data as a byte array
	 * 
	 * @return
	 */
	byte[] encode() throws IOException;
}
