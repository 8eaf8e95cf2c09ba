/*
 * Refreshes the GridFS menu each time it opens. It reads the main menu state from the connection
 * selection and, when the active control of the current picker offers GridFS actions, that
 * control's action state. Each file item is enabled from that state and shows its shortcut. Open,
 * Copy bucket and Drop bucket depend on the main menu state and an active connection. When the
 * menu closes, MenuItemFactory resets it.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

import t3.eldanex.gui.gridfs.GridFsActionState;
import t3.eldanex.gui.gridfs.GridFsActionsProvider;
import app.utils.DateFormatter;
import t3.utils.keys.ActionId;
import t3.utils.keys.ShortcutUtils;
import t3.utils.swt.SwtUtils;

class GridFsMenuListener extends MenuAdapter {
  final GridFsItemIds itemIds;
  final Menu menu;
  final SavedMenuBuilder owner;

  GridFsMenuListener(SavedMenuBuilder menuBuilder, GridFsItemIds itemIds, Menu menu) {
    owner = menuBuilder;
    this.itemIds = itemIds;
    this.menu = menu;
  }

  @Override
  public void menuShown(MenuEvent e) {
    ConnectionSelection dbPicker = owner.appWindow.getConnectionSelection();
    IndexMenuState mainMenuState = dbPicker.getMenuState();
    GridFsActionsProvider gridFsActionsProvider =
        (GridFsActionsProvider) owner.appWindow.getActiveControl(owner.activePicker.get(), GridFsActionsProvider.class);
    // Without a GridFS provider, a freshly constructed state is used instead.
    GridFsActionState state = new GridFsActionState();
    if (gridFsActionsProvider != null) {
      state = gridFsActionsProvider.getActionState();
    }
    SwtUtils.setEnabled(itemIds.openItem(), mainMenuState.canOpen && owner.appWindow.getConnectionSelection().hasActiveConnection());
    SwtUtils.setEnabled(itemIds.viewFileItem(), state.canViewFile);
    ShortcutUtils.showShortcut(itemIds.viewFileItem(), ActionId.MAIN_MENU_GRIDFS_VIEW_FILE);
    SwtUtils.setEnabled(itemIds.renameFileItem(), state.canRenameFile);
    ShortcutUtils.showShortcut(itemIds.renameFileItem(), ActionId.MAIN_MENU_GRIDFS_RENAME_FILE);
    SwtUtils.setEnabled(itemIds.editMetaDataItem(), state.canEditMetaData);
    ShortcutUtils.showShortcut(itemIds.editMetaDataItem(), ActionId.MAIN_MENU_GRIDFS_EDIT_META_DATA);
    SwtUtils.setEnabled(itemIds.saveFileItem(), state.canSaveFile);
    ShortcutUtils.showShortcut(itemIds.saveFileItem(), ActionId.MAIN_MENU_GRIDFS_SAVE_FILE);
    SwtUtils.setEnabled(itemIds.removeFileItem(), state.canRemoveFile);
    ShortcutUtils.showShortcut(itemIds.removeFileItem(), ActionId.MAIN_MENU_GRIDFS_REMOVE_FILE);
    SwtUtils.setEnabled(itemIds.addFileItem(), state.canAddFile);
    ShortcutUtils.showShortcut(itemIds.addFileItem(), ActionId.MAIN_MENU_GRIDFS_ADD_FILE);
    // Copy and Drop also require the owning builder to allow database actions.
    boolean dbActionsEnabled = owner.databaseActionsAllowed.get() && dbPicker.hasActiveConnection();
    // The word is pluralized from singleSelection, and '&' marks the mnemonic letter.
    SwtUtils.setText(itemIds.copyBucketItem(), "Cop&y " + DateFormatter.pluralize("Bucket", mainMenuState.singleSelection));
    SwtUtils.setEnabled(itemIds.copyBucketItem(), dbActionsEnabled && mainMenuState.canCopy);
    ShortcutUtils.showShortcut(itemIds.copyBucketItem(), ActionId.MAIN_MENU_GRIDFS_COPY);
    SwtUtils.setText(itemIds.dropBucketItem(), "&Drop " + DateFormatter.pluralize("Bucket", mainMenuState.singleSelection));
    SwtUtils.setEnabled(itemIds.dropBucketItem(), dbActionsEnabled && mainMenuState.canDrop);
    ShortcutUtils.showShortcut(itemIds.dropBucketItem(), ActionId.MAIN_MENU_GRIDFS_DROP);
  }

  @Override
  public void menuHidden(MenuEvent e) {
    MenuItemFactory.resetMenu(menu);
  }
}
