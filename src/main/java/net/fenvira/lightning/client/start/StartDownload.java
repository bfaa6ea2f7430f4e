package net.fenvira.lightning.client.start;

import net.fenvira.lightning.client.bencoding.ParseException;

public class StartDownload {
	public StartDownload() throws ParseException, org.apache.commons.cli.ParseException {
		// TODO helper
	}
}
