/*
 * Picks the service API base for the "fixed" or "dev" status, letting the fenvira.api system
 * property override it; other statuses leave it unchanged.
 */
package net.fenvira.ui;

public class fenviraRootAccess {
	private static String __API__;

	public fenviraRootAccess(String applicationStatus) {
		if(applicationStatus.equals("fixed")){
			setApi("https://www.service.example/api/");
		} else if(applicationStatus.equals("dev")) {
			setApi("https://preprod.service.example/api/");
		}
	}
	public static String getApi() {
		return __API__;
	}

	private static void setApi(String __APISTR__) {
		__API__ = System.getProperty("fenvira.api", __APISTR__);
	}
}
