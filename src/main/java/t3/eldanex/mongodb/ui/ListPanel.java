/*
 * Shows the query title and two radio buttons for the match mode. Choosing a mode tells the
 * ItemPanel, which stores it in the model and rebuilds the rows. refresh sets the buttons back
 * from a mode; setSelection fires no Selection event, so refreshing does not trigger a rebuild.
 */
package t3.eldanex.mongodb.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.gui.dialogs.MessageBoxes;

/**
 * The head of the query panel: its title (a double-click types a new condition's field) and the
 * choice between matching all and any of the conditions.
 */
class ListPanel extends Composite
{
  final ItemPanel controller;
  final Button matchAll, matchAny;

  ListPanel(ItemPanel controller) {
    super(controller, SWT.NONE);

    this.controller = controller;
    setLayout(new RowLayout(SWT.HORIZONTAL));
    Label title = new Label(this, SWT.NONE);
    title.setText("Query");
    title.setToolTipText("Double-click to add a condition on a field you type");
    title.addMouseListener(new EditOnDoubleClickListener(this));
    matchAll = new Button(this, SWT.RADIO);
    matchAll.setText(MatchMode.AND.toString());
    matchAll.addListener(SWT.Selection, e -> {
      // Radio buttons also fire Selection when they are turned off, so only the button being
      // turned on acts.
      if (matchAll.getSelection()) controller.select(MatchMode.AND);
    });
    matchAny = new Button(this, SWT.RADIO);
    matchAny.setText(MatchMode.OR.toString());
    matchAny.addSelectionListener(new MatchAnyOptionListener(this));
  }

  /** Shows the match mode of the model. */
  void refresh(MatchMode mode) {
    // Any mode other than OR, including null, shows as match all, and exactly one button is on.
    matchAll.setSelection(mode != MatchMode.OR);
    matchAny.setSelection(mode == MatchMode.OR);
  }

  /** Tells that a dropped field's type cannot be queried in the builder. */
  static void showInvalidDrop(Shell shell) {
    MessageBoxes.showError(shell, "Visual Query Builder",
        "Fields of this type cannot be used in the Visual Query Builder.");
  }
}
