/*
 * Reacts to changes in a schedule dialog's value and unit fields: it clears an out-of-range value,
 * refreshes the dialog, then may disable its OK button.
 */
package app.task.ui;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

import t3.utils.swt.SwtUtils;

class HourFieldListener extends SelectionAdapter {

   final Combo                    unitCombo;

   final Text                     valueText;

   final Button                   enabledRadio;

   final ScheduleDialog             owner;

   HourFieldListener(ScheduleDialog owner, Combo unitCombo, Text valueText, Button enabledRadio) {
      this.owner = owner;
      this.unitCombo = unitCombo;
      this.valueText = valueText;
      this.enabledRadio = enabledRadio;
   }

   @Override
   public void widgetSelected(SelectionEvent event) {
      // With the unit at index 1, a value over 23 is cleared (30 becomes empty, 23 stays);
      // non-numeric text is left alone.
      if (unitCombo.getSelectionIndex() == 1) {
         try {
            if (Integer.valueOf(valueText.getText()) > 23) {
               valueText.setText("");
            }
         } catch (NumberFormatException e) {
            // If invalid number do nothing
         }
      }
      owner.refresh();

      // After refresh, OK is disabled while the enabled radio is on and the value is empty or no
      // unit is chosen.
      if (enabledRadio.getSelection() && (StringUtils.isEmpty(valueText.getText()) || unitCombo.getSelectionIndex() == -1)
            && !SwtUtils.isMissing(owner.okButton)) {
         owner.okButton.setEnabled(false);
      }
   }
}
