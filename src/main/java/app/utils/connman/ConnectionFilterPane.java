/*
 * Adds a filter bar to the connection tree: a search box, an optional folder combo and a
 * match-count label. The presenter built in createPresenter handles filtering, selection and
 * expansion. The public select, expand and refresh methods only convert their arguments and
 * delegate to it. Each filter edit refreshes the tree and then updates its selection, and Escape
 * anywhere in the shell clears an active filter.
 */
package app.utils.connman;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TreeColumn;

import t3.sharing.ShareType;
import app.connections.tree.ConnectionCache;
import app.utils.FeatureFlags;
import t3.utils.gui.FilterListener;
import t3.utils.gui.FilterTextBox;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;

public abstract class ConnectionFilterPane extends ConnectionTree {

    private FilterTextBox filterText;
    Combo folderCombo;
    /**
     * Assigned only in createPresenter, which also returns the same object as the ConnectionCache,
     * so both views of the presenter are one instance.
     */
    BookmarkOwner presenter;

    /*
     * Label to display the match count number.
     */
    private Label matchCountLabel;

    public ConnectionFilterPane(final Composite composite, final boolean filename,
                                final ShareType shareType) {
        super(composite, filename, shareType);
        // presenter is assigned only in createPresenter, so that override must have run before
        // configure is called here. populateFolders also depends on createFilterBar having made
        // the combo, and it skips its work when the combo is absent.
        populateFolders();
        presenter.configure(true, "Connection Manager");
    }

    private void populateFolders() {
        if (!SwtUtils.isNullOrDisposed(folderCombo)) {
            // Index 0 already holds "Show all folders", added in createFilterBar. The stored
            // folders follow it, and select(0) starts on the show-all entry.
            FolderStore.getFolders().forEach(folder -> folderCombo.add(folder.getName()));
            folderCombo.select(0);
        }
    }

    @Override
    protected Composite createFilterBar(final Composite parent) {
        String help = "Click here to filter connections";
        String tip = "Filter connections by name or by server.";
        // Four columns fit the filter box, the optional label and combo, and the count label on
        // one row. Without team sharing, only two of them are filled.
        int columnCount = 4;
        Composite filterPane = new Composite(parent, SWT.NONE);
        filterPane.setLayout(GridLayoutBuilder.create().margins(5, 5, 8, 4).numColumns(columnCount).build());
        filterPane.setLayoutData(
                GridDataBuilder.fillDefaults().grab(true, false).build());
        filterText = new ConnectionFilterText(this, filterPane, help, SWT.SEARCH);
        filterText.setToolTipText(tip);
        filterText.setLayoutData(
                    GridDataBuilder.fillDefaults().grab(true, false).build());
        // The listeners run in the order they were added: the tree is refreshed before its
        // selection is updated against the new filter.
        filterText.addFilterListener((FilterListener) this::refreshTreeView);
        filterText.addFilterListener((FilterListener) this::updateTreeSelection);
        // The listener is registered on the whole shell, so Escape is caught wherever focus is,
        // not only in the filter box.
        getShell().addTraverseListener(event -> handleEscape(event, filterText));

        if (FeatureFlags.TEAM_SHARING.isEnabled()) {
                Label label = new Label(filterPane, SWT.NONE);
                label.setText("Show connections from: ");
                label.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER)
                        .grab(false, false).build());

                // The combo exists only when team sharing is enabled. Otherwise folderCombo stays
                // null, which populateFolders checks for.
                folderCombo = (Combo) ToolBarFactory.COMBO.create(filterPane);
                folderCombo.add("Show all folders");
                folderCombo.addSelectionListener(new FolderSelectionListener(this));
        }

        /*
         * Let's create a placeHolder holding the label which displays
         * the count number. We'll deal with it later.
         */
        matchCountLabel = new Label(filterPane, SWT.NONE);

        return super.createFilterBar(parent);
    }

    /*
     * A SelectionListener for the columns.
     */
    @Override
    protected void addSortListener(final TreeColumn column, final SortColumn order) {
        column.addSelectionListener(new SortListener(this, order, column));
    }

    @Override
    protected ConnectionCache createPresenter(final ShareType shareType) {
        presenter = new ConnectionPresenterImpl(this, treeViewer, filterText,
                shareType);
        return (ConnectionCache) presenter;
    }

    @Override
    protected void setInitialFocus() {
        filterText.setFocus();
    }

    public void updateMatchCount() {
        SwtUtils.runIfAlive(matchCountLabel, (Runnable) () -> {
            int matchCount = presenter.getMatchCount();

            // Example: a count of 1 shows "1 match", while 0 or 3 show "0 matches" or "3 matches".
            matchCountLabel.setText(matchCount + (matchCount == 1 ? " match" : " matches"));

            // Laying out the parent again lets the label resize to its new text, which may be
            // wider than before.
            matchCountLabel.getParent().layout(true, true);
        });
    }

    private void handleEscape(final TraverseEvent event, final FilterTextBox o) {
        // Escape is consumed only while a filter is active. With an empty filter the event is left
        // alone and keeps its usual effect.
        if (!SwtUtils.isNullOrDisposed(o)
                && event.character == SWT.ESC
                && o.getFilterText().isPresent()) {
            o.clearFilter();
            treeViewer.refresh();
            // Focus moves to the tree after the filter is cleared, so the user can keep navigating
            // the list.
            treeControl.setFocus();

            event.doit = false; // keep Escape from closing the dialog
        }
    }

    public final BookmarkOwner getPresenter() {
        return presenter;
    }

    public void selectConnection(final ConnectionHandle handle) {
        selectConnections(Collections.singletonList(handle));
    }

    public void selectConnections(final Collection<? extends ConnectionHandle> connections) {
        // Handles become UUID strings collected into a set, so duplicate handles collapse into one
        // id before the presenter selects by id.
        presenter.selectByIds(connections.stream()
                .map(ConnectionHandle::getUuid)
                .map(UUID::toString)
                .collect(Collectors.toSet()));
    }

    public void selectIds(final Set<String> uuids) {
        presenter.setSelectedIds(uuids);
    }

    public void expandIds(final Set<String> uuids) {
        presenter.setExpandedIds(uuids);
    }

    public void refreshTree() {
        presenter.refresh();
    }

}
