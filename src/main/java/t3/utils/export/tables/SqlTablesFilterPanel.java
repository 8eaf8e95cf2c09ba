package t3.utils.export.tables;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.sqlnosql.connection.SqlConnection;
import t3.utils.gui.OptionSelector;
import t3.utils.gui.SearchBox;
import t3.utils.gui.TreeViewPanel;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.store.ManagedPropertyStore;
import t3.utils.store.DefaultStore;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;

/**
 * Shared tree and filter logic for displaying SQL tables
 *
 * Contains table type combo, filtering, tree, tree contents.
 */
public class SqlTablesFilterPanel extends Composite {
    final TreeViewPanel<SqlTreeNode> treeViewer;
    private ConnectionTree connectionTree;
    private Consumer onSelectAll;
    private Consumer onTableAction;
    private Consumer onLoaded;
    private final SearchBox searchBox;
    private final OptionSelector typeCombo;

    public SqlTablesFilterPanel(Composite parent, int style, boolean enableDropDown) {
        super(parent, style);
        this.setLayout(GridLayoutBuilder.withDefaultSpacing().build());

        // Create filter search box and table type selector.
        Composite filterPanel = new Composite(this, SWT.NONE);
        filterPanel.setLayoutData(GridDataBuilder.create().indent(4, 4).grab(true, false).build());
        filterPanel.setLayout(GridLayoutBuilder.create().setNumColumns(2).build());
        // Changes to the search text reach refreshTree through SearchDelayListener.
        searchBox = new FilterTextField(this, filterPanel, "Type here to filter SQL Tables", SWT.SEARCH);
        searchBox.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
        Composite typePanel = new Composite(filterPanel, SWT.NONE);
        typePanel.setLayoutData(GridDataBuilder.create().build());
        typePanel.setLayout(GridLayoutBuilder.withDefaultSpacing().setNumColumns(2).build());
        new Label(typePanel, SWT.NONE).setText("Show:");
        ManagedPropertyStore prefs = DefaultStore.getDefault().prefixed("SqlFilterTable");
        // The combo always starts at ALL, matching ConnectionTree's default type filter.
        typeCombo = new OptionSelector(typePanel, Arrays.asList(TableTypeFilter.values()), TableTypeFilter.ALL,
                (Function<TableTypeFilter, String>) TableTypeFilter::getDisplayString);
        typeCombo.setLayoutData(GridDataBuilder.fill().grab(true, false).build());

        // Create tree view
        treeViewer = new TreeViewPanel(this, SWT.NONE, enableDropDown);
        treeViewer.setLayoutData(GridDataBuilder.fill().grab(true, true).build());
        // Every selection change reports only the selected table nodes. Other node kinds are
        // filtered out in selectedTables.
        treeViewer.onSelectionChanged((Consumer<List>) selected -> {
            if (onSelectAll != null) onSelectAll.accept(selectedTables());
        });
        treeViewer.onDefaultAction((Consumer<List>) selected -> {
            // The default action applies to a single selection only: table nodes go to
            // onTableAction, and any other node toggles expansion.
            if (selected.size() == 1) {
                SqlTreeNode node = (SqlTreeNode) selected.get(0);
                if (node.isExpandable()) {
                    if (onTableAction != null) onTableAction.accept(node.getTableInfo());
                } else {
                    treeViewer.toggleExpanded(node);
                }
            }
        });

        // Set up filter behavior. Handle search text changes.
        searchBox.addSearchListener(new SearchDelayListener(this));

        // Handle table type changes (tables, views, system tables)
        typeCombo.addChangeListener((Consumer<TableTypeFilter>) filter -> {
            // The choice is saved under "sqlFilter" as its display string before the tree is
            // refreshed.
            prefs.putString("sqlFilter", filter.getDisplayString());
            prefs.save();
            refreshTree();
        });

        // Hidden by default, becomes visible when this connection's prefetch fails
        Composite warnRow = new Composite(this, SWT.NONE);
        warnRow.setLayout(GridLayoutBuilder.withDefaultSpacing().setNumColumns(2).build());
        warnRow.setLayoutData(GridDataBuilder.fill().build());
        new Label(warnRow, SWT.NONE).setImage(IconFactory.getImage(IconName.Warning));
        new Label(warnRow, SWT.NONE).setText("Tables could not be prefetched, search will only work over fully expanded nodes.");
        warnRow.setVisible(false);

        // This goes through setLoadedListener, so a later setLoadedListener call replaces this
        // warning handler. asyncExec moves the change onto the UI thread.
        setLoadedListener((Consumer<Boolean>) loaded -> {
            if (!loaded) SwtUtils.asyncExec(warnRow, () -> warnRow.setVisible(true));
        });
    }

    /** Applies search and type filters to the tree and expands matching nodes. */
    final void refreshTree() {
        if (connectionTree != null) {
            connectionTree.setTypeFilter((TableTypeFilter) typeCombo.getSelected());
            // An empty query splits to a single empty term, and leading whitespace gives a leading
            // empty term, e.g. " a b" becomes ["", "a", "b"].
            String query = (String) searchBox.getQuery().orElse("");
            connectionTree.setSearchTerms(Arrays.asList(query.split("\\s+")));

            // Any search text or type filter expands the whole tree; otherwise it is only refreshed
            if (!query.isEmpty() || typeCombo.getSelected() != TableTypeFilter.ALL) {
                // Expansion waits for the prefetch and happens only when all tables are loaded;
                // otherwise the tree is just refreshed.
                connectionTree.getLoadFuture().thenAccept((loaded) -> {
                    if (loaded) {
                        SwtUtils.asyncExec(treeViewer, () -> {
                            // Redraw stays off during expandAll and refresh so the tree repaints
                            // once.
                            treeViewer.getViewer().getControl().setRedraw(false);
                            treeViewer.getViewer().expandAll();
                            treeViewer.getViewer().refresh();
                            treeViewer.getViewer().getControl().setRedraw(true);
                        });
                    } else {
                        // Like the loaded branch, this refresh is moved onto the UI thread.
                        SwtUtils.asyncExec(treeViewer, () -> treeViewer.getViewer().refresh());
                    }
                });
            } else {
                connectionTree.getLoadFuture().thenAccept((loaded) -> {
                    if (loaded) {
                        SwtUtils.asyncExec(treeViewer, () -> {
                            treeViewer.getViewer().getControl().setRedraw(false);
                            treeViewer.getViewer().refresh();
                            treeViewer.getViewer().getControl().setRedraw(true);
                        });
                    } else {
                        SwtUtils.asyncExec(treeViewer, () -> treeViewer.getViewer().refresh());
                    }
                });
            }
        }
    }

    /** Returns the tables of the selected table nodes */
    private List selectedTables() {
        // Non-table nodes are dropped before getTableInfo, which would throw on them.
        return (List) treeViewer.getSelectedNodes().stream()
            .filter(SqlTreeNode::isExpandable)
            .map(SqlTreeNode::getTableInfo)
            .collect(Collectors.toList());
    }

    /** Populates tree for the given connection, reusing the cached tree of that connection. */
    public void setConnection(SqlConnection connection) {
        // The cached tree of this connection is reused, keeping its metadata cache and filters.
        connectionTree = ConnectionTreeRegistry.INSTANCE.forConnection(connection);
        treeViewer.setRoot(connectionTree.createRootNode());
        treeViewer.setVisible(true);
        // Waits first for the viewer to initialise, then for the prefetch result, before
        // expanding.
        treeViewer.getInitFuture().thenAcceptAsync(success -> {
            // If we loaded all tables, expand a single root fully, otherwise expand one level.
            connectionTree.getLoadFuture().thenAcceptAsync(loaded -> {
                if (loaded) {
                    SwtUtils.asyncExec(treeViewer, () -> {
                        // A single root item is expanded fully; several are opened one level deep.
                        if (treeViewer.getViewer().getTree().getItems().length == 1) {
                            treeViewer.getViewer().expandAll();
                        } else {
                            treeViewer.getViewer().expandToLevel(1);
                        }
                    });
                }
                // onLoaded is called for both outcomes, off the UI thread.
                onLoaded.accept(loaded);
            });
        });
    }

    public void clearConnection() {
        // With no tree, refreshTree does nothing. The viewer is hidden only if it is still alive.
        connectionTree = null;
        if (!SwtUtils.isDisposed(treeViewer)) {
            treeViewer.setVisible(false);
        }
    }

    /** Called after a table node is selected with the currently selected tables */
    public void setSelectAllListener(Consumer listener) {
        onSelectAll = listener;
    }

    /** Called with the table of a table node on the tree's default action */
    public void setTableActionListener(Consumer listener) {
        onTableAction = listener;
    }

    /** Called with whether all tables could be prefetched */
    public void setLoadedListener(Consumer listener) {
        onLoaded = listener;
    }
}
