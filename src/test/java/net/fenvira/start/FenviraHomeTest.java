/*
 * Drives the home window through its own event loop. After a login, one queued step walks the
 * first menu, the profile picture, each left-hand section button, a circle and the back button,
 * then exits. A second test checks that a logged-out account gets the login window instead. Each
 * step appends a line to seen, and the whole list is compared at the end, so a step that never ran
 * shows up as a missing entry. If a test is still running after 90 seconds, the watchdog closes
 * every window.
 */
package net.fenvira.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FenviraHomeTest {
	/**
	 * Kept in a field so stop can cancel it: timerExec with a negative delay cancels a pending
	 * timer only when it is given the same Runnable instance.
	 */
	private final Runnable watchdog = Fenvira::closeAll;
	private final List<String> seen = new ArrayList<String>();

	@BeforeEach
	void start() {
		Display.getDefault().timerExec(90000, watchdog);
	}

	@AfterEach
	void stop() {
		Display.getDefault().timerExec(-1, watchdog);
		Fenvira.closeAll();
	}

	@Test
	void menuAndLeftButtonsOpenEachSectionAndExitCloses() throws Exception {
		Fenvira.login("demo", "demo123");
		String live = System.getProperty("fenvira.live");
		Fenvira.when(() -> Fenvira.shell("Fenvira - Home") != null, () -> {
			Shell home = Fenvira.shell("Fenvira - Home");
			Menu bar = home.getMenuBar();
			seen.add("menu " + (bar == null ? "none" : texts(bar.getItems()[0].getMenu().getItems())));
			Label picture = Fenvira.all(home, Label.class).stream().filter(label -> label.getToolTipText() != null).findFirst().get();
			seen.add("picture " + (picture.getImage() == null ? "none" : picture.getImage().getBounds().width));
			List<Button> left = Fenvira.all(home, Button.class);
			left.removeIf(button -> button.getImage() == null);
			// These are the image buttons, sorted top to bottom. The first five are the sections,
			// each recorded as its header text and content child count; the sixth opens the
			// browser.
			left.sort(Comparator.comparingInt(button -> button.getBounds().y));
			for (Button section : left.subList(0, 5)) {
				Fenvira.click(section);
				seen.add(FenviraHome.header_label.getText() + " " + FenviraHome.content.getChildren().length);
			}
			Fenvira.click(left.get(0));
			Fenvira.click(Fenvira.all(FenviraHome.content, Button.class).get(0));
			seen.add(FenviraHome.header_label.getText() + " back " + FenviraHome.back_btn.getVisible());
			Fenvira.click(FenviraHome.back_btn);
			seen.add(FenviraHome.header_label.getText() + " back " + FenviraHome.back_btn.getVisible() + " "
					+ texts(Fenvira.all(FenviraHome.content, Button.class).toArray(new Button[0])));
			// Registered before the sixth button is clicked, this waits until a window's browser
			// has loaded the live URL, then closes that window.
			Fenvira.when(() -> Fenvira.browser() != null && live.equals(Fenvira.browser().getUrl()), () -> {
				seen.add("browser " + Fenvira.browser().getUrl());
				Fenvira.close(Fenvira.browser().getShell());
			});
			Fenvira.click(left.get(5));
			// Index 3 of the first menu is Exit, as the expected menu line shows. Without a menu
			// bar, the exit control is clicked instead.
			Fenvira.click(bar == null ? FenviraHome.exit : bar.getItems()[0].getMenu().getItems()[3]);
		});
		new FenviraHome();

		List<String> circles = Fenvira.names(Fenvira.data().getJSONObject("institutions").getJSONObject("greenfield").getJSONArray("circles"));
		assertEquals(List.of("menu [Synchronize, Config, Logout, Exit]", "picture 96", "Learning Circles 1", "Quizzes 1", "Library 1",
				"Courses 1", "Ask 1", "Learning Circles -- " + circles.get(0) + " back true",
				"Learning Circles back false " + circles, "browser " + live), seen);
		assertTrue(FenviraHome.Fenvira_home.isDisposed());
	}

	@Test
	void loggedOutOpensTheLoginWindowInstead() throws Exception {
		Fenvira.service();
		// storage writes login.status=false, so constructing the home shows the login window and
		// the home itself is not visible.
		Fenvira.storage();
		Fenvira.when(() -> Fenvira.shell("Fenvira -- Login") != null, () -> {
			seen.add("login, home " + (Fenvira.shell("Fenvira - Home") != null));
			Fenvira.close(Fenvira.shell("Fenvira -- Login"));
		});
		new FenviraHome();
		assertEquals(List.of("login, home false"), seen);
	}

	private static String texts(Object[] items) {
		List<String> texts = new ArrayList<String>();
		for (Object item : items) {
			texts.add(item instanceof MenuItem ? ((MenuItem) item).getText().replace("&", "") : ((Button) item).getText());
		}
		return texts.toString();
	}
}
