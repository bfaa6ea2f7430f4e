/*
 * Exercises the course pages of the greenfield institution against its JSON data. The course list
 * must match the data's course names, and a course must show each resource as its name plus Quiz
 * or Video. Each quiz is first cancelled, then answered with the first option everywhere,
 * submitted, scored and logged. The test then checks four more things: an undownloaded video shows
 * one box, a downloaded one opens the media player, back returns to the list, and an empty courses
 * table leaves the handle count on greenfield.db unchanged. Shared helpers come from
 * LearningCirclesTest and QuizTest.
 */
package net.fenvira.tree.action.ui;

import static net.fenvira.start.Fenvira.names;
import static net.fenvira.tree.action.ui.LearningCirclesTest.boxes;
import static net.fenvira.tree.action.ui.LearningCirclesTest.downloaded;
import static net.fenvira.tree.action.ui.LearningCirclesTest.handles;
import static net.fenvira.tree.action.ui.LearningCirclesTest.institution;
import static net.fenvira.tree.action.ui.LearningCirclesTest.opens;
import static net.fenvira.tree.action.ui.LearningCirclesTest.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.fenvira.Dbactions.db_functions;
import net.fenvira.appilication.action.classleaction.FenviraTreeAction;
import net.fenvira.start.Fenvira;
import net.fenvira.start.FenviraHome;
import net.fenvira.tree.action.ui.ContentAction.ClasslecourseplusQuiz_action;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CoursePlusTest {

	@AfterEach
	void close() {
		Fenvira.closeAll();
	}

	@Test
	void courseListsQuizzesAndVideoScoresEachQuizAndPlaysTheVideoOnceDownloaded() throws Exception {
		Fenvira.login("demo", "demo123");
		Fenvira.home();
		Composite content = FenviraHome.content;
		JSONArray courses = institution("greenfield").getJSONArray("courses");
		FenviraTreeAction.FenviraCoursePluss(content);
		assertEquals(names(courses), texts(Fenvira.all(content, Button.class)));

		JSONObject course = courses.getJSONObject(0);
		JSONArray resources = course.getJSONArray("resources");
		Fenvira.click(Fenvira.find(content, Button.class, course.getString("name")));
		assertEquals("Courses -- " + course.getString("name"), FenviraHome.header_label.getText());
		List<String> rows = new ArrayList<String>();
		// Expected labels come in pairs per resource: its name, then Quiz when it has a quiz
		// object, else Video; for example, three resources give six texts.
		for (int i = 0; i < resources.length(); i++) {
			rows.addAll(List.of(resources.getJSONObject(i).getString("name"),
					resources.getJSONObject(i).has("quiz") ? "Quiz" : "Video"));
		}
		assertEquals(rows, texts(Fenvira.all(content, CLabel.class)));

		// The loop keeps the last resource without a quiz as the video for the steps after it, so
		// the course data needs at least one such resource.
		JSONObject video = null;
		for (int i = 0; i < resources.length(); i++) {
			JSONObject resource = resources.getJSONObject(i);
			if (!resource.has("quiz")) {
				video = resource;
				continue;
			}
			JSONObject quiz = resource.getJSONObject("quiz");
			JSONArray questions = quiz.getJSONArray("questions");
			Fenvira.press(Fenvira.find(content, CLabel.class, resource.getString("name")));
			// Cancel Quiz clears every answer given
			for (Group group : Fenvira.all(content, Group.class)) {
				QuizTest.choose(group, 0);
			}
			Fenvira.click(Fenvira.find(content, Button.class, "Cancel Quiz"));
			assertTrue(ClasslecourseplusQuiz_action.nid_quiz.isEmpty());
			assertTrue(Fenvira.all(content, Button.class).stream().noneMatch(Button::getSelection));
			List<Group> groups = Fenvira.all(content, Group.class);
			int correct = 0;
			// Option 0 is always picked, so a question counts as correct exactly when its correct
			// index is 0; for example, correct values 0, 2, 0 give 2.
			for (int q = 0; q < questions.length(); q++) {
				Button radio = Fenvira.all(groups.get(q), Button.class).get(0);
				radio.setSelection(true);
				radio.notifyListeners(SWT.Selection, null);
				correct += questions.getJSONObject(q).getInt("correct") == 0 ? 1 : 0;
			}
			// each answer counted, else Submit would stop on the (unanswered) "Please Answer all" box
			assertEquals(questions.length(), ClasslecourseplusQuiz_action.nid_quiz.size());
			Fenvira.click(Fenvira.find(content, Button.class, "Submit Quiz"));
			List<String> result = texts(Fenvira.all(content, Label.class));
			// The failure message names the resource and lists the labels, so a wrong total can be
			// traced to its quiz.
			assertTrue(result.contains("Total Quiz :" + questions.length()), resource.getString("name") + " " + result);
			assertTrue(result.contains("Total Correct : " + correct), result.toString());
			// Exactly one track_details row must exist under the quiz's quiz_id, and it must hold
			// the same correct count the page showed.
			assertEquals(List.of("Quiz Attempt " + correct), Fenvira.query("", "user_track",
					"SELECT activity || ' ' || correct FROM track_details WHERE nid = " + quiz.getInt("quiz_id")));
			Fenvira.click(Fenvira.find(content, Button.class, "Back to Course"));
			// Back to Course must restore the same rows, because the next pass finds its quiz
			// label by name.
			assertEquals(rows, texts(Fenvira.all(content, CLabel.class)));
		}

		// The counter is set up before the press, so the box for an undownloaded video is counted.
		AtomicInteger answered = Fenvira.answer(true);
		Fenvira.press(Fenvira.find(content, CLabel.class, video.getString("name")));
		assertTrue(Fenvira.pump(() -> answered.get() == 1, 5000), "a video not downloaded yet is \"being Synchronized\"");

		// downloaded copies the file and marks its download row, after which pressing the same
		// video name must open the player.
		downloaded(video.getInt("nid"), video.getJSONObject("file").getString("file"));
		CLabel play = Fenvira.find(content, CLabel.class, video.getString("name"));
		assertTrue(opens("Fenvira Media Player", () -> Fenvira.press(play)));

		Fenvira.click(FenviraHome.back_btn);
		assertEquals(names(courses), texts(Fenvira.all(content, Button.class)));

		// With the courses table emptied, building the list must leave the handle count on
		// greenfield.db as it was before.
		db_functions.Db_insert("DELETE FROM courses");
		long open = handles();
		FenviraTreeAction.FenviraCoursePluss(content);
		assertEquals(open, handles(), "an empty course list releases the database");
	}

	@Test
	void aCourseQuizThatCannotBeReadSaysSo() throws Exception {
		Fenvira.login("demo", "demo123");
		Fenvira.home();
		QuizTest.drop("greenfield", "questions");
		// With questions renamed away, opening the quiz for these ids must show one error box.
		assertEquals(1, boxes(() -> ClasslecourseplusQuiz_action.FenviraQuizAction(1421, FenviraHome.content, 1401)), "an error box");
	}
}
