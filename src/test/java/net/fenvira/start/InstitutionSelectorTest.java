package net.fenvira.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class InstitutionSelectorTest {

	@AfterEach
	void close() {
		Fenvira.closeAll();
	}

	@Test
	void pickingRiversideSwitchesDatabaseAndShowsItsCircles() throws Exception {
		Fenvira.login("demo", "demo123");
		Fenvira.home();
		CLabel selector = Fenvira.all(FenviraHome.Fenvira_home, CLabel.class).get(0);
		assertEquals("greenfield", selector.getText());
		assertEquals(Fenvira.property("def.ins"), selector.getText());

		Event up = new Event();
		up.button = 1;
		selector.notifyListeners(SWT.MouseUp, up);
		Table table = Fenvira.all(FenviraHome.menu, Table.class).get(0);
		assertTrue(FenviraHome.menu.isVisible());
		List<String> items = new ArrayList<String>();
		for (TableItem item : table.getItems()) {
			items.add(item.getText());
		}
		assertEquals(List.of("greenfield", "riverside"), items);
		table.setSelection(items.indexOf("riverside"));
		table.notifyListeners(SWT.Selection, new Event());

		assertEquals("riverside", Fenvira.property("def.ins"));
		assertEquals("riverside.db", Fenvira.property("data.use"));
		assertEquals("riverside", selector.getText());
		assertTrue(FenviraHome.menu.isDisposed());
		JSONObject riverside = new JSONObject(Files.readString(new File(Fenvira.DATA, "service.json").toPath()))
				.getJSONObject("institutions").getJSONObject("riverside");
		List<String> circles = new ArrayList<String>();
		riverside.getJSONArray("circles").forEach(circle -> circles.add(((JSONObject) circle).getString("name")));
		List<String> shown = new ArrayList<String>();
		Fenvira.all(FenviraHome.content, Button.class).forEach(button -> shown.add(button.getText()));
		assertEquals(circles, shown);
		assertEquals("Learning Circles", FenviraHome.header_label.getText());
	}
}
