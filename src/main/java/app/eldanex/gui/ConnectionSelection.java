package app.eldanex.gui;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.DateFormatter;
import app.utils.Feature;
import app.utils.FeatureFlags2;
import t3.utils.gui.ActionMenuItem;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.store.AppPreferences;
import t3.utils.store.keys.PreferenceKey;
import t3.utils.keys.ActionId;
import t3.utils.keys.ShortcutUtils;
import t3.utils.state.StatefulComponent;
import t3.utils.tree.BaseTreeMenu;

/**
 * Adds the connection-tree context-menu entries. Each add* method appends at most one item to the
 * given menu, so the item order matches the order of the calls.
 */
public final class ConnectionSelection extends BaseTreeMenu implements StatefulComponent {

	/**
	 * Read once when the instance is created, so a later change to the preference does not reach
	 * menus this instance builds. It must be non-null whenever an edition-gated item is built,
	 * because those methods call equals on it.
	 */
	private final String edition;
	{
		edition = AppPreferences.instance().get(
				PreferenceKey.GlobalToolbar);

	}

	/**
	 * A false flag is the only gate. Items with Feature.COPY_CONNECTION_TREE_ITEMS disabled are
	 * left out entirely, not shown disabled.
	 */
	private void addCopyCollectionMenuItem(Menu menu, boolean multiple) {
		if (!FeatureFlags2.isAvailable(Feature.COPY_CONNECTION_TREE_ITEMS))
			return;

		// For a menu item, SWT.NONE falls back to the push style, so these items act the same as
		// the SWT.PUSH ones.
		ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
		item.bindEnablement();
		// The label follows whether one or several items are selected. The "&" makes the next
		// letter the keyboard mnemonic.
		item.setText("&Copy " + DateFormatter.pluralize("Collection", !multiple));
		// The same action id serves the collection, view and all-collections copy items, so they
		// share one shortcut.
		ShortcutUtils.setMenuAccelerator(item,
				ActionId.MAIN_MENU_COLLECTION_COPY);

		item.addSelectionListener(new CopyCollectionListener(this));
	}

	private void addCollectionStatisticsItem(Menu menu) {
		if (!FeatureFlags2.isAvailable(Feature.COLLECTION_STATISTICS))
			return;

		ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
		item.setText("Collection S&tatistics");
		item.bindEnablement();
		item.addSelectionListener(new ReloadSelectionListener(this));
	}

	private void addClearCollectionItem(Menu menu, IndexMenuState enablements) {
		ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
		item.setText("C&lear " + DateFormatter.pluralize(
				"Collection", !enablements.multiple));
		item.bindEnablement();
		ShortcutUtils.setMenuAccelerator(item,
				ActionId.MAIN_MENU_COLLECTION_CLEAR);

		item.addSelectionListener(new ClearCollectionListener(this));
	}

	private void addDropCollectionItem(Menu menu, IndexMenuState enablements) {
		ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
		item.setText("D&rop " + DateFormatter.pluralize("Collection", !enablements.multiple));
		item.bindEnablement();
		ShortcutUtils.setMenuAccelerator(item,
				ActionId.MAIN_MENU_COLLECTION_DROP);

		item.addSelectionListener(new DropCollectionListener(this));
	}

	private void addRenameCollectionItem(Menu menu) {
		ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
		item.setText("Rena&me Collection...");
		item.bindEnablement();

		item.addSelectionListener(new RenameCollectionListener(this));
	}

	/**
	 * Two checks apply. isAvailable hides the item outright, and hasFeature under edition "B"
	 * keeps it visible but disabled.
	 */
	private void addMapReduceItem(Menu menu) {
		if (!FeatureFlags2.isAvailable(Feature.MAP_REDUCE))
			return;

		ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
		item.setText("Open &Map-Reduce");
		ShortcutUtils.setMenuAccelerator(item,
				ActionId.MAIN_MENU_COLLECTION_OPEN_MAP_REDUCE);

		// This item never calls bindEnablement, so its enabled state is set only by the edition
		// check below.
		item.setImage(IconFactory
				.getImage(IconName.MapReduceColor));

		item.addSelectionListener(new SaveListener(this));
		// When the tool is disabled, the tooltip names the minimum edition that enables it.
		if(edition.equals("B") && !FeatureFlags2.hasFeature(Feature.MAP_REDUCE)) {
			item.setEnabled(false);
			item.setToolTipText("This tool is available from Studio 3T " + Feature.MAP_REDUCE.minimumEnablingEdition().displayString());
		}
	}

	/**
	 * Returns null when the feature is unavailable, so callers must check for null before using
	 * the item.
	 */
	private ActionMenuItem addAggregationEditorItem(Menu menu) {
		if (!FeatureFlags2.isAvailable(Feature.AGGREGATION_EDITOR))
			return null;

		ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
		item.setText("Open &Aggregation Editor");
		item.setImage(IconFactory.getImage(IconName.Aggregation));

		ShortcutUtils.setMenuAccelerator(item,
				ActionId.MAIN_MENU_COLLECTION_OPEN_AGGREGATION_EDITOR);

		item.addSelectionListener(new ToolItemOwner(this));
		
		if(edition.equals("B") && !FeatureFlags2.hasFeature(Feature.AGGREGATION_EDITOR)) {
			item.setEnabled(false);
			item.setToolTipText("This tool is available from Studio 3T " + Feature.AGGREGATION_EDITOR.minimumEnablingEdition().displayString());
		}

		return item;
	}

	private void addOpenCollectionCustomPageSizeItem(Menu menu) {
		if (!FeatureFlags2.isAvailable(Feature.COLLECTION_TAB))
			return;

		ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
		item.bindEnablement();
		item.setText("Open Collection With Custom &Page Size...");

		item.addSelectionListener(new RefreshListener(this));
		if(edition.equals("B") && !FeatureFlags2.hasFeature(Feature.COLLECTION_TAB)) {
			item.setEnabled(false);
			item.setToolTipText("This tool is available from Studio 3T " + Feature.COLLECTION_TAB.minimumEnablingEdition().displayString());
		}
	}

	/**
	 * Returns null when Feature.COLLECTION_TAB is unavailable. The edition check can also leave
	 * the returned item disabled.
	 */
	private ActionMenuItem addOpenCollectionTabItem(Menu menu) {
		if (!FeatureFlags2.isAvailable(Feature.COLLECTION_TAB))
			return null;

		ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
		item.setImage(IconFactory.getImage(IconName.Collection));
		item.setText("&Open Collection Tab");
		ShortcutUtils.setMenuAccelerator(item,
				ActionId.MAIN_MENU_COLLECTION_OPEN_COLLECTION_TAB);

		item.addSelectionListener(new OpenCollectionTabListener(this));
		if(edition.equals("B") && !FeatureFlags2.hasFeature(Feature.COLLECTION_TAB)) {
			item.setEnabled(false);
			item.setToolTipText("This tool is available from Studio 3T " + Feature.COLLECTION_TAB.minimumEnablingEdition().displayString());
		}

		return item;
	}

	private ActionMenuItem addOpenGridFsViewItem(Menu menu) {
		if (!FeatureFlags2.isAvailable(Feature.GRIDFS_TAB))
			return null;

		ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
		item.setText("&Open GridFS View");
		item.bindEnablement();

		item.addSelectionListener(new OpenGridFsViewListener(this));

		return item;
	}

	/**
	 * This has the same feature gate as the collection variant but no edition check, so it is
	 * either absent or bound.
	 */
	private void addOpenViewCustomPageSizeItem(Menu menu) {
		if (!FeatureFlags2.isAvailable(Feature.COLLECTION_TAB))
			return;

		ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
		item.bindEnablement();
		item.setText("Open &View With Custom Page Size...");

		item.addSelectionListener(new UndoSelectionListener(this));
	}

	/**
	 * Returns null when unavailable. It binds the same accelerator id as Open Collection Tab, so
	 * both items show the same shortcut.
	 */
	private ActionMenuItem addOpenViewTabItem(Menu menu) {
		if (!FeatureFlags2.isAvailable(Feature.COLLECTION_TAB))
			return null;

		ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
		item.setImage(IconFactory.getImage(IconName.Collection));
		item.setText("&Open View Tab");
		ShortcutUtils.setMenuAccelerator(item,
				ActionId.MAIN_MENU_COLLECTION_OPEN_COLLECTION_TAB);

		item.addSelectionListener(new ControllerActionListener(this));

		return item;
	}

	private void addCopyViewMenuItem(Menu menu, IndexMenuState enablements) {
		if (!FeatureFlags2.isAvailable(Feature.COPY_CONNECTION_TREE_ITEMS))
			return;

		ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
		item.bindEnablement();
		item.setText("&Copy " + DateFormatter.pluralize("View", !enablements.multiple));
		ShortcutUtils.setMenuAccelerator(item,
				ActionId.MAIN_MENU_COLLECTION_COPY);

		item.addSelectionListener(new CopyViewListener(this));
	}

	private void addEditViewItem(Menu menu) {
		if (!FeatureFlags2.isAvailable(Feature.AGGREGATION_EDITOR))
			return;

		ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
		item.bindEnablement();
		item.setText("&Edit View");

		item.addSelectionListener(new ClearViewListener(this));
	}

	private void addRenameViewItem(Menu menu) {
		final ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
		item.setText("Rena&me View...");
		item.bindEnablement();

		item.addSelectionListener(new WindowSelectListener(this));
	}

	private void addDropViewItem(Menu menu, IndexMenuState enablements) {
		final ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
		item.setText("D&rop " + DateFormatter.pluralize("View", !enablements.multiple));
		item.bindEnablement();
		ShortcutUtils.setMenuAccelerator(item, ActionId.MAIN_MENU_COLLECTION_DROP);

		item.addSelectionListener(new DropViewListener(this));
	}

	private void addReschemaItem(Menu menu) {
		if (!FeatureFlags2.isAvailable(Feature.RESCHEMA))
			return;

		final ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
		item.setText("Reschema...");
		item.setImage(IconFactory.getImage(IconName.Reschema));

		item.addSelectionListener(new ReschemaSelectionListener(this));
		
		if(edition.equals("B") && !FeatureFlags2.hasFeature(Feature.RESCHEMA)) {
			item.setEnabled(false);
			item.setToolTipText("This tool is available from Studio 3T " + Feature.RESCHEMA.minimumEnablingEdition().displayString());
		}
	}

	/**
	 * title is pluralized like the fixed labels, so pass the singular form.
	 */
	private void addMaskItem(Menu menu, IndexMenuState enablements, String title) {
		if (!FeatureFlags2.isAvailable(Feature.DATA_MASKING)) {
			return;
		}

		final ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
		item.setText("Mask " + DateFormatter.pluralize(title, !enablements.multiple));
		item.setImage(IconFactory.getImage(IconName.DataMasking));

		item.addSelectionListener(new OpenDataMaskingListener(this));
		
		if(edition.equals("B") && !FeatureFlags2.hasFeature(Feature.DATA_MASKING)) {
			item.setEnabled(false);
			item.setToolTipText("This tool is available from Studio 3T " + Feature.DATA_MASKING.minimumEnablingEdition().displayString());
		}
	}

	private void addCopyBucketMenuItem(Menu menu, IndexMenuState enablements) {
		if (!FeatureFlags2.isAvailable(Feature.COPY_CONNECTION_TREE_ITEMS))
			return;

		ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
		item.bindEnablement();
		item.setText("&Copy " + DateFormatter.pluralize("Bucket", !enablements.multiple));
		ShortcutUtils.setMenuAccelerator(item,
				ActionId.MAIN_MENU_GRIDFS_COPY);

		item.addSelectionListener(new CopyBucketListener(this));
	}

	private void addDropBucketItem(Menu menu, IndexMenuState enablements) {
		if (!FeatureFlags2.isAvailable(Feature.GRIDFS_BUCKET_MANAGEMENT))
			return;

		ActionMenuItem item = new ActionMenuItem(menu,SWT.PUSH);
		item.setText("D&rop " + DateFormatter.pluralize("Bucket", !enablements.multiple));
		item.bindEnablement();
		ShortcutUtils.setMenuAccelerator(item, ActionId.MAIN_MENU_GRIDFS_DROP);

		item.addSelectionListener(new OpenPanelListener(this));
	}

	/**
	 * This item always appears and has no feature gate. It uses the caller's text as given, with
	 * any "&" mnemonic included.
	 */
	private ActionMenuItem addTextItem(Menu menu, String text) {
		ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
		item.setText(text);
		item.bindEnablement();
		item.addSelectionListener(new SecondaryActionListener(this));
		return item;
	}

	private void addCopyCollectionItem(Menu menu, IndexMenuState enablements) {
		if (!FeatureFlags2.isAvailable(Feature.COPY_CONNECTION_TREE_ITEMS))
			return;

		ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
		item.bindEnablement();
		item.setText("&Copy " + DateFormatter.pluralize("Collection", !enablements.multiple));
		ShortcutUtils.setMenuAccelerator(item,
				ActionId.MAIN_MENU_COLLECTION_COPY);

		item.addSelectionListener(new CopyCollectionItemListener(this));
	}

	private void addAnalyzeSchemaItem(Menu menu) {
		if (!FeatureFlags2.isAvailable(Feature.SCHEMA_EXPLORER))
			return;

		ActionMenuItem item = new ActionMenuItem(menu,
				SWT.PUSH);
		item.setText("&Analyze Schema...");
		item.setImage(IconFactory
				.getImage(IconName.SchemaExplorer));

		item.addSelectionListener(new AppWindowRefreshListener(this));

		if (edition.equals("B")
				&& !FeatureFlags2.hasFeature(Feature.SCHEMA_EXPLORER)) {
			item.setEnabled(false);
			item.setToolTipText("This tool is available from Studio 3T "
					+ Feature.SCHEMA_EXPLORER.minimumEnablingEdition()
							.displayString());
		}
	}

	/**
	 * The return type is MenuItem, not ActionMenuItem. It returns null when Feature.INTELLISHELL
	 * is unavailable.
	 */
	private MenuItem addIntelliShellItem(Menu menu, String text) {
		if (!FeatureFlags2.isAvailable(Feature.INTELLISHELL))
			return null;

		ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
		item.setText(text);
		item.setImage(IconFactory
				.getImage(IconName.IntelliShell));
		ShortcutUtils.setMenuAccelerator(item, ActionId.MAIN_MENU_FILE_OPEN_INTELLISHELL);

		item.addSelectionListener(new OpenIntelliShellListener(this));

		return item;
	}

	private void addValueSearchItem(Menu menu) {
		if (!FeatureFlags2.isAvailable(Feature.VALUE_SEARCH))
			return;

		final ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
		item.setImage(IconFactory
				.getImage(IconName.Search));
		item.setText("Search in...");
		ShortcutUtils.setMenuAccelerator(item, ActionId.MAIN_MENU_FILE_OPEN_VALUESEARCH);

		item.addSelectionListener(new ValueSearchListener(this));
		
		if(edition.equals("B") && !FeatureFlags2.hasFeature(Feature.VALUE_SEARCH)) {
			item.setEnabled(false);
			item.setToolTipText("This tool is available from Studio 3T " + Feature.VALUE_SEARCH.minimumEnablingEdition().displayString());
		}
	}

	private void addAddDatabaseItem(Menu menu) {
		final ActionMenuItem item = new ActionMenuItem(menu,
				SWT.PUSH);
		item.setText("&Add Database...");
		item.bindEnablement();

		item.addSelectionListener(new AddDatabaseListener(this));
	}

	private void addRefreshSelectedItem(Menu menu) {
		final ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
		item.setText("Refres&h Selected Item");
		item.bindEnablement();
		ShortcutUtils.setMenuAccelerator(item,
				ActionId.CONNECTION_TREE_REFRESH_SELECTED_ITEM);

		item.addSelectionListener(new RefreshSelectedListener(this));
	}

	private void addCopyAllCollectionsItem(Menu menu) {
		if (!FeatureFlags2.isAvailable(Feature.COPY_CONNECTION_TREE_ITEMS))
			return;

		ActionMenuItem item = new ActionMenuItem(menu,SWT.NONE);
		item.bindEnablement();
		item.setText("&Copy Collections");
		ShortcutUtils.setMenuAccelerator(item,
				ActionId.MAIN_MENU_COLLECTION_COPY);

		item.addSelectionListener(new CopyCollectionsListener(this));
	}

	/**
	 * enabled is applied after bindEnablement. Keep that order so the passed value is the last one
	 * set here.
	 */
	private void addEnablableItem(final Menu menu, final String text,
			final boolean enabled) {
		final ActionMenuItem item = new ActionMenuItem(menu,
				SWT.PUSH);
		item.setText(text);
		item.bindEnablement();
		item.setEnabled(enabled);

		item.addSelectionListener(new CustomItemListener(this));
	}

	/**
	 * Unlike most copy items, this one has no "&" mnemonic, and it is disabled while
	 * enablements.locked is set.
	 */
	private void addCopyDatabaseItem(Menu menu, IndexMenuState enablements) {
		if (!FeatureFlags2.isAvailable(Feature.COPY_CONNECTION_TREE_ITEMS))
			return;

		ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
		item.bindEnablement();
		item.setText("Copy " + DateFormatter.pluralize(
				"Database", !enablements.multiple));

		ShortcutUtils.setMenuAccelerator(item,
				ActionId.MAIN_MENU_DATABASE_COPY_DATABASES);
		// A locked selection disables the item but still shows it.
		item.setEnabled(!enablements.locked);

		item.addSelectionListener(new CopyDatabasesListener(this));
	}

	/**
	 * This item has no accelerator, and like the database copy it is disabled when
	 * enablements.locked is set.
	 */
	private void addCopyAllItem(Menu menu, IndexMenuState enablements) {
		if (!FeatureFlags2.isAvailable(Feature.COPY_CONNECTION_TREE_ITEMS))
			return;

		ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
		item.bindEnablement();
		item.setText("&Copy All Collections/Views/Buckets");
		item.setEnabled(!enablements.locked);

		item.addSelectionListener(new RefreshSelectionListener(this));
	}

	private void addCopyViewsMenuItem(Menu menu) {
		if (!FeatureFlags2.isAvailable(Feature.COPY_CONNECTION_TREE_ITEMS))
			return;

		ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
		item.bindEnablement();
		item.setText("&Copy Views");
		ShortcutUtils.setMenuAccelerator(item,
				ActionId.MAIN_MENU_COLLECTION_COPY);

		item.addSelectionListener(new CopyViewsListener(this));
	}

	private void addCopyBucketsItem(Menu menu) {
		if (!FeatureFlags2.isAvailable(Feature.COPY_CONNECTION_TREE_ITEMS))
			return;

		ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
		item.bindEnablement();
		item.setText("&Copy Bucket(s)");
		ShortcutUtils.setMenuAccelerator(item,
				ActionId.MAIN_MENU_GRIDFS_COPY);

		item.addSelectionListener(new StageInfo(this));
	}

	private void addAddBucketItem(Menu menu) {
		if (!FeatureFlags2.isAvailable(Feature.GRIDFS_BUCKET_MANAGEMENT))
			return;

		final ActionMenuItem item = new ActionMenuItem(menu,
				SWT.PUSH);
		item.setText("&Add Bucket...");
		item.bindEnablement();

		item.addSelectionListener(new AddBucketListener(this));
	}

	/**
	 * Chooses the plural inline from enabledMap.multiple, for example "&Drop Indexes" for several
	 * selected indexes.
	 */
	private void addDropIndexItem(Menu menu, IndexMenuState enabledMap) {
		final ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
		item.setText("&Drop " + (enabledMap.multiple ? "Indexes" : "Index"));
		ShortcutUtils.setMenuAccelerator(item,
				ActionId.MAIN_MENU_INDEX_DROP);
		item.bindEnablement();

		item.addSelectionListener(new DropIndexListener(this));
	}

	/**
	 * The label shows the action opposite to the current state: a visible index offers Hide, a
	 * hidden one offers Unhide.
	 */
	private void addToggleIndexHiddenItem(Menu menu,
			IndexMenuState enabledMap) {
		final ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);

		if (enabledMap.visible)
			item.setText("&Hide Index");
		else
			item.setText("&Unhide Index");

		item.bindEnablement();
		// The listener receives the same state object used for the label, so it acts on the
		// visibility seen when the menu was built.
		item.addSelectionListener(new ToggleIndexHiddenListener(this, enabledMap));
	}
	
	private ActionMenuItem addEditIndexItem(Menu menu) {
		final ActionMenuItem item = new ActionMenuItem(menu,
				SWT.PUSH);
		item.setText("&Edit Index");
		item.bindEnablement();
		ShortcutUtils.setMenuAccelerator(item,
				ActionId.MAIN_MENU_INDEX_EDIT);

		item.addSelectionListener(new ConnectionPaneListener(this));
		return item;
	}	

	/**
	 * This item always appears, is bound to the shared enablement, and has no accelerator.
	 */
	private ActionMenuItem addCustomItem(final Menu menu, final String text) {
		final ActionMenuItem item = new ActionMenuItem(menu,
				SWT.PUSH);
		item.setText(text);
		item.bindEnablement();

		item.addSelectionListener(new AppWindowSelectionListener(this));
		return item;
	}

}
