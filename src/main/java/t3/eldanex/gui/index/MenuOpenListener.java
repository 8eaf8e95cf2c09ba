/*
 * Rebuilds the context menu from scratch every time it opens, so enabled states follow the
 * selection and the view-only state at that moment.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.eldanex.gui.index.rules.IndexRules;

/*
 * Fills the context menu of the index manager when it opens, with what the selection allows.
 */
class MenuOpenListener extends MenuAdapter {
	final IndexManagerTab owner;
	final Menu menu;

	MenuOpenListener(IndexManagerTab owner, Menu menu) {
		this.owner = owner;
		this.menu = menu;
	}

	@Override
	public void menuShown(MenuEvent e) {
		// Items from the previous opening are disposed first; otherwise each opening would append
		// another set.
		for (MenuItem item : menu.getItems()) {
			item.dispose();
		}
		// A selection counts only when exactly one row is selected and the tab has a selected
		// index.
		boolean selected = owner.selectedIndex != null && owner.indexTree.getSelectionCount() == 1;
		// Editing and dropping also exclude system indexes and view-only tabs, while adding needs
		// only a tab that is not view-only.
		boolean changeable = selected && !IndexRules.isSystemIndex(owner.selectedIndex) && !owner.isViewOnly();
		owner.createMenuItem(menu, "Add index...", owner::onAddIndex).setEnabled(!owner.isViewOnly());
		owner.createMenuItem(menu, "Edit index...", owner::onEditIndex).setEnabled(changeable);
		owner.createMenuItem(menu, "View details", owner::onViewDetails).setEnabled(selected);
		owner.createMenuItem(menu, "Drop index", owner::onDropIndex).setEnabled(changeable);
		// Copy and paste appear only while the tab's copy item exists, and paste mirrors that
		// item's enabled state.
		if (owner.copyItem != null && !owner.copyItem.isDisposed()) {
			new MenuItem(menu, SWT.SEPARATOR);
			owner.createMenuItem(menu, "Copy index", owner::onCopyIndex).setEnabled(selected && !IndexRules.isSystemIndex(owner.selectedIndex));
			owner.createMenuItem(menu, "Paste index", owner::onPasteIndex).setEnabled(owner.pasteItem.getEnabled());
		}
		new MenuItem(menu, SWT.SEPARATOR);
		owner.createMenuItem(menu, "Refresh", () -> owner.refreshIndexes(null));
	}
}
