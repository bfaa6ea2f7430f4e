package net.fenvira.start;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.fenvira.ui.FenviraProperty;
import net.fenvira.ui.fenviraRootAccess;
import net.fenvira.webservice.LoginAction;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.json.JSONArray;
import org.json.JSONObject;

import stub.service.FenviraService;

/**
 * What the tests share: the service stand-in on a free loopback port with a copy of its data,
 * the hard-disk storage choice, a login through LoginAction, the home window, widget lookup,
 * and answers to the native message boxes (through xdotool, as a user would click them).
 */
public class Fenvira {
	public static final File HOME = new File(System.getProperty("user.home"));
	public static final File ACCOUNT = new File(HOME, "com.fenvira.classleslate");
	public static final File DATA = new File(HOME.getParentFile(), "service-data");
	private static FenviraService service;
	/**
	 * Bumped by closeAll, so answer threads started before it stop looking for their box.
	 */
	private static final AtomicInteger generation = new AtomicInteger();

	static {
		// tmpdir and user.home may not exist yet, and the tests write files into both.
		new File(System.getProperty("java.io.tmpdir")).mkdirs();
		HOME.mkdirs();
	}

	/** Starts the stand-in once, on a copy of stubs/data whose release is this build's version. */
	public static synchronized FenviraService service() throws Exception {
		if (service == null) {
			// Old data is removed first, because Files.copy in copyTree fails on a file that
			// already exists.
			deleteTree(DATA.toPath());
			copyTree(Path.of("stubs/data"), DATA.toPath());
			editData(data -> data.getJSONObject("release").put("version", "1.0"));
			service = new FenviraService(DATA, 0);
			service.start();
			String base = "http://127.0.0.1:" + service.getPort() + "/";
			System.setProperty("fenvira.api", base + "api/");
			System.setProperty("fenvira.check", base + "check");
			System.setProperty("fenvira.live", base + "live");
			new fenviraRootAccess("dev");
		}
		return service;
	}

	/** The stand-in's data, as service.json holds it now. */
	public static JSONObject data() throws IOException {
		return new JSONObject(Files.readString(new File(DATA, "service.json").toPath()));
	}

	/** The name of each entry of a list in the stand-in's data. */
	public static List<String> names(JSONArray array) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			names.add(array.getJSONObject(i).getString("name"));
		}
		return names;
	}

	/** Rewrites the stand-in's service.json; it reads it again on the next request. */
	public static void editData(Consumer<JSONObject> edit) throws IOException {
		JSONObject data = data();
		edit.accept(data);
		Files.writeString(new File(DATA, "service.json").toPath(), data.toString(2));
	}

	/** The hard-disk storage as Main writes it, with no account yet. */
	public static void storage() throws IOException {
		deleteTree(ACCOUNT.toPath());
		ACCOUNT.mkdirs();
		Files.writeString(new File(System.getProperty("java.io.tmpdir"), "system.properties").toPath(),
				"base.path=" + System.getProperty("user.dir") + "\ndef.dir=com.fenvira.classleslate\n");
		// Exactly this text, with no newline, which StorageLocationTest checks.
		Files.writeString(new File(ACCOUNT, "fenvira.properties").toPath(), "login.status=false");
	}

	/** Logs in through LoginAction, as the login window does, without opening the home. */
	public static void login(String username, String password) throws Exception {
		service();
		storage();
		Shell shell = new Shell();
		new LoginAction(username, password, new ProgressBar(shell, SWT.NONE), new Label(shell, SWT.NONE));
		// Waits up to 60 seconds for each thread named loginThread to finish.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("loginThread")) {
				thread.join(60000);
			}
		}
		shell.dispose();
		// A short pump lets anything queued for the event loop run after the shell is gone.
		pump(() -> false, 200);
	}

	/** The home window's contents, open, with no event loop of its own. */
	public static Shell home() throws IOException {
		FenviraHome.createContents();
		FenviraHome.Fenvira_home.open();
		return FenviraHome.Fenvira_home;
	}

	/** Closes the window once the code that opened it has finished its own steps. */
	public static void close(Shell shell) {
		// A 300 ms delay, so the caller's remaining steps in the same dispatch still find the
		// window.
		Display.getDefault().timerExec(300, shell::dispose);
	}

	/** Closes every window and stops waiting for message boxes that did not come. */
	public static void closeAll() {
		generation.incrementAndGet();
		Display display = Display.getDefault();
		for (Shell shell : display.getShells()) {
			shell.dispose();
		}
		// callbacks still queued for the closed windows (a browser's title, say) fail here, not in the next test
		for (int i = 0; i < 100; i++) {
			try {
				// Stops once the queue is empty; the loop is capped at 100 events so a steady
				// stream of events cannot hold it.
				if (!display.readAndDispatch()) {
					break;
				}
			} catch (SWTException e) {
				// Disposed-widget errors, bare or wrapped in another SWTException, are expected
				// from those callbacks; anything else is rethrown.
				if (e.code != SWT.ERROR_WIDGET_DISPOSED && !(e.throwable instanceof SWTException
						&& ((SWTException) e.throwable).code == SWT.ERROR_WIDGET_DISPOSED)) {
					throw e;
				}
			}
		}
	}

	/** Runs the event loop until the condition holds or the time is up. */
	public static boolean pump(BooleanSupplier done, long millis) {
		Display display = Display.getDefault();
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			if (!display.readAndDispatch()) {
				// The 20 ms timer wakes sleep, so the condition and the deadline are checked again
				// even when no event arrives.
				display.timerExec(20, () -> { });
				display.sleep();
			}
		}
		return true;
	}

	/**
	 * Runs the step inside whatever event loop the program is in once the condition holds,
	 * and not while a Shell is still opening (Shell.open dispatches timers until it maps).
	 */
	public static void when(BooleanSupplier ready, Runnable step) {
		Display display = Display.getDefault();
		display.timerExec(100, new Runnable() {
			public void run() {
				// Rearms itself every 100 ms, so the step runs once, and only after ready holds
				// with no Shell frame on the stack.
				if (ready.getAsBoolean() && StackWalker.getInstance().walk(
						frames -> frames.noneMatch(frame -> frame.getClassName().equals(Shell.class.getName())))) {
					step.run();
				} else {
					display.timerExec(100, this);
				}
			}
		});
	}

	/** The Browser of the first window that has one. */
	public static Browser browser() {
		for (Shell shell : Display.getDefault().getShells()) {
			if (!shell.isDisposed() && !all(shell, Browser.class).isEmpty()) {
				return all(shell, Browser.class).get(0);
			}
		}
		return null;
	}

	public static void click(Widget widget) {
		widget.notifyListeners(SWT.Selection, new Event());
	}

	public static void press(Widget widget) {
		Event event = new Event();
		event.button = 1;
		widget.notifyListeners(SWT.MouseDown, event);
	}

	/** The controls under the root, depth first, of the given type. */
	public static <T extends Control> List<T> all(Composite root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control child : root.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(all((Composite) child, type));
			}
		}
		return found;
	}

	/** The first control of the type whose text is the given one. */
	public static <T extends Control> T find(Composite root, Class<T> type, String text) {
		for (T control : all(root, type)) {
			if (text.equals(text(control))) {
				return control;
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " \"" + text + "\"");
	}

	/** The first line of the control's text, as a one-line table cell shows it. */
	public static String text(Control control) {
		try {
			// A limit of -1 keeps an empty first line; a control without getText gives null, which
			// find never matches.
			return ((String) control.getClass().getMethod("getText").invoke(control)).split("\n", -1)[0].trim();
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}

	public static Shell shell(String title) {
		for (Shell shell : Display.getDefault().getShells()) {
			// Disposed and hidden shells are skipped, so a window counts only while it is shown.
			if (!shell.isDisposed() && shell.isVisible() && title.equals(shell.getText())) {
				return shell;
			}
		}
		return null;
	}

	/**
	 * Answers the next native message box: clicks its right-hand button (OK or Yes) or its
	 * left-hand one (Cancel or No), as a user would. Returns a count of the boxes answered.
	 */
	public static AtomicInteger answer(final boolean affirmative) {
		final AtomicInteger answered = new AtomicInteger();
		// Windows already open now are never answered; only a box that appears later is.
		final List<String> before = windows();
		final int started = generation.get();
		Thread thread = new Thread(() -> {
			long end = System.currentTimeMillis() + 30000;
			// Gives up after 30 seconds, or as soon as closeAll has run.
			while (System.currentTimeMillis() < end && generation.get() == started) {
				for (String window : windows()) {
					String[] geometry = window.split(" ", -1);
					int x = Integer.parseInt(geometry[1]), y = Integer.parseInt(geometry[2]);
					int w = Integer.parseInt(geometry[3]), h = Integer.parseInt(geometry[4]);
					// A new window with an empty name and larger than 100 by 60 is taken to be the
					// message box.
					if (!before.contains(window) && geometry[5].isEmpty() && w > 100 && h > 60) {
						answered.incrementAndGet();
						// no --sync: it waits for ever when the pointer is already there
						xdotool("mousemove", "" + (x + (affirmative ? 3 * w / 4 : w / 4)), "" + (y + h - 19),
								"sleep", "0.2", "click", "1");
						return;
					}
				}
				sleep(200);
			}
		}, "answer");
		// A daemon, so a box that never comes cannot keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
		return answered;
	}

	/** Visible X windows: "id x y width height name". */
	private static List<String> windows() {
		List<String> windows = new ArrayList<String>();
		// An empty name pattern matches every visible window.
		for (String id : xdotool("search", "--onlyvisible", "--name", "")) {
			List<String> shell = xdotool("getwindowgeometry", "--shell", id);
			List<String> name = xdotool("getwindowname", id);
			// getwindowgeometry --shell prints WINDOW=, X=, Y=, WIDTH= and HEIGHT= lines; the
			// prefixes are cut off by length, and shorter output is skipped.
			if (shell.size() >= 5) {
				windows.add(id + " " + shell.get(1).substring(2) + " " + shell.get(2).substring(2) + " "
						+ shell.get(3).substring(6) + " " + shell.get(4).substring(7) + " "
						+ (name.isEmpty() ? "" : name.get(0).trim()));
			}
		}
		return windows;
	}

	private static List<String> xdotool(String... args) {
		List<String> lines = new ArrayList<String>();
		List<String> command = new ArrayList<String>();
		command.add("xdotool");
		command.addAll(List.of(args));
		try {
			Process process = new ProcessBuilder(command).redirectErrorStream(false).start();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				String line;
				while ((line = reader.readLine()) != null) {
					lines.add(line);
				}
			}
			process.waitFor();
		} catch (IOException | InterruptedException e) {
			// If xdotool cannot be run or is interrupted, the test ends with an unchecked
			// exception.
			throw new IllegalStateException(e);
		}
		return lines;
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Keeps the interrupt flag set for the caller.
			Thread.currentThread().interrupt();
		}
	}

	public static File institution(String root) {
		return new File(ACCOUNT, root);
	}

	/** Runs a query on an institution's database and returns the first column of each row. */
	public static List<String> query(String root, String db, String sql) throws SQLException {
		List<String> rows = new ArrayList<String>();
		// An empty root gives ACCOUNT/db, which is where the userdb query looks.
		try (Connection connection = DriverManager.getConnection(
				"jdbc:sqlite:" + new File(institution(root), "db" + File.separator + db));
				Statement statement = connection.createStatement();
				ResultSet resultSet = statement.executeQuery(sql)) {
			while (resultSet.next()) {
				rows.add(resultSet.getString(1));
			}
		}
		return rows;
	}

	/** Runs statements on an institution's database. */
	public static void exec(String root, String... sql) throws SQLException {
		// Unlike query, always opens the database named <root>.db.
		try (Connection connection = DriverManager.getConnection(
				"jdbc:sqlite:" + new File(institution(root), "db" + File.separator + root + ".db"));
				Statement statement = connection.createStatement()) {
			for (String query : sql) {
				statement.execute(query);
			}
		}
	}

	/** The program's open files on the named database (Linux). */
	public static long handles(String db) {
		// Counts this process's open descriptors whose link target ends with the name; it reads
		// /proc, so it only works on Linux.
		try (Stream<Path> fds = Files.list(Path.of("/proc/self/fd"))) {
			return fds.filter(fd -> {
				try {
					return Files.readSymbolicLink(fd).endsWith(db);
				} catch (IOException e) {
					return false;
				}
			}).count();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static String property(String key) throws IOException {
		return FenviraProperty.PropertyGet(key);
	}

	static void copyTree(Path from, Path to) throws IOException {
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				// Relativised as a string, so the target resolves in the destination's file
				// system.
				Path target = to.resolve(from.relativize(path).toString());
				if (Files.isDirectory(path)) {
					Files.createDirectories(target);
				} else {
					Files.copy(path, target);
				}
			}
		}
	}

	public static void deleteTree(Path root) throws IOException {
		// A missing root is not an error.
		if (Files.exists(root)) {
			try (Stream<Path> paths = Files.walk(root)) {
				// Reverse order deletes children before their folders, because Files.delete
				// refuses a non-empty directory.
				for (Path path : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
					Files.delete(path);
				}
			}
		}
	}
}
