/*
 * Tool-item listener that tells the drop-down arrow apart from the button body by the event's
 * detail.
 */
package app.task.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The "Save task" tool item. A click on the arrow of the drop-down opens the save menu under the
 * item; any other click saves the task.
 */
class SaveTaskClickListener extends SelectionAdapter {

	final TaskToolBar owner;

	SaveTaskClickListener(TaskToolBar owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Without a live save menu, an arrow click falls through and saves like a click on the
		// body.
		if (e.detail == SWT.ARROW && owner.saveMenu != null && !owner.saveMenu.isDisposed()) {
			ToolItem item = (ToolItem) e.widget;
			Rectangle bounds = item.getBounds();
			// The menu is placed at the item's bottom-left corner, converted from toolbar
			// coordinates to screen coordinates.
			Point location = item.getParent().toDisplay(bounds.x, bounds.y + bounds.height);
			owner.saveMenu.setLocation(location);
			owner.saveMenu.setVisible(true);
			return;
		}
		owner.task.save(false);
	}
}
