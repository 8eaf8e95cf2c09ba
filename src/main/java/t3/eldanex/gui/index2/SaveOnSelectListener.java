/*
 * Writes the text index page's settings into the dialog model's current index info each time the
 * widget it listens to reports a selection.
 */
package t3.eldanex.gui.index2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveOnSelectListener extends SelectionAdapter {

    final TextIndexPage panel;

    final IndexDialogModel editor;

    SaveOnSelectListener(TextIndexPage panel, IndexDialogModel model) {
        this.panel = panel;
        this.editor = model;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.saveSettings(editor.getIndexInfo());
    }
}
