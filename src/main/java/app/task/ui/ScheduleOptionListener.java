/*
 * Handles the schedule dialog's enable/disable radio choice: when enabled, it turns on the value,
 * unit and time-window fields and turns off the start date. Whatever was chosen, it then runs the
 * caller's onChange callback and refreshes the dialog, in that order.
 */
package app.task.ui;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Text;

import t3.utils.swt.SwtUtils;

class ScheduleOptionListener extends SelectionAdapter {

   final Button                       enabledRadio;

   final Button                       disabledRadio;

   final DateTime                     startDate;

   final Text                         valueText;

   final Combo                        unitCombo;

   final DateTime                     timeFrom;

   final DateTime                     timeTo;

   final Runnable                    onChange;

   final ScheduleDialog                 owner;

   ScheduleOptionListener(ScheduleDialog owner, Button enabledRadio, Button disabledRadio,
         DateTime startDate, Text valueText, Combo unitCombo, DateTime timeFrom,
         DateTime timeTo, Runnable onChange) {
      this.owner = owner;
      this.enabledRadio = enabledRadio;
      this.disabledRadio = disabledRadio;
      this.startDate = startDate;
      this.valueText = valueText;
      this.unitCombo = unitCombo;
      this.timeFrom = timeFrom;
      this.timeTo = timeTo;
      this.onChange = onChange;
   }

   @Override
   public void widgetSelected(SelectionEvent event) {
      // Only the enabled case touches controls; choosing the other radio leaves every field as it
      // was.
      if (enabledRadio.getSelection()) {
         // Cleared by hand so the two radios are not both shown as selected.
         disabledRadio.setSelection(false);
         startDate.setEnabled(false);
         valueText.setEditable(true);
         valueText.setEnabled(true);
         unitCombo.setEnabled(true);
         timeFrom.setEnabled(true);
         timeTo.setEnabled(true);

         // OK is disabled when the value is empty or no unit is selected, before onChange and
         // refresh run.
         if ((StringUtils.isEmpty(valueText.getText()) || unitCombo.getSelectionIndex() == -1) &&
               !SwtUtils.isMissing(owner.okButton)) {
            owner.okButton.setEnabled(false);
         }
      }
      onChange.run();
      owner.refresh();
   }
}
