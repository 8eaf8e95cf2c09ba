/*
 * Copies the given text field's contents to the clipboard through ClipboardUtils on each
 * selection; the text is read at click time, so later edits are included.
 */
package t3.eldanex.gui.chatGPT.aihelper;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

import app.utils.ClipboardUtils;

class CopyTextSelectionListener extends SelectionAdapter {
  final AiHelperPanel panel;
  final Text textField;

  CopyTextSelectionListener(AiHelperPanel aiHelperPanel, Text textField2) {
    panel = aiHelperPanel;
    textField = textField2;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    ClipboardUtils.copyText(textField.getText());
  }
}
