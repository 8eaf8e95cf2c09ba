/*
 * Ends the application when the Exit button is pressed and the user confirms the wizard's leave
 * prompt; declining leaves the wizard open.
 */
package t3.eldanex.gui.activation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Exit button listener.
 */
class ExitButtonListener extends SelectionAdapter {

  final ActivationWizard wizard;

  /**
   * Constructor.
   * @param wizard the parent wizard.
   */
  ExitButtonListener(
          ActivationWizard wizard
  ) {
    this.wizard = wizard;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    if (wizard.confirmLeave()) {
      System.exit(0);
    }
  }
}
