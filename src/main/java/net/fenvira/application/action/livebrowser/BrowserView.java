/*
 * Opens a separate window with an embedded browser for a given URL. It first probes internet
 * reachability with an HTTP fetch and shows a notice instead of loading the page when the probe
 * fails. The constructor calls open(), which builds the shell through the static createContent. If
 * that disposed the shell because no browser could be created, open() returns; otherwise it
 * centers the window and runs the event loop until it closes. The shell lives in a static field
 * shared by all instances, so pop-up browsers go into the most recently created shell. Browser
 * events drive the shell: title changes set its text, visibility events move, resize or hide it,
 * and close requests close it.
 */
package net.fenvira.application.action.livebrowser;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import net.fenvira.ui.FenviraUI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.CloseWindowListener;
import org.eclipse.swt.browser.OpenWindowListener;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.browser.VisibilityWindowListener;
import org.eclipse.swt.browser.WindowEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class BrowserView {
	/**
	 * Overwritten by each call to createContent.
	 */
	protected static Shell Fenvira_Browser;
	/**
	 * Both are written by isInternetReachable: the fetched content and the last probe result.
	 */
	static Object object;
	static boolean connectionStatus;
	String url;

	public BrowserView(String Fileurl) {
		url = Fileurl;
		open();
	}

	public void open() {

		Display display = Display.getDefault();
		createContent(url, display);
		// createContent disposes the shell when the Browser widget cannot be created.
		if (Fenvira_Browser.isDisposed())
			return;
		Fenvira_Browser.open();
		Fenvira_Browser.setLocation(FenviraUI.SetCenter(Fenvira_Browser, display));
		while (!Fenvira_Browser.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}

		}

	}

	protected static void createContent(String url, Display display) {
		Fenvira_Browser = new Shell();
		Fenvira_Browser.setImage(new Image(display, System.getProperty("user.dir")+ File.separator + "images" + File.separator + "application"+ File.separator + "App_Logo.png"));
		// Frees the icon image when the shell is disposed, since SWT images are not released
		// automatically.
		Fenvira_Browser.addDisposeListener(e -> ((Shell) e.widget).getImage().dispose());
		Browser browser;
		try {
			Fenvira_Browser.setLayout(new FillLayout(SWT.VERTICAL));
			browser = new Browser(Fenvira_Browser, SWT.NONE);
		} catch (SWTError error) {
			System.out.println("Coulde not open Browser"+ error.getMessage());
			Fenvira_Browser.dispose();
			return;
		}
	    // The probe runs on the UI thread before the shell is opened, so the window appears only
	    // after it finishes.
	    Boolean internet = isInternetReachable();
	    if(internet){
	    	// The placeholder text shows until setUrl replaces it with the loaded page.
	    	browser.setText("Please Wait...");
		browser.setUrl(url);
	    }else{
	    	browser.setText("There is no Internet connectivity detected. Connect to a network and try again.");
	    }
		
		browser.addOpenWindowListener(new OpenWindowListener() {
			public void open(WindowEvent event) {
				// Assigning event.browser makes the page's new window render in a fresh browser
				// inside the shared shell.
				Browser browser = new Browser(Fenvira_Browser, SWT.MOZILLA);
				event.browser = browser;
									}
		});
		browser.addTitleListener(new TitleListener() {
			public void changed(TitleEvent event) {
				Browser browser = (Browser)event.widget;
				Shell Fenvira_Browser = browser.getShell();
				Fenvira_Browser.setText(event.title);
							}
		});
		browser.addVisibilityWindowListener(new VisibilityWindowListener() {
			public void show(WindowEvent event) {
				Browser browser = (Browser)event.widget;
				Composite Fenvira_Browser = browser.getParent();
				// Uses the browser's parent composite, which is the shell for browsers created
				// here.
				if (event.location != null)Fenvira_Browser.setLocation(browser.getLocation());
				if (event.size != null) {
					Point size = event.size;
					Fenvira_Browser.setSize(size.x, size.y);
										}
			}

			public void hide(WindowEvent event) {
				Browser browser = (Browser)event.widget;
				Shell Fenvira_Browser = browser.getShell();
				Fenvira_Browser.setVisible(false);
													}
		});
		browser.addCloseWindowListener(new CloseWindowListener() {
			public void close(WindowEvent event) {
				Browser browser = (Browser)event.widget;
				Shell Fenvira_Browser = browser.getShell();
				Fenvira_Browser.close();
												}
		});
											}

	private static boolean isInternetReachable()
	{
	    try {
	        //make a URL to a known source
	        URL url = new URL(System.getProperty("fenvira.check", "https://google.co.in"));

	        //open a connection to that source
	        HttpURLConnection urlConnect = (HttpURLConnection)url.openConnection();

	        //trying to retrieve data from the source. If there
	        //is no connection, this line will fail
	         object = urlConnect.getContent();

	    } catch (IOException e) {
	        connectionStatus=false;
	    return false;
	    }
	    connectionStatus=true;
	return true;
	}
								
				}
