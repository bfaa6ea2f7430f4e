/*
 * Builds and runs a maximized SWT home window with a navigation tree on the left and a user panel
 * on the right. main calls open, which first runs createContents to build every widget into the
 * static fields and then opens the shell and runs the event loop until the shell is disposed. Tree
 * selections set the header text and pass the stack-layout content composite to FenviraTreeAction,
 * which fills it for the chosen section. The account menu triggers synchronize, config, logout and
 * exit, and the instance combo writes its choice back through FenviraProperty.
 */
package test;

import java.io.IOException;
import java.sql.SQLException;

import net.fenvira.appilication.action.classleaction.FenviraTreeAction;
import net.fenvira.application.action.livebrowser.BrowserView;
import net.fenvira.start.ModeConfigWin;
import net.fenvira.ui.FenviraProperty;
import net.fenvira.webservice.FenviraSynch;
import net.fenvira.webservice.webservice;

import org.apache.http.HttpResponse;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Widgets are kept in public static fields, so there is one home window per JVM, and calling
 * createContents again replaces the references.
 */
public class home {

	static HttpResponse response;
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
	 * Any exception from building or running the window is only printed, after which main returns.
	 */
	public static void main(String[] args) {
		try {
			open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns only after the shell is disposed, for example through the Exit item or by closing
	 * the window.
	 */
	public static void open() throws IOException {
		Display display = Display.getDefault();
		createContents();
		Fenvira_home.open();
		Fenvira_home.layout();
		// readAndDispatch returns false when no events are pending, so the thread sleeps until the
		// next event instead of spinning.
		while (!Fenvira_home.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	protected static void createContents() throws IOException {
		Fenvira_home = new Shell();
		final Display display = Display.getDefault();
		Fenvira_home.setText("Fenvira - Home");
		Fenvira_home.setMaximized(true);
		Fenvira_home.setLayout(new FormLayout());
		menuBar = new Menu(Fenvira_home, SWT.BAR);
		AccountHeader = new MenuItem(menuBar, SWT.CASCADE);
		AccountHeader.setText("&Fenvira Accounts");
		accountMenu = new Menu(Fenvira_home, SWT.DROP_DOWN);
		AccountHeader.setMenu(accountMenu);
		synch = new MenuItem(accountMenu, SWT.PUSH);
		synch.setText("&Synchronize");
		// Each click builds a new FenviraSynch with the display and the shell and starts it.
		synch.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				FenviraSynch synch = new FenviraSynch(display, Fenvira_home);
				synch.start();
			}
		});
		tranfer = new MenuItem(accountMenu, SWT.PUSH);
		tranfer.setText("&Config");
		tranfer.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				ModeConfigWin modeconf = new ModeConfigWin();
			}
		});
		logout = new MenuItem(accountMenu, SWT.PUSH);
		logout.setText("&Logout");
		logout.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					// A failed logout is only printed, and the window stays open.
					webservice.logout_service();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		exit = new MenuItem(accountMenu, SWT.PUSH);
		exit.setText("&Exit");
		exit.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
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
		// The sash splits the window into the tree and the right panel, sized by the weights set
		// further down.
		SashForm sashForm = new SashForm(Fenvira_home, SWT.HORIZONTAL);
		FormData fd_sashForm = new FormData();
		sashForm.setLayoutData(fd_sashForm);
		sashForm.setLayout(new FormLayout());
		Composite leftComposite = new Composite(sashForm, 0);
		// With no layout, the tree is placed only by its absolute bounds.
		leftComposite.setLayout(null);
		final Tree tree = new Tree(leftComposite, SWT.BORDER);
		tree.setBounds(5, 12, 235, 698);
		TreeItem instance = new TreeItem(tree, SWT.NONE);
		instance.setText("Instance");
		instance.setExpanded(true);
		TreeItem fenvira = new TreeItem(instance, 14);
		fenvira.setText("Fenvira");
		fenvira.setExpanded(true);
		TreeItem lc = new TreeItem(fenvira, 2);
		lc.setText("Learning Circle");
		TreeItem quiz = new TreeItem(fenvira, SWT.NONE);
		quiz.setText("Quiz");
		TreeItem library = new TreeItem(fenvira, SWT.NONE);
		library.setText("Library");
		TreeItem courseplus = new TreeItem(fenvira, SWT.NONE);
		courseplus.setText("Course+");
		TreeItem live = new TreeItem(fenvira, SWT.NONE);
		live.setText("Live View");
		// The Instance root and the Fenvira item are expanded again here, after all their children
		// exist.
		tree.getItems()[0].setExpanded(true);
		fenvira.setExpanded(true);

		Composite rightSide = new Composite(sashForm, 0);
		Composite userprofile = new Composite(rightSide, SWT.BORDER);
		userprofile.setBounds(0, 12, 1055, 220);
		Composite profile_img_composite = new Composite(userprofile, 0);
		profile_img_composite.setBounds(10, 10, 130, 161);
		Color color1 = new Color(null, 182, 187, 156); // using RGB-values
		profile_img_composite.setBackground(color1);
		profile_img_composite.setLayout(new FillLayout(SWT.HORIZONTAL));

		Label profile_img_label = new Label(profile_img_composite, SWT.CENTER | SWT.BORDER);
		profile_img_label.setSize(130, 161);

		Composite user_profile_details_composite = new Composite(userprofile, 0);
		user_profile_details_composite.setBounds(163, 10, 554, 161);

		Label lblName = new Label(user_profile_details_composite, 1);
		lblName.setBounds(10, 25, 70, 17);
		lblName.setText("Name:");
		Label lblCollege = new Label(user_profile_details_composite, 1);
		lblCollege.setBounds(10, 72, 70, 17);
		lblCollege.setText("College:");

		Label label = new Label(user_profile_details_composite, 0);
		label.setBounds(82, 25, 299, 17);
		// Shows the stored username in the field beside the Name caption.
		String name = FenviraProperty.PropertyGet("username");
		label.setText(name);
		Label label_1 = new Label(user_profile_details_composite, 0);
		label_1.setBounds(82, 72, 299, 17);
		label_1.setText("Sample College");
		final Combo combo = new Combo(user_profile_details_composite, 0);
		combo.setBounds(387, 25, 157, 29);
		String ins = FenviraProperty.PropertyGet("def.ins");
		// The stored default instance is shown as the combo text before the list items are added.
		combo.setText(ins);
		// the stored instance list looks like "[a, b, c]"
		String ins_names = FenviraProperty.PropertyGet("ins.name");
		// Worked example: "[a, b, c]" becomes "a, b, c", splits into "a", " b" and " c", and the
		// loop then strips the spaces. An empty string still yields one empty item.
		ins_names = ins_names.replace("[", "");
		ins_names = ins_names.replace("]", "");
		String insNames[] = ins_names.split(",");
		for (String insName : insNames) {
			// Removes every whitespace character, including those inside a name, so "my ins" is
			// added as "myins".
			insName = insName.replaceAll("\\s", "");
			combo.add(insName);
		}
		combo.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try {
					// Stores the selected instance as the new default, so it is shown on the next
					// start.
					FenviraProperty.propertySet("def.ins", combo.getText(), null);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		});
		// The header bar's label is rewritten whenever a tree section is chosen.
		Composite header = new Composite(rightSide, SWT.BORDER);
		header.setBounds(0, 236, 1055, 40);
		final Label header_label = new Label(header, SWT.LEFT);
		header_label.setFont(SWTResourceManager.getFont("Dingbats", 14, SWT.ITALIC));
		header_label.setText("Please Synchronize Fenvira App");
		header_label.setBounds(28, 10, 900, 40);
		header_label.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_RED));

		final Composite content = new Composite(rightSide, SWT.BORDER);
		content.setBounds(0, 280, 1055, 430);
		// A StackLayout shows only its top control, and the FenviraTreeAction methods receive this
		// composite to fill it.
		StackLayout layout = new StackLayout();
		content.setLayout(layout);

		Label statusLine = new Label(rightSide, 1);
		FormData status_fd = new FormData();
		status_fd.top = new FormAttachment(0, 715);
		statusLine.setLayoutData(status_fd);
		// The weights are relative, so the tree gets 247 of 1302 parts, about 19 percent of the
		// width.
		sashForm.setWeights(new int[] { 247, 1055 });
		// A default selection (double-click or Enter) expands the item. The null check guards
		// events that carry no item.
		tree.addListener(SWT.DefaultSelection, new Listener() {
			public void handleEvent(Event event) {
				final TreeItem root = (TreeItem) event.item;
				if (root != null) {
					root.setExpanded(true);
				}
			}
		});
		// Sections are matched by their tree label text, so renaming an item above needs the same
		// string changed here. Instance and Fenvira match no branch and do nothing. A failing
		// action is only printed, and the header keeps its new text.
		tree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TreeItem item = (TreeItem) e.item;
				if (item.getText().equals("Learning Circle")) {
					header_label.setText(item.getText() + ":  Joined Circle(s)");
					try {
						FenviraTreeAction.lc_listener(content);
					} catch (SQLException | IOException e1) {
						e1.printStackTrace();
					}

				} else if (item.getText().equals("Quiz")) {
					try {
						FenviraTreeAction.FenviraQuiz(content);
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					// Unlike the other sections, Quiz sets the header only after its content
					// action has run.
					header_label.setText(item.getText());
				} else if (item.getText().equals("Library")) {
					header_label.setText(item.getText());
					try {
						FenviraTreeAction.FenviraLibrary(content);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				} else if (item.getText().equals("Course+")) {
					header_label.setText(item.getText());
					try {
						FenviraTreeAction.FenviraCoursePluss(content);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				} else if (item.getText().equals("Live View")) {
					// Live View opens a separate BrowserView and leaves both the header and the
					// content area unchanged.
					new BrowserView("https://learning-portal.example");
				}

			}
		});

	}

}
