package net.fenvira.login;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

import net.fenvira.FenviraSecurity.SecurityCheck;
import net.fenvira.FenviraSecurity.VerifyUser;
import net.fenvira.start.FenviraHome;
import net.fenvira.ui.FenviraProperty;
import net.fenvira.ui.FenviraUI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class Main {

	protected static Shell LocationWin;
	protected static Composite usbComposite;
	private static Text text;
	protected static final String EXT_FILTER_NAME[] = { "Fenvira Transfer File (*.ctn or *.stn)" };
	protected static final String EXT_FILTER_EXT[] = { "*.ctn;*.stn" };
	private static Label lblNewLabel;
	private static Button btnNewButton_1;
	private static Label errorlbl;
	private static Button dump;
	private static Button defbtn;
	private static Button usbbtn;
	private static BufferedReader reader;
	static File ctnpath;
	protected static String rootDir = "com.fenvira.classleslate";

	public Main() {

		try {
			open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void open() {
		final Display display = Display.getDefault();
		createContents();

		LocationWin.setLocation(FenviraUI.SetCenter(LocationWin, display));
		LocationWin.open();
		LocationWin.layout();
		while (!LocationWin.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	protected static void createContents() {
		LocationWin = new Shell(SWT.CLOSE | SWT.MIN);

		Image icon = new Image(LocationWin.getDisplay(),
				System.getProperty("user.dir") + File.separator + "images"
						+ File.separator + "application" + File.separator
						+ "App_Logo.png");
		LocationWin.setImage(icon);
		LocationWin.setSize(550, 200);
		LocationWin.setText("Fenvira Desktop - Account Configuration");

		LocationWin.setLayout(null);

		Label msg = new Label(LocationWin, SWT.NONE);
		msg.setBounds(30, 30, 550, 40);
		msg.setText("Choose your learning data storage location. \n Where is your Fenvira Account Configuration?");
		msg.setFont(SWTResourceManager.getFont("Arial", 14, SWT.BOLD));

		dump = new Button(LocationWin, 17);
		dump.setText("Default Memory ");
		dump.setBounds(30, 40, 300, 30);

		defbtn = new Button(LocationWin, 17);
		defbtn.setText("Hard disk storage ");
		defbtn.setBounds(30, 75, 300, 30);

		usbbtn = new Button(LocationWin, 17);
		usbbtn.setText("USB Storage");
		usbbtn.setBounds(30, 105, 300, 30);

		defbtn.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				MessageBox box = new MessageBox(LocationWin,
						SWT.ICON_INFORMATION | SWT.OK | SWT.CANCEL);
				box.setText("Confirm");
				box.setMessage("Please confirm your selection as \"Hard disk Drive\" for loading your account configuration.");
				int open = box.open();
				if (open == SWT.OK) {
					try {
						String path = System.getProperty("java.io.tmpdir")
								+ File.separator + "system.properties";
						File systempropertyFile = new File(path);

						if (!systempropertyFile.exists()) {
							systempropertyFile.createNewFile();
						}

						FileInputStream inputStream = new FileInputStream(
								systempropertyFile);

						Properties systemproperty = new Properties();
						systemproperty.load(inputStream);
						inputStream.close();
						systemproperty.setProperty("base.path",
								System.getProperty("user.dir"));
						systemproperty.setProperty("def.dir", rootDir);

						FileOutputStream outputStream = new FileOutputStream(
								systempropertyFile);
						systemproperty.store(outputStream, null);

						outputStream.close();

						String __USERPATH__ = FenviraProperty
								.GetPath("base.path");
						if (__USERPATH__.equals(System.getProperty("user.dir"))) {
							JFileChooser jf = new JFileChooser();
							FileSystemView view = jf.getFileSystemView();
							__USERPATH__ = view.getDefaultDirectory().toString();
						}

						File userpath = new File(__USERPATH__
								+ File.separator
								+ FenviraProperty.GetPath("def.dir"));

						if (!userpath.exists()) {
							userpath.mkdir();
						}

						String upath = userpath + File.separator
								+ "fenvira.properties";
						File classleproperty = new File(upath);
						if (!classleproperty.exists()) {
							classleproperty.createNewFile();
							FileWriter writer = new FileWriter(classleproperty);
							writer.write("login.status=false");
							writer.close();
						}

					} catch (IOException e) {
						e.printStackTrace();
						MessageBox error = new MessageBox(LocationWin,
								SWT.ICON_ERROR | SWT.OK);
						error.setMessage("The account configuration could not be written: "
								+ e.getMessage());
						error.open();
						return;
					}
					LocationWin.close();
					new FenviraHome();
				} else {
					defbtn.setSelection(false);
					dump.setSelection(true);
				}
			}
		});

		usbbtn.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				MessageBox box = new MessageBox(LocationWin,
						SWT.ICON_INFORMATION | SWT.OK | SWT.CANCEL);
				box.setText("Confirm");
				box.setMessage("Please confirm your selection as \"USB Storage\" for loading your account configuration.");
				int open = box.open();
				if (open == SWT.OK) {
					defbtn.setEnabled(false);
					createUsbChooser();
				} else {
					usbbtn.setSelection(false);
					dump.setSelection(true);
				}
			}
		});
	}

	private static void createUsbChooser() {
		LocationWin.setSize(550, 400);
		usbComposite = new Composite(LocationWin, SWT.BORDER);
		usbComposite.setBounds(40, 150, 400, 170);

		lblNewLabel = new Label(usbComposite, SWT.NONE);
		lblNewLabel.setBounds(15, 20, 293, 17);
		lblNewLabel.setText("Choose Fenvira Application Resource Folder");

		text = new Text(usbComposite, SWT.BORDER);
		text.setBounds(15, 40, 300, 29);
		text.setText(System.getProperty("user.home"));

		Button btnNewButton = new Button(usbComposite, SWT.NONE);
		btnNewButton.setBounds(320, 40, 62, 29);
		btnNewButton.setText("Browse...");

		Label tooltip = new Label(usbComposite, SWT.FLAT);
		tooltip.setText("Choose the location of .ctn file");
		tooltip.setBounds(20, 75, 170, 29);

		btnNewButton_1 = new Button(usbComposite, SWT.NONE);
		btnNewButton_1.setBounds(200, 100, 82, 29);
		btnNewButton_1.setText("OK");

		Button button = new Button(usbComposite, SWT.PUSH);
		button.setBounds(300, 100, 82, 29);
		button.setText("Cancel");

		errorlbl = new Label(usbComposite, SWT.NONE);
		errorlbl.setBounds(15, 125, 367, 34);

		button.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				usbComposite.setVisible(false);
				LocationWin.setSize(550, 200);
				usbbtn.setSelection(false);
				dump.setSelection(true);
				defbtn.setEnabled(true);
			}
		});

		btnNewButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				final String home = System.getProperty("user.home");
				final FileDialog dialog = new FileDialog(
						usbComposite.getShell(), SWT.OPEN);
				dialog.setFilterNames(EXT_FILTER_NAME);
				dialog.setText("Choose Fenvira transfer File");
				dialog.setFilterExtensions(EXT_FILTER_EXT);
				dialog.setFilterPath(System.getProperty("user.home"));
				String path = dialog.open();
				if (path == null) {
					return;
				}
				if (path.equals(home) || path.isEmpty()) {
					open();
				} else {
					text.setText(path);
				}
			}
		});

		btnNewButton_1.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				String dest = text.getText();

				ctnpath = new File(dest);
				String name = ctnpath.toPath().getFileName().toString();

				try {
					File file = new File(text.getText());
					String destPath = null;
					destPath = file.getCanonicalPath();

					Properties systemproperty = new Properties();
					FileOutputStream outputStream = null;
					outputStream = new FileOutputStream(
							System.getProperty("java.io.tmpdir")
									+ File.separator + "system.properties");
					int pathIndex = destPath.lastIndexOf(File.separator);

					destPath = destPath.subSequence(0, pathIndex).toString();

					systemproperty.setProperty("base.path", destPath);
					systemproperty.setProperty("def.dir", rootDir);

					systemproperty.store(outputStream, null);
					outputStream.close();

					String temp = null;
					// A plain .stn file is encrypted into a fenvira.ctn file in the same folder
					if (name.endsWith(".stn")) {
						reader = new BufferedReader(new FileReader(ctnpath));
						String txt;
						while ((txt = reader.readLine()) != null) {
							temp = txt;
						}
						reader.close();
						String encryptText = SecurityCheck.encrypt(temp);
						String rootpath = ctnpath.getParent();
						String ctnpathtxt = rootpath + File.separator
								+ "fenvira.ctn";
						ctnpath = new File(ctnpathtxt);

						if (ctnpath.exists()) {
							ctnpath.delete();
						}
						ctnpath.createNewFile();
						String warning = "/*\n"
								+ "* Fenvira Desktop Application Verification File\n"
								+ "* Do not edit the following encrypted string\n"
								+ "*/\n";
						warning += encryptText;
						byte data[] = warning.getBytes();
						FileOutputStream stream = new FileOutputStream(ctnpath,
								true);
						stream.write(data, 0, data.length);
						stream.flush();
						stream.close();
					}
					Boolean status = null;
					status = VerifyUser.Verify(ctnpath);
					if (status) {
						LocationWin.close();
						new FenviraHome();
					} else {
						MessageBox alert = new MessageBox(LocationWin,
								SWT.ICON_WARNING);
						alert.setText("Fenvira Alert");
						alert.setMessage("Invalid file or Wrong encrypted Text");
						alert.open();
					}
				} catch (Exception e) {
					e.printStackTrace();
					MessageBox error = new MessageBox(LocationWin,
							SWT.ICON_ERROR | SWT.OK);
					error.setMessage("The file could not be verified: "
							+ e.getMessage());
					error.open();
				}
			}
		});
	}
}
