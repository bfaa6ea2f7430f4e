/*
 * Opens a window for one content item, identified by nid, and keeps it running until the user
 * closes it. The top region shows that item's HTML file in an embedded browser. The bottom region
 * lists each row of rsrc_attachment for the same nid as a clickable label, with an icon chosen by
 * mimetype or file extension. The constructor calls open(), which builds the widgets and then runs
 * the event loop, so the constructor returns only after the shell is disposed.
 */
package net.fenvira.TextImgContent;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import net.fenvira.Dbactions.db_functions;
import net.fenvira.tree.action.ui.SelectLibrary;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import swing2swt.layout.BorderLayout;

public class TextImgContent {

	protected Shell TextImgShell;
	protected Composite top;
	protected Composite Bottom;
	protected Display display;
	protected int nid;
	/**
	 * Static, so all instances share it; each attachment row overwrites it and reads it back at
	 * once for that row's label image.
	 */
	protected static String iconImgPath;

	public TextImgContent(int nid) {
		this.nid = nid;
		try {
			// open() blocks in the event loop, and any exception is only printed, so the caller
			// gets the object back after the window closes.
			open();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void open() {
		display = Display.getDefault();
		createContents();
		TextImgShell.open();
		TextImgShell.layout();
		while (!TextImgShell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	protected void createContents() {
		TextImgShell = new Shell();
		TextImgShell.setSize(450, 300);
		TextImgShell.setText("Content Viewer");
		// Regions are picked later by the strings "Center" and "South" passed to setLayoutData on
		// each child composite.
		BorderLayout layout = new BorderLayout(0, 8);
		TextImgShell.setLayout(layout);
		display = Display.getDefault();
		Image icon = new Image(display, System.getProperty("user.dir")
				+ File.separator + "images" + File.separator + "application"
				+ File.separator + "App_Logo.png");
		TextImgShell.setImage(icon);

		// Both panels attach to TextImgShell, so the shell must be created first; the top panel is
		// added before the bottom one.
		createTopPanel();
		createBottomPanel();

	}

	private void createTopPanel() {
		top = new Composite(TextImgShell, SWT.BORDER);
		top.setLayoutData("Center");
		top.setLayout(new FillLayout());
		Browser browser;
		try {
			browser = new Browser(top, SWT.NONE);
			// For example, nid 42 gives the text library folder plus "42.html"; if that file is
			// absent, the browser stays blank.
			String path = SelectLibrary.Getfileurl("text") + nid + ".html";
			File file = new File(path);
			if (file.exists()) {
				browser.setUrl(path);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void createBottomPanel() {
		Bottom = new Composite(TextImgShell, SWT.BORDER);
		Bottom.setLayoutData("South");
		Bottom.setLayout(new GridLayout(4, false));

		try (Connection connection=db_functions.Getconnection();
				Statement statement = connection.createStatement()) {
			String Query = "SELECT * FROM rsrc_attachment WHERE nid = "+nid;
			ResultSet resultSet = statement.executeQuery(Query);
			
			while(resultSet.next()){
				// Final because the anonymous mouse listener below captures it.
				final String Name;
				Name = resultSet.getString("filename");
				
				// The checks run in order, and contains means "image/png" matches the first
				// branch; any other mimetype falls back to the file extension.
				if (resultSet.getString("mimetype").contains("image")) {
					iconImgPath = SelectLibrary.SelectContentImage("image");

				} else if (resultSet.getString("mimetype").contains("video")) {
					iconImgPath = SelectLibrary.SelectContentImage("video");
				} else if (resultSet.getString("mimetype").contains("audio")) {
					iconImgPath = SelectLibrary.SelectContentImage("audio");
				} else {
					// "notes.pdf" gives mid 5 and extension "pdf"; a name with no dot gives mid
					// -1, so the whole name is used as the extension.
					final int mid = Name.lastIndexOf(".");
					final String extension = Name.substring(mid + 1,
							Name.length());
					iconImgPath = SelectLibrary
							.SelectContentImage(extension);
				}

				CLabel attachment = new CLabel(Bottom, SWT.NONE);
				attachment.setImage(new Image(display, iconImgPath));
				attachment.setText(Name);
				attachment.setCursor(new Cursor(display, SWT.CURSOR_HAND));

				// Only mouseDown does work; a click opens the attachment from the library folder
				// for its extension.
				attachment.addMouseListener(new MouseListener() {

					@Override
					public void mouseUp(MouseEvent arg0) {
						
					}

					@Override
					public void mouseDown(MouseEvent arg0) {
						
						try {
							int mid = Name.lastIndexOf(".");
							final String extension = Name.substring(mid + 1,Name.length());
							// For "report.pdf" the path is Getfileurl("pdf") followed by
							// "report.pdf".
							String path = SelectLibrary.Getfileurl(extension)
											+ Name;
							SelectLibrary.getLibrary(extension, path,0,93138);

						} catch (IOException e) {
							e.printStackTrace();
						}
						
					}

					@Override
					public void mouseDoubleClick(MouseEvent arg0) {
						
					}
				});
			}
			

		} catch (IOException | SQLException e) {
			// The error is printed, and any labels already added stay in the panel.
			e.printStackTrace();
		}

	}

}
