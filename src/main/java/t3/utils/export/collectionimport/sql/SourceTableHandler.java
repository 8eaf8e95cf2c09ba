/*
 * Backs the source-table links. choose reads the tables and views from the source connection's
 * JDBC metadata while a busy cursor shows, then lets the user filter and pick one in a modal
 * dialog. The picked table's catalog, schema and name go to the tab, which is then marked unsaved.
 * clear hands off to the tab. Each table travels as a three-element array: catalog, schema, name.
 */
package t3.utils.export.collectionimport.sql;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.jface.window.Window;

import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.export.ui.TableActions;

/**
 * The links of the source table chooser: "select a table" lists the tables and views of the source
 * connection in a dialog, "unset" clears the source table.
 */
class SourceTableHandler implements TableActions {

    final SqlImportTab tab;

    SourceTableHandler(SqlImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void choose() {
        Shell shell = tab.getShell();
        // Without a source connection there is no metadata to read, so an error is shown and
        // nothing else happens.
        if (tab.sourceConnection == null) {
            MessageBoxes.showError(shell, "SQL Import", "Please select a source SQL connection first.");
            return;
        }
        List<String[]> tables = new ArrayList<>();
        // A one-element array lets the lambda hand the exception back, because it cannot assign a
        // local variable.
        SQLException[] failure = new SQLException[1];
        // BusyIndicator.showWhile runs the lambda on the calling thread before returning, so
        // tables and failure are filled by the next line.
        BusyIndicator.showWhile(shell.getDisplay(), () -> {
            try {
                DatabaseMetaData meta = tab.sourceConnection.getJdbcConnection().getMetaData();
                // The "%" pattern matches every table name in all catalogs and schemas; the result
                // set is closed by try-with-resources.
                try (ResultSet rs = meta.getTables(null, null, "%", new String[] {"TABLE", "VIEW"})) {
                    while (rs.next()) {
                        // MariaDB's driver answers its system schemas' SYSTEM TABLE and SYSTEM VIEW rows too
                        if (List.of("TABLE", "VIEW").contains(rs.getString("TABLE_TYPE"))) {
                            // The order catalog, schema, name matches what setSource and name()
                            // read; catalog or schema may be null depending on the driver.
                            tables.add(new String[] {rs.getString("TABLE_CAT"), rs.getString("TABLE_SCHEM"),
                                    rs.getString("TABLE_NAME")});
                        }
                    }
                }
            } catch (SQLException e) {
                failure[0] = e;
            }
        });
        // On a metadata error no dialog opens and the source is left unchanged.
        if (failure[0] != null) {
            MessageBoxes.showError(shell, "SQL Tables", "Error reading the tables", failure[0]);
            return;
        }
        TableDialog dialog = new TableDialog(shell, tables);
        // selected is set only through okPressed with a valid row, so Cancel or closing the window
        // leaves the source as it is.
        if (dialog.open() == Window.OK && dialog.selected != null) {
            tab.setSource(dialog.selected[0], dialog.selected[1], dialog.selected[2]);
            tab.markUnsaved();
        }
    }

    @Override
    public void clear() {
        tab.clearSource();
    }

    /**
     * Joins the non-empty parts with dots; for example {null, "public", "users"} gives
     * "public.users", and {"", "", "t"} gives "t".
     */
    private static String name(String[] table) {
        StringBuilder name = new StringBuilder();
        for (String part : table) {
            if (part != null && !part.isEmpty()) {
                if (name.length() > 0) {
                    name.append('.');
                }
                name.append(part);
            }
        }
        return name.toString();
    }

    /**
     * Lists the tables with a filter field; a double click or OK picks one.
     */
    private static final class TableDialog extends Dialog {

        private final List<String[]> tables;
        /**
         * Holds the rows currently listed, in list order, so a list index maps back to its table
         * array even while a filter is active.
         */
        private final List<String[]> shown = new ArrayList<>();
        private org.eclipse.swt.widgets.List list;
        String[] selected;

        TableDialog(Shell shell, List<String[]> tables) {
            super(shell);
            this.tables = tables;
        }

        @Override
        protected void configureShell(Shell newShell) {
            super.configureShell(newShell);
            newShell.setText("Select source table");
        }

        @Override
        protected Control createDialogArea(Composite parent) {
            Composite area = (Composite) super.createDialogArea(parent);
            Text filter = new Text(area, SWT.BORDER | SWT.SEARCH);
            filter.setMessage("Filter tables");
            filter.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            list = new org.eclipse.swt.widgets.List(area, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
            GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
            data.widthHint = 400;
            data.heightHint = 300;
            list.setLayoutData(data);
            // Every keystroke in the filter rebuilds the list from the full table set.
            filter.addModifyListener(e -> fill(filter.getText()));
            // DefaultSelection (double click or Enter on a row) goes through the same checks as
            // the OK button.
            list.addListener(SWT.DefaultSelection, e -> okPressed());
            // The first fill with an empty term lists every table.
            fill("");
            return area;
        }

        private void fill(String text) {
            // Matching ignores case and surrounding spaces; "  Ord " matches "sales.orders".
            String term = text.trim().toLowerCase();
            shown.clear();
            list.removeAll();
            for (String[] table : tables) {
                String name = name(table);
                if (term.isEmpty() || name.toLowerCase().contains(term)) {
                    shown.add(table);
                    list.add(name);
                }
            }
        }

        @Override
        protected void okPressed() {
            // With no row selected the dialog stays open rather than closing with nothing picked.
            int index = list.getSelectionIndex();
            if (index < 0) {
                return;
            }
            // The index refers to shown, not to tables, because filtering changes which row sits
            // at each index.
            selected = shown.get(index);
            super.okPressed();
        }

        @Override
        protected void createButtonsForButtonBar(Composite parent) {
            createButton(parent, IDialogConstants.OK_ID, "Select", true);
            createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        }
    }
}
