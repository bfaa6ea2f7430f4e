/*
 * Shows a small white window holding a browser pane that loads a local HTML page, next to a
 * "Please Wait..." label. open() builds it, centers it and runs its own event loop, blocking the
 * caller until the shell is disposed.
 */
package test;

import java.io.File;

import net.fenvira.ui.FenviraUI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

public class loader {

	public static Shell shell;
	public static void open() {
		Display display = Display.getDefault();
		createContents();
		// Runs after createContents, whose pack() has already fixed the shell size.
		shell.setLocation(FenviraUI.SetCenter(shell,display));
		shell.open();
		shell.layout();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}
	protected static void createContents()  {
		shell = new Shell(16384);
		shell.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));

		Browser browser = new Browser(shell, SWT.NONE);
		browser.setBounds(30, 0, 141, 149);
		// The relative path resolves against the working directory and is passed as a file URI.
		browser.setUrl(new File("images/application/384/index.html").toURI().toString());


		final Label lblPleaseWailt = new Label(shell, 1);
		lblPleaseWailt.setBounds(177, 61, 161, 49);
		lblPleaseWailt.setText("Please Wait...");
		lblPleaseWailt.setFont(SWTResourceManager.getFont("Times New Roman", 16, SWT.BOLD));
		lblPleaseWailt.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		// With no layout set, pack sizes the shell to fit the children's fixed bounds.
		shell.pack();
	}

}
