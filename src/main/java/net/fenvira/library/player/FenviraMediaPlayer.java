/*
 * Opens a window holding a browser whose generated page plays one local or remote media file:
 * audio extensions get an image plus an audio element, and anything else gets a video element.
 * open builds the window, then runs the event loop until the window is closed. If no browser can
 * be created, the window is disposed and open returns at once. Once the page finishes loading, a
 * script starts whichever media element it holds.
 */
package net.fenvira.library.player;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

import net.fenvira.tree.action.ui.SelectLibrary;
import net.fenvira.ui.FenviraUI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Plays a local video or audio file in an HTML5 media element (WebKit plays
 * it through GStreamer).
 */
public class FenviraMediaPlayer {

	/**
	 * Compared against the lowercase text after the last dot of the URL; a URL with no dot is
	 * compared whole and so is treated as video.
	 */
	private static final String[] AUDIO_EXTENSIONS = { "mp3", "ogg", "oga",
			"wav", "m4a", "aac", "flac", "opus" };

	protected Shell PlayerShell;
	protected Display display;
	protected String url;
	protected int quizid;

	public FenviraMediaPlayer(String url, int quizid) {
		this.url = url;
		this.quizid = quizid;
	}

	public void run() {
		try {
			open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void open() throws IOException {
		display = Display.getDefault();
		createContents();
		if (PlayerShell.isDisposed()) {
			return;
		}
		PlayerShell.open();
		PlayerShell.setLocation(FenviraUI.SetCenter(PlayerShell, display));
		while (!PlayerShell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	protected void createContents() throws IOException {
		PlayerShell = new Shell();
		PlayerShell.setSize(800, 600);
		PlayerShell.setText("Fenvira Media Player");
		PlayerShell.setLayout(new FillLayout());
		PlayerShell.setImage(new Image(display, System.getProperty("user.dir")
				+ File.separator + "images" + File.separator + "application"
				+ File.separator + "App_Logo.png"));
		// The icon is loaded from disk for this shell alone, so it is released with it.
		PlayerShell.addDisposeListener(e -> PlayerShell.getImage().dispose());
		Browser browser;
		try {
			browser = new Browser(PlayerShell, SWT.NONE);
		} catch (SWTError error) {
			System.out.println("Could not open Browser " + error.getMessage());
			PlayerShell.dispose();
			return;
		}
		/* On WebKitGTK setText() loads the page with the base URL file:///,
		 * so the file:// media and image may be loaded from it. */
		browser.setText(buildPage());
		/* WebKitGTK ignores autoplay for media with sound; a script run
		 * through the Browser counts as a user gesture and may start it. */
		final Browser player = browser;
		browser.addProgressListener(ProgressListener.completedAdapter(e -> player
				.execute("var m = document.querySelector('video,audio'); if (m) m.play();")));
	}

	private String buildPage() throws IOException {
		String src = escape(mediaUri(url));
		String ext = url.substring(url.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		String body;
		if (Arrays.asList(AUDIO_EXTENSIONS).contains(ext)) {
			String img = new File(SelectLibrary.SelectContentImage("player")).toURI().toString();
			body = "<img src=\"" + escape(img) + "\" style=\"max-width:100%;max-height:80%\"><br>"
					+ "<audio controls autoplay src=\"" + src
					+ "\" style=\"width:90%\"></audio>";
		} else {
			body = "<video controls autoplay src=\"" + src
					+ "\" style=\"width:100%;height:100%\"></video>";
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head>"
				+ "<body style=\"margin:0;height:100vh;background:#000;"
				+ "text-align:center;overflow:hidden\">" + body
				+ "</body></html>";
	}

	/** "file:///" + an absolute Linux path gives "file:////home/..."; rebuild it. */
	private static String mediaUri(String url) {
		if (!url.regionMatches(true, 0, "file:", 0, 5)) {
			return url;
		}
		String path = url.substring(5).replaceFirst("^/+", "");
		if (!path.matches("^[A-Za-z]:.*")) {
			path = "/" + path;
		}
		return new File(path).toURI().toString();
	}

	private static String escape(String s) {
		// The ampersand is replaced first so the entities added by the later replacements are not
		// escaped again.
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}
}
