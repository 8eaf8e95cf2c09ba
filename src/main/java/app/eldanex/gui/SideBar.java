package app.eldanex.gui;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;

/**
 * The tab folder of the side panes on the right of the main window. {@link #refresh()} lays it
 * out again after the window's chrome (for example the global toolbar) changed size.
 */
public class SideBar extends CTabFolder {

	public SideBar(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Lays out and repaints the side panes.
	 */
	public void refresh() {
		if (isDisposed()) {
			return;
		}
		layout(true, true);
		redraw();
	}

	/**
	 * Returns the area that holds the side panes' tabs.
	 */
	public CTabFolder getPanelTabArea() {
		return this;
	}

	@Override
	protected void checkSubclass() {
		// A plain extension that adds behaviour only.
	}
}
