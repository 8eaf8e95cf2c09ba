package t3.utils.gui.dialogs.notifications;

import java.util.function.IntConsumer;

/**
 * Notification data object used to display notifications that may be dismissed by the user.
 * 
 * @see StackableNotificationDialog
 */
public class NotificationMessage
{
  /**
   * The type decides which handler the dialog's action link runs: a SURVEY message gets its
   * callback, every other type gets its action.
   */
  private NotificationStyle type;
  private String            title;
  private String            text;
  private String            actionLabel;
  private Runnable          action;
  private boolean           dismissAfterAction;
  /**
   * Receives the selected survey rating (0 to 10). The dialog calls it without a null check, so a
   * SURVEY message with an action label needs a callback.
   */
  private IntConsumer       callback;

  /**
   * Notification data object used to display notifications that may be dismissed by the user.
   * 
   * <p>
   * If no <code>actionLabel</code> is given the action is ignored.
   * </p>
   * 
   * @param type notification type
   * @param title notification title
   * @param text notification text
   * @param actionLabel link button label
   * @param action button action
   * 
   * @see #NotificationMessage(NotificationStyle, String, String)
   * @see #NotificationMessage(NotificationStyle, String, String, String, Runnable, boolean)
   * @see #NotificationMessage(NotificationStyle, String, String, String, Runnable, boolean, IntConsumer)
   * @see NotificationStyle
   * @see StackableNotificationDialog#addNotification(NotificationMessage, java.util.UUID)
   */
  public NotificationMessage(NotificationStyle type, String title, String text, String actionLabel, Runnable action)
  {
    // dismissAfterAction is false here, so the notification stays open after its action has run.
    this(type, title, text, actionLabel, action, false);
  }

  /**
   * Notification data object used to display notifications with callbacks that may be dismissed by the user.
   * 
   * <p>
   * If no <code>actionLabel</code> is given the action is ignored.
   * </p>
   * 
   * <p>
   * If the flag <code>dismissAfterAction</code> is made <code>true</code> then the dismissible dialog is
   * dismissed after the action is executed.
   * </p>
   * 
   * @param type notification type
   * @param title notification title
   * @param text notification text
   * @param actionLabel link button label
   * @param action button action
   * @param dismissAfterAction flag
   * @param callback to invoke when an option is selected
   * 
   * @see #NotificationMessage(NotificationStyle, String, String)
   * @see #NotificationMessage(NotificationStyle, String, String, String, Runnable)
   * @see #NotificationMessage(NotificationStyle, String, String, String, Runnable, boolean)
   * @see NotificationStyle
   * @see StackableNotificationDialog#addNotification(NotificationMessage, java.util.UUID)
   */
  public NotificationMessage(NotificationStyle type, String title, String text, String actionLabel,
                             Runnable action, boolean dismissAfterAction, IntConsumer callback)
  {
    // Values are stored as given, with no null checks. Either action or callback may be null,
    // depending on which one the type uses.
    this.type = type;
    this.title = title;
    this.text = text;
    this.actionLabel = actionLabel;
    this.action = action;
    this.dismissAfterAction = dismissAfterAction;
    this.callback = callback;
  }

  /**
   * Notification data object used to display notifications that may be dismissed by the user.
   * 
   * <p>
   * If no <code>actionLabel</code> is given the action is ignored.
   * </p>
   * 
   * <p>
   * If the flag <code>dismissAfterAction</code> is made <code>true</code> then the dismissible dialog is
   * dismissed after the action is executed.
   * </p>
   * 
   * @param type notification type
   * @param title notification title
   * @param text notification text
   * @param actionLabel button label
   * @param action button action
   * @param dismissAfterAction flag
   * 
   * @see #NotificationMessage(NotificationStyle, String, String)
   * @see #NotificationMessage(NotificationStyle, String, String, String, Runnable)
   * @see #NotificationMessage(NotificationStyle, String, String, String, Runnable, boolean, IntConsumer)
   * @see NotificationStyle
   * @see StackableNotificationDialog#addNotification(NotificationMessage, java.util.UUID)
   */
  public NotificationMessage(NotificationStyle type, String title, String text, String actionLabel,
                             Runnable action, boolean dismissAfterAction)
  {
    // Non-survey messages never use the callback, so it is left null.
    this(type, title, text, actionLabel, action, dismissAfterAction, null);
  }

  /**
   * Notification data object used to display notifications that may be dismissed by the user.
   * 
   * @param type notification type
   * @param title notification title
   * @param text notification text
   * 
   * @see #NotificationMessage(NotificationStyle, String, String, String, Runnable)
   * @see #NotificationMessage(NotificationStyle, String, String, String, Runnable, boolean)
   * @see #NotificationMessage(NotificationStyle, String, String, String, Runnable, boolean, IntConsumer)
   * @see NotificationStyle
   * @see StackableNotificationDialog#addNotification(NotificationMessage, java.util.UUID)
   */
  public NotificationMessage(NotificationStyle type, String title, String text)
  {
    // With no action label the dialog hides the action link, so the null action is never run.
    this(type, title, text, null, null);
  }

  /**
   * @return notification title
   */
  public String getTitle()
  {
    return title;
  }

  /**
   * Set the notification title.
   * 
   * @param title
   */
  public void setTitle(String title)
  {
    this.title = title;
  }

  /**
   * @return notification text if any else <code>null</code>
   */
  public String getText()
  {
    return text;
  }

  /**
   * Set the notification text.
   * 
   * @param message notification text
   */
  public void setText(String message)
  {
    text = message;
  }

  /**
   * @return action link button lable if any else <code>null</code>
   */
  public String getActionLabel()
  {
    return actionLabel;
  }

  /**
   * Define a custom label for the link functioning as button.
   * 
   * @param actionLabel label text
   */
  public void setActionLabel(String actionLabel)
  {
    // The dialog reads the label each time it shows this message. A null label hides the link the
    // next time the message is displayed.
    this.actionLabel = actionLabel;
  }

  /**
   * @return action assigned to the link button
   */
  public Runnable getAction()
  {
    return action;
  }

  /**
   * @return callback assigned to link button
   */
  public IntConsumer getCallback()
  {
    return callback;
  }

  /**
   * Define a custom action to be run when the link button is clicked.
   * 
   * <p>
   * Note that if <code>actionLabel</code> equals <code>null</code> then the button isn't displayed.
   * </p>
   * 
   * @see #setActionLabel(String)
   * @param action
   */
  public void setAction(Runnable action)
  {
    // The dialog's click handler reads the action when the link is clicked, so a change here
    // applies right away. For non-survey types with a label it must not be null, because the
    // dialog runs it without a check.
    this.action = action;
  }

  /**
   * @return assigned notification type
   */
  public NotificationStyle getType()
  {
    return type;
  }

  /**
   * Same as {@link #getType()}.
   */
  public NotificationStyle getStyle()
  {
    return type;
  }

  /**
   * Set the notification type which impacts the icon and action layout to be used.
   * 
   * @see NotificationStyle
   * 
   * @param type
   */
  public void setType(NotificationStyle type)
  {
    // The dialog switches on the type each time it shows the message. APP_UPDATE and SURVEY change
    // the footer layout and which handler runs.
    this.type = type;
  }

  /**
   * @return <code>true</code> if the dismissible dialog is to be dismissed after the link button action is
   *         processed else <code>false</code>
   */
  public boolean isDismissAfterAction()
  {
    return dismissAfterAction;
  }

  /**
   * Define whether the dialog should be dismissed after the link button action is processed
   * 
   * @param dismissAfterAction if <code>true</code> the dismissible dialog is dismissed after the action is
   *          processed
   */
  public void setDismissAfterAction(boolean dismissAfterAction)
  {
    // The dialog reads this flag when the action link is clicked. A true value dismisses only the
    // current notification.
    this.dismissAfterAction = dismissAfterAction;
  }
}
