/*
 * Rebuilds the role table's context menu each time it is shown, so every item's label and
 * enablement match the current selection, the shared copied-roles list and the view's read-only
 * state. Edit, Copy, Paste and Remove each get a listener that receives this menu object and
 * reaches the table view through it.
 */
package t3.eldanex.gui.access;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.DateFormatter;
import t3.utils.keys.ActionId;
import t3.utils.keys.ShortcutUtils;
import t3.utils.gui.ActionMenuItem;

/** The table view context menu. */
class TableViewContextMenu extends MenuAdapter {
    final TableView tableView;
    final Menu menu;

    TableViewContextMenu(TableView tableView, Menu menu) {
        this.tableView = tableView;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // Dispose existing menu items.
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }

        // Nothing to show without a selection.
        if (tableView.selectionProvider.getSelection() == null) {
            // With a null selection the menu stays empty, because the old items were already
            // disposed.
            return;
        }

        // Edit menu item.
        String itemName = tableView.getEditLabel();

        ActionMenuItem edit = new ActionMenuItem(menu, SWT.NONE);
        if (itemName.isEmpty()) {
            edit.setText("Edit...");
            edit.setEnabled(false);
        } else {
            edit.setText(itemName);

        }
        // This call sets the final enablement after the earlier one: Edit is active only when the
        // view gives a non-empty label and is not read-only.
        edit.setEnabled(!itemName.isEmpty() && !tableView.isReadOnly());
        edit.setAccelerator(SWT.CR);
        edit.addSelectionListener(new EditRoleListener(this));

        // Copy menu item.
        ActionMenuItem copy = new ActionMenuItem(menu, SWT.NONE);
        // The flag is true for zero or one selected role and false for two or more; for example,
        // three selected rows give false.
        copy.setText("Copy " + DateFormatter.pluralize("role",
            ((IStructuredSelection) tableView.roleViewer.getSelection()).size() < 2));
        copy.setAccelerator(SWT.MOD1 + 'C');
        copy.setEnabled(tableView.canCopy());
        copy.addSelectionListener(new CopyRoleListener(this));

        // Paste menu item.
        ActionMenuItem paste = new ActionMenuItem(menu, SWT.NONE);
        paste.setText("Paste " + DateFormatter.pluralize("role", TableView.copiedRoles.size() < 2));
        paste.setAccelerator(SWT.MOD1 + 'V');
        // copiedRoles is static, so roles copied in one table view can be pasted into another;
        // Paste needs at least one copied role and a view that is not read-only.
        paste.setEnabled(!TableView.copiedRoles.isEmpty() && !tableView.isReadOnly());
        paste.addSelectionListener(new PasteRoleListener(this));

        // Remove menu item.
        ActionMenuItem remove = new ActionMenuItem(menu, SWT.NONE);
        remove.setText("Remove");
        ShortcutUtils.setMenuAccelerator(remove, ActionId.GENERAL_REMOVE_ITEM);
        remove.setEnabled(tableView.canRemove() && !tableView.isReadOnly());
        remove.addSelectionListener(new RemoveRoleListener(this));

    }

}
