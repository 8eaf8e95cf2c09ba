/*
 * Drives the connection tree of the main window. It wires the SWT tree's listeners and keyboard
 * shortcuts, and it builds a right-click menu for each kind of node; each chosen action goes
 * either to AppWindow or to a server operation in this class. Menus are built in two steps for
 * every node kind. A state method inspects the current selection and fills an IndexMenuState with
 * flags, then a matching add or populate method creates only the entries whose flags are set; the
 * shortcut table reuses the same state methods as guards. Copy actions fill the private clipboard
 * field, which the paste actions later read, so a copy must come before a paste, and every copy
 * that passes its first checks starts a new clipboard. Blocking server work runs on daemon threads
 * and returns through runAsync to refresh nodes on the display thread, while the top-level
 * connection nodes and their expanded flags are written to and read back from a StateMap under
 * "connectionNodes".
 */
package app.eldanex.gui;

import static app.utils.Platform2.isLinux;
import static app.utils.Platform2.isMac;
import static org.eclipse.swt.events.SelectionListener.widgetSelectedAdapter;
import app.eldanex.gui.handlers.TreeActionType;
import app.utils.ArrayChecks;
import app.utils.export.ClipboardHelper;
import app.utils.DateFormatter;
import app.utils.DefaultingMap;
import app.utils.DragFormats;
import app.utils.Feature;
import app.utils.FeatureFlags2;
import app.utils.FeatureFlags;
import app.utils.StateEntry;
import app.utils.ThrowingRunnable;
import app.utils.Triple;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionDialog;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import app.utils.gui.dialogs.MessageBoxes;
import app.utils.gui.dialogs.MessageIcon;
import com.google.common.util.concurrent.ListenableFuture;
import com.mongodb.connection.ClusterConnectionMode;
import dbdoc.utils.document.DocumentRoot;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;
import app.task.Task;
import t3.core.types.OperationKind;
import t3.eldanex.gui.aggregation.AggregationController;
import t3.eldanex.gui.index.IndexChangeSubscriptions;
import t3.eldanex.gui.index.IndexChangeEvent;
import t3.eldanex.gui.panels.PanelController;
import t3.eldanex.gui.search.SearchTabOpener;
import t3.eldanex.gui.access.UserDialog;
import t3.eldanex.gui.security.roles.EditMode;
import t3.eldanex.gui.access.RoleDialog;
import t3.eldanex.gui.tabs.TabHandler;
import t3.eldanex.gui.views.DialogHelper;
import t3.eldanex.gui.views.ItemView;
import t3.eldanex.gui.views.ViewPanel;
import t3.utils.query.spec.AggregationSpec;
import t3.utils.components.TreeDataExportStrategy;
import t3.utils.connman.model.AuthMethod;
import t3.utils.connman.model.ServerAuthMethod;
import t3.utils.connman.version.ServerVersion;
import t3.utils.export.source.ConnectionExportSource;
import t3.utils.export.sources.ExportSources;
import t3.utils.export.wizard.model.ConnectionSourceModel;
import t3.utils.export.wizard.model.ExportDataSource;
import t3.utils.export.wizard.model.dialog.ExportSourceDialog;
import t3.utils.export.wizard.model.types.ExportType;
import t3.utils.gui.ActionMenuItem;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.NoteDialog;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.theming.ThemeState;
import t3.utils.gui.wizard.ExportWizardDialog;
import t3.utils.keys.ActionId;
import t3.utils.keys.ShortcutTable;
import t3.utils.keys.ShortcutUtils;
import t3.utils.data.model.RoleEntry;
import t3.utils.security.model.PrincipalType;
import t3.utils.data.model.UserEntry;
import t3.utils.ad.store.UserSettings;
import t3.utils.keys.ShortcutBinder;
import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.state.ComponentStateStore;
import t3.utils.state.StatefulComponent;
import t3.utils.store.ActiveView;
import t3.utils.store.AppPreferences;
import t3.utils.store.keys.PreferenceKey;
import t3.utils.swt.SwtUtils;
import t3.utils.swt.tabs.ViewTabFolder;
import t3.utils.telemetry.AiHelperTelemetry;
import t3.utils.tree.Database;
import t3.utils.tree.CollectionItemNode;
import t3.utils.tree.CollectionRef;
import t3.utils.tree.nodes.CollectionListNode;
import t3.utils.tree.ConnectionTreeContentProvider;
import t3.utils.tree.DatabaseRef;
import t3.utils.tree.FunctionNode;
import t3.utils.tree.HistoryNode;
import t3.utils.tree.IndexDef;
import t3.utils.tree.IndexPasteRequest;
import t3.utils.tree.IndexRef;
import t3.utils.tree.NamedEntity;
import t3.utils.tree.PlaceholderNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.ReplicaSetNode;
import t3.utils.tree.RoleNode;
import t3.utils.tree.nodes.BucketNode;
import t3.utils.tree.IndexEntryNode;
import t3.utils.tree.IndexGroup;
import t3.utils.tree.ToolNode;
import t3.utils.tree.TreeData;
import t3.utils.tree.TreeExpansion;
import t3.utils.tree.TreeFolderNode;
import t3.utils.tree.TreeGroup;
import t3.utils.tree.TreeNode;
import t3.utils.tree.UserNode;
import t3.utils.tree.ViewNode;
import t3.utils.tree.ViewRef;
import t3.utils.tree.nodes.ViewListNode;
import t3.utils.tree.nodes.BucketListNode;
import t3.utils.tree.nodes.RoleListNode;
import t3.utils.tree.nodes.LoadableNode;
import t3.utils.tree.nodes.SystemCollectionListNode;
import t3.utils.tree.nodes.UserListNode;
import t3.utils.tree.nodes.FunctionListNode;
import t3.utils.ui.ControlSetup;
import t3.utils.selection.SelectionSource;
import t3.utils.tree.BaseTreeMenu;

/**
 * The tree of open connections in the main window: opening nodes, their context menus and
 * shortcuts, copy and paste of databases, collections, views, buckets, indexes, users and roles
 * between connections, refresh, drop and clear, aliases and notes, the stats popup, drag and drop,
 * and saving and restoring the tree state.
 */
public final class ConnectionSelection extends BaseTreeMenu implements StatefulComponent, TreeDataExportStrategy, SelectionSource {

	/**
	 * Owning main window. Almost every action here ends in a call on it, and the shortcut table's
	 * bound method references read this field when the table is built.
	 */
	final AppWindow appWindow;

	/**
	 * The tree's own copy buffer, separate from the system clipboard. Copy methods replace it with
	 * a fresh SelectionSummary and fill one of its typed lists (collections, views, buckets,
	 * indexes, systemCollections or allItems). Paste methods and the paste menu flags read those
	 * lists.
	 */
	private SelectionSummary clipboard = new SelectionSummary();

	/**
	 * Node whose stats popup is open, or null. The mouse-move listener and handleClick compare it
	 * by identity with the data of the item under the pointer, and the popup's close callback sets
	 * it back to null.
	 */
	private t3.utils.tree.TreeNode statsItem = null;

	/**
	 * The popup that shows statsItem's statistics. retrieveStats keeps a reference to the popup
	 * that asked, so results that arrive after this field has changed are dropped.
	 */
	t3.utils.gui.PopupWindow statsPopup = null;

	/**
	 * Value of the GlobalToolbar preference, read once in the constructor. When it equals "B",
	 * several entries whose feature FeatureFlags2.hasFeature reports as missing are shown
	 * disabled, with a tooltip naming the edition that enables them, instead of being left out.
	 */
	private final String edition;

	/**
	 * Marker that the PaintItem listener draws beside nodes that carry an annotation. The
	 * constructor picks it by theme and platform.
	 */
	Image annotationImage;

	/**
	 * Cached size of annotationImage, so that each paint event can centre the marker in its row
	 * without asking the image again.
	 */
	Rectangle annotationBounds;

	// Observer pattern
	private Set<TabHandler> expandListeners;

	/**
	 * Together with the expand set, these tab handlers receive the connection list from
	 * refreshPanels, and disposeStalePanels searches them. Both sets keep insertion order.
	 */
	private Set<TabHandler> collapseListeners;

	/**
	 * Raw set kept in step with registeredTreeListeners: addTreeListener and removeTreeListener
	 * always change both.
	 */
	private Set treeListeners;

	private final Set<TabHandler> registeredTreeListeners;

	private final String treeId = "connectionTree";

	/**
	 * Adds to both listener sets, so that the raw and the typed set hold the same handlers;
	 * removeTreeListener undoes both.
	 */
	public void addTreeListener(TabHandler p) {treeListeners.add(p); registeredTreeListeners.add(p);}

	/**
	 * Handlers added here get updateConnections calls from refreshPanels, and disposeStalePanels
	 * may dispose their composites.
	 */
	public void addExpandListener(TabHandler p) {expandListeners.add(p);}

	public void addCollapseListener(TabHandler p) {collapseListeners.add(p);}

	public void removeExpandListener(TabHandler p) {expandListeners.remove(p);}

	public void removeCollapseListener(TabHandler p) {collapseListeners.remove(p);}

	public void removeTreeListener(TabHandler p) {treeListeners.remove(p); registeredTreeListeners.remove(p);}

	/**
	 * Same string as getStateKey returns and open2 looks up. If it is changed in one place and not
	 * the others, saved state is no longer found.
	 */
	private static final String viewKey = "OpenConnectionsTree";

	/** Instance provider */
	public static ConnectionSelection open2(Composite parent, AppWindow window) {
		// Looks up any state saved under this component's key; StatefulComponent.restore then
		// builds the tree through the (StateMap, ArgumentMap) constructor.
		ComponentState state = ComponentStateStore.getInstance().getState("OpenConnectionsTree");
		// The keys "parent" and "appWindow" must match the ones that the restoring constructor
		// reads back from args.
		ArgumentMap args = new ArgumentMap("parent", parent, "appWindow", window);
		ConnectionSelection tree = (ConnectionSelection) StatefulComponent.restore(ConnectionSelection.class, state, args);
		// When restoring gives nothing, a plain tree is built and initDefaultState refreshes it so
		// that it shows the connections open now.
		if (tree == null) {
			tree = new ConnectionSelection(parent, window);
			tree.initDefaultState();
		}
		return tree;
	}

	/** Constructor for layout restoration */
	private ConnectionSelection(StateMap state, ArgumentMap args) {
		// The widget, listeners and appWindow are set up by the main constructor first; only after
		// that can readState add the saved connection nodes.
		this((Composite)args.get("parent"), (AppWindow)args.get("appWindow"));
		readState(state);
	}

	private ConnectionSelection(Composite parent, AppWindow window) {
		super(parent);
		tree.setData("@@_3T_COMPONENT_ID_@@", "OPEN_CONNECTIONS_TREE");

		// The sets are created here rather than where they are declared. registeredTreeListeners
		// is final, so it must be assigned on every construction path; the restoring constructor
		// delegates here and therefore gets it too.
		expandListeners = new LinkedHashSet<>();
		collapseListeners = new LinkedHashSet<>();
		treeListeners = new LinkedHashSet();
		registeredTreeListeners = new LinkedHashSet<>();
		// Read once; a later change of the preference does not affect menus built by this
		// instance.
		edition = t3.utils.store.AppPreferences.getInstance().get(PreferenceKey.GlobalToolbar);
		// In the dark theme one icon serves every platform. Otherwise the Mac gets its own variant
		// and every other platform, Linux included, gets the Windows one.
		annotationImage = IconFactory.getImage(ThemeState.INSTANCE.isDarkTheme() ? IconName.ElementAnnotation
				: isMac() ? IconName.ElementAnnotationMac : IconName.ElementAnnotationWin);
		annotationBounds = annotationImage.getBounds();
		// Assigned before buildActions because references such as appWindow::dropCollection
		// evaluate this field when the table is built, and a null receiver there would throw at
		// once.
		appWindow = window;
		// The when-guards in the table are evaluated against the selection when the key is
		// pressed, so the shortcuts follow the same state flags as the context menus.
		ShortcutTable shortcutTable = buildActions();
		ShortcutBinder.attach(tree, shortcutTable);

		tree.addTreeListener(new TreeEventListener(this));
		tree.addMouseListener(new MouseClickListener(this));
		// Enter on the main or the keypad opens the first selected node, but only when no modifier
		// key is held; with Ctrl, Shift, Alt or Command held this listener does nothing.
		tree.addListener(SWT.KeyDown, e -> {
			if ((e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) && (e.stateMask & SWT.MODIFIER_MASK) == 0) openSelectedNode();
		});
		tree.addFocusListener(new FocusGainedListener(this));
		tree.addSelectionListener(new TwoStepSelectionListener(this));
		tree.addMouseTrackListener(new StatsHoverListener(this));
		tree.addMouseMoveListener((MouseEvent ev) -> {
			// Close the stats popup once the pointer leaves the item it belongs to
			TreeItem item = tree.getItem(new org.eclipse.swt.graphics.Point(ev.x, ev.y));
			// An identity check against the node whose popup is open. Moving within that item
			// keeps the popup; moving over another item or over empty space closes it.
			Object data = item == null ? null : item.getData();
			if (statsItem != data) hideStatsPopup();
		});

		// DnD support
		final int operations = DND.DROP_COPY | DND.DROP_MOVE;
		// Drag data travels as text. The drag source receives getSelectedNodes as a method
		// reference rather than a list, so the nodes are read when it calls it, not now.
		Transfer[] transferTypes = new Transfer[]{TextTransfer.getInstance()};

		treeViewer.addDragSupport(operations, transferTypes,
			new DataDragSource(this, DragFormats.CONNECTION_TREE, this::getSelectedNodes));

		// Draws an annotation marker next to tree items that have an annotation
		tree.addListener(SWT.PaintItem, ev -> {
			// Items whose data is not a TreeNode, and nodes without an annotation, get no marker.
			Object data = ev.item.getData();
			if (!(data instanceof TreeNode)) return;

			TreeNode node = (TreeNode) data;
			Object annotation = node.getAnnotation();
			if (annotation == null) return;

			// x starts just after the item's own drawn area, moved 15 pixels further on Linux. y
			// centres the marker in the row, and Math.max keeps it at the row top when the marker
			// is taller than the row. Example: row height 22 and marker height 16 give y = ev.y +
			// 3, while a marker of height 30 gives (22 - 30) / 2 = -4, which is clamped to 0.
			int x = ev.x + ev.width + (isLinux() ? 15 : 0);
			int y = ev.y + Math.max(0, (ev.height - annotationBounds.height) / 2);

			ev.gc.drawImage(annotationImage, x, y);
		});

		// On Mac, close the stats popup when the tree is scrolled
		if (isMac()) {
			// Either scroll bar may be missing, so each is checked before a listener is added; the
			// mouse wheel is handled in addition to the bars.
			ScrollBar v = tree.getVerticalBar();
			if (v != null) v.addListener(SWT.Selection, this::onScroll);
			ScrollBar h = tree.getHorizontalBar();
			if (h != null) h.addListener(SWT.Selection, this::onScroll);
			tree.addListener(SWT.MouseWheel, this::onScroll);
		}
		// Called once every listener above is attached, and before ControlSetup applies its shared
		// settings to the tree control.
		window.onConnectionTreeCreated();

		ControlSetup.apply(tree);
	}

	/**
	 * Registered only on the Mac, for scroll bar selection and mouse wheel events. It closes the
	 * stats popup and repaints the tree, annotation markers included.
	 */
	private void onScroll(Event ev) {
		hideStatsPopup();
		tree.redraw();
	}

	/**
	 * Several entries share one ActionId. Collection drop covers collections and views, and
	 * collection copy covers five node kinds; each entry's guard tests the type of the first
	 * selected node plus the matching state flag, so one key does whatever fits the selection.
	 * Entries without when() run for any selection and leave the checks to the method they call.
	 */
	private ShortcutTable buildActions() {
		final ShortcutTable st = new ShortcutTable();

		// Each guard builds a full IndexMenuState from the current selection every time it is
		// evaluated; nothing is cached between key presses.
		st.builderForShortcut(ActionId.MAIN_MENU_COLLECTION_DROP)
			.when(() -> {
				Object futureSelection = getFirstSelectedData();
				return futureSelection instanceof CollectionRef && menuStateForCollectionNodes().drop;
			})
			.perform(appWindow::dropCollection);
		st.builderForShortcut(ActionId.MAIN_MENU_COLLECTION_DROP)
			.when(() -> {
				Object futureSelection = getFirstSelectedData();
				return futureSelection instanceof ViewNode && buildViewMenuState().drop;
			})
			.perform(appWindow::dropView);
		st.builderForShortcut(ActionId.MAIN_MENU_DATABASE_DROP)
			.when(() -> {
				Object futureSelection = getFirstSelectedData();
				return futureSelection instanceof DatabaseRef && menuStateForCollections().drop;
			})
			.perform(appWindow::dropDatabase);
		st.builderForShortcut(ActionId.MAIN_MENU_INDEX_DROP)
			.when(() -> {
				Object futureSelection = getFirstSelectedData();
				return futureSelection instanceof IndexEntryNode && computeItemState().canRemove;
			})
			.perform(appWindow::dropIndex);

		st.builderForShortcut(ActionId.MAIN_MENU_GRIDFS_DROP)
			.when(() -> {
				Object futureSelection= getFirstSelectedData();
				return futureSelection instanceof t3.utils.tree.nodes.BucketNode && buildBucketMenuState().drop;
			})
			.perform(appWindow::dropBucket);

		// No guard: clearCollection itself ignores anything that is not a collection.
		st.builderForShortcut(ActionId.MAIN_MENU_COLLECTION_CLEAR).perform(this::clearCollection);
		st.builderForShortcut(ActionId.CONNECTION_TREE_REFRESH_ALL).perform(this::refreshAll);

		// The order of the tests matters. Database is tested before DatabaseRef, and LoadableNode
		// or TreeFolderNode before the general TreeNode, so each kind reaches its own handler; a
		// Database goes to openSelectedItem2 and any other TreeNode to refreshSelectedItem.
		st.builderForShortcut(ActionId.CONNECTION_TREE_REFRESH_SELECTED_ITEM).perform(() -> {
			Object selected = getFirstSelectedData();
			if (selected instanceof Database) openSelectedItem2();
			else if (selected instanceof DatabaseRef) refreshSelectedDatabase();
			else if (selected instanceof LoadableNode || selected instanceof TreeFolderNode) refreshSelectedFolder();
			else if (selected instanceof TreeNode) refreshSelectedItem();
		});

		// Copy
		st.builderForShortcut(ActionId.MAIN_MENU_DATABASE_COPY_DATABASES)
			.when(() -> {
				Object futureSelection = getFirstSelectedData();
				return futureSelection instanceof DatabaseRef && menuStateForCollections().copyDatabase;
			})
			.perform(this::copyDatabases);

		// This entry, and the three that follow with the same ActionId, are told apart only by the
		// type tested in their guards: collection folder, view folder, other folder, collection
		// and view.
		st.builderForShortcut(ActionId.MAIN_MENU_COLLECTION_COPY)
			.when(() -> {
				Object futureSelection = getFirstSelectedData();
				return futureSelection instanceof CollectionListNode && buildIndexMenuState().copy;
			})
			.perform(this::copyCollectionsFromNode);
		st.builderForShortcut(ActionId.MAIN_MENU_GRIDFS_COPY)
			.when(() -> {
				Object futureSelection = getFirstSelectedData();
				return futureSelection instanceof BucketListNode && buildBucketItemMenuState().copy;
			})
			.perform(this::copyBucketsFromNode);
		st.builderForShortcut(ActionId.MAIN_MENU_COLLECTION_COPY)
			.when(() -> {
				Object futureSelection = getFirstSelectedData();
				return futureSelection instanceof t3.utils.tree.nodes.ViewListNode && buildViewItemMenuState().copy;
			})
			.perform(this::copyViewsFromNode);
		st.builderForShortcut(ActionId.MAIN_MENU_COLLECTION_COPY)
			.when(() -> {
				Object futureSelection = getFirstSelectedData();
				return futureSelection instanceof TreeFolderNode && buildCollectionMenuState().copy;
			})
			.perform(this::copySystemCollections);

		st.builderForShortcut(ActionId.MAIN_MENU_COLLECTION_COPY)
			.when(() -> {
				Object futureSelection = getFirstSelectedData();
				return futureSelection instanceof CollectionRef && menuStateForCollectionNodes().copy;
			})
			.perform(this::copyCollections);
		st.builderForShortcut(ActionId.MAIN_MENU_COLLECTION_COPY)
			.when(() -> {
				Object futureSelection = getFirstSelectedData();
				return futureSelection instanceof ViewNode && buildViewMenuState().copy;
			})
			.perform(this::copyViews);
		st.builderForShortcut(ActionId.MAIN_MENU_INDEX_COPY)
			.when(() -> {
				Object futureSelection = getFirstSelectedData();
				return futureSelection instanceof IndexEntryNode && computeItemState().canCopy;
			})
			.perform(this::copyIndexes);
		st.builderForShortcut(ActionId.MAIN_MENU_GRIDFS_COPY)
			.when(() -> {
			Object futureSelection = getFirstSelectedData();
			return futureSelection instanceof t3.utils.tree.nodes.BucketNode && buildBucketMenuState().copy;
		})
			.perform(this::copyBuckets);

		st.builderForShortcut(ActionId.CONNECTION_TREE_COPY_NAME).perform(this::copyItemNames);
		// No guard: pasteItems checks the feature, the target's type and that type's paste flag
		// itself.
		st.builderForShortcut(ActionId.MAIN_MENU_DATABASE_PASTE_DATABASES).perform(this::pasteItems);

		// The disconnect shortcut runs updateSelectionState, which disconnects the connections of
		// the selected nodes and then sends the remaining connections to the tab handlers.
		st.builderForShortcut(ActionId.CONNECTION_TREE_DISCONNECT).perform(this::updateSelectionState);
		// The boolean argument picks recursive expansion (true) or one level only (false), and the
		// same holds for the collapse entries.
		st.builderForShortcut(ActionId.GENERAL_EXPAND).perform(() -> TreeExpansion.expand(treeViewer, false));
		st.builderForShortcut(ActionId.GENERAL_EXPAND_RECURSIVELY).perform(() -> TreeExpansion.expand(treeViewer, true));
		st.builderForShortcut(ActionId.GENERAL_COLLAPSE).perform(() -> TreeExpansion.collapse(treeViewer, false));
		st.builderForShortcut(ActionId.GENERAL_COLLAPSE_RECURSIVELY).perform(() -> TreeExpansion.collapse(treeViewer, true));

		// Edit index
		st.builderForShortcut(ActionId.MAIN_MENU_INDEX_EDIT)
			.when(() -> (getFirstSelectedData() instanceof IndexEntryNode) && computeItemState().canEdit)
			.perform(appWindow::editIndex);

		return st;
	}

	// -----------------------------------------------------------------------------

	static boolean anyEnabled(List tNode) {
		// Returns true at the first enabled entry; an empty list gives false. The raw parameter is
		// cast to a list of IndexEntryNode for the loop.
		for (IndexEntryNode item : ((List<IndexEntryNode>)tNode)) {
			if (item.isEnabled()) return true;
		}
		return false;
	}

	/**
	 * Makes the first entry the menu's default item. A disposed or empty menu is left as it is.
	 */
	private static void selectDefaultItem(Menu m) {
		if (SwtUtils.isDisposed(m)) return;
		if (m.getItemCount() == 0) return;

		MenuItem mi = m.getItem(0);
		m.setDefaultItem(mi);
	}

	/**
	 * Order: the viewer rebuilds its items first, focus is optionally moved to the tree, the
	 * selection-dependent state is refreshed, and finally notifyStateChanged reports that the
	 * saved tree state may have changed.
	 */
	public void refreshView(boolean setFocus) {
		treeViewer.refresh();
		if (setFocus) {
			treeViewer.getTree().setFocus();
		}
		refreshSelection();
		notifyStateChanged();
	}

	/**
	 * A click on empty space closes an open popup. A click on the item that already has the popup
	 * does nothing, so repeated clicks do not reopen it. Any other item closes the old popup
	 * first, and a new popup opens only for a TreeNode whose hasStats is true.
	 */
	void handleClick(MouseEvent e) {
		org.eclipse.swt.graphics.Point pt = new org.eclipse.swt.graphics.Point(e.x, e.y);
		TreeItem i = tree.getItem(pt);
		if (i == null) {
			if (statsItem != null) hideStatsPopup();
			return;
		}
		Object data = i.getData();
		if (statsItem == data) return;

		hideStatsPopup();

		if (data instanceof t3.utils.tree.TreeNode) {
			t3.utils.tree.TreeNode node = (t3.utils.tree.TreeNode)data;
			if (!node.hasStats()) return;

			// Taken before the popup is shown, because on Linux the focus is handed back to this
			// control afterwards through asyncExec.
			Control focusCtl = tree.getDisplay().getFocusControl();
			statsItem = node;
			// The popup is placed at the click point in display coordinates. Its first callback
			// reloads the stats with force set; the second clears statsItem and statsPopup, which
			// the identity checks above rely on to open a new popup later.
			statsPopup = new t3.utils.gui.PopupWindow(
				tree.toDisplay(e.x, e.y), tree.getShell(), tree,
				() -> retrieveStats(true),
				() -> {
					statsItem = null;
					statsPopup = null;
				},
				true, true, null
			);
			// The placeholder text stays until the first loadStats result arrives; this first load
			// is made with force set to false.
			statsPopup.setText("Retrieving stats ...");
			statsPopup.setVisible(true);
			retrieveStats(false);

			if (app.utils.Platform2.isLinux() && focusCtl != null) {
				t3.utils.swt.SwtUtils.asyncExec(focusCtl, (Runnable)focusCtl::setFocus);
			}
		}
	}

	/**
	 * pref captures the popup that made the request. The result callback may run off the display
	 * thread, so it moves to the display thread with asyncExec and drops the result if the popup
	 * was replaced, closed or disposed in the meantime.
	 */
	private void retrieveStats(boolean force) {
		t3.utils.gui.PopupWindow pref = statsPopup;
		statsItem.loadStats((Consumer<StyledString>)(result) -> {
			// Checked before the display is reached through the tree, which is no longer usable
			// once it is disposed.
			if (tree.isDisposed()) return;
			tree.getDisplay().asyncExec(() -> {
				if (statsPopup != pref) return;  // the popup has been replaced in the meantime
				if (statsPopup == null || statsPopup.isDisposed()) {
					return;
				}
				statsPopup.showStats(result);
			});
		}, force);
	}

	/**
	 * Only asks the popup to close; statsItem and statsPopup are cleared by the close callback
	 * given in handleClick, not here.
	 */
	public void hideStatsPopup() {
		if (statsPopup != null) statsPopup.close();
	}

	/**
	 * Dispatches on the type of the first selected node, which is the only paste target. Each
	 * branch first checks that type's paste flag, the same flag that shows Paste in its menu, and
	 * then picks what to paste from the clipboard in a fixed order of priority.
	 */
	public void pasteItems() {
		if (!FeatureFlags2.checkAvailable(tree.getShell(), Feature.COPY_CONNECTION_TREE_ITEMS)) {
			return;
		}
		AiHelperTelemetry.INSTANCE.logCopyAndPasteItemBetweenConnections();
		Object n = getFirstSelectedData();
		if (n == null) return;

		if (n instanceof Database) {
			if (!buildConnectionMenuState().paste) return;

			Database dNode = (Database) n;
			// A clipboard of whole databases, filled by copyDatabases, takes priority over copied
			// collections when the target is a connection.
			if (clipboard.hasAllItems()) {
				// The warning is needed when a copied database has users on its source connection,
				// or when a database of the same name on the target connection has users. One hit
				// is enough, so the loop stops there.
				boolean doWarning = false;
				for (DatabaseRef dRef : (LinkedList<DatabaseRef>) clipboard.allItems) {
					boolean cbDbUsers = hasUsers(dRef.getConnection(), dRef.getName());
					boolean target = hasUsers(dNode.getConnection(), dRef.getName());
					if (cbDbUsers || target) {
						doWarning = true;
						break;
					}
				}
				// The toggle dialog is shown only when some database involved has users; a false
				// answer cancels the whole paste.
				if (doWarning) {
					final String question = "Please note that users and roles will not be copied.";
					boolean status = MessageBoxes.confirmWithToggle(AppWindow.getShell(), "Copy Databases",
						question, "CopyDataBasesBetweenServersWithoutUsersAndRoles");
					if (!status) return;
				}
				appWindow.paste(dNode, clipboard.allItems);
			} else {
				if (clipboard.hasCollections()) {
					appWindow.paste(clipboard.collections, dNode);
				}
			}
			return;
		}

		if (n instanceof DatabaseRef) {
			DatabaseRef dRef = (DatabaseRef) n;
			if (!menuStateForCollections().paste) return;

			// When several lists are filled, only the first non-empty kind is pasted, in this
			// order: whole databases, collections, buckets, views, system collections.
			if (clipboard.hasAllItems()) {
				// Only the first copied database is pasted into the selected database on this
				// path; any other entries of allItems are not used here.
				appWindow.paste((DatabaseRef) clipboard.allItems.getFirst(), dRef, LazyValue.empty());
			} else if (clipboard.hasCollections()) {
				appWindow.paste(clipboard.collections, null, dRef);
			} else if (clipboard.hasBuckets()) {
				pasteGridFsFiles(dRef);
			} else if (clipboard.hasViews()) {
				appWindow.paste(null, clipboard.views, dRef);
			} else if (clipboard.hasSystemCollections()) {
				appWindow.paste(clipboard.systemCollections, null, dRef);
			}

			return;
		}

		// A collection folder accepts only copied collections; any other clipboard content is left
		// unused on this path.
		if (n instanceof CollectionListNode) {
			CollectionListNode bNode = (CollectionListNode) n;
			DatabaseRef dRef = bNode.getOwnerDatabaseRef();
			if (!buildIndexMenuState().paste) return;

			if (clipboard.hasCollections()) {
				appWindow.paste(clipboard.collections, null, dRef);
			}

			return;
		}

		// A bucket folder pastes buckets as their pairs of .files and .chunks collections, through
		// pasteGridFsFiles.
		if (n instanceof BucketListNode) {
			BucketListNode gridFsNode = (BucketListNode) n;
			DatabaseRef dRef = gridFsNode.getOwnerDatabaseRef();
			if (!buildBucketItemMenuState().paste) return;

			if (clipboard.hasBuckets()) {
				pasteGridFsFiles(dRef);
			}
			return;
		}

		if (n instanceof t3.utils.tree.nodes.ViewListNode) {
			t3.utils.tree.nodes.ViewListNode aNode = (t3.utils.tree.nodes.ViewListNode) n;
			DatabaseRef dRef = aNode.getOwnerDatabaseRef();
			if (!buildViewItemMenuState().paste) return;

			if (clipboard.hasViews()) {
				appWindow.paste(null, clipboard.views, dRef);
			}

			return;
		}

		if (n instanceof t3.utils.tree.nodes.SystemCollectionListNode) {
			t3.utils.tree.nodes.SystemCollectionListNode collectionsNode = (t3.utils.tree.nodes.SystemCollectionListNode) n;
			DatabaseRef dRef = collectionsNode.getOwnerDatabaseRef();

			if (!buildCollectionItemMenuState().paste) return;

			if (clipboard.hasSystemCollections()) {
				appWindow.paste(clipboard.systemCollections, null, dRef);
			}

			return;
		}

		// On a collection, copied indexes win over copied collections. The indexes are recreated
		// on this collection, which an IndexDef describes by connection, database, name and
		// collection info; afterwards the selection is expanded one level.
		if (n instanceof CollectionRef) {
			CollectionRef c = (CollectionRef) n;
			if (!menuStateForCollectionNodes().paste) return;

			if (clipboard.hasIndexes()) {
				List<IndexDef> defs = clipboard.indexes;
				final IndexDef ref = new IndexDef(c.getConnection(), c.getDatabaseName(), c.getName(), appWindow.getCollectionInfo(c));
				appWindow.paste(defs, ref);
				AiHelperTelemetry.INSTANCE.logIndexPaste();
				TreeExpansion.expand(treeViewer, false);
			} else {
				appWindow.paste(clipboard.collections, c);
			}

			return;
		}

		// An item below a collection pastes into that collection. Here the one-level expansion
		// follows a paste of collections rather than a paste of indexes, the reverse of the
		// collection branch above.
		if (n instanceof CollectionItemNode) {
			CollectionItemNode iNode= (CollectionItemNode) n;
			CollectionRef c = iNode.getCollection();

			if (!computeCollectionState().paste) return;

			if (clipboard.hasIndexes()) {
				List<IndexDef> defs = clipboard.indexes;
				IndexDef ref = new IndexDef(c.getConnection(), c.getDatabaseName(), c.getName(), appWindow.getCollectionInfo(c));
				appWindow.paste(defs, ref);
				AiHelperTelemetry.INSTANCE.logIndexPaste();
			} else {
				appWindow.paste(clipboard.collections, c);
				TreeExpansion.expand(treeViewer, false);
			}
		}
	}

	/**
	 * Null arguments give false. Errors while listing users are logged and counted as "no users",
	 * so a failed lookup neither blocks the paste nor raises the warning.
	 */
	private boolean hasUsers(Connection2 cs, String name) {
		if (cs == null || name == null) return false;
		try {
			List lists = appWindow.getConnectionManager().getUserManager().listUsers(cs, name);
			return lists != null && !lists.isEmpty();
		} catch (Exception e) {
			Logger.error(String.format("Get users from [%s] connection, [%s] database.\n", cs, name) + e);
		}
		return false;
	}

	/**
	 * A GridFS bucket is stored as two collections, <bucket>.files and <bucket>.chunks; both are
	 * looked up in the bucket's source database and pasted as plain collections. Example: bucket
	 * "fs" adds fs.files and fs.chunks. A bucket missing either collection is skipped, and nothing
	 * is pasted when no bucket qualifies.
	 */
	private void pasteGridFsFiles(DatabaseRef dRef) {
		List files = new ArrayList<>();
		for (t3.utils.tree.nodes.BucketNode bucket : (List<t3.utils.tree.nodes.BucketNode>)clipboard.buckets) {
			CollectionRef cFiles = bucket.getDatabaseRef().findCollection(bucket.getName() + ".files");
			CollectionRef cChunks = bucket.getDatabaseRef().findCollection(bucket.getName() + ".chunks");
			if (cFiles != null && cChunks != null) {
				files.add(cFiles);
				files.add(cChunks);
			}
		}
		if (!files.isEmpty()) {
			appWindow.paste(files, null, dRef);
		}
	}

	/* ----------------------------- clear -----------------------------*/

	private void clearCollection() {
		// Reached from the clear shortcut. Only a collection selection goes on to
		// appWindow.clearCollection, which takes no argument.
		Object n = getFirstSelectedData();
		if (n instanceof CollectionRef) {
			appWindow.clearCollection();
		}
	}

	/**
	 * Opening happens as a side effect: a folder that canOpen, a function folder or a function
	 * node is opened through appWindow.openItem and the view that comes back is returned. Every
	 * other selection, an empty one included, gives null.
	 */
	public ItemView getSelectedView() {
		Object futureSelection = getFirstSelectedData();
		if (futureSelection instanceof TreeFolderNode) {
			TreeFolderNode folder = (TreeFolderNode)futureSelection;
			if (folder.canOpen()) {
				return appWindow.openItem(folder);
			}
		} else if (futureSelection instanceof FunctionListNode || futureSelection instanceof FunctionNode) {
			return appWindow.openItem(futureSelection);
		}
		return null;
	}

	/**
	 * Opens the first selected node in IntelliShell through openConnectionTree, without the
	 * per-type dispatch of openNode.
	 */
	@Override
	public void performDefault() {
		Object futureSelection = getFirstSelectedData();
		if (futureSelection == null) return;
		openConnectionTree( futureSelection );
	}

	/** Opens the first selected node as a double click or Enter does (see {@link #openNode}). */
	void openSelectedNode() {
		openNode(getFirstSelectedData());
	}

	/**
	 * Per-type dispatch. Branches that return handle the node fully. Folders, collections and
	 * views fall through to openConnectionTree (IntelliShell) when dispatchByTab declines, and
	 * types that no branch names end there too. Because the instanceof tests run in order, a node
	 * of several types takes the first branch it matches.
	 */
	@Override
	protected void openNode(Object selectedData) {
		if (selectedData == null) return;

		if (selectedData instanceof TreeFolderNode) {
			final TreeFolderNode folderNode = (TreeFolderNode) selectedData;
			// Special folders have their own opener in the window and skip everything below.
			if (folderNode.isSpecialFolder()) {
				appWindow.openSpecialFolder(selectedData);
				return;
			}

			// For direct access to SYSTEM.USERS and SYSTEM.ROLES suggest to instead use their
			// respective dedicated tabs.
			if (folderNode.isSystemUsers() && FeatureFlags2.isAvailable(Feature.USERS_TAB)) {
				// Choice 0 opens the Users tab on the folder's connection and database, 1 goes on
				// to open the folder directly, and 2 or any other value cancels.
				final int choice = MessageBoxes.openRemembered(AppWindow.getShell(), "User Management",
						"MongoDB discourages / disallows directly manipulating 'system.users'. Instead, it "
								+ "is highly recommended to use " + FeatureFlags2.getProductName() + "'s dedicated "
								+ "Users Tab to manage your users.",
						2, "system.users.direct_hotfix",
						new String[]{"Open Users Tab", "Open directly", IDialogConstants.CANCEL_LABEL},
						0, 2);
				switch (choice) {
					case 0:
						appWindow.openUsersTab(folderNode.getConnection(), folderNode.getDatabaseName(), null);
						return;
					case 1:
						break;
					case 2:
					default:
						return;
				}
			} else if (folderNode.isSystemRoles() && FeatureFlags2.isAvailable(Feature.ROLES_TAB)) {
				final int choice = MessageBoxes.openRemembered(AppWindow.getShell(), "Role Management",
						"MongoDB discourages / disallows directly manipulating 'system.roles'. Instead, it "
								+ "is highly recommended to use " + FeatureFlags2.getProductName() + "'s dedicated "
								+ "Roles Tab to manage your roles.",
						2, "system.users.direct_hotfix",
						new String[]{"Open Roles Tab", "Open directly", IDialogConstants.CANCEL_LABEL},
						0, 2);
				switch (choice) {
					case 0:
						appWindow.openRolesTab(folderNode.getConnection(), folderNode.getDatabaseName(), null);
						return;
					case 1:
						break;
					case 2:
					default:
						return;
				}
			}

			// dispatchByTab returns false when the preferred tool's feature is off, or when the
			// preference is the collection tab and the node is neither a collection nor a view;
			// the folder then opens in IntelliShell below.
			if (dispatchByTab(folderNode)) {
				return;
			}
		} else if (selectedData instanceof CollectionRef) {
			final CollectionRef collectionNode = (CollectionRef) selectedData;
			if (dispatchByTab(collectionNode)) {
				return;
			}
		} else if (selectedData instanceof ViewNode) {
			final ViewNode viewNode = (ViewNode) selectedData;
			if (dispatchByTab((TreeNode) viewNode)) {
				return;
			}
		} else if (selectedData instanceof DatabaseRef
				|| selectedData instanceof Database
				|| selectedData instanceof ConnectionNode
				|| selectedData instanceof LoadableNode
				|| selectedData instanceof IndexGroup) {
			// Container nodes only expand when opened; no tab is created for them.
			treeViewer.setExpandedState(selectedData, true);
			return;
		} else if (selectedData instanceof IndexEntryNode) {
			// An index entry opens through the window's server-node opener.
			appWindow.openServerNode(selectedData);
			return;
		} else if (selectedData instanceof ToolNode) {
			appWindow.openToolNode(selectedData);
			return;
		} else if (selectedData instanceof BucketNode) {
			final BucketNode bucketNode = (BucketNode) selectedData;
			appWindow.openBucket(bucketNode.getBucket());
			return;
		} else if (selectedData instanceof ReplicaSetNode) {
			openConnectionTree(selectedData);
			return;
		} else if (selectedData instanceof BucketNode && FeatureFlags2.isAvailable(Feature.GRIDFS_TAB)) {
			openGridFsItem(selectedData);
			return;
		} else if (selectedData instanceof FunctionNode) {
			hideFunctions();
			return;
		} else if (selectedData instanceof UserNode && FeatureFlags2.isAvailable(Feature.USERS_TAB)) {
			appWindow.showUsersTab();
			return;
		} else if (selectedData instanceof RoleNode && FeatureFlags2.isAvailable(Feature.ROLES_TAB)) {
			appWindow.showRolesTab();
			return;
		} else if (selectedData instanceof PlaceholderNode) {
			// do nothing
			return;
		}

		openConnectionTree(selectedData);
	}

	/**
	 * The default-open-action preference picks the tool. Each case checks its feature flag and,
	 * when the feature is off, breaks out to return false so that the caller can fall back. The
	 * aggregation and SQL cases act on the current selection rather than on node, and the default
	 * case opens only a collection or a view.
	 */
	private boolean dispatchByTab(final TreeNode node) {
		switch (t3.utils.store.AppPreferences.getInstance().getDefaultOpenAction()) {
			case INTELLISHELL:
				if (FeatureFlags2.isAvailable(Feature.INTELLISHELL)) {
					openConnectionTree(node);
					return true;
				}
				break;
			case AGGREGATION_BUILDER:
				if (FeatureFlags2.isAvailable(Feature.AGGREGATION_EDITOR)) {
					openAggregationEditor("connectionTree");
					return true;
				}
				break;
			case SQL:
				if (FeatureFlags2.isAvailable(Feature.SQL_QUERY)) {
					appWindow.openSqlQuery("connectionTree");
					return true;
				}
				break;
			default:
				if (FeatureFlags2.isAvailable(Feature.COLLECTION_TAB)) {
					if (node instanceof CollectionRef) {
						openCollection((CollectionRef) node, "connectionTree");
						return true;
					}
					if (node instanceof ViewNode) {
						openView((ViewNode) node);
						return true;
					}
				}
				break;
		}

		return false;
	}

	/**
	 * Opens the selected collection
	 */
	public void openCollectionAt(String location) {
		// location is passed on to the window as the origin of the tab. A wrong selection shows a
		// hint and puts the focus back on the tree so the user can pick a node.
		final Object selectedData = getFirstSelectedData();
		if (selectedData instanceof CollectionRef) {
			openCollection((CollectionRef) selectedData, location);
		} else if (selectedData instanceof ViewNode) {
			openView((ViewNode) selectedData);
		} else {
			MessageBoxes.showInfo(treeControl.getShell(), "Open Collection",
					"Please select a collection or view in the connection tree in the left-hand pane.");
			treeControl.setFocus();
		}
	}

	/**
	 * Open Collection (or View) With Custom Page Size: asks how many documents a page shows, then
	 * opens the selected collection or view with its first page at that size.
	 */
	void openWithCustomPageSize() {
		// Anything other than a collection or view goes to openCollectionAt, which shows the hint.
		final Object selectedData = getFirstSelectedData();
		if (!(selectedData instanceof CollectionRef) && !(selectedData instanceof ViewNode)) {
			openCollectionAt("connectionTree");
			return;
		}
		// A pageSize of 0 means the dialog was cancelled and no tab opens. Otherwise the tab runs
		// its first page, at offset 0, with the chosen size. A null tab from the window is
		// skipped.
		int pageSize = askPageSize();
		BaseTab tab = pageSize == 0 ? null : selectedData instanceof CollectionRef ref
				? appWindow.openCollection(ref.getConnection(), ref.getDatabaseName(), ref.getName(), "connectionTree")
				: appWindow.openView((ViewNode) selectedData);
		if (tab != null) {
			tab.runQuery(pageSize, 0);
		}
	}

	/** The number of documents a page is to show, from the preferred one; 0 when the user cancels. */
	int askPageSize() {
		// After trimming, the validator accepts one to six digits with a non-zero first digit,
		// that is 1 to 999999. Inputs such as "0", "007" or "1000000" are refused, and JFace keeps
		// OK disabled while the validator returns a message. The dialog starts from the preferred
		// page size.
		InputDialog dialog = new InputDialog(AppWindow.getShell(), "Custom Page Size", "Documents per page:",
				String.valueOf(AppPreferences.getInstance().getPageSize()),
				value -> value.trim().matches("[1-9][0-9]{0,5}") ? null : "Enter a number from 1 to 999999");
		// parseInt cannot fail here, since OK is only possible once the validator has accepted the
		// trimmed text.
		return dialog.open() == Window.OK ? Integer.parseInt(dialog.getValue().trim()) : 0;
	}

	/**
	 * Null or unavailable collections are skipped without a message.
	 */
	private void openCollection(final CollectionRef collectionRef, final String location) {
		if (collectionRef == null || collectionRef.isUnavailable()) {
			return;
		}

		final Connection2 connection = collectionRef.getConnection();
		appWindow.openCollection(connection, collectionRef.getDatabaseName(), collectionRef.getName(), location);
	}

	/**
	 * Edits the selected collection
	 */
	final void editCollection() {
		// Unlike openCollectionAt, a selection that is not a collection is ignored silently.
		final Object selectedData = getFirstSelectedData();
		if (selectedData instanceof CollectionRef) {
			final CollectionRef collectionRef = (CollectionRef) selectedData;

			if (collectionRef.isUnavailable()) {
				return;
			}

			final Connection2 connection = collectionRef.getConnection();
			appWindow.editCollection(connection, collectionRef.getDatabaseName(), collectionRef.getName());
		}
	}

	/**
	 * Opens the selected view, if a view is selected.
	 */
	public void openViewAt() {
		final Object selectedData = getFirstSelectedData();
		if (selectedData instanceof ViewNode) {
			openView((ViewNode) selectedData);
		}
	}

	/**
	 * Null or unavailable views are skipped without a message.
	 */
	private void openView(final ViewNode viewNode) {
		if (viewNode == null || viewNode.isUnavailable()) {
			return;
		}
		final Connection2 connection = viewNode.getConnection();
		appWindow.openView(connection, viewNode.getDatabaseName(), viewNode.getViewName());
	}

	/**
	 * Edits the selected view.
	 */
	final void editView() {
		final Object selectedData = getFirstSelectedData();
		if (selectedData instanceof ViewNode) {
			final ViewNode viewNode = (ViewNode) selectedData;

			if (viewNode.isUnavailable()) {
				return;
			}
			final Connection2 connection = viewNode.getConnection();
			appWindow.editView(connection, viewNode.getDatabaseName(), viewNode.getViewName());
		}
	}

	/**
	 * Returns the ((connection,database,collection,) target object of the selected tree
	 * node.
	 */
	public Triple getSelectedConnectionTarget() {
		// step 1: does current selection represent a distinct (connection,database,collection) ?
		final Triple selectedTarget = selectedTarget();
		// Step 1 accepts a single collection, dataless ones included, or an index (which stands
		// for its collection); a view does not count.
		if (selectedTarget != null) {
			// just return it
			return selectedTarget;
		}

		// step 2: does current selection represent a (connection, database) pair?
		final Pair connectionDatabasePair = selectedDatabaseTarget();
		if (connectionDatabasePair != null) {
			// just return it
			return new Triple(
					(Connection2) connectionDatabasePair.getFirst(),
					(String) connectionDatabasePair.getSecond(),
					null);
		}

		// step 3: does current selection represent a connection?
		final Object selectedData = getSingleSelectedData();
		// getSingleSelectedData gives null unless exactly one item is selected, so a
		// multi-selection fails every step and returns null.
		if (selectedData instanceof TreeNode) {
			final TreeNode treeNode = (TreeNode) selectedData;
			return new Triple(treeNode.getConnection(), null, null);
		}

		// not supported target, selection ignored
		return null;
	}

	// ##########################################################################################
	// export support
	// ##########################################################################################

	/**
	 * Returns the connection of the selected export targets together with their
	 * (database, collection) pairs.
	 */
	public Pair getExportConnectionGroups() {
		// Export targets are grouped by connection, and only the connection that comes first in
		// selection order is kept (findFirst on the distinct stream). Example: selecting A.db1.c1,
		// then B.db2.c2, then A.db1.c3 gives (A, [(db1, c1), (db1, c3)]), and B's target is
		// dropped. The result is null when nothing exportable is selected.
		final List<Triple> collectionRefs = collectExportTargets();
		final Map<Connection2, List<Triple>> connectionMap =
				collectionRefs
						.stream()
						.collect(Collectors.groupingBy(c -> (Connection2) c.first));

		// only the first selected connection is taken into account
		final Pair connectionListPair =
				collectionRefs.stream()
						.map(c -> (Connection2) c.first)
						.distinct().findFirst().map(con -> {
							// Each target's second and third parts become a (database, collection)
							// pair, in the order the targets were collected.
							List<Pair<String, String>> databaseCollectionPairs =
									connectionMap.get(con).stream()
											.map(cr -> new Pair<>((String) cr.second, (String) cr.third))
											.collect(Collectors.toList());

							return new Pair<>(con, databaseCollectionPairs);
						}).orElse(null);
		return connectionListPair;
	}

	/**
	 * Single selection only; dataless collections are allowed and views are not.
	 */
	private Triple selectedTarget() {
		return toTarget(getSingleSelectedData(), false, true);
	}

	/**
	 * Every selected item is converted; views count, dataless collections do not, and anything
	 * else is skipped.
	 */
	private List<Triple> collectExportTargets() {
		final Object[] selectedData = getSelectedData();
		final List<Triple> targets = new ArrayList<>();

		for (Object entry : selectedData) {
			final Triple target = toTarget(entry, true, false);
			if (target != null) {
				targets.add(target);
			}
		}
		return targets;
	}

	/**
	 * Each target is (connection, database name, collection name). An index stands for the
	 * collection it belongs to. A dataless collection gives a target only when allowDataless is
	 * set; otherwise the method falls through to null.
	 */
	private Triple toTarget(
			Object entry,
			boolean allowView,
			boolean allowDataless) {
		if (entry instanceof CollectionRef) {
			final CollectionRef ref = (CollectionRef) entry;
			if (!ref.isDataless() || allowDataless) {
				return new Triple(ref.getConnection(), ref.getDatabaseName(), ref.getName());
			}
		} else if (allowView && entry instanceof ViewNode) {
			return new Triple(
					((NamedEntity) entry).getConnection(),
					((NamedEntity) entry).getDatabaseName(),
					((NamedEntity) entry).getName());
		} else if (entry instanceof IndexEntryNode) {
			return new Triple(
					((IndexEntryNode) entry).getConnection(),
					((IndexEntryNode) entry).getDatabaseName(),
					((IndexEntryNode) entry).getCollectionName());
		}
		return null;
	}

	private Triple selectedViewTarget() {
		final Object selectedData = getSingleSelectedData();
		if (selectedData instanceof ViewNode) {
			return new Triple(
					((ViewNode) selectedData).getConnection(),
					((ViewNode) selectedData).getDatabaseName(),
					((ViewNode) selectedData).getName());
		}
		return null;
	}

	private Pair selectedDatabaseTarget() {
		final Object selectedData = getSingleSelectedData();
		DatabaseRef databaseRef = null;
		// A node below a database, such as a Collections or Views folder (a LoadableNode),
		// resolves to its owning database, so it counts as that database.
		if (selectedData instanceof DatabaseRef) {
			databaseRef = (DatabaseRef) selectedData;
		} else if (selectedData instanceof LoadableNode) {
			databaseRef = ((LoadableNode) selectedData).getOwningDatabase();
		}

		if (databaseRef != null) {
			return new Pair<>(databaseRef.getConnection(), databaseRef.getName());
		}
		return null;
	}

	public void refreshTree() {
		appWindow.refreshConnectionTree();
	}

	/** Reads the database's collections again and redraws the tree. */
	public void refreshDatabase(DatabaseRef database) {
		database.invalidate();
		refreshTree();
	}

	public void exportSelectedConnections() {
		final List<ConnectionExportSource> connectionExportSources = new ArrayList<>();
		// The loop stops at the first replica set member or connection node, and at the first node
		// whose connection is not saved in the registry, in each case with an error and no export.
		// Nodes without a connection are skipped.
		for (TreeItem ti : getSelectedItems()) {
			if (ti.getData() instanceof ReplicaSetNode
					|| ti.getData() instanceof ConnectionNode) {
				MessageBoxes.showError(getParent().getShell(),
						"Invalid export source",
						"Exporting replica set members is not possible."
								+ "\n\nPlease export the entire replica set instead. "
				);
				return;
			}

			// A node of no connection (such as Starred) gives no export source.
			if (connectionInfoOf(ti.getData()) == null) {
				continue;
			}
			if (ConnectionRegistry.getInstance().find(connectionInfoOf(ti.getData()).getUuid()) == null) {
				MessageBoxes.showError(getParent().getShell(),
						"Failed to retrieve connection",
						"This connection is not saved in the connection manager."
				);
				return;
			}

			// fromTreeData may give null for a node kind it does not export; such nodes are left
			// out without a message.
			final ConnectionExportSource desc = ExportSources.fromTreeData(ti.getData());
			if (desc != null) {
				connectionExportSources.add(desc);
			}
		}

		// With no source left, for example when only connection-less nodes are selected, the
		// general export dialog opens instead of the wizard.
		if (connectionExportSources.isEmpty()) {
			exportEntireDatabase();
		} else {
			showExportWizard(connectionExportSources);
		}
	}

	private void exportEntireDatabase() {
		final ConnectionSourceModel cSource = new ConnectionSourceModel();
		final ExportSourceDialog dialog = new ExportSourceDialog(AppWindow.getShell(), cSource, Set.of(OperationKind.EXPORT));
		// The dialog's return code decides: 0 runs the export of the sources chosen in the dialog,
		// 1 does nothing, and any other code opens the task that the dialog offers in the open
		// item tabs.
		final int result = dialog.open();
		if (result == 0) { // Dialog.OK
			appWindow.runExport(cSource.getSources(), cSource.getExportType(), "T3WizardDialog");
		} else if (result != 1) { // Dialog.CANCEL
			final OpenItemTabs tabs = OpenItemTabs.getInstance();
			tabs.open((Task) dialog.getOpenItem());
		}
	}

	private void showExportWizard(List connectionExportSources) {
		// With the ROBO flag the wizard is skipped and a mongodump export starts at once;
		// otherwise the wizard picks the export type and only OK starts the export.
		if (FeatureFlags.ROBO.isEnabled()) {
			appWindow.runExport(connectionExportSources,
					ExportType.MONGODUMP,
					"OpenConnectionsTree");
		} else {
			ExportDataSource
					dataSource = new ExportDataSource(connectionExportSources);
			final ExportWizardDialog wiz =
					new ExportWizardDialog(AppWindow.getShell(), dataSource);
			final int result = wiz.open();
			if (result == Dialog.OK) {
				appWindow.runExport(connectionExportSources, dataSource.getExportType(), "OpenConnectionsTree");
			}
		}
	}

	/**
	 * The same checks as exportSelectedConnections without the replica set test. A connection
	 * missing from the registry shows an error and returns null rather than an empty list, so
	 * callers must tell the two apart.
	 */
	public List collectSavedExportConnections() {
		final List<ConnectionExportSource> connectionExportSources = new ArrayList<>();
		for (TreeItem ti : getSelectedItems()) {
			// A node of no connection (such as Starred) gives no export source.
			if (connectionInfoOf(ti.getData()) == null) {
				continue;
			}
			if (ConnectionRegistry.getInstance().find(connectionInfoOf(ti.getData()).getUuid()) == null) {
				MessageBoxes.showError(getParent().getShell(),
						"Failed to retrieve connection",
						"This connection is not saved in the connection manager."
				);
				return null;
			}

			final ConnectionExportSource desc = ExportSources.fromTreeData(ti.getData());
			if (desc != null) {
				connectionExportSources.add(desc);
			}
		}

		return connectionExportSources;
	}

	/**
	 * imports maps a database name to its list of names; a missing entry is created and stored, so
	 * later calls for that name return the same list.
	 */
	private List getOrCreateCollectionList(String databaseName, HashMap imports) {
		List collectionList = (List) imports.get(databaseName);
		if (collectionList == null) {
			collectionList = new ArrayList<>();
			imports.put(databaseName, collectionList);
		}
		return collectionList;
	}

	/**
	 * Fails with a message meant for the user when a lazy folder of the database has not been
	 * loaded, rather than reading partial lists. On success the database's entry in imports is
	 * replaced by a fresh list.
	 */
	private void fillCollectionNames(DatabaseRef databaseRef,
									 HashMap imports) throws IllegalStateException {
		if (!databaseRef.isCollectionsLoaded() || !databaseRef.isViewsLoaded()
				|| !databaseRef.isFoldersLoaded() || !databaseRef.isFoldersLoaded()) {
			// at least one of the database's lazy children has not been realized/expanded yet
			throw new IllegalStateException("Please refresh or expand database '" + databaseRef.getName() + "'"
					+ " @ " + databaseRef.getServerLabel() + " first\nin order to read in the database's collections.");
		}

		// the children are on the tree, so collect their names under the database name
		imports.remove(databaseRef.getName()); // remove existing
		final List<String> collectionList = new ArrayList<>();
		imports.put(databaseRef.getName(), collectionList);

		// Names are collected in a fixed order: collections, views, the search folder's buckets,
		// then the system folder's entries.
		final List<CollectionRef> collectionRefs = (List<CollectionRef>) databaseRef.getCollectionsFolder().getChildren();
		for (CollectionRef collectionRef : collectionRefs) {
			collectionList.add(collectionRef.getName());
		}

		final List<ViewNode> viewNodes = (List<ViewNode>) databaseRef.getViewsFolder().getChildren();
		for (ViewNode viewNode : viewNodes) {
			collectionList.add(viewNode.getName());
		}

		final List<BucketNode> searchNodes = (List<BucketNode>) databaseRef.getSearchFolder().getChildren();
		for (BucketNode searchNode : searchNodes) {
			collectionList.add(searchNode.getName());
		}

		final List<TreeFolderNode> otherFolders = (List<TreeFolderNode>) databaseRef.getSystemFolder().getChildren();
		for (TreeFolderNode otherFolder : otherFolders) {
			collectionList.add(otherFolder.getName());
		}
	}

	/**
	 * Opens the GridFS view for the first selected node through openGridFsItem; an empty selection
	 * does nothing.
	 */
	public void refreshSelected() {
		final Object selectedData = getFirstSelectedData();
		if (selectedData == null) {
			return;
		}
		openGridFsItem(selectedData);
	}

	/**
	 * A collection opens only when it belongs to a GridFS bucket, under its bucket name, while a
	 * bucket node opens under its own name. Unavailable nodes and other types do nothing.
	 */
	void openGridFsItem(final Object selectedData) {
		if (selectedData instanceof CollectionRef) {
			CollectionRef cr = (CollectionRef) selectedData;

			if (cr.isUnavailable()) {
				return;
			}
			Connection2 connection = cr.getConnection();
			if (cr.isGridFsCollection()) {
				appWindow.openGridFs(connection, cr.getDatabaseName(), cr.getBucketName());
			}
		} else if (selectedData instanceof BucketNode) {
			BucketNode sn = (BucketNode) selectedData;
			if (sn.isUnavailable()) {
				return;
			}
			appWindow.openGridFs(sn.getConnection(), sn.getDatabaseName(), sn.getName());
		}
	}

	/**
	 * Two modes. With a database, or its Views folder, selected, the user names a base collection
	 * and the editor starts a new view on it. With a collection or view selected, the editor opens
	 * on that item.
	 */
	public void openAggregationEditor(String source) {
		final Object selectedData = getSingleSelectedData();
		// Add View on a database or its Views folder: the view is built on a collection the user names.
		final DatabaseRef database = selectedData instanceof DatabaseRef d ? d
				: selectedData instanceof ViewListNode views && views.getParent() instanceof DatabaseRef d ? d : null;
		// For a Views folder the parent must itself be a DatabaseRef; otherwise database stays
		// null and the folder falls through to the hint below.
		if (database != null && !database.isUnavailable()) {
			// Collection names are listed from the server on the calling thread. The sorted list
			// supplies the dialog's first suggestion and its validator, which accepts only an
			// existing name after trimming; for a database without collections the field starts
			// blank and no input can pass.
			List<String> names = database.getMongoDatabase().listCollectionNames().into(new ArrayList<>());
			names.sort(null);
			InputDialog dialog = new InputDialog(AppWindow.getShell(), "Add View",
					"The collection or view the new view is built on (in " + database.getName() + "):",
					names.isEmpty() ? "" : names.get(0), value -> names.contains(value.trim()) ? null : "No such collection in " + database.getName());
			if (dialog.open() == Window.OK) {
				appWindow.openAggregationEditor(appWindow.getTabManager().getActiveFolder(), database.getConnection(),
						database.getName(), dialog.getValue().trim(), true, source);
			}
			return;
		}
		// Any other selection, including none, shows the hint and returns focus to the tree.
		if (!(selectedData instanceof CollectionRef)
				&& !(selectedData instanceof ViewNode)) {
			MessageBoxes.showInfo(treeControl.getShell(), "Aggregation Editor",
					"Please select a collection or view in the connection tree in the left-hand pane.");
			treeControl.setFocus();
		} else {
			// Unavailable collections or views end the call without a message.
			NamedEntity entityRef = (NamedEntity) selectedData;
			if (entityRef.isUnavailable()) {
				return;
			}
			final Connection2 connection = entityRef.getConnection();
			appWindow.openAggregationEditor(appWindow.getTabManager().getActiveFolder(),
					connection,
					entityRef.getDatabaseName(),
					entityRef.getName(),
					true,
					source);
		}
	}

	public List getConnectionsFromTree() {
		// Only top-level items are scanned, and only Database entries count as connections.
		final TreeItem treeItems[] = getTree().getItems();
		List<Connection2> connections = new ArrayList<>();

		for (TreeItem ti : treeItems) {
			Object data = ti.getData();
			if (data instanceof Database) {
				connections.add((((Database) data).getConnection()));
			}
		}

		return connections;
	}

	/**
	 * Only top-level items are searched, and the first Database whose saved connection UUID equals
	 * id wins; null when none matches. getConnection(UUID) compares the settings id instead.
	 */
	public Connection2 findConnectionById(UUID id) {
		final TreeItem treeItems[] = getTree().getItems();
		List connections = new ArrayList<>();

		for (TreeItem ti : treeItems) {
			Object data = ti.getData();
			if (data instanceof Database) {
				final Database databaseNode = (Database) data;
				if (Objects.equals(databaseNode.getConnection().getConnectionInfo().getUuid(), id)) {
					return databaseNode.getConnection();
				}
			}
		}

		return null;
	}

	/**
	 * The editor opens in the active tab folder on the spec's connection, database and collection.
	 */
	public void copyQueryToAggregation(AggregationSpec aggregationSpec, String source) {
		AggregationController aggregationController = appWindow.createAggregationEditor(appWindow.getTabManager().getActiveFolder(),
				aggregationSpec.getConnection(),
				aggregationSpec.getDatabaseName(),
				aggregationSpec.getCollectionName(),
				source);

		// A null controller ends the call quietly.
		if (aggregationController == null) {
			return;
		}

		// A failure while loading the query into the editor is only logged; the user gets no
		// dialog.
		try {
			aggregationController.loadQuery(null, aggregationSpec);
		} catch (Exception e) {
			Logger.error(e, "Cannot copy query to Aggregation Editor: ");
		}
	}

	/**
	 * The database comes from a database node, a folder below one, or a collection, and only the
	 * collection case fills collectionName. Any other selection shows a hint and returns focus to
	 * the tree.
	 */
	public void openMapReduce() {
		final Object selectedData = getFirstSelectedData();
		final DatabaseRef databaseRef;
		String collectionName = null;

		if (selectedData instanceof DatabaseRef) {
			databaseRef = (DatabaseRef) selectedData;
		} else if (selectedData instanceof LoadableNode) {
			databaseRef = ((LoadableNode) selectedData).getOwningDatabase();
		} else if (selectedData instanceof CollectionRef) {
			collectionName = ((CollectionRef) selectedData).getName();
			databaseRef = ((CollectionRef) selectedData).getDatabaseRef();
		} else {
			MessageBoxes.showInfo(treeControl.getShell(), "Map-Reduce Tab",
					"Please select a database or collection in the connection tree in the left-hand pane.");
			treeControl.setFocus();
			return;
		}

		appWindow.openMapReduce(appWindow.getTabManager().getActiveFolder(),
				databaseRef.getConnection(),
				databaseRef.getName(),
				collectionName, null, null, null);
	}

	public void openIntelliShell(ViewTabFolder shellOptions, String origin) {
		Object selectedData = getFirstSelectedData();
		if (selectedData == null) {
			MessageBoxes.showInfo(treeControl.getShell(), "IntelliShell",
					"Please select a server, database, collection, or view in the connection tree in the left-hand pane.");
			treeControl.setFocus();
			return;
		}

		// The caller's tab folder and origin are passed on unchanged; openTreeItem ignores
		// anything that is not a TreeNode.
		openTreeItem(selectedData, shellOptions, origin);
	}

	/**
	 * Works out where the shell starts for each node kind, plus an action and a name to prefill
	 * for collections, views, users and roles. A replica set member also passes that member to the
	 * shell.
	 */
	private void openTreeItem(Object itemIn, 
														ViewTabFolder source, 
														String uiAction) {
		if (!(itemIn instanceof TreeNode)) {
			return;
		}
		// namespace can still be null when the shell opens, e.g. for a IndexEntryNode without a default
		// database. actionVerb is set only for collections, views, users and roles, and attrCaption
		// stays empty for the rest.
		String namespace = null;
		TreeActionType actionVerb = null;
		String attrCaption = "";

		// find the database associated with the item
		TreeNode item = (TreeNode)itemIn;
		Connection2 hub = item.getConnection();
		// Set only for a replica set node; when it is not null, openIntelliShell receives a
		// supplier of that member.
		AuthMethod callReq = null;
		if (item instanceof CollectionRef) {
			namespace = ((CollectionRef)item).getDatabaseName();
			actionVerb = TreeActionType.COLLECTION_FIND;
			attrCaption = item.getName();
		} else if (item instanceof ViewRef) {
			namespace = ((ViewRef)item).getDatabaseName();
			actionVerb = TreeActionType.COLLECTION_FIND;
			attrCaption = item.getName();
		} else if (item instanceof DatabaseRef) {
			namespace = item.getName();
		} else if (item instanceof Database) {
			// A connection node starts the shell in "test" when that database exists, otherwise in
			// the first listed database, otherwise with no database.
			Database dbNode = (Database)item;
			// check for test database
			if (dbNode.getDatabase("test") != null) {
				namespace = "test";
			} else {
				List<DatabaseRef> dbList = dbNode.getDatabases();
				if (!dbList.isEmpty()) {
					namespace = dbList.get(0).getName();
				}
			}
		} else if (item instanceof ReplicaSetNode) {
			ReplicaSetNode rsNode = (ReplicaSetNode)item;
			callReq = rsNode.getMember();
			Logger.debug("Opening IntelliShell to replica member {0}", callReq);
			// Assumes a replica set node always sits two levels below a Database; any other layout
			// throws ClassCastException here.
			Database dbNode = (Database)rsNode.getParent().getParent();
			// check for test database
			if (dbNode.getDatabase("test") != null) {
				namespace = "test";
			} else {
				List<DatabaseRef> dbList = dbNode.getDatabases();
				if (!dbList.isEmpty()) {
					namespace = dbList.get(0).getName();
				}
			}
		} else if (item instanceof LoadableNode) {
			namespace = ((LoadableNode)item).getDatabaseName();
		} else if (item instanceof IndexEntryNode) {
			IndexEntryNode stNode = (IndexEntryNode)item;
			if (stNode.getDefaultDatabase() != null) {
				namespace = stNode.getDefaultDatabase().getName();
			}
		} else if (item instanceof BucketNode) {
			namespace = ((BucketNode)item).getDatabaseName();
		} else if (item instanceof FunctionNode) {
			namespace = ((FunctionNode)item).getDatabaseName();
		} else if (item instanceof UserNode) {
			namespace = ((UserNode)item).getDatabaseName();
			actionVerb = TreeActionType.GET_USER;
			attrCaption = item.getName();
		} else if (item instanceof RoleNode) {
			namespace = ((RoleNode)item).getDatabaseName();
			actionVerb = TreeActionType.GET_ROLE;
			attrCaption = item.getName();
		}

		// Copied into an effectively final local so that the lambda below can capture it.
		AuthMethod member = callReq;
		// The node's color is passed as a supplier, and the two empty lambdas hand over handlers
		// that do nothing.
		appWindow.openIntelliShell(source, hub, namespace, 
														actionVerb, attrCaption, 
														member != null ? ()->member : null, 
														item::getColor, 
														doc->{}, 
														e->{}, 
														null, null, uiAction);
	}

	/**
	 * Opens in the default target folder from the tab settings, with "connectionTree" as the
	 * origin.
	 */
	private void openConnectionTree(Object itemIn) {
		openTreeItem(itemIn, appWindow.getTabSettings().getDefaultTarget(), "connectionTree");
	}

	public void openSqlTab(ViewTabFolder source, 
												 String queryText) {
		Object singleSel = getSingleSelectedData();
		// A busy collection or view is skipped without a message; a folder passes no collection,
		// and a database passes its own name as the database.
		if (singleSel instanceof CollectionRef || singleSel instanceof ViewRef) {
			NamedEntity item = (NamedEntity)singleSel;
			if (item.isBusy()) {
				return;
			}
			appWindow.openSqlTab(source, item.getConnection(), item.getDatabaseName(), item.getName(), queryText);
		} else if (singleSel instanceof LoadableNode) {
			LoadableNode item = (LoadableNode)singleSel;
			appWindow.openSqlTab(source, item.getConnection(), item.getDatabaseName(), null, queryText);
		} else if (singleSel instanceof DatabaseRef) {
			DatabaseRef item = (DatabaseRef)singleSel;
			appWindow.openSqlTab(source, item.getConnection(), item.getName(), null, queryText);
		} else {
			MessageDialogs.showInfo(tree.getShell(), "SQL Tab",
										"Please select a database, collection, or view in the connection tree in the left-hand pane.");
			tree.setFocus();
		}
	}

	public void runSqlText(String sqlText) {
		openSqlTab(appWindow.getTabSettings().getDefaultTarget(), sqlText);
	}

	public void runSearchIn() {
		searchIn(appWindow.getTabSettings().getDefaultTarget());
	}

	public void searchIn(ViewTabFolder source) {
		Object singleSel = getSingleSelectedData();
		// A Database searches the whole connection: no database and no collection are given.
		// ViewRef is not handled and falls through to the dialog.
		if (singleSel instanceof Database) {
			Database item = (Database)singleSel;
			SearchTabOpener.open(source, item.getConnection(), null, null);
		} else if (singleSel instanceof LoadableNode) {
			LoadableNode item = (LoadableNode)singleSel;
			SearchTabOpener.open(source, item.getConnection(), item.getDatabaseName(), null);
		} else if (singleSel instanceof DatabaseRef) {
			DatabaseRef item = (DatabaseRef)singleSel;
			SearchTabOpener.open(source, item.getConnection(), item.getName(), null);
		} else if (singleSel instanceof CollectionRef) {
			CollectionRef item = (CollectionRef)singleSel;
			SearchTabOpener.open(source, item.getConnection(), item.getDatabaseName(), item.getName());
		} else {
			MessageDialogs.showInfo(tree.getShell(), "Search in...",
										"Please select a connection/"
										+ "database/collection in the connection tree in the left-hand pane.");
			tree.setFocus();
		}
	}

	/**
	 * Redraws the selected nodes from what they hold, without asking the server (the whole tree
	 * when nothing is selected). {@code options} are the main menu states the caller starts from
	 * (all off for a new {@link OptionsBuilder}); the menus then follow the selection through
	 * {@link AppWindow#updateSelection()}.
	 */
	public void refresh(OptionsBuilder options) {
		Object[] selected = getSelectedData();
		// With nothing selected the whole viewer refreshes. Otherwise each selected node is
		// refreshed with its labels updated (true), and the rest of the tree is left alone. The
		// options argument is not read in this body.
		if (ArrayChecks.isNullOrEmpty(selected)) {
			treeViewer.refresh();
			return;
		}
		for (Object node : selected) {
			treeViewer.refresh(node, true);
		}
	}

	public void refreshSelection() {
		// Goes through the window's tree accessor, then lets the window update its
		// selection-dependent state; both branches of the test make the same call.
		appWindow.getConnectionTree().refresh(new OptionsBuilder());
		if (ArrayChecks.isNullOrEmpty(getSelectedData())) {
			appWindow.updateSelection();
		} else {
			appWindow.updateSelection();
		}
	}

	/**
	 * True only for a non-empty selection of tree nodes on one connection with no IndexEntryNode among
	 * them.
	 */
	private boolean isSingleConnectionSelection() {
		Object[] selObjs = getSelectedData();
		if (selObjs == null || selObjs.length == 0) {
			return false;
		}
		Connection2 lastConn = null;
		for (Object selObj : selObjs) {
			if (!(selObj instanceof TreeNode)) {
				return false;
			}
			TreeNode ref = (TreeNode)selObj;
			// lastConn is taken from the first TreeNode and every later node is compared with it.
			if (lastConn == null) {
				lastConn = ref.getConnection();
			}
			// Connections are compared by identity here, not with equals.
			if (lastConn != ref.getConnection()) {
				return false;
			}
			if (ref instanceof IndexEntryNode) {
				return false;
			}
			// The first NamedEntity met decides the result through its busy flag, and the loop
			// stops there.
			if (ref instanceof NamedEntity) {
				return !((NamedEntity)ref).isBusy();
			}
		}
		return true;
	}

	/**
	 * Picks the state method by the type of the first selected node; for each type it is the one
	 * that populateMenu's builder for that type also uses. Order matters: SystemCollectionListNode
	 * and TreeFolderNode are tested before CollectionListNode and CollectionRef, so a node of
	 * several of these types takes the earlier branch. Types not listed get a state with every
	 * flag at its default.
	 */
	public IndexMenuState menuStateForFocus() {
		IndexMenuState ims = new IndexMenuState();
		Object singleSel = getFirstSelectedData();

		if (singleSel instanceof Database) {
			return buildPasteMenuState();
		}
		if (singleSel instanceof DatabaseRef) {
			return menuStateForCollections();
		}
		if (singleSel instanceof SystemCollectionListNode) {
			return buildCollectionItemMenuState();
		}

		if (singleSel instanceof TreeFolderNode) {
			return buildCollectionMenuState();
		}

		if (singleSel instanceof CollectionListNode) {
			return buildIndexMenuState();
		}
		if (singleSel instanceof CollectionRef) {
			return menuStateForCollectionNodes();
		}
		if (singleSel instanceof IndexEntryNode) {
			return computeItemState();
		}
		if (singleSel instanceof BucketListNode) {
			return buildBucketItemMenuState();
		}
		if (singleSel instanceof BucketNode) {
			return buildBucketMenuState();
		}
		if (singleSel instanceof ViewListNode) {
			return buildViewItemMenuState();
		}
		if (singleSel instanceof ViewRef) {
			return buildViewMenuState();
		}
		if (singleSel instanceof ReplicaSetNode) {
			return computeOpenState();
		}
		if (singleSel instanceof FunctionListNode) {
			return computeFunctionState();
		}
		if (singleSel instanceof FunctionNode) {
			return computeUserState();
		}
		if (singleSel instanceof UserListNode) {
			return computeUsersTabState();
		}
		if (singleSel instanceof UserNode) {
			return computeGridFsState();
		}
		if (singleSel instanceof RoleListNode) {
			return computeRolesState();
		}
		if (singleSel instanceof RoleNode) {
			return computeDatabaseState();
		}
		return ims;
	}

	// Menu state for a selection of databases.
	public IndexMenuState menuStateForCollections() {
		return menuStateForCollections(getSelectedData());
	}

	/** Menu state for the given selection of databases. */
	IndexMenuState menuStateForCollections(Object[] treeSel) {
		// Flags for a database selection. sameConn means every TreeNode shares one connection,
		// databasesOnly turns false as soon as anything other than a database is selected, and
		// most single-database actions also need exactly one database. Example: two unrestricted,
		// not enabled databases of one connection get copyDatabase, copyName, drop and multiple,
		// but not intelliShell, sql, paste or addCollection.
		IndexMenuState ims = new IndexMenuState();
		List<DatabaseRef> dbkids = new ArrayList<>();
		Connection2 lastConn = null;
		if (treeSel == null || treeSel.length == 0) {
			return ims;
		}
		// lastConn ends as the connection of the last TreeNode in the selection. It is read only
		// after dbkids is known to be non-empty.
		for (Object sel : treeSel) {
			if (sel instanceof TreeNode) {
				lastConn = ((TreeNode)sel).getConnection();
			}
		}
		boolean sameConn = allSameConnection(treeSel);
		boolean databasesOnly = true;
		// A IndexEntryNode anywhere in the selection returns an all-default state. Any other non-database
		// node only clears databasesOnly.
		for (Object suspect : treeSel) {
			// Any read-only database marks the whole state read-only; callers then add their write
			// entries disabled.
			boolean leaf = suspect instanceof DatabaseRef;
			if (leaf) {
				DatabaseRef ref = (DatabaseRef)suspect;
				dbkids.add(ref);
				if (ref.isReadOnly()) {
					ims.readOnly = true;
				}
			} else if (!(suspect instanceof IndexEntryNode)) {
				databasesOnly = false;
			} else {
				// a server node in the selection disables these items
				return ims;
			}
		}
		// A selection without databases, such as folders only, gets a state with every flag at its
		// default.
		if (dbkids.isEmpty()) {
			return ims;
		}
		boolean canModify = lastConn.isSharded() || lastConn.isReplicaSet();
		// anyProtected is true when none of the databases is restricted, and noneEnabled when none
		// is enabled according to ItemFilters.
		boolean anyProtected = !ItemFilters.anyRestricted(dbkids);
		boolean noneEnabled = !ItemFilters.anyEnabled(dbkids);
		// The shell, SQL and search entries need exactly one database and nothing else selected.
		ims.intelliShell = (sameConn && databasesOnly && dbkids.size() == 1);
		ims.sql = (sameConn && databasesOnly && dbkids.size() == 1);
		ims.valueSearch = (sameConn && databasesOnly && dbkids.size() == 1);
		ims.copy = anyProtected && sameConn && databasesOnly
						&& dbkids.size() == 1;
		// Copying whole databases and copying names allow several databases, even across
		// connections, as long as only databases are selected.
		ims.copyDatabase = anyProtected && databasesOnly;
		ims.copyName = anyProtected && databasesOnly;
		// clipboard must hold something without indexes and not be dirty
		ims.paste = (noneEnabled && sameConn && databasesOnly
						&& dbkids.size() == 1 && !clipboard.isEmpty() && clipboard.indexes.isEmpty() && !clipboard.dirty);
		// Export needs unrestricted databases and isSingleConnectionSelection, which also refuses
		// busy items.
		ims.exportData = anyProtected && isSingleConnectionSelection();
		ims.importData = noneEnabled && sameConn
						&& databasesOnly && dbkids.size() == 1;
		ims.drop = noneEnabled && sameConn && databasesOnly;
		ims.addCollection = noneEnabled && sameConn && databasesOnly
						&& dbkids.size() == 1;
		// Add View also needs server version 3.3 or newer; addCollection already holds the
		// single-database conditions.
		ims.addView = (noneEnabled && ims.addCollection
						&& lastConn.isAtLeast(ServerVersion.of(3, 3)));
		// A chained assignment: manageRoles receives the value and manageUsers copies it.
		ims.manageUsers = (ims.manageRoles = noneEnabled && sameConn && databasesOnly
						&& dbkids.size() == 1);
		ims.storedFunctions = noneEnabled && sameConn && databasesOnly
						&& dbkids.size() == 1;
		ims.dbStatistics = (sameConn && databasesOnly && dbkids.size() == 1);

		ims.queryProfiler = (sameConn && databasesOnly && dbkids.size() == 1);
		ims.statistics = (sameConn && databasesOnly && dbkids.size() == 1);
		ims.currentOperations = (sameConn && databasesOnly && dbkids.size() == 1);
		ims.serverInfo = (sameConn && databasesOnly && dbkids.size() == 1);
		ims.compare = (sameConn && databasesOnly && dbkids.size() == 1);

		ims.refresh = (sameConn && databasesOnly && dbkids.size() == 1);
		ims.multiple = dbkids.size() > 1;
		ims.metadata = databasesOnly && dbkids.size() == 1;
		// Both migration directions are always allowed for databases; addSqlMigrationMenu then
		// decides by the feature flag whether they appear.
		ims.sqlMigratable = ims.mongoMigratable = true;
		return ims;
	}

	/**
	 * Menu for a database. Entries appear in a fixed order, each only when its flag is set, with
	 * separators between groups. Entries that change data are added but disabled when the database
	 * is read-only.
	 */
	private void buildCollectionsMenu(Menu menu) {
		IndexMenuState ims = menuStateForCollections();

		if (ims.intelliShell) {
			addIntelliShellItem(menu, "Open Inte&lliShell");
		}
		if (ims.sql) {
			addOpenSqlItem(menu);
		}
		if (ims.valueSearch) {
			addValueSearchItem(menu);
		}
		// A separator follows the open group only when at least one of its three entries was
		// added.
		if (ims.intelliShell
						|| ims.sql
						|| ims.valueSearch) {
			MenuUtils.addTrailingSeparator(menu);
		}

		if (ims.copyDatabase) {
			addCopyDatabaseItem(menu, ims);
		}
		if (ims.copy) {
			addCopyAllItem(menu, ims);
		}
		if (ims.copyName) {
			addCopyNameItem(menu, ims);
		}
		if (ims.paste) {
			addPasteCollectionsItem(menu);
		}
		if (ims.exportData) {
			addLabeledItem(menu, "&Export Collections...");
		}
		if (ims.importData) {
			addEnabledItem(menu, "&Import Collections...",
							!ims.readOnly);
		}
		// The migration cascade has a separator before it (true) and none after it (false).
		addSqlMigrationMenu(menu, ims, true, false);
		if (ims.metadata) {
			addItemMetadataMenu(menu, ims, true, false);
		}
		if (ims.drop) {
			MenuUtils.addTrailingSeparator(menu);
			addDropDatabaseItem(menu, ims);
		}
		// Add Collection, Add View and Add GridFS Bucket form one group between two separators.
		if (ims.addCollection) {
			MenuUtils.addTrailingSeparator(menu);
			addEnablableItem(menu, "Add &Collection...",
							!ims.readOnly);
			if (ims.addView) {
				addViewItem(menu, "Add &View...",
								!ims.readOnly);
			}
			addGridFsBucketItem(menu,
							!ims.readOnly);
			MenuUtils.addTrailingSeparator(menu);
		}
		if (ims.manageUsers) {
			addManageUsersItem(menu);
		}
		if (ims.manageRoles) {
			addRolesItem(menu, "Ma&nage Roles", 
							!ims.readOnly);
		}
		if (ims.storedFunctions) {
			addStoredFunctionsItem(menu, 
							!ims.readOnly);
			MenuUtils.addTrailingSeparator(menu);
		}
		if (ims.dbStatistics) {
			addDbStatisticsItem(menu, 
							!ims.readOnly);
		}
		if (ims.queryProfiler) {
			addQueryProfilerItem(menu, 
							() -> AiHelperTelemetry.INSTANCE.logQueryProfilerFromConnectionTreeDatabase());
		}
		if (ims.statistics) {
			addStatisticsItem(menu, 
							!ims.readOnly);
		}
		if (ims.currentOperations) {
			addCurrentOperationsItem(menu, 
							!ims.readOnly);
		}
		if (ims.serverInfo) {
			addServerInfoMenu(menu);
			MenuUtils.addTrailingSeparator(menu);
		}
		if (ims.compare) {
			addCompareItem(menu);
			MenuUtils.addTrailingSeparator(menu);
		}
		if (ims.refresh) {
			addRefreshItem(menu);
		}
	}

	/**
	 * hub ends as the connection of the last TreeNode; a selection without any TreeNode returns
	 * the default state. Only addIndex, paste and refreshNode are set, and paste depends on copied
	 * views.
	 */
	public IndexMenuState menuStateForSelection() {
		IndexMenuState ims = new IndexMenuState();
		Object[] suspects = getSelectedData();
		if (suspects == null || suspects.length == 0) {
			return ims;
		}
		Connection2 hub = null;
		for (Object suspect : suspects) {
			if (suspect instanceof TreeNode) {
				TreeNode ref = (TreeNode)suspect;
				hub = ref.getConnection();
			}
		}
		if (hub == null) {
			return ims;
		}

		ims.addIndex = suspects.length == 1;
		ims.paste = !ims.multiple && clipboard.hasViews();
		ims.refreshNode = suspects.length == 1;
		return ims;
	}

	// Menu state for a selection of collections.
	public IndexMenuState menuStateForCollectionNodes() {
		// Flags for a collection selection. Folders clear leavesOnly but the scan goes on, while
		// an IndexEntryNode stops it with the default state.
		IndexMenuState ims = new IndexMenuState();

		List<CollectionRef> self = new ArrayList<>();
		Connection2 lastConn = null;
		Object[] selObjs = getSelectedData();
		if (selObjs == null || selObjs.length == 0) {
			return ims;
		}
		for (Object selObj : selObjs) {
			if (selObj instanceof TreeNode) {
				lastConn = ((TreeNode)selObj).getConnection();
			}
		}
		// parentsSame also runs allSameParent, which compares only the Database items of the
		// selection.
		boolean sameConn = allSameConnection(selObjs);
		boolean parentsSame = sameConn && allSameParent(selObjs);
		boolean leavesOnly = true;
		for (Object suspect : selObjs) {
			// Folder nodes disable the single-collection actions but do not abort the scan. A IndexEntryNode
			// does.
			if (suspect instanceof TreeFolderNode) {
				leavesOnly = false;
				continue;
			}
			boolean leaf = suspect instanceof CollectionRef;
			if (leaf) {
				CollectionRef ref = (CollectionRef)suspect;
				self.add(ref);
			} else if (!(suspect instanceof IndexEntryNode)) {
				leavesOnly = false;
			} else {
				// a server node in the selection disables these items
				return ims;
			}
		}
		// Both early returns give the default state: no collections selected, or no TreeNode to
		// take a connection from.
		if (self.isEmpty()) {
			return ims;
		}
		if (lastConn == null) {
			return ims;
		}
		// canModify is true when none of the collections is restricted, and noneEnabled when none
		// is enabled.
		boolean canModify = !ItemFilters.anyRestricted(self);
		boolean noneEnabled = !ItemFilters.anyEnabled(self);
		// The open actions share one condition: exactly one collection, nothing else selected, one
		// connection.
		ims.intelliShell = sameConn && leavesOnly && self.size() == 1;
		ims.openCollection = sameConn && leavesOnly && self.size() == 1;
		ims.sql = ims.openCollection;
		ims.aggregation = ims.openCollection;
		ims.mapReduce = ims.openCollection;
		ims.valueSearch = ims.openCollection;
		ims.rename = (noneEnabled && sameConn && leavesOnly && self.size() == 1);
		ims.duplicate = (noneEnabled && sameConn && leavesOnly && self.size() == 1);
		// The single collection must also be a GridFS bucket for Open GridFS View.
		ims.openGridFs = ims.openCollection && self.get(0).isGridFsBucket();
		// Copy allows several collections but needs the same parent; copying names does not.
		ims.copy = canModify && parentsSame && leavesOnly;
		ims.copyName = canModify && leavesOnly;
		ims.exportData = canModify && isSingleConnectionSelection();
		ims.importData = noneEnabled && sameConn && leavesOnly
						&& self.size() == 1;
		// A chained assignment: clear receives the value and drop copies it.
		ims.drop = ims.clear = noneEnabled && sameConn
						&& leavesOnly;
		ims.addIndex = noneEnabled && sameConn && leavesOnly
						&& self.size() == 1;
		// The validator entry also needs the one collection to support validators.
		ims.validator = (noneEnabled && sameConn && leavesOnly
						&& self.size() == 1 && self.get(0).supportsValidator());
		ims.addView = noneEnabled && sameConn && leavesOnly
						&& self.size() == 1 && lastConn.isAtLeast(ServerVersion.of(3, 3));
		ims.statistics = sameConn && leavesOnly
						&& self.size() == 1;
		ims.queryProfiler = sameConn && leavesOnly
						&& self.size() == 1;
		ims.currentOperations = sameConn && leavesOnly
						&& self.size() == 1;
		ims.serverInfo = sameConn && leavesOnly
						&& self.size() == 1;
		// Compare allows several collections, as long as they all share one connection.
		ims.compare = sameConn && leavesOnly;
		ims.analyzeSchema = sameConn && leavesOnly
						&& self.size() == 1;
		ims.reschema = sameConn && leavesOnly
						&& self.size() == 1;

		ims.refreshNode = sameConn && leavesOnly
						&& self.size() == 1;
		ims.statistics = sameConn && leavesOnly
						&& self.size() == 1;
		ims.serverInfo = sameConn && leavesOnly
						&& self.size() == 1;
		// multiple drives the singular or plural labels of the entries built from this state.
		ims.multiple = self.size() > 1;
		ims.mask = leavesOnly && sameConn;
		ims.metadata = leavesOnly && self.size() == 1;

		// Paste on a collection accepts copied collections or views, but only while no databases,
		// users, functions or roles are on the clipboard.
		boolean clipboardPastable = !clipboard.hasDatabases()
						&& !clipboard.hasUsers()
						&& !clipboard.hasFunctions()
						&& !clipboard.hasRoles()
						&& (clipboard.hasCollections()
						|| clipboard.hasViews());
		// Paste needs a single collection target that is not enabled, with nothing but collections
		// selected.
		ims.paste = noneEnabled && !ims.multiple
						&& leavesOnly && clipboardPastable;
		ims.sqlMigratable = ims.mongoMigratable = true;
		return ims;
	}

	/**
	 * Menu for collections. Open Collection Tab becomes the default entry whenever it is added;
	 * it, IntelliShell, SQL and the Aggregation Editor each take Enter as accelerator only when
	 * they are the preferred view. Only one of them can match that preference, so at most one
	 * entry shows Enter.
	 */
	private void buildCollectionNodeMenu(Menu menu) {
		IndexMenuState ims = menuStateForCollectionNodes();
		if (ims.openGridFs) {
			ActionMenuItem mnuItem = addOpenGridFsViewItem(menu);
			if (mnuItem != null) {
				MenuUtils.addTrailingSeparator(menu);
			}
		}
		// Open Collection Tab is followed by the custom page size entry.
		if (ims.openCollection) {
			ActionMenuItem showTab = addOpenCollectionTabItem(menu);
			if (showTab != null) {
				if (AppPreferences.getInstance().getDefaultView()
								== ActiveView.COLLECTION_VIEW) {
					showTab.setAccelerator(SWT.CR);
				}
				menu.setDefaultItem(showTab);
			}
			addOpenCollectionCustomPageSizeItem(menu);
		}
		if (ims.intelliShell) {
			MenuItem showQuery = addIntelliShellItem(menu, "Open Inte&lliShell");

			if (showQuery != null
							&& AppPreferences.getInstance().getDefaultView()
							== ActiveView.INTELLISHELL) {
				showQuery.setAccelerator(SWT.CR);
			}
		}
		if (ims.sql) {
			MenuItem showQuery = addOpenSqlItem(menu);

			if (showQuery != null
							&& AppPreferences.getInstance().getDefaultView() 
							== ActiveView.SQL) {
				showQuery.setAccelerator(SWT.CR);
			}
		}
		if (ims.aggregation) {
			ActionMenuItem showAgg = addAggregationEditorItem(menu);

			if (showAgg != null
							&& AppPreferences.getInstance().getDefaultView()
							== ActiveView.AGGREGATION_BUILDER) {
				showAgg.setAccelerator(SWT.CR);
			}
		}
		if (ims.mapReduce) {
			addMapReduceItem(menu);
		}
		if (ims.valueSearch) {
			addValueSearchItem(menu);
			MenuUtils.addTrailingSeparator(menu);
		}

		// Records whether any data-moving entry was added, so the separator after that group
		// appears only when it is needed.
		boolean active = false;
		if (ims.exportData) {
			active = true;
			addLabeledItem(menu, "&Export "
							+ DateFormatter.singularOrPlural("Collection", !ims.multiple)
							+ "...");
		}
		if (ims.importData) {
			active = true;
			addEnabledItem(menu, "&Import Data...", true);
		}
		if (ims.copy) {
			active = true;
			addCopyCollectionMenuItem(menu, ims.multiple);
		}
		if (ims.copyName) {
			active = true;
			addCopyNameItem(menu, ims);
		}
		if (ims.paste) {
			active = true;
			addPasteCollectionsItem(menu);
		}
		if (active) {
			MenuUtils.addTrailingSeparator(menu);
		}

		addSqlMigrationMenu(menu, ims, false, true);
		if (ims.metadata) {
			addItemMetadataMenu(menu, ims, false, true);
		}
		if (ims.rename) {
			addRenameCollectionItem(menu);
		}
		// Duplicate Collection is built inline; its listener is handed this tree.
		if (ims.duplicate) {
			ActionMenuItem dupeItem = new ActionMenuItem(menu, SWT.PUSH);
			dupeItem.setText("D&uplicate Collection");
			dupeItem.applyDefaults();
			dupeItem.addSelectionListener(
							new DuplicateCollectionListener(this));
		}
		// Clear and Drop share one group, closed by a separator after Drop.
		if (ims.clear) {
			addClearCollectionItem(menu, ims);
		}
		if (ims.drop) {
			addDropCollectionItem(menu, ims);
			MenuUtils.addTrailingSeparator(menu);
		}
		if (ims.addIndex) {
			addCustomItem(menu, "Add Inde&x...");
		}
		if (ims.validator) {
			ActionMenuItem veditItem = new ActionMenuItem(menu, SWT.PUSH);
			veditItem.setText("Add / Edit &Validator...");
			veditItem.applyDefaults();
			veditItem.addSelectionListener(
							new ConnectionTreeOpenListener(this));
		}
		if (ims.addView) {
			addViewItem(menu, "Add Vie&w Here...", true);
		}
		// An unconditional separator before the analysis tools group.
		MenuUtils.addTrailingSeparator(menu);
		if (ims.mask) {
			addMaskItem(menu, ims, "Collection");
		}
		if (ims.analyzeSchema) {
			addAnalyzeSchemaItem(menu);
		}
		if (ims.reschema) {
			addReschemaItem(menu);
		}
		if (ims.compare) {
			addCompareItem(menu);
			MenuUtils.addTrailingSeparator(menu);
		}
		if (ims.queryProfiler) {
			addQueryProfilerItem(menu, 
							() -> AiHelperTelemetry.INSTANCE.logQueryProfilerFromConnectionTreeCollection());
		}
		if (ims.currentOperations) {
			addCurrentOperationsItem(menu, true);
		}
		if (ims.statistics) {
			addCollectionStatisticsItem(menu);
		}
		if (ims.serverInfo) {
			addServerInfoMenu(menu);
			MenuUtils.addTrailingSeparator(menu);
		}
		if (ims.refreshNode) {
			addRefreshNodeItem(menu);
		}
	}

	// ==== VIEW MENU ====

	public IndexMenuState buildViewMenuState() {
		// Flags for a view selection. Copy and export need no disabled view; edit, rename, add and
		// drop need no enabled one.
		final IndexMenuState permissions = new IndexMenuState();
		final List<ViewNode> nodes = new ArrayList<>();
		final Object[] selectedData = getSelectedData();
		if (selectedData == null || selectedData.length == 0) {
			return permissions;
		}

		// allSameParent only counts when allSameConnection already holds.
		final boolean allSameConnection = allSameConnection(selectedData);
		final boolean allSameParent = allSameConnection && allSameParent(selectedData);

		boolean allViews = true;
		for (Object item : selectedData) {
			if (item instanceof ViewNode) {
				nodes.add((ViewNode) item);
			} else {
				allViews = false;
			}
		}

		if (nodes.isEmpty()) {
			return permissions;
		}

		final boolean allEnabled = !TreeNodeChecks.anyDisabled(nodes);
		final boolean noneEnabled = !TreeNodeChecks.anyEnabled(nodes);
		// singleNode: exactly one view, nothing else selected, one connection; most open and
		// analysis entries depend on it.
		final boolean singleNode = allSameConnection && allViews && nodes.size() == 1;

		permissions.intelliShell = singleNode;
		permissions.openTab = singleNode;
		// Edit View also needs the view's definition to have a source; a view without one can
		// still be renamed or dropped.
		permissions.editView = noneEnabled && singleNode && nodes.get(0).getDefinition().source != null;
		permissions.aggregation = singleNode;
		permissions.sql = singleNode;
		permissions.renameView = noneEnabled && singleNode;

		permissions.copyName = allEnabled && allViews;
		permissions.copy = allEnabled && allSameParent && allViews;
		permissions.export = allEnabled && isSingleConnectionSelection();
		permissions.addView = noneEnabled && singleNode;
		// A chained assignment: remove receives the value and drop copies it.
		permissions.drop = permissions.remove = noneEnabled && allSameConnection && allViews;
		permissions.statistics = singleNode;
		permissions.currentOperations = singleNode;
		permissions.serverInfo = singleNode;
		permissions.analyzeSchema = singleNode;
		permissions.searchView = singleNode;
		permissions.plural = nodes.size() > 1;
		permissions.mask = allViews && allSameConnection;
		permissions.metadata = singleNode;
		permissions.sqlMigratable = permissions.mongoMigratable = true;

		return permissions;
	}

	/**
	 * Menu for views. Open View Tab becomes the default entry and takes Enter only when the
	 * preferred view is the collection view; the custom page size entry follows it.
	 */
	private void addViewMenuItems(final Menu menu) {
		final IndexMenuState permissions = buildViewMenuState();
		if (permissions.openTab) {
			final ActionMenuItem e1 = addOpenViewTabItem(menu);
			if (e1 != null) {
				if (AppPreferences.getInstance().getDefaultView() == ActiveView.COLLECTION_VIEW) {
					e1.setAccelerator(SWT.CR);
				}
				menu.setDefaultItem(e1);
			}
			addSelectionActions(menu);
		}
		if (permissions.intelliShell) {
			final MenuItem e2 = addIntelliShellItem(menu, "Open Inte&lliShell");
			if (e2 != null && AppPreferences.getInstance().getDefaultView() == ActiveView.INTELLISHELL) {
				e2.setAccelerator(SWT.CR);
			}
		}
		if (permissions.sql) {
			final MenuItem e3 = addOpenSqlItem(menu);
			if (e3 != null && AppPreferences.getInstance().getDefaultView() == ActiveView.SQL) {
				e3.setAccelerator(SWT.CR);
			}
		}
		if (permissions.aggregation) {
			final ActionMenuItem e4 = addAggregationEditorItem(menu);
			if (e4 != null) {
				if (AppPreferences.getInstance().getDefaultView() == ActiveView.AGGREGATION_BUILDER) {
					e4.setAccelerator(SWT.CR);
				}
				MenuUtils.addTrailingSeparator(menu);
			}
		}
		if (permissions.export) {
			addLabeledItem(menu, "&Export " + DateFormatter.pluralize("View", !permissions.plural)
					+ "...");
		}
		if (permissions.copy) {
			addCopyViewMenuItem(menu, permissions);
		}
		if (permissions.copyName) {
			addCopyNameItem(menu, permissions);
			MenuUtils.addTrailingSeparator(menu);
		}
		addSqlMigrationMenu(menu, permissions, false, true);

		if (permissions.metadata) {
			addItemMetadataMenu(menu, permissions, false, true);
		}

		if (permissions.editView) {
			addEditViewItem(menu);
		}
		if (permissions.renameView) {
			addRenameViewItem(menu);
		}
		if (permissions.drop) {
			addDropViewItem(menu, permissions);
			MenuUtils.addTrailingSeparator(menu);
		}
		if (permissions.addView) {
			addAddViewItem(menu, "Add Vie&w Here...", true);
			MenuUtils.addTrailingSeparator(menu);
		}
		if (permissions.mask) {
			addMaskItem(menu, permissions, "View");
		}
		if (permissions.analyzeSchema) {
			addAnalyzeSchemaItem(menu);
		}
		if (permissions.searchView) {
			addViewSearchItem(menu);
			MenuUtils.addTrailingSeparator(menu);
		}
		if (permissions.currentOperations) {
			addCurrentOperationsItem(menu, true);
		}
		if (permissions.serverInfo) {
			addServerInfoMenu(menu);
			MenuUtils.addTrailingSeparator(menu);
		}
	}

	// ==== BUCKET MENU ====

	public IndexMenuState buildBucketMenuState() {
		// Flags for a bucket selection. Open, shell and SQL need exactly one bucket; copy needs
		// buckets of one parent with none disabled; drop needs none enabled and one connection.
		final IndexMenuState permissions = new IndexMenuState();
		final List<BucketNode> nodes = new ArrayList<>();
		final Object[] selectedData = getSelectedData();
		if (selectedData == null || selectedData.length == 0) {
			return permissions;
		}

		final boolean allSameConnection = allSameConnection(selectedData);
		final boolean allSameParent = allSameConnection && allSameParent(selectedData);

		boolean allBuckets = true;
		for (Object item : selectedData) {
			if (item instanceof BucketNode) {
				nodes.add((BucketNode) item);
			} else {
				allBuckets = false;
			}
		}

		if (nodes.isEmpty()) {
			return permissions;
		}

		final boolean allEnabled = !TreeNodeChecks.anyDisabled(nodes);
		final boolean noneEnabled = !TreeNodeChecks.anyEnabled(nodes);
		final boolean singleNode = allSameConnection && allBuckets && nodes.size() == 1;

		permissions.intelliShell = singleNode;
		permissions.sql = singleNode;
		permissions.openGridFs = singleNode;
		permissions.copy = allEnabled && allSameParent && allBuckets;
		permissions.copyName = allEnabled && allBuckets;
		// Paste on a bucket depends on copied views, as computed here.
		permissions.paste = noneEnabled && singleNode && clipboard.hasViews();
		permissions.export = allEnabled && isSingleConnectionSelection();
		permissions.drop = permissions.remove = noneEnabled && allSameConnection && allBuckets;
		permissions.serverInfo = singleNode;
		permissions.plural = nodes.size() > 1;
		permissions.metadata = singleNode;

		return permissions;
	}

	/**
	 * Menu for buckets. Open GridFS View is always the default and takes Enter whatever the
	 * preferred view is.
	 */
	private void addBucketMenuItems(final Menu menu) {
		final IndexMenuState permissions = buildBucketMenuState();
		if (permissions.openGridFs) {
			final ActionMenuItem e1 = addOpenGridFsViewItem(menu);
			if (e1 != null) {
				e1.setAccelerator(SWT.CR);
				menu.setDefaultItem(e1);
			}
		}
		if (permissions.export) {
			addLabeledItem(menu, "&Export " + DateFormatter.pluralize("Bucket", !permissions.plural)
					+ "...");
		}
		if (permissions.copy) {
			addCopyBucketMenuItem(menu, permissions);
		}
		if (permissions.copyName) {
			addCopyNameItem(menu, permissions);
			MenuUtils.addTrailingSeparator(menu);
		}
		if (permissions.metadata) {
			addItemMetadataMenu(menu, permissions, false, true);
		}
		if (permissions.drop) {
			addDropBucketItem(menu, permissions);
			MenuUtils.addTrailingSeparator(menu);
		}
		if (permissions.intelliShell) {
			addIntelliShellItem(menu, "Open Inte&lliShell");
			MenuUtils.addTrailingSeparator(menu);
		}
		if (permissions.serverInfo) {
			addServerInfoMenu(menu);
			MenuUtils.addTrailingSeparator(menu);
		}
	}

	// ==== COLLECTION MENU ====

	public IndexMenuState buildCollectionMenuState() {
		// Flags for folder nodes (TreeFolderNode). connection ends as the connection of the last
		// TreeNode in the selection.
		final IndexMenuState permissions = new IndexMenuState();
		final Object[] selectedData = getSelectedData();
		if (selectedData == null || selectedData.length == 0) {
			return permissions;
		}

		final List<TreeFolderNode> nodes = new ArrayList<>();
		Connection2 connection = null;
		for (Object item : selectedData) {
			if (item instanceof TreeNode) {
				connection = ((TreeNode) item).getConnection();
			}
		}

		final boolean allSameConnection = allSameConnection(selectedData);
		final boolean allSameParent = allSameConnection && allSameParent(selectedData);

		boolean allCollectionsOrSystems = true;
		for (Object item : selectedData) {
			if (item instanceof TreeFolderNode) {
				nodes.add((TreeFolderNode) item);
			} else if (item instanceof IndexEntryNode) {
				// A single IndexEntryNode anywhere in the selection cancels the whole collection menu
				// state, even if collections are also selected.
				return permissions;
			} else {
				allCollectionsOrSystems = false;
			}
		}

		if (nodes.isEmpty()) {
			return permissions;
		}
		if (connection == null) {
			return permissions;
		}

		// Copy also needs every selected folder to be writeable; the loop stops at the first one
		// that is not.
		boolean allWriteable = true;
		for (final TreeFolderNode node : nodes) {
			if (!node.isWriteable()) {
				allWriteable = false;
				break;
			}
		}

		final boolean allEnabled = !TreeNodeChecks.anyDisabled(nodes);
		final boolean noneEnabled = !TreeNodeChecks.anyEnabled(nodes);
		// singleNode: one folder, nothing but folders selected, one connection.
		final boolean singleNode = allSameConnection && allCollectionsOrSystems && nodes.size() == 1;

		permissions.intelliShell = singleNode;
		permissions.openTab = singleNode;
		permissions.addIndex = noneEnabled && singleNode;
		permissions.sql = singleNode;
		permissions.aggregation = singleNode;
		permissions.mapReduce = singleNode;
		permissions.valueSearch = singleNode;
		permissions.copy = allEnabled && allSameParent && allCollectionsOrSystems && allWriteable;
		permissions.copyName = allEnabled && allCollectionsOrSystems;
		permissions.export = allEnabled && isSingleConnectionSelection();
		permissions.importData = noneEnabled && singleNode;
		// Add View here also needs server version 3.3 or newer on the folder's connection.
		permissions.addView = noneEnabled && singleNode && connection.isAtLeast(ServerVersion.of(3, 3));
		permissions.statistics = singleNode;
		permissions.currentOperations = singleNode;
		permissions.compare = allSameConnection && allCollectionsOrSystems;
		permissions.analyzeSchema = singleNode;
		permissions.refreshNode = singleNode;
		permissions.statistics = singleNode;
		permissions.serverInfo = singleNode;
		permissions.plural = nodes.size() > 1;

		return permissions;
	}

	/**
	 * Shown when nothing is selected, followed by a separator.
	 */
	private void addConnectMenuItem(final Menu menu) {
		createConnectItem(menu, "Connect...");
		MenuUtils.addTrailingSeparator(menu);
	}

	/**
	 * The entry shows the File > Connect accelerator, so the menu and the main menu display the
	 * same key.
	 */
	private ActionMenuItem createConnectItem(final Menu menu, final String text) {
		final ActionMenuItem e1 = new ActionMenuItem(menu, SWT.NONE);
		e1.setText(text);
		e1.initialize();
		ShortcutUtils.setMenuAccelerator(e1, ActionId.MAIN_MENU_FILE_CONNECT);
		e1.addSelectionListener(new ShowPanelSelectionListener(this));
		return e1;
	}

	/**
	 * Menu for folder nodes. When Stored Functions is added it becomes the default and takes
	 * Enter; an Open Collection Tab entry added after it replaces it as the default.
	 */
	private void addCollectionMenuItems(final Menu menu) {
		final IndexMenuState permissions = buildCollectionMenuState();
		if (permissions.storedFunctions) {
			final ActionMenuItem e1 = addTextItem(menu, "Add / Edit Stored &Functions");
			e1.setAccelerator(SWT.CR);
			menu.setDefaultItem(e1);
			MenuUtils.addTrailingSeparator(menu);
		}
		if (permissions.openTab) {
			final ActionMenuItem e2 = addOpenCollectionTabItem(menu);
			if (e2 != null) {
				if (AppPreferences.getInstance().getDefaultView() == ActiveView.COLLECTION_VIEW) {
					e2.setAccelerator(SWT.CR);
				}
				menu.setDefaultItem(e2);
			}
			addOpenCollectionCustomPageSizeItem(menu);
		}
		if (permissions.intelliShell) {
			final MenuItem e3 = addIntelliShellItem(menu, "Open Inte&lliShell");
			if (e3 != null && AppPreferences.getInstance().getDefaultView() == ActiveView.INTELLISHELL) {
				e3.setAccelerator(SWT.CR);
			}
		}
		if (permissions.sql) {
			final MenuItem e4 = addOpenSqlItem(menu);
			if (e4 != null && AppPreferences.getInstance().getDefaultView() == ActiveView.SQL) {
				e4.setAccelerator(SWT.CR);
			}
		}
		if (permissions.aggregation) {
			final ActionMenuItem e5 = addAggregationEditorItem(menu);
			if (e5 != null && AppPreferences.getInstance().getDefaultView() == ActiveView.AGGREGATION_BUILDER) {
				e5.setAccelerator(SWT.CR);
			}
		}
		if (permissions.mapReduce) {
			addMapReduceItem(menu);
		}
		if (permissions.valueSearch) {
			addValueSearchItem(menu);
			MenuUtils.addTrailingSeparator(menu);
		}
		if (permissions.export) {
			addLabeledItem(menu, "&Export " + DateFormatter.pluralize("Collection", !permissions.plural)
					+ "...");
		}
		if (permissions.importData) {
			addEnabledItem(menu, "&Import Data...", true);
		}
		if (permissions.copy) {
			addCopyCollectionItem(menu, permissions);
		}
		if (permissions.copyName) {
			addCopyNameItem(menu, permissions);
			MenuUtils.addTrailingSeparator(menu);
		} // Copy Name
		if (permissions.addIndex) {
			addCustomItem(menu, "Add Inde&x...");
		}
		if (permissions.addView) {
			addAddViewItem(menu, "Add Vie&w Here...", true);
		}
		// An unconditional separator before the analysis group.
		MenuUtils.addTrailingSeparator(menu);
		if (permissions.analyzeSchema) {
			addAnalyzeSchemaItem(menu);
		}
		if (permissions.compare) {
			addCompareItem(menu);
			MenuUtils.addTrailingSeparator(menu);
		}
		if (permissions.currentOperations) {
			addCurrentOperationsItem(menu, true);
		}
		if (permissions.statistics) {
			addCollectionStatisticsItem(menu);
		}
		if (permissions.serverInfo) {
			addServerInfoMenu(menu);
			MenuUtils.addTrailingSeparator(menu);
		}
		if (permissions.refreshNode) {
			addRefreshNodeItem(menu);
		}
	}

	// === DATABASE MENU ===

	public IndexMenuState buildPasteMenuState() {
		// Flags for connection nodes (Database). Any other kind of node in the selection empties
		// the state.
		final IndexMenuState permissions = new IndexMenuState();
		final Object[] selectedData = getSelectedData();
		if (selectedData == null || selectedData.length == 0) {
			return permissions;
		}

		int selectedDatabases = 0;
		for (Object item : selectedData) {
			if (item instanceof Database) {
				selectedDatabases++;
			} else {
				return permissions;
			}
		}

		final boolean single = selectedDatabases == 1;
		// Built from clipboard.collections only; copied views or buckets play no part in it.
		final Set<ConnectionInfo> selectedConnections = clipboard.collections
				.stream()
				.map(node -> node.getConnection().getInfo())
				.collect(Collectors.toSet());

		// Every selected item has been proven to be a Database above, so this cast is sound.
		// Restricted and read-only flags come from the first selected database only.
		final ConnectionInfo selection = ((Database) selectedData[0]).getConnection().getInfo();
		final boolean allNodesWriteable = !selection.isRestricted();
		final boolean allDbWriteable = !selection.isReadOnly();
		// copied collections may only be pasted into a database of another connection
		final boolean singleConnection = selectedDatabases == 1 && !selectedConnections.contains(selection);
		// Whole databases can be pasted into one selected connection that is the source of none of
		// the copied databases (noneInSelection), and only while clipboard.dirty is set, which
		// copyDatabases does.
		final boolean hasEntireDbInClipboard = single && noneInSelection(selectedData) && !clipboard.allItems.isEmpty() && clipboard.dirty;
		final boolean hasSingleCollectionInClipboard = clipboard.hasCollections() && singleConnection;

		permissions.pasteDatabases = hasEntireDbInClipboard;
		permissions.serverInfo = single;
		permissions.currentOperations = single;
		permissions.add = allDbWriteable && single;
		permissions.intelliShell = single;
		permissions.valueSearch = single;
		permissions.refreshSelected = single;
		permissions.importData = allDbWriteable && single;
		permissions.export = allNodesWriteable && single;
		permissions.copyName = allNodesWriteable;
		permissions.plural = !single; // Use to determine plural/singular text
		permissions.exportUri = allDbWriteable && single;
		// Paste shows in either case; the collection case does not check whether the connection is
		// restricted.
		permissions.paste = (allNodesWriteable && hasEntireDbInClipboard) || hasSingleCollectionInClipboard;
		permissions.sqlMigratable = permissions.mongoMigratable = true;

		return permissions;
	}

	/**
	 * Menu for connection nodes: server info and operations, shell and search, then paste, add,
	 * copy, import, export, migration and refresh groups.
	 */
	private void addPasteMenuItems(final Menu menu) {
		final IndexMenuState permissions = buildPasteMenuState();
		if (permissions.serverInfo) {
			addServerInfoMenu(menu);
		}
		if (permissions.currentOperations) {
			addCurrentOperationsItem(menu, true);
			MenuUtils.addTrailingSeparator(menu);
		} // Current Operations
		if (permissions.intelliShell) {
			addIntelliShellItem(menu, "Open Inte&lliShell");
		}
		if (permissions.valueSearch) {
			addValueSearchItem(menu);
			MenuUtils.addTrailingSeparator(menu);
		} // Search
		if (permissions.pasteDatabases) {
			addPasteDatabasesItem(menu);
			MenuUtils.addTrailingSeparator(menu);
		}
		if (permissions.add) {
			addAddDatabaseItem(menu);
			MenuUtils.addTrailingSeparator(menu);
		} // Add Database
		if (permissions.copyName) {
			addCopyNameItem(menu, permissions);
		}
		if (permissions.exportUri) {
			addExportUriItem(menu);
		}
		if (permissions.copyName || permissions.exportUri) {
			MenuUtils.addTrailingSeparator(menu);
		}
		// The collection paste entry is built inline. Its label is "collection" when zero or one
		// collection is copied and plural for two or more.
		if (permissions.paste) {
			final ActionMenuItem e1 = new ActionMenuItem(menu, SWT.NONE);
			e1.initialize();
			e1.setText("&Paste " + DateFormatter.pluralize("collection", clipboard.collections.size() < 2));
			ShortcutUtils.setMenuAccelerator(e1, ActionId.MAIN_MENU_DATABASE_PASTE_COLLECTIONS);
			e1.addSelectionListener(new PasteListener(this));
		}
		if (permissions.importData) {
			addEnabledItem(menu, "&Import...", true);
		}
		if (permissions.export) {
			addLabeledItem(menu, "&Export...");
		}
		if (permissions.importData || permissions.export) {
			MenuUtils.addTrailingSeparator(menu);
		}
		addSqlMigrationMenu(menu, permissions, false, true);
		if (permissions.refreshSelected) {
			addRefreshSelectedItem(menu);
		}
	}

	/**
	 * Flags for Collections folders (CollectionListNode). allBuckets is true when every selected
	 * item is such a folder.
	 */
	public IndexMenuState buildIndexMenuState() {
		final IndexMenuState permissions = new IndexMenuState();
		final Object[] selectedData = getSelectedData();
		if (selectedData == null || selectedData.length == 0) {
			return permissions;
		}

		final List<CollectionListNode> nodes = new ArrayList<>();

		boolean allBuckets = true;
		for (Object item : selectedData) {
			if (item instanceof CollectionListNode) {
				nodes.add((CollectionListNode) item);
			} else {
				allBuckets = false;
			}
		}

		if (nodes.isEmpty()) {
			return permissions;
		}

		final boolean allEnabled = !TreeNodeChecks.anyDisabled(nodes);
		final boolean noneEnabled = !TreeNodeChecks.anyEnabled(nodes);

		permissions.add = noneEnabled && nodes.size() == 1 && allBuckets;    // Add Collection
		permissions.intelliShell = nodes.size() == 1 && allBuckets;   // IntelliShell
		permissions.sql = nodes.size() == 1 && allBuckets;   // SQL
		// Copy All Collections needs one loaded folder with at least one child, so an unexpanded
		// or empty folder offers no copy.
		permissions.copy = allEnabled && nodes.size() == 1 &&
				allBuckets &&
				nodes.get(0).isLoaded() &&
				nodes.get(0).getChildCount() > 0;                     // "Copy All Collections"
		permissions.paste = noneEnabled && nodes.size() == 1 && allBuckets && clipboard.hasCollections();                          // Paste Items
		permissions.refresh = nodes.size() == 1 && allBuckets;   // Refresh
		// Export relies on isSingleConnectionSelection and, unlike the other flags, does not
		// require a single folder.
		permissions.export = allEnabled && isSingleConnectionSelection(); // Export
		permissions.importData = noneEnabled && nodes.size() == 1 && allBuckets;    // Import

		permissions.serverInfo = nodes.size() == 1 && allBuckets;   // Information
		permissions.sqlMigratable = permissions.mongoMigratable = true;   // SQL Migration

		return permissions;
	}

	/**
	 * Menu for a Collections folder. The shell, server info and refresh entries each come after
	 * their own separator.
	 */
	private void addIndexMenuItems(final Menu menu) {
		final IndexMenuState permissions = buildIndexMenuState();
		if (permissions.add) {
			addEnablableItem(menu, "&Add Collection...", true);
		} // Add Collection
		if (permissions.copy) {
			addCopyAllCollectionsItem(menu);
		} // Copy Collections
		if (permissions.paste) {
			addPasteCollectionsItem(menu);
		} // Paste Collections
		if (permissions.export) {
			addLabeledItem(menu, "&Export Collections...");
		} // Export
		if (permissions.importData) {
			addEnabledItem(menu, "&Import Collections...", true);
		} // Import
		addSqlMigrationMenu(menu, permissions, true, false);
		if (permissions.intelliShell) {
			MenuUtils.addTrailingSeparator(menu);
			addIntelliShellItem(menu, "Open Inte&lliShell");
		}
		if (permissions.serverInfo) {
			MenuUtils.addTrailingSeparator(menu);
			addServerInfoMenu(menu);
		}
		if (permissions.refresh) {
			MenuUtils.addTrailingSeparator(menu);
			addRefreshItem(menu);
		}
	}

	/**
	 * Flags for Views folders; the same rules as for Collections folders, with copied views as the
	 * paste source.
	 */
	public IndexMenuState buildViewItemMenuState() {
		final IndexMenuState permissions = new IndexMenuState();
		final Object[] selectedData = getSelectedData();
		if (selectedData == null || selectedData.length == 0) {
			return permissions;
		}

		final List<ViewListNode> nodes = new ArrayList<>();

		boolean allNodes = true;
		for (Object item : selectedData) {
			if (item instanceof ViewListNode) {
				nodes.add((ViewListNode) item);
			} else {
				allNodes = false;
			}
		}

		if (nodes.isEmpty()) {
			return permissions;
		}

		final boolean allEnabled = !TreeNodeChecks.anyDisabled(nodes);
		final boolean noneEnabled = !TreeNodeChecks.anyEnabled(nodes);

		permissions.addView = noneEnabled && nodes.size() == 1 && allNodes;    // Add View
		permissions.intelliShell = nodes.size() == 1 && allNodes;   // IntelliShell
		permissions.sql = nodes.size() == 1 && allNodes;   // SQL
		permissions.copy = allEnabled && nodes.size() == 1 && allNodes && nodes.get(0).isLoaded() && nodes.get(0).getChildCount() > 0;   // "Copy All Views"
		permissions.paste = noneEnabled && nodes.size() == 1 && allNodes && clipboard.hasViews();    // Paste Items
		permissions.refresh = nodes.size() == 1 && allNodes;   // Refresh
		permissions.export = allEnabled && isSingleConnectionSelection(); // Export
		permissions.importData = noneEnabled && nodes.size() == 1 && allNodes;    // import

		permissions.serverInfo = nodes.size() == 1 && allNodes;   // Information

		return permissions;
	}

	private void addViewItemMenuItems(final Menu menu) {
		final IndexMenuState permissions = buildViewItemMenuState();
		if (permissions.addView) {
			addAddViewItem(menu, "&Add View...", true);
		}
		if (permissions.copy) {
			addCopyViewsMenuItem(menu);
		}
		if (permissions.paste) {
			addPasteCollectionsItem(menu);
		}
		if (permissions.export) {
			addLabeledItem(menu, "&Export Views...");
		} // Export
		if (permissions.intelliShell) {
			MenuUtils.addTrailingSeparator(menu);
			addIntelliShellItem(menu, "Open Inte&lliShell");
		}
		if (permissions.serverInfo) {
			MenuUtils.addTrailingSeparator(menu);
			addServerInfoMenu(menu);
		}
		if (permissions.refresh) {
			MenuUtils.addTrailingSeparator(menu);
			addRefreshItem(menu);
		}
	}

	/**
	 * Flags for Buckets folders; the same rules, with copied buckets as the paste source.
	 */
	public IndexMenuState buildBucketItemMenuState() {
		final IndexMenuState permissions = new IndexMenuState();
		final Object[] selectedData = getSelectedData();
		if (selectedData == null || selectedData.length == 0) {
			return permissions;
		}

		final List<BucketListNode> nodes = new ArrayList<>();

		boolean allNodes = true;
		for (Object item : selectedData) {
			if (item instanceof BucketListNode) {
				nodes.add((BucketListNode) item);
			} else {
				allNodes = false;
			}
		}

		if (nodes.isEmpty()) {
			return permissions;
		}

		final boolean allEnabled = !TreeNodeChecks.anyDisabled(nodes);
		final boolean noneEnabled = !TreeNodeChecks.anyEnabled(nodes);

		permissions.add = noneEnabled && nodes.size() == 1 && allNodes;
		permissions.intelliShell = nodes.size() == 1 && allNodes;   // IntelliShell
		permissions.sql = nodes.size() == 1 && allNodes;   // SQL
		permissions.copy = allEnabled && nodes.size() == 1 && allNodes && nodes.get(0).isLoaded() && nodes.get(0).getChildCount() > 0;
		permissions.paste = noneEnabled && nodes.size() == 1 && allNodes && clipboard.hasBuckets();    // Paste Items
		permissions.refresh = nodes.size() == 1 && allNodes;   // Refresh
		permissions.export = allEnabled && isSingleConnectionSelection(); // Export
		permissions.importData = noneEnabled && nodes.size() == 1 && allNodes;    // import

		permissions.serverInfo = nodes.size() == 1 && allNodes;   // Information

		return permissions;
	}

	private void addBucketItemMenuItems(final Menu menu) {
		final IndexMenuState permissions = buildBucketItemMenuState();
		if (permissions.add) {
			addAddBucketItem(menu);
		}
		if (permissions.copy) {
			addCopyBucketsItem(menu);
		}
		if (permissions.paste) {
			addPasteCollectionsItem(menu);
		}
		if (permissions.export) {
			addLabeledItem(menu, "&Export Buckets...");
		} // Export
		if (permissions.intelliShell) {
			MenuUtils.addTrailingSeparator(menu);
			addIntelliShellItem(menu, "Open Inte&lliShell");
		}
		if (permissions.serverInfo) {
			MenuUtils.addTrailingSeparator(menu);
			addServerInfoMenu(menu);
		}
		if (permissions.refresh) {
			MenuUtils.addTrailingSeparator(menu);
			addRefreshItem(menu);
		}
	}

	/**
	 * Flags for system collection folders. No enabled checks are made, and export needs only
	 * isSingleConnectionSelection.
	 */
	public IndexMenuState buildCollectionItemMenuState() {
		final IndexMenuState permissions = new IndexMenuState();
		final Object[] selectedData = getSelectedData();
		if (selectedData == null || selectedData.length == 0) {
			return permissions;
		}

		final List<SystemCollectionListNode> nodes = new ArrayList<>();

		boolean allNodes = true;
		for (Object item : selectedData) {
			if (item instanceof SystemCollectionListNode) {
				nodes.add((SystemCollectionListNode) item);
			} else {
				allNodes = false;
			}
		}

		if (nodes.isEmpty()) {
			return permissions;
		}

		permissions.paste = nodes.size() == 1 && allNodes && clipboard.hasSystemCollections();   // Paste Items
		permissions.refresh = nodes.size() == 1 && allNodes;   // Refresh
		permissions.intelliShell = nodes.size() == 1 && allNodes;   // IntelliShell
		permissions.sql = nodes.size() == 1 && allNodes;   // SQL
		permissions.export = isSingleConnectionSelection();   // Export
		permissions.serverInfo = nodes.size() == 1 && allNodes;   // Information
		// A chained assignment sets importData and assigns serverInfo the same value it already
		// has.
		permissions.importData = permissions.serverInfo = nodes.size() == 1 && allNodes;

		return permissions;
	}

	private void addCollectionItemMenuItems(final Menu menu) {
		final IndexMenuState permissions = buildCollectionItemMenuState();
		if (permissions.paste) {
			addPasteCollectionsItem(menu);
		} // Paste Collections
		if (permissions.export) {
			addLabeledItem(menu, "&Export Collections...");
		} // Export
		if (permissions.importData) {
			addEnabledItem(menu, "&Import Collections...", true);
		} // Import
		if (permissions.intelliShell) {
			MenuUtils.addTrailingSeparator(menu);
			addIntelliShellItem(menu, "Open Inte&lliShell");
		}
		if (permissions.serverInfo) {
			MenuUtils.addTrailingSeparator(menu);
			addServerInfoMenu(menu);
		}
		if (permissions.refresh) {
			MenuUtils.addTrailingSeparator(menu);
			addRefreshItem(menu);
		}
	}

	/**
	 * Flags for index entries. canOpenConnection, canOpenIntelliShell and canExportUri need
	 * exactly one index and nothing else selected.
	 */
	public IndexMenuState computeItemState() {
		IndexMenuState state = new IndexMenuState();
		List<t3.utils.tree.IndexEntryNode> list = new ArrayList<>();
		final Object[] items = getSelectedData();
		if (items == null || items.length == 0) {
			return state;
		}

		boolean allSame = allSameConnection(items);
		boolean allServers = true;

		for (Object item : items) {
			if (item instanceof t3.utils.tree.IndexEntryNode) {
				list.add((t3.utils.tree.IndexEntryNode) item);
			} else {
				allServers = false;
			}
		}
		if (list.isEmpty()) {
			return state;
		}
		// Both checks look only at the IndexEntryNode items collected above; other selected node kinds
		// play no part in them.
		boolean allConnected = !ItemFilters.anyDisconnected(list);
		boolean noneEnabled = !ItemFilters.anyEnabled(list);

		state.canOpenConnection = state.canOpenIntelliShell = allSame && allServers && list.size() == 1;
		state.canExportUri = state.canOpenConnection;
		state.canEdit = noneEnabled && allSame && allServers && list.size() == 1 && !list.get(0).isProtected();
		// Hide needs exactly one index that is not enabled and not already hidden.
		state.canHide = noneEnabled && list.size() == 1 && !list.get(0).isHidden();
		// indexVisible follows the first index only and chooses between the Hide and Unhide
		// labels.
		state.indexVisible = !list.get(0).isHidden();
		state.canRemove = noneEnabled && allSame && allServers;
		state.canCopyName = allConnected && allServers;
		state.canCopy = allConnected && allServers;
		state.multipleSelected = list.size() > 1;
		// A single protected index blocks removing and copying for the whole selection.
		for (t3.utils.tree.IndexEntryNode n : list) {
			if (n.isProtected()) {
				state.canRemove = false;
				state.canCopy = false;
				break;
			}
		}
		return state;
	}

	/**
	 * Menu for index entries: copy name, copy, drop, then edit with the hide toggle, and a closing
	 * separator.
	 */
	private void populateItemMenu(Menu menu) {

		IndexMenuState state = computeItemState();

		if (state.canCopyName) {
			addCopyNameItem(menu, state);
		}
		if (state.canCopy) {
			addCopyIndexesItem(menu, state);
			MenuUtils.addTrailingSeparator(menu);
		}
		if (state.canRemove) {
			addDropIndexItem(menu, state);
		}
		if (state.canEdit) {
			addEditIndexItem(menu);
			addToggleIndexHiddenItem(menu, state);
		}
		MenuUtils.addTrailingSeparator(menu);
	}

	public IndexMenuState computeCollectionState() {
		IndexMenuState state = new IndexMenuState();
		final Object[] items = getSelectedData();
		if (items == null || items.length == 0) {
			return state;
		}
		// allSame compares connections over every selected TreeNode.
		boolean allSame = allSameConnection(items);
		boolean allCollections = true;
		boolean noneDisabled = true;
		for (Object item : items) {
			if (item instanceof t3.utils.tree.IndexGroup) {
				t3.utils.tree.IndexGroup sel = (t3.utils.tree.IndexGroup) item;
				// Stays true only while no selected IndexGroup is enabled according to
				// ItemFilters.isEnabled. A single enabled folder turns off both Paste and Add
				// Index.
				noneDisabled = noneDisabled && !ItemFilters.isEnabled(sel);
			} else {
				allCollections = false;
			}
		}
		// Refresh needs index folders only, all on one connection.
		state.canRefreshTree = allSame && allCollections;
		// Pasting is only offered when the clipboard holds indexes and nothing else
		boolean onlyIndexesCopied = !clipboard.hasAllItems() && !clipboard.hasBuckets() && !clipboard.hasSystemCollections() && !clipboard.hasViews() && !clipboard.hasCollections()
				&& clipboard.hasIndexes();
		// The empty selection has already returned, so items.length <= 1 here means exactly one
		// selected item, and it must be an IndexGroup.
		state.canPaste = noneDisabled && items.length <= 1 && allCollections && onlyIndexesCopied;
		// Add Index needs exactly one index folder that is not enabled.
		state.canAddIndex = noneDisabled && allSame && allCollections && items.length == 1;
		return state;
	}

	private void populateCollectionMenu(Menu menu) {
		IndexMenuState state = computeCollectionState();

		if (state.canAddIndex) {
			addCustomItem(menu, "Add Inde&x...");
		}
		if (state.canPaste) {
			MenuUtils.addTrailingSeparator(menu);
			addPasteCollectionsItem(menu);
		}
		if (state.canRefreshTree) {
			MenuUtils.addTrailingSeparator(menu);
			addRefreshTreeItem(menu);
		}
	}

	/**
	 * Only a single replica set member gets entries: a direct shell, a direct connection and copy
	 * name.
	 */
	public IndexMenuState computeOpenState() {
		IndexMenuState state = new IndexMenuState();
		final Object[] items = getSelectedData();
		if (items == null || items.length == 0) {
			return state;
		}
		if (items.length > 1) {
			return state;
		}
		if (items[0] instanceof t3.utils.tree.ReplicaSetNode) {
			state.canOpenIntelliShell = true;
			state.canOpenConnection = true;
			state.canCopyName = true;
		}
		return state;
	}

	private void populateOpenMenu(Menu menu) {

		IndexMenuState state = computeOpenState();

		// The direct shell entry becomes the default when it is added.
		if (state.canOpenIntelliShell) {
			MenuItem item = addIntelliShellItem(menu, "Open Direct Inte&lliShell");
			if (item != null) {
				menu.setDefaultItem(item);
			}
		}
		if (state.canOpenConnection) {
			addOpenDirectConnectionItem(menu);
			MenuUtils.addTrailingSeparator(menu);
		}
		if (state.canCopyName) {
			addCopyNameItem(menu, state);
			MenuUtils.addTrailingSeparator(menu);
		}
	}

	public IndexMenuState computeFunctionState() {
		IndexMenuState state = new IndexMenuState();
		final Object[] items = getSelectedData();
		if (items == null || items.length == 0) {
			return state;
		}
		List<t3.utils.tree.nodes.FunctionListNode> list = new ArrayList<>();
		boolean allSame = true;
		for (Object item : items) {
			if (item instanceof t3.utils.tree.nodes.FunctionListNode) {
				list.add((t3.utils.tree.nodes.FunctionListNode) item);
			} else {
				allSame = false;
			}
		}
		if (list.isEmpty()) {
			return state;
		}
		// allSame turns false as soon as any selected item is not a FunctionListNode. Each entry
		// therefore needs a selection of exactly one FunctionListNode. One FunctionListNode plus one other
		// node gives a list size of 1 but still an empty state.
		state.canAdd = list.size() == 1 && allSame;
		state.canEditFunctions = list.size() == 1 && allSame;
		state.canRefresh = list.size() == 1 && allSame;
		state.canShowServerInfo = list.size() == 1 && allSame;

		return state;
	}

	private void populateFunctionMenu(Menu menu) {

		IndexMenuState state = computeFunctionState();

		if (state.canEditFunctions) {
			addTextItem(menu, "Edit Stored &Functions");
		}
		if (state.canAdd) {
			addStoredFunctionItem(menu);
		}
		if (state.canShowServerInfo) {
			MenuUtils.addTrailingSeparator(menu);
			addServerInfoMenu(menu);
		}
		if (state.canRefresh) {
			MenuUtils.addTrailingSeparator(menu);
			addRefreshItem(menu);
		}
	}

	/**
	 * Flags for function nodes: edit for any number of them, rename for exactly one, remove when
	 * all share a parent.
	 */
	public IndexMenuState computeUserState() {
		IndexMenuState state = new IndexMenuState();
		final Object[] items = getSelectedData();
		if (items == null || items.length == 0) {
			return state;
		}
		List<t3.utils.tree.FunctionNode> list = new ArrayList<>();
		boolean allSame = true;
		for (Object item : items) {
			if (item instanceof t3.utils.tree.FunctionNode) {
				list.add((t3.utils.tree.FunctionNode) item);
			} else {
				allSame = false;
			}
		}
		if (list.isEmpty()) {
			return state;
		}
		// sameParent runs allSameParent only when the connections already match.
		boolean sameParent = allSameConnection(items) && allSameParent(items);

		state.multipleSelected = list.size() > 1;
		state.plural = state.multipleSelected;
		state.canEdit = allSame;
		state.canRename = list.size() == 1 && allSame;
		state.canRemove = sameParent && allSame;
		state.canShowServerInfo = list.size() == 1 && allSame;

		return state;
	}

	/**
	 * Edit becomes the default entry and takes Enter.
	 */
	private void populateUserMenu(Menu menu) {

		IndexMenuState state = computeUserState();

		if (state.canEdit) {
			t3.utils.gui.ActionMenuItem item = addEditFunctionItem(menu, state);
			item.setAccelerator(SWT.CR);
			menu.setDefaultItem(item);
		}
		if (state.canRename) {
			addRenameFunctionItem(menu);
		}
		if (state.canRemove) {
			addRemoveFunctionItem(menu, state);
		}
		if (state.canShowServerInfo) {
			MenuUtils.addTrailingSeparator(menu);
			addServerInfoMenu(menu);
		}
	}

	public IndexMenuState computeUsersTabState() {
		IndexMenuState state = new IndexMenuState();
		final Object[] items = getSelectedData();
		if (items == null || items.length == 0) {
			return state;
		}
		List<t3.utils.tree.nodes.UserListNode> list = new ArrayList<>();
		boolean allSame = true;
		for (Object item : items) {
			if (item instanceof t3.utils.tree.nodes.UserListNode) {
				list.add((t3.utils.tree.nodes.UserListNode) item);
			} else {
				allSame = false;
			}
		}
		if (list.isEmpty()) {
			return state;
		}
		// Same single-node rule as the function folder, applied to UserListNode.
		state.canAdd = list.size() == 1 && allSame;
		state.canManageUsers = list.size() == 1 && allSame;
		state.canRefresh = list.size() == 1 && allSame;
		state.canShowServerInfo = list.size() == 1 && allSame;

		return state;
	}

	private void populateUsersTabMenu(Menu menu) {

		IndexMenuState state = computeUsersTabState();

		if (state.canManageUsers) {
			addManageUsersItem(menu);
		}
		if (state.canAdd) {
			addAddUserItem(menu);
		}
		if (state.canShowServerInfo) {
			MenuUtils.addTrailingSeparator(menu);
			addServerInfoMenu(menu);
		}
		if (state.canRefresh) {
			MenuUtils.addTrailingSeparator(menu);
			addRefreshItem(menu);
		}
	}

	/**
	 * Flags for user nodes: the show entry and drop need the users to share a parent; edit needs a
	 * single user.
	 */
	public IndexMenuState computeGridFsState() {
		IndexMenuState state = new IndexMenuState();
		final Object[] items = getSelectedData();
		if (items == null || items.length == 0) {
			return state;
		}
		List<t3.utils.tree.UserNode> list = new ArrayList<>();
		boolean allSame = true;
		for (Object item : items) {
			if (item instanceof t3.utils.tree.UserNode) {
				list.add((t3.utils.tree.UserNode) item);
			} else {
				allSame = false;
			}
		}
		if (list.isEmpty()) {
			return state;
		}
		boolean sameParent = allSameConnection(items) && allSameParent(items);

		state.multipleSelected = list.size() > 1;
		state.plural = state.multipleSelected;
		state.canManageUsers = sameParent && allSame;
		state.canEdit = !state.multipleSelected && allSame;
		state.canRemove = sameParent && allSame;
		state.canShowServerInfo = list.size() == 1 && allSame;

		return state;
	}

	/**
	 * The show entry becomes the default and takes Enter when it is added.
	 */
	private void populateGridFsMenu(Menu menu) {

		IndexMenuState state = computeGridFsState();

		if (state.canManageUsers) {
			t3.utils.gui.ActionMenuItem item = addShowUserItem(menu, state);
			if (item != null) {
				item.setAccelerator(SWT.CR);
				menu.setDefaultItem(item);
			}
		}
		if (state.canEdit) {
			addEditUserItem(menu);
		}
		if (state.canRemove) {
			addDropUserItem(menu, state);
		}
		if (state.canShowServerInfo) {
			MenuUtils.addTrailingSeparator(menu);
			addServerInfoMenu(menu);
		}
	}

	public IndexMenuState computeRolesState() {
		IndexMenuState state = new IndexMenuState();
		final Object[] items = getSelectedData();
		if (items == null || items.length == 0) {
			return state;
		}
		List<t3.utils.tree.nodes.RoleListNode> list = new ArrayList<>();
		boolean allSame = true;
		for (Object item : items) {
			if (item instanceof t3.utils.tree.nodes.RoleListNode) {
				list.add((t3.utils.tree.nodes.RoleListNode) item);
			} else {
				allSame = false;
			}
		}
		if (list.isEmpty()) {
			return state;
		}
		// Same single-node rule, applied to RoleListNode.
		state.canAdd = list.size() == 1 && allSame;
		state.canManageRoles = list.size() == 1 && allSame;
		state.canRefresh = list.size() == 1 && allSame;
		state.canShowServerInfo = list.size() == 1 && allSame;

		return state;
	}

	private void populateRolesMenu(Menu menu) {

		IndexMenuState state = computeRolesState();

		if (state.canManageRoles) {
			addRolesItem(menu, "&Manage Roles", true);
		}
		if (state.canAdd) {
			addAddRoleItem(menu);
		}
		if (state.canShowServerInfo) {
			MenuUtils.addTrailingSeparator(menu);
			addServerInfoMenu(menu);
		}
		if (state.canRefresh) {
			MenuUtils.addTrailingSeparator(menu);
			addRefreshItem(menu);
		}
	}

	/**
	 * Flags for role nodes. noneUserDefined turns true as soon as any selected role is BUILTIN,
	 * and removal is then refused for the whole selection.
	 */
	public IndexMenuState computeDatabaseState() {
		IndexMenuState state = new IndexMenuState();
		final Object[] items = getSelectedData();
		if (items == null || items.length == 0) {
			return state;
		}
		List<t3.utils.tree.RoleNode> list = new ArrayList<>();
		boolean allSame = true;
		boolean noneUserDefined = false;
		for (Object item : items) {
			if (item instanceof t3.utils.tree.RoleNode) {
				list.add((t3.utils.tree.RoleNode) item);
				if (((t3.utils.tree.RoleNode) item).getRole().getType() == PrincipalType.BUILTIN) {
					noneUserDefined = true;
				}
			} else {
				allSame = false;
			}
		}
		if (list.isEmpty()) {
			return state;
		}
		boolean sameParent = allSameConnection(items) && allSameParent(items);

		state.multipleSelected = list.size() > 1;
		state.plural = state.multipleSelected;
		state.canManageRoles = sameParent && allSame;
		state.canEdit = !state.multipleSelected && allSame;
		state.canRemove = sameParent && allSame && !noneUserDefined;
		state.canShowServerInfo = list.size() == 1 && allSame;

		return state;
	}

	/**
	 * The show entry becomes the default and takes Enter when it is added.
	 */
	private void populateDatabaseMenu(Menu menu) {

		IndexMenuState state = computeDatabaseState();

		if (state.canManageRoles) {
			t3.utils.gui.ActionMenuItem item = addShowRoleItem(menu, state);
			if (item != null) {
				item.setAccelerator(SWT.CR);
				menu.setDefaultItem(item);
			}
		}
		if (state.canEdit) {
			addEditRoleItem(menu);
		}
		if (state.canRemove) {
			addRemoveRoleItem(menu, state);
		}
		if (state.canShowServerInfo) {
			MenuUtils.addTrailingSeparator(menu);
			addServerInfoMenu(menu);
		}
	}

	private void addRefreshItem(Menu menu) {
		t3.utils.gui.ActionMenuItem item = new t3.utils.gui.ActionMenuItem(menu, SWT.NONE);
		item.setText("Refres&h Selected Item");
		item.setSeparatorBefore();
		ShortcutUtils.setMenuAccelerator(item, ActionId.CONNECTION_TREE_REFRESH_SELECTED_ITEM);
		// Reads the selected node again, like the other two refresh entries. Those use listener
		// classes.
		item.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> refreshSelectedNode()));
	}

	/**
	 * Left out entirely when the feature is unavailable.
	 */
	private void addCompareItem(Menu menu) {
		if (!FeatureFlags2.isAvailable(Feature.COMPARE_AND_SYNC)) {
			return;
		}

		t3.utils.gui.ActionMenuItem item = new t3.utils.gui.ActionMenuItem(menu, SWT.PUSH);
		item.setText("Co&mpare To...");
		item.setImage(IconFactory.getImage(IconName.DCS));
		item.addSelectionListener(new CompareSyncListener(this));
		// In edition "B" the entry is shown disabled with a hint when the feature is not licensed
		if (edition.equals("B") && !FeatureFlags2.hasFeature(Feature.COMPARE_AND_SYNC)) {
			item.setEnabled(false);
			item.setToolTipText("This tool is available from " + FeatureFlags2.getProductName() + " " + Feature.COMPARE_AND_SYNC.minimumEnablingEdition().displayString());
		}
	}

	/**
	 * Left out when the feature is unavailable; enabled carries the caller's read-only decision.
	 */
	private void addCurrentOperationsItem(Menu menu, boolean enabled) {
		if (!FeatureFlags2.isAvailable(Feature.CURRENT_OPERATIONS)) {
			return;
		}

		t3.utils.gui.ActionMenuItem item = new t3.utils.gui.ActionMenuItem(menu, SWT.PUSH);
		item.setText("Current &Operations");
		item.setSeparatorBefore();
		item.setEnabled(enabled);
		item.addSelectionListener(widgetSelectedAdapter(e -> appWindow.openCurrentOperations()));
	}

	private void addCollectionStatisticsItem(Menu menu, boolean enabled) {
		if (!FeatureFlags2.isAvailable(Feature.COLLECTION_STATISTICS)) {
			return;
		}

		t3.utils.gui.ActionMenuItem item = new t3.utils.gui.ActionMenuItem(menu, SWT.PUSH);
		item.setText("Collection S&tatistics");
		item.setSeparatorBefore();
		item.setEnabled(enabled);
		item.addSelectionListener(new OwnerMenuSelectListener(this));
	}

	/**
	 * task is handed to the listener, so each caller can log where the profiler was opened from.
	 */
	private void addQueryProfilerItem(Menu menu, Runnable task) {
		if (!FeatureFlags2.isAvailable(Feature.QUERY_PROFILER)) {
			return;
		}

		t3.utils.gui.ActionMenuItem item = new t3.utils.gui.ActionMenuItem(menu, SWT.PUSH);
		item.setText("Query Profiler");
		item.setImage(IconFactory.getImage(IconName.QueryProfiler));
		item.addSelectionListener(new QueryProfilerListener(this, task));
	}

	private void addDbStatisticsItem(Menu menu, boolean enabled) {
		if (!FeatureFlags2.isAvailable(Feature.DATABASE_STATISTICS)) {
			return;
		}

		t3.utils.gui.ActionMenuItem item = new t3.utils.gui.ActionMenuItem(menu, SWT.PUSH);
		item.setText("D&B Statistics");
		item.setSeparatorBefore();
		item.setEnabled(enabled);
		item.addSelectionListener(new DbStatisticsListener(this));
	}

	/**
	 * No feature check here; the caller decides whether the entry appears.
	 */
	private void addStoredFunctionsItem(Menu menu, boolean enabled) {
		t3.utils.gui.ActionMenuItem item = new t3.utils.gui.ActionMenuItem(menu, SWT.PUSH);
		item.setSeparatorBefore();
		item.setText("Add / Edit Stored Functions");
		item.addSelectionListener(new WindowCommandListener(this));
		item.setEnabled(enabled);
	}

	/**
	 * label lets the database menu and the Roles folder menu use different wording.
	 */
	private void addRolesItem(Menu menu, String label, boolean enabled) {
		if (!FeatureFlags2.isAvailable(Feature.ROLES_TAB)) {
			return;
		}
		t3.utils.gui.ActionMenuItem item = new t3.utils.gui.ActionMenuItem(menu, SWT.PUSH);
		item.setSeparatorBefore();
		item.setText(label);
		item.setEnabled(enabled);
		item.addSelectionListener(new WindowActionListener(this));
	}

	private void addManageUsersItem(Menu menu) {
		if (!FeatureFlags2.isAvailable(Feature.USERS_TAB)) {
			return;
		}
		t3.utils.gui.ActionMenuItem item = new t3.utils.gui.ActionMenuItem(menu, SWT.PUSH);
		item.setSeparatorBefore();
		item.setText("Manage &Users");
		item.addSelectionListener(new AppWindowQbListener(this));
	}

	private void addGridFsBucketItem(Menu menu, boolean enabled) {
		if (!FeatureFlags2.isAvailable(Feature.GRIDFS_BUCKET_MANAGEMENT)) {
			return;
		}
		t3.utils.gui.ActionMenuItem item = new t3.utils.gui.ActionMenuItem(menu, SWT.PUSH);
		item.setSeparatorBefore();
		item.setText("Add GridFS &Bucket...");
		item.setEnabled(enabled);
		item.addSelectionListener(new AddBucketListener(this));
	}

	/**
	 * Add View entries reuse this: the aggregation listener with the view icon and the caller's
	 * label.
	 */
	private void addAggregationEditorItem(Menu menu, String label, boolean enabled) {
		if (!FeatureFlags2.isAvailable(Feature.AGGREGATION_EDITOR)) {
			return;
		}
		t3.utils.gui.ActionMenuItem item = new t3.utils.gui.ActionMenuItem(menu, SWT.PUSH);
		item.setImage(IconFactory.getImage(IconName.ViewAdd));
		item.setText(label);
		item.setEnabled(enabled);
		item.addSelectionListener(new AggregationEditorListener(this));
	}

	/**
	 * The label is singular unless multipleSelected is set; the entry is disabled when dropBlocked
	 * is set.
	 */
	private void addDropDatabaseItem(Menu menu, IndexMenuState state) {
		t3.utils.gui.ActionMenuItem item = new t3.utils.gui.ActionMenuItem(menu, SWT.PUSH);
		item.setSeparatorBefore();
		item.setText("&Drop " + DateFormatter.pluralize("Database", !state.multipleSelected));
		item.setEnabled(!state.dropBlocked);
		ShortcutUtils.setMenuAccelerator(item, ActionId.MAIN_MENU_DATABASE_DROP);
		item.addSelectionListener(new DropDatabaseListener(this));
	}

	/**
	 * Entries built here share GenericActionListener; enabled carries the caller's read-only
	 * decision.
	 */
	private void addEnabledItem(Menu menu, String label, boolean enabled) {
		t3.utils.gui.ActionMenuItem item = new t3.utils.gui.ActionMenuItem(menu, SWT.NONE);
		item.setSeparatorBefore();
		item.setText(label);
		item.setEnabled(enabled);
		item.addSelectionListener(new GenericActionListener(this));
	}

	/**
	 * Entries built here share LabeledActionListener, so the label is what distinguishes them.
	 */
	private void addLabeledItem(Menu menu, String label) {
		t3.utils.gui.ActionMenuItem item = new t3.utils.gui.ActionMenuItem(menu, SWT.NONE);
		item.setSeparatorBefore();
		item.setText(label);
		item.addSelectionListener(new LabeledActionListener(this));
	}

	/**
	 * Left out when the copy feature is unavailable, for every caller. The label names the
	 * clipboard content through its toString, and the entry is disabled when the clipboard is
	 * empty.
	 */
	private void addPasteCollectionsItem(Menu menu) {
		if (!FeatureFlags2.isAvailable(Feature.COPY_CONNECTION_TREE_ITEMS)) {
			return;
		}
		t3.utils.gui.ActionMenuItem item = new t3.utils.gui.ActionMenuItem(menu, SWT.NONE);
		item.setSeparatorBefore();
		item.setText("&Paste " + clipboard.toString());
		ShortcutUtils.setMenuAccelerator(item, ActionId.MAIN_MENU_DATABASE_PASTE_COLLECTIONS);
		item.setEnabled(!clipboard.isEmpty());
		item.addSelectionListener(new CommandSelectionListener(this));
	}

	/**
	 * The label is singular when exactly one database was copied.
	 */
	private void addPasteDatabasesItem(Menu menu) {
		if (!FeatureFlags2.isAvailable(Feature.COPY_CONNECTION_TREE_ITEMS)) {
			return;
		}
		t3.utils.gui.ActionMenuItem item = new t3.utils.gui.ActionMenuItem(menu, SWT.NONE);
		item.setSeparatorBefore();
		item.setText("&Paste " + DateFormatter.pluralize("Database", clipboard.allItems.size() == 1));
		ShortcutUtils.setMenuAccelerator(item, ActionId.MAIN_MENU_DATABASE_PASTE_DATABASES);
		item.addSelectionListener(new ToolBarActionSelection(this));
	}

	/**
	 * The label is "Name" unless multipleSelected is set; the key shown is the copy-name shortcut.
	 */
	private void addCopyNameItem(Menu menu, IndexMenuState state) {
		t3.utils.gui.ActionMenuItem item = new t3.utils.gui.ActionMenuItem(menu, SWT.NONE);
		item.setSeparatorBefore();
		item.setText("Cop&y " + DateFormatter.pluralize("Name", !state.multipleSelected));
		ShortcutUtils.setMenuAccelerator(item, ActionId.CONNECTION_TREE_COPY_NAME);
		item.addSelectionListener(new WbSelectionListener(this));
	}

	private void addExportUriItem(Menu menu) {
		t3.utils.gui.ActionMenuItem item = new t3.utils.gui.ActionMenuItem(menu, SWT.NONE);
		item.setSeparatorBefore();
		item.setText("Export URI...");
		item.addSelectionListener(new ExportUriListener(this));
	}

	/**
	 * Wraps an arbitrary action; used for the Copy Alias and Copy Note entries.
	 */
	private void addRunnableItem(Menu menu, String label, Runnable runnable) {
		t3.utils.gui.ActionMenuItem item = new t3.utils.gui.ActionMenuItem(menu, SWT.NONE);
		item.setSeparatorBefore();
		item.setText(label);
		item.addSelectionListener(new RunnableSelectionListener3(this, runnable));
	}

	/**
	 * Returns null when the feature is unavailable, so callers check for null before setting an
	 * accelerator.
	 */
	private t3.utils.gui.ActionMenuItem addOpenSqlItem(Menu menu) {
		if (!FeatureFlags2.isAvailable(Feature.SQL_QUERY)) {
			return null;
		}
		t3.utils.gui.ActionMenuItem item = new t3.utils.gui.ActionMenuItem(menu, SWT.NONE);
		item.setText("Open SQL");
		item.setImage(IconFactory.getImage(IconName.SQLQuery));
		ShortcutUtils.setMenuAccelerator(item, ActionId.MAIN_MENU_FILE_OPEN_SQL);
		item.addSelectionListener(new OpenSqlListener(this));
		// In edition "B" the entry is shown disabled with a hint when the feature is not licensed
		if (edition.equals("B") && !FeatureFlags2.hasFeature(Feature.SQL_QUERY)) {
			// In edition "B" an unlicensed SQL entry stays visible but disabled, with a tooltip
			// naming the enabling edition.
			item.setEnabled(false);
			item.setToolTipText("This tool is available from " + FeatureFlags2.getProductName() + " " + Feature.SQL_QUERY.minimumEnablingEdition().displayString());
		}
		return item;
	}

	/**
	 * Same label and shortcut as addRefreshItem and addRefreshTreeItem; only the listener differs.
	 */
	private void addRefreshNodeItem(Menu menu) {
		t3.utils.gui.ActionMenuItem item = new t3.utils.gui.ActionMenuItem(menu, SWT.NONE);
		item.setText("Refres&h Selected Item");
		item.setSeparatorBefore();
		ShortcutUtils.setMenuAccelerator(item, ActionId.CONNECTION_TREE_REFRESH_SELECTED_ITEM);
		item.addSelectionListener(new ToolBarActionSelectionAlt(this));
	}

	private void addRefreshTreeItem(Menu menu) {
		t3.utils.gui.ActionMenuItem item = new t3.utils.gui.ActionMenuItem(menu, SWT.NONE);
		item.setText("Refres&h Selected Item");
		item.setSeparatorBefore();
		ShortcutUtils.setMenuAccelerator(item, ActionId.CONNECTION_TREE_REFRESH_SELECTED_ITEM);
		item.addSelectionListener(new ShowAboutListener(this));
	}

	/**
	 * Similar to getSelectedCollections, this function
	 * returns a list of CollectionRef objects for all selected
	 * Collection documents.
	 *
	 * @return list of CollectionRef objects
	 */
	List getCopyableDatabases() {
		// Returns an empty list for an empty or mixed selection (isUniformSelection). Null entries
		// are skipped and hidden collections left out.
		List list = new ArrayList();
		Object[] selection = getSelectedData();
		if (selection == null || selection.length == 0) {
			return Collections.EMPTY_LIST;
		}
		if (!isUniformSelection(selection)) {
			return Collections.EMPTY_LIST;
		}
		for (Object data : selection) {
			// just in case user has selected something other than
			// collections, we quit.
			if (data == null) continue;
			// An exact class match: a subclass of CollectionRef ends the scan with an empty list,
			// unlike the instanceof checks of the sibling methods.
			if (!data.getClass().equals(CollectionRef.class)) {
				return Collections.EMPTY_LIST;
			}
			CollectionRef dbref = (CollectionRef) data;
			if (dbref.isHidden()) continue;
			list.add(dbref);
		}
		return list;
	}

	/**
	 * Returns the selected views that are not hidden; any non-view returns an empty list.
	 */
	List getCopyableCollections() {
		List list = new ArrayList();
		Object[] selection = getSelectedData();
		if (selection == null || selection.length == 0) {
			return Collections.EMPTY_LIST;
		}
		if (!isUniformSelection(selection)) {
			return Collections.EMPTY_LIST;
		}
		for (Object cref : selection) {
			// just in case user has selected something other than
			// views, we quit.
			if (!(cref instanceof ViewNode)) {
				return Collections.EMPTY_LIST;
			}
			ViewNode ref = (ViewNode) cref;
			if (ref.isHidden()) continue;
			list.add(ref);
		}
		return list;
	}

	/**
	 * Returns the selected buckets that are not hidden; any non-bucket returns an empty list.
	 */
	List getCopyableBuckets() {
		List list = new ArrayList();
		Object[] selection = getSelectedData();
		if (selection == null || selection.length == 0) {
			return Collections.EMPTY_LIST;
		}
		if (!isUniformSelection(selection)) {
			return Collections.EMPTY_LIST;
		}
		for (Object selectedBucket : selection) {
			// just in case user has selected something other than
			// buckets, we quit.
			if (!(selectedBucket instanceof BucketNode)) {
				return Collections.EMPTY_LIST;
			}
			BucketNode elem = (BucketNode) selectedBucket;
			if (elem.isHidden()) continue;
			list.add(elem);
		}
		return list;
	}

	/**
	 * Returns the selected index entries that are not hidden; anything else returns an empty list.
	 */
	List getCopyableIndexes() {
		List list = new ArrayList();
		Object[] selection = getSelectedData();
		if (selection == null || selection.length == 0) {
			return Collections.EMPTY_LIST;
		}
		if (!isUniformSelection(selection)) {
			return Collections.EMPTY_LIST;
		}
		for (Object c : selection) {
			// just in case user has selected something other than
			// indexes, we quit.
			if (!(c instanceof IndexEntryNode)) {
				return Collections.EMPTY_LIST;
			}
			IndexEntryNode value = (IndexEntryNode) c;
			if (value.isHidden()) continue;
			list.add(value);
		}
		return list;
	}

	/**
	 * This function returns a list of DatabaseRef objects for
	 * all selected database documents. If all selected items aren't
	 * databases, it returns an empty list.
	 *
	 * @return a list of DatabaseRef objects
	 */
	List getSelectedCollections() {
		// Unlike the methods above, hidden databases are not filtered out here.
		Object[] selection = getSelectedData();
		if (selection == null || selection.length == 0) {
			return Collections.EMPTY_LIST;
		}
		if (!isUniformSelection(selection)) {
			return Collections.EMPTY_LIST;
		}
		List list = new ArrayList();
		for (Object selectedCollection : selection) {
			// just in case user has selected something other than
			// databases, we quit.
			if (!(selectedCollection instanceof DatabaseRef)) {
				return Collections.EMPTY_LIST;
			}
			list.add(((DatabaseRef) selectedCollection));
		}
		return list;
	}

	/**
	 * DefaultingMap supplies a new empty list the first time a connection is asked for, so every
	 * node is appended under its own connection. The result is a list of (connection, nodes)
	 * pairs.
	 */
	List groupByConnection(Collection collection) {
		Map grouped = new DefaultingMap((Function<app.utils.connman.Connection2, List>) connection -> new ArrayList<>());
		collection.forEach((Consumer<TreeNode>) node -> ((List) grouped.get(node.getConnection())).add(node));
		return (List) grouped.entrySet().stream().map(entry -> new Pair((app.utils.connman.Connection2) ((Map.Entry) entry).getKey(), (List) ((Map.Entry) entry).getValue())).collect(Collectors.toList());
	}

	/**
	 * All selected items must be collections of one database. A wrong item or a second database
	 * empties the collection list and returns without the notice. The clipboard has already been
	 * replaced by then, so such a failed copy also discards whatever was copied before.
	 */
	public void copyCollections() {
		if (!FeatureFlags2.isFeatureEnabled(parent.getShell(), Feature.COPY_CONNECTION_TREE_ITEMS)) {
			return;
		}
		Object[] selection = getSelectedData();
		if (selection == null || selection.length == 0) {
			return;
		}

		clipboard = new SelectionSummary();
		DatabaseRef parent = null;
		for (Object elem : selection) {
			if (!(elem instanceof CollectionRef)) {
				clipboard.collections.clear();
				return;
			}
			CollectionRef ref = (CollectionRef) elem;
			clipboard.collections.add(ref);
			if (parent == null) {
				parent = ref.getDatabaseRef();
			} else if (parent != ref.getDatabaseRef()) {
				clipboard.collections.clear();
				return;
			}
		}
		// The notice is keyed "copy_collections", a key shared with the view, bucket and system
		// collection notices.
		MessageBoxes.showCheckedOptions(AppWindow.getShell(),
				"Copy Collections",
				"How to copy collections between databases:\n\n" +
						"Right-click your target database, then choose \"Paste Collections\".",
				2,
				"copy_collections",
				new String[]{IDialogConstants.OK_LABEL},
				0,
				-1);
	}

	/**
	 * Each index goes through addToIndexClipboard, which rejects a second index of the same name
	 * by clearing the list. An INDEX_COPIED event is published for every index handled, after the
	 * attempt to add it.
	 */
	public void copyIndexes() {
		if (!FeatureFlags2.isFeatureEnabled(parent.getShell(), Feature.COPY_CONNECTION_TREE_ITEMS)) {
			return;
		}
		Object[] selection = getSelectedData();
		if (selection == null || selection.length == 0) {
			return;
		}

		clipboard = new SelectionSummary();
		for (Object elem : selection) {
			// Any selected item that is not a IndexEntryNode cancels the whole copy and empties the
			// index clipboard.
			if (!(elem instanceof IndexEntryNode)) {
				clipboard.indexes.clear();
				return;
			}
			IndexEntryNode ref = (IndexEntryNode) elem;
			addToIndexClipboard(clipboard,
					new IndexRef(
							ref.getConnection(),
							ref.getDatabaseName(),
							ref.getCollectionName(),
							ref.getIndexName()));
			IndexChangeSubscriptions.getInstance().publish(IndexChangeEvent.INDEX_COPIED);
		}

		AiHelperTelemetry.INSTANCE.logIndexCopy();
		showIndexCopyNotice();
	}

	/**
	 * Index names must be unique across the clipboard. A duplicate shows a warning and clears
	 * every index copied so far. Example: copying idx_a from two collections stores the first one,
	 * then clears both.
	 */
	private void addToIndexClipboard(SelectionSummary clipboard, IndexRef target) {
		if (clipboard.getIndexes()
				.stream()
				.noneMatch(n -> n.getName().equals(target.getName()))) {
			clipboard.getIndexes().add(target);
		} else {
			MessageBoxes.showWarning(
					AppWindow.getShell(),
					"Operation not allowed",
					String.format("You are trying to copy indexes with same name [%s]",
							target.getName()));
			clipboard.getIndexes().clear();
		}
	}

	/**
	 * The notice has OK and Cancel and is keyed so that it can be told apart from the collection
	 * notices.
	 */
	private void showIndexCopyNotice() {
		MessageBoxes.showCheckedOptions(
				AppWindow.getShell(),
				"Copy indexes",
				"How to copy indexes between databases:\n\n" +
						"Right-click your target collection, then choose \"Paste Index\".",
				MessageIcon.INFORMATION.imageID,
				"OpenConnectionsTree::notificationAfterCopyingIndexes",
				new String[]{"OK", "Cancel"},
				0,
				1);
	}

	/**
	 * Copies a single index given by its connection, database, collection and index name.
	 */
	public void copyIndexFromNames(
			app.utils.connman.Connection2 connection, String databaseName, String collectionName, String index) {
		// Copy from outside the tree. A closed connection or a blank name returns without touching
		// the clipboard; a valid call replaces it with this one index.
		if (!FeatureFlags2.isFeatureEnabled(parent.getShell(), Feature.COPY_CONNECTION_TREE_ITEMS)) {
			return;
		}
		if (null == connection || !connection.isConnected() ||
				StringUtils.isBlank(databaseName) || StringUtils.isBlank(collectionName) ||
				StringUtils.isBlank(index)) {
			return;
		}
		clipboard = new SelectionSummary();
		addToIndexClipboard(clipboard, new IndexRef(connection, databaseName, collectionName, index));
		AiHelperTelemetry.INSTANCE.logIndexCopy();
		showIndexCopyNotice();
	}

	public void pasteIndexes(app.utils.connman.Connection2 connection,
							 String databaseName,
							 String collectionName,
							 List orderedImmediateChildIndexNameList) {

		// Nothing happens unless indexes were copied and every part of the target is given. An
		// empty ordering list is allowed; only null is refused.
		if (CollectionUtils.isNotEmpty(clipboard.getIndexes()) &&
				null != connection &&
				StringUtils.isNotBlank(databaseName) &&
				StringUtils.isNotBlank(collectionName) &&
				null != orderedImmediateChildIndexNameList) {
			AiHelperTelemetry.INSTANCE.logIndexPaste();
			appWindow.submitIndexPaste(clipboard.indexes,
					new IndexPasteRequest(connection, databaseName, collectionName, orderedImmediateChildIndexNameList));
		}
	}

	/**
	 * Accepts only system folders of one database, with the same all-or-nothing rule as
	 * copyCollections.
	 */
	public void copySystemCollections() {
		if (!FeatureFlags2.isFeatureEnabled(parent.getShell(), Feature.COPY_CONNECTION_TREE_ITEMS)) {
			return;
		}
		Object[] selection = getSelectedData();
		if (selection == null || selection.length == 0) {
			return;
		}

		clipboard = new SelectionSummary();
		DatabaseRef parent = null;
		for (Object cref : selection) {
			{
				if (!(cref instanceof TreeFolderNode)) {
					clipboard.systemCollections.clear();
					return;
				}
			}
			TreeFolderNode ref = (TreeFolderNode) cref;
			{
				if (!ref.isSystemFolder()) {
					clipboard.systemCollections.clear();
					return;
				}
			}
			clipboard.systemCollections.add(ref);
			if (parent == null) {
				parent = ref.getDatabaseRef();
			} else if (parent != ref.getDatabaseRef()) {
				clipboard.systemCollections.clear();
				return;
			}
		}
		MessageBoxes.showCheckedOptions(AppWindow.getShell(),
				"Copy System Collections",
				"How to copy collections between databases:\n\n" +
						"Right-click your target database, then choose \"Paste System Collections\".",
				2,
				"copy_collections",
				new String[]{IDialogConstants.OK_LABEL},
				0,
				-1);
	}

	/**
	 * Accepts only views of one database, with the same all-or-nothing rule as copyCollections.
	 */
	public void copyViews() {
		if (!FeatureFlags2.isFeatureEnabled(parent.getShell(), Feature.COPY_CONNECTION_TREE_ITEMS)) {
			return;
		}
		Object[] selection = getSelectedData();
		if (selection == null || selection.length == 0) {
			return;
		}

		clipboard = new SelectionSummary();
		DatabaseRef parent = null;
		for (Object elem : selection) {
			if (!(elem instanceof ViewNode)) {
				clipboard.views.clear();
				return;
			}
			ViewNode ref = (ViewNode) elem;
			clipboard.views.add(ref);
			if (parent == null) {
				parent = ref.getDatabaseRef();
			} else if (parent != ref.getDatabaseRef()) {
				clipboard.views.clear();
				return;
			}
		}
		MessageBoxes.showCheckedOptions(AppWindow.getShell(),
				"Copy Views",
				"How to copy views between databases:\n\n" +
						"Right-click your target database, then choose \"Paste Views\".",
				2,
				"copy_collections",
				new String[]{IDialogConstants.OK_LABEL},
				0,
				-1);
	}

	/**
	 * Accepts only buckets of one database, with the same all-or-nothing rule as copyCollections.
	 */
	public void copyBuckets() {
		if (!FeatureFlags2.isFeatureEnabled(parent.getShell(), Feature.COPY_CONNECTION_TREE_ITEMS)) {
			return;
		}
		Object[] selection = getSelectedData();
		if (selection == null || selection.length == 0) {
			return;
		}

		clipboard = new SelectionSummary();
		DatabaseRef parent = null;
		for (Object ref : selection) {
			if (!(ref instanceof BucketNode)) {
				clipboard.buckets.clear();
				return;
			}
			BucketNode bucket = (BucketNode) ref;
			clipboard.buckets.add(bucket);
			if (parent == null) {
				parent = bucket.getDatabaseRef();
			} else if (parent != bucket.getDatabaseRef()) {
				clipboard.buckets.clear();
				return;
			}
		}
		MessageBoxes.showCheckedOptions(AppWindow.getShell(),
				"Copy Buckets",
				"How to copy buckets between databases:\n\n" +
						"Right-click your target database, then choose \"Paste Buckets\".",
				2,
				"copy_collections",
				new String[]{IDialogConstants.OK_LABEL},
				0,
				-1);
	}

	public void openSelectedView() {
		Object data = getFirstSelectedData();
		if (data instanceof ViewNode) {
			appWindow.openView((ViewNode) data);
		}
	}

	/**
	 * A named item opens through openEntity; a database or a Views folder goes to the window's
	 * openSelected.
	 */
	public void openSelectedItem() {
		Object data = getFirstSelectedData();
		if (data instanceof NamedEntity) {
			NamedEntity ref = (NamedEntity) data;
			appWindow.openEntity(ref.getConnection(), ref.getDatabaseName(), ref.getName());
		} else if (data instanceof DatabaseRef || data instanceof ViewListNode) {
			appWindow.openSelected();
		}
	}

	public void copyItemNames() {
		Object[] selection = getSelectedData();
		if (selection == null || selection.length == 0) {
			return;
		}

		// Allowed only where the menu offers Copy Name
		IndexMenuState state = menuStateForFocus();
		// Both flags are tested because the state methods set either copyName or canCopyName,
		// depending on the node kind.
		if (!state.copyName && !state.canCopyName) {
			return;
		}

		StringBuilder buffer = new StringBuilder();
		// Names are joined with the platform line separator in selection order. A non-TreeNode
		// anywhere aborts before anything reaches the system clipboard.
		for (int i = 0; i < selection.length; ++i) {
			if (!(selection[i] instanceof TreeNode)) {
				return;
			}
			if (i > 0) {
				buffer.append(System.lineSeparator());
			}
			buffer.append(((TreeNode) selection[i]).getName());
		}
		ClipboardHelper.copyToClipboard(buffer.toString());
	}

	final void exportUri() {
		Object[] selection = getSelectedData();
		if (selection == null || selection.length != 1) {
			return;
		}
		ConnectionDialog dialog = new ConnectionDialog(AppWindow.getShell(), true);
		// The single selected item must be a Database; any other type throws
		// ClassCastException here.
		Database connector = (Database)selection[0];
		dialog.setUri(connector.getConnection().getUri());
		dialog.setProfile(appWindow.getServices().getPreferences());
		dialog.setTitle("Export URI");
		dialog.open();
	}

	/**
	 * Works on a single selection only and copies the node's alias text.
	 */
	public void copyItemAlias() {
		if (!FeatureFlags2.isFeatureAvailable(AppWindow.getShell(), Feature.ITEM_ALIAS)) {
			return;
		}
		Object[] selection = getSelectedData();
		if (selection == null || selection.length != 1) {
			return;
		}
		Object data = selection[0];
		if (data instanceof TreeNode) {
			ClipboardHelper.copyToClipboard(((TreeNode) data).getAlias());
		}
	}

	public void copyItemAnnotations() {
		if (!FeatureFlags2.isFeatureAvailable(AppWindow.getShell(), Feature.ITEM_ANNOTATIONS)) {
			return;
		}
		Object[] selection = getSelectedData();
		if (selection == null || selection.length != 1) {
			return;
		}
		Object data = selection[0];
		if (data instanceof TreeNode) {
			ClipboardHelper.copyToClipboard(((TreeNode) data).getAnnotations());
		}
	}

	/**
	 * The same dispatch and state checks as the copy shortcuts, reached from the menus. Order
	 * matters: TreeFolderNode is tested before CollectionRef, and a database goes to
	 * copyCollectionFromNode.
	 */
	public void performCopyForSelection() {
		if (!FeatureFlags2.isFeatureEnabled(parent.getShell(), Feature.COPY_CONNECTION_TREE_ITEMS)) {
			return;
		}
		Object par = getFirstSelectedData();
		if (par instanceof DatabaseRef) {
			if (menuStateForCollections().copy) {
				copyCollectionFromNode();
			}
		} else if (par instanceof CollectionListNode) {
			if (buildIndexMenuState().copy) {
				copyCollectionsFromNode();
			}
		} else if (par instanceof BucketListNode) {
			if (buildBucketItemMenuState().copy) {
				copyBucketsFromNode();
			}
		} else if (par instanceof ViewListNode) {
			if (buildViewItemMenuState().copy) {
				copyViewsFromNode();
			}
		} else if (par instanceof TreeFolderNode) {
			if (buildCollectionMenuState().copy) {
				copySystemCollections();
			}
		} else if (par instanceof CollectionRef) {
			if (menuStateForCollectionNodes().copy) {
				copyCollections();
			}
		} else if (par instanceof ViewNode) {
			if (buildViewMenuState().copy) {
				copyViews();
			}
		} else if (par instanceof BucketNode) {
			if (buildBucketMenuState().copy) {
				copyBuckets();
			}
		} else if (par instanceof IndexEntryNode) {
			if (computeItemState().canCopy) {
				copyIndexes();
			}
		}
	}

	/**
	 * Unlike the other copy methods, non-database nodes are skipped rather than failing the copy,
	 * and the notice is shown even when nothing was copied.
	 */
	public void copyDatabases() {
		if (!FeatureFlags2.isFeatureEnabled(parent.getShell(), Feature.COPY_CONNECTION_TREE_ITEMS)) {
			return;
		}
		List<?> selection = getSelectedNodes();
		clipboard = new SelectionSummary();
		selection.stream()
				.filter(node -> node instanceof DatabaseRef)
				.map(node -> (DatabaseRef) node)
				.forEach(databaseRef -> {
					// A database whose isEmpty holds is asked for its children through the content
					// provider before it is added to the clipboard.
					if (databaseRef.isEmpty()) {
						ConnectionTreeContentProvider provider = (ConnectionTreeContentProvider) getViewer().getContentProvider();
						provider.getChildren(databaseRef);
					}
					clipboard.allItems.add(databaseRef);
					// dirty is what buildPasteMenuState needs in order to offer pasting whole
					// databases.
					clipboard.dirty = true;
				});
		MessageBoxes.showCheckedOptions(AppWindow.getShell(),
				"Copy Databases",
				"How to copy databases between servers:\n\n" +
						"Right-click your target server, then choose \"Paste Database\".",
				2,
				"CopyDataBasesBetweenServers",
				new String[]{IDialogConstants.OK_LABEL},
				0,
				-1);
	}

	/**
	 * Copies a database as one entry of allItems. A database whose isLoaded holds returns without
	 * copying, and a selection that is not a single database is ignored.
	 */
	public void copyCollectionFromNode() {
		if (!FeatureFlags2.isFeatureEnabled(parent.getShell(), Feature.COPY_CONNECTION_TREE_ITEMS)) {
			return;
		}
		Object source = getSingleSelectedData();
		if (source instanceof DatabaseRef) {
			DatabaseRef databaseRef = (DatabaseRef) source;
			if (databaseRef.isLoaded()) {
				return;
			}
			clipboard = new SelectionSummary();
			clipboard.allItems.add((DatabaseRef) source);
			MessageBoxes.showCheckedOptions(AppWindow.getShell(),
					"Copy Collections",
					"How to copy collections between databases:\n\n" +
							"Right-click your target database, then choose \"Paste Collections\".",
					2,
					"copy_collections",
					new String[]{IDialogConstants.OK_LABEL},
					0,
					-1);
		}
	}

	/**
	 * A folder that cannot be copied, or has no children, returns without touching the clipboard;
	 * otherwise its items become the copied collections.
	 */
	public void copyCollectionsFromNode() {
		if (!FeatureFlags2.isFeatureEnabled(parent.getShell(), Feature.COPY_CONNECTION_TREE_ITEMS)) {
			return;
		}
		Object source = getSingleSelectedData();
		if (source instanceof CollectionListNode) {
			CollectionListNode nodeRef = (CollectionListNode) source;
			if (!nodeRef.canCopy()) {
				return;
			}
			if (nodeRef.getChildCount() == 0) {
				return;
			}
			clipboard = new SelectionSummary();
			clipboard.collections = nodeRef.getItems();
			MessageBoxes.showCheckedOptions(AppWindow.getShell(),
					"Copy Collections",
					"How to copy collections between databases:\n\n" +
							"Right-click your target database, then choose \"Paste Collections\".",
					2,
					"copy_collections",
					new String[]{IDialogConstants.OK_LABEL},
					0,
					-1);
		}
	}

	/**
	 * Same as copyCollectionsFromNode, for a Buckets folder, filling clipboard.buckets.
	 */
	public void copyBucketsFromNode() {
		if (!FeatureFlags2.isFeatureEnabled(parent.getShell(), Feature.COPY_CONNECTION_TREE_ITEMS)) {
			return;
		}
		Object source = getSingleSelectedData();
		if (source instanceof BucketListNode) {
			BucketListNode nodeRef = (BucketListNode) source;
			if (!nodeRef.canCopy()) {
				return;
			}
			if (nodeRef.getChildCount() == 0) {
				return;
			}
			clipboard = new SelectionSummary();
			clipboard.buckets = nodeRef.getItems();
			MessageBoxes.showCheckedOptions(AppWindow.getShell(),
					"Copy Buckets",
					"How to copy buckets between databases:\n\n" +
							"Right-click your target database, then choose \"Paste Buckets\".",
					2,
					"copy_collections",
					new String[]{IDialogConstants.OK_LABEL},
					0,
					-1);
		}
	}

	/**
	 * Same as copyCollectionsFromNode, for a Views folder, filling clipboard.views.
	 */
	public void copyViewsFromNode() {
		if (!FeatureFlags2.isFeatureEnabled(parent.getShell(), Feature.COPY_CONNECTION_TREE_ITEMS)) {
			return;
		}
		Object source = getSingleSelectedData();
		if (source instanceof ViewListNode) {
			ViewListNode nodeRef = (ViewListNode) source;
			if (!nodeRef.canCopy()) {
				return;
			}
			if (nodeRef.getChildCount() == 0) {
				return;
			}
			clipboard = new SelectionSummary();
			clipboard.views = nodeRef.getItems();
			MessageBoxes.showCheckedOptions(AppWindow.getShell(),
					"Copy Views",
					"How to copy views between databases:\n\n" +
							"Right-click your target database, then choose \"Paste Views\".",
					2,
					"copy_collections",
					new String[]{IDialogConstants.OK_LABEL},
					0,
					-1);
		}
	}

	@Deprecated
	public boolean hasCopiedCollections() {
		return !clipboard.collections.isEmpty();
	}

	@Deprecated
	public boolean hasCopiedDatabases() {
		return !clipboard.allItems.isEmpty();
	}

	/**
	 * Works on a single selection only. A database asks the driver to refresh it; a collection is
	 * refreshed and, when its key has not been sent yet, its stats are fetched to log the document
	 * count.
	 */
	public void loadCollectionStats() {
		Object[] data = getSelectedData();
		if (data == null || data.length != 1) {
			return;
		}
		Object elem = data[0];
		if (elem instanceof DatabaseRef) {
			DatabaseRef db = (DatabaseRef) elem;
			app.utils.connman.Connection2 conn = db.getConnection();
			if (conn != null) {
				conn.getDriver().refreshDatabase(db.getName());
			}
		} else if (elem instanceof CollectionRef) {
			CollectionRef cref = (CollectionRef) elem;
			app.utils.connman.Connection2 conn = cref.getConnection();
			if (conn != null) {
				conn.getDriver().refreshCollection(cref.getDatabaseName(), cref.getName());

				// The key joins the parent database's name, the database name and the collection
				// name with dots.
				String key = cref.getParentDatabase().getName() + "." + cref.getDatabaseName() + "." + cref.getName();
				if (!AiHelperTelemetry.INSTANCE.isCollectionDataAlreadySent(key)) {
					final ListenableFuture<DocumentRoot> futureStats
							= conn.getDriver().fetchCollectionStats(cref.getDatabaseName(), cref.getName());
					// The listener runs on the thread that completes the future (Runnable::run),
					// and the future is read with a 100 ms limit. A failure, a missing result or a
					// count that is not a number logs nothing.
					futureStats.addListener(() -> {
						DocumentRoot stats = null;
						try {
							stats = futureStats.get(100, TimeUnit.MILLISECONDS);
						} catch (Exception ignore) {
							// do nothing
						}
						if (stats != null) {
							final Object count = stats.getValueByName("count");
							if (count instanceof Number) {
								AiHelperTelemetry.INSTANCE.logDocumentCount(cref, ((Number) count).intValue());
							}
						}
					}, Runnable::run);
				}
			}
		}
	}

	/**
	 * A connection node opens a collection tab with no database or collection. Other kinds go
	 * through their database, and an unavailable database ends the call.
	 */
	void connect() {
		Object data = getFirstSelectedData();
		if (data == null) return;

		DatabaseRef dbref = null;
		CollectionRef collref = null;

		Connection2 conn;

		// A Database supplies its connection directly. Every other type goes through its
		// DatabaseRef, so dbref is null only on this path.
		if (data instanceof Database) {
			conn = ((Database) data).getConnection();
		}
		else {
			if (data instanceof CollectionRef) {
				collref = (CollectionRef) data;
				dbref = collref.getDatabaseRef();
			}
			else if (data instanceof DatabaseRef) {
				dbref = (DatabaseRef) data;
			}
			else if (data instanceof LoadableNode) {
				LoadableNode childnode = (LoadableNode) data;
				dbref = childnode.getOwningDatabase();
			}
			else {
				return;
			}

			if (dbref.isUnavailable()) {
				return;
			}

			conn = dbref.getServerNode().getConnection();
		}

		// The database and collection names are passed only when they are known; otherwise null.
		appWindow.openCollectionTab(
			appWindow.getTabFolder(),
			conn,
			dbref != null ? dbref.getName() : null,
			collref != null ? collref.getName() : null
		);
	}

	/**
	 * Needs exactly one selected item. getSelectedView opens the view as a side effect, and run is
	 * then called on it.
	 */
	private void runSelected() {
		Object[] datav = getSelectedData();
		if (datav == null) return;
		if (datav.length != 1) return;

		ViewPanel view = getSelectedView();
		if (view != null) {
			view.run();
		}
	}

	/**
	 * All selected items are treated as function nodes; getSelectedView opens the function view
	 * first and then receives the list of names.
	 */
	private void hideFunctions() {
		Object[] datav = getSelectedData();
		if (datav == null) return;
		if (datav.length == 0) return;

		ViewPanel view = getSelectedView();
		if (view != null) {
			List<String> names = Arrays.stream(datav)
				.map(o -> (FunctionNode) o)
				.map(FunctionNode::getName)
				.collect(Collectors.toList());
			view.hideFunctions(names);
		}
	}

	/**
	 * The dialog returns null when cancelled. The service reports back with a boolean: only true
	 * calls onFunctionRenamed, and an error goes to an error dialog.
	 */
	private void renameFunction() {
		Object[] datav = getSelectedData();
		if (datav == null) return;
		if (datav.length != 1) return;

		FunctionNode fnode = (FunctionNode) datav[0];
		String name = fnode.getName();

		String newname = DialogHelper.promptFunctionName(AppWindow.getShell(), name);
		if (newname == null) return;

		appWindow.getConnectionServices().getFunctionService().renameFunction(
			fnode.getConnection(),
			fnode.getDatabaseName(),
			name,
			newname,
			DialogHelper.createTaskMonitor(AppWindow.getShell(), "Rename function"),
		(Boolean renames) -> {
			if (! renames) return;
			appWindow.onFunctionRenamed(
				fnode.getConnection(),
				fnode.getDatabaseName(),
				name,
				newname
			);
		},
		(Throwable error) -> {
			DialogHelper.showError(AppWindow.getShell(), error);
		});
	}

	private void removeFunctions() {
		Object[] datav = getSelectedData();
		if (datav == null) return;
		if (datav.length == 0) return;

		List<FunctionNode> fnnodes = Arrays.stream(datav)
			.map(o -> (FunctionNode) o)
			.collect(Collectors.toList())
			;

		List<String> names = fnnodes.stream()
			.map(NamedEntity::getName)
			.collect(Collectors.toList())
			;

		FunctionNode fnode = fnnodes.get(0);
		// The connection and database of the first node's FunctionListNode are used for every name, so
		// all selected functions must share that parent.
		FunctionListNode vdnode = (FunctionListNode) fnode.getParentNode();

		String prompt = DialogHelper.removeFunctionsPrompt(names);

		if (! DialogHelper.confirm(AppWindow.getShell(), prompt)) {
			return;
		}

		appWindow.getConnectionServices().getFunctionService().removeFunctions(
			vdnode.getConnection(),
			vdnode.getDatabaseName(),
			names,
			() -> appWindow.onFunctionsRemoved(
				vdnode.getConnection(),
				vdnode.getDatabaseName(),
				names
			),
		(Throwable e) -> {
			MessageBoxes.showErrorWithCause(
				AppWindow.getShell(),
				"Remove functions",
				"Failed to remove function(s).",
				e
			);
		});
	}

	/**
	 * The dialog is opened in add mode (true) for the folder's connection and database. OK hands
	 * the new user to the window.
	 */
	private void addUser() {
		Object[] datav = getSelectedData();
		if (datav == null) return;
		if (datav.length != 1) return;

		UserListNode shardnode = (UserListNode) datav[0];

		UserDialog pdialog = new UserDialog(
			AppWindow.getShell(),
			true,

			appWindow.getConnectionServices().getSecurityService()
		);

		pdialog.setTarget(
			shardnode.getConnection(),
			shardnode.getDatabaseName()
		);

		if (pdialog.open() != Window.OK) return;

		appWindow.onUserAdded(
			shardnode.getConnection(),
			shardnode.getDatabaseName(),
			pdialog.getUser()
		);
	}

	/**
	 * The dialog receives the account's copy(). The user's old name goes to onUserUpdated together
	 * with the edited user.
	 */
	private void editUser() {
		Object[] datav = getSelectedData();
		if (datav == null) return;
		if (datav.length != 1) return;

		UserNode gnode = (UserNode) datav[0];

		UserDialog pdialog = new UserDialog(
			AppWindow.getShell(),
			false,

			appWindow.getConnectionServices().getSecurityService()
		);

		pdialog.setTarget(
			gnode.getConnection(),
			gnode.getDatabaseName()
		);

		pdialog.setUser(
			gnode.getAccount().copy()
		);

		if (pdialog.open() != Window.OK) return;

		appWindow.onUserUpdated(
			gnode.getConnection(),
			gnode.getDatabaseName(),
			gnode.getName(),
			pdialog.getUser()
		);
	}

	/**
	 * One confirmation covers all the selected users, and the parent of the first node supplies
	 * the connection and database for all of them.
	 */
	private void dropUsers() {
		Object[] selected = getSelectedData();
		if (selected == null) return;
		if (selected.length == 0) return;

		List<UserNode> nodes = Arrays.stream(selected)
			.map(o -> (UserNode) o)
			.collect(Collectors.toList())
			;

		List<UserEntry> users = nodes
			.stream()
			.map(UserNode::getAccount)
			.collect(Collectors.toList())
			;

		String prompt;
		// The prompt names the user when there is one, and gives a count otherwise.
		if (users.size() == 1) {
			prompt = "Drop user \"" + users.get(0).getName() + "\"?";
		}
		else {
			prompt = "Drop " + users.size() + " users?";
		}

		if (! MessageBoxes.askYesNo(AppWindow.getShell(), "Drop User", prompt)) {
			return;
		}

		Display display = AppWindow.getShell().getDisplay();

		UserNode firstnode = nodes.get(0);
		UserListNode shardnode = (UserListNode) firstnode.getParentNode();

		// Both callbacks run through display::asyncExec, the last argument. An error dialog names
		// the user that failed, or stays blank when none is given.
		appWindow.getConnectionServices().getSecurityService().dropUsers(
			shardnode.getConnection(),
			shardnode.getDatabaseName(),
				users,

			(List<UserEntry> remaining) -> appWindow.onUsersDropped(
				shardnode.getConnection(),
				shardnode.getDatabaseName(),
				users.stream().map(UserEntry::getName).collect(Collectors.toList())
			),

		(List<UserEntry> remaining, UserEntry droppedUser, Throwable error) -> {
			appWindow.onUsersDropped(
				shardnode.getConnection(),
				shardnode.getDatabaseName(),
				users.stream().map(UserEntry::getName).collect(Collectors.toList())
			);

			String username = "";
			if (droppedUser != null) {
				username = droppedUser.getName();
			}

			MessageBoxes.showErrorWithCause(AppWindow.getShell(), "Drop Users", "Failed to drop user \"" + username + "\"", error);
		},
		display::asyncExec
		);
	}

	/**
	 * The new role starts with an empty name in the folder's database, with type USER, and the
	 * dialog opens in add mode.
	 */
	private void addRole() {
		Object[] selected = getSelectedData();
		if (selected == null) return;
		if (selected.length != 1) return;

		RoleListNode mnode = (RoleListNode) selected[0];

		RoleDialog rdialog = new RoleDialog(
			AppWindow.getShell(),

			appWindow.getConnectionServices().getSecurityService(),

			EditMode.ADD_NEW_2_6
		);

		rdialog.setConnection(
			mnode.getConnection()
		);

		RoleEntry principal = new RoleEntry("", mnode.getDatabaseName());
		principal.setType(PrincipalType.USER);

		rdialog.setRole(principal);

		if (rdialog.open() != Window.OK) return;

		RoleEntry principal2 = rdialog.getRole();

		appWindow.onRoleAdded(
			mnode.getConnection(),
			mnode.getDatabaseName(),
			principal2
		);
	}

	/**
	 * Roles whose type is not USER open in view mode, and nothing is stored after OK; USER roles
	 * open in edit mode and are handed to onRoleUpdated.
	 */
	private void editRole() {
		Object[] selected = getSelectedData();
		if (selected == null) return;
		if (selected.length != 1) return;

		RoleNode rnode = (RoleNode) selected[0];

		RoleEntry role = rnode.getPrincipal();

		EditMode editMode;

		if (! role.getType().equals(PrincipalType.USER)) {
			editMode = EditMode.VIEW_2_6;
		}
		else {
			editMode = EditMode.EDIT_2_6;
		}

		RoleDialog rdialog = new RoleDialog(
			AppWindow.getShell(),

			appWindow.getConnectionServices().getSecurityService(),

			editMode
		);

		rdialog.setConnection(
			rnode.getConnection()
		);

		rdialog.setRole(role);

		if (rdialog.open() != Window.OK) return;
		else if (editMode == EditMode.VIEW_2_6) return;

		RoleEntry principal2 = rdialog.getRole();

		appWindow.onRoleUpdated(
			rnode.getConnection(),
			rnode.getDatabaseName(),
			principal2
		);
	}

	/**
	 * One confirmation covers all the selected roles; the parent folder of the first node supplies
	 * the connection and the database for the window's update.
	 */
	private void removeRoles() {
		Object[] selected = getSelectedData();
		if (selected == null) return;
		if (selected.length == 0) return;

		List<RoleNode> nodes = Arrays.stream(selected)
			.map(o -> (RoleNode) o)
			.collect(Collectors.toList())
			;

		List<RoleEntry> roles = nodes
			.stream()
			.map(RoleNode::getPrincipal)
			.collect(Collectors.toList())
			;

		String prompt;
		if (roles.size() == 1) {
			prompt = "Remove role \"" + roles.get(0).getName() + "\"?";
		}
		else {
			prompt = "Remove " + roles.size() + " roles?";
		}

		if (! MessageBoxes.askYesNo(AppWindow.getShell(), "Remove Roles", prompt)) {
			return;
		}

		Display display = AppWindow.getShell().getDisplay();

		RoleNode firstnode = nodes.get(0);
		RoleListNode mnode = (RoleListNode) firstnode.getParentNode();

		appWindow.getConnectionServices().getSecurityService().removeRoles(
			mnode.getConnection(),
				roles,

			(List<RoleEntry> removed) -> appWindow.onRolesRemoved(
				mnode.getConnection(),
				mnode.getDatabaseName(),
				removed.stream().map(RoleEntry::getName).collect(Collectors.toList())
			),

		(List<RoleEntry> remaining, RoleEntry example, Throwable error) -> {
			appWindow.onRolesRemoved(
				mnode.getConnection(),
				mnode.getDatabaseName(),
				remaining.stream().map(RoleEntry::getName).collect(Collectors.toList())
			);

			String rolename = "";
			if (example != null) {
				rolename = example.getName();
			}

			MessageBoxes.showErrorWithCause(AppWindow.getShell(), "Remove Roles", "Failed to remove role \"" + rolename + "\"", error);
		},

		display::asyncExec
		);
	}

	// Adds the selected node to its connection's group under the first tree item.
	final void enableNode() {
		// The first tree item's data must be a TreeData holding the groups. A group for the node's
		// connection is looked up by equals and created when missing.
		Object nodedata = getFirstSelectedData();
		if (! (nodedata instanceof TreeNode)) return;

		TreeNode tnode = (TreeNode) nodedata;
		tnode.setEnabled(true);

		TreeData tdata = (TreeData) treeWidget.getItem(0).getData();
		Database dnode = tnode.getDatabase();
		if (dnode == null) return;

		TreeGroup dgroup = null;
		for (TreeGroup tgroup : (List<TreeGroup>) tdata.getGroups()) {
			if (tgroup.getConnectionNode().equals(dnode)) {
				dgroup = tgroup;
				break;
			}
		}

		if (dgroup == null) {
			dgroup = new TreeGroup(tdata, dnode);
		}

		dgroup.addNode(tnode);

		// Both the root data and the connection node are refreshed with their labels and updated,
		// so the group and the node show their new state.
		treeViewer.refresh(tdata, true);

		treeViewer.update(tdata, null);

		treeViewer.refresh(dnode, true);

		treeViewer.update(dnode, null);
	}

	// Removes the selected node from its connection's group; an emptied group is dropped.
	final void disableNode() {
		// A node that belongs to no group only gets its flag changed; nothing is refreshed in that
		// case.
		Object nodedata = getFirstSelectedData();
		if (! (nodedata instanceof TreeNode)) return;

		TreeNode tnode = (TreeNode) nodedata;
		tnode.setEnabled(false);

		TreeData tdata = (TreeData) treeWidget.getItem(0).getData();
		Database dnode = tnode.getDatabase();
		if (dnode == null) return;

		TreeGroup dgroup = null;
		for (TreeGroup tgroup : (List<TreeGroup>) tdata.getGroups()) {
			if (tgroup.getConnectionNode().equals(dnode)) {
				dgroup = tgroup;
				break;
			}
		}

		if (dgroup == null) {
			return;
		}

		dgroup.removeNode(tnode);

		// An emptied group is removed from the root data before the refresh.
		if (dgroup.getNodes().isEmpty()) {
			tdata.removeGroup(dgroup);
		}

		treeViewer.refresh(tdata, true);

		treeViewer.update(tdata, null);

		treeViewer.refresh(dnode, true);

		treeViewer.update(dnode, null);
	}

	/**
	 * The alias is trimmed and stored on the node, and refreshItem then tells listeners and closes
	 * tabs of its database.
	 */
	final void editAlias(boolean edit) {
		if (! FeatureFlags2.checkEnabled(AppWindow.getShell(), Feature.ITEM_ALIAS)) return;

		Object selected = getFirstSelectedData();
		if (! (selected instanceof TreeNode)) return;

		TreeNode tnode = (TreeNode) selected;

		// The first %s holds "Add an" or "Edit the", and the second the node's name.
		String tmpl = "%s Alias for %s. Aliases are only saved locally.";

		InputDialog dialog = new AliasDialog(
			this, AppWindow.getShell(), edit ? "Edit Alias" : "Add Alias",
			edit ? String.format(tmpl, "Edit the", tnode.getName()) : String.format(tmpl, "Add an", tnode.getName()),
			tnode
		);

		if (dialog.open() != Window.OK) return;

		String alias = dialog.getValue().trim();
		tnode.setAlias(alias);

		refreshItem(tnode);
	}

	/**
	 * refreshItem after clearing, so the label and the listeners follow.
	 */
	final void clearAlias() {
		if (! FeatureFlags2.checkEnabled(AppWindow.getShell(), Feature.ITEM_ALIAS)) return;

		Object selected = getFirstSelectedData();
		if (! (selected instanceof TreeNode)) return;

		TreeNode tnode = (TreeNode) selected;

		tnode.clearAlias();

		refreshItem(tnode);
	}

	/**
	 * Tells every listener about the change and closes tabs that show the database of a collection
	 * or database node. It then refreshes the node with its labels and finally the whole viewer.
	 */
	private void refreshItem(TreeNode tnode) {
		notifyPanelsOfChange(tnode);

		if (tnode instanceof CollectionRef) {
			CollectionRef collref = (CollectionRef) tnode;
			disposeStalePanels(
				tnode.getConnection(), collref.getDatabaseRef().getName()
			);
		}
		else if (tnode instanceof DatabaseRef) {
			DatabaseRef dbref = (DatabaseRef) tnode;
			disposeStalePanels(tnode.getConnection(), dbref.getName());
		}

		treeViewer.refresh(tnode, true);
		treeViewer.update(tnode, null);
		treeViewer.refresh();
	}

	/**
	 * "Add Labels" (shown only while {@link FeatureFlags#ITEM_LABELS}, unfinished work, is on):
	 * labels for tree items are not part of this build, which the user is told.
	 */
	void resetView() {
		Logger.info("Item labels are not part of this build");
		MessageBoxes.showInfo(AppWindow.getShell(), "Add Labels", "Labels for tree items are not part of this build yet.");
	}

	/**
	 * The dialog title and message use the node's styled name with its alias, and the dialog
	 * starts from the note already stored.
	 */
	final void editNote(boolean edit) {
		if (! FeatureFlags2.checkEnabled(AppWindow.getShell(), Feature.ITEM_ANNOTATIONS)) return;

		Object selected = getFirstSelectedData();
		if (! (selected instanceof TreeNode)) return;

		TreeNode tnode = (TreeNode) selected;

		StyledString name = StyledLabels.styledName(tnode.getName(), tnode.getAlias());

		NoteDialog dialog = new NoteDialog(
			AppWindow.getShell(), edit ? "Edit Note" : "Add Note",
			edit ? new StyledString("Edit the Note for ").append(name) : new StyledString("Add a Note for ").append(name),
			tnode.getNote()
		);

		if (dialog.open() != Window.OK) return;

		String note = dialog.getValue();
		tnode.setNote(note);

		treeViewer.refresh(tnode, true);
		treeViewer.update(tnode, null);
	}

	/**
	 * Only the node's own row is refreshed; the listeners are not told.
	 */
	final void clearNote() {
		if (! FeatureFlags2.checkEnabled(AppWindow.getShell(), Feature.ITEM_ANNOTATIONS)) return;

		Object selected = getFirstSelectedData();
		if (! (selected instanceof TreeNode)) return;

		TreeNode tnode = (TreeNode) selected;

		tnode.clearNote();

		treeViewer.refresh(tnode, true);
		treeViewer.update(tnode, null);
	}

	final void noOp() {}

	/**
	 * The same object as getClipboard returns.
	 */
	public SelectionSummary getSelectionModel() {
		return clipboard;
	}

	/**
	 * Null when the widget is disposed; otherwise one entry per selected item, in the widget's
	 * order, holding each item's data as it is.
	 */
	public Object[] getSelectedData() {
		if (treeWidget.isDisposed())  {
			return null;
		}

		TreeItem[] items = treeWidget.getSelection();

		if (items == null) return null;

		Object[] datav = Arrays.stream(items)
			.map(TreeItem::getData)
			.toArray();

		return datav;
	}

	/**
	 * @return A snapshot of the currently selected tree nodes.
	 */
	public List<TreeNode> getSelectedNodes() {
		// Returns a new list each time; items whose data is not a TreeNode are left out.
		if (treeWidget.isDisposed())  {
			return new ArrayList<>();
		}

		TreeItem[] items = treeWidget.getSelection();

		if (items == null) {
			return new ArrayList<>();
		}

		List<TreeNode> nodes = new ArrayList<>();

		for (TreeItem item : items) {
			Object objData = item.getData();
			if (objData instanceof TreeNode) {
				nodes.add(((TreeNode)objData));
			}
		}

		return nodes;
	}

	/**
	 * Null for an empty selection; callers rely on this to mean "nothing selected".
	 */
	Object getFirstSelectedData() {
		Object[] datav = getSelectedData();
		if (datav.length == 0) return null;
		return datav[0];
	}

	/**
	 * Null unless exactly one item is selected.
	 */
	private Object getSingleSelectedData() {
		Object[] datav = getSelectedData();
		if (datav.length != 1) return null;
		return datav[0];
	}

	/**
	 * Non-TreeNodes are ignored, and zero or one distinct connection counts as "same", so a
	 * selection without TreeNodes passes. distinct() compares the connections with equals.
	 */
	private boolean allSameConnection(Object[] objects) {
		return Arrays.stream(objects)
			.filter(o -> o instanceof TreeNode)
			.map(o -> (TreeNode) o)
			.map(TreeNode::getConnection)
			.distinct()
			.count() <= 1;
	}

	/**
	 * True when no selected node's connection key equals the key of a copied database's
	 * connection.
	 */
	private boolean noneInSelection(Object[] objects) {
		Set keys = clipboard.allItems.stream()
			.map(t -> t.getConnection().getKey())
			.collect(Collectors.toSet());

		return Arrays.stream(objects)
			.filter(o -> o instanceof TreeNode)
			.map(o -> (TreeNode) o)
			.map(t -> t.getConnection().getKey())
			.noneMatch(u -> keys.contains(u));
	}

	/**
	 * Only the Database items of the selection are compared, through getDatabase; other kinds are
	 * filtered out, so a selection without Database items returns true.
	 */
	private boolean allSameParent(Object[] objects) {
		return Arrays.stream(objects)
			.filter(o -> o instanceof Database)
			.map(o -> (Database) o)
			.map(Database::getDatabase)
			.distinct()
			.count() <= 1;
	}

	/** Same as {@link #getConnection(UUID)}. */
	public Connection2 findConnection(UUID uuid) {
		return getConnection(uuid);
	}

	/**
	 * Returns the connection of the top-level Database item whose connection settings id equals
	 * uuid, or null.
	 */
	public Connection2 getConnection(UUID uuid) {
		TreeItem item = findItemByUuid(uuid);

		if (item != null && item.getData() instanceof Database) {
			Database dbnode = (Database) item.getData();
			return dbnode.getConnection();
		}

		return null;
	}

	/**
	 * Only top-level items are searched, and a disposed tree gives null.
	 */
	private TreeItem findItemByUuid(UUID uuid) {
		Tree oTree = getTree();
		if (SwtUtils.isDisposed(oTree)) return null;

		TreeItem[] items = oTree.getItems();

		for (TreeItem item : items) {
			Object data = item.getData();

			if (! (data instanceof Database)) continue;

			Database dbnode = (Database) data;
			Connection2 conn = dbnode.getConnection();

			if (conn.getSettings().getId().equals(uuid)) {
				return item;
			}
		}

		return null;
	}

	/**
	 * Always true, so the tree's state is always saved.
	 */
	@Override
	public boolean hasState() {
		return true;
	}

	@Override
	public String getStateKey() {
		return "OpenConnectionsTree";
	}

	@Override
	public ComponentState getState() {
		return captureState();
	}

	public final StateMap captureState() {
		StateMap map = new StateMap();
		writeState(map);
		return map;
	}

	/**
	 * Reads the expanded flag from the widget's items at the moment of the call.
	 */
	public void writeState(StateMap map) {
		// Only top-level Database items are saved; the "connectionNodes" and "expanded" keys
		// must match those read back in readState.
		List<StateMap> dbnodes = new ArrayList<StateMap>();

		Tree tree = getTree();
		for (TreeItem titem : tree.getItems()) {
			if (! (titem.getData() instanceof Database)) continue;

			Database dbnode = (Database) titem.getData();
			// Each node writes its own state, given the shared map, and the item's expanded flag
			// is stored beside it.
			StateEntry entry = new StateEntry(dbnode.saveState(map));
			entry.put("expanded", titem.getExpanded());
			dbnodes.add(entry.toMap());
		}

		map.put("connectionNodes", dbnodes);
	}

	/**
	 * Each saved node is restored on the display thread through runAsync. A restored node is added
	 * to the open connections, expanded later when it was saved expanded, and reconnected by its
	 * UUID.
	 */
	public void readState(StateMap map) {
		List<StateMap> dbnodes = (List<StateMap>) map.get("connectionNodes");

		dbnodes.stream()
			.map(StateEntry::new)
			.forEach(entry -> runAsync(() -> {
				ArgumentMap args = new ArgumentMap();
				Database dbnode = (Database) StatefulComponent.restore(
					Database.class,
					entry.toMap(),
					args
				);
				if (dbnode != null) {
					appWindow.getConnectionServices().getOpenConnections().add(dbnode);

					if ((Boolean) entry.get("expanded")) {
						// Deferred through runLater rather than expanded at once.
						SwtUtils.runLater(
							getTree(),
							() -> treeViewer.setExpandedState(dbnode, true)
						);
					}

					UUID uuid = dbnode.getConnection().getUuid();

					appWindow.getConnectionServices().connect(uuid);
				}

				// refreshView runs once for each saved node, even when restoring that node gave
				// null.
				refreshView(true);
			}));
	}

	/**
	 * Label is singular unless multiple is set; the entry shows the collection copy shortcut.
	 */
	private void addCopyCollectionMenuItem(Menu menu, boolean multiple) {
		if (!FeatureFlags2.isAvailable(Feature.COPY_CONNECTION_TREE_ITEMS))
			return;

		ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
		item.bindEnablement();
		item.setText("&Copy " + DateFormatter.pluralize("Collection", !multiple));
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
		item.addSelectionListener(widgetSelectedAdapter(e -> appWindow.showCollectionStatistics()));
	}

	/**
	 * Clear and Drop show the same shortcuts as the main menu entries.
	 */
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
	 * Left out when the feature is unavailable, and disabled with a tooltip in edition "B" when it
	 * is not licensed.
	 */
	private void addMapReduceItem(Menu menu) {
		if (!FeatureFlags2.isAvailable(Feature.MAP_REDUCE))
			return;

		ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
		item.setText("Open &Map-Reduce");
		ShortcutUtils.setMenuAccelerator(item,
				ActionId.MAIN_MENU_COLLECTION_OPEN_MAP_REDUCE);

		item.setImage(IconFactory
				.getImage(IconName.MapReduceColor));

		item.addSelectionListener(widgetSelectedAdapter(e -> openMapReduce()));
		if(edition.equals("B") && !FeatureFlags2.hasFeature(Feature.MAP_REDUCE)) {
			item.setEnabled(false);
			item.setToolTipText("This tool is available from " + FeatureFlags2.getProductName() + " " + Feature.MAP_REDUCE.minimumEnablingEdition().displayString());
		}
	}

	/**
	 * Returns null when the feature is unavailable, so callers check before setting Enter as
	 * accelerator.
	 */
	private ActionMenuItem addAggregationEditorItem(Menu menu) {
		if (!FeatureFlags2.isAvailable(Feature.AGGREGATION_EDITOR))
			return null;

		ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
		item.setText("Open &Aggregation Editor");
		item.setImage(IconFactory.getImage(IconName.Aggregation));

		ShortcutUtils.setMenuAccelerator(item,
				ActionId.MAIN_MENU_COLLECTION_OPEN_AGGREGATION_EDITOR);

		item.addSelectionListener(new AggregationEditorListener(this));

		if(edition.equals("B") && !FeatureFlags2.hasFeature(Feature.AGGREGATION_EDITOR)) {
			item.setEnabled(false);
			item.setToolTipText("This tool is available from " + FeatureFlags2.getProductName() + " " + Feature.AGGREGATION_EDITOR.minimumEnablingEdition().displayString());
		}

		return item;
	}

	/**
	 * Opens through openWithCustomPageSize, which asks for the page size and then opens the
	 * selected collection or view.
	 */
	private void addOpenCollectionCustomPageSizeItem(Menu menu) {
		if (!FeatureFlags2.isAvailable(Feature.COLLECTION_TAB))
			return;

		ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
		item.bindEnablement();
		item.setText("Open Collection With Custom &Page Size...");

		item.addSelectionListener(widgetSelectedAdapter(e -> openWithCustomPageSize()));
		if(edition.equals("B") && !FeatureFlags2.hasFeature(Feature.COLLECTION_TAB)) {
			item.setEnabled(false);
			item.setToolTipText("This tool is available from " + FeatureFlags2.getProductName() + " " + Feature.COLLECTION_TAB.minimumEnablingEdition().displayString());
		}
	}

	/**
	 * Returns null when the feature is unavailable; callers use the returned entry as the menu's
	 * default.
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
			item.setToolTipText("This tool is available from " + FeatureFlags2.getProductName() + " " + Feature.COLLECTION_TAB.minimumEnablingEdition().displayString());
		}

		return item;
	}

	/**
	 * Returns null when the feature is unavailable, so callers check before making it the default.
	 */
	private ActionMenuItem addOpenGridFsViewItem(Menu menu) {
		if (!FeatureFlags2.isAvailable(Feature.GRIDFS_TAB))
			return null;

		ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
		item.setText("&Open GridFS View");
		item.bindEnablement();

		item.addSelectionListener(new OpenGridFsViewListener(this));

		return item;
	}

	private void addOpenViewCustomPageSizeItem(Menu menu) {
		if (!FeatureFlags2.isAvailable(Feature.COLLECTION_TAB))
			return;

		ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
		item.bindEnablement();
		item.setText("Open &View With Custom Page Size...");

		item.addSelectionListener(widgetSelectedAdapter(e -> openWithCustomPageSize()));
	}

	/**
	 * Returns null when the feature is unavailable; the entry shows the collection tab shortcut.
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

	/** The open actions that follow "Open View Tab" for a single view (as for a collection). */
	private void addSelectionActions(Menu menu) {
		if (!FeatureFlags2.isAvailable(Feature.COLLECTION_TAB))
			return;

		ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
		item.bindEnablement();
		item.setText("Open View With Custom &Page Size...");

		item.addSelectionListener(widgetSelectedAdapter(e -> openWithCustomPageSize()));
		if(edition.equals("B") && !FeatureFlags2.hasFeature(Feature.COLLECTION_TAB)) {
			item.setEnabled(false);
			item.setToolTipText("This tool is available from " + FeatureFlags2.getProductName() + " " + Feature.COLLECTION_TAB.minimumEnablingEdition().displayString());
		}
	}

	/**
	 * Label is singular unless multiple is set.
	 */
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

	/**
	 * Shows the collection drop shortcut, which is also bound to view drop in buildActions.
	 */
	private void addDropViewItem(Menu menu, IndexMenuState enablements) {
		final ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
		item.setText("D&rop " + DateFormatter.pluralize("View", !enablements.multiple));
		item.bindEnablement();
		ShortcutUtils.setMenuAccelerator(item, ActionId.MAIN_MENU_COLLECTION_DROP);

		item.addSelectionListener(new DropViewListener(this));
	}

	/**
	 * Creates a Reschema task in the window; disabled with a tooltip in edition "B" when not
	 * licensed.
	 */
	private void addReschemaItem(Menu menu) {
		if (!FeatureFlags2.isAvailable(Feature.RESCHEMA))
			return;

		final ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
		item.setText("Reschema...");
		item.setImage(IconFactory.getImage(IconName.Reschema));

		item.addSelectionListener(widgetSelectedAdapter(e -> appWindow.createTask(app.task.ui.AppAction.RESCHEMA)));

		if(edition.equals("B") && !FeatureFlags2.hasFeature(Feature.RESCHEMA)) {
			item.setEnabled(false);
			item.setToolTipText("This tool is available from " + FeatureFlags2.getProductName() + " " + Feature.RESCHEMA.minimumEnablingEdition().displayString());
		}
	}

	/**
	 * title is "Collection" or "View", singular unless multiple is set.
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
			item.setToolTipText("This tool is available from " + FeatureFlags2.getProductName() + " " + Feature.DATA_MASKING.minimumEnablingEdition().displayString());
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

	/**
	 * Runs dropSelectedBuckets directly, which asks for confirmation and drops on a background
	 * thread.
	 */
	private void addDropBucketItem(Menu menu, IndexMenuState enablements) {
		if (!FeatureFlags2.isAvailable(Feature.GRIDFS_BUCKET_MANAGEMENT))
			return;

		ActionMenuItem item = new ActionMenuItem(menu,SWT.PUSH);
		item.setText("D&rop " + DateFormatter.pluralize("Bucket", !enablements.multiple));
		item.bindEnablement();
		ShortcutUtils.setMenuAccelerator(item, ActionId.MAIN_MENU_GRIDFS_DROP);

		item.addSelectionListener(widgetSelectedAdapter(e -> dropSelectedBuckets()));
	}

	/**
	 * Used for stored-function entries; the caller decides about default and accelerator.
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
			item.setToolTipText("This tool is available from " + FeatureFlags2.getProductName() + " "
					+ Feature.SCHEMA_EXPLORER.minimumEnablingEdition()
							.displayString());
		}
	}

	/**
	 * Returns null when the feature is unavailable; every shell entry shows the same
	 * open-IntelliShell shortcut.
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

	/**
	 * Left out when the feature is unavailable; disabled with a tooltip in edition "B" when not
	 * licensed.
	 */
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
			item.setToolTipText("This tool is available from " + FeatureFlags2.getProductName() + " " + Feature.VALUE_SEARCH.minimumEnablingEdition().displayString());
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
	 * enabled carries the caller's read-only decision; used for the add-collection entries.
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
	 * Disabled when the state is locked.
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
		item.setEnabled(!enablements.locked);

		item.addSelectionListener(new CopyDatabasesListener(this));
	}

	/**
	 * Disabled when the state is locked; it has no shortcut, unlike the other copy entries.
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

		item.addSelectionListener(new CopyBucketListener(this));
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
	 * The label becomes "Indexes" when multiple is set.
	 */
	private void addDropIndexItem(Menu menu, IndexMenuState enabledMap) {
		final ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
		item.setText("&Drop " + (enabledMap.multiple ? "Indexes" : "Index"));
		ShortcutUtils.setMenuAccelerator(item,
				ActionId.MAIN_MENU_INDEX_DROP);
		item.bindEnablement();

		item.addSelectionListener(new DropIndexListener(this));
	}

	private void addToggleIndexHiddenItem(Menu menu,
			IndexMenuState enabledMap) {
		final ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);

		// indexVisible holds the first index's visibility and decides between Hide and Unhide.
		if (enabledMap.indexVisible)
			item.setText("&Hide Index");
		else
			item.setText("&Unhide Index");

		item.bindEnablement();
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
	 * Used for the Add Index entries of collection and index-folder menus.
	 */
	private ActionMenuItem addCustomItem(final Menu menu, final String text) {
		final ActionMenuItem item = new ActionMenuItem(menu,
				SWT.PUSH);
		item.setText(text);
		item.bindEnablement();

		item.addSelectionListener(new AppWindowSelectionListener(this));
		return item;
	}

	/**
	 * Handlers that forwardItemEvent calls.
	 */
	private Set eventPanels = new LinkedHashSet();

	/**
	 * Handlers that notifyPanelsOfChange tells about changed items.
	 */
	private final Set allListeners = new LinkedHashSet();

	/**
	 * The label becomes plural when plural is set.
	 */
	private void addCopyIndexesItem(Menu menu, IndexMenuState j) {
		if (!FeatureFlags2.isAvailable(Feature.COPY_CONNECTION_TREE_ITEMS)) {
			return;
		}

		t3.utils.gui.ActionMenuItem mgn = new t3.utils.gui.ActionMenuItem(menu, 0);
		mgn.applyDefaults();
		mgn.setText("Copy " + (j.plural ? "&Indexes" : "&Index"));
		ShortcutUtils.bindShortcut(mgn, ActionId.MAIN_MENU_INDEX_COPY);
		mgn.addSelectionListener(new ControllerVVListener(this));
	}

	private void addOpenDirectConnectionItem(Menu menu) {
		t3.utils.gui.ActionMenuItem mgn = new t3.utils.gui.ActionMenuItem(menu, 8);
		mgn.setText("Open Direct Connection");
		mgn.applyDefaults();
		mgn.addSelectionListener(new AppWindowSelectListener(this));
	}

	private void addStoredFunctionItem(Menu menu) {
		t3.utils.gui.ActionMenuItem mgn = new t3.utils.gui.ActionMenuItem(menu, 8);
		mgn.setText("&Add Stored Function");
		mgn.applyDefaults();
		mgn.addSelectionListener(widgetSelectedAdapter(event -> runSelected()));
	}

	private void addRemoveFunctionItem(Menu menu, IndexMenuState j) {
		t3.utils.gui.ActionMenuItem mgn = new t3.utils.gui.ActionMenuItem(menu, 8);
		mgn.setText("&Remove " + DateFormatter.pluralize("Function", !j.plural) + "...");
		mgn.applyDefaults();
		mgn.addSelectionListener(widgetSelectedAdapter(event -> removeFunctions()));
	}

	private void addRenameFunctionItem(Menu menu) {
		t3.utils.gui.ActionMenuItem mgn = new t3.utils.gui.ActionMenuItem(menu, 8);
		mgn.setText("Re&name Function");
		mgn.applyDefaults();
		mgn.addSelectionListener(widgetSelectedAdapter(event -> renameFunction()));
	}

	private t3.utils.gui.ActionMenuItem addEditFunctionItem(Menu menu, IndexMenuState j) {
		t3.utils.gui.ActionMenuItem menuItem = new t3.utils.gui.ActionMenuItem(menu, 8);
		menuItem.setText("&Edit " + DateFormatter.pluralize("Function", !j.plural));
		menuItem.applyDefaults();
		menuItem.addSelectionListener(widgetSelectedAdapter(event -> hideFunctions()));
		return menuItem;
	}

	private void addAddUserItem(Menu menu) {
		t3.utils.gui.ActionMenuItem mgn = new t3.utils.gui.ActionMenuItem(menu, 8);
		mgn.setText("&Add User...");
		mgn.applyDefaults();
		mgn.addSelectionListener(widgetSelectedAdapter(event -> addUser()));
	}

	private void addDropUserItem(Menu menu, IndexMenuState j) {
		t3.utils.gui.ActionMenuItem mgn = new t3.utils.gui.ActionMenuItem(menu, 8);
		mgn.setText("&Drop " + DateFormatter.pluralize("User", !j.plural) + "...");
		mgn.applyDefaults();
		mgn.addSelectionListener(widgetSelectedAdapter(event -> dropUsers()));
	}

	private void addEditUserItem(Menu menu) {
		t3.utils.gui.ActionMenuItem mgn = new t3.utils.gui.ActionMenuItem(menu, 8);
		mgn.setText("&Edit User...");
		mgn.applyDefaults();
		mgn.addSelectionListener(widgetSelectedAdapter(event -> editUser()));
	}

	/**
	 * Runs performDefault, which opens the first selected node in IntelliShell.
	 */
	private t3.utils.gui.ActionMenuItem addShowUserItem(Menu menu, IndexMenuState j) {
		t3.utils.gui.ActionMenuItem menuItem = new t3.utils.gui.ActionMenuItem(menu, 8);
		menuItem.applyDefaults();
		menuItem.setText("Show &" + DateFormatter.pluralize("User", !j.plural));
		menuItem.addSelectionListener(widgetSelectedAdapter(event -> performDefault()));
		return menuItem;
	}

	private void addAddRoleItem(Menu menu) {
		t3.utils.gui.ActionMenuItem mgn = new t3.utils.gui.ActionMenuItem(menu, 8);
		mgn.setText("&Add Role...");
		mgn.applyDefaults();
		mgn.addSelectionListener(widgetSelectedAdapter(event -> addRoleAction()));
	}

	private void addRemoveRoleItem(Menu menu, IndexMenuState j) {
		t3.utils.gui.ActionMenuItem mgn = new t3.utils.gui.ActionMenuItem(menu, 8);
		mgn.setText("&Remove " + DateFormatter.pluralize("Role", !j.plural) + "...");
		mgn.applyDefaults();
		mgn.addSelectionListener(widgetSelectedAdapter(event -> removeRoles()));
	}

	/** Adds a role to the selected Roles node (the role dialog in "add" mode). */
	private void addRoleAction() {
		addRole();
	}

	/** The menu of a single role node: show, edit/view and remove the role, server info. */
	private void populateRoleNodeMenu(Menu menu) {
		populateDatabaseMenu(menu);
	}

	/** Entry that creates a view, which is done in the aggregation editor. */
	private void addViewItem(Menu menu, String label, boolean enabled) {
		addAggregationEditorItem(menu, label, enabled);
	}

	/** Same as {@link #addViewItem(Menu, String, boolean)}. */
	private void addAddViewItem(Menu menu, String label, boolean enabled) {
		addViewItem(menu, label, enabled);
	}

	/** Entry for the statistics of the collections of the selected database. */
	private void addStatisticsItem(Menu menu, boolean enabled) {
		addCollectionStatisticsItem(menu, enabled);
	}

	/** Entry that searches the selected view for values. */
	private void addViewSearchItem(Menu menu) {
		addValueSearchItem(menu);
	}

	/** The menu state of the selected connection nodes: that of {@link #buildPasteMenuState()}. */
	public IndexMenuState buildConnectionMenuState() {
		return buildPasteMenuState();
	}

	/** Sets up a tree that has no saved state: it shows the connections open now. */
	void initDefaultState() {
		refreshView(false);
	}

	private void addEditRoleItem(Menu menu) {
		t3.utils.gui.ActionMenuItem mgn = new t3.utils.gui.ActionMenuItem(menu, 8);
		mgn.setText("&Edit/View Role...");
		mgn.applyDefaults();
		mgn.addSelectionListener(widgetSelectedAdapter(event -> editRole()));
	}

	/**
	 * Runs performDefault, which opens the first selected node in IntelliShell.
	 */
	private t3.utils.gui.ActionMenuItem addShowRoleItem(Menu menu, IndexMenuState j) {
		t3.utils.gui.ActionMenuItem menuItem = new t3.utils.gui.ActionMenuItem(menu, 8);
		menuItem.applyDefaults();
		menuItem.setText("Show &" + DateFormatter.pluralize("Role", !j.plural));
		menuItem.addSelectionListener(widgetSelectedAdapter(event -> performDefault()));
		return menuItem;
	}

	/**
	 * n1 and n2 put a separator before and after the cascade. The cascade is built when either
	 * direction is allowed, and each sub-entry is then enabled by its own flag.
	 */
	private void addSqlMigrationMenu(Menu menu, IndexMenuState j, boolean n1, boolean n2) {
		boolean sqlMigratable = j.sqlMigratable || j.mongoMigratable;
		if (!sqlMigratable) {
			return;
		}

		if (!FeatureFlags2.isAvailable(Feature.SQL_MIGRATION)) {
			return;
		}

		if (n1) {
			new MenuItem(menu, SWT.SEPARATOR);
		}

		t3.utils.gui.ActionMenuItem sqlMigrationMenu = new t3.utils.gui.ActionMenuItem(menu, SWT.CASCADE);
		sqlMigrationMenu.applyDefaults();
		sqlMigrationMenu.setText("&SQL Migration");
		// In edition "B" the whole cascade is disabled with a tooltip when the feature is not
		// licensed.
		if (edition.equals("B") && !FeatureFlags2.hasFeature(Feature.SQL_MIGRATION)) {
			sqlMigrationMenu.setEnabled(false);
			String tt = "This tool is available from " + FeatureFlags2.getProductName() + " " + Feature.SQL_MIGRATION.minimumEnablingEdition().displayString();
			sqlMigrationMenu.setToolTipText(tt);
		}

		Menu sqlMenu = new Menu(menu);
		sqlMigrationMenu.setMenu(sqlMenu);
		t3.utils.gui.ActionMenuItem editorItem = new t3.utils.gui.ActionMenuItem(sqlMenu, 0);
		editorItem.applyDefaults();
		editorItem.setText("SQL \u2192 MongoDB Migration");
		editorItem.addSelectionListener(widgetSelectedAdapter(e -> appWindow.createTask(app.task.ui.AppAction.MIGRATION_FROM_SQL)));
		editorItem.setEnabled(j.sqlMigratable);
		t3.utils.gui.ActionMenuItem menuSqlToFile = new t3.utils.gui.ActionMenuItem(sqlMenu, 0);
		menuSqlToFile.applyDefaults();
		menuSqlToFile.setText("MongoDB \u2192 SQL Migration");
		menuSqlToFile.addSelectionListener(new MigrateMongoListener(this));
		menuSqlToFile.setEnabled(j.mongoMigratable);
		if (n2) {
			new MenuItem(menu, SWT.SEPARATOR);
		}
	}

	/**
	 * Only for a single selected node whose connection is not temporary. It builds Starred, then
	 * an Aliases / Notes submenu whose entries depend on feature flags. Connection nodes
	 * (Database) get no alias or note entries.
	 */
	private void addItemMetadataMenu(Menu menu, IndexMenuState j, boolean n1, boolean n2) {
		Object first = getSingleSelectedData();
		if (first instanceof TreeNode) {
			TreeNode tn = (TreeNode) first;
			Connection2 uaay = tn.getConnection();
			if (uaay != null && !uaay.isTemporary()) {
				if (n1) {
					new MenuItem(menu, SWT.SEPARATOR);
				}

				// START SECTION - STARRED ITEMS
				if (FeatureFlags.STARRED_ITEMS.isEnabled()) {
					t3.utils.gui.ActionMenuItem starredItem = new t3.utils.gui.ActionMenuItem(menu, 8);
					starredItem.setText(tn.getStarred()
									? "Remove from Starred"
									: "Add to Starred");
					starredItem.applyDefaults();
					starredItem.addSelectionListener(widgetSelectedAdapter(e -> {
						// Toggles the star and refreshes the node, which also tells the listeners.
						tn.setStarred(!tn.getStarred());
						refreshItem(tn);
					}));
				}
				// END SECTION - STARRED ITEMS

				// START SECTION - NOTES & ALIASES
				// Start sub menu with notes and aliases
				t3.utils.gui.ActionMenuItem aliasesSubMenuItem = new t3.utils.gui.ActionMenuItem(menu, SWT.CASCADE);
				aliasesSubMenuItem.applyDefaults();
				aliasesSubMenuItem.setText("Aliases / Notes");
				Menu aliasesSubMenu = new Menu(menu);
				aliasesSubMenuItem.setMenu(aliasesSubMenu);

				if (FeatureFlags.ITEM_ALIASES.isEnabled()
								&& !(first instanceof Database)
								&& FeatureFlags2.isAvailable(Feature.ITEM_ALIAS)) {
					// Alias menu item
					t3.utils.gui.ActionMenuItem editAliasItem = new t3.utils.gui.ActionMenuItem(aliasesSubMenu, 8);
					// A null alias means none is set; Remove Alias and Copy Alias appear only when
					// one exists.
					editAliasItem.setText(tn.getAlias() == null
									? "Add Alias"
									: "Edit Alias");
					editAliasItem.applyDefaults();
					editAliasItem.addSelectionListener(new EditAliasListener(this, tn));
					if (tn.getAlias() != null) {
						t3.utils.gui.ActionMenuItem removeAliasItem = new t3.utils.gui.ActionMenuItem(aliasesSubMenu, 8);
						removeAliasItem.setText("Remove Alias");
						removeAliasItem.applyDefaults();
						removeAliasItem.addSelectionListener(new StopViewListener(this));

						addRunnableItem(aliasesSubMenu, "Copy Alias", this::copyItemAlias);
					}
				}
				if (FeatureFlags.ITEM_ANNOTATIONS.isEnabled()
								&& !(first instanceof Database)
								&& FeatureFlags2.isAvailable(Feature.ITEM_ANNOTATIONS)) {
					// Notes menu item
					t3.utils.gui.ActionMenuItem addItemAnnotationsItem = new t3.utils.gui.ActionMenuItem(aliasesSubMenu, 8);
					addItemAnnotationsItem.setText(tn.getNotes() == null
									? "Add Note"
									: "Edit Note");
					addItemAnnotationsItem.applyDefaults();
					addItemAnnotationsItem.addSelectionListener(widgetSelectedAdapter(e -> editNote(tn.getNotes() != null)));
					// Remove Note and Copy Note appear only when the node already has a note.
					if (tn.getNotes() != null) {
						t3.utils.gui.ActionMenuItem removeItemAnnotationsItem = new t3.utils.gui.ActionMenuItem(aliasesSubMenu, 8);
						removeItemAnnotationsItem.setText("Remove Note");
						removeItemAnnotationsItem.applyDefaults();
						removeItemAnnotationsItem.addSelectionListener(new ReloadViewListener(this));

						addRunnableItem(aliasesSubMenu, "Copy Note", this::copyItemAnnotations);
					}
				}

				// Labels menu item
				if(FeatureFlags.ITEM_LABELS.isEnabled()) {
					t3.utils.gui.ActionMenuItem addItemLabelsItem = new t3.utils.gui.ActionMenuItem(aliasesSubMenu, 8);
					addItemLabelsItem.setText("Add Labels");
					addItemLabelsItem.applyDefaults();
					addItemLabelsItem.addSelectionListener(new ResetViewListener(this));
				}

				// The submenu item is disposed again when no entry was added, so an empty cascade
				// never shows.
				if (aliasesSubMenu.getItemCount() == 0) {
					aliasesSubMenuItem.dispose();
				}
				// END SECTION - NOTES & ALIASES

				if (n2) {
					new MenuItem(menu, SWT.SEPARATOR);
				}
			}
		}
	}

	/**
	 * The menu is rebuilt every time it opens: old entries are disposed, then the builder for the
	 * first selected node's type runs, and the connection entries are appended for every
	 * selection. An empty selection shows Connect... instead of a type menu.
	 */
	@Override
	protected void populateMenu(Menu menu) {
		MenuItem[] items = menu.getItems();
		for (int i = 0; i < items.length; i++) {
			items[i].dispose();
		}
		Object[] data = getSelectedData();
		if (data != null && data.length != 0) {
			// The first selected item is taken as a TreeNode, and its type alone picks the
			// builder, whatever else is selected.
			TreeNode mn = (TreeNode) data[0];
			if (mn instanceof TreeFolderNode) {
				addCollectionMenuItems(menu);
			} else if (mn instanceof CollectionRef) {
				buildCollectionNodeMenu(menu);
			} else if (mn instanceof DatabaseRef) {
				buildCollectionsMenu(menu);
			} else if (mn instanceof Database) {
				addPasteMenuItems(menu);
			} else if (mn instanceof ViewNode) {
				addViewMenuItems(menu);
			} else if (mn instanceof t3.utils.tree.IndexGroup) {
				populateCollectionMenu(menu);
			} else if (mn instanceof IndexEntryNode) {
				populateItemMenu(menu);
			} else if (mn instanceof ReplicaSetNode) {
				populateOpenMenu(menu);
			} else if (mn instanceof SystemCollectionListNode) {
				addCollectionItemMenuItems(menu);
			} else if (mn instanceof CollectionListNode) {
				addIndexMenuItems(menu);
			} else if (mn instanceof ViewListNode) {
				addViewItemMenuItems(menu);
			} else if (mn instanceof BucketListNode) {
				addBucketItemMenuItems(menu);
			} else if (mn instanceof BucketNode) {
				addBucketMenuItems(menu);
			} else if (mn instanceof FunctionListNode) {
				populateFunctionMenu(menu);
			} else if (mn instanceof FunctionNode) {
				populateUserMenu(menu);
			} else if (mn instanceof UserListNode) {
				populateUsersTabMenu(menu);
			} else if (mn instanceof UserNode) {
				populateGridFsMenu(menu);
			} else if (mn instanceof RoleListNode) {
				populateRolesMenu(menu);
			} else if (mn instanceof RoleNode) {
				populateRoleNodeMenu(menu);
			} else if (mn instanceof HistoryNode) {
				final HistoryNode owk = (HistoryNode) mn;
				t3.utils.gui.ActionMenuItem openHistoryItem = new t3.utils.gui.ActionMenuItem(menu, 0);
				openHistoryItem.setText("Open Collection History");
				openHistoryItem.applyDefaults();
				openHistoryItem.addSelectionListener(new OpenCollectionHistoryListener(this, owk));
			}
		} else {
			addConnectMenuItem(menu);
		}

		// All top-level connections, for Refresh All and the Disconnect entries.
		final List allConnections = getConnectionsFromTree();
		// Replica set members are left out, so the Disconnect entries act on whole connections.
		final Set selectedConnections = Arrays.stream(data)
						.filter(TreeNode.class::isInstance)
						.map(TreeNode.class::cast)
						.filter(node -> !(node instanceof ReplicaSetNode))
						.map(TreeNode::getConnection)
						.collect(Collectors.toSet());

		t3.utils.gui.ActionMenuItem refreshAllItem = new t3.utils.gui.ActionMenuItem(menu, 0);
		refreshAllItem.setText("&Refresh All");
		refreshAllItem.applyDefaults();
		refreshAllItem.setEnabled(!allConnections.isEmpty());
		ShortcutUtils.bindShortcut(refreshAllItem, ActionId.CONNECTION_TREE_REFRESH_ALL);
		refreshAllItem.addSelectionListener(new RefreshAllListener(this));

		// The shared menu items for the selected connections are added before the Disconnect
		// group.
		EmptyValue.getInstance().addMenuItems(menu, selectedConnections, data);

		new MenuItem(menu, SWT.SEPARATOR);

		t3.utils.gui.ActionMenuItem disconnectSelectedItem = new t3.utils.gui.ActionMenuItem(menu, 0);
		// The label is "Disconnect" for exactly one selected connection and "Disconnect Selected"
		// otherwise.
		disconnectSelectedItem.setText((selectedConnections.size() == 1)
						? "Disconnect"
						: "Disconnect Selected");
		disconnectSelectedItem.applyDefaults();
		disconnectSelectedItem.setEnabled(!selectedConnections.isEmpty());
		ShortcutUtils.bindShortcut(disconnectSelectedItem, ActionId.CONNECTION_TREE_DISCONNECT);
		disconnectSelectedItem.addSelectionListener(widgetSelectedAdapter(e -> disconnectSelected()));

		t3.utils.gui.ActionMenuItem disconnectOtherItem = new t3.utils.gui.ActionMenuItem(menu, 0);
		disconnectOtherItem.setText("Disconnect Others");
		disconnectOtherItem.applyDefaults();
		// Disconnect Others needs some, but not all, connections selected. Example: with 3 open
		// and 1 selected it is enabled; with 3 of 3 selected it is not.
		disconnectOtherItem.setEnabled(selectedConnections.size() > 0 &&
						selectedConnections.size() < allConnections.size());
		disconnectOtherItem.addSelectionListener(new DisconnectOthersListener(this, allConnections, selectedConnections));

		t3.utils.gui.ActionMenuItem disconnectAllItem = new t3.utils.gui.ActionMenuItem(menu, 0);
		disconnectAllItem.setText("Disconnect All");
		disconnectAllItem.applyDefaults();
		disconnectAllItem.setEnabled(!allConnections.isEmpty());
		disconnectAllItem.addSelectionListener(new DisconnectAllListener(this, allConnections));
	}

	/**
	 * Disconnects the connections of the selected nodes, then sends the new connection list to the
	 * tab handlers.
	 */
	final void updateSelectionState() {
		refreshConnections(getSelectedData());
		refreshPanels();
	}

	/**
	 * Both handler sets receive the current top-level connections; the list is rebuilt for every
	 * handler.
	 */
	private void refreshPanels() {
		for (t3.eldanex.gui.tabs.TabHandler yj : (Set<t3.eldanex.gui.tabs.TabHandler>) expandListeners) {
			yj.updateConnections(getConnectionsFromTree());
		}

		for (t3.eldanex.gui.tabs.TabHandler yj : (Set<t3.eldanex.gui.tabs.TabHandler>) collapseListeners) {
			yj.updateConnections(getConnectionsFromTree());
		}
	}

	public void refreshAllPanels() {
		refreshPanels();
	}

	/**
	 * Only aggregation and panel controllers among the matched handlers have their composites
	 * disposed; other handler types are collected but left open.
	 */
	public void disposeStalePanels(Connection2 uaay, String s) {
		List panelsToClose = new ArrayList();
		for (t3.eldanex.gui.tabs.TabHandler yj : (Set<t3.eldanex.gui.tabs.TabHandler>) expandListeners) {
			// A result other than -1 means the handler shows something of this connection and name,
			// which marks it for closing; the others stay open.
			if (yj.findConnection(uaay, s) != -1) {
				panelsToClose.add(yj);
			}
		}

		for (t3.eldanex.gui.tabs.TabHandler yj : (Set<t3.eldanex.gui.tabs.TabHandler>) collapseListeners) {
			if (yj.findConnection(uaay, s) != -1) {
				panelsToClose.add(yj);
			}
		}

		for (t3.eldanex.gui.tabs.TabHandler yj : (List<t3.eldanex.gui.tabs.TabHandler>) panelsToClose) {
			if (yj instanceof AggregationController) {
				((AggregationController) yj).getComposite().dispose();
			} else if (yj instanceof PanelController) {
				((PanelController) yj).getComposite().dispose();
			}
		}
	}

	public void forwardItemEvent(Connection2 uaay, DatabaseRef vs_b, NamedEntity ah, String s) {
		// Passes the same connection, database, item and text to every handler of eventPanels.
		eventPanels.forEach((Consumer<t3.eldanex.gui.tabs.TabHandler>) yj -> yj.onItemEvent(uaay, vs_b, ah, s));
	}

	/**
	 * A database reports a null item name, and other named nodes report their database and their
	 * own name. Other kinds of node notify nobody.
	 */
	public void notifyPanelsOfChange(TreeNode mn) {
		if (mn instanceof DatabaseRef) {
			DatabaseRef db = (DatabaseRef) mn;
			allListeners.forEach((Consumer<t3.eldanex.gui.tabs.TabHandler>) yj -> yj.onItemChanged(db.getConnection(), db.getName(), null));
		} else if (mn instanceof NamedEntity) {
			NamedEntity ah = (NamedEntity) mn;
			allListeners.forEach((Consumer<t3.eldanex.gui.tabs.TabHandler>) yj -> yj.onItemChanged(ah.getConnection(), ah.getDatabaseName(), ah.getName()));
		}
	}

	/* --------------- operations that need only the server, through the tree model --------------- */

	/** The selected nodes of one type, in selection order. */
	private <T> List<T> selectedNodesOf(Class<T> type) {
		List<T> list = new ArrayList<>();
		Object[] data = getSelectedData();
		if (data != null) {
			for (Object o : data) {
				if (type.isInstance(o)) {
					list.add(type.cast(o));
				}
			}
		}
		return list;
	}

	/** Checks a database or collection name the user typed; null when it can be used. */
	static String checkItemName(String value, boolean database) {
		// Examples: "" gives "Enter a name"; the database name "my db" is refused for the space;
		// the collection name "system.x" is refused; the collection name "a.b" is accepted, since
		// dots are refused only for databases. Input is checked as typed, and promptName trims the
		// accepted value.
		if (StringUtils.isBlank(value)) {
			return "Enter a name";
		}
		if (database && StringUtils.containsAny(value, "/\\. \"$")) {
			return "A database name cannot contain / \\ . space \" or $";
		}
		if (!database && (value.contains("$") || value.startsWith("system."))) {
			return "A collection name cannot contain $ or start with system.";
		}
		return null;
	}

	/**
	 * Returns the trimmed name, or null when cancelled; OK stays disabled while checkItemName
	 * reports a problem.
	 */
	private static String promptName(String title, String label, String initial, boolean database) {
		InputDialog dialog = new InputDialog(AppWindow.getShell(), title, label, initial,
				value -> checkItemName(value, database));
		return dialog.open() == Window.OK ? dialog.getValue().trim() : null;
	}

	/**
	 * Runs a server operation off the display thread; afterwards refreshes {@code node} (or the
	 * whole tree when null) on the display thread, and shows the error when it failed.
	 */
	private void runServerOperation(String title, ThrowingRunnable task, TreeNode node) {
		Thread thread = new Thread(() -> {
			Throwable failure = null;
			try {
				// Any Throwable, errors included, is caught, logged and later shown, so a failure
				// is never lost on the worker thread.
				task.run();
			} catch (Throwable e) {
				Logger.warn(e, title);
				failure = e;
			}
			final Throwable error = failure;
			runAsync(() -> {
				if (node != null) {
					// invalidate comes before refreshItem so that the node loads its children
					// again instead of showing the old ones.
					node.invalidate();
					refreshItem(node);
				} else {
					treeViewer.refresh();
				}
				if (error != null) {
					MessageBoxes.showError(AppWindow.getShell(), title, error);
				}
			});
		}, "tree: " + title);
		// A daemon thread, so a long operation does not keep the application from exiting.
		thread.setDaemon(true);
		thread.start();
	}

	/** Adds a database (with its first collection) to the connection of the selected node. */
	void addDatabase() {
		// Works from any node below a connection, since only the node's Database is needed.
		Object first = getFirstSelectedData();
		if (!(first instanceof TreeNode) || ((TreeNode) first).getDatabase() == null) {
			return;
		}
		final Database server = ((TreeNode) first).getDatabase();
		String name = promptName("Add Database", "Database name:", "", true);
		if (name == null) {
			return;
		}
		String collection = promptName("Add Database",
				"Name of the first collection (the server keeps a database only while it holds a collection):",
				"", false);
		if (collection == null) {
			return;
		}
		// The connection node is refreshed afterwards, so it lists the new database.
		runServerOperation("Add Database", () -> server.addDatabase(name, collection), server);
	}

	/** Adds a collection to the database of the selected node. */
	void addCollection() {
		// Any node at or below a database selects that database; anything else returns.
		DatabaseRef database = selectedDatabaseRef();
		if (database == null) {
			return;
		}
		String name = promptName("Add Collection", "Collection name:", "", false);
		if (name != null) {
			runServerOperation("Add Collection", () -> database.createCollection(name), database);
		}
	}

	/** Adds a GridFS bucket to the database of the selected node. */
	void addBucket() {
		DatabaseRef database = selectedDatabaseRef();
		if (database == null) {
			return;
		}
		// The dialog suggests "fs" as the bucket name.
		String name = promptName("Add GridFS Bucket", "Bucket name:", "fs", false);
		if (name != null) {
			runServerOperation("Add GridFS Bucket", () -> database.createBucket(name), database);
		}
	}

	/** The database of the first selected node below a database, or null. */
	private DatabaseRef selectedDatabaseRef() {
		Object first = getFirstSelectedData();
		TreeNode node = first instanceof TreeNode ? (TreeNode) first : null;
		// Walks up through the parents; a connection node, or a node above the databases, gives
		// null.
		while (node != null && !(node instanceof DatabaseRef)) {
			node = node.getParent();
		}
		return (DatabaseRef) node;
	}

	/** Drops the selected databases after confirmation. */
	void dropSelectedDatabases() {
		// owningDatabases maps the selection to databases, and anything that is not a DatabaseRef
		// is filtered out.
		List<DatabaseRef> databases = Arrays.stream(DatabaseMenuListener.owningDatabases(getSelectedData()))
				.filter(DatabaseRef.class::isInstance).map(DatabaseRef.class::cast).toList();
		if (databases.isEmpty()) {
			return;
		}
		String names = databases.stream().map(DatabaseRef::getName).collect(Collectors.joining(", "));
		if (!MessageBoxes.askYesNo(AppWindow.getShell(), "Drop " + DateFormatter.pluralize("Database", databases.size() == 1),
				"Drop " + names + "? All its data is deleted.")) {
			return;
		}
		// One confirmation covers all; each drop then runs as its own background operation,
		// refreshing the database's connection node.
		for (DatabaseRef database : databases) {
			runServerOperation("Drop Database", database::drop, database.getConnectionNode());
		}
	}

	/** Drops the selected collections (or views) after confirmation. */
	void dropSelectedCollections() {
		List<CollectionRef> collections = selectedNodesOf(CollectionRef.class);
		// Selected views are wrapped as CollectionRef of type "view", so one drop loop covers
		// both.
		selectedNodesOf(ViewNode.class).forEach(v -> collections.add(new CollectionRef(v.getParent(), v.getName(), "view")));
		if (collections.isEmpty()) {
			return;
		}
		String names = collections.stream().map(CollectionRef::getNamespace).collect(Collectors.joining(", "));
		if (!MessageBoxes.askYesNo(AppWindow.getShell(), "Drop " + DateFormatter.pluralize("Collection", collections.size() == 1),
				"Drop " + names + "? All its documents are deleted.")) {
			return;
		}
		// Each drop refreshes the collection's parent so the dropped node disappears.
		for (CollectionRef collection : collections) {
			runServerOperation("Drop Collection", collection::drop, collection.getParent());
		}
	}

	/** Deletes every document of the selected collections after confirmation. */
	void clearSelectedCollections() {
		// Only collections are cleared; views among the selection are ignored.
		List<CollectionRef> collections = selectedNodesOf(CollectionRef.class);
		if (collections.isEmpty()) {
			return;
		}
		String names = collections.stream().map(CollectionRef::getNamespace).collect(Collectors.joining(", "));
		if (!MessageBoxes.askYesNo(AppWindow.getShell(), "Clear " + DateFormatter.pluralize("Collection", collections.size() == 1),
				"Delete all documents of " + names + "?")) {
			return;
		}
		for (CollectionRef collection : collections) {
			runServerOperation("Clear Collection", collection::clear, collection);
		}
	}

	/** Renames the selected collection within its database. */
	void renameSelectedCollection() {
		// Works on exactly one selected collection.
		List<CollectionRef> collections = selectedNodesOf(CollectionRef.class);
		if (collections.size() != 1) {
			return;
		}
		CollectionRef collection = collections.get(0);
		String name = promptName("Rename Collection", "New name of " + collection.getNamespace() + ":",
				collection.getName(), false);
		// Cancelling or keeping the same name does nothing.
		if (name != null && !name.equals(collection.getName())) {
			// The tab notifications run only after the server rename succeeded; runAsync puts them
			// on the display thread, since the task runs on the worker thread.
			runServerOperation("Rename Collection", () -> {
				collection.rename(name);
				// The open tabs of the collection follow the new name.
				runAsync(() -> {
					appWindow.getTabEvents().fireCollectionRenamed(collection.getConnection(), collection.getDatabaseRef(), collection, name);
					appWindow.getTabRegistry().collectionRenamed(collection.getConnection(), collection.getDatabaseRef(), collection, name);
				});
			}, collection.getParent());
		}
	}

	/** Copies the selected collection, with its indexes, to a new collection of the same database. */
	void duplicateSelectedCollection() {
		// Suggests the name with "_copy" appended; the same name is refused silently. true asks
		// copyTo to include the indexes.
		List<CollectionRef> collections = selectedNodesOf(CollectionRef.class);
		if (collections.size() != 1) {
			return;
		}
		CollectionRef collection = collections.get(0);
		String name = promptName("Duplicate Collection", "Name of the copy:", collection.getName() + "_copy", false);
		if (name != null && !name.equals(collection.getName())) {
			DatabaseRef database = collection.getDatabaseRef();
			runServerOperation("Duplicate Collection", () -> collection.copyTo(database, name, true), database);
		}
	}

	/** Drops the selected GridFS buckets after confirmation. */
	void dropSelectedBuckets() {
		// One confirmation covers all the selected buckets; each is dropped through its database,
		// which is then refreshed.
		List<BucketNode> buckets = selectedNodesOf(BucketNode.class);
		if (buckets.isEmpty() || !MessageBoxes.askYesNo(AppWindow.getShell(), "Drop Bucket",
				"Drop " + buckets.stream().map(BucketNode::getBucketName).collect(Collectors.joining(", ")) + " and all its files?")) {
			return;
		}
		for (BucketNode bucket : buckets) {
			DatabaseRef database = bucket.getDatabaseRef();
			runServerOperation("Drop Bucket", () -> database.dropBucket(bucket.getBucketName()), database);
		}
	}

	/** Drops the selected indexes after confirmation. */
	void dropSelectedIndexes() {
		// Each index is dropped by name through the collection, and its index group is then
		// refreshed.
		List<IndexEntryNode> indexes = selectedNodesOf(IndexEntryNode.class);
		if (indexes.isEmpty() || !MessageBoxes.askYesNo(AppWindow.getShell(), "Drop Index",
				"Drop " + indexes.stream().map(IndexEntryNode::getIndexName).collect(Collectors.joining(", ")) + "?")) {
			return;
		}
		for (IndexEntryNode index : indexes) {
			runServerOperation("Drop Index", () -> index.getCollection().getMongoCollection().dropIndex(index.getIndexName()),
					index.getGroup());
		}
	}

	/** Hides or unhides the selected indexes (collMod), so the planner ignores or uses them. */
	void toggleSelectedIndexesHidden() {
		// Sends collMod per index: {collMod: <collection>, index: {name: <index>, hidden: <the
		// opposite of now>}}. Example: a visible idx_a sends hidden: true under the title Hide
		// Index.
		for (IndexEntryNode index : selectedNodesOf(IndexEntryNode.class)) {
			CollectionRef collection = index.getCollection();
			org.bson.Document command = new org.bson.Document("collMod", collection.getName())
					.append("index", new org.bson.Document("name", index.getIndexName()).append("hidden", !index.isHidden()));
			runServerOperation(index.isHidden() ? "Unhide Index" : "Hide Index",
					() -> collection.getConnection().runCommand(collection.getDatabaseName(), command), index.getGroup());
		}
	}

	/** The connection of the first selected node, or null. */
	Connection2 getSelectedConnection() {
		// Taken from the first selected node only.
		Object first = getFirstSelectedData();
		return first instanceof TreeNode ? ((TreeNode) first).getConnection() : null;
	}

	/** Called when a node is expanded or collapsed: the stats popup closes and the saved state changes. */
	void onTreeExpansionChanged() {
		hideStatsPopup();
		notifyStateChanged();
	}

	/** Shows the status document of the selected connection's server, or of the cluster member given (named in the title). */
	void showServerStatus(AuthMethod member) {
		// Without a member the Database's own getServerStatus is used; with one, serverStatus runs
		// on that member's admin database.
		showServerDocument("Server Status" + (member == null ? "" : " - " + member.getDisplayName()), member == null ? Database::getServerStatus
				: server -> server.getConnection().runCommand(member, "admin", new org.bson.Document("serverStatus", 1)));
	}

	/** Shows the build information of the selected connection's server, or of the cluster member given (named in the title). */
	void showBuildInfo(AuthMethod member) {
		// Without a member the Database's own getServerInfo is used; with one, buildInfo runs on
		// that member's admin database.
		showServerDocument("Server Build Info" + (member == null ? "" : " - " + member.getDisplayName()), member == null ? Database::getServerInfo
				: server -> server.getConnection().runCommand(member, "admin", new org.bson.Document("buildInfo", 1)));
	}

	/**
	 * The command runs on a daemon thread; the resulting document is turned into indented JSON and
	 * shown in a TextViewDialog back on the display thread.
	 */
	private void showServerDocument(String title, Function<Database, org.bson.Document> command) {
		Object first = getFirstSelectedData();
		if (!(first instanceof TreeNode) || ((TreeNode) first).getDatabase() == null) {
			return;
		}
		final Database server = ((TreeNode) first).getDatabase();
		Thread thread = new Thread(() -> {
			String text;
			try {
				// Only RuntimeExceptions are caught here; they become an error dialog and the text
				// dialog is not opened.
				text = command.apply(server).toJson(org.bson.json.JsonWriterSettings.builder().indent(true).build());
			} catch (RuntimeException e) {
				Logger.warn(e, title);
				runAsync(() -> MessageBoxes.showError(AppWindow.getShell(), title, e));
				return;
			}
			runAsync(() -> new TextViewDialog(AppWindow.getShell(), title + " - " + server.getName(), text).open());
		}, "tree: " + title);
		thread.setDaemon(true);
		thread.start();
	}

	/** A resizable read-only text dialog for server documents. */
	private static final class TextViewDialog extends Dialog {
		private final String title;
		private final String text;

		TextViewDialog(org.eclipse.swt.widgets.Shell shell, String title, String text) {
			super(shell);
			this.title = title;
			this.text = text;
			// Adds resizing and maximising to the default dialog style.
			setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
		}

		@Override
		protected void configureShell(org.eclipse.swt.widgets.Shell shell) {
			super.configureShell(shell);
			shell.setText(title);
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite area = (Composite) super.createDialogArea(parent);
			org.eclipse.swt.widgets.Text body = new org.eclipse.swt.widgets.Text(area,
					SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
			body.setText(text);
			org.eclipse.swt.layout.GridData data = new org.eclipse.swt.layout.GridData(SWT.FILL, SWT.FILL, true, true);
			// A preferred first size of 640 by 480; the text then grows with the dialog, since it
			// fills and grabs in both directions.
			data.widthHint = 640;
			data.heightHint = 480;
			body.setLayoutData(data);
			return area;
		}

		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			// A single button with OK's id, labelled Close.
			createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
		}
	}

	/** The tree got the focus: the window's menus follow the tree selection. */
	void onFocusGained() {
		appWindow.updateSelection();
	}

	/** The tree selection changed: the window's menus and the saved tree state follow it. */
	void onSelectionChanged() {
		appWindow.updateSelection();
		notifyStateChanged();
	}

	/**
	 * Renames the selected view. The server cannot rename a view, so the view is created again
	 * under the new name from its definition and the old one is dropped.
	 */
	void renameSelectedView() {
		// Works only on a single named node that has a database.
		Object first = getSingleSelectedData();
		if (!(first instanceof NamedEntity) || ((NamedEntity) first).getDatabaseRef() == null) {
			return;
		}
		NamedEntity view = (NamedEntity) first;
		DatabaseRef database = view.getDatabaseRef();
		String oldName = view.getName();
		String name = promptName("Rename View", "New name of " + database.getName() + "." + oldName + ":", oldName, false);
		if (name == null || name.equals(oldName)) {
			return;
		}
		runServerOperation("Rename View", () -> {
			// Reads the view's definition through listCollections; a missing entry, or one whose
			// type is not "view", aborts before anything is created.
			org.bson.Document info = database.getMongoDatabase().listCollections()
					.filter(new org.bson.Document("name", oldName)).first();
			if (info == null || !"view".equals(info.getString("type"))) {
				throw new IllegalStateException(oldName + " is not a view of " + database.getName());
			}
			org.bson.Document options = info.get("options", org.bson.Document.class);
			// The new view is created first and the old one dropped after it, so a failure between
			// the two leaves both rather than neither.
			database.createView(name, options.getString("viewOn"), options.getList("pipeline", org.bson.Document.class));
			database.getMongoDatabase().getCollection(oldName).drop();
		}, database);
	}

	/** The tree clipboard: what the tree's Copy entries put aside for Paste. */
	public SelectionSummary getClipboard() {
		return clipboard;
	}

	/** Whether anything is selected in the tree. */
	public boolean hasSelection() {
		// A disposed tree gives null data and so false.
		Object[] data = getSelectedData();
		return data != null && data.length > 0;
	}

	/** Whether the tree has the keyboard focus. */
	public boolean isFocused() {
		// Checks disposal first, so it can be called after the tree is gone.
		return !tree.isDisposed() && tree.isFocusControl();
	}

	/** Database menu "Copy All Collections/Views/Buckets": copies what the selected node holds. */
	public void copyAllCollections() {
		performCopyForSelection();
	}

	/** Database menu "Paste Collection": pastes the tree clipboard into the selected node. */
	public void pasteCollection() {
		pasteItems();
	}

	/** Collection menu "Export...": exports the selected collections. */
	public void exportCollection() {
		exportSelectedConnections();
	}

	/** Collection menu "Copy Collection": copies the selected collections for pasting. */
	public void copyCollection() {
		copyCollections();
	}

	/** Collection menu "Add View Here...": a view on the selected collection is made in the aggregation editor. */
	public void createView() {
		appWindow.openAggregationEditor(ShellMenuBuilder.SHELL_MENU);
	}

	/** Index menu "Copy Index": copies the selected indexes for pasting. */
	public void copyIndex() {
		// An active index tab takes the copy; otherwise the tree selection is copied.
		if (appWindow.activeIndexTab() != null) {
			appWindow.activeIndexTab().onCopyIndex();
		} else {
			copyIndexes();
		}
	}

	/** Database menu "Export Collections...": exports the selected items. */
	public void exportCollections() {
		exportSelectedConnections();
	}

	/** The Index menu's state for the tree selection. */
	public IndexMenuState getIndexMenuState() {
		// Index menu flags. The _id_ index can be neither modified nor dropped: canModifyIndex
		// needs one index other than _id_, and canDropIndex refuses any selection containing _id_.
		IndexMenuState state = new IndexMenuState();
		Object[] data = getSelectedData();
		int count = data == null ? 0 : data.length;
		List<IndexEntryNode> indexes = selectedNodesOf(IndexEntryNode.class);
		// onlyIndexes holds when every selected item is an index entry and at least one is
		// selected.
		boolean onlyIndexes = count > 0 && indexes.size() == count;
		Object first = count == 0 ? null : data[0];
		// The collection comes from the first selected node, whether it is a collection, an index
		// folder or an index.
		CollectionRef collection = first instanceof CollectionRef ? (CollectionRef) first
				: first instanceof IndexGroup ? ((IndexGroup) first).getCollection()
				: first instanceof IndexEntryNode ? ((IndexEntryNode) first).getCollection() : null;
		state.multipleSelected = indexes.size() > 1;
		// Edit, Hide and Unhide (IndexMenuListener) need one index of a writable collection.
		state.canAddIndex = collection != null && !collection.isView() && !collection.isReadOnly()
				&& onlyIndexes && indexes.size() == 1;
		state.canModifyIndex = onlyIndexes && indexes.size() == 1 && !"_id_".equals(indexes.get(0).getIndexName());
		state.canCopyIndex = onlyIndexes;
		state.canDropIndex = onlyIndexes && indexes.stream().noneMatch(i -> "_id_".equals(i.getIndexName()));
		// indexVisible is false only when the selection is all indexes and one of them is hidden.
		state.indexVisible = !onlyIndexes || indexes.stream().noneMatch(IndexEntryNode::isHidden);
		return state;
	}

	/** The GridFS menu's state for the tree selection (selected buckets). */
	public IndexMenuState getMenuState() {
		// GridFS menu flags. singleSelection holds for zero or one bucket; copy needs every item
		// to be a bucket on one connection; drop is refused when any bucket is read-only.
		IndexMenuState state = new IndexMenuState();
		Object[] data = getSelectedData();
		int count = data == null ? 0 : data.length;
		List<BucketNode> buckets = selectedNodesOf(BucketNode.class);
		boolean onlyBuckets = count > 0 && buckets.size() == count;
		state.singleSelection = buckets.size() <= 1;
		state.canOpen = onlyBuckets && buckets.size() == 1;
		state.canCopy = onlyBuckets && allSameConnection(data);
		state.canDrop = onlyBuckets && buckets.stream().noneMatch(TreeNode::isReadOnly);
		return state;
	}

	/** Refresh shortcut with a database selected: reloads its folders from the server. */
	void refreshSelectedDatabase() {
		refreshSelectedNode();
	}

	/** Refresh shortcut with a folder selected (Collections, Views...): reloads its items. */
	void refreshSelectedFolder() {
		refreshSelectedNode();
	}

	/** Refresh shortcut with an item selected (collection, view, bucket...): reloads it. */
	void refreshSelectedItem() {
		refreshSelectedNode();
	}

	/** The saved connection behind a tree node, or null when the node has no connection. */
	ConnectionInfo connectionInfoOf(Object node) {
		Connection2 connection = node instanceof TreeNode ? ((TreeNode) node).getConnection() : null;
		return connection == null ? null : connection.getInfo();
	}

	/** Closes the given connections and removes them from the tree. */
	void disconnectConnections(Collection<Connection2> connections) {
		// Iterates over a copy of the argument, so the loop is unaffected if the given collection
		// changes while connections are removed. Each connection is disconnected in the registry,
		// closed, then removed from the tree.
		for (Connection2 connection : new ArrayList<>(connections)) {
			ConnectionRegistry.getInstance().disconnect(connection.getId());
			connection.close();
			removeConnection(connection);
		}
		refreshPanels();
	}

	/** Closes the connections of the selected nodes. */
	void disconnectSelected() {
		// A LinkedHashSet gives each connection once, in selection order.
		Set<Connection2> connections = new LinkedHashSet<>();
		for (TreeNode node : selectedNodesOf(TreeNode.class)) {
			if (node.getConnection() != null) {
				connections.add(node.getConnection());
			}
		}
		disconnectConnections(connections);
	}

	/** Reloads every connection's databases and collections. */
	void refreshAll() {
		// Every connection node is invalidated first, then one viewer refresh reloads them all.
		for (Database server : getDatabaseNodes()) {
			server.invalidate();
		}
		treeViewer.refresh();
		refreshPanels();
	}

	/** Reloads the selected node's children from the server. */
	void refreshSelectedNode() {
		// When the first selected item is not a TreeNode, or nothing is selected, the whole tree
		// is refreshed.
		Object first = getFirstSelectedData();
		if (first instanceof TreeNode) {
			((TreeNode) first).invalidate();
			refreshItem((TreeNode) first);
		} else {
			refreshAll();
		}
	}

	private void refreshObject(Object obj) {
		refreshConnections(new Object[]{obj});
	}

	/**
	 * Disconnects each distinct connection of the given nodes through the connection manager;
	 * replica set members are skipped.
	 */
	private void refreshConnections(Object[] os) {
		Arrays.stream(os)
						.filter(TreeNode.class::isInstance)
						.map(TreeNode.class::cast)
						.filter(node -> !(node instanceof ReplicaSetNode))
						.map(TreeNode::getConnection)
						.collect(Collectors.toSet())
						.forEach(appWindow.getConnectionManager()::disconnect);
	}

	/**
	 * Every listed connection that is not in the selected set is disconnected, then the handlers
	 * receive the new connection list.
	 */
	private void disconnectOthers(List list, Set set) {
		for (Connection2 connection : (List<Connection2>) list) {
			if (!set.contains(connection)) {
				appWindow.getConnectionManager().disconnect(connection);
			}
		}

		refreshPanels();
	}

	public void openSelectedItem2() {
		Object first = getFirstSelectedData();
		if (first instanceof TreeNode) {
			// The first selected node and its connection go to the connection manager's open.
			appWindow.getConnectionManager().open(((TreeNode) first).getConnection(), first);
		}
	}

	/** Expands every node of the tree. */
	public void expandAll() {
		treeViewer.expandAll();
	}

	/** Collapses every node of the tree. */
	public void collapseAll() {
		treeViewer.collapseAll();
	}

	public void showSelectedItemDetails() {
		Object first = getFirstSelectedData();
		// With nothing selected, null goes to showDetails for both the connection and the node.
		Connection2 uaay = first != null ? ((TreeNode) first).getConnection() : null;
		appWindow.getConnectionManager().showDetails(uaay, first);
	}

	/**
	 * Builds a Server Info cascade. On a MULTIPLE cluster with more than one server member,
	 * Charts, Status and Build Info each become a submenu with one entry per member; otherwise
	 * each is one entry for the whole connection.
	 */
	private void addServerInfoMenu(Menu menu) {
		t3.utils.gui.ActionMenuItem mgn = new t3.utils.gui.ActionMenuItem(menu, 64);
		mgn.setText("Server In&fo");
		mgn.applyDefaults();
		Menu menu7 = new Menu(menu);
		mgn.setMenu(menu7);
		TreeNode tu = (TreeNode) getFirstSelectedData();
		// Every server is listed in the submenus, while the count that triggers them includes only
		// ServerAuthMethod entries. Example: three ServerAuthMethod members in MULTIPLE mode give
		// three entries under each submenu.
		List authMethods = tu.getConnection().getServers();
		List serverAuthMethods = (List) authMethods.stream()
						.filter(am -> am instanceof ServerAuthMethod)
						.collect(Collectors.toList());
		if (tu.getConnection().getClusterConnectionMode().equals(ClusterConnectionMode.MULTIPLE) && serverAuthMethods.size() > 1) {
			// menu8 stays null when charts are unavailable; the loop adds chart entries only under
			// the same feature check.
			Menu menu8 = null;
			if (FeatureFlags2.isAvailable(Feature.SERVER_STATUS_CHARTS)) {
				t3.utils.gui.ActionMenuItem mgn1 = new t3.utils.gui.ActionMenuItem(menu7, 64);
				menu8 = new Menu(menu7);
				mgn1.setText("Server Status &Charts");
				mgn1.setMenu(menu8);
			}
			t3.utils.gui.ActionMenuItem mgn3 = new t3.utils.gui.ActionMenuItem(menu7, 64);
			Menu menu9 = new Menu(menu7);
			mgn3.setText("Server Stat&us");
			mgn3.setMenu(menu9);
			t3.utils.gui.ActionMenuItem mgn4 = new t3.utils.gui.ActionMenuItem(menu7, 64);
			Menu menu10 = new Menu(menu7);
			mgn4.setText("Server &Build Info");
			mgn4.setMenu(menu10);
			for (AuthMethod method : (List<AuthMethod>) authMethods) {
				if (FeatureFlags2.isAvailable(Feature.SERVER_STATUS_CHARTS)) {
					MenuItem menuItem2 = new MenuItem(menu8, SWT.PUSH);
					menuItem2.setText(method.getDisplayName());
					menuItem2.addSelectionListener(new ServerStatusChartsListener(this, method));
				}
				MenuItem menuItem3 = new MenuItem(menu9, SWT.PUSH);
				menuItem3.setText(method.getDisplayName());
				menuItem3.addSelectionListener(widgetSelectedAdapter(e -> showServerStatus(method)));
				MenuItem menuItem4 = new MenuItem(menu10, SWT.PUSH);
				menuItem4.setText(method.getDisplayName());
				menuItem4.addSelectionListener(widgetSelectedAdapter(e -> showBuildInfo(method)));
			}
		} else {
			// A single connection: the charts entry, when available, then plain Status and Build
			// Info entries for the whole connection.
			if (FeatureFlags2.isAvailable(Feature.SERVER_STATUS_CHARTS)) {
				MenuItem menuItem = new MenuItem(menu7, SWT.PUSH);
				menuItem.setText("Server Status &Charts");
				menuItem.addSelectionListener(new AppWindowSelectionListener2(this));
			}
			MenuItem menuItem2 = new MenuItem(menu7, SWT.PUSH);
			menuItem2.setText("Server Stat&us");
			menuItem2.addSelectionListener(widgetSelectedAdapter(e -> showServerStatus(null)));
			MenuItem menuItem3 = new MenuItem(menu7, SWT.PUSH);
			menuItem3.setText("Server &Build Info");
			menuItem3.addSelectionListener(widgetSelectedAdapter(e -> showBuildInfo(null)));
		}
	}
}
