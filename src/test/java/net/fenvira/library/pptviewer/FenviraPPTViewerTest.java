/*
 * Writes a three-slide .ppt with a distinct background colour per slide and runs the viewer's main
 * on it. A timer inside the viewer's event loop reads what the viewer shows before and after
 * pressing Next. The timer finds the controls by walking every open shell and records the status
 * text with the colour of one pixel of the slide image. It then closes all shells in a later
 * timer, so main returns and the recorded pair can be compared.
 */
package net.fenvira.library.pptviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hslf.usermodel.HSLFSlide;
import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.hslf.usermodel.HSLFTextBox;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FenviraPPTViewerTest {

	private static final Color[] BACKGROUNDS = { new Color(200, 30, 30),
			new Color(30, 160, 40), new Color(40, 60, 210) };

	@BeforeAll
	static void createTempAndHome() throws Exception {
		/* surefire points both into target/, which may not exist yet */
		Files.createDirectories(Path.of(System.getProperty("java.io.tmpdir")));
		Files.createDirectories(Path.of(System.getProperty("user.home")));
	}

	@Test
	void showsFirstSlideAndStepsToSecond(@TempDir Path dir) throws Exception {
		Path ppt = dir.resolve("three.ppt");
		try (HSLFSlideShow show = new HSLFSlideShow(); OutputStream out = new FileOutputStream(ppt.toFile())) {
			for (int i = 0; i < BACKGROUNDS.length; i++) {
				HSLFSlide slide = show.createSlide();
				slide.setFollowMasterBackground(false);
				slide.getBackground().getFill().setForegroundColor(BACKGROUNDS[i]);
				HSLFTextBox text = slide.createTextBox();
				text.setText("Slide number " + (i + 1));
				// The text box sits well away from the top-left corner, so the sampled pixel at
				// (5, 5) shows only the background.
				text.setAnchor(new Rectangle(200, 200, 300, 60));
			}
			show.write(out);
		}

		List<String> seen = new ArrayList<>();
		Display display = Display.getDefault();
		display.timerExec(500, () -> {
			try {
				List<Control> all = new ArrayList<>();
				for (Shell shell : display.getShells()) {
					collect(shell, all);
				}
				Label status = null, slide = null;
				Button next = null;
				for (Control c : all) {
					// The status label is the one whose text starts with Slide; the slide label is
					// the one holding an image.
					if (c instanceof Label && ((Label) c).getText().startsWith("Slide ")) status = (Label) c;
					if (c instanceof Label && ((Label) c).getImage() != null) slide = (Label) c;
					if (c instanceof Button && "Next".equals(((Button) c).getText())) next = (Button) c;
				}
				seen.add(status.getText() + " " + pixel(slide));
				// Fires the button's Selection listeners directly, which runs showSlide for the
				// next index before the second reading.
				next.notifyListeners(SWT.Selection, new Event());
				seen.add(status.getText() + " " + pixel(slide));
			} catch (RuntimeException e) {
				// An exception is recorded as text, so the assertion shows it instead of the timer
				// failing unseen.
				seen.add(e.toString());
			} finally {
				/* closing in the same dispatch as the relayout upsets GTK */
				display.timerExec(100, () -> {
					for (Shell shell : display.getShells()) {
						shell.close();
					}
				});
			}
		});
		FenviraPPTViewer.main(ppt.toString());

		assertEquals(List.of("Slide 1 of 3 " + rgb(BACKGROUNDS[0]), "Slide 2 of 3 " + rgb(BACKGROUNDS[1])), seen);
	}

	private static void collect(Control c, List<Control> out) {
		out.add(c);
		if (c instanceof Composite) {
			for (Control child : ((Composite) c).getChildren()) collect(child, out);
		}
	}

	private static RGB pixel(Label slide) {
		assertNotNull(slide, "no slide image shown");
		ImageData data = slide.getImage().getImageData();
		// The pixel value is mapped through the image palette so it can be compared as red, green
		// and blue.
		return data.palette.getRGB(data.getPixel(5, 5));
	}

	private static RGB rgb(Color c) {
		return new RGB(c.getRed(), c.getGreen(), c.getBlue());
	}
}
