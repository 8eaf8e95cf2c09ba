/*
 * Handles the Access Manager radio button; after any selection event it refreshes the wizard
 * buttons so that ServiceManagerPage checks its Next rule again.
 */
package t3.eldanex.gui.activation2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

import app.session.AccessManagerSettings;
import t3.utils.swt.SwtUtils;

class AccessManagerSelectionListener extends SelectionAdapter {

  final Composite controlsPanel;
  final ServiceManagerPage page;

  AccessManagerSelectionListener(
          ServiceManagerPage page,
          Composite controlsPanel
  ) {
    this.page = page;
    this.controlsPanel = controlsPanel;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {

    // SWT also sends a selection event to a radio button that is being deselected, so the state is
    // checked before settings and controls are enabled.
    if (page.accessManagerButton.getSelection()) {
      AccessManagerSettings.getInstance().setEnabled(true);
      SwtUtils.setChildrenEnabled(controlsPanel, true);
    }

    page.getContainer().updateButtons();
  }
}
