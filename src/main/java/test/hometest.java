/*
 * Builds and runs the main home window: a maximized shell split by a sash into a left navigation
 * column and a right content area, plus account and help menus. open() builds every widget through
 * createContents, opens the shell, starts the background updater with the shared display and
 * shell, then pumps events until the shell is disposed. Widgets and menus are kept in static
 * fields, so only one home window is tracked at a time. Four of the six navigation buttons hand
 * the same stacked content composite to tree actions, and their load failures are reported through
 * showError.
 */
package test;

import java.io.IOException;
import java.sql.SQLException;

import net.fenvira.Updater.FenviraUpdater;
import net.fenvira.appilication.action.classleaction.FenviraTreeAction;
import net.fenvira.application.action.livebrowser.BrowserView;
import net.fenvira.start.ModeConfigWin;
import net.fenvira.tree.action.ui.SelectLibrary;
import net.fenvira.ui.FenviraProperty;
import net.fenvira.ui.FenviraUI;
import net.fenvira.webservice.FenviraSynch;
import net.fenvira.webservice.webservice;

import org.apache.http.HttpResponse;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

public class hometest {

	static HttpResponse response;

	/**
	 * Static so the listeners and showError can reach the shell; each createContents call replaces
	 * it, so only the latest window is referenced.
	 */
	public static Shell Fenvira_home;

	public static Menu menuBar;
	public static Menu accountMenu;
	public static Menu helpMenu;
	public static MenuItem synch;
	public static MenuItem logout;
	public static MenuItem help;
	public static MenuItem exit;
	public static MenuItem about;
	public static MenuItem tranfer;
	public static MenuItem update;
	public static MenuItem AccountHeader;
	public static MenuItem HelpHeader;

	/**
	 * Run the home
	 */
	public static void main(String[] args) {

		// Any exception from building or running the window, such as an image file that fails to
		// load, is only printed, after which main returns.
		try {
			open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void open() throws IOException {

		Display display = Display.getDefault();
		// Widgets must exist before the shell is opened, and the updater needs that opened shell,
		// so this order is fixed.
		createContents();
		Fenvira_home.open();
		new FenviraUpdater(display,Fenvira_home).start();
		Fenvira_home.layout();
		// Blocks until the shell is disposed, for example by the Exit item, so open() returns only
		// after the window is gone.
		while (!Fenvira_home.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	protected static void createContents() throws IOException {

		// A fresh shell on every call; the static menu and item fields below are overwritten
		// rather than reused.
		Fenvira_home = new Shell();
		Display display = Display.getDefault();
		Fenvira_home.setText("Fenvira - Home");
		Fenvira_home.setMaximized(true);
		Fenvira_home.setLayout(new FormLayout());

		// HomeMenu
		menuBar = new Menu(Fenvira_home, SWT.BAR);
		AccountHeader = new MenuItem(menuBar, SWT.CASCADE);
		AccountHeader.setText("&Fenvira Accounts");

		// Account
		accountMenu = new Menu(Fenvira_home, SWT.DROP_DOWN);
		AccountHeader.setMenu(accountMenu);

		// Synch
		synch = new MenuItem(accountMenu, SWT.PUSH);
		synch.setText("&Synchronize");
		// Each selection starts a new synch task built with the shared display and shell.
		synch.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				new FenviraSynch(display, Fenvira_home).start();
			}
		});

		// Tranfer
		tranfer = new MenuItem(accountMenu, SWT.PUSH);
		tranfer.setText("&Config");
		tranfer.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// A new config window object is constructed on every selection.
				new ModeConfigWin();
			}
		});

		// Logout
		logout = new MenuItem(accountMenu, SWT.PUSH);
		logout.setText("&Logout");
		logout.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					// An IOException from the logout call is only printed, and the home shell
					// stays open either way.
					webservice.logout_service();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		// Exit
		exit = new MenuItem(accountMenu, SWT.PUSH);
		exit.setText("&Exit");
		exit.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// close() disposes the shell unless a close listener vetoes it, which ends the
				// event loop in open().
				Fenvira_home.close();
			}
		});

		// Help
		HelpHeader = new MenuItem(menuBar, SWT.CASCADE);
		HelpHeader.setText("&Help");
		helpMenu = new Menu(Fenvira_home, SWT.DROP_DOWN);
		HelpHeader.setMenu(helpMenu);
		
		// Help
		help = new MenuItem(helpMenu, SWT.PUSH);
		help.setText("&Help");

		// About
		about = new MenuItem(helpMenu, SWT.PUSH);
		about.setText("&About");

		// Children are added left composite first, so the weights set at the end apply left then
		// right.
		SashForm sashForm = new SashForm(Fenvira_home, SWT.HORIZONTAL);
		// Content LeftSide

		Composite composite = new Composite(sashForm, SWT.NONE);
		composite.setBackgroundImage(new Image(display, "images/application/BG.png"));

		// Complogo
		Label complogo = new Label(composite, SWT.NONE);
		// The position comes from the UI helper calls, while the size stays fixed at 222 by 80.
		complogo.setBounds(FenviraUI.GetWidth(80),FenviraUI.GetHeight(130),222, 80);
		complogo.setBackground(new Color(display,12, 55, 9));
		complogo.setImage(new Image(display, "images/application/FenviraLogo.png"));

	    // Combo Box - Insititution Select
		String ins;
    	// The remembered choice becomes the combo text before any items are added.
    	ins = FenviraProperty.PropertyGet("def.ins");
    	//Total - Ins ( For Select )
		String total = FenviraProperty.PropertyGet("ins.name");
		// The property holds a bracketed, comma-separated list: "[A, B]" loses its brackets to
		// give "A, B", and splitting on commas gives "A" and " B".
		total = total.replace("[", "");
		total = total.replace("]", "");
		String []ArrayTIns = total.split(",");
		
		final Combo combo = new Combo(composite, SWT.DROP_DOWN);
		combo.setBounds(5, 440, 235, 29);
    	combo.setBackgroundMode(SWT.INHERIT_FORCE);
		combo.setText(ins);
		combo.setBackgroundImage(new Image(display, "images/application/DropDown_boxWithButton.png"));
		combo.setBackgroundMode(1073741824);
		
		// All whitespace is removed, not just the ends, so " B" becomes "B" and "North Side"
		// becomes "NorthSide"; an empty list string still yields one empty entry.
		for (String str:ArrayTIns){
			combo.add(str.replaceAll("\\s", ""));
		}
		
		// The selected text is saved as the default, in the same property read above; a write
		// failure is only printed.
		combo.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					FenviraProperty.propertySet("def.ins", combo.getText(), null);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		// Content RightSide
		Composite rightcomposite = new Composite(sashForm, SWT.NONE);
		rightcomposite.setBackgroundImage(new Image(display, "images/application/BG.png"));

		//Profile Image
		Label ProImage = new Label(composite, SWT.NONE);
		ProImage.setBounds(38, 480, 161, 161);
		ProImage.setBackgroundImage(new Image(display, "images/application/PictureEmptyFrame.png"));

		//User Name
		Label userName = new Label(composite, 1098907649);
		userName.setText(FenviraProperty.PropertyGet("username"));
		userName.setBounds(5, 655, 230,30);
		userName.setFont(SWTResourceManager.getFont("Times New Roman", 14, SWT.ITALIC));
		
		//Ins Name
		Label insName = new Label(composite, 1098907649);
		insName.setText(FenviraProperty.PropertyGet("username"));
		insName.setBounds(5, 690, 230,30);
		// Shows the default as read at build time; choosing in the combo does not update this
		// label.
		insName.setText(FenviraProperty.PropertyGet("def.ins"));
		insName.setFont(SWTResourceManager.getFont("Times New Roman", 14, SWT.ITALIC));
		
		//Home Content
		Composite content = new Composite(rightcomposite, SWT.NONE);
		content.setBackgroundImage(new Image(display, "images/application/ContentBox.png"));
		content.setBounds(0, 10, 1061, 721);
		// StackLayout makes only its top control visible, so until a top control is set every
		// child is hidden, this header included.
		StackLayout layout = new StackLayout();
		content.setLayout(layout);

		Button lcbtn = new Button(composite, SWT.NONE);
		// Left buttons are spaced 55 pixels apart, 49 high plus a 6 pixel gap, running from y 100
		// to y 375.
		lcbtn.setBounds(5, 100, 235, 49);
		lcbtn.setBackground(new Color(display,1,108,4));
		Image LearningCB = new Image(display, "images/application/Button_LearningCircles.png");
		lcbtn.setImage(LearningCB);
		
		//Header
		Composite header = new Composite(content, SWT.NONE);
		header.setBounds(15, 11, 1028, 40);
		header.setBackgroundImage( new Image(display, "images/application/ContentBox_TitleBar.png"));
		
		//Header-Label
		final Label header_label = new Label(header, SWT.LEFT);
		header_label.setFont(SWTResourceManager.getFont("Dingbats", 14, SWT.ITALIC));
		header_label.setText("Please Synchronize Fenvira App");
		header_label.setBounds(28, 10, 900, 40);
		header_label.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_RED));
		// Created hidden; nothing in this method makes it visible.
		header_label.setVisible(false);
		
		// The shared content composite goes to the action; load errors open a dialog through
		// showError instead of being printed.
		lcbtn.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					FenviraTreeAction.lc_listener(content);
				} catch (IOException | SQLException e) {
					showError("The learning circles could not be loaded: ", e);
				}
			}
		});

		Button quizbtn = new Button(composite, SWT.NONE);
		quizbtn.setBounds(5, 155, 235, 49);
		quizbtn.setBackground(new Color(display,1,108,4));
		Image quiz = new Image(display, "images/application/Button_Quiz.png");
		quizbtn.setImage(quiz);
		quizbtn.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					// Only SQLException is caught here, and the dialog text is built the same way
					// as for the other buttons.
					FenviraTreeAction.FenviraQuiz(content);
				} catch (SQLException e) {
					showError("The quizzes could not be loaded: ", e);
				}
			}
		});

		Button libbtn = new Button(composite, SWT.NONE);
		libbtn.setBounds(5, 210, 235, 49);
		libbtn.setBackground(new Color(display,1,108,4));
		Image Library = new Image(display, "images/application/Button_Library.png");
		libbtn.setImage(Library);
		

		libbtn.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					FenviraTreeAction.FenviraLibrary(content);
				} catch (IOException e) {
					showError("The library could not be loaded: ", e);
				}
			}
		});
		
		
		Button cpbtn = new Button(composite, SWT.NONE);
		cpbtn.setBounds(5, 265, 235, 49);
		cpbtn.setBackground(new Color(display,1,108,4));
		Image Cplus = new Image(display, "images/application/Button_Course+.png");
		cpbtn.setImage(Cplus);
		
		cpbtn.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					FenviraTreeAction.FenviraCoursePluss(content);
				} catch (IOException e) {
					showError("The courses could not be loaded: ", e);
				}
			}
		});
		
		
		Button askbtn = new Button(composite, SWT.NONE);
		askbtn.setBounds(5, 320, 235, 49);
		askbtn.setBackground(new Color(display,1,108,4));
		Image Ask = new Image(display, "images/application/Button_Ask.png");
		askbtn.setImage(Ask);
		askbtn.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
			}
		});
		
		Button livebtn = new Button(composite, SWT.NONE);
		livebtn.setBounds(5, 375, 235, 49);
		livebtn.setBackground(new Color(display,1,108,4));
		Image LiveView = new Image(display, "images/application/Button_LiveView.png");
		livebtn.setImage(LiveView);
		livebtn.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// A new browser window object is built on each click, always for the same fixed
				// address.
				new BrowserView("https://portal.example");
			}
		});
		
		//Downloader
		Label SyncImg = new Label(rightcomposite,SWT.NONE);
		SyncImg.setBounds(660,708, 40, 40);
		// The icon path comes from the library lookup by key, not from a fixed file name.
		Image DownloadImgs = new Image(display,SelectLibrary.SelectContentImage("downloadicon"));
		SyncImg.setImage(DownloadImgs);	
		
		final ProgressBar Downloadbar = new ProgressBar (rightcomposite, 2);
		// Only the minimum is set, so the maximum keeps the SWT default of 100 and progress values
		// use that scale.
		Downloadbar.setMinimum(0);
		Downloadbar.setBounds (700, 718, 200, 20);
	
		final Label DownStatus = new Label(rightcomposite,SWT.NONE);
		DownStatus.setText("21%");
		DownStatus.setBounds(905, 716, 50, 20);
		
		// The download icon, bar and percent label all start hidden.
		Downloadbar.setVisible(false);		
		DownStatus.setVisible(false);
		SyncImg.setVisible(false);
		// Weights are relative: 247 of 1302 parts, about 19 percent, go to the left column.
		sashForm.setWeights(new int[] {247, 1055});

	}

	/** Tells the user that a step failed, and why. */
	private static void showError(String message, Exception e) {
		// Opened on the home shell, so createContents must already have run.
		MessageBox box = new MessageBox(Fenvira_home, SWT.ICON_ERROR | SWT.OK);
		// The text is the prefix followed by the exception message; a null message appears as the
		// word null, and open() blocks until OK is pressed.
		box.setMessage(message + e.getMessage());
		box.open();
	}
}
