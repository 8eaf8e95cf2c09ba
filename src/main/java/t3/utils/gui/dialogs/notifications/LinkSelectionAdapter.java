/*
 * Opens the text carried by a link selection event, the clicked link's target, in the desktop's
 * default handler; events without text are ignored.
 */
package t3.utils.gui.dialogs.notifications;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

class LinkSelectionAdapter extends SelectionAdapter {

  final StackableNotificationDialog owner;

  LinkSelectionAdapter(StackableNotificationDialog owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    if (null != e.text) {
      Program.launch(e.text);
    }
  }
}
