package net.fenvira.start;

import net.fenvira.login.Main;
import net.fenvira.ui.fenviraRootAccess;

public class fenviraMain {

	private static String applicationMode;

	/**
	 * Builds the access check with the mode first, then starts the login Main.
	 */
	public static void main(String[] fenvira) {
		/**
		 * Application mode specifier
		 */
		applicationMode = "dev";
		/**
		 * Check the authority of the user running the application.
		 */

		new fenviraRootAccess(applicationMode);

		/********** Application Authentication ***********************************/

		new Main();

	}

}
