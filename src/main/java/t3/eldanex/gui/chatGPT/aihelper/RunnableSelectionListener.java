/*
 * Runs the action supplied at construction on each widget selection, unlike
 * ActionSelectionListener, which reads the panel's onSubmit at event time.
 */
package t3.eldanex.gui.chatGPT.aihelper;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Selection listener to run an action. */
class RunnableSelectionListener extends SelectionAdapter {

  final PromptInputPanel owner;
  final Runnable action;

  RunnableSelectionListener(PromptInputPanel promptInputPanel, Runnable action2) {
    owner = promptInputPanel;
    action = action2;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    action.run();
  }
}
