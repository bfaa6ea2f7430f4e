/*
 * Drives the Ask page from the home screen. Before each test, openAsk logs in as demo and opens
 * the page, then keeps its text fields and Ask button in instance fields that each test uses. The
 * tests fill the fields and press Ask, then check three things: the askq table of greenfield.db,
 * the faq rows of the user_track log, and how many message boxes were answered.
 */
package net.fenvira.tree.action.ui;

import static net.fenvira.tree.action.ui.LearningCirclesTest.boxes;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.fenvira.Dbactions.db_functions;
import net.fenvira.start.Fenvira;
import net.fenvira.start.FenviraHome;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AskTest {
	private List<Text> fields;
	private Button ask;

	@BeforeEach
	void openAsk() throws Exception {
		Fenvira.login("demo", "demo123");
		Shell home = Fenvira.home();
		List<Button> left = Fenvira.all(home, Button.class);
		// Keeps only the buttons that have an image and sorts them top to bottom by y, so index 4
		// is the fifth image button down; a change to that layout would open another page.
		left.removeIf(button -> button.getImage() == null);
		left.sort(Comparator.comparingInt(button -> button.getBounds().y));
		Fenvira.click(left.get(4));
		fields = Fenvira.all(FenviraHome.content, Text.class);
		ask = Fenvira.find(FenviraHome.content, Button.class, "Ask");
	}

	@AfterEach
	void close() {
		Fenvira.closeAll();
	}

	@Test
	void questionIsStoredAndLogged() throws Exception {
		fields.get(0).setText("Why do leaves change colour?");
		fields.get(1).setText("Biology");
		fields.get(2).setText("In autumn the leaves\nturn red.");
		AtomicInteger answered = Fenvira.answer(true);
		Fenvira.click(ask);
		Fenvira.pump(() -> answered.get() > 0, 5000);

		// Looks up the demo user's uid in the data's users array; if several entries share the
		// name, the last one wins.
		String uid = "";
		for (Object user : Fenvira.data().getJSONArray("users")) {
			uid = ((JSONObject) user).getString("username").equals("demo") ? ((JSONObject) user).getString("uid") : uid;
		}
		assertEquals(1, answered.get());
		// The query joins uid, title, subject, message and flag with '|', so the newline in the
		// message must survive storage and a new question must have flag 0.
		assertEquals(List.of(uid + "|Why do leaves change colour?|Biology|In autumn the leaves\nturn red.|0"),
				Fenvira.query("greenfield", "greenfield.db", "SELECT uid||'|'||title||'|'||subject||'|'||message||'|'||flag FROM askq"));
		List<String> logged = Fenvira.query("", "user_track",
				"SELECT nid||'|'||type||'|'||activity||'|'||db||'|'||result FROM track_details WHERE type = 'faq'");
		assertEquals(1, logged.size());
		// The result column starts with a JSON object. The text before the first '{' checks nid 0,
		// the type, the activity and the db, and the rest is parsed to read back title,
		// subjectArea and description.
		assertEquals("0|faq|node created|greenfield.db|", logged.get(0).substring(0, logged.get(0).indexOf('{')));
		JSONObject result = new JSONObject(logged.get(0).substring(logged.get(0).indexOf('{')));
		assertEquals("Why do leaves change colour?|Biology|In autumn the leaves\nturn red.",
				result.getString("title") + "|" + result.getString("subjectArea") + "|" + result.getString("description"));
		// After a save all three fields are cleared, so joining them leaves only the two
		// separators.
		assertEquals("||", fields.get(0).getText() + "|" + fields.get(1).getText() + "|" + fields.get(2).getText());
	}

	@Test
	void anEmptyFieldStoresNothing() throws Exception {
		fields.get(0).setText("Why do leaves change colour?");
		fields.get(1).setText("Biology");
		AtomicInteger answered = Fenvira.answer(true);
		Fenvira.click(ask);
		Fenvira.pump(() -> answered.get() > 0, 5000);

		// A box is still answered, but with the message field left empty neither askq nor the faq
		// log gains a row.
		assertEquals(1, answered.get());
		assertEquals(List.of("0"), Fenvira.query("greenfield", "greenfield.db", "SELECT count(*) FROM askq"));
		assertEquals(List.of("0"), Fenvira.query("", "user_track", "SELECT count(*) FROM track_details WHERE type = 'faq'"));
	}

	@Test
	void aQuestionThatCannotBeSavedSaysSo() throws Exception {
		// Dropping askq makes the insert fail, and the page must report that with exactly one box.
		db_functions.Db_insert("DROP TABLE askq");
		fields.get(0).setText("Why do leaves change colour?");
		fields.get(1).setText("Biology");
		fields.get(2).setText("In autumn.");
		assertEquals(1, boxes(() -> Fenvira.click(ask)));
	}
}
