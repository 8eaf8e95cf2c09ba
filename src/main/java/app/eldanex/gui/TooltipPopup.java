/*
 * Builds and shows the popup shell in its constructor. It adds a wrapped label with the text and,
 * for a disabled item, a link-styled label. It then packs the shell and places it within the
 * parent's monitor. Mouse listeners on the labels call back into this object, and dispose closes
 * the shell once.
 */
package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A small tooltip window shown under the pointer over a global-toolbar item. For a disabled item
 * (a tool of a higher edition) it adds a "Learn more" line that opens the help page. Clicking the
 * text hides it; it also goes away when the pointer leaves the toolbar.
 */
class TooltipPopup {

	/**
	 * The tooltip window.
	 */
	final Shell popupShell;

	/**
	 * Opens the tooltip near the given display location, within the parent shell's monitor.
	 */
	TooltipPopup(Point location, Shell parent, String text, boolean disabled) {
		// A tool shell kept on top and without focus, so the main window keeps the keyboard.
		popupShell = new Shell(parent, SWT.TOOL | SWT.ON_TOP | SWT.NO_FOCUS);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 6;
		layout.marginHeight = 4;
		popupShell.setLayout(layout);
		popupShell.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));

		Label label = new Label(popupShell, SWT.WRAP);
		label.setText(text);
		label.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
		label.setBackground(popupShell.getBackground());
		GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
		// Caps the width hint at 360 px so long text wraps; shorter text keeps its natural width.
		data.widthHint = Math.min(label.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, 360);
		label.setLayoutData(data);
		label.addMouseListener(new PopupHideMouseListener(this, parent));

		if (disabled) {
			Label more = new Label(popupShell, SWT.NONE);
			more.setText("Learn more");
			more.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_LINK_FOREGROUND));
			more.setBackground(popupShell.getBackground());
			more.setCursor(parent.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
			more.addMouseListener(new LaunchHelpListener(this));
		}

		// Packing comes first so the real size is known before placement.
		popupShell.pack();
		Point size = popupShell.getSize();
		Rectangle area = parent.getMonitor().getClientArea();
		// Clamps x so the popup stays on the monitor: with an area at x 0 and 1920 wide, a popup
		// 200 px wide and the pointer at 1850, x becomes min(1850, 1720) = 1720.
		int x = Math.max(area.x, Math.min(location.x, area.x + area.width - size.x));
		int y = location.y + 20;
		// When the popup would run past the bottom, it moves above the pointer instead.
		if (y + size.y > area.y + area.height) {
			y = location.y - size.y - 4;
		}
		popupShell.setLocation(x, y);
		popupShell.setVisible(true);
	}

	/**
	 * Closes the tooltip.
	 */
	void dispose() {
		// The shell may already be closed, so a second dispose call is skipped.
		if (!popupShell.isDisposed()) {
			popupShell.dispose();
		}
	}
}
