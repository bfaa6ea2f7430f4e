/*
 * Opens a standalone SWT window with an embedded browser that loads a fixed start page, then runs
 * the event loop until the window is disposed. createContent builds the shell, a progress bar and
 * the Browser. It wires listeners so that load progress drives the bar, page titles become the
 * window title, and page requests to open, show, hide or close windows act on the same shell. open
 * must call createContent first, because it reads the shell that createContent stores in the
 * static field.
 */
package test;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.CloseWindowListener;
import org.eclipse.swt.browser.OpenWindowListener;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.browser.VisibilityWindowListener;
import org.eclipse.swt.browser.WindowEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public class browser {

	protected static Shell Fenvira_Browser;
	public static void main(final String[] url){
		try {
			// The url argument is ignored; open always loads its own fixed page.
			open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void open(){
		final String url="https://google.com";		
		final Display display=Display.getDefault();
		createContent(display,url);
		// If the Browser could not be created, createContent disposes the display, which also
		// disposes the shell, so the loop is skipped.
		if(Fenvira_Browser.isDisposed()) {
			return;
		}
		Fenvira_Browser.open();	
		Fenvira_Browser.layout();
		while(!Fenvira_Browser.isDisposed()) {
			if(!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}
	protected static void createContent(Display display,String url) {
		Fenvira_Browser=new Shell(display);
		Fenvira_Browser.setLayout(new FillLayout(SWT.VERTICAL));
		// FillLayout stacks the bar above the browser and gives each the same share of the height.
		final ProgressBar bar=new ProgressBar(Fenvira_Browser,SWT.SMOOTH);
		Browser browser;
		try {
			browser =new Browser(Fenvira_Browser,SWT.NONE);	
			browser.addProgressListener(new ProgressListener() {
				public void completed(ProgressEvent event) {
					bar.setVisible(false);
				}

				public void changed(ProgressEvent event) {
					// A zero total would divide by zero, so that update is skipped.
					if(event.total==0) {
						return;
					}
					int retio;
					// For example, 50 of 200 units gives 25 percent.
					retio=(event.current*100)/event.total;
					bar.setSelection(retio);
				}
			});
		}catch(SWTError error) {
			System.out.println("Coulde not open Browser"+error.getMessage());
			display.dispose();
			return;
		}
		browser.setUrl(url);
		browser.addOpenWindowListener(new OpenWindowListener() {
			@Override
			public void open(WindowEvent event) {
				// The new window's content loads into another Browser inside the same shell
				// instead of a new shell.
				Browser browser=new Browser(Fenvira_Browser,SWT.MOZILLA);
				event.browser=browser;
			}
		});
		browser.addTitleListener(new TitleListener() {
			public void changed(TitleEvent event) {
				Browser browser=(Browser)event.widget;
				Shell Fenvira_Browser=browser.getShell();
				Fenvira_Browser.setText(event.title);
			}
		});
		browser.addVisibilityWindowListener(new VisibilityWindowListener() {
			public void show(WindowEvent event) {
				Browser browser=(Browser)event.widget;
				Composite Fenvira_Browser=browser.getParent();
				// Location and size are applied only when the page supplied them.
				if(event.location!=null) {
					Fenvira_Browser.setLocation(browser.getLocation());
				}
				if(event.size!=null) {
					Point size=event.size;
					Fenvira_Browser.setSize(size.x,size.y);
				}
			}
			public void hide(WindowEvent event) {
				Browser browser=(Browser) event.widget;
				Shell Fenvira_Browser=browser.getShell();
				Fenvira_Browser.setVisible(false);
			}
		});
		browser.addCloseWindowListener(new CloseWindowListener() {
			public void close(WindowEvent event) {
				Browser browser=(Browser)event.widget;
				Shell Fenvira_Browser=browser.getShell();
				Fenvira_Browser.close();
			}
		});
	}
}
