/*
 * After each key release, takes the first character of the text field as the new delimiter and
 * stores the updated settings and delimiter on the dialog.
 */
package t3.compare.settings;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Text;

class DelimiterKeyListener extends KeyAdapter
{
  final Text textField;

  final ImportOptionsDialog dialog;

  DelimiterKeyListener(ImportOptionsDialog dialog, Text textField)
  {
    this.dialog = dialog;
    this.textField = textField;
  }

  @Override
  public void keyReleased(KeyEvent keyEvent)
  {
    // An empty field leaves the settings unchanged.
    if (!textField.getText().isEmpty())
    {
      char newDelimiter = textField.getText().charAt(0);
      try
      {
        dialog.settings = dialog.settings.withDelimiter(newDelimiter);
      }
      catch (Exception e)
      {
        // If the settings reject the character, the old settings and delimiter stay and the event
        // is cancelled.
        keyEvent.doit = false;
        return;
      }
      dialog.delimiter = dialog.settings.getDelimiter();
    }
  }
}
