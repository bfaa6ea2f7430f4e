/*
 * Replaces the contents of a given composite with a scrollable, read-only review of one quiz. Each
 * question_list row for the quiz id becomes a titled group with one labelled line per option. Each
 * option shows a mark image: empty by default, a cross when it matches the answer recorded for
 * that question, and a tick when it is the correct option. Recorded answers arrive as two lists
 * matched by index, one of question nids and one of chosen option texts. A Cancel button passes
 * the composite to FenviraTreeAction.FenviraQuiz.
 */
package net.fenvira.tree.action.ui.ContentAction;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

import net.fenvira.Dbactions.db_functions;
import net.fenvira.appilication.action.classleaction.FenviraTreeAction;
import net.fenvira.tree.action.ui.SelectLibrary;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;

public class QuizAnswerViewer {
	public static ResultSet resultSet ;
	public static CLabel opButton;
	public static int attmpt_count;
	public static int count; 
	ArrayList<String> nid_quiz=new ArrayList<String>();
	ArrayList<String> OPts=new ArrayList<String>();
	protected final static int timeout = 600;
	private static Statement statement = null;
	
	static GridData gridData;
	/**
	 * Numbers the group titles; it is static, so it is reset to 1 on every construction.
	 */
	static int i;
	public QuizAnswerViewer(int qid, final Composite composite_existing, ArrayList<String> nid_quiz2, ArrayList<String> oPts) {
		if (composite_existing.getChildren() != null) {
			// Disposing the old children makes the review replace the previous view instead of
			// stacking below it.
			for (Control c : composite_existing.getChildren()) {
				c.dispose();
			}
		}
		
		nid_quiz=nid_quiz2;
		OPts=oPts;
		i=1;
		ScrolledComposite scrl_comp = new ScrolledComposite(composite_existing, SWT.H_SCROLL | SWT.V_SCROLL);
		scrl_comp.setExpandVertical(true);
		scrl_comp.setExpandHorizontal(true);
		Composite superParent = new Composite(scrl_comp,SWT.NONE);
		gridData=new GridData(SWT.FILL, SWT.FILL, true, true);
		superParent.setLayoutData(gridData);
		
		GridLayout gd_spupParent = new GridLayout(1, true);
		gd_spupParent.marginLeft = 40;
		gd_spupParent.marginRight = 20;
		gd_spupParent.marginTop = 10;
		superParent.setLayout(gd_spupParent);
		
		String quiz_persite_query="SELECT title,nid,options,correct_opt,qtype FROM question_list WHERE qid ="+qid;
		try (Connection connection=db_functions.Getconnection()) {
			statement = connection.createStatement();
			statement.setQueryTimeout(timeout); // set timeout to 600 sec.
			resultSet = statement.executeQuery(quiz_persite_query);
			String quiz_title;
			String options; 
			int Correct;
			Group groupRight;
			// the marks, shared by every option, released with the page
			final Image empty = new Image(null,SelectLibrary.SelectContentImage("empty"));
			final Image cross = new Image(null,SelectLibrary.SelectContentImage("cross"));
			final Image tick = new Image(null,SelectLibrary.SelectContentImage("tick"));
			// The three images are shared by every option label and are freed when superParent is
			// disposed, for example when a later view clears composite_existing; SWT does not free
			// images along with the widgets that show them.
			superParent.addListener(SWT.Dispose, new Listener() {
				public void handleEvent(Event event) {
					empty.dispose();
					cross.dispose();
					tick.dispose();
				}
			});
		
			while (resultSet.next()) {
				quiz_title = resultSet.getString("title");
				options = resultSet.getString("options");
				Correct = resultSet.getInt("correct_opt");
				
				groupRight=new Group(superParent, SWT.SHADOW_IN);
				groupRight.setLayout(new GridLayout(1, false));
				gridData=new GridData(SWT.FILL, SWT.FILL, true, true);
				groupRight.setLayoutData(gridData);
				groupRight.setText("Question "+ i);
				
				// options are stored as a JSON-like list: ["a","b",...]
				String[] stropts = options.replace("\"", "")
						.replace("[", "").replace("]", "")
						.split(",");
				// For the stored text ["A","B","C"] this yields A, B and C; a quote or comma
				// inside an option text is removed or splits that option, and "[]" yields one
				// empty option.
				ArrayList<String> option = new ArrayList<String>(
						Arrays.asList(stropts));
				
				Label quiz_title_lbl = new Label(groupRight, SWT.BOLD);
				gridData=new GridData();
				gridData.horizontalIndent=10;
				gridData.verticalSpan=8;
				quiz_title_lbl.setLayoutData(gridData);
				quiz_title_lbl.setText(quiz_title);
				for (int s = 0; s < option.size(); s++) {
					opButton=new CLabel(groupRight, SWT.NONE);
					opButton.setText(option.get(s));
					gridData=new GridData();
					gridData.horizontalIndent=30;
					opButton.setLayoutData(gridData);
					opButton.setImage(empty);
					// The recorded answer is the oPts entry at the index of this row's nid in
					// nid_quiz; a nid absent from that list makes get(-1) throw
					// IndexOutOfBoundsException, which the catch below does not cover.
					if(option.get(s).equals(oPts.get(nid_quiz.indexOf(resultSet.getString("nid")))))
						opButton.setImage(cross);
					// correct_opt is a zero-based option index and is checked after the cross, so
					// it wins: with options A, B, C, correct_opt 1 and chosen answer A, A shows a
					// cross and B a tick; had B been chosen, B would show only the tick.
					if(Correct==s)
						opButton.setImage(tick);


				}
				i++;

			}
			
			resultSet.close();	
			statement.close();
			connection.close();
			Label spacelable=new Label(superParent, SWT.NONE);
			spacelable.setText("");
			Composite bparent=new Composite(superParent, SWT.NONE);
			bparent.setLayout(new GridLayout(2, true));
			Button btncancel = new Button(bparent, SWT.PUSH);
			btncancel.setText("Cancel");
			btncancel.addListener(SWT.Selection, new Listener(){

				public void handleEvent(Event event) {
					try {
						FenviraTreeAction.FenviraQuiz(composite_existing);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				
			});
			
			
		} catch (SQLException | IOException | SWTException e) {
			// A failure is reported in a dialog, and the rows built before it still go into the
			// scrolled view below.
			MessageBox box = new MessageBox(composite_existing.getShell(), SWT.ICON_ERROR | SWT.OK);
			box.setText("Error");
			box.setMessage("The answers could not be shown: " + e.getMessage());
			box.open();
		}
		// Content is set before sizing; the minimum height is the content's preferred height, so
		// the vertical bar appears once the questions outgrow the visible area.
		scrl_comp.setContent(superParent);
		// Set the minimum size
		Point superParentmin = superParent.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		scrl_comp.setMinHeight(superParentmin.y);
		scrl_comp.setMinWidth(scrl_comp.getParent().getSize().x);
		scrl_comp.setSize(scrl_comp.getParent().getSize());

	}
	
}
