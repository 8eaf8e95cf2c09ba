/*
 * Shows a timed notification over a parent shell: an icon chosen by the notification style, a
 * wrapping link with the message, and a dismiss control. open() starts the countdown with a
 * DelayedCloseTask once the open succeeds, and ties the dialog's closing to the parent's disposal.
 * update() swaps the icon and text and restarts the countdown with an AsyncCloseTask. close()
 * cancels the timer before running closeAction. The timer field is shared by open, update, close
 * and the shell's dispose listener, so it must always hold the timer that is currently live.
 */
package t3.utils.gui.dialogs.notifications;

import java.util.Timer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import app.utils.Platform2;
import t3.utils.ad.store.NotificationSettings;
import t3.utils.gui.FontFactory;
import t3.utils.gui.FontNames;
import t3.utils.gui.theming.ThemeState;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;

/**
 * Simple notification message support dialog with automatic (timed) dismissal.<br>
 * The intention of this kind of dialog is to provide information to the user.
 */
class ToastNotificationDialog extends DialogBase
{
  /**
   * A cancelled Timer cannot schedule again, so restartTimer replaces it rather than reusing it.
   */
  private Timer                  timer           = new Timer();
  /**
   * Read once per dialog and passed to Timer.schedule, which takes the delay in milliseconds.
   */
  private final long             displayDuration =
      NotificationSettings.getInstance().getNotificationDuration();
  /**
   * Read back through getType; update replaces it through setType before reloading the icon.
   */
  protected NotificationStyle    type;
  private Label                  iconLabel;
  private String                 message;
  private Link                   messageLink;

  /**
   * Only stores the values; iconLabel and messageLink are assigned in configureBody, so update
   * must not be called before the body has been built.
   */
  ToastNotificationDialog(Shell parentShell, NotificationStyle type, String message)
  {
    super(parentShell);
    // Fixed size scaled by the display factor: at a scale of 1.0 this is 356 x 84.
    contentSize = new Point((int)Math.round(356.0 * SwtUtils.getHorizontalScale()),
                            (int)Math.round(84.0 * SwtUtils.getVerticalScale()));
    this.type = type;
    this.message = message;
  }

  @Override
  protected void configureBody(Composite parent)
  {
    // Three columns, holding the icon, the message link and the close item, with 15 by 8 margins
    // and 15 pixels between columns.
    PanelComposite bodyComposite = new PanelComposite(parent, SWT.NONE);

    bodyComposite.setBackground(createBackgroundColor());
    bodyComposite.setLayout(GridLayoutBuilder.create().setMargins(15, 8).setSpacing(15, 0).setNumColumns(3).build());
    bodyComposite.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrab(true, true).build());
    // A mouse release anywhere on the body, icon or message hands focus back to the parent shell.
    bodyComposite.addListener(SWT.MouseUp, event -> getParentShell().forceFocus());
    iconLabel = new Label(bodyComposite, SWT.NONE);
    // Each child copies the body's background explicitly, so the whole toast shows one colour.
    iconLabel.setBackground(bodyComposite.getBackground());
    iconLabel.setLayoutData(GridDataBuilder.create().setGrab(false, true).build());
    iconLabel.setImage(getType().getIcon());
    iconLabel.addListener(SWT.MouseUp, event -> getParentShell().forceFocus());
    messageLink = new Link(bodyComposite, SWT.WRAP);
    messageLink.setBackground(bodyComposite.getBackground());

    // Only on Linux with a light theme does the link take the system list foreground colour;
    // everywhere else it keeps its default foreground.
    if (Platform2.isLinux() && !ThemeState.INSTANCE.isDark())
    {
      messageLink.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
    }

    messageLink.setText(message);
    messageLink.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrab(true, true).build());
    messageLink.setFont(FontFactory.getFont(FontNames.DISMISSIBLE_DIALOG_TITLE_FONT, Display.getDefault()));
    messageLink.addListener(SWT.MouseUp, event -> getParentShell().forceFocus());
    SwtUtils.configureLink(messageLink);

    // The close item's parent also takes the body background, so the dismiss control does not sit
    // on a differently coloured strip.
    createCloseItem(bodyComposite, "Dismiss").getParent().setBackground(bodyComposite.getBackground());
  }

  /**
   * Update notification dialog with given parameters: type and message.
   * 
   * @param type notification type impacting the assigned icon
   * @param message notification text
   * 
   * @see NotificationStyle
   */
  void update(NotificationStyle type, String message)
  {
    // The type is stored first because the icon is read back through getType.
    setType(type);
    iconLabel.setImage(getType().getIcon());
    this.message = message;
    messageLink.setText(this.message);
    // An update restarts the countdown, so the new message gets the full display duration.
    restartTimer();
    // Lays out the shell and all its descendants again, so new text rewraps within the fixed
    // content size.
    getShell().layout(true, true);
  }

  /**
   * Restart notification timer with default duration and delayed closure task.
   */
  private void restartTimer()
  {
    // Cancelling drops the pending close. Scheduling on the cancelled Timer would throw
    // IllegalStateException, so a new one is made.
    timer.cancel();
    timer = new Timer();
    timer.schedule(new AsyncCloseTask(this), displayDuration);
  }

  /**
   * Set notification dialog position based on dialog parent and sibling dismissible dialog if it exists and is
   * visible.
   */
  @Override
  protected void reposition()
  {
    // The superclass sets the base location; this override changes only y and keeps that x.
    super.reposition();

    // A visible StackableNotificationDialog on the same parent shell pushes this dialog up so the two
    // stack.
    StackableNotificationDialog sibling = NotificationManager.INSTANCE.findStackable(getParentShell());

    // The sibling must both exist and be visible; a hidden one leaves the base position in place.
    if (sibling != null && sibling.getShell().isVisible())
    {
      Rectangle parentBounds = getParentShell().getBounds();

      // y = parent bottom - own height - scaled 25 - sibling height - scaled 8 gap. At scale 1,
      // parent y 0 height 800, with an 84 high dialog and a 210 high sibling, this gives 473.
      getShell().setLocation(getShell().getLocation().x,
                             parentBounds.y + parentBounds.height - contentSize.y
                                 - (int)Math.round(SwtUtils.getVerticalScale() * 25.0) - sibling.getShell().getSize().y
                                 - (int)Math.round(SwtUtils.getVerticalScale() * 8.0));
    }
  }

  /**
   * Open notification dialog with runnable to close the dialog after timeout and dispose of current dialog
   * vehicle at the moment when the dialog parent is disposed.
   * 
   * @return swt dialog return value indicating the success (or not) of the dialog opening.
   * @see DelayedCloseTask
   */
  @Override
  public int open()
  {
    // Everything in the block depends on a successful open; a failed open gets no timer, listeners
    // or stacking.
    int ret = super.open();

    if (ret == OK)
    {
      // Disposing the parent closes the dialog, and disposing this shell cancels the timer so no
      // close task fires afterwards.
      getParentShell().addDisposeListener(event -> close());
      getShell().addDisposeListener(event -> timer.cancel());
      // The countdown starts only after a successful open.
      timer.schedule(new DelayedCloseTask(this), displayDuration);
      // Runs after the shell is open, so the sibling check sees the shell's current visibility and
      // location.
      reposition();
    }

    // Focus goes back to the parent whether or not the open succeeded.
    getParentShell().forceFocus();
    return ret;
  }

  @Override
  public boolean close()
  {
    // Cancels first so a pending timed close cannot run against a dialog that is already closing.
    timer.cancel();

    // closeAction is optional; when present it runs before the superclass closes the shell.
    if (closeAction != null)
    {
      closeAction.run();
    }

    return super.close();
  }

  /**
   * @return notification type (style)
   * @see NotificationStyle
   */
  public NotificationStyle getType()
  {
    return type;
  }

  /**
   * @param type notification type (style)
   * @see NotificationStyle
   */
  public void setType(NotificationStyle type)
  {
    this.type = type;
  }
}
