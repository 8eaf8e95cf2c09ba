/*
 * Runs an AI chat panel for one caller: a source picker chooses collections, a chat view shows the
 * conversation, and an input panel takes the question. When the user asks, any selected collection
 * without a scanned table is scanned first. The scan sampler turns each collection's documents
 * into field mappings held in promptDataList and promptDataByKey. Then a prompt is built from the
 * caller's system prompt plus the chosen fields, validated, and sent to the chat service on a
 * background thread, and the answer is posted back on the UI thread. The conversation, question,
 * sources and prompt data are saved through createState and restored by the state constructor, and
 * changes to the AI or general settings rebuild the chat service.
 */
package t3.eldanex.gui.chatGPT.aihelper;

import com.azure.ai.openai.models.ChatRequestSystemMessage;

import java.io.UncheckedIOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.jetbrains.annotations.NotNull;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.chatGPT.AiHelperUtils;
import t3.eldanex.gui.chatGPT.ChatColors;
import t3.eldanex.gui.chatGPT.model.ChatMessage2;
import t3.eldanex.gui.chatGPT.model.CollectionKey;
import t3.eldanex.gui.chatGPT.model.FieldFilterTable;
import t3.eldanex.gui.chatGPT.model.FieldMapping;
import t3.eldanex.gui.chatGPT.model.PromptData;
import t3.eldanex.gui.chatGPT.model.PromptRequest;
import t3.eldanex.gui.chatGPT.integration.ChatMemoryRegistry;
import t3.eldanex.gui.chatGPT.integration.ChatService;
import t3.eldanex.gui.chatGPT.integration.LangChainChatService;
import t3.eldanex.gui.chatGPT.integration.OpenAiChatService;
import t3.eldanex.gui.layout.ColumnLayout;
import app.utils.Feature;
import app.utils.FeatureFlags2;
import app.utils.FeatureFlags;
import app.utils.NamedThread;
import app.utils.connman.Connection2;
import t3.utils.connman.ai.AiProvider;
import t3.utils.transfer.data.source.DataSource;
import dbdoc.utils.document.DocumentEventListener;
import dbdoc.utils.document.DocumentRoot;
import dbdoc.utils.document.FieldType;
import app.utils.export.LabelSource;
import app.utils.export.SqlColumnMapping;
import t3.utils.export.source.ExportContext;
import t3.utils.export.source.ExportRunner;
import t3.utils.gui.ColorFactory;
import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.gui.proxy.HelpDispatcher;
import t3.utils.gui.dialogs.prefs.topics.HelpTopic;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeState;
import t3.utils.store.AppPreferences;
import t3.utils.ad.store.AiSettings;
import t3.utils.ad.store.GeneralSettingsStore;
import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.state.StatefulComponent;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.StyledStringUtils;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;
import t3.utils.swt.tabs.ActiveView;
import t3.utils.swt.tabs.ConnectionPicker;
import t3.utils.swt.tabs.ViewTabFolder;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.telemetry.AiHelperTelemetry;

/**
 * Being a StatefulComponent, its contents are saved by saveState and rebuilt later through the
 * package-private constructor that takes an AiHelpCompositeType.
 */
public class AiHelpComposite extends Composite implements StatefulComponent {

  /**
   * Appended to the error text shown when the chat service fails with an UncheckedIOException.
   */
  public static final String CONFIG_HINT = "To continue, please review and correct your proxy settings and AI Helper configuration.";
  private static final String AI_HELPER_TITLE = "AI Helper";
  protected static final String compositeId = "AiHelpComposite";
  /**
   * Shown whenever the mouse enters the toolbar.
   */
  protected final Cursor handCursor = new Cursor(Display.getDefault(), SWT.CURSOR_HAND);
  protected final AiHelperPanel chatView;
  protected final SourceSelectComposite dataSource;
  protected final PromptInputPanel inputPanel;
  protected final Composite contentComposite;
  /**
   * Holds the latest scanned table per collection, so a rescan of the same collection can keep the
   * fields the user had hidden; an empty map blocks the prompt configuration dialog.
   */
  protected final Map<CollectionKey, FieldFilterTable> promptDataByKey = new HashMap<>();
  protected final Object caller;
  protected final ActiveView callerProvider;
  /**
   * The public constructor always sets this to false, so the pop-out button takes the
   * UndockableWindow path rather than reattaching the caller's tab.
   */
  protected final boolean embedded;
  protected final TitledName headerModel;
  /**
   * Random per instance; it names this panel's chat memory for the LangChain service and is
   * removed from ChatMemoryRegistry when the panel is disposed.
   */
  private final String instanceKey = UUID.randomUUID().toString();
  /**
   * Null until restored from state, set by setSource, or taken from the connection id on the first
   * collection scan; it is also handed to the source picker as its connection id.
   */
  protected UUID conversationId = null;
  /**
   * Written by the background thread in askModel and read by showAnswer on the UI thread.
   */
  protected String lastAnswer;

  protected Consumer callback;

  protected Runnable onClose;
  protected Connection2 connection = null;
  protected ToolBar toolBar;
  protected Label statusLabel;
  protected ToolItem popToolItem, closeToolItem;
  /**
   * Scanned tables in arrival order; reanalyzePromptData swaps in a new empty list, and promptData
   * is rebuilt from this list when it is stale.
   */
  protected List<FieldFilterTable> promptDataList = new ArrayList<>();
  protected UndockableWindow popoutWindow;
  protected boolean poppedOut = false;
  protected ChatService chatService;
  protected PromptData promptData;

  /**
   * When true, the next ensurePromptData call rebuilds promptData from promptDataList, so a
   * rescan's tables take effect.
   */
  protected boolean promptDataStale = false;

  /**
   * Restores a saved panel: the widgets are built by the public constructor from the parent,
   * callback, onClose and caller entries of the context, and then the saved question, id, sources,
   * messages and prompt data are applied.
   */
  AiHelpComposite(AiHelpCompositeType state, ArgumentMap context) {
    this((Composite) context.get("parent"), (Consumer) context.get("callback"), (Runnable) context.get("onClose"), context.get("caller"));

    String question = (String) state.get("question");
    if (StringUtils.isNotBlank(question)) {
      inputPanel.setPromptText(question);
    } else {
      inputPanel.clearInput();
    }

    // A state without a uuid leaves conversationId null, so the first collection scan sets it from
    // the connection.
    conversationId = (UUID) state.get("uuid");
    dataSource.setConnectionId(conversationId);

    String database = (String) state.get("database");
    // The collection list is read only when a database was saved; createState writes both keys
    // together, or neither.
    if (database != null) {
      List<String> collections = (List<String>) state.get("collections");
      collections.forEach(c -> dataSource.getSelectedSources().add(new ExportContext(conversationId, database, c)));
    }

    // Saved messages reach the chat view only after this constructor returns.
    runDeferred(() -> {
      List<Map<String, Object>> conversations = (List<Map<String, Object>>) state.get("conversations");
      if (null != conversations) {
        List<ChatMessage2> chatMessages = conversations.stream()
          .map(ChatMessage2::fromMap)
          .toList();

        // Backwards compatibility: checks if the AI Helper version was earlier than 3
        // In such case, it checks if the messages are formatted, and sets them as formatted if they are not.
        chatMessages = wrapMessagesIfLegacy(state, chatMessages);

        chatView.setMessages(chatMessages);
      }
    });

    Map<String, Object> promptDataInfo = (Map<String, Object>) state.get("promptDataInfo");
    // createState writes an empty map when no prompt data existed, so an empty map means there is
    // nothing to restore.
    if (null != promptDataInfo && !promptDataInfo.isEmpty()) {
      promptData = PromptData.fromMap(promptDataInfo);
      // The list and the key map get the same tables, so needsAnalysis treats the restored
      // collections as scanned and later rescans keep their field visibility.
      promptDataList.addAll(promptData.getTables());

      promptDataList.forEach(
        table -> promptDataByKey.put(table.getKey(), table));
    }

    // With auto-scan on, the restored tables are replaced at once by a fresh scan of the selected
    // sources.
    if (AppPreferences.getPreferences().isAutoScan())
      reanalyzePromptData();

    dataSource.refreshSourcePicker();
  }

  /**
   * For saved states older than version 3, wraps each unformatted message in a fenced code block,
   * so "select 1" becomes "```\nselect 1\n```". The messages are changed in place inside peek;
   * newer states pass through unchanged.
   */
  private static List<ChatMessage2> wrapMessagesIfLegacy(AiHelpCompositeType state, List<ChatMessage2> chatMessages) {
    if (state.getVersion() < 3) {
      chatMessages = chatMessages.stream()
        .peek(
          message -> {
            if (!message.isFormatted()) {
              message.setText("```\n" + message.getText() + "\n```");
            }
          }
        )
        .collect(Collectors.toList());
    }
    return chatMessages;
  }

  /**
   * Build order matters: the chat service exists before any widget, the toolbar is created before
   * the chat view so it sits above it, and the input panel comes last so it sits at the bottom.
   * reloadChatService runs at the end because it touches inputPanel and statusLabel.
   */
  public AiHelpComposite(
    Composite parent, Consumer<String> callback, Runnable onClose, Object caller) {
    super(parent, SWT.NONE);
    // Keeps the registry from holding chat memory for a panel that no longer exists.
    addListener(SWT.Dispose, e -> ChatMemoryRegistry.remove(instanceKey));

    addPaintListener(e -> SwtUtils.drawBorder(e.gc, this, Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY))));
    this.callback = callback;
    this.onClose = onClose;
    this.caller = caller;
    // Only an ActiveView caller can supply the DocWriter that the embedded pop-out and pop-in
    // steps need; any other caller leaves this null, and those steps then do nothing.
    callerProvider = caller instanceof ActiveView ? (ActiveView) caller : null;
    embedded = false;
    this.initChatService();
    setLayout(GridLayoutBuilder.create().columns(1).margins(1, 1).spacing(0, 0).build());
    setLayoutData(GridDataBuilder.create().grab(true, true).build());

    contentComposite = new Composite(this, SWT.NONE);
    contentComposite.setLayout(GridLayoutBuilder.create().columns(1).spacing(0, 0).build());
    contentComposite.setLayoutData(GridDataBuilder.create().grab(true, true).build());

    // If reading the settings throws, the header shows the title with an empty model suffix.
    String model = "";
    try {
      model = AiSettings.getInstance().getAiHelperModelName();
    } catch (Exception e) {
      Logger.error(e);
    }
    headerModel = new TitledName(AI_HELPER_TITLE, model);

    if (this.showsToolbar()) {
      createToolbar();
    }

    // The chat view reports its changes through refreshState, so the buttons and the saved state
    // follow them.
    chatView = new AiHelperPanel(contentComposite, this::refreshState, callback, caller);
    chatView.setLayout(GridLayoutBuilder.create().build());
    chatView.setLayoutData(
        GridDataBuilder.create()
            .alignment(SWT.FILL, SWT.FILL)
            .grab(true, true)
            .build());
    chatView.setHeaderVisible(false);

    if (this.allowsDataSource()) {
      SwtUtils.suspendLayout(contentComposite);
      dataSource = createDataSource();
      dataSource.setLayout(GridLayoutBuilder.create().margins(-1, -1, -1, -5).build());
      dataSource.setLayoutData(
        GridDataBuilder.create()
          .alignment(SWT.FILL, SWT.END)
          .grab(true, false)
          .build());

    } else {
      // A panel without a source picker keeps this null; needsAnalysis, blockIfNotScanned,
      // updateSourceLabel and getDatabaseName then treat it as having nothing to scan or show.
      dataSource = null;
    }
    inputPanel = createInputPanel();
    // A fixed height hint of 130 pixels keeps the input area from growing; only the chat view
    // grabs extra vertical space.
    inputPanel.setLayoutData(
        GridDataBuilder.create()
            .alignment(SWT.FILL, SWT.FILL)
            .hint(-1, 130)
            .grab(true, false)
            .build());

    registerListeners();
    reloadChatService();
  }

  /**
   * The state interface's register(), declared here so that calls on the widget reach it rather
   * than SWT's package-private method of the same name.
   */
  @Override
  public void register() {
    StatefulComponent.super.register();
  }

  /**
   * Returns a panel that the state mechanism finds for this context, or else builds a new one.
   * Only a newly built panel gets afterCreate.
   */
  public static AiHelpComposite getInstance(
      Composite parent, Consumer callback, Runnable onClose, Object caller) {
    ArgumentMap context = new ArgumentMap(
      "parent", parent,
      "callback", callback,
      "onClose", onClose,
      "caller", caller
    );

    AiHelpComposite composite = (AiHelpComposite) StatefulComponent.find(AiHelpComposite.class, context);
    if (composite == null) {
      composite = new AiHelpComposite(parent, callback, onClose, caller);
      composite.afterCreate();
    }
    return composite;
  }

  /**
   * Runs the task on the UI thread once the current event is handled (after the constructor that
   * asked for it has finished), unless the panel is disposed by then.
   */
  protected void runDeferred(Runnable task) {
    getDisplay().asyncExec(() -> {
      if (!isDisposed()) {
        task.run();
      }
    });
  }

  /**
   * Called when the conversation, the sources or the question changed: updates the buttons and
   * tells the state mechanism that the saved state changed.
   */
  protected void refreshState() {
    // Callbacks from child widgets can arrive after disposal, and touching disposed widgets would
    // throw.
    if (isDisposed()) {
      return;
    }
    if (inputPanel != null && !inputPanel.isDisposed()) {
      inputPanel.updateButtons();
    }
    notifyChanged();
  }

  /**
   * Called after the prompt data (the fields chosen for the prompt) changed: refreshes the chat
   * page and the input, then the saved state.
   */
  void refreshUi() {
    if (isDisposed()) {
      return;
    }
    if (chatView != null && !chatView.isDisposed()) {
      chatView.refresh();
    }
    if (inputPanel != null && !inputPanel.isDisposed()) {
      inputPanel.refresh(false);
    }
    refreshState();
    layout(true, true);
  }

  public static String getSubordinateStateKey() {
    return "aiHelpComposite";
  }

  /**
   * Both settings stores lead to the same handler, so a change in either rebuilds the chat
   * service.
   */
  private void registerListeners() {

    GeneralSettingsStore.getInstance().addListener(
        e -> this.onAiSettingsChanged(), this);

    AiSettings.getInstance().addListener(
        event -> this.onAiSettingsChanged(), this);
  }

  /**
   * Updates the header's model suffix, replaces the chat service and then clears the shown
   * messages and reinitializes the input, so a settings change starts a fresh visible
   * conversation. Any exception is logged rather than passed back to the store that fired the
   * event.
   */
  private void onAiSettingsChanged() {
    try {
      if(headerModel != null) {
        String model = AiSettings.getInstance().getAiHelperModelName();
        headerModel.setSuffix(model!=null?model:"");
      }
      reloadChatService();
      refreshViews();
    } catch (Exception e) {
      Logger.error("Exception during execution of property change listener of AISettingsStore");
      Logger.error(e);
    }
  }

  /**
   * Chooses the LangChain service only when both the migration flag and the Plus feature are on,
   * and enables it only while AI Helper Plus is not enabled; otherwise the OpenAI service is used.
   * Each call replaces the previous service instance.
   */
  private void initChatService() {
    AiSettings settings = AiSettings.getInstance();

    if (FeatureFlags.AI_HELPER_LANGCHAIN4J_MIGRATION.isEnabled() && FeatureFlags2.hasFeature(Feature.AI_HELPER_PLUS)) {
      chatService = new LangChainChatService(settings, this.instanceKey);
      chatService.setEnabled(!AiHelperUtils.isAiHelperPlusEnabled());
    } else {
      chatService = new OpenAiChatService(settings);
    }
  }

  /**
   * The last callback runs when the source selection changes: it rewrites the source title,
   * rescans if auto-scan is on, and then updates the buttons and saved state.
   */
  protected SourceSelectComposite createDataSource() {
    return new SourceSelectComposite(
      contentComposite, caller, connection, this::refreshState, () -> {
      updateSourceLabel();
      if (AppPreferences.getPreferences().isAutoScan())
        reanalyzePromptData();
      refreshState();
    });
  }

  private void addCloseItem(ToolBar toolBar) {
    closeToolItem = new ToolItem(toolBar, SWT.PUSH);
    closeToolItem.setImage(
        IconFactory.load(ThemeState.current.getIconPrefix() + "Close.png"));
    // Closing is left entirely to the onClose callback given by the owner.
    closeToolItem.addListener(SWT.Selection, e -> onClose.run());
  }

  /**
   * Marks the panel as popped out, turns the button into pop-in, drops the close button unless
   * embedded, and names the header after the caller's window, falling back to the plain title when
   * that name is blank.
   */
  private void onPoppedOut() {
    this.poppedOut = true;
    popToolItem.setImage(IconFactory.get(IconName.TabPopIn));
    popToolItem.setToolTipText("Pop in");
    if (!embedded && !SwtUtils.isDisposedOrNull(closeToolItem)) closeToolItem.dispose();

    String contextName = AiHelperUtils.getWindowTitle(caller);
    headerModel.setDisplayName(StringUtils.isNotBlank(contextName)?contextName:AI_HELPER_TITLE);
    refreshStatus();
  }

  /**
   * Reverses onPoppedOut; the close button is added again only if it is gone, so repeated pop-ins
   * never add a second one.
   */
  private void onPoppedIn() {
    this.poppedOut = false;
    popToolItem.setImage(IconFactory.get(IconName.TabPopOut));
    popToolItem.setToolTipText("Pop out");
    if (!embedded && SwtUtils.isDisposedOrNull(closeToolItem)) addCloseItem(toolBar);

    headerModel.setDisplayName(AI_HELPER_TITLE);
    refreshStatus();
  }

  public boolean isPoppedOut() {
    return poppedOut;
  }

  public void refreshPopout() {
    if (popoutWindow!=null) popoutWindow.show();
  }

  public void refreshChat() {
    chatService.refresh();
  }

  /**
   * Blank questions are ignored. The rest runs on the UI thread later, so it can be called from
   * any thread, and it is skipped if the input panel is gone by then.
   */
  public void setQuestion(String question){
    if (StringUtils.isBlank(question)) return;
    SwtUtils.runAsync(() -> {
      if (SwtUtils.isDisposedOrNull(inputPanel))
        return;

      inputPanel.setPromptText(question);
      inputPanel.updateButtons();
      inputPanel.focusInput();
    });
  }

  private void refreshViews() {
    chatView.clearMessages();
    inputPanel.initialize();
  }

  /**
   * If some selected collection has no scanned table yet, both buttons are disabled, all selected
   * collections are scanned, and then the dialog opens on the UI thread and the buttons come back.
   * A failed scan shows an error and also re-enables them. Without pending scans the dialog opens
   * at once.
   */
  private void openPromptConfig() {
    if (needsAnalysis()) {
      // Prevents multiple clicks while scannning.
      inputPanel.setReviewEnabled(false);
      inputPanel.setSendEnabled(false);
      analyzeCollections()
        .thenRun(() ->
                   SwtUtils.runSync(() -> {
                     if (SwtUtils.isDisposedOrNull(this))
                       return;

                     showPromptConfigDialog();
                     inputPanel.setReviewEnabled(true);
                     inputPanel.setSendEnabled(true);
                   })
        )
        .exceptionally(e -> {
          Logger.error(e);
          SwtUtils.runSync(() -> {
            MessageBoxes.showErrorException(getShell(), "Error", e);
            if (!SwtUtils.isDisposedOrNull(this)) {
              inputPanel.setReviewEnabled(true);
              inputPanel.setSendEnabled(true);
            }
          });
          return null;
        });
    } else {
      showPromptConfigDialog();
    }
  }

  /**
   * The checks run in order: every selected collection must be scanned, at least one table must
   * exist, and promptData is then brought up to date. The dialog opens only if some table has
   * fields, and it works on a copy of promptData, with showPromptPreview as its preview action.
   */
  private void showPromptConfigDialog() {
    if (blockIfNotScanned())
      return;

    Shell shell = contentComposite.getShell();

    if (promptDataByKey.isEmpty()) {
      MessageBoxes.showInfo(shell, "Source configuration", "Source configuration is invalid");
      return;
    }

    ensurePromptData();

    if (promptData.getTables().stream().allMatch(t -> t.getFields().isEmpty())) {
      MessageBoxes.showInfo(getShell(), "No fields available",
                            "There are no fields available in the selected collections to configure prompt data.");
    } else {
      PromptData pd = promptData.copy();
      new FieldSelectionDialog(this, contentComposite.getShell(), pd, this::showPromptPreview, pd).open();
      inputPanel.focusInput();
    }
  }

  /**
   * Builds promptData lazily from promptDataList on first use or after a rescan marked it stale.
   */
  private void ensurePromptData() {
    if (promptData == null || promptDataStale) {
      promptData = new PromptData(promptDataList);
      promptDataStale = false;
    }
  }

  /**
   * The preview text is the caller class's system prompt followed by the data's system text, read
   * back through a ChatRequestSystemMessage, then two newlines and the current question. The
   * dialog's heading names the configured provider.
   */
  private void showPromptPreview(PromptData pd) {

    String prompt = pd.getSystemText();
    AiProvider aiModel = FeatureFlags2.getProviderSettings();

    String systemText = new ChatRequestSystemMessage(AiHelperUtils.getSystemPrompt(caller.getClass()) + prompt).getContent().toString();
    String userQuestion = inputPanel.getPromptText();

    systemText += "\n\n" + userQuestion;

    new PromptReviewDialog(getShell(), "The following prompt will be sent to " + aiModel.getProviderName() + " to generate a query based on your input ", systemText).open();
  }

  /**
   * Wires the ready-check panel to send through onAskQuestion, report edits through refreshState,
   * and open the field configuration through openPromptConfig. Subclasses may supply another
   * panel.
   */
  protected PromptInputPanel createInputPanel() {
    return new ReadyCheckPanel(this, contentComposite,
                               this::onAskQuestion,
                               this::refreshState,
                               this::openPromptConfig);
  }

  /**
   * Builds a two-column bar: the status label on the left and the configure, pop-out and close
   * buttons on the right.
   */
  protected void createToolbar() {
    // Wrapper for toolbar and status label
    Composite labelBar = new Composite(contentComposite, SWT.NONE);
    labelBar.setBackground(getBackgroundColor());
    labelBar.setLayout(
        GridLayoutBuilder.createCompact().columns(2).margins(6, 6).build());
    labelBar.setLayoutData(
        GridDataBuilder.createDefault()
            .alignment(SWT.FILL, SWT.CENTER)
            .grab(true, false)
            .build());
    labelBar.addPaintListener(
        e ->
            SwtUtils.drawBorder(
                e.gc,
                labelBar,
                ChatColors.BORDER_COLOR,
                false,
                true,
                false,
                false));

    statusLabel = new Label(labelBar, 1);
    statusLabel.setLayoutData(GridDataBuilder.createDefault().grab(true, false).build());
    statusLabel.setBackground(getBackgroundColor());
    statusLabel.addPaintListener(e -> {
      if (!SwtUtils.isDisposedOrNull(statusLabel.getParent()))
        statusLabel.getParent().layout(true, true);
    });
    SwtUtils.initLabel(statusLabel);

    toolBar =  (ToolBar) ToolBarFactory.DEFAULT.create(labelBar);
    toolBar.setBackground(getBackgroundColor());
    toolBar.setLayoutData(GridDataBuilder.createDefault().build());

    // Wire up toolbar buttons
    ToolItem config = new ToolItem(toolBar, SWT.PUSH);
    config.setImage(IconFactory.get(IconName.CogWheel));
    config.setToolTipText("Configure");
    config.addSelectionListener(new OwnerSelectionAdapter(this));

    popToolItem = new ToolItem(toolBar, SWT.PUSH);
    popToolItem.setImage(IconFactory.get(IconName.TabPopOut));
    popToolItem.setToolTipText("Pop out");

    addCloseItem(toolBar);
    toolBar.addListener(SWT.MouseEnter, e -> toolBar.setCursor(handCursor));
    // Only a non-embedded panel gets an UndockableWindow; it is disposed with the caller's
    // composite so no window outlives its caller.
    if (!embedded) {
      popoutWindow = new UndockableWindow(contentComposite, AI_HELPER_TITLE, this::onPoppedOut, this::onPoppedIn);
      if (caller instanceof Composite c) {
        c.addListener(SWT.Dispose, e -> popoutWindow.disposeWindow());
      }
    }
    // After a toggle the panel is laid out again, unless the toggle disposed it.
    popToolItem.addListener(
        SWT.Selection,
        e -> {
          if (embedded) {
            toggleWindow();
          } else {
            toggleWindowOrPanel();
          }
          if (!SwtUtils.isDisposedOrNull(this))
            this.layout(true, true);
        });
  }

  /**
   * Undocks or docks depending on poppedOut and runs onClose either way. poppedOut itself changes
   * only through onPoppedOut and onPoppedIn, which were handed to the UndockableWindow.
   */
  private void toggleWindowOrPanel() {
    if (popoutWindow == null)
      return;
    if (!poppedOut) {
      popoutWindow.undock(this.getDisplay());
    } else {
      popoutWindow.dock();
    }
    onClose.run();
  }

  private void toggleWindow() {
    if (!poppedOut) {
      popOutToWindow();
    } else {
      popInFromWindow();
    }
  }

  /**
   * Reattaches the caller's DocWriter with no target folder. A missing DocWriter or picker makes
   * this a silent no-op, and poppedOut changes only when the attach succeeds.
   */
  private void popOutToWindow() {
    DocWriter source = getCallerSource();
    if (source == null) return;

    ConnectionPicker picker = source.getHost().getPicker();
    if (picker == null) return;

    try {
      picker.attach(source, null);
      onPoppedOut();
    } catch (Exception e) {
      Logger.error(e);
    }
  }

  /**
   * Moves the caller's DocWriter back into the tab folder currently selected in the application's
   * widget host, at index -1. It gives up silently if any of those pieces is missing or the panel
   * is not popped out.
   */
  private void popInFromWindow() {
    DocWriter source = getCallerSource();
    if (source == null) return;

    if (!poppedOut) return;

    ConnectionPicker picker = source.getHost().getPicker();
    if (picker == null) return;

    ConnectionPicker widgetHost = AppWindow.getInstance().getWidgetHost();
    if (widgetHost == null) return;

    ViewTabFolder selection = widgetHost.getSelection();
    if (selection == null || selection.isDisposed()) return;

    try {
      picker.attach(source, selection, -1);
      onPoppedIn();
    } catch (Exception e) {
      Logger.error(e);
    }
  }

  private DocWriter getCallerSource() {
    return (callerProvider != null) ? callerProvider.getDocWriter() : null;
  }

  /**
   * The status label shows the short or the popped-out name from headerModel, and the pop-out tab
   * shows the full name. A failure to set the tab title is logged, and the label is still laid
   * out.
   */
  private void refreshStatus() {
    if (SwtUtils.isDisposedOrNull(statusLabel) || SwtUtils.isDisposedOrNull(this)) return;

    String title = headerModel.getName(poppedOut);
    statusLabel.setText(title);

    String headerTitle = headerModel.getFullName();

    try {
      if (popoutWindow != null) {
        popoutWindow.setTabTitle(headerTitle);
      }
    } catch (Exception e) {
      Logger.error(e);
    }

    statusLabel.getParent().layout(true, true);
  }

  public void scrollToIndex(int messageIndex) {
    chatView.scrollToIndex(messageIndex);
  }

  final void openSettings(){
    AiHelperTelemetry.INSTANCE.logAiHelperSettingsOpened(AiHelperUtils.getContextLabel(caller));
    HelpDispatcher.show(getShell(), HelpTopic.AIHELPER);
  }

  /**
   * Replaces the chat service, binds it to the first selected source's database when a connection
   * is known, then disconnects it and refreshes it only while the panel is visible. Finally it
   * updates the buttons and the status.
   */
  protected void reloadChatService() {
    this.initChatService();
    if (connection != null) {
      List<ExportContext> selectedSources = dataSource.getSelectedSources();
      chatService.bind(connection, selectedSources.get(0).getDatabase());
    }
    chatService.disconnect();
    if (this.isVisible()) {
      chatService.refresh();
    }
    inputPanel.updateButtons();
    refreshStatus();
  }

  /**
   * Resolves each selected source's connection by id and starts its scan. The connection field
   * ends up holding the last source's connection, and the returned future completes when all scans
   * do, or exceptionally if any fails.
   */
  private CompletableFuture<Void> analyzeCollections() {
    List<CompletableFuture<Void>> futures = new ArrayList<>();
    ColumnLayout layout = AiHelperUtils.createDefaultLayout();

    List<ExportContext> selectedSources = dataSource.getSelectedSources();
    for (ExportContext source : selectedSources) {

      this.connection = AppWindow.getInstance().getConnectionManager().getConnection(source.getConnectionId(), false);
      dataSource.setConnection(this.connection);
      futures.add(analyzeCollection(source, layout));
    }

    return CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]));
  }

  /**
   * Starts over with an empty table list and marks promptData stale, then starts one scan per
   * selected source without waiting. Tables arrive as the scans finish, and until then
   * blockIfNotScanned stops sending.
   */
  private void reanalyzePromptData() {
    ColumnLayout layout = AiHelperUtils.createDefaultLayout();

    promptDataList = new ArrayList<>();
    promptDataStale = true;

    List<ExportContext> selected = dataSource.getSelectedSources();
    for (ExportContext source : selected) {

      this.connection = AppWindow.getInstance().getConnectionManager().getConnection(source.getConnectionId(), false);
      dataSource.setConnection(this.connection);
      analyzeCollection(source, layout);

    }

    inputPanel.updateButtons();
    this.refreshState();
  }

  /**
   * Scans one collection with ExportRunner. For each document the callback builds field mappings,
   * keys them by connection, schema, database and collection, keeps the hidden fields of an
   * earlier table with the same key, and stores the new table in both the map and the list.
   */
  private CompletableFuture analyzeCollection(ExportContext source, ColumnLayout layout) {
    if (conversationId == null) {
      conversationId = connection.getId();
      dataSource.setConnectionId(conversationId);
    }

    DataSource dataSource = source.toDataSource(connection, layout);

    var constructToResultSetHandler = new ExportRunner();

    var future = constructToResultSetHandler.start2(
        dataSource,
        (document, context, ignored) -> {
          List<FieldMapping> mappings = buildFieldMappings(document);
          CollectionKey ck = new CollectionKey(source.getConnectionId(), source.getSchema(), source.getDatabase(), source.getCollection());
          FieldFilterTable table = new FieldFilterTable(ck, mappings);

          // Keep the field visibility of a previous scan of the same collection
          if (promptDataByKey.get(ck) != null) {
            FieldFilterTable previous = promptDataByKey.get(ck);
            AiHelperUtils.hideFieldsNotIn(table, previous.getVisibleFields(true));
          }
          promptDataByKey.put(ck, table);
          // The list keeps at most one table per collection as far as contains can tell them
          // apart; promptDataByKey always gets the newest one.
          if (!promptDataList.contains(table))
            promptDataList.add(table);

          AiHelperTelemetry.INSTANCE.logAiHelperSchemaAnalysis(
            layout.getMode().name(),
            layout.getDescription(), true);
        },
        null
    );

    return future;
  }


  /**
   * Walks the document tree breadth first: pop takes from the front and child fields are added at
   * the back. Each field is mapped to its type with the highest weight, with ties going to the
   * first listed, so weights of 0.3 for a string and 0.7 for an integer give an integer. A field
   * with no weighted types gets no mapping, but its children are still visited.
   */
  private List<FieldMapping> buildFieldMappings(DocumentRoot document) {
    Deque<DocumentEventListener> deque = new ArrayDeque<>(document.getChildren());


    List<FieldMapping> result = new ArrayList<>();

    while (!deque.isEmpty()) {
      DocumentEventListener child = deque.pop();
      List<Map.Entry<FieldType, Double>> entries = SqlColumnMapping.getWeightedTypes(child);

      // Find best type
      Map.Entry<FieldType, Double> bestType = null;
      for (var entry : entries) {
        if (bestType == null) {
          bestType = entry;
        } else {
          if (entry.getValue() > bestType.getValue()) {
            bestType = entry;
          }
        }
      }
      String key = child.getFieldName();
      FieldMapping mapping = null;
      if (null != bestType)
        mapping = new FieldMapping(key, bestType.getKey().toString());

      if (mapping != null) result.add(mapping);
      if (child.hasChildren()) {
        deque.addAll(child.getChildren());
      }
    }
    return result;
  }

  /**
   * Stops unless the AI Helper feature is available. Otherwise it logs the request, scans any
   * unscanned selected collections with both buttons disabled, and sends once scanning is done; on
   * failure it shows the error and re-enables the buttons.
   */
  protected void onAskQuestion() {
    if (!FeatureFlags2.requireFeature(getShell(), Feature.AI_HELPER))
      return;

    AiHelperTelemetry.INSTANCE.logAiHelperAskQuestion(AiHelperUtils.getContextLabel(caller));
    if (needsAnalysis()) {
      // Prevents multiple clicks while scannning.
      inputPanel.setReviewEnabled(false);
      inputPanel.setSendEnabled(false);

      analyzeCollections()
        .thenRun(() ->
                   SwtUtils.runSync(() -> {

                     if (SwtUtils.isDisposedOrNull(this))
                       return;

                     sendQuestion();
                     inputPanel.setReviewEnabled(true);
                     inputPanel.setSendEnabled(true);
                   })
        )
        .exceptionally(e -> {
          Logger.error(e);
          SwtUtils.runSync(() -> {
            MessageBoxes.showErrorException(getShell(), "Error", e);
            if (!SwtUtils.isDisposedOrNull(this)) {
              inputPanel.setReviewEnabled(true);
              inputPanel.setSendEnabled(true);
            }
          });
          return null;
        });

    } else {
      sendQuestion();
    }
  }

  /**
   * The input is reset first. A blank question only refreshes the input. Otherwise the prompt is
   * built from the current prompt data and validated together with whether every table has all of
   * its fields hidden, and only a ready prompt is added to the chat and sent.
   */
  protected void sendQuestion() {
    inputPanel.resetInput();
    if (blockIfNotScanned())
      return;

    String rawText = inputPanel.getPromptText();
    if (StringUtils.isBlank(rawText)) {
      inputPanel.refresh(true);
      return;
    }
    ensurePromptData();

    boolean allHidden = promptData.getTables().stream()
      .allMatch(table -> table.getVisibleFields(true).isEmpty());

    String prompt = buildPrompt();
    PromptRequest request = new PromptRequest()
        .withPrompt(prompt)
        .withQuestion(rawText);

    PromptValidation promptErrors = new PromptValidation(request, allHidden);
    if (!isPromptReady(promptErrors)) {
      // Tells why nothing is sent: no source chosen, or nothing of it left in the prompt.
      MessageBoxes.showInfo(getShell(), AI_HELPER_TITLE, promptData.getTables().isEmpty()
          ? "Select a source collection for the AI Helper first."
          : String.join("\n", promptErrors.getMapping().values()));
      inputPanel.refresh(true);
    } else {
      chatView.addMessage(new ChatMessage2(rawText, true));
      // The chat view shows the question and the busy state before the background request starts,
      // so the user sees it at once.
      inputPanel.setPromptText("");
      chatView.setBusy(true);
      this.askModel(request);
    }
  }

  /**
   * Ready only when there is a validation result with a mapping, it is complete, and it reports no
   * errors.
   */
  private boolean isPromptReady(PromptValidation promptErrors) {
    if (promptErrors == null || promptErrors.getMapping() == null)
      return false;

    if (!promptErrors.isComplete())
      return false;

    if (promptErrors.hasErrors())
      return false;

    return true;
  }

  /**
   * Needs promptData to be set, which ensurePromptData in sendQuestion does first. The result is
   * the caller class's system prompt followed by the user text of the chosen fields.
   */
  @NotNull
  protected String buildPrompt() {
    String promptExtension = promptData.getUserText();
    return AiHelperUtils.getSystemPrompt(caller.getClass())
           + promptExtension;
  }

  /**
   * Asks the service on a named background thread so the UI stays responsive. An
   * UncheckedIOException adds the configuration hint, and if its text mentions netty's
   * NotSslRecordException it is reported as a failed secure connection. Any other exception uses
   * its message, or its toString when the message is null. The finally block chooses between error
   * and answer by whether errorMessage is empty.
   */
  protected void askModel(PromptRequest request) {
    new NamedThread(() -> {
      String answer = null;
      String errorMessage = "";
      try {
        answer = chatService.ask(request);
      } catch (UncheckedIOException e) {
        errorMessage = e.getMessage() + "\n" + CONFIG_HINT;
        if (e.getMessage().contains("io.netty.handler.ssl.NotSslRecordException")) {
          errorMessage = "Secure connection failed: " + CONFIG_HINT;
        }
      } catch (Exception e) {
        errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
      } finally {
        if (!errorMessage.isEmpty()) {
          AiHelperTelemetry.INSTANCE.logAiHelperError(
              AiHelperUtils.getContextLabel(caller), errorMessage);
          showError(errorMessage);
        } else {
          lastAnswer = answer;
          showAnswer();
        }
      }
    }, "AiHelpComposite::askOpenAI")
        .start();
  }

  /**
   * Runs on the UI thread: the message box and the error entry in the chat are shown through
   * runSafely, and then busy is cleared and the input refreshed if the panel still exists.
   */
  private void showError(String errorMessage) {
    SwtUtils.runAsync(
        () -> {
          if (!errorMessage.isEmpty()) {
            SwtUtils.runSafely(this,
              (Runnable)
                () -> {
                  MessageBoxes.showError(getShell(), "Something went wrong", errorMessage);
                  chatView.addMessage(
                      new ChatMessage2(errorMessage, false));
                });
          }
          if (!this.isDisposed()) {
            chatView.setBusy(false);
            inputPanel.refresh(true);
          }
        });
  }

  /**
   * Runs on the UI thread and does nothing once the panel is disposed. A null answer shows as an
   * empty message. For Azure or OpenAI providers the answer is reformatted using the selected
   * sources, the database name and the caller.
   */
  private void showAnswer() {

    SwtUtils.runAsync(
        () -> {
          if (!this.isDisposed()) {
            String formatedGeneratedContent = null != lastAnswer ? lastAnswer.trim() : "";
            if (FeatureFlags2.getProviderSettings().isAzure() || FeatureFlags2.getProviderSettings().isOpenAi())
              formatedGeneratedContent = AiHelperUtils.formatGeneratedQuery(lastAnswer,
                  dataSource == null ? List.of() : dataSource.getSelectedSources(), getDatabaseName(), caller);

            chatView.addMessage(new ChatMessage2(formatedGeneratedContent, false));
            chatView.setBusy(false);
            inputPanel.refresh(true);
            inputPanel.focusInput();
          }
        });
  }

  /**
   * Takes the theme's primary background, falling back to a fixed grey, and lightens it by 6 per
   * channel in dark themes, so 40,40,40 becomes 46,46,46.
   */
  protected Color getBackgroundColor() {
    // def: E3E3E3
    Color defaultColor = ColorFactory.createRgb(227, 227, 227);

    Color color = Theme.getColor("primary-background", defaultColor);

    int variation = ThemeState.current.isDark() ? 6 : 0;

    Color ret = ColorFactory.createColor(color.getRed() + variation, color.getGreen() + variation, color.getBlue() + variation);

    return ret;
  }

  /**
   * Sets the chat title to "Source : connection > database > collection", writing missing parts as
   * empty text. The bold range covers the 8 characters of "Source :".
   */
  public void updateSourceLabel(){

    if(dataSource == null) return;

    var probe = new StyledString();
    LabelSource ls = dataSource.createSourceSelection();
    probe.append("Source : ")
      .append(null!=ls.getConnectionName()?ls.getConnectionName():"")
      .append(" > ")
      .append(null!=ls.getDatabaseName()?ls.getDatabaseName():"")
      .append(" > ")
      .append(null!= ls.getCollectionName()?ls.getCollectionName():"");

    StyleRange style = new StyleRange();
    style.start = 0;
    style.length = "Source :".length();
    style.fontStyle = SWT.BOLD;

    StyledStringUtils.applyStyle(probe, style);

    chatView.setTitle(probe);
  }

  public String getDatabaseName() {
    if(dataSource == null) return null;
    return dataSource.createSourceSelection().getDatabaseName();
  }

  protected boolean showsToolbar() {
    return true;
  }

  /**
   * Shows an error for the first selected collection that has no table in promptDataList,
   * refreshes the input and returns true. It returns false when everything is scanned or there is
   * no source picker.
   */
  protected boolean blockIfNotScanned() {

    if (dataSource == null)
      return false;

    List<ExportContext> collections = dataSource.getSelectedSources();
    for (ExportContext source : collections) {
      if (!promptDataList.stream().anyMatch(x -> AiHelperUtils.isSameCollectionRef(x.getKey(), source))) {
        MessageBoxes.showError(getShell(), "Collection Scanning in progress",
                               "The collection " + source.getCollection() + " has still not been scanned.");
        inputPanel.refresh(false);
        return true;
      }

    }
    return false;
  }

  /**
   * Uses the same test as blockIfNotScanned but shows nothing: true as soon as one selected
   * collection lacks a table.
   */
  protected boolean needsAnalysis() {

    if (dataSource == null)
      return false;

    List<ExportContext> collections = dataSource.getSelectedSources();
    for (ExportContext source : collections) {
      if (promptDataList.stream().noneMatch(x -> AiHelperUtils.isSameCollectionRef(x.getKey(), source)))
        return true;
    }
    return false;
  }

  protected boolean allowsDataSource() {
    return true;
  }

  /**
   * Always adopts the connection's id and binds the service to the database. Only a source with a
   * database and a non-empty collection replaces the selection with that single collection,
   * refreshes the picker and rescans if auto-scan is on. The saved state is refreshed in both
   * cases.
   */
  public void setSource(Connection2 connection, String database, String collection) {
    this.conversationId = connection.getId();
    this.dataSource.setConnectionId(conversationId);
    if(chatService != null && connection != null) chatService.bind(connection, database);
    if(this.isValidSource(database, collection)) {
      if(chatService != null) chatService.disconnect();
      this.connection = connection;
      dataSource.setConnection(this.connection);
      ExportContext source = new ExportContext(connection.getId(), database, collection);
      //Clears possibly previous sources
      this.dataSource.getSelectedSources().clear();
      this.dataSource.getSelectedSources().add(source);
      this.dataSource.refresh(this.connection, database, collection);
      if(AppPreferences.getPreferences().isAutoScan())
        this.reanalyzePromptData();
      this.inputPanel.updateButtons();
    }
    this.refreshState();
  }

  private boolean isValidSource(String database, String collection) {
    return  (database != null && collection != null && !collection.isEmpty());
  }

  /**
   * Writes the same keys that the state constructor reads. uuid is left out while conversationId
   * is null, and database and collections are written only when the first selected source has a
   * database, which is also the database that the restore uses for every collection.
   */
  public AiHelpCompositeType createState(){

    AiHelpCompositeType ret = new AiHelpCompositeType();
    ret.put("question", inputPanel.getRawText());
    ret.put("promptDataInfo", null != promptData ? promptData.toMap() : Collections.emptyMap());
    List<Map<String, Object>> chatMessages = chatView.getMessages().stream().map(ChatMessage2::toMap).collect(Collectors.toList());
    ret.put("conversations", chatMessages);
    if(conversationId != null) ret.put("uuid", conversationId);
    List<ExportContext> selectedSources = dataSource.getSelectedSources();
    if(!selectedSources.isEmpty() && selectedSources.get(0).getDatabase() != null) {
      ret.put("database", selectedSources.get(0).getDatabase());
      List<String> collections = selectedSources.stream().map(ExportContext::getCollection).collect(Collectors.toList());
      ret.put("collections", collections);
    }

    return ret;
  }

  /**
   * The state mechanism saves exactly what createState builds.
   */
  @Override
  public ComponentState saveState() {
    return createState();
  }
}
