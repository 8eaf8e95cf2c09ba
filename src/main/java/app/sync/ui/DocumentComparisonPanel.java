/*
 * Shows a table of comparison results next to a Show Documents button. The table has source and
 * target document counts followed by one column per matched field. It is built once from the
 * comparison model's field list. Clicking a header cycles that column through the sort states.
 * Opening a row shows a detail dialog for its document, with both connections and the comparison
 * result. Rows come from setDocuments.
 */
package app.sync.ui;

import java.util.Collection;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import t3.compare.model.DocumentItem;
import app.compare.FieldMatch;
import t3.compare.sync.ComparisonModel;
import app.utils.ArrayUtils;
import app.utils.Feature;
import app.utils.FeatureFlags2;
import app.utils.connman.Connection2;
import t3.utils.data.SelectionState;
import app.utils.docsview.SortableTableViewer;
import t3.utils.keys.ShortcutBinder;
import t3.utils.keys.ShortcutTable;
import t3.utils.keys.ShortcutUtils;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;
import t3.utils.text.Escapes;

public class DocumentComparisonPanel extends Composite
{
  Table table;

  TableViewer tableViewer;

  final Button showDocumentsButton;

  TableColumn sortColumn = null;

  SelectionState selectionState = new SelectionState();

  private Connection2 sourceConnection;

  private Connection2 targetConnection;

  private final ComparisonModel compareModel;

  public DocumentComparisonPanel(Connection2 sourceConnection, Connection2 targetConnection, Composite parent, ComparisonModel model)
  {
    super(parent, SWT.NONE);
    this.sourceConnection = sourceConnection;
    this.targetConnection = targetConnection;

    compareModel = model;

    // Two columns: the table area grabs the spare space and the button sits at the top centre
    // beside it.
    setLayout(GridLayoutBuilder.create().numColumns(2).equalWidth(false).margins(8, 8, 5, 8).build());

    createTable();

    showDocumentsButton = new Button(this, SWT.PUSH);
    showDocumentsButton.setText("Show Documents");
    // The button starts disabled; this constructor never enables it.
    showDocumentsButton.setEnabled(false);
    showDocumentsButton.setLayoutData(GridDataBuilder.create().align(SWT.CENTER, SWT.TOP).build());

    showDocumentsButton.addSelectionListener(new ShowDocumentsListener(this));
  }

  public void onActivate()
  {

  }

  /**
   * A click on a new column makes it the sort column, ascending, with a fresh comparator. A click
   * on the current column moves the direction to the next state; once that is none, the sort
   * column, the comparator and sortColumn are all cleared, so the next click starts over. The
   * viewer is refreshed in every case.
   */
  private void sortByColumn(TableColumn c, boolean v)
  {
    if (sortColumn != c)
    {
      sortColumn = c;
      table.setSortDirection(SwtUtils.toSwt(SWT.UP));
      table.setSortColumn(c);
      tableViewer.setComparator(new ColumnSortComparator(this, v));
    }
    else
    {
      final int state = SwtUtils.nextSortState(SwtUtils.toSwt(table.getSortDirection()));
      table.setSortDirection(SwtUtils.toSwt(state));
      if (table.getSortDirection() == SwtUtils.toSwt(SWT.NONE))
      {
        table.setSortColumn(null);
        tableViewer.setComparator(null);
        sortColumn = null;
      }
    }
    tableViewer.refresh();
  }

  private void createTable()
  {
    Composite tableComp = new Composite(this, SWT.NONE);
    tableComp.setLayoutData(GridDataBuilder.createFill().align(SWT.FILL, SWT.FILL).grab(true, true).build());

    table = (Table) ToolBarFactory.INSTANCE.createTable(tableComp);
    TableColumn sourceCountCol = new TableColumn(table, SWT.NONE);
    sourceCountCol.setText("# Source Documents");
    sourceCountCol.addSelectionListener(new SourceCountSortListener(this, sourceCountCol));
    TableColumn targetCountCol = new TableColumn(table, SWT.NONE);
    targetCountCol.setText("# Target Documents");
    targetCountCol.addSelectionListener(new TargetCountSortListener(this, targetCountCol));

    // One header per FieldMatch, in field list order, after the two fixed count columns; for three
    // fields the table has five columns.
    TableColumn[] columns = new TableColumn[compareModel.getComparisonResult().getFieldList().size()];

    for (int i = 0; i < columns.length; i++)
    {
      FieldMatch match = compareModel.getComparisonResult().getFieldList().get(i);
      columns[i] = new TableColumn(table, SwtUtils.toSwt(SWT.NULL));
      TableColumn column = columns[i];
      // Field names are escaped before being shown as headers.
      column.setText(Escapes.DEFAULT.escape(match.fieldName));
      column.addSelectionListener(new FieldSortListener(this, column, match));
    }

    final TableColumnLayout layout = new TableColumnLayout();
    // Every column gets weight 1, so the width is shared evenly; with five columns each takes a
    // fifth.
    layout.setColumnData(sourceCountCol, new ColumnWeightData(1));
    layout.setColumnData(targetCountCol, new ColumnWeightData(1));
    for (final TableColumn column : columns)
    {
      layout.setColumnData(column, new ColumnWeightData(1));
    }
    tableComp.setLayout(layout);

    tableViewer = new SortableTableViewer(table);
    TableViewerColumn sourceCountVColumn = new TableViewerColumn(tableViewer, sourceCountCol);
    TableViewerColumn targetCountVColumn = new TableViewerColumn(tableViewer, targetCountCol);
    sourceCountVColumn.setLabelProvider(new SourceCountLabelProvider(this));
    targetCountVColumn.setLabelProvider(new TargetCountLabelProvider(this));
    // Viewer columns wrap the table columns made above by the same index, so each label provider
    // lines up with its header.
    for (int i = 0; i < columns.length; i++)
    {
      FieldMatch match = compareModel.getComparisonResult().getFieldList().get(i);
      TableViewerColumn column = new TableViewerColumn(tableViewer, columns[i]);
      column.setLabelProvider(new FieldValueLabelProvider(this, match));
    }

    tableViewer.setContentProvider(new ArrayContentProvider());

    table.addSelectionListener(new TableSelectionListener(this));

    final ShortcutTable shortcuts = new ShortcutTable();
    // A plain key press on the table opens the selected document.
    shortcuts.builder(ShortcutUtils.plainKeyMatcher()).action(this::openSelectedDocument);

    table.addKeyListener(ShortcutBinder.keyListener(shortcuts));
    table.addMouseListener(new TableMouseListener(this));
    table.addFocusListener(new TableFocusListener(this));
  }

  public void setDocuments(Collection elements)
  {
    // The array content provider turns each element of the collection into one row.
    tableViewer.setInput(elements);
  }


  final void openSelectedDocument()
  {
    // Does nothing unless the compare and sync feature is enabled for this shell.
    if (FeatureFlags2.isEnabled(getShell(), Feature.COMPARE_AND_SYNC))
    {
      final TableItem[] selection = table.getSelection();
      if (ArrayUtils.isEmpty(selection))
        return;

      // Only the first selected row is used, and only when its data is a DocumentItem.
      if (selection[0].getData() instanceof DocumentItem)
      {
        DocumentItem doc = (DocumentItem) selection[0].getData();
        DocumentDetailDialog dlg = new DocumentDetailDialog(getShell());
        dlg.setDocument(doc);

        dlg.setSourceConnection(sourceConnection);
        dlg.setTargetConnection(targetConnection);
        dlg.setComparisonResult(compareModel.getComparisonResult());

        dlg.open();
      }
    }
  }

}
