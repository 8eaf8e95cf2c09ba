package t3.eldanex.mongodb.ui;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import dbdoc.utils.document.DocumentEventListener;
import t3.eldanex.mongodb.querybuilder.QueryBuilderModel;
import t3.eldanex.mongodb.querybuilder.ui.state.FieldViewState;

/**
 * The projection or the sort panel of the query builder: a row per field, dropped from the
 * documents or typed; the sort rows also choose a direction.
 */
class ValuePanel extends Composite
{
  final List<RowControl> rows = new ArrayList<>();
  RowControl targetRow, lastRow;
  /** Controls to repaint on the next {@link #redraw()}. */
  final Set<Control> pendingUpdates = new LinkedHashSet<>();

  private final QueryBuilderPanel builder;
  private final boolean sort;
  private final List<FieldViewState> states;
  private final Composite rowArea;
  private Control hoverTarget, dragSource;

  ValuePanel(QueryBuilderPanel builder, String title, boolean sort, List<FieldViewState> states) {
    super(builder, SWT.NONE);

    this.builder = builder;
    this.sort = sort;
    this.states = states;
    setLayout(new GridLayout(1, false));
    setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    new BookmarkSentinel(this, title);
    rowArea = new Composite(this, SWT.NONE);
    rowArea.setLayout(new GridLayout(1, false));
    rowArea.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    QueryBuilderPanel.dropTarget(rowArea).addDropListener(new RowDragTarget(this, this::accept));
    new ItemWidget(this);
  }

  private void accept(Object data) {
    if (data instanceof List<?> fields) {
      for (Object field : fields) {
        if (field instanceof DocumentEventListener d && FieldRow.isSupported(d.getFieldType())) {
          addField(d.getPath());
        }
      }
    } else if (data instanceof SortRow row) {
      select(row);
    } else if (data instanceof ConditionEditor editor) {
      select(editor);
    }
  }

  QueryBuilderModel getModel() {
    return builder.getModel();
  }

  void setHoverTarget(Control target) {
    this.hoverTarget = target;
  }

  boolean isHoveredBy(Control control) {
    return hoverTarget == control;
  }

  void setDragSource(Control source) {
    this.dragSource = source;
  }

  Control getDragSource() {
    return dragSource;
  }

  /** Marks the control to be repainted with the drag's colours. */
  void highlight(Control control) {
    pendingUpdates.add(control);
  }

  @Override
  public void redraw() {
    super.redraw();
    for (Control c : pendingUpdates) {
      if (!c.isDisposed()) c.redraw();
    }
    pendingUpdates.clear();
  }

  void endDrag() {
    dragSource = null;
    targetRow = null;
  }

  /** Adds a row for the field; an empty path gives an empty row to type the field into. */
  void addField(String path) {
    FieldViewState state = new FieldViewState(path);
    states.add(state);
    RowControl row = createRow(state);
    if (path.isEmpty()) {
      row.path.setFocus();
    }
    changed();
  }

  /** A condition's field dropped here is added as a row. */
  void select(ConditionEditor editor) {
    addField(editor.state.getPath());
  }

  /** A sort row dropped here moves before the targeted row, or to the end. */
  void select(SortRow row) {
    if (!states.remove(row.state)) return;
    int at = targetRow == null ? states.size() : Math.max(0, states.indexOf(targetRow.state));
    states.add(at, row.state);
    rebuild();
  }

  void remove(RowControl row) {
    states.remove(row.state);
    rebuild();
  }

  /** Builds the rows again from the model. */
  void rebuild() {
    rows.forEach(Control::dispose);
    rows.clear();
    states.forEach(this::createRow);
    changed();
  }

  private RowControl createRow(FieldViewState state) {
    RowControl row = sort ? new SortRow(this, rowArea, state) : new RowControl(this, rowArea, state);
    rows.add(row);
    return row;
  }

  void changed() {
    builder.changed();
  }

  void clear() {
    builder.clear();
  }

  void refreshView() {
    builder.refreshView();
  }
}
