/*
 * Shows an SWT login window unless the stored "login.status" property equals "true", in which case
 * it constructs FenviraHome instead. open builds the widgets through createContents, centres and
 * opens the shell, then runs the event loop until the shell is disposed. The Login button and a
 * display-wide Enter key filter run the same sequence: probe a URL for connectivity, then either
 * construct LoginAction with the typed credentials, the progress bar and the message label, or
 * show an error. Widgets live in static fields, so createContents must run before any handler or
 * close touches them.
 */
package net.fenvira.login;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import net.fenvira.start.FenviraHome;
import net.fenvira.ui.FenviraProperty;
import net.fenvira.ui.FenviraUI;
import net.fenvira.webservice.LoginAction;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class fenvira_login {
	protected static Shell shell;
	private static Text text;
	private static Label lblPassword;
	private static Text text_1;
	private static Label lblA;
	public String username;
	public String password;
	public static ProgressBar bar;
	static Object object;

	public static void main(String[] args) {
		try {
			open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Open the window.
	 * 
	 * @throws IOException
	 */
	public static void open() throws IOException {
		Display display = Display.getDefault();
		String login = FenviraProperty.PropertyGet("login.status");
		// A missing property (null) counts as not logged in, and so does any value other than
		// exactly "true".
		if (login == null || !login.equals("true")) {
			createContents();
			shell.setLocation(FenviraUI.SetCenter(shell, display));
			shell.open();
			shell.layout();

			// This loop blocks the calling thread until the shell is disposed, either by close or
			// by the title-bar close button.
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();

				}
			}
		} else {
			new FenviraHome();
		}
	}

	/**
	 * The shell is only created by createContents, so calling this before open has shown the
	 * window throws NullPointerException.
	 */
	public static void close() {
		shell.dispose();
	}

	/**
	 * Create contents of the window.
	 */

	protected static void createContents() {
		shell = new Shell(SWT.CLOSE | SWT.MIN | SWT.TITLE);

		shell.setBackground(SWTResourceManager.getColor(255, 228, 196));
		shell.setSize(600, 450);
		shell.setText("Fenvira -- Login");

		// Image paths are resolved against the working directory, so the program must start where
		// images/application exists; if a file is missing, the Image constructor throws and the
		// window is not built.
		Image loginback = new Image(null, System.getProperty("user.dir")
				+ File.separator + "images" + File.separator + "application"
				+ File.separator + "Desktop - Login.png");

		shell.setBackgroundImage(loginback);

		Label lblUserName = new Label(shell, SWT.NONE);
		lblUserName.setFont(SWTResourceManager.getFont("", 15, SWT.NORMAL));
		Image loginlbl = new Image(null, System.getProperty("user.dir")
				+ File.separator + "images" + File.separator + "application"
				+ File.separator + "loginlbl.png");
		lblUserName.setBackgroundImage(loginlbl);
		lblUserName.setBounds(120, 158, 117, 27);
		lblUserName.setText("Username");
		lblUserName.setForeground(new Color(null, 225, 225, 225));

		text = new Text(shell, SWT.BORDER);
		text.setBounds(238, 153, 247, 41);

		lblA = new Label(shell, SWT.CENTER);
		lblA.setBackgroundImage(loginlbl);
		lblA.setBounds(94, 95, 380, 41);
		lblA.setForeground(new Color(null, 225, 225, 225));
		lblA.setFont(SWTResourceManager.getFont("", 15, SWT.NORMAL));
		// Hidden until a validation error is shown here; the label is also passed to LoginAction.
		lblA.setVisible(false);

		Image loginpwdlbl = new Image(null, System.getProperty("user.dir")
				+ File.separator + "images" + File.separator + "application"
				+ File.separator + "loginpwdlbl.png");
		lblPassword = new Label(shell, SWT.NONE);
		lblPassword.setBackgroundImage(loginpwdlbl);
		lblPassword.setBounds(120, 238, 117, 27);
		lblPassword.setForeground(new Color(null, 225, 225, 225));
		lblPassword.setFont(SWTResourceManager.getFont("", 15, SWT.NORMAL));
		lblPassword.setText("Password");

		text_1 = new Text(shell, SWT.BORDER | SWT.PASSWORD);
		text_1.setFont(SWTResourceManager.getFont("Comic Sans MS", 15,
				SWT.BOLD));
		text_1.setBounds(238, 226, 247, 41);

		bar = new ProgressBar(shell, SWT.SMOOTH | SWT.INDETERMINATE);
		bar.setBounds(90, 380, 395, 4);
		// Starts hidden; the indeterminate style animates without needing a value range.
		bar.setVisible(false);

		Image loginbtn = new Image(null, System.getProperty("user.dir")
				+ File.separator + "images" + File.separator + "application"
				+ File.separator + "Login-button.png");
		final Label login_msg = new Label(shell, SWT.NONE);
		login_msg.setText("Please Wait....");
		login_msg.setBounds(90, 360, 90, 20);
		login_msg.setBackground(SWTResourceManager.getColor(255, 228, 196));
		login_msg.setVisible(false);
		final Button btnLogin = new Button(shell, SWT.NONE);
		btnLogin.setImage(loginbtn);
		btnLogin.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String username = text.getText();
				String password = text_1.getText();
				// Connectivity is checked before the fields, so an offline user sees the dialog
				// even with empty fields. The probe runs on the UI thread, so the window stops
				// responding until the request succeeds or fails.
				if (isInternetReachable()) {
					if (!text.getText().isEmpty()
							&& !text_1.getText().isEmpty()) {
						new LoginAction(username, password, bar, lblA);
					} else {
						lblA.setVisible(true);
						lblA.setText("Enter Valid Username and Password.");
						bar.setVisible(false);
					}
				} else {
					MessageBox box = new MessageBox(shell);
					box
							.setMessage("There is no Internet connectivity detected. Connect to a network and try again.");
					box.setText("Connection Error");
					box.open();
				}

			}
		});

		// Enter on the main or keypad keyboard also triggers login
		final Listener enterFilter = new Listener() {

			public void handleEvent(Event event) {

				// The filter is registered on the Display, so Enter pressed in any widget of this
				// display starts a login, not only in the password field.
				if (event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR) {
					String username = text.getText();
					String password = text_1.getText();
					if (isInternetReachable()) {
						if (!text.getText().isEmpty()
								&& !text_1.getText().isEmpty()) {
							new LoginAction(username, password, bar, lblA);
						} else {
							lblA.setVisible(true);
							lblA.setText("Enter Valid Username and Password.");
							bar.setVisible(false);
						}
					} else {
						MessageBox box = new MessageBox(shell);
						box
								.setMessage("There is no Internet connectivity detected. Connect to a network and try again.");
						box.setText("Connection Error");
						box.open();
					}
				}
			}
		};
		shell.getDisplay().addFilter(SWT.KeyDown, enterFilter);
		// Removing the filter when the shell is disposed stops it from firing and touching
		// disposed widgets after the window closes.
		shell.addListener(SWT.Dispose, e -> e.display.removeFilter(SWT.KeyDown, enterFilter));

		btnLogin.setBackground(new Color(null, 76, 76, 76));
		btnLogin.setBounds(290, 293, 200, 70);

	}

	/**
	 * Returns true once the URL from the fenvira.check system property, or the default address,
	 * opens and its content is read; any IOException, such as an unknown host, a refused
	 * connection or a malformed property value, yields false.
	 */
	private static boolean isInternetReachable() {
		try {
			// make a URL to a known source
			URL url = new URL(System.getProperty("fenvira.check", "https://google.co.in"));
			// open a connection to that source
			HttpURLConnection urlConnect = (HttpURLConnection) url
					.openConnection();
			object = urlConnect.getContent();
			urlConnect.disconnect();
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
