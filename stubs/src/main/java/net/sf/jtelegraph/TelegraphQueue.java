/*
 * Stand-in for jTelegraph's TelegraphQueue, which no registry serves. Notices added to any queue
 * are shown one after another, each in a small window at the bottom right corner of the screen
 * for its duration.
 */
package net.sf.jtelegraph;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.GraphicsEnvironment;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

public class TelegraphQueue {
	private static final ExecutorService shown = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "telegraph");
		thread.setDaemon(true);
		return thread;
	});

	public void add(final Telegraph telegraph) {
		System.out.println("[" + telegraph.type + "] " + telegraph.title + ": " + telegraph.message);
		shown.execute(() -> show(telegraph));
	}

	private static void show(Telegraph telegraph) {
		if (GraphicsEnvironment.isHeadless()) {
			return;
		}
		final JWindow[] window = new JWindow[1];
		try {
			SwingUtilities.invokeAndWait(() -> {
				JPanel panel = new JPanel(new BorderLayout(4, 4));
				panel.setBorder(BorderFactory.createEmptyBorder(8, 12, 8, 12));
				panel.add(new JLabel("<html><b>" + telegraph.title + "</b></html>"), BorderLayout.NORTH);
				panel.add(new JLabel(telegraph.message), BorderLayout.CENTER);
				window[0] = new JWindow();
				window[0].setAlwaysOnTop(true);
				window[0].getContentPane().add(panel);
				window[0].pack();
				Dimension size = window[0].getSize();
				Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
				window[0].setLocation(screen.x + screen.width - size.width - 10, screen.y + screen.height - size.height - 10);
				window[0].setVisible(true);
			});
			Thread.sleep(telegraph.duration);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			SwingUtilities.invokeLater(() -> {
				if (window[0] != null) {
					window[0].dispose();
				}
			});
		}
	}
}
