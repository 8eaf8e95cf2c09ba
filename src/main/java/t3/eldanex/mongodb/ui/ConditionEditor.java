/*
 * Shows a condition's operator as a MenuSelector over the state's operators, next to a "?" label
 * whose tooltip is rebuilt from the chosen operator. Choices go to an EditorSelectionListener.
 * refresh copies the operator from the state into the selector and has the row's ValueField build
 * a matching editor, so the state must be updated before refresh is called.
 */
package t3.eldanex.mongodb.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.eldanex.mongodb.querybuilder.ui.state.ConditionViewState;

/**
 * The operator of a condition row, chosen from the row's menu among those that apply to the field,
 * with a help label telling what the operator matches.
 */
class ConditionEditor extends Composite
{
  final ConditionViewState state;
  final ItemPanel controller;
  final MenuSelector selector;
  private final ConditionRow row;
  private final Label help;

  ConditionEditor(ConditionRow row) {
    super(row, SWT.NONE);

    this.row = row;
    this.state = row.state;
    this.controller = row.getItemPanel();
    setLayout(new RowLayout(SWT.HORIZONTAL));
    selector = new MenuSelector(this, state.getOperators(), state.getIndex());
    selector.addSelectionListener(new EditorSelectionListener(this, state));
    help = new Label(this, SWT.NONE);
    help.setText("?");
    help.addMouseListener(new HelpTooltipMouseListener(this, help));
    refreshHelp();
  }

  private void refreshHelp() {
    ConditionViewState.Operator op = state.getOperator();
    // The text depends on how many values the operator takes. A count of 0 gets the no-value text
    // and 2 gets the range text. Any other count, such as 1, gets the list text or the
    // single-value text.
    help.setToolTipText(switch (op.getValueCount()) {
    case 0 -> "Matches documents where the field " + op + "; takes no value.";
    case 2 -> "Matches values from the first value up to the second, both included.";
    default -> op.isList() ? "Matches when the field is " + op + " the comma separated values."
        : "Matches documents where the field " + op + " the value (" + op.getName() + ").";
    });
  }

  /** Shows the operator of the state and the value editor it takes. */
  void refresh() {
    selector.setSelection(state.getIndex());
    refreshHelp();
    row.value.createEditor();
    // The whole row is laid out again because the new value editor can have a different size.
    row.layout(true, true);
  }
}
