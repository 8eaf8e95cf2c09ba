/*
 * Builds a settings panel with three stacked sections. The first is a radio group that chooses the
 * shell executable: bundled mongosh, bundled legacy mongo, a PATH lookup, or a custom file. The
 * second is a mongorc.js checkbox with a path field, and the third holds two IntelliShell
 * defaults. Callers load the state through the setters and read it back through the matching
 * getters. The listener classes in this package change the package-visible widgets directly to
 * keep enablement in line with the chosen radio and checkbox. Bundled shell versions are fetched
 * on background threads, and the radio labels are rewritten on the display thread.
 */
package t3.utils.connman.shell;

import com.google.common.base.Strings;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.utils.shell.ShellFactory;
import app.utils.FeatureFlags2;
import app.utils.NamedThread;
import app.utils.Platform2;
import app.utils.TriState;
import t3.utils.connman.info.ShellVersionInfo;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.shell.BundledShellSource;
import t3.utils.shell.CustomShellSource;
import t3.utils.shell.PathShellSource;
import t3.utils.shell.ShellSource;
import t3.utils.shell.ShellSources;
import t3.utils.shell.ShellVersionOption;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.TriStateCheckbox;
import t3.utils.widgets.ToolBarFactory;

/**
 * The fields left package-private are the widgets that the listener classes in this package read
 * and write.
 */
public class MongoShellPanel extends Composite {

    /**
     * A ticked box means query assist is off, so the public accessors invert its selection.
     */
    private Button disableQueryAssistByDefault;
    Button mongoshRadio;

    /**
     * Version option behind the mongosh radio. getSelectedShellType also returns it whenever the
     * mongo radio is not selected.
     */
    private final ShellVersionOption mongoshType = ShellVersionOption.VSH;

    Button mongoRadio;

    /**
     * Version option behind the legacy mongo radio, used for its version lookup and by
     * getSelectedShell.
     */
    private final ShellVersionOption mongoType = ShellVersionOption.V50;

    Button pathRadio;

    Button customPathRadio;

    private ToolItem customPathBrowseItem;
    private ToolBar customPathToolBar;

    ToolBar mongorcToolBar;
    Text customPathText;
    Text mongorcText;
    Button mongorcCheckbox;

    private TriStateCheckbox autoExecuteCheckbox;

    /**
     * Created only when bundled shells are unavailable, so both may stay null; setEnabled checks
     * for that.
     */
    private ToolBar mongoshWarningToolBar;
    private ToolBar mongoWarningToolBar;
    /**
     * Toolbar from SwtUtils.createWarningToolBar that carries the note on PATH lookup order;
     * unlike the two above, it always exists.
     */
    private ToolBar pathInfoLabel;

    /**
     * Builds every control at once, which also starts the two background version lookups.
     */
    public MongoShellPanel(Composite parent) {
        super(parent, SWT.NONE);
        buildControls();
    }

    private void buildControls() {
        setLayout(GridLayoutBuilder.withDefaultSpacing().build());
        setLayoutData(GridDataBuilder.create().setHint(4, 4).setGrab(true, true).build());

        // Each section is a child Composite added to this panel's grid, so this call order sets
        // their order from top to bottom.
        buildExecutableSection();
        buildMongorcSection();
        buildAutoExecuteSection();
    }

    private void buildAutoExecuteSection() {
        final Composite panel = new Composite(this, SWT.NONE);
        panel.setLayout(GridLayoutBuilder.withDefaultSpacing().setMargins(5, 5).setSpacing(0, 20).build());
        panel.setLayoutData(GridDataBuilder.create().setGrab(true, false).build());

        // TriStateCheckbox wraps a control, so its text and enablement are set through
        // getControl().
        autoExecuteCheckbox = new TriStateCheckbox(panel);
        autoExecuteCheckbox.getControl().setText("Automatically execute the default query when opening a new IntelliShell tab");

        disableQueryAssistByDefault = new Button(panel, SWT.CHECK);
        disableQueryAssistByDefault.setText("Disable Query Assist by default for new IntelliShell tabs");
    }

    private void buildMongorcSection() {
        final Composite panel = new Composite(this, SWT.NONE);
        // Four columns: the checkbox spans all four, then the path field takes three and the
        // browse toolbar takes the last one.
        panel.setLayout(GridLayoutBuilder.withDefaultSpacing().setMargins(5, 5).setSpacing(5, 10).setNumColumns(4).build());
        panel.setLayoutData(GridDataBuilder.create().setGrab(true, false).build());

        mongorcCheckbox = new Button(panel, SWT.CHECK);
        mongorcCheckbox.setLayoutData(GridDataBuilder.createForButton().setSpan(4, 1).build());
        mongorcCheckbox.setText("Use the following mongorc.js file");

        mongorcText = (Text) ToolBarFactory.TEXT.createWidget(panel);
        mongorcText.setLayoutData(GridDataBuilder.create().setGrab(true, false).setSpan(3, 1).build());

        mongorcToolBar = (ToolBar) ToolBarFactory.TOOL_BAR.createWidget(panel);
        mongorcToolBar.setLayoutData(GridDataBuilder.create().build());
        ToolItem item = new ToolItem(mongorcToolBar, SWT.PUSH);
        item.setImage(IconFactory.getIcon(IconName.FilePicker));
        item.addSelectionListener(new BrowseMongorcListener(this));

        // The section starts off, with the box unticked and the field and toolbar disabled.
        // MongorcToggleListener switches the field and toolbar when the box is toggled.
        mongorcToolBar.setEnabled(false);
        mongorcCheckbox.addSelectionListener(new MongorcToggleListener(this, item));
        mongorcCheckbox.setSelection(false);
        mongorcText.setEnabled(false);

        // Applies the Linux disabled-image handling to the browse item once, at build time.
        updateBrowseIcon(item);
    }

    private void buildExecutableSection() {
        final Composite panel = new Composite(this, SWT.NONE);
        panel.setLayout(GridLayoutBuilder.withDefaultSpacing().setMargins(5, 5).setSpacing(2, 5).setNumColumns(4).build());
        panel.setLayoutData(GridDataBuilder.create().setGrab(true, false).build());

        mongoshRadio = new Button(panel, SWT.RADIO);
        // The label starts without a version; refreshMongoshVersion rewrites it later from a
        // background thread.
        mongoshRadio.setText(buildShellLabel("mongosh", ""));
        refreshMongoshVersion();
        mongoshRadio.addSelectionListener(new MongoshOptionListener(this));
        mongoshRadio.setLayoutData(GridDataBuilder.createForButton().setSpan(4, 1).build());

        // Without bundled shells, both bundled radios are disabled and cut to one column, and a
        // warning toolbar fills the other three, so each row still spans four columns.
        final boolean shellNotBundled = !ShellSources.isBundledAvailable();
        if (shellNotBundled) {
            mongoshRadio.setEnabled(false);
            mongoshRadio.setLayoutData(GridDataBuilder.createForButton().setSpan(1, 1).build());
            mongoshWarningToolBar = SwtUtils.createWarningToolBar(panel, "This option is only available in versions of " + app.utils.FeatureFlags2.getProductName() + " with bundled MongoDB Shells.", 200);
            mongoshWarningToolBar.setLayoutData(GridDataBuilder.create().setAlignment(SWT.LEFT, SWT.CENTER).setSpan(3, 1).setGrab(false, false).build());
        } else {
            mongoshRadio.setLayoutData(GridDataBuilder.createForButton().setAlignment(0, Platform2.isLinux() ? 7 : 2).setSpan(4, 1).build());
        }

        mongoRadio = new Button(panel, SWT.RADIO);
        mongoRadio.setText(buildShellLabel("mongo", ""));
        refreshMongoVersion();
        mongoRadio.addSelectionListener(new MongoOptionListener(this));
        if (shellNotBundled) {
            mongoRadio.setEnabled(false);
            mongoRadio.setLayoutData(GridDataBuilder.createForButton().setSpan(1, 1).build());
            mongoWarningToolBar = SwtUtils.createWarningToolBar(panel, "This option is only available in versions of " + app.utils.FeatureFlags2.getProductName() + " with bundled MongoDB Shells.", 200);
            mongoWarningToolBar.setLayoutData(GridDataBuilder.create().setAlignment(SWT.LEFT, SWT.CENTER).setSpan(3, 1).setGrab(false, false).build());
        } else {
            mongoRadio.setLayoutData(GridDataBuilder.createForButton().setAlignment(0, Platform2.isLinux() ? 7 : 2).setSpan(4, 1).build());
        }

        pathRadio = new Button(panel, SWT.RADIO);
        if (shellNotBundled) {
            pathRadio.setLayoutData(GridDataBuilder.createForButton().setAlignment(0, Platform2.isLinux() ? -7 : -2).setSpan(2, 1).build());
        } else {
            pathRadio.setLayoutData(GridDataBuilder.createForButton().setSpan(2, 1).build());
        }
        pathRadio.setText("Use the 'mongo' or 'mongosh' executable found on the 'PATH' environment variable");
        pathRadio.addSelectionListener(new PathOptionListener(this));
        pathInfoLabel = SwtUtils.createWarningToolBar(panel, "This option will look for a 'mongo' executable defined in the system PATH. If not found, it will look for a 'mongosh' executable instead.", 200);
        if (shellNotBundled && Platform2.isLinux()) {
            pathInfoLabel.setLayoutData(GridDataBuilder.create().setAlignment(0, -5).build());
        }

        // The custom-path radio takes a full row, and the nested composite below holds the field
        // and its browse button.
        customPathRadio = new Button(panel, SWT.RADIO);
        customPathRadio.setLayoutData(GridDataBuilder.createForButton().setSpan(4, 1).build());
        customPathRadio.setText("Use the following 'mongo' or 'mongosh' (starting from 1.1.1) executable:");

        Composite customPathComposite = new Composite(panel, SWT.NONE);
        // Two columns keep the path field and the browse toolbar on one row across the full width.
        customPathComposite.setLayout(GridLayoutBuilder.withDefaultSpacing().setMargins(0, Platform2.isLinux() ? 7 : 2).setSpacing(5, -1).setNumColumns(2).build());
        customPathComposite.setLayoutData(GridDataBuilder.create().setSpan(4, 1).setGrab(true, false).build());

        customPathText = (Text) ToolBarFactory.TEXT.createWidget(customPathComposite);
        customPathText.setLayoutData(GridDataBuilder.create().setGrab(true, false).build());
        customPathText.setEnabled(false);
        customPathRadio.addSelectionListener(new SelectCustomPathListener(this));

        customPathToolBar = (ToolBar) ToolBarFactory.TOOL_BAR.createWidget(customPathComposite);
        customPathToolBar.setLayoutData(GridDataBuilder.create().build());
        customPathBrowseItem = new ToolItem(customPathToolBar, SWT.PUSH);
        customPathBrowseItem.setImage(IconFactory.getIcon(IconName.FilePicker));
        customPathBrowseItem.addSelectionListener(new BrowseExecutableListener(this));

        // The field and the browse toolbar both start disabled; setCustomPathEnabled turns them on
        // when the custom radio is chosen or a custom source is loaded.
        customPathToolBar.setEnabled(false);
    }

    /**
     * Example: "mongo" with version "version 5.0.1" gives "Use the 'mongo' executable (ver. 5.0.1)
     * bundled with " followed by the bundled product name. A null or empty version drops the part
     * in brackets, and replaceFirst removes only the first "version ".
     */
    private String buildShellLabel(String executable, String version) {
        return "Use the '" + executable + "' executable " + (Strings.isNullOrEmpty(version) ? "" : "(ver. " + version.replaceFirst("version ", "") + ") ") + "bundled with " + FeatureFlags2.bundledProductName();
    }


    /**
     * Switches the custom path field and the browse toolbar together, then refreshes the browse
     * item's icon to match.
     */
    final void setCustomPathEnabled(boolean enabled) {
        customPathText.setEnabled(enabled);
        customPathToolBar.setEnabled(enabled);
        updateBrowseIcon(customPathBrowseItem);
    }

    /**
     * On Linux, shows a disabled variant of the image while the item is disabled.
     */
    final void updateBrowseIcon(ToolItem toolItem) {
        // Other platforms leave the image untouched. The disabled image is derived from the
        // current one, so re-enabling reloads the FilePicker icon instead of reversing the
        // conversion.
        if (Platform2.isLinux()) {
            if (!toolItem.isEnabled() && toolItem.getImage() != null) {
                toolItem.setImage(ToolBarFactory.createDisabledImage(toolItem.getImage()));
            } else {
                toolItem.setImage(IconFactory.getIcon(IconName.FilePicker));
            }
        }
    }

    /**
     * fetchVersion builds and queries a shell, so it runs off the UI thread. The result is then
     * handed to the display thread, because SWT widgets may only be touched there.
     */
    final void refreshMongoVersion() {
        new NamedThread(() -> {
            final String version = fetchVersion(mongoType);
            SwtUtils.runOnDisplay(() -> updateShellLabel("mongo", version));
        }, "IntelliShellPreferences::updateMongoVersion").start();
    }

    /**
     * Same pattern for mongosh. Each call starts a new thread, so after repeated clicks the label
     * shows whichever result reaches the display thread last.
     */
    final void refreshMongoshVersion() {
        new NamedThread(() -> {
            final String version = fetchVersion(mongoshType);
            SwtUtils.runOnDisplay(() -> updateShellLabel("mongosh", version));
        }, "IntelliShellPreferences::updateMongoshVersion").start();
    }

    /**
     * An exception from building or querying the shell is logged at debug level and becomes a null
     * version, which buildShellLabel shows as no version text.
     */
    private String fetchVersion(ShellVersionOption option) {
        ShellVersionInfo versionInfo = null;
        try {
            versionInfo = ShellFactory.create(ShellSources.forVersion(option)).fetchInfo();
        } catch (Exception e) {
            Logger.debug(e);
        }
        return versionInfo == null ? null : versionInfo.getVersion();
    }


    /**
     * Tells apart only the legacy mongo radio; any other choice, including PATH or custom, reports
     * the mongosh option.
     */
    public ShellVersionOption getSelectedShellType() {
        return mongoRadio.getSelection() ? mongoType : mongoshType;
    }


    /**
     * Resets every radio and the custom field first, because setting a radio from code does not
     * deselect its siblings, then selects the radio that matches the source's concrete type.
     */
    public void setSelectedShell(ShellSource shellSource) {
        clearSelection();

        // Bundled sources choose between the two bundled radios by their legacy flag. A null
        // source fails every instanceof check and lands in the final fallback.
        if (shellSource instanceof BundledShellSource) {
            if (((BundledShellSource) shellSource).isLegacyShell()) {
                mongoRadio.setSelection(true);
            } else {
                mongoshRadio.setSelection(true);
            }
        } else if (shellSource instanceof PathShellSource) {
            pathRadio.setSelection(true);
        } else if (shellSource instanceof CustomShellSource) {
            // The custom field is enabled before it is filled from the source's path.
            customPathRadio.setSelection(true);
            setCustomPathEnabled(true);
            customPathText.setText(shellSource.getPath());
        } else {
            // fall back to the bundled mongosh
            mongoshRadio.setSelection(true);
        }
    }

    /**
     * Also empties the custom path text and disables its controls, so a later non-custom choice
     * never keeps an old path.
     */
    private void clearSelection() {
        mongoRadio.setSelection(false);
        mongoshRadio.setSelection(false);
        pathRadio.setSelection(false);
        customPathRadio.setSelection(false);
        mongoshRadio.setSelection(false);
        customPathText.setText("");
        setCustomPathEnabled(false);
    }


    /**
     * Maps the selected radio to a ShellSource by checking the radios in a fixed order, and
     * returns null when none is selected.
     */
    public ShellSource getSelectedShell() {
        if (mongoRadio.getSelection()) {
            return ShellSources.forVersion(mongoType);
        } else if (mongoshRadio.getSelection()) {
            return ShellSources.forVersion(mongoshType);
        } else if (pathRadio.getSelection()) {
            return ShellSources.defaultPathShell();
        } else if (customPathRadio.getSelection()) {
            // The text is passed as typed, with no trimming or emptiness check here.
            return ShellSources.fromCustomPath(customPathText.getText());
        }

        return null;
    }

    /**
     * Sets the tri-state auto-execute checkbox from a nullable Boolean.
     */
    public void setAutoExecute(Boolean autoExecuteTriStateValue) {
        // Skipped when SwtUtils.isAlive rejects the checkbox, so a late call does nothing.
        if (SwtUtils.isAlive(autoExecuteCheckbox)) {
            autoExecuteCheckbox.setState(TriState.fromBoolean(autoExecuteTriStateValue));
        }
    }

    /**
     * @return the tri-state auto-execute checkbox as a nullable Boolean, or null if the checkbox is not alive
     */
    public Boolean getAutoExecute() {
        if (SwtUtils.isAlive(autoExecuteCheckbox)) {
            return autoExecuteCheckbox.getState().toBoolean();
        }
        return null;
    }

    /**
     * Stored inverted: passing true unticks the "disable" box.
     */
    public void setQueryAssistEnabled(boolean enabled) {
        if (SwtUtils.isAlive(disableQueryAssistByDefault)) {
            disableQueryAssistByDefault.setSelection(!enabled);
        }
    }

    /**
     * Reports true, meaning assist is on, when the checkbox is not alive.
     */
    public boolean isQueryAssistEnabled() {
        if (SwtUtils.isAlive(disableQueryAssistByDefault)) {
            return !disableQueryAssistByDefault.getSelection();
        }
        return true;
    }

    /**
     * The field and toolbar follow the checkbox only while the panel itself is enabled, the same
     * rule setEnabled applies.
     */
    public void setMongorcEnabled(boolean enabled) {
        if (!SwtUtils.isDisposed(mongorcCheckbox)) {
            mongorcCheckbox.setSelection(enabled);
            mongorcText.setEnabled(mongorcCheckbox.getSelection() && isEnabled());
            mongorcToolBar.setEnabled(mongorcCheckbox.getSelection() && isEnabled());
        }
    }

    public void setMongorcPath(String path) {
        if (!SwtUtils.isDisposed(mongorcText)) {
            mongorcText.setText(path);
        }
    }

    public String getMongorcPath() {
        // Returns null instead of reading the field once it is disposed.
        return SwtUtils.isDisposed(mongorcText) ? null : mongorcText.getText();
    }

    /**
     * True only with the box ticked and a non-empty path; for example, a ticked box with an empty
     * field gives false.
     */
    public boolean isMongorcConfigured() {
        if (SwtUtils.isDisposed(mongorcCheckbox) || SwtUtils.isDisposed(mongorcText)) {
            return false;
        }
        return mongorcCheckbox.getSelection() && !Strings.isNullOrEmpty(getMongorcPath());
    }


    /**
     * Called on the display thread from the refresh lambdas. The panel may already be disposed
     * when a background lookup finishes, hence this guard.
     */
    private void updateShellLabel(String shell, String shellVersion) {
        if (SwtUtils.isDisposed(this)) {
            return;
        }

        if (shell.equals("mongosh") && !SwtUtils.isDisposed(mongoshRadio)) {
            mongoshRadio.setText(buildShellLabel(shell, shellVersion));
        } else if (shell.equals("mongo") && !SwtUtils.isDisposed(mongoRadio)) {
            mongoRadio.setText(buildShellLabel(shell, shellVersion));
        }

        // Lays out the radios' parent again and flushes cached sizes, so the radio can take the
        // width of its longer label.
        mongoRadio.getParent().layout(true, true);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Beyond the base call, the state is pushed onto each child, because several children also
        // depend on bundled-shell availability, a checkbox, or a radio.
        super.setEnabled(enabled);

        // The bundled radios stay disabled without bundled shells, even when the panel is enabled.
        boolean shellBundled = ShellSources.isBundledAvailable();
        mongoshRadio.setEnabled(shellBundled && enabled);
        mongoRadio.setEnabled(shellBundled && enabled);

        customPathRadio.setEnabled(enabled);
        // The custom path controls need both an enabled panel and a selected custom radio.
        setCustomPathEnabled(customPathRadio.getSelection() && enabled);

        pathRadio.setEnabled(enabled);
        mongorcCheckbox.setEnabled(enabled);

        mongorcText.setEnabled(mongorcCheckbox.getSelection() && enabled);
        mongorcToolBar.setEnabled(mongorcCheckbox.getSelection() && enabled);

        autoExecuteCheckbox.getControl().setEnabled(enabled);

        disableQueryAssistByDefault.setEnabled(enabled);

        // The warning toolbars exist only without bundled shells, and their items are switched one
        // by one as well.
        if (mongoshWarningToolBar != null) {
            mongoshWarningToolBar.setEnabled(enabled);
            Arrays.stream(mongoshWarningToolBar.getItems()).forEach(i -> i.setEnabled(enabled));
        }

        if (mongoWarningToolBar != null) {
            mongoWarningToolBar.setEnabled(enabled);
            Arrays.stream(mongoWarningToolBar.getItems()).forEach(i -> i.setEnabled(enabled));
        }

        // The PATH info toolbar is always created, so it needs no null check.
        pathInfoLabel.setEnabled(enabled);
        Arrays.stream(pathInfoLabel.getItems()).forEach(i -> i.setEnabled(enabled));
    }
}
