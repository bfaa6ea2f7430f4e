/*
 * Builds the "Courses" page: it reads every gid and name from the courses table and shows one
 * full-width button per course in a scrolled area. Pressing a button updates the header with that
 * course's name and passes its gid and the same composite to Treecontentaction.FenviraCoursePlus.
 * When the table has no rows, a clickable link is shown instead, which opens the link target in
 * the system browser.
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

public class FenviraCourseplusAction {

	// Variable declaration

	protected static ResultSet resultSet;
	/**
	 * Query timeout in seconds, as JDBC defines it.
	 */
	protected final static int timeout = 600;
	protected static String __IMGPATH__ = System.getProperty("user.dir")
			+ File.separator + "images" + File.separator + "application";

	/**
	 * Clears the composite, adds the header, then fills a scrolled area from the database; an
	 * SQLException is printed and the page is sized with whatever was built before it.
	 */
	public static void FenviraCoursePlus(final Composite composite)
			throws IOException {
		// Dispose Composite
		if (composite.getChildren() != null) {
			for (Control control : composite.getChildren()) {
				control.dispose();
			}
		}

		FenviraHome.createHeader("Courses", false, null);

		ScrolledComposite scrolledComposite = new ScrolledComposite(composite,
				SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setExpandHorizontal(true);

		final Composite contentComposite = new Composite(scrolledComposite,
				SWT.NONE);

		// write query to get all synchronize courses from data base.
		String query = "SELECT gid,name FROM courses";

		// Try-with-resources closes the statement and connection on every exit, including the
		// early return for an empty table.
		try (Connection connection = db_functions.Getconnection();
				Statement statement = connection.createStatement()) {
			statement.setQueryTimeout(timeout);
			ResultSet resultSet = statement.executeQuery(query);
			// This next() call uses up the first row, which is why the query is run again below
			// before the buttons are made.
			if (!resultSet.next()) {
				Link link = new Link(contentComposite, SWT.CENTER
						| SWT.NO_BACKGROUND);
				link.setFont(new Font(null, "Arual", 10, SWT.BOLD));
				link.setText("There are no courses synchroized. Synchronize Courses from <a href=\"www.courses.example/synchronize/course+\">www.courses.example/synchronize/course+</a>");
				link.setBounds(250, 270, 600, 60);
				link.addSelectionListener(new SelectionListener() {

					@Override
					public void widgetSelected(SelectionEvent event) {
						// Desktop is null when the platform does not support it, and then the
						// click does nothing.
						Desktop desktop = Desktop.isDesktopSupported() ? Desktop
								.getDesktop() : null;
						if (desktop != null
								&& desktop.isSupported(Desktop.Action.BROWSE)) {
							try {
								// Launch link
								desktop.browse(new URI(event.text));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent arg0) {
					}
				});

				scrolledComposite.setContent(contentComposite);
				Point Size = contentComposite.computeSize(SWT.DEFAULT,
						SWT.DEFAULT);
				scrolledComposite.setMinHeight(Size.y);
				scrolledComposite.setMinWidth(scrolledComposite.getParent()
						.getSize().x);
				scrolledComposite.setSize(scrolledComposite.getParent()
						.getSize());

				// The empty-table page is sized here, because returning skips the sizing at the
				// end of the method.
				return;
			}

			contentComposite.setBackgroundImage(new Image(composite
					.getDisplay(), __IMGPATH__ + File.separator
					+ "ContentBoxInner.png"));
			GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
			contentComposite.setLayoutData(data);

			// One column of equal width: each course button stretches across the content, with 20
			// pixel side margins and 15 pixels between buttons.
			GridLayout layout = new GridLayout(1, true);
			layout.marginLeft = 20;
			layout.marginRight = 20;
			layout.marginTop = 10;
			layout.marginBottom = 30;
			layout.verticalSpacing = 15;
			layout.horizontalSpacing = 10;
			contentComposite.setLayout(layout);

			resultSet = statement.executeQuery(query);
			while (resultSet.next()) {
				// Copied into final locals so each button's listener keeps its own row's name and
				// gid.
				final String courseName = resultSet.getString("name");
				final int courseGid = resultSet.getInt("gid");

				Button course = new Button(contentComposite, SWT.NONE);
				course.setText(courseName);

				GridData gridData = new GridData(SWT.FILL, SWT.FILL, true,
						false);
				course.setLayoutData(gridData);

				course.addSelectionListener(new SelectionListener() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// Perform action when coursename button is triggered
						try {
							// The page body is handed to Treecontentaction through the same
							// composite, so that call decides what replaces the course list.
							FenviraHome.createHeader("Courses -- " + courseName,
									true, "courseplus");
							Treecontentaction.FenviraCoursePlus(
									courseGid, composite);
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
					}

				});
			}
			resultSet.close();
			statement.close();
			connection.close();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		/* Set the content composite to scrolled Composite */
		scrolledComposite.setContent(contentComposite);

		// The minimum height comes from the GridLayout's preferred size, so a long course list
		// scrolls vertically, while the minimum width matches the parent width.
		Point Size = contentComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		scrolledComposite.setMinHeight(Size.y);
		scrolledComposite.setMinWidth(scrolledComposite.getParent().getSize().x);
		scrolledComposite.setSize(scrolledComposite.getParent().getSize());

	}

}
