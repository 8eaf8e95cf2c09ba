/*
 * Hands the dialog's url to the platform's Program.launch when the link is selected. The field is
 * read at click time, not when the listener is built.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

/**
 * Opens the url of a {@link LinkMessageDialog} in the system browser when its link is clicked.
 */
class LinkClickListener extends SelectionAdapter {
  final LinkMessageDialog dialog;

  LinkClickListener(LinkMessageDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    Program.launch(dialog.url);
  }
}
