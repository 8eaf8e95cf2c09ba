/*
 * Refills the owning ExampleEditor's value field with the default integer, formatted by
 * Integer.toString, when focus leaves it blank or whitespace only. Any other text, even
 * non-numeric text, is left unchanged.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.methods;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;

class DefaultIntegerFocusListener extends FocusAdapter {
    DefaultIntegerFocusListener(ExampleEditor exampleEditor) {
        owner = exampleEditor;
    }

    @Override
    public void focusLost(FocusEvent e) {
        if (StringUtils.isBlank(owner.valueField.getText())) {
            owner.valueField.setText(Integer.toString(MaskingDefaults.DEFAULT_INTEGER));
        }
    }

    final ExampleEditor owner;
}
