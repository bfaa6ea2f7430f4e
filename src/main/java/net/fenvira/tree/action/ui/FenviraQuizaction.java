/*
 * Builds the quiz list view inside a given composite: it clears the composite, sets the header,
 * then reads each quiz id and name from the main database. With no rows it shows a link that opens
 * the synchronization page in the system browser. Otherwise it fills a three-column table, one
 * quiz per row, with widgets placed by TableEditor. For each row, the question count comes from
 * the main connection and the attempted flag from a separate tracker connection. Clicking a title
 * hands its id and the same composite to Treecontentaction. Failures are shown in an error box,
 * and the scrolled area is sized last on each path.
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
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * This class is to show a list of quizzes.
 */
public class FenviraQuizaction {

	/**
	 * Holds the second run of the quiz query while rows are walked; being public and static, it is
	 * replaced on each call.
	 */
	public static ResultSet RESULT_SET;
	
	/**
	 * Query timeout in seconds, passed to setQueryTimeout.
	 */
	protected static final int timeout = 600;
	/* Getting Image Path */
	protected static String __IMGPATH__ = System.getProperty("user.dir")
			+ File.separator + "images" + File.separator + "application";
	/**
	 * Reassigned for every cell; each TableEditor stays bound to its own widget after the field
	 * moves on to the next one.
	 */
	static TableEditor editor;
	/**
	 * Statement for the question count of one row; it is opened and closed inside each loop pass.
	 */
	static Statement stat;

	public static void Lcquizaction(final Composite composite) {
		// Disposes earlier children so a repeated call replaces the old view instead of stacking a
		// second one under it.
		if(composite.getChildren()!=null)
		{
			for(Control control : composite.getChildren())
			{
				control.dispose();
			}
		}
		FenviraHome.createHeader("Quizzes", false, null);
		final ScrolledComposite scrolledComposite = new ScrolledComposite(
				composite, SWT.V_SCROLL | SWT.H_SCROLL);
		// Expanding both ways lets the content fill the viewport, while the minimum size set later
		// decides when scroll bars appear.
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setExpandHorizontal(true);
		final Composite composite_2 = new Composite(scrolledComposite,SWT.NONE);
		String qry = "SELECT qid,name FROM quiz_list";
		try (Connection connection = db_functions.Getconnection();
				Statement statement = connection.createStatement()) {
			statement.setQueryTimeout(timeout);
			ResultSet rs = statement.executeQuery(qry);
			// The first result set only tests whether any quiz exists; on the non-empty path it is
			// closed and the query runs again, so the loop below starts at the first row.
			if(!rs.next())
			{
				Link message = new Link(composite_2, SWT.CENTER | SWT.NO_BACKGROUND);
				final Font font = new Font(null, "Arual", 10, SWT.BOLD);
				message.setFont(font);
				// The bold font belongs to the link and is freed when the link is disposed.
				message.addListener(SWT.Dispose, e -> font.dispose());
				message.setText("There are no synchronized Quizzes. Synchronize Quizzes from <a href=\"https://www.learnhub.example/synchronize/quiz\">www.learnhub.example/synchronize/quiz</a>");
				message.setBounds(250, 270, 600, 60);
				message.addSelectionListener(new SelectionListener() {

					@Override
					public void widgetSelected(SelectionEvent arg0) {
						// SWT puts the clicked anchor's href in the event text; the browser opens
						// only where the desktop supports browsing, otherwise the click does
						// nothing.
						Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
						if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
							try {
								URI uri = new URI(arg0.text);
								 desktop.browse(uri);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent arg0) {
					}
				});
				
				// Sizes the scroll area here because the return below skips the sizing at the end
				// of the method.
				scrolledComposite.setContent(composite_2);
				Point Size = composite_2.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				scrolledComposite.setMinHeight(Size.y);
				scrolledComposite.setMinWidth(scrolledComposite.getParent()
						.getSize().x);
				scrolledComposite.setSize(scrolledComposite.getParent()
						.getSize());
				return;
			}
			else
			{
			rs.close();
			composite_2.setLayout(new FillLayout());
			final Table table = new Table(composite_2, SWT.MULTI);
			TableColumn column = new TableColumn(table, SWT.CENTER);
			TableColumn column_2 = new TableColumn(table, SWT.CENTER);
			TableColumn column_3 = new TableColumn(table, SWT.CENTER);
			column.setText("Title");
			column_2.setText("Number of Questions");
			column_3.setText("Attempted");
			// Every row is measured at 75 pixels high so the title image and labels fit.
			table.addListener(SWT.MeasureItem, new Listener() {
				public void handleEvent(Event event) {
					event.height = 75;
					event.yDirection = 10;
				}
			});
			// The widths add up to 1087 pixels (750 + 200 + 137), and the title column takes most
			// of that.
			column.setWidth(750);
			column_2.setWidth(200);
			column_3.setWidth(137);
			table.setHeaderVisible(true);
			// shared by every row, released with the table
			final Image background = new Image(composite.getDisplay(),
					__IMGPATH__ + File.separator + "ContentBoxInner.png");
			final Image quiz_image = new Image(null, SelectLibrary.SelectContentImage("quiz"));
			final Color color = new Color(null, 62, 105, 59);
			final Font font = new Font(null, "Arial", 12, SWT.NONE);
			table.addListener(SWT.Dispose, new Listener() {
				public void handleEvent(Event event) {
					background.dispose();
					quiz_image.dispose();
					color.dispose();
					font.dispose();
				}
			});
			table.setBackgroundImage(background);
			RESULT_SET = statement.executeQuery(qry);
			while (RESULT_SET.next()) {
				// Each row gets three widgets (title, question count and attempted flag), each
				// laid over its column by a new TableEditor.
				final TableItem item = new TableItem(table, SWT.NONE);
				editor = new TableEditor(table);
				editor.grabHorizontal = true;
				final int quiz_id = RESULT_SET.getInt("qid");
				final String quiz_name = RESULT_SET.getString("name");
				final CLabel quiz_btn = new CLabel(table, 65536);
				quiz_btn.setText(quiz_name);
				quiz_btn.setImage(quiz_image);
				quiz_btn.setForeground(color);
				quiz_btn.setBackgroundImage(background);
				// System cursors belong to the display, so this one is not disposed with the row.
				Cursor cursor = composite.getDisplay().getSystemCursor(SWT.CURSOR_HAND);
				quiz_btn.setCursor(cursor);
				editor.setEditor(quiz_btn, item, 0);
				quiz_btn.addMouseListener(new MouseListener() {

					@Override
					public void mouseUp(MouseEvent e) {
					}

					@Override
					public void mouseDown(MouseEvent e) {
						// Pressing a title adds the quiz name to the header, then passes the quiz
						// id and the outer composite to Treecontentaction.
						try {
							FenviraHome.createHeader("Quizzes -- " + quiz_name,
									true, "quiz");
							Treecontentaction.FenviraQuizaction(quiz_id,
									composite);
						} catch (IOException e2) {
						}

					}

					@Override
					public void mouseDoubleClick(MouseEvent e) {
					}
				});
				editor = new TableEditor(table);
				editor.grabHorizontal = true;
				Label _qnlbl = new Label(table, SWT.CENTER | SWT.BOLD);
				_qnlbl.setBackgroundImage(background);
				_qnlbl.setForeground(color);
				// Counts the questions whose qid matches this quiz; the count is read as a string
				// straight into the label.
				String qn_nos_qry = "SELECT count(nid) AS count FROM question_list WHERE qid="
						+ quiz_id;
				stat = connection.createStatement();
				ResultSet qn_ResultSet = stat.executeQuery(qn_nos_qry);
				qn_ResultSet.next();
				String qn_count = qn_ResultSet.getString("count");
				_qnlbl.setText(qn_count);
				_qnlbl.setFont(font);
				editor.setEditor(_qnlbl, item, 1);
				stat.close();
				editor = new TableEditor(table);
				editor.grabHorizontal  = true;
				// Attempts are stored in the tracker database, so each row opens and closes its
				// own tracker connection.
				Connection attem_Connection = db_functions.GetTrackerConnection();
				Statement attem_Statement = attem_Connection.createStatement();
				String attem_qry = "SELECT COUNT(nid) AS count FROM track_details WHERE nid ="+quiz_id;
				ResultSet attem_ResultSet = attem_Statement.executeQuery(attem_qry);
				attem_ResultSet.next();
				Label Quizattempt = new Label(table, SWT.CENTER | SWT.BOLD);
				Quizattempt.setBackgroundImage(background);
				Quizattempt.setForeground(color);
				// Any matching track row marks the quiz as attempted: a count of 3 gives " Yes"
				// and a count of 0 gives " No".
				if(attem_ResultSet.getInt("count")>0)
				{
				Quizattempt.setText(" Yes");
				}
				else
				{
					Quizattempt.setText(" No");
				}
				Quizattempt.setFont(font);
				editor.setEditor(Quizattempt, item,2);
				attem_Statement.close();
				attem_Connection.close();
			}
			statement.close();
			connection.close();
			}
		} catch (SQLException | IOException | SWTException e) {
			// An error ends the listing with a message box, but control still reaches the sizing
			// below, so rows added before the failure stay visible.
			MessageBox box = new MessageBox(composite.getShell(), SWT.ICON_ERROR | SWT.OK);
			box.setText("Error");
			box.setMessage("The quizzes could not be listed: " + e.getMessage());
			box.open();
		}
		scrolledComposite.setContent(composite_2);
		Point Size = composite_2.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		scrolledComposite.setMinHeight(Size.y);
		scrolledComposite.setMinWidth(scrolledComposite.getParent().getSize().x);
		scrolledComposite.setSize(scrolledComposite.getParent().getSize());
	}
}
