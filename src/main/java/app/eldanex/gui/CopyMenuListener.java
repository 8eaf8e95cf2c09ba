/*
 * Keeps the Edit menu's items in step with the current selection each time the menu opens. While
 * tab events are blocked, every item except pasteItem is switched off. Otherwise all items are
 * enabled first, and then EditMenuBuilder's update methods relabel or disable them from the
 * selected documents view, any ValueCopier view and the view's selection options. Hiding the menu
 * restores the items, again leaving pasteItem out.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.eldanex.gui.copy.ValueCopier;
import app.utils.docsview.AbstractDocumentsView;
import app.utils.docsview.DocViewOptions;
import t3.utils.gui.ActionMenuItem;
import t3.utils.keys.ActionId;
import t3.utils.keys.ShortcutUtils;

class CopyMenuListener extends MenuAdapter {
    final Menu menu;
    final ActionMenuItem pasteItem;
    final CopyMenuItems items;
    /**
     * Called from the same EditMenuBuilder that passes in pasteItem: its Preferences item, or null
     * on macOS.
     */
    final EditMenuBuilder owner;

    CopyMenuListener(EditMenuBuilder owner, Menu menu, ActionMenuItem pasteItem, CopyMenuItems items) {
        this.owner = owner;
        this.menu = menu;
        this.pasteItem = pasteItem;
        this.items = items;
    }

    @Override
    public void menuShown(MenuEvent e) {

        if (owner.appWindow.getTabEvents().isBlocked()) {
            MenuItemFactory.setItemsEnabled(menu, false, new MenuItem[]{pasteItem});

        } else {
            MenuItemFactory.setItemsEnabled(menu, true, new MenuItem[0]);

            AbstractDocumentsView view = owner.appWindow.findDocumentsView(owner.getCurrentSelection());

            // Defaults used when no documents view is selected. hasDocId stays false, so paste
            // ends up disabled.
            DocViewOptions options = new DocViewOptions(true);
            boolean hasDocId = false;

            if (view != null) {
                options = view.getSelectionState();
                hasDocId = view.hasDocumentId();
            }

            ValueCopier settable = (ValueCopier) owner.appWindow.findView(owner.getCurrentSelection(), ValueCopier.class);

            ShortcutUtils.setMenuAccelerator(items.asTextItem(), ActionId.MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT);
            owner.updateCopyItem(items, view, options, settable);

            ShortcutUtils.setMenuAccelerator(items.valueItem(), ActionId.MAIN_MENU_EDIT_COPY_VALUE);
            ShortcutUtils.setMenuAccelerator(items.fieldItem(), ActionId.MAIN_MENU_EDIT_COPY_FIELD);
            ShortcutUtils.setMenuAccelerator(items.pathItem(), ActionId.MAIN_MENU_EDIT_COPY_PATH);
            ShortcutUtils.setMenuAccelerator(items.objectIdDateItem(), ActionId.MAIN_MENU_EDIT_COPY_OBJECT_ID_DATE);
            owner.updateFieldItems(items, view, options);

            ShortcutUtils.setMenuAccelerator(items.documentItem(), ActionId.MAIN_MENU_EDIT_COPY_DOCUMENT);
            owner.updateDocumentItem(items, options);

            ShortcutUtils.setMenuAccelerator(items.pasteItem(), ActionId.MAIN_MENU_EDIT_PASTE_DOCUMENTS);
            // Paste needs both options that allow it and a view with a document id; either one
            // missing disables it.
            if (options.isPasteAllowed()) {
                items.pasteItem().setEnabled(hasDocId);
            } else {
                items.pasteItem().setEnabled(false);
            }
        }
    }

    public void menuHidden(MenuEvent e) {
        MenuItemFactory.restoreItems(menu, new MenuItem[]{pasteItem});
    }
}
