package t3.eldanex.gui.access;

import java.util.Optional;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;

class OverviewContent extends SelectionAdapter {
    final Button firstButton;
    final Button secondButton;
    final Text textField;
    final AddStageListener addStageListener;
    final SortOrder sortOrder;

    OverviewContent(
        SortOrder sortOrder, Button firstButton, Button secondButton,
        Text textField, AddStageListener addStageListener) {
        this.sortOrder = sortOrder;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.textField = textField;
        this.addStageListener = addStageListener;
    }

    /**
     * Only selecting the first button acts; deselection does nothing. Choosing it clears the
     * second button, disables the text field and sets the listener to the default value instead of
     * a custom one.
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        if (this.firstButton.getSelection()) {
            this.secondButton.setSelection(false);
            this.textField.setEnabled(false);
            this.addStageListener.useCustomValue = Optional.of(false);
            this.addStageListener.useDefaultValue = Optional.of(true);
        }
    }
}
