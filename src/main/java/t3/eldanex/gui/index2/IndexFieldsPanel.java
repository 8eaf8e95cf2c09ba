/*
 * Builds and drives the indexed-fields editor of an index dialog: a field-name combo with
 * autocomplete, an index-type combo, an add/remove toolbar and a two-column table behind a
 * FieldTableViewer. Table items carry DocumentEventListener entries. Adding, removing, reordering
 * by drag or changing a type ends in saveTo, which rebuilds a DocumentRoot from the table rows in
 * display order, stores it in the host's index info and notifies the host. createControl must run
 * first, because it sets host and creates every widget the other methods touch. In view-only mode
 * no editing, drag, drop or context menu is installed, and refresh disposes the combos and the
 * toolbar.
 */
package t3.eldanex.gui.index2;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.index.editing.ComboEditingSupport;
import t3.eldanex.gui.index.model.IndexEditor;
import t3.eldanex.gui.index.validation.IndexType;
import org.eclipse.jface.fieldassist.AutoCompleteField;
import org.eclipse.jface.fieldassist.ComboContentAdapter;
import org.eclipse.jface.viewers.FocusCellOwnerDrawHighlighter;
import dbdoc.utils.document.DocumentEventListener;
import dbdoc.utils.document.DocumentRoot;
import t3.utils.gui.ColumnActivationStrategy;
import t3.utils.gui.FontFactory;
import t3.utils.gui.FontNames;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;

public class IndexFieldsPanel {

    /**
     * Same marker text that FieldDragSource2 puts in front of the dragged row index.
     */
    private static final String DRAG_PREFIX = "$3T_shuffle$";

    /**
     * Wildcard field path; updateFieldCombo compares entry names against the same literal.
     */
    private static final String WILDCARD_FIELD = "$**";

    /**
     * Package-visible so the listeners and editing supports built in createControl can reach the
     * viewer and the table.
     */
    FieldTableViewer fieldViewer;

    Table fieldsTable;

    private Composite container;

    Combo fieldCombo;

    Combo typeCombo;

    private ToolBar toolBar;

    ToolItem removeButton;

    /**
     * Every field path collected from the index spec when the control is built. updateFieldCombo
     * restores the combo from this full list before it removes the names already in the table.
     */
    private final List<String> fieldNames = new ArrayList<>();

    /**
     * Assigned in createControl; saveTo, swapItems and refresh dereference it, so none of them may
     * run earlier.
     */
    private IndexDialogModel host;

    public Composite createControl(IndexDialogModel host, final Composite parent) {
        this.host = host;
        container = new Composite(parent, SWT.NONE);
        // Three columns: field combo, type combo, toolbar. The title label and the table container
        // span all three.
        container.setLayout(GridLayoutBuilder.createWide().columns(3).margins(5, 5).build());
        container.setLayoutData(GridDataBuilder.create().build());

        Label displayLabel = new Label(container, SWT.NONE);
        displayLabel.setLayoutData(GridDataBuilder.create().span(3, 1).build());
        displayLabel.setText("Indexed fields");
        displayLabel.setFont(FontFactory.create(FontNames.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));

        fieldCombo = new Combo(container, SWT.DROP_DOWN);
        fieldCombo.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

        // Each entry's path becomes one combo choice, in the order collectEntries returns them.
        for (DocumentEventListener entry : (List<DocumentEventListener>) host.getIndexSpec().collectEntries(false)) {
            fieldNames.add(entry.getPath());
        }

        fieldCombo.setItems(fieldNames.toArray(String[]::new));
        // Autocomplete gets its own array built at this point, so removals made later by
        // updateFieldCombo do not shrink its proposals.
        new AutoCompleteField(fieldCombo, new ComboContentAdapter(), fieldNames.toArray(String[]::new));

        typeCombo = new Combo(container, SWT.READ_ONLY | SWT.DROP_DOWN);
        typeCombo.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
        typeCombo.setFont(fieldCombo.getFont());

        // Only the index types the connected server version supports are offered. select(0) then
        // picks the first of them; on an empty combo SWT ignores it.
        for (IndexType idx : IndexType.values()) {
            if (idx.isAvailableInCurrentVersion(host.getServerVersion())) {
                typeCombo.add(idx.getDescription());
            }
        }
        typeCombo.select(0);

        toolBar = (ToolBar) ToolBarFactory.TOOLBAR.create(container);
        toolBar.setLayoutData(GridDataBuilder.create().build());
        toolBar.setLayout(GridLayoutBuilder.createWide().build());

        ToolItem add = new ToolItem(toolBar, SWT.PUSH);
        add.setText("Add field");
        add.setImage(IconFactory.getIcon(IconName.Add));
        add.addSelectionListener(new AddFieldListener(this, host));

        removeButton = new ToolItem(toolBar, SWT.PUSH);
        removeButton.setText("Remove field");
        removeButton.setImage(IconFactory.getIcon(IconName.Delete));
        // Starts disabled. RemoveButtonToggleListener enables it once exactly one row is selected.
        removeButton.setEnabled(false);
        removeButton.addSelectionListener(new ResetSelectionListener(this, host));

        Composite tableContainer = new Composite(container, SWT.NONE);

        tableContainer.setLayoutData(GridDataBuilder.createFilling().span(3, 1).align(SWT.FILL, SWT.FILL).grab(true, true).build());

        // The table sits in its own container because TableColumnLayout must be set on the table's
        // parent composite, not on the table itself.
        fieldsTable = (Table) ToolBarFactory.TABLE.create(tableContainer);
        fieldsTable.setLayout(GridLayoutBuilder.createWide().build());
        fieldsTable.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).build());
        fieldsTable.addSelectionListener(new RemoveButtonToggleListener(this, host));

        if (!host.isViewOnly()) {
            fieldsTable.addMenuDetectListener(new FieldMenuListener(this));
        }

        TableColumn fieldColumn = new TableColumn(this.fieldsTable, SWT.NONE);
        fieldColumn.setText("Field name");

        TableColumn typeColumn = new TableColumn(this.fieldsTable, SWT.NONE);
        typeColumn.setText("Index type");

        TableColumnLayout layout = new TableColumnLayout();
        // Equal weights of 1 give each column half of the table width.
        layout.setColumnData(fieldColumn, new ColumnWeightData(1));
        layout.setColumnData(typeColumn, new ColumnWeightData(1));

        tableContainer.setLayout(layout);

        fieldViewer = new FieldTableViewer(this.fieldsTable);
        if (!host.isViewOnly()) {
            // Rows move by drag within the table, carried as text. Drag and drop are only wired up
            // when the dialog is editable.
            int dragOperations = DND.DROP_MOVE;
            Transfer[] dragTransferTypes = new Transfer[]{TextTransfer.getInstance()};
            fieldViewer.addDragSupport(dragOperations, dragTransferTypes, new FieldDragSource(this));
            fieldViewer.addDropSupport(dragOperations, dragTransferTypes, new FieldDropListener(this, fieldViewer, host));
        }

        TableViewerColumn fieldName = new TableViewerColumn(fieldViewer, fieldColumn);
        TableViewerColumn fieldType = new TableViewerColumn(fieldViewer, typeColumn);
        fieldName.setLabelProvider(new FieldNameLabelProvider(this));
        fieldType.setLabelProvider(new DescriptionLabelProvider(this, host));


        if (!host.isViewOnly()) {
            fieldName.setEditingSupport(new FieldNameEditingSupport(this, fieldViewer, host));
            // The type cell edits through a combo. The chosen description maps back to an
            // IndexType; an unknown description leaves the entry untouched. Otherwise the entry's
            // value changes and saveTo rebuilds the whole field document from the table.
            fieldType.setEditingSupport(new ComboEditingSupport(fieldViewer,
                    (BiConsumer<DocumentEventListener, String>) (entry, selected) -> {
                IndexType newType = IndexType.fromDescription(selected);
                if (newType == null) {
                    return;
                }
                entry.setValue(newType.getValue());
                saveTo(host.getIndexInfo());
            }, host.getServerVersion()));

            // Tracks and highlights the focused cell so the editor below can start editing from
            // the keyboard and tab vertically between rows.
            TableViewerFocusCellManager focusCellManager = new TableViewerFocusCellManager(fieldViewer, new FocusCellOwnerDrawHighlighter(fieldViewer));
            fieldViewer.setCellManager(focusCellManager);
            ColumnActivationStrategy activationStrategy = new ColumnActivationStrategy(fieldViewer);

            TableViewerEditor.create(fieldViewer, focusCellManager, activationStrategy,
                    ColumnViewerEditor.KEYBOARD_ACTIVATION
                            | ColumnViewerEditor.TABBING_VERTICAL);
        }

        // The content provider has to be set before refresh, because refresh calls setInput on the
        // viewer.
        fieldViewer.setContentProvider(new ArrayContentProvider());
        refresh(host.getIndexInfo());
        // Runs after refresh so that names already in the table are removed from the field combo.
        updateFieldCombo();
        return container;
    }

    /**
     * Swaps two rows; it does not shift the rows between them. With rows [a, b, c], moving 0 to 2
     * gives [c, b, a]. If either index is outside the table, nothing happens. Selection then
     * follows the moved row.
     */
    final void moveRow(int oldIndex, int newIndex) {
        if (oldIndex < 0 || oldIndex >= fieldsTable.getItemCount() || newIndex < 0 || newIndex >= fieldsTable.getItemCount()) {
            return;
        }
        swapItems(fieldsTable.getItem(oldIndex), fieldsTable.getItem(newIndex));
        fieldsTable.setSelection(newIndex);
    }

    /**
     * Exchanges the entries and first-column texts of two items. saveTo must run before setInput,
     * because it rebuilds the index info's fields from the items in their new order, and setInput
     * then reloads the viewer from that rebuilt list. The second column is redrawn by the refresh.
     */
    private void swapItems(TableItem item1, TableItem item2) {
        DocumentEventListener entry1 = ((DocumentEventListener) item1.getData()).copy();
        DocumentEventListener entry2 = ((DocumentEventListener) item2.getData()).copy();
        String text1 = item1.getText();
        String text2 = item2.getText();
        item1.setData(new DocumentEventListener(entry2.getName(), entry2.getType(), entry2.getValue()));
        item1.setText(text2);
        item2.setData(new DocumentEventListener(entry1.getName(), entry1.getType(), entry1.getValue()));
        item2.setText(text1);
        saveTo(host.getIndexInfo());
        fieldViewer.setInput(host.getIndexInfo().getFields().getEntries());
        fieldViewer.refresh();
        this.host.notifyIndexInfoChangedForced();
    }

    /**
     * Returns null when the table is gone, when nothing is selected and when more than one row is
     * selected, so callers act only on a single selection.
     */
    final TableItem getSelectedItem() {
        if (SwtUtils.isNullOrDisposed(fieldsTable)) {
            return null;
        }

        TableItem[] selection = fieldsTable.getSelection();
        if (selection != null && selection.length == 1) {
            return selection[0];
        }

        return null;
    }

    final void removeSelectedField() {
        TableItem item = this.getSelectedItem();

        if (item == null) {
            return;
        }

        // Bounds-checks the item's position before using it. indexOf gives -1 for an item that is
        // not in the table.
        int index = fieldsTable.indexOf(item);

        if (index < 0 || index >= fieldsTable.getItems().length) {
            return;
        }

        TableItem row = fieldsTable.getItems()[index];
        // Removes the row by its data element. saveTo then rebuilds the field document from the
        // rows that remain.
        fieldViewer.remove(row.getData());
        saveTo(host.getIndexInfo());
    }

    private boolean hasField(String field) {
        if (SwtUtils.isNullOrDisposed(fieldsTable)) {
            return false;
        }

        return findItem(field) != null;
    }

    /**
     * Matches the first-column text exactly and case-sensitively, and returns the first matching
     * row.
     */
    private TableItem findItem(String field) {
        if (SwtUtils.isNullOrDisposed(fieldsTable)) {
            return null;
        }

        for (TableItem i : fieldsTable.getItems()) {
            if (i.getText(0).equals(field)) {
                return i;
            }
        }
        return null;
    }

    /**
     * A name already shown in the table is ignored, so a field appears at most once. The entry's
     * type and value both come from the IndexType.
     */
    void addField(String name, IndexType type) {
        if (SwtUtils.isNullOrDisposed(fieldsTable)) {
            return;
        }

        if (hasField(name)) {
            return;
        }
        fieldViewer.add(new DocumentEventListener(name, type.toFieldType(), type.getValue()));
        saveTo(host.getIndexInfo());
    }

    /**
     * Rows whose value is neither String nor Number, or has no IndexType for the server version,
     * are left out. Each kept element takes its name from the row's first-column text and its type
     * and value from the resolved IndexType. Output order follows table order; a disposed table
     * yields an empty root.
     */
    private DocumentRoot buildDocument() {
        DocumentRoot root = new DocumentRoot();

        if (SwtUtils.isNullOrDisposed(fieldsTable)) {
            return root;
        }

        for (TableItem item : fieldsTable.getItems()) {
            Object data = item.getData();
            if (data instanceof DocumentEventListener) {
                DocumentEventListener entry = (DocumentEventListener) data;
                if (!(entry.getValue() instanceof String) && !(entry.getValue() instanceof Number)) {
                    continue;
                }
                IndexType type = IndexType.fromValue(entry.getValue(), host.getServerVersion());
                if (type != null) {
                    root.addElement(new DocumentEventListener(root, item.getText(0), type.toFieldType(), type.getValue()));
                }
            }
        }
        return root;
    }

    /**
     * Replaces the whole fields document rather than merging into it. A null index info writes
     * nothing and sends no notification.
     */
    public void saveTo(IndexEditor indexInfo) {
        if (indexInfo == null) {
            return;
        }
        indexInfo.setFields(buildDocument());
        this.host.notifyIndexInfoChanged();
    }

    public void refresh(IndexEditor indexInfo) {
        // Needs createControl to have run, because the viewer and container must exist.
        fieldViewer.setInput(indexInfo.getFields().getEntries());

        // 对于查看来说，combo，toolbar都是可以删除的
        if (this.host.isViewOnly()
                && !SwtUtils.isNullOrDisposed(fieldCombo)
                && !SwtUtils.isNullOrDisposed(typeCombo)
                && !SwtUtils.isNullOrDisposed(toolBar)) {
            // Once disposed, these widgets fail the checks above, so later refresh calls skip this
            // block.
            this.fieldCombo.dispose();
            this.typeCombo.dispose();
            this.toolBar.dispose();
        }
        fieldViewer.refresh();
        fieldsTable.redraw();
        // Lays out all descendants again so the space freed by disposed widgets, or taken by new
        // rows, is reflowed.
        container.layout(true, true);
    }

    /**
     * Rebuilds the combo from the full name list, then drops every name already in the table. With
     * names [a, b, c] and a table holding b, the combo offers a and c. The contains check limits
     * removal to names that were placed in the combo. When the table holds the wildcard path, its
     * labelled "all fields" choice is dropped too, if the combo has it.
     */
    final void updateFieldCombo() {
        if (SwtUtils.isNullOrDisposed(fieldCombo) || SwtUtils.isNullOrDisposed(fieldsTable)) {
            return;
        }

        TableItem[] items = fieldsTable.getItems();
        fieldCombo.setItems(fieldNames.toArray(String[]::new));

        for (TableItem item : items) {
            DocumentEventListener data = (DocumentEventListener) item.getData();
            if (null == data || StringUtils.isBlank(data.getName())) {
                continue;
            }

            if (fieldNames.contains(data.getName())) {
                fieldCombo.remove(data.getName());
            }
            if ("$**".equals(data.getName()) && fieldCombo.indexOf("$** (all fields)") != -1) {
                fieldCombo.remove("$** (all fields)");
            }
        }
    }

    public void focusTable(){
        fieldsTable.forceFocus();
    }
}
