/*
 * Opens a file chooser for a shell executable. When a file comes back, it moves the owning panel's
 * radio group to the custom-path option and writes the chosen absolute path into the panel's text
 * field. It works on the panel's package-visible widgets directly.
 */
package t3.utils.connman.shell;

import java.io.File;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.FileFilters;
import t3.utils.swt.FileDialog;

class BrowseExecutableListener extends SelectionAdapter {
    final MongoShellPanel owner;

    BrowseExecutableListener(MongoShellPanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        File source = new FileDialog(owner.getShell(), "Select Executable Path")
                .addFilter(FileFilters.ALL_FILES)
                .open();

        // A null result leaves the radios and the text field as they were.
        if (source != null) {
            // Each sibling radio is cleared by hand, because setting one SWT radio from code does
            // not deselect the others.
            owner.pathRadio.setSelection(false);
            owner.mongoRadio.setSelection(false);
            owner.mongoshRadio.setSelection(false);
            owner.customPathRadio.setSelection(true);
            owner.customPathText.setEnabled(true);
            owner.customPathText.setText(source.getAbsolutePath());
            owner.customPathText.setSelection(source.getAbsolutePath().length());
            owner.customPathText.setFocus();
        }
    }
}
