/*
 * Lists a learning circle's resources in a three-column table (title, type, attachment), with a
 * clickable label per row embedded through TableEditors. Rows come from lc_rsrc filtered by group
 * id. Each row's rsrc_type chooses its icon and column texts: "text" is handled one way and every
 * other value another. Clicking a title logs a "Content Viewed" activity. If a file URL exists, it
 * then opens media through SelectLibrary when the type contains video or audio, or a
 * TextImgContent view otherwise. The static connection and statement fields hold the listing query
 * until the loop ends.
 */
package net.fenvira.tree.action.ui.ContentAction;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import net.fenvira.Dbactions.db_functions;
import net.fenvira.TextImgContent.TextImgContent;
import net.fenvira.tree.action.ui.SelectLibrary;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wb.swt.SWTResourceManager;

public class Learningclircle_action {

	/**
	 * Holds the icon path of the row most recently built.
	 */
	public static String img_url;
	/**
	 * Applied in seconds to both the listing query and the attachment query.
	 */
	protected static final int timeout = 600;
	protected static String __IMGPATH__ = System.getProperty("user.dir") + File.separator + "images" + File.separator + "application";

	static Connection connection;
	static Statement statement;

	public static void Learningclircle(String lc_gid, Composite composite) throws IOException {

		if (composite.getChildren() != null)
			for (Control control : composite.getChildren()) {
				control.dispose();
			}

		ScrolledComposite scrolledComposite = new ScrolledComposite(composite, SWT.V_SCROLL);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setExpandHorizontal(true);
		final Composite composite2 = new Composite(scrolledComposite, SWT.NONE);

		// SWT images hold native resources that garbage collection does not release, so each image
		// created here is disposed with the widget that shows it.
		composite2.setBackgroundImage(new Image(composite.getDisplay(), __IMGPATH__ + File.separator + "ContentBoxInner.png"));
		composite2.addListener(SWT.Dispose, event -> composite2.getBackgroundImage().dispose());

		composite2.setLayout(new FillLayout());
		final Table table = new Table(composite2, SWT.FULL_SELECTION | SWT.MULTI);

		table.setBackgroundImage(new Image(composite.getDisplay(), __IMGPATH__ + File.separator + "ContentBoxInner.png"));
		// The table owns its own image; the labels below only borrow it and so never dispose it.
		table.addListener(SWT.Dispose, event -> table.getBackgroundImage().dispose());

		TableColumn title = new TableColumn(table, SWT.CENTER);
		TableColumn type = new TableColumn(table, SWT.CENTER);
		TableColumn attachement = new TableColumn(table, SWT.CENTER);
		
		table.addListener(SWT.MeasureItem, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				// Fixes every row at 75 pixels so the embedded labels with their icons have room.
				event.height = 75;
			}
		});

		title.setText("Title");
		type.setText("Type");
		attachement.setText("Attachment");
		// The three columns add up to 1088 pixels.
		title.setWidth(700);
		type.setWidth(150);
		attachement.setWidth(238);
		table.setHeaderVisible(true);

		try {
			String selectquery = "SELECT nid,name,rsrc_type FROM lc_rsrc WHERE gid = ?";
			connection = db_functions.Getconnection();
			PreparedStatement selectStatement = connection.prepareStatement(selectquery);
			selectStatement.setString(1, lc_gid);
			// The prepared statement is also stored in the field so the timeout and the final
			// close apply to it.
			statement = selectStatement;
			statement.setQueryTimeout(timeout);
			ResultSet learningcircle = selectStatement.executeQuery();
			while (learningcircle.next()) {
				TableItem item = new TableItem(table, 16777227);
				// Each cell needs its own TableEditor because one editor tracks a single control;
				// grabHorizontal stretches that control across the column.
				TableEditor editor = new TableEditor(table);
				editor.grabHorizontal = true;
				final String lc_content_type = learningcircle.getString("rsrc_type");
				final int nid = learningcircle.getInt("nid");
				final String lc_content_btn_name = learningcircle.getString("name");
				// Only the exact, case-sensitive value "text" gets the html icon; every other type
				// gets the attachment icon.
				if (lc_content_type.equals("text")){
					img_url = SelectLibrary.SelectContentImage("html");
					}
					else{
						img_url = SelectLibrary.SelectContentImage("txtAtachmaent");
					}
				// Each row's icon is disposed when its label is disposed.
				final Image lc_content_img = new Image(Display.getDefault(), img_url);
				final CLabel lc_content_lbl = new CLabel(table, SWT.V_SCROLL);
				lc_content_lbl.setCursor(composite.getDisplay().getSystemCursor(SWT.CURSOR_HAND));

				lc_content_lbl.setBackgroundImage(table.getBackgroundImage());
				
				lc_content_lbl.setImage(lc_content_img);
				lc_content_lbl.addListener(SWT.Dispose, event -> lc_content_img.dispose());
				lc_content_lbl.setText(lc_content_btn_name);
				lc_content_lbl.setForeground(SWTResourceManager.getColor(62, 105, 59));
				editor.setEditor(lc_content_lbl, item, 0);

				lc_content_lbl.addMouseListener(new MouseListener() {
					@Override
					public void mouseUp(MouseEvent e) {
					}

					@Override
					public void mouseDown(MouseEvent e) {
						String activity = "Content Viewed";
						try {
							// The view is logged before anything opens, so the log call runs even
							// if opening later fails.
							db_functions.trackUpdate(nid, lc_content_type, activity, 0, 0,null);
							String urlString = null;
							// A null URL means nothing opens in either branch.
							urlString = SelectLibrary.Getfileurl(lc_content_type);
							if (urlString != null)
								if (lc_content_type.contains("video") || lc_content_type.contains("audio")) {
									// The first attachment row's filename is appended to the base
									// path with no separator added, so the path must already end
									// with one.
									String query1 = "SELECT filename FROM rsrc_attachment WHERE nid=" + nid;
									// Try-with-resources closes this connection even when the
									// lookup throws.
									try (Connection conn = db_functions.Getconnection()) {
										Statement stmts = conn.createStatement();
										stmts.setQueryTimeout(timeout);
										ResultSet resultSet = stmts.executeQuery(query1);
										resultSet.next();
										String filename = resultSet.getString("filename");
										String filepath = SelectLibrary.Getfileurl(lc_content_type);
										String Filurl = filepath + filename;
										SelectLibrary.getLibrary(lc_content_type, Filurl, 0, nid);
										stmts.close();
									}
								}
								else {
									 new TextImgContent(nid);
								}
						}catch (Exception e2) {
							MessageBox box = new MessageBox(lc_content_lbl.getShell(), SWT.ICON_ERROR | SWT.OK);
							box.setMessage("The resource could not be opened: " + e2.getMessage());
							box.open();
						}
					}
					@Override
					public void mouseDoubleClick(MouseEvent e) {
					}
				});

				// A fresh editor per column; reusing the previous one would move the title label
				// into this cell.
				editor = new TableEditor(table);
				editor.grabHorizontal = true;
				final Label typeLBL = new Label(table, SWT.CENTER);
				
				typeLBL.setBackgroundImage(table.getBackgroundImage());
				
				final String Type;
				if (lc_content_type.equals("text")) {
					Type = "Text";
				} else {
					Type = "Text Attachment";
				}

				
				typeLBL.setText(Type);
				typeLBL.setForeground(SWTResourceManager.getColor(62, 105, 59));
				editor.setEditor(typeLBL, item, 1);
		
				editor = new TableEditor(table);
				editor.grabHorizontal = true;
				final Label att = new Label(table, SWT.CENTER);
				att.setBackgroundImage(table.getBackgroundImage());
			
				att.setForeground(SWTResourceManager.getColor(62, 105, 59));
				final String attach;
				if (lc_content_type.equals("text")) {
					attach = "No";
				} else {
					attach = "Yes";
				}
				att.setText(attach);
				editor.setEditor(att, item, 2);
	
		}
		// Closed only after every row has been built, since the loop reads from this connection's
		// result set.
		connection.close();
		statement.close();
	} catch (SQLException e) {
		MessageBox box = new MessageBox(composite.getShell(), SWT.ICON_ERROR | SWT.OK);
		box.setMessage("The learning circle could not be loaded: " + e.getMessage());
		box.open();
	}
	// Sized after the table is filled so the minimum height reflects all rows.
	scrolledComposite.setContent(composite2);
	Point Size = composite2.computeSize(SWT.DEFAULT, SWT.DEFAULT);
	scrolledComposite.setMinHeight(Size.y);
	scrolledComposite.setMinWidth(scrolledComposite.getParent().getSize().x);
	scrolledComposite.setSize(scrolledComposite.getParent().getSize());
}
}
