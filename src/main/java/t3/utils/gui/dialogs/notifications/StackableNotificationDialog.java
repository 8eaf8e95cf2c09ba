/*
 * Holds notifications in an insertion-ordered map keyed by request id and shows one at a time,
 * chosen by index. The overrides configureHeader, configureBody and configureFooter create the
 * widgets once. showNotification then fills them from a message, shows the header only for two or
 * more notifications, swaps in the per-message dismiss item, sizes the shell and shows or hides
 * the survey panel. Dismissing removes the map entry, runs that request's callback once and moves
 * index; close runs every callback still pending. addNotification and showNotification write to
 * the widgets, so they must follow open.
 */
package t3.utils.gui.dialogs.notifications;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.Platform2;
import t3.utils.gui.ColorFactory;
import t3.utils.gui.FontFactory;
import t3.utils.gui.FontNames;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeState;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;

/**
 * Multi notification support with persistence and action.<br>
 * In contrast to the {@link TimedNotificationDialog TimedNotification} this dialog is not closed by a timer;
 * the user dismisses the notifications one by one or all at once, and may navigate between them.
 */
public class StackableNotificationDialog extends DialogBase
{
  /**
   * Used while the header is visible, which means two or more notifications. Sizes are scaled by
   * the display factor: at 1.5 this gives 534 x 315.
   */
  private Point                                     expandedSize = new Point((int)Math.round(
                                                                   356.0 * SwtUtils.getHorizontalScale()),
                                                                             (int)Math.round(
                                                                                 210.0 * SwtUtils.getVerticalScale()));
  /**
   * Used while only one notification is held and the header is hidden.
   */
  private Point                                     collapsedSize = new Point(
      (int)Math.round(368.0 * SwtUtils.getHorizontalScale()),
      (int)Math.round(182.0 * SwtUtils.getVerticalScale()));
  /**
   * Insertion order defines the position index used for navigation and for the counter. Putting an
   * existing key replaces its message but keeps its original position.
   */
  private final LinkedHashMap<UUID, NotificationMessage> notifications = new LinkedHashMap<>();
  /**
   * Position in insertion order of the notification on screen. It must stay within 0..size-1,
   * because getNotificationKey walks the key iterator that many steps.
   */
  private int                                       index        = 0;
  /**
   * Holds the navigation and "Dismiss all"; it is hidden and excluded from layout while only one
   * notification is held.
   */
  private NotificationComposite                            header;
  /**
   * Shows getCounterText and is refreshed on every showNotification.
   */
  private Label                                     switcherLabel;
  private Label                                     iconLabel;
  private Label                                     titleLabel;
  /**
   * Its parent toolbar, not the item itself, is shown or hidden.
   */
  private ToolItem                                  dismissItem;
  private Link                                      messageLink;
  /**
   * Footer label acting as the message's action link; updateAction enables, colours and aligns it
   * per message type.
   */
  private Label                                     actionLabel;
  /**
   * Footer "Dismiss" link for the shown notification; it is hidden and excluded for survey and
   * app-update messages.
   */
  private Label                                     dismissLabel;
  /**
   * Run after a dismissal that leaves notifications; close never runs it.
   */
  private final Runnable                            onChange;
  /**
   * Only decides whether the parent-dispose listener is added; the runnable itself runs through
   * onCloseByRequest.
   */
  private final Runnable                            onClose;
  /** What runs when each notification is dismissed (the callback its request came with), by request id. */
  private final LinkedHashMap<UUID, Runnable>       onCloseByRequest = new LinkedHashMap<>();
  /**
   * Created by the first survey message shown and reused for later ones.
   */
  private Composite                                 surveyPanel;
  /**
   * Stays null until a survey cell is clicked. One value is shared by every survey message in this
   * dialog.
   */
  private Integer                                   selectedOption = null;
  /**
   * The cell currently painted with selectedColor; the hover and exit handlers leave it alone.
   */
  private Composite                                 selectedCell;
  /**
   * Holds the message link and, below it, the survey panel.
   */
  private Composite                                 messageArea;
  /**
   * Background of survey cells that are neither hovered nor selected; the exit handlers and
   * selectSurveyOption paint it back.
   */
  private final Color                               cellBackground = Theme.getColor(
      "primary-background",
      ColorFactory.getColor(247, 247, 247));
  /**
   * Marks the picked survey cell; it is the same grey as the cell frames.
   */
  private final Color                               selectedColor = ColorFactory.getColor(
      188,
      188,
      188);

  /**
   * Picked once when the dialog is created. A later theme switch does not change it.
   */
  private final Color                               hoverColor = ThemeState.INSTANCE.isDark()
      ? ColorFactory.getColor(60, 60, 60)
      : ColorFactory.getColor(195, 195, 195); 
  
  public StackableNotificationDialog(Shell parentShell, // 
                            NotificationMessage message, //
                            UUID uniqueProblemId, //
                            Runnable onChange, //
                            Runnable onClose)
  {
    super(parentShell);

    // A starting value only. showNotification replaces it depending on header visibility.
    contentSize  = expandedSize;
    this.onChange = onChange;
    notifications.clear();
    // The first notification takes position 0, matching the initial index.
    notifications.put(uniqueProblemId, message);
    this.onClose = onClose;
    if (null != onClose)
    {
      // Registers the constructor's onClose as the first notification's own dismiss callback.
      onCloseByRequest.put(uniqueProblemId, onClose);
    }

    // The dialog closes itself when the parent shell is disposed only when no onClose runnable is
    // given.
    if (null == onClose)
    {
      // The listener calls this dialog's close, which also runs every dismiss callback still
      // pending.
      parentShell.addDisposeListener(event -> close());
    }
  }

  /**
   * Create the header holding the navigation between the notifications and the item dismissing all of them.
   */
  @Override
  protected void configureHeader(Composite parent)
  {
    header = new NotificationComposite(parent, SWT.NONE);
    header.setBackground(getHeaderBackground());
    header.setLayout(GridLayoutBuilder.create().setNumColumns(2).setMargins(15, 7).build());
    header.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrab(true, false).build());
    // Clicks on these non-focusable areas send focus back to the parent shell. The same pattern is
    // repeated on each part of the dialog.
    header.addListener(SWT.MouseUp, event -> getParentShell().forceFocus());
    header.addPaintListener(event -> SwtUtils.paintBorder(event.gc, header, borderColor, false, true, false, false));
    // Navigation takes the first of the two header columns and the close item the second.
    configureNavigation(header);

    // This "Dismiss all" item sits in the header, which showNotification only shows with two or
    // more notifications.
    createCloseItem(header, "Dismiss all").getParent().setBackground(header.getBackground());
  }

  /**
   * Computed once, when configureHeader builds the header.
   */
  private Color getHeaderBackground()
  {
    Color primBack = Theme.getColor("primary-background", ColorFactory.getColor(227, 227, 227));
    // Dark themes raise each channel by 6 and light themes keep the base color. For example, a
    // dark base of 40,40,40 becomes 46,46,46.
    int  sec = ThemeState.INSTANCE.isDark() ? 6 : 0;
    return ColorFactory.getClampedColor(primBack.getRed() + sec, primBack.getGreen() + sec, primBack.getBlue() + sec);
  }

  /**
   * Configure dialog content canvas and add it to given parent composite.
   * <p>
   * The content is populated with the following components:<br>
   * A composite containing the notification icon,<br>
   * a composite containing the title and the dismiss item and<br>
   * the message area.
   * 
   * @param parent composite to be assigned as content parent
   */
  @Override
  protected void configureBody(Composite parent)
  {
    // Two columns: the icon column spans both rows, and the title row and message area stack in
    // the second column.
    PanelComposite bodyComposite = new PanelComposite(parent, SWT.NONE);

    bodyComposite.setBackground(createBackgroundColor());
    bodyComposite.setLayout(GridLayoutBuilder.create().setMargins(15, 11).setSpacing(0, 7).setNumColumns(2).build());
    bodyComposite.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrab(true, true).build());
    bodyComposite.addListener(SWT.MouseUp, event -> getParentShell().forceFocus());

    Composite iconComposite = new Composite(bodyComposite, SWT.NONE);

    iconComposite.setBackground(bodyComposite.getBackground());
    iconComposite.setLayout(GridLayoutBuilder.create()
                                             .setMargins(0, 0)
                                             .setExtendedMargins(0, 10, 3, 0)
                                             .build());
    // Spans two rows so the icon sits beside both the title row and the message area.
    iconComposite.setLayoutData(GridDataBuilder.create().setSpan(1, 2).setAlignment(SWT.FILL, SWT.FILL).setGrab(false, true).build());
    iconComposite.addListener(SWT.MouseUp, event -> getParentShell().forceFocus());

    // Its image is set per message in showNotification.
    iconLabel = new Label(iconComposite, SWT.NONE);
    iconLabel.setBackground(iconComposite.getBackground());
    iconLabel.addListener(SWT.MouseUp, event -> getParentShell().forceFocus());

    Composite labelComposite = new Composite(bodyComposite, SWT.NONE);

    labelComposite.setBackground(bodyComposite.getBackground());
    labelComposite.setLayout(GridLayoutBuilder.create().setNumColumns(2).setMargins(0, 0).build());
    labelComposite.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrab(true, false).build());
    labelComposite.addListener(SWT.MouseUp, event -> getParentShell().forceFocus());

    // Its text is set per message; it fills the row to the left of the close item.
    titleLabel = new Label(labelComposite, SWT.NONE);
    titleLabel.setBackground(labelComposite.getBackground());
    titleLabel.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrab(true, false).build());
    titleLabel.setFont(FontFactory.getFont(FontNames.DISMISSIBLE_DIALOG_TITLE_FONT, Display.getDefault()));
    titleLabel.addListener(SWT.MouseUp, event -> getParentShell().forceFocus());

    // Per-message close item. showNotification shows it only when a single notification is held.
    dismissItem = createCloseItem(labelComposite, "Dismiss");
    dismissItem.getParent().setBackground(labelComposite.getBackground());

    // The message area takes the second column of the second row, beside the spanning icon.
    configureMessageArea(bodyComposite);
  }

  private void configureMessageArea(Composite parent)
  {
    messageArea = new Composite(parent, SWT.NONE);
    // Grabs width only, so extra height stays below the message instead of stretching it.
    messageArea.setLayoutData(GridDataBuilder.create()
                                             .setAlignment(SWT.FILL, SWT.TOP)
                                             .setGrab(true, false)
                                             .build());
    messageArea.setLayout(GridLayoutBuilder.create().setMargins(0, 0).setSpacing(0, 8).setNumColumns(1).build());
    messageArea.setBackground(createBackgroundColor());

    // SWT.WRAP lets long messages break over several lines.
    messageLink = new Link(messageArea, SWT.WRAP);
    // Matches the body's background, since parent is the body composite.
    messageLink.setBackground(parent.getBackground());
    messageLink.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrab(true, true).build());
    messageLink.setFont(FontFactory.getFont(FontNames.DISMISSIBLE_DIALOG_MAIN_FONT, Display.getDefault()));
    messageLink.addListener(SWT.MouseUp, event -> getParentShell().forceFocus());
    // Link clicks go to LinkSelectionAdapter, which receives this dialog.
    messageLink.addSelectionListener(new LinkSelectionAdapter(this));

    // On Linux with a light theme, text uses the system list foreground instead of the default.
    if (Platform2.isLinux() && !ThemeState.INSTANCE.isDark())
    {
      titleLabel.setForeground(Display.getDefault()
                                      .getSystemColor(SWT.COLOR_LIST_FOREGROUND));
      messageLink.setForeground(Display.getDefault()
                                       .getSystemColor(SWT.COLOR_LIST_FOREGROUND));
    }
  }

  /**
   * Builds the row of ratings from 0 to 10 once; showNotification hides it for other message
   * types.
   */
  private void createSurveyPanel(Composite parent)
  {
    surveyPanel = new Composite(parent, SWT.NONE);
    // Eleven columns, one per rating from 0 to 10. The negative horizontal spacing of -3 overlaps
    // the cell borders.
    surveyPanel.setLayout(GridLayoutBuilder.withDefaultSpacing()
                                           .setNumColumns(11)
                                           .setSpacing(-3, 0)
                                           .build());
    surveyPanel.setLayoutData(GridDataBuilder.create().setGrab(true, true).build());
    surveyPanel.setBackground(createBackgroundColor());

    // one selectable cell for each rating from 0 to 10
    for (int i = 0; i <= 10; i++)
    {
      // Cells are created in order, so column i holds rating i.
      createSurveyButton(i);
    }
  }

  private void createSurveyButton(int index)
  {
    // Each cell is a composite holding a label. Both get enter, exit and up listeners, because
    // mouse events go to whichever control is under the pointer.
    Composite button = new Composite(surveyPanel, SWT.PUSH);

    button.setLayout(GridLayoutBuilder.withDefaultSpacing().build());
    // Each cell asks for 29 by 28 pixels, centred in its column.
    button.setLayoutData(GridDataBuilder.create()
                                        .setAlignment(SWT.CENTER, SWT.CENTER)
                                        .setHint(29, 28)
                                        .setGrab(true, true)
                                        .build());
    // A local colour that shadows the inherited borderColor for the cell frame.
    Color borderColor = ColorFactory.getColor(188, 188, 188);
    button.addPaintListener(event -> SwtUtils.paintBorder(event.gc, button, borderColor, true, true, true, true));
    SwtUtils.applyBackground(button, cellBackground);

    Label label = new Label(button, SWT.PUSH);
    label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
    // The shown number equals the rating passed to selectSurveyOption.
    label.setText(String.valueOf(index));

    button.addListener(SWT.MouseEnter, event -> {
      // The selected cell keeps its selected color, so hovering over it does nothing.
      if (button != selectedCell)
      {
        SwtUtils.applyBackground(button, hoverColor);
      }
    });

    label.addListener(SWT.MouseEnter, event -> {
      if (button != selectedCell)
      {
        SwtUtils.applyBackground(button, hoverColor);
      }
    });

    button.addListener(SWT.MouseExit, event -> {
      if (button != selectedCell)
      {
        SwtUtils.applyBackground(button, cellBackground);
      }
    });

    label.addListener(SWT.MouseExit, event -> {
      if (button != selectedCell)
      {
        SwtUtils.applyBackground(button, cellBackground);
      }
    });

    // Both lambdas capture this cell's rating and composite, so a click on the number or on the
    // cell around it selects the same cell.
    button.addListener(SWT.MouseUp, event -> selectSurveyOption(index, button));
    label.addListener(SWT.MouseUp, event -> selectSurveyOption(index, button));
  }

  /**
   * Called with the clicked cell's rating and composite, from either the cell or its number label.
   */
  private void selectSurveyOption(int index, Composite button)
  {
    // Focus goes back to the parent shell first, as on every other click in this dialog.
    getParentShell().forceFocus();

    // Restores the previously selected cell before marking the new one, so only one cell shows as
    // selected.
    if (selectedCell != null)
    {
      // For example, moving from 3 to 7 repaints cell 3 plain before cell 7 turns selected.
      SwtUtils.applyBackground(selectedCell, cellBackground);
    }

    selectedCell = button;
    SwtUtils.applyBackground(button, selectedColor);
    // Stored for the action handler, which passes it to the survey callback.
    selectedOption = index;

    // The first pick enables the action link that configureSurveyAction disabled and dimmed.
    if (!actionLabel.getEnabled())
    {
      // The link blue used elsewhere in the footer replaces the dimmed colour.
      actionLabel.setForeground(Theme.getColor("links", ColorFactory.getColor(68, 128, 234)));
      actionLabel.setEnabled(true);
    }
  }

  /**
   * Add footer wrapper and paint listener<br>
   * Add the action label and the "Dismiss" label; the action label's text and handler are set per
   * displayed message.
   */
  @Override
  protected void configureFooter(Composite parent)
  {
    WrapperComposite footer = new WrapperComposite(parent, SWT.NONE);

    footer.setBackground(createBackgroundColor());
    // Two columns: the action label takes the spare width, then the Dismiss label sits at the
    // right.
    footer.setLayout(GridLayoutBuilder.create().setNumColumns(2).setMargins(0, 0).setExtendedMargins(15, 15, 11, 10).build());
    footer.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrab(true, false).build());
    footer.addListener(SWT.MouseUp, event -> getParentShell().forceFocus());
    footer.addPaintListener(event -> SwtUtils.paintBorder(event.gc, footer, borderColor, true, false, false, false));

    actionLabel = new Label(footer, SWT.NONE);
    actionLabel.setFont(FontFactory.getFont(FontNames.DISMISSIBLE_DIALOG_MAIN_FONT, Display.getDefault()));
    actionLabel.setBackground(footer.getBackground());
    actionLabel.setForeground(Theme.getColor("links", ColorFactory.getColor(68, 128, 234)));
    actionLabel.setLayoutData(GridDataBuilder.create().setGrab(true, false).build());
    // The hand cursor is set on the first entry and then stays on the label.
    actionLabel.addListener(SWT.MouseEnter, event -> actionLabel.setCursor(handCursor));

    dismissLabel = new Label(footer, SWT.NONE);
    dismissLabel.setText("Dismiss");
    // Removes only the notification on screen. "Dismiss all" in the header closes the whole
    // dialog.
    dismissLabel.addListener(SWT.MouseUp, event -> {
      getParentShell().forceFocus();
      // Runs the dismissed request's callback and, when others are left, shows the notification
      // now at the same or previous position.
      dismissCurrent();
    });
    dismissLabel.setFont(FontFactory.getFont(FontNames.DISMISSIBLE_DIALOG_MAIN_FONT, Display.getDefault()));
    dismissLabel.setBackground(footer.getBackground());
    dismissLabel.setForeground(Theme.getColor("links", ColorFactory.getColor(68, 128, 234)));
    dismissLabel.setLayoutData(GridDataBuilder.create().setGrab(false, false).build());
    dismissLabel.addListener(SWT.MouseEnter, event -> dismissLabel.setCursor(handCursor));
  }

  // key at the given position in insertion order
  private UUID getNotificationKey(int index)
  {
    // Takes index + 1 steps, so index 2 returns the third key. An index at or past size makes
    // next() throw NoSuchElementException.
    Iterator<UUID> it  = notifications.keySet().iterator();
    // Overwritten on the first pass whenever index >= 0. Only a negative index returns this key,
    // and that key is absent from the map.
    UUID           key = UUID.randomUUID();

    while (index >= 0)
    {
      key = it.next();
      index--;
    }

    return key;
  }

  /**
   * Remove current message from the notifications map and if it was the only one close the whole dismissible
   * dialog. If notifications still exist then only the current message displayed is removed, and the index is
   * moved to the previous record when the last one was removed.
   */
  private void dismissCurrent()
  {
    // With a single notification left, dismissing it closes the dialog instead of showing the next
    // one.
    if (notifications.size() < 2)
    {
      // With one notification, position 0 is its only key, so the stored index is not consulted.
      UUID key = getNotificationKey(0);
      notifications.remove(key);
      // Runs before close, and runOnClose removes the entry, so close's loop does not run this
      // callback a second time.
      runOnClose(key);
      close();
    }
    else
    {
      UUID key = getNotificationKey(index);
      // Later keys shift down one position: with keys A, B, C and index 1, removing B leaves C at
      // index 1, and C is shown next.
      notifications.remove(key);
      runOnClose(key);

      // When the last position is removed, the index moves back one. For example, dismissing
      // position 2 of 3 leaves size 2 and index 1.
      if (index > notifications.size() - 1)
      {
        index--;
      }

      // This also collapses the shell when the removal leaves one notification, for example going
      // from 2 to 1.
      showNotification(index);
      // onChange runs only when notifications remain after the removal.
      onChange.run();
    }
  }

  /** Runs (once) what the dismissed notification's request asked for. */
  private void runOnClose(UUID key)
  {
    // remove both fetches and deletes the callback, so each one runs at most once however many
    // paths reach it.
    Runnable action = onCloseByRequest.remove(key);
    if (null != action)
    {
      // dismissCurrent removes the notification before calling here, so the callback sees the map
      // without it.
      action.run();
    }
  }

  private void configureNavigation(Composite parent)
  {
    // Three columns: previous button, counter label, next button.
    Composite detailsComposite = new Composite(parent, SWT.NONE);

    detailsComposite.setBackground(parent.getBackground());
    detailsComposite.setLayout(GridLayoutBuilder.create()
                                                .setNumColumns(3)
                                                .setMargins(0, 0)
                                                .setSpacing(4, 0)
                                                .build());
    detailsComposite.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrab(true, true).build());
    detailsComposite.addListener(SWT.MouseUp, event -> getParentShell().forceFocus());

    ToolBar navigationPreviousToolBar = ToolBarFactory.widgetFactory12.createWidget(detailsComposite);
    navigationPreviousToolBar.setBackground(parent.getBackground());
    navigationPreviousToolBar.setLayoutData(GridDataBuilder.create().setGrab(false, true).build());
    navigationPreviousToolBar.addListener(SWT.MouseEnter, event -> navigationPreviousToolBar.setCursor(handCursor));

    ToolItem navigateBack = new ToolItem(navigationPreviousToolBar, SWT.PUSH);
    // The arrow icons are loaded from the theme's icon path when the header is built, so a later
    // theme switch keeps the old arrows.
    navigateBack.setImage(IconFactory.loadImage(ThemeState.INSTANCE.getIconPath() + "Arrow_left.png"));
    navigateBack.setToolTipText("Previous");
    navigateBack.addListener(SWT.Selection, event -> {
      getParentShell().forceFocus();
      showPrevious();
    });

    switcherLabel = new Label(detailsComposite, SWT.NONE);
    switcherLabel.setBackground(parent.getBackground());

    if (Platform2.isLinux() && !ThemeState.INSTANCE.isDark())
    {
      switcherLabel.setForeground(Display.getDefault()
                                         .getSystemColor(SWT.COLOR_LIST_FOREGROUND));
    }

    switcherLabel.setLayoutData(GridDataBuilder.create().build());
    switcherLabel.setFont(FontFactory.getFont(FontNames.DISMISSIBLE_DIALOG_SWITCHER_FONT, Display.getDefault()));
    // Built from the current index and map size; showNotification replaces the text every time it
    // runs.
    switcherLabel.setText(getCounterText());
    switcherLabel.addListener(SWT.MouseUp, event -> getParentShell().forceFocus());

    ToolBar navigationNextToolBar = ToolBarFactory.widgetFactory12.createWidget(detailsComposite);
    navigationNextToolBar.setBackground(parent.getBackground());
    navigationNextToolBar.setLayoutData(GridDataBuilder.create().setGrab(false, true).build());
    navigationNextToolBar.addListener(SWT.MouseEnter, event -> navigationNextToolBar.setCursor(handCursor));

    ToolItem navigateNext = new ToolItem(navigationNextToolBar, SWT.PUSH);
    navigateNext.setImage(IconFactory.loadImage(ThemeState.INSTANCE.getIconPath() + "Arrow_right.png"));
    navigateNext.setToolTipText("Next");
    navigateNext.addListener(SWT.Selection, event -> {
      getParentShell().forceFocus();
      showNext();
    });
  }

  /**
   * Add notification to notifications list and show it to the user. An app update notification replaces any
   * earlier app update notification.
   * 
   * @param message notification data object
   * @param uniqueProgrammId key of the notification
   * 
   * @see NotificationMessage
   */
  /** Adds a notification with what runs when it is dismissed (may be null). */
  public void addNotification(NotificationMessage message, UUID uniqueProgrammId, Runnable onDismissed)
  {
    addNotification(message, uniqueProgrammId);
    if (null != onDismissed)
    {
      // Replaces any callback registered earlier under the same id; with a null onDismissed, an
      // earlier callback stays.
      onCloseByRequest.put(uniqueProgrammId, onDismissed);
    }
  }

  /**
   * Needs the dialog open, because showNotification writes to its widgets.
   */
  public void addNotification(NotificationMessage message, UUID uniqueProgrammId)
  {
    // Only one APP_UPDATE notification is kept. Removing through the values view also removes its
    // map entry.
    if (message.getType() == NotificationStyle.APP_UPDATE)
    {
      notifications.values().removeIf(item -> item.getType() == NotificationStyle.APP_UPDATE);
    }

    // A new key is appended, and an existing key keeps its place. If removeIf just deleted that
    // key, it is appended again.
    notifications.put(uniqueProgrammId, message);
    // Shows the last position. For a new key, that is the message just added.
    showNotification(notifications.size() - 1);
  }

  /**
   * With 4 notifications, index 0 goes to 3 and index 2 goes to 1.
   */
  private void showPrevious()
  {
    // Wraps from the first notification to the last.
    showNotification(index != 0 ? index - 1 : notifications.size() - 1);
  }

  /**
   * With 4 notifications, index 3 goes to 0 and index 1 goes to 2.
   */
  private void showNext()
  {
    // Wraps from the last notification back to the first.
    showNotification(index != notifications.size() - 1 ? index + 1 : 0);
  }

  /**
   * Show notification at given message index position
   * 
   * @param messageIndex index position
   * 
   * @see #notifications
   */
  public void showNotification(int messageIndex)
  {
    // messageIndex must be in 0..size-1. The widgets used below exist only after open() has built
    // the dialog.
    NotificationMessage message = notifications.get(getNotificationKey(messageIndex));

    // Set before the counter text is built, because getCounterText reads index; an index at or
    // past size has already thrown in getNotificationKey, so index never takes it.
    index = messageIndex;

    int size = notifications.size();

    if (header != null)
    {
      if (switcherLabel != null)
      {
        // Recomputed from the index just set and the current size.
        switcherLabel.setText(getCounterText());
      }

      // The header with navigation and "Dismiss all" is shown only for two or more notifications.
      // Setting exclude stops the hidden header from keeping its layout space.
      header.setVisible(size > 1);
      ((GridData)header.getLayoutData()).exclude = !header.isVisible();
    }

    // The icon comes from the message's NotificationStyle.
    iconLabel.setImage(message.getType().getIcon());
    titleLabel.setText(message.getTitle());
    // The text goes into a Link, so link markup in it becomes clickable and is handled by
    // LinkSelectionAdapter.
    messageLink.setText(message.getText());

    // This is the inverse of the header: the per-message close item shows only for a single
    // notification.
    dismissItem.getParent().setVisible(size < 2);
    ((GridData)dismissItem.getParent().getLayoutData()).exclude = !dismissItem.getParent().isVisible();
    // Both rows are laid out again so the visibility and exclude changes take effect.
    titleLabel.getParent().layout();
    messageLink.getParent().layout();

    // The survey panel is created once, the first time a survey message is shown. After that it is
    // only shown or hidden.
    if (message.getType() == NotificationStyle.SURVEY && surveyPanel == null)
    {
      // The panel is added to messageArea after the link, so it sits below the message text.
      createSurveyPanel(messageArea);
    }

    updateAction(message);

    // Resizes to match header visibility, then repositions, because the shell height has changed.
    contentSize = header.isVisible() ? expandedSize : collapsedSize;
    // At 1.5 scaling the shell becomes 534 by 315 while the header shows, and 552 by 273 without
    // it; the message length never changes these sizes.
    getShell().setSize(contentSize);
    getShell().layout(true, true);
    reposition();

    // Non-survey messages hide the panel and exclude it from layout, so it takes no space.
    if (surveyPanel != null)
    {
      ((GridData)surveyPanel.getLayoutData()).exclude = message.getType() != NotificationStyle.SURVEY;
      surveyPanel.setVisible(message.getType() == NotificationStyle.SURVEY);
    }

    // A final relayout after the survey panel's visibility and exclude flag have changed.
    contentComposite.layout(true, true);
  }

  /**
   * Update action link with given message data object link button label and function. If the message has an
   * action label assign the flagged handler otherwise hide the link action button.<br>
   * Additionally reset the layout of the label components.
   * 
   * @param message notification data object
   */
  private void updateAction(NotificationMessage message)
  {
    // Every shown message passes through here, so the footer always matches the message on screen.
    if (message.getActionLabel() != null)
    {
      actionLabel.setText(message.getActionLabel());

      // Keeps a single MouseUp handler, bound to the message on screen, so a click never runs an
      // earlier message's handler.
      if (actionLabel.getListeners(SWT.MouseUp).length > 0)
      {
        actionLabel.removeListener(SWT.MouseUp, actionLabel.getListeners(SWT.MouseUp)[0]);
      }
      // The lambda captures this message, not the field index, so the handler reads the action,
      // callback and dismiss flag of the message that was on screen when it was bound.
      actionLabel.addListener(SWT.MouseUp, event -> {
        getParentShell().forceFocus();

        if (message.getType() == NotificationStyle.SURVEY)
        {
          // selectedOption is unboxed to int here. configureSurveyAction keeps the label disabled
          // while it is null.
          message.getCallback().accept(selectedOption);
        }
        else
        {
          // Non-survey messages run their action with no argument; the rating is never passed to
          // them.
          message.getAction().run();
        }

        // The flag is read at click time from the message this handler was bound to.
        if (message.isDismissAfterAction())
        {
          // Because the handler is bound again on every showNotification, the current notification
          // is the bound message.
          dismissCurrent();
        }
      });

      actionLabel.setVisible(true);
      // Relayout so the changed text and visibility take their place in the footer row.
      actionLabel.getParent().layout();

      if (message.getType() == NotificationStyle.SURVEY)
      {
        // Called after the new handler is bound, so a disabled label simply ignores clicks until a
        // rating exists.
        configureSurveyAction();
      }
      else if (message.getType() == NotificationStyle.APP_UPDATE)
      {
        configureAppUpdateAction();
      }
      else
      {
        ((GridData)dismissLabel.getLayoutData()).exclude = false;
        // Restores the colour, dismiss label and left layout that the survey and app-update
        // variants change.
        actionLabel.setForeground(Theme.getColor("links", ColorFactory.getColor(68, 128, 234)));
        dismissLabel.setVisible(true);
        actionLabel.setLayoutData(GridDataBuilder.create().setGrab(true, false).build());
      }
    }
    else
    {
      // Without a label the link is only hidden. The dismiss label is shown again, since the survey
      // and app-update variants may have hidden it.
      actionLabel.setVisible(false);
      ((GridData)dismissLabel.getLayoutData()).exclude = false;
      dismissLabel.setVisible(true);
    }
  }

  private void configureSurveyAction()
  {
    ((GridData)dismissLabel.getLayoutData()).exclude = true;
    // Excluding as well as hiding lets the action label take the whole footer row.
    dismissLabel.setVisible(false);
    // Survey messages show the action on the right and have no "Dismiss" link.
    actionLabel.setLayoutData(GridDataBuilder.create().setGrab(true, false).setAlignment(SWT.RIGHT, SWT.CENTER).build());

    // When a rating was already picked, the label's colour and enabled state are left as they are.
    if (selectedOption == null)
    {
      // Dimmed and disabled until a rating is picked. selectSurveyOption re-enables it.
      actionLabel.setForeground(Theme.getColor("links", ColorFactory.getColor(189, 207, 238)));
      actionLabel.setEnabled(false);
    }
  }

  private void configureAppUpdateAction()
  {
    ((GridData)dismissLabel.getLayoutData()).exclude = true;
    // As for surveys, the Dismiss label leaves the row entirely.
    dismissLabel.setVisible(false);
    // App-update messages show the action on the left with no "Dismiss" link, and it is always
    // enabled.
    actionLabel.setLayoutData(GridDataBuilder.create().setGrab(true, false).setAlignment(SWT.LEFT, SWT.CENTER).build());
    actionLabel.setForeground(Theme.getColor("links", ColorFactory.getColor(68, 128, 234)));
    // Enabled again, since an earlier survey message may have disabled the label.
    actionLabel.setEnabled(true);
  }

  private String getCounterText()
  {
    // The counter is one-based: index 0 of 3 notifications reads "Notification 1 of 3".
    return ("Notification " + (index + 1) + " of " + notifications.size());
  }

  /**
   * Call super open if the notifications list is available. Otherwise ignore and return with the cancel value.
   * 
   * @return <code>OK</code> enabling the calling runnable to take further action or <code>CANCEL</code>
   *         indicating that the super class open method hasn't executed
   */
  @Override
  public int open()
  {
    // With no notifications, the shell is never created and CANCEL is returned.
    int ret = CANCEL;

    if (notifications.size() > 0)
    {
      // Only an OK result from the superclass leads to showNotification; any other result is
      // returned as it is.
      ret = super.open();

      if (ret == OK)
      {
        // After opening, the dialog shows the newest notification.
        showNotification(notifications.size() - 1);
      }
    }

    // Runs in both cases, so the parent shell regains focus even when nothing opened.
    getParentShell().forceFocus();
    return ret;
  }

  @Override
  public boolean close()
  {
    // Order: closeAction first, then the callbacks of the notifications still shown (closing
    // dismisses them all), then the superclass close.
    if (closeAction != null)
    {
      closeAction.run();
    }

    // Iterates a copy of the keys, because runOnClose removes entries and would otherwise break
    // iteration of the live key set; callbacks run in the map's insertion order.
    for (UUID key : new java.util.ArrayList<>(onCloseByRequest.keySet()))
    {
      runOnClose(key);
    }

    return super.close();
  }

  public LinkedHashMap<UUID, NotificationMessage> getNotifications()
  {
    // Returns the live map, not a copy, so changes made by a caller alter navigation and the valid
    // range of index.
    return notifications;
  }

  /**
   * Same as {@link #getNotifications()}: the shown notifications by request id.
   */
  public LinkedHashMap<UUID, NotificationMessage> getRequests()
  {
    // The same map object that getNotifications returns.
    return notifications;
  }
}
