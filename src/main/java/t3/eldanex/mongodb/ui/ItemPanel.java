/*
 * Keeps the condition rows, which sit between a ListPanel head and a drop line, in step with the
 * model's condition list. Every structural change edits that list first, then either appends one
 * row or rebuilds all of them, and the QueryBuilderPanel then reruns the query. It also holds the
 * drag state that row listeners share: the hovered control, the drag source, the target row and
 * the controls waiting to be repainted.
 */
package t3.eldanex.mongodb.ui;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import dbdoc.utils.document.DocumentEventListener;
import dbdoc.utils.document.FieldType;
import t3.eldanex.mongodb.querybuilder.QueryBuilderModel;
import t3.eldanex.mongodb.querybuilder.ui.state.ConditionViewState;

/**
 * The query panel of the builder: a row per condition (field, operator, value) joined by the match
 * mode. Fields dropped from the documents add conditions that equal the dropped values.
 */
class ItemPanel extends Composite
{
  /**
   * Rows are kept in model order: after a rebuild, row i shows getModel().getConditions().get(i).
   */
  final List<ConditionRow> items = new ArrayList<>();
  ConditionRow targetItem, lastTarget;
  /** Controls to repaint on the next {@link #refreshDragState()}. */
  final Set<Control> pendingUpdates = new LinkedHashSet<>();
  /** The line below the conditions that fields are dropped on. */
  final Label dragTarget;

  private final QueryBuilderPanel builder;
  private final ListPanel head;
  private final Composite itemArea;
  private Control hoverTarget, dragSource;

  ItemPanel(QueryBuilderPanel builder) {
    super(builder, SWT.NONE);

    this.builder = builder;
    setLayout(new GridLayout(1, false));
    setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    head = new ListPanel(this);
    itemArea = new Composite(this, SWT.NONE);
    itemArea.setLayout(new GridLayout(1, false));
    itemArea.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    dragTarget = new Label(this, SWT.NONE);
    dragTarget.setText("Drop fields here, or double-click to type one");
    dragTarget.addMouseListener(new OpenOnDoubleClickListener(head));
    QueryBuilderPanel.dropTarget(dragTarget).addDropListener(new ItemDragTarget(this, this::accept));
    head.refresh(getModel().getMatchMode());
  }

  private void accept(Object data) {
    // Entries that are not DocumentEventListener are skipped silently. Each unsupported type
    // raises its own error box but does not stop the remaining fields from being added.
    if (data instanceof List<?> fields) {
      for (Object field : fields) {
        if (!(field instanceof DocumentEventListener d)) continue;
        if (FieldRow.isSupported(d.getFieldType())) {
          addDocument(d);
        } else {
          ListPanel.showInvalidDrop(getShell());
        }
      }
      commit();
    } else if (data instanceof ConditionRow node) {
      addNode(node);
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
    // The set is a LinkedHashSet, so a control marked twice is kept once and redrawn once, in the
    // order it was first marked.
    pendingUpdates.add(control);
  }

  void refreshDragState() {
    for (Control c : pendingUpdates) {
      // A rebuild between marking and repainting can dispose controls, so disposed ones are
      // skipped. The set is emptied either way.
      if (!c.isDisposed()) c.redraw();
    }
    pendingUpdates.clear();
  }

  void endDrag() {
    dragSource = null;
    targetItem = null;
  }

  /** Adds a condition that the field equals its dropped value. */
  void addDocument(DocumentEventListener field) {
    ConditionViewState state = new ConditionViewState(field);
    // Only a non-null, non-composite value becomes the condition's value. Otherwise the value is
    // left empty to be typed.
    if (field.getValue() != null && !field.getFieldType().isComposite()) {
      state.setValue(ValueField.text(field.getValue()));
    }
    List<ConditionViewState> conditions = getModel().getConditions();
    conditions.add(state);
    items.add(new ConditionRow(this, itemArea, state, conditions.size() - 1));
    builder.changed();
  }

  /** A condition row dropped on another condition moves before it; elsewhere to the end. */
  void addNode(ConditionRow node) {
    List<ConditionViewState> conditions = getModel().getConditions();
    // A hovered value field names its own row. Otherwise the row under the drag is the target, if
    // there is one.
    ConditionRow before = hoverTarget instanceof ValueField f ? f.row : targetItem;
    if (!conditions.remove(node.state)) return;
    // Example: with A, B, C and C dropped on A, removing C leaves A, B; A is at 0, which gives C,
    // A, B. Dropped on nothing or on itself, the row goes to the end. A target missing from the
    // list gives -1, which is clamped to 0.
    int at = before == null || before == node ? conditions.size() : Math.max(0, conditions.indexOf(before.state));
    conditions.add(at, node.state);
    rebuild();
  }

  /** Builds the query from the rows and shows it. */
  void commit() {
    builder.changed();
  }

  /** Puts the focus into the value of the field. */
  void select(ValueField field) {
    field.editor.setFocus();
  }

  void select(MatchMode mode) {
    getModel().setMatchMode(mode);
    rebuild();
  }

  /** Asks for a field path and adds a condition on it. */
  void openEditor() {
    InputDialog dialog = new InputDialog(getShell(), "Add Condition", "Field:", "", null);
    // Cancel or a blank entry adds nothing. The typed path is trimmed and becomes a STRING
    // condition with no value.
    if (dialog.open() == Window.OK && !dialog.getValue().isBlank()) {
      addDocument(new DocumentEventListener(dialog.getValue().trim(), FieldType.STRING));
    }
  }

  /** Builds the rows again from the model. */
  void rebuild() {
    // Old rows are disposed before new ones are made, so the item area holds only the current
    // rows.
    items.forEach(Control::dispose);
    items.clear();
    head.refresh(getModel().getMatchMode());
    List<ConditionViewState> conditions = getModel().getConditions();
    for (int i = 0; i < conditions.size(); i++) {
      items.add(new ConditionRow(this, itemArea, conditions.get(i), i));
    }
    builder.changed();
  }

  void clear() {
    builder.clear();
  }

  void refreshView() {
    builder.refreshView();
  }
}
