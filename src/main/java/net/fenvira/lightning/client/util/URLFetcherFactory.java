/*
 * Produces a URLFetcher for a given URL through one factory method.
 */
package net.fenvira.lightning.client.util;

import java.net.URL;

public interface URLFetcherFactory
{
	public URLFetcher createURLFetcher(URL url);
}
