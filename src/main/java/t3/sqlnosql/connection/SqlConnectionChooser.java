/*
 * Modal picker over the saved SQL connections, whose list rows follow the connections list index
 * for index. The Select button, a double click and Enter all go through okPressed, which records
 * the selected connection before closing. Add and Edit open the SQL connection editor and store
 * the result, while Delete goes through the connection manager. After each of the three, the
 * dialog rereads the store and rebuilds the rows.
 */
package t3.sqlnosql.connection;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.connections.tree.SqlConnectionEditor;
import app.utils.connman.ConnectionManager;
import t3.sqlnosql.connections.SqlConnectionStore;

/**
 * Lets the user pick one of the saved SQL connections; a double click or OK picks it. Add, Edit
 * and Delete make, change and remove saved connections through the SQL connection editor.
 */
public class SqlConnectionChooser extends Dialog {

    /**
     * Offsets from CLIENT_ID keep these ids apart from OK and Cancel.
     */
    static final int ADD_ID = IDialogConstants.CLIENT_ID + 1;
    static final int EDIT_ID = IDialogConstants.CLIENT_ID + 2;
    static final int DELETE_ID = IDialogConstants.CLIENT_ID + 3;

    private final String title;
    /**
     * Replaced by the store's current list on every reload, so after that it no longer holds the
     * list passed in.
     */
    private List<t3.sqlnosql.connections.SqlConnection> connections;
    private org.eclipse.swt.widgets.List list;
    private t3.sqlnosql.connections.SqlConnection selected;

    public SqlConnectionChooser(Shell shell, String title, List<t3.sqlnosql.connections.SqlConnection> connections) {
        super(shell);
        this.title = title;
        this.connections = connections;
    }

    /** The connection picked, or null. */
    public t3.sqlnosql.connections.SqlConnection getSelected() {
        return selected;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        list = new org.eclipse.swt.widgets.List(area, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = 400;
        data.heightHint = 250;
        list.setLayoutData(data);
        for (t3.sqlnosql.connections.SqlConnection connection : connections) {
            list.add(connection.getName() + "  (" + connection.getUrl() + ")");
        }
        // DefaultSelection fires on a double click and on Enter in the list.
        list.addListener(SWT.DefaultSelection, e -> okPressed());
        return area;
    }

    /** Lists the saved connections again, selecting the given one. */
    private void reload(t3.sqlnosql.connections.SqlConnection select) {
        connections = SqlConnectionStore.getInstance().getConnections();
        list.removeAll();
        for (t3.sqlnosql.connections.SqlConnection connection : connections) {
            list.add(connection.getName() + "  (" + connection.getUrl() + ")");
        }
        // indexOf uses the saved connections' id-based equality. Null, or a connection no longer
        // stored, gives -1 and leaves no row selected.
        list.setSelection(connections.indexOf(select));
    }

    @Override
    protected void buttonPressed(int buttonId) {
        int index = list.getSelectionIndex();
        // Read before any button is handled, so Edit and Delete act on the row selected when they
        // were pressed.
        t3.sqlnosql.connections.SqlConnection chosen = index < 0 ? null : connections.get(index);
        if (buttonId == ADD_ID) {
            t3.sqlnosql.connections.SqlConnection connection = new t3.sqlnosql.connections.SqlConnection();
            // The editor fills in the new connection, and Cancel drops it without storing it.
            if (new SqlConnectionEditor(getShell(), connection).open() == Window.OK) {
                SqlConnectionStore.getInstance().add(connection);
                reload(connection);
            }
        } else if (buttonId == EDIT_ID && chosen != null) {
            if (new SqlConnectionEditor(getShell(), chosen).open() == Window.OK) {
                // The edited connection is handed to the store again through add and is then
                // reselected.
                SqlConnectionStore.getInstance().add(chosen);
                reload(chosen);
            }
        } else if (buttonId == DELETE_ID && chosen != null) {
            // The manager is given the dialog's shell. Afterwards the list is reread with nothing
            // selected, whether or not the delete went ahead.
            ConnectionManager.getInstance().deleteConnections(List.of(chosen), getShell());
            reload(null);
        } else {
            // Edit or Delete with no row selected also lands here, where the base dialog reacts
            // only to OK and Cancel.
            super.buttonPressed(buttonId);
        }
    }

    @Override
    protected void okPressed() {
        int index = list.getSelectionIndex();
        // With no row selected the dialog stays open and selected keeps its value.
        if (index < 0) {
            return;
        }
        selected = connections.get(index);
        super.okPressed();
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, ADD_ID, "&Add...", false);
        createButton(parent, EDIT_ID, "&Edit...", false);
        createButton(parent, DELETE_ID, "&Delete", false);
        createButton(parent, IDialogConstants.OK_ID, "Select", true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }
}
