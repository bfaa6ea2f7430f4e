/*
 * Builds the "Ask" page inside a given composite: a form of title, subject area and message fields
 * with an Ask button, placed in a scrolled area. Pressing Ask inserts a row into the askq table
 * for the current user, then records the same three values as JSON through
 * db_functions.trackUpdate. Warning, success and error results are shown in message boxes.
 */
package net.fenvira.tree.action.ui;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import net.fenvira.Dbactions.db_functions;
import net.fenvira.start.FenviraHome;
import net.fenvira.ui.FenviraProperty;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;
import org.json.JSONException;
import org.json.JSONObject;

public class FenviraAsk {
	/**
	 * Image folder under the working directory; only ContentBoxInner.png is read from it here.
	 */
	protected static String __IMGPATH__ = System.getProperty("user.dir")
			+ File.separator + "images" + File.separator + "application";
	Label title, subjectaera, body;
	Text titletxt, subjectTxt, bodytxt;
	Button ask;
	Image image;

	/**
	 * Rebuilds the page in place, so whatever the composite showed before is replaced by the form.
	 */
	public FenviraAsk(Composite composite) {

		/** Clean-Up Child Composite **/
		if (composite.getChildren() != null) {
			// Disposing the old children first stops the new scrolled composite from being laid
			// out beside the previous page's widgets.
			for (Control control : composite.getChildren()) {
				control.dispose();
			}
		}
		FenviraHome.createHeader("Ask", false, null);

		/* Include Scroll bar in composite */
		ScrolledComposite scrolledComposite = new ScrolledComposite(composite,
				SWT.H_SCROLL | SWT.V_SCROLL);
		// With both expand flags set, the content fills the viewport until it is smaller than the
		// minimum size set at the end.
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setExpandHorizontal(true);

		Composite contentComposite = new Composite(scrolledComposite,
				SWT.NONE);
		image = new Image(composite.getDisplay(), __IMGPATH__ + File.separator
				+ "ContentBoxInner.png");

		// No layout is set on contentComposite, so every control below is placed by absolute pixel
		// bounds.
		title = new Label(contentComposite, SWT.CENTER | SWT.NO_BACKGROUND);
		title.setText("Title");
		title.setBounds(40, 50, 75, 30);
		titletxt = new Text(contentComposite, SWT.NONE);
		titletxt.setBounds(150, 30, 500, 50);

		subjectaera = new Label(contentComposite, SWT.CENTER);
		subjectaera.setText("Subject Area");
		subjectaera.setBounds(40, 150, 100, 30);
		subjectTxt = new Text(contentComposite, SWT.NONE);
		subjectTxt.setBounds(150, 130, 500, 50);

		body = new Label(contentComposite, SWT.CENTER);
		body.setText("Message");
		body.setBounds(40, 220, 100, 30);
		bodytxt = new Text(contentComposite, SWT.MULTI | SWT.H_SCROLL
				| SWT.V_SCROLL);
		bodytxt.setBounds(150, 220, 500, 250);

		ask = new Button(contentComposite, SWT.NONE);
		ask.setText("Ask");
		ask.setBounds(500, 500, 150, 50);

		ask.addListener(SWT.Selection, new Listener() {

			// Saves only when all three fields are non-empty; a field holding just spaces still
			// counts as filled.
			@Override
			public void handleEvent(Event event) {

				/**
				 * *************************************************Check
				 * Validation******
				 */
				if (!titletxt.getText().equals("")
						&& !subjectTxt.getText().equals("")
						&& !bodytxt.getText().equals("")) {

					try {
						String titleStr = titletxt.getText();
						String sub = subjectTxt.getText();
						String message = bodytxt.getText();
						String uid = FenviraProperty.PropertyGet("userid");

						// Column order is: null for the first column, the user id written into the
						// text, the three form values bound as parameters, then 0.
						String query = "INSERT INTO askq VALUES(" + "null,"
								+ uid + " , ?,? ,? , 0 );";
						Connection connection = db_functions.Getconnection();
						PreparedStatement statement = connection
								.prepareStatement(query);
						// JDBC query timeouts are given in seconds, so this allows up to ten
						// minutes.
						statement.setQueryTimeout(600);
						statement.setString(1, titleStr);
						statement.setString(2, sub);
						statement.setString(3, message);
						statement.execute();
						statement.close();
						connection.close();

						// The JSON is built only after the insert has run, so a failed insert
						// skips the trackUpdate record too.
						JSONObject questions = new JSONObject();

						questions.put("title", titleStr);
						questions.put("subjectArea", sub);
						questions.put("description", message);
						String askjson = questions.toString();
						db_functions
								.trackUpdate(0, "faq", "node created", 0, 0, askjson);
						MessageBox box = new MessageBox(
								contentComposite.getShell(), SWT.ICON_INFORMATION);
						box.setMessage("Question added Successfully");
						box.setText("Status..");
						box.open();
						// Fields are cleared only on success; on failure they keep their text so
						// the question can be sent again.
						titletxt.setText("");
						subjectTxt.setText("");
						bodytxt.setText("");

					} catch (IOException | SQLException | JSONException e) {
						e.printStackTrace();
						MessageBox box = new MessageBox(
								contentComposite.getShell(), SWT.ICON_ERROR | SWT.OK);
						box.setMessage("The question could not be saved: " + e.getMessage());
						box.open();
					}

				} else {

					MessageBox box = new MessageBox(
							contentComposite.getShell(), SWT.ICON_WARNING);
					box.setMessage("Please Fill All");
					box.setText("Warnning");
					box.open();

				}

			}
		});

		/* Set the content composite to scrolled Composite */
		scrolledComposite.setContent(contentComposite);

		// Without a layout, the preferred size is the union of the child bounds; the Ask button
		// ends at y 550, so the minimum height is about 550 and a vertical bar appears when the
		// viewport is shorter.
		Point Size = contentComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		scrolledComposite.setMinHeight(Size.y);
		scrolledComposite.setMinWidth(scrolledComposite.getParent().getSize().x);
		scrolledComposite.setSize(scrolledComposite.getParent().getSize());

	}

}
