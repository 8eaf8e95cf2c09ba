/*
 * Provides the shared base for the BSON import pages: a target-connection picker, a panel of
 * mongorestore flag controls, and the dirty-state and validation hooks of the tab. Flag controls
 * sit in three insertion-ordered maps (main, role and oplog). Toggling a control pushes its Option
 * into or out of the FormatOptions of every option set that the subclass returns from
 * getOptionSets(). Choosing a connection goes through setConnection, which moves the change
 * listener to the new connection, rebinds it and marks the tab dirty. refreshTarget loads
 * TargetInfo for the current connection, then re-syncs the selected options and the enabled state
 * of each control.
 */
package t3.utils.export.collectionimport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.eldanex.gui.AppWindow;
import app.utils.Option;
import app.utils.PromptResult;
import app.utils.connman.AuthMechanism;
import app.utils.connman.ConnectionInfo;
import t3.utils.store.AppPreferences;

/**
 * Base component for the BSON import pages.
 */
public abstract class AbstractBsonImportPage
    extends t3.utils.swt.tabs.BaseTab
    implements t3.task.ui.TaskEditor, app.utils.ClosableTab, t3.task.ui.TaskPanel, t3.utils.gui.ValidatablePage, app.utils.ConnectionOpener {
    protected String dumpPath;
    /**
     * Filled by refreshTarget from the loader's result, and set to null when the tab has no
     * connection.
     */
    protected t3.tools.TargetInfo targetInfo;
    protected t3.task.ui.TaskCache targetCache;
    /**
     * Set to true at most once by markDirty, which also appends the "*" to the tab text. It also
     * decides whether handleTaskEvent offers the save prompt.
     */
    protected boolean modified;
    protected t3.utils.swt.tabs.TabItemWrapper titleBar;
    protected app.task.ui.TaskModel helpContext;
    protected app.eldanex.gui.ActionHolder targetSelector;
    /**
     * Declared as HashMap but created as LinkedHashMap, so iteration follows insertion order,
     * which keeps the panel layout and the argument lists in the order addOptions registers them.
     * The same holds for the role and oplog maps below.
     */
    protected final HashMap<String, t3.utils.gui.OptionControl> mainOptions = new LinkedHashMap<>();
    protected final HashMap<String, t3.utils.gui.OptionControl> roleOptions = new LinkedHashMap<>();
    /**
     * These three fields keep direct references to specific controls that addOptions creates, in
     * addition to the map entries.
     */
    protected FlagOption roleOption = null;
    protected FlagOption oplogReplayOption = null;
    protected TextOption oplogLimitOption = null;
    protected final HashMap<String, t3.utils.gui.OptionControl> oplogOptions = new LinkedHashMap<>();
    /**
     * This is the target chosen on this page; it is separate from getConnection() of the base tab,
     * which refreshTarget and the initial picker state also consult.
     */
    app.utils.connman.Connection2 connection;
    /**
     * Created once per page and reused, so registerListener and unregisterListener add and remove
     * the same instance on whichever connection is current.
     */
    private final app.utils.connman.ConnectionListener connectionListener = connection -> this.onConnectionChanged();
    private app.utils.export.LabelSource sourceProvider;
    /**
     * While true, markDirty still revalidates but does not set modified or add the "*".
     */
    protected boolean loading = false;

    protected AbstractBsonImportPage(final Composite parent, app.utils.connman.Connection2 connection) {
        super(parent, 0, connection);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSaveDisabled() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isCloseDisabled() {
        return false;
    }

    /**
     * Builds a bold caption and an ActionHolder for choosing the import target. The holder takes a
     * label supplier, a click action that opens the connection dialog, and a handler for picked
     * tree nodes.
     */
    protected final void createTargetPanel(Composite parent) {
        final Composite targetPanel = new Composite(parent, SWT.NONE);
        targetPanel.setLayout(t3.utils.widgets.GridLayoutBuilder.swtDefaults().margins(5, 5).create());
        targetPanel.setLayoutData(t3.utils.swt.GridDataBuilder.swtDefaults().grab(true, false).create());
        final Label targetCaption = new Label(targetPanel, SWT.NONE);
        targetCaption.setFont(JFaceResources.getFontRegistry().getBold("org.eclipse.jface.defaultfont"));
        targetCaption.setText("Target connection");
        targetCaption.setLayoutData(t3.utils.swt.GridDataBuilder.swtDefaults().grab(true, false).create());
        this.sourceProvider = new TargetConnectionLabelSource(this);
        // The picker starts in SELECT_TARGET only when neither this page's connection nor the base
        // tab's connection is set; otherwise it starts in CHANGE_TARGET.
        this.targetSelector = new app.eldanex.gui.ActionHolder(
            targetPanel,
            this.connection == null && this.getConnection() == null
                ? app.eldanex.gui.ActionKind.SELECT_TARGET
                : app.eldanex.gui.ActionKind.CHANGE_TARGET,
            () -> {
                // Each time the label is rendered with a connection present, the action is
                // switched to CHANGE_TARGET, so the holder follows connections set by any path.
                if (this.connection != null) {
                    this.targetSelector.setAction(app.eldanex.gui.ActionKind.CHANGE_TARGET);
                    return new StyledString(this.connection.getSettings().getName());
                } else {
                    return new StyledString("Select target connection");
                }
            },
            () -> {
                // A null result means the dialog produced no connection, and the page is left
                // unchanged. OIDC connections are rejected before setConnection runs.
                app.utils.connman.Connection2 target = AppWindow.getInstance().getConnectionManager().connect(false);
                if (target != null) {
                    if (isOidc(target)) {
                        this.showOidcUnsupported();
                    } else {
                        this.setConnection(target);
                        this.targetSelector.setAction(app.eldanex.gui.ActionKind.CHANGE_TARGET);
                    }
                }
            },
            (Consumer<List>)nodes -> {
                // A selection of any size other than one node is ignored without a message.
                if (nodes.size() == 1) {
                    this.onTargetPicked(nodes);
                }

            }
        );
        // runIfAlive skips the call when the selector has already been disposed; setConnection
        // repeats the same step to refresh the label.
        t3.utils.swt.SwtUtils.runIfAlive(this.targetSelector, (Runnable)(() -> this.targetSelector.setLabelSource(this.sourceProvider)));
    }

    /**
     * Only ConnectionNode items are accepted; any other node type gets an error dialog. OIDC
     * connections are refused here in the same way as in the connect dialog path.
     */
    private void onTargetPicked(List items) {
        t3.utils.tree.TreeNode item = (t3.utils.tree.TreeNode)items.get(0);
        if (item instanceof t3.utils.tree.ConnectionNode) {
            app.utils.connman.Connection2 target = item.getConnection();
            if (isOidc(target)) {
                this.showOidcUnsupported();
            } else {
                this.setConnection(target);
            }
        } else {
            app.utils.gui.dialogs.MessageBoxes
                .showError(this.getShell(), "Invalid Import Target", "Selected target must be a connection node");
        }

    }

    private void showOidcUnsupported() {
        app.utils.gui.dialogs.MessageBoxes.showError(
            this.getShell(),
            "Invalid Import Target",
            "Bson Import does not currently support OIDC authentication mode."
        );
    }

    private static boolean isOidc(app.utils.connman.Connection2 connection) {
        return connection.getSettings().getAuthMechanism().equals(AuthMechanism.OIDC);
    }

    /**
     * The old connection is unregistered before the field is replaced, because afterwards the
     * listener could no longer be removed from it. The new connection is registered only after
     * bindConnection has run.
     */
    protected void setConnection(app.utils.connman.Connection2 connection) {
        this.unregisterListener();
        this.connection = connection;
        this.updateTitle();
        this.bindConnection(connection);
        this.registerListener();
        t3.utils.swt.SwtUtils.runIfAlive(this.targetSelector, (Runnable)(() -> this.targetSelector.setLabelSource(this.sourceProvider)));
        this.markDirty();
    }

    /**
     * The first change event from the connection detaches the listener, so later events are
     * ignored until setConnection registers it again.
     */
    private void onConnectionChanged() {
        this.unregisterListener();
    }

    private void registerListener() {
        if (this.connection != null && this.connectionListener != null) {
            this.connection.addListener(this.connectionListener);
        }

    }

    private void unregisterListener() {
        if (this.connection != null && this.connectionListener != null) {
            this.connection.removeListener(this.connectionListener);
        }

    }

    /**
     * Returns null when no target is set; getTargetProblems passes this value straight to the
     * registry lookup.
     */
    protected final UUID getConnectionId() {
        return this.connection == null ? null : this.connection.getId();
    }

    /**
     * Registers the flag controls in three groups. Each group gets its own listener type through
     * addMainOption, addRoleOption or addOplogOption. Within each group, the order of the calls is
     * the order shown on screen and used for arguments.
     */
    protected void addOptions() {
        this.addMainOption(
            new FlagOption(
                this,
                "--drop",
                "Drop collection before import",
                "Before restoring the collections from the dumped backup, drops the collections from the target database. --drop does not drop collections that are not in the backup.\n\nWhen the restore includes the admin database, mongorestore with --drop removes all user credentials and replaces them with the users defined in the dump file. Therefore, in systems with authorization enabled, mongorestore must be able to authenticate to an existing user and to a user defined in the dump file. If mongorestore can\u2019t authenticate to a user defined in the dump file, the restoration process will fail, leaving an empty database.\n",
                false
            )
        );
        this.addMainOption(
            new FlagOption(
                this,
                "--keepIndexVersion",
                "Don't update index version",
                "Prevents mongorestore from upgrading the index to the latest version during the restoration process.",
                false
            )
        );
        this.addMainOption(
            new FlagOption(
                this,
                "--noIndexRestore",
                "Don't restore indexes",
                "Prevents mongorestore from restoring and building indexes as specified in the corresponding mongodump output",
                false
            )
        );
        this.addMainOption(
            new FlagOption(
                this,
                "--noOptionsRestore",
                "Don't restore collection options",
                "Prevents mongorestore from setting the collection options, such as those specified by the collMod database command, on restored collections.\n",
                false
            )
        );
        this.addMainOption(
            new FlagOption(
                this,
                "--maintainInsertionOrder",
                "Preserve order of documents during restoration",
                "If specified, mongorestore inserts the documents in the order of their appearance in the input source, otherwise mongorestore may perform the insertions in an arbitrary order.",
                false
            )
        );
        this.addMainOption(
            new FlagOption(
                this,
                "--stopOnError",
                "Stop restoring if an error is encountered on insert",
                "Forces mongorestore to halt the restore when it encounters an error.",
                false
            )
        );
        this.addMainOption(
            new FlagOption(
                this,
                "--bypassDocumentValidation",
                "Bypass document validation during the operation",
                "New in mongorestore version 3.2.1.\n\nEnables mongorestore to bypass document validation during the operation. This lets you insert documents that do not meet the validation requirements.",
                false
            )
        );
        // Unlike the plain flags, this control carries the fixed value "{w:0}" together with its
        // flag.
        this.addMainOption(
            new ValueFlagOption(
                this,
                t3.tools.RestoreFlag.WRITE_CONCERN.getFlag(),
                "Force disable retryable writes by setting writeConcern to 0",
                "Imports the BSON archive/folder with the option writeConcern={w:0}, which will in turn disable retryable writes.",
                false,
                "{w:0}"
            )
        );
        // The assignment inside the call keeps a direct reference in roleOption and also puts the
        // control into roleOptions.
        this.addRoleOption(
            this.roleOption = new RestoreUsersAndRolesOption(
                this,
                "--restoreDbUsersAndRoles",
                "Restore user and role definitions for selected databases",
                "Restore user and role definitions for all fully selected databases if the dump was created with the --dumpDbUsersAndRoles flag.\n\nThis option is incompatible with --oplogReplay.",
                false
            )
        );
        // The two oplog controls are created first and only added to oplogOptions at the end,
        // after the validator and the modify listener are attached to the limit option.
        this.oplogReplayOption = new OplogReplayOption(
            this,
            "--oplogReplay",
            "Replay oplog for point-in-time restore",
            "After restoring the database dump, replays the oplog entries from the oplog.bson file located in the top level of the dump directory. This will restore the database to the point-in-time backup captured with the mongodump --oplog command.\n\nThis option is incompatible with --restoreDbUsersAndRoles.",
            false
        );
        this.oplogLimitOption = new OplogLimitOption(
            this,
            "--oplogLimit",
            "Only include oplog entries before the provided Timestamp",
            "Prevents mongorestore from applying oplog entries with timestamp newer than or equal to <timestamp>. Specify <timestamp> values in the form of <seconds>[:<ordinal>], where <seconds> is the seconds since the UNIX epoch, and <ordinal> represents a counter of operations in the oplog that occurred in the specified second.\n\nYou must use --oplogLimit in conjunction with the --oplogReplay option.",
            false
        );
        // A non-empty return is the error message, and an empty string means the text passed. For
        // example, "1700000000" and "12:3" pass. "0" and "-5" fail the seconds check, "12:0" fails
        // the ordinal check, and "12:", "1:2:3", "abc", blank text and values beyond int range get
        // the form message.
        this.oplogLimitOption.setValidator(text -> {
            String trimmed = text.trim();
            // This check is needed because split drops trailing empty strings: "12:" would split
            // to just ["12"] and would otherwise pass as plain seconds.
            if (trimmed.endsWith(":")) {
                return "--oplogLimit: must be in the form <seconds> or <seconds>:<ordinal>";
            } else {
                // A leading colon, as in ":5", produces an empty first part, which Integer.valueOf
                // rejects with NumberFormatException.
                List<String> stringOps = Arrays.asList(trimmed.trim().split(":"));
                try {
                    List<Integer> ops = stringOps.stream().map(Integer::valueOf).collect(Collectors.toList());
                    if (!ops.isEmpty() && ops.size() <= 2) {
                        if (ops.get(0) <= 0) {
                            return "--oplogLimit: <seconds> since UNIX epoch must be greater than 0";
                        } else {
                            return ops.size() <= 1 || ops.get(1) > 0 ? "" : "--oplogLimit: <ordinal> must be greater than 0";
                        }
                    } else {
                        return "--oplogLimit: must be in the form <seconds> or <seconds>:<ordinal>";
                    }
                } catch (NumberFormatException e) {
                    return "--oplogLimit: must be in the form <seconds> or <seconds>:<ordinal>";
                }
            }
        });
        // Typing in the limit field revalidates the page at once, without waiting for a selection
        // event.
        this.oplogLimitOption.addModifyListener((ModifyListener)event -> this.revalidate());
        this.addOplogOption(this.oplogReplayOption);
        this.addOplogOption(this.oplogLimitOption);
    }

    /**
     * Adds the control's Option to the FormatOptions of every option set when the control is
     * selected, and removes it otherwise. The outer loop runs a single pass and then returns.
     * After the sets are updated, it re-runs updateOptionStates and marks the tab dirty.
     */
    protected void applyOption(t3.utils.gui.OptionControl option) {
        Iterator iterator = this.getOptionSets().iterator();

        while(true) {
            t3.utils.export.formatoptions.FormatOptions preview;
            while(iterator.hasNext()) {
                t3.utils.export.optionsets.ImportOptionSet ff = (t3.utils.export.optionsets.ImportOptionSet)iterator.next();
                preview = ff.getFormatOptions();
                if (option.isSelected()) {
                    preview.addOption(option.getOption());
                } else {
                    preview.removeOption(option.getOption());
                }
            }

            this.updateOptionStates();
            this.markDirty();
            return;
        }
    }

    /**
     * Controls are keyed by flag, so a second control with the same flag replaces the first one in
     * the map.
     */
    protected void addMainOption(t3.utils.gui.OptionControl option) {
        this.mainOptions.put(option.flag, option);
        option.addSelectionListener(new MainOptionSelectionListener(this, option));
    }

    protected void addRoleOption(t3.utils.gui.OptionControl option) {
        this.roleOptions.put(option.flag, option);
        option.addSelectionListener(new OptionSelectionListener(this, option));
    }

    protected void addOplogOption(t3.utils.gui.OptionControl option) {
        this.oplogOptions.put(option.flag, option);
        option.addSelectionListener(new ImportSelectionListener(this, option));
    }

    /**
     * Unsupported controls are disabled and their key is removed from every option set. Supported
     * controls are enabled, and when selected, any existing entry with the same key is removed and
     * the control's current Option is added. As a result, each set holds one entry per selected
     * flag.
     */
    protected void updateOptionStates() {
        this.allOptions().forEach(option -> {
            if (!option.isSupported()) {
                option.setEnabled(false);
                Iterator iterator = this.getOptionSets().iterator();

                while(iterator.hasNext()) {
                    t3.utils.export.optionsets.ImportOptionSet optionSet = (t3.utils.export.optionsets.ImportOptionSet)iterator.next();
                    t3.utils.export.formatoptions.FormatOptions preview = optionSet.getFormatOptions();
                    Option opt = option.getOption();
                    if (preview.findOption(opt.getKey()).isPresent()) {
                        preview.removeOption(opt);
                    }
                }
            } else {
                option.setEnabled(true);
                if (option.isSelected()) {
                    Iterator iterator = this.getOptionSets().iterator();

                    while(iterator.hasNext()) {
                        t3.utils.export.optionsets.ImportOptionSet optionSet = (t3.utils.export.optionsets.ImportOptionSet)iterator.next();
                        t3.utils.export.formatoptions.FormatOptions preview = optionSet.getFormatOptions();
                        Option opt = option.getOption();
                        if (preview.findOption(opt.getKey()).isPresent()) {
                            preview.removeOption(opt);
                        }

                        preview.addOption(opt);
                    }
                }
            }

        });
    }

    protected abstract boolean isArchiveMode();

    protected abstract boolean isFolderMode();

    protected abstract boolean isGzipEnabled();

    /**
     * Order is main, role, then oplog. createOptionsPanel relies on this order when laying out
     * controls.
     */
    protected Stream<t3.utils.gui.OptionControl> allOptions() {
        return Stream.of(this.mainOptions.values(), this.roleOptions.values(), this.oplogOptions.values()).flatMap(Collection::stream);
    }

    /**
     * Collects the selected main options in insertion order. "--gzip" is appended after them when
     * the subclass reports gzip enabled, whether or not any flag is selected.
     */
    protected List getMainArgs() {
        List args = (List)this.mainOptions.values()
            .stream()
            .filter(t3.utils.gui.OptionControl::isSelected)
            .map(t3.utils.gui.OptionControl::getOption)
            .collect(Collectors.toCollection(ArrayList::new));
        if (this.isGzipEnabled()) {
            args.add(new Option("--gzip"));
        }

        return args;
    }

    protected List getRoleArgs() {
        return (List)this.roleOptions.values().stream().filter(t3.utils.gui.OptionControl::isSelected).map(t3.utils.gui.OptionControl::getOption).collect(Collectors.toList());
    }

    protected List getOplogArgs() {
        return (List)this.oplogOptions.values().stream().filter(t3.utils.gui.OptionControl::isSelected).map(t3.utils.gui.OptionControl::getOption).collect(Collectors.toList());
    }

    /**
     * Each control creates its widget under the caption in the order given by allOptions, so the
     * maps must be filled by addOptions before this runs.
     */
    protected final Composite createOptionsPanel(Composite parent, int horizontalSpacing, int verticalSpacing) {
        Composite base = new Composite(parent, SWT.NONE);
        base.setLayout(t3.utils.widgets.GridLayoutBuilder.swtDefaults().spacing(horizontalSpacing, verticalSpacing).create());
        Label caption = new Label(base, SWT.NONE);
        caption.setLayoutData(t3.utils.swt.GridDataBuilder.swtDefaults().grab(true, false).create());
        caption.setFont(JFaceResources.getFontRegistry().getBold("org.eclipse.jface.defaultfont"));
        caption.setText("BSON options");
        this.allOptions().forEach(option -> option.createControl(base, false));
        return base;
    }

    /**
     * Uses the base tab's connection, not the connection field of this page.
     */
    protected void refreshTarget() {
        app.utils.connman.Connection2 connection = (app.utils.connman.Connection2)this.getConnection();
        if (connection == null) {
            this.targetInfo = null;
        } else {
            // The loader result is taken with get(), so this line waits for the TargetInfo before
            // the options are refreshed.
            this.targetInfo = (t3.tools.TargetInfo)(new t3.utils.probe.TargetInfoLoader(AppPreferences.getInstance())).load(this.getShell(), connection.getSettings()).get();
        }

        // syncSelectedOptions runs first so the supported flags are set before updateOptionStates
        // reads them to enable controls and prune option sets.
        this.syncSelectedOptions();
        this.updateOptionStates();
    }

    /**
     * Marks which options the configured mongorestore supports and warns the user about
     * previously selected options that it does not support; those are not passed to mongorestore.
     */
    protected void syncSelectedOptions() {
        // Keyed by option key, so if several option sets hold the same key, the entry from the
        // later set wins.
        Map selectedOptions = new HashMap();

        Iterator iterator = this.getOptionSets().iterator();
        while (iterator.hasNext()) {
            for (Option option : (List<Option>)((t3.utils.export.optionsets.ImportOptionSet)iterator.next()).getFormatOptions().getOptions()) {
                selectedOptions.put(option.getKey(), option);
            }
        }

        // Each option the page offers is supported, and its flag is removed from the map. Whatever
        // is left, apart from the page-managed --db, --collection, --gzip and --archive, is reported.
        this.allOptions().forEach(opt -> opt.setSupported(true));
        this.allOptions().forEach(opt -> selectedOptions.remove(opt.getFlag()));
        // These four flags are set by the page rather than by the option controls, so they are
        // never reported as unsupported.
        selectedOptions.remove("--db");
        selectedOptions.remove("--collection");
        selectedOptions.remove("--gzip");
        selectedOptions.remove("--archive");
        if (!selectedOptions.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append("The following previously selected options are not supported by the mongorestore that is ");
            sb.append("currently configured for ").append(app.utils.FeatureFlags2.getToolsLocation()).append(". They will not be part of the import when it is run:\n");
            Iterator optionIterator = selectedOptions.values().iterator();

            while(optionIterator.hasNext()) {
                Option opt = (Option)optionIterator.next();
                sb.append('\n');
                sb.append(opt.getKey());
                if (opt.hasValue()) {
                    sb.append(" ");
                    sb.append(opt.getValue());
                }
            }

            // The warning is queued on the UI thread and shown only if both the page and its shell
            // are still alive when it runs.
            this.getDisplay().asyncExec(() -> {
                if (!this.isDisposed() && !this.getShell().isDisposed()) {
                    app.utils.gui.dialogs.MessageBoxes.showWarning(this.getShell(), "Unsupported Options", sb.toString());
                }
            });
        }

    }

    @Override
    public void onDataChanged() {
        this.markDirty();
    }

    /**
     * Does nothing once the tab item is disposed. The "*" is appended only on the first change
     * outside loading and never twice. Revalidation runs on every call while the tab is alive.
     */
    protected void markDirty() {
        t3.utils.swt.tabs.DocWriter doc = this.titleBar.getTabItem();
        if (!t3.utils.swt.SwtUtils.isDisposed(doc)) {
            if (!this.modified && !this.loading) {
                this.modified = true;
                String text = doc.getText();
                if (!text.endsWith("*")) {
                    doc.setText(text + "*");
                }
            }

            this.revalidate();
        }
    }

    public abstract List getOptionSets();

    /**
     * Returns null when the subclass has no option sets.
     */
    public t3.utils.export.optionsets.ImportOptionSet getFirstOptionSet() {
        List optionSets = this.getOptionSets();
        return optionSets.isEmpty() ? null : (t3.utils.export.optionsets.ImportOptionSet)optionSets.get(0);
    }

    /**
     * Returns human-readable problem strings, which may be empty. A target missing from the
     * registry and a target using OIDC are separate checks; since the OIDC check needs a registry
     * entry, at most one of the two is reported.
     */
    protected List getTargetProblems() {
        List problems = new ArrayList();
        ConnectionInfo connInfo = (ConnectionInfo)app.utils.connman.ConnectionRegistry.getInstance().findById(this.getConnectionId());
        if (connInfo == null) {
            problems.add("The target connection set for this import operation is no longer saved in the connection manager. Please select a valid MongoDB target connection.");
        }

        if (connInfo != null && connInfo.getAuthMechanism() == AuthMechanism.OIDC) {
            problems.add("Bson Import does not currently support OIDC authentication mode.");
        }

        return problems;
    }

    @Override
    public void handleTaskEvent(PromptResult dialogResult) {
        // Without unsaved changes, the event is ignored and no prompt is shown.
        if (this.modified) {
            app.task.ui.CloseTabPrompt.promptSave(this, dialogResult, this.helpContext);
        }

    }

    @Override
    public boolean confirmClose(boolean closing) {
        // When closing is true, the discard confirmation is skipped and the tab item is always
        // disposed.
        if (closing || this.confirmDiscard()) {
            this.titleBar.getTabItem().dispose();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void connectTarget() {
        // Opens this page's own connection, and only when the page's input currently validates.
        if (this.isInputValid()) {
            AppWindow.getInstance().openConnection(this.connection);
        }

    }
}
