/*
 * Cancel handler for a ProgressDialog: when its control is selected, it runs each of the dialog's
 * registered cancel callbacks in list order, then sets the dialog's running flag to false.
 */
package app.utils.connman;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

class CancelSelectionListener extends SelectionAdapter {

    final ProgressDialog dialog;

    CancelSelectionListener(ProgressDialog dialog) {
      this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
      Logger.debug("Canceled");
      dialog.cancelCallbacks.forEach((Consumer<CancelCallback>) Runnable::run);
      dialog.running = false;
    }
  }
