/*
 * Scores a submitted quiz and shows a result page with the total, the number correct and three
 * navigation buttons. For each position in the parallel nid_quiz and oPts lists, CheckResult loads
 * that question's options, finds the chosen text's index and compares it with correct_opt. It
 * appends one JSON record per question to quizResult and reports whether the answer matched. After
 * the page is built, the attempt is recorded through db_functions.trackUpdate with the correct
 * count, the wrong count and the list of records. The static correct and quizResult fields are
 * reset at the start of every call, and CheckResult depends on quizResult already existing.
 */
package net.fenvira.tree.action.ui.ContentAction;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import net.fenvira.Dbactions.db_functions;
import net.fenvira.appilication.action.classleaction.Treecontentaction;
import net.fenvira.tree.action.ui.FenviraQuizaction;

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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.json.JSONException;
import org.json.JSONObject;

public class FenviraQuizResult_action {

    /**
     * Reused by CheckResult for each question's lookup.
     */
    public static ResultSet resultSet;
    public static Button opButton;
    public static ArrayList<String> nid_quiz = new ArrayList<String>();
    public static ArrayList<String> OPts = new ArrayList<String>();
    /**
     * correct is static and reset to 0 on each call, then incremented once per matching answer.
     */
    public static int attmpt_count, correct = 0, count;
    /**
     * Passed to Statement.setQueryTimeout, which takes seconds.
     */
    protected static final int timeout = 600;
    /**
     * Holds the value returned by trackUpdate; it stays null if that call throws IOException.
     */
    static Boolean status;
    /**
     * One JSON string per checked question, rebuilt on each call.
     */
    static ArrayList<String> quizResult;

    public static void FenviraQuizResultAction(ArrayList<String> nid_quiz, ArrayList<String> oPts, Composite compositeBox,
            int count, int qid, String type) throws SQLException,
            IOException {

        if (compositeBox.getChildren() != null) {
            for (Control c : compositeBox.getChildren()) {
                c.dispose();
            }
        }

        final ScrolledComposite composite_Right_scrolled = new ScrolledComposite(compositeBox, SWT.V_SCROLL
                | SWT.H_SCROLL);
        composite_Right_scrolled.setExpandVertical(true);
        composite_Right_scrolled.setExpandHorizontal(true);

        final Composite composite_right = new Composite(composite_Right_scrolled, SWT.NONE);

        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        composite_right.setLayoutData(data);

        final GridLayout gridLayout = new GridLayout(1, true);
        gridLayout.marginLeft = 40;
        gridLayout.marginRight = 20;
        gridLayout.marginTop = 10;
        gridLayout.horizontalSpacing = 30;

        composite_right.setLayout(gridLayout);
        // Must be created before the scoring loop, because CheckResult appends to it.
        quizResult = new ArrayList<String>();
        correct = 0;

        // The lists are parallel, so index i pairs a question nid with the chosen text; for
        // example, nid_quiz ["12","15"] with oPts ["Paris","4"] checks "Paris" against question
        // 12.
        for (int i = 0; i < nid_quiz.size(); i++) {

            Boolean result = null;
            try {
                result = CheckResult(oPts.get(i), nid_quiz.get(i));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            if (result) {
                correct++;
            }
        }

        Label cong_title = new Label(composite_right, SWT.BOLD);
        cong_title.setFont(new Font(null, "Arial", 18, SWT.BOLD));
        cong_title.setText("Congratulation:");

        Label space = new Label(composite_right, SWT.BOLD);
        space.setText("");
        Label Total_quiz = new Label(composite_right, SWT.BOLD);
        Total_quiz.setFont(new Font(null, "Arial", 14, SWT.ITALIC));

        Label correct_lbl = new Label(composite_right, SWT.BOLD);
        correct_lbl.setText("Total Correct : " + correct);
        correct_lbl.setFont(new Font(null, "Arial", 14, SWT.ITALIC));
        // count is the total passed in by the caller, not the size of nid_quiz.
        Total_quiz.setText("Total Quiz :" + count);
        Composite btnComposite = new Composite(composite_right, SWT.NONE);
        btnComposite.setLayout(new GridLayout(3, false));

        Button back = new Button(btnComposite, SWT.PUSH);
        back.setText("More Quizzes");
        back.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                FenviraQuizaction.Lcquizaction(compositeBox);
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {

            }

        });

        Button again = new Button(btnComposite, SWT.PUSH);
        again.setText("Take this Quiz again");
        again.addListener(SWT.Selection, new Listener() {

            @Override
            public void handleEvent(Event event) {
                try {

                    // Retaking passes the same qid and content box to
                    // Treecontentaction.FenviraQuizaction.
                    Treecontentaction.FenviraQuizaction(qid, compositeBox);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });
        Button answer = new Button(btnComposite, SWT.PUSH);
        answer.setText("View Answers");
        answer.addListener(SWT.Selection, new Listener() {

            @Override
            public void handleEvent(Event event) {

                // Passes the lists captured at scoring time, so the answer view sees the same
                // choices.
                Treecontentaction.QuizAnswerView(qid, compositeBox, nid_quiz, oPts);

            }
        });

        String activity = "Quiz Attempt";
        // For example, with count 10 and 7 correct, wrong is 3.
        int wrong = count - correct;
        status = null;
        try {
            // quizResult.toString() yields a bracketed, comma-separated list of the JSON strings,
            // such as [{"nid":"12",...}, {...}].
            status = db_functions.trackUpdate(qid, type, activity, correct, wrong,
                    quizResult.toString());
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        composite_Right_scrolled.setContent(composite_right);

        Point Size = composite_right.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        composite_Right_scrolled.setMinHeight(Size.y);
        composite_Right_scrolled.setMinWidth(composite_Right_scrolled.getParent().getSize().x);
        composite_Right_scrolled.setSize(composite_Right_scrolled.getParent().getSize());

    }

    /**
     * The options column is stripped of quotes and brackets and split on commas, so ["A","B","C"]
     * becomes [A, B, C]; choosing "B" gives index 1, which is compared with correct_opt. Option
     * text must not contain commas, since a comma would shift the later indices.
     */
    private static boolean CheckResult(String Selected_text, String nid_quiz) throws SQLException,
            IOException, JSONException {

        Boolean result = false;

        ArrayList<String> total_options = new ArrayList<String>();

        Connection con = db_functions.Getconnection();
        Statement stmt = con.createStatement();
        stmt.setQueryTimeout(timeout);

        String query_opts = "SELECT options , correct_opt , qtype FROM question_list WHERE nid = '" + nid_quiz + "'";

        resultSet = stmt.executeQuery(query_opts);

        String stropts = resultSet.getString("options").replace("\"", "").replace("[", "").replace("]", "");

        for (String options : stropts.split(",")) {
            total_options.add(options);
        }

        // lastIndexOf returns -1 for text not in the list; if the same text appears twice, the
        // later position is used.
        int index = total_options.lastIndexOf(Selected_text);

        if (index == resultSet.getInt("correct_opt")) {

            JSONObject object = new JSONObject();
            // The keys are nid, type, "answer " (with the trailing space as written) and score,
            // which is 1 or 0; any reader of these records must use the same key spelling.
            object.put("nid", nid_quiz);
            object.put("type", resultSet.getString("qtype"));
            object.put("answer ", index);
            object.put("score", 1);

            quizResult.add(object.toString());

            result = true;
        } else {
            JSONObject object = new JSONObject();
            object.put("nid", nid_quiz);
            object.put("type", resultSet.getString("qtype"));
            object.put("answer ", index);
            object.put("score", 0);

            quizResult.add(object.toString());

        }

        resultSet.close();
        con.close();
        return result;

    }
}
