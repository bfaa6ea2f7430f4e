/*
 * Tests what logging out does after the user answers the confirmation box. Before each test the
 * demo user logs in and the home window opens, and after each test all windows are closed.
 * Answering yes is expected to close home before a login window shows, remove both institution
 * folders, and leave login.status=false as the only property. Answering no must keep the home
 * window, both databases and the stored properties as they were.
 */
package net.fenvira.webservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.fenvira.start.Fenvira;
import net.fenvira.start.FenviraHome;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LogoutTest {

	@BeforeEach
	void loginAndOpenHome() throws Exception {
		Fenvira.login("demo", "demo123");
		Fenvira.home();
	}

	@AfterEach
	void close() {
		Fenvira.closeAll();
	}

	@Test
	void yesRemovesTheDataResetsThePropertiesAndOpensLogin() throws Exception {
		// Synchronize keeps each .ltn under <institution>/text/ltn (downloaderClass, StartDownload)
		File ltn = new File(Fenvira.institution("greenfield"), "text/ltn/campus-tour.webm.ltn");
		// The text/ltn folders may not exist yet, and Files.writeString throws when the parent
		// folder is missing.
		ltn.getParentFile().mkdirs();
		Files.writeString(ltn.toPath(), "d8:announce0:e");
		AtomicBoolean login = new AtomicBoolean();
		// When the login window appears, the callback records whether home was already disposed at
		// that moment and then closes login.
		Fenvira.when(() -> Fenvira.shell("Fenvira -- Login") != null, () -> {
			login.set(FenviraHome.Fenvira_home.isDisposed());
			Fenvira.close(Fenvira.shell("Fenvira -- Login"));
		});
		// Registered before logout so that the confirmation box gets a yes. The returned counter
		// is checked afterwards to equal one.
		AtomicInteger answered = Fenvira.answer(true);
		webservice.logout_service();

		assertEquals(1, answered.get());
		assertTrue(login.get());
		assertFalse(Fenvira.institution("greenfield").exists());
		assertFalse(Fenvira.institution("riverside").exists());
		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream(new File(Fenvira.ACCOUNT, "fenvira.properties"))) {
			properties.load(in);
		}
		// Properties.toString of a single entry prints {key=value}, so this shows that
		// login.status=false is the only property left.
		assertEquals("{login.status=false}", properties.toString());
		Fenvira.pump(() -> false, 2500); // the logged-out notice goes before the next test answers a box
	}

	@Test
	void noKeepsEverything() throws Exception {
		AtomicInteger answered = Fenvira.answer(false);
		webservice.logout_service();
		Fenvira.pump(() -> answered.get() > 0, 5000);

		assertEquals(1, answered.get());
		assertFalse(FenviraHome.Fenvira_home.isDisposed());
		assertTrue(new File(Fenvira.institution("greenfield"), "db/greenfield.db").exists());
		assertTrue(new File(Fenvira.institution("riverside"), "db/riverside.db").exists());
		// The login state and the list of both institutions, in their stored order, survive the
		// "no" answer.
		assertEquals("true", Fenvira.property("login.status"));
		assertEquals("[greenfield, riverside]", Fenvira.property("ins.name"));
	}
}
