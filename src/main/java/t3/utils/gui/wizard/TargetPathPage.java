/*
 * Base page for choosing a target path: createPanel builds an optional hint label and a
 * TargetPathComposite, whose edit callback updates name and drops validatedName. validate runs the
 * subclass's checkName only when name differs from the last accepted one, and refresh refreshes
 * the path panel only in that same case. resolvePath turns name into an absolute path where it
 * can, and getFileInfo and exists both go through it. setName and refresh use the panel, so
 * createBody must have run first.
 */
package t3.utils.gui.wizard;

import com.google.common.base.Strings;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.FileUtils;
import app.utils.export.FileInfo;
import app.utils.export.FileInfos;
import t3.utils.store.ManagedPropertyStore;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;

/**
 * Wizard page that takes a target path name, checks it with checkName and caches the last name
 * that passed, so unchanged names are not checked again.
 */
public abstract class TargetPathPage extends WizardPage2
{
    /**
     * Null when getHint was null or empty at build time; setVisible then skips the hint.
     */
    private Label hintLabel;
    private TargetPathComposite database;
    /**
     * Holds the last name that passed checkName; null means none has passed, and every edit in the
     * path panel resets it to null.
     */
    private String validatedName = null;

    /**
     * Empty until createPanel seeds it from the path panel.
     */
    private String name = "";

    public TargetPathPage(String title, ManagedPropertyStore propertyStore) {
        super(title, propertyStore);
    }

    /**
     * Called by validate with the current name; a non-empty result is returned from validate as
     * the error text.
     */
    protected abstract String checkName(String name);
    /**
     * Handed to the path panel as a supplier rather than as a value.
     */
    protected abstract String getDefaultFolder();
    protected abstract String getHint();

    /**
     * A relative name is resolved against the user's home directory, e.g. "out/data" with home
     * "/home/u" gives "/home/u/out/data". If user.home is not set, the path stays relative.
     */
    public Path resolvePath() {
        Path path = Paths.get(name);
        if (!path.isAbsolute()) {
            String home = System.getProperty("user.home");
            if (home != null) {
                path = Paths.get(home, name);
            }
        }
        return path;
    }

    /**
     * Also pushes the name into the path panel, so this must only be called after createPanel has
     * created it.
     */
    public final void setName(String name) {
        this.name = name;
        database.setPath(name);
    }

    private boolean isNameValidated() {
        // Compared by equality: after "a" passes, an edit to "b" and back to "a" has still cleared
        // the cache, so "a" is checked again.
        return validatedName != null && validatedName.equals(name);
    }

    @Override
    protected final void createBody(Composite parent) {
        createPanel(parent, createLayoutBuilder());
    }

    protected void createPanel(Composite parent, GridLayoutBuilder layout) {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(GridLayoutBuilder.withDefaultSpacing().build());
        panel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        // getHint is read here only to decide whether the label exists; its text is set in
        // setVisible.
        if (!Strings.isNullOrEmpty(getHint())) {
            hintLabel = new Label(panel, SWT.NONE);
            hintLabel.setLayoutData(GridDataBuilder.create().span(1, 1).grab(true, false).build());
            // Placeholder text reserves room until the hint is set when the page is shown.
            hintLabel.setText(".\n.\n.");
        } else {
            hintLabel = null;
        }
        // Each edit updates the name and drops the cached validation, so the next validate runs
        // checkName again.
        database = new TargetPathComposite(panel, (String t) -> {
            name = t;
            validatedName = null;
        }, this::getDefaultFolder, getPropertyStore());
        // Seed the name from the panel, which the TargetPathComposite constructor filled from the stored
        // path.
        name = database.getPath();
    }

    @Override
    public String validate() {
        // A null or empty result from checkName means the name is valid. This method returns ""
        // rather than null on success.
        if (!isNameValidated()) {
            String error = checkName(name);
            if (!Strings.isNullOrEmpty(error)) {
                return error;
            }
            // Cached only after success, so a failing name is checked again on every call.
            validatedName = name;
        }
        return "";
    }

    @Override
    public void refresh() {
        super.refresh();
        // The path panel is refreshed only while the current name has not passed validation.
        if (!isNameValidated()) {
            database.refresh();
        }
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible && SwtUtils.isUsable(hintLabel)) {
            // Read again on every showing, so a hint that depends on earlier pages is current; the
            // parent is laid out again to fit the new text.
            hintLabel.setText(Strings.nullToEmpty(getHint()));
            hintLabel.getParent().layout();
        }
        super.setVisible(visible);
    }

    /**
     * Relative names resolve against the home directory here as in resolvePath.
     */
    public FileInfo getFileInfo() {
        return FileInfos.forPath(resolvePath());
    }

    public boolean exists() {
        return FileUtils.exists(resolvePath());
    }
}
