/*
 * Mouse listener that runs the tab's action when button 1 is released; other buttons and a null
 * action do nothing.
 */
package t3.eldanex.gui.panes;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Runs a side-bar tab's action when its label is clicked with the first mouse button.
 */
class SidebarTabClickListener extends MouseAdapter {
	final SidebarTab tab;
	final Runnable action;

	SidebarTabClickListener(SidebarTab tab, Runnable action) {
		this.tab = tab;
		this.action = action;
	}

	@Override
	public void mouseUp(MouseEvent e) {
		if (e.button == 1 && action != null) {
			action.run();
		}
	}
}
