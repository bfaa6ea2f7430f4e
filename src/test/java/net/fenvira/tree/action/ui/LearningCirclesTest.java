/*
 * Tests the Learning Circles pages and holds the static helpers the other UI tests import. The
 * helpers count message boxes, check that a window opens, capture what the Content Viewer shows,
 * mark a file as downloaded, read an institution from the JSON data and count open handles on
 * greenfield.db. The first test walks the circle list, a circle's resource table, the viewer for a
 * text resource with attachments and its log row, back navigation, and video playback. The second
 * drops tables in turn to force error boxes, then empties lc_table to check that the database is
 * released.
 */
package net.fenvira.tree.action.ui;

import static net.fenvira.start.Fenvira.names;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import net.fenvira.Dbactions.db_functions;
import net.fenvira.appilication.action.classleaction.FenviraTreeAction;
import net.fenvira.start.Fenvira;
import net.fenvira.start.FenviraHome;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Table;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LearningCirclesTest {

	@AfterEach
	void close() {
		Fenvira.closeAll();
	}

	@Test
	void circleListsItsResourcesAndATextOneOpensTheContentViewerAndIsLogged() throws Exception {
		Fenvira.login("demo", "demo123");
		Fenvira.home();
		Composite content = FenviraHome.content;
		JSONArray circles = institution("greenfield").getJSONArray("circles");
		// lc_listener builds the circle list into content, while the header and back button are
		// read from FenviraHome's static fields.
		FenviraTreeAction.lc_listener(content);

		assertEquals(names(circles), texts(Fenvira.all(content, Button.class)));
		assertEquals("Learning Circles", FenviraHome.header_label.getText());
		assertFalse(FenviraHome.back_btn.getVisible());

		JSONObject circle = circles.getJSONObject(0);
		JSONArray resources = circle.getJSONArray("resources");
		Fenvira.click(Fenvira.find(content, Button.class, circle.getString("name")));
		Table table = Fenvira.all(content, Table.class).get(0);
		List<String> columns = new ArrayList<String>();
		for (TableColumn column : table.getColumns()) {
			columns.add(column.getText());
		}
		assertEquals(List.of("Title", "Type", "Attachment"), columns);
		assertEquals(names(resources), texts(Fenvira.all(content, CLabel.class)));
		List<String> cells = new ArrayList<String>();
		// Each resource adds two cells: Text and No for type text, otherwise Text Attachment and
		// Yes; for example, a text resource then any other type gives Text, No, Text Attachment,
		// Yes.
		for (int i = 0; i < resources.length(); i++) {
			boolean text = resources.getJSONObject(i).getString("type").equals("text");
			cells.addAll(List.of(text ? "Text" : "Text Attachment", text ? "No" : "Yes"));
		}
		assertEquals(cells, texts(Fenvira.all(content, Label.class)));
		assertEquals("Learning Circles -- " + circle.getString("name"), FenviraHome.header_label.getText());
		assertTrue(FenviraHome.back_btn.getVisible());

		// The second resource of the first circle must carry a files array, because its attachment
		// names are expected after the page URL.
		JSONObject attached = resources.getJSONObject(1);
		int nid = attached.getInt("nid");
		List<String> viewer = viewer(() -> Fenvira.press(Fenvira.find(content, CLabel.class, attached.getString("name"))));

		// The expected viewer content is the file URL of text/<nid>.html under the institution
		// folder, then the base name of each attached file in data order.
		List<String> files = new ArrayList<String>();
		files.add("file://" + new File(Fenvira.institution("greenfield"), "text/" + nid + ".html").getAbsolutePath());
		for (Object file : attached.getJSONArray("files")) {
			files.add(new File(file.toString()).getName());
		}
		assertEquals(files, viewer);
		// Viewing the resource must leave exactly one Content Viewed row under its nid.
		assertEquals(List.of("Content Viewed"),
				Fenvira.query("", "user_track", "SELECT activity FROM track_details WHERE nid = " + nid));

		Fenvira.click(FenviraHome.back_btn);
		assertEquals(names(circles), texts(Fenvira.all(content, Button.class)));
		assertEquals("Learning Circles", FenviraHome.header_label.getText());

		JSONObject video = circles.getJSONObject(1).getJSONArray("resources").getJSONObject(0);
		// The video is the first resource of the second circle, and it is marked downloaded before
		// that circle is opened.
		downloaded(video.getInt("nid"), video.getJSONArray("files").getString(0));
		Fenvira.click(Fenvira.find(content, Button.class, circles.getJSONObject(1).getString("name")));
		// Handles are counted after the circle page is built, so only the playback step is
		// measured.
		long open = handles();
		assertTrue(opens("Fenvira Media Player", () -> Fenvira.press(Fenvira.find(content, CLabel.class, video.getString("name")))));
		assertEquals(open, handles(), "playing a video releases the database");
	}

	@Test
	void databaseFailuresAreShownAndAnEmptyListReleasesTheDatabase() throws Exception {
		Fenvira.login("demo", "demo123");
		Fenvira.home();
		Composite content = FenviraHome.content;
		JSONObject circle = institution("greenfield").getJSONArray("circles").getJSONObject(1);
		FenviraTreeAction.lc_listener(content);
		Fenvira.click(Fenvira.find(content, Button.class, circle.getString("name")));
		CLabel video = Fenvira.find(content, CLabel.class, circle.getJSONArray("resources").getJSONObject(0).getString("name"));
		// The label was found while rsrc_attachment still existed, so the press is the step that
		// meets the missing table.
		db_functions.Db_insert("DROP TABLE rsrc_attachment");
		assertEquals(1, boxes(() -> Fenvira.press(video)), "a resource that cannot be opened says so");

		// With lc_rsrc gone the circle list is rebuilt, then opening the circle must show one box.
		db_functions.Db_insert("DROP TABLE lc_rsrc");
		FenviraTreeAction.lc_listener(content);
		assertEquals(1, boxes(() -> Fenvira.click(Fenvira.find(content, Button.class, circle.getString("name")))), "a circle that cannot be loaded says so");

		db_functions.Db_insert("DELETE FROM lc_table");
		long open = handles();
		FenviraTreeAction.lc_listener(content);
		assertEquals(open, handles(), "an empty list releases the database");
	}

	/** The program's open files on the institution's database. */
	static long handles() {
		return Fenvira.handles("greenfield.db");
	}

	/** How many message boxes the step shows (each answered with OK). */
	static int boxes(Runnable step) {
		// The counter is set up before the step, so boxes shown while the step runs are counted;
		// pump is then given 5000 as its limit to wait for the first one.
		AtomicInteger answered = Fenvira.answer(true);
		step.run();
		Fenvira.pump(() -> answered.get() > 0, 5000);
		return answered.get();
	}

	/** What Synchronize leaves once a file has come: the file in text/, its download row marked done. */
	static void downloaded(int nid, String file) throws Exception {
		// Copies the file from DATA's files folder into the institution's text folder under its
		// base name; Files.copy without options throws if the target already exists.
		Files.copy(new File(Fenvira.DATA, "files/" + file).toPath(),
				new File(Fenvira.institution("greenfield"), "text/" + new File(file).getName()).toPath());
		// Setting both devicepath and status to 1 is the state that FenviraSynchTest.arrived
		// treats as no longer pending.
		db_functions.Db_insert("UPDATE download SET devicepath = 1, status = 1 WHERE nid = " + nid);
	}

	/** Whether the step opens a window of the title (closed again once open). */
	static boolean opens(String title, Runnable step) {
		AtomicBoolean opened = new AtomicBoolean();
		// The callback is registered before the step runs, so the window is caught and closed as
		// soon as it appears; the flag records only whether that happened.
		Fenvira.when(() -> Fenvira.shell(title) != null, () -> {
			opened.set(true);
			Fenvira.close(Fenvira.shell(title));
		});
		step.run();
		return opened.get();
	}

	/** The page and the attachments that the Content Viewer shows once the step opens it (closed again). */
	static List<String> viewer(Runnable step) {
		List<String> viewer = new ArrayList<String>();
		Fenvira.when(() -> Fenvira.shell("Content Viewer") != null, () -> {
			Shell shell = Fenvira.shell("Content Viewer");
			// Records the Browser URL first, then the CLabel texts, the same order in which the
			// tests build their expected lists.
			viewer.add(Fenvira.all(shell, Browser.class).get(0).getUrl());
			viewer.addAll(texts(Fenvira.all(shell, CLabel.class)));
			Fenvira.close(shell);
		});
		step.run();
		return viewer;
	}

	/** An institution of the stand-in's data. */
	static JSONObject institution(String root) throws Exception {
		// Reads institutions.<root> from the JSON returned by Fenvira.data.
		return Fenvira.data().getJSONObject("institutions").getJSONObject(root);
	}

	static List<String> texts(List<? extends org.eclipse.swt.widgets.Control> controls) {
		// Maps each control through Fenvira.text and keeps the list order.
		return controls.stream().map(Fenvira::text).collect(Collectors.toList());
	}
}
