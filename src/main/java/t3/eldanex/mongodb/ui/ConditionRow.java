/*
 * Builds one condition row from a ConditionViewState and keeps its field, operator and value parts
 * so they can reach each other through the row. The first row's joiner shows the match mode's
 * first label and later rows show its combination label, which is why each row is given its index.
 * Removing a row edits the model and rebuilds the whole panel rather than disposing this row
 * alone.
 */
package t3.eldanex.mongodb.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.DragDataSource;
import t3.eldanex.mongodb.querybuilder.ui.state.ConditionViewState;

/**
 * A condition row of the query panel: the word joining it to the rows before (dragged to move the
 * row), the field, the operator, the value and a button removing the row.
 */
class ConditionRow extends Composite
{
  final ConditionViewState state;
  final FieldRow field;
  final ConditionEditor operator;
  final ValueField value;
  private final ItemPanel panel;

  ConditionRow(ItemPanel panel, Composite parent, ConditionViewState state, int index) {
    super(parent, SWT.NONE);

    this.panel = panel;
    this.state = state;
    // The parts wrap onto a further line where the panel is narrower than the row, so the value
    // keeps its width and stays inside the panel.
    RowLayout layout = new RowLayout(SWT.HORIZONTAL);
    layout.center = true;
    setLayout(layout);
    setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    MatchMode mode = panel.getModel().getMatchMode();
    Label joiner = new Label(this, SWT.NONE);
    joiner.setText(index == 0 ? mode.getFirstLabel() : mode.getCombinationLabel());
    // The joiner is the handle for moving the row. The drag supplies this row, which
    // ItemPanel.addNode places again in the model.
    DragSource source = new DragSource(joiner, DND.DROP_MOVE);
    source.setTransfer(new Transfer[] { TextTransfer.getInstance() });
    source.addDragListener(new DragDataSource(() -> this));
    field = new FieldRow(this);
    operator = new ConditionEditor(this);
    value = new ValueField(this);
    Button remove = new Button(this, SWT.PUSH);
    remove.setText("x");
    remove.setToolTipText("Remove the condition");
    remove.addListener(SWT.Selection, e -> {
      // rebuild disposes every row, this one included, so nothing may use this row after it.
      panel.getModel().getConditions().remove(state);
      panel.rebuild();
    });
  }

  ItemPanel getItemPanel() {
    return panel;
  }
}
