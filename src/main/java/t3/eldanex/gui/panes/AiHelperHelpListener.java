/*
 * Selection listener that opens the AI helper help topic over its pane's shell whenever the item
 * it is attached to is selected.
 */
package t3.eldanex.gui.panes;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.proxy.HelpDispatcher;
import t3.utils.gui.dialogs.prefs.topics.HelpTopic;

class AiHelperHelpListener extends SelectionAdapter {
  final AiHelperPane pane;

  AiHelperHelpListener(AiHelperPane pane) {
    this.pane = pane;
  }

  @Override public void widgetSelected(SelectionEvent e) {
    // Opens the AI helper help topic, using the pane's shell as the parent.
    HelpDispatcher.open(pane.getShell(), HelpTopic.AIHELPER);
  }
}
