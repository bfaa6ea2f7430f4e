package net.fenvira.lightning.client.util;

/**
 * Fetches the content of a URL
 */
public interface URLFetcher {
}
