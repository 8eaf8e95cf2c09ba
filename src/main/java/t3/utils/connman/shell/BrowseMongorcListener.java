/*
 * Lets the user pick a mongorc.js file, with the JavaScript filter offered before the all-files
 * one. On a non-null result it ticks the panel's mongorc checkbox, enables the path field and
 * fills it with the file's absolute path.
 */
package t3.utils.connman.shell;

import java.io.File;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.FileFilters;
import t3.utils.swt.FileDialog;

class BrowseMongorcListener extends SelectionAdapter {
    final MongoShellPanel owner;

    BrowseMongorcListener(MongoShellPanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        File source = new FileDialog(owner.getShell(), "Select mongorc.js Path")
                .addFilter(FileFilters.JS_FILES, FileFilters.ALL_FILES)
                .open();

        if (source != null) {
            owner.mongorcCheckbox.setSelection(true);
            owner.mongorcText.setText(source.getAbsolutePath());
            // Moves the caret to the end of the path, e.g. offset 20 for a 20-character path.
            owner.mongorcText.setSelection(source.getAbsolutePath().length());
            owner.mongorcText.setEnabled(true);
            owner.mongorcCheckbox.setSelection(true);
            owner.mongorcText.setFocus();
        }
    }
}
