/*
 * Builds and runs the main window of an SWT desktop application: a maximized shell with account
 * and help menus, a left column of image buttons, and a right content area whose inner composite
 * uses a StackLayout. open() creates the widgets through createContents(), shows the shell, starts
 * an updater with the display and shell, then runs the event loop until the shell is disposed.
 * Each navigation button sets the shared header label's text, then passes the same content
 * composite to a loader method, and reports checked exceptions through showError. A clickable
 * institution selector opens a popup table; choosing an entry stores that institution and its
 * matching database entry in the properties, then reloads the learning circle view.
 */
package test;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

import net.fenvira.Updater.FenviraUpdater;
import net.fenvira.appilication.action.classleaction.FenviraTreeAction;
import net.fenvira.application.action.livebrowser.BrowserView;
import net.fenvira.start.ModeConfigWin;
import net.fenvira.ui.FenviraProperty;
import net.fenvira.ui.FenviraUI;
import net.fenvira.webservice.FenviraSynch;
import net.fenvira.webservice.webservice;

import org.apache.http.HttpResponse;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wb.swt.SWTResourceManager;

public class home1 {

	static HttpResponse response = null;
	

	/**
	 * Main window, kept in a static field so the anonymous listeners, the popup shell and
	 * showError can all reach it; createContents replaces it each time it runs.
	 */
	public static Shell Fenvira_home;
	/**
	 * The institution popup currently open; each click on the selector disposes the previous one
	 * before assigning a new shell here.
	 */
	public static Shell menu;
	public static Menu menuBar, accountMenu, helpMenu;
	public static MenuItem synch, logout, help, exit, about, tranfer, update,
			AccountHeader, HelpHeader;
	/**
	 * Every image is loaded relative to the working directory, so starting the program from
	 * another directory makes image loading fail inside createContents.
	 */
	protected static String __IMGPATH__ = System.getProperty("user.dir")
			+ File.separator + "images" + File.separator + "application";

	/**
	 * Any exception from open, including a failed image load, is only printed, after which main
	 * returns.
	 */
	public static void main(String[] args) {
		try {
			home1.open();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * createContents must run first because it creates the shell that is opened here; the updater
	 * is started only after the shell is visible, and the method returns only once the shell is
	 * disposed, for example by the Exit item.
	 */
	public static void open() throws IOException {
		Display display = Display.getDefault();

		createContents();
		Fenvira_home.open();

		FenviraUpdater CU = new FenviraUpdater(display, Fenvira_home);
		CU.start();
		Fenvira_home.layout();
		// readAndDispatch returns false when no events are pending; sleep then blocks the thread
		// until the next event arrives, so the loop does not spin.
		while (!Fenvira_home.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();

			}
		}
	}

	protected static void createContents() throws IOException {
		Fenvira_home = new Shell();
		final Display display = Display.getDefault();
		Fenvira_home.setText("Studora - Home");
		Fenvira_home.setMaximized(true);

		menuBar = new Menu(Fenvira_home, SWT.BAR);
		AccountHeader = new MenuItem(menuBar, SWT.CASCADE);
		AccountHeader.setText("&Studora Accounts");

		accountMenu = new Menu(Fenvira_home, SWT.DROP_DOWN);
		AccountHeader.setMenu(accountMenu);

		synch = new MenuItem(accountMenu, SWT.PUSH);
		synch.setText("&Synchronize");
		// Each click builds a new synchronizer with the display and main shell and starts it;
		// nothing tracks earlier instances.
		synch.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {

				FenviraSynch CS = new FenviraSynch(display, Fenvira_home);
				CS.start();
			}
		});

		tranfer = new MenuItem(accountMenu, SWT.PUSH);
		tranfer.setText("&Config");
		tranfer.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {

				new ModeConfigWin();

			}

		});

		logout = new MenuItem(accountMenu, SWT.PUSH);
		logout.setText("&Logout");
		logout.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// A failed logout is only printed; the window stays open either way.
				try {
					webservice.logout_service();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		});

		exit = new MenuItem(accountMenu, SWT.PUSH);
		exit.setText("&Exit");
		exit.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// Closing the shell disposes it, which ends the event loop in open.
				Fenvira_home.close();
			}

		});

		HelpHeader = new MenuItem(menuBar, SWT.CASCADE);
		HelpHeader.setText("&Help");

		helpMenu = new Menu(Fenvira_home, SWT.DROP_DOWN);
		HelpHeader.setMenu(helpMenu);

		help = new MenuItem(helpMenu, SWT.PUSH);
		help.setText("&Help");

		about = new MenuItem(helpMenu, SWT.PUSH);
		about.setText("&About");

		// With no layout, every child is placed by its own setBounds call, and nothing is
		// repositioned when the maximized window changes size.
		Fenvira_home.setLayout(null);

		Composite leftComposite = new Composite(Fenvira_home, SWT.NONE);
		// Positions come from the FenviraUI helpers, while widths and heights are fixed pixel
		// values.
		leftComposite.setBounds(FenviraUI.GetWidth(0), FenviraUI.GetHeight(0),
				240, 720);
		leftComposite.setBackgroundImage(new Image(display, __IMGPATH__
				+ File.separator + "BG.png"));
		Fenvira_home.setBackgroundImage(new Image(display, __IMGPATH__
				+ File.separator + "BG.png"));

		Label complogo = new Label(leftComposite, SWT.NONE);
		complogo.setBounds(FenviraUI.GetWidth(90), FenviraUI.GetHeight(190),
				222, 80);
		complogo.setBackground(new Color(display, 12, 55, 9));
		complogo.setImage(new Image(display, __IMGPATH__ + File.separator
				+ "FenviraLogo.png"));

		Label userPic = new Label(leftComposite, 16777217);
		userPic.setBounds(FenviraUI.GetWidth(480), FenviraUI.GetHeight(6050),
				161, 161);
		userPic.setBackgroundImage(new Image(display, __IMGPATH__
				+ File.separator + "PictureEmptyFrame.png"));
		// The tooltip and the name label below both read the username property once, at build
		// time.
		userPic.setToolTipText(FenviraProperty.PropertyGet("username"));

		Label userName = new Label(leftComposite, 1098907649);
		userName.setText(FenviraProperty.PropertyGet("username"));
		userName.setForeground(new Color(display, 252, 232, 0));
		userName.setBackgroundImage(new Image(display, __IMGPATH__
				+ File.separator + "thme1.png"));
		userName.setBounds(FenviraUI.GetWidth(90), FenviraUI.GetHeight(8200),
				230, 30);
		userName.setFont(SWTResourceManager.getFont("Times New Roman", 16,
				SWT.ITALIC));

		// Shows the current institution; the popup selection handler also updates this label, so
		// it stays in step with the selector.
		Label insName = new Label(leftComposite, 1098907649);
		insName.setText(FenviraProperty.PropertyGet("username"));
		insName.setForeground(new Color(display, 252, 232, 0));
		insName.setBackgroundImage(new Image(display, __IMGPATH__
				+ File.separator + "thme1.png"));
		insName.setBounds(5, 690, 230, 30);
		insName.setText(FenviraProperty.PropertyGet("def.ins"));
		insName.setFont(SWTResourceManager.getFont("Times New Roman", 16,
				SWT.ITALIC));

		Composite rightSide = new Composite(Fenvira_home, SWT.NONE);
		rightSide.setBounds(FenviraUI.GetWidth(3100), FenviraUI.GetHeight(130),
				1058, 722);
		rightSide.setBackgroundImage(new Image(display, __IMGPATH__
				+ File.separator + "ContentBox.png"));

		// All loaders receive this one composite. A StackLayout shows only the child set as its
		// top control, so a loader must set that for its view to appear.
		final Composite content = new Composite(rightSide, SWT.NONE);
		content.setBounds(FenviraUI.GetWidth(290), FenviraUI.GetHeight(640),
				1019, 655);
		content.setBackgroundImage(new Image(display, __IMGPATH__
				+ File.separator + "ContentBoxInner.png"));
		StackLayout layout = new StackLayout();
		content.setLayout(layout);

		Button lcbtn = new Button(leftComposite, SWT.NONE);
		lcbtn.setBounds(5, 100, 235, 49);
		lcbtn.setBackground(new Color(display, 001, 108, 004));
		Image lcbtnImg = new Image(display, __IMGPATH__ + File.separator
				+ "Button_LearningCircles.png");
		lcbtn.setImage(lcbtnImg);

		Composite header = new Composite(rightSide, SWT.NONE);
		header.setBounds(15, 11, 1028, 40);
		header.setBackgroundImage(new Image(display, __IMGPATH__
				+ File.separator + "ContentBox_TitleBar.png"));

		final Label header_label = new Label(header, 16777217);
		header_label.setFont(SWTResourceManager.getFont("Dingbats", 16,
				SWT.ITALIC));
		header_label.setText("Please Synchronize Studora App");
		header_label.setBounds(5, 11, 1000, 25);
		header_label.setForeground(new Color(display, 255, 208, 69));
		header_label.setBackgroundImage(new Image(display, __IMGPATH__
				+ File.separator + "ContentBox_TitleBar_Label.png"));

		// The header text changes before loading, so if loading fails the header already shows the
		// new title while the content area keeps its previous view.
		lcbtn.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				try {
					header_label.setText("Studora Learning Circle");
					FenviraTreeAction.lc_listener(content);
				} catch (IOException | SQLException e) {
					showError("The learning circles could not be loaded: ", e);
				}
			}
		});

		Button quizbtn = new Button(leftComposite, SWT.NONE);
		quizbtn.setBounds(5, 155, 235, 49);
		quizbtn.setBackground(new Color(display, 001, 108, 004));
		Image quizbtnImg = new Image(display, __IMGPATH__ + File.separator
				+ "Button_Quiz.png");
		quizbtn.setImage(quizbtnImg);

		quizbtn.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					header_label.setText("Quiz");
					FenviraTreeAction.FenviraQuiz(content);
				} catch (SQLException e) {
					showError("The quizzes could not be loaded: ", e);
				}
				

			}
		});

		Button libbtn = new Button(leftComposite, SWT.NONE);
		libbtn.setBounds(5, 210, 235, 49);
		libbtn.setBackground(new Color(display, 1, 108, 4));
		Image libbtnImg = new Image(display, __IMGPATH__ + File.separator
				+ "Button_Library.png");
		libbtn.setImage(libbtnImg);

		libbtn.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				try {
					header_label.setText("Library");
					FenviraTreeAction.FenviraLibrary(content);
				} catch (IOException e) {
					showError("The library could not be loaded: ", e);
				}
			}
		});

		Button cpbtn = new Button(leftComposite, SWT.NONE);
		cpbtn.setBounds(5, 265, 235, 49);
		cpbtn.setBackground(new Color(display, 1, 108,
				4));
		Image cpbtnImg = new Image(display, __IMGPATH__ + File.separator
				+ "Button_Course+.png");
		cpbtn.setImage(cpbtnImg);

		cpbtn.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {

				try {
					header_label.setText("Course+");
					FenviraTreeAction.FenviraCoursePluss(content);
				} catch (IOException e) {
					showError("The courses could not be loaded: ", e);
				}
			}
		});

		Button askbtn = new Button(leftComposite, SWT.NONE);
		askbtn.setBounds(5, 320, 235, 49);
		askbtn.setBackground(new Color(display, 1, 108, 4));
		Image askbtnImg = new Image(display, __IMGPATH__ + File.separator
				+ "Button_Ask.png");
		askbtn.setImage(askbtnImg);

		askbtn.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// This button only changes the header; the content area is left as it was.
				header_label.setText("Ask");

			}
		});

		Button livebtn = new Button(leftComposite, SWT.NONE);
		livebtn.setBounds(5, 375, 235, 49);
		livebtn.setBackground(new Color(display, 1, 108, 4));
		Image livebtnImg = new Image(display, __IMGPATH__ + File.separator
				+ "Button_LiveView.png");
		livebtn.setImage(livebtnImg);
		
		livebtn.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// Opens a separate browser view on a fixed address; the content area and header
				// are not touched.
				new BrowserView("https://portal.example");
			}
		});

		// A property such as "[North, South]" loses its brackets and splits on commas into "North"
		// and " South"; the leading spaces are removed later. The institution and database lists
		// are matched by index, so they must be in the same order, with a database entry for each
		// institution. Both are read only once, when the window is built.
		final String[] totalIns = FenviraProperty.PropertyGet("ins.name")
				.replace("[", "").replace("]", "").split(",");
		final String[] database=FenviraProperty.PropertyGet("data")
				.replace("[", "").replace("]", "").split(",");
		
		// This composite also holds the open popup under the key "subshell", so the next click can
		// find and dispose it.
		final Composite selecterComp = new Composite(leftComposite, SWT.NONE);
		selecterComp.setBounds(5, 440, 235, 25);
		final CLabel selecter = new CLabel(selecterComp, 1);
		selecter.setBounds(0, 0, 235, 25);
		selecter.setFont(SWTResourceManager.getFont("Times New Roman", 14,
				SWT.BOLD));
		selecter.setBackgroundImage(new Image(display, __IMGPATH__
				+ File.separator + "DropDown_boxWithButton.png"));
		selecter.setForeground(new Color(display, 0, 125, 3));
		selecter.setText(FenviraProperty.PropertyGet("def.ins"));
		// Clicking the selector opens a popup list of institutions below it
		selecter.addMouseListener(new MouseListener() {

			public void mouseDoubleClick(MouseEvent e) {

			}

			public void mouseDown(MouseEvent e) {

			}

			public void mouseUp(MouseEvent e) {

			
				// Disposing the earlier popup first means repeated clicks leave at most one popup
				// open.
				menu = (Shell) selecterComp.getData("subshell");
				if (menu != null && !menu.isDisposed()) menu.dispose();
				
				menu = new Shell(Fenvira_home, SWT.NONE);
				menu.setLayout(new FillLayout());
				final Table table = new Table(menu, 1);
				
				table.setBackground(SWTResourceManager.getColor(222, 187, 0));
				table.setForeground(SWTResourceManager.getColor(0, 125, 3));
				

				for (String items : totalIns) {
					TableItem item = new TableItem(table, 1);
					// All whitespace is removed, not just the ends, so "New York" is shown and
					// later stored as "NewYork".
					item.setText(0, items.replaceAll("\\s",""));
					item.setFont(SWTResourceManager.getFont("Times New Roman",
							14, SWT.BOLD));

				}

				// Both values are relative to the left column; the point just below the selector,
				// (5, 440 + 25) = (5, 465), is then mapped to display coordinates because the
				// popup is a separate shell.
				Point loc = selecterComp.getLocation();
				Rectangle rect = selecterComp.getBounds();

				// Stores the chosen institution and its database, then reloads the learning circle
				table.addListener(SWT.Selection, new Listener() {

					public void handleEvent(Event event) {

						// Each selected item is handled in turn; the chosen name has its
						// whitespace removed so it matches the stripped list entries.
						TableItem[] selected = table.getSelection();
						for (int i = 0; i < selected.length; i++) {
							
							try {
								String Selected= selected[i].getText().replaceAll("\\s","");
								FenviraProperty.propertySet("def.ins", Selected, null);
								selecter.setText(Selected);
								insName.setText(Selected);
								// Linear search over the stripped names; every match writes the
								// data.use property, so if a name appears twice the later database
								// entry wins.
								for(int j=0;j< totalIns.length;j++){

									String instance=totalIns[j].replaceAll("\\s","");
									if(instance.equals(Selected)){
										FenviraProperty.propertySet("data.use", database[j].replaceAll("\\s",""), null);
									}
								}
								
								
								// Reloading reuses the learning circle loader, so the content area
								// switches to that view after any institution change.
								header_label.setText("Studora Learning Circle");
								FenviraTreeAction.lc_listener(content);
								// The popup closes only after a successful reload; on failure the
								// catch block closes it before showing the error.
								if(menu!=null) menu.close();
								

							} catch (IOException | SQLException e) {
								menu.close();
								showError("The institution could not be switched: ", e);
							}
							
						}
					}
				});
				Point mLoc = new Point(loc.x, loc.y + rect.height);
				menu.setLocation(Fenvira_home.getDisplay().map(
						selecterComp.getParent(), null, mLoc));
				// The width matches the selector; the height is the new shell's client area height
				// less a fixed amount.
				menu.setSize(235, menu.getClientArea().height - 390);

				menu.setVisible(true);
				// Stored so the next mouse-up on the selector can dispose this shell.
				selecterComp.setData("subshell", menu);

			}

		});

	}

	/** Tells the user that a step failed, and why. */
	private static void showError(String message, Exception e) {
		// The dialog is parented to the main window and open blocks until it is dismissed, so the
		// calling handler continues only after OK. If the exception has no message, the text
		// "null" is appended.
		MessageBox box = new MessageBox(Fenvira_home, SWT.ICON_ERROR | SWT.OK);
		box.setMessage(message + e.getMessage());
		box.open();
	}

}
