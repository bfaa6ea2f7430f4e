/*
 * Launches a fixed installed desktop executable and exits the JVM at once without waiting for it.
 */
package test;

import java.io.IOException;

public class cmd {
	public static void main(String[] mm) throws IOException{
		Runtime.getRuntime().exec("C:\\Program Files\\FenviraDesktop\\classleDesktop.exe");
		System.exit(0);
	}
}
