/*
 * Rebuilds the stage part of the editor's context menu on every show, using the static
 * PipelinePreview.createContextMenu with the preview's builder and stage.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Fills the stage editor's context menu each time it opens: the editor's own items stay, the
 * stage and pipeline items after them are built anew for the stage's current state.
 */
class OperatorMenuListener extends MenuAdapter {
	final PipelinePreview preview;
	final Menu menu;
	/** Items the menu had before the stage items were first added; -1 until it first opens. */
	private int ownItems = -1;

	OperatorMenuListener(PipelinePreview preview, Menu menu) {
		this.preview = preview;
		this.menu = menu;
	}

	@Override
	public void menuShown(MenuEvent e) {
		MenuItem[] items = menu.getItems();
		// The item count at the first show marks where the editor's own items end: with 3 own
		// items, every later show disposes index 3 onward, the old separator included, then adds a
		// new separator.
		if (ownItems < 0) {
			ownItems = items.length;
		}
		for (int i = ownItems; i < items.length; i++) {
			items[i].dispose();
		}
		if (ownItems > 0) {
			new MenuItem(menu, SWT.SEPARATOR);
		}
		PipelinePreview.createContextMenu(menu, preview.builder, preview.stage);
	}
}
