/*
 * Modal Connection Manager window built on ShellWatcher, showing connections in a
 * FolderFilterPane. In OPEN mode, OK connects every selected connection and closes only if each
 * connect call started. In SELECT mode, OK records the selected element for getSelectedConnection.
 * The context menu adds a submenu that assigns quick-connect shortcuts, saves the registry and
 * redraws the tree. Window bounds and manager state persist through AppPreferences.
 */
package app.utils.connman;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.jspecify.annotations.NonNull;

import app.eldanex.gui.AppWindow;
import t3.sharing.ShareType;
import t3.model.tree.nodes.ConnectionRootNode;
import app.connections.tree.TreeNode;
import t3.utils.keys.ActionId;
import t3.utils.gui.ActionMenuItem;
import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.store.AppPreferences;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.telemetry.AiHelperTelemetry;

public class ConnectionManagerDialog extends ShellWatcher {

    /**
     * Fixed at construction. It decides both the OK button's label and what handleOkPressed does.
     */
    private final DialogMode mode;
    private final ConnectionModel connectionsProvider;
    /**
     * Set only in SELECT mode, when OK is pressed with a selection; it stays null otherwise.
     */
    private ConnectionInfo selectedConnection;

    public ConnectionManagerDialog(final Shell parentShell,
                                   final ConnectionModel connectionsProvider) {
        // Defaults to OPEN mode, in which OK connects rather than selects.
        this(parentShell, connectionsProvider, DialogMode.OPEN);
    }

    public ConnectionManagerDialog(final Shell parentShell,
                                   final ConnectionModel connectionsProvider,
                                   final DialogMode mode) {
        super(parentShell);
        this.connectionsProvider = connectionsProvider;
        this.mode = mode;
        // Blocking means open() does not return until the window closes, so a caller can read
        // getSelectedConnection right after it.
        setBlockOnOpen(true);
        setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.RESIZE | SWT.APPLICATION_MODAL);
        setDialogTitle("Connection Manager");
        // Saved window bounds are keyed by this prefix.
        initBoundsPersistence("ConnectionManagerWindow_", true);
        applyViewSettings(connectionsProvider.getViewSettings());
    }

    @Override
    protected ConnectionFilterPane createMainArea(final Composite parent) {
        // The boolean tells the pane whether the registry holds any connection at all.
        return new FolderFilterPane(this, parent,
                !ConnectionRegistry.getInstance().findConnections(null).isEmpty(),
                ShareType.MONGODB_CONNECTION);
    }

    @Override
    protected void addMenuItems(final Menu menu) {
        super.addMenuItems(menu);

        final List<ConnectionInfo> selection = treePanel.getSelectedConnections();
        final TreeNode root = treePanel.getSelectedNode();
        final boolean rootIsSelected = root != null && root.getValue() instanceof ConnectionRootNode;
        if (selection != null && !selection.isEmpty()) {
            // Counts the distinct shortcuts across the selection. Three connections sharing one
            // shortcut give one entry; two different shortcuts, or one connection with a shortcut
            // and one without, give two.
            final List<ActionId> actionIds = selection.stream()
                .map(ConnectionInfo::getQuickConnectAction)
                .distinct()
                .collect(Collectors.toList());

            // A single distinct shortcut means the whole selection shares it, so the submenu can
            // tick the matching radio item. With more than one, no item is ticked.
            final ActionMenuItem assignItem = createShortcutMenu(
                menu, selection, actionIds.size() == 1, actionIds);
            // The submenu is shown but disabled when editing is off or the connection root node is
            // selected.
            SwtUtils.setEnabled(assignItem, isEditable() && !rootIsSelected);
        }

        addDefaultMenuItems(menu);
    }

    private @NonNull ActionMenuItem createShortcutMenu(
        final Menu menu,
        final List<ConnectionInfo> finalSelection,
        final boolean sameShortcut,
        final List<ActionId> actionIds) {
        new MenuItem(menu, SWT.SEPARATOR);
        final ActionMenuItem assignItem = new ActionMenuItem(menu, SWT.CASCADE);
        assignItem.setText("Assign quick connect shortcut");
        //noinspection ConstantConditions
        assignItem.initialize();

        final Menu assignMenu = new Menu(assignItem);
        assignItem.setMenu(assignMenu);

        final ActionMenuItem noneItem = new ActionMenuItem(assignMenu, SWT.RADIO);
        noneItem.setText("None");
        noneItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            if (!noneItem.getSelection()) {
                //ignore deselection events happening typically when user selects some other menu item
                //sets selected flag to false for this menu item
                return;
            }
            assignShortcut(finalSelection, null);
        }));
        // "None" is ticked only when every selected connection has no shortcut, that is, when the
        // single distinct entry is null.
        noneItem.setSelection(sameShortcut && actionIds.get(0) == null);

        new MenuItem(assignMenu, SWT.SEPARATOR);

        // One radio item is created per quick-connect action. It is labelled with the action's
        // description followed by its first key combination in parentheses.
        for (final ActionId actionId : (List<ActionId>) ConnectionRegistry.quickConnectActions) {
            final ActionMenuItem shortcutItem = new ActionMenuItem(assignMenu, SWT.RADIO);
            shortcutItem.setText(actionId.getDescription() + " ("
                + actionId.formatFirstKeyCombination() + ")");
            shortcutItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
                if (!shortcutItem.getSelection()) {
                    //ignore deselection events happening typically when user selects some other menu item
                    //sets selected flag to false for this menu item
                    return;
                }
                assignShortcut(finalSelection, actionId);
            }));
            // Ticked only when every selected connection already has this action.
            shortcutItem.setSelection(sameShortcut && actionIds.get(0) == actionId);
        }

        new MenuItem(assignMenu, SWT.SEPARATOR);
        final ActionMenuItem whatsThisItem = new ActionMenuItem(assignMenu, SWT.PUSH);
        whatsThisItem.setText("What's this?");
        whatsThisItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> MessageBoxes
                    .showInfo(getShell(), "Assign quick connect shortcut",
                "Quick connect shortcuts allow you to easily connect to one or more connections "
                        + "using a single keyboard shortcut. Just assign one of the 9 available "
                        + "shortcuts to any of your connections.")));
        return assignItem;
    }

    @Override
    protected void handleOkPressed() {
        if (mode == DialogMode.SELECT) {
            // SELECT mode makes no connection. With nothing selected, the dialog stays open and OK
            // does nothing.
            selectedConnection = (ConnectionInfo) getSelectedElement();
            if (selectedConnection != null) {
                setReturnCode(OK);
                close();
            }
        } else {
            // Connect mode stops here when validateSelection rejects the selection, leaving the
            // dialog open.
            if (!validateSelection()) {
                return;
            }
            // The dialog closes only when connectAll reports that every connect call started.
            if (connectAll()) {
                setReturnCode(OK);
                close();
            }
        }
    }

    @Override
    protected String getHelpId() {
        return "cm";
    }

    protected ConnectionModel getConnectionsProvider() {
        return connectionsProvider;
    }

    @Override
    protected void saveState(final Map state, final AppPreferences props) {
        props.setConnectionManagerState(state);
    }

    @Override
    protected Map loadState(final AppPreferences props) {
        return props.getConnectionManagerState();
    }

    @Override
    public int open() {
        // Queued through SwtUtils.runLater before the blocking super.open(). It creates a
        // connection only when the auto-create preference is on and the model has no connections.
        SwtUtils.runLater(() -> {
            if (AppPreferences.getInstance().isAutoCreateConnection()
                    && connectionsProvider.getConnections().isEmpty()) {
                createNewConnection();
            }
        });
        return super.open();
    }

    @Override
    protected void createButtonsForButtonBar(final Composite parentComposite) {
        createShowOnStartupCheckbox(parentComposite);

        createButton(parentComposite, IDialogConstants.OK_ID,
                mode == DialogMode.SELECT ? "Select" : "Connect", true);
        getButton(IDialogConstants.OK_ID).setEnabled(false);
        createButton(parentComposite, IDialogConstants.CANCEL_ID, "Close", false);
    }

    protected void createShowOnStartupCheckbox(final Composite parentComposite) {
        // The button-bar composite is stretched across the dialog, so the filler below can push
        // the buttons to the right edge.
        parentComposite.setLayoutData(GridDataBuilder.defaults()
                .align(SWT.FILL, SWT.CENTER)
                .grab(true, false)
                .build());

        final Button showOnStartupCb = new Button(parentComposite, SWT.CHECK);
        showOnStartupCb.setLayoutData(GridDataBuilder.defaults().build());
        showOnStartupCb.setText("Show on startup");
        showOnStartupCb.setSelection(AppPreferences.getInstance().isShowOnStartup());
        // The checkbox starts from the show-on-startup preference; toggling it is handled by
        // ToggleSelectionListener.
        showOnStartupCb.addSelectionListener(new ToggleSelectionListener(this, showOnStartupCb));

        final Label filler = new Label(parentComposite, SWT.NONE);
        filler.setLayoutData(GridDataBuilder.defaults()
                .align(SWT.FILL, SWT.CENTER)
                .grab(true, false)
                .build());
        // Two extra columns hold the checkbox and the filler. JFace's createButton adds one column
        // per button, so without this step the two controls would wrap onto another row.
        final GridLayout gridLayout = (GridLayout) parentComposite.getLayout();
        gridLayout.numColumns += 2;
        // Equal column widths would force the checkbox and filler to button width, so that setting
        // is turned off.
        gridLayout.makeColumnsEqualWidth = false;
    }

    private boolean connectAll() {
        // Telemetry is logged once per call, before any connection is attempted.
        AiHelperTelemetry.INSTANCE.logOpenedConnectionFromConnectionManagerList();

        for (final ConnectionInfo ci : (List<ConnectionInfo>) treePanel.getSelectedConnections()) {
            final ListenableFuture future = AppWindow
                    .getInstance()
                    .getConnector()
                    .connect(ci.getConnectionId(), true, true);
            // A null future ends the loop and returns false, leaving the dialog open. Connections
            // started earlier in the loop stay tracked.
            if (future == null) {
                return false;
            } else {
                trackConnection(future);
            }
        }
        return true;
    }

    public ConnectionInfo getSelectedConnection() {
        return selectedConnection;
    }

    @Override
    protected ConnectionPresenter getPresenter() {
        // The ConnectionModel passed to the constructor also serves as this dialog's presenter.
        return getConnectionsProvider();
    }

    private void assignShortcut(
        final List<ConnectionInfo> finalSelection, final ActionId actionId) {
        // A null actionId, which comes from the "None" item, clears the shortcut on every selected
        // connection.
        finalSelection.forEach(info -> info.setQuickConnectAction(actionId));
        ConnectionRegistry.getInstance().save();
        // If the registry has no connections left, the columns return to their defaults. Otherwise
        // the current widths and visible columns are reapplied before the view refreshes.
        if (ConnectionRegistry.getInstance().findConnections(null).isEmpty()) {
            treePanel.resetColumns();
        } else {
            treePanel.applyColumns(columnWidths, treePanel.getVisibleColumns());
        }
        treePanel.refreshView();
    }
}
