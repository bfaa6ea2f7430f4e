/*
 * Scores a submitted quiz and replaces the panel's contents with a result screen. The caller
 * passes parallel lists of question ids and chosen option texts. CheckResult checks each pair
 * against the questions table, appends a JSON record per question to the shared static quizResult
 * list, and returns whether the answer matched. The tally in the static correct field is shown
 * beside the total count passed in, then sent with the serialized records to
 * db_functions.trackUpdate. A back button rebuilds the course details view inside the same
 * composite.
 */
package net.fenvira.tree.action.ui.ContentAction;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import net.fenvira.Dbactions.db_functions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.json.JSONException;
import org.json.JSONObject;

public class ClasslecourseplusQuizResult_action {
	
	public static ResultSet resultSet;
	public static Button opButton;
	public static int attmpt_count;
	public static int count;
	public static ArrayList<String> nid_quiz = new ArrayList<String>(); 
	public static ArrayList<String> OPts = new ArrayList<String>(); 
	
	public static int correct;

	static ArrayList<String> quizResult; 
	
	public static void ClasslecourseplusQuizResultAction(ArrayList<String> nid_quiz,ArrayList<String> oPts, final Composite composite,int count, final int course_id,final int quiz_id) throws SQLException, IOException {
		
		// Disposes every existing child so the result screen takes the place of the quiz widgets
		// in the same parent.
		if (composite.getChildren() != null) {
			for (Control control : composite.getChildren()) {
				control.dispose();
			}
		}
		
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
		gridLayout.horizontalSpacing = 30;
		composite2.setLayout(gridLayout);
		
		// Both are static and CheckResult appends to quizResult, so they must be reset before the
		// loop or records and counts from an earlier submission would carry over.
		quizResult = new ArrayList<String>();
		correct = 0;
		// The lists are read as parallel: oPts at index i is the chosen text for question id
		// nid_quiz at index i, so oPts must be at least as long as nid_quiz.
		for(int i = 0;i<nid_quiz.size();i++){
			 Boolean result= null;
			try {
				result = CheckResult(oPts.get(i),nid_quiz.get(i));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if(result)
				correct++;
		}
		final Label cong_title = new Label(composite2, SWT.BOLD);
		cong_title.setFont(new Font(null,"Arial",18,SWT.BOLD));
		cong_title.setText("Congratulation:");
		final Label Total_quiz = new Label(composite2, SWT.BOLD);
		Total_quiz.setFont(new Font(null,"Arial",14,SWT.ITALIC));
		final Label correct_lbl = new Label(composite2, SWT.BOLD);
		correct_lbl.setText("Total Correct : "+correct);
		correct_lbl.setFont(new Font(null,"Arial",14,SWT.ITALIC));
		// The total comes from the caller's count, not from the number of answered questions in
		// nid_quiz.
		Total_quiz.setText("Total Quiz :"+count);
		
		final Button back = new Button(composite2, SWT.PUSH);
		back.setText("Back to Course");
		back.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent arg0) {
				try {
					new FenviraCoursePlusDetails(course_id,composite);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
			}
		});
		
		int correctAns = correct;
		// Any question counted in count but absent from the lists is counted as wrong, e.g. count
		// 5 with 3 correct gives 2.
		int wrong = count - correctAns;
		String activity = "Quiz Attempt";
		Connection connection = null;
		try {
			connection = db_functions.Getconnection();
			Statement statement = null;
			statement = connection.createStatement();
			// One qtype value is read for the whole quiz and logged as the attempt's type.
			String q = "SELECT qtype from questions WHERE quiz_id = "+quiz_id;
			String type = null;
			ResultSet set = statement.executeQuery(q);
			
			type = set.getString("qtype");
			set.close();
			connection.close();
			// ArrayList.toString joins the JSON strings as "[{...}, {...}]", which is the form
			// stored with the activity.
			db_functions.trackUpdate(quiz_id, type, activity, correctAns, wrong, quizResult.toString());
		} catch (IOException | SQLException e) {
			e.printStackTrace();
		}
		// Content is set after all widgets exist so computeSize measures them; the minimum height
		// enables vertical scrolling and the minimum width keeps the content at least as wide as
		// the parent.
		scrolledComposite.setContent(composite2);
		Point Size = composite2.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		scrolledComposite.setMinHeight(Size.y);
		scrolledComposite.setMinWidth(scrolledComposite.getParent().getSize().x);
		scrolledComposite.setSize(scrolledComposite.getParent().getSize());
	}

	/**
	 * Looks up one question's options and correct index, and records a JSON entry in quizResult.
	 * The options column is flattened by stripping quotes and brackets, then split on commas. The
	 * selected text is located with lastIndexOf and compared with correct_opt as a zero-based
	 * index. For example, with options ["Red","Blue","Green"], selecting "Blue" gives 1 and is
	 * correct when correct_opt is 1. Text that is not found gives -1, so it only scores if
	 * correct_opt is -1.
	 */
	private static boolean CheckResult(String Selected_text, String nid) throws SQLException, IOException, JSONException {
		Boolean result = false;
		ArrayList<String> total_options = new ArrayList<String>();
		String query_opts = "SELECT options , correct_opt , qtype FROM questions"
				+ " WHERE qid = ?";
		Connection connection = db_functions.Getconnection();
		PreparedStatement statement = connection.prepareStatement(query_opts);
		statement.setString(1, nid);
		resultSet = statement.executeQuery();
		
		String stropts = resultSet.getString("options").replace("\"", "").replace("[", "").replace("]", "");
		
		for(String options : stropts.split(",")){
			total_options.add(options);
		}
		
		 
		int index = total_options.lastIndexOf(Selected_text);
		if(index == resultSet.getInt("correct_opt")){
			JSONObject object = new JSONObject();
			object.put("nid", nid);
			object.put("type", resultSet.getString("qtype"));
			// The key is "answer " with a trailing space; anything reading these records must use
			// it exactly.
			object.put("answer ",index);
			object.put("score", 1);
			quizResult.add(object.toString());
			result = true;
		}else{
			JSONObject object = new JSONObject();
			object.put("nid", nid);
			object.put("type", resultSet.getString("qtype"));
			object.put("answer ",index);
			object.put("score", 0);
			quizResult.add(object.toString());
		}
		resultSet.close();
		connection.close();
		
		return result;
	}
 
}
