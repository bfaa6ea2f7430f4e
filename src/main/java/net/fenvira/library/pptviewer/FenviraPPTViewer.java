/*
 * Shows a .ppt slide show one slide at a time, with Previous and Next buttons and a status line
 * below. Each slide is painted by Apache POI onto an AWT image, encoded as PNG and loaded as an
 * SWT image into a label. open reads the slides and page size, builds the window, shows the first
 * slide and runs the event loop until the window closes. Only one slide image is held at a time:
 * the previous one is disposed when the next is shown, and the last one goes with the window.
 */
package net.fenvira.library.pptviewer;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.imageio.ImageIO;

import net.fenvira.ui.FenviraUI;

import org.apache.poi.hslf.usermodel.HSLFSlide;
import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows the slides of a .ppt file one at a time, each drawn by Apache POI.
 */
public class FenviraPPTViewer {

	protected Shell PPTShell;
	protected Display display;
	protected Label slideLabel;
	protected Label statusLabel;
	protected Button previous;
	protected Button next;
	protected List<HSLFSlide> slides;
	protected Dimension pageSize;
	protected Image slideImage;
	protected int current;

	/**
	 * The slide show stays open while the window runs, because open returns only after the window
	 * is disposed.
	 */
	public static void main(String... args) {
		try (InputStream in = new FileInputStream(args[0]);
				HSLFSlideShow show = new HSLFSlideShow(in)) {
			new FenviraPPTViewer().open(show, new File(args[0]).getName());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void open(HSLFSlideShow show, String name) throws IOException {
		slides = show.getSlides();
		pageSize = show.getPageSize();
		display = Display.getDefault();
		createContents(name);
		showSlide(0);
		PPTShell.pack();
		PPTShell.setLocation(FenviraUI.SetCenter(PPTShell, display));
		PPTShell.open();
		while (!PPTShell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	protected void createContents(String name) {
		PPTShell = new Shell();
		PPTShell.setText("Fenvira PPT Viewer - " + name);
		// Three columns: the slide label spans the whole first row, and the second row holds
		// Previous, the status line that takes the spare width, and Next.
		PPTShell.setLayout(new GridLayout(3, false));
		PPTShell.setImage(new Image(display, System.getProperty("user.dir")
				+ File.separator + "images" + File.separator + "application"
				+ File.separator + "App_Logo.png"));
		PPTShell.addDisposeListener(e -> {
			if (slideImage != null) {
				slideImage.dispose();
			}
			PPTShell.getImage().dispose();
		});

		slideLabel = new Label(PPTShell, SWT.CENTER);
		slideLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 3, 1));

		previous = new Button(PPTShell, SWT.PUSH);
		previous.setText("Previous");
		previous.addListener(SWT.Selection, e -> showSlide(current - 1));
		statusLabel = new Label(PPTShell, SWT.CENTER);
		statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		next = new Button(PPTShell, SWT.PUSH);
		next.setText("Next");
		next.addListener(SWT.Selection, e -> showSlide(current + 1));
	}

	protected void showSlide(int index) {
		// With no slides the label keeps no image and both buttons stay disabled.
		if (slides.isEmpty()) {
			statusLabel.setText("This presentation has no slides");
			previous.setEnabled(false);
			next.setEnabled(false);
			return;
		}
		// Indexes outside the slides are ignored, so a click that would step past either end
		// changes nothing.
		if (index < 0 || index >= slides.size()) {
			return;
		}
		current = index;
		Image old = slideImage;
		slideImage = render(slides.get(index));
		slideLabel.setImage(slideImage);
		// The old image is disposed only after the label shows the new one, so the label never
		// holds a disposed image.
		if (old != null) {
			old.dispose();
		}
		statusLabel.setText("Slide " + (index + 1) + " of " + slides.size());
		previous.setEnabled(index > 0);
		next.setEnabled(index < slides.size() - 1);
		PPTShell.layout(true, true);
	}

	/** Draws a slide with POI into a BufferedImage and hands it to SWT as PNG. */
	protected Image render(HSLFSlide slide) {
		BufferedImage img = new BufferedImage(pageSize.width, pageSize.height,
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// The fresh RGB image is all black; filling it white keeps areas the slide does not paint
		// white.
		g.setPaint(java.awt.Color.WHITE);
		g.fillRect(0, 0, pageSize.width, pageSize.height);
		slide.draw(g);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", png);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return new Image(display, new ByteArrayInputStream(png.toByteArray()));
	}
}
