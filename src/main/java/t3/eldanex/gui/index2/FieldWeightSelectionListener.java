/*
 * On a selection, validates the weight text of a TextIndexPage and, if the field combo holds a
 * name, adds that field with the weight and refreshes the combo. An invalid weight shows an error
 * box and adds nothing.
 */
package t3.eldanex.gui.index2;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.dialogs.MessageBoxes;

class FieldWeightSelectionListener extends SelectionAdapter {

    final TextIndexPage fieldsPanel;

    FieldWeightSelectionListener(TextIndexPage panel0) {
        super();
        this.fieldsPanel = panel0;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // only act when a field name has been entered
        if (StringUtils.isNotBlank(fieldsPanel.fieldCombo.getText())) {
            int weight;
            try {
                if (StringUtils.isBlank(fieldsPanel.weightText.getText())) {
                    // weight is not defined after all, default = 1
                    weight = 1;
                } else {
                    weight = Integer.parseInt(fieldsPanel.weightText.getText());
                    // The accepted range is 1 to 99999. For example, "0" or "100000" is rejected,
                    // while "250" is added with weight 250.
                    if (weight <= 0 || weight >= 100000) {
                        MessageBoxes.showError(
                                fieldsPanel.rootComposite.getShell(),
                                "Invalid field weight",
                                "The weight value must be an integer ranging from 1 to 99999.");
                        return;
                    }
                }
            } catch (NumberFormatException nfe) {
                // Text such as "abc", "2.5" or a number beyond the int range fails
                // Integer.parseInt and gets the same message as an out-of-range weight.
                MessageBoxes.showError(
                        fieldsPanel.rootComposite.getShell(),
                        "Invalid field weight",
                        "The weight value must be an integer ranging from 1 to 99999.");
                return;
            }
            // The name is read again from the combo, and refreshFieldCombo runs only after
            // addField has recorded the field.
            fieldsPanel.addField(fieldsPanel.fieldCombo.getText(), weight);
            fieldsPanel.refreshFieldCombo();
        }
    }
}
