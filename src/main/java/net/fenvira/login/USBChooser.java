/*
 * Shows a modal window where the user picks a .ctn account file and checks it with VerifyUser. On
 * success it records the file's folder as base.path, with def.dir taken from Main.rootDir, in
 * system.properties under the JVM temp directory, then opens FenviraHome. open builds the widgets
 * through createContents and then pumps the SWT event loop until the shell is disposed. The text
 * field carries the chosen path from the Browse handler to the OK handler. It starts at the user's
 * home directory, which the OK handler refuses after verification.
 */
package net.fenvira.login;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.filechooser.FileSystemView;

import net.fenvira.FenviraSecurity.VerifyUser;
import net.fenvira.start.FenviraHome;
import net.fenvira.ui.FenviraUI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class USBChooser {

	/**
	 * Created in createContents; handlers close it to end the loop in open.
	 */
	protected Shell UsbWin;
	private Text text;
	protected static final String EXT_FILTER_NAME[] = { "Fenvira Transfer File (*.ctn)" };
	protected static final String EXT_FILTER_EXT[] = { "*.ctn" };
	private Label lblNewLabel;
	private Button btnNewButton_1;
	/**
	 * Static, so it refers to the label of whichever window was built last.
	 */
	private static Label errorlbl;

	public static void main(String[] args) {
		try {
			USBChooser window = new USBChooser();
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void open() {
		final Display display = Display.getDefault();
		createContents();

		UsbWin.setLocation(FenviraUI.SetCenter(UsbWin, display));

		UsbWin.open();
		UsbWin.layout();
		// Runs until a handler closes the shell; sleep waits whenever no event is pending.
		while (!UsbWin.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	protected void createContents() {
		// APPLICATION_MODAL blocks input to the application's other windows while this shell is
		// open.
		UsbWin = new Shell(SWT.MIN | SWT.APPLICATION_MODAL);
		UsbWin.setSize(450, 171);
		UsbWin.setText("Select Location");
		// No layout manager, so each widget sits at its setBounds coordinates.
		UsbWin.setLayout(null);

		lblNewLabel = new Label(UsbWin, SWT.NONE);
		lblNewLabel.setBounds(15, 20, 293, 17);
		lblNewLabel.setText("Choose Fenvira Application Resourse Folder");

		text = new Text(UsbWin, SWT.BORDER);
		text.setBounds(15, 40, 300, 29);
		text.setText(System.getProperty("user.home"));

		Button btnNewButton = new Button(UsbWin, SWT.NONE);
		btnNewButton.setBounds(320, 40, 62, 29);
		btnNewButton.setText("Browse...");

		btnNewButton_1 = new Button(UsbWin, SWT.NONE);
		btnNewButton_1.setBounds(300, 80, 82, 29);
		btnNewButton_1.setText("OK");

		Button button = new Button(UsbWin, SWT.PUSH);
		button.setBounds(200, 80, 82, 29);
		button.setText("Back");

		errorlbl = new Label(UsbWin, SWT.NONE);
		errorlbl.setBounds(15, 115, 367, 34);

		button.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				UsbWin.close();
			}
		});

		btnNewButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				final String home = System.getProperty("user.home");
				final FileDialog dialog = new FileDialog(UsbWin, SWT.OPEN);
				dialog.setFilterNames(EXT_FILTER_NAME);
				dialog.setText("Choose Fenvira transfer File");
				dialog.setFilterExtensions(EXT_FILTER_EXT);
				FileSystemView fsv = FileSystemView.getFileSystemView();
				File roots[] = fsv.getRoots();
				File fsd[] = roots[0].listFiles();
				File start = fsd[0];
				System.out.println(start);
				dialog.setFilterPath(System.getProperty("user.home"));
				String path = dialog.open();
				if (path == null) {
					return;
				}
				// A blank result or the home folder itself opens Main's location window instead;
				// Main.open runs its own event loop, so this handler returns only once that window
				// is disposed.
				if (path.equals(home) || path.isEmpty()) {
					Main.open();
				} else {
					text.setText(path);
				}
			}
		});
		UsbWin.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				String x = text.getText();
				String home = System.getProperty("user.home");
				if (x.equals(home)) {
				}
			}
		});

		btnNewButton_1.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Verification happens before anything is written; if it throws, status stays null
				// and counts as a failure.
				String dest = text.getText();
				File ctnpath = new File(dest);
				Boolean status = null;
				try {
					status = VerifyUser.Verify(ctnpath);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				// Checks for null before unboxing status.
				if (status != null && status) {
					String system = System.getProperty("user.home");
					if (!dest.equals(system)) {

						// The canonical path is absolute, so the parent folder taken below is a
						// full path.
						File file = new File(text.getText());
						String destPath = null;
						try {
							destPath = file.getCanonicalPath();
						} catch (IOException e1) {
							e1.printStackTrace();
						}

						Properties systemproperty = new Properties();
						FileOutputStream outputStream = null;
						try {
							// Opening the stream truncates system.properties, so only base.path
							// and def.dir remain after store.
							outputStream = new FileOutputStream(
									System.getProperty("java.io.tmpdir")
											+ File.separator
											+ "system.properties");
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						// The parent folder is everything before the last separator: for
						// /media/usb/fenvira.ctn, base.path becomes /media/usb.
						int pathIndex = destPath.lastIndexOf(File.separator);
						destPath = destPath.subSequence(0, pathIndex)
								.toString();

						systemproperty.setProperty("base.path", destPath);
						systemproperty.setProperty("def.dir", Main.rootDir);

						try {
							systemproperty.store(outputStream, null);
							outputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Closing first lets the loop in open end once this handler returns.
						UsbWin.close();
						new FenviraHome();

					} else {
						// Reached when the field still holds the home directory.
						errorlbl.setText("Please Choose the locations");
					}
				} else {
					// A failed or thrown verification shows this warning and leaves the window
					// open for another choice.
					MessageBox alert = new MessageBox(UsbWin, SWT.ICON_WARNING);
					alert.setText("Fenvira Alert");
					alert.setMessage("Invalid file or Wrong encrypted Text");
					alert.open();
				}
			}
		});
	}
}
