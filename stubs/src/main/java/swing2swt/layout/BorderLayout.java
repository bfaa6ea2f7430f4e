/*
 * Stand-in for swing2swt.layout.BorderLayout, which no registry serves.
 * An SWT Layout that places each child by the layout data string it carries:
 * "South" children are stacked at the bottom at their preferred height,
 * the "Center" child takes the rest; hgap/vgap are the gaps between them.
 */
package swing2swt.layout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

public class BorderLayout extends Layout {
	private final int hgap;
	private final int vgap;

	public BorderLayout(int hgap, int vgap) {
		this.hgap = hgap;
		this.vgap = vgap;
	}

	@Override
	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		int width = 0, height = 0;
		for (Control child : composite.getChildren()) {
			Point size = child.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
			width = Math.max(width, size.x + 2 * hgap);
			height += size.y + vgap;
		}
		return new Point(wHint == SWT.DEFAULT ? width : wHint, hHint == SWT.DEFAULT ? height : hHint);
	}

	@Override
	protected void layout(Composite composite, boolean flushCache) {
		Rectangle area = composite.getClientArea();
		int bottom = area.y + area.height;
		Control center = null;
		// This stub places only "South" and "Center" children; swing2swt also lays out "North",
		// "East" and "West" ones.
		for (Control child : composite.getChildren()) {
			if ("South".equals(child.getLayoutData())) {
				int height = child.computeSize(area.width - 2 * hgap, SWT.DEFAULT, flushCache).y;
				bottom -= height;
				child.setBounds(area.x + hgap, bottom, area.width - 2 * hgap, height);
				bottom -= vgap;
			} else if ("Center".equals(child.getLayoutData())) {
				center = child;
			}
		}
		if (center != null) {
			center.setBounds(area.x + hgap, area.y, area.width - 2 * hgap, Math.max(0, bottom - area.y));
		}
	}
}
