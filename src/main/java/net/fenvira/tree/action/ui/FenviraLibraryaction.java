/*
 * Replaces the given composite with a three-column table of library resources from lib_rsrc: title
 * with an icon, type, and whether the resource has been viewed. An empty table shows a link
 * instead. For each row, the icon comes from SelectLibrary.SelectContentImage, keyed by rsrc_type
 * or by a file extension read from download. The type label comes from the mimetype in
 * rsrc_attachment, and the viewed label from a count in track_details on the tracker connection.
 * Clicking a title opens the resource through SelectLibrary.getLibrary for video or audio, or
 * through TextImgContent otherwise. It then records the view with db_functions.trackUpdate. The
 * static fields carry per-row state through the loop.
 */
package net.fenvira.tree.action.ui;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import net.fenvira.Dbactions.db_functions;
import net.fenvira.TextImgContent.TextImgContent;
import net.fenvira.start.FenviraHome;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wb.swt.SWTResourceManager;

public class FenviraLibraryaction {
	/**
	 * Iterates the main rows. Blocks inside the loop declare their own local resultSet, which
	 * hides this field.
	 */
	public static ResultSet resultSet;
	/**
	 * Carries the icon path from the type branch into the Image for the same row. If the download
	 * lookup throws, it keeps the value set for an earlier row.
	 */
	protected static String img_url;
	protected final static int timeout = 600;

	protected static String __IMGPATH__ = System.getProperty("user.dir")+File.separator+"images"+File.separator+"application";
	/**
	 * Reassigned for each cell, because one TableEditor places one control over one cell.
	 */
	static TableEditor editor;

	public static void FenviraLibrary(final Composite composite) throws IOException
	{
		if(composite.getChildren() != null)
		{
			for(Control cont:composite.getChildren()){
				cont.dispose();
			}
		}
		FenviraHome.createHeader("Library", false, null);
		final ScrolledComposite scrolledComposite = new ScrolledComposite(composite,SWT.H_SCROLL|SWT.V_SCROLL);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setExpandHorizontal(true);
		final Composite contentComposite = new Composite(scrolledComposite,SWT.NONE);
		String query = "SELECT * FROM lib_rsrc";
		try (Connection connection = db_functions.Getconnection();
				Statement statement = connection.createStatement())
		{
			statement.setQueryTimeout(timeout);
			// This result only tests for emptiness, and its first row is consumed by next().
			ResultSet firstResultSet = statement.executeQuery(query);
			if(!firstResultSet.next())
			{
				Link link = new Link(contentComposite, SWT.CENTER | SWT.NO_BACKGROUND); 
				link.setFont(SWTResourceManager.getFont("Arual", 10, SWT.BOLD));
				link.setText ("There are no synchronized Learning Circles. Synchronize your Circles from <a href=\"www.learning-portal.example/synchronize\">www.learning-portal.example/synchronize</a>");
				link.setBounds(250,270,600,60);
				link.addSelectionListener(new SelectionListener() {

					@Override
					public void widgetSelected(SelectionEvent arg0) {
						Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
						if (desktop!=null && desktop.isSupported(Desktop.Action.BROWSE)) 
						{		
							try {
								desktop.browse(new URI(arg0.text));
							} catch (Exception ex) {
								ex.printStackTrace();
							} 
						}
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent arg0) {
					}
				});

				scrolledComposite.setContent(contentComposite);
				Point Size = contentComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				scrolledComposite.setMinHeight(Size.y);
				scrolledComposite.setMinWidth(scrolledComposite.getParent().getSize().x);
				scrolledComposite.setSize(scrolledComposite.getParent().getSize());
				return;
			}
			else
			{
				// FillLayout makes the single table fill the whole content area.
				contentComposite.setLayout(new FillLayout());
				final Table table = new Table(contentComposite, SWT.NONE);
				TableColumn Title = new TableColumn(table, SWT.CENTER);
				Title.setText("Title");
				TableColumn Type = new TableColumn(table, SWT.CENTER);
				Type.setText("Type");
				TableColumn view = new TableColumn(table, SWT.CENTER);
				view.setText("viewed");		

				table.setHeaderVisible(true);
				// The three widths add up to 1075 pixels: 810 + 165 + 100.
				Title.setWidth(810);
				Type.setWidth(165);
				view.setWidth(100);
				table.addListener(SWT.MeasureItem, new Listener() {
					public void handleEvent(Event event) {
						// Every row is forced to 75 pixels high so the icon labels placed over
						// column 0 fit.
						event.height = 75;
					}
				});

				table.setBackgroundImage(new Image(composite.getDisplay(), __IMGPATH__+File.separator+"ContentBoxInner.png"));
				// The labels below reuse this one image through getBackgroundImage, so only the
				// table's dispose listener frees it.
				table.addListener(SWT.Dispose, event -> table.getBackgroundImage().dispose());
				// The query is run again to start from the first row.
				resultSet = statement.executeQuery(query);
				while (resultSet.next())
				{
					editor = new TableEditor(table);
					editor.grabHorizontal = true;
					final TableItem item = new TableItem(table, SWT.CENTER);
					final String lc_content_type = resultSet.getString("rsrc_type");
					final int nid = resultSet.getInt("nid");
					String lc_content_btn_name = resultSet.getString("name");

					// Only "text" is matched exactly; the others use contains and are tested in
					// order. A type containing both "video" and "image" therefore gets the video
					// icon.
					if(lc_content_type.equals("text"))
					{
						img_url = SelectLibrary.SelectContentImage("html");
					}
					else if(lc_content_type.contains("video"))
					{
						img_url = SelectLibrary.SelectContentImage("video");
					}
					else if(lc_content_type.contains("image"))
					{
						img_url = SelectLibrary.SelectContentImage("image");
					}
					else if(lc_content_type.contains("audio"))
					{
						img_url = SelectLibrary.SelectContentImage("audio");
					}
					else
					{
						String query1 = "SELECT filename FROM download WHERE nid="+nid;
						try (Connection nameConnection = db_functions.Getconnection())
						{
							Statement namestatement = nameConnection.createStatement();
							namestatement.setQueryTimeout(timeout);
							ResultSet resultSet = namestatement.executeQuery(query1);
							resultSet.next();
							String filename = resultSet.getString("filename");
							int mid= filename.lastIndexOf(".");
							// The extension is whatever follows the last dot: "notes.v2.pdf" gives
							// "pdf". With no dot, mid is -1 and the whole filename is used.
							String extension = filename.substring(mid+1, filename.length());
							img_url = SelectLibrary.SelectContentImage(extension);
							namestatement.close();
							nameConnection.close();
						}
						catch(SQLException ex)
						{
						}
					}
					// A new Image is made for each row and freed by the label's dispose listener
					// just below.
					Image lc_content_img = new Image(Display.getDefault(), img_url);
					CLabel lc_content_lbl = new CLabel(table, SWT.NONE);
					lc_content_lbl.setImage(lc_content_img);
					lc_content_lbl.addListener(SWT.Dispose, event -> lc_content_img.dispose());
					lc_content_lbl.setForeground(SWTResourceManager.getColor(62,105,59));
					lc_content_lbl.setBackgroundMode(SWT.INHERIT_DEFAULT);
					lc_content_lbl.setBackgroundImage(table.getBackgroundImage());
					lc_content_lbl.setText(lc_content_btn_name);
					lc_content_lbl.setCursor(composite.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
					// Places the title label over column 0 of this row.
					editor.setEditor(lc_content_lbl, item, 0);

					lc_content_lbl.addMouseListener(new MouseListener()
					{
						@Override
						public void mouseUp(MouseEvent arg0)
						{	
						}

						@Override
						public void mouseDown(MouseEvent e)
						{
							// The resource opens on mouse press, since mouseUp and
							// mouseDoubleClick do nothing.
							String urlString = null;
							try {
								urlString = SelectLibrary.Getfileurl(lc_content_type);
							
								// When Getfileurl returns null nothing is opened, but trackUpdate
								// below still runs.
								if(urlString != null)
								{								
									if((lc_content_type.contains("video")) || (lc_content_type.contains("audio")))
									{
										String query1 = "SELECT filename FROM rsrc_attachment WHERE nid="+nid;
										try (Connection conn = db_functions.Getconnection())
										{
											Statement stmts = conn.createStatement();
											stmts.setQueryTimeout(timeout);
											ResultSet resultSet = stmts.executeQuery(query1);
											resultSet.next();
											String filename = resultSet.getString("filename");
											String filepath = SelectLibrary.Getfileurl(lc_content_type);
											// The path and file name are joined with no separator
											// added between them.
											String Filurl = filepath + filename;							

											SelectLibrary.getLibrary(lc_content_type, Filurl,0, nid);	
											stmts.close();
										}
									}
									else
									{
										// Every type other than video or audio, text included,
										// opens through TextImgContent by nid.
										new TextImgContent(nid);
									}	
								}
								// Records a view on every click that gets this far without an
								// exception. Later rebuilds then show Yes in the viewed column for
								// this resource.
								db_functions.trackUpdate(nid, lc_content_type, "Content Viewed", 0, 0, null);	
							}
							catch (Exception ex)
							{
								ex.printStackTrace();
							}
						}

						@Override
						public void mouseDoubleClick(MouseEvent arg0) 
						{
						}
					});	

					Label typelbl = new Label(table, SWT.CENTER);				
					// A new Statement on the main connection is used, so the outer resultSet stays
					// open on its own statement.
					Statement stat = connection.createStatement();
					ResultSet set = null;
					String typeString = null;
					set = stat.executeQuery("SELECT mimetype AS mime FROM rsrc_attachment WHERE nid="+nid);
					// For text rows the attachment query still runs, but its result is not read,
					// and the type shows as HTML.
					if (!lc_content_type.equals("text"))
					{
						// A non-text row with no attachment row makes getString throw. Control
						// then jumps to the outer catch, and the rest of the table is not built.
						set.next();
						String mime =set.getString("mime");	
						// Matches are tested in order: "application/pdf" gives PDF and
						// "application/msword" gives Word Doc. An unmatched mime such as
						// "application/zip" is shown as it is.
						if (mime.contains("pdf"))
						{	
							typeString = "PDF";								
						}
						else if (mime.contains("video"))
						{								
							typeString = "Video";
						}
						else if (mime.contains("msword"))
						{
							typeString = "Word Doc";	
						}
						else if (mime.contains("image"))
						{
							typeString = "Image";							
						}
						else if (mime.contains("audio"))
						{
							typeString = "Audio";							
						}
						else
						{
							typeString = mime;
						}
					}
					else
					{
						typeString = "HTML";
					}
					
					editor = new TableEditor(table);
					editor.grabHorizontal = true;
					typelbl.setText(typeString);
					typelbl.setForeground(SWTResourceManager.getColor(62,105,59));
					typelbl.setBackgroundImage(table.getBackgroundImage());
					editor.setEditor(typelbl,item,1);

					stat.close();
					set.close();
					// A third editor is created for the viewed column, column 2.
					editor = new TableEditor(table);
					editor.grabHorizontal = true;
					Label viewed = new Label(table, SWT.CENTER);
					// View counts come from the separate tracker connection, not from the library
					// connection.
					try (Connection viewedConnection = db_functions.GetTrackerConnection())
					{
						Statement viewedStatement = viewedConnection.createStatement();
						ResultSet viewedResultSet = viewedStatement.executeQuery("SELECT COUNT(nid) AS count FROM track_details WHERE nid ="+nid);
						viewedResultSet.next();
						viewed.setBackgroundImage(table.getBackgroundImage());
						viewed.setForeground(SWTResourceManager.getColor(62,105,59));
						// Any count above zero means the resource has been opened at least once.
						if(viewedResultSet.getInt("count") > 0)
						{
							viewed.setText(" Yes");
						}
						else
						{
							viewed.setText("No");
						}
						viewed.setFont(SWTResourceManager.getFont("Arial", 12, SWT.NONE));
						editor.setEditor(viewed,item,2);
						viewedStatement.close();
						viewedConnection.close();
					}


				}
				resultSet.close();
				statement.close();
				connection.close();
			}
		}
		catch(SQLException e)
		{
			// An SQL error stops the loop. Rows already added stay, and the sizing below still
			// runs.
			e.printStackTrace();
		}
		scrolledComposite.setContent(contentComposite);
		// The same sizing as the empty branch: minimum height from the content, minimum width from
		// the parent's current width.
		Point Size = contentComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		scrolledComposite.setMinHeight(Size.y);
		scrolledComposite.setMinWidth(scrolledComposite.getParent().getSize().x);
		scrolledComposite.setSize(scrolledComposite.getParent().getSize());
	}
}
