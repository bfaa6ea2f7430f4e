/*
 * Checks the institution switch on a home window opened without its own event loop. A mouse-up on
 * the selector label opens a menu with a table of institutions. Choosing one updates the def.ins
 * and data.use properties, the selector and institution labels, and the circles listed in the
 * content area.
 */
package net.fenvira.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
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
		// Held now and read again at the end, so this same label must change its text to
		// RIVERSIDE.
		Label institution = Fenvira.find(FenviraHome.Fenvira_home, Label.class, "GREENFIELD");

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
		// setSelection sends no Selection event, so the listener is notified by hand.
		table.notifyListeners(SWT.Selection, new Event());

		assertEquals("riverside", Fenvira.property("def.ins"));
		assertEquals("riverside.db", Fenvira.property("data.use"));
		assertEquals("riverside", selector.getText());
		assertTrue(FenviraHome.menu.isDisposed());
		// The expected circle names come from the service's data for riverside, in the same order.
		List<String> circles = Fenvira.names(Fenvira.data().getJSONObject("institutions").getJSONObject("riverside").getJSONArray("circles"));
		List<String> shown = new ArrayList<String>();
		Fenvira.all(FenviraHome.content, Button.class).forEach(button -> shown.add(button.getText()));
		assertEquals(circles, shown);
		assertEquals("Learning Circles", FenviraHome.header_label.getText());
		assertEquals("RIVERSIDE", institution.getText());
	}
}
