/*
 * Runs the update check on a background thread and then hands the result to the UI thread through
 * display.asyncExec. If an update is reported, a yes/no box shows the current and available
 * versions; yes disposes the prompt shell and starts updater, and no only disposes it.
 */
package net.fenvira.Updater;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class FenviraUpdater extends Thread {

	Display display;
	boolean status;
	Shell UpdatecheckShell;

	public FenviraUpdater(Display display, Shell shell) {
		super();
		this.display = display;
		// The prompt box is parented to this shell, created here.
		UpdatecheckShell = new Shell();

	}

	public void run() {

		try {

			// If Check throws, status stays false and no prompt is shown.
			status = Checker.Check();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// SWT widgets may only be touched on the display thread, hence the hand-off.
		display.asyncExec(new Runnable() {

			public void run() {

				if (UpdatecheckShell.isDisposed())
					return;

				if (status) {
					// Versions are parsed as floats, so "1.2" prints as 1.2.
					Float current = Float.parseFloat(Checker
							.getCurrentverion());
					Float avail = Float.parseFloat(Checker.getAvailVerion());
					String msg = "New update Available \n"
							+ "Please Conform update from " + current + " to "
							+ avail;
					MessageBox box = new MessageBox(UpdatecheckShell, SWT.YES | SWT.NO);
					box.setText("Update");
					box.setMessage(msg);
					int select = box.open();
					if (select == SWT.YES) {
						UpdatecheckShell.dispose();
						new updater();
					} else {
						UpdatecheckShell.dispose();
					}

				}
			}

		});

	}

}
