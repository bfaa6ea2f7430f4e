/*
 * Stand-in for WindowBuilder's org.eclipse.wb.swt.SWTResourceManager, which no registry serves.
 * Only the members Fenvira calls: fonts and colours, created once and cached,
 * and the display's system colours.
 */
package org.eclipse.wb.swt;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

public class SWTResourceManager {
	private static final Map<String, Font> fonts = new HashMap<String, Font>();
	private static final Map<Integer, Color> colors = new HashMap<Integer, Color>();

	public static Font getFont(String name, int size, int style) {
		String key = name + '|' + size + '|' + style;
		Font font = fonts.get(key);
		if (font == null || font.isDisposed()) {
			font = new Font(Display.getDefault(), new FontData(name, size, style));
			fonts.put(key, font);
		}
		return font;
	}

	public static Color getColor(int r, int g, int b) {
		int key = (r << 16) | (g << 8) | b;
		Color color = colors.get(key);
		if (color == null) {
			color = new Color(Display.getDefault(), r, g, b);
			colors.put(key, color);
		}
		return color;
	}

	public static Color getColor(int systemColorID) {
		return Display.getDefault().getSystemColor(systemColorID);
	}
}
