/*
 * Refreshes the index menu each time it opens. Index state comes from the active index-manager tab
 * when there is one, otherwise from the connection tree. Every item needs the builder to report a
 * connection plus either such a tab or a tree selection, and copy and drop labels switch to plural
 * when several indexes are selected. When the menu hides, the drop item's accelerator is removed,
 * and the next menuShown applies its shortcut again.
 */
package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

import t3.eldanex.gui.index.IndexManagerTab;
import t3.utils.gui.ActionMenuItem;
import t3.utils.keys.ActionId;
import t3.utils.keys.ShortcutUtils;
import t3.utils.swt.SwtUtils;

/**
 *
 * {@link MenuAdapter} updating the labels and the enabled state of the index menu
 * {@link ActionMenuItem}s when the menu is shown.
 *
 */
class IndexMenuListener extends MenuAdapter {

    final ActionMenuItem addIndexItem;
    final ActionMenuItem modifyIndexItem;
    final ActionMenuItem copyIndexItem;
    final ActionMenuItem dropIndexItem;
    final ActionMenuItem hideIndexItem;
    final ActionMenuItem unhideIndexItem;

    final ShellMenuBuilder owner;

    IndexMenuListener(final ShellMenuBuilder menuBuilder,
                      final ActionMenuItem addItem,
                      final ActionMenuItem modifyItem,
                      final ActionMenuItem copyItem,
                      final ActionMenuItem dropItem,
                      final ActionMenuItem hideItem,
                      final ActionMenuItem unhideItem) {
        super();
        owner = menuBuilder;
        addIndexItem = addItem;
        modifyIndexItem = modifyItem;
        copyIndexItem = copyItem;
        dropIndexItem = dropItem;
        hideIndexItem = hideItem;
        unhideIndexItem = unhideItem;
    }

    @Override
    public void menuShown(final MenuEvent mne) {
        final ConnectionSelection k = owner.appWindow.getConnectionSelection();
        // The active index tab's selection, else the tree's.
        final IndexManagerTab tab = owner.appWindow.activeIndexTab();
        final IndexMenuState ims = tab != null ? tab.getIndexMenuState() : k.getIndexMenuState();
        // crn gates all six items: a connection is required, plus either an open index tab or a
        // selection in the tree.
        final boolean crn = owner.isConnected()
                && (tab != null || k.hasSelection());
        addIndexItem.setEnabled(crn
                                        && ims.canAddIndex);
        modifyIndexItem.setEnabled(crn
                                           && ims.canModifyIndex);
        // Example: with two indexes selected the copy label reads Cop&y Indexes and the drop label
        // Drop Indexes.
        SwtUtils.setItemText(copyIndexItem, "Cop&y " + (ims.multipleSelected ? "Indexes" : "Index"));

        SwtUtils.setItemEnabled(copyIndexItem,
                                         crn
                                                 && ims.canCopyIndex);
        dropIndexItem.setText("Drop " + (ims.multipleSelected ? "Indexes" : "Index"));
        dropIndexItem.setEnabled(crn
                                         && ims.canDropIndex);
        ShortcutUtils.applyShortcut(dropIndexItem,
                        ActionId.MAIN_MENU_INDEX_DROP);

        hideIndexItem.setText("Hide Index");
        // Hide and unhide both need one selected index and canAddIndex; indexVisible decides which
        // of the two can be enabled, so at most one of them is active.
        hideIndexItem.setEnabled(crn
                                         && !ims.multipleSelected
                                         && ims.canAddIndex
                                         && ims.indexVisible);
        unhideIndexItem.setText("Unhide Index");
        unhideIndexItem.setEnabled(crn
                                           && !ims.multipleSelected
                                           && ims.canAddIndex
                                           && !ims.indexVisible);

    }

    public void menuHidden(final MenuEvent mne) {
        // Removes the drop item's accelerator once the menu closes; applyShortcut is called for it
        // again on the next menuShown.
        dropIndexItem.setAccelerator(SWT.NONE);
    }
}
