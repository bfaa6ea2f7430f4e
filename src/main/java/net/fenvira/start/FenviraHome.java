/*
 * Builds and runs the client's main SWT window, or sends the user to the login window when the
 * stored login flag is not "true". createContents lays out a menu bar, a left column of navigation
 * buttons with an institution selector, and a right area whose content composite is passed to
 * FenviraTreeAction loaders to fill each section. Widgets live in static fields so that the
 * listeners, createHeader, openLc and showError all act on the one window; those methods need
 * createContents to have run first. open then drives the event loop until the shell is disposed.
 */
package net.fenvira.start;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

import net.fenvira.Updater.FenviraUpdater;
import net.fenvira.appilication.action.classleaction.FenviraTreeAction;
import net.fenvira.application.action.livebrowser.BrowserView;
import net.fenvira.login.fenvira_login;
import net.fenvira.tree.action.ui.SelectLibrary;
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

public class FenviraHome {
	static HttpResponse response;

	/**
	 * The single top-level shell, created in createContents; showError and the institution popup
	 * use it as their parent.
	 */
	public static Shell Fenvira_home;
	/**
	 * Popup shell for the institution list, replaced on every click of the selector.
	 */
	public static Shell menu;
	/**
	 * Composite that every section loader draws into; it gets a StackLayout in createContents.
	 */
	public static Composite content;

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
	 * Resolved once at class load from the working directory, so images are found only when the
	 * program is started from the folder that holds images/application.
	 */
	protected static String __IMGPATH__ = System.getProperty("user.dir")
			+ File.separator + "images" + File.separator + "application";

	public static Label header_label;
	public static Button back_btn;
	/**
	 * Key read by the Back button's switch and set only through createHeader; it must not be null
	 * when Back is shown, since a switch on a null String throws NullPointerException.
	 */
	protected static String back_section;

	/**
	 * Opens the home window when the user is logged in, else the login window.
	 */
	public FenviraHome() {
		try {
			// Comparing from the literal side means a null property counts as logged out instead
			// of throwing; exceptions from either window are printed and the constructor returns.
			if ("true".equals(FenviraProperty.PropertyGet("login.status"))) {
				open();
			} else {
				fenvira_login.open();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Launch the application.
	 * @param args
	 */
	public static void main(String[] args) {
		// All work happens in the constructor, which blocks in the event loop while the home
		// window is open.
		new FenviraHome();
	}

	/**
	 * Open the window.
	 * @throws IOException
	 */
	public void open() throws IOException {
		final Display display = Display.getDefault();
		// Widgets must exist before the shell is opened, and the updater is started only once the
		// shell is visible and is given the same display and shell.
		createContents();
		Fenvira_home.open();
		new FenviraUpdater(display, Fenvira_home).start();
		Fenvira_home.layout();

		// Runs until the shell is disposed, for example by the Exit item, sleeping whenever no
		// event is pending.
		while (! Fenvira_home.isDisposed())
		{
			if (! display.readAndDispatch())
				display.sleep();
		}
	}

	/**
	 * Create contents of the window.
	 * @throws IOException
	 * @wbp.parser.entryPoint
	 */
	protected static void createContents() throws IOException {
		// With only SWT.RESIZE the shell has no trim style flags; it is maximized before it opens.
		Fenvira_home = new Shell(SWT.RESIZE);
		final Display display = Display.getDefault();
		Fenvira_home.setText("Fenvira - Home");
		Fenvira_home.setMaximized(true);
		Image icon =
			new Image(display,
				__IMGPATH__ + File.separator + "trayicon.jpg");
		Fenvira_home.setImage(icon);
		// The bar holds two cascades, the account menu and the help menu, each with its own
		// drop-down.
		menuBar = new Menu(Fenvira_home, SWT.BAR);
		Fenvira_home.setMenuBar(menuBar);

		AccountHeader = new MenuItem(menuBar, SWT.CASCADE);
		AccountHeader.setText("&Fenvira Accounts");

		accountMenu = new Menu(Fenvira_home, SWT.DROP_DOWN);
		AccountHeader.setMenu(accountMenu);

		synch = new MenuItem(accountMenu, SWT.PUSH);
		synch.setText("&Synchronize");
		synch.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				// A new FenviraSynch is built and started on every click, so repeated clicks start
				// separate instances.
				new FenviraSynch(display, Fenvira_home).start();
			}
		});

		tranfer = new MenuItem(accountMenu, SWT.PUSH);
		tranfer.setText("&Config");
		tranfer.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				new ModeConfigWin();
			}
		});

		logout = new MenuItem(accountMenu, SWT.PUSH);
		logout.setText("&Logout");
		logout.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				// A failed logout is reported in a message box and the home window stays open.
				try {
					webservice.logout_service();
				} catch (IOException e) {
					showError("Logout could not be completed: ", e);
				}
			}
		});

		exit = new MenuItem(accountMenu, SWT.PUSH);
		exit.setText("&Exit");
		exit.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				// Closing disposes the shell, which ends the loop in open.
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
		
		// With no layout, every child is placed by setBounds, so sizes stay fixed in pixels
		// whatever the window size.
		Fenvira_home.setLayout(null);

		Composite leftComposite = new Composite(Fenvira_home, SWT.NONE);
		// Offsets come from FenviraUI while width and height are fixed numbers.
		leftComposite.setBounds(FenviraUI.GetWidth(0), FenviraUI.GetHeight(0), 240, 720);
		leftComposite.setBackgroundImage(new Image(display,__IMGPATH__
				+ File.separator + "BG.png"));

		Fenvira_home.setBackgroundImage(new Image(display,__IMGPATH__
				+ File.separator + "BG.png"));

		Label complogo = new Label(leftComposite, SWT.NONE);
		complogo.setBounds(FenviraUI.GetWidth(90), FenviraUI.GetHeight(190), 222, 80);
		complogo.setBackground(new Color(display, 12, 55, 9));
		complogo.setImage(new Image(display,__IMGPATH__+ File.separator + "FenviraLogo.png"));			
		

		Label userPic = new Label(leftComposite, SWT.CENTER | SWT.ICON_ERROR);
		userPic.setBounds(FenviraUI.GetWidth(480), FenviraUI.GetHeight(6050), 161, 161);
		userPic.setBackgroundImage(new Image(display,__IMGPATH__
						+ File.separator + "PictureEmptyFrame.png"));
		
		// The path is the parent folder of the file that SelectLibrary.Getfileurl("text") returns,
		// then appimage/<userid>.jpg; for a returned /data/lib/a.txt and userid 42 it is
		// /data/lib/appimage/42.jpg. When that file is absent only the empty frame shows.
		File userimg = new File(new File(SelectLibrary.Getfileurl("text")).getParent()+ File.separator + "appimage"+File.separator + FenviraProperty.PropertyGet("userid")+".jpg");
		if(userimg.exists())
			userPic.setImage(new Image(display,userimg.getPath()));
		
		userPic.setToolTipText(FenviraProperty.PropertyGet("username"));
		
		Label userName = new Label(leftComposite, SWT.TRANSPARENT | SWT.CENTER | SWT.FLAT | SWT.ICON_ERROR);
		userName.setText(FenviraProperty.PropertyGet("username").toUpperCase());
		userName.setForeground(new Color(display, 249, 217, 0));
		userName.setBackgroundImage(new Image(display,__IMGPATH__
						+ File.separator + "thme1.png"));
		userName.setBounds(FenviraUI.GetWidth(90), FenviraUI.GetHeight(8200), 230, 30);
		userName.setFont(SWTResourceManager.getFont("verdana", 12, SWT.NONE));

		Label insName = new Label(leftComposite, SWT.TRANSPARENT | SWT.CENTER | SWT.FLAT | SWT.ICON_ERROR);
		insName.setForeground(new Color(display, 249, 217, 0));
		insName.setBackgroundImage(new Image(display, __IMGPATH__
						+ File.separator + "thme1.png"));
		// Unlike the other children this label uses absolute values; the institution selector
		// rewrites its text after a switch.
		insName.setBounds(5, 690, 230, 30);
		insName.setText(FenviraProperty.PropertyGet("def.ins").toUpperCase());
		insName.setFont(SWTResourceManager.getFont("verdana", 10, SWT.NONE));

		Composite rightSide = new Composite(Fenvira_home, SWT.NONE);
		rightSide.setBounds(FenviraUI.GetWidth(3050), FenviraUI.GetHeight(130), 1115, 722);
		rightSide.setBackgroundImage(new Image(display, __IMGPATH__
						+ File.separator + "ContentBox.png"));

		content = new Composite(rightSide, SWT.NONE);
		content.setBounds(FenviraUI.GetWidth(240), FenviraUI.GetHeight(640), 1073, 655);
		content.setBackgroundImage(new Image(display, __IMGPATH__ + File.separator+ "ContentBoxInner.png"));
		StackLayout layout = new StackLayout();
		content.setLayout(layout);

		Button lcbtn = new Button(leftComposite, SWT.NONE);
		lcbtn.setBounds(5, 100, 235, 49);
		lcbtn.setBackground(new Color(display, 1, 108, 4));
		
		Image lcbtnImg = new Image(display, __IMGPATH__ + File.separator+ "Button_LearningCircles.png");
		
		lcbtn.setImage(lcbtnImg);

		// Title bar of the content area, holding the section title and the Back button.
		Composite header = new Composite(rightSide, SWT.NONE);
		header.setBounds(15, 11, 1082, 40);
		header.setBackgroundImage(new Image(display, __IMGPATH__ + File.separator+ "ContentBox_TitleBar.png"));

		header_label = new Label(header, SWT.NONE | SWT.CENTER | SWT.ICON_ERROR);
		header_label.setFont(SWTResourceManager.getFont("Dingbats", 16,SWT.ITALIC));
		header_label.setText("Please Synchronize Fenvira App");
		header_label.setBounds(5, 11, 1000, 25);
		header_label.setForeground(new Color(display, 255, 208, 69));
		header_label.setBackgroundImage(new Image(display, __IMGPATH__ + File.separator+ "ContentBox_TitleBar_Label.png"));

		back_btn = new Button(header, SWT.PUSH);
		back_btn.setText("Back");
		back_btn.setBounds(1007, 6, 70, 28);
		// Hidden until createHeader shows it; values of back_section other than the three cases do
		// nothing.
		back_btn.setVisible(false);
		back_btn.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				try {
					switch (back_section) {
					case "lc":
						FenviraTreeAction.lc_listener(content);
						break;
					case "quiz":
						FenviraTreeAction.FenviraQuiz(content);
						break;
					case "courseplus":
						FenviraTreeAction.FenviraCoursePluss(content);
						break;
					}
				} catch (IOException | SQLException e) {
					showError("The list could not be loaded: ", e);
				}
			}
		});

		lcbtn.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				try {
					// The title is changed before loading, so after a failure the header already
					// shows the new section while the error box reports the cause.
					header_label.setText("Fenvira Learning Circle");
					FenviraTreeAction.lc_listener(content);
				} catch (IOException | SQLException e) {
					showError("The learning circles could not be loaded: ", e);
				}
			}
		});

		// The first view is loaded while the window is still being built, so it opens showing the
		// learning circles; showError works here because the shell already exists.
		try {
			header_label.setText("Fenvira Learning Circle");
			FenviraTreeAction.lc_listener(content);
		} catch (IOException | SQLException e) {
			showError("The learning circles could not be loaded: ", e);
		}

		Button quizbtn = new Button(leftComposite, SWT.NONE);
		quizbtn.setBounds(5, 155, 235, 49);
		quizbtn.setBackground(new Color(display, 1, 108, 4));
		
		Image quizbtnImg = new Image(display, __IMGPATH__ + File.separator+ "Button_Quiz.png");
		
		quizbtn.setImage(quizbtnImg);

		quizbtn.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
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
		Image libbtnImg = new Image(display, __IMGPATH__ + File.separator+ "Button_Library.png");
		
		libbtn.setImage(libbtnImg);

		libbtn.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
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
		cpbtn.setBackground(new Color(display, 1, 108, 4));
		Image cpbtnImg = new Image(display, __IMGPATH__ + File.separator+ "Button_Course+.png");
		
		cpbtn.setImage(cpbtnImg);

		cpbtn.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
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
		Image askbtnImg = new Image(display, __IMGPATH__ + File.separator+ "Button_Ask.png");
		askbtn.setImage(askbtnImg);
		askbtn.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				header_label.setText("Ask");
				// This loader declares no checked exceptions, so no error box is used.
				FenviraTreeAction.fenviraASK(content);
			}
		});

		Button livebtn = new Button(leftComposite, SWT.NONE);
		livebtn.setBounds(5, 375, 235, 49);
		livebtn.setBackground(new Color(display, 1, 108, 4));
		Image livebtnImg = new Image(display, __IMGPATH__ + File.separator+ "Button_LiveView.png");
		livebtn.setImage(livebtnImg);
		livebtn.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				// The address comes from the fenvira.live system property, with a built-in default
				// when it is unset.
				new BrowserView(System.getProperty("fenvira.live", "https://www.learning.example"));
			}
		});
		
		// Both properties are read once as bracketed, comma-separated lists: "[A, B]" becomes "A"
		// and " B"; spaces are removed later at each use. The arrays are paired by index, so
		// database needs at least as many entries as totalIns, or a match past its end throws
		// ArrayIndexOutOfBoundsException.
		final String[] totalIns= FenviraProperty.PropertyGet("ins.name").replace("[", "").replace("]", "").split(",");
		final String[] database =FenviraProperty.PropertyGet("data").replace("[", "").replace("]", "").split(",");
				
				
		final Composite selecterComp =  new Composite(leftComposite,SWT.NONE);
		selecterComp.setBounds(5, 440, 235, 25);
		final CLabel selecter = new CLabel(selecterComp, 1);
		
		selecter.setBounds(0, 0,235,25);
		selecter.setFont(SWTResourceManager.getFont("Times New Roman", 14, SWT.BOLD));
		selecter.setBackgroundImage(new Image(display, __IMGPATH__ + File.separator+ "DropDown_boxWithButton.png"));
		selecter.setForeground(new Color(display,0,125,3));	
		
		
		
		// Shows the stored default institution as the selector's starting text.
		selecter.setText(FenviraProperty.PropertyGet("def.ins"));
		
		// Clicking the selector opens a popup list of institutions; picking one
		// stores it as the default and switches the database in use.
		selecter.addMouseListener(new MouseListener()
		{
			
			@Override
			public void mouseUp(MouseEvent e) {
				// Any popup left from an earlier click is disposed first, so only one list is open
				// at a time.
				menu = (Shell) selecterComp.getData("subshell");
				if (menu != null && !menu.isDisposed()) 
					menu.dispose(); 
			 
				menu = new Shell(Fenvira_home, SWT.NONE);
				menu.setLayout(new FillLayout());
				final Table table = new Table (menu, 1);
				table.setBackground(SWTResourceManager.getColor(222, 187, 0));
				table.setForeground(SWTResourceManager.getColor(0, 125, 3));
				
				for (String items : totalIns)
				{
					
					TableItem item = new TableItem(table, 1);
					// All whitespace is stripped, so a name "New Town" is listed, stored and
					// matched as "NewTown".
					item.setText(0,items.replaceAll("\\s",""));
					item.setFont(SWTResourceManager.getFont("Times New Roman", 14, SWT.BOLD));
				}
			
				Point loc = selecterComp.getLocation();
				Rectangle rect = selecterComp.getBounds();
				
				
				table.addListener(SWT.Selection, new Listener()
				{
					
					@Override
					public void handleEvent(Event event) {
						// For each selected row the name is stored as def.ins, both labels are
						// updated, and data.use gets the database at the same index; with totalIns
						// {"A"," B"} and database {"d1"," d2"}, choosing B stores "d2".
						TableItem[] selected = table.getSelection();
						for (int i = 0; i < selected.length; i++ ) {
				        	try{
				        		String Selected =selected[i].getText().replaceAll("\\s","");
				        		FenviraProperty.propertySet("def.ins", Selected,null);
				        		selecter.setText(Selected);
				        		insName.setText(Selected.toUpperCase());
					        	// Every matching index is written, so with duplicate names the
					        	// last match wins.
					        	for (int j = 0; j < totalIns.length; j++)
								{
					        		String instance = totalIns [j].replaceAll("\\s","");
					        		
					        		if(instance.equals(Selected))
					        			FenviraProperty.propertySet("data.use", database[j].replaceAll("\\s",""),null);
								}
					        	
					        	// The learning circles are reloaded only after both properties
					        	// have been written.
					        	header_label.setText("Fenvira Learning Circle");
								FenviraTreeAction.lc_listener(content);	
								
								if (menu != null) 
									menu.close(); 
							}  
							catch(IOException |SQLException e)
							{						
								// The popup is closed before the error box opens so the box is not
								// hidden behind it.
								menu.close();
								showError("The institution could not be switched: ", e);
							}							
				       }
						
					}
				});
				// selecterComp's location is relative to leftComposite, so the point just below
				// it, (5, 440 + 25) = (5, 465), is mapped from that parent to display coordinates.
				Point mLoc =new Point(loc.x, loc.y + rect.height);
				menu.setLocation(Fenvira_home.getDisplay().map(selecterComp.getParent(), null, mLoc));
			
				// Width matches the selector's 235 pixels; height is the new shell's current
				// client-area height minus 390.
				menu.setSize(235, menu.getClientArea().height - 390);			
				menu.setVisible(true);
				// Stored so the next click can find and dispose this popup.
				selecterComp.setData("subshell", menu);		
			
			}
			
			// Only mouseUp opens the list; the other two events are ignored.
			@Override
			public void mouseDown(MouseEvent e) {
				
				
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				
			}
		});
		
		
		

	}

	/**
	 * Shows the title in the header; with back, a Back button returns to the
	 * list named by section ("lc", "quiz" or "courseplus").
	 */
	public static void createHeader(String title, boolean back, String section)
	{
		// Uses the static widgets, so createContents must have run; a true back flag needs a
		// non-null section.
		header_label.setText(title);
		back_section = section;
		back_btn.setVisible(back);
	}

	/**
	 * Reloads the learning circles into content without changing the header title.
	 */
	public static void openLc()
	{
		try {
			FenviraTreeAction.lc_listener(content);
		} catch (IOException | SQLException e) {
			showError("The learning circles could not be loaded: ", e);
		}
	}

	/** Tells the user that a step failed, and why. */
	private static void showError(String message, Exception e)
	{
		// The box is modal on the home shell; string concatenation turns a null exception message
		// into the text "null".
		MessageBox box = new MessageBox(Fenvira_home, SWT.ICON_ERROR | SWT.OK);
		box.setText("Fenvira - Home");
		box.setMessage(message + e.getMessage());
		box.open();
	}

}
