/*
 * Builds a GridFS cascade under the given parent menu in three groups: opening the bucket selected
 * in the tree, file actions sent to the active GridFS view, and bucket copy and drop. build must
 * run once to create the items. Every item is gathered into a GridFsItemIds and handed, together
 * with this builder, to a GridFsMenuListener, which can reach the picker and allowed-flag
 * suppliers through the package-visible fields.
 */
package app.eldanex.gui;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;

import t3.utils.gui.ActionMenuItem;
import t3.eldanex.gui.gridfs.GridFsActionsProvider;
import t3.utils.swt.tabs.ConnectionPicker;

/**
 * Builds the main menu's GridFS menu: open the selected bucket, the file actions of the active
 * GridFS view, and copy/drop of the selected buckets. {@link GridFsMenuListener} updates the
 * items each time the menu opens.
 */
class SavedMenuBuilder {
	final AppWindow appWindow;
	private final Menu parentMenu;
	final Supplier<ConnectionPicker> activePicker;
	final Supplier<Boolean> databaseActionsAllowed;

	SavedMenuBuilder(AppWindow appWindow, Menu parentMenu, Supplier<ConnectionPicker> activePicker,
			Supplier<Boolean> databaseActionsAllowed) {
		this.appWindow = appWindow;
		this.parentMenu = parentMenu;
		this.activePicker = activePicker;
		this.databaseActionsAllowed = databaseActionsAllowed;
	}

	void build() {
		Menu menu = MenuItemFactory.createCascade(parentMenu, "&GridFS");
		ActionMenuItem openItem = MenuItemFactory.createItem(menu, "&Open GridFS Bucket", this::openSelectedBucket, SWT.PUSH);
		MenuUtils.addTrailingSeparator(menu);
		ActionMenuItem viewFileItem = fileItem(menu, "&View File", GridFsActionsProvider::viewFile);
		ActionMenuItem renameFileItem = fileItem(menu, "&Rename File...", GridFsActionsProvider::renameFile);
		ActionMenuItem editMetaDataItem = fileItem(menu, "&Edit File Metadata...", GridFsActionsProvider::editMetaData);
		ActionMenuItem saveFileItem = fileItem(menu, "&Save File to Disk...", GridFsActionsProvider::saveFile);
		ActionMenuItem removeFileItem = fileItem(menu, "&Delete File", GridFsActionsProvider::removeFile);
		ActionMenuItem addFileItem = fileItem(menu, "&Add File...", GridFsActionsProvider::addFile);
		MenuUtils.addTrailingSeparator(menu);
		ActionMenuItem copyBucketItem = MenuItemFactory.createItem(menu, "Cop&y Bucket",
				() -> appWindow.getConnectionSelection().copyBuckets(), SWT.PUSH);
		ActionMenuItem dropBucketItem = MenuItemFactory.createItem(menu, "&Drop Bucket", appWindow::dropBucket, SWT.PUSH);
		// All items must exist before this point, since the id holder is built from them, and the
		// menu listener is attached only once the menu is complete.
		GridFsItemIds itemIds = new GridFsItemIds(openItem, viewFileItem, renameFileItem, editMetaDataItem, saveFileItem,
				removeFileItem, addFileItem, copyBucketItem, dropBucketItem);
		menu.addMenuListener(new GridFsMenuListener(this, itemIds, menu));
	}

	private ActionMenuItem fileItem(Menu menu, String text, Consumer<GridFsActionsProvider> action) {
		return MenuItemFactory.createItem(menu, text, () -> {
			// The provider is looked up at click time from the control of the currently picked
			// tab, so the action reaches whichever GridFS view is active then. When that control
			// is not a provider, the click does nothing.
			Object provider = appWindow.getActiveControl(activePicker.get(), GridFsActionsProvider.class);
			if (provider != null) {
				action.accept((GridFsActionsProvider) provider);
			}
		}, SWT.PUSH);
	}

	/** Opens the bucket selected in the connection tree. */
	private void openSelectedBucket() {
		Object[] selected = appWindow.getConnectionSelection().getSelectedData();
		// Only the first selected node counts. Example: [bucket b, collection c] opens b;
		// [collection c, bucket b] opens nothing; a null or empty selection opens nothing.
		if (selected != null && selected.length > 0 && selected[0] instanceof t3.utils.tree.nodes.BucketNode bucket) {
			appWindow.openBucket(bucket.getBucketName());
		}
	}
}
