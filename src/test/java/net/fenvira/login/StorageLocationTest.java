/*
 * Runs a first start with no settings at all. It deletes system.properties and the account folder,
 * picks hard-disk storage in the account window, and checks that both property files hold their
 * values and that the login window opened. The queued steps run inside Main's own event loop, so
 * they must be registered before Main is constructed.
 */
package net.fenvira.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fenvira.Dbactions.db_functions;
import net.fenvira.start.Fenvira;
import net.fenvira.ui.FenviraProperty;

import org.eclipse.swt.widgets.Button;
import org.junit.jupiter.api.Test;

class StorageLocationTest {

	@Test
	void hardDiskWritesBothPropertyFilesThenOpensLogin() throws Exception {
		File system = new File(System.getProperty("java.io.tmpdir"), "system.properties");
		system.delete();
		Fenvira.deleteTree(Fenvira.ACCOUNT.toPath());
		assertEquals(null, FenviraProperty.GetPath("def.dir"), "a missing system.properties is created");
		AtomicBoolean loginShown = new AtomicBoolean();
		// The message box watcher must start before the click, because the click blocks in the
		// box's own loop until its right-hand button is pressed.
		Fenvira.when(() -> Fenvira.shell("Fenvira Desktop - Account Configuration") != null, () -> {
			Fenvira.answer(true);
			Fenvira.click(Fenvira.find(Fenvira.shell("Fenvira Desktop - Account Configuration"), Button.class,
					"Hard disk storage"));
		});
		Fenvira.when(() -> Fenvira.shell("Fenvira -- Login") != null, () -> {
			loginShown.set(true);
			Fenvira.close(Fenvira.shell("Fenvira -- Login"));
		});

		new Main();

		Properties properties = new Properties();
		properties.load(new FileInputStream(system));
		assertEquals(System.getProperty("user.dir"), properties.getProperty("base.path"));
		assertEquals("com.fenvira.classleslate", properties.getProperty("def.dir"));
		// The account file holds exactly this text, with no trailing newline.
		assertEquals("login.status=false", Files.readString(new File(Fenvira.ACCOUNT, "fenvira.properties").toPath()));
		assertTrue(loginShown.get());
		assertThrows(IOException.class, db_functions::Getconnection, "no database yet");
	}
}
