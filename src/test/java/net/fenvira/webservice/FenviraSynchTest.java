/*
 * Runs FenviraSynch and SynchDownloadAct against the service data and checks their effects. The
 * first test logs an activity, edits the service data and adds an old course before synchronizing.
 * It then checks the course_list ids sent, the default institution, the activity the service
 * received, the changed page, the removed library item, the new riverside circle, one database
 * file per institution, and that every download arrives byte for byte with no handle left open.
 * The second test drops tables to check empty id lists, one box and unchanged defaults, the third
 * runs the downloader thread alone, and restore writes service.json back after each test.
 */
package net.fenvira.webservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.fenvira.DownloadActivity.SynchDownloadAct;
import net.fenvira.Dbactions.db_functions;
import net.fenvira.start.Fenvira;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class FenviraSynchTest {
	/**
	 * Holds service.json as it was before editing, or null when a test did not edit it, so restore
	 * writes it back only when needed.
	 */
	private String original;

	@AfterEach
	void restore() throws Exception {
		if (original != null) {
			Files.writeString(new File(Fenvira.DATA, "service.json").toPath(), original);
		}
		Fenvira.closeAll();
	}

	@Test
	void synchronizeSendsTheLogAppliesEachInstitutionsChangesAndDownloads() throws Exception {
		Fenvira.login("demo", "demo123");
		db_functions.trackUpdate(1111, "text", "Content Viewed", 0, 0, null);
		// Read before editData so the file can be restored even if a later assertion fails.
		original = Files.readString(new File(Fenvira.DATA, "service.json").toPath());
		Fenvira.editData(data -> {
			JSONObject greenfield = data.getJSONObject("institutions").getJSONObject("greenfield");
			greenfield.getJSONArray("circles").getJSONObject(0).getJSONArray("resources").getJSONObject(0)
					.put("html", "<h1>Science, second term</h1>");
			greenfield.getJSONArray("library").remove(1);
			data.getJSONObject("institutions").getJSONObject("riverside").getJSONArray("circles")
					.put(new JSONObject().put("gid", 2103).put("name", "Riverside Music Circle").put("resources",
							new JSONArray().put(new JSONObject().put("nid", 2115).put("name", "Folk songs")
									.put("type", "text").put("html", "<p>Folk songs of the river</p>"))));
		});
		File greenfield = Fenvira.institution("greenfield"), riverside = Fenvira.institution("riverside");
		Shell shell = new Shell();
		// An extra course with one resource, so the sent course_list must group the resources
		// under each course.
		Fenvira.exec("greenfield", "INSERT INTO courses(gid, name) VALUES (1402, 'Old course')", "INSERT INTO course_resource(gid, nid) VALUES (1402, 1414)");

		new FenviraSynch(Display.getDefault(), shell).run();

		// org.json parses this unquoted JSON text; similar ignores the key order inside objects
		// but keeps the order of array elements.
		assertTrue(new JSONArray("[{course:1401,resource:[{nid:1411},{nid:1412},{nid:1413}]},{course:1402,resource:[{nid:1414}]}]")
				.similar(sent("greenfield.db", "course_list")), "each course with its own resources");

		assertEquals("greenfield", Fenvira.property("def.ins"));
		assertEquals("greenfield.db", Fenvira.property("data.use"));
		assertTrue(Fenvira.service().activity("101").toString().contains("Content Viewed"));
		assertTrue(Files.readString(new File(greenfield, "text/1111.html").toPath())
				.contains("<h1>Science, second term</h1>"));
		assertEquals(List.of(), Fenvira.query("greenfield", "greenfield.db", "SELECT nid FROM lib_rsrc WHERE nid = 1202"));
		assertEquals(List.of("Riverside Music Circle"),
				Fenvira.query("riverside", "riverside.db", "SELECT name FROM lc_table WHERE gid = 2103"));
		assertTrue(new File(riverside, "text/2115.html").isFile());
		// Each db folder must hold only the one database file.
		assertEquals(List.of("greenfield.db"), List.of(new File(greenfield, "db").list()));
		assertEquals(List.of("riverside.db"), List.of(new File(riverside, "db").list()));

		// The downloads are waited for by polling arrived with a limit of 120000 before the files
		// are compared.
		assertTrue(Fenvira.pump(FenviraSynchTest::arrived, 120000), "every download arrives");
		assertTrue(Fenvira.pump(() -> Fenvira.handles("greenfield.db") == 0, 10000), "no connection left open");
		byte[] direct = Files.readAllBytes(new File(Fenvira.DATA, "files/video/plant-cells.webm").toPath());
		byte[] lightning = Files.readAllBytes(new File(Fenvira.DATA, "files/lightning/field-trip.webm").toPath());
		assertTrue(java.util.Arrays.equals(direct, Files.readAllBytes(new File(greenfield, "text/plant-cells.webm").toPath())));
		assertTrue(java.util.Arrays.equals(lightning, Files.readAllBytes(new File(riverside, "text/field-trip.webm").toPath())));
		assertTrue(new File(riverside, "text/ltn/field-trip.webm.ltn").isFile());
	}

	@Test
	void databasesMissingTablesSendNoOtherIdsAndAFailureIsShownAndUndone() throws Exception {
		Fenvira.login("demo", "demo123");
		Fenvira.exec("greenfield", "DROP TABLE question_list");
		Fenvira.exec("riverside", "DROP TABLE quiz_list", "DROP TABLE lc_table");
		AtomicInteger answered = Fenvira.answer(true);

		new FenviraSynch(Display.getDefault(), new Shell()).run();

		assertTrue(Fenvira.pump(() -> answered.get() == 1, 30000), "the failure is shown");
		// For a missing table an empty array must be sent; sent returns null only when no entry
		// exists at all.
		assertEquals(0, sent("greenfield.db", "question_list").length());
		assertEquals(0, sent("riverside.db", "quiz_list").length());
		assertEquals("greenfield", Fenvira.property("def.ins"));
		assertEquals("greenfield.db", Fenvira.property("data.use"));
		assertTrue(Fenvira.pump(FenviraSynchTest::arrived, 120000), "the downloads still arrive");
	}

	@Test
	void theSynchDownloaderFetchesOnItsOwnThreadAndMarksTheFiles() throws Exception {
		Fenvira.login("demo", "demo123");
		Thread downloader = new SynchDownloadAct(Display.getDefault(), new Shell());
		downloader.start();
		// Waits at most 60000 for the thread, after which no row with devicepath 0 and an empty
		// ltn may remain.
		downloader.join(60000);
		assertEquals(List.of("0"), Fenvira.query("greenfield", "greenfield.db", "SELECT count(*) FROM download WHERE devicepath = 0 AND ltn = ''"));
	}

	private static boolean arrived() {
		// A row is pending while devicepath or status is still 0, and both databases must reach a
		// count of 0.
		String pending = "SELECT count(*) FROM download WHERE devicepath = 0 OR status = 0";
		try {
			return Fenvira.query("greenfield", "greenfield.db", pending).equals(List.of("0"))
					&& Fenvira.query("riverside", "riverside.db", pending).equals(List.of("0"));
		} catch (Exception e) {
			// A query that throws counts as not arrived yet, so polling goes on.
			return false;
		}
	}

	private static JSONArray sent(String db, String table) {
		// Returns the nid array of the first entry in FenviraSynch.datas whose db and table match,
		// or null if none does.
		for (Object detail : FenviraSynch.datas) {
			if (((JSONObject) detail).getString("db").equals(db) && ((JSONObject) detail).getString("table").equals(table)) {
				return ((JSONObject) detail).getJSONArray("nid");
			}
		}
		return null;
	}
}
