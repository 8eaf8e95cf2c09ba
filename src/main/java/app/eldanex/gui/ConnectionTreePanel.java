/*
 * Shows the filtered active connections as a tree, with a toolbar and a context menu for
 * connecting, disconnecting and refreshing. The viewer's input is the nodes list. loadNodes fills
 * it from the window's connection selection through nodeFilter on the first reloadIfChanged, and
 * updateTree rebuilds it in place after each connect, disconnect or refresh. updateTree also
 * applies pending collection selections or selects a given connection. onSelectionChanged keeps
 * the tool items' enabled states in step with the selection before passing the selection to the
 * callback. Constructor flags decide which toolbar and menu items exist at all.
 */
package app.eldanex.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import app.utils.connman.Connection2;
import t3.utils.export.source.ExportContext;
import t3.utils.gui.ActionMenuItem;
import t3.utils.gui.Reloadable;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.keys.ActionId;
import t3.utils.keys.ShortcutListeners;
import t3.utils.keys.ShortcutTable;
import t3.utils.tree.CollectionRef;
import t3.utils.tree.Database;
import t3.utils.tree.ConnectionTreeContentProvider;
import t3.utils.tree.DatabaseRef;
import t3.utils.tree.NodeLabelProvider;
import t3.utils.tree.NodeTreeViewer;
import t3.utils.tree.TreeNode;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;

/**
 * Tree of all active database connections
 */
public class ConnectionTreePanel implements Reloadable {

  /**
   * Each tool item stays null when its flag is false. setItemEnabled ignores null, so the enabling
   * code works with any combination of items.
   */
  private ToolItem connectItem;
  /**
   * These flags default to true and only the second constructor changes them. They also decide
   * which items populateContextMenu builds.
   */
  private boolean connectEnabled = true;
  private ToolItem disconnectItem;
  private boolean disconnectEnabled = true;
  private ToolItem disconnectOthersItem;
  private boolean disconnectOthersEnabled = true;
  private ToolItem disconnectAllItem;
  private boolean disconnectAllEnabled = true;
  private ToolItem refreshItem;
  private boolean refreshEnabled =true;
  private NodeTreeViewer treeViewer;
  private Menu contextMenu;
  /**
   * Receives the structured selection after every selection change, including those made by
   * updateTree through setSelection.
   */
  private final Consumer selectionCallback;
  /**
   * Connection whose node updateTree selects when no pending collection matched.
   */
  private final Connection2 connection;
  /**
   * Holds ExportContext entries naming a connection id, database and collection to preselect.
   * Nothing here clears it, so every updateTree applies it again.
   */
  private List pendingSelections =new ArrayList<>();
  /**
   * The viewer's input. It is refilled in place rather than replaced, so treeViewer.refresh picks
   * up the new entries.
   */
  private final List nodes =new ArrayList<>();
  /**
   * Decides which connections get a node; its result is cast to Boolean, and the default accepts
   * every connection.
   */
  private Function nodeFilter = connection -> true;

  /**
   * Creates the panel with all tool items present
   * @param parent parent composite
   * @param multiSelection true if multi-selection should be allowed in the tree
   * @param treeDepth number of levels to include in the tree
   * @param selectionCallback callback to be invoked when the selection changes
   * @param connection connection that should be selected in the tree
   */
  public ConnectionTreePanel(Composite parent,
		  boolean multiSelection,
      int treeDepth,
      Consumer selectionCallback,
      Connection2 connection) {
    this.selectionCallback = selectionCallback;
    this.connection = connection;
    // Tool items come first. createContextMenu must follow createTree because it reads treeViewer.
    // The tree stays empty until reloadIfChanged sets its input.
    createToolItems(parent);
    createTree(parent, multiSelection, treeDepth);
    createContextMenu();
  }

  /**
   * Creates the panel with the given tool items, preselected collections and connection filter
   * @param parent parent composite
   * @param multiSelection true if multi selection is allowed
   * @param treeDepth number of levels to included in the tree
   * @param selectionCallback callback that should be notified when the selection in the tree changes
   * @param connection connection that should be selected in the tree
   * @param pendingSelection collection reference that should be preselected in the tree
   * @param connectEnabled configure whether the Connect item should be present
   * @param disconnectEnabled configure whether the Disconnect item should be present
   * @param disconnectAllEnabled configure whether the Disconnect All item should be present
   * @param disconnectOthersEnabled configure whether the Disconnect Others item should
   *                                    be present
   * @param refreshEnabled configure whether the Refresh item should be present
   * @param nodeFilter node filter to be applied to the list of connections
   */
  public ConnectionTreePanel(
		  Composite parent,
		  boolean multiSelection,
		  int treeDepth,
		  Consumer<IStructuredSelection> selectionCallback,
		  Connection2 connection,
		  List pendingSelection,
		  boolean connectEnabled,
		  boolean disconnectEnabled,
		  boolean disconnectAllEnabled,
		  boolean disconnectOthersEnabled,
		  boolean refreshEnabled,
		  Function<Connection2, Boolean> nodeFilter) {
    // pendingSelection is stored as given, without a copy. The flags must be set before
    // createToolItems reads them.
    this.selectionCallback = selectionCallback;
    this.connection = connection;
    this.pendingSelections = pendingSelection;
    this.connectEnabled = connectEnabled;
    this.disconnectEnabled = disconnectEnabled;
    this.disconnectAllEnabled = disconnectAllEnabled;
    this.disconnectOthersEnabled = disconnectOthersEnabled;
    this.refreshEnabled = refreshEnabled;
    this.nodeFilter = nodeFilter;
    createToolItems(parent);
    createTree(parent, multiSelection, treeDepth);
    createContextMenu();
  }

  /**
   * Creates the panel with its tool items in a separate composite
   * @param parent parent composite
   * @param multiSelection true if multi selection should be supported
   * @param treeDepth number of levels to include in the tree
   * @param selectionCallback selection callback
   * @param connection connection that should be preselected
   * @param toolBarParent parent composite for the tool items
   */
  public ConnectionTreePanel(Composite parent,
                             boolean multiSelection,
                             int treeDepth,
                             Consumer selectionCallback,
                             Connection2 connection,
                             Composite toolBarParent) {
    this.selectionCallback = selectionCallback;
    this.connection = connection;
    // Only the toolbar goes into toolBarParent; the tree is still placed in parent.
    createToolItems(toolBarParent);
    createTree(parent, multiSelection, treeDepth);
    createContextMenu();
  }

  private void createToolItems(Composite parent) {
    // A toolbar is created even when every flag is false. The item order is Connect, a separator,
    // Disconnect, Disconnect others, Disconnect all, Refresh.
    final ToolBar toolbar = (ToolBar) ToolBarFactory.TOOLBAR.create(parent);
    if (connectEnabled) {
      connectItem = new ToolItem(toolbar, SWT.PUSH);
      connectItem.setText("Connect");
      connectItem.addSelectionListener(new ConnectListener(this));
      connectItem.setImage(IconFactory.getImage(IconName.Connect));
      SwtUtils.addSeparator(toolbar);
    }
    if (disconnectEnabled) {
      disconnectItem = new ToolItem(toolbar, SWT.PUSH);
      disconnectItem.setText("Disconnect");
      disconnectItem.setImage(IconFactory.getImage(IconName.Disconnect));
      disconnectItem.addSelectionListener(new ActionSelectListener(this));
    }
    if (disconnectOthersEnabled) {
      disconnectOthersItem = new ToolItem(toolbar, SWT.PUSH);
      disconnectOthersItem.setText("Disconnect others");
      disconnectOthersItem.setImage(IconFactory.getImage(IconName.DisconnectOthers));
      disconnectOthersItem.addSelectionListener(new RunActionListener(this));
    }
    if (disconnectAllEnabled) {
      disconnectAllItem = new ToolItem(toolbar, SWT.PUSH);
      disconnectAllItem.setText("Disconnect all");
      disconnectAllItem.setImage(IconFactory.getImage(IconName.DisconnectAll));
      disconnectAllItem.addSelectionListener(new NavigateSelectionListener(this));
    }
    // Both disconnect items start disabled because nothing is selected yet. Disconnect all and
    // Refresh start enabled until updateTree or onSelectionChanged adjusts them.
    setItemEnabled(disconnectItem, false);
    setItemEnabled(disconnectOthersItem, false);
    if (refreshEnabled) {
      refreshItem = new ToolItem(toolbar, SWT.PUSH);
      refreshItem.setText("Refresh");
      refreshItem.setImage(IconFactory.getImage(IconName.Refresh));
      refreshItem.addSelectionListener(new RefreshToolItemListener(this));
    }
  }

  private void setItemEnabled(ToolItem item, boolean enabled) {
    if (item == null) {
      return;
    }
    item.setEnabled(enabled);
  }

  /**
   * Returns null when the tree is disposed. Otherwise it returns the data of each selected item,
   * which is an empty array when nothing is selected.
   */
  private Object[] getSelectedData() {
    Tree tree = treeViewer.getTree();
    if (tree.isDisposed()) {
      return null;
    }
    TreeItem[] selection = tree.getSelection();
    if (selection == null) {
      return null;
    }
    return Arrays.stream(selection).map(TreeItem::getData).toArray();
  }

  /**
   * Returns null both for a disposed tree and for an empty selection.
   */
  private Object getFirstSelectedData() {
    Object[] data = getSelectedData();
    if (data == null || data.length == 0) {
      return null;
    }
    return data[0];
  }

  private void createContextMenu() {
    Tree tree = treeViewer.getTree();
    // The menu starts empty; populateContextMenu fills it.
    contextMenu = new Menu(tree.getShell(), SWT.POP_UP);
    tree.setMenu(contextMenu);
    contextMenu.addMenuListener(new MenuShownListener(this));
  }

  final void populateContextMenu() {
    // Old items are disposed first, so repeated calls rebuild the menu instead of piling up
    // duplicates.
    for (MenuItem item : contextMenu.getItems()) {
      item.dispose();
    }
    if (connectEnabled) {
        ActionMenuItem connectMenuItem = new ActionMenuItem(contextMenu, SWT.NONE);
        connectMenuItem.setText("Connect");
        connectMenuItem.setImage(IconFactory.getImage(IconName.Connect));
        // Connect needs no selection, so it is enabled whatever the tree state.
        connectMenuItem.setEnabled(true);
        connectMenuItem.addSelectionListener(new ConnectSelectionListener(this));
        new ActionMenuItem(contextMenu, SWT.SEPARATOR);
    }
    IStructuredSelection selection = treeViewer.getStructuredSelection();
    if (disconnectEnabled) {
      ActionMenuItem disconnectMenuItem = new ActionMenuItem(contextMenu, SWT.NONE);
      disconnectMenuItem.setText("Disconnect");
      disconnectMenuItem.setImage(IconFactory.getImage(IconName.Disconnect));
      disconnectMenuItem.setEnabled(!selection.isEmpty());
      disconnectMenuItem.addSelectionListener(new ClosePanelListener(this));
    }
    if (disconnectOthersEnabled) {
      ActionMenuItem disconnectOthersMenuItem = new ActionMenuItem(contextMenu, SWT.NONE);
      disconnectOthersMenuItem.setText("Disconnect others");
      disconnectOthersMenuItem.setImage(IconFactory.getImage(IconName.DisconnectOthers));
      // Requires a selection and more than one entry in nodes. The toolbar rule in
      // onSelectionChanged differs: it compares the input size with the selection size.
      disconnectOthersMenuItem.setEnabled(!selection.isEmpty() && nodes.size() > 1);
      disconnectOthersMenuItem.addSelectionListener(new DisconnectOthersMenuListener(this));
    }
    if (disconnectAllEnabled) {
      ActionMenuItem disconnectAllMenuItem = new ActionMenuItem(contextMenu, SWT.NONE);
      disconnectAllMenuItem.setText("Disconnect all");
      disconnectAllMenuItem.setImage(IconFactory.getImage(IconName.DisconnectAll));
      disconnectAllMenuItem.setEnabled(!selection.isEmpty());
      disconnectAllMenuItem.addSelectionListener(new DisconnectAllMenuListener(this));
    }
    if (refreshEnabled) {
      ActionMenuItem refreshMenuItem = new ActionMenuItem(contextMenu, SWT.NONE);
      refreshMenuItem.setText("Refresh");
      refreshMenuItem.setImage(IconFactory.getImage(IconName.Refresh));
      refreshMenuItem.setEnabled(!selection.isEmpty());
      refreshMenuItem.addSelectionListener(new RefreshSelectionListener2(this));
      // Shows the same accelerator that createTree's key listener maps to refresh.
      refreshMenuItem.setAccelerator(ActionId.CONNECTION_TREE_REFRESH_ALL.getFirstAccelerator());
    }
  }

  private void createTree(Composite parent, boolean multiSelection, int treeDepth) {
    // The tree sits in its own zero-margin composite that grabs all free space in parent.
    Composite treeGroup = new Composite(parent, SWT.NONE);
    treeGroup.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).create());
    treeGroup.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create());
    Tree tree;
    if (multiSelection) {
      tree = (Tree) ToolBarFactory.MULTI_SELECTION_TREE.create(treeGroup);
    } else {
      tree = (Tree) ToolBarFactory.SINGLE_SELECTION_TREE.create(treeGroup);
    }
    tree.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).span(2, 1).create());
    treeViewer = new ConnectionTreeViewer(this, tree);
    // treeDepth limits how many levels the content provider offers.
    ConnectionTreeContentProvider contentProvider = new ConnectionTreeContentProvider(treeViewer, treeDepth);
    treeViewer.setContentProvider(contentProvider);
    NodeLabelProvider labelProvider = new NodeLabelProvider();
    treeViewer.setLabelProvider(new DelegatingStyledCellLabelProvider(labelProvider));
    // Level 2 expands top-level entries so their direct children are visible when the input is
    // set.
    treeViewer.setAutoExpandLevel(2);
    // Double-click only expands the first selected element and never collapses it.
    treeViewer.addDoubleClickListener(e -> {
      IStructuredSelection selection = (IStructuredSelection) e.getSelection();
      if (selection == null || selection.isEmpty()) {
        return;
      }
      treeViewer.setExpandedState(selection.getFirstElement(), true);
    });
    treeViewer.addSelectionChangedListener(e -> onSelectionChanged());
    ShortcutTable shortcutTable = new ShortcutTable();
    // The shortcut works only while the Refresh tool item exists and is enabled, so with
    // refreshEnabled false the key does nothing.
    shortcutTable.builderForShortcut(ActionId.CONNECTION_TREE_REFRESH_ALL)
        .enabledWhen(ignored -> refreshItem != null && refreshItem.getEnabled())
        .perform(this::refresh);
    tree.addKeyListener(ShortcutListeners.keyListener(shortcutTable));
  }

  public void dispose() {
    // Only the tree widget is disposed; the toolbar and the tree's composite are not touched here.
    treeViewer.getTree().dispose();
  }

  @Override
  public void reloadIfChanged() {
    // Skips reloading when the tree already shows the current connections; the viewer's input is
    // the node list itself, so the connections are compared instead.
    List<Connection2> current = ((List<Connection2>) AppWindow.getInstance().getConnectionSelection()
        .getConnections())
        .stream()
        .filter(candidate -> (Boolean) nodeFilter.apply(candidate))
        .toList();
    // List.equals is order-sensitive, so the same connections in another order count as a change
    // and rebuild the tree.
    if (treeViewer.getInput() != null
        && current.equals(connectionNodes().stream().map(Database::getConnection).toList())) {
      return;
    }
    // The first load appends to the empty list and sets the input; later loads rebuild in place.
    if (treeViewer.getInput() == null) {
      loadNodes();
      updateTree(false, connection);
    } else {
      updateTree(true, connection);
    }
  }

  /**
   * The connection nodes of the list; the content provider adds the Starred node to the same list.
   */
  private List<Database> connectionNodes() {
    return ((List<?>) nodes).stream().filter(Database.class::isInstance).map(Database.class::cast).toList();
  }

  private void loadNodes() {
    // Appends without clearing, so it relies on nodes being empty; reloadIfChanged calls it only
    // while the viewer has no input.
    AppWindow.getInstance().getConnectionSelection()
        .getConnections()
        .stream()
        .filter(candidate -> (Boolean) nodeFilter.apply(candidate))
        .map(Database::new).forEach(nodes::add);
    // Using the list itself as input lets updateTree reuse it with a plain refresh.
    treeViewer.setInput(nodes);
  }

  private void updateTree(boolean reload, Connection2 connection) {
    // With reload, nodes is cleared and refilled from the filtered connections the same way
    // loadNodes fills it. Without reload, only the selection and item states are recomputed.
    if (reload) {
      nodes.clear();
      AppWindow.getInstance().getConnectionSelection()
              .getConnections()
              .stream()
              .filter(candidate -> (Boolean) nodeFilter.apply(candidate))
              .map(Database::new).forEach(nodes::add);
      treeViewer.refresh();
    }
    treeViewer.getTree().setFocus();
    List selection = new ArrayList<>();
    if (!pendingSelections.isEmpty()) {
      // Each pending ExportContext is matched by connection id against the connection nodes. A
      // missing database or collection is skipped without notice.
      for (ExportContext pendingSelection : (List<ExportContext>) pendingSelections) {
        for (Database node : connectionNodes()) {
          Connection2 nodeConnection = node.getConnection();
          if (pendingSelection.getConnectionId().equals(nodeConnection.getId())) {
            DatabaseRef databaseNode = node.findDatabase(pendingSelection.getDatabase());
            if (databaseNode != null) {
              // Children are loaded with a callback that does nothing, so findCollection has
              // collections to search.
              databaseNode.loadChildren(element -> {});
              CollectionRef collection = databaseNode.findCollection(pendingSelection.getCollection());
              if (collection != null) {
                selection.add(collection);
              }
            }
          }
        }
      }
    }
    // Disconnect all depends only on whether nodes has entries, whatever is selected.
    setItemEnabled(disconnectAllItem, !nodes.isEmpty());
    // Matched collections take priority and are revealed; otherwise the node for the given
    // connection is selected. Example: disconnectSelected passes null, and no node equals null, so
    // Disconnect, Disconnect others and Refresh end disabled unless a pending collection matched.
    if (!selection.isEmpty()) {
      setItemEnabled(disconnectItem, true);
      setItemEnabled(disconnectOthersItem, nodes.size() > 1);
      // setSelection notifies the listener added in createTree, so onSelectionChanged also runs
      // and calls selectionCallback.
      treeViewer.setSelection(new StructuredSelection(selection), true);
      setItemEnabled(refreshItem, true);
    } else {
      Database selectedConnection = connectionNodes().stream()
          .filter(t -> t.getConnection().equals(connection))
          .findFirst()
          .orElse(null);
      if (selectedConnection != null) {
        setItemEnabled(disconnectItem, true);
        setItemEnabled(disconnectOthersItem, nodes.size() > 1);
        treeViewer.setSelection(new StructuredSelection(selectedConnection));
        setItemEnabled(refreshItem, true);
      } else {
        setItemEnabled(disconnectItem, false);
        setItemEnabled(disconnectOthersItem, false);
        setItemEnabled(refreshItem, false);
      }
    }
  }

  public void onSelectionChanged() {
    IStructuredSelection selection = treeViewer.getStructuredSelection();
    // The input is the nodes list, so its size counts every top-level entry.
    List input = (List) treeViewer.getInput();
    setItemEnabled(disconnectAllItem, input != null && !input.isEmpty());
    if (selection.isEmpty()) {
      setItemEnabled(disconnectItem, false);
      setItemEnabled(disconnectOthersItem, false);
      setItemEnabled(refreshItem, false);
    } else {
      setItemEnabled(disconnectItem, true);
      // Enabled only when some entry remains unselected. Example: three entries with one selected
      // gives 3 > 1, so it is enabled; two entries both selected gives 2 > 2, so it is disabled.
      // Selected children also count toward the selection size.
      setItemEnabled(disconnectOthersItem, input.size() > selection.size());
      setItemEnabled(refreshItem, true);
    }
    // The callback runs last, after the tool items reflect the new selection.
    selectionCallback.accept(selection);
  }

  /**
   * Getter for {@link #treeViewer}
   * @return see {@link #treeViewer}
   */
  public NodeTreeViewer getTreeViewer() {
    return treeViewer;
  }

  /**
   * Return the current tree selection
   * @return the current tree selection
   */
  public IStructuredSelection getSelection() {
    return treeViewer.getStructuredSelection();
  }

  final void connect() {
    Connection2 connection = AppWindow.getInstance().getConnectionManager().connect(true);
    // A null result from the connection manager leaves the tree as it is.
    if (connection != null) {
      // This already selects the new connection's node; the lines below also expand it one level
      // and reveal it.
      updateTree(true, connection);
      // Select newly added connection
      Database newConnectionNode = connectionNodes().stream().filter(node -> node.getConnection().equals(connection)).findFirst().orElse(null);
      if (newConnectionNode != null) {
        treeViewer.expandToLevel(newConnectionNode, 1, true);
        treeViewer.setSelection(new StructuredSelection(newConnectionNode), true);
      }
    }
  }

  final void disconnectSelected() {
    // Each selected node maps to its connection, and the set ensures each connection is
    // disconnected once. Example: two selected nodes under one connection give a single
    // disconnect.
    Set connections = ((List<TreeNode>) treeViewer.getStructuredSelection()
        .toList())
        .stream()
        .map(TreeNode::getConnection)
        .collect(Collectors.toSet());
    for (Connection2 connection : (Set<Connection2>) connections) {
      AppWindow.getInstance().getConnectionManager().disconnect(connection);
    }
    // Passing null selects no connection node afterwards.
    updateTree(true, null);
  }

  final void disconnectOthers() {
    // Uses every connection of the connection selection, not only those passing nodeFilter, so
    // connections hidden from this tree are disconnected too.
    List connections = AppWindow.getInstance().getConnectionSelection().getConnections();
    // The selection is captured before updateTree clears and rebuilds nodes.
    List selection = treeViewer.getStructuredSelection().toList();
    Set selectedConnections = ((List<TreeNode>) selection).stream().map(TreeNode::getConnection).collect(Collectors.toSet());
    for (Connection2 connection : (List<Connection2>) connections) {
      if (!selectedConnections.contains(connection)) {
        AppWindow.getInstance().getConnectionManager().disconnect(connection);
      }
    }
    updateTree(true, null);
    // The captured selection is applied again. onSelectionChanged is then called explicitly to
    // update the tool items and notify the callback.
    treeViewer.setSelection(new StructuredSelection(selection));
    onSelectionChanged();
  }

  final void disconnectAll() {
    // Like disconnectOthers, this walks the unfiltered connection list.
    for (Connection2 connection : (List<Connection2>) AppWindow.getInstance().getConnectionSelection().getConnections()) {
      AppWindow.getInstance().getConnectionManager().disconnect(connection);
    }
    updateTree(true, null);
  }

  final void refresh() {
    Object data = getFirstSelectedData();
    // Only the first selected element is refreshed, and only when its data is a TreeNode.
    if (data instanceof TreeNode treeNode) {
      // The connection manager receives a task that rebuilds the tree and reselects this node's
      // connection; the manager decides when the task runs.
      Runnable task = () -> updateTree(true, treeNode.getConnection());
      AppWindow.getInstance().getConnectionManager().refresh(treeNode.getConnection(), data, task);
    }
  }
}
