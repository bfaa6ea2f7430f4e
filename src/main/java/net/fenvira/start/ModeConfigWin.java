package net.fenvira.start;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

import net.fenvira.FenviraSecurity.SecurityCheck;
import net.fenvira.ui.FenviraProperty;
import net.fenvira.ui.FenviraUI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Configuration window with a tab for transferring the user's data to another
 * location.
 * 
 */
public class ModeConfigWin {
	protected Shell ModeConfigWin_2;
	private static int filecount;
	String dpath;

	public ModeConfigWin() {
		try {
			open();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void open() {

		Display display = Display.getDefault();
		createContents();
		ModeConfigWin_2.setLocation(FenviraUI.SetCenter(ModeConfigWin_2,
				display));
		ModeConfigWin_2.open();
		ModeConfigWin_2.layout();

		while (!ModeConfigWin_2.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}

	}

	/**
	 * Create contents of the ModeConfigWin.
	 * 
	 */
	protected void createContents() {
		final Display display = Display.getDefault();
		Color white = display.getSystemColor(SWT.COLOR_WHITE);
		final String home = System.getProperty("user.dir");
		ModeConfigWin_2 = new Shell(SWT.APPLICATION_MODAL | SWT.CLOSE
				| SWT.BORDER | SWT.TITLE | SWT.MIN);
		ModeConfigWin_2.setSize(600, 420);
		ModeConfigWin_2.setText("Fenvira Desktop -- Config");
		ModeConfigWin_2.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
			}
		});

		final TabFolder tabFolder = new TabFolder(ModeConfigWin_2, SWT.NONE);

		TabItem tbtmTransfer = new TabItem(tabFolder, SWT.NONE);
		tbtmTransfer.setText("Transfer To other Device");
		Composite trans = new Composite(tabFolder, SWT.NONE);
		trans.setToolTipText("Transfer your files to other location");
		trans.setBackground(white);
		tbtmTransfer.setControl(trans);
		tabFolder.setBounds(0, 10, 600, 319);

		Label label = new Label(trans, SWT.NONE);
		label.setText("Choose Destination Location:");
		label.setBackground(white);
		label.setFont(SWTResourceManager.getFont("Arial", 12, SWT.BOLD));
		label.setBounds(10, 48, 299, 28);

		final Text pathtxt = new Text(trans, SWT.READ_ONLY | SWT.BORDER);
		pathtxt.setBounds(10, 82, 358, 42);
		final String destopPath = File.separator + "Desktop" + File.separator
				+ "fenvira.ctn";
		pathtxt.setText(System.getProperty("user.home") + destopPath);

		// Clicking the path field opens the save dialog for the transfer file.
		pathtxt.addListener(SWT.MouseUp, new Listener() {
			public void handleEvent(Event event) {
				FileDialog dialog = new FileDialog(ModeConfigWin_2, SWT.SAVE);
				dialog.setFilterPath(System.getProperty("user.home"));
				String name = "fenvira.ctn";
				final String __FILTER_EXT[] = { "*.ctn" };
				final String __FILTER_NAME[] = { "Fenvira Transfer File (*.ctn)" };
				dialog.setFilterExtensions(__FILTER_EXT);
				dialog.setFilterNames(__FILTER_NAME);

				dialog.setFileName(name);
				String path = dialog.open();
				if ((path != null) && (!path.equals(home))) {
					pathtxt.setText(path);
				}
			}

		});
		final Button choosebtn = new Button(trans, SWT.NONE);
		choosebtn.setText("Browse...");
		choosebtn.setBounds(374, 82, 123, 42);

		Button btnTransfer = new Button(trans, SWT.NONE);
		btnTransfer.setBounds(10, 152, 91, 29);
		btnTransfer.setText("Transfer");
		final ProgressBar progressBar = new ProgressBar(trans, SWT.SMOOTH);
		progressBar.setBounds(20, 196, 540, 22);
		progressBar.setVisible(false);

		final Label lblError = new Label(trans, SWT.NONE);
		lblError.setBounds(350, 231, 210, 30);
		lblError.setBackground(white);
		lblError.setVisible(false);

		// Event:Started by pressing Browse Button
		choosebtn.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				FileDialog dialog = new FileDialog(ModeConfigWin_2, SWT.SAVE);
				dialog.setFilterPath(System.getProperty("user.home"));
				String name = "fenvira.ctn";
				final String __FILTER_EXT[] = { "*.ctn" };
				final String __FILTER_NAME[] = { "Fenvira Transfer File (*.ctn)" };
				dialog.setFilterExtensions(__FILTER_EXT);
				dialog.setFilterNames(__FILTER_NAME);

				dialog.setFileName(name);
				String path = dialog.open();

				if ((path != null) && (!path.equals(home))) {
					pathtxt.setText(path);
				}

			}
		});

		// Event: Transfer will be triggered when button is pressed
		btnTransfer.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				String pathfile = new File(pathtxt.getText()).getAbsolutePath();
				final String filepath = pathfile.substring(0,
						pathfile.lastIndexOf(File.separator));

				if (!filepath.equals(home)) {
					progressBar.setVisible(true);
					if (new File(filepath).isDirectory()
							&& new File(filepath).exists()) {
						try {

							/** Backup files to destination storage location */
							File classlefld = new File(filepath
									+ File.separator
									+ File.separator
									+ FenviraProperty.GetPath("def.dir"));
							if (!classlefld.exists()) {
								classlefld.mkdirs();
							}

							Properties systemproperty = new Properties();
							FileInputStream stream = null;
							stream = new FileInputStream(System.getProperty("java.io.tmpdir") + File.separator
									+ "system.properties");
							systemproperty.load(stream);
							stream.close();
							String __BASEPATH__ = null;
							__BASEPATH__ = FenviraProperty.GetPath("base.path");

							if (__BASEPATH__.equals(System
									.getProperty("user.dir"))) {
								// Get Default folder paths for window user
								final JFileChooser chooser = new JFileChooser();
								final FileSystemView view = chooser
										.getFileSystemView();
								__BASEPATH__ = view
										.getDefaultDirectory()
										.toString();
							}

							File srcpath = new File(__BASEPATH__
									+ File.separator
									+ FenviraProperty.GetPath("def.dir")
									+ File.separator);
							File destpath = classlefld;
							dpath = destpath.toString();
							copyFiles(srcpath, destpath);

							CreateVirifycationFile(new File(filepath
									+ File.separator));

							progressBar.setVisible(false);
							MessageBox messageBox = new MessageBox(
									ModeConfigWin_2);
							messageBox
									.setMessage("Your data completely transfered.");
							messageBox.open();

						} catch (Exception e) {
							e.printStackTrace();
							progressBar.setVisible(false);
							MessageBox messageBox = new MessageBox(
									ModeConfigWin_2, SWT.ICON_ERROR | SWT.OK);
							messageBox.setMessage("Your data could not be transferred: "
									+ e.getMessage());
							messageBox.open();
						}

					} else {
						progressBar.setVisible(false);
						MessageBox messageBox = new MessageBox(ModeConfigWin_2,
								SWT.ICON_ERROR | SWT.OK);
						messageBox.setMessage("Your data could not be transferred: "
								+ filepath + " is not a folder.");
						messageBox.open();
					}

				} else {

					lblError.setVisible(true);
					pathtxt.setEnabled(true);
					choosebtn.setEnabled(true);
					lblError.setText("Please Choose Diferent Location");
				}
			}

			private void CreateVirifycationFile(File destpath) throws Exception {
				File securityFile = new File(destpath + File.separator
						+ "fenvira.ctn");
				if (!(securityFile.exists())) {
					securityFile.createNewFile();
					String name = FenviraProperty.PropertyGet("username");
					String uid = FenviraProperty.PropertyGet("userid");

					String KeyValue = name + "," + uid;
					String encrypt = SecurityCheck.encrypt(KeyValue);
					String warning = "/*\n"
							+ "* Fenvira Desktop Application Verification File\n"
							+ "* Do not edit the following encrypted string\n"
							+ "*/\n";
					encrypt = warning += encrypt;
					byte[] data = encrypt.getBytes();
					FileOutputStream stream = new FileOutputStream(
							securityFile, true);
					stream.write(data, 0, data.length);
					stream.flush();
					stream.close();
				}

			}

			private void copyFiles(File srcpath, File destpath)
					throws IOException {
				// Directories are copied recursively, files byte by byte
				if (srcpath.isDirectory()) {
					if (!destpath.exists()) {
						destpath.mkdir();
					}
					progressBar.setVisible(true);
					String[] files = srcpath.list();
					progressBar.setMinimum(0);
					filecount = FileCount(srcpath);
					progressBar.setMaximum(filecount);

					for (int i = 0; i < files.length; i++) {
						progressBar.setSelection(i);
						copyFiles(new File(srcpath, files[i]), new File(
								destpath, files[i]));
						progressBar.setSelection(i);
						if (progressBar.getMaximum() == files.length) {
							progressBar.setVisible(false);
							lblError.setVisible(true);
						}
					}
				} else {
					InputStream inputStream = new FileInputStream(srcpath);
					OutputStream outputStream = new FileOutputStream(destpath);
					byte[] bs = new byte[1024];
					int lenght;
					while ((lenght = inputStream.read(bs)) > 0) {
						outputStream.write(bs, 0, lenght);
					}

					inputStream.close();
					outputStream.close();
					if (srcpath.getParentFile().getName().equals("db")) {
						String dbpath = dpath.concat(File.separator).concat(
								"db");
						File dbFile = new File(dbpath);
						if (!dbFile.exists()) {
							dbFile.mkdirs();
						}
						File dpath = new File(dbpath.concat(File.separator)
								.concat(srcpath.getName()));
						InputStream dbinputStream = new FileInputStream(srcpath);
						OutputStream dboutputStream = new FileOutputStream(
								dpath);
						byte[] dbbs = new byte[1024];
						int dblenght;
						while ((dblenght = dbinputStream.read(dbbs)) > 0) {
							dboutputStream.write(dbbs, 0, dblenght);
						}

						dbinputStream.close();
						dboutputStream.close();
					}

				}

			}

			private int FileCount(File sourcePath) {
				int count = 0;
				for (File file : sourcePath.listFiles()) {
					if (file.isFile()) {
						count++;
					}
					if (file.isDirectory()) {
						count += FileCount(file);
					}
				}
				return count;
			}

		});
		Button btnClose = new Button(ModeConfigWin_2, SWT.NONE);
		btnClose.addSelectionListener(new SelectionAdapter() {
			// Event: window will be closed by clicking close button

			public void widgetSelected(SelectionEvent arg0) {
				ModeConfigWin_2.close();
			}
		});
		btnClose.setBounds(470, 350, 91, 29);
		btnClose.setText("Close");

	}

}
