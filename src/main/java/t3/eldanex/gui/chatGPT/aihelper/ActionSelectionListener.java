/*
 * Forwards a widget selection to the owning prompt input panel by running its onSubmit action,
 * which is read at each event rather than at construction.
 */
package t3.eldanex.gui.chatGPT.aihelper;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectionListener extends SelectionAdapter {

  final PromptInputPanel owner;

  ActionSelectionListener(PromptInputPanel promptInputPanel) {
    owner = promptInputPanel;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.onSubmit.run();
  }
}
