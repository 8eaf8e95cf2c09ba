/*
 * Adds a MenuSelector to a projection-style row, whose index is the state's direction: 0 for
 * ascending, 1 for descending. It also adds a help label that serves as the drag handle, and the
 * drag supplies this row.
 */
package t3.eldanex.mongodb.ui;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.DragDataSource;
import t3.eldanex.mongodb.querybuilder.ui.state.FieldViewState;

/**
 * A row of the sort panel: the field and its direction, chosen from the row's menu. The row can be
 * dragged by its help label onto the panel's last line to move it to the end.
 */
class SortRow extends RowControl
{
  final MenuSelector selector;
  final ValuePanel controller;

  SortRow(ValuePanel controller, Composite parent, FieldViewState state) {
    super(controller, parent, state);

    this.controller = controller;
    selector = new MenuSelector(this, List.of("ascending", "descending"), state.getIndex());
    // The listener receives the row and the state. refresh sets the selector back from the state
    // without notifying any listener.
    selector.addSelectionListener(new CommitSelectionListener(this, state));
    Label help = new Label(this, SWT.NONE);
    help.setText("?");
    help.setToolTipText("Documents are sorted by the first sort field, then by the next one for equal values.");
    help.addMouseListener(new LabelTooltipMouseListener(this, help));
    // DROP_MOVE only, so the row is moved and never copied.
    DragSource source = new DragSource(help, DND.DROP_MOVE);
    source.setTransfer(new Transfer[] { TextTransfer.getInstance() });
    source.addDragListener(new DragDataSource(() -> this));
  }

  /** Shows the direction of the row's state. */
  void refresh() {
    selector.setSelection(state.getIndex());
  }
}
