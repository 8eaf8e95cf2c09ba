/*
 * A form that collects a name and a local folder path for a new repository. It checks both fields
 * on every text change and enables Add only while both pass. Each modify event runs validateName
 * or validatePath. Each of these either shows an error popup below the field and tints the field,
 * or hides the popup, stores the trimmed value and sets its valid flag. updateAddButton then
 * combines the two flags. Each field's popup is created only when its first error appears, and is
 * torn down on success or when the field is disposed. Callers read getRepositoryName and
 * getRepositoryPath afterwards, and okPressed will not close the dialog until both values are set.
 */
package t3.eldanex.gui.panes;

import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.Platform2;
import t3.utils.gui.PopupWindow;
import app.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.theming.Theme;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;

public class AddRepositoryDialog extends BaseDialog {
    /**
     * Names already in use. The trimmed input is compared with them case-insensitively, so "Repo"
     * clashes with "repo". Elements are cast to String.
     */
    Set existingNames;
    /**
     * Paths already in use. They are compared as text, case-insensitively, with the trimmed path
     * before the file system is consulted.
     */
    Set existingPaths;
    private Text nameText;
    private Text pathText;
    /**
     * One popup per field. Each is null while no error popup exists for that field.
     */
    private PopupWindow nameMessageDialog = null;
    private PopupWindow pathMessageDialog = null;
    Button addButton;
    /**
     * Set only when its field passes validation and null otherwise. These are the values callers
     * read.
     */
    private String repositoryName;
    private String repositoryPath;
    /**
     * Both start false, so Add stays disabled until each field has passed validation at least
     * once.
     */
    private boolean nameValid = false;
    private boolean pathValid = false;

    public AddRepositoryDialog(Shell parent, Set existingNames, Set existingPaths) {
        super(parent);
        this.existingNames = existingNames;
        this.existingPaths = existingPaths;
    }

    @Override protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Add local GIT repository");
    }

    @Override protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(GridLayoutBuilder.create().build());
        // Fixed width of 370 pixels. The dialog is also not resizable.
        area.setLayoutData(GridDataBuilder.create().size(370, -1).grab(true, false).build());
        new Label(area, SWT.NONE).setText("Repository name");
        Composite namePanel = new Composite(area, SWT.NONE);
        namePanel.setLayout(GridLayoutBuilder.create().build());
        namePanel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        nameText = new Text(namePanel, SWT.BORDER);
        nameText.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        Label pathLabel = new Label(area, SWT.NONE);
        pathLabel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        pathLabel.setText("Repository path");
        Composite pathComp = new Composite(area, SWT.NONE);
        pathComp.setLayout(GridLayoutBuilder.create().columns(2).build());
        pathComp.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        pathText = new Text(pathComp, SWT.BORDER);
        pathText.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        // A label, not a button, carries the browse icon. Its clicks go to a BrowseListener that
        // holds this dialog.
        Label browseButton = new Label(pathComp, SWT.NONE);
        browseButton.setImage(IconFactory.get(IconName.FilePicker));
        browseButton.setToolTipText("Browse for folder");
        browseButton.addMouseListener(new BrowseListener(this));
        // Validation runs on every text change, including the setText done by browseForPath.
        ModifyListener nameListener = (e) -> validateName();
        nameText.addModifyListener(nameListener);
        ModifyListener pathListener = (e) -> validatePath();
        pathText.addModifyListener(pathListener);
        // Disposing a field also disposes its error popup and clears the stored reference.
        nameText.addDisposeListener((e) -> onNameDisposed());
        pathText.addDisposeListener((e) -> onPathDisposed());
        return area;
    }

    @Override protected void createButtonsForButtonBar(Composite parent) {
        // Windows places the default button first
        if (Platform2.isWindows()) {
            addButton = createButton(parent, OK, "Add", true);
            createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);
        } else {
            createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);
            addButton = createButton(parent, OK, "Add", true);
        }
        // Add is created disabled. It is enabled by the first validation that finds both fields
        // valid.
        if (!SwtUtils.isDisposed(addButton)) {
            addButton.setEnabled(false);
        }
    }

    final void browseForPath() {
        // open() returns null when the chooser is cancelled, which leaves the current path text
        // untouched.
        String path = new DirectoryDialog(this.getShell()).open();
        if (path != null) {
            pathText.setText(path);
        }
    }

    private void validateName() {
        // Trimmed, so "  " counts as empty and " repo " is stored as "repo".
        String name = nameText.getText().trim();
        if (name.isEmpty()) {
            repositoryName = null;
            showError(nameText, "Invalid repository name", "Repository name is required", true);
            clearName();
        } else {
            // The first case-insensitive match ends validation with an error and leaves the name
            // unset.
            Iterator iterator = existingNames.iterator();
            while (iterator.hasNext()) {
                String existing = (String) iterator.next();
                if (existing.equalsIgnoreCase(name)) {
                    showError(nameText, "Invalid repository name", "Repository name already exists.\nPlease choose a different one", true);
                    clearName();
                    return;
                }
            }
            hideError(nameText, true);
            repositoryName = name;
            nameValid = true;
            updateAddButton();
        }
    }

    private void validatePath() {
        // Checks run in order: empty, already listed, malformed, missing, not a directory. The
        // first failure wins, and each failure resets the stored path.
        String path = pathText.getText().trim();
        if (path.isEmpty()) {
            showError(pathText, "Invalid repository path", "Repository path is required", false);
            clearPath();
        } else {
            Iterator iterator = existingPaths.iterator();
            while (iterator.hasNext()) {
                String existingPath = (String) iterator.next();
                if (existingPath.equalsIgnoreCase(path)) {
                    showError(pathText, "Invalid repository path", "Repository path already exists.\nPlease choose a different one", false);
                    clearPath();
                    return;
                }
            }
            // Paths.get throws InvalidPathException on malformed input, which is reported as an
            // invalid path.
            Path p;
            try {
                p = Paths.get(path);
            } catch (InvalidPathException ex) {
                showError(pathText, "Invalid repository path", "Repository path is not valid", false);
                clearPath();
                return;
            }
            if (!Files.exists(p)) {
                showError(pathText, "Invalid repository path", "Repository path does not exist", false);
                clearPath();
            } else if (!Files.isDirectory(p)) {
                showError(pathText, "Invalid repository path", "Repository path is not a directory", false);
                clearPath();
            } else {
                // The stored path is the trimmed text as typed, not the parsed Path.
                hideError(pathText, false);
                repositoryPath = path;
                pathValid = true;
                updateAddButton();
            }
        }
    }

    private void clearName() {
        this.repositoryName = null;
        this.nameValid = false;
        this.updateAddButton();
    }

    private void clearPath() {
        this.repositoryPath = null;
        this.pathValid = false;
        this.updateAddButton();
    }

    private void showError(Text field, String title, String tooltip, boolean nameField) {
        // Reuses the field's popup if it is still alive. Otherwise it makes a new one below the
        // field and remembers it. The title is fixed when the popup is created; on reuse only the
        // message changes.
        PopupWindow dialog = this.getMessageDialog(nameField);
        if (dialog == null || dialog.isDisposed()) {
            dialog = this.createMessageDialog(field, title, nameField);
            this.setMessageDialog(nameField, dialog);
        }
        dialog.setText(tooltip);
        dialog.setVisible(true);
        markError(field);
    }

    private PopupWindow getMessageDialog(boolean nameField) {
        return nameField ? this.nameMessageDialog : this.pathMessageDialog;
    }

    private void setMessageDialog(boolean nameField, PopupWindow dialog) {
        if (nameField) {
            this.nameMessageDialog = dialog;
        } else {
            this.pathMessageDialog = dialog;
        }
    }

    private PopupWindow createMessageDialog(Text field, String title, boolean nameField) {
        // The popup's close callback disposes it and forgets it, so the next error builds a fresh
        // popup.
        return new PopupWindow(this.getPopupLocation(field), field.getShell(), field, null, () -> this.hideMessageDialog(nameField), false, false, title);
    }

    private void hideMessageDialog(boolean nameField) {
        PopupWindow dialog = this.getMessageDialog(nameField);
        if (dialog != null && !dialog.isDisposed()) {
            dialog.dispose();
        }
        // The reference is cleared even when the popup was already disposed.
        this.setMessageDialog(nameField, null);
    }

    private void hideError(Text field, boolean nameField) {
        // Unlike hideMessageDialog, this also restores the field's normal background.
        PopupWindow popUp = nameField ? this.nameMessageDialog : this.pathMessageDialog;
        if (popUp != null && !popUp.isDisposed()) {
            popUp.setVisible(false);
            popUp.dispose();
        }
        if (nameField) {
            this.nameMessageDialog = null;
        } else {
            this.pathMessageDialog = null;
        }
        markNormal(field);
    }

    private void onNameDisposed() {
        this.hideError(this.nameText, true);
    }

    private void onPathDisposed() {
        this.hideError(this.pathText, false);
    }

    private void markError(Text field) {
        field.setBackground(Theme.getColorFromRgb("search-no-match-background", new RGB(229, 213, 212)));
    }

    private void markNormal(Text field) {
        // Falls back to the system widget background when the theme has no entry.
        field.setBackground(Theme.getColor("primary-background", Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND)));
    }

    /**
     * Null until a valid name is entered, and reset to null whenever the name becomes invalid
     * again.
     */
    public String getRepositoryName() {
        return this.repositoryName;
    }

    public String getRepositoryPath() {
        return this.repositoryPath;
    }

    // Just below the control, in display coordinates
    private Point getPopupLocation(Control control) {
        Point popUpLoc = null;
        if (control.getParent() != null) {
            popUpLoc = control.getParent().toDisplay(control.getLocation());
        } else {
            popUpLoc = control.getLocation();
        }
        // Moves the point down by the control's height. Example: a field at (10, 40) in a parent
        // whose display origin is (200, 100), 24 pixels tall, gives (210, 164).
        popUpLoc.y += control.getSize().y;
        return popUpLoc;
    }

    private void updateAddButton() {
        if (!SwtUtils.isDisposed(this.addButton)) {
            // Example: a valid name with an empty path leaves Add disabled.
            this.addButton.setEnabled(this.nameValid && this.pathValid);
        }
    }

    @Override protected void okPressed() {
        // If okPressed is reached while the input is not valid, the dialog simply stays open.
        if (!this.isInputValid()) {
            return;
        }
        super.okPressed();
    }

    private boolean isInputValid() {
        // Checks the stored values as well as the two flags.
        return this.nameValid && this.pathValid && this.repositoryName != null && this.repositoryPath != null;
    }

    @Override protected boolean isResizable() {
        return false;
    }
}
