/*
 * A default SocketEventHandler whose four readiness callbacks only log a warning. A subclass
 * overrides just the events it handles, and any other event leaves a log line instead of an error.
 */
package net.fenvira.lightning.client.network;

import java.io.IOException;
import java.nio.channels.SelectionKey;

import net.fenvira.lightning.client.util.LoggingUtil;

import org.apache.log4j.Logger;

/**
 * An empty adapter class for SocketEventHandler interface
 */
public abstract class AbstractSocketEventHandler implements SocketEventHandler {
	private static final Logger logger = LoggingUtil.getLogger(AbstractSocketEventHandler.class);

	@Override
	public void becomesReadable(SelectionKey key) throws IOException {
		// The key is never read or changed here, so its interest set and attachment stay as they
		// were.
		logger.warn("method not implemented");
	}

	@Override
	public void becomesWritable(SelectionKey key) throws IOException {
		logger.warn("method not implemented");
	}

	@Override
	public void becomesConnectable(SelectionKey key) throws IOException {
		logger.warn("method not implemented");
	}

	@Override
	public void becomesAcceptable(SelectionKey key) throws IOException {
		logger.warn("method not implemented");
	}
}
