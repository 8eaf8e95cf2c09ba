/*
 * Wraps a JFace table viewer in a fill-layout composite and builds one viewer column per model.
 * Each column gets a title, an image, a width of at least the minimum, the ability to be moved, a
 * label provider and optional editing support. A ColumnInfo tracks each column's model, SWT column
 * and listeners, and applyColumnOrder keeps the list in shown order. Helper listeners forward
 * focus, key and mouse events to the registered TableListeners, as well as header clicks mapped
 * back to models. A mouse-down records the column of the clicked cell, which getSelection and
 * setSelection pair with the selected rows.
 */
package t3.utils.tablecolumns;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * A table whose columns are built from {@link ColumnModel}s. It keeps the columns in the order
 * they are shown, writes width changes back to the models and tells its {@link TableListener}s of
 * focus, key and mouse events, header clicks and columns moved by the user.
 */
public class ColumnController extends Composite implements HeaderClickHandler {

    /** Told of the events of a {@link ColumnController}; every method defaults to doing nothing. */
    public interface TableListener {
        default void focusGained(FocusEvent event) {}
        default void focusLost(FocusEvent event) {}
        default void keyPressed(KeyEvent event) {}
        /** Called after the Return or keypad Enter key. */
        default void onEnterPressed() {}
        default void mouseDoubleClick(MouseEvent event) {}
        /** Called after the column order changed; programmatic is false when the user moved one. */
        default void onColumnsReordered(boolean programmatic) {}
        default void onHeaderClicked(ColumnModel column) {}
    }

    /**
     * These fields are package-visible so the forwarders and column helpers, which are given this
     * controller, can reach the viewer, table and listeners.
     */
    final TableViewer viewer;
    final Table table;
    /** The columns in the order they are shown. */
    final List<ColumnInfo> columns = new ArrayList<>();
    /**
     * The list is copy-on-write, so a listener may add or remove listeners while events are being
     * delivered.
     */
    final List<TableListener> listeners = new CopyOnWriteArrayList<>();
    /** The column of the focused cell: the one last clicked or selected. */
    ColumnModel selectedColumn;

    public ColumnController(Composite parent, int tableStyle) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        // The viewer's table is the composite's only child and fills it through FillLayout.
        viewer = new TableViewer(this, tableStyle);
        // ArrayContentProvider accepts arrays and collections as input, which setInput relies on.
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        table = viewer.getTable();
        table.setHeaderVisible(true);
        table.addFocusListener(new FocusForwarder(this));
        table.addKeyListener(new KeyForwarder(this));
        table.addMouseListener(new MouseForwarder(this));
        table.addListener(SWT.MouseDown, e -> {
            // The cell under the pointer gives a creation index, and table.getColumn maps that
            // index to the SWT column, which is matched to its info by identity. Clicks outside
            // any cell leave the focused column unchanged.
            ViewerCell cell = viewer.getCell(new Point(e.x, e.y));
            if (cell != null) {
                TableColumn column = table.getColumn(cell.getColumnIndex());
                columns.stream().filter(info -> info.column == column).findFirst()
                        .ifPresent(info -> selectedColumn = info.model);
            }
        });
    }

    /** The selected rows and the column of the focused cell. */
    public TableSelection getSelection() {
        // The rows come from the viewer's current selection. The column is null until a cell has
        // been clicked or a selection has named one.
        return new TableSelection(viewer.getStructuredSelection().toList(), selectedColumn);
    }

    /** Selects the rows and focuses the column, scrolling both into view. */
    public void setSelection(TableSelection selection) {
        // An empty column clears the focused column, and the table scrolls only when a tracked
        // column has that model.
        selectedColumn = selection.getColumn().orElse(null);
        // Passing true makes the viewer scroll the selected rows into view.
        viewer.setSelection(new StructuredSelection(selection.getRows()), true);
        columns.stream().filter(info -> info.model == selectedColumn).findFirst()
                .ifPresent(info -> table.showColumn(info.column));
    }

    public TableViewer getViewer() {
        return viewer;
    }

    public Table getTable() {
        return table;
    }

    public void addTableListener(TableListener listener) {
        listeners.add(listener);
    }

    public void removeTableListener(TableListener listener) {
        listeners.remove(listener);
    }

    /** Shows the rows; an array or a collection. */
    public void setInput(Object input) {
        viewer.setInput(input);
    }

    /** The column models in the order they are shown. */
    public List<ColumnModel> getColumns() {
        // A new list is built on each call, so changing it does not change the table.
        return columns.stream().map(info -> info.model).collect(Collectors.toList());
    }

    /** Adds a column at the end, built from the model. */
    public TableColumn addColumn(ColumnModel model) {
        TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.NONE);
        // The SWT column was just created at the end, so its creation index is the count minus
        // one; for example, the third column gets index 2.
        ColumnInfo info = new ColumnInfo(this, model, viewerColumn, table.getColumnCount() - 1);
        TableColumn column = info.column;
        // A null title is shown as empty text.
        column.setText(model.getText() == null ? "" : model.getText());
        column.setImage(model.getImage());
        // The start width is raised to the minimum; for example, width 40 with minimum 60 starts
        // at 60.
        column.setWidth(Math.max(model.getWidth(), model.getMinWidth()));
        column.setMoveable(true);

        info.labelProvider = createLabelProvider(model.getLabelProvider());
        viewerColumn.setLabelProvider(info.labelProvider);
        // Cells become editable only when the model has an editing handler.
        if (model.getEditingHandler() != null) {
            viewerColumn.setEditingSupport(new CellEditingSupport(this, viewer, model.getEditingHandler()));
        }

        info.selectionListener = new ColumnSelectionListener(this);
        column.addSelectionListener(info.selectionListener);
        info.resizeListener = new ControlAdapter() {
            @Override
            public void controlResized(ControlEvent e) {
                // Keeps the minimum width and remembers the new width in the model.
                if (column.getWidth() < model.getMinWidth()) {
                    column.setWidth(model.getMinWidth());
                }
                model.setWidth(column.getWidth());
            }
        };
        column.addControlListener(info.resizeListener);
        column.addControlListener(new ColumnMoveListener(this));

        columns.add(info);
        // The refresh makes the new column's label provider fill the rows already shown.
        viewer.refresh();
        return column;
    }

    /** Removes every column. */
    public void removeAllColumns() {
        for (ColumnInfo info : columns) {
            info.column.dispose();
        }
        // The list and the focused column are cleared as well, so no model of a removed column
        // remains.
        columns.clear();
        selectedColumn = null;
    }

    /**
     * Shows the columns in the given order of their creation indexes, as
     * {@link Table#setColumnOrder(int[])}, and keeps {@link #columns} in that order.
     */
    void applyColumnOrder(int[] columnOrder) {
        // The array lists creation indexes from left to right; for example, with three columns,
        // {2, 0, 1} shows the third column first. Table.setColumnOrder needs each index exactly
        // once.
        table.setColumnOrder(columnOrder);
        List<ColumnInfo> ordered = new ArrayList<>(columns.size());
        for (int creationIndex : columnOrder) {
            TableColumn column = table.getColumn(creationIndex);
            for (ColumnInfo info : columns) {
                if (info.column == column) {
                    info.index = creationIndex;
                    ordered.add(info);
                    break;
                }
            }
        }
        // The list is replaced only after the loop has finished, so columns ends up in shown
        // order.
        columns.clear();
        columns.addAll(ordered);
    }

    @Override
    public void onHeaderClicked(TableColumn column) {
        // The SWT column is matched to its model by identity; a header click on a column that is
        // not tracked here reaches no listener.
        for (ColumnInfo info : columns) {
            if (info.column == column) {
                listeners.forEach(listener -> listener.onHeaderClicked(info.model));
                return;
            }
        }
    }

    private static CellLabelProvider createLabelProvider(LabelProvider provider) {
        // Styled providers get a StyledCellLabelProvider so their style ranges are drawn; every
        // other provider, and null, gets a plain column label provider.
        if (provider instanceof StyledLabelProvider) {
            StyledLabelProvider styled = (StyledLabelProvider) provider;
            return new StyledCellLabelProvider() {
                @Override
                public void update(ViewerCell cell) {
                    Object element = cell.getElement();
                    // getStyledText must return a value, because its string and ranges are read
                    // directly.
                    StyledString text = styled.getStyledText(element);
                    cell.setText(text.getString());
                    cell.setStyleRanges(text.getStyleRanges());
                    cell.setImage(styled.getImage(element));
                    cell.setForeground(styled.getForeground(element));
                    cell.setBackground(styled.getBackground(element));
                    super.update(cell);
                }
            };
        }
        return new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // Without a provider the element is shown through String.valueOf; for example, a
                // null row shows "null".
                return provider == null ? String.valueOf(element) : provider.getText(element);
            }

            @Override
            public Image getImage(Object element) {
                // Without a provider there is no image or colour, so the table's defaults apply.
                return provider == null ? null : provider.getImage(element);
            }

            @Override
            public Color getForeground(Object element) {
                return provider == null ? null : provider.getForeground(element);
            }

            @Override
            public Color getBackground(Object element) {
                return provider == null ? null : provider.getBackground(element);
            }
        };
    }
}
