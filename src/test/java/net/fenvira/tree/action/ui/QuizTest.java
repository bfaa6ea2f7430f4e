/*
 * Tests the quiz pages of the riverside institution. The list must show each quiz's question count
 * and whether it was attempted. A submit with one question unanswered shows a box and keeps the
 * page, while a full submit shows the totals, logs the correct and wrong counts, and marks every
 * option in View Answers. The second test renames question_list away and expects one error box
 * from each of three entry points. withMarks swaps the base folder for one whose mark images are
 * 1, 2 and 3 pixels wide, so the marks can be told apart by width.
 */
package net.fenvira.tree.action.ui;

import static net.fenvira.start.Fenvira.names;
import static net.fenvira.tree.action.ui.LearningCirclesTest.institution;
import static net.fenvira.tree.action.ui.LearningCirclesTest.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.fenvira.appilication.action.classleaction.FenviraTreeAction;
import net.fenvira.start.Fenvira;
import net.fenvira.start.FenviraHome;
import net.fenvira.tree.action.ui.ContentAction.FenviraQuiz_action;
import net.fenvira.tree.action.ui.ContentAction.QuizAnswerViewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class QuizTest {
	private static final String USER_DIR = System.getProperty("user.dir");

	@AfterEach
	void close() {
		Fenvira.closeAll();
	}

	@Test
	void quizNeedsEveryAnswerThenScoresMarksAndRecordsTheAttempt() throws Exception {
		Fenvira.login("demo", "demo123");
		Fenvira.home();
		// riverside's first quiz has options shared between its questions
		CLabel selector = Fenvira.find(FenviraHome.Fenvira_home, CLabel.class, "greenfield");
		selector.notifyListeners(SWT.MouseUp, new Event());
		Table institutions = Fenvira.all(FenviraHome.menu, Table.class).get(0);
		institutions.setSelection(1);
		Fenvira.click(institutions);
		Composite content = FenviraHome.content;
		JSONArray quizzes = institution("riverside").getJSONArray("quizzes");
		FenviraTreeAction.FenviraQuiz(content);

		assertEquals(names(quizzes), texts(Fenvira.all(content, CLabel.class)));
		assertEquals(rows(quizzes, "No", "No"), texts(Fenvira.all(content, Label.class)));

		JSONObject quiz = quizzes.getJSONObject(0);
		JSONArray questions = quiz.getJSONArray("questions");
		Fenvira.press(Fenvira.find(content, CLabel.class, quiz.getString("name")));
		assertEquals("Quizzes -- " + quiz.getString("name"), FenviraHome.header_label.getText());
		assertTrue(FenviraHome.back_btn.getVisible());

		// The option chosen per question, by index; indexing it by question assumes the quiz has
		// exactly two questions.
		int[] chosen = { 0, 2 };
		List<Group> groups = Fenvira.all(content, Group.class);
		// All questions but the last are answered, so the first submit must be refused.
		for (int q = 0; q < questions.length() - 1; q++) {
			choose(groups.get(q), chosen[q]);
		}
		AtomicInteger answered = Fenvira.answer(true);
		Fenvira.click(Fenvira.find(content, Button.class, "Submit Quiz"));
		assertTrue(Fenvira.pump(() -> answered.get() == 1, 5000), "Please Answer all Quizzes!!.");
		// The refused submit must leave every question group on the page.
		assertEquals(questions.length(), Fenvira.all(content, Group.class).size());

		choose(groups.get(questions.length() - 1), chosen[questions.length() - 1]);
		Fenvira.click(Fenvira.find(content, Button.class, "Submit Quiz"));
		int correct = 0;
		// A question is correct when its correct index equals the chosen one; for example, correct
		// values 0 and 1 against choices 0 and 2 give 1 correct and 1 wrong.
		for (int q = 0; q < questions.length(); q++) {
			correct += questions.getJSONObject(q).getInt("correct") == chosen[q] ? 1 : 0;
		}
		List<String> result = texts(Fenvira.all(content, Label.class));
		assertTrue(result.contains("Total Quiz :" + questions.length()), result.toString());
		assertTrue(result.contains("Total Correct : " + correct), result.toString());
		assertEquals(List.of("Quiz Attempt " + correct + " " + (questions.length() - correct)),
				Fenvira.query("", "user_track", "SELECT activity || ' ' || correct || ' ' || wrong FROM track_details WHERE nid = "
						+ quiz.getInt("qid")));

		withMarks(() -> Fenvira.click(Fenvira.find(content, Button.class, "View Answers")));
		groups = Fenvira.all(content, Group.class);
		for (int q = 0; q < questions.length(); q++) {
			JSONObject question = questions.getJSONObject(q);
			List<CLabel> options = Fenvira.all(groups.get(q), CLabel.class);
			for (int s = 0; s < options.size(); s++) {
				// Expected image width per option: 3 for the correct one, 2 for a chosen wrong
				// one, 1 for the rest; a correct choice shows only width 3.
				int mark = s == question.getInt("correct") ? 3 : s == chosen[q] ? 2 : 1;
				assertEquals(mark, options.get(s).getImage().getBounds().width, question.getString("title") + " " + s);
			}
		}

		Fenvira.click(Fenvira.find(content, Button.class, "Cancel"));
		// After Cancel the list must show the first quiz as attempted and the second as not.
		assertEquals(rows(quizzes, "Yes", "No"), texts(Fenvira.all(content, Label.class)));
	}

	@Test
	void quizPagesThatCannotBeReadSaySo() throws Throwable {
		Fenvira.login("demo", "demo123");
		Fenvira.home();
		drop("greenfield", "question_list");
		Composite content = FenviraHome.content;
		// With question_list gone, each of these three must show one error box, and a fresh
		// counter is set up for each.
		Executable[] pages = { () -> FenviraTreeAction.FenviraQuiz(content),
				() -> FenviraQuiz_action.FenviraQuizAction(1301, content),
				() -> new QuizAnswerViewer(1301, content, new ArrayList<String>(), new ArrayList<String>()) };
		for (Executable page : pages) {
			AtomicInteger answered = Fenvira.answer(true);
			page.execute();
			assertTrue(Fenvira.pump(() -> answered.get() == 1, 5000), "an error box");
		}
	}

	/** Takes the table out of the institution's database, as one that cannot be read. */
	static void drop(String root, String table) throws Exception {
		// Renames the table instead of dropping it; because the new name is always gone, only one
		// table per institution can be taken out this way.
		Fenvira.exec(root, "ALTER TABLE " + table + " RENAME TO gone");
	}

	static void choose(Group question, int option) {
		// Selects the radio at the option index and fires Selection itself, since SWT's
		// setSelection sends no event.
		Button radio = Fenvira.all(question, Button.class).get(option);
		radio.setSelection(true);
		radio.notifyListeners(SWT.Selection, null);
	}

	private static List<String> rows(JSONArray quizzes, String... attempted) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < quizzes.length(); i++) {
			// Adds two cells per quiz, its question count and the attempted text at that index, so
			// attempted needs one entry per quiz.
			rows.addAll(List.of("" + quizzes.getJSONObject(i).getJSONArray("questions").length(), attempted[i]));
		}
		return rows;
	}

	/**
	 * Runs the step with the program's base folder (user.dir and base.path, which the code compares)
	 * moved to one whose art has empty, cross and tick 1, 2 and 3 pixels wide, to tell them apart.
	 */
	private static void withMarks(Runnable step) throws Exception {
		// Writes three one-row PNG images, 1 to 3 pixels wide, under marks/images/application in
		// the temp folder.
		File dir = new File(System.getProperty("java.io.tmpdir"), "marks");
		File art = new File(dir, "images/application");
		art.mkdirs();
		String[] marks = { "empty", "cross", "tick" };
		for (int i = 0; i < marks.length; i++) {
			ImageLoader loader = new ImageLoader();
			loader.data = new ImageData[] { new ImageData(i + 1, 1, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF)) };
			loader.save(new File(art, marks[i] + ".png").getPath(), SWT.IMAGE_PNG);
		}
		File system = new File(System.getProperty("java.io.tmpdir"), "system.properties");
		String properties = Files.readString(system.toPath());
		// Points base.path in the temp system.properties at the marks folder; the replace only
		// matches a base.path equal to the starting user.dir.
		Files.writeString(system.toPath(), properties.replace("base.path=" + USER_DIR, "base.path=" + dir));
		System.setProperty("user.dir", dir.getPath());
		try {
			step.run();
		} finally {
			System.setProperty("user.dir", USER_DIR);
			Files.writeString(system.toPath(), properties);
		}
	}
}
