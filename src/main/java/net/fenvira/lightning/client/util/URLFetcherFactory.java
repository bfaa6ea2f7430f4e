package net.fenvira.lightning.client.util;

import java.net.URL;

public abstract interface URLFetcherFactory
{
	public abstract URLFetcher createURLFetcher(URL paramURL);
}
