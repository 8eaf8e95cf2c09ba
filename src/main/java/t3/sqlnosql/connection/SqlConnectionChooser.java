package t3.sqlnosql.connection;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Lets the user pick one of the saved SQL connections; a double click or OK picks it.
 */
public class SqlConnectionChooser extends Dialog {

    private final String title;
    private final List<t3.sqlnosql.connections.SqlConnection> connections;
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
        list.addListener(SWT.DefaultSelection, e -> okPressed());
        return area;
    }

    @Override
    protected void okPressed() {
        int index = list.getSelectionIndex();
        if (index < 0) {
            return;
        }
        selected = connections.get(index);
        super.okPressed();
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, "Select", true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }
}
