/*
 * Builds and runs one IntelliShell tab: a connection bar, a splitter with the script editors above
 * the results panel, and an optional side column holding the AI helper and the visual query
 * builder. The controller decides between single-editor mode (one editor placed straight in the
 * splitter) and multi-editor mode (a tab folder whose first tab is the "Shell" stages panel,
 * followed by one tab per script). Open editors are tracked three ways, in the editors list, by
 * name and by file, and openEditor, closeEditor, updateTabs and rebuildFileTabMap keep the three
 * in step. A new tab goes through create, which runs a constructor and then init. saveState writes
 * a TableModel that the restoring constructor reads back.
 */
package app.eldanex.gui.handlers;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ConnectionBarView;
import t3.eldanex.gui.bookmarks.BookmarkSaveDialog;
import t3.eldanex.gui.bookmarks.BookmarkSettings;
import t3.eldanex.gui.bookmarks.ContextSession;
import t3.eldanex.gui.bookmarks.ModelOwner;
import t3.eldanex.gui.handlers.styling.TabStyler;
import t3.eldanex.gui.notices.FeatureNotices;
import t3.eldanex.gui.bookmarks.BookmarkItem;
import t3.eldanex.gui.saved.SavedQueryManager;
import t3.eldanex.gui.scope.QueryScope;
import t3.eldanex.gui.tour.LayoutManager;
import t3.runtime.ShellDescriptor;
import app.utils.DateFormatter;
import app.utils.Experiment;
import app.utils.Feature;
import app.utils.FeatureFlags2;
import app.utils.FeatureType;
import app.utils.FocusNavigable;
import app.utils.MenuContributor;
import app.utils.PathNames;
import app.utils.PromptResult;
import app.utils.Refreshable;
import app.utils.Reloadable;
import app.utils.connman.ConnectionHandle;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ExportGuard;
import t3.utils.connman.model.AuthMethod;
import t3.utils.connman.model.ReplicaAuth;
import t3.utils.connman.model.ShardedAuth;
import t3.utils.connman.version.ServerVersion;
import app.utils.docsview.AbstractDocumentsView;
import app.utils.docsview.ResultExporter;
import t3.utils.editor.text.EditorTextPanel;
import t3.utils.export.ui.wizard.options.ExportOptions;
import t3.utils.gui.ShellTab;
import t3.utils.gui.TabLevel;
import t3.utils.gui.ToolbarItem;
import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.gui.dialogs.notifications.NotificationStyle;
import t3.utils.gui.dialogs.toast.Notifier;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.navigation.NavigationHelper;
import t3.utils.store.AppPreferences;
import t3.utils.store.keys.PreferenceKey;
import t3.utils.prefs.shell.ShellPreferences;
import t3.utils.saved.ui.dialog.SavedQueriesDialog;
import t3.utils.saved.ui.dialog.ResourceLocation;
import t3.utils.saved.ui.dialog.ShareMode;
import t3.utils.saved.ui.dialog.ShareOperation;
import t3.utils.saved.ui.dialog.ShareResult;
import t3.utils.shell.ShellCommand;
import t3.utils.shell.ShellStatus;
import t3.utils.shell.ExecutableShell;
import t3.utils.shell.ShellException;
import t3.utils.shell.ShellFactory;
import t3.utils.shell.ShellSource;
import t3.utils.shell.ShellVersionOption;
import t3.utils.shellselect.ShellDialog;
import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.state.StatesById;
import t3.utils.state.StatefulComponent;
import t3.utils.state.text.TextComponent;
import t3.utils.swt.ColorSource;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SashPanel;
import t3.utils.swt.ShellTabFolder;
import t3.utils.swt.SwtUtils;
import t3.utils.swt.tabs.BaseComposite;
import t3.utils.swt.tabs.DocWriter;
import t3.eldanex.gui.chatGPT.aihelper.AiHelpComposite;
import t3.utils.telemetry.AiHelperTelemetry;
import t3.utils.text.escape.JsEscaper;

/**
 * Most methods branch on controller.isSingleEditor(): in single-editor mode tabFolder and
 * stagesPanel are null and editors holds at most one entry.
 */
public class IntelliShellComposite
    extends BaseComposite
    implements ModelOwner, Reloadable, MenuContributor, Refreshable, FocusNavigable, ColorSource, t3.utils.schema.Colorable, ResultExporter, ShellTab, ToolbarItem,
    t3.utils.ui.view.ConnectionView, t3.eldanex.gui.tabs.EditorTab, t3.eldanex.gui.bookmarks.QueryLoader {

  private static final String TYPE_NAME      = "IntelliShellComposite";

  /**
   * Built first in the constructor, because every later layout step asks it for the single-editor
   * and standalone modes; it is also shared with the editors, the stages panel and the results
   * panel.
   */
  private final RenameController controller;

  /**
   * Null in single-editor mode. Otherwise tab 0 holds the stages panel and each later tab holds
   * one script editor.
   */
  private final ShellTabFolder tabFolder;
  /**
   * The script tab that focusActiveEditor last activated. closeEditor clears it when that tab
   * closes, so selectDefaultTab cannot pick a disposed tab.
   */
  private CTabItem        lastSelectedTab;
  /**
   * Its first child is the editor area (the single editor or the tab folder) and its second is the
   * results panel.
   */
  private final SashPanel splitter;
  /**
   * Maps file to tab. rebuildFileTabMap replaces the whole map, which is why the field is not
   * final. An editor with no real file is keyed by a placeholder File named after the editor.
   */
  private Map<File, CTabItem> fileTabs;
  /**
   * Maps editor name to tab and is filled only in multi-editor mode. Names stay unique because
   * nextScriptName skips taken names, and updateTabs re-keys an entry when its editor is renamed.
   */
  private final Map<String, CTabItem> tabsByName;

  /**
   * Seeded by the constructor; updateConnectionBar overwrites it with whatever database the shell
   * status reports.
   */
  private String          currentDatabaseName;

  /**
   * Null until createResultPanel runs. On the restore path that happens only after the editors are
   * rebuilt, so the early-callable setters check for null.
   */
  ResultsPanel            resultsPanel;
  /** The AI helper beside the editor while it is shown. */
  private AiHelpComposite aiHelper;

  /**
   * Decides what traverseForward and traverseBackward act on. focusActiveEditor sets STAGES and
   * resetFocusArea sets TOP_LEVEL_TAB.
   */
  TabLevel                focusArea;

  /**
   * Set by disableQueryAssist and enableQueryAssist; showQueryAssistNotice reads it to decide
   * whether to warn.
   */
  private boolean         queryAssistDisabled;
  /**
   * One-shot flag. refreshStatus clears it the first time it passes auto-execute on to the active
   * editor.
   */
  private boolean         autoExecuteEnabled;

  /**
   * Kept in creation order. closeAllEditors and confirmClose iterate over a copy because closing
   * removes entries.
   */
  private final List<ToolbarOwner>   editors;

  /**
   * Null in single-editor mode; otherwise the control of tab 0.
   */
  private final StagesPanel stagesPanel;
  /**
   * Set only by restoreExecutableShell and handed to the controller.
   */
  private ExecutableShell shellExecutable;

  private ContextSession session;

  /**
   * Cleared by updateConnectionBar when the database changes, after which getColor returns null
   * and saveColor writes nothing.
   */
  private ColorSource      colorSource;

  /**
   * The history source handed to the saved-queries dialog.
   */
  private BookmarkSentinel                historyStore    = BookmarkSentinel.create();
  /**
   * Checks access to a bookmark (isBookmarkAccessible) and saves edited bookmarks
   * (updateBookmark).
   */
  private final SavedQueryManager                  featureManager = BookmarkSettings.INTELLI_SHELL;
  private ConnectionBar                           connectionBar;
  /**
   * The connection and user last shown in the connection bar; each new shell status is compared
   * with them to detect a change.
   */
  private String                                   previousConnectionName;
  private String                                   previousUserName;
  /**
   * The command applyCommandTemplate placed in the editor; refreshStatus auto-runs it only while
   * the editor text still equals it.
   */
  private String                                   lastCommandText;
  /**
   * A three-column grid that this class creates and exposes through getEditorHost but does not
   * fill itself.
   */
  protected Composite                              editorHost;
  /**
   * Null until addToolItem runs, so toggleOrientation updates the icon only when the item exists.
   */
  protected ToolItem                               viewToggleItem;

  /**
   * Runs a constructor and then init, so init sees a fully laid-out tab with its editors, results
   * panel and connection-derived settings already in place.
   */
  public static IntelliShellComposite create(
      Composite parent,
      DocWriter tabItem,
      ConnectionHandle connection,
      String initialDatabaseName,
      FolderNode initialFolder,
      String commandTemplate,
      Supplier<AuthMethod> serverDescriptionSupplier,
      ColorSource colorSource,
      boolean standalone) {
    IntelliShellComposite tab = new IntelliShellComposite(
        parent, tabItem,
        connection, initialDatabaseName, initialFolder, commandTemplate,
        serverDescriptionSupplier,
        colorSource, standalone);
    tab.init();
    return tab;
  }

  private IntelliShellComposite(
      Composite parent,
      DocWriter tabItem,
      ConnectionHandle connection,
      String initialDatabaseName,
      FolderNode initialFolder,
      String commandTemplate,
      Supplier<AuthMethod> serverDescriptionSupplier,
      ColorSource colorSource,
      boolean standalone) {
    // Builds the layout first; everything after it needs the editors and the results panel to
    // exist.
    this(parent, tabItem,
        initialDatabaseName, initialFolder, commandTemplate,
        serverDescriptionSupplier, colorSource, standalone);
    // Without a connection the tab keeps its layout but gets no connection-specific setup; the
    // feature tour below still runs.
    if (connection != null) {
      applyLayout(connection);
      if (resultsPanel != null) {
        // Copying from the results is allowed or refused according to the connection's export
        // rules.
        resultsPanel.setCopyEnabled(ExportGuard.canCopy(connection.getInfo()));
      }
      if (initialFolder != null) {
        // The folder's supplier is given this tab, and its Boolean result decides whether
        // refreshStatus later auto-runs the template command.
        this.autoExecuteEnabled = (Boolean) initialFolder.getExecuteAutomaticallySupplier().apply(this);
      }
      controller.setShellExecutable(shellExecutable);
      // Placed last so the notice reflects the query-assist state after the layout has been
      // applied.
      showQueryAssistNotice();
    }
    showFeatureTour();
  }

  /**
   * IntelliShell constructor.
   */
  private IntelliShellComposite(
      Composite parent,
      DocWriter tabItem,
      String initialDatabaseName,
      FolderNode initialFolder,
      String commandTemplate,
      Supplier<AuthMethod> serverDescriptionSupplier,
      ColorSource colorSource,
      boolean standalone) {
    // The third constructor argument of BaseComposite is passed as null.
    super(parent, SWT.NONE, null);
    this.currentDatabaseName = initialDatabaseName;
    this.controller = new RenameController(this,
        initialDatabaseName, serverDescriptionSupplier, standalone);
    this.colorSource = colorSource;
    this.editors = new ArrayList<ToolbarOwner>();
    this.fileTabs = new HashMap<File, CTabItem>();
    this.tabsByName = new HashMap<String, CTabItem>();
    this.focusArea = TabLevel.TOP_LEVEL_TAB;

    this.queryAssistDisabled = false;
    // The session belongs to this tab and the given tab item; openEditor uses it to clear the
    // selection and update actions.
    this.session = new ContextSession(this, tabItem);

    setLayout(GridLayoutBuilder.create().build());

    Composite resultsContainer = new Composite(this, SWT.NONE);
    resultsContainer.setLayoutData(GridDataBuilder.create().fill(true, true).build());
    resultsContainer.setLayout(GridLayoutBuilder.create().build());
    // The connection bar takes the first row of the results container and is created while
    // currentDatabaseName is already set, because it reads getDatabaseName.
    createConnectionBar(resultsContainer);
    if (!controller.isStandalone()) {
      SwtUtils.configureLayout(resultsContainer);
    }

    // The editor host sits between the connection bar and the split area and spans the full width
    // without growing vertically.
    this.editorHost = new Composite(resultsContainer, SWT.NONE);
    editorHost.setLayout(GridLayoutBuilder.createWith().columns(3).spacing(8, 5).margin(5, 0).build());
    editorHost.setLayoutData(GridDataBuilder.createCompact().padding(4, 4).fill(true, false).build());

    // add a container in order to add margin/padding to the sash
    Composite splitContainer = new Composite(resultsContainer, SWT.NONE);
    splitContainer.setLayoutData(GridDataBuilder.create().fill(true, true).build());
    splitContainer.setLayout(GridLayoutBuilder.create().margins(8, 8, 0, 8).build());

    // splitter between the editors and the results
    this.splitter = new SashPanel(splitContainer, SWT.VERTICAL);
    // two rows high: the builder and the AI helper beside it share the second column, one above the other
    splitter.setLayoutData(GridDataBuilder.create().fill(true, true).span(1, 2).build());
    // Sash width is scaled to the display, so 8 means 8 logical pixels.
    splitter.setSashWidth(SwtUtils.scale(8));
    // the side column's width follows the tab's (see sideWidth); a changed hint is read again only once its control asks for a layout
    splitContainer.addListener(SWT.Resize, event -> java.util.Arrays.stream(splitContainer.getChildren())
        .filter(side -> side != splitter && ((GridData) side.getLayoutData()).widthHint != sideWidth()).forEach(side -> {
          ((GridData) side.getLayoutData()).widthHint = sideWidth();
          side.requestLayout();
        }));

    // editors are restored from the saved state instead of being created here
    boolean restoringState = StatefulComponent.current() != null;

    // The single editor must exist before createResultPanel, which binds the results panel to
    // editors.get(0); here newEditor places it straight into the splitter as its first child.
    if (controller.isSingleEditor()) {
      tabFolder = null;
      stagesPanel = null;
      if (!restoringState) {
        ToolbarOwner editor = createEditor("", false);
        applyCommandTemplate(editor, initialFolder, Strings.nullToEmpty(commandTemplate));
      }
    } else {
      // The folder is created in the splitter before the results panel so it sits above it (or to
      // the left, once the orientation is toggled).
      tabFolder = SwtUtils.createTabFolder(splitter);
      GridData tabFolderLayoutData = GridDataBuilder.create().fill(true, true).build();
      tabFolder.setLayoutData(tabFolderLayoutData);
      tabFolder.addSelectionListener(new TabSelectionListener(this));
      tabFolder.addCTabFolder2Listener(new TabCloseListener(this));

      TabStyler.apply(tabFolder, createFocusListener(TabLevel.STAGES));

      // The stages panel becomes tab 0 ("Shell"); selectFirstTab and focusActiveEditor identify it
      // by that index.
      stagesPanel = StagesPanel.create(tabFolder, controller);
      stagesPanel.setLayoutData(GridDataBuilder.create().fill(true, true).build());

      CTabItem tabItemStages = SwtUtils.addTab(tabFolder, SWT.NONE);
      tabItemStages.setText("Shell");
      tabItemStages.setControl(stagesPanel);
    }

    // When restoring, the restoring constructor creates the results panel itself after the editors
    // are rebuilt.
    if (!restoringState) {
      createResultPanel(tabItem);
    }

    // In multi-editor mode the first script editor is added after the results panel; it goes into
    // the tab folder, so its order in the splitter does not matter.
    if (!controller.isSingleEditor()) {
      if (!restoringState) {
        ToolbarOwner editor = createEditor("", false);
        applyCommandTemplate(editor, initialFolder, Strings.nullToEmpty(commandTemplate));
      }
      // Runs even when restoring, so the stages tab starts out selected.
      selectFirstTab();
    }
  }

  private void showQueryAssistNotice() {
    if (controller == null) {
      return;
    }
    // Warns only when query assist has been disabled and the tab is not standalone. runAsync
    // defers the dialog until construction has finished; the dialog has a single OK button and a
    // key by which it is remembered.
    if (queryAssistDisabled && !controller.isStandalone()) {
      SwtUtils.runAsync(this, () -> {
        MessageBoxes.showCheckedOptions(
            getShell(),
            "Query Assist is turned off on Mongosh",
            "Query Assist is turned off for a custom mongosh. QueryDesk currently has limited support for a custom mongosh. Because of this, Query Assist has been turned off in this tab.\n\nTo regain editable result views, please use the bundled mongosh executable which has support for Query Assist.",
            MessageDialog.INFORMATION,
            "intellishell_disable_query_assist_for_mongosh",
            new String[] { IDialogConstants.OK_LABEL }, 0, -1);
      });
    }
  }

  /**
   * IntelliShell constructor for restoring a saved tab state.
   */
  IntelliShellComposite(TableModel model, ArgumentMap arguments) {
    // Restores with no folder and an empty template, so applyCommandTemplate does nothing, and
    // with standalone set to false.
    this((Composite) arguments.get("parent"),
        (DocWriter) arguments.get("tabItem"),
        (String) model.get("currentDatabaseName"),
        null,
        "",
        model.getConnectionSupplier(),
        model.getTabEvents(),
        false);
    initialize();
    boolean redirectQueries;
    String connectFromName;
    // A model of size 1 is read in the older flat layout and rebuilt as one editor from individual
    // keys; any other size goes through the per-editor list written by saveEditors.
    if (model.size() == 1) {
      ScriptEditorDescriptor descriptor = new ScriptEditorDescriptor();
      // The editor text is looked up by id in the shared state registry and is used only when that
      // state is a TextComponent.
      ComponentState shellInput = StatesById.instance()
          .findById((String) ((Map) model.get("shellInput")).get("id"));
      if (shellInput instanceof TextComponent) {
        descriptor.put("content", shellInput.get("text"));
      }
      String controlLocation = (String) model.get("scriptableControl.location");
      // A stored location supplies both the editor's display name and its absolute file path.
      if (controlLocation != null) {
        File file = new File(controlLocation);
        descriptor.put("name", file.getName());
        descriptor.put("file", file.getAbsolutePath());
      }
      descriptor.put("modified", model.get("scriptableControl.modified"));
      descriptor.put("persisted", model.get("scriptableControl.persisted"));
      descriptor.put("intellishellWeight", model.get("intellishellWeight"));
      descriptor.put("visQueryWeight", model.get("visQueryWeight"));
      descriptor.put("showAutomaticProposals", model.get("intelliShellAutoActivationStatus"));
      // The caret and the query builder are reset whatever the old layout stored.
      descriptor.put("caretOffset", 0);
      descriptor.put("queryBuilder.collapsed", true);
      createEditor("", false).restoreFrom(descriptor);
      // The older layout stores raw shell mode, the inverse of redirecting queries.
      redirectQueries = !(Boolean) model.get("rawShellMode");
      connectFromName = (String) model.get("database");
      // The older layout has one database key, which serves as both the initial and the current
      // database.
      this.currentDatabaseName = connectFromName;
    } else {
      // The executable shell is restored first because the callback below hands it to the
      // controller.
      restoreExecutableShell(model);
      restoreEditors(model);
      restoreSharedState(model);
      redirectQueries = (Boolean) model.get("redirectQueries");
      connectFromName = (String) model.get("initialDatabaseName");
      this.currentDatabaseName = (String) model.get("currentDatabaseName");
    }
    // Created only now, after the editors exist, because in single-editor mode the results panel
    // is bound to the first editor.
    createResultPanel((DocWriter) arguments.get("tabItem"));
    // Boolean.TRUE.equals treats a missing key as collapsed.
    if (Boolean.TRUE.equals(model.get("aiHelperExpanded"))) {
      expandAiHelper();
    }

    // Only the newer layout stores the sash orientation. The toolbar item (added later, if at all)
    // is not there yet, so toggleOrientation turns the sash alone.
    if (model.size() > 1 && Boolean.TRUE.equals(model.get("horizontalResultSash"))) {
      toggleOrientation();
    }

    // Recorded so that saveState writes it back as initialDatabaseName.
    controller.setInitialDatabase(connectFromName);

    saveEditorsAfter(model, connection -> {
      controller.setQueryAssistEnabled(redirectQueries);
      controller.setShellExecutable(shellExecutable);
      // The empty error handler swallows a failed database switch, so the active editor still
      // receives the connection on the next step.
      controller.runWithErrorHandler(
          () -> {
            if (currentDatabaseName != null) {
              controller.switchDatabase(currentDatabaseName);
            }
          },
          e -> {
          });
      getActiveEditor().applyConnection(connection, currentDatabaseName, null, true);

    });

    // Runs after the editors and tabs exist, since it registers a handler on each of their tab
    // items.
    bindEditorRename(arguments);
  }

  /**
   * When the connection has no stored choice, the user is asked once; the answer is written to
   * both preference stores and flushed, and the value is then read again from the connection info.
   */
  private static boolean isAutoExecuteEnabled(IntelliShellComposite frame) {
    Boolean autoExecute = frame.getConnection().getInfo().getAutoExecute();
    if (autoExecute == null) {
      // auto execute preference doesn't exist yet - ask the user
      boolean autoExecuteEnabled = MessageBoxes.askYesNo(
          frame.getShell(),
          "Automatically execute queries",
          "IntelliShell can automatically execute the default query when you open a new IntelliShell tab. "
              + "Would you like to enable this feature?\n\n"
              + "You can always change this setting under Preferences -> IntelliShell.");
      ShellPreferences.shellPrefs().setAutoExecute(autoExecuteEnabled);
      AppPreferences.instance().setAutoExecute(autoExecuteEnabled);
      AppPreferences.instance().flush();
    }
    return frame.getConnection().getInfo().getAutoExecute();
  }

  private void createResultPanel(DocWriter tabItem) {
    // In single-editor mode the results panel is tied to the only editor. It starts read-only when
    // the tab is not standalone, has a connection, and copying is not allowed for that connection.
    this.resultsPanel = new ResultsPanel(splitter, SWT.NONE, controller,
        controller.isSingleEditor() ? editors.get(0) : null,
        !controller.isStandalone()
            && this.getConnection() != null
            && !ExportGuard.canCopy(getConnection().getInfo()),
        tabItem);
    resultsPanel.addFocusAdapter(createFocusListener(TabLevel.RESULTS_TAB));
    if (!controller.isStandalone()) {
      // The sash listener is bound under the "IntelliShellResultSash" name with an empty handler.
      // Each resize of the results panel then stores the splitter weights under that name plus the
      // shell id, so every window keeps its own split.
      SwtUtils.bindSashListener(splitter.getShell(),
          "IntelliShellResultSash",
          splitter, event -> {
          });
      resultsPanel.addControlListener(ControlListener.controlResizedAdapter(event -> {
        // Resize events can still arrive while the tab is closing, so weights are stored only
        // while the splitter is alive.
        if (!splitter.isDisposed()) {
          AppPreferences.instance().sashStore().putWeights(
              "IntelliShellResultSash" + SwtUtils.shellId(splitter.getShell()),
              splitter.getWeights());
        }
      }));
      resultsPanel.addListener(SWT.Resize, event -> {
        resultsPanel.redraw();
      });
      // Sets the initial split after the listeners are attached: 30/70 under the ROBO experiment,
      // otherwise 50/50.
      updateSashWeights();
    }
  }

  private void updateSashWeights() {
    if (Experiment.ROBO.isEnabled()) {
      splitter.setWeights(new int[] { 30, 70 });
    } else {
      splitter.setWeights(new int[] { 50, 50 });
    }
  }

  @Override
  public boolean setFocus() {
    // Falls back to the composite's own focus when no editor exists or the active one is disposed.
    ScriptEditor editor = getActiveEditor();
    if (SwtUtils.isNullOrDisposed(editor)) {
      return super.setFocus();
    } else {
      // focus the active editor
      return editor.focus();
    }
  }

  void showShellStartError(Throwable throwable) {
    MessageBoxes.showErrorWithCause(getShell(), "Unable To Start Shell Executable",
        "The shell executable could not be started. Please check your configuration.", throwable);
  }

  void showShellNotFound() {
    MessageBoxes.showError(getShell(), "Shell Executable Not Found",
        "The shell executable cannot be found. Please check your configuration.");
  }

  @Override
  public void updateState() {
    fireStateChanged();
  }

  @SneakyThrows
  ShellDescriptor resolveShellExecutable(ExecutableShell initial) throws ShellException {
    ShellDescriptor descriptor = null;
    if (initial != null) {
      descriptor = ShellDescriptor.from(initial);
    }
    ConnectionHandle connection = getConnection();

    // Resolve shell version
    ConnectionInfo info = connection.getInfo();
    if (descriptor == null) {
      descriptor = (ShellDescriptor) new ShellDialog().open(getShell(), info).get();
    }

    // Resolve compatibility issues
    if (descriptor != null && descriptor.isValid()) {
      ServerVersion serverVersion = connection.getServerVersion();
      // Example: a server at 3.4.x is older than 3.6.0 and triggers the prompt. Standalone tabs
      // only show a warning; other tabs can accept a switch to the bundled legacy V50 shell, while
      // Cancel keeps the descriptor that was chosen.
      if (serverVersion != null && serverVersion.isOlderThan(ServerVersion.of(3, 6, 0))) {
        if (controller.isStandalone()) {
          MessageBoxes.showWarningOrDialog(
              getShell(),
              "Shell/Server incompatibility detected",
              "You are connecting to a MongoDB server version " +
                  serverVersion.getVersionString() +
                  ", which is not supported by the \u2018mongosh\u2019 shell configured in your "
                  + (info.usesGlobalPreferences() ? "QueryDesk preferences" : "connection settings")
                  + ".\n\nPlease switch to a legacy MongoDB Shell in your connection settings or global preferences.",
              false);
        } else {
          if (MessageBoxes.askOkCancel(
              getShell(),
              "Shell/Server incompatibility detected",
              "You are connecting to a MongoDB server version " +
                  serverVersion.getVersionString() +
                  ", which is not supported by the \u2018mongosh\u2019 shell configured in your "
                  + (info.usesGlobalPreferences() ? "QueryDesk preferences" : "connection settings")
                  + ".\n\nPlease switch to a legacy MongoDB Shell in your connection settings or global preferences."
                  + "\n\nDo you want to continue by temporarily switching to the bundled legacy MongoDB Shell?")) {
            descriptor = ShellDescriptor.from(ShellFactory.bundled(ShellVersionOption.V50));
          }
        }
      }
    }

    return descriptor;
  }

  public void disableQueryAssist() {
    if (editors == null) {
      return;
    }
    // The flag is set before the editors change, so a later showQueryAssistNotice sees the new
    // state.
    queryAssistDisabled = true;
    editors.forEach(ToolbarOwner::disableQueryAssist);
  }

  public void enableQueryAssist() {
    if (editors == null) {
      return;
    }
    queryAssistDisabled = false;
    editors.forEach(ToolbarOwner::enableQueryAssist);
  }

  public void setReadOnly(boolean readOnly) {
    // Both this method and applyResultsOptions do nothing until the results panel exists.
    if (resultsPanel == null) {
      return;
    }
    resultsPanel.getToolbar().setReadOnly(readOnly);
  }

  public void applyResultsOptions(boolean successful, boolean hideTabPreview) {
    if (resultsPanel == null) {
      return;
    }
    resultsPanel.getToolbar().applyResultsOptions(successful, hideTabPreview);
  }

  public ResultsPanel getResultsPanel() {
    return resultsPanel;
  }

  /**
   * The stages tab and each editor receive a STAGES listener, and the results panel a RESULTS_TAB
   * listener.
   */
  private FocusAdapter createFocusListener(TabLevel level) {
    return new EditorFocusListener(this, level);
  }

  public RenameController getController() {
    return controller;
  }

  public Composite getEditorHost() {
    return editorHost;
  }

  public void selectFirstTab() {
    // Single-editor mode has no tabs, so the results panel's default control is focused instead.
    if (controller.isSingleEditor()) {
      resultsPanel.focusDefault();
    } else {
      // Redraw is suspended while the tab is selected and the editor activated, and the finally
      // block turns it back on even if one of those steps throws.
      tabFolder.setRedraw(false);
      try {
        tabFolder.setSelection(0);
        stagesPanel.selectDefault();
        focusActiveEditor();
      } finally {
        tabFolder.setRedraw(true);
      }
    }
  }

  /**
   * In multi-editor mode this is the stages panel, whichever tab is selected.
   */
  private ShellToolbar getActivePanel() {
    if (controller.isSingleEditor()) {
      return resultsPanel.getToolbar();
    } else {
      return stagesPanel;
    }
  }

  /**
   * Does nothing without a non-empty template; without a folder the template is the command itself,
   * with the caret at its end. Else the escaped template is put into the folder's pattern, and the
   * caret is placed 3 characters before the end. For a 20-character result the caret sits at offset
   * 17, which assumes the pattern ends with 3 closing characters.
   */
  private void applyCommandTemplate(ToolbarOwner editor, FolderNode initialFolder, String commandTemplate) {
    if (Strings.isNullOrEmpty(commandTemplate)) {
      return;
    }
    String commandText = initialFolder == null ? commandTemplate
        : String.format(initialFolder.commandPattern, JsEscaper.escape(commandTemplate));
    editor.setScriptText(commandText);
    StyledText textWidget = editor.getEditorTextPanel().getSourceViewer().getTextWidget();
    textWidget.setCaretOffset(commandText.length() - (initialFolder == null ? 0 : 3));
    // Template text is not marked as new user content; it is kept in lastCommandText so
    // refreshStatus can tell whether the user changed it before auto-running.
    editor.setNewFlag(false);
    lastCommandText = commandText;
  }

  public void showConnectionNotice() {
    if (isDisposed()) {
      return;
    }
    // Tells the app window, for this shell, whether the results panel currently has a documents
    // view.
    AppWindow.instance().setDocumentsState(getShell(), resultsPanel.getDocumentsView() != null);
  }

  public void refreshActivePanel() {
    getActivePanel().refreshActive();
  }

  public void loadScript(ShellCommand shellCommand, boolean executing) {
    // In multi-editor mode the script replaces the stages panel's content, whichever script tab is
    // selected.
    if (controller.isSingleEditor()) {
      if (!editors.isEmpty()) {
        editors.get(0).loadScript(shellCommand, executing);
      }
    } else {
      stagesPanel.clearContent();
      stagesPanel.setContent(shellCommand.getText());
      stagesPanel.setAutoExecute(executing);
    }
  }

  public void setCompletions(List completionItems) {
    getActivePanel().setCompletions(completionItems);
  }

  public List<ToolbarOwner> getEditors() {
    return editors;
  }

  public ScriptEditor getActiveEditor() {
    if (controller.isSingleEditor()) {
      return editors.isEmpty() ? null : editors.get(0);
    } else {
      CTabItem tabItem = tabFolder.getSelection();
      // While the window closes, the folder's items are disposed before the focus moves away.
      if (tabItem == null || tabItem.isDisposed()) {
        return null;
      }
      return (ScriptEditor) tabItem.getControl();
    }
  }

  public ToolbarOwner findEditor(String name) {
    // In single-editor mode the only editor is returned whatever the name; otherwise an unknown
    // name gives null.
    if (controller.isSingleEditor() && !editors.isEmpty()) {
      return editors.get(0);
    }
    CTabItem tabItem = tabsByName.get(name);
    if (tabItem == null) {
      return null;
    }
    return (ToolbarOwner) tabItem.getControl();
  }

  public void selectTab(String name) {
    if (controller.isSingleEditor()) {
      return;
    }
    CTabItem tabItem = tabsByName.get(name);
    if (tabItem == null) {
      return;
    }
    tabFolder.setSelection(tabItem);
    focusActiveEditor();
  }

  public void closeEditor(String name) {
    ToolbarOwner editor;
    // The name is removed first, so the re-entrant call fired by the tab item's dispose listener
    // finds no tab and returns early.
    CTabItem tabItem = tabsByName.remove(name);
    // In single-editor mode the only editor is closed whatever name is given.
    if (controller.isSingleEditor()) {
      editor = editors.isEmpty() ? null : editors.get(0);
    } else {
      if (tabItem == null) {
        return;
      }
      if (tabItem == lastSelectedTab) {
        lastSelectedTab = null;
      }
      editor = (ToolbarOwner) tabItem.getControl();
    }
    if (editor == null) {
      return;
    }
    // Its file key is dropped so openEditor no longer finds the closed tab for that file.
    File file = editor.getFile();
    if (file != null) {
      fileTabs.remove(file);
    }
    if (!editor.isDisposed()) {
      editor.dispose();
    }
    editors.remove(editor);
    if (tabItem != null) {
      tabItem.dispose();
    }
    // Renames and re-titles the remaining tabs, since the unique display names may change once
    // this file is gone.
    updateTabs();
  }

  public boolean tryCloseEditor(String editorName, boolean prompt) {
    ToolbarOwner editor = findEditor(editorName);
    // The save prompt (canClose) runs only when requested and the editor exists; a refusal leaves
    // everything open. An unknown name still returns true.
    if (editor != null && prompt) {
      if (!editor.canClose()) {
        return false;
      }
    }
    closeEditor(editorName);
    fireStateChanged();
    return true;
  }

  public boolean closeAllEditors(boolean suppressSavePrompt) {
    // Stops at the first editor that refuses to close; editors already closed stay closed.
    for (ToolbarOwner editor : new ArrayList<>(editors)) {
      if (!tryCloseEditor(editor.getName(), !suppressSavePrompt)) {
        return false;
      }
    }
    return true;
  }

  public void selectDefaultTab() {
    if (controller.isSingleEditor()) {
      return;
    }
    // Prefers the last activated script tab and otherwise falls back to the tab of the first
    // editor in the list.
    CTabItem item = lastSelectedTab;
    if (item == null) {
      item = editors.stream()
        .findFirst()
        .map(ToolbarOwner::getName)
        .map(tabsByName::get)
        .orElse(null);
    }
    if (item == null) {
      return;
    }
    tabFolder.setSelection(item);
    focusActiveEditor();
  }

  private void setTabTitle(String title) {
    // Sets the title of the enclosing top-level tab, not of a script sub-tab.
    CTabItem tab = SwtUtils.findTabItem(this);
    if (tab != null) {
      tab.setText(title);
    }
  }

  public void updateTabTitle() {
    if (getConnection() != null) {
      setTabTitle("IntelliShell: " + getConnection().getInfo().getName());
    }
  }

  void resetEditors() {
    if (!controller.isSingleEditor()) {
      stagesPanel.reset();
      stagesPanel.clearState();
    }
    // Every editor is reset and its state cleared, then listeners are told the tab's state
    // changed.
    editors.forEach(t -> {
      t.reset();
      t.clearState();
    });
    fireStateChanged();
  }

  void updateTabs() {
    // In a standalone tab, an active editor with unsaved changes makes the controller disconnect
    // the editors before renaming.
    if (controller.isStandalone() && hasUnsavedFile()) {
      controller.disconnectEditors();
    }

    rebuildFileTabMap();
    List<File> editorFiles = editors.stream()
        .map(ToolbarOwner::getFile)
        .filter(Objects::nonNull)
        .collect(Collectors.toList());
    // Display names are computed together, so two files with the same name can be told apart;
    // every editor has a file (real or placeholder) after openEditor.
    Map<File, String> displayNames = PathNames.uniqueNames(editorFiles, 5);
    if (controller.isSingleEditor()) {
      if (!editors.isEmpty()) {
        ToolbarOwner editor = editors.get(0);
        editor.setName(displayNames.get(editor.getFile()));
        // In single-editor mode the top-level tab title changes only while the script is modified.
        if (editor.isModified()) {
          setTabTitle(buildTabTitle(editor));
        }
      }
    } else {
      // perform rename of existing tabs
      for (File file : displayNames.keySet()) {
        // Every file key has a tab here, because rebuildFileTabMap has just rebuilt the map from
        // the editors.
        CTabItem tabItem = fileTabs.get(file);

        ToolbarOwner control = (ToolbarOwner) tabItem.getControl();
        String newName = displayNames.get(file);
        String previousName = control.getName();

        // rename controls
        control.setName(newName);
        // The old key is removed before the new one is added so the map stays one entry per tab.
        tabsByName.remove(previousName);
        tabsByName.put(newName, tabItem);
      }

      // update tab titles and tooltips
      for (ToolbarOwner control : editors) {
        File file = control.getFile();
        String key = control.getName();
        CTabItem tab = tabsByName.get(key);
        // Example: an editor named "Script (1)" with unsaved changes gets the title "Script (1)*";
        // the tooltip shows the full path.
        tab.setText(buildTabTitle(control));
        if (file != null) {
          tab.setToolTipText(file.getAbsolutePath());
        }
      }
    }
  }

  private void bindEditorRename(ArgumentMap arguments) {
    // In single-editor mode the handler goes on the top-level tab from the arguments; in
    // multi-editor mode on each script sub-tab. Each handler renames its editor when the tab's
    // text is edited.
    if (controller.isSingleEditor()) {
      if (!editors.isEmpty()) {
        ToolbarOwner editor = editors.get(0);
        CTabItem tabItem = (CTabItem) arguments.get("tabItem");
        if (tabItem instanceof DocWriter) {
          ((DocWriter) tabItem).registerRenameHandler(
              "ScriptEditorRename",
              tevent -> {
                editor.rename(tevent.getText());
              });
        }
      }
    } else {
      editors.forEach(control -> {
        String key = control.getName();
        CTabItem tab = tabsByName.get(key);
        if (tab instanceof DocWriter) {
          ((DocWriter) tab).registerRenameHandler(
              "ScriptEditorRename",
              tevent -> {
                control.rename(tevent.getText());
              });
        }
      });
    }
  }

  private EditorTextPanel getEditorTextPanel() {
    return getActiveEditor().getEditorTextPanel();
  }

  private void rebuildFileTabMap() {
    if (controller.isSingleEditor()) {
      return;
    }
    // A fresh map drops stale keys, such as the placeholder key addEditorTab stored before the
    // real file was set.
    fileTabs = new HashMap<>();
    for (ToolbarOwner editor : editors) {
      File file = editor.getFile();
      if (file != null) {
        String name = editor.getName();
        CTabItem tabItem = tabsByName.get(name);
        fileTabs.put(file, tabItem);
      }
    }
  }

  private boolean canCloseTab(CTabItem item) {
    // The stages tab is not a ToolbarOwner and so reports false.
    Control control = item.getControl();
    if (control instanceof ToolbarOwner) {
      return ((ToolbarOwner) control).canClose();
    }
    return false;
  }

  void focusActiveEditor() {
    focusArea = TabLevel.STAGES;
    if (controller.isSingleEditor()) {
      if (!editors.isEmpty()) {
        ToolbarOwner editor = editors.get(0);
        // A busy editor is not activated. In single-editor mode activation is deferred with
        // runAsync.
        if (!editor.isBusy()) {
          SwtUtils.runAsync(editor, editor::activate);
        }
      }
    } else if (tabFolder.getSelectionIndex() == 0) {
      // On the stages tab, the panel is editable only while it is not busy.
      boolean editable = !stagesPanel.isBusy();
      stagesPanel.setEditable(editable);
    } else if (tabFolder.getSelection() != null) {
      Control control = tabFolder.getSelection().getControl();
      if (control instanceof ToolbarOwner) {
        ToolbarOwner editor = (ToolbarOwner) control;
        if (!editor.isBusy()) {
          editor.activate();
        }
        // Recorded even when the editor is busy, so selectDefaultTab can return to this tab.
        lastSelectedTab = tabFolder.getSelection();
      }
    }
  }

  private String buildTabTitle(ToolbarOwner editor) {
    if (editor == null) {
      return null;
    }
    if (!editor.hasUnsavedChanges()) {
      return editor.getName();
    }
    return editor.getName() + "*";
  }

  public ToolbarOwner openEditor(File file, boolean replaceBlank) throws IOException {
    // A read failure throws before any editor is created or changed.
    return openEditor(file, FileUtils.readFileToString(file, "UTF-8"), replaceBlank);
  }

  public ToolbarOwner createEditor(String text, boolean replaceBlank) {
    return openEditor(null, text, replaceBlank);
  }

  /**
   * In single-editor mode the existing editor is reused and given new text and a new name. In
   * multi-editor mode an already open file returns its existing tab unchanged. An editor with no
   * file is keyed by its placeholder file, so a null file always opens a new editor.
   */
  private ToolbarOwner openEditor(File file, String text, boolean replaceBlank) {
    ToolbarOwner editor;
    if (controller.isSingleEditor()) {
      if (editors.isEmpty()) {
        editor = newEditor(text);
        addEditorTab(editor);
      } else {
        editor = editors.get(0);
        editor.setScriptText(text);
        editor.setName(nextScriptName());
      }
    } else {
      CTabItem tabItem = fileTabs.get(file);
      if (tabItem != null) {
        return (ToolbarOwner) tabItem.getControl();
      }
      if (replaceBlank) {
        // Closes the empty starting script, so an opened file takes its place instead of sitting
        // beside it.
        removeBlankEditor();
      }
      editor = newEditor(text);
      addEditorTab(editor);
    }
    // Runs in both modes once the editor is chosen or reused.
    getSession().clearSelection();
    getSession().updateActions();
    updateTabTitle();
    File editorFile = file;
    // A fileless editor gets a placeholder File named after it, e.g. "Script (2)", so it has a key
    // in fileTabs.
    if (editorFile == null) {
      editorFile = new File(editor.getName());
    }
    // The saved flag is set only when a real file was passed, since the placeholder never equals a
    // null file.
    editor.setSavedFlag(editorFile.equals(file));
    editor.setFile(editorFile);
    rebuildFileTabMap();
    if (!controller.isStandalone()) {
      // Outside standalone tabs, a fileless editor that starts with text is marked new.
      editor.setNewFlag(file == null && text.length() > 0);
    }
    fireStateChanged();
    if (controller.isSingleEditor()) {
      // In single-editor mode updateTabs renames the reused editor to its file's display name.
      updateTabs();
    }
    return editor;
  }

  private ToolbarOwner newEditor(String text) {
    // The parent is the splitter in single-editor mode and the tab folder otherwise. The name is
    // taken before the editor is registered, so nextScriptName sees only existing names.
    ToolbarOwner editor = ToolbarOwner.create(controller.isSingleEditor() ? splitter : tabFolder, controller);
    editor.setScriptText(text);
    editor.setName(nextScriptName());
    return editor;
  }

  private void addEditorTab(ToolbarOwner editor) {
    editor.setLayoutData(GridDataBuilder.create().fill(true, true).build());
    if (!controller.isSingleEditor()) {
      CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
      tabItem.setText(editor.getName());
      tabItem.setShowClose(true);
      tabItem.setControl(editor);
      // Disposing the tab item, for example when the user closes it, routes through closeEditor so
      // the maps and the list are cleaned up.
      tabItem.addDisposeListener(event -> closeEditor(editor.getName()));
      // Called before openEditor sets the real file, so the key here is that earlier file, usually
      // null. openEditor calls rebuildFileTabMap once the file is set.
      fileTabs.put(editor.getFile(), tabItem);
      tabsByName.put(editor.getName(), tabItem);
    }
    editors.add(editor);
    // Each editor gets the tab styling and a STAGES focus listener, like the tab folder itself.
    TabStyler.apply(editor, createFocusListener(TabLevel.STAGES));
    if (controller.isSingleEditor()) {
      SwtUtils.refreshLayout(splitter);
    } else {
      SwtUtils.refreshLayout(tabFolder);
    }
  }

  // closes the only editor when it is blank and not backed by an existing file
  private void removeBlankEditor() {
    // Requires exactly one named tab. In single-editor mode tabsByName stays empty, so nothing is
    // removed.
    if (tabsByName.size() != 1) {
      return;
    }
    String name = tabsByName.keySet().iterator().next();
    ToolbarOwner editor = findEditor(name);
    // Blank means no content and either no file or a file that does not exist on disk.
    if ((editor.getFile() == null || !editor.getFile().exists()) && editor.getContent().length() == 0) {
      closeEditor(name);
    }
  }

  private String nextScriptName() {
    // Picks the smallest free index from 1: with "Script (1)" and "Script (3)" taken, the result
    // is "Script (2)". In single-editor mode the map is empty, so the result is "Script (1)".
    Function<Integer, String> nameFormat = index -> "Script (" + index + ")";
    int index = 0;
    String name;
    do {
      index++;
      name = nameFormat.apply(index);
    } while (tabsByName.containsKey(name));
    return name;
  }

  public void showResultsTab() {
    resultsPanel.showResults();
  }

  public void clearResults() {
    resultsPanel.clearResults();
  }

  public void refreshResults() {
    resultsPanel.refreshResults();
  }

  public void setDocuments(List documents) {
    // The loading indicator is hidden before the documents are shown.
    resultsPanel.showLoading(false);
    resultsPanel.setDocuments(documents);
  }

  /**
   * Updates the connection bar; shows a restart prompt when the shell is not running.
   */
  public void updateConnectionBar(boolean updateSaveState) {
    // Status updates can arrive after the tab is closed.
    if (connectionBar.isDisposed()) {
      return;
    }

    // shell process has terminated: offer a restart
    if (!controller.hasConnection() && !controller.hasDatabase() && !controller.hasServer()) {
      showRestartPrompt();
      return;
    }

    boolean modified = false;
    ShellStatus status = controller.getConnectionStatus();
    if (status != null && status.isConnected()) {
      String connectionName = controller.getConnectionName(status);
      String databaseName = status.getDatabaseName();
      String userName = status.getUserName();
      if (!Objects.equals(connectionName, previousConnectionName)) {
        Logger.debug("Connection has changed from '" + previousConnectionName + "' to '" + connectionName + "'.");
        // A status with an empty host keeps the previous connection name, but the change still
        // counts.
        if (Strings.isNullOrEmpty(status.getHost())) {
          connectionName = previousConnectionName;
        }
        modified = true;
      }
      if (!Objects.equals(databaseName, currentDatabaseName)) {
        Logger.debug("Database has changed from '" + currentDatabaseName + "' to '" + databaseName + "'.");
        modified = true;
        // A new database drops the tab color.
        colorSource = null;
      }
      if (!Objects.equals(userName, previousUserName)) {
        Logger.debug("User has changed from '" + previousUserName + "' to '" + userName + "'.");
        modified = true;
      }
      previousConnectionName = connectionName;
      currentDatabaseName = databaseName;
      previousUserName = userName;
    } else {
      // On a failed or missing status the stored names are kept; the bar updates only if a
      // database or connection name was known.
      Logger.debug("Status not OK: " + status);
      modified = (currentDatabaseName != null)
          || !Strings.isNullOrEmpty(previousConnectionName);
    }
    if (!modified) {
      connectionBar.hideStatus();
    } else {
      List<String> servers = status == null
          ? Collections.<String> emptyList()
          : controller.getServerNames(status);
      StringBuilder serverText = new StringBuilder();
      // Example: servers h1 and h2 give "Server(s):\n\th1\n\th2"; with one server or none, the
      // connection name is shown instead.
      if (servers.size() > 1) {
        serverText.append("Server(s):");
        servers.forEach(server -> {
          serverText.append("\n\t");
          serverText.append(server);
        });
      } else {
        serverText.append(previousConnectionName);
      }
      connectionBar.updateStatus(
          Strings.nullToEmpty(previousConnectionName),
          Strings.nullToEmpty(serverText.toString()),
          Strings.nullToEmpty(previousUserName),
          Strings.nullToEmpty(currentDatabaseName),
          getConnection());
      fireStateChanged();
      getParent().redraw();
      // Save state is refreshed only when the caller asks for it.
      if (updateSaveState) {
        refreshSaveState();
      }
    }

  }

  private void refreshConnectionStatus() {
    // Save state is refreshed only when this tab is the active one.
    updateConnectionBar(isActiveTab());
  }

  public void disableQueryAssistInEditor() {
    // Has an effect only in single-editor mode: the editor is detached from query assist and shows
    // a notice, and the controller stops redirecting queries.
    if (controller.isSingleEditor()) {
      if (editors.isEmpty()) {
        return;
      }
      ToolbarOwner editor = editors.get(0);
      editor.detachQueryAssist();
      editor.addListener(SWT.Close, event -> editor.canClose());
      editor.disableQueryAssist();
      editor.showNotice(FeatureNotices.INTELLISHELL_EDITOR_FEATURES, "Query Assist is disabled in this editor.");
      controller.setQueryAssistEnabled(false);
      editor.clearState();
    }
  }

  public boolean isAutoExecute() {
    return autoExecuteEnabled;
  }

  @Override
  public boolean isSupported() {
    return true;
  }

  @Override
  public String getDatabaseName() {
    return currentDatabaseName;
  }

  @Override
  public String getCollectionName() {
    return null;
  }

  /** The shell's connection (menu actions such as Current Operations act on it). */
  @Override
  public app.utils.connman.Connection2 getConnection() {
    // A connection of any other type gives null, which the AI helper and the query builder treat
    // as having no connection.
    return super.getConnection() instanceof app.utils.connman.Connection2 connection ? connection : null;
  }

  @Override
  public String getDatabase() {
    return getDatabaseName();
  }

  @Override
  public String getCollection() {
    return null;
  }

  @Override
  public Color getColor() {
    if (colorSource != null) {
      return colorSource.getColor();
    } else {
      return null;
    }
  }

  public ShellTabFolder getTabFolder() {
    return tabFolder;
  }

  @Override
  public void resetFocusArea() {
    this.focusArea = TabLevel.TOP_LEVEL_TAB;
  }

  @Override
  public boolean traverseForward() {
    if (isDisposed()) {
      return false;
    }

    // In multi-editor mode, from the stages or script tabs, traversal moves between the folder's
    // tabs and counts as handled.
    if (!controller.isSingleEditor() && focusArea == TabLevel.STAGES) {
      tabFolder.traverse(SWT.TRAVERSE_PAGE_NEXT);
      return true;
    }

    // From the results panel, the panel decides whether it can move on; any other focus area
    // returns false.
    if (focusArea == TabLevel.RESULTS_TAB) {
      return canTraverseForward();
    }

    return false;
  }

  @Override
  public boolean traverseBackward() {
    if (isDisposed()) {
      return false;
    }

    if (!controller.isSingleEditor() && focusArea == TabLevel.STAGES) {
      tabFolder.traverse(SWT.TRAVERSE_PAGE_PREVIOUS);
      return true;
    }

    if (focusArea == TabLevel.RESULTS_TAB) {
      return canTraverseBackward();
    }

    return false;
  }

  @Override
  public boolean setShellMode(boolean raw) {
    // Raw mode turns query assist off; the controller's result is returned.
    return controller.updateQueryAssist(!raw);
  }

  private boolean canTraverseForward() {
    if (isDisposed()) {
      return false;
    }
    return resultsPanel.canTraverseForward();
  }

  private boolean canTraverseBackward() {
    if (isDisposed()) {
      return false;
    }
    return resultsPanel.canTraverseBackward();
  }

  public void showError(String title, String message, Throwable cause) {
    Shell shell = getShell();
    if (cause == null) {
      MessageBoxes.showError(shell, title, message);
    } else {
      // The cause's message follows the text after a colon and a blank line.
      MessageBoxes.showError(shell, title, message + ":\n\n" + cause.getMessage());
    }
  }

  public void showScriptErrors(List<IssueDescriptor> errors) {
    List<String> errorTexts = errors.stream()
        .map(e -> "Error at line " + (e.getLine() + 1) + ", position " + e.getPosition() + ": " + e.getText())
        .collect(Collectors.toList());
    // More than ten errors are cut to the first ten followed by "...".
    if (errorTexts.size() > 10) {
      List<String> newItems = new ArrayList<>(errorTexts.subList(0, 10));
      newItems.add("...");
      errorTexts.clear();
      errorTexts.addAll(newItems);
    }
    MessageBoxes.showError(getShell(),
        "Script contains errors",
        "The script cannot be run as it contains the following "
            + DateFormatter.pluralize("error", errorTexts.size()) + ":\n\n" + Joiner.on('\n').join(errorTexts));
  }

  @Override
  public void refresh() {
    AbstractDocumentsView docsView = getResultsDocsView();
    if (docsView != null) {
      docsView.refresh();
    }
  }

  public void save() {
    if (controller.isSingleEditor()) {
      if (!editors.isEmpty()) {
        editors.get(0).save();
      }
    } else {
      // In multi-editor mode a selected tab whose control is not a ScriptEditor saves nothing.
      Control control = tabFolder.getSelection().getControl();
      if (control instanceof ScriptEditor) {
        ((ScriptEditor) control).save();
      }
    }
  }

  /** Main menu "Show AI Helper": shows the AI helper beside the editor and the results, or hides it. */
  public void toggleAiHelper() {
    if (SwtUtils.isNullOrDisposed(aiHelper)) {
      expandAiHelper();
      return;
    }
    Composite container = aiHelper.getParent();
    aiHelper.dispose();
    aiHelper = null;
    ((org.eclipse.swt.layout.GridLayout) container.getLayout()).numColumns = container.getChildren().length;
    container.layout(true, true);
    fireStateChanged();
  }

  /**
   * Shows the AI helper beside the editor and the results, bound to the tab's connection and
   * database; the script it generates goes into the editor.
   */
  public void expandAiHelper() {
    if (!SwtUtils.isNullOrDisposed(aiHelper)) {
      return;
    }
    // The helper goes into the split container beside the splitter, which spans two rows so the
    // helper and the builder can stack.
    Composite container = splitter.getParent();
    aiHelper = AiHelpComposite.getInstance(container, (java.util.function.Consumer<String>) this::applyGeneratedScript,
        this::toggleAiHelper, this);
    GridData data = new GridData(SWT.FILL, SWT.FILL, false, true);
    data.widthHint = sideWidth();
    // beside the builder it is this much higher than the builder, to keep room for its chat
    data.heightHint = SwtUtils.scale(150);
    aiHelper.setLayoutData(data);
    ((org.eclipse.swt.layout.GridLayout) container.getLayout()).numColumns = 2;
    // The helper is bound to a source only when the tab has a connection.
    if (getConnection() instanceof app.utils.connman.Connection2) {
      aiHelper.setSource((app.utils.connman.Connection2) getConnection(), currentDatabaseName, null);
    }
    container.layout(true, true);
    fireStateChanged();
  }

  /** Puts a script the AI helper generated into the active editor, in place of its text. */
  public void applyGeneratedScript(String script) {
    ScriptEditor editor = getActiveEditor();
    // The whole editor text is replaced; a null script or a missing editor is ignored.
    if (editor != null && script != null) {
      editor.getEditorTextPanel().setText(script);
      editor.focus();
    }
  }

  /**
   * Main menu "Show Visual Query Builder": shows the builder beside the editor and the results, or
   * hides it. Its Run adds the built query to the editor as a find call on the collection the
   * editor's script names (else the one selected in the tree) and runs it.
   */
  public void toggleVisualQueryBuilder() {
    Composite container = splitter.getParent();
    // the builder grows with its conditions: it scrolls in a pane of its own
    Control builder = java.util.Arrays.stream(container.getChildren())
        .filter(org.eclipse.swt.custom.ScrolledComposite.class::isInstance).findFirst().orElse(null);
    if (builder == null) {
      ((org.eclipse.swt.layout.GridLayout) container.getLayout()).numColumns = 2;
      builder = new org.eclipse.swt.custom.ScrolledComposite(container, SWT.V_SCROLL);
      new t3.eldanex.mongodb.ui.QueryBuilderPanel((Composite) builder, built -> {
        // the selected script editor; with the Shell (stages) tab selected, the first one
        ScriptEditor editor = controller.isSingleEditor() || tabFolder.getSelection() == null
            || tabFolder.getSelection().getControl() instanceof ScriptEditor ? getActiveEditor()
            : editors.isEmpty() ? null : editors.get(0);
        if (editor == null) {
          return;
        }
        StyledText text = editor.getEditorTextPanel().getSourceViewer().getTextWidget();
        // Example: "db.orders.find({})" matches group 2 as "orders"; "db.getCollection('a b')"
        // matches group 1 as "a b". Only the first match counts, and the two groups are
        // concatenated since just one of them is set.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("db\\.(?:getCollection\\([\"']([^\"']+)[\"']\\)|([\\w$]+)\\.find)").matcher(text.getText());
        // else the collection selected in the tree, on the tab's connection and database
        app.utils.Triple<?, ?, ?> chosen = AppWindow.instance().getConnectionSelection().getSelectedConnectionTarget();
        String collection = m.find() ? Strings.nullToEmpty(m.group(1)) + Strings.nullToEmpty(m.group(2))
            : chosen != null && chosen.first == getConnection() && java.util.Objects.equals(chosen.second, getDatabaseName()) ? Strings.nullToEmpty((String) chosen.third) : "";
        // the find call goes on a line of its own after the script, and runs
        text.append((text.getCharCount() == 0 ? "" : "\n") + built.toFindCall(collection));
        text.setCaretOffset(text.getCharCount());
        editor.runStatement();
      });
      GridData data = new GridData(SWT.FILL, SWT.FILL, false, true);
      data.widthHint = sideWidth();
      // it shares the height with the AI helper, when shown
      data.heightHint = 0;
      builder.setLayoutData(data);
    } else {
      builder.setVisible(!builder.getVisible());
      ((GridData) builder.getLayoutData()).exclude = !builder.getVisible();
    }
    container.layout(true, true);
  }

  /**
   * The width of the side column (builder, AI helper): 380, less what a narrow tab's editors need to keep
   * half their tool bar's width, the least at which GTK shows the tool bar's overflow menu (270: that half
   * with the margins of the editor and of the column).
   */
  private int sideWidth() {
    // Examples at scale 1: a client width of 800 gives 380, 500 gives 230, and 200 gives 0 rather
    // than a negative width.
    return Math.max(0, Math.min(SwtUtils.scale(380), splitter.getParent().getClientArea().width - SwtUtils.scale(270)));
  }

  public boolean isBusy() {
    // False when there is no active script editor; isStoppable works the same way.
    return getActiveOptional()
        .map(editor -> editor.isBusy())
        .orElse(false);
  }

  public boolean isStoppable() {
    return getActiveOptional()
        .map(editor -> editor.isStoppable())
        .orElse(false);
  }

  private Optional<ScriptEditor> getActiveOptional() {
    if (controller.isSingleEditor()) {
      if (editors.isEmpty()) {
        return Optional.empty();
      } else {
        return Optional.of(editors.get(0));
      }
    } else {
      // In multi-editor mode the stages tab yields empty unless its control is a ScriptEditor.
      Control control = tabFolder.getSelection().getControl();
      if (control instanceof ScriptEditor) {
        return Optional.of((ScriptEditor) control);
      } else {
        return Optional.empty();
      }
    }
  }

  private void createConnectionBar(Composite parent) {
    connectionBar = new ConnectionBar(parent, SWT.NONE, getDatabaseName());
    GridData layoutData = GridDataBuilder.create().fill(true, false).build();
    connectionBar.setLayoutData(layoutData);
    // In a standalone tab the bar exists but is excluded from the layout.
    if (controller.isStandalone()) {
      ((GridData) connectionBar.getLayoutData()).exclude = true;
    }
  }

  private void showRestartPrompt() {
    // The link's URL is ignored; any click restarts the shell.
    connectionBar.applyMessage("The shell process has terminated. <a href=\"querydesk-action://restart-shell\">Click here to restart</a>",
        (url) -> controller.restartShell());
  }

  public AbstractDocumentsView getResultsDocsView() {
    return resultsPanel.getDocumentsView();
  }

  @Override
  public void exportResults() {
    AbstractDocumentsView docsView = getResultsDocsView();
    // Only a documents view that can export itself is exported; otherwise an error box is shown.
    if (docsView instanceof ResultExporter) {
      ((ResultExporter) docsView).exportResults();
    } else {
      MessageBoxes.showError(getShell(), "Export", "No exportable results");
    }
  }

  @Override
  public void exportResultsTo(ExportOptions options) {
    AbstractDocumentsView docsView = getResultsDocsView();
    if (docsView instanceof ResultExporter) {
      ((ResultExporter) docsView).exportResultsTo(options);
    }
    // The window is refreshed even when nothing was exported.
    AppWindow.instance().refreshWindow();
  }

  public void refreshDisplay(boolean requestFocus) {
    // The connection bar goes first, then the active panel and every editor; the flag only
    // controls whether save state is refreshed.
    updateConnectionBar(requestFocus);
    getActivePanel().refreshDisplay();
    editors.forEach(ToolbarOwner::refreshDisplay);
  }

  private boolean isCurrentQuery(String text) {
    return lastCommandText != null && lastCommandText.equals(text);
  }

  public void refreshStatus(boolean requestFocus) {
    getActivePanel().refreshStatus();
    updateConnectionBar(requestFocus);
    editors.forEach(ToolbarOwner::refreshStatus);
    // Auto-run happens once: the flag is cleared before the editor is told to run, and only while
    // the text still equals the template command. If the user has edited it, the flag stays set
    // and is checked again on the next refresh.
    if (autoExecuteEnabled && isCurrentQuery(getActiveEditor().getEditorTextPanel().getText())) {
      autoExecuteEnabled = false;
      getActiveEditor().setAutoExecute(true);
    }
  }

  /**
   * pauseEditing updates the panel before the status; resumeEditing and clearEditing refresh the
   * status first.
   */
  public void pauseEditing() {
    getActivePanel().pauseEditing();
    refreshConnectionStatus();
  }

  public void resumeEditing() {
    refreshConnectionStatus();
    getActivePanel().resumeEditing();
    editors.forEach(ToolbarOwner::resumeEditing);
  }

  public void stopEditing() {
    getActivePanel().stopEditing();
    editors.forEach(ToolbarOwner::stopEditing);
  }

  public void clearEditing() {
    refreshConnectionStatus();
    getActivePanel().clearEditing();
    editors.forEach(ToolbarOwner::clearEditing);
  }

  public void startEditing() {
    // runSync lets other threads call this; the work runs on the UI thread and the caller waits
    // for it.
    SwtUtils.runSync(this, () -> {
      if (!controller.isSingleEditor()) {
        stagesPanel.startEditing();
      }
      editors.forEach(ToolbarOwner::startEditing);
    });
  }

  public void finishEditing() {
    SwtUtils.runSync(this, () -> {
      if (!controller.isSingleEditor()) {
        stagesPanel.finishEditing();
      }
      editors.forEach(ToolbarOwner::finishEditing);
    });
  }

  public void showPlanPreview() {
    // The plan preview uses the active panel's unit target, while the details use the active
    // editor's current statement.
    new UnitTab(controller, getActivePanel().getUnitTarget()).showPlanPreview();
  }

  public void showPlanDetails() {
    new UnitTab(controller, getActiveEditor().getStatementText()).showPlanDetails();
  }

  /**
   * Provide a toolbar item for the main tab.
   *
   * @param toolBar
   */
  ToolItem addToolItem(ToolBar toolBar) {
    viewToggleItem = new ToolItem(toolBar, SWT.PUSH);
    // The item starts with the split-horizontally icon, matching the vertical split the tab starts
    // in.
    viewToggleItem.setText("Change view");
    viewToggleItem.setImage(IconFactory.create(IconName.SplitHorizontally));
    viewToggleItem.setToolTipText("Show editor and result tabs horizontally");
    viewToggleItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> toggleOrientation()));
    return viewToggleItem;
  }

  @Override
  public void onBookmarks() {
    openBookmarks();
  }

  @Override
  public boolean canSaveActive() {
    return getActiveEditor().canSave();
  }

  @Override
  public boolean applyEditorAction(ShareOperation operation) {
    return getActiveEditor().applyShareOperation(operation);
  }

  @Override
  public boolean canRedoActive() {
    return getActiveEditor().canRedo();
  }

  public boolean isBookmarkAccessible(OverviewPanel scriptItem) {
    // Null items are refused without asking the manager.
    return scriptItem != null
        && featureManager.isAllowed(scriptItem.getId());
  }

  public boolean updateBookmark(
      OverviewPanel original, OverviewPanel copy,
      ShareOperation operation) {
    // The copy takes over identity, folder and name from the original, along with the current
    // scope. A save that failed is reported and leaves the editor as it was.
    copy.setId(original.getId());
    copy.setFolder(original.getFolder());
    copy.setName(original.getName());
    copy.setScope(new QueryScope(getConnectionSource(), getDatabaseName(), getCollectionName()));
    copy.touch();
    ShareResult result = featureManager.saveEdited(original, copy);
    // The edit is logged whether or not the save succeeded.
    AiHelperTelemetry.INSTANCE.logBookmarkEdited(
        ResourceLocation.INTELLI_SHELL,
        operation,
        result);
    if (!result.isSaved()) {
      MessageBoxes.showError(getShell(), "Save Query", "The query could not be saved: " + result.getMessage());
      return false;
    }
    // After a successful save the editor is bound to the copy and a notice is shown.
    persistBookmark(copy, true);
    Notifier.INSTANCE.show(getShell(), NotificationStyle.INFO,
        copy.getDisplayName() + " has been successfully updated.");
    return result.isSaved();
  }

  public boolean saveBookmark(OverviewPanel original, boolean replace, ShareOperation operation) {
    // The dialog edits a copy made from the original's source; its save path is persistBookmark,
    // and its scope has no collection.
    OverviewPanel copy = OverviewPanel.copyOf(original.getSource(), new AtomicBoolean());
    return BookmarkSaveDialog.open(
        getShell(),
        copy,
        replace,
        operation,
        ResourceLocation.INTELLI_SHELL,
        this::persistBookmark,
        new QueryScope(getConnectionSource(), getDatabaseName(), null));
  }

  public OverviewPanel createScriptItem() {
    // Returns null when the active text panel is missing or disposed; otherwise the item holds the
    // current text, stamped with the current time.
    if (SwtUtils.isNullOrDisposed(getEditorTextPanel())) {
      Logger.warn("Text edit is null or disposed, cannot create ScriptItem");
      return null;
    }
    return new OverviewPanel(getEditorTextPanel().getText(), Instant.now());
  }

  /**
   * Bookmarks/history dialog.
   *
   * @param history
   *          show only history if true, otherwise show saved queries
   * @return the bookmarks/history dialog
   */
  private SavedQueriesDialog createBookmarkDialog(boolean history) {
    return new SavedQueriesDialog(getShell(),
        ResourceLocation.INTELLI_SHELL,
        history ? ShareMode.HISTORY : ShareMode.BOOKMARK,
        Optional.empty(),
        historyStore,
        featureManager,
        this::setScriptItem,
        null,
        (operation, item) -> {
          // Items picked in the dialog are applied through setScriptItem. A save request sends
          // OverviewPanel items to saveBookmark without replacing an existing one.
          if (item instanceof OverviewPanel) {
            saveBookmark((OverviewPanel) item, false, operation);
          }
        }

    );
  }

  public void runBookmark() {
    OverviewPanel selectedItem = (OverviewPanel) getSelectedItem();
    if (selectedItem != null) {
      // Logs whether the selected bookmark's text differs from what the editor now holds.
      boolean isUserEdited = !selectedItem.isSameAs(createScriptItem());
      AiHelperTelemetry.INSTANCE.logBookmarkExecuted(ResourceLocation.INTELLI_SHELL.getTabName(), isUserEdited);
    }
  }

  @Override
  public ConnectionBarView getConnectionBar() {
    return connectionBar.getView();
  }

  @Override
  public void applyItem(BookmarkItem item) {
    ModelOwner.super.applyItem(item);
    // The shown name may change width, so the connection bar is laid out again.
    connectionBar.layout(true, true);
  }

  @Override
  public void applyItemName(String name) {
    ModelOwner.super.applyItemName(name);
    connectionBar.layout(true, true);
  }

  @Override
  public ContextSession getSession() {
    return session;
  }

  public void saveScriptItem(OverviewPanel previousItem, boolean updateSource) {
    // With updateSource the previous bookmark is overwritten with the current text; otherwise the
    // text goes through the save dialog as a new bookmark.
    if (updateSource) {
      updateBookmark(previousItem, createScriptItem(), ShareOperation.QUERY_SAVE_UNSAVED_CHANGES);
    } else {
      saveBookmark(createScriptItem(), false, ShareOperation.QUERY_SAVE_UNSAVED_CHANGES);
    }
  }

  public void setScriptItem(BookmarkItem item, boolean applicable) {
    // The active editor's close check (which may prompt to save) guards against losing its text; a
    // refusal aborts.
    if (!(getActiveEditor().canClose())) {
      return;
    }
    if (controller.isSingleEditor()) {
      if (!editors.isEmpty()) {
        editors.get(0).applyBookmark(item);
        editors.get(0).getEditorTextPanel().applyPending();
      }
    } else {
      // In multi-editor mode only a selected ScriptEditor receives the bookmark.
      CTabItem item2 = tabFolder.getSelection();
      if (item2 != null) {
        Control control = item2.getControl();
        if (control instanceof ScriptEditor) {
          ScriptEditor editor = (ScriptEditor) control;
          editor.applyBookmark(item);
          editor.getEditorTextPanel().applyPending();
        }
      }
    }
    // The item must be an OverviewPanel for this cast.
    persistBookmark((OverviewPanel) item, applicable);
    fireStateChanged();
  }

  private void persistBookmark(OverviewPanel item, boolean applicable) {
    // The active editor is detached from any file, so it is no longer marked saved or new;
    // setNewFile also re-titles the tabs.
    setSaved(false);
    setNewFile(false);
    setFilePath(null);
    afterBookmarkSave(item, applicable);
    updateTabTitle();
  }

  public void openHistory() {
    // Both dialogs open only when the saved-queries feature is available.
    if (!FeatureFlags2.ensureFeature(getShell(), Feature.SAVED_QUERIES_AND_HISTORY)) {
      return;
    }
    createBookmarkDialog(true).open();
  }

  public void openBookmarks() {
    if (!FeatureFlags2.ensureFeature(getShell(), Feature.SAVED_QUERIES_AND_HISTORY)) {
      return;
    }
    createBookmarkDialog(false).open();
  }

  /** Main menu "Load script": the saved scripts, as the tab's own Open does. */
  @Override
  public void load() {
    openBookmarks();
  }

  @Override
  public boolean isPending() {
    return false;
  }

  @Override
  public void handleSaveRequest() {
    // Only an active tab with a sharable controller registers its connection and database with the
    // app window; otherwise nothing happens.
    if (isActiveTab() && controller != null && controller.isSharable()) {
      AppWindow.instance().registerShellConnection(controller.getConnection(), currentDatabaseName);
      return;
    }
  }

  @Override
  public ComponentState getState() {
    return saveState();
  }

  private void toggleOrientation() {
    // The icon and tooltip always describe the other orientation, the one a click switches to.
    if (splitter.getOrientation() == SWT.VERTICAL) {
      splitter.setOrientation(SWT.HORIZONTAL);
      if (viewToggleItem != null) {
        viewToggleItem.setImage(IconFactory.create(IconName.SplitVertically));
        viewToggleItem.setToolTipText("Show editor and result tabs vertically");
      }
    } else {
      splitter.setOrientation(SWT.VERTICAL);
      if (viewToggleItem != null) {
        viewToggleItem.setImage(IconFactory.create(IconName.SplitHorizontally));
        viewToggleItem.setToolTipText("Show editor and result tabs horizontally");
      }
    }
    splitter.layout(true, true);
    // Fires a state change so the saved state records the new horizontalResultSash value.
    fireStateChanged();

  }

  @Override
  public CTabFolder getTabFolderWidget() {
    return getTabFolder();
  }

  public boolean confirmConnectionChange(String message) {
    int result = MessageBoxes.showOptions(
        getShell(),
        "IntelliShell has detected connection changes",
        message
            + "\n\nUse of Query Assist can lead to incorrect query results.\n\n"
            + "Would you like to proceed using Query Assist?",
        MessageDialog.CONFIRM, new String[] { "Run with Query Assist", "Run without Query Assist" }, 0);
    // Button 0 keeps query assist. The other button or a dismissed dialog reverts query assist on
    // the active editor and returns false.
    if (result != 0) {
      ScriptEditor activeEditor = getActiveEditor();
      if (activeEditor != null) {
        activeEditor.revertQueryAssist();
      }
      return false;
    }
    return true;
  }

  public void applyConnection(ConnectionHandle connection) {
    connectionBar.applyConnection(connection);
  }

  @Override
  public FeatureType getFeatureType() {
    return FeatureType.INTELLI_SHELL;
  }

  @Override
  public String getFilePath() {
    ScriptEditor editor = getActiveEditor();
    // A fileless editor still has its placeholder file, so its name (e.g. "Script (1)") comes back
    // as the path.
    if (editor instanceof ToolbarOwner) {
      File file = ((ToolbarOwner) editor).getFile();
      if (file != null) {
        return file.getPath();
      }
    }
    return null;
  }

  @Override
  public void setFilePath(String filePath) {
    ScriptEditor editor = getActiveEditor();
    if (editor instanceof ToolbarOwner) {
      // syncExec runs the change on the UI thread and waits, so this can be called from other
      // threads; setScriptName, setSaved and setNewFile do the same.
      getDisplay().syncExec(() -> {
        ((ToolbarOwner) editor).setFile(filePath == null ? null : new File(filePath));
        fireStateChanged();
      });
    }
  }

  public void setScriptName(String name) {
    ScriptEditor editor = getActiveEditor();
    if (editor instanceof ToolbarOwner) {
      getDisplay().syncExec(() -> {
        ((ToolbarOwner) editor).rename(name);
        fireStateChanged();
      });
    }
  }

  @Override
  public String getFileName() {
    ScriptEditor editor = getActiveEditor();
    if (editor instanceof ToolbarOwner) {
      ToolbarOwner toolbarOwner = (ToolbarOwner) editor;
      File file = toolbarOwner.getFile();
      if (file != null) {
        return file.getName();
      }
    }
    // Without an editor that has a file, the interface's default name is used.
    return MenuContributor.super.getFileName();
  }

  @Override
  public boolean isModified() {
    ScriptEditor editor = getActiveEditor();
    if (editor instanceof ToolbarOwner) {
      return ((ToolbarOwner) editor).isModified();
    }
    return false;
  }

  @Override
  public void setSaved(boolean saved) {
    ScriptEditor activeEditor = getActiveEditor();
    if (activeEditor instanceof ToolbarOwner) {
      getDisplay().syncExec(() -> {
        ((ToolbarOwner) activeEditor).setSavedFlag(saved);
        fireStateChanged();
      });
    }
  }

  @Override
  public boolean hasUnsavedFile() {
    ScriptEditor editor = getActiveEditor();
    if (editor instanceof ToolbarOwner) {
      ToolbarOwner toolbarOwner = (ToolbarOwner) editor;
      // Example: a modified editor whose placeholder file "Script (1)" does not exist counts as
      // unsaved even when the editor reports no unsaved changes.
      return toolbarOwner.hasUnsavedChanges()
          // if we detect modifications for a missing file, we should still save to it.
          || (toolbarOwner.isModified() && (toolbarOwner.getFile() == null || !toolbarOwner.getFile().exists()));
    }
    return false;
  }

  @Override
  public void setNewFile(boolean newFile) {
    ScriptEditor activeEditor = getActiveEditor();
    if (activeEditor instanceof ToolbarOwner) {
      getDisplay().syncExec(() -> {
        ((ToolbarOwner) activeEditor).setNewFlag(newFile);
        // the last of a File > Save's calls: the sub-tab's name and change mark follow the file
        updateTabs();
        fireStateChanged();
      });
    }
  }

  @Override
  public void logScriptError(String message, Exception e) {
    // The error is logged even after the tab is closed; the dialog is shown asynchronously and
    // only while the tab exists.
    Logger.error(e, message);
    if (isDisposed()) {
      return;
    }
    SwtUtils.runAsync(this, () -> {
      MessageBoxes.showErrorWithCause(getShell(), "Intellishell Script Error", message, e);
    });
  }

  @Override
  public boolean hasEditor() {
    // False once the tab is disposed, so callers do not reach a dead editor.
    return !isDisposed() && getActiveEditor() instanceof ToolbarOwner;
  }

  @Override
  public boolean openScriptInEditor(String filePath, String text) {
    if (isDisposed()) {
      return false;
    }
    getDisplay().syncExec(() -> {
      // Opens with replaceBlank, so the empty starting script gives way to the file; the call
      // blocks until the editor exists.
      openEditor(new File(filePath), text, true);
    });
    return true;
  }

  @Override
  public String getScriptText() {
    if (isDisposed()) {
      return null;
    }
    return getActiveEditor().getScriptText();
  }

  @Override
  public boolean openScriptFile(String filePath, String text) {
    if (isDisposed()) {
      return false;
    }
    // The active editor decides how to open the file and reports the result.
    return getActiveEditor().openFile(new File(filePath), text);
  }

  @Override
  public void logOpenedFile(String filePath) {
    AiHelperTelemetry.INSTANCE.logOpenedFileInIntelliShell(filePath);
  }

  @Override
  public Feature getAppFeature() {
    return Feature.INTELLISHELL;
  }

  @Override
  public void dispose() {
    // The controller is released after the widgets are disposed.
    super.dispose();
    resultsPanel.dispose();
    controller.release();
  }

  private void showFeatureTour() {

    // The feature tour only runs when the visual query builder is available outside standalone mode
    if (FeatureFlags2.isFeatureOn(Feature.VISUAL_QUERY_BUILDER)
        && !controller.isStandalone()) {

      // Skip feature tour if version A preference is enabled
      String defaultQueryOption = AppPreferences.instance().get(PreferenceKey.FeatureTour);
      // An "A" value here skips the tour.
      if (defaultQueryOption.equals("A")) {
        return;
      }

      // Skip feature tour if already looked at it before
      int tourIndex = AppPreferences.instance().featureTourStore().getInt("feature_tour_intellishell_tab");
      if (tourIndex == 1) {
        return;
      }

      // Save preference that feature tour has been shown
      AppPreferences.instance().featureTourStore().putInt("feature_tour_intellishell_tab", 1);
      LayoutManager.startTour(getShell());

      // Step 0 is registered and shown, and the shell's control listener is attached before the
      // other steps are added.
      LayoutManager.instance().addStep(0, () -> {
        LayoutManager.instance().showCurrent();
      }, null);

      getShell().addControlListener(new ControlLayoutListener(this));
      LayoutManager.instance().showCurrent();

      // Steps 1 to 5 each pair a highlight action with the control it points at, moving from the
      // editor text to the results panel; step 6 ends the tour.
      LayoutManager
          .instance()
          .addStep(
              1,
              () -> LayoutManager.instance().highlightText(getEditorTextPanel()), getEditorTextPanel());

      LayoutManager
          .instance()
          .addStep(
              2,
              () -> LayoutManager
                  .instance().highlightSource(getActiveEditor().getCaretAnchor(), getActiveEditor().getResultAnchor()),
              getActiveEditor().getCaretAnchor());

      LayoutManager
          .instance()
          .addStep(
              3,
              () -> LayoutManager
                  .instance()
                  .highlightRange(getActiveEditor().getCaretAnchor(), getActiveEditor().getFooterAnchor()),
              getActiveEditor().getCaretAnchor());

      LayoutManager
          .instance()
          .addStep(
              4,
              () -> LayoutManager
                  .instance().highlightSave(getActiveEditor().getHelpAnchor()),
              getActiveEditor().getHelpAnchor());

      LayoutManager
          .instance()
          .addStep(
              5,
              () -> LayoutManager
                  .instance().highlightResults(resultsPanel),
              resultsPanel);

      LayoutManager
          .instance()
          .addStep(
              6,
              () -> LayoutManager
                  .instance().finishTour(),
              null);

      return;
    }
  }

  public final TableModel saveState() {
    TableModel table = new TableModel();
    // The databases are written only when known. The restoring constructor reads these keys, along
    // with the editors list, in its multi-entry branch.
    if (controller.getInitialDatabase() != null) {
      table.put("initialDatabaseName", controller.getInitialDatabase());
    }
    if (this.currentDatabaseName != null) {
      table.put("currentDatabaseName", this.currentDatabaseName);
    }
    saveSharedState(table);
    saveColor(table);
    saveServerDescription(table);
    saveTabState(table);
    // In multi-editor mode the stages panel is stored as a component of the model.
    if (!controller.isSingleEditor()) {
      table.addComponent(stagesPanel);
    }
    saveUiState(table);
    saveEditors(table);
    table.put("redirectQueries", controller.isRedirectingQueries());
    // The orientation and the AI helper flag are read back by the restoring constructor.
    table.put("horizontalResultSash", splitter.getOrientation() == SWT.HORIZONTAL);
    table.put("aiHelperExpanded", !SwtUtils.isNullOrDisposed(aiHelper));
    saveExecutableShell(table);
    return table;
  }

  private void saveColor(TableModel table) {
    Color color = getColor();
    // No color key is written once a database change has cleared the color.
    if (color != null) {
      table.put("color", SwtUtils.rgbToString(color.getRGB()));
    }
  }

  private void saveServerDescription(TableModel table) {
    Supplier<AuthMethod> serverDescription = controller.getServerDescriptionSupplier();
    if (serverDescription != null) {
      AuthMethod serverAuthen = serverDescription.get();
      // The stored class name follows the auth type, with plain server as the fallback; the host
      // and port are stored for every type.
      if (serverAuthen instanceof ReplicaAuth) {
        table.put("serverDescription.class", "DBReplicaMemberDescription");
      } else if (serverAuthen instanceof ShardedAuth) {
        table.put("serverDescription.class", "DBShardedServerDescription");
      } else {
        table.put("serverDescription.class", "DBServerDescription");
      }
      table.put("serverDescription.host", serverAuthen.getHost());
      table.put("serverDescription.port", serverAuthen.getPort());
    }
  }

  /**
   * Shared by saveEditors and restoreEditors.
   */
  private static final String EDITORS_KEY = "scriptEditors";

  private void saveEditors(TableModel model) {
    List<Object> editorStates = new ArrayList<>();
    for (ToolbarOwner editor : editors) {
      // Each editor writes its own state, with the model given as context, in list order.
      editorStates.add(editor.saveState(model));
    }
    model.put(EDITORS_KEY, editorStates);
  }

  private void restoreEditors(TableModel model) {
    // The names are copied because closeEditor removes from the map it would otherwise iterate.
    new HashSet<>(tabsByName.keySet()).forEach(this::closeEditor);
    ArgumentMap arguments = new ArgumentMap(
        "parent", controller.isSingleEditor() ? splitter : tabFolder,
        "controller", controller);
    List<Map> editorMapList = (List<Map>) model.get(EDITORS_KEY);
    if (controller.isSingleEditor()) {
      // In single-editor mode only the first stored editor is used, and a failed restore gives an
      // empty editor; an empty list leaves the tab with no editor.
      editorMapList.stream()
          .findFirst()
          .ifPresent(map -> {
            ToolbarOwner editor = (ToolbarOwner) StatefulComponent.restore(ToolbarOwner.class, map, arguments);
            if (editor != null) {
              addEditorTab(editor);
            } else {
              createEditor("", false);
            }
          });
    } else {
      AtomicBoolean anyEditorCreated = new AtomicBoolean(false);
      editorMapList.forEach(map -> {
        ToolbarOwner editor = (ToolbarOwner) StatefulComponent.restore(ToolbarOwner.class, map, arguments);
        if (editor != null) {
          addEditorTab(editor);
          anyEditorCreated.set(true);
        }
      });
      // When no stored editor could be restored, one empty editor is created so the folder keeps a
      // script tab.
      if (!anyEditorCreated.get()) {
        createEditor("", false);
      }
    }
    // Renames and titles the restored tabs after the maps are rebuilt.
    updateTabs();
  }

  private void saveExecutableShell(TableModel model) {
    ExecutableShell executableShell = controller.getExecutableShell();
    if (executableShell != null) {
      model.put("executableShell.source", executableShell.getSource().getPropertiesKey());
      model.put("executableShell.version", executableShell.getVersion().getPropertyString());
      // The path is stored for every source, but restoreExecutableShell uses it only for a
      // user-specified shell.
      model.put("executableShell.path", executableShell.getPath());
    }
  }

  private void restoreExecutableShell(TableModel model) {
    String shellId = (String) model.get("executableShell.source");
    String versionName = (String) model.get("executableShell.version");
    // Both source and version must be present; an unknown source leaves the field unchanged.
    if (shellId != null && versionName != null) {
      ShellSource shellSource = ShellSource.fromPropertiesKey(shellId);
      ShellVersionOption shellVersion = ShellVersionOption.fromPropertyString(versionName);
      if (shellSource == ShellSource.BUNDLED) {
        shellExecutable = ShellFactory.bundled(shellVersion);
      } else if (shellSource == ShellSource.ON_PATH) {
        shellExecutable = ShellFactory.onPath();
      } else if (shellSource == ShellSource.USER_SPECIFIED) {
        shellExecutable = ShellFactory.userSpecified((String) model.get("executableShell.path"));
      }
    }
  }

  @Override
  public void applySetting(PromptResult param) {
    NavigationHelper.apply(this, param);
  }

  /**
   * Closing the tab (its ×, Close tab, File > Exit) asks to save each script sub-tab with unsaved
   * changes, shown in turn, since the prompt looks at the sub-tab that shows; Cancel keeps it.
   */
  @Override
  public void confirmClose(PromptResult result) {
    // Iterates over a copy. Once a prompt is cancelled the remaining editors are skipped, and each
    // editor prompted is selected first so the prompt shows its script.
    for (ToolbarOwner editor : new ArrayList<>(editors)) {
      if (editor.hasUnsavedChanges() && !result.cancelled) {
        selectTab(editor.getName());
        applySetting(result);
      }
    }
  }

  @Override
  public boolean canOpenItem(BookmarkItem item) {
    // The item must be an OverviewPanel for this cast; saveItem has the same requirement.
    return isBookmarkAccessible((OverviewPanel) item);
  }

  @Override
  public void saveItem(BookmarkItem item, boolean updateSource) {
    saveScriptItem((OverviewPanel) item, updateSource);
  }

}
