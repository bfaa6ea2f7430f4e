/*
 * Replaces the contents of the given composite with a scrollable list of learning circles read
 * from lc_table. It first disposes the old children and sets the header. If the table has no rows,
 * it shows a link that opens the system browser. Otherwise it adds one full-width button per row.
 * Clicking a button looks up that row's gid by its name, stores it in lc_gid, and hands it with
 * the same composite to Treecontentaction.Learningcircle. Both paths end by sizing the scrolled
 * area to its content and to the parent's width.
 */
package net.fenvira.tree.action.ui;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import net.fenvira.Dbactions.db_functions;
import net.fenvira.appilication.action.classleaction.Treecontentaction;
import net.fenvira.start.FenviraHome;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.MessageBox;

public class FenviraLclistener {
	/**
	 * Shared by every button's click handler; it holds the gid lookup result only while one click
	 * is being handled.
	 */
	static ResultSet resultSet;
	/**
	 * Written by a click handler just before it is passed on, so it always holds the gid of the
	 * most recently clicked circle.
	 */
	static String lc_gid;
	/**
	 * Passed to setQueryTimeout, which JDBC counts in seconds, so 600 gives each query ten
	 * minutes.
	 */
	protected final static int timeout = 600;

	/**
	 * Resolved against the working directory, so with user.dir /app on Unix this is
	 * /app/images/application.
	 */
	protected static String __IMGPATH__ = System.getProperty("user.dir")+File.separator+"images"+File.separator+"application";
	
	public static void LctestListener (final Composite composite) throws IOException
	{	
		if(composite.getChildren() != null)
		{
			// Disposing every child makes each call replace the previous view instead of stacking
			// a new one under it.
			for(Control cont:composite.getChildren()){
				cont.dispose();
			}
		}

		FenviraHome.createHeader("Learning Circles", false, "lc");
		final ScrolledComposite scrolledComposite = new ScrolledComposite(composite,SWT.H_SCROLL|SWT.V_SCROLL);
		// With both expand flags set, the content stretches to fill the viewport, and scrollbars
		// appear only below the minimum sizes set at the end.
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setExpandHorizontal(true);
		final Composite contentComposite = new Composite(scrolledComposite,SWT.NONE);
		String query = "SELECT * FROM lc_table";
		try (Connection connection = db_functions.Getconnection();
				Statement statement = connection.createStatement())
		{
			statement.setQueryTimeout(timeout);
			// This result is used only to test for an empty table, and next() already consumes its
			// first row.
			ResultSet firstResultSet = statement.executeQuery(query);
			if(!firstResultSet.next())
			{
				Link link = new Link(contentComposite, SWT.CENTER | SWT.NO_BACKGROUND); 
				link.setFont(new Font (null, "Arual", 10, SWT.BOLD));
				link.setText ("There are no synchronized Learning Circles. Synchronize your Circles from <a href=\"www.learning-portal.example/synchronize\">www.learning-portal.example/synchronize</a>");
				link.setBounds(250,270,600,60);
				link.addSelectionListener(new SelectionListener() {

					@Override
					public void widgetSelected(SelectionEvent arg0) {
						// Without desktop support, or without the BROWSE action, clicking the link
						// does nothing.
						Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
						if (desktop!=null && desktop.isSupported(Desktop.Action.BROWSE)) 
						{		
							try {
								// arg0.text carries the href from the anchor in the link text, not
								// the visible label.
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
				// The minimum height is the content's preferred height, so a vertical scrollbar
				// appears once the content is taller than the viewport. The minimum width is the
				// parent's width at this moment.
				Point Size = contentComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				scrolledComposite.setMinHeight(Size.y);
				scrolledComposite.setMinWidth(scrolledComposite.getParent().getSize().x);
				scrolledComposite.setSize(scrolledComposite.getParent().getSize());
				// Returning here skips the shared sizing at the end of the method, which this
				// branch has already done.
				return;
			}
			else
			{
				contentComposite.setBackgroundImage(new Image(composite.getDisplay(), __IMGPATH__+File.separator+"ContentBoxInner.png"));
				GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
				contentComposite.setLayoutData(data);
				GridLayout contentlayout = new GridLayout(1, false);
				contentlayout.marginLeft = 20;
				contentlayout.marginRight = 20;
				contentlayout.marginTop = 10;
				contentlayout.verticalSpacing = 10;
				contentComposite.setLayout(contentlayout);

				// The query is run again to start from the first row, because firstResultSet has
				// already been advanced.
				ResultSet learningcircle = statement.executeQuery(query);
				while (learningcircle.next())
				{
					final String lc = learningcircle.getString("name");
					final Button lc_Button = new Button(contentComposite, SWT.NONE);
					lc_Button.setText(lc);
					final GridData buttondata = new GridData(SWT.FILL, SWT.FILL, true, false);
					lc_Button.setLayoutData(buttondata);

					lc_Button.addSelectionListener(new SelectionListener() {					
						@Override
						public void widgetSelected(SelectionEvent e)
						{
							FenviraHome.createHeader("Learning Circles -- "+lc, true, "lc");
							Button button = (Button)e.getSource();
							// The button text is the lookup key. If several rows share a name,
							// only the first row the query returns is used.
							String btn_name = button.getText();
							
							String query = "SELECT gid FROM lc_table WHERE name = ?";
							try (Connection con = db_functions.Getconnection()) {
								PreparedStatement stmt =con.prepareStatement(query);
								stmt.setQueryTimeout(timeout);
								stmt.setString(1, btn_name);
								resultSet = stmt.executeQuery();
								// If no row matches, getString throws SQLException, which takes
								// the error path below.
								resultSet.next();
								lc_gid = resultSet.getString("gid");
								resultSet.close();
								con.close();
							} catch (SQLException|IOException ex) {
								ex.printStackTrace();
								MessageBox box = new MessageBox(composite.getShell(), SWT.ICON_ERROR | SWT.OK);
								box.setMessage("The learning circle could not be opened: " + ex.getMessage());
								box.open();
								// Returning here keeps Learningcircle from being called when the
								// lookup failed.
								return;
							}
							try {
								// Passing the same composite lets the circle view replace this
								// list.
								Treecontentaction.Learningcircle(lc_gid, composite);

							} catch (IOException ex) {
								ex.printStackTrace();
							}
						}

						@Override
						public void widgetDefaultSelected(SelectionEvent e)
						{
						}
					});
				}
				learningcircle.close();
				statement.close();
				connection.close();
			}
		}
		catch(SQLException e)
		{
			// After an SQL error, whatever buttons were already created stay, and the sizing below
			// still runs.
			e.printStackTrace();
		}
		scrolledComposite.setContent(contentComposite);
		Point Size = contentComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		scrolledComposite.setMinHeight(Size.y);
		scrolledComposite.setMinWidth(scrolledComposite.getParent().getSize().x);
		scrolledComposite.setSize(scrolledComposite.getParent().getSize());
	}
}
