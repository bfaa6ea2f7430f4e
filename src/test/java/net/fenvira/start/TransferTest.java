/*
 * Tests moving an account to a folder used as USB storage. The config window's Transfer copies the
 * account tree and writes fenvira.ctn, whose last line decrypts to the user and a number; Main
 * then opens that file under USB Storage. A plain account.stn is encrypted into a fenvira.ctn
 * beside it, and a ctn with one altered character is refused. A transfer with no account to copy
 * shows an error box and hides the progress bar. Each window's steps are queued with when before
 * the constructor that runs its event loop.
 */
package net.fenvira.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import net.fenvira.FenviraSecurity.SecurityCheck;
import net.fenvira.login.Main;
import net.fenvira.ui.FenviraProperty;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TransferTest {
	static final String LOCATION = "Fenvira Desktop - Account Configuration";

	@AfterEach
	void closeAll() {
		Fenvira.closeAll();
	}

	@Test
	void transferredFolderOpensAsUsbStorage() throws Exception {
		Fenvira.login("demo", "demo123");
		File usb = new File(Fenvira.HOME, "usb-transfer");
		Fenvira.deleteTree(usb.toPath());
		usb.mkdirs();
		AtomicBoolean shown = new AtomicBoolean();
		Fenvira.when(() -> Fenvira.shell("Fenvira Desktop -- Config") != null, () -> {
			Shell config = Fenvira.shell("Fenvira Desktop -- Config");
			Fenvira.all(config, Text.class).get(0).setText(new File(usb, "fenvira.ctn").getPath());
			Button transfer = Fenvira.find(config, Button.class, "Transfer");
			// True only when the button's right edge, x plus width, lies inside its parent's
			// width, that is, the tab laid it out within view.
			shown.set(transfer.getParent().getSize().x > transfer.getBounds().x + transfer.getBounds().width);
			Fenvira.answer(true);
			Fenvira.click(transfer);
			Fenvira.close(config);
		});
		new ModeConfigWin();
		assertTrue(shown.get(), "the Transfer tab shows its controls");

		File copy = new File(usb, "com.fenvira.classleslate");
		assertTrue(new File(copy, "greenfield/db/greenfield.db").isFile());
		assertTrue(new File(copy, "riverside/text/2111.html").isFile());
		List<String> ctn = Files.readAllLines(new File(usb, "fenvira.ctn").toPath());
		assertEquals("demo,101", SecurityCheck.decrypt(ctn.get(ctn.size() - 1)));

		assertEquals("DEMO", openFromUsb(new File(usb, "fenvira.ctn")));
		// Opening from USB moves base.path to the folder that holds the chosen file.
		assertEquals(usb.getPath(), FenviraProperty.GetPath("base.path"));
	}

	@Test
	void stnIsEncryptedBesideItAndAForgedCtnIsRefused() throws Exception {
		Fenvira.login("demo", "demo123");
		File usb = new File(Fenvira.HOME, "usb-stn");
		Fenvira.deleteTree(usb.toPath());
		Fenvira.copyTree(Fenvira.ACCOUNT.toPath(), new File(usb, "com.fenvira.classleslate").toPath());
		File stn = new File(usb, "account.stn");
		Files.writeString(stn.toPath(), "demo,101");

		assertEquals("DEMO", openFromUsb(stn));
		List<String> ctn = Files.readAllLines(new File(usb, "fenvira.ctn").toPath());
		assertEquals("demo,101", SecurityCheck.decrypt(ctn.get(ctn.size() - 1)));

		String line = ctn.get(ctn.size() - 1);
		// Replaces the eleventh character with x, or with y when it is already x, so the line
		// always differs: a k there becomes x.
		ctn.set(ctn.size() - 1, line.substring(0, 10) + (line.charAt(10) == 'x' ? 'y' : 'x') + line.substring(11));
		Files.write(new File(usb, "fenvira.ctn").toPath(), ctn);
		assertEquals(null, openFromUsb(new File(usb, "fenvira.ctn")));
	}

	@Test
	void aFailedCopyIsShown() throws Exception {
		Fenvira.storage();
		Fenvira.deleteTree(Fenvira.ACCOUNT.toPath());
		File usb = new File(Fenvira.HOME, "usb-fail");
		usb.mkdirs();
		AtomicReference<AtomicInteger> told = new AtomicReference<AtomicInteger>();
		// Starts true so the assertion fails if the queued step never ran.
		AtomicBoolean bar = new AtomicBoolean(true);
		Fenvira.when(() -> Fenvira.shell("Fenvira Desktop -- Config") != null, () -> {
			Shell config = Fenvira.shell("Fenvira Desktop -- Config");
			Fenvira.all(config, Text.class).get(0).setText(new File(usb, "fenvira.ctn").getPath());
			told.set(Fenvira.answer(true));
			Fenvira.click(Fenvira.find(config, Button.class, "Transfer"));
			bar.set(Fenvira.all(config, ProgressBar.class).get(0).getVisible());
			Fenvira.close(config);
		});
		new ModeConfigWin();
		// Exactly one native box, the error, is answered; one watcher counts at most one box
		// before it returns.
		assertEquals(1, told.get().get(), "an error box");
		assertFalse(bar.get(), "the progress bar is hidden");
	}

	/** Chooses the file under "USB Storage"; returns the user name the home shows, null when refused. */
	private static String openFromUsb(File file) {
		// Stays null unless the home opens. The refusal counter starts as a real zero, so it can
		// be read even when the location step never ran.
		AtomicReference<String> home = new AtomicReference<String>();
		AtomicReference<AtomicInteger> refused = new AtomicReference<AtomicInteger>(new AtomicInteger());
		Fenvira.when(() -> Fenvira.shell(LOCATION) != null, () -> {
			Shell location = Fenvira.shell(LOCATION);
			// The first watcher answers a box the USB Storage choice may raise; the second counts
			// a box raised by OK, which the caller treats as the refusal.
			Fenvira.answer(true);
			Fenvira.click(Fenvira.find(location, Button.class, "USB Storage"));
			Fenvira.all(location, Text.class).get(0).setText(file.getPath());
			refused.set(Fenvira.answer(true));
			Fenvira.click(Fenvira.find(location, Button.class, "OK"));
			if (!location.isDisposed()) {
				Fenvira.close(location);
			}
		});
		Fenvira.when(() -> Fenvira.shell("Fenvira - Home") != null, () -> {
			home.set(Fenvira.all(FenviraHome.Fenvira_home, org.eclipse.swt.widgets.Label.class).stream()
					.map(Fenvira::text).filter("DEMO"::equals).findFirst().orElse("?"));
			Fenvira.close(FenviraHome.Fenvira_home);
		});
		new Main();
		// Closing everything also ends any watcher still waiting, since closeAll moves the
		// generation that watchers compare against.
		Fenvira.closeAll();
		assertFalse(home.get() == null && refused.get().get() == 0, "neither the home nor a refusal");
		return home.get();
	}
}
