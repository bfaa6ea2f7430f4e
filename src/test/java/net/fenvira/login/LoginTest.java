/*
 * Exercises login from the login window through to the home window and the files it sets up. It
 * also covers empty and wrong input, a setup that cannot complete, and a service client facing an
 * untrusted certificate. Tests that drive windows register callbacks with Fenvira.when before
 * opening the login window, and the assertions after open read what those callbacks recorded in
 * seen. A 60 second timer closes all windows if a callback never fires, and each test cancels it
 * and closes what remains.
 */
package net.fenvira.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;

import net.fenvira.Dbactions.db_functions;
import net.fenvira.start.Fenvira;
import net.fenvira.webservice.LoginAction;
import net.fenvira.webservice.webservice;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

class LoginTest {
	/**
	 * Window titles by which the login and home shells are found.
	 */
	private static final String LOGIN = "Fenvira -- Login", HOME = "Fenvira - Home";
	private final Runnable watchdog = Fenvira::closeAll;
	private final List<String> seen = new ArrayList<String>();

	@BeforeEach
	void start() throws Exception {
		Fenvira.service();
		Fenvira.storage();
		Display.getDefault().timerExec(60000, watchdog);
	}

	@AfterEach
	void stop() {
		Display.getDefault().timerExec(-1, watchdog);
		Fenvira.closeAll();
	}

	@Test
	void knownUserGetsFoldersDatabasesPagesImagesPropertiesAndTheHome() throws Exception {
		// Registered first so the fields are filled and submitted as soon as the login window
		// exists.
		typeAndLogin("demo", "demo123");
		Fenvira.when(() -> Fenvira.shell(HOME) != null, () -> {
			Shell home = Fenvira.shell(HOME);
			List<Button> left = Fenvira.all(home, Button.class);
			left.removeIf(button -> button.getImage() == null);
			// Orders the buttons with images from top to bottom so index 4 always picks the fifth
			// one down.
			left.sort(Comparator.comparingInt(button -> button.getBounds().y));
			Fenvira.click(left.get(4));
			Text message = Fenvira.all(home, Text.class).stream().filter(t -> (t.getStyle() & SWT.MULTI) != 0).findFirst().get();
			// The shell is made active and the text focused because the posted key events go to
			// whatever holds focus.
			home.forceActive();
			message.forceFocus();
			post(SWT.KeyDown);
			post(SWT.KeyUp);
			// Waits for the key to reach the text; the expected content is a single newline,
			// recorded with the newline written as backslash n.
			Fenvira.when(() -> !message.getText().isEmpty(), () -> {
				seen.add("home, Enter gives " + message.getText().replace("\n", "\\n"));
				Fenvira.close(home);
			});
		});
		fenvira_login.open();

		assertEquals(List.of("home, Enter gives \\n"), seen);
		JSONObject data = Fenvira.data();
		String picture = null;
		for (Object user : data.getJSONArray("users")) {
			// Takes the uid of the user named demo and builds its .jpg name, which is expected
			// among the institution's app images; the last matching entry wins.
			picture = ((JSONObject) user).getString("username").equals("demo") ? ((JSONObject) user).getString("uid") + ".jpg" : picture;
		}
		for (String root : List.of("greenfield", "riverside")) {
			File folder = Fenvira.institution(root);
			JSONObject institution = data.getJSONObject("institutions").getJSONObject(root);
			// Each institution folder must hold exactly these five subfolders, compared in sorted
			// order.
			assertEquals(List.of("appimage", "config", "db", "media", "text"), sorted(folder.list()));
			// The circle names stored in lc_table, in gid order, must match the names listed for
			// the institution.
			assertEquals(Fenvira.names(institution.getJSONArray("circles")), Fenvira.query(root, institution.getString("db"), "SELECT name FROM lc_table ORDER BY gid"));
			Map<String, String> pages = new TreeMap<String, String>();
			collectPages(institution, pages);
			// The text folder holds exactly one nid.html per page found in the institution's data,
			// each containing that page's HTML.
			assertEquals(List.copyOf(pages.keySet()), sorted(new File(folder, "text").list()));
			for (Map.Entry<String, String> page : pages.entrySet()) {
				assertTrue(Files.readString(new File(folder, "text/" + page.getKey()).toPath()).contains(page.getValue()), page.getKey());
			}
			Set<String> images = new TreeSet<String>(data.getJSONObject("app_images").keySet());
			images.add(picture);
			assertEquals(List.copyOf(images), sorted(new File(folder, "appimage").list()));
		}
		assertEquals("[greenfield.db, riverside.db]", Fenvira.property("data"));
		assertEquals("[greenfield, riverside]", Fenvira.property("ins.name"));
		assertEquals("greenfield", Fenvira.property("def.ins"));
		assertEquals("greenfield.db", Fenvira.property("data.use"));
		assertEquals("true", Fenvira.property("login.status"));
		// Adds a second user row directly, checking that it is stored after the demo row rather
		// than replacing it.
		db_functions.Createuserdb("102", "asha", "s", "n", "p", "[]", "d", "c");
		assertEquals(List.of("demo", "asha"), Fenvira.query("", "userdb", "SELECT username FROM user"), "a second login's row");
	}

	@Test
	void anEmptyFieldAsksForBoth() throws Exception {
		Fenvira.when(() -> Fenvira.shell(LOGIN) != null, () -> {
			Shell login = Fenvira.shell(LOGIN);
			Fenvira.all(login, Text.class).get(0).setText("demo");
			Fenvira.click(Fenvira.all(login, Button.class).get(0));
			seen.addAll(visibleLabels(login));
			Fenvira.close(login);
		});
		fenvira_login.open();
		assertTrue(seen.contains("Enter Valid Username and Password."), seen.toString());
		assertEquals("false", Fenvira.property("login.status"));
	}

	@Test
	void aWrongPasswordIsRefused() throws Exception {
		typeAndLogin("demo", "wrong");
		Fenvira.when(() -> Fenvira.shell(LOGIN) != null && visibleLabels(Fenvira.shell(LOGIN)).contains("Invalid username or password"), () -> {
			seen.add("refused");
			Fenvira.close(Fenvira.shell(LOGIN));
		});
		fenvira_login.open();
		assertEquals(List.of("refused"), seen);
		assertEquals("false", Fenvira.property("login.status"));
		assertFalse(Fenvira.institution("greenfield").exists());
	}

	@Test
	void anAnswerThatCannotBeSetUpIsShownAsAnError() throws Exception {
		// A plain file at the institution's folder path keeps the setup from creating that folder.
		Files.writeString(Fenvira.institution("greenfield").toPath(), "a file where the folder goes");
		Shell shell = new Shell();
		ProgressBar bar = new ProgressBar(shell, SWT.NONE);
		AtomicInteger answered = Fenvira.answer(true);
		new LoginAction("demo", "demo123", bar, new Label(shell, SWT.NONE));
		// Passes once the counter from Fenvira.answer(true) reaches 1 and the progress bar is
		// hidden, waiting at most 30 seconds.
		assertTrue(Fenvira.pump(() -> answered.get() == 1 && !bar.getVisible(), 30000));
	}

	@Test
	void theServiceClientRefusesACertificateItDoesNotTrust() throws Exception {
		File store = new File(System.getProperty("java.io.tmpdir"), "untrusted.p12");
		// keytool refuses to add a key pair under an alias the store already has, so any earlier
		// store is removed.
		store.delete();
		new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA", "-dname", "CN=127.0.0.1",
				"-storepass", "secret", "-keystore", store.getPath()).start().waitFor();
		KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
		keys.init(java.security.KeyStore.getInstance(store, "secret".toCharArray()), "secret".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);
		// Port 0 lets the system choose a free port, which is read back for the request URL.
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/", exchange -> {
			// A length of -1 sends status 200 with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			HttpClient client = webservice.CheckSSLCertificate(new DefaultHttpClient());
			// The handshake must fail with SSLException because the server's certificate is
			// self-signed.
			assertThrows(SSLException.class, () -> client.execute(new HttpGet("https://127.0.0.1:" + server.getAddress().getPort() + "/")));
		} finally {
			server.stop(0);
		}
	}

	private static void typeAndLogin(String username, String password) {
		Fenvira.when(() -> Fenvira.shell(LOGIN) != null, () -> {
			Shell login = Fenvira.shell(LOGIN);
			List<Text> fields = Fenvira.all(login, Text.class);
			fields.get(0).setText(username);
			fields.get(1).setText(password);
			Fenvira.click(Fenvira.all(login, Button.class).get(0));
		});
	}

	private static List<String> visibleLabels(Shell shell) {
		// Only labels the user can see count, so hidden messages do not satisfy the checks.
		return Fenvira.all(shell, Label.class).stream().filter(Label::isVisible).map(Label::getText).toList();
	}

	private static void post(int type) {
		Event event = new Event();
		event.type = type;
		event.keyCode = SWT.CR;
		event.character = SWT.CR;
		Display.getDefault().post(event);
	}

	private static void collectPages(Object node, Map<String, String> pages) {
		if (node instanceof JSONObject) {
			JSONObject object = (JSONObject) node;
			// Any JSON object with both nid and html, at any depth in objects or arrays, is one
			// page named nid.html; the sorted TreeMap keys line up with the sorted folder listing.
			if (object.has("nid") && object.has("html")) {
				pages.put(object.get("nid") + ".html", object.getString("html"));
			}
			object.keySet().forEach(key -> collectPages(object.get(key), pages));
		} else if (node instanceof JSONArray) {
			((JSONArray) node).forEach(item -> collectPages(item, pages));
		}
	}

	private static List<String> sorted(String[] names) {
		return Arrays.stream(names).sorted().toList();
	}
}
