/*
 * Downloads the release file named by the last successful Checker.Check into the working
 * directory, then reports the saved path, or the IO error, in an information box.
 */
package net.fenvira.Updater;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Downloads the release named by {@link Checker} into the application folder
 * and tells the user where it is.
 */
public class updater {

	public updater() {
		Shell shell = new Shell();
		MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
		box.setText("Update");
		try {
			String url = Checker.getReleaseUrl();
			// Keeps only the part after the last slash, so a URL ending in /fenvira-1.1.zip is
			// saved as fenvira-1.1.zip, replacing any earlier copy.
			File release = new File(System.getProperty("user.dir"), url.substring(url.lastIndexOf('/') + 1));
			try (InputStream in = new URL(url).openStream()) {
				Files.copy(in, release.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			box.setMessage("Fenvira Desktop " + Checker.getAvailVerion() + " is downloaded to\n" + release.getAbsolutePath());
		} catch (IOException e) {
			box.setMessage("The update could not be downloaded: " + e.getMessage());
		}
		box.open();
		shell.dispose();
	}
}
