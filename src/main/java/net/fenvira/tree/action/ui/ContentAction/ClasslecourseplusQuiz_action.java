/*
 * Builds a quiz screen in the given composite by loading every question of a quiz and drawing each
 * as a group of radio buttons. The learner's choices are kept in the static parallel lists
 * nid_quiz and OPts. The static counter i numbers the groups and ends at one more than the number
 * of questions drawn. The submit button compares that number with the answered count before
 * passing the lists, the separately queried TotalCount and the quiz id to
 * ClasslecourseplusQuizResult_action. Cancel rebuilds the screen, which clears every answer.
 */
package net.fenvira.tree.action.ui.ContentAction;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import net.fenvira.Dbactions.db_functions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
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

public class ClasslecourseplusQuiz_action {
	public static ResultSet resultSet;
	public static Button opButton;
	public static ArrayList<String> nid_quiz = new ArrayList<String>(); 
	public static ArrayList<String> OPts = new ArrayList<String>(); 
	
	protected static String __IMGPATH__ = System.getProperty("user.dir")+
			File.separator+"images"+File.separator+"application";
	
	public static int TotalCount = 0;
	static int i ;
	
	public static void FenviraQuizAction(final int qid, final Composite composite, final int course_id) {
		
		if (composite.getChildren() != null) {
			for (final Control control : composite.getChildren()) {
				control.dispose();
			}
		}
		 // The static state is shared across calls and with the submit handler, so it is reset
		 // here; i starts at 1 so the first group reads "Question 1".
		 i = 1;
		nid_quiz = new ArrayList<String>();
		OPts = new ArrayList<String>();
		final ScrolledComposite scrolledComposite = new ScrolledComposite(composite, SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setExpandHorizontal(true);
		
		final Composite composite2 = new Composite(scrolledComposite, SWT.NONE);
		final GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite2.setLayoutData(gridData);
		final GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.marginLeft = 40;
		gridLayout.marginRight = 20;
		gridLayout.marginTop = 10;
		composite2.setLayout(gridLayout);
		
		String query = "SELECT question,qid,options,correct_opt FROM questions WHERE quiz_id =" +qid;

		try {
			Connection connection = db_functions.Getconnection();
			
			Statement statement = null;
			
			statement = connection.createStatement();
			resultSet = statement.executeQuery(query);
			
			while (resultSet.next()) {
				 
				final String quiz_title = resultSet.getString("question");
				final String nid = resultSet.getString("qid");
				final String options = resultSet.getString("options");
				final Group group = new Group(composite2, SWT.SHADOW_IN);
				group.setLayout(new GridLayout(1, false));
				GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
				group.setLayoutData(data);
				group.setText("Question "+i);
				// One listener per question captures that question's nid and is shared by all of
				// its radio buttons.
				final Listener listener = new Listener() {
					
					@Override
					public void handleEvent(Event event) {
						Button button = (Button)event.widget;
			            // SWT sends Selection to the radio being deselected as well as the one
			            // being selected, so only the newly selected button is recorded.
			            if (button.getSelection()) {
			                // Each question keeps at most one entry. A changed answer removes the
			                // old pair at the same index from both lists and appends the new pair,
			                // keeping the lists aligned. For example, [7,9]/[A,C] becomes
			                // [9,7]/[C,B] when question 7 changes to B.
			                int indes = nid_quiz.indexOf(nid);
			                
			               if(indes == -1){
			            	   OPts.add(button.getText());
			            	   nid_quiz.add(nid);
			               }else{
			            	   nid_quiz.remove(indes);
			            	   OPts.remove(indes);
			            	   OPts.add(button.getText());
			            	   nid_quiz.add(nid);
			            	   }
			            }
					}
				};
				
				// The options are flattened the same way as in the result check, so button texts
				// match the entries it searches.
				final String stropts = options.replace("\"", "").replace("[", "").replace("]", "");
				final Label quiz_title_lbl = new Label(group, SWT.BOLD);
				final GridData gridData1 = new GridData();
				gridData1.verticalSpan = 8;
				gridData1.horizontalIndent = 10;
				quiz_title_lbl.setLayoutData(gridData1);
				quiz_title_lbl.setText(quiz_title);
				
				for(String option : stropts.split(",")){
					opButton = new Button(group,SWT.RADIO);
					opButton.setText(option);
					opButton.addListener(SWT.Selection, listener);
					final GridData opdata = new GridData();
					opdata.horizontalIndent = 40;
					opButton.setLayoutData(opdata);
				}
				i++;
			}	
			 resultSet.close();
			 connection.close();
			
			 // The count is queried separately and becomes the total shown on the result screen.
			 String count_query = "SELECT count(qid) AS count FROM questions WHERE quiz_id = " +qid;
			 
			 Connection connection1 = db_functions.Getconnection();
				Statement statement1 = connection1.createStatement();
				// JDBC query timeouts are given in seconds.
				int timeout = 600;statement1.setQueryTimeout(timeout);
				
				ResultSet set = statement1.executeQuery(count_query);
				
				// Moves to the single aggregate row before reading it.
				set.next();
				TotalCount = set.getInt("count");
				connection1.close();
				set.close();
			 
			 //THIS IS AN IMPLEMENTATION OF SUBMIT BUTTON;
			final Composite control = new Composite(composite2, SWT.NONE);
			
			control.setLayout(new GridLayout(2,true));
			final Button button = new Button(control,SWT.CENTER);
			button.setText("Submit Quiz");
			button.addSelectionListener(new SelectionListener() {
				
				@Override
				public void widgetSelected(SelectionEvent arg0) {
					try {
						
						// i-1 is the number of groups drawn, so submission needs one entry per
						// question; with 4 questions i is 5 and 4 entries are required.
						if((i-1) == nid_quiz.size())
							UpdateQuiz(nid_quiz,OPts,TotalCount,qid);
						else{
						    MessageBox m = new MessageBox(composite2.getShell());
						    m.setText("Error");
						    m.setMessage("Please Answer all Quizzes!!.");
						    m.open();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// An SQLException from the result screen is printed and swallowed, while an
				// IOException propagates to widgetSelected.
				private void UpdateQuiz(final ArrayList<String> nid_quiz, final ArrayList<String> oPts, final int count, final int qid) throws IOException {
					try {
						 ClasslecourseplusQuizResult_action.ClasslecourseplusQuizResultAction(nid_quiz, oPts, composite, count,course_id,qid);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent arg0) {
				}
			});
			
			final Button cancel = new Button(control, SWT.PUSH);
			cancel.setText("Cancel Quiz");
			cancel.addListener(SWT.Selection, new Listener() {
				
				@Override
				public void handleEvent(Event arg0) {
					// Calling the builder again disposes the current widgets and clears the
					// recorded answers.
					FenviraQuizAction(qid, composite, course_id);
				}
			});
			
		}catch (SQLException | IOException e) {
			// After a load failure the scrolled area below is still sized around whatever widgets
			// were drawn before the error.
			MessageBox box = new MessageBox(composite.getShell(), SWT.ICON_ERROR | SWT.OK);
			box.setText("Error");
			box.setMessage("The quiz could not be loaded: " + e.getMessage());
			box.open();
		}

		
		scrolledComposite.setContent(composite2);
		final Point Size = composite2.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		scrolledComposite.setMinHeight(Size.y);
		scrolledComposite.setMinWidth(scrolledComposite.getParent().getSize().x);
		scrolledComposite.setSize(scrolledComposite.getParent().getSize());
	}

}
