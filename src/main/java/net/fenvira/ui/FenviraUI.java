package net.fenvira.ui;

import java.awt.Dimension;
import java.awt.Toolkit;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

public class FenviraUI {

	/**
	 * Only computes the top-left point that centres the shell on the primary monitor. For example,
	 * a 1920-wide monitor at x 0 and an 800-wide shell give x = 560.
	 */
	public static Point SetCenter(Shell shell, Display display) {
		// Get the primary monitor and its bounds
		Monitor primary = display.getPrimaryMonitor(); 
		Rectangle bounds = primary.getBounds();
		// get the window size
		Rectangle rect = shell.getBounds();
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;
		Point point = new Point(x, y);
		return point;
	}
	public static Point SetHomeWin(Shell shell){

		Display dis = shell.getDisplay();
		// Get the primary monitor and its bounds
		Monitor primary = dis.getPrimaryMonitor(); 
		Rectangle Bounds = primary.getBounds();
		int x = Bounds.x;
		int y = Bounds.y;

		return new Point(x, y);
	}
	
	/**
	 * Both methods scale by screen height with integer arithmetic, truncating before the float.
	 * For example, height 1080, w 50 and dpi 96 give 540 / 96 = 5.
	 */
	public static int GetWidth(int w){
		
		// Get the height of the screen
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		int height = (int) dim.getHeight();
		int dpi = Toolkit.getDefaultToolkit().getScreenResolution();
		float elasticWidth = (height*w/100)/dpi;
		return (int)(elasticWidth);
	}
	public static int GetHeight(int h){

		// Get the height of the screen
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		int height=(int) dim.getHeight();
		int dpi=Toolkit.getDefaultToolkit().getScreenResolution();
		float elasticHeight=(height*h/100)/dpi;
		return (int)(elasticHeight);
	}

}
