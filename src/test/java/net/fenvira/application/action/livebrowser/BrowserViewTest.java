/*
 * Drives BrowserView against the service and checks three things: the page it shows, its behaviour
 * without a browser engine, and its notice when the connectivity check fails. Each test arms a 30
 * second timer that closes every window, so a page that never appears ends the test instead of
 * hanging it. The timer is cancelled afterwards.
 */
package net.fenvira.application.action.livebrowser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import net.fenvira.start.Fenvira;

import org.eclipse.swt.internal.webkit.WebKitGTK;
import org.eclipse.swt.widgets.Display;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BrowserViewTest {
	private final Runnable watchdog = Fenvira::closeAll;
	private final List<String> seen = new ArrayList<String>();

	@BeforeEach
	void start() throws Exception {
		Fenvira.service();
		Display.getDefault().timerExec(30000, watchdog);
	}

	@AfterEach
	void stop() {
		// A negative delay cancels the pending watchdog.
		Display.getDefault().timerExec(-1, watchdog);
		Fenvira.closeAll();
	}

	@Test
	void showsThePortalPage() throws Exception {
		String live = System.getProperty("fenvira.live");
		// The callback records the URL and text once the portal page is shown, then closes it; the
		// asserts after the constructor read what it recorded.
		Fenvira.when(() -> Fenvira.browser() != null && "Fenvira portal".equals(BrowserView.Fenvira_Browser.getText()), () -> {
			seen.add(Fenvira.browser().getUrl());
			seen.add(Fenvira.browser().getText());
			Fenvira.close(BrowserView.Fenvira_Browser);
		});
		new BrowserView(live);

		assertEquals(live, seen.get(0));
		JSONObject institutions = Fenvira.data().getJSONObject("institutions");
		for (String root : institutions.keySet()) {
			assertTrue(seen.get(1).contains("<li>" + institutions.getJSONObject(root).getString("name") + "</li>"), root);
		}
	}

	@Test
	void withoutABrowserEngineLiveViewOpensNothing() throws Exception {
		boolean loaded = WebKitGTK.LibraryLoaded;
		// Pretends the WebKitGTK library is missing and restores the real flag whatever happens.
		WebKitGTK.LibraryLoaded = false;
		try {
			new BrowserView(System.getProperty("fenvira.live"));
		} finally {
			WebKitGTK.LibraryLoaded = loaded;
		}
		assertTrue(BrowserView.Fenvira_Browser.isDisposed());
	}

	@Test
	void withoutConnectivityShowsTheNotice() throws Exception {
		String check = System.getProperty("fenvira.check");
		// Binds a free port and closes it at once, so the check URL points at a port where nothing
		// should be listening.
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty("fenvira.check", "http://127.0.0.1:" + socket.getLocalPort() + "/check");
		}
		try {
			Fenvira.when(() -> Fenvira.browser() != null && Fenvira.browser().getText().contains("There is no Internet connectivity detected."), () -> {
				seen.add(Fenvira.browser().getUrl());
				Fenvira.close(BrowserView.Fenvira_Browser);
			});
			new BrowserView(System.getProperty("fenvira.live"));
		} finally {
			System.setProperty("fenvira.check", check);
		}
		assertEquals(1, seen.size());
		assertTrue(!seen.get(0).startsWith("http"), seen.get(0));
	}
}
