/*
 * Fetches the release record from the service's database/version endpoint and keeps its version
 * and file URL in static fields. It reports whether that version is numerically greater than this
 * build's. The stored URL is what updater downloads, so a Check must succeed before an update is
 * started.
 */
package net.fenvira.Updater;

import java.io.IOException;

import net.fenvira.ui.fenviraRootAccess;
import net.fenvira.webservice.webservice;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Asks the service for the newest release of the application and compares it
 * with the version of this build.
 */
public class Checker {

	protected static final String __CURRENT_VERSION__ = "1.0";
	/**
	 * Holds this build's version until a Check reads the service's answer, so a failed or unrun
	 * check reports no newer release.
	 */
	private static String availVersion = __CURRENT_VERSION__;
	private static String releaseUrl;

	public static boolean Check() throws IOException {
		DefaultHttpClient client = new DefaultHttpClient();
		client = (DefaultHttpClient) webservice.CheckSSLCertificate(client);
		HttpGet get = new HttpGet(fenviraRootAccess.getApi() + "database/version");
		get.setHeader("accept", "application/json");
		String response = webservice.response(client.execute(get));
		if (response == null) {
			return false;
		}
		JSONObject release = new JSONObject(response);
		availVersion = release.getString("version");
		releaseUrl = release.getString("file");
		return Float.parseFloat(availVersion) > Float.parseFloat(__CURRENT_VERSION__);
	}

	public static String getCurrentverion() {
		return __CURRENT_VERSION__;
	}

	public static String getAvailVerion() {
		return availVersion;
	}

	static String getReleaseUrl() {
		return releaseUrl;
	}
}
