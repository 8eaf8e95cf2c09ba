/*
 * Builds a toolbar item for loading a saved query or a file, shaped by the saved-queries feature
 * flag. With the flag on, the item is a drop-down, and its popup menu gets a menu listener that
 * fills the menu when it is shown. With the flag off, the item is a plain push button labelled for
 * loading a file. The selection listener receives both the query action and the file action. The
 * popup menu is disposed together with the tool item.
 */
package app.eldanex.gui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.bookmarks.BookmarkSettings;
import app.utils.Feature;
import app.utils.FeatureFlags2;
import t3.utils.swt.SwtUtils;
import t3.utils.gui.ActionMenuItem;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.keys.ActionId;
import t3.utils.keys.ShortcutUtils;

public class LoadQueryToolItem {
	
	/**
	 * Read once per instance and used by the constructor, while createMenu queries the flag again
	 * itself.
	 */
	final boolean savedQueriesEnabled = FeatureFlags2.isEnabled(Feature.SAVED_QUERIES_AND_HISTORY);
	ToolItem toolItem;
	BookmarkSettings queryManager;
	Consumer queryConsumer;
	Menu menu;
	private Runnable fileOpenAction;

	public ToolItem getToolItem() {
		return toolItem;
	}

	/**
	 * Passes no file action, so with the flag off no tool item is created at all.
	 */
	public LoadQueryToolItem(ToolBar toolBar, BookmarkSettings query_manager, Runnable loadQueryAction, Consumer queryConsumer) {
		this(toolBar, query_manager, loadQueryAction, null, queryConsumer, "query");
	}
	public LoadQueryToolItem(ToolBar toolBar, BookmarkSettings query_manager, Runnable loadQueryAction, Runnable loadFileAction, Consumer queryConsumer) {
		this(toolBar, query_manager, loadQueryAction, loadFileAction, queryConsumer, "query");
	}

	/**
	 * qname is used only in the flag-on label; for example, "query" gives "Load query".
	 */
	public LoadQueryToolItem(ToolBar toolBar, BookmarkSettings query_manager, Runnable loadQueryAction, Runnable loadFileAction, Consumer queryConsumer, String qname) {

		// Nothing to offer without saved queries or a file open action
		if (!savedQueriesEnabled && loadFileAction == null) {
			// Early return leaves toolItem and menu null, so getToolItem returns null and
			// setEnabled does nothing.
			return;
		}
		toolItem = new ToolItem(toolBar, savedQueriesEnabled ? SWT.DROP_DOWN : SWT.PUSH);
		this.queryManager = query_manager;
		this.fileOpenAction = loadFileAction;
		this.queryConsumer = queryConsumer;

		// Must come after toolItem is assigned, because createMenu registers a dispose listener on
		// toolItem.
		menu = createMenu(toolBar);

		toolItem.setText(savedQueriesEnabled ? String.format("Load %s",qname) : "Load file");
		toolItem.setImage(IconFactory.create(savedQueriesEnabled ? IconName.Open : IconName.OpenFile));
		toolItem.addSelectionListener(new DropdownSelectionListener(this, toolBar, loadQueryAction, loadFileAction));

		if (savedQueriesEnabled) {
			ShortcutUtils.setToolTip(toolItem, "Open saved query manager", ActionId.MAIN_MENU_QUERY_LOAD_QUERY);
		} else {
			ShortcutUtils.setToolTip(toolItem, "Open file", ActionId.MAIN_MENU_FILE_OPEN_FILE);
		}
		
		SwtUtils.setToolBarStyle(toolBar, 4);
	}


	private Menu createMenu(ToolBar toolBar) {
		Shell shell = toolBar.getShell();
		Menu menu = new Menu(shell, SWT.POP_UP);
		SwtUtils.attachMenu(toolBar, menu);
		// The menu's parent is the shell, not the item, so it is disposed explicitly when the item
		// is disposed.
		toolItem.addDisposeListener(e -> {
			menu.dispose();
		});
	
		// The menu content is filled in when it is shown
		if (FeatureFlags2.isEnabled(Feature.SAVED_QUERIES_AND_HISTORY)) {
			menu.addMenuListener(new ItemDispatcher(this, menu, shell));
		}
		return menu;
	}


	/**
	 * Adds nothing when no file action was given; otherwise the new entry runs that action and
	 * shows the open-file shortcut.
	 */
	final void addOpenFileMenuItem(Menu menu) {
		if (fileOpenAction == null) {
			return;
		}
		ActionMenuItem openFileItem = new ActionMenuItem(menu, SWT.NONE);
		openFileItem.setText("&Load file");
		openFileItem.setImage(IconFactory.create(IconName.OpenFile));
		openFileItem.addListener(SWT.Selection, e -> {
			fileOpenAction.run();
		});
		ShortcutUtils.setMenuAccelerator(openFileItem, ActionId.MAIN_MENU_FILE_OPEN_FILE);
	}


	public void setEnabled(boolean enable) {
		if (toolItem != null) {
			toolItem.setEnabled(enable);
		}
	}


}
