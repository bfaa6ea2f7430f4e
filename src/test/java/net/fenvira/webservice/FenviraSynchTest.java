package net.fenvira.webservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import net.fenvira.Dbactions.db_functions;
import net.fenvira.start.Fenvira;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class FenviraSynchTest {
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

		new FenviraSynch(Display.getDefault(), shell).run();

		assertEquals("greenfield", Fenvira.property("def.ins"));
		assertEquals("greenfield.db", Fenvira.property("data.use"));
		assertTrue(Fenvira.service().activity("101").toString().contains("Content Viewed"));
		assertTrue(Files.readString(new File(greenfield, "text/1111.html").toPath())
				.contains("<h1>Science, second term</h1>"));
		assertEquals(List.of(), Fenvira.query("greenfield", "greenfield.db", "SELECT nid FROM lib_rsrc WHERE nid = 1202"));
		assertEquals(List.of("Riverside Music Circle"),
				Fenvira.query("riverside", "riverside.db", "SELECT name FROM lc_table WHERE gid = 2103"));
		assertTrue(new File(riverside, "text/2115.html").isFile());
		assertEquals(List.of("greenfield.db"), List.of(new File(greenfield, "db").list()));
		assertEquals(List.of("riverside.db"), List.of(new File(riverside, "db").list()));

		String pending = "SELECT count(*) FROM download WHERE devicepath = 0 OR status = 0";
		assertTrue(Fenvira.pump(() -> {
			try {
				return Fenvira.query("greenfield", "greenfield.db", pending).equals(List.of("0"))
						&& Fenvira.query("riverside", "riverside.db", pending).equals(List.of("0"));
			} catch (Exception e) {
				return false;
			}
		}, 120000), "every download arrives");
		byte[] direct = Files.readAllBytes(new File(Fenvira.DATA, "files/video/plant-cells.webm").toPath());
		byte[] lightning = Files.readAllBytes(new File(Fenvira.DATA, "files/lightning/field-trip.webm").toPath());
		assertTrue(java.util.Arrays.equals(direct, Files.readAllBytes(new File(greenfield, "text/plant-cells.webm").toPath())));
		assertTrue(java.util.Arrays.equals(lightning, Files.readAllBytes(new File(riverside, "text/field-trip.webm").toPath())));
		assertTrue(new File(riverside, "text/ltn/field-trip.webm.ltn").isFile());
	}
}
