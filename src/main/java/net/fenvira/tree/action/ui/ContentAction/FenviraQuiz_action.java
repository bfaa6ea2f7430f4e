/*
 * Renders every question of one quiz as a titled group of radio buttons, followed by Submit and
 * Cancel buttons. Selecting an option records the question nid and the chosen text in the static
 * parallel lists nid_quiz and OPts, holding one entry per question. A second query counts the
 * quiz's questions into TotalCount. Submit proceeds only when the number of answers equals the
 * number of questions drawn, and then passes the lists, TotalCount, qid and type to
 * FenviraQuizResult_action for scoring. Each call resets the counter and both lists first, because
 * the listeners and the submit check read those static fields.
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

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.FontData;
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
import org.eclipse.wb.swt.SWTResourceManager;

public class FenviraQuiz_action {

    public static ResultSet resultSet;
    public static Button opButton;
    /**
     * The two lists are parallel: the same index pairs a question nid with its chosen option text.
     */
    public static ArrayList<String> nid_quiz = new ArrayList<String>();
    public static ArrayList<String> OPts = new ArrayList<String>();
    /**
     * TotalCount comes from the count query and is passed on as the total when the quiz is scored.
     */
    public static int TotalCount, attmpt_count, count;

    protected static final int timeout = 600;
    private static Statement statement = null;
    static GridData gridData;
    /**
     * Overwritten for each question row, so submit passes the qtype of the last row read.
     */
    protected static String type;

    /**
     * Question counter starting at 1; after the loop it equals the number of questions plus 1,
     * which the submit check relies on.
     */
    static int i;

    public static void FenviraQuizAction(int qid, Composite compositeBox) throws IOException {

        if (compositeBox.getChildren() != null) {
            for (Control c : compositeBox.getChildren()) {
                c.dispose();
            }
        }

        // These are reset because the static fields would otherwise carry answers over from a
        // previously shown quiz.
        i = 1;
        nid_quiz = new ArrayList<String>();
        OPts = new ArrayList<String>();

        /*
         * Scrollable container for the quiz questions
         */

        final ScrolledComposite composite_Right_scrolled = new ScrolledComposite(compositeBox, SWT.V_SCROLL
                | SWT.H_SCROLL);
        composite_Right_scrolled.setExpandVertical(true);
        composite_Right_scrolled.setExpandHorizontal(true);

        final Composite compositeBox2 = new Composite(composite_Right_scrolled, SWT.NONE);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        compositeBox2.setLayoutData(gridData);

        GridLayout gridLayout = new GridLayout(1, true);
        gridLayout.marginLeft = 40;
        gridLayout.marginRight = 20;
        gridLayout.marginTop = 10;

        compositeBox2.setLayout(gridLayout);

        /*
         * Question list of the quiz
         */

        String query = "SELECT title,nid,options,correct_opt,qtype FROM question_list WHERE qid =" + qid;

        try {
            Connection connection = db_functions.Getconnection();

            statement = connection.createStatement();
            statement.setQueryTimeout(timeout);

            resultSet = statement.executeQuery(query);

            while (resultSet.next()) {
                String quiz_title = resultSet.getString("title");
                // Final, so the selection listener built for this question captures its own nid.
                final String nid = resultSet.getString("nid");
                type = resultSet.getString("qtype");
                String options = resultSet.getString("options");

                Group quizContainer = new Group(compositeBox2, SWT.SHADOW_IN);
                quizContainer.setLayout(new GridLayout(1, false));
                gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
                quizContainer.setLayoutData(gridData);
                quizContainer.setText("Question " + i);

                // keeps one selected option per question
                Listener listener = new Listener() {
                    @Override
                    public void handleEvent(Event event) {
                        Button btn = (Button) event.widget;
                        if (btn.getSelection()) {
                            // Changing an answer removes the old pair and appends the new one,
                            // which keeps the pairing aligned: with [5,7]/[A,C], re-answering
                            // question 5 with B gives [7,5]/[C,B]. Deselection events are ignored
                            // because getSelection() is false for them.
                            int indes = nid_quiz.indexOf(nid);
                            if (indes == -1) {
                                OPts.add(btn.getText());
                                nid_quiz.add(nid);
                            } else {
                                nid_quiz.remove(indes);
                                OPts.remove(indes);
                                OPts.add(btn.getText());
                                nid_quiz.add(nid);
                            }
                        }
                    }
                };

                // Parsed the same way as in FenviraQuizResult_action.CheckResult, so each button's
                // text matches an entry there; for example, ["Red","Blue"] yields two buttons, Red
                // and Blue.
                String stropts = options.replace("\"", "").replace("[", "").replace("]", "");

                Label quiz_title_lbl = new Label(quizContainer, SWT.NONE);
                // Takes the label's default font data and asks SWTResourceManager for the bold
                // variant of the same name and height.
                FontData title_font = quiz_title_lbl.getFont().getFontData()[0];
                quiz_title_lbl.setFont(SWTResourceManager.getFont(title_font.getName(), title_font.getHeight(), SWT.BOLD));
                gridData = new GridData();
                gridData.horizontalIndent = 10;
                gridData.verticalSpan = 8;
                quiz_title_lbl.setLayoutData(gridData);
                quiz_title_lbl.setText(quiz_title);

                for (String option : stropts.split(",")) {
                    // SWT radio buttons that share a parent are mutually exclusive, so each Group
                    // allows one choice.
                    opButton = new Button(quizContainer, SWT.RADIO);
                    opButton.setText(option);
                    opButton.addListener(SWT.Selection, listener);
                    gridData = new GridData();
                    gridData.horizontalIndent = 40;
                    opButton.setLayoutData(gridData);
                }

                i++;
            }

            resultSet.close();
            connection.close();

            Connection conn = db_functions.Getconnection();
            Statement stmt = conn.createStatement();
            stmt.setQueryTimeout(timeout);

            String countQuery = "SELECT count(nid) AS count FROM question_list WHERE qid = " + qid;

            final ResultSet countSet = stmt.executeQuery(countQuery);
            // A COUNT query always returns exactly one row, so this next() lands on it.
            countSet.next();

            TotalCount = countSet.getInt("count");
            stmt.close();
            conn.close();

            /*
             * Submit and cancel buttons
             */

            Label spacelable = new Label(compositeBox2, SWT.NONE);
            spacelable.setText("");

            Composite control = new Composite(compositeBox2, SWT.NONE);
            control.setLayout(new GridLayout(2, true));

            Button submit = new Button(control, SWT.RIGHT_TO_LEFT);
            submit.setText("Submit Quiz");
            submit.addListener(SWT.Selection, new Listener() {

                @Override
                public void handleEvent(Event event) {
                    try {

                        // i - 1 is the number of questions drawn, so with 4 questions i is 5 and 4
                        // answers are required. A quiz with no questions has i equal to 1 and
                        // passes with empty lists.
                        if ((i - 1) == nid_quiz.size()) {
                            UpdateQuiz(nid_quiz, OPts, TotalCount, qid, type);

                        } else {
                            MessageBox dialog = new MessageBox(compositeBox2.getShell());
                            dialog.setText("Error");

                            dialog.setMessage("Please Answer all Quizzes!!.");
                            dialog.open();

                        }

                    } catch (SQLException | IOException e) {
                        e.printStackTrace();
                    }

                }

                private void UpdateQuiz(ArrayList<String> nid_quiz, ArrayList<String> oPts, int totalCount, int qid2,
                        String type2) throws SQLException, IOException {
                    FenviraQuizResult_action.FenviraQuizResultAction(nid_quiz, oPts, compositeBox, totalCount, qid2,
                            type2);

                }

            });
            Button cancel = new Button(control, SWT.PUSH);
            cancel.setText("Cancel Quiz");
            cancel.addListener(SWT.Selection, new Listener() {

                @Override
                public void handleEvent(Event event) {

                    try {
                        // Hands the same qid and content box to
                        // Treecontentaction.FenviraQuizaction; the lists stay as they are until
                        // the next FenviraQuizAction call resets them.
                        Treecontentaction.FenviraQuizaction(qid, compositeBox);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            });

        } catch (SQLException | IOException e) {
            // Shows the error message, and execution still reaches the sizing code below with
            // whatever was built.
            MessageBox box = new MessageBox(compositeBox.getShell(), SWT.ICON_ERROR | SWT.OK);
            box.setText("Error");
            box.setMessage("The quiz could not be loaded: " + e.getMessage());
            box.open();
        }

        composite_Right_scrolled.setContent(compositeBox2);

        // The minimum height is the preferred height of all question groups, so the panel scrolls
        // vertically when they are taller than the viewport.
        Point Size = compositeBox2.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        composite_Right_scrolled.setMinHeight(Size.y);
        composite_Right_scrolled.setMinWidth(composite_Right_scrolled.getParent().getSize().x);
        composite_Right_scrolled.setSize(composite_Right_scrolled.getParent().getSize());

    }

}
