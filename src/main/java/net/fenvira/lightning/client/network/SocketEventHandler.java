package net.fenvira.lightning.client.network;

import java.io.IOException;
import java.nio.channels.SelectionKey;

/**
 * An object that handles events received on a socket
 * 
 */
public interface SocketEventHandler {
	/**
	 * Each method is called when the selection key reports the named readiness.
	 */
	public void becomesReadable(SelectionKey key) throws IOException;

	public void becomesWritable(SelectionKey key) throws IOException;

	public void becomesConnectable(SelectionKey key) throws IOException;

	public void becomesAcceptable(SelectionKey key) throws IOException;
}
