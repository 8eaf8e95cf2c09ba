/*
 * Lays out a horizontal row of push buttons, one for each addAction call, and connects each button
 * to a PanelAction through its selection listener.
 */
package t3.eldanex.mongodb.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Row of action buttons of the query builder; each button runs its task when pressed.
 */
class ActionPanel extends Composite
{
  ActionPanel(Composite parent) {
    super(parent, SWT.NONE);
    
    setLayout(new RowLayout(SWT.HORIZONTAL));
  }

  /**
   * Adds a push button with the given text that runs the task when selected.
   */
  Button addAction(String text, PanelAction task) {
    // Buttons appear left to right in the order addAction is called. The button is returned so the
    // caller can change it further.
    Button button = new Button(this, SWT.PUSH);
    
    button.setText(text);
    button.addSelectionListener(new ActionSelectionListener(this, task));
    return button;
  }
}
