/*
 * Checks the greenfield Library page: each resource must show its name, a type taken from its
 * first file's extension, and a viewed flag. Viewing the first resource opens the Content Viewer
 * on its page and, once the list is rebuilt, turns its flag to Yes. Several presses must each show
 * one box: an unsynchronized attachment inside the viewer, an undownloaded video, and a video
 * whose download table is gone. A downloaded audio opens the media player, and none of the video
 * steps or the rebuild of an empty library may change the handle count on greenfield.db.
 */
package net.fenvira.tree.action.ui;

import static net.fenvira.start.Fenvira.names;
import static net.fenvira.tree.action.ui.LearningCirclesTest.boxes;
import static net.fenvira.tree.action.ui.LearningCirclesTest.downloaded;
import static net.fenvira.tree.action.ui.LearningCirclesTest.handles;
import static net.fenvira.tree.action.ui.LearningCirclesTest.institution;
import static net.fenvira.tree.action.ui.LearningCirclesTest.opens;
import static net.fenvira.tree.action.ui.LearningCirclesTest.texts;
import static net.fenvira.tree.action.ui.LearningCirclesTest.viewer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.fenvira.Dbactions.db_functions;
import net.fenvira.appilication.action.classleaction.FenviraTreeAction;
import net.fenvira.start.Fenvira;
import net.fenvira.start.FenviraHome;

import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LibraryTest {
	/**
	 * Maps a file extension to its Type label; the "" key covers a resource without files, for
	 * which rows uses an empty name.
	 */
	private static final Map<String, String> TYPES = Map.of("", "HTML", "pdf", "PDF", "webm", "Video", "ogg", "Audio");

	@AfterEach
	void close() {
		Fenvira.closeAll();
	}

	@Test
	void resourcesShowTypeAndViewedTextOpensTheViewerAndAMissingAttachmentSaysSo() throws Exception {
		Fenvira.login("demo", "demo123");
		Fenvira.home();
		Composite content = FenviraHome.content;
		JSONArray library = institution("greenfield").getJSONArray("library");
		FenviraTreeAction.FenviraLibrary(content);

		assertEquals("Library", FenviraHome.header_label.getText());
		assertEquals(names(library), texts(Fenvira.all(content, CLabel.class)));
		assertEquals(rows(library, -1), texts(Fenvira.all(content, Label.class)));

		JSONObject text = library.getJSONObject(0);
		List<String> viewer = viewer(() -> Fenvira.press(Fenvira.find(content, CLabel.class, text.getString("name"))));
		File page = new File(Fenvira.institution("greenfield"), "text/" + text.getInt("nid") + ".html");
		assertEquals(List.of("file://" + page.getAbsolutePath()), viewer);

		// The list is rebuilt so that the viewed flag of index 0 is read fresh after viewing.
		FenviraTreeAction.FenviraLibrary(content);
		assertEquals(rows(library, 0), texts(Fenvira.all(content, Label.class)));

		JSONObject document = library.getJSONObject(1);
		String file = new File(document.getJSONArray("files").getString(0)).getName();
		// Starts at -1 so that a viewer that never opened can be told apart from one that opened
		// but showed no box (0).
		AtomicInteger answered = new AtomicInteger(-1);
		// While the viewer is open, the callback presses the attachment label inside it, waits for
		// its box, stores the count and closes the viewer.
		Fenvira.when(() -> Fenvira.shell("Content Viewer") != null, () -> {
			Shell shell = Fenvira.shell("Content Viewer");
			answered.set(0);
			AtomicInteger box = Fenvira.answer(true);
			Fenvira.press(Fenvira.find(shell, CLabel.class, file));
			Fenvira.pump(() -> box.get() == 1, 5000);
			answered.set(box.get());
			Fenvira.close(shell);
		});
		Fenvira.press(Fenvira.find(content, CLabel.class, document.getString("name")));
		assertEquals(1, answered.get(), "a file not yet synchronized shows the \"being Synchronized\" box");

		// Indexes 2 and 3 of the library data are expected to be the video and the audio.
		JSONObject audio = library.getJSONObject(3);
		downloaded(audio.getInt("nid"), audio.getJSONArray("files").getString(0));
		assertTrue(opens("Fenvira Media Player", () -> Fenvira.press(Fenvira.find(content, CLabel.class, audio.getString("name")))));

		CLabel video = Fenvira.find(content, CLabel.class, library.getJSONObject(2).getString("name"));
		long open = handles();
		assertEquals(1, boxes(() -> Fenvira.press(video)), "a video not downloaded yet is \"being Synchronized\"");
		assertEquals(open, handles(), "opening a video releases the database");
		db_functions.Db_insert("DROP TABLE download");
		assertEquals(1, boxes(() -> Fenvira.press(video)), "a video that cannot be looked up says so");
		assertEquals(open, handles(), "a failed look-up releases the database");
		db_functions.Db_insert("DELETE FROM lib_rsrc");
		FenviraTreeAction.FenviraLibrary(content);
		assertEquals(open, handles(), "an empty library releases the database");
	}

	/** Type and viewed of each resource; only the one at index viewed has been viewed. */
	private static List<String> rows(JSONArray library, int viewed) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < library.length(); i++) {
			JSONArray files = library.getJSONObject(i).optJSONArray("files");
			String name = files == null ? "" : files.getString(0);
			// Takes the text after the last dot, and lastIndexOf gives -1 when there is none, so
			// the whole name is used; for example, a.pdf gives pdf and an empty name gives "",
			// which maps to HTML.
			rows.add(TYPES.get(name.substring(name.lastIndexOf('.') + 1)));
			rows.add(i == viewed ? "Yes" : "No");
		}
		return rows;
	}
}
