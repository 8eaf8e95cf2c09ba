/*
 * Shows an AI chat inside a Composite whose root uses a StackLayout to switch between a disabled
 * page, an API key page, a hint page and a scrolled chat area. updateTopControl picks one of the
 * three pages from AiSettings and the provider configuration. Appending a message or a title
 * switches the root to the scrolled chat instead. Messages become user bubbles or assistant
 * responses (rich-rendered, or plain text blocks with copy and insert buttons), and their
 * containers are kept in lists so width hints and header visibility can be changed later.
 * updateScrollLayout runs after content changes so the scrolled area recomputes its minimum size
 * and scroll position.
 */
package t3.eldanex.gui.chatGPT.aihelper;

import static t3.eldanex.gui.chatGPT.AiHelperUtils.getContextLabel;
import static t3.eldanex.gui.chatGPT.ChatColors.BACKGROUND;
import static t3.eldanex.gui.chatGPT.ChatColors.TEXT;
import static t3.utils.swt.GridDataBuilder.createFilled;
import static t3.utils.swt.GridDataBuilder.gridData;
import static t3.utils.widgets.GridLayoutBuilder.create;
import static t3.utils.widgets.GridLayoutBuilder.createCompact;
import static t3.utils.swt.SwtUtils.relayout;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.collections.CollectionUtils;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.aggregation.AggregationController;
import t3.eldanex.gui.chatGPT.AiHelperUtils;
import t3.eldanex.gui.chatGPT.model.ChatMessage2;
import t3.eldanex.gui.chatGPT.response.rendering.BlockRenderer;
import t3.eldanex.gui.chatGPT.response.rendering.ChartRenderer;
import t3.eldanex.gui.chatGPT.response.rendering.ResponseRenderer;
import app.eldanex.gui.handlers.IntelliShellComposite;
import app.utils.FeatureFlags2;
import t3.utils.ad.store.AiSettings;
import t3.utils.telemetry.AiHelperTelemetry;
import t3.utils.swt.ChatTextView;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;
import t3.utils.gui.ColorFactory;
import t3.utils.gui.ImageKey;
import t3.utils.gui.Spinner;
import t3.utils.gui.SpinnerFactory;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.proxy.HelpDispatcher;
import t3.utils.gui.dialogs.prefs.topics.HelpTopic;
import t3.utils.gui.theming.ThemeState;

public class AiHelperPanel extends Composite {

  /**
   * Every message appended, in order. getMessages hands out this list itself, and refresh uses its
   * emptiness to decide whether the chat stays on top.
   */
  private final List<ChatMessage2> messages = new ArrayList<>();

  /**
   * Decides what rootComposite shows: topControl is one of the three pages or scrolledComposite.
   */
  StackLayout stackLayout = new StackLayout();
  Composite rootComposite;

  Composite chatPage;
  Composite apiKeyPage;
  Composite disabledPage;

  /**
   * Set by each createStatusPage call, so after initPages it is the api key page's label, which
   * updateTopControl rewrites with the current provider name.
   */
  Label messageLabel;

  ScrolledComposite scrolledComposite;
  Composite contentComposite;
  Composite loadingComposite;
  Consumer consumer;
  /**
   * Run by addMessage and addMessages after the messages are appended.
   */
  Runnable onChanged;
  /**
   * Its type chooses the insert button's tooltip, and openSettings turns it into a telemetry
   * label.
   */
  Object context;
  /**
   * Like messageLabel, it holds the button of the last status page built, the api key page, whose
   * icon refresh updates.
   */
  private ToolItem toggleItem;
  private Label chatHintLabel;
  /**
   * Guards ensureResizeListener so the content gets a single resize listener however many messages
   * arrive.
   */
  private boolean resizeListenerAdded = false;
  /**
   * Containers whose width hint updateBubbleWidths keeps in step with the chat width. Each one
   * removes itself from this list when disposed.
   */
  private final List<Composite> bubbleComposites = new ArrayList<>();
  // The first control each message added to the content, in message order, for scrollToIndex.
  private final List<org.eclipse.swt.widgets.Control> messageControls = new ArrayList<>();
  /**
   * Header toolbars of user bubbles, kept so that setHeaderVisible can reach those already shown.
   * Each one removes itself when disposed.
   */
  private final List<ToolBar> headerBars = new ArrayList<>();
  /**
   * Applied to every header bar created later, so new bubbles match the current setting.
   */
  private boolean headerVisible = true;

  public AiHelperPanel(Composite parent, Runnable onChanged, Consumer consumer, Object context) {
    super(parent, SWT.NONE);
    this.consumer = consumer;
    this.context = context;
    this.onChanged = onChanged;
    build(this);
  }

  /**
   * The pages are created and a top control is chosen before scrolledComposite exists. The
   * scrolled chat becomes the top control only when a message or title is added, or when refresh
   * finds messages.
   */
  private void build(Composite parent) {
    stackLayout.marginHeight = 0;
    stackLayout.marginWidth = 0;
    rootComposite = new Composite(parent, SWT.NONE);
    rootComposite.setLayout(stackLayout);
    rootComposite.setLayoutData(gridData().align(SWT.FILL, SWT.FILL).grab(true, true).build());

    initPages();
    updateTopControl();
    rootComposite.layout();

    // start build chatting UI
    this.scrolledComposite = new ScrolledComposite(rootComposite, SWT.V_SCROLL);
    this.scrolledComposite.setLayoutData(createFilled().align(SWT.FILL, SWT.FILL).grab(true, true).build());
    // updateScrollLayout attaches this as the scrolled content, and every content change calls
    // that method.
    this.contentComposite = new Composite(scrolledComposite, SWT.NONE);
    this.contentComposite.setLayout(create().withMargins(5, 5).build());
    this.contentComposite.setLayoutData(createFilled().align(SWT.FILL, SWT.FILL).grab(true, true).build());
  }

  private Composite createPage(final Composite parent) {
    final Composite page = new Composite(parent, SWT.NONE);
    page.setLayout(create().withSpacing(-1, 5).build());
    page.setLayoutData(createFilled().align(SWT.CENTER, SWT.CENTER).grab(true, true).build());
    return page;
  }

  private void initPages() {
    // disabled page
    disabledPage = createPage(rootComposite);
    createStatusPage(disabledPage, "AI Helper is disabled", "<a>Enable AI Helper</a>");
    // api key page
    apiKeyPage = createPage(rootComposite);
    String provider = FeatureFlags2.getProviderSettings().getProviderName();
    createStatusPage(apiKeyPage, apiKeyMessage(provider), "<a>Add API Key</a>");
    // chat page
    chatPage = createPage(rootComposite);
    createChatPage(chatPage);
  }

  private void createStatusPage(final Composite parent, final String message, final String link) {
    ToolBar toolBar = createToolBar(parent);
    toggleItem = new ToolItem(toolBar, SWT.PUSH);
    toggleItem.setImage(AiSettings.getInstance().isAiHelperEnabled() ?
                        IconFactory.get(IconName.AiHelper) :
                        IconFactory.get(IconName.AiHelperDisabled));

    messageLabel = new Label(parent, SWT.CENTER);
    messageLabel.setLayoutData(gridData().grab(true, false).align(SWT.CENTER, SWT.CENTER).build());
    messageLabel.setText(message);

    Link enabledLink = new Link(parent, SWT.NONE);
    enabledLink.setLayoutData(gridData().align(SWT.CENTER, SWT.BEGINNING).grab(true, true).build());
    enabledLink.setEnabled(true);
    enabledLink.setText(link);
    enabledLink.addSelectionListener(new ToggleSelectionAdapter(this));
  }

  private void createChatPage(final Composite parent) {
    ToolBar toolBar = createToolBar(parent);
    // A local variable, so the field keeps the status page button.
    ToolItem toggleItem = new ToolItem(toolBar, SWT.PUSH);
    toggleItem.setImage(IconFactory.get(IconName.AiHelperChat));

    // chat hint label
    chatHintLabel = new Label(parent, SWT.CENTER);
    chatHintLabel.setLayoutData(gridData().grab(true, true).align(SWT.CENTER, SWT.BEGINNING).build());
    chatHintLabel.setText("Build your query by chatting \nwith the AI Helper");
  }

  private ToolBar createToolBar(final Composite parent) {
    final ToolBar toolbar = ToolBarFactory.NORMAL.create(parent);
    toolbar.setLayoutData(gridData()
                              .align(SWT.CENTER, SWT.END)
                              .grab(true, true)
                              .build());
    return toolbar;
  }

  /**
   * A true value builds a new spinner row at the end of the content on every call, and a false
   * value disposes the current row. In both cases the view then jumps to the bottom, because
   * updateScrollLayout(false) moves to the maximum.
   */
  public void setGenerating(boolean show) {
    if (show) {
      loadingComposite = new Composite(contentComposite, SWT.NONE);
      loadingComposite.setLayout(create().numColumns(2).build());
      loadingComposite.setLayoutData(createFilled().align(SWT.FILL, SWT.FILL).grab(true, false).build());

      Spinner spinner = SpinnerFactory.create(loadingComposite, SWT.NONE, ImageKey.Spinner16x16);
      spinner.start();
      Label progressLabel = new Label(loadingComposite, SWT.NONE);
      progressLabel.setText("Generating your query...");

      spinner.setForeground(ColorFactory.derive(loadingComposite.getForeground(), 100));
      progressLabel.setForeground(ColorFactory.derive(loadingComposite.getForeground(), 100));
    } else if (!SwtUtils.isDisposed(loadingComposite)) {
      loadingComposite.dispose();
    }
    updateScrollLayout(false);
  }

  /**
   * Appends each message, then runs one scroll update, one onChanged and one deep layout for the
   * whole batch instead of one per message.
   */
  public void addMessages(List<ChatMessage2> messages) {
    for (ChatMessage2 msg : messages) {
      appendMessage(msg);
    }
    updateScrollLayout(false);
    onChanged.run();
    layout(true, true);
  }

  private void appendMessage(ChatMessage2 msg) {
    // Messages that arrive after disposal are dropped and are not recorded in messages.
    if (SwtUtils.isDisposed(rootComposite)) return;
    messages.add(msg);
    // Counted before rendering so the first new child can be picked out below. Example: 4 children
    // before and 5 after record children[4]. If rendering added nothing, null is recorded so
    // indices stay aligned with messages.
    int childCount = contentComposite.getChildren().length;
    // Any message replaces a status or hint page with the chat.
    if (stackLayout.topControl != scrolledComposite) {
      stackLayout.topControl = scrolledComposite;
      rootComposite.layout();
    }
    if (msg.isUserMessage()) {
      addPlainBubble(msg);
    } else {
      addResponse(msg);
    }
    org.eclipse.swt.widgets.Control[] children = contentComposite.getChildren();
    messageControls.add(children.length > childCount ? children[childCount] : null);
  }

  public void addMessage(ChatMessage2 msg) {
    appendMessage(msg);
    onChanged.run();
    updateScrollLayout(false);
    layout(true, true);
  }

  /**
   * The live list, so changes the caller makes show up in refresh, and clearMessages empties it
   * for every holder.
   */
  public List<ChatMessage2> getMessages() {
    return messages;
  }

  /** Same as {@link #setGenerating(boolean)}. */
  public void setBusy(boolean busy) {
    setGenerating(busy);
  }

  /** Same as {@link #setGenerating(boolean)}. */
  public void setWaiting(boolean waiting) {
    setGenerating(waiting);
  }

  /** Same as {@link #addTitle(StyledString)}. */
  public void setTitle(StyledString title) {
    addTitle(title);
  }

  /** Replaces the conversation shown with the given messages. */
  public void setMessages(List<ChatMessage2> newMessages) {
    clearMessages();
    addMessages(newMessages);
  }

  /**
   * Removes every message, title and bubble, and shows the status or hint page again until the
   * next message arrives.
   */
  public void clearMessages() {
    // Disposing the children also disposes any loading row and fires the dispose listeners, which
    // remove entries from lists already cleared.
    if (SwtUtils.isDisposed(contentComposite)) return;
    messages.clear();
    messageControls.clear();
    headerBars.clear();
    bubbleComposites.clear();
    for (org.eclipse.swt.widgets.Control child : contentComposite.getChildren()) {
      child.dispose();
    }
    // Not refresh: with no messages left, the page is picked from the settings alone.
    updateTopControl();
    rootComposite.layout();
    updateScrollLayout(false);
  }

  // render title bubble
  public void addTitle(StyledString title) {
    Composite bubble = new Composite(contentComposite, SWT.NONE);
    bubble.setLayout(create().numColumns(2).withSpacing(0, 0).build());
    bubble.setLayoutData(createFilled()
                             .grab(true, false)
                             .align(SWT.FILL, SWT.FILL)
                             .build());

    ChatTextView textWidget = new ChatTextView(bubble, SWT.WRAP);
    textWidget.setLayoutData(createFilled().align(SWT.FILL, SWT.CENTER).grab(true, true).build());
    textWidget.setForeground(ColorFactory.derive(bubble.getForeground(), 100));
    textWidget.setStyledText(title);

    // Keeps the reading position instead of jumping to the bottom.
    updateScrollLayout(true);
    if (stackLayout.topControl != scrolledComposite) {
      stackLayout.topControl = scrolledComposite;
      rootComposite.layout();
    }
  }

  /**
   * Shows or hides the header row (author and time) above the user's message bubbles, for the
   * messages shown now and those added later.
   */
  public void setHeaderVisible(boolean visible) {
    this.headerVisible = visible;
    for (ToolBar bar : headerBars) {
      applyHeaderVisible(bar);
    }
    if (!SwtUtils.isDisposed(contentComposite)) {
      contentComposite.layout(true, true);
    }
  }

  /**
   * exclude takes the bar out of the grid, so a hidden header leaves no empty row. setVisible
   * alone would keep its space.
   */
  private void applyHeaderVisible(ToolBar bar) {
    if (SwtUtils.isDisposed(bar)) return;
    bar.setVisible(headerVisible);
    if (bar.getLayoutData() instanceof GridData data) {
      data.exclude = !headerVisible;
    }
  }

  /**
   * Scrolls the chat so that the message with the given index (0 = first message) is at the top.
   * An index out of range does nothing.
   */
  public void scrollToIndex(int messageIndex) {
    if (messageIndex < 0 || messageIndex >= messageControls.size()) return;
    org.eclipse.swt.widgets.Control control = messageControls.get(messageIndex);
    if (SwtUtils.isDisposed(control) || SwtUtils.isDisposed(scrolledComposite)) return;
    if (stackLayout.topControl != scrolledComposite) {
      stackLayout.topControl = scrolledComposite;
      rootComposite.layout();
    }
    // The location is relative to contentComposite, which is the scrolled content, so its y is the
    // origin that puts the control at the top.
    scrolledComposite.setOrigin(0, control.getLocation().y);
  }

  /**
   * The link on the disabled and api key pages: opens the AI Helper settings, then shows the page
   * that fits the settings as they are afterwards.
   */
  final void handleSelection() {
    openSettings();
    if (!isDisposed()) {
      refresh();
    }
  }

  // the scrolled area is at least 500 wide and never shrinks below 300
  public void setWidth(int width) {
    ((org.eclipse.swt.layout.GridData) scrolledComposite.getLayoutData()).widthHint = Math.max(width, 500);
    ((org.eclipse.swt.layout.GridData) scrolledComposite.getLayoutData()).minimumWidth = Math.max(width, 300);
    // Keeps the reading position while the new hints take effect. Example for the hints above:
    // width 400 gives widthHint 500 and minimumWidth 400, and width 800 gives 800 for both.
    updateScrollLayout(true);
  }

  // render user bubble
  private void addPlainBubble(ChatMessage2 message) {
    // Nesting: bubble holds the header toolbar and shell, shell carries the width hint, inner
    // paints the rounded frame, and the text sits inside inner.
    Composite bubble = new Composite(contentComposite, SWT.NONE);
    bubble.setLayout(create().withSpacing(0, 0).withMargins(0, 0).build());
    bubble.setLayoutData(createFilled()
                             .grab(true, false)
                             .indent(0, 0)
                             .align(SWT.FILL, SWT.FILL)
                             .build());

    ToolBar toolbar = ToolBarFactory.FLAT.create(bubble);
    toolbar.setLayoutData(gridData().grab(true, false).align(SWT.END, SWT.FILL).build());
    toolbar.setBackground(bubble.getBackground());

    addHeaderItem(toolbar, message);
    headerBars.add(toolbar);
    toolbar.addDisposeListener(e -> headerBars.remove(toolbar));
    applyHeaderVisible(toolbar);

    // user bubble width percentage
    int width = bubbleWidth();

    // Aligned to the end so the user's bubble sits on the right. It starts with the width from
    // bubbleWidth, and updateBubbleWidths changes the hint later.
    Composite shell = new Composite(bubble, SWT.NONE);
    shell.setLayout(create().build());
    shell.setLayoutData(gridData().align(SWT.END, SWT.FILL).grab(false, false).hint(width, -1).build());
    bubbleComposites.add(shell);
    shell.addDisposeListener(e -> bubbleComposites.remove(shell));

    Composite inner = new Composite(shell, SWT.NONE);
    inner.setLayout(createCompact().withMargins(10, 10).build());
    inner.setLayoutData(gridData().align(SWT.END, SWT.FILL).grab(true, false).indent(0, 2).build());

    // Redrawn on every paint of inner, behind the text widget.
    inner.addListener(SWT.Paint, e -> paintRoundedBackground(e, inner));

    StyledText text = new StyledText(inner, SWT.READ_ONLY | SWT.WRAP);
    text.setLayoutData(gridData().align(SWT.END, SWT.FILL).grab(true, false).build());
    text.setText(message.getText());
    text.setBackground(BACKGROUND);
    text.setEditable(false);
    // With no caret, the read-only text shows no cursor.
    text.setCaret(null);
    text.setAlwaysShowScrollBars(false);
    // Registered by the first bubble or response, so widths follow every later resize.
    ensureResizeListener();
  }

  private static void paintRoundedBackground(final Event e, final Composite composite) {
    final GC gc = e.gc;
    final Rectangle area = composite.getClientArea();
    // A collapsed area has nothing to draw.
    if (area.width <= 0 || area.height <= 0) {
      return;
    }
    // The GC's state is saved here and restored in finally, so other paint listeners on the same
    // event get it unchanged.
    final boolean advanced = gc.getAdvanced();
    final int antialias = gc.getAntialias();
    final Color prevBackground = gc.getBackground();
    final Color prevForeground = gc.getForeground();
    try {
      gc.setAdvanced(true);
      gc.setAntialias(SWT.ON);

      // Fill background (themed)
      if (!ThemeState.INSTANCE.isDarkTheme()) {
        gc.setBackground(BACKGROUND);
      }
      gc.fillRoundRectangle(0, 0, area.width, area.height, 10, 10);

      // Stroke border (theme-aware)
      if (!ThemeState.INSTANCE.isDarkTheme()) {
        gc.setForeground(composite.getDisplay().getSystemColor(SWT.COLOR_GRAY));
      }
      // Width and height minus 1 keep the right and bottom edges of the border inside the area.
      gc.drawRoundRectangle(0, 0, area.width - 1, area.height - 1, 10, 10);
    } finally {
      gc.setAdvanced(advanced);
      gc.setAntialias(antialias);
      gc.setBackground(prevBackground);
      gc.setForeground(prevForeground);
    }
  }

  private void ensureResizeListener() {
    if (resizeListenerAdded) {
      return;
    }
    resizeListenerAdded = true;
    contentComposite.addListener(SWT.Resize, e -> updateBubbleWidths());
  }

  /** 90% of the chat, at least 300 px, but never wider than the chat within its margins. */
  private int bubbleWidth() {
    int chat = contentComposite.getClientArea().width;
    // Example: client width 600 with margin 5 gives min(max(540, 300), 590) = 540. Width 200 gives
    // min(300, 190) = 190. Width 0 gives -10, which is clamped to 0.
    return Math.max(0, Math.min(Math.max((int) (chat * .9), 300), chat - 2 * ((GridLayout) contentComposite.getLayout()).marginWidth));
  }

  /**
   * Every tracked container gets the same width hint, see bubbleWidth. This includes response
   * containers and rich-text parents, not only user bubbles. Containers that are disposed or have
   * no layout data are skipped.
   */
  private void updateBubbleWidths() {
    int width = bubbleWidth();
    for (Composite bubble : bubbleComposites) {
      if (bubble.isDisposed()) {
        continue;
      }
      // The cast assumes every tracked container has GridData or none.
      org.eclipse.swt.layout.GridData data = (org.eclipse.swt.layout.GridData) bubble.getLayoutData();
      if (data == null) {
        continue;
      }
      if (data.widthHint != width) {
        data.widthHint = width;
      }
    }
    // A deep layout is needed so the new hints reach the nested widgets.
    contentComposite.layout(true, true);
  }


  private void addResponse(ChatMessage2 msg) {
    // assistant response
    if (FeatureFlags2.getInstance().isRichRenderingEnabled()) {
      // enable rich text rendering with code blocks containing action buttons
      Composite parent = new Composite(contentComposite, SWT.NONE);
      parent.setLayout(createCompact().withSpacing(0, 0).build());
      parent.setLayoutData(gridData().align(SWT.FILL, SWT.FILL).grab(true, false).build());
      ResponseRenderer renderer = ResponseRenderer
          .create(parent)
          .withCodeBlockRenderer((parent1, htmlDoc) -> {
              Composite responseContainer = createResponseContainer(parent1);
              addActionBar(responseContainer, createTextWidget(createBlockContainer(responseContainer), htmlDoc), msg);
            }
          )
          .withBlockRenderer((BlockRenderer) ChartRenderer::renderChart)
          .withTextFactory((parent1, htmlDoc) -> {
              final StyledText c = new StyledText(parent1, SWT.WRAP | SWT.READ_ONLY);
              c.setLayoutData(gridData().align(SWT.BEGINNING, SWT.FILL).grab(true, false).build());
              c.setBackground(parent1.getBackground());
              c.setCaret(null);
              // Each text parent joins the width tracking and leaves it when disposed.
              bubbleComposites.add(parent1);
              parent1.addDisposeListener(e -> bubbleComposites.remove(parent1));
              return c;
            }
          )
          .build();
      renderer.render(parent, msg.getText());
      // The renderer lives exactly as long as its parent composite.
      parent.addDisposeListener(e -> renderer.dispose());
      parent.layout(true, true);
    } else {
      // classic code block text rendering with action buttons
      Composite responseContainer = createResponseContainer(contentComposite);
      addActionBar(responseContainer, createTextWidget(createBlockContainer(responseContainer), msg.getText()), msg);
      relayout(responseContainer);
    }
    ensureResizeListener();
  }

  private Composite createResponseContainer(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(create().withSpacing(0, 0).build());
    composite.setLayoutData(createFilled().align(SWT.FILL, SWT.FILL).grab(true, false).build());
    bubbleComposites.add(composite);
    composite.addDisposeListener(e -> bubbleComposites.remove(composite));
    return composite;
  }

  private Composite createBlockContainer(Composite containerComposite) {
    Composite blockContainer = new Composite(containerComposite, SWT.BORDER);
    blockContainer.setLayout(createCompact().withMargins(5, 5).build());
    blockContainer.setLayoutData(
        gridData()
            .align(SWT.FILL, SWT.FILL)
            .grab(true, false)
            .build()
    );
    blockContainer.setBackground(BACKGROUND);
    return blockContainer;
  }

  private Text createTextWidget(Composite containerComposite, String htmlDoc) {
    Text content = new Text(containerComposite, SWT.WRAP);
    content.setLayoutData(
        createFilled()
            .align(SWT.FILL, SWT.FILL)
            .grab(true, false)
            .build()
    );
    content.setEditable(false);
    content.setText(htmlDoc);
    content.addMouseTrackListener(hoverAdapter);
    // Wheel events over the text scroll the chat instead: 20 px per notch, with positive counts
    // moving up, clamped between 0 and content height minus visible height. Example: origin 300,
    // count 3, content 1000 and visible 400 give min(240, 600) = 240.
    content.addMouseWheelListener(e -> {
      int origin = Math.max(
          0,
          Math.min(
              this.scrolledComposite.getOrigin().y - e.count * 20,
              this.scrolledComposite.getContent().getSize().y - this.scrolledComposite.getClientArea().height
          )
      );
      this.scrolledComposite.setOrigin(this.scrolledComposite.getOrigin().x, origin);
    });
    content.setBackground(containerComposite.getBackground());
    content.setForeground(TEXT);
    content.addPaintListener(new ForegroundPaintListener(this, content));
    return content;
  }

  /**
   * The contentComposite parameter is the response container, not the field of the same name.
   */
  private void addActionBar(Composite contentComposite, Text text, ChatMessage2 message) {
    Composite actionBar = new Composite(contentComposite, SWT.BORDER);
    actionBar.setLayout(create().numColumns(2).withMargins(5, 2).build());
    actionBar.setLayoutData(createFilled().align(SWT.FILL, SWT.FILL).grab(true, false).build());
    actionBar.setBackground(text.getBackground());
    ToolBar copyToolbar = ToolBarFactory.FLAT.create(actionBar);
    copyToolbar.setBackground(text.getBackground());
    addCopyItem(copyToolbar, text);
    addInsertItem(copyToolbar, text);
    // second toolbar takes the rest of the row
    ToolBar extraToolbar = ToolBarFactory.FLAT.create(actionBar);
    extraToolbar.setLayoutData(gridData().grab(true, false).align(SWT.END, SWT.FILL).build());
    extraToolbar.setBackground(text.getBackground());
  }

  private void addCopyItem(ToolBar toolbar, Text text) {
    ToolItem copyItem = new ToolItem(toolbar, SWT.PUSH);
    copyItem.setImage(IconFactory.get(IconName.Copy));
    copyItem.setToolTipText("Copy snippet");
    copyItem.setBackground(text.getBackground());
    copyItem.addSelectionListener(new CopyTextSelectionListener(this, text));
  }

  private void addInsertItem(ToolBar toolbar, Text text) {
    ToolItem insertItem = new ToolItem(toolbar, SWT.PUSH);
    insertItem.setImage(IconFactory.get(IconName.AiHelperInsertCodeIcon));
    // The wording follows the kind of editor given as context: pipeline for aggregation, script
    // for the shell, query otherwise.
    insertItem.setToolTipText(
        context instanceof AggregationController ?
        "Change pipeline" :
        context instanceof IntelliShellComposite ?
        "Change script" :
        "Change query");
    insertItem.setBackground(text.getBackground());
    insertItem.addSelectionListener(new SaveChangesSelectionListener(this, text));
  }

  private void addHeaderItem(ToolBar toolbar, ChatMessage2 chatMessage) {
    ToolItem headerItem = new ToolItem(toolbar, SWT.PUSH);
    headerItem.setText(chatMessage.getHeaderText());
    headerItem.setEnabled(false);
    // The header text is read again on every paint of the toolbar, so it shows whatever
    // getHeaderText returns at that moment. The item is disabled so it cannot be clicked.
    headerItem.getParent().addListener(
        SWT.Paint,
        e -> refreshHeader(headerItem, chatMessage)
    );
  }

  private static void refreshHeader(final ToolItem headerItem, final ChatMessage2 message) {
    if (SwtUtils.isDisposed(headerItem)) return;
    headerItem.setText(message.getHeaderText());
  }

  /**
   * Example with preserveViewport: max 1000, selection 300 and thumb 200 give a ratio of 0.5. If
   * max grows to 2000 with thumb 200, the origin becomes 800, so the thumb's lower edge stays at
   * half the range. Without preserveViewport the origin is max, which shows the end.
   */
  public void updateScrollLayout(final boolean preserveViewport) {
    final ScrollBar sb = scrolledComposite.getVerticalBar();

    final double ratio = preserveViewport ? scrollRatio(sb) : 0.0;
    // The expand flags let the content fill the client area, while the min size set below decides
    // when scrolling starts.
    scrolledComposite.setContent(contentComposite);
    scrolledComposite.setExpandHorizontal(true);
    scrolledComposite.setExpandVertical(true);

    int clientW = scrolledComposite.getClientArea().width;
    if (clientW <= 0) {
      // Layout might not have computed yet; force it within this run
      scrolledComposite.layout(true, true);
      scrolledComposite.getParent().layout(true, true);
      clientW = scrolledComposite.getClientArea().width;
    }

    // The height is computed at the client width so that wrapped text reports its real height. The
    // extra 20 px leaves space below the last item.
    int prefH = contentComposite.computeSize(clientW /* w */, SWT.DEFAULT).y;
    scrolledComposite.setMinSize(clientW, prefH + 20);
    scrolledComposite.getParent().layout(true, true);
    int max = sb.getMaximum();
    int origin = preserveViewport
                 ? Math.max((int) (max * ratio) - sb.getThumb(), 0)
                 : max;
    sb.setSelection(origin);
    scrolledComposite.setOrigin(0, origin);
  }


  /**
   * Gives the position of the thumb's lower edge as a fraction of the scroll range.
   */
  private double scrollRatio(final ScrollBar sb) {
    final int max = sb.getMaximum();
    final int thumb = sb.getThumb();
    final int sel  = sb.getSelection();
    return (sel + thumb) / (double) max;
  }

  /**
   * Shared by every text widget. It is set with the other field initializers, before the
   * constructor body calls build.
   */
  private final MouseTrackAdapter hoverAdapter = new HoverHighlightAdapter(this);

  /**
   * Logs the open with the context label before showing the AI Helper settings topic.
   */
  final void openSettings() {
    AiHelperTelemetry.INSTANCE.logAiHelperSettingsOpened(getContextLabel(context));
    HelpDispatcher.show(getShell(), HelpTopic.AIHELPER);
  }

  /**
   * Used after settings may have changed. The chat stays shown only when the helper is available
   * and messages exist; otherwise the page is chosen as at startup.
   */
  public void refresh() {
    boolean isConfigured = AiHelperUtils.isAiHelperAvailable();
    boolean hasMessages = CollectionUtils.isNotEmpty(messages);
    if (isConfigured && hasMessages) {
      stackLayout.topControl = scrolledComposite;
    } else {
      updateTopControl();
    }
    toggleItem.setImage(AiSettings.getInstance().isAiHelperEnabled() ?
                        IconFactory.get(IconName.AiHelper) :
                        IconFactory.get(IconName.AiHelperDisabled));
    rootComposite.layout();
  }

  /**
   * A disabled helper takes priority over a missing key. The provider name is read again so the
   * label follows a provider switch.
   */
  private void updateTopControl() {
    AiSettings settings = AiSettings.getInstance();
    if (!settings.isAiHelperEnabled()) {
      stackLayout.topControl = disabledPage;
    } else if (!AiHelperUtils.isActiveProviderConfigured()) {
      String provider = FeatureFlags2.getProviderSettings().getProviderName();
      messageLabel.setText(apiKeyMessage(provider));
      stackLayout.topControl = apiKeyPage;
    } else {
      stackLayout.topControl = chatPage;
    }
  }

  private static String apiKeyMessage(String provider) {
    // The line break splits the message into two centered lines.
    return String.format("Add your %s API key to \nstart using the AI Helper", provider);
  }

  public void setHintText(boolean isGlobal) {
    // isGlobal chooses between the global and query hints. The parent is laid out again so the
    // label can resize to the new text.
    if (SwtUtils.isDisposed(chatHintLabel)) return;
    if (isGlobal) {
      chatHintLabel.setText("Chat with Global AI Helper");
    } else {
      chatHintLabel.setText("Build your query by chatting \nwith the AI Helper");
    }
    if (!SwtUtils.isDisposed(chatHintLabel.getParent())) {
      chatHintLabel.getParent().layout(true, true);
    }
  }
}
